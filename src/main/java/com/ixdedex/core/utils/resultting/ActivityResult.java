/*
 * Immutable pair of a result code and the returned Intent. The Intent is null when the started
 * screen set no data.
 */
package com.ixdedex.core.utils.resultting;

import android.content.Intent;

/**
 * 一次 startActivityForResult 的结果
 */
public class ActivityResult {
    private final int resultCode;
    private final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
