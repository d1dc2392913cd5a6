/*
 * Describes a media-store picture or video by row id, mime type and file path, and can be
 * parcelled so it fits in an activity result.
 */
package com.ixdedex.media.rximagepicker.extension.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture or video of the device's media store, as the gallery returns it.
 */
public class Item implements Parcelable {

    /**
     * equals() is not overridden, so list lookups match by identity, which works because the
     * gallery reuses the same instances.
     */
    private final long id;
    private final String mimeType;
    private final String path;

    public Item(long id, String mimeType, String path) {
        this.id = id;
        this.mimeType = mimeType;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isImage() {
        // A null mime type makes both isImage and isVideo false; "image/png" makes only isImage
        // true.
        return mimeType != null && mimeType.startsWith("image/");
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, mimeType, path must match the read order in CREATOR.
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeString(path);
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            // Java evaluates the arguments left to right, so the reads line up with writeToParcel.
            return new Item(source.readLong(), source.readString(), source.readString());
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
