package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2.9's TrackGroupArray (ExoPlayer is not served here), a listener
 * parameter type only: the stand-in player reads no tracks.
 */
public final class TrackGroupArray {
}
