package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Stand-in for iFlytek MSC's IdentityListener: receives the voiceprint engine's JSON results and
 * errors on the main thread.
 */
public interface IdentityListener {
    void onResult(IdentityResult result, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
