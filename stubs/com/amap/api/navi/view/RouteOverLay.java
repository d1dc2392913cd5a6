package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.RouteOverlayOptions;

/**
 * Stand-in for AMap's navigation SDK (com.amap.api.navi, not served; the overlay is drawn by the
 * native map renderer): a route drawn on a map. It draws nothing; it keeps its route, look and
 * whether it is on the map.
 */
public class RouteOverLay {
    private AMap map;
    private AMapNaviPath path;
    private Bitmap startBitmap;
    private Bitmap endBitmap;
    private RouteOverlayOptions options;
    private boolean onMap;

    public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
        this.map = map;
        this.path = path;
    }

    public void setStartPointBitmap(Bitmap bitmap) {
        startBitmap = bitmap;
    }

    public void setEndPointBitmap(Bitmap bitmap) {
        endBitmap = bitmap;
    }

    public void setRouteOverlayOptions(RouteOverlayOptions options) {
        this.options = options;
    }

    public void addToMap() {
        onMap = map != null && path != null;
    }

    public void removeFromMap() {
        onMap = false;
    }

    public void destroy() {
        removeFromMap();
        map = null;
        path = null;
    }
}
