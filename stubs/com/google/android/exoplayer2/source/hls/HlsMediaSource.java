package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for ExoPlayer 2.9's HlsMediaSource (ExoPlayer is not served here): loading opens the
 * playlist uri; the event listener is not called.
 */
public final class HlsMediaSource extends MediaSource {

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler, Object eventListener) {
        super(manifestUri, dataSourceFactory);
    }
}
