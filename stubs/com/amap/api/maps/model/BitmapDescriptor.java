package com.amap.api.maps.model;

import android.view.View;

/**
 * Stand-in for AMap's map SDK (com.amap.api.maps, native renderer): a marker icon. Nothing is
 * drawn, so it keeps the view it was made from.
 */
public class BitmapDescriptor {
    private final View view;

    BitmapDescriptor(View view) {
        this.view = view;
    }
}
