/*
 * A Parcelable latitude/longitude pair. Both values are fixed once it is built, and it carries an
 * invalid marker for failed fixes.
 */
package com.jalnera.map.api.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device position (GCJ-02). A failed fix is 0,0, so a zero latitude or longitude counts as
 * invalid, as ActiveNavi treats it.
 */
public class GPS implements Parcelable {
    private double latitude;
    private double longitude;

    public GPS(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Exact zero in either coordinate is enough, so a real point on the equator or on the prime
     * meridian also reads as invalid.
     */
    public boolean isInvalid() {
        return latitude == 0 || longitude == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is latitude and then longitude, and GPS(Parcel) must read the two values
        // back in that same order.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    protected GPS(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public static final Creator<GPS> CREATOR = new Creator<GPS>() {
        @Override
        public GPS createFromParcel(Parcel source) {
            return new GPS(source);
        }

        @Override
        public GPS[] newArray(int size) {
            return new GPS[size];
        }
    };
}
