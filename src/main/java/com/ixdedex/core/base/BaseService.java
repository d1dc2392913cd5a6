package com.ixdedex.core.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service base: init() runs once when the service is created. The services are started, not
 * bound.
 */
public abstract class BaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void init();
}
