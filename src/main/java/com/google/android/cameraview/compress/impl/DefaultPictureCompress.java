/*
 * Default picture compressor that hands the work to BitmapCompressor and reports the result as a
 * path.
 */
package com.google.android.cameraview.compress.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.cameraview.compress.BitmapCompressor;
import com.google.android.cameraview.compress.api.PictureCompress;

public class DefaultPictureCompress implements PictureCompress {
    private final String TAG = "DefaultPictureCompress";

    @Override
    public String compress(Context context, Bitmap bitmap, String path, int quality) {
        boolean success = BitmapCompressor.compress(bitmap, path, quality);
        // Returns null when BitmapCompressor reports failure and otherwise returns the caller's
        // own path, so callers check for null to detect failure.
        if (!success) {
            return null;
        }
        return path;
    }
}
