/*
 * Receives BaseConnector callbacks on the main looper: status 2 results go to onTts and all other
 * statuses go to onRecognized.
 */
package com.alibaba.idst.nls.internal.connector;

import com.alibaba.idst.nls.NlsListener;

public interface ResultListener {
    void onRecognized(NlsListener.RecognizedResult result, int status, String id);

    void onTts(NlsListener.TtsResult result, int status, String id);

    void onStart();

    void onEnd();
}
