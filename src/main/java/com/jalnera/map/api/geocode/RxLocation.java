package com.jalnera.map.api.geocode;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.jalnera.map.api.geocode.location.LocationRequestBuilder;

import io.reactivex.Observable;

/**
 * AMap location as an Observable: subscribing starts an AMapLocationClient with the built
 * options, every fix is emitted (a failed one at 0,0), a one-shot request completes after its fix,
 * and disposing stops and destroys the client.
 */
public class RxLocation {
    private final Context context;
    private final AMapLocationClientOption option;

    public RxLocation(Context context, AMapLocationClientOption option) {
        this.context = context.getApplicationContext();
        this.option = option;
    }

    public static LocationRequestBuilder with(Context context) {
        return new LocationRequestBuilder(context);
    }

    public Observable<AMapLocation> toObservable() {
        return Observable.create(emitter -> {
            AMapLocationClient client = new AMapLocationClient(context);
            client.setLocationOption(option);
            client.setLocationListener(location -> {
                emitter.onNext(location);
                if (option.isOnceLocation()) {
                    emitter.onComplete();
                }
            });
            emitter.setCancellable(client::onDestroy);
            client.startLocation();
        });
    }
}
