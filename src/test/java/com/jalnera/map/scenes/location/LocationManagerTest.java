/*
 * Tests the round trip in which this package's LocationManager.locate starts
 * LocationSelectActivity for a result and emits the place the user picks. setUp grants both
 * location permissions, simulates a fix, subscribes to locate and captures the intent started for
 * a result, then builds the picker from that intent. Each test clicks a picker button and hands
 * the picker's result code and intent back to the host with receiveResult, which the subscription
 * turns into either one value or an empty completion.
 */
package com.jalnera.map.scenes.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import com.ixdedex.components.R;
import com.jalnera.map.scenes.ui.LocationSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationManagerTest {
    private Activity chat;
    private TestObserver<LocationBean> picked;
    private Intent pickerIntent;
    private LocationSelectActivity picker;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The Android class is written with its full name because the simple name LocationManager
        // here is the class under test in this package.
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5431);
        location.setLongitude(114.0580);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(android.location.LocationManager.class)).simulateLocation(location);

        chat = Robolectric.buildActivity(Activity.class).setup().get();
        // Subscribing starts the picker; idle lets locate finish before the started intent is
        // read.
        picked = LocationManager.getInstance().locate(chat).test();
        idle();
        pickerIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(LocationSelectActivity.class, pickerIntent).setup().get();
        idle();
    }

    @Test
    public void theConfirmedPlaceComesBackToTheChat() {
        picker.findViewById(R.id.tv_commit).performClick();
        // The picker's result is passed back to the host by hand, just as it would be when the
        // picker returns.
        shadowOf(chat).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        picked.assertValueCount(1).assertComplete();
        assertEquals("深圳市民中心", picked.values().get(0).getName());
        // The expected longitude 114.0578 differs from the simulated fix's 114.0580, so the value
        // carries the confirmed place's own point rather than the device position.
        assertEquals(114.0578, picked.values().get(0).getGps().getLongitude(), 1e-9);
    }

    @Test
    public void aCancelledPickGivesNoPlace() {
        picker.findViewById(R.id.tv_cancel).performClick();
        shadowOf(chat).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Cancelling completes the stream without any value, so callers can tell a cancel apart
        // from an error.
        picked.assertNoValues().assertComplete();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
