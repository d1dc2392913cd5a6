/*
 * Holds one latitude/longitude pair, converts it to the navigation SDK's NaviLatLng, and carries
 * it between Android components as a Parcelable.
 */
package com.jalnera.map.scenes.navi;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.navi.model.NaviLatLng;

public class NaviEntity implements Parcelable {
	private double latitude;
	private double longitude;

	public NaviLatLng toNaviLatLng() {
		return new NaviLatLng(latitude, longitude);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public NaviEntity(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Latitude is written before longitude, and the Parcel constructor reads them in the same
		// order, so the two must change together.
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
	}

	/**
	 * Leaves both coordinates at 0.0.
	 */
	public NaviEntity() {
	}

	protected NaviEntity(Parcel in) {
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
	}

	public static final Creator<NaviEntity> CREATOR = new Creator<NaviEntity>() {
		@Override
		public NaviEntity createFromParcel(Parcel source) {
			return new NaviEntity(source);
		}

		@Override
		public NaviEntity[] newArray(int size) {
			return new NaviEntity[size];
		}
	};
}
