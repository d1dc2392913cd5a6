/*
 * Holds one emoji with chained setters: a text detail, a network URL or a local resource id, and a
 * width and height. Every setter returns this, so an instance can be built in one expression.
 */
package com.ixdedex.mobiletalk.ui.model;

import com.ixdedex.core.base.PlaceholderHolder;

public class EmojiModel extends PlaceholderHolder {
    private String detail;
    private String netUrl;
    /**
     * Stays 0 when unset. Android never issues 0 as a valid resource id, so 0 means no local
     * resource.
     */
    private int localResId;
    private int width;
    private int height;

    public String getDetail() {
        return detail;
    }

    public EmojiModel setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public int getLocalResId() {
        return localResId;
    }

    public EmojiModel setLocalResId(int localResId) {
        this.localResId = localResId;
        return this;
    }

    public String getNetUrl() {
        return netUrl;
    }

    public EmojiModel setNetUrl(String netUrl) {
        this.netUrl = netUrl;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public EmojiModel setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public EmojiModel setHeight(int height) {
        this.height = height;
        return this;
    }
}
