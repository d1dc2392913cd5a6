/*
 * Checks that LocationMapView looks up a missing name and address from its coordinates once the
 * main looper is idled, and that a name given by the caller is shown directly.
 */
package com.jalnera.map.scenes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.ixdedex.map.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationMapViewTest {

    @Test
    public void aCardWithoutNameAndAddressLooksThemUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationMapView card = new LocationMapView(activity);

        // An empty name and a null address are both treated as missing, so both texts come from
        // the lookup.
        card.setLocation(22.5430, 114.0578, "", null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("深圳市民中心", ((TextView) card.findViewById(R.id.text_head)).getText().toString());
        assertEquals("广东省深圳市福田区莲花街道福中三路深圳市民中心", ((TextView) card.findViewById(R.id.text_foot)).getText().toString());

        card.setLocation(22.5540, 114.0566, "莲花山", "红荔路");
        // A given name is shown at once, with no looper idle.
        assertEquals("莲花山", ((TextView) card.findViewById(R.id.text_head)).getText().toString());
    }
}
