/*
 * Application-level hooks that ConfigModules contribute; AppDelegate calls each one from its own
 * method of the same name.
 */
package com.ixdedex.core.base.lifecycle;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 *Application生命周期相关
 */
public interface AppLifecycle {
    void attachBaseContext(@NonNull Context base);

    void onCreate(@NonNull Application application);

    void onTerminate(@NonNull Application application);
}
