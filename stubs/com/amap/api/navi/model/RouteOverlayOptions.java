package com.amap.api.navi.model;

/**
 * Stand-in for AMap's navigation SDK (com.amap.api.navi, not served, native): how a route line
 * looks.
 */
public class RouteOverlayOptions {
    private float lineWidth;

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
