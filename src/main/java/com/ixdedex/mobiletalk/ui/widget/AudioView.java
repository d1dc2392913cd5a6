/*
 * A horizontal bar with a seek bar and a time label that plays one url through the shared
 * AudioPlayer singleton and reports progress as a percentage. Player callbacks (onPlaying,
 * onPlayerCompleted) move the seek bar. When the user drags, playback pauses and a RuleView is
 * attached as a floating window through WindowManager. When the drag ends, onProgressChanged
 * removes that window, releases the player and hands the chosen percentage to togglePlayback,
 * which plays from the matching position. setUrl and setDuration must be called before playback,
 * because play returns without a url and positions are computed from mDuration.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdedex.media.audio.player.AudioPlayer;
import com.ixdedex.media.audio.player.callback.PlayerListener;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.DeviceUtils;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;

public class AudioView extends LinearLayout implements PlayerListener,
        AudioSeekBar.OnProgressChangedListener,
        RuleView.OnValueChangedListener {

    private Paint mPaint;
    private TextView timeView;
    private int mDuration;
    private AudioSeekBar seekBar;
    private RuleView ruleView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams windowParams;
    /**
     * Reused buffer for getLocationOnScreen, refilled each time the rule popup is shown, so drags
     * allocate nothing.
     */
    private int[] screenLocation = new int[2];
    private String url;
    private ProgressListener progressListener;

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        // Both the seek bar and the rule view start with a range of 0 to 0 until setDuration
        // supplies a real maximum.
        seekBar = new AudioSeekBar(context.getApplicationContext());
        seekBar.setMin(0);
        seekBar.setMax(0);
        seekBar.setTrackColor(Color.WHITE);
        seekBar.setSecondTrackColor(Color.parseColor("#74c3fd"));
        seekBar.setTrackSize(ResourceUtils.dp2px(3));
        seekBar.setSecondTrackSize(ResourceUtils.dp2px(3));
        seekBar.setThumbRadius(ResourceUtils.dp2px(7));
        seekBar.setThumbRadiusOnDragging(ResourceUtils.dp2px(10));

        LayoutParams param0 = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        param0.weight = 1;
        addView(seekBar, param0);
        timeView = new TextView(context);
        timeView.setText("00:00");
        timeView.setTextColor(Color.WHITE);
        timeView.setTextSize(12);
        timeView.setGravity(Gravity.CENTER);

        LayoutParams param1 = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        param1.rightMargin = ResourceUtils.dp2px(10);
        addView(timeView, param1);

        // Layout for the floating rule popup. START|TOP gravity makes x and y absolute offsets
        // from the screen's top-left corner. FLAG_NOT_TOUCH_MODAL lets touches outside the popup
        // reach the windows behind it.
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.START | Gravity.TOP;
        windowParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowParams.format = PixelFormat.TRANSLUCENT;
        ruleView = new RuleView(context);
        ruleView.setMinValue(0);
        ruleView.setMaxValue(0);
        // The rule view's visibility doubles as the record of whether it is attached to
        // mWindowManager. VISIBLE means added, and every removal path checks it and sets it back
        // to GONE.
        ruleView.setVisibility(GONE);
        seekBar.setOnProgressChangedListener(this);
        ruleView.setOnValueChangedListener(this);
        // Replaces any background with a filled rounded rectangle whose corner radius is 7dp.
        setRadius(ResourceUtils.dp2px(7));
    }

    public void setBackground(int backgroundResId) {
        setBackground(ResourceUtils.getDrawable(backgroundResId));
    }

    public void setProgress(float percentage) {
        seekBar.setProgress(percentage);
    }

    public void setTrackColor(int trackColor) {
        seekBar.setTrackColor(trackColor);
    }

    public void setSecondTrackColor(int secondTrackColor) {
        seekBar.setSecondTrackColor(secondTrackColor);
    }

    public void setTextColor(int textColor) {
        timeView.setTextColor(textColor);
    }

    /**
     * duration is in milliseconds; the label shows whole seconds. For example, 45300 becomes 45,
     * which shows as "00:45". Values under 1000 are raised to 1000 for the label only, so a short
     * clip shows "00:01" rather than "00:00", while mDuration keeps the real value.
     */
    public void setDuration(int duration) {
        seekBar.setMax(duration);
        ruleView.setMaxValue(duration);
        ruleView.setDuration(duration);
        mDuration = duration;
        if (duration < 1000) {
            duration = 1000;
        }
        timeView.setText(formatTime(duration / 1000));
    }

    public interface ProgressListener {
        void onProgress(float percentage);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The popup is a square half as wide as this view. It is recomputed on every layout so it
        // follows size changes.
        windowParams.width = getMeasuredWidth() / 2;
        windowParams.height = getMeasuredWidth() / 2;
        ruleView.setWidth(windowParams.width);
        ruleView.setHeight(windowParams.height);
    }

    private void setRadius(float radius) {
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(Color.parseColor("#1cabfd"));
        bgDrawable.setCornerRadius(radius);

        setBackground(bgDrawable);
    }

    @Override
    public void onProgressUpdated(AudioSeekBar seekBar, int progress, float progressFloat, boolean formUser) {
        if (progressListener != null) {
            progressListener.onProgress(progressFloat);
        }
        AppLogger.d("onProgressChanged fromUser = " + formUser + ",progress = " + progress);
        if (formUser) {
            if (AudioPlayer.getInstance().isPlaying()) {
                AudioPlayer.getInstance().pause();
            }
            // while dragging, show the rule popup below the view in the upper third of the screen, above it otherwise
            if (ruleView.getVisibility() == View.GONE) {
                ruleView.setVisibility(View.VISIBLE);
                getLocationOnScreen(screenLocation);
                // Offsetting by a quarter of the width centres the half-width popup over the view.
                // For example, a view at x=100 that is 400 wide puts a 200-wide popup at x=200,
                // with its centre at 300.
                windowParams.x = screenLocation[0] + (getMeasuredWidth() / 4);
                // A view in the upper third of the screen gets the popup below it, a third of its
                // height lower. Otherwise the popup goes above it, moved up by its own height
                // (width/2) plus the same gap. For example, top 1000, width 400 and height 60 give
                // y = 1000-200-20 = 780.
                if (screenLocation[1] < DeviceUtils.getScreenHeight() / 3) {
                    windowParams.y = screenLocation[1] + getMeasuredHeight() + getMeasuredHeight() / 3;
                } else {
                    windowParams.y = screenLocation[1] - (getMeasuredWidth() / 2) - getMeasuredHeight() / 3;
                }
                mWindowManager.addView(ruleView, windowParams);
            }
            ruleView.setCurrentValue(progress);
        }
    }

    @Override
    public void onValueChanged(float value) {

    }

    @Override
    public void onSpeedChanged(AudioSeekBar seekBar, int levelDiff, boolean toward) {
        ruleView.setSpeed(levelDiff);
    }

    @Override
    public void onProgressChanged(AudioSeekBar seekBar, int progress, float progressFloat) {
        try {
            if (ruleView.getVisibility() == View.VISIBLE) {
                ruleView.setVisibility(GONE);
                mWindowManager.removeView(ruleView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d("progress = " + progress);
        AudioPlayer.getInstance().release();
        AppLogger.d(mDuration * progress / 100 + "");
        togglePlayback(progress);
    }

    @Override
    public void onProgressSettled(AudioSeekBar seekBar, int progress, float progressFloat, boolean formUser) {

    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void play(int currentPosition) {
        // An empty or null url makes play a no-op. Passing this as the listener routes the player
        // callbacks back into this view.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AudioPlayer.getInstance().play(url, this, currentPosition);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The popup lives in its own window, so it must be removed here or it would stay on screen
        // after this view is gone.
        if (ruleView.getVisibility() == View.VISIBLE) {
            ruleView.setVisibility(GONE);
            mWindowManager.removeView(ruleView);
        }
        AppLogger.d("onDetachedFromWindow");
    }

    /**
     * Splits seconds into hours, minutes and seconds, always giving at least "MM:SS" and adding
     * "HH:" only when there are hours. For example, 75 gives "01:15", 3725 gives "01:02:05" and 0
     * gives "00:00".
     */
    private String formatTime(@IntRange(from = 0, to = 2 * 60) int seconds) {
        int h;
        int d;
        int s;
        int temp;
        StringBuilder sb = new StringBuilder();
        s = seconds % 60;
        temp = seconds / 60;
        if (temp > 0) {
            d = temp % 60;
            h = temp / 60;
            if (h > 0) {
                if (h < 10) {
                    sb.append('0');
                }
                sb.append(h).append(':');
            }
            if (d < 10) {
                sb.append("0");
            }
            sb.append(d).append(':');
        } else {
            sb.append("00").append(':');
        }
        if (s < 10) {
            sb.append('0');
        }
        sb.append(s);
        return sb.toString();
    }

    /**
     * progress is a percentage. Below 95 the start position is mDuration*progress/100, so 50 of
     * 20000 ms gives 10000. At 95 or more, playback restarts from 0. At 100 the seek bar is also
     * reset to 0. The same url toggles between pause and play. A different url, or any exception
     * while checking, plays from the computed position.
     */
    public void togglePlayback(float progress) {
        int currentPosition = 0;
        if (progress < 95) {
            currentPosition = Math.round((mDuration * progress) / 100);
        }
        if (progress == 100) {
            seekBar.setProgress(0);
        } else {
            seekBar.setProgress(progress);
        }
        seekBar.invalidate();
        try {
            if (url.equals(AudioPlayer.getInstance().getPlayingUrl())) {
                if (AudioPlayer.getInstance().isPlaying()) {
                    AudioPlayer.getInstance().pause();
                    AppLogger.d("AudioView onClick pause");
                } else {
                    play(currentPosition);
                    AppLogger.d("AudioView onClick equals play");
                }
            } else {
                play(currentPosition);
                AppLogger.d("AudioView onClick not equals play");
            }
        } catch (Exception e) {
            AppLogger.d("AudioView onClick Exception " + e.getLocalizedMessage());
            play(currentPosition);
        }
    }

    @Override
    public void onPlayerStart(int duration) {
        AppLogger.d("onAudioPlayerStart duration =" + duration);
        // A reported duration of 0 means nothing can be played, so the user is warned and the
        // player is released instead of updating the view.
        if (duration == 0) {
            ToastUtils.showWarning("无法播放此语音");
            AudioPlayer.getInstance().release();
            return;
        }
        AppLogger.d("onAudioPlayerStart max =" + seekBar.getMax());
        postInvalidate();
    }

    @Override
    public void onPlayerPrepared() {
        AppLogger.d("mDuration = ============" + seekBar.getProgress());
    }

    @Override
    public void onPlayerCompleted() {
        // Completion pins the bar at 100, so the next togglePlayback(100) resets it and restarts
        // from the beginning.
        seekBar.setProgress(100);
        if (progressListener != null) {
            progressListener.onProgress(100);
        }
        postInvalidate();
    }

    @Override
    public void onPlaying(int currentPosition, int totalPosition) {
        AppLogger.d("onAudioPlaying currentPosition =" + currentPosition + "   " + totalPosition);
        // Casting before dividing keeps the fraction. For example, 1500 of 6000 ms gives 25.0.
        seekBar.setProgress((float) (currentPosition * 100) / totalPosition);
        postInvalidate();
    }

    public void setOnProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
