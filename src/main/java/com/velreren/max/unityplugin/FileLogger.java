package com.velreren.max.unityplugin;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Keeps the FFmpeg log of the app in a single file in the app's files directory.
 */
public class FileLogger {

    private static final String TAG = "FileLogger";
    private static final String FILE_NAME = "ffmpeg_log.txt";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static File getLogFile(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /** Empties the log file, creating it if needed. */
    public static void ClearFile(Context context) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(getLogFile(context), false);
        } catch (IOException e) {
            Log.e(TAG, "ClearFile failed", e);
        } finally {
            close(out);
        }
    }

    /** Appends text to the end of the log file. */
    public static void WriteToFile(Context context, String text) {
        if (text == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(getLogFile(context), true);
            out.write(text.getBytes(UTF_8));
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "WriteToFile failed", e);
        } finally {
            close(out);
        }
    }

    /** Returns the whole log file, or "" if it does not exist or cannot be read. */
    public static String ReadFromFile(Context context) {
        File file = getLogFile(context);
        if (!file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return new String(bytes.toByteArray(), UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "ReadFromFile failed", e);
            return "";
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }
}
