package com.amap.api.navi.model;

/**
 * Stand-in for AMap's navigation SDK (com.amap.api.navi, not served, native): guidance at the
 * current position. Icon types: 2 turn left, 3 turn right, 9 straight on, 15 destination.
 */
public class NaviInfo {
    private final int iconType;

    public NaviInfo(int iconType) {
        this.iconType = iconType;
    }

    public int getIconType() {
        return iconType;
    }
}
