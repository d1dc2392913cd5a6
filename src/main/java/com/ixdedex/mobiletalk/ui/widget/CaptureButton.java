/*
 * A round capture button that tells a tap from a long press and, on a long press, records for up
 * to 15 seconds while an arc fills the outer ring. ACTION_DOWN schedules LongPressTask after 500
 * ms. If it runs, the outer circle grows and the inner one shrinks, and when that animation ends
 * the listener gets onLongPressStart and ProgressTimer starts. Release or timer expiry calls
 * onRecordFinished, which reports a short or complete recording and sets state 5. A release before
 * 500 ms plays a short pulse and then calls onTapped.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ResourceUtils;

public class CaptureButton extends View {



    //外圆背景色
    private int outerColor = 0xEEDCDCDC;
    //内圆背景色
    private int innerColor = 0xFFFFFFFF;
    //外圆环进度条背景色
    private int arcColor = 0xEE16AE16;

    //大小
    private int buttonSize;

    //圆心坐标
    private float centerX;
    private float centerY;

    //第一次点下的Y坐标
    private float touchStartY;

    //半径
    private float baseRadius;
    //外圆当前半径
    private float currentRadius;
    //内圆当前半径
    private float innerRadius;

    //变大的空间
    private int outerPadding;
    //内圆缩小的距离
    private int shrinkDistance;

    //外圆进度条的宽度
    private float ringWidth;
    private RectF arcRect;

    private int duration;
    /**
     * Recordings shorter than this many milliseconds are reported through onRecordShort instead of
     * onRecordEnd.
     */
    private int shortThreshold;
    //当前录制时间
    private int elapsedTime;

    /**
     * Degrees of the progress arc, from 0 to 360, drawn only while recording.
     */
    private float sweepAngle;

    private LongPressTask longPressTask;

    //按钮状态: 1 空闲, 2 按下, 3 长按, 4 录制中, 5 禁用
    private int state;

    //拍摄模式
    private boolean videoMode = false;
    private CaptureListener captureListener;
    private ProgressTimer progressTimer;
    private Paint mPaint;

    public void setCaptureLisenter(CaptureListener captureLisenter) {
        this.captureListener = captureLisenter;
    }

    public CaptureButton(Context context) {
        this(context, null);
    }

    public CaptureButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CaptureButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(ResourceUtils.dp2px(50));
    }

    /**
     * All geometry comes from size. For example, 160 gives baseRadius 80, innerRadius 60,
     * ringWidth 10 (integer 160/15), outerPadding 32 and shrinkDistance 20. That makes a 224-pixel
     * square view centred at 112.
     */
    public void init(int size) {
        buttonSize = size;
        baseRadius = size / 2.0f;
        currentRadius = baseRadius;
        innerRadius = baseRadius * 0.75f;
        ringWidth = size / 15;
        outerPadding = size / 5;
        shrinkDistance = size / 8;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        sweepAngle = 0;

        longPressTask = new LongPressTask();
        state = 1;

        duration = 15000; //录制最长时间15s
        shortThreshold = 1500;

        centerX = (buttonSize + outerPadding * 2) / 2;
        centerY = (buttonSize + outerPadding * 2) / 2;

        // The arc's bounding box uses radius baseRadius+outerPadding-ringWidth/2, which is 107 in
        // the example. Since the stroke is centred on that line, it spans 102 to 112 and just
        // touches the view's edge.
        arcRect = new RectF(
                centerX - (baseRadius + outerPadding - ringWidth / 2),
                centerY - (baseRadius + outerPadding - ringWidth / 2),
                centerX + (baseRadius + outerPadding - ringWidth / 2),
                centerY + (baseRadius + outerPadding - ringWidth / 2));
        // A tick interval of duration/360 gives roughly one tick per degree of arc: 15000/360
        // truncates to 41 ms.
        progressTimer = new ProgressTimer(duration, duration / 360);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size ignores the parent's measure specs. It always includes outerPadding on each
        // side so the grown outer circle still fits.
        setMeasuredDimension(buttonSize + outerPadding * 2, buttonSize + outerPadding * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画外圆
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(outerColor);
        canvas.drawCircle(centerX, centerY, currentRadius, mPaint);
        //画内圆
        mPaint.setColor(innerColor);
        canvas.drawCircle(centerX, centerY, innerRadius, mPaint);

        if (state == 4) {
            mPaint.setColor(arcColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(ringWidth);
            // The arc starts at -90 degrees (twelve o'clock) and sweeps clockwise.
            canvas.drawArc(arcRect, -90, sweepAngle, false, mPaint);
        }
    }

    //判断模式
    public void setType(boolean isVideoMode) {
        videoMode = isVideoMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Extra pointers and presses while not idle are ignored. The method still returns
                // true so the gesture keeps arriving here.
                if (event.getPointerCount() > 1 || state != 1) {
                    break;
                }
                touchStartY = event.getY();
                state = 2;
                //先是判断是否为长按,500毫秒为限制
                postDelayed(longPressTask, 500);
                break;
            case MotionEvent.ACTION_UP:
                AppLogger.d("time 0 = " + System.currentTimeMillis());
                this.onTouchUp();
                break;
            case MotionEvent.ACTION_MOVE:
                if (captureListener != null) {
                    // The distance is measured from the first touch. It is positive when the
                    // finger has moved up.
                    captureListener.onZoom(touchStartY - event.getY());
                }
                break;
        }
        return true;
    }

    private void onTouchUp() {
        removeCallbacks(longPressTask);
        switch (state) {
            case 2:
                if (captureListener != null) {
                    playReleaseAnimation(innerRadius);
                } else {
                    //没有初始化录像监听
                    state = 1;
                }
                break;
            // Released while the grow animation was still running. Setting state 1 first makes
            // that animation's end handler skip starting the recording, and this collapse returns
            // the circles to their resting sizes.
            case 3:
                state = 1;
                playExpandAnimation(currentRadius, baseRadius, innerRadius, baseRadius * 0.75f);
                break;
            case 4:
                //调用结束录制
                progressTimer.cancel();
                onRecordFinished();
                break;
        }
    }

    //录制结束
    private void onRecordFinished() {
        if (captureListener != null) {
            // For example, a release after 1200 ms reports onRecordShort(1200); 1500 ms or more
            // reports onRecordEnd.
            if (elapsedTime < shortThreshold) {
                captureListener.onRecordShort(elapsedTime);
            } else {
                captureListener.onRecordEnd(elapsedTime);
            }
        }
        resetState();
    }

    private void resetState() {
        // State 5 makes ACTION_DOWN ignore presses. The sweep is cleared and both circles animate
        // back to their resting radii.
        state = 5;
        sweepAngle = 0;
        invalidate();
        playExpandAnimation(currentRadius, baseRadius, innerRadius, baseRadius * 0.75f);
    }

    private void playReleaseAnimation(float fromValue) {
        // The inner circle dips to 75% and returns within 100 ms before onTapped. This is only
        // reached when captureListener was non-null.
        ValueAnimator animator = ValueAnimator.ofFloat(fromValue, fromValue * 0.75f, fromValue);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                innerRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                AppLogger.d("time 1 = " + System.currentTimeMillis());
                captureListener.onTapped();
                state = 5;
            }
        });
        animator.setDuration(100);
        animator.start();
    }

    private void playExpandAnimation(float fromOuterRadius, float toOuterRadius, float fromInnerRadius, float
            toInnerRadius) {
        ValueAnimator animatorOut = ValueAnimator.ofFloat(fromOuterRadius, toOuterRadius);
        ValueAnimator animatorIn = ValueAnimator.ofFloat(fromInnerRadius, toInnerRadius);
        animatorOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        animatorIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                innerRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        AnimatorSet set = new AnimatorSet();
        // This end handler is the only place state 3 becomes 4 and recording starts. When the same
        // animation is used for collapsing (state 1 or 5), it does nothing.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (state == 3) {
                    if (captureListener != null) {
                        captureListener.onLongPressStart();
                    }
                    state = 4;
                    progressTimer.start();
                }
            }
        });
        set.playTogether(animatorOut, animatorIn);
        set.setDuration(100);
        set.start();
    }

    private void updateProgress(long millisUntilFinished) {
        // For example, 6000 ms left of 15000 gives elapsedTime 9000 and a sweep of 360 - 0.4*360 =
        // 216 degrees.
        elapsedTime = (int) (duration - millisUntilFinished);
        sweepAngle = 360f - (float) millisUntilFinished / duration * 360f;
        invalidate();
    }

    private class LongPressTask implements Runnable {
        @Override
        public void run() {
            // State 3 is set before the grow animation so its end handler knows to start
            // recording. The outer circle grows by outerPadding and the inner one shrinks by
            // shrinkDistance.
            state = 3;
            playExpandAnimation(currentRadius,
                    currentRadius + outerPadding,
                    innerRadius, innerRadius - shrinkDistance);
        }
    }

    private class ProgressTimer extends CountDownTimer {

        ProgressTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateProgress(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // When the maximum time is reached, the arc is drawn full and the recording is
            // reported as ended with elapsedTime 15000, which is above the short threshold.
            updateProgress(0);
            onRecordFinished();
        }
    }

    public interface CaptureListener {
        //所以回调，放在主线程操作
        void onRecordShort(long time);

        void onRecordEnd(long time);

        void onTapped();

        void onLongPressStart();

        void onZoom(float distanceY);
    }
}
