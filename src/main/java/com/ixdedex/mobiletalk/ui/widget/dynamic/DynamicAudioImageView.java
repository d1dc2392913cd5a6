/*
 * Shows an image with an audio overlay: a play control, a seek bar, and elapsed and total time. It
 * drives the shared AudioPlayer singleton. setAudioInfo supplies the url, the starting percent and
 * the length. A single tap goes through togglePlayback, which turns the bar's percent into a start
 * offset in milliseconds, and the PlayerListener callbacks then move the bar, the time text and
 * the control icon. Dragging the bar pauses playback, and onProgressChanged releases the player
 * and restarts from the chosen percent. curType, set from XML or setCurType, decides whether the
 * controls are shown. Because the player is shared, detaching any one view releases it for all
 * views.
 */
package com.ixdedex.mobiletalk.ui.widget.dynamic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixdedex.media.audio.player.AudioPlayer;
import com.ixdedex.media.audio.player.callback.PlayerListener;
import com.ixdedex.mobiletalk.AppStyles;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.ui.activity.dynamic.base.DynamicTouchListener;
import com.ixdedex.mobiletalk.ui.activity.dynamic.base.GestureTouchListener;
import com.ixdedex.mobiletalk.ui.widget.AudioSeekBar;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;

import java.io.File;

/**
 * 语音 view
 */

public class DynamicAudioImageView extends RelativeLayout implements PlayerListener, DynamicTouchListener, AudioSeekBar.OnProgressChangedListener {
    private ImageView imageView;
    private ImageView controllerView;
    private AudioSeekBar seekBar;
    private AppCompatTextView startTimeView;
    private AppCompatTextView endTimeView;

    private String url;
    /**
     * 0 leaves the layout as inflated. 1 hides every playback control and turns taps into
     * callback-only events. 2 loads the background as the image and shows the controls. 3 only
     * shows the controls.
     */
    private int curType;
    /**
     * The placeholder shown while images load. The XML attribute at index 0 can override it.
     */
    private int background = R.mipmap.bac_dynamic_audio_iamge;
    /**
     * The length in milliseconds, never below 1000 after setAudioInfo. togglePlayback and the
     * completion text use it.
     */
    private int mDuration;
    /**
     * The position in milliseconds at the last elapsed-time text update. onPlaying uses it to
     * redraw the text only after playback moves more than 500 ms on.
     */
    private int lastPosition;

    /**
     * dynamic 回调
     */
    private DynamicTouchListener clickCallback;

    /**
     * 进度变化回调
     */
    private OnProgressListener progressListener;


    public DynamicAudioImageView(Context context) {
        this(context, null);
    }

    public DynamicAudioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public DynamicAudioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The styleable indices are read by position: 0 is the background resource and 1 is
            // the type. Missing attributes keep the field defaults.
            TypedArray attributes = context.obtainStyledAttributes(attrs, AppStyles.DynamicAudioImageStyle.DynamicAudioImageView);
            curType = attributes.getInteger(1, curType);
            background = attributes.getResourceId(0, background);
            attributes.recycle();
        }
        LayoutInflater.from(context).inflate(R.layout.layout_dynamic_audio_view, this);
        imageView = findViewById(R.id.iv_image);
        controllerView = findViewById(R.id.iv_controller);
        startTimeView = findViewById(R.id.tv_audio_start);
        endTimeView = findViewById(R.id.tv_audio_end);
        seekBar = findViewById(R.id.audio_seek_bar);
        // The max stays 0 until setAudioInfo sets it to 100, after which bar progress is a
        // percentage.
        seekBar.setMin(0);
        seekBar.setMax(0.0F);
        seekBar.setTrackColor(Color.WHITE);
        seekBar.setSecondTrackColor(Color.parseColor("#74c3fd"));
        seekBar.setTrackSize(ResourceUtils.dp2px(1));
        seekBar.setSecondTrackSize(ResourceUtils.dp2px(1));
        seekBar.setThumbRadius(ResourceUtils.dp2px(5));
        seekBar.setThumbRadiusOnDragging(ResourceUtils.dp2px(8));
        seekBar.setOnProgressChangedListener(this);
        // Type 0 skips applyCurType, so the inflated visibility is kept.
        if (curType != 0) {
            applyCurType();
        }
        // This view is passed as its own gesture listener, so taps reach onSingleTap, onDoubleTap
        // and onLongPress here. Those methods forward to clickCallback.
        setOnTouchListener(new GestureTouchListener(getContext(), this, this));
    }


    /**
     * clickCallback receives every gesture this view handles, including taps that also toggle
     * playback.
     */
    public void setMultiClickCallBack(DynamicTouchListener listener) {
        this.clickCallback = listener;
    }


    /**
     * 设置图片
     */
    public void setImageSource(String imageUrl) {
        // The placeholder is the background resource, whichever of the three source overloads is
        // used.
        Glide.with(this).load(imageUrl).apply(RequestOptions.placeholderOf(background)).into(imageView);
    }

    public void setImageSource(Drawable drawable) {
        Glide.with(this).load(drawable).apply(RequestOptions.placeholderOf(background)).into(imageView);
    }

    public void setImageSource(File file) {
        Glide.with(this).load(file).apply(RequestOptions.placeholderOf(background)).into(imageView);
    }

    public void setCurType(int type) {
        this.curType = type;
        applyCurType();
    }


    /**
     * 根据类型来设置控件
     */
    private void applyCurType() {
        switch (curType) {
            case 1:
                controllerView.setVisibility(GONE);
                startTimeView.setVisibility(GONE);
                endTimeView.setVisibility(GONE);
                seekBar.setVisibility(GONE);
                break;
            case 2:
                // Type 2 loads the background resource itself as the image, then falls through so
                // its controls are shown exactly as for type 3.
                Glide.with(this).load(background).apply(RequestOptions.placeholderOf(background)).into(imageView);
                // falls through to show the playback controls
            case 3:
                controllerView.setVisibility(VISIBLE);
                startTimeView.setVisibility(VISIBLE);
                endTimeView.setVisibility(VISIBLE);
                seekBar.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Resolves the resource id to a Drawable and passes it to View.setBackground. It does not
     * change the image placeholder field.
     */
    public void setBackground(int res) {
        this.setBackground(ResourceUtils.getDrawable(res));
    }

    public void setTrackColor(int color) {
        seekBar.setTrackColor(color);
    }

    public void setSecondTrackColor(int color) {
        seekBar.setSecondTrackColor(color);
    }

    public void setTextColor(int color){
        startTimeView.setTextColor(color);
        endTimeView.setTextColor(color);
    }

    /**
     * 设置音频配置
     *
     * @param url      语音地址
     * @param progress 当前进度 0-100
     * @param duration 音频总长度 单位ms
     */
    public void setAudioInfo(String url, int progress, int duration) {
        this.url = url;
        // Shorter lengths are clamped to one second, so the total reads at least 00:01. For
        // example, progress 50 with duration 60000 shows 00:30 elapsed and 01:00 total.
        if (duration < 1000) {
            duration = 1000;
        }
        seekBar.setProgress(progress);
        endTimeView.setText(formatTime(duration / 1000));
        startTimeView.setText(formatTime(seekBar.getProgress() * duration / 100 / 1000));
        // The max becomes 100 only after the progress is set, and from then on the bar works in
        // percent.
        seekBar.setMax(100.0F);
        mDuration = duration;
    }



    /**
     * 时间换算
     *
     * @param time 时间 单位s
     * @return 00:00:00
     */
    private String formatTime(@IntRange(from = 0) int time) {
        // Splits whole seconds into parts, adding an hour field only when it is non-zero and
        // padding each field to two digits. For example, 65 gives "01:05" and 3725 gives
        // "01:02:05".
        int hour = time / 3600;
        int minutes = (time % 3600) / 60;
        int second = (time % 3600) % 60;
        StringBuilder builder = new StringBuilder();
        if (hour > 0) {
            if (hour < 10) {
                builder.append('0');
            }
            builder.append(hour).append(':');
        }
        if (minutes < 10) {
            builder.append("0");
        }
        builder.append(minutes).append(':');
        if (second < 10) {
            builder.append('0');
        }
        builder.append(second);
        return builder.toString();
    }


    @Override
    public void onSpeedChanged(AudioSeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onProgressUpdated(AudioSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
        // Only drags the user makes pause playback. Progress set by the player's own updates
        // passes through.
        if (fromUser && AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().pause();
        }
    }

    @Override
    public void onProgressChanged(AudioSeekBar seekBar, int progress, float progressFloat) {
        AppLogger.debug("progress = " + progress);
        // Releases the player first, so togglePlayback starts a fresh play from the new percent
        // instead of resuming.
        AudioPlayer.getInstance().release();
        AppLogger.debug("" + mDuration * progress / 100);
        togglePlayback(progress);
    }


    @Override
    public void onProgressSettled(AudioSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {

    }

    public void play(int position) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AudioPlayer.getInstance().play(url, this, position);
    }

    /**
     * Turns a percent into a start offset and decides between pausing and playing.
     */
    private void togglePlayback(float progress) {
        int seekMs = 0;
        // Percents of 95 or more start from zero, and 100 also resets the bar. For example, with
        // mDuration 20000, progress 50 seeks to 10000 ms, while 96 starts at 0.
        if (progress < 95) {
            seekMs = Math.round(mDuration * progress / 100);
        }

        if (progress == 100) {
            seekBar.setProgress(0.0F);
        } else {
            seekBar.setProgress(progress);
        }
        seekBar.invalidate();
        AppLogger.info("playAudio seekTo = " + seekMs);
        try {
            // If this url is already loaded, playback is paused when playing and resumed from
            // seekMs otherwise. A different url is simply played. A null url makes equals throw,
            // the catch falls back to play, and play returns at once on an empty url.
            if (url.equals(AudioPlayer.getInstance().getPlayingUrl())) {
                if (AudioPlayer.getInstance().isPlaying()) {
                    AudioPlayer.getInstance().pause();
                    AppLogger.debug("AudioView onClick pause");
                } else {
                    play(seekMs);
                    AppLogger.debug("AudioView onClick equals play");
                }
            } else {
                play(seekMs);
                AppLogger.debug("AudioView onClick not equals play");
            }
        } catch (Exception e) {
            AppLogger.debug("AudioView onClick Exception " + e.getLocalizedMessage());
            play(seekMs);
        }
    }

    @Override
    public void onPlayerStart(int duration) {
        AppLogger.debug("onAudioPlayerStart duration =" + duration);
        // A reported duration of 0 means the file cannot be played, so the view warns and releases
        // the player without touching the views.
        if (duration == 0) {
            ToastUtils.showWarning("无法播放此语音");
            AudioPlayer.getInstance().release();
            return;
        }
        AppLogger.debug("onAudioPlayerStart progress =" + seekBar.getProgress());
        // Hides the play control while audio runs and resets lastPosition so the elapsed text
        // updates on the first tick. The text is seeded from the bar percent of the player's
        // duration.
        controllerView.setVisibility(GONE);
        lastPosition = 0;
        startTimeView.setText(formatTime(seekBar.getProgress() * duration / 100 / 1000));
    }

    @Override
    public void onPlayerPrepared() {
        // Shows the play control once the player reports it is prepared.
        controllerView.setVisibility(VISIBLE);
        AppLogger.debug("mDuration = ============" + seekBar.getProgress());
    }

    @Override
    public void onPlayerCompleted() {
        // Sets the bar to 100, which makes the next tap go through togglePlayback's reset and
        // replay from the start.
        seekBar.setProgress(100.0F);
        controllerView.setVisibility(VISIBLE);
        if (progressListener != null) {
            progressListener.onProgress(100.0F);
        }
        startTimeView.setText(formatTime(mDuration / 1000));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pauseIfPlaying();
        releasePlayer();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Shows the play control again only when something was actually playing.
     */
    public void pauseIfPlaying() {
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().pause();
            controllerView.setVisibility(VISIBLE);
        }
    }

    public void releasePlayer() {
        AudioPlayer.getInstance().release();
    }


    @Override
    public void onPlaying(int currentPosition, int duration) {
        AppLogger.debug("onAudioPlaying currentPosition =" + currentPosition + "   " + duration);
        // Float division gives the percent, for example 15000 of 60000 gives 25.
        float progress = currentPosition * 100f / duration;
        seekBar.setProgress(progress);
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
        // The elapsed text changes only once playback passes lastPosition by more than 500 ms, so
        // it redraws at most about twice per second.
        if (currentPosition > lastPosition + 500) {
            lastPosition = currentPosition;
            startTimeView.setText(formatTime(lastPosition / 1000));
        }
    }

    public void setOnProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public int getCurType() {
        return curType;
    }

    @Override
    public void onLongPress(View v, MotionEvent event) {
        if (clickCallback != null) {
            clickCallback.onLongPress(v, event);
        }
    }

    @Override
    public void onSingleTap(View v, MotionEvent event) {
        // Only taps on this view itself are handled. The callback always runs first, and type 1 or
        // an empty url stops here without playing.
        if (v == this) {
            if (clickCallback != null) {
                clickCallback.onSingleTap(v, event);
            }
            if (curType == 1) {
                return;
            }
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Audio from another url is paused first. The next check then sees nothing playing and
            // starts this view's url.
            if (!url.equals(AudioPlayer.getInstance().getPlayingUrl()) && AudioPlayer.getInstance().isPlaying()) {
                AudioPlayer.getInstance().pause();
            }
            if (AudioPlayer.getInstance().isPlaying()) {
                pauseIfPlaying();
                AppLogger.info("stop progress = " + seekBar.getProgress());
            } else {
                AppLogger.info("start progress = " + seekBar.getProgressFloat());
                togglePlayback(seekBar.getProgressFloat());
            }
        }
    }

    @Override
    public void onDoubleTap(View v, MotionEvent event) {
        if (clickCallback != null) {
            clickCallback.onDoubleTap(v, event);
        }
    }

    /**
     * Receives playback progress as a percent from 0 to 100, both during playback and at
     * completion.
     */
    public interface OnProgressListener {
        void onProgress(float progress);
    }
}
