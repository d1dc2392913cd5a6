package com.jalnera.speech.asr;

import java.util.Map;

/**
 * Sends a request's params to the recognizer.
 */
public interface AsrSender {

    void send(Map<String, Object> params);
}
