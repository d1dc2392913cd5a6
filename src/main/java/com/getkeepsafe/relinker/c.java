package com.getkeepsafe.relinker;

import android.content.Context;

/**
 * Loads one native library for b_2 and tells the listener how it went.
 */
public class c {

    /**
     * Without a listener a failure is thrown to the caller.
     */
    public void a(Context context, String library, String version, b_2.c listener) {
        try {
            System.loadLibrary(library);
        } catch (UnsatisfiedLinkError e) {
            if (listener == null) {
                throw e;
            }
            listener.s(e);
            return;
        }
        if (listener != null) {
            listener.zV();
        }
    }
}
