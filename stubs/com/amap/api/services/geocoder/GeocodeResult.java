package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's search SDK (com.amap.api.services, a remote search service): the result of
 * forward geocoding, which nothing here asks for.
 */
public class GeocodeResult {
}
