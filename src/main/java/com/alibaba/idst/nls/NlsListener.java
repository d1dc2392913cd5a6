package com.alibaba.idst.nls;

import java.io.Serializable;

/**
 * Results handed to the listener; BaseConnector carries them in a Bundle, so both are Serializable.
 */
public interface NlsListener {

    class RecognizedResult implements Serializable {
    }

    class TtsResult implements Serializable {
    }
}
