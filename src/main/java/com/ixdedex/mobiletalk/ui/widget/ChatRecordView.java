/*
 * Hold-to-talk button: a long press starts AudioRecorder, the recorder's start callback launches a
 * timer thread that ticks every 100 ms, and the button text and a RecordDialog indicator follow
 * the finger. Touch events and recorder callbacks post codes 272 to 275 to mHandler, which updates
 * the dialog and delivers the result. Releasing inside the button after at least 800 ms delivers
 * the file through RecordFinishListener, releasing outside cancels it, a shorter hold shows a
 * too-short notice, and recording ends on its own at 120000 ms. The recording, timerThread and
 * mTime fields are shared between the timer thread and the touch and handler code, and are
 * volatile.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.ixdedex.core.utils.StorageUtils;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.AppLogger;

/**
 * 语音录制按钮
 */
@SuppressLint("AppCompatCustomView")
public class ChatRecordView extends Button implements AudioRecorder.RecordListener {
    private AudioRecorder recorder;
    /**
     * Button state, changed only through setState: 1 idle, 2 held inside so release sends, 3
     * finger outside so release cancels.
     */
    private int mCurState = 1;
    /**
     * Elapsed milliseconds, raised by the timer thread in steps of 100 and zeroed by reset.
     */
    private volatile int mTime;
    private volatile boolean recording = false;
    /**
     * Marks the one live timer thread; reset nulls it, so an older thread leaves its loop and its
     * ticks are ignored.
     */
    private volatile Thread timerThread;
    /**
     * Set by the long press; a release without it is treated as a plain tap.
     */
    private boolean longPressed;
    private RecordDialog indicator;
    private RecordFinishListener finishListener;


    public ChatRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new RecordDialog(context);
        recorder = new AudioRecorder(StorageUtils.getDirectory(IxdedexApp.getContext(), 3));
        recorder.setListener(this);
        setOnLongClickListener(v -> onLongPress(v));
    }

    public ChatRecordView(Context context) {
        this(context, null);
    }

    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // The loop ends once recording is false or timerThread no longer points at this
            // thread; the inner identity check stops a replaced thread from adding time.
            while (recording && Thread.currentThread() == timerThread) {
                try {
                    Thread.sleep(100);
                    if (Thread.currentThread() == timerThread) {
                        mTime += 100;
                    }
                    // Each tick carries its sending thread so the handler can drop ticks from a
                    // replaced thread.
                    mHandler.obtainMessage(273, Thread.currentThread()).sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private boolean onLongPress(View v) {
        longPressed = true;
        recorder.startRecording();
        return false;
    }

    public void setAudioFinishRecorderListener(RecordFinishListener listener) {
        this.finishListener = listener;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Recorder has started: show the indicator, mark recording and start a new timer
                // thread.
                case 272:
                    indicator.show();
                    recording = true;
                    timerThread = new Thread(timerTask);
                    timerThread.start();
                    break;
                case 273:
                    if (msg.obj != timerThread) {
                        break;
                    }
                    indicator.updateVolume(mCurState, recorder.getVolume(7));
                    // At 120000 ms (1200 ticks of 100 ms) the take ends automatically: reset stops
                    // the timer, and the recorder is released and delivered as on a normal
                    // release.
                    if (mTime >= 120000) {
                        reset();
                        indicator.dismiss();
                        recorder.release();
                        if (finishListener != null) {
                            AppLogger.debug(recorder.getDuration() + "-------" + mTime);
                            finishListener.onFinish(recorder.getDuration(), recorder.getOutputPath());
                        }
                    }
                    break;
                // Posted 1300 ms after a too-short release, so the notice stays visible that long.
                case 274:
                    indicator.dismiss();
                    break;
                // Posted 100 ms after a release inside the button; the recorder is released before
                // its duration and path are read.
                case 275:
                    recorder.release();

                    if (finishListener != null) {
                        AppLogger.debug(recorder.getDuration() + "-------" + mTime);
                        finishListener.onFinish(recorder.getDuration(), recorder.getOutputPath());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRecordStarted() {
        mHandler.sendEmptyMessage(272);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int moveX = (int) event.getX();
        int moveY = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Set on touch-down so move events track the finger before the recorder's start
                // callback arrives.
                recording = true;
                setState(2);
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    if (isOutOfBounds(moveX, moveY)) {
                        setState(3);
                    } else {
                        setState(2);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Without a long press this was a tap: clear state and let Button handle the
                // release.
                if (!longPressed) {
                    reset();
                    return super.onTouchEvent(event);
                }
                // A hold under 800 ms, or one with recording off, is cancelled; e.g. release at
                // mTime 700 cancels, while at 800 the take is sent or cancelled by the current
                // state.
                if (!recording || mTime < 800) {
                    indicator.showTooShortState();
                    recorder.cancel();
                    mHandler.sendEmptyMessageDelayed(274, 1300);
                } else {
                    if (mCurState == 2) {
                        indicator.dismiss();
                        mHandler.sendEmptyMessageDelayed(275, 100);
                    } else if (mCurState == 3) {
                        indicator.dismiss();
                        recorder.cancel();
                    }
                }
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture discards any recording that a long press started.
                if (longPressed) {
                    indicator.dismiss();
                    recorder.cancel();
                }
                reset();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 重置按钮和录音状态
     */
    private void reset() {
        recording = false;
        timerThread = null;
        longPressed = false;
        setState(1);
        mTime = 0;
    }

    /**
     * 判断手指移动是否在按钮之外
     */
    private boolean isOutOfBounds(int moveX, int moveY) {
        // Horizontal bounds are exact, but 50 px of slack is allowed above and below; with height
        // 100, y of -40 or 140 is still inside and y of 151 is outside.
        if ((moveX < 0 || moveX > getWidth())
                || (moveY < -50 || moveY > getHeight() + 50)) {
            return true;
        }
        return false;
    }

    /**
     * 设置按钮状态
     */
    private void setState(int state) {
        // Acts only on a change, so repeated move events in one state don't reset the text or the
        // indicator; state 2 updates the indicator only while recording.
        if (mCurState != state) {
            mCurState = state;
            switch (state) {
                case 1:
                    setText(R.string.chat_record_press);
                    break;
                case 2:
                    setText(R.string.chat_record_release_send);
                    if (recording) {
                        indicator.showCancelState();
                    }
                    break;
                case 3:
                    setText(R.string.chat_record_release_cancel);
                    indicator.showReleaseToCancelState();
                    break;
            }
        }
    }

    public interface RecordFinishListener {
        void onFinish(int time, String filePath);
    }
}
