/*
 * Checks VideoPlayerManager's lifecycle with ExoPlayer's PlayerView: attach, play a file URI,
 * pause, stop, detach, release. The listener records each state callback into states. A second
 * case checks that a missing file ends stopped without ever reporting "playing".
 */
package com.ixdedex.mobiletalk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Appended in callback order; the tests read the first or the last entry.
     */
    private final List<String> states = new ArrayList<>();
    private final VideoPlayerManager.PlayerStateListener listener = new VideoPlayerManager.PlayerStateListener() {
        @Override
        public void onBuffering() {
            states.add("buffering");
        }

        @Override
        public void onPlaying() {
            states.add("playing");
        }

        @Override
        public void onPaused() {
            states.add("paused");
        }

        @Override
        public void onEnded() {
            states.add("ended");
        }
    };

    /** The source is opened off the main thread; its answer comes back on the main looper. */
    private static void awaitSource() throws InterruptedException {
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsAPausesAndStopsALocalVideo() throws Exception {
        // newFile creates an empty clip.mp4, and the test still expects "playing" to be the last
        // state after the source answers.
        File clip = folder.newFile("clip.mp4");
        VideoPlayerManager player = VideoPlayerManager.newInstance();
        player.setStateListener(listener);
        PlayerView view = new PlayerView(RuntimeEnvironment.getApplication());
        player.attachView(view);
        // attachView gives the view the manager's player; detachView later sets it back to null.
        assertSame(player.getPlayer(), view.getPlayer());
        // The manager counts as stopped before any URI is played.
        assertTrue(player.isStopped());

        player.playUri(Uri.fromFile(clip));
        player.start();
        // "buffering" is reported at once on start, before the source has answered.
        assertEquals("buffering", states.get(0));
        awaitSource();
        assertEquals("playing", states.get(states.size() - 1));
        assertFalse(player.isStopped());

        player.pause();
        // pause reports "paused" without waiting on the looper.
        assertEquals("paused", states.get(states.size() - 1));
        player.stop();
        assertTrue(player.isStopped());
        player.detachView(view);
        assertNull(view.getPlayer());
        // release comes last, after the view is detached.
        player.release();
    }

    @Test
    public void aMissingVideoLeavesThePlayerStopped() throws Exception {
        VideoPlayerManager player = VideoPlayerManager.newInstance();
        player.setStateListener(listener);
        // This file is never created in the temporary folder.
        player.playUri(Uri.fromFile(new File(folder.getRoot(), "gone.mp4")));
        player.start();
        // waitFor polls until the failed load leaves the player stopped.
        com.ixdedex.mobiletalk.TestSupport.waitFor(player::isStopped);
        assertFalse(states.contains("playing"));
    }
}
