/*
 * Describes one entry of a selectable list of two kinds: a track described by title, singer_name,
 * music_addr, music_id and music_length, or a fixed option identified only by bgmType. getItemType
 * returns bgmType, so a MultiItemEntity-based multi-type adapter picks each row's view type from
 * the TYPE_ constant the item holds. isSelect carries the row's selection state alongside.
 */
package com.ixdedex.mobiletalk.ui.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.Expose;

public class DynamicBgmModel implements MultiItemEntity {
    @Expose(serialize = false, deserialize = false)
    public static final int TYPE_INVALIDE = -1;
    @Expose(serialize = false, deserialize = false)
    public static final int TYPE_MUTE = 1;
    @Expose(serialize = false, deserialize = false)
    public static final int TYPE_RECORD = 2;
    @Expose(serialize = false, deserialize = false)
    public static final int TYPE_ORIGINAL_VIDEO = 3;
    @Expose(serialize = false, deserialize = false)
    public static final int TYPE_BGM = 4;

    private String title;
    private long created_time;
    private String music_addr;
    private String singer_name;
    private String music_id;
    private int music_length;
    @Expose(serialize = false, deserialize = false)
    private int bgmType;
    @Expose(serialize = false, deserialize = false)
    private boolean isSelect;

    /**
     * Leaves bgmType at 0, which equals none of the TYPE_ constants, so such an item reports item
     * type 0 until setBgmType is called.
     */
    public DynamicBgmModel() {

    }

    public DynamicBgmModel(int bgmType) {
        this.bgmType = bgmType;
    }

    /**
     * Sets the type and the initial selection in one step; the one-argument form leaves isSelect
     * false.
     */
    public DynamicBgmModel(int bgmType, boolean isSelect) {
        this.bgmType = bgmType;
        this.isSelect = isSelect;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreated_time() {
        return created_time;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public String getMusic_addr() {
        return music_addr;
    }

    public void setMusic_addr(String music_addr) {
        this.music_addr = music_addr;
    }

    public String getSinger_name() {
        return singer_name;
    }

    public void setSinger_name(String singer_name) {
        this.singer_name = singer_name;
    }

    public String getMusic_id() {
        return music_id;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    public int getMusic_length() {
        return music_length;
    }

    public void setMusic_length(int music_length) {
        this.music_length = music_length;
    }

    public int getBgmType() {
        return bgmType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setBgmType(int bgmType) {
        this.bgmType = bgmType;
    }

    @Override
    public int getItemType() {
        return getBgmType();
    }
}
