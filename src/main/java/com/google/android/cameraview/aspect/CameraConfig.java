/*
 * Holds the camera settings for picture compression and video recording, built through the nested
 * Builder. The Builder starts with its own defaults: compression on, quality 50, 25 fps and
 * 1280x720 video, plus fresh default compressor, options and listener objects. build() passes the
 * builder to the private constructor, which copies each field across, and callers then read the
 * values through the getters.
 */
package com.google.android.cameraview.aspect;

import android.content.Context;

import com.google.android.cameraview.compress.api.CompressListener;
import com.google.android.cameraview.compress.api.CompressOptions;
import com.google.android.cameraview.compress.api.PictureCompress;
import com.google.android.cameraview.compress.impl.DefaultCompressListener;
import com.google.android.cameraview.compress.impl.DefaultCompressOptions;
import com.google.android.cameraview.compress.impl.DefaultPictureCompress;

public class CameraConfig {

    private Context mContext;


    private boolean compressEnabled;
    /**
     * The constructor overwrites this with the builder's value, so the builder's default is the
     * one that takes effect.
     */
    private int quality = 50;
    private CompressListener compressListener;
    private PictureCompress pictureCompress;
    private CompressOptions compressOptions;

    private int videoFrameRate;
    private int videoBitRate;
    private int videoWidth;
    private int videoHeight;


    /**
     * Private, so instances come only from Builder.build(); each field is copied from the builder
     * one by one.
     */
    private CameraConfig(Builder builder) {
        mContext = builder.mContext;
        quality = builder.quality;
        compressEnabled = builder.compressEnabled;
        compressListener = builder.compressListener;
        pictureCompress = builder.pictureCompress;
        compressOptions = builder.compressOptions;
        videoFrameRate = builder.videoFrameRate;
        videoBitRate = builder.videoBitRate;
        videoWidth = builder.videoWidth;
        videoHeight = builder.videoHeight;

    }

    public static class Builder {
        private Context mContext;

        private boolean compressEnabled = true;
        private int quality = 50;
        private CompressListener compressListener;
        private PictureCompress pictureCompress;
        private CompressOptions compressOptions;

        private int videoFrameRate = 25;
        /**
         * The default bit rate equals the default pixel count, 1280 * 720 = 921600.
         */
        private int videoBitRate = 1280 * 720;
        private int videoWidth = 1280;
        private int videoHeight = 720;


        /**
         * Creates the default compressor, options and listener here, so a built config returns
         * non-null objects from getPictureCompress and getCompressListener.
         */
        public Builder(Context mContext) {
            this.mContext = mContext;
            pictureCompress = new DefaultPictureCompress();
            compressOptions = new DefaultCompressOptions();
            compressListener = new DefaultCompressListener();
        }


        /**
         * Each call returns a new CameraConfig that holds the builder's current values.
         */
        public CameraConfig build() {
            return new CameraConfig(this);
        }


    }

    public boolean isCompressEnabled() {
        return compressEnabled;
    }

    public int getQuality() {
        return quality;
    }

    public CompressListener getCompressListener() {
        return compressListener;
    }

    public PictureCompress getPictureCompress() {
        return pictureCompress;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
