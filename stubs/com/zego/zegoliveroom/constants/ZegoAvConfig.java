/* Stand-in for ZEGO LiveRoom's audio/video settings (see ZegoLiveRoom); kept, nothing is encoded. */
package com.zego.zegoliveroom.constants;

public class ZegoAvConfig {
    private final int level;
    private int encodeWidth, encodeHeight, captureWidth, captureHeight, fps, bitrate;

    /**
     * level sets no presets here; the other values stay 0 until set.
     */
    public ZegoAvConfig(int level) {
        this.level = level;
    }

    public void setVideoEncodeResolution(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }

    public void setVideoCaptureResolution(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    public void setVideoFPS(int fps) {
        this.fps = fps;
    }

    public void setVideoBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
}
