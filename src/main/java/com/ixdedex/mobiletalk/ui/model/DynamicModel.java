/*
 * Holds one circle post, including its author, popularity, like marker and media keys. getItemType
 * picks the row type from the media fields, so the adapter's layout follows whichever media the
 * post carries. Popularity and the like marker have setters, so a like can be shown without
 * reloading the post.
 */
package com.ixdedex.mobiletalk.ui.model;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One circle post. The item type follows the media it holds: 1 video, 2 image (with or without
 * audio), 3 audio only, -1 none.
 */
public class DynamicModel implements MultiItemEntity {
    private int id;
    private String account;
    private String nickName;
    private String portraitUri;
    private long createdTime;
    private int popularity;
    /**
     * Non-empty when the current user has liked the post.
     */
    private String cid;
    private String videoUrl;
    private String imageUrl;
    private String audioUrl;
    private long videoDuration;
    private int width;
    private int height;

    public int getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getPopularity() {
        return popularity;
    }

    /**
     * Paired with setCid so that the count and the liked marker change together on the held
     * instance.
     */
    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Checks the fields in the order video, image, audio, so the first one present decides. A post
     * with video and image gives 1, and a post with image and audio gives 2. TextUtils.isEmpty
     * treats null and "" alike as absent.
     */
    @Override
    public int getItemType() {
        if (!TextUtils.isEmpty(videoUrl)) {
            return 1;
        } else if (!TextUtils.isEmpty(imageUrl)) {
            return 2;
        } else if (!TextUtils.isEmpty(audioUrl)) {
            return 3;
        }
        // Reached only when all three media keys are null or empty, giving a type outside 1-3.
        return -1;
    }
}
