/*
 * Lazily created singleton over the private "camera" SharedPreferences file. It reports whether
 * the Camera1 flag is set, with false as the default.
 */
package com.google.android.cameraview.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class CameraPreferences {

    private static CameraPreferences instance = null;

    private SharedPreferences preferences;

    private CameraPreferences(Context context) {
        preferences = context.getSharedPreferences(SP_CAMERA, Context.MODE_PRIVATE);
    }

    /**
     * Only the context from the first call builds the instance; later calls return that instance
     * and ignore their context.
     */
    public static CameraPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new CameraPreferences(context);
        }
        return instance;
    }

    private static final String SP_CAMERA = "camera";
    private static final String KEY_USE_CAMERA1 = "key_use_camera1";


    /**
     * Returns false both when the key is absent and when preferences is null.
     */
    public boolean isUseCamera1() {
        if (preferences != null) {
            return preferences.getBoolean(KEY_USE_CAMERA1, false);
        } else {
            return false;
        }
    }

}
