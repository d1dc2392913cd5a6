/*
 * Callback for an audio source: a start notice, blocks of 16-bit samples, and integer status
 * codes.
 */
package com.alibaba.idst.nls.internal.c;

public interface AudioCallback {
    public void onStart();

    public void onData(short[] data);

    public void onStatus(int status);
}
