// Stand-in for the PRDownloader library's OnDownloadListener: told on the main thread when a
// download ends, either with its file in place or with an error.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
