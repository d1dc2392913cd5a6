/*
 * Robolectric tests that drive one chat screen through sending and opening each kind of media:
 * voice, gallery and camera pictures, camera video, places, contact cards, and a
 * walking-navigation session that shares positions. Each test builds a fresh MediaChat, acts on
 * real views, advances the paused main looper, and polls with TestSupport.waitFor until the friend
 * has the message, the bubble count is right and the uploaded file sits in the server's files.
 * Screens started for a result follow a fixed order: read the recorded request, build that screen
 * from its intent, act in it, then hand its result back with receiveResult so the request code
 * matches.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ixdedex.media.rximagepicker.GalleryActivity;
import com.ixdedex.media.rximagepicker.GalleryActivityTest;
import com.ixdedex.core.widget.photoview.PhotoView;
import com.jalnera.map.scenes.navi.NaviManager;
import com.jalnera.map.scenes.ui.LocationSelectActivity;
import com.jalnera.map.scenes.ui.WalkNaviActivity;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;

import com.ixdedex.media.audio.player.AudioPlayer;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.ui.widget.Microphone;
import com.ixdedex.mobiletalk.util.ImageUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Registers Microphone as a shadow class for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Microphone.class)
public class ChatMediaTest {

    /**
     * Only moves the main looper's virtual clock and runs the tasks that fall due. Real time does
     * not pass, so work on other threads gets none of it.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aHeldVoiceButtonRecordsAndSendsAVoiceMessage() throws Exception {
        MediaChat chat = new MediaChat();
        chat.chat.findViewById(R.id.iv_switch).performClick();
        View voice = chat.chat.findViewById(R.id.crv_voice);
        // Presses at (10,10) with a down time of 0. The matching ACTION_UP below is what ends the
        // hold.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // While the button is held, both clocks move: 500 ms of posted main-thread work, then 1.2
        // s of real time for threads the looper does not run.
        idleFor(500);
        Thread.sleep(1200);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idleFor(200);

        // Polls until the friend has a message sent under 1003. The upload and send finish off the
        // main thread, so an immediate check could see nothing.
        TestSupport.waitFor(() -> chat.sentToFriend(1003) != null);
        Map<String, Object> voiceMessage = chat.sentToFriend(1003);
        // The url in the message must name a file the fake server actually received, not just any
        // string.
        assertTrue(chat.state.files.containsKey((String) voiceMessage.get("url")));
        assertTrue(((String) voiceMessage.get("url")).endsWith(".m4a"));
        assertTrue((Double) voiceMessage.get("duration") > 0);
        assertEquals(1, chat.messageCount());
    }

    @Test
    public void aReceivedVoiceMessagePlaysWhenTapped() throws Exception {
        MediaChat chat = new MediaChat();
        // The server serves the file by this name. buildImageUrl turns the name into the full URL
        // that the bubble hands to the player.
        chat.state.files.put("hello.m4a", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        String url = ImageUrls.buildImageUrl("hello.m4a");
        // Gives the shadow player a 6000 ms duration and a zero preparation delay for exactly that
        // URL, so preparing it succeeds at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(6000, 0));
        chat.friendSends(1003, "{\"duration\":6000,\"url\":\"hello.m4a\"}");
        TestSupport.waitFor(() -> chat.messageCount() == 1);

        chat.lastBubble().performClick();
        idleFor(500);
        assertTrue(AudioPlayer.getInstance().isPlaying());
        assertEquals(url, AudioPlayer.getInstance().getPlayingUrl());
        // AudioPlayer is a process-wide instance, so it is released here to keep its playing state
        // out of later tests.
        AudioPlayer.getInstance().release();
    }

    /**
     * A 400×300 bitmap encoded as PNG, where the quality argument has no effect. Its 400 width is
     * what the gallery test expects back in the message.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void aPictureChosenInTheGalleryIsSent() throws Exception {
        MediaChat chat = new MediaChat();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png());
        }
        // The static rows are read by the provider registered under the "media" authority. The
        // gallery's MediaStore query therefore lists only this one file, with id 7 and its real
        // path.
        GalleryActivityTest.MediaStoreProvider.rows = new Object[][]{{7L, "image/png", picture.getPath()}};
        Robolectric.setupContentProvider(GalleryActivityTest.MediaStoreProvider.class, "media");

        chat.tapFunction("相册");
        // The gallery must have been started for a result. Its request is kept so the result can
        // be matched back to it.
        ShadowActivity.IntentForResult opened = shadowOf(chat.chat).getNextStartedActivityForResult();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, opened.intent).setup().get();
        // Tapping the first and only row picks the picture and sets the gallery's result.
        MediaChat.row(gallery.findViewById(R.id.rv_images), 0).performClick();
        // Passing the original request intent lets the shadow find the request code that the chat
        // used.
        shadowOf(chat.chat).receiveResult(opened.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        TestSupport.waitFor(() -> chat.sentToFriend(1002) != null);
        Map<String, Object> image = chat.sentToFriend(1002);
        assertTrue(chat.state.files.containsKey((String) image.get("url")));
        // The width comes from the decoded picture: 400 from png().
        assertEquals(400.0, image.get("width"));
        assertEquals(1, chat.messageCount());
    }

    /** Opens the panel's camera and hands the shutter (the button reading 拍照) to the user; returns what the camera gave back. */
    private static Intent useCamera(MediaChat chat, Consumer<View> user) {
        // The device is made to report a camera before the tile is tapped.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        chat.tapFunction("拍摄");
        ShadowActivity.IntentForResult opened = shadowOf(chat.chat).getNextStartedActivityForResult();
        PhotoGraphActivity camera = Robolectric.buildActivity(PhotoGraphActivity.class, opened.intent).setup().get();
        ArrayList<View> shutter = new ArrayList<>();
        // Collects every view under cv_view whose text contains 拍照. The second match is the one
        // handed to the user as the shutter.
        camera.findViewById(R.id.cv_view).findViewsWithText(shutter, "拍照", View.FIND_VIEWS_WITH_TEXT);
        user.accept(shutter.get(1));
        // The camera must have finished before its result code and intent are read. Otherwise both
        // would still be unset.
        assertTrue(camera.isFinishing());
        shadowOf(chat.chat).receiveResult(opened.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        return shadowOf(camera).getResultIntent();
    }

    @Test
    public void aPictureTakenWithTheCameraIsSent() throws Exception {
        MediaChat chat = new MediaChat();
        // A plain click on the shutter returns type 0, and the chat then sends under 1002.
        assertEquals(0, useCamera(chat, View::performClick).getIntExtra("type", -1));

        TestSupport.waitFor(() -> chat.sentToFriend(1002) != null);
        assertTrue(chat.state.files.containsKey((String) chat.sentToFriend(1002).get("url")));
    }

    @Test
    public void aVideoRecordedWithTheCameraIsSent() throws Exception {
        MediaChat chat = new MediaChat();
        Intent video = useCamera(chat, shutter -> {
            // A long click followed by a lift gives type 1, and the chat sends under 1004.
            shutter.performLongClick();
            shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        });
        assertEquals(1, video.getIntExtra("type", -1));

        TestSupport.waitFor(() -> chat.sentToFriend(1004) != null);
        assertTrue(chat.state.files.containsKey((String) chat.sentToFriend(1004).get("url")));
    }

    @Test
    public void aTappedPictureOpensFullScreenAndATapClosesIt() throws Exception {
        MediaChat chat = new MediaChat();
        chat.state.files.put("sea.png", png());
        chat.friendSends(1002, "{\"width\":400,\"height\":\"300\",\"url\":\"sea.png\"}");
        TestSupport.waitFor(() -> chat.messageCount() == 1);

        // a held finger shows the menu and opens nothing
        View bubble = chat.lastBubble();
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Holds for the tap timeout plus the long-press timeout plus 100 ms of looper time, so the
        // long-press callback fires before the finger lifts.
        idleFor(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idleFor(200);
        // The long press shows a dialog that holds a delete button. No preview screen is started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.iv_delete));
        assertNull(shadowOf(chat.chat).getNextStartedActivity());

        chat.lastBubble().performClick();
        Intent opened = shadowOf(chat.chat).getNextStartedActivity();
        // The preview receives the same full URL that buildImageUrl gives for the stored name.
        assertEquals(ImageUrls.buildImageUrl("sea.png"), opened.getStringExtra("url"));
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, opened).setup().get();
        PhotoView photo = preview.findViewById(R.id.iv_preview);
        // The picture loads asynchronously, so the tap waits until a drawable is set.
        TestSupport.waitFor(() -> photo.getDrawable() != null);
        photo.performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aTappedVideoPlaysInThePlayerShownOnScreen() throws Exception {
        MediaChat chat = new MediaChat();
        chat.state.files.put("run.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        chat.friendSends(1004, "{\"width\":320,\"height\":\"240\",\"url\":\"run.mp4\"}");
        TestSupport.waitFor(() -> chat.messageCount() == 1);

        chat.lastBubble().performClick();
        Intent opened = shadowOf(chat.chat).getNextStartedActivity();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, opened).setup().get();
        PlayerView screen = player.findViewById(R.id.video_player);
        assertNotNull(screen.getPlayer());
        // Playback readiness comes from the player, not the bubble. playWhenReady being true means
        // it starts without a further tap.
        TestSupport.waitFor(() -> screen.getPlayer().getPlaybackState() == Player.STATE_READY);
        assertTrue(screen.getPlayer().getPlayWhenReady());
    }

    @Test
    public void aPickedPlaceIsSentAndItsMapShowsThatPlace() throws Exception {
        MediaChat chat = new MediaChat();
        // The device fix is injected before the tile is tapped so that the picker has a position
        // to offer places around.
        moveDevice(22.5431, 114.0580);
        pickPlace(chat, "位置");

        TestSupport.waitFor(() -> chat.messageCount() >= 1);
        // Waiting for at least one and then asserting exactly one makes a duplicate bubble fail
        // the test instead of passing early.
        assertEquals(1, chat.messageCount());
        TestSupport.waitFor(() -> chat.sentToFriend(1007) != null);
        assertEquals(114.058, (Double) chat.sentToFriend(1007).get("longitude"), 0.001);
        View map = chat.lastBubble();
        assertEquals("深圳市民中心", ((TextView) map.findViewById(R.id.text_head)).getText().toString());
        ImageView mapImage = map.findViewById(R.id.map_image);
        // Reads the private field named model off the object kept in the image view's tag. Its
        // string form is the map request.
        Object mapRequest = ReflectionHelpers.getField(mapImage.getTag(), "model");
        // longitude first, as the static map takes it
        assertTrue(String.valueOf(mapRequest), String.valueOf(mapRequest).contains("location=114.0578,22.543"));
    }

    @Test
    public void aChosenFriendsCardIsSent() throws Exception {
        MediaChat chat = new MediaChat();
        // The second friend's id, which the card message must carry as its url.
        String hong = chat.secondFriend();
        chat.tapFunction("名片");
        ShadowActivity.IntentForResult opened = shadowOf(chat.chat).getNextStartedActivityForResult();
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, opened.intent).setup().get();
        // Lets the picker's list load before its first row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        MediaChat.row(picker.findViewById(R.id.rv_data), 0).performClick();
        picker.findViewById(R.id.tv_sure).performClick();
        shadowOf(chat.chat).receiveResult(opened.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        TestSupport.waitFor(() -> chat.sentToFriend(1006) != null);
        assertEquals(hong, chat.sentToFriend(1006).get("url"));
        TestSupport.waitFor(() -> chat.messageCount() == 1);
        assertEquals("小红", ((TextView) chat.lastBubble().findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void sharedPositionsReachTheFriendAndHerSharedPositionsGuideTheWalkUntilEitherSideEndsIt() throws Exception {
        MediaChat chat = new MediaChat();
        // NaviManager is a singleton. The finally block stops it and clears its static instance so
        // that later tests start from a new one.
        NaviManager navi = NaviManager.getInstance(chat.chat);
        try {
            moveDevice(22.543, 114.05);
            pickPlace(chat, "步行导航");
            // After the place is picked, the friend's peer gets frame 23 carrying the position as
            // "latitude,longitude": 22.543,114.05.
            TestSupport.waitFor(() -> chat.friendPeer.find(23, null) != null);
            assertEquals("22.543,114.05", chat.friendPeer.find(23, null).get("text").getAsString());
            moveDevice(22.544, 114.05);
            // Moving the device sends another frame 23 with the new latitude, 22.544.
            TestSupport.waitFor(() -> chat.friendPeer.frames.stream().anyMatch(f -> f.get("text").getAsString().equals("22.544,114.05")));
            chat.chat.findViewById(R.id.iv_exit).performClick();
            // Tapping exit makes this account send frame 25 to the friend.
            assertEquals(chat.me, chat.friendPeer.await(25, null).get("from").getAsString());

            // 小明 shares his place; tapping his card walks this account to him
            ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
            // The friend's position arrives as a 1008 message whose url is "22.545,114.05". It
            // becomes the second bubble.
            chat.friendSends(1008, "{\"url\":\"22.545,114.05\"}");
            TestSupport.waitFor(() -> chat.messageCount() == 2);
            chat.lastBubble().performClick();
            TestSupport.waitFor(navi::isNaviStarted);
            // The shadow does not finish engine start-up by itself, so the init listener is called
            // with SUCCESS by hand.
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            // One-slot array because the lambda can only write to an effectively final holder.
            // Earlier started screens are drained until the walk screen's intent turns up.
            Intent[] walk = new Intent[1];
            TestSupport.waitFor(() -> {
                while (walk[0] == null || !WalkNaviActivity.class.getName().equals(walk[0].getComponent().getClassName())) {
                    if ((walk[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
                        return false;
                    }
                }
                return true;
            });
            ActivityController<WalkNaviActivity> screen = Robolectric.buildActivity(WalkNaviActivity.class, walk[0]).setup();
            // The walk screen is given window focus, as a real foreground window would have.
            screen.windowFocusChanged(true);
            AMap map = ((TextureMapView) screen.get().findViewById(com.ixdedex.map.R.id.map_view)).getMap();
            // Each friend position is sent as frame 23. The wait ends once the map shows two
            // markers and the second one sits at that latitude, e.g. 22.546 and then 22.547.
            for (double latitude : new double[]{22.546, 22.547}) {
                chat.friendPeer.signal(23, chat.me, latitude + ",114.05");
                TestSupport.waitFor(() -> map.getMapScreenMarkers().size() == 2
                        && map.getMapScreenMarkers().get(1).getPosition().latitude == latitude);
            }
            assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList()
                    .contains("对方位置发生改变，已为您重新规划路径"));

            // Frame 25 from the friend closes the walk screen and stops navigation. This account
            // then answers with frame 24.
            chat.friendPeer.signal(25, chat.me, "");
            TestSupport.waitFor(() -> screen.get().isFinishing());
            assertFalse(navi.isNaviStarted());
            assertEquals(chat.me, chat.friendPeer.await(24, null).get("from").getAsString());
        } finally {
            navi.stopSession();
            navi.stopNavi();
            ReflectionHelpers.setStaticField(NaviManager.class, "instance", null);
        }
    }

    /** Taps the panel's tile and takes the first place the picker it opens offers. */
    private static void pickPlace(MediaChat chat, String tile) throws InterruptedException {
        chat.tapFunction(tile);
        // the picker opens after a hop to a background thread; a screen started for a result before it is passed over
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Loops through started requests until the location picker's turns up. It returns false to
        // keep polling while none is queued yet.
        TestSupport.waitFor(() -> {
            while (started[0] == null || !LocationSelectActivity.class.getName().equals(started[0].intent.getComponent().getClassName())) {
                if ((started[0] = shadowOf(chat.chat).getNextStartedActivityForResult()) == null) {
                    return false;
                }
            }
            return true;
        });
        ShadowActivity.IntentForResult opened = started[0];
        LocationSelectActivity picker = Robolectric.buildActivity(LocationSelectActivity.class, opened.intent).setup().get();
        RecyclerView places = picker.findViewById(R.id.recycler_view);
        // The place list fills asynchronously, so commit waits until at least one place is listed.
        TestSupport.waitFor(() -> places.getAdapter() != null && places.getAdapter().getItemCount() > 0);
        picker.findViewById(com.ixdedex.components.R.id.tv_commit).performClick();
        // Hands the picker's result back against its original request so the chat sends the chosen
        // place.
        shadowOf(chat.chat).receiveResult(opened.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void moveDevice(double latitude, double longitude) {
        // Runs a minute of looper time before each fix, so work already posted does not mix with
        // the new fix.
        idleFor(60_000);
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Both the wall-clock time and the elapsed-realtime stamp are set, which
        // Location.isComplete requires of a fix.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class)).simulateLocation(location);
        // The simulated fix is delivered to listeners on the main looper, so it is idled to run
        // them now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
