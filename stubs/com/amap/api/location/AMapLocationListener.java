package com.amap.api.location;

/**
 * Stand-in for AMap's location SDK (com.amap.api.location, a remote location service).
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
