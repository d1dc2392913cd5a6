/*
 * Plays voice clips through a single MediaPlayer owned by a process-wide instance. play() either
 * resumes the loaded clip or releases it and prepares a new one asynchronously; the prepared
 * callback then calls start(). While the clip plays, a main-thread handler reports progress every
 * PROGRESS_INTERVAL ms. Completion, pause and release each cancel that progress loop, and
 * release() clears the url, the prepared flag and the listener, so the next play() builds a fresh
 * player.
 */
package com.ixdedex.media.audio.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.ixdedex.media.audio.player.callback.PlayerListener;

/**
 * One MediaPlayer shared by every voice bar, so one clip plays at a time. A clip is a local path
 * or an http url. Pausing keeps the clip loaded: playing the same url again resumes it from the
 * given position, and another url replaces it.
 */
public class AudioPlayer {

    private static final AudioPlayer INSTANCE = new AudioPlayer();
    private static final int PROGRESS_INTERVAL = 100;

    /**
     * Bound to the main looper, so progress ticks reach the listener on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private PlayerListener listener;
    private String playingUrl;
    /**
     * Stays false between prepareAsync() and the prepared callback, so a second play() of the same
     * url in that window starts preparing again from scratch.
     */
    private boolean prepared;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Reposts itself only while playing, so the loop ends on its own after pause or
            // completion.
            if (player != null && player.isPlaying()) {
                listener.onPlaying(player.getCurrentPosition(), player.getDuration());
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    public void play(String url, PlayerListener listener, int startMs) {
        // The listener is swapped before resuming, so events go to the bar that asked last.
        if (url.equals(playingUrl) && prepared) {
            this.listener = listener;
            start(startMs);
            return;
        }
        release();
        this.playingUrl = url;
        this.listener = listener;
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            this.listener.onPlayerPrepared();
            start(startMs);
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTask);
            this.listener.onPlayerCompleted();
        });
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player.setOnErrorListener((mp, what, extra) -> {
            fail();
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            fail();
        }
    }

    /**
     * Seeking first lets a paused clip resume at the caller's position, e.g. 3000 ms.
     */
    private void start(int startMs) {
        player.seekTo(startMs);
        player.start();
        listener.onPlayerStart(player.getDuration());
        // Removing before posting keeps at most one progress loop queued, even across repeated
        // resumes.
        handler.removeCallbacks(progressTask);
        handler.postDelayed(progressTask, PROGRESS_INTERVAL);
    }

    private void fail() {
        // Captured first because release() sets listener to null.
        PlayerListener failed = listener;
        release();
        failed.onPlayerStart(0);
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressTask);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * The url of the loaded clip, playing or paused; null once released.
     */
    public String getPlayingUrl() {
        return playingUrl;
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        playingUrl = null;
        prepared = false;
        listener = null;
    }
}
