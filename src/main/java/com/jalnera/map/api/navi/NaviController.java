/*
 * Drives the shared AMapNavi navigator. It records whether navigator init and route calculation
 * succeeded, attaches the TTS manager and one swappable NaviProcessor as listeners, and keeps each
 * listener it adds in a list so release() can detach them all. Construction registers an internal
 * state listener, init() sets up TTS from the config, and setProcessorFactory() installs a
 * processor and replays the current init state to it. After release() the destroyed flag turns
 * stopNavi, release, addListener and removeListener into no-ops until setProcessorFactory clears
 * it.
 */
package com.jalnera.map.api.navi;

import android.content.Context;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.jalnera.map.api.navi.base.NaviControl;
import com.jalnera.map.api.navi.base.NaviListenerAdapter;
import com.jalnera.map.api.navi.base.NaviProcessor;
import com.jalnera.map.api.navi.base.NaviProcessorFactory;
import com.jalnera.map.api.tts.TTSType;
import com.jalnera.map.api.tts.TtsEngine;
import com.jalnera.map.api.tts.TtsManager;

import java.util.ArrayList;
import java.util.Iterator;

class NaviController implements NaviControl {
    Context mContext;
    NaviConfig config;
    AMapNavi aMapNavi;
    NaviProcessor processor;
    TtsManager ttsManager;
    /**
     * Set only by release() and cleared only by setProcessorFactory(); it is the guard checked
     * before listener and stop operations.
     */
    boolean destroyed = false;
    boolean naviReady = false;
    boolean routeReady = false;
    /**
     * Every listener attached through this controller, kept so that release() can remove each one
     * from the navigator.
     */
    ArrayList<AMapNaviListener> listeners = new ArrayList<>();

    NaviController(Context context) {
        // Stores the application context instead of the caller's, so an Activity passed in is not
        // tied to this controller's lifetime.
        this.mContext = context.getApplicationContext();
        initNavi();
    }

    private void initNavi() {
        aMapNavi = AMapNavi.getInstance(mContext);
        // This state listener is not added to listeners; it only updates the naviReady and
        // routeReady flags.
        aMapNavi.addAMapNaviListener(new NaviListenerAdapter(){

            @Override
            public void onInitNaviSuccess() {
                // Later read by setProcessorFactory to tell a newly installed processor whether
                // init had already succeeded.
                naviReady = true;
            }

            @Override
            public void onInitNaviFailure() {
                naviReady = false;
            }

            @Override
            public void onCalculateRouteFailure(int i) {
                // Both overloads of the failure and success callbacks set the flag, so the result
                // is recorded whichever overload the SDK calls.
                routeReady = false;
            }

            @Override
            public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
                routeReady = false;
            }

            @Override
            public void onCalculateRouteSuccess(int[] ints) {
                routeReady = true;
            }

            @Override
            public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
                routeReady = true;
            }
        });
    }

    private void initTts(TTSType ttsType) {
        ttsManager = TtsManager.getInstance(mContext);
        ttsManager.init(ttsType);
    }

    @Override
    public void init(NaviConfig config) {
        this.config = config;
        // TTS is created only on the first init; later calls keep the existing manager even if the
        // new config names another TTS type.
        if (ttsManager == null) {
            // Goes through getConfig(), so a null config falls back to IFLYTTS with navigation
            // type 1.
            initTts(this.getConfig().getTtsType());
        }

        if (ttsManager != null) {
            aMapNavi.addAMapNaviListener(ttsManager);
            // Recorded in listeners so that release() detaches the TTS manager along with the
            // other listeners.
            listeners.add(ttsManager);
        }


    }

    AMapNavi getNavi() {
        return aMapNavi;
    }

    private NaviConfig getConfig() {
        // Lazily supplies a default config when none was given, and keeps it for later calls.
        if (config == null) {
                config = new NaviConfig(TTSType.IFLYTTS, 1);
        }
        return config;
    }

    @Override
    public void setProcessorFactory(NaviProcessorFactory factory) {
        // Re-enables the guarded methods that release() turned off.
        destroyed = false;
        // Detaches the previous processor first, so at most one processor listens at a time.
        if (processor != null) {
            aMapNavi.removeAMapNaviListener(processor);
            listeners.remove(processor);
        }
        // A factory returning null leaves no processor attached, because the old one was already
        // removed above.
        processor = factory.createProcessor(aMapNavi, getConfig());
        if (processor == null || isDestroyed()) return;
        aMapNavi.addAMapNaviListener(processor);
        listeners.add(processor);
        // Replays the init outcome, since the SDK's init callback may have fired before this
        // processor was registered; if init already succeeded, the processor gets
        // onInitNaviSuccess at once, and otherwise onInitNaviFailure, even when init is still
        // pending.
        if (naviReady) {
            processor.onInitNaviSuccess();
        } else {
            processor.onInitNaviFailure();
        }
    }

    @Override
    public void stopNavi() {
        if (isDestroyed()) return;
        // Detaches the processor before stopping, but keeps the field, so the next
        // setProcessorFactory still tries to remove it.
        if (processor != null) {
            aMapNavi.removeAMapNaviListener(processor);
            listeners.remove(processor);
        }
        aMapNavi.stopNavi();
    }

    @Override
    public void release() {
        if (isDestroyed()) return;
        AMapNaviListener listener;
        // Removes entries through the iterator so the list can be emptied while it is being walked
        // without a ConcurrentModificationException.
        for (Iterator<AMapNaviListener> it = listeners.iterator(); it.hasNext(); ) {
            listener = it.next();
            aMapNavi.removeAMapNaviListener(listener);
            it.remove();
        }
        // The navigator is destroyed only after all tracked listeners are detached.
        aMapNavi.destroy();
        destroyed = true;
        if (ttsManager != null) {
            ttsManager.destroy();
        }
        // A processor installed after release is therefore told onInitNaviFailure.
        naviReady = false;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public TtsEngine getTtsPlayer() {
        // Null until init() has created the TTS manager.
        if (ttsManager != null)
            return ttsManager.getTtsPlayer();
        return null;
    }

    @Override
    public void addListener(AMapNaviListener aMapNaviListener) {
        if (!isDestroyed()) {
            aMapNavi.addAMapNaviListener(aMapNaviListener);
            listeners.add(aMapNaviListener);
        }
    }

    @Override
    public void removeListener(AMapNaviListener aMapNaviListener) {
        if (!isDestroyed()) {
            aMapNavi.removeAMapNaviListener(aMapNaviListener);
            listeners.remove(aMapNaviListener);
        }
    }

    @Override
    public AMapNavi getAMapNavi() {
        return getNavi();
    }
}
