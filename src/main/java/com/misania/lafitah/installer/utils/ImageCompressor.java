package com.misania.lafitah.installer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

    private static final int MAX_SIDE = 1024;

    /**
     * Shrinks each side by factor (2.0f halves them) and writes the result as a new JPEG in the
     * "Image" folder, returning its path. A camera capture is the app's own file, so the original
     * is deleted.
     */
    public static String compressImageHigh(String imagePath, boolean isCamera, float factor) throws IOException {
        // Integer.MAX_VALUE removes the size cap, so only factor sets the scale.
        Bitmap bitmap = decode(imagePath, factor, Integer.MAX_VALUE);
        File file = new File(FileUtils.fileDirectoryGenerator("Image"), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The caller gets only a path, so the bitmap is freed here.
        bitmap.recycle();
        // Reached only after the new file is written; an IOException above keeps the original. The
        // result of delete is not checked.
        if (isCamera) new File(imagePath).delete();
        return file.getAbsolutePath();
    }

    /**
     * The image with its longer side at most MAX_SIDE pixels, upright.
     */
    public static Bitmap resizeImage(String imagePath) {
        return decode(imagePath, 1f, MAX_SIDE);
    }

    /**
     * Decodes with the largest sample size that stays above the target size, then scales to it
     * exactly and applies the EXIF rotation.
     */
    private static Bitmap decode(String path, float factor, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The scale is factor, or larger if the longer side would still exceed maxSide. E.g.
        // 4000x3000 with factor 1 and maxSide 1024 gives 3.90625, so the target is 1024x768. A
        // factor below 1 enlarges.
        float scale = Math.max(factor, Math.max(options.outWidth, options.outHeight) / (float) maxSide);
        // Math.max keeps a very small image from getting a side of 0, which createBitmap rejects.
        int width = Math.max(1, Math.round(options.outWidth / scale));
        int height = Math.max(1, Math.round(options.outHeight / scale));
        options.inSampleSize = 1;
        // Doubles the sample size while the decoded image would still reach the target on both
        // sides, so it never comes out smaller. E.g. 4000x3000 to 1024x768: 2 gives 2000x1500, 4
        // would give 1000x750, so 2 is kept.
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap sampled = BitmapFactory.decodeFile(path, options);
        Matrix matrix = new Matrix();
        // Scales from the decoded size to the exact target, e.g. 2000x1500 times 0.512. It uses
        // the decoded size rather than the planned one, since the decoder may round the sample
        // size.
        matrix.postScale(width / (float) sampled.getWidth(), height / (float) sampled.getHeight());
        // The rotation comes after scaling, so width and height above are the unrotated sides. A
        // 90 or 270 turn swaps them in the result.
        matrix.postRotate(exifDegrees(path));
        Bitmap bitmap = Bitmap.createBitmap(sampled, 0, 0, sampled.getWidth(), sampled.getHeight(), matrix, true);
        // createBitmap can return its source unchanged, and recycling the source then would free
        // the result.
        if (bitmap != sampled) sampled.recycle();
        return bitmap;
    }

    private static int exifDegrees(String path) {
        try {
            // Mirrored and transposed orientations fall to 0 and are left as stored. An unreadable
            // file counts as upright.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
