/*
 * Holds the data of one chat message in a single flat object: text, location, media width, height,
 * duration and URL, sender portrait, name and id, plus homework-related fields. Setters come in
 * two styles. The text, name, address and coordinate setters return void, while the media and
 * identity setters return this and can be chained; a chain cannot continue past a void setter.
 */
package com.ixdedex.mobiletalk.ui.model;

import com.ixdedex.core.base.PlaceholderHolder;

public class ChatMsgModel extends PlaceholderHolder {
    private String text;
    private String address;
    private String name;
    private int width;
    private int height;
    private String portraitUri;
    private String id;
    /**
     * subjectId, startDate, endDate, homeworkName and homeworkGroupId have getters but no setters.
     * Nothing in this class assigns them, so through the shown API they stay 0 or null.
     */
    private int subjectId;
    private long startDate;
    private long endDate;
    private String homeworkName;
    private String homeworkGroupId;

    public String getHomeworkGroupId() {
        return homeworkGroupId;
    }

    public String getHomeworkName() {
        return homeworkName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Coordinates default to 0.0 when unset, and 0.0 is itself a valid latitude and longitude, so
     * a zero value alone does not show that no location was given.
     */
    private double longitude;
    private double latitude;
    private int type;
    /**
     * duration is a double, so fractional values are kept; this class does not fix its unit.
     */
    private double duration;
    private String url;
    private String accountName;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getWidth() {
        return width;
    }

    public ChatMsgModel setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public ChatMsgModel setHeight(int height) {
        this.height = height;
        return this;
    }

    public double getDuration() {
        return duration;
    }

    public ChatMsgModel setDuration(double duration) {
        this.duration = duration;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ChatMsgModel setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public ChatMsgModel setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
        return this;
    }

    public int getType() {
        return type;
    }

    public ChatMsgModel setType(int type) {
        this.type = type;
        return this;
    }

    public String getAccountName() {
        return accountName;
    }

    public ChatMsgModel setAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    public String getId() {
        return id;
    }

    public ChatMsgModel setId(String id) {
        this.id = id;
        return this;
    }
}
