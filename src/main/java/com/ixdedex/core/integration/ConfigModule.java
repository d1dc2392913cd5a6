package com.ixdedex.core.integration;

import android.app.Application;
import android.content.Context;

import com.ixdedex.core.base.lifecycle.AppLifecycle;
import com.ixdedex.core.di.module.OptionsModule;

import java.util.List;

/**
 * A module named in the manifest's meta-data (value "ConfigModule") that sets the app component's
 * options and adds lifecycles for the AppDelegate to run.
 */
public interface ConfigModule {
    void applyOptions(Context context, OptionsModule.Builder builder);

    void injectAppLifecycle(Context context, List<AppLifecycle> lifecycles);

    void injectActivityLifecycle(Context context, List<Application.ActivityLifecycleCallbacks> lifecycles);
}
