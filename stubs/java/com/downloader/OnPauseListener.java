// Stand-in for the PRDownloader library's OnPauseListener: told when a download pauses. This
// stand-in cannot pause a download, so it never calls it.
package com.downloader;

public interface OnPauseListener {

    void onPause();
}
