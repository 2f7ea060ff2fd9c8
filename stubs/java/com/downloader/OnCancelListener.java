// Stand-in for the PRDownloader library's OnCancelListener: told when a download is cancelled.
// This stand-in cannot cancel a download, so it never calls it.
package com.downloader;

public interface OnCancelListener {

    void onCancel();
}
