/*
 * Application entry point that prepares process-wide services and forwards lifecycle calls to an
 * AppDelegate. attachBaseContext installs MultiDex on pre-Lollipop devices, initializes MMKV
 * storage, tries to stop the finalizer watchdog, then creates the delegate and passes it the base
 * context. onCreate registers the application with AppUtils and sets up the swipe-back and
 * text-view helpers before calling the delegate's onCreate. getAppComponent reaches the
 * AppComponent through the delegate.
 */
package com.ixdedex.core.base;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.ixdedex.core.di.component.AppComponent;
import com.ixdedex.core.base.lifecycle.AppDelegate;
import com.ixdedex.core.base.lifecycle.AppLifecycle;
import com.ixdedex.core.utils.AppUtils;
import com.ixdedex.core.utils.Preconditions;
import com.ixdedex.core.utils.StorageUtils;
import com.ixdedex.core.widget.stextview.STextViewInitializer;
import com.ixdedex.core.widget.stextview.provider.ApplicationHolder;
import com.ixdedex.core.widget.swipeback.SwipeBackHelper;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseApplication extends Application implements AppComponentProvider {
    private AppLifecycle delegate;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // API 21 and later load multiple dex files natively, so MultiDex.install is only needed
        // below that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MultiDex.install(this);
        }

        Log.d("application = ", "applicationName = " + base.getPackageName());

        //MMKV初始化
        String dir = StorageUtils.getDirectory(base, 0);
        // MMKV must be initialized before any of its instances is opened. Doing it in
        // attachBaseContext puts it ahead of everything that runs in onCreate.
        MMKV.initialize(dir);

        //停止 FinalizerWatchdogDaemon
        disableFinalizerWatchdog();

        // Created only once. The null check keeps an existing delegate if attachBaseContext runs
        // again.
        if (delegate == null) {
            delegate = new AppDelegate(base);
        }
        delegate.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.setApplication(this);
        //右滑返回
        SwipeBackHelper.init(this, null);
        STextViewInitializer.init(new ApplicationHolder(this));

        if (delegate != null) {
            delegate.onCreate(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (delegate != null) {
            delegate.onTerminate(this);
        }
    }

    @NonNull
    @Override
    public AppComponent getAppComponent() {
        Preconditions.checkNotNull(delegate, "%s cannot be null", AppDelegate.class.getName());
        // Both checks must pass: the delegate must exist and must itself implement
        // AppComponentProvider, because the component is obtained from it by a cast.
        Preconditions.checkArgument(delegate instanceof AppComponentProvider, "%s must be implements %s", delegate.getClass().getName(), AppComponentProvider.class.getName());
        return ((AppComponentProvider) delegate).getAppComponent();
    }

    /***
     * 通过反射停止 FinalizerWatchdogDaemon
     *
     */
    public static void disableFinalizerWatchdog() {
        // Looks up the watchdog daemon class, takes the stop method from its superclass and
        // invokes it on the static INSTANCE. Any Throwable, such as a class or method the runtime
        // lacks, is printed and ignored, and the watchdog keeps running.
        try {
            Class clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");

            Method method = clazz.getSuperclass().getDeclaredMethod("stop");
            method.setAccessible(true);

            Field field = clazz.getDeclaredField("INSTANCE");
            field.setAccessible(true);

            method.invoke(field.get(null));

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
