package com.iflytek.cloud;

/**
 * Stand-in for iFlytek MSC's IdentityResult: one JSON result of the voiceprint engine.
 */
public class IdentityResult {
    private final String resultString;

    public IdentityResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
