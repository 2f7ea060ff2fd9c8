// Stand-in for the PRDownloader library's DownloadRequest: start() fetches the URL with
// HttpURLConnection on a new thread into dirPath/fileName (through a ".part" file renamed at the
// end) and tells the listeners on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadRequest {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final int TIMEOUT_MILLIS = 30_000;
    private static final long PROGRESS_INTERVAL_NANOS = 100_000_000L;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private Handler mainHandler;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /** Accepted but never called: this stand-in cannot pause a download. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /** Accepted but never called: this stand-in cannot cancel a download. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /** Starts the download on a new thread and returns its id. */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        mainHandler = new Handler(Looper.getMainLooper());
        // Ids here count up from one per process, unlike PRDownloader, whose start() derives the
        // id from the URL, directory and file name, so the same request gets the same id.
        int id = NEXT_ID.getAndIncrement();
        new Thread(this::download, "PRDownloader-" + id).start();
        return id;
    }

    private void download() {
        mainHandler.post(() -> {
            if (onStartOrResumeListener != null) {
                onStartOrResumeListener.onStartOrResume();
            }
        });
        File dir = new File(dirPath);
        File target = new File(dir, fileName);
        File partial = new File(dir, fileName + ".part");
        HttpURLConnection connection = null;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create directory " + dir);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                mainHandler.post(() -> onDownloadListener.onError(new Error("HTTP " + code)));
                return;
            }
            long totalBytes = connection.getContentLengthLong();
            copy(connection, partial, totalBytes);
            if (target.exists() && !target.delete()) {
                throw new IOException("Cannot replace " + target);
            }
            if (!partial.renameTo(target)) {
                throw new IOException("Cannot rename " + partial + " to " + target);
            }
            mainHandler.post(onDownloadListener::onDownloadComplete);
        } catch (IOException | RuntimeException e) {
            partial.delete();
            mainHandler.post(() -> onDownloadListener.onError(new Error(String.valueOf(e.getMessage()))));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void copy(HttpURLConnection connection, File partial, long totalBytes)
            throws IOException {
        try (InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[8192];
            long currentBytes = 0;
            long lastReport = System.nanoTime();
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                currentBytes += read;
                long now = System.nanoTime();
                if (now - lastReport >= PROGRESS_INTERVAL_NANOS) {
                    lastReport = now;
                    progress(currentBytes, totalBytes);
                }
            }
            if (currentBytes > 0) {
                progress(currentBytes, totalBytes);
            }
        }
    }

    private void progress(long currentBytes, long totalBytes) {
        Progress progress = new Progress(currentBytes, totalBytes);
        mainHandler.post(() -> {
            if (onProgressListener != null) {
                onProgressListener.onProgress(progress);
            }
        });
    }
}
