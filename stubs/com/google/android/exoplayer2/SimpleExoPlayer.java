package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2.9's SimpleExoPlayer (ExoPlayer is not served here; a media engine).
 * It decodes and draws nothing: it tracks the state and calls its listeners as a player would.
 * prepare() buffers while a worker opens the source through its data source; the player is then
 * ready, or reports the error and goes idle. With no media decoded, playback never ends.
 */
public class SimpleExoPlayer implements Player {

    private final Handler handler;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private MediaSource source;

    SimpleExoPlayer(Looper looper) {
        handler = new Handler(looper);
    }

    /**
     * Calls onRepeatModeChanged on every call, even when the mode is unchanged, and stores
     * nothing; ExoPlayer notifies only when the mode changes.
     */
    public void setRepeatMode(int repeatMode) {
        for (EventListener listener : listeners) {
            listener.onRepeatModeChanged(repeatMode);
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * resetPosition and resetState are ignored in this stub.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        source = mediaSource;
        setPlaybackState(STATE_BUFFERING);
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        new Thread(() -> {
            IOException error = null;
            try {
                mediaSource.load();
            } catch (IOException e) {
                error = e;
            }
            IOException loadError = error;
            handler.post(() -> onSourceLoaded(mediaSource, loadError));
        }, "SimpleExoPlayer").start();
    }

    private void onSourceLoaded(MediaSource mediaSource, IOException error) {
        if (mediaSource != source) {
            return;
        }
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(false);
        }
        if (error == null) {
            setPlaybackState(STATE_READY);
            return;
        }
        source = null;
        ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
        for (EventListener listener : listeners) {
            listener.onPlayerError(exception);
        }
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getCurrentWindowIndex() {
        // Always 0 in this stub, whatever was prepared, unlike ExoPlayer, which returns the window
        // being played.
        return 0;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        if (playbackState == STATE_ENDED) {
            setPlaybackState(STATE_READY);
        }
        for (EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
    }

    /**
     * Drops the source; it must be prepared again to play.
     */
    public void stop(boolean reset) {
        source = null;
        setPlaybackState(STATE_IDLE);
    }

    public void release() {
        source = null;
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void setPlaybackState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyState();
        }
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
