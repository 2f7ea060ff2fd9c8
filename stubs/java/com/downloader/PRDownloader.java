// Stand-in for the PRDownloader library's entry point: download(url, dirPath, fileName) gives a
// builder for a DownloadRequest, which fetches the URL over HTTP on its own thread.
package com.downloader;

import android.content.Context;

public final class PRDownloader {

    private PRDownloader() {
    }

    /** Nothing to set up: this stand-in needs no context and keeps no state. */
    public static void initialize(Context context) {
    }

    /** Same as initialize(Context); the config has no effect here. */
    public static void initialize(Context context, PRDownloaderConfig config) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
