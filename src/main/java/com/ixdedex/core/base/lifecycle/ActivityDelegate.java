/*
 * Forwards an activity's lifecycle to the hooks it declares through ActivityContract. On create it
 * registers the activity with EventBus2 when useEventBus asks for it, then hands it the component
 * obtained through AppUtils. On destroy it unregisters the activity and drops both references. The
 * remaining callbacks do nothing.
 */
package com.ixdedex.core.base.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixdedex.core.bus.EventBus2;
import com.ixdedex.core.utils.AppUtils;

/**
 * Activity代理类，将Activity生命周期托管在其内部
 */
public class ActivityDelegate implements ActivityLifecycle {
    private Activity mActivity;
    private ActivityContract host;

    /**
     * The activity must implement ActivityContract, otherwise the cast throws ClassCastException
     * here at construction.
     */
    public ActivityDelegate(@NonNull Activity activity) {
        mActivity = activity;
        host = (ActivityContract) mActivity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //注册 EventBus
        if (host.useEventBus()) {
            EventBus2.getInstance().register(mActivity);
        }

        host.setupActivityComponent(AppUtils.obtainAppComponent(mActivity));
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // The null check makes a repeated onDestroy skip unregistering, since the first call
        // clears host.
        if (host != null && host.useEventBus()) {
            EventBus2.getInstance().unregister(mActivity);//解除注册 EventBus
        }
        this.host = null;
        this.mActivity = null;
    }
}
