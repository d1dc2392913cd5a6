package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.9's DefaultLoadControl (ExoPlayer is not served here): the stand-in
 * player buffers nothing.
 */
public class DefaultLoadControl {
}
