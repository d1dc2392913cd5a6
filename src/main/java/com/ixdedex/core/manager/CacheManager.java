package com.ixdedex.core.manager;

import android.app.Activity;

/**
 * Knows the screen the user is on: the last one created or resumed, until it is destroyed.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    private Activity currentActivity;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
