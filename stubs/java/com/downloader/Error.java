// Stand-in for the PRDownloader library's Error: why a download failed.
package com.downloader;

public final class Error {

    private final String message;

    Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
