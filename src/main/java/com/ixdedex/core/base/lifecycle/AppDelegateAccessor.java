/*
 * Sets AppDelegate's two protected activity callback fields from outside the class. Call it before
 * AppDelegate.onCreate, which is when those callbacks get registered.
 */
package com.ixdedex.core.base.lifecycle;

import android.app.Application;

public final class AppDelegateAccessor {
    public static void setActivityCallbacks(AppDelegate appDelegate, Application.ActivityLifecycleCallbacks callbacks) {
        appDelegate.activityCallbacks = callbacks;
    }

    public static void setSecondActivityCallbacks(AppDelegate appDelegate, Application.ActivityLifecycleCallbacks callbacks) {
        appDelegate.activityCallbacks2 = callbacks;
    }
}
