package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.9's C (ExoPlayer is not served here): the constants the app uses.
 */
public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    private C() {
    }
}
