/*
 * Tests LocationInfoActivity opened the way the host opens it, through MapNavigator.showLocation.
 * The tests cover the lookup of a missing name and address, the camera staying on the shared place
 * until the locate button is pressed, and the map-app sheet that starts a walking intent in the
 * chosen app. open builds a host activity, asks MapNavigator to show the place, takes the started
 * intent and builds the activity from it, idling so that lookups finish. install registers
 * packages with the shadow package manager so that the sheet can list them.
 */
package com.jalnera.map.scenes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.ixdedex.components.R;
import com.jalnera.map.scenes.location.MapNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationInfoActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void aSharedPlaceWithoutNameIsLookedUpAndTheMapStaysOnIt() {
        // Name and address are null, so both must be filled by looking up the coordinates.
        LocationInfoActivity activity = open(22.5430, 114.0578, null, null);
        // A device fix about 3.5 km away must not move the camera, which stays on the shared place
        // at zoom 15.
        moveDevice(22.5100, 113.9470);

        assertEquals("深圳市民中心", text(activity, R.id.tv_head_info));
        assertEquals("广东省深圳市福田区莲花街道福中三路深圳市民中心", text(activity, R.id.tv_foot_info));
        AMap map = ((MapView) activity.findViewById(R.id.map_view)).getMap();
        assertEquals(22.5430, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);

        // The locate button moves the camera to the device fix at zoom 14.
        activity.findViewById(R.id.ib_location).performClick();
        idle();
        assertEquals(22.5100, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(14f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void theMapAppSheetHandsTheWalkToTheChosenApp() {
        // Two map packages are installed, so the sheet must list two rows.
        install("com.autonavi.minimap");
        install("com.baidu.BaiduMap");
        LocationInfoActivity activity = open(22.5430, 114.0578, "市民中心", "福中三路");
        assertEquals("市民中心", text(activity, R.id.tv_head_info));

        activity.findViewById(R.id.iv_start_navi).performClick();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // The list is measured and laid out by hand at 480×800 so that view holders exist; without
        // layout, findViewHolderForAdapterPosition finds none.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row 1 is the second installed package, and its label is checked before the click.
        View baidu = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("百度地图", ((TextView) baidu.findViewById(R.id.tv_map_name)).getText().toString());
        baidu.performClick();

        // The click must start an intent aimed at the chosen package.
        Intent walk = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", walk.getPackage());
        // Baidu's own coordinates lie about 600 m north-east of AMap's
        String destination = walk.getData().getQueryParameter("destination");
        // Expected destination is 22.5490,114.0643 within 0.001, an offset of +0.0060 latitude and
        // +0.0065 longitude from the shared 22.5430,114.0578.
        assertEquals(22.5490, Double.parseDouble(destination.split(",")[0]), 0.001);
        assertEquals(114.0643, Double.parseDouble(destination.split(",")[1]), 0.001);
        assertTrue(walk.getDataString().contains("mode=walking"));
        // Choosing an app also closes the sheet.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(application = com.ixdedex.mobiletalk.IxdedexApp.class)
    public void withoutAMapAppTheUserIsTold() throws Exception {
        // This test runs with the app's own Application class and installs no map package, so
        // pressing the navi button must show a toast instead of the sheet.
        LocationInfoActivity activity = open(22.5430, 114.0578, "市民中心", "福中三路");
        // an earlier test's toast may still hold the toast throttle: nextToast lets it pass
        assertEquals("暂无可用的导航应用", com.ixdedex.mobiletalk.TestSupport.nextToast(
                () -> activity.findViewById(R.id.iv_start_navi).performClick()));
    }

    private LocationInfoActivity open(double latitude, double longitude, String name, String address) {
        // as the chat and the favourites open it
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The fourth argument is passed as null; name and address come from the caller and may be
        // null.
        MapNavigator.getInstance().showLocation(host, latitude, longitude, null, name, address);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Building from the host's started intent gives the activity the same extras the host
        // would send.
        LocationInfoActivity activity = Robolectric.buildActivity(LocationInfoActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Unlike the other tests' helpers, this one does not advance the clock before the fix.
     */
    private void moveDevice(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    /**
     * Reads a TextView's current text as a plain String for comparison.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
