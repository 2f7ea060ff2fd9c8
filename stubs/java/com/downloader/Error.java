// Stand-in for the PRDownloader library's Error: why a download failed, either an HTTP error
// status from the server or a connection or file problem.
package com.downloader;

public final class Error {

    private final boolean serverError;
    private final boolean connectionError;
    private final String message;

    private Error(boolean serverError, boolean connectionError, String message) {
        this.serverError = serverError;
        this.connectionError = connectionError;
        this.message = message;
    }

    static Error server(int responseCode, String responseMessage) {
        return new Error(true, false, "HTTP " + responseCode + " " + responseMessage);
    }

    static Error connection(String message) {
        return new Error(false, true, message);
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Error{" + message + "}";
    }
}
