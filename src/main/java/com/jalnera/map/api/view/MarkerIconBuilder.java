/*
 * A fluent builder that turns a bitmap and a pixel size into an ImageView for use as a marker
 * icon. The fields are protected so that subclasses can read them in build;
 * OpponentMarkerIconBuilder uses width to size its ring.
 */
package com.jalnera.map.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Builds a marker's icon view: the bitmap scaled into width x height pixels, for
 * BitmapDescriptorFactory.fromView.
 */
public class MarkerIconBuilder {
    protected Bitmap bitmap;
    protected int width;
    /**
     * Width and height are 0 until they are set, and build would then lay the view out at zero
     * size.
     */
    protected int height;

    public static MarkerIconBuilder create() {
        return new MarkerIconBuilder();
    }

    public MarkerIconBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public MarkerIconBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public MarkerIconBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public View build(Context context) {
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches the bitmap to fill width x height exactly, without keeping its aspect
        // ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        // The layout params are in pixels and are not scaled for screen density.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return imageView;
    }
}
