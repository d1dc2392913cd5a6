/*
 * Gathers AMap location-client settings into one AMapLocationClientOption and hands them, with the
 * context, to the RxLocation that build() creates. Each setter writes straight into that option
 * and returns the builder, so calls can be chained in any order and a later call to the same
 * setter replaces the earlier value. Settings never touched keep the defaults that
 * AMapLocationClientOption starts with.
 */
package com.jalnera.map.api.geocode.location;

import android.content.Context;

import com.amap.api.location.AMapLocationClientOption;
import com.jalnera.map.api.geocode.RxLocation;

/**
 * Collects the options of an AMap location request; build() gives the {@link RxLocation} that
 * runs it.
 */
public class LocationRequestBuilder {
    private final Context context;
    /**
     * One option object per builder; every setter mutates it, and build() passes this same
     * instance to RxLocation.
     */
    private final AMapLocationClientOption option = new AMapLocationClientOption();

    public LocationRequestBuilder(Context context) {
        this.context = context;
    }

    public LocationRequestBuilder setLocationMode(AMapLocationClientOption.AMapLocationMode mode) {
        option.setLocationMode(mode);
        return this;
    }

    public LocationRequestBuilder setOnceLocation(boolean once) {
        option.setOnceLocation(once);
        return this;
    }

    public LocationRequestBuilder setNeedAddress(boolean needAddress) {
        option.setNeedAddress(needAddress);
        return this;
    }

    public LocationRequestBuilder setMockEnable(boolean mockEnable) {
        option.setMockEnable(mockEnable);
        return this;
    }

    public LocationRequestBuilder setWifiScan(boolean wifiScan) {
        option.setWifiScan(wifiScan);
        return this;
    }

    public LocationRequestBuilder setLocationCacheEnable(boolean cacheEnable) {
        option.setLocationCacheEnable(cacheEnable);
        return this;
    }

    public LocationRequestBuilder setInterval(long interval) {
        option.setInterval(interval);
        return this;
    }

    public LocationRequestBuilder setSensorEnable(boolean sensorEnable) {
        option.setSensorEnable(sensorEnable);
        return this;
    }

    /**
     * Can be called more than once; each RxLocation gets the same context and the same option
     * instance.
     */
    public RxLocation build() {
        return new RxLocation(context, option);
    }
}
