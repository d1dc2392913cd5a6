/*
 * Default listener: each compression callback only writes a message to the log at error level
 * under TAG and does nothing else.
 */
package com.google.android.cameraview.compress.impl;

import android.util.Log;

import com.google.android.cameraview.compress.api.CompressListener;

public class DefaultCompressListener implements CompressListener {
    private final String TAG = "DefaultCompressListener";

    @Override
    public void onStartCompress() {
        Log.e(TAG, "onStartCompress");
    }

    @Override
    public void onCompressSuccess(int quality, String localPath, String compressPath) {
        // Logs the original and compressed paths; the quality argument is not part of the message.
        Log.e(TAG, "onCompressSuccess:" + "localPath" + localPath + "  compressPath:" + compressPath);
    }

    @Override
    public void onCompressFail() {
        Log.e(TAG, "onCompressFail");
    }
}
