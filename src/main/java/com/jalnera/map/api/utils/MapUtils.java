/*
 * Small static helpers for AMap: a static-map image URL, NaviLatLng to LatLng conversion, and
 * camera moves.
 */
package com.jalnera.map.api.utils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;

public class MapUtils {

    /**
     * AMap web static map of the point with a marker on it; the service takes longitude first.
     */
    public static String buildStaticMapUrl(double lat, double lng, int zoom, int width, int height, int scale, String key) {
        // The same longitude-first string is used both for the map centre and for the marker
        // position.
        String location = lng + "," + lat;
        // The scale and key are put into the URL as given, with no encoding.
        return "https://restapi.amap.com/v3/staticmap?location=" + location + "&zoom=" + zoom
                + "&size=" + width + "*" + height + "&scale=" + scale + "&markers=mid,,A:" + location + "&key=" + key;
    }

    public static LatLng toLatLng(NaviLatLng point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * The integer zoom becomes the camera's zoom level; animate chooses a smooth pan over a jump.
     */
    public static void moveCamera(AMap map, LatLng target, int zoom, boolean animate) {
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(target, zoom));
        if (animate) {
            map.animateCamera(update);
        } else {
            map.moveCamera(update);
        }
    }
}
