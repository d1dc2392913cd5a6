package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's location SDK (com.amap.api.location, a remote location service): one fix.
 * A failed fix (no location permission) stays at 0,0.
 */
public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider) {
        super(provider);
    }
}
