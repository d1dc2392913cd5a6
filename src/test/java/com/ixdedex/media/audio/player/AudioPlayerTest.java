/*
 * Drives the AudioPlayer singleton over Robolectric's shadow media player and records each
 * listener callback as a string. It checks start position, progress, pause and resume, and
 * replacing one clip with another. It also checks what happens when a clip cannot be opened. Clips
 * must be registered with the shadow before play, and tearDown releases the player so the next
 * test starts from nothing.
 */
package com.ixdedex.media.audio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixdedex.media.audio.player.callback.PlayerListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain Application is enough here, since the player needs only a context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioPlayerTest {

    /**
     * Callbacks are recorded in arrival order so each test can check sequence and values.
     */
    private final List<String> events = new ArrayList<>();
    private final PlayerListener listener = new PlayerListener() {
        @Override
        public void onPlayerStart(int duration) {
            // Records the duration passed to the start callback.
            events.add("start " + duration);
        }

        @Override
        public void onPlayerPrepared() {
            events.add("prepared");
        }

        @Override
        public void onPlayerCompleted() {
            events.add("completed");
        }

        @Override
        public void onPlaying(int currentPosition, int duration) {
            // Records only the position, which is what the tests compare.
            events.add("playing " + currentPosition);
        }
    };

    /**
     * The instance is shared across tests, hence the release in tearDown.
     */
    private final AudioPlayer player = AudioPlayer.getInstance();

    @After
    public void tearDown() {
        player.release();
    }

    /**
     * The shadow player can only open paths registered this way; the 0 is the preparation delay,
     * so preparing finishes as soon as the looper runs.
     */
    private static void clip(String path, int duration) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    /**
     * Moves the main looper's fake clock forward by the given time and runs everything that falls
     * due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsFromTheGivenPositionPausesResumesAndCompletes() {
        clip("/sdcard/voice/a.m4a", 1000);
        // The third argument is the position in ms to start from.
        player.play("/sdcard/voice/a.m4a", listener, 400);
        // Idling zero ms runs pending work, so preparation and start happen without any playback
        // time passing.
        idle(0);
        assertEquals("prepared", events.get(0));
        // The start callback carries the clip's full duration of 1000 ms, not the remaining time.
        assertEquals("start 1000", events.get(1));
        assertTrue(player.isPlaying());
        assertEquals("/sdcard/voice/a.m4a", player.getPlayingUrl());

        idle(100);
        // Starting at 400 and idling 100 ms gives the first progress report at 500.
        assertEquals("playing 500", events.get(2));

        player.pause();
        assertFalse(player.isPlaying());
        // Pausing keeps the current path, so a later play can treat it as the same clip.
        assertEquals("/sdcard/voice/a.m4a", player.getPlayingUrl());
        events.clear();
        idle(300);
        // No progress arrives while paused.
        assertTrue(events.isEmpty());

        // the same clip resumes without being prepared again
        player.play("/sdcard/voice/a.m4a", listener, 500);
        // From 500, 500 ms remain; idling 600 ms covers the rest of the clip and its completion.
        idle(600);
        // The first event after resuming is start, with no prepared before it.
        assertEquals("start 1000", events.get(0));
        assertEquals("completed", events.get(events.size() - 1));
        // After completion the player reports it is no longer playing.
        assertFalse(player.isPlaying());
    }

    @Test
    public void anotherClipReplacesThePlayingOne() {
        clip("/sdcard/voice/a.m4a", 5000);
        clip("/sdcard/voice/b.m4a", 2000);
        player.play("/sdcard/voice/a.m4a", listener, 0);
        idle(200);
        events.clear();
        // Playing a different path while one is playing replaces it.
        player.play("/sdcard/voice/b.m4a", listener, 0);
        idle(0);
        assertEquals("/sdcard/voice/b.m4a", player.getPlayingUrl());
        // After the switch, start arrives as the second event and carries the new clip's duration
        // of 2000.
        assertEquals("start 2000", events.get(1));
    }

    @Test
    public void aClipThatCannotBePlayedStartsWithZeroAndIsDropped() {
        // Opening this path throws an IOException in the shadow player.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/voice/gone.m4a"), new java.io.IOException("gone"));
        player.play("/sdcard/voice/gone.m4a", listener, 0);
        idle(0);
        // The failure still reaches the listener, as a start with a duration of 0.
        assertEquals("start 0", events.get(0));
        // The failed path is not kept as the playing one.
        assertNull(player.getPlayingUrl());
        assertFalse(player.isPlaying());
    }
}
