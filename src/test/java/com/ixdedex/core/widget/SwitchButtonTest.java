/*
 * Checks that SwitchButton toggles on click and notifies its listener only when the state actually
 * changes.
 */
package com.ixdedex.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {

    @Test
    public void clickTogglesAndReportsOnlyChanges() {
        SwitchButton button = new SwitchButton(RuntimeEnvironment.getApplication());
        List<Boolean> reported = new ArrayList<>();
        button.setOnCheckedChangeListener((view, isChecked) -> reported.add(isChecked));

        // A new button starts unchecked, so the first click checks it and reports true.
        button.performClick();
        assertTrue(button.isChecked());
        // Setting the state it already has must not notify.
        button.setChecked(true);
        // The second click unchecks it and reports false.
        button.performClick();
        assertFalse(button.isChecked());

        // Two reports, one per click, confirm the no-change set was silent.
        assertEquals(2, reported.size());
        assertEquals(true, reported.get(0));
        assertEquals(false, reported.get(1));
    }
}
