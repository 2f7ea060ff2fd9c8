// Stand-in for the PRDownloader library's OnProgressListener: told on the main thread how many
// bytes of a download have arrived.
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
