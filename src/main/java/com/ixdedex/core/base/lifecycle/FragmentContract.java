/*
 * Fragment counterpart of ActivityContract with the same hooks except useFragment;
 * setupFragmentComponent takes the place of setupActivityComponent.
 */
package com.ixdedex.core.base.lifecycle;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixdedex.core.di.component.AppComponent;
import com.ixdedex.core.integration.cache.Cache;

/**
 * Fragment约束类
 */
public interface FragmentContract {
    boolean useEventBus();

    int getContentLayout();

    void setupFragmentComponent(@NonNull AppComponent appComponent);

    @NonNull
    Cache<String, Object> provideCache();

    /**
     * Receives a View, where the activity version of initView receives the saved-state Bundle.
     */
    void initView(View contentView);

    void initData(@Nullable Bundle savedInstanceState);
}
