/*
 * Converts a latitude and longitude into an address through the AMap GeocodeSearch service and
 * hands the asynchronous result to one registered callback. Instances come only from create(); the
 * constructor registers the object itself as the search listener. reverseGeocode starts a query,
 * and the reply arrives later in onRegeocodeSearched, which forwards it to the callback. Set the
 * callback with setCallback before the reply arrives, or the reply is dropped.
 */
package com.jalnera.map.api.geocode;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 逆地址编码
 * （经纬度转地址）
 * */


public class ReverseGeocoder implements GeocodeSearch.OnGeocodeSearchListener {

    private GeocodeSearch geocodeSearch;
    private ReverseGeocodeCallback callback;

    private ReverseGeocoder(Context context) {
        geocodeSearch = new GeocodeSearch(context);
        // Routes every search reply back to this object, so onRegeocodeSearched is the only path
        // by which results reach the callback.
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    public static ReverseGeocoder create(Context context) {
        return new ReverseGeocoder(context);
    }


    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int errorCode) {
        // The callback is read when the reply arrives, not when the query starts, so setting it
        // between the two still works.
        if (callback == null) return;
        // Only code 1000 counts as success; any other code goes to onFailure unchanged and with no
        // result.
        if (errorCode == 1000) {
            callback.onSuccess(result);
        } else {
            callback.onFailure(errorCode);
        }
    }

    /**
     * 逆地理编码
     * 经纬度转地址
     */
    public void reverseGeocode(double latitude, double longitude) {
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        // The query uses a search radius of 50 and the AMAP coordinate type for the point.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 50f, GeocodeSearch.AMAP);
        if (geocodeSearch == null) return;
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int errorCode) {}


    public void setCallback(ReverseGeocodeCallback callback) {
        this.callback = callback;
    }

    public interface ReverseGeocodeCallback {

        void onSuccess(RegeocodeResult result);

        void onFailure(int errorCode);
    }


}
