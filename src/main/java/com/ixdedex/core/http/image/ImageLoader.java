/*
 * Translates an ImageRequest's shape flags into Glide RequestOptions before loading, and clears a
 * view's request and, when asked, the disk cache.
 */
package com.ixdedex.core.http.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads images with Glide into the request's ImageView, shaped as the request asks.
 */
public class ImageLoader {

    public void loadImage(Context context, ImageConfig config) {
        RequestOptions options = new RequestOptions();
        // A plain ImageConfig loads with default options.
        if (config instanceof ImageRequest) {
            ImageRequest request = (ImageRequest) config;
            // Circle wins over the other flags: a request with circle set and radius 12 is only
            // circle-cropped.
            if (request.isCircle()) {
                options = options.circleCrop();
            } else if (request.getRadius() > 0) {
                Transformation<android.graphics.Bitmap> corners = new RoundedCorners(request.getRadius());
                // Center crop is applied before the rounding, so the corners are cut on the
                // cropped picture's edges; without center crop the image is rounded as it is.
                options = request.isCenterCrop() ? options.transforms(new CenterCrop(), corners) : options.transform(corners);
            } else if (request.isCenterCrop()) {
                options = options.centerCrop();
            }
        }
        Glide.with(context).load(config.getUrl()).apply(options).into(config.getImageView());
    }

    /**
     * Clears the request's ImageView, if any, and with clearDiskCache the disk cache, off the
     * main thread.
     */
    public void clear(final Context context, ImageRequest request) {
        if (request.getImageView() != null) {
            Glide.with(context).clear(request.getImageView());
        }
        if (request.isClearDiskCache()) {
            // Glide requires clearDiskCache to run off the main thread, hence the io scheduler;
            // clear returns before the cache has been cleared.
            Completable.fromAction(new Action() {
                @Override
                public void run() {
                    Glide.get(context).clearDiskCache();
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }
    }
}
