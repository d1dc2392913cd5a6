package com.google.android.exoplayer2.ui;

/**
 * Stand-in for ExoPlayer 2.9's AspectRatioFrameLayout (ExoPlayer is not served here): the resize
 * modes a PlayerView takes.
 */
public final class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FILL = 3;
    public static final int RESIZE_MODE_ZOOM = 4;

    private AspectRatioFrameLayout() {
    }
}
