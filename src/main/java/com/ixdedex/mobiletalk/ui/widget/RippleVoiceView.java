/*
 * Draws fading rings around its first child and turns presses on that child into start, finish and
 * cancel calls on a listener. While animating, each draw paints the rings and posts run 80 ms
 * later; run shifts the ring offset and invalidates, so drawing and run keep each other going
 * until stop. A press that may record schedules a start call 100 ms later, and the release picks
 * finish or cancel by how long it was held.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdedex.core.utils.AudioUtils;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.ResourceUtils;

public class RippleVoiceView extends RelativeLayout implements View.OnTouchListener, Runnable {
    private Paint ripplePaint;
    private Handler mHandler;
    // 水波纹相对于子控件半径的最大扩散距离
    private int maxRadius = 70;
    private boolean longPressTriggered = false;

    private long pressTime;
    // 水波之间的间距
    private int ringSpacing = 20;
    private int count = 0;
    private boolean animating = false;
    private VoiceRecordListener recordListener;

    public void setVoiceRecordListener(VoiceRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public interface VoiceRecordListener {
        /**
         * 开始录音
         */
        void onStartRecord();

        /**
         * 停止录音
         */
        void onFinishRecord();

        /**
         * 取消录音
         */
        void onCancelRecord();
    }

    /**
     * 设置波纹之间的间距
     *
     * @param progress 间距，数值越小波纹越密；不大于0时恢复为20
     */
    public void setProgress(int progress) {
        // A zero spacing would stop the ring loop advancing and make the modulo in run divide by
        // zero, so non-positive values fall back to 20.
        if (progress <= 0) {
            ringSpacing = 20;
            return;
        }
        ringSpacing = progress;
    }

    public void start() {
        animating = true;
        invalidate();
    }

    public void stop() {
        animating = false;
        invalidate();
    }

    public RippleVoiceView(Context context) {
        this(context, null);
    }

    public RippleVoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化动画画笔
     */
    private void init() {
        ripplePaint = new Paint();
        ripplePaint.setAntiAlias(true);
        ripplePaint.setStyle(Paint.Style.STROKE);
        ripplePaint.setColor(ResourceUtils.getColor(R.color.color_1b88ee));
        ripplePaint.setStrokeWidth(4);
        // A layout draws nothing of its own unless told to, and the rings are drawn in onDraw.
        setWillNotDraw(false);
        mHandler = new Handler();
    }

    public RippleVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animating) {
            //以第一个子控件的中心为圆心绘制
            View child = getChildAt(0);
            // Child 0 must exist; with no size yet nothing is drawn and no step is posted, so the
            // animation waits for another invalidate.
            int cw = child.getWidth();
            int ch = child.getHeight();
            if (cw == 0 || ch == 0) {
                return;
            }
            float cX = child.getX() + cw / 2;
            float cY = child.getY() + ch / 2;
            //保存canvas状态
            int saveCount = canvas.save();
            // With count 4 and spacing 20, rings sit 4, 24, 44 and 64 px beyond the child's edge
            // with alphas 240, 167, 94 and 21.
            for (int i = count; i <= maxRadius; i += ringSpacing) {
                // 透明度随半径增大而降低
                ripplePaint.setAlpha((maxRadius - i) * 255 / maxRadius);
                // 绘制圆环
                canvas.drawCircle(cX, cY, cw / 2 + i, ripplePaint);
            }
            //还原canvas状态
            canvas.restoreToCount(saveCount);
            // Posted only while animating, so stop ends the loop after the current frame.
            postDelayed(this, 80);
        }
    }

    @Override
    public void run() {
        // Each extra draw posts another copy of this runnable; dropping the rest keeps steps from
        // piling up and speeding the animation.
        removeCallbacks(this);
        count += 2;
        // With spacing 20, count runs 0, 2 … 18 and back to 0, so rings drift outward; it also
        // pulls count back into range after the spacing is lowered.
        count %= ringSpacing;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View view = getChildAt(0);
        // Touches come from child 0, which must exist on attach.
        view.setOnTouchListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        setPressed(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下
                pressTime = System.currentTimeMillis();
                if (AudioUtils.canRecord()) {
                    longPressTriggered = true;// 触发长按
                    // Delayed and guarded by the flag, so a release or cancel within 100 ms
                    // prevents the start call.
                    mHandler.postDelayed(this::dispatchLongPress, 100);
                } else { // 不能录音
                    setPressed(false);
                    // Returning false leaves the event to the child and schedules nothing.
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP: // 离开
                mHandler.removeCallbacksAndMessages(null);
                longPressTriggered = false;
                setPressed(false);
                // A 300 ms press fires onStartRecord at 100 ms and then onCancelRecord here, since
                // under 500 ms counts as cancel.
                if (System.currentTimeMillis() - pressTime < 500) {
                    // 触发非长按
                    if (recordListener != null) {
                        recordListener.onCancelRecord();
                    }
                } else {
                    // 触发长按
                    if (recordListener != null) {
                        recordListener.onFinishRecord();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL: // 取消录制
                // The pending start call stays queued, but with the flag cleared dispatchLongPress
                // does nothing.
                longPressTriggered = false;
                if (recordListener != null) {
                    recordListener.onCancelRecord();
                }
                break;
        }
        return true;
    }

    /**
     * 分发长按事件 触发长按事件
     */
    private void dispatchLongPress() {
        if (recordListener != null && longPressTriggered) {
            recordListener.onStartRecord();
        }
    }

    /**
     * 设置水波线宽
     */
    public void setStrokeWidth(float width) {
        ripplePaint.setStrokeWidth(width);
    }
}
