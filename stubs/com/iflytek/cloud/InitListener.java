package com.iflytek.cloud;

/**
 * Stand-in for iFlytek MSC's InitListener (the SDK is a vendor download with native code): told
 * the result of creating an engine, 0 meaning ready.
 */
public interface InitListener {
    void onInit(int code);
}
