/*
 * Drives per-screen delegates from the application's activity lifecycle. On create a delegate is
 * made and stored in the screen's cache. Each later event looks it up by a fixed key, and it is
 * removed after its onDestroy. The current-activity slot in CacheManager is set on create and
 * resume, and cleared on destroy only if it still points at the dying screen. Screens that are not
 * ActivityContract get no delegate but still update that slot.
 */
package com.ixdedex.core.base.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixdedex.core.manager.CacheManager;

/**
 * Keeps the current screen in CacheManager and runs an ActivityDelegate for each
 * ActivityContract screen, kept in the screen's own cache. Screens that use fragments get the
 * fragment callbacks, which run a FragmentDelegate for each of their FragmentContract fragments.
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final String DELEGATE_KEY = "ActivityDelegate";

    private final FragmentCallbacks fragmentCallbacks = new FragmentCallbacks();

    /**
     * Returns null for screens that are not ActivityContract or whose cache holds no delegate, so
     * every event handler below skips them.
     */
    private ActivityLifecycle fetchDelegate(Activity activity) {
        if (activity instanceof ActivityContract) {
            return (ActivityLifecycle) ((ActivityContract) activity).provideCache().get(DELEGATE_KEY);
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        CacheManager.getInstance().setCurrentActivity(activity);
        if (!(activity instanceof ActivityContract)) {
            return;
        }
        ActivityContract contract = (ActivityContract) activity;
        ActivityLifecycle delegate = new ActivityDelegate(activity);
        // The delegate is stored before onCreate runs, so the later events, which look it up by
        // key, find the same instance.
        contract.provideCache().put(DELEGATE_KEY, delegate);
        delegate.onCreate(savedInstanceState);

        // One shared FragmentCallbacks serves every screen; passing true also covers fragments
        // nested inside other fragments.
        if (contract.useFragment() && activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityLifecycle delegate = fetchDelegate(activity);
        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming sets the slot again, so returning to an older screen makes it current.
        CacheManager.getInstance().setCurrentActivity(activity);
        ActivityLifecycle delegate = fetchDelegate(activity);
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ActivityLifecycle delegate = fetchDelegate(activity);
        if (delegate != null) {
            delegate.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityLifecycle delegate = fetchDelegate(activity);
        if (delegate != null) {
            delegate.onStop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        ActivityLifecycle delegate = fetchDelegate(activity);
        if (delegate != null) {
            delegate.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The identity check keeps a newer screen that is already current from being cleared when
        // an older one is destroyed after it.
        if (CacheManager.getInstance().getCurrentActivity() == activity) {
            CacheManager.getInstance().setCurrentActivity(null);
        }
        ActivityLifecycle delegate = fetchDelegate(activity);
        if (delegate != null) {
            delegate.onDestroy();
            ((ActivityContract) activity).provideCache().remove(DELEGATE_KEY);
        }
    }
}
