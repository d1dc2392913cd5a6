package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * Stand-in for ExoPlayer 2.9's ExoPlayerFactory (ExoPlayer is not served here). The player calls
 * its listeners on the calling thread's looper (the main looper when it has none), as ExoPlayer
 * does.
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultRenderersFactory renderersFactory,
                                                    DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        Looper looper = Looper.myLooper();
        return new SimpleExoPlayer(looper != null ? looper : Looper.getMainLooper());
    }
}
