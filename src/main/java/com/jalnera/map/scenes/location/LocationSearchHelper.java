/*
 * Runs AMap POI searches asynchronously and maps each PoiItem to an AddressGoEntity for the
 * picker's list. Nearby and keyword searches share state: searchByLatLng records its centre in
 * lastCenter, and searchByKeyword bounds its search around that centre. Both kinds of search send
 * their answer to the same onPoiSearched callback, which passes a list or an error text to the
 * SearchListener.
 */
package com.jalnera.map.scenes.location;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Place search for the location picker: the places around a point (within 1 km, nearest first),
 * or the places matching a keyword within 50 km of the last point searched. Results and errors
 * reach the listener on the main thread.
 */
public class LocationSearchHelper implements PoiSearch.OnPoiSearchListener {
    /**
     * Radius in metres for searchByLatLng.
     */
    private static final int NEARBY_RADIUS = 1000;
    /**
     * Radius in metres that keyword searches use around lastCenter.
     */
    private static final int KEYWORD_RADIUS = 50000;

    private final Context context;
    private SearchListener searchListener;
    /**
     * Null until searchByLatLng has run once; a keyword search before that has no distance bound.
     */
    private LatLonPoint lastCenter;

    public LocationSearchHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Each call starts a new PoiSearch, and overlapping searches reach the listener in whichever
     * order they finish, with nothing to tell them apart.
     */
    public void searchByKeyword(String keyword) {
        PoiSearch search = new PoiSearch(context, new PoiSearch.Query(keyword, "", ""));
        if (lastCenter != null) {
            search.setBound(new PoiSearch.SearchBound(lastCenter, KEYWORD_RADIUS));
        }
        search.setOnPoiSearchListener(this);
        search.searchPOIAsyn();
    }

    public void searchByLatLng(double latitude, double longitude) {
        lastCenter = new LatLonPoint(latitude, longitude);
        PoiSearch search = new PoiSearch(context, new PoiSearch.Query("", "", ""));
        search.setBound(new PoiSearch.SearchBound(lastCenter, NEARBY_RADIUS));
        search.setOnPoiSearchListener(this);
        search.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        // With no listener set, the result is dropped.
        if (searchListener == null) return;
        // Any code other than 1000 counts as a failure and the code goes into the text, so for
        // example 1802 gives "搜索失败（1802）".
        if (code != 1000 || result == null) {
            searchListener.onSearchFail("搜索失败（" + code + "）");
            return;
        }
        List<AddressGoEntity> list = new ArrayList<>();
        // Only the pois of the returned result are converted, and an empty result gives an empty
        // list, not a failure.
        for (PoiItem item : result.getPois()) {
            list.add(new AddressGoEntity(item.getLatLonPoint(), item.getTitle(), item.getSnippet()));
        }
        searchListener.onSearchSucess(list);
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int code) {
    }

    public interface SearchListener {
        void onSearchSucess(List<AddressGoEntity> list);

        void onSearchFail(String errorMsg);
    }
}
