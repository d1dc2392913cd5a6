package com.autonavi.tbt;

/**
 * Stand-in for AMap's navigation SDK engine (com.autonavi.tbt, not served, native): a callback
 * argument type the app only names; the stand-in never sends one.
 */
public class TrafficFacilityInfo {
}
