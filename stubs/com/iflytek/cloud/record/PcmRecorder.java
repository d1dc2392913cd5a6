package com.iflytek.cloud.record;

import com.iflytek.cloud.SpeechError;

import java.util.Arrays;

/**
 * Stand-in for iFlytek MSC's PcmRecorder, the microphone (a device). It "hears" what the host set
 * with setSource (16-bit little-endian mono PCM at the recorder's rate; nothing set is silence)
 * and hands all of it to the listener, in buffers of the recorder's interval, when recording
 * starts.
 */
public class PcmRecorder {
    private static byte[] source = new byte[0];

    private final int bufferSize;
    private PcmRecordListener listener;

    public static void setSource(byte[] pcm) {
        source = pcm == null ? new byte[0] : pcm;
    }

    public PcmRecorder(int sampleRate, int intervalMs) {
        bufferSize = sampleRate * intervalMs / 1000 * 2;
    }

    public void startRecording(PcmRecordListener listener) throws SpeechError {
        this.listener = listener;
        listener.onRecordStarted(true);
        byte[] pcm = source;
        for (int offset = 0; offset < pcm.length; offset += bufferSize) {
            byte[] buffer = Arrays.copyOfRange(pcm, offset, Math.min(pcm.length, offset + bufferSize));
            listener.onRecordBuffer(buffer, 0, buffer.length);
        }
    }

    public void stopRecord(boolean release) {
        if (listener != null && release) {
            listener.onRecordReleased();
            listener = null;
        }
    }

    public interface PcmRecordListener {
        void onRecordStarted(boolean success);

        void onRecordReleased();

        void onRecordBuffer(byte[] data, int offset, int length);

        void onError(SpeechError error);
    }
}
