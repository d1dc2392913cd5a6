/*
 * Holds the TTS engine type and an integer navigation type that the controller and processor
 * factories read; both are set only in the constructor.
 */
package com.jalnera.map.api.navi;

import com.jalnera.map.api.tts.TTSType;

public final class NaviConfig {
    private TTSType ttsType;
    private int naviType;

    public TTSType getTtsType() {
        return ttsType;
    }

    public int getNaviType(){
        return naviType;
    }

    public NaviConfig(TTSType ttsType,int naviType) {
        this.ttsType = ttsType;
        this.naviType = naviType;
    }
}
