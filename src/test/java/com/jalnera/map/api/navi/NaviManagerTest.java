/*
 * Robolectric tests that drive the NaviManager singleton through walking navigation. A route is
 * supplied through a processor factory, a shadowed text-to-speech engine records every prompt, and
 * simulated GPS fixes move the device along the route. Each test begins with startWalk. It starts
 * the manager, fires the engine's init callback, registers the Events recorder and only then sets
 * the route factory, so the recorder is in place for the start and failure callbacks. The main
 * looper is idled after every step because the results arrive through it, and tearDown calls
 * destory on the manager after each test.
 */
package com.jalnera.map.api.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.jalnera.map.api.navi.base.NaviListenerAdapter;
import com.jalnera.map.api.tts.TTSType;
import com.jalnera.map.scenes.navi.WalkRouteFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NaviManagerTest {
    /**
     * Start and end of the test walk, 0.0035 degrees of latitude apart, which is roughly 390 m due
     * north (0.0035 × 111 km).
     */
    private static final NaviLatLng CIVIC_CENTRE = new NaviLatLng(22.5430, 114.0578);
    private static final NaviLatLng BOOK_CITY = new NaviLatLng(22.5465, 114.0581);

    private Application app;
    private NaviManager naviManager;
    /**
     * JUnit builds a new test object for each test, so every test starts with empty event lists
     * and a zero arrival count.
     */
    private final Events events = new Events();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Chinese is reported as available to the shadowed engine;
        // withoutAChineseVoiceThePromptsStaySilent resets this to show that no prompt is spoken
        // without it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        naviManager = NaviManager.getInstance(app);
    }

    @After
    public void tearDown() {
        naviManager.destory();
    }

    @Test
    public void aWalkingRouteIsPlannedStartedAndSpoken() {
        startWalk(CIVIC_CENTRE, BOOK_CITY);

        // The planned path's last coordinate must equal BOOK_CITY to 1e-9 degrees, so the route
        // really ends at the requested destination.
        AMapNaviPath path = naviManager.getNavi().getNaviPath();
        NaviLatLng end = path.getCoordList().get(path.getCoordList().size() - 1);
        assertEquals(BOOK_CITY.getLatitude(), end.getLatitude(), 1e-9);
        assertEquals(BOOK_CITY.getLongitude(), end.getLongitude(), 1e-9);
        // Exactly one onStartNavi call, with type 1.
        assertEquals("[1]", events.starts.toString());
        // The first prompt embeds the total length read back from the planned path, so the spoken
        // figure must match getAllLength exactly.
        assertEquals("开始导航，全程" + path.getAllLength() + "米", spoken().get(0));

        // the walker comes near the destination: the next turn shows it, the voice says it
        moveDevice(22.5462, 114.0581);
        // Only the icon type of the most recent info update is checked against 15.
        assertEquals(15, events.icons.get(events.icons.size() - 1).intValue());
        assertTrue(spoken().get(spoken().size() - 1).endsWith("米到达目的地"));
        // This fix is 0.00002 degrees (about 2 m) south of BOOK_CITY; it must trigger exactly one
        // arrival, and on failure the message shows the whole icon history.
        moveDevice(22.54648, 114.0581);
        assertEquals(events.icons.toString(), 1, events.arrivals);
        assertEquals("已到达目的地附近，本次导航结束", spoken().get(spoken().size() - 1));
    }

    @Test
    public void replanningRoutesToTheNewEndAndRestarts() {
        startWalk(CIVIC_CENTRE, BOOK_CITY);
        NaviLatLng moved = new NaviLatLng(22.5540, 114.0566);

        // The new factory starts from the old destination, so the rebuilt path must run from
        // BOOK_CITY to moved.
        naviManager.restart(WalkRouteFactory.create(BOOK_CITY, moved));
        idle();

        List<NaviLatLng> coords = naviManager.getNavi().getNaviPath().getCoordList();
        assertEquals(BOOK_CITY.getLatitude(), coords.get(0).getLatitude(), 1e-9);
        assertEquals(moved.getLatitude(), coords.get(coords.size() - 1).getLatitude(), 1e-9);
        // A second start of type 1 is recorded, which shows that the replan restarted navigation
        // rather than only swapping the route.
        assertEquals("[1, 1]", events.starts.toString());
    }

    @Test
    public void aRouteThatCannotBePlannedIsNotStarted() {
        // An end point at 0,0 cannot be planned; the failure code 6 must be recorded, with no
        // start and no prompt.
        startWalk(CIVIC_CENTRE, new NaviLatLng(0, 0));

        assertEquals("[6]", events.failures.toString());
        assertTrue(events.starts.isEmpty());
        assertTrue(spoken().isEmpty());
    }

    @Test
    public void withoutAChineseVoiceThePromptsStaySilent() {
        // The reset clears the language availability added in setUp before startWalk creates a new
        // engine.
        ShadowTextToSpeech.reset();
        startWalk(CIVIC_CENTRE, BOOK_CITY);

        assertEquals("[1]", events.starts.toString());
        // Navigation still starts; on failure the message shows whatever text was spoken.
        assertTrue(spoken().toString(), spoken().isEmpty());
    }

    /**
     * The order matters: the engine must exist before its init listener can be fired, and the
     * listener must be registered before the factory triggers planning, or the start and failure
     * callbacks would be missed.
     */
    private void startWalk(NaviLatLng from, NaviLatLng to) {
        naviManager.start(new NaviConfig(TTSType.IFLYTTS, 1));
        // the engine comes up
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        naviManager.addListener(events);
        // Setting the factory is what plans the route; idle then delivers the planning and start
        // callbacks.
        naviManager.setProcessorFactory(WalkRouteFactory.create(from, to));
        idle();
    }

    /**
     * The fix is timestamped first, then the main looper clock advances 1 s before the fix is
     * simulated, so consecutive fixes are at least a second apart on that clock.
     */
    private void moveDevice(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    /**
     * Returns an empty list when no engine instance exists yet, so the assertions can run without
     * a null check.
     */
    private List<String> spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? new ArrayList<>() : shadowOf(tts).getSpokenTextList();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records only the four callbacks the tests assert on; every other listener method keeps the
     * adapter's behaviour.
     */
    private static class Events extends NaviListenerAdapter {
        final List<Integer> starts = new ArrayList<>();
        final List<Integer> failures = new ArrayList<>();
        final List<Integer> icons = new ArrayList<>();
        int arrivals;

        @Override
        public void onStartNavi(int type) {
            starts.add(type);
        }

        @Override
        public void onCalculateRouteFailure(int errorInfo) {
            failures.add(errorInfo);
        }

        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {
            icons.add(naviInfo.getIconType());
        }

        @Override
        public void onArriveDestination() {
            arrivals++;
        }
    }
}
