// Stand-in for the NativeGallery plugin's Android side: SaveMedia copies a file into
// DCIM/<directoryName>/ on shared storage and asks the media scanner to index it, so that
// gallery apps show it.
package com.yasirkula.unity;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class NativeGallery {

    private NativeGallery() {
    }

    /**
     * Copies filePath to DCIM/directoryName/ under its own file name (images and videos alike),
     * replacing a file of the same name, and starts a media scan of the copy.
     *
     * @return the absolute path of the copy, or "" when nothing was saved
     */
    public static String SaveMedia(Context context, int mediaType, String filePath,
            String directoryName) {
        File source = new File(filePath);
        File directory = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                directoryName);
        File target = new File(directory, source.getName());
        try {
            directory.mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.e("NativeGallery", "Could not save " + filePath, e);
            return "";
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[] {target.getAbsolutePath()}, null, null);
        return target.getAbsolutePath();
    }
}
