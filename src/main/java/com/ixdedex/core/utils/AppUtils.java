/*
 * Keeps the Application in a static field and reaches its AppComponent by casting the application
 * context to AppComponentProvider. Also converts dp and sp values to pixels using the display
 * metrics.
 */
package com.ixdedex.core.utils;

import android.app.Application;
import android.content.Context;

import com.ixdedex.core.base.AppComponentProvider;
import com.ixdedex.core.di.component.AppComponent;

/**
 * The application and its component, and dp/sp conversions.
 */
public class AppUtils {
    /**
     * Null until setApplication runs, so getApp and the no-argument getAppComponent need that call
     * to happen first.
     */
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApp() {
        return application;
    }

    public static AppComponent getAppComponent() {
        return obtainAppComponent(application);
    }

    /**
     * Any context of the app works here, because obtainAppComponent resolves it to the application
     * context.
     */
    public static AppComponent getAppComponent(Context context) {
        return obtainAppComponent(context);
    }

    /**
     * The component of the context's application, which must be an AppComponentProvider.
     */
    public static AppComponent obtainAppComponent(Context context) {
        return ((AppComponentProvider) context.getApplicationContext()).getAppComponent();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.625 is
        // 26.25, plus 0.5 is 26.75, which gives 26.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity also includes the user's font size setting, so the result changes with
        // that setting.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }
}
