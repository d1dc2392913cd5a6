/*
 * Process-wide entry point that owns at most one navigation controller and forwards calls to it,
 * guarding each call against the controller not existing yet. start() builds and initializes a
 * NaviController once; later calls are ignored until destory() clears the state. destory() stops
 * navigation, releases the controller, resets the fields and drops the singleton, so the next
 * getInstance builds a fresh manager.
 */
package com.jalnera.map.api.navi;

import android.content.Context;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.jalnera.map.api.navi.base.NaviControl;
import com.jalnera.map.api.navi.base.NaviProcessorFactory;
import com.jalnera.map.api.tts.TtsEngine;

public class NaviManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile NaviManager instance;

    private Context mContext;
    private NaviConfig config;
    private NaviControl naviImpl;
    private boolean started;

    private NaviManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static NaviManager getInstance(Context context) {
        // The context is used only when the instance is first created; later calls ignore it.
        if (instance == null) {
            synchronized (NaviManager.class) {
                if (instance == null) {
                    instance = new NaviManager(context);
                }
            }
        }
        return instance;
    }

    public void start(NaviConfig config) {
        // A second start returns here and discards the new config; only destory() makes start
        // usable again.
        if (isStarted()) {
            return;
        }
        reset();
        started = true;
        this.config = config;
        naviImpl = new NaviController(mContext);
        naviImpl.init(this.config);
    }

    public void destory() {
        // stopNavi must run before release, because release marks the controller destroyed and the
        // controller's stopNavi then does nothing.
        stopNavi();
        release();
        reset();
        // Clears the singleton so the next getInstance call builds a new manager.
        instance = null;

    }

    private void reset() {
        config = null;
        naviImpl = null;
        started = false;
    }

    public void setProcessorFactory(NaviProcessorFactory factory) {
        if (naviImpl != null)
        naviImpl.setProcessorFactory(factory);
    }

    /**
     * Stops the current navigation, then installs a new processor, which also re-enables the
     * controller's guarded methods.
     */
    public void restart(NaviProcessorFactory factory) {
        stopNavi();
        setProcessorFactory(factory);
    }

    void stopNavi() {
        if (naviImpl != null)
        naviImpl.stopNavi();
    }

    void release() {
        if (naviImpl != null)
        naviImpl.release();
    }

    public void addListener(AMapNaviListener aMapNaviListener) {
        if (naviImpl != null)
        naviImpl.addListener(aMapNaviListener);
    }

    public void removeListener(AMapNaviListener aMapNaviListener) {
        if (naviImpl != null)
        naviImpl.removeListener(aMapNaviListener);
    }

    public void speak(String aNotifyStr) {
        // The text is dropped silently when no TTS player exists yet.
        if (getTtsPlayer() != null)
            getTtsPlayer().speak(aNotifyStr);
    }

    public AMapNavi getNavi() {
        if (naviImpl != null)
            return naviImpl.getAMapNavi();
        else
            return null;
    }

    private TtsEngine getTtsPlayer() {
        return naviImpl == null ? null : naviImpl.getTtsPlayer();
    }

    public boolean isStarted() {
        return started;
    }
}
