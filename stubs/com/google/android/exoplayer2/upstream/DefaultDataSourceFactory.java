package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for ExoPlayer 2.9's DefaultDataSourceFactory (ExoPlayer is not served here): http(s)
 * uris go to the base factory, content uris to the content resolver, anything else is a local
 * file path.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    /**
     * The bandwidth meter is ignored in this stub.
     */
    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener, DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private DataSource http;
            private InputStream content;

            @Override
            public long open(Uri uri) throws IOException {
                String scheme = uri.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    http = baseDataSourceFactory.createDataSource();
                    return http.open(uri);
                }
                if ("content".equals(scheme)) {
                    content = context.getContentResolver().openInputStream(uri);
                    return -1;
                }
                // Every other scheme, asset included, is taken as a file path that is checked but
                // never opened; ExoPlayer's DefaultDataSource opens files and serves asset uris
                // itself.
                File file = new File(uri.getPath());
                if (!file.isFile()) {
                    throw new FileNotFoundException(file.getPath());
                }
                return file.length();
            }

            @Override
            public void close() throws IOException {
                if (http != null) {
                    http.close();
                }
                if (content != null) {
                    content.close();
                }
            }
        };
    }
}
