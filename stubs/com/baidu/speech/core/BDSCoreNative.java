package com.baidu.speech.core;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the native speech core library behind BDSCoreJniInterface's native methods
 * initCoreSDK and Post (JNI). There is no speech engine: it hands out core handles, and answers
 * each message posted to one of them by sending the listener a copy of it (name and parameters).
 */
final class BDSCoreNative {

    private static final Set<String> handles = new HashSet<String>();
    private static int created;

    // A core needs init parameters; without them there is no handle.
    static synchronized String initCoreSDK(String initParams) {
        if (initParams == null) {
            return null;
        }
        String handle = "core" + (++created);
        handles.add(handle);
        return handle;
    }

    // -1 for a handle this core never gave out, else 0.
    static int Post(c message, String handle, WeakReference<BDSSDKLoader.a_2> listener) {
        synchronized (BDSCoreNative.class) {
            if (!handles.contains(handle)) {
                return -1;
            }
        }
        BDSSDKLoader.a_2 target = listener == null ? null : listener.get();
        if (target != null) {
            c event = new c();
            event.name = message.name;
            event.params.putAll(message.params);
            target.onCoreEvent(event);
        }
        return 0;
    }
}
