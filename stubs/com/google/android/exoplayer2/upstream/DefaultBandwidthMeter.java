package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter (ExoPlayer is not served here): the
 * stand-in player streams nothing, so there is no bandwidth to estimate.
 */
public final class DefaultBandwidthMeter {
}
