/*
 * Callbacks for the start, success and failure of a picture compression.
 */
package com.google.android.cameraview.compress.api;

public interface CompressListener {

    void onStartCompress();

    void onCompressSuccess(int quality, String localPath, String compressPath);

    void onCompressFail();
}
