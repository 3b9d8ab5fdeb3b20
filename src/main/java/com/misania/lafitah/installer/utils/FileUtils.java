package com.misania.lafitah.installer.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.misania.lafitah.installer.SPAPP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * The app's folder of that name under its external Pictures directory, created if missing.
     */
    public static String fileDirectoryGenerator(String folder) {
        File directory = new File(SPAPP.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES), folder);
        // mkdirs returns false when the folder already exists; the result is not checked.
        directory.mkdirs();
        return directory.getAbsolutePath();
    }

    public static double getFileSizeMegaBytes(File file) {
        // E.g. 1,572,864 bytes gives 1.5.
        return file.length() / (1024.0 * 1024.0);
    }

    /**
     * Writes the bitmap as a JPEG into the "Image" folder and returns the new file's path, or null
     * if it could not be written.
     */
    public static String saveBitmapToExternalStorage(Bitmap bitmap) {
        // Named by the current time in milliseconds.
        File file = new File(fileDirectoryGenerator("Image"), System.currentTimeMillis() + ".jpg");
        // The stream is closed on both paths. A failure while closing also lands in the catch and
        // gives null.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.printLog("FileUtils", "saveBitmapToExternalStorage : " + e.getMessage());
            return null;
        }
    }
}
