package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer 2.9's DefaultExtractorsFactory (ExoPlayer is not served here): the
 * stand-in player extracts nothing.
 */
public final class DefaultExtractorsFactory {
}
