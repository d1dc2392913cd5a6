/*
 * Covers posting a video from the feed tab: a second tap on the tab starts the camera for video
 * only, the recording comes back to the home screen, and the home screen opens the create screen
 * with the recording's path. On that screen the tests pick the server's background music, publish,
 * and check what reached the server and what the reloaded feed shows. recordVideo(), create(),
 * chooseTheServersSong() and publish() run in that order in a test, because each one reads what
 * the step before it started or left on screen. ShadowMediaExtractor tracks give the media code
 * formats for files whose bytes carry no real media.
 */
package com.ixdedex.mobiletalk.ui.activity.dynamic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.ui.activity.HomeActivity;
import com.ixdedex.mobiletalk.ui.activity.PhotoGraphActivity;
import com.ixdedex.mobiletalk.ui.cache.BgmCacheManager;
import com.ixdedex.mobiletalk.ui.widget.BottomAudioRecordDialog;
import com.ixdedex.mobiletalk.ui.widget.dynamic.DynamicVideoView;
import com.ixdedex.mobiletalk.ui.widget.dynamic.SoundEffectDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A new post: a second tap on the feed tab records a video, the create screen puts background
 * music from the server's list under it, uploads and publishes it, and the feed reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicCreateActivityTest {

    /**
     * The home screen of the current test. It is built signed in, with the feed tab already
     * selected.
     */
    private HomeActivity home;

    @Before
    public void openFeedTab() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        // The camera permission plus a reported camera feature are in place before the camera
        // screen is started by recordVideo().
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera", true);
        TestSupport.signIn("13900000041");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first tap only selects the feed tab. A tap while it is already selected starts the
        // camera (see recordVideo()).
        home.findViewById(R.id.rb_dynamic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The second tap on the feed tab opens the video camera. */
    private Intent recordVideo() {
        home.findViewById(R.id.rb_dynamic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent must target PhotoGraphActivity with key_is_only_video set to true.
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoGraphActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("key_is_only_video", false));
        return camera;
    }

    @Test
    public void recordedVideoWithBackgroundMusicIsPublishedAndTheFeedReloads() throws Exception {
        // The recording is 64 zero bytes. The tracks registered below describe it as a one-second
        // 320×240 H.264 video, and the song's path in the music cache as 44.1 kHz mono AAC.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        MediaFormat videoTrack = MediaFormat.createVideoFormat("video/avc", 320, 240);
        videoTrack.setLong(MediaFormat.KEY_DURATION, 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), videoTrack, new byte[32]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(BgmCacheManager.getInstance().getCacheDir() + "/song.mp3"),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[32]);
        // Hands the home screen a camera result for a video: RESULT_OK, type 1 and the file's
        // path.
        shadowOf(home).receiveResult(recordVideo(), Activity.RESULT_OK, new Intent().putExtra("type", 1).putExtra("path", video.getPath()));
        DynamicCreateActivity activity = create(video.getPath());
        chooseTheServersSong(activity);
        // The chosen song was cached under its own name, so the server's file URL maps to song.mp3
        // in the cache directory.
        assertEquals(BgmCacheManager.getInstance().getCacheDir() + "/song.mp3",
                BgmCacheManager.getInstance().getCachedPath(TestSupport.server().url() + "/file/song.mp3"));

        // The server already stores a file under the videoUrl that the publish request named, so
        // the upload happened before publishing.
        assertTrue(TestSupport.server().state().files.containsKey(publish(activity)));
        RecyclerView feed = home.findViewById(R.id.recyclerView);
        // Polls, advancing the looper by 100 ms each time, until the feed shows exactly one row
        // and that row has a player view.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return feed.getChildCount() == 1 && feed.getChildAt(0).findViewById(R.id.player_view) != null;
        });
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aVideoRecordedWithTheCameraIsPublishedAsRecordedWhenTheSongCantBeMixedIn() throws Exception {
        Intent camera = recordVideo();
        // Runs the real camera screen with the intent that the tab started.
        PhotoGraphActivity recorder = Robolectric.buildActivity(PhotoGraphActivity.class, camera).setup().get();
        ArrayList<View> texts = new ArrayList<>();
        recorder.findViewById(R.id.cv_view).findViewsWithText(texts, "拍照", View.FIND_VIEWS_WITH_TEXT);
        // The shutter is the last view under cv_view that carries the shutter label. A long click
        // followed by a release yields a recording, and its path comes back in the result intent.
        View shutter = texts.get(texts.size() - 1);
        shutter.performLongClick();
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The home screen receives the camera's own result code and intent.
        shadowOf(home).receiveResult(camera, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        String recorded = shadowOf(recorder).getResultIntent().getStringExtra("path");
        DynamicCreateActivity activity = create(recorded);

        chooseTheServersSong(activity);
        // Waits for a showing dialog whose tv_prompt holds the failure text named in the test,
        // that the song could not be mixed into the video.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "视频合成失败".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(com.ixdedex.core.R.id.tv_prompt)).getText().toString()));
        // The uploaded bytes equal the recording's own bytes, so the video went up as recorded.
        assertArrayEquals(Files.readAllBytes(new File(recorded).toPath()), TestSupport.server().state().files.get(publish(activity)));
    }

    /** The create screen the home screen opens with the recording. */
    private DynamicCreateActivity create(String path) {
        shadowOf(Looper.getMainLooper()).idle();
        // The create screen's intent must carry the same path that the camera returned.
        Intent create = shadowOf(home).getNextStartedActivity();
        assertEquals(path, create.getStringExtra("path"));
        DynamicCreateActivity activity = Robolectric.buildActivity(DynamicCreateActivity.class, create).setup().get();
        // The create screen is usable only once its video view holds a player.
        assertNotNull(((DynamicVideoView) activity.findViewById(R.id.player_view)).getPlayer());
        return activity;
    }

    /** Chooses the server's song under the sound effects; returns once their dialog has closed. */
    private static void chooseTheServersSong(DynamicCreateActivity activity) throws InterruptedException {
        Map<String, Object> song = new HashMap<>();
        song.put("title", "song");
        song.put("music_addr", "song.mp3");
        // Adds the song to the server's music list and stores a 100-byte file under its address,
        // so choosing it can download something.
        TestSupport.server().state().bgms.add(song);
        TestSupport.server().state().files.put("song.mp3", new byte[100]);
        activity.findViewById(R.id.tv_sound_effect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is found by its class name, which serves as its tag.
        DialogFragment effects = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SoundEffectDialog.class.getName());
        RecyclerView choices = effects.getDialog().findViewById(R.id.recycler_view);
        // Waits until adapter position 3, where the server's song sits in the list, has a bound
        // row with a title view.
        TestSupport.waitFor(() -> choices.findViewHolderForAdapterPosition(3) != null
                && choices.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_bgm_title) != null);
        choices.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Polls until the effects fragment is removed and the sound-effect button is visible
        // again.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !effects.isAdded() && activity.findViewById(R.id.tv_sound_effect).isShown();
        });
    }

    /** Publishes the post; returns the key of the video the server stored for it. */
    private static String publish(DynamicCreateActivity activity) throws InterruptedException {
        // Publishing finishes the create screen, and waiting for that makes sure the request has
        // been sent.
        activity.findViewById(R.id.b_publish).performClick();
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.isFinishing();
        });
        // Keeps only the videoUrl value: for a body "videoUrl=v.mp4&type=2" the match runs from
        // videoUrl= to the end and is replaced by v.mp4. This works only when videoUrl is the
        // first field and another field follows it.
        return TestSupport.lastBody("/circleOfFriendsController/addCircleOfFriends").replaceAll("videoUrl=([^&]*)&.*", "$1");
    }

    @Test
    public void theSoundEffectsComeBackWhenTheirDialogIsClosedAfterTheVoiceRecorderWasUsed() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.mp4");
        // This test registers no extractor tracks. It checks only how the dialogs open and close.
        Files.write(video.toPath(), new byte[64]);
        shadowOf(home).receiveResult(recordVideo(), Activity.RESULT_OK, new Intent().putExtra("type", 1).putExtra("path", video.getPath()));
        DynamicCreateActivity activity = create(video.getPath());
        View effectButton = activity.findViewById(R.id.tv_sound_effect);
        effectButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment effects = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SoundEffectDialog.class.getName());
        // The second choice of a video's effects is "录音": it opens the voice recorder, closed here unused.
        ((RecyclerView) effects.getDialog().findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BottomAudioRecordDialog.class.getName())).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The sound-effect button must be visible again after the recorder is dismissed.
        assertTrue(effectButton.isShown());

        effectButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second round checks that cancelling the effects dialog itself also restores the button
        // and its tip.
        effects.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(effectButton.isShown());
        assertTrue(activity.findViewById(R.id.tv_sound_effect_tip).isShown());
    }

    @Test
    public void cancelledRecordingOpensNoCreateScreen() {
        // The cancelled result carries a type and a path anyway, so the test checks that the
        // result code alone decides.
        shadowOf(home).receiveResult(recordVideo(), Activity.RESULT_CANCELED, new Intent().putExtra("type", 1).putExtra("path", "/sdcard/a.mp4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
