package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.9's Timeline (ExoPlayer is not served here), a listener parameter
 * type only: the stand-in player reports no timelines.
 */
public abstract class Timeline {
}
