package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.9's TrackSelectionArray (ExoPlayer is not served here), a listener
 * parameter type only: the stand-in player selects no tracks.
 */
public final class TrackSelectionArray {
}
