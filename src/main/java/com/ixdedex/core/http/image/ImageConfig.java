package com.ixdedex.core.http.image;

import android.widget.ImageView;

/**
 * What to load (url or local path) and where to show it.
 */
public class ImageConfig {
    protected String url;
    protected ImageView imageView;

    public String getUrl() {
        return url;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
