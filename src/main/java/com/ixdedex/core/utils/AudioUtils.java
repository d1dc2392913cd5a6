/*
 * Probes the microphone by opening a 16 kHz mono 16-bit AudioRecord, starting it and reading one
 * buffer. It returns false at the first step that fails, and any recorder that was created is
 * stopped if it is recording and then released.
 */
package com.ixdedex.core.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioUtils {
    private static final int SAMPLE_RATE = 16000;

    /**
     * 试录一段，判断麦克风能否录音（无权限或被占用时返回 false）
     */
    public static boolean canRecord() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code when these parameters are not supported,
        // so no recorder is created.
        if (bufferSize <= 0) {
            return false;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // The constructor can leave the recorder uninitialized instead of throwing, so the
            // state must be checked before starting.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            // read returns a negative error code on failure and a count of zero or more on
            // success.
            return record.read(new byte[bufferSize], 0, bufferSize) >= 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (record != null) {
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    record.stop();
                }
                record.release();
            }
        }
    }
}
