/*
 * Decides on a background thread whether a normal and a fallback service may be used, and caches
 * both answers in static fields for five minutes. The caller that wins the checking flag does the
 * work. Callers arriving meanwhile are queued and get the same result. Each answer needs the
 * device id's XOR checksum to pass a modulus test and both codec singletons to report they are
 * available.
 */
package com.alibaba.idst.nls.internal;

import android.content.Context;

import com.alibaba.idst.nls.internal.b.CodecLoader;
import com.alibaba.idst.nls.internal.b.DeviceIdHelper;
import com.nlspeech.nlscodec.NlsCodec2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServiceStatusChecker {
    
    /**
     * Only the thread that sets this computes or reads the cache; it clears the flag when done.
     */
    private static AtomicBoolean checking = new AtomicBoolean(false);
    private static List<StatusListener> pendingListeners = new ArrayList<>();
    
    /**
     * Zero makes the first check compute rather than reuse the cache.
     */
    private static long lastCheckTime = 0;
    private static boolean serviceAvailable = true;
    private static boolean fallbackAvailable = false;
    
    /**
     * Runs on the check thread, not on the caller's thread.
     */
    public interface StatusListener {
        void onResult(boolean normalService, boolean fallbackService);
    }
    
    public static void check(StatusListener listener, Context context) {
        startCheck(listener, context);
    }
    
    public static boolean isServiceAvailable() {
        return serviceAvailable;
    }
    
    public static boolean isFallbackAvailable() {
        return fallbackAvailable;
    }
    
    private static void startCheck(StatusListener listener, Context context) {
        new Thread("ServiceStatusCheckerThread") {
            @Override
            public final void run() {
                NlsCodec2.getInstance();

                // A check is already running: queue the listener for its result
                if (!checking.compareAndSet(false, true)) {
                    synchronized (pendingListeners) {
                        if (listener != null) {
                            pendingListeners.add(listener);
                        }
                    }
                    return;
                }

                // Reuse the cached result for five minutes
                long now = System.currentTimeMillis();
                if (now - lastCheckTime < 5 * 60 * 1000L) {
                    if (listener != null) {
                        listener.onResult(serviceAvailable, fallbackAvailable);
                    }
                    checking.set(false);
                    return;
                }
                // Set before computing, so the five-minute window starts when this check begins.
                lastCheckTime = now;

                CheckConfig config = createConfig();
                String deviceId = DeviceIdHelper.getDeviceId(context);

                // If deviceId is null, getBytes throws and this empty array remains. The checksum
                // then stays 0, which passes any positive modulus.
                byte[] bytes = new byte[0];
                try {
                    bytes = deviceId.getBytes();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Bytes are signed and sign-extend, so the checksum can be negative: 1 ^ -1 gives
                // -2.
                int checksum = 0;
                int len = bytes.length;
                for (int i = 0; i < len; i++) {
                    checksum ^= bytes[i];
                }

                // With both moduli at 1 every checksum passes, so both flags come down to the two
                // codec checks and end up equal.
                serviceAvailable = isDivisible(checksum, config.serviceModulus) && NlsCodec2.getInstance().isAvailable()
                        && CodecLoader.getInstance().isAvailable();
                fallbackAvailable = isDivisible(checksum, config.fallbackModulus) && NlsCodec2.getInstance().isAvailable()
                        && CodecLoader.getInstance().isAvailable();

                if (listener != null) {
                    listener.onResult(serviceAvailable, fallbackAvailable);
                }

                // Queued listeners are told after the caller's listener, and the queue is then
                // emptied.
                synchronized (pendingListeners) {
                    for (StatusListener pending : pendingListeners) {
                        pending.onResult(serviceAvailable, fallbackAvailable);
                    }
                    pendingListeners.clear();
                }

                // Cleared only after notifying, so the next caller can run its own check.
                checking.set(false);
            }
        }.start();
    }
    
    // A negative divisor inverts the result; a zero divisor never matches
    private static boolean isDivisible(int value, int divisor) {
        if (divisor == 0) {
            return false;
        }
        // For value 6, divisor 3 gives true. With divisor -4, 6 % 4 is 2, so the false result is
        // inverted to true.
        boolean result = value % Math.abs(divisor) == 0;
        return divisor < 0 ? !result : result;
    }
    
    private static CheckConfig createConfig() {
        return new CheckConfig();
    }
    
    private static class CheckConfig {
        public int serviceModulus = 1;
        public int fallbackModulus = 1;
    }
}
