/*
 * Results from JCameraView: a captured bitmap, or a recorded file's path with its first frame.
 */
package com.ixdedex.core.widget.cameralibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
