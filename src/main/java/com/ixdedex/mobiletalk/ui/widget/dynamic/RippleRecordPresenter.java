/*
 * Drives one voice recording from a ripple view's gestures: onStartRecord starts the view
 * animation, the AudioRecorder and a one-second timer whose ticks report progress until the
 * maximum length forces a finish. Finish and cancel share the stopped flag, so only the first of
 * them for a recording stops the view, settles the recorder and notifies the callback. Disposing
 * the timer afterwards also resets the elapsed count to zero.
 */
package com.ixdedex.mobiletalk.ui.widget.dynamic;

import android.support.annotation.NonNull;

import com.ixdedex.mobiletalk.ui.widget.AudioRecorder;
import com.ixdedex.mobiletalk.ui.widget.RippleVoiceView;
import com.ixdedex.mobiletalk.util.AppLogger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.concurrent.TimeUnit;

public class RippleRecordPresenter implements RippleVoiceView.VoiceRecordListener {
    /**
     * Cleared at each start and set by the first finish or cancel, so a later tick or gesture
     * cannot settle the same recording twice.
     */
    private boolean stopped = false;
    /** 最小录音时长(秒) */
    private int minDuration;
    /** 最大录音时长(秒) */
    private int maxDuration;

    /** 已录制时长 */
    private long elapsedSeconds;

    private RippleVoiceView rippleView;
    private AudioRecorder recorder;

    private RecordCallback callback;

    private Disposable timer;

    public RippleRecordPresenter(RippleVoiceView rippleView, @NonNull AudioRecorder recorder) {
        this.recorder = recorder;
        this.rippleView = rippleView;
        reset();
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStartRecord() {
        stopped = false;
        if (rippleView != null) {
            rippleView.start();
        }
        recorder.startRecording();
        // Emits 0, 1, 2, … one second apart, the first at once; with maxDuration 60 the callback
        // sees 0 through 60 and the tick carrying 60 finishes. As maxDuration starts at 0, it must
        // be set before starting or the very first tick ends the recording.
        timer = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(new Action() {
                    @Override
                    public void run() {
                        reset();
                    }
                })
                .subscribe(this::onTick);
    }

    private void onTick(Long seconds) {
        elapsedSeconds = seconds;
        if (callback != null) {
            callback.onProgress((int) elapsedSeconds);
        }
        if (elapsedSeconds >= maxDuration) {
            onFinishRecord();
        }
    }

    private void reset() {
        elapsedSeconds = 0;
    }

    @Override
    public void onFinishRecord() {
        if (stopped) return;
        stopped = true;
        if (rippleView != null) {
            rippleView.stop();
        }
        // Checked before the timer is disposed below, because disposal runs reset() and zeroes the
        // count; e.g. minDuration 2 with a finish after tick 1 cancels the file.
        if (elapsedSeconds < minDuration) {
            recorder.cancel();
            if (callback != null) {
                callback.onRecordCancelled();
            }
        } else {
            recorder.release();
            if (callback != null) {
                int millis = recorder.getDuration();
                String filePath = recorder.getOutputPath();
                AppLogger.info("millis = " + millis + "filePath = " + filePath);
                callback.onRecordFinished(millis, filePath);
            }
        }
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
    }

    @Override
    public void onCancelRecord() {
        if (stopped) return;
        stopped = true;
        if (rippleView != null) {
            rippleView.stop();
        }
        AppLogger.info("onCancelRecord");
        recorder.cancel();
        if (callback != null) {
            callback.onRecordCancelled();
        }
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
    }

    public interface RecordCallback {
        void onProgress(int seconds);

        void onRecordFinished(int millis, String filePath);

        void onRecordCancelled();
    }
}
