// Stand-in for the NativeGallery plugin's Android side: SaveMedia copies a file into
// DCIM/<directoryName>/ on shared storage and asks the media scanner to index it, so that
// gallery apps show it.
package com.yasirkula.unity;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NativeGallery {

    /** mediaType value for an image. */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /** mediaType value for a video. */
    public static final int MEDIA_TYPE_VIDEO = 2;

    private static final String TAG = "NativeGallery";

    private NativeGallery() {
    }

    /**
     * Copies filePath to DCIM/directoryName/ under its own file name, replacing a file of the same
     * name, and starts a media scan of the copy. Both media types go to the same folder; any
     * other mediaType is refused.
     *
     * @return the absolute path of the copy, or "" when nothing was saved
     */
    public static String SaveMedia(Context context, int mediaType, String filePath,
            String directoryName) {
        if (mediaType != MEDIA_TYPE_IMAGE && mediaType != MEDIA_TYPE_VIDEO) {
            Log.e(TAG, "Unknown media type " + mediaType);
            return "";
        }
        if (filePath == null) {
            Log.e(TAG, "No file path given");
            return "";
        }
        File source = new File(filePath);
        if (!source.isFile()) {
            Log.e(TAG, "No file at " + filePath);
            return "";
        }
        File directory = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                directoryName);
        File target = new File(directory, source.getName());
        if (target.getAbsoluteFile().equals(source.getAbsoluteFile())) {
            return target.getAbsolutePath();
        }
        try {
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Cannot create directory " + directory);
            }
            copy(source, target);
        } catch (IOException e) {
            Log.e(TAG, "Could not save " + filePath, e);
            target.delete();
            return "";
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[] {target.getAbsolutePath()}, null, null);
        return target.getAbsolutePath();
    }

    private static void copy(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source);
                OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
