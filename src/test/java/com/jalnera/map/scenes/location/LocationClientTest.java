/*
 * Tests one-shot position requests from LocationClient and a continuous RxLocation stream against
 * Robolectric's shadow LocationManager. Fixes are injected with moveDevice, which advances the
 * main looper clock 6 s, simulates a GPS fix and idles. Two of the tests also check that no
 * location listener is left registered once the request completes or the stream is disposed.
 */
package com.jalnera.map.scenes.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.jalnera.map.api.geocode.RxLocation;
import com.jalnera.map.api.utils.GPS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationClientTest {
    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locationManager = app.getSystemService(LocationManager.class);
    }

    @Test
    public void aOneShotRequestGivesTheDevicePositionAfterSubscribing() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix is simulated before the request exists, yet the request must still report it.
        moveDevice(22.5430, 114.0578);

        TestObserver<GPS> observer = LocationClient.getInstance().requestLocation(app).test();
        // Nothing is emitted during subscription itself; the value only arrives once the looper is
        // idled.
        observer.assertNoValues();
        idle();

        observer.assertComplete();
        GPS gps = observer.values().get(0);
        assertEquals(22.5430, gps.getLatitude(), 1e-9);
        assertEquals(114.0578, gps.getLongitude(), 1e-9);
        // After the one-shot request completes, its location listener must have been removed.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutPermissionTheFixIsInvalid() {
        // No permission is granted here, yet the request still emits exactly one value, and that
        // value is marked invalid.
        TestObserver<GPS> observer = LocationClient.getInstance().requestLocation(app).test();
        idle();

        observer.assertValueCount(1);
        assertTrue(observer.values().get(0).isInvalid());
    }

    @Test
    public void aStreamFollowsTheDeviceUntilDisposed() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        List<AMapLocation> fixes = new ArrayList<>();
        // Continuous mode with a 5000 ms interval; moveDevice advances the clock 6 s before each
        // fix, which is longer than this interval.
        Disposable stream = RxLocation.with(app).setOnceLocation(false).setInterval(5000L).build()
                .toObservable().subscribe(fixes::add);

        moveDevice(39.9031, 116.3976);
        moveDevice(39.9163, 116.3972);
        stream.dispose();
        // This third fix comes after dispose, so only the first two may be recorded.
        moveDevice(39.8652, 116.3786);

        assertEquals(2, fixes.size());
        // The second recorded fix must be the later position, which shows the fixes arrive in
        // order.
        assertEquals(39.9163, fixes.get(1).getLatitude(), 1e-9);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    private void moveDevice(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
