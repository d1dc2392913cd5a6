/*
 * Tests place picking in LocationSelectActivity. After a fix at 22.5431,114.0580 the list shows
 * nearby places, a drag on the map searches around the new centre, and a keyword search shows
 * results that a tap can select. The commit button sets RESULT_OK and puts the chosen LocationBean
 * in the result intent under KEY_LOCATION_BEAN, which picked reads back. rowTitle lays the list
 * out by hand so that view holders exist, and touch sends synthetic motion events to the map view.
 */
package com.jalnera.map.scenes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdedex.components.R;
import com.jalnera.map.scenes.location.LocationBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationSelectActivityTest {
    private Application app;
    private LocationSelectActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5431);
        location.setLongitude(114.0580);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix is simulated before the activity is built, so the first search already has a
        // position.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // started for a result, as LocationManager.locate does
        activity = Robolectric.buildActivity(LocationSelectActivity.class, new Intent(app, LocationSelectActivity.class)).setup().get();
        idle();
    }

    @Test
    public void thePlaceAtTheMapCentreIsPickedAfterADrag() {
        assertEquals("深圳市民中心", rowTitle(0));
        // The progress view is gone once the first search has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_progress).getVisibility());

        // the finger pulls the map down, so the centre moves north
        View map = activity.findViewById(R.id.map_view);
        // The finger moves from y 200 to 400 at x 100, a 200 px drag downward, and the new
        // centre's nearest place becomes the first row.
        touch(map, MotionEvent.ACTION_DOWN, 200);
        touch(map, MotionEvent.ACTION_MOVE, 400);
        touch(map, MotionEvent.ACTION_UP, 400);
        idle();
        assertEquals("莲花山公园", rowTitle(0));

        activity.findViewById(R.id.tv_commit).performClick();
        LocationBean picked = picked();
        assertEquals("莲花山公园", picked.getName());
        assertEquals("福田区红荔路6030号", picked.getAddress());
        // The picked latitude 22.5540 is north of the starting fix at 22.5431, in line with the
        // downward drag.
        assertEquals(22.5540, picked.getGps().getLatitude(), 1e-9);
    }

    @Test
    public void aKeywordResultIsPickedByTappingIt() {
        EditText search = activity.findViewById(R.id.et_location);
        search.requestFocus();
        search.setText("站");
        // Sending IME_ACTION_SEARCH starts the search just as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Exactly one keyword result; tapping it selects the place that commit then returns.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        activity.findViewById(R.id.tv_commit).performClick();

        assertEquals("深圳北站", picked().getName());
    }

    private LocationBean picked() {
        // The result code is checked before the extra is read, so a cancel fails here rather than
        // with a null bean.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableExtra(LocationSelectActivity.KEY_LOCATION_BEAN);
    }

    private String rowTitle(int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Lays out the list at 480×800 before reading a row; otherwise the view holder lookup
        // finds nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    private static void touch(View view, int action, float y) {
        // The down time is 0, the event time is now, x is fixed at 100 and the meta state is 0;
        // only y varies between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
