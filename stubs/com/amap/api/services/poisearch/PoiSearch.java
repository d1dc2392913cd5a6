package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.Gazetteer;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's search SDK (com.amap.api.services, a remote search service): place search
 * in the local {@link Gazetteer}. A keyword matches a place's name or address, a city its city;
 * a bound keeps the places within its radius, nearest first. With neither a keyword nor a bound
 * the answer is code 1901; otherwise 1000, on the main thread after the call returns.
 */
public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        handler.post(() -> {
            if (listener == null) return;
            if (TextUtils.isEmpty(query.keyword) && bound == null) {
                listener.onPoiSearched(null, 1901);
                return;
            }
            List<Gazetteer.Place> places = bound == null ? Gazetteer.all()
                    : Gazetteer.near(bound.center.getLatitude(), bound.center.getLongitude(), bound.radius);
            ArrayList<PoiItem> pois = new ArrayList<>();
            for (Gazetteer.Place place : places) {
                boolean keywordMatches = TextUtils.isEmpty(query.keyword)
                        || place.name.contains(query.keyword) || place.address.contains(query.keyword);
                boolean cityMatches = TextUtils.isEmpty(query.city) || place.city.contains(query.city);
                if (keywordMatches && cityMatches) {
                    pois.add(new PoiItem(String.valueOf(Gazetteer.all().indexOf(place)),
                            new LatLonPoint(place.latitude, place.longitude), place.name,
                            place.district + place.address));
                }
            }
            listener.onPoiSearched(new PoiResult(pois), 1000);
        });
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }
}
