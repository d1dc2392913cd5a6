package com.ixdedex.mobiletalk.ui.activity.dynamic;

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
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.ui.activity.HomeActivity;
import com.ixdedex.mobiletalk.ui.activity.PhotoGraphActivity;
import com.ixdedex.mobiletalk.ui.cache.BgmCacheManager;
import com.ixdedex.mobiletalk.ui.widget.dynamic.DynamicVideoView;
import com.ixdedex.mobiletalk.ui.widget.dynamic.SoundEffectDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * A new post: a second tap on the feed tab records a video, the create screen puts background
 * music from the server's list under it, uploads and publishes it, and the feed reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicCreateActivityTest {

    private HomeActivity home;

    @Before
    public void openFeedTab() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera", true);
        TestSupport.signIn("13900000041");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_dynamic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The second tap on the feed tab opens the video camera. */
    private Intent recordVideo() {
        home.findViewById(R.id.rb_dynamic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoGraphActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("key_is_only_video", false));
        return camera;
    }

    @Test
    public void recordedVideoWithBackgroundMusicIsPublishedAndTheFeedReloads() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        MediaFormat videoTrack = MediaFormat.createVideoFormat("video/avc", 320, 240);
        videoTrack.setLong(MediaFormat.KEY_DURATION, 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), videoTrack, new byte[32]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(BgmCacheManager.getInstance().getCacheDir() + "/song.mp3"),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[32]);
        Map<String, Object> song = new HashMap<>();
        song.put("title", "song");
        song.put("music_addr", "song.mp3");
        TestSupport.server().state().bgms.add(song);
        TestSupport.server().state().files.put("song.mp3", new byte[100]);

        shadowOf(home).receiveResult(recordVideo(), Activity.RESULT_OK, new Intent().putExtra("type", 1).putExtra("path", video.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent create = shadowOf(home).getNextStartedActivity();
        assertEquals(video.getPath(), create.getStringExtra("path"));
        DynamicCreateActivity activity = Robolectric.buildActivity(DynamicCreateActivity.class, create).setup().get();
        assertNotNull(((DynamicVideoView) activity.findViewById(R.id.player_view)).getPlayer());

        activity.findViewById(R.id.tv_sound_effect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment effects = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SoundEffectDialog.class.getName());
        RecyclerView choices = effects.getDialog().findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> choices.findViewHolderForAdapterPosition(3) != null
                && choices.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_bgm_title) != null);
        choices.findViewHolderForAdapterPosition(3).itemView.performClick();
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !effects.isAdded() && activity.findViewById(R.id.tv_sound_effect).isShown();
        });
        assertEquals(BgmCacheManager.getInstance().getCacheDir() + "/song.mp3",
                BgmCacheManager.getInstance().getCachedPath(TestSupport.server().url() + "/file/song.mp3"));

        activity.findViewById(R.id.b_publish).performClick();
        TestSupport.waitFor(() -> TestSupport.lastBody("/circleOfFriendsController/addCircleOfFriends").startsWith("videoUrl="));
        String key = TestSupport.lastBody("/circleOfFriendsController/addCircleOfFriends").replaceAll("videoUrl=([^&]*)&.*", "$1");
        assertTrue(TestSupport.server().state().files.containsKey(key));
        RecyclerView feed = home.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.isFinishing() && feed.getChildCount() == 1 && feed.getChildAt(0).findViewById(R.id.player_view) != null;
        });
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void cancelledRecordingOpensNoCreateScreen() {
        shadowOf(home).receiveResult(recordVideo(), Activity.RESULT_CANCELED, new Intent().putExtra("type", 1).putExtra("path", "/sdcard/a.mp4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
