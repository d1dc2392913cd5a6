package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.9's DataSource (ExoPlayer is not served here): opens a uri for
 * reading, returning its length (-1 when unknown), or throws when it can't be read.
 */
public interface DataSource {

    long open(Uri uri) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
