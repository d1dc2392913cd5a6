/*
 * Drives AppDelegate through attachBaseContext and then onCreate, in the order an Application
 * calls them. It checks that an app component with an image loader is built. It also checks that
 * the registered activity callbacks keep CacheManager's current activity in step with a real
 * activity's lifecycle.
 */
package com.ixdedex.core.base.lifecycle;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import com.ixdedex.core.manager.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDelegateTest {

    @Test
    public void registersItsCallbacksAndTracksTheCurrentScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AppDelegate delegate = new AppDelegate(app);
        delegate.attachBaseContext(app);
        delegate.onCreate(app);
        assertNotNull(delegate.getAppComponent().getImageLoader());

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // setup takes the activity to resumed, making it current. Pause, stop and destroy then
        // clear the current activity back to null.
        assertSame(screen.get(), CacheManager.getInstance().getCurrentActivity());
        screen.pause().stop().destroy();
        assertNull(CacheManager.getInstance().getCurrentActivity());
        delegate.onTerminate(app);
    }
}
