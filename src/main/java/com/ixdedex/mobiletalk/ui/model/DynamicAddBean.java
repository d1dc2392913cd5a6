package com.ixdedex.mobiletalk.ui.model;

/**
 * What a new circle post sends: the uploaded media keys, the place and the video's size and
 * length. Only the video key and size are set by the create screen; the rest stay empty.
 */
public class DynamicAddBean {
    private String imageUrl;
    private String videoUrl;
    private String audioUrl;
    private String locationAddress;
    private long videoDuration;
    private int width;
    private int height;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
