/*
 * Wraps a string-keyed map of recognition parameters; getValues returns the live map, so callers
 * edit it in place.
 */
package com.jalnera.speech.asr;

import java.util.HashMap;
import java.util.Map;

public class AsrParams {

    private Map<String, Object> values = new HashMap<>();

    /**
     * 识别参数键值对
     */
    public Map<String, Object> getValues() {
        return values;
    }
}
