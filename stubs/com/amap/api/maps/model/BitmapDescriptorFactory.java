package com.amap.api.maps.model;

import android.view.View;

/**
 * Stand-in for AMap's map SDK (com.amap.api.maps, native renderer): makes marker icons.
 */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor(view);
    }
}
