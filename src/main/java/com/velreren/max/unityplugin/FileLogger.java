package com.velreren.max.unityplugin;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the FFmpeg log of the app in a single file in the app's files directory.
 */
public class FileLogger {

    private static File getLogFile(Context context) {
        return new File(context.getFilesDir(), "ffmpeg_log.txt");
    }

    /** Empties the log file, creating it if needed. */
    public static void ClearFile(Context context) {
        WriteTo(context, "", false);
    }

    /** Appends text to the end of the log file. */
    public static void WriteToFile(Context context, String text) {
        WriteTo(context, text, true);
    }

    private static void WriteTo(Context context, String text, boolean append) {
        try (FileOutputStream out = new FileOutputStream(getLogFile(context), append)) {
            out.write(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("FileLogger", "write failed", e);
        }
    }

    /** Returns the whole log file, or "" if it does not exist or cannot be read. */
    public static String ReadFromFile(Context context) {
        try (InputStream in = new FileInputStream(getLogFile(context))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
