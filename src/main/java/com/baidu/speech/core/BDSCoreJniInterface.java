/*
 * Wraps a native speech core behind a handle string. ab passes the init parameters to
 * BDSCoreNative.initCoreSDK; if the handle it returns is non-empty, ab builds an instance that
 * holds the handle and registers it in a static map of weak references. a(c) posts parameters to
 * the native core together with that handle and the listener reference. The listener reference
 * stays null until a(a_2) is called, and bW reports whether a handle is held.
 */
package com.baidu.speech.core;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BDSCoreJniInterface implements BDSSDKLoader.b_2
{
    /**
     * nb is passed through as is, so it is null here if no listener has been set yet.
     */
    private int Post(c coreParams, String handle) { return BDSCoreNative.Post(coreParams, handle, nb); }
    
    // Keeps a weak reference to every created instance, keyed by its core handle.
    private static void a(final String key, final BDSCoreJniInterface bdsCoreJniInterface) {
        final WeakReference<BDSCoreJniInterface> weakReference = new WeakReference<BDSCoreJniInterface>(bdsCoreJniInterface);
        // HashMap is not synchronized, so this lock keeps concurrent ab calls from corrupting the
        // shared map.
        synchronized (BDSCoreJniInterface.nd) {
            // A handle that is already present replaces the earlier entry.
            BDSCoreJniInterface.nd.put(key, weakReference);
        }
    }
    
    // Returns null when the native core could not be initialized.
    public static BDSCoreJniInterface ab(final String s) {
        final String initCoreSDK = initCoreSDK(s);
        BDSCoreJniInterface instance;
        // A null handle and an empty handle are both treated as failure.
        if (initCoreSDK == null || initCoreSDK.length() <= 0) {
            instance = null;
        }
        else {
            instance = new BDSCoreJniInterface();
            instance.nc = initCoreSDK;
            a(initCoreSDK, instance);
        }
        return instance;
    }
    
    private static String initCoreSDK(final String initParams) { return BDSCoreNative.initCoreSDK(initParams); }
    
    private static HashMap<String, WeakReference<BDSCoreJniInterface>> nd = new HashMap<String, WeakReference<BDSCoreJniInterface>>();
    private WeakReference<BDSSDKLoader.a_2> nb;
    private String nc;
    
    @Override
    public int a(final c coreParams) {
        return this.Post(coreParams, this.nc);
    }
    
    @Override
    public void a(final BDSSDKLoader.a_2 coreListener) {
        // A weak reference does not keep the listener alive, so the listener can be collected
        // while this object still exists.
        this.nb = new WeakReference<BDSSDKLoader.a_2>(coreListener);
    }
    
    @Override
    public boolean bW() {
        return this.nc != null && this.nc.length() > 0;
    }
}
