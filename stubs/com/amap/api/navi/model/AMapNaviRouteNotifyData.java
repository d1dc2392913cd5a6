package com.amap.api.navi.model;

/**
 * Stand-in for AMap's navigation SDK (com.amap.api.navi, not served, native): a callback argument
 * type the app only names; the stand-in never sends one.
 */
public class AMapNaviRouteNotifyData {
}
