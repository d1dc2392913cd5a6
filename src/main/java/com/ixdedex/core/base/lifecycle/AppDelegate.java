/*
 * Runs application-wide setup on behalf of an Application. The constructor parses ConfigModule
 * instances and lets each add AppLifecycle objects and activity callbacks. attachBaseContext and
 * onCreate forward to those lifecycles, and onCreate also builds the AppComponent from the
 * modules' combined options. Calls must come in the order constructor, attachBaseContext,
 * onCreate, onTerminate, because onCreate consumes the parsed modules and onTerminate releases
 * what onCreate registered.
 */
package com.ixdedex.core.base.lifecycle;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

import com.ixdedex.core.base.AppComponentProvider;
import com.ixdedex.core.di.component.AppComponent;
import com.ixdedex.core.di.component.AppComponentBuilder;
import com.ixdedex.core.di.module.OptionsModule;
import com.ixdedex.core.integration.ConfigModule;
import com.ixdedex.core.integration.ConfigModuleParser;
import com.ixdedex.core.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Application代理类，将Application生命周期托管在其内部
 */
public class AppDelegate implements AppComponentProvider, AppLifecycle {
    private Application application;
    private AppComponent mAppComponent;
    /**
     * Filled by the modules in the constructor, in module order; each entry gets
     * attachBaseContext, onCreate and onTerminate forwarded to it.
     */
    private List<AppLifecycle> appLifecycles = new ArrayList<>();
    private List<Application.ActivityLifecycleCallbacks> activityLifecycles = new ArrayList<>();
    /**
     * Holds the parsed modules only until onCreate, which moves them into the component's extras
     * and clears this field.
     */
    private List<ConfigModule> modules;

    /**
     * Set through AppDelegateAccessor or by subclasses. onCreate registers both ahead of the
     * module callbacks, and onTerminate unregisters only the ones that are non-null.
     */
    protected Application.ActivityLifecycleCallbacks activityCallbacks;
    protected Application.ActivityLifecycleCallbacks activityCallbacks2;
    private ComponentCallbacks2 componentCallbacks;

    /**
     * Parsing happens at construction, so the module lifecycles exist before the first forwarded
     * attachBaseContext call.
     */
    public AppDelegate(@NonNull Context context) {
        ConfigModuleParser parse = new ConfigModuleParser(context);
        modules = parse.parse();

        for (ConfigModule module : modules) {
            module.injectAppLifecycle(context, appLifecycles);
            module.injectActivityLifecycle(context, activityLifecycles);
        }
    }

    @Override
    public void attachBaseContext(@NonNull Context base) {
        for (AppLifecycle lifecycle : appLifecycles) {
            lifecycle.attachBaseContext(base);
        }
    }

    @Override
    public void onCreate(@NonNull Application application) {
        this.application = application;
        mAppComponent = AppComponentBuilder.builder()
                .application(this.application)
                .optionsModule(buildAppComponentOptions(this.application, modules))
                .build();
        mAppComponent.inject(this);
        // Stores the module list in the component's extras under a key built from the ConfigModule
        // class name, so the list stays reachable after the field is cleared.
        mAppComponent.extras().put("Keep=" + ConfigModule.class.getName(), modules);
        modules = null;

        this.application.registerActivityLifecycleCallbacks(activityCallbacks);
        this.application.registerActivityLifecycleCallbacks(activityCallbacks2);
        for (Application.ActivityLifecycleCallbacks lifecycleCallbacks : activityLifecycles) {
            this.application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        componentCallbacks = new AppComponentCallbacks(this.application, mAppComponent);
        this.application.registerComponentCallbacks(componentCallbacks);

        // Module lifecycles run last, after the component exists and the callbacks are registered,
        // so they can already use getAppComponent.
        for (AppLifecycle lifecycle : appLifecycles) {
            lifecycle.onCreate(this.application);
        }
    }

    @Override
    public void onTerminate(@NonNull Application application) {
        if (activityCallbacks != null) {
            this.application.unregisterActivityLifecycleCallbacks(activityCallbacks);
        }
        if (activityCallbacks2 != null) {
            this.application.unregisterActivityLifecycleCallbacks(activityCallbacks2);
        }
        if (componentCallbacks != null) {
            this.application.unregisterComponentCallbacks(componentCallbacks);
        }
        if (activityLifecycles != null && activityLifecycles.size() > 0) {
            for (Application.ActivityLifecycleCallbacks lifecycleCallbacks : activityLifecycles) {
                this.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
        if (appLifecycles != null && appLifecycles.size() > 0) {
            for (AppLifecycle lifecycle : appLifecycles) {
                lifecycle.onTerminate(this.application);
            }
        }
        // Clearing the fields makes later getAppComponent calls fail the precondition, and a
        // second onTerminate then skips every step.
        this.mAppComponent = null;
        this.activityCallbacks = null;
        this.activityCallbacks2 = null;
        this.activityLifecycles = null;
        this.componentCallbacks = null;
        this.appLifecycles = null;
        this.application = null;
    }

    /**
     * All modules write to one shared builder in list order before it is built; with no modules
     * the result is whatever the builder produces by default.
     */
    private OptionsModule buildAppComponentOptions(Context context, List<ConfigModule> modules) {
        OptionsModule.Builder builder = OptionsModule.builder();
        for (ConfigModule module : modules) {
            module.applyOptions(context, builder);
        }
        return builder.build();
    }

    /**
     * Fails while no component exists, that is before onCreate or after onTerminate. The message
     * names the stored application's class, or Application itself when none is stored.
     */
    @NonNull
    @Override
    public AppComponent getAppComponent() {
        Preconditions.checkNotNull(mAppComponent, "%s cannot be null, first call %s#onCreate(Application) in %s#onCreate()", AppComponent.class.getName()
                , getClass().getName(), (application == null ? Application.class : application.getClass()).getName());

        return mAppComponent;
    }

    /**
     * Registered with the application in onCreate and removed in onTerminate; it keeps the
     * application and component, but its three handlers do nothing.
     */
    private static class AppComponentCallbacks implements ComponentCallbacks2 {
        private Application application;
        private AppComponent mAppComponent;

        public AppComponentCallbacks(Application application, AppComponent appComponent) {
            this.application = application;
            this.mAppComponent = appComponent;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }

        @Override
        public void onLowMemory() {
        }

        @Override
        public void onTrimMemory(int level) {

        }
    }
}
