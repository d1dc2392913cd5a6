/*
 * Builds an ExoPlayer MediaSource for one URI, choosing Smooth Streaming, DASH, HLS or plain
 * extractor playback from the type inferred from that URI. setUri must run before
 * createMediaSource, because it stores both the URI and the type that the switch reads. The
 * boolean passed to createMediaSource is handed to both data-source builders, where it decides
 * whether the one shared bandwidth meter is attached as a transfer listener. Source events go to a
 * Handler made in the constructor, so the factory must be built on a thread with a Looper.
 */
package com.ixdedex.mobiletalk.ui.activity.dynamic;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class MediaSourceFactory {

    private Uri uri;
    private Handler mainHandler;
    private DefaultBandwidthMeter bandwidthMeter;
    private int streamType;
    private Context context;

    public MediaSourceFactory(Context context) {
        // A Handler built without arguments binds to the Looper of the thread calling the
        // constructor.
        this.mainHandler = new Handler();
        this.context = context;
        this.bandwidthMeter = new DefaultBandwidthMeter();
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        // The type comes only from the last path segment, so "…/clip.m3u8" gives TYPE_HLS and
        // "…/clip.mpd" gives TYPE_DASH, while query parameters are ignored.
        this.streamType = Util.inferContentType(uri.getLastPathSegment());
    }

    public MediaSource createMediaSource(boolean preferExtensionDecoders) {
        switch (streamType) {
            case C.TYPE_SS:
                // The manifest factory's outer layer has no listener, so only its inner HTTP
                // factory can be metered; chunks are loaded through buildDataSourceFactory.
                return new SsMediaSource(uri,
                        new DefaultDataSourceFactory(context, null, buildHttpDataSourceFactory(preferExtensionDecoders)),
                        new DefaultSsChunkSource.Factory(buildDataSourceFactory(preferExtensionDecoders)),
                        mainHandler, null);
            case C.TYPE_DASH:
                return new DashMediaSource(uri,
                        new DefaultDataSourceFactory(context, null, buildHttpDataSourceFactory(preferExtensionDecoders)),
                        new DefaultDashChunkSource.Factory(buildDataSourceFactory(preferExtensionDecoders)),
                        mainHandler, null);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, buildDataSourceFactory(preferExtensionDecoders),
                        mainHandler, null);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, buildDataSourceFactory(preferExtensionDecoders),
                        new DefaultExtractorsFactory(), mainHandler, null);
            default:
                // Reached for any type the switch does not list, including when setUri was never
                // called to set a real type.
                throw new IllegalStateException("Unsupported type: " + streamType);
        }
    }

    // When the flag is set, no bandwidth meter is attached as transfer listener.
    private DataSource.Factory buildDataSourceFactory(boolean preferExtensionDecoders) {
        // DefaultDataSourceFactory reads file, asset and content URIs itself and hands http(s)
        // URIs to the HTTP factory built below.
        return new DefaultDataSourceFactory(context, preferExtensionDecoders ? null : bandwidthMeter,
                buildHttpDataSourceFactory(preferExtensionDecoders));
    }

    private DataSource.Factory buildHttpDataSourceFactory(boolean preferExtensionDecoders) {
        // The user agent is built from the app's package name, and every factory shares the same
        // meter instance.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(context, context.getPackageName()),
                preferExtensionDecoders ? null : bandwidthMeter);
    }

}
