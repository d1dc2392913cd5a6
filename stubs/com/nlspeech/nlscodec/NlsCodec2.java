package com.nlspeech.nlscodec;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the native NLS speech codec (libztcodec2, JNI; CodecLoader tries to load it).
 * No real codec: an encoder packs a frame of 320 16-bit samples, from the given offset, into 80
 * bytes, the high byte of every fourth sample. Handles are numbers it gives out; 0 is none.
 */
public class NlsCodec2 {

    private static final int FRAME_SAMPLES = 320;
    private static NlsCodec2 instance;

    private final Set<Long> encoders = new HashSet<Long>();
    private final Set<Long> decoders = new HashSet<Long>();
    private long lastHandle;

    public static synchronized NlsCodec2 getInstance() {
        if (instance == null) {
            instance = new NlsCodec2();
        }
        return instance;
    }

    public boolean isAvailable() {
        return true;
    }

    public synchronized long createEncoder() {
        encoders.add(++lastHandle);
        return lastHandle;
    }

    public synchronized long createDecoder() {
        decoders.add(++lastHandle);
        return lastHandle;
    }

    // Returns the number of bytes written to out, 0 for an unknown encoder.
    public synchronized int encode(long encoder, short[] pcm, int offset, byte[] out) {
        if (!encoders.contains(encoder)) {
            return 0;
        }
        int written = 0;
        int end = Math.min(pcm.length, offset + FRAME_SAMPLES);
        for (int i = offset; i < end && written < out.length; i += 4) {
            out[written++] = (byte) (pcm[i] >> 8);
        }
        return written;
    }

    public synchronized void destroyEncoder(long encoder) {
        encoders.remove(encoder);
    }

    public synchronized void destroyDecoder(long decoder) {
        decoders.remove(decoder);
    }
}
