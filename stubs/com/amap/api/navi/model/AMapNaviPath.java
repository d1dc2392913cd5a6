package com.amap.api.navi.model;

import java.util.List;

/**
 * Stand-in for AMap's navigation SDK (com.amap.api.navi, not served, native): a calculated route,
 * its corner points from start to end and its length in metres.
 */
public class AMapNaviPath {
    private final List<NaviLatLng> coordList;
    private final int allLength;

    public AMapNaviPath(List<NaviLatLng> coordList, int allLength) {
        this.coordList = coordList;
        this.allLength = allLength;
    }

    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    public int getAllLength() {
        return allLength;
    }
}
