/*
 * Operations shared by NaviController and NaviService and used by NaviManager: configure with
 * init, install a processor through a factory, stop or release navigation, reach the TTS player
 * and navigator, and add or remove SDK listeners.
 */
package com.jalnera.map.api.navi.base;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.jalnera.map.api.navi.NaviConfig;
import com.jalnera.map.api.tts.TtsEngine;

public interface NaviControl {
    void init(NaviConfig config);
    void setProcessorFactory(NaviProcessorFactory factory);
    void stopNavi();
    void release();
    TtsEngine getTtsPlayer();
    void addListener(AMapNaviListener listener);
    void removeListener(AMapNaviListener listener);
    AMapNavi getAMapNavi();
}
