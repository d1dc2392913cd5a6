/*
 * Declares what an activity must supply to ActivityDelegate. The delegate casts the activity to
 * this type and calls useEventBus and setupActivityComponent during onCreate; the other members
 * are left to the activity's own code.
 */
package com.ixdedex.core.base.lifecycle;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixdedex.core.di.component.AppComponent;
import com.ixdedex.core.integration.cache.Cache;

/**
 * Contract基类，将Contract约束托管置其内部。
 */
public interface ActivityContract {
    /**
     * 接收已注册的Event
     */
    boolean useEventBus();

    /**
     * 获取布局文件
     */
    int getContentLayout();

    /**
     * 是否使用fragment
     */
    boolean useFragment();

    /**
     * 使用 AppComponent 将 Module 依赖进行注入
     */
    void setupActivityComponent(@NonNull AppComponent appComponent);

    /**
     * Annotated non-null, so an implementation has to return a cache object.
     */
    @NonNull Cache<String, Object> provideCache();

    /**
     * 初始化View控件
     */
    void initView(@Nullable Bundle savedInstanceState);

    /**
     * 初始化数据
     */
    void initData(@Nullable Bundle savedInstanceState);
}
