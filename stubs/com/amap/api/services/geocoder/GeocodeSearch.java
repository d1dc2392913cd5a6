package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Gazetteer;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Stand-in for AMap's search SDK (com.amap.api.services, a remote search service): reverse
 * geocoding from the local {@link Gazetteer}. The answer comes on the main thread after the call
 * returns, code 1000 on success and 1901 for a point off the globe. The building is the nearest
 * place within the query's radius; township, district and the formatted address come from the
 * nearest place within 50 km (empty when there is none); the street is added within 1 km.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        handler.post(() -> {
            if (listener == null) return;
            LatLonPoint point = query.getPoint();
            if (point == null || Math.abs(point.getLatitude()) > 90 || Math.abs(point.getLongitude()) > 180) {
                listener.onRegeocodeSearched(null, 1901);
                return;
            }
            listener.onRegeocodeSearched(new RegeocodeResult(query, lookUp(point, query.getRadius())), 1000);
        });
    }

    private static RegeocodeAddress lookUp(LatLonPoint point, float radius) {
        List<Gazetteer.Place> near = Gazetteer.near(point.getLatitude(), point.getLongitude(), 50000);
        if (near.isEmpty()) {
            return new RegeocodeAddress("", "", "", "");
        }
        Gazetteer.Place place = near.get(0);
        float distance = place.distanceTo(point.getLatitude(), point.getLongitude());
        String building = distance <= radius ? place.name : "";
        String format = place.province + (place.city.equals(place.province) ? "" : place.city)
                + place.district + place.township + (distance <= 1000 ? place.address + building : "");
        return new RegeocodeAddress(building, place.township, place.district, format);
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }
}
