/*
 * A parcelable place chosen in the picker, returned to LocationManager.PickFragment through the
 * result intent.
 */
package com.jalnera.map.scenes.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnera.map.api.utils.GPS;

/**
 * A picked place: its position, name and address.
 */
public class LocationBean implements Parcelable {
    private GPS gps;
    private String name;
    private String address;

    public LocationBean(GPS gps, String name, String address) {
        this.gps = gps;
        this.name = name;
        this.address = address;
    }

    public GPS getGps() {
        return gps;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The GPS is written as a nested Parcelable, and then the name and the address follow.
        // LocationBean(Parcel) must read them in this same order.
        dest.writeParcelable(gps, flags);
        dest.writeString(name);
        dest.writeString(address);
    }

    protected LocationBean(Parcel in) {
        // GPS's class loader lets the nested object be found when the parcel is read; a null gps
        // written above comes back as null.
        gps = in.readParcelable(GPS.class.getClassLoader());
        name = in.readString();
        address = in.readString();
    }

    public static final Creator<LocationBean> CREATOR = new Creator<LocationBean>() {
        @Override
        public LocationBean createFromParcel(Parcel source) {
            return new LocationBean(source);
        }

        @Override
        public LocationBean[] newArray(int size) {
            return new LocationBean[size];
        }
    };
}
