/*
 * Error callbacks; JCameraView calls onError when a video file can't be written.
 */
package com.ixdedex.core.widget.cameralibrary.listener;

public interface ErrorListener {
    void onError();

    void onPermissionError();
}
