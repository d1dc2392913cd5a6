/*
 * Android Service that exposes the NaviControl operations by passing each call to a NaviController
 * created in onCreate, so no operation may be used before the service is created. onBind returns a
 * fresh NaviBinder, which declares no members beyond Binder. onDestroy runs only the base cleanup;
 * navigation is released through release().
 */
package com.jalnera.map.api.navi;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.jalnera.map.api.navi.base.NaviControl;
import com.jalnera.map.api.navi.base.NaviProcessorFactory;
import com.jalnera.map.api.tts.TtsEngine;

public class NaviService extends Service implements NaviControl {

    private NaviController naviController;


    @Override
    public void onCreate() {
        super.onCreate();
        // The service serves as the Context; the controller keeps only its application context.
        naviController = new NaviController(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Returns the base Service start mode unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder object is returned for each bind.
        return new NaviBinder();
    }

    @Override
    public void init(NaviConfig config) {
        naviController.init(config);
    }

    @Override
    public void setProcessorFactory(NaviProcessorFactory factory) {
        naviController.setProcessorFactory(factory);
    }

    @Override
    public void stopNavi() {
        naviController.stopNavi();
    }

    @Override
    public void release() {
        naviController.release();
    }

    @Override
    public TtsEngine getTtsPlayer() {
        return naviController.getTtsPlayer();
    }

    @Override
    public void addListener(AMapNaviListener amapListener) {
        naviController.addListener(amapListener);
    }

    @Override
    public void removeListener(AMapNaviListener amapListener) {
        naviController.removeListener(amapListener);
    }

    @Override
    public AMapNavi getAMapNavi() {
        // Calls getNavi() directly, which returns the same navigator as the controller's
        // getAMapNavi().
        return naviController.getNavi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Declares nothing beyond Binder.
     */
    class NaviBinder extends Binder{

    }
}
