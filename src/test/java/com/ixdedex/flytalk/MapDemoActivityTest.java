/*
 * Clicks the map demo's create and close buttons and checks the shared NaviManager's started flag.
 * Create must also launch the walk navigation screen.
 */
package com.ixdedex.flytalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ixdedex.components.R;
import com.jalnera.map.scenes.navi.NaviManager;
import com.jalnera.map.scenes.ui.WalkNaviActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapDemoActivityTest {

    @Test
    public void theButtonsStartAndStopAWalk() {
        MapDemoActivity activity = Robolectric.buildActivity(MapDemoActivity.class).setup().get();
        // getInstance returns a per-process singleton that the buttons are expected to use as
        // well.
        NaviManager naviManager = NaviManager.getInstance(activity);

        activity.findViewById(R.id.button_create).performClick();
        assertTrue(naviManager.isNaviStarted());
        assertEquals(WalkNaviActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.button_close).performClick();
        // Close must clear the flag the create button set.
        assertFalse(naviManager.isNaviStarted());
    }

    @After
    public void tearDown() {
        // the next test has another Application
        ReflectionHelpers.setStaticField(NaviManager.class, "instance", null);
    }
}
