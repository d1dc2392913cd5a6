package com.jalnera.map.scenes.location;

import android.content.Context;

import com.jalnera.map.api.geocode.RxLocation;
import com.jalnera.map.api.utils.GPS;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * One-shot device position. The fix comes on the main thread after subscribe returns; a failed
 * fix gives an invalid GPS.
 */
public class LocationClient {
    private static final LocationClient instance = new LocationClient();

    public static LocationClient getInstance() {
        return instance;
    }

    public Observable<GPS> requestLocation(Context context) {
        return RxLocation.with(context)
                .setOnceLocation(true)
                .setNeedAddress(false)
                .build()
                .toObservable()
                .map(location -> new GPS(location.getLatitude(), location.getLongitude()))
                .observeOn(AndroidSchedulers.mainThread());
    }
}
