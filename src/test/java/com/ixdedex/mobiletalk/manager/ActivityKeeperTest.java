package com.ixdedex.mobiletalk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixdedex.mobiletalk.ui.activity.SinglePixelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityKeeperTest {

    @Test
    public void keepAliveScreenIsOnePixelAndIsFinishedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityKeeper.getInstance(app).startKeepAliveActivity();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SinglePixelActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        SinglePixelActivity screen = Robolectric.buildActivity(SinglePixelActivity.class, started).setup().get();
        assertEquals(1, screen.getWindow().getAttributes().width);
        assertEquals(1, screen.getWindow().getAttributes().height);

        ActivityKeeper.getInstance(app).finishCurrentActivity();
        assertTrue(screen.isFinishing());
    }
}
