package com.ixdedex.core.di.component;

import android.app.Application;

import com.ixdedex.core.base.lifecycle.ActivityCallbacks;
import com.ixdedex.core.base.lifecycle.AppDelegate;
import com.ixdedex.core.base.lifecycle.AppDelegateAccessor;
import com.ixdedex.core.base.lifecycle.RxLifecycleCallbacks;
import com.ixdedex.core.di.module.OptionsModule;
import com.ixdedex.core.http.image.ImageLoader;
import com.ixdedex.core.integration.cache.Cache;
import com.ixdedex.core.integration.cache.CacheType;
import com.ixdedex.core.integration.cache.LruCache;

/**
 * The app-wide objects: the image loader, the cache factory and the extras cache. It also hands
 * the AppDelegate the activity callbacks it registers.
 */
public class AppComponent {
    private final ImageLoader imageLoader = new ImageLoader();
    private final Cache.Factory cacheFactory = new Cache.Factory() {
        @Override
        public Cache build(CacheType type) {
            return new LruCache(type.getMaxSize());
        }
    };
    private final Cache<String, Object> extras = cacheFactory.build(CacheType.EXTRAS);

    /**
     * No module sets options, so the defaults above stand.
     */
    AppComponent(Application application, OptionsModule optionsModule) {
    }

    /**
     * Sets the two activity callbacks the delegate registers: one runs each screen's
     * ActivityDelegate (event bus, component, fragments), one emits its rx lifecycle events.
     */
    public void inject(AppDelegate appDelegate) {
        AppDelegateAccessor.setActivityCallbacks(appDelegate, new ActivityCallbacks());
        AppDelegateAccessor.setSecondActivityCallbacks(appDelegate, new RxLifecycleCallbacks());
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public ImageLoader imageLoader() {
        return imageLoader;
    }

    public Cache.Factory getCacheFactory() {
        return cacheFactory;
    }

    public Cache<String, Object> extras() {
        return extras;
    }
}
