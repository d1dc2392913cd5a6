package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.9's PlaybackParameters (ExoPlayer is not served here), a listener
 * parameter type only: the stand-in player plays at normal speed.
 */
public final class PlaybackParameters {
}
