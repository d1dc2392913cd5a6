/*
 * Tests location sharing and walking navigation to a sharer. A MessageHandler registered with
 * MessageSender keeps every outgoing message in outbox, and the IO scheduler is replaced with a
 * trampoline so Rx work runs on the calling thread. The first test shares the device position and
 * checks the messages sent; the second starts navigation toward the peer, opens WalkNaviActivity
 * from the started intent and feeds incoming messages through MessageDispatcher to move the
 * destination and then end the walk. tearDown stops both session and navigation, destroys the navi
 * API, detaches the handler, resets the Rx plugins and clears the singleton field.
 */
package com.jalnera.map.scenes.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.navi.model.NaviLatLng;
import com.ixdedex.core.manager.message.GeneralMessage;
import com.ixdedex.core.manager.message.MessageDispatcher;
import com.ixdedex.core.manager.message.MessageHandler;
import com.ixdedex.core.manager.message.MessageSender;
import com.ixdedex.map.R;
import com.jalnera.map.scenes.ui.WalkNaviActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalkNaviTest {
    private Application app;
    private NaviManager naviManager;
    /** What the chat socket is handed to send. */
    private final List<GeneralMessage> outbox = new ArrayList<>();
    /**
     * Returns true for every message after keeping it, so nothing is sent anywhere else.
     */
    private final MessageHandler socket = new MessageHandler() {
        @Override
        public boolean onMessage(GeneralMessage msg) {
            outbox.add(msg);
            return true;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        // A trampoline runs each scheduled task on the current thread, so IO work is finished by
        // the time the next line runs.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        MessageSender.getInstance().setHandler(socket);
        naviManager = NaviManager.getInstance(app);
    }

    @After
    public void tearDown() {
        naviManager.stopSession();
        naviManager.stopNavi();
        naviManager.getNaviApi().destory();
        MessageSender.getInstance().setHandler(null);
        RxJavaPlugins.reset();
        // the next test has another Application
        ReflectionHelpers.setStaticField(NaviManager.class, "instance", null);
    }

    @Test
    public void sharingMyLocationSendsEachFixUntilStopped() {
        // The device is already at the shared point before the session starts.
        moveDevice(22.5430, 114.0578);

        naviManager.startSession("me", "peer", 22.5430, 114.0578);
        idle();

        assertTrue(naviManager.isSessionStarted());
        GeneralMessage fix = outbox.get(0);
        // The first message must have type 23, go from me to peer and carry the position as
        // latitude,longitude.
        assertEquals(23, fix.getType());
        assertEquals("me", fix.getFrom());
        assertEquals("peer", fix.getTo());
        // The expected text writes 22.5430 as 22.543, without the trailing zero.
        assertEquals("22.543,114.0578", fix.getContent());

        naviManager.stopSession();
        // The new fix comes after the session has stopped, so it must not be sent.
        moveDevice(22.5440, 114.0578);

        assertFalse(naviManager.isSessionStarted());
        // Exactly two messages: the first fix and the type 25 message sent when sharing stops.
        assertEquals(2, outbox.size());
        assertEquals(25, outbox.get(1).getType());
    }

    @Test
    public void navigatingToTheSharerFollowsHerAndEndsWhenSheStops() {
        // Builds the role info with start, end and the me/peer pair; starting navigation launches
        // WalkNaviActivity.
        naviManager.startNavi(new NaviRoleInfo.Builder()
                .setStart(new NaviEntity(22.5430, 114.0578))
                .setEnd(new NaviEntity(22.5465, 114.0581))
                .setRelative(new NaviRoleInfo.Relative("me", "peer"))
                .build());
        // The shadowed engine's init listener is fired by hand with SUCCESS so that prompts can be
        // spoken.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WalkNaviActivity.class.getName(), started.getComponent().getClassName());
        // True is used as the default, so a missing extra would also fail this check.
        assertFalse(started.getBooleanExtra("key_is_continuelast", true));
        ActivityController<WalkNaviActivity> controller = Robolectric.buildActivity(WalkNaviActivity.class, started).setup();
        // a fix that comes before the screen has focus (and its markers)
        moveDevice(22.5431, 114.0578);
        // Focus is given only after the early fix, then the looper is idled.
        controller.windowFocusChanged(true);
        idle();
        AMap map = ((TextureMapView) controller.get().findViewById(R.id.map_view)).getMap();
        // Two markers are on the map, and the camera is on the start latitude 22.5430 at zoom 17
        // rather than on the fix at 22.5431.
        assertEquals(2, map.getMapScreenMarkers().size());
        assertEquals(22.5430, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(17f, map.getCameraPosition().zoom, 0f);
        assertEquals(22.5465, lastPoint().getLatitude(), 1e-9);

        // the sharer walks 1 km on: the route is planned again to her
        MessageDispatcher.getInstance().dispatchText(socket, "{\"type\":23,\"text\":\"22.5540,114.0566\"}");
        idle();
        assertEquals(22.5540, lastPoint().getLatitude(), 1e-9);
        assertEquals(22.5540, map.getMapScreenMarkers().get(1).getPosition().latitude, 1e-9);
        // The re-planned route moves the second marker and produces the spoken notice.
        assertTrue(spoken().contains("对方位置发生改变，已为您重新规划路径"));

        // the sharer stops sharing
        MessageDispatcher.getInstance().dispatchText(socket, "{\"type\":25,\"text\":\"\"}");
        // A type 25 message with empty text ends navigation at once, with no idle needed, and
        // closes the screen.
        assertFalse(naviManager.isNaviStarted());
        assertTrue(controller.get().isFinishing());
        // The last outgoing message must have type 24 and keep the same from/to pair as the role
        // info.
        GeneralMessage quit = outbox.get(outbox.size() - 1);
        assertEquals(24, quit.getType());
        assertEquals("me", quit.getFrom());
        assertEquals("peer", quit.getTo());
    }

    /**
     * Returns the current path's final coordinate, that is, where the route now ends.
     */
    private NaviLatLng lastPoint() {
        List<NaviLatLng> coords = naviManager.getNaviApi().getNavi().getNaviPath().getCoordList();
        return coords.get(coords.size() - 1);
    }

    private List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    private void moveDevice(double latitude, double longitude) {
        // Advances the clock 60 s before each fix, then timestamps and simulates it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
