/*
 * Turns an Android Bitmap into grey levels zxing can binarize: the constructor reads all pixels
 * once into one row-major byte array, and getRow and getMatrix serve slices of that array.
 */
package com.ixdedex.mobiletalk.google.zxing.decoding;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.LuminanceSource;

/**
 * Hands a picture's grey levels to zxing, for decoding a QR code from a file.
 */
public class BitmapLuminanceSource extends LuminanceSource {

    private final byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        luminances = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // Weights 299, 587 and 114 sum to 1000, so the result stays within 0 to 255 and alpha
            // is ignored; pure red gives 255*299/1000 = 76.
            luminances[i] = (byte) ((Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000);
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (row == null || row.length < getWidth()) {
            row = new byte[getWidth()];
        }
        System.arraycopy(luminances, y * getWidth(), row, 0, getWidth());
        return row;
    }

    @Override
    public byte[] getMatrix() {
        // The internal array itself is returned, so writes by the caller change this source.
        return luminances;
    }
}
