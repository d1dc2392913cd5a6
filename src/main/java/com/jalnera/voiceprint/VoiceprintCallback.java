/*
 * Receives voiceprint prompts, results and error types, and supplies the comparison auth id.
 */
package com.jalnera.voiceprint;

public interface VoiceprintCallback {

    void onPasswordReady(int index, String password);

    void onEnrollSuccess();

    void onVerifySuccess();

    void onError(int type);

    /**
     * 返回比对模式下使用的auth_id
     */
    String getAuthId();

}
