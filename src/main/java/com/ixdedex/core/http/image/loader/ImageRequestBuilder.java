/*
 * Collects the fields of an image request through chained setters, each returning the builder, and
 * copies them into an ImageRequest on build. Unset fields keep Java's defaults: no url or view,
 * radius 0 and every flag false, which ImageLoader reads as a plain load.
 */
package com.ixdedex.core.http.image.loader;

import android.widget.ImageView;

import com.ixdedex.core.http.image.ImageRequest;

/**
 * Builds an ImageRequest. The callers use several names for the same settings: imageView/into,
 * radius/imageRadius/cornerRadius (px), circle/isCircle, centerCrop/isCenterCrop.
 */
public class ImageRequestBuilder {
    private String url;
    private ImageView imageView;
    private int radius;
    private boolean circle;
    private boolean centerCrop;
    private boolean clearDiskCache;

    /**
     * builder and newBuilder are the same: each returns a fresh builder with nothing set.
     */
    public static ImageRequestBuilder builder() {
        return new ImageRequestBuilder();
    }

    public static ImageRequestBuilder newBuilder() {
        return new ImageRequestBuilder();
    }

    public ImageRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public ImageRequestBuilder imageView(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    public ImageRequestBuilder into(ImageView imageView) {
        return imageView(imageView);
    }

    public ImageRequestBuilder radius(int radius) {
        this.radius = radius;
        return this;
    }

    /**
     * Aliases write the same field, so the last call wins: imageRadius(8) followed by radius(4)
     * builds with radius 4.
     */
    public ImageRequestBuilder imageRadius(int radius) {
        return radius(radius);
    }

    public ImageRequestBuilder cornerRadius(int radius) {
        return radius(radius);
    }

    /**
     * A circle set here overrides any radius or center crop when ImageLoader builds its options.
     */
    public ImageRequestBuilder circle(boolean circle) {
        this.circle = circle;
        return this;
    }

    public ImageRequestBuilder isCircle(boolean circle) {
        return circle(circle);
    }

    public ImageRequestBuilder centerCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
        return this;
    }

    public ImageRequestBuilder isCenterCrop(boolean centerCrop) {
        return centerCrop(centerCrop);
    }

    /**
     * Set by one caller (an activity's detail picture); nothing in the app tells what it changes,
     * so the request is loaded as without it.
     */
    public ImageRequestBuilder option(boolean option) {
        return this;
    }

    /**
     * Only ImageLoader.clear reads this flag; loadImage ignores it.
     */
    public ImageRequestBuilder clearDiskCache(boolean clearDiskCache) {
        this.clearDiskCache = clearDiskCache;
        return this;
    }

    /**
     * Can be called more than once; each call makes a new request from the current values.
     */
    public ImageRequest build() {
        return new ImageRequest(url, imageView, radius, circle, centerCrop, clearDiskCache);
    }
}
