/*
 * Builds a walking-route deep link for one specific map app and starts it through an ACTION_VIEW
 * intent pinned to that app's package. Coordinates are written into the URI as Java double text,
 * with no conversion here.
 */
package com.jalnera.map.api.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an installed map app with a walking route to the destination. Baidu Maps takes BD-09,
 * Google Maps WGS-84, Tencent Maps and AMap GCJ-02; the caller converts.
 */
public class MapNavigationLauncher {

    public static void navigateToBaiduMap(Context context, double lat, double lng) {
        // Baidu's URI gives lat,lng in a single destination value and marks it with
        // coord_type=bd09ll.
        launch(context, "com.baidu.BaiduMap", "baidumap://map/direction?destination=" + lat + "," + lng
                + "&coord_type=bd09ll&mode=walking&src=" + context.getPackageName());
    }

    public static void navigateToTencentMap(Context context, double lat, double lng) {
        // Tencent's URI gives lat,lng in tocoord, and the label is URL-encoded because it is
        // Chinese.
        launch(context, "com.tencent.map", "qqmap://map/routeplan?type=walk&to=" + Uri.encode("目的地")
                + "&tocoord=" + lat + "," + lng + "&referer=" + context.getPackageName());
    }

    public static void navigateToAmap(Context context, double lat, double lng) {
        // AMap takes the latitude and longitude as separate dlat and dlon values; the caller
        // passes GCJ-02 coordinates.
        launch(context, "com.autonavi.minimap", "amapuri://route/plan/?sourceApplication=" + context.getPackageName()
                + "&dlat=" + lat + "&dlon=" + lng + "&dname=" + Uri.encode("目的地") + "&dev=0&t=2");
    }

    public static void navigateToGoogleMap(Context context, double lat, double lng) {
        launch(context, "com.google.android.apps.maps", "google.navigation:q=" + lat + "," + lng + "&mode=w");
    }

    private static void launch(Context context, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // With the package set, only that app can take the intent; if it is not installed,
        // startActivity throws ActivityNotFoundException instead of showing a chooser.
        intent.setPackage(packageName);
        context.startActivity(intent);
    }
}
