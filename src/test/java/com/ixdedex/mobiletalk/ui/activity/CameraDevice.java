package com.ixdedex.mobiletalk.ui.activity;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** The device's camera (Robolectric's), keeping the one the app opened so a test can show it a frame. */
@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {

    static Camera opened;

    @Implementation
    protected static Camera open() {
        return opened = ShadowCamera.open();
    }
}
