/*
 * Tracks the started-activity count of a single application to detect switches between foreground
 * and background. Companion.init registers a new counter. The start and stop callbacks adjust the
 * count, and only the transitions to and from zero call the optional listener; the other callbacks
 * do nothing.
 */
package com.ixdedex.mobiletalk.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities and tells the listener when the task comes to the foreground
 * (the first one starts) and goes to the background (the last one stops).
 */
public class ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {
    /**
     * A Kotlin-style static holder, so callers write
     * ActivityLifecycleCallbacksImpl.Companion.init(app).
     */
    public static final Companion Companion = new Companion();

    private int startedCount;
    private OnTaskSwitchListener onTaskSwitchListener;

    public void setOnTaskSwitchListener(OnTaskSwitchListener listener) {
        this.onTaskSwitchListener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Compares before incrementing: A starts (0→1, foreground), B starts (1→2). With no
        // listener set, counting still continues.
        if (startedCount++ == 0 && onTaskSwitchListener != null) {
            onTaskSwitchListener.onTaskSwitchToForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decrements before comparing: A stops (2→1), B stops (1→0, background). Moving from A to
        // B starts B before A stops, so the count never reaches zero in between.
        if (--startedCount == 0 && onTaskSwitchListener != null) {
            onTaskSwitchListener.onTaskSwitchToBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface OnTaskSwitchListener {
        void onTaskSwitchToForeground();

        void onTaskSwitchToBackground();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Registers a new counter with the application and returns it.
         */
        public ActivityLifecycleCallbacksImpl init(Application application) {
            // Counting begins only from registration.
            ActivityLifecycleCallbacksImpl callbacks = new ActivityLifecycleCallbacksImpl();
            application.registerActivityLifecycleCallbacks(callbacks);
            return callbacks;
        }
    }
}
