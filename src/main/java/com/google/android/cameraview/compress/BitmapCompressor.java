package com.google.android.cameraview.compress;

import android.graphics.Bitmap;

import com.google.android.cameraview.log.CameraLog;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapCompressor {

    /**
     * Writes the bitmap as a JPEG of the given quality (0-100) to path; false when it can't.
     */
    public static boolean compress(Bitmap bitmap, String path, int quality) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            CameraLog.i("BitmapCompressor", "compress failed: " + e.getMessage());
            return false;
        }
    }
}
