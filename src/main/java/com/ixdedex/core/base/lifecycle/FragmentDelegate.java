/*
 * Carries out the setup a FragmentContract fragment asks for. At create it registers the fragment
 * on the event bus when requested and hands it the app component. At view creation and activity
 * creation it calls the fragment's initView and initData. At destroy it unregisters the fragment
 * and drops both references. The other lifecycle steps do nothing.
 */
package com.ixdedex.core.base.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixdedex.core.bus.EventBus2;
import com.ixdedex.core.utils.AppUtils;

/**
 * Fragment代理类，将Fragment生命周期托管在其内部
 */
public class FragmentDelegate implements FragmentLifecycle {
    private Fragment mFragment;
    private FragmentContract host;

    public FragmentDelegate(@NonNull Fragment fragment) {
        mFragment = fragment;
        host = (FragmentContract) fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //注册 EventBus
        if (host.useEventBus()) {
            EventBus2.getInstance().register(mFragment);
        }
        // The fragment's activity is available here because the create callback follows attach.
        host.setupFragmentComponent(AppUtils.obtainAppComponent(mFragment.getActivity()));
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        host.initView(view);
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
    public void onDestroyView() {
    }

    @Override
    public void onDestroy() {
        if (host != null && host.useEventBus()) {
            EventBus2.getInstance().unregister(mFragment);//解除注册 EventBus
        }
        // With both fields cleared, isAdded returns false from here on.
        this.host = null;
        this.mFragment = null;
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void initFragment(@Nullable Bundle savedInstanceState) {
        host.initData(savedInstanceState);
    }

    @Override
    public boolean isAdded() {
        return mFragment != null && mFragment.isAdded();
    }
}
