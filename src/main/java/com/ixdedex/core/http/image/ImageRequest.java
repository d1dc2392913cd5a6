package com.ixdedex.core.http.image;

import android.widget.ImageView;

/**
 * An image load with its shape: corner radius in px, circle crop, center crop. A request with
 * clearDiskCache set is for ImageLoader.clear. Made by ImageRequestBuilder.
 */
public class ImageRequest extends ImageConfig {
    private final int radius;
    private final boolean circle;
    private final boolean centerCrop;
    private final boolean clearDiskCache;

    public ImageRequest(String url, ImageView imageView, int radius, boolean circle, boolean centerCrop,
                        boolean clearDiskCache) {
        this.url = url;
        this.imageView = imageView;
        this.radius = radius;
        this.circle = circle;
        this.centerCrop = centerCrop;
        this.clearDiskCache = clearDiskCache;
    }

    public int getRadius() {
        return radius;
    }

    public boolean isCircle() {
        return circle;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public boolean isClearDiskCache() {
        return clearDiskCache;
    }
}
