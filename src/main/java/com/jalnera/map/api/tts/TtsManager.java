package com.jalnera.map.api.tts;

import android.content.Context;

import com.jalnera.map.api.navi.base.NaviListenerAdapter;

/**
 * Speaks the navigation's guidance texts through the engine chosen in init. There is no iFlytek
 * TTS engine here, so IFLYTTS speaks through the system engine like SYSTEMTTS; NONETTS is silent.
 */
public class TtsManager extends NaviListenerAdapter {
    private static volatile TtsManager instance;
    private final Context mContext;
    private TtsEngine ttsPlayer;

    private TtsManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static TtsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TtsManager.class) {
                if (instance == null) {
                    instance = new TtsManager(context);
                }
            }
        }
        return instance;
    }

    public void init(TTSType ttsType) {
        ttsPlayer = ttsType == TTSType.NONETTS ? NoneTts.getInstance() : SystemTts.getInstance(mContext);
        ttsPlayer.init();
    }

    public TtsEngine getTtsPlayer() {
        return ttsPlayer;
    }

    public void destroy() {
        if (ttsPlayer != null) {
            ttsPlayer.destroy();
            ttsPlayer = null;
        }
        instance = null;
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        speak(text);
    }

    @Override
    public void onGetNavigationText(String text) {
        speak(text);
    }

    private void speak(String text) {
        if (ttsPlayer != null) {
            ttsPlayer.speak(text);
        }
    }
}
