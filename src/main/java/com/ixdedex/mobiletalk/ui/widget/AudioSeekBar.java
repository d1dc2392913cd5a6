/*
 * Custom horizontal slider that draws a base track, a second-colored segment from the thumb to the
 * right end and a round thumb, and reports progress to an OnProgressChangedListener. Pressing near
 * the thumb does not make it follow the finger. Instead, onTouchEvent turns the finger's
 * horizontal distance from the thumb's position at the press into a speed from -3 to 3. A Handler
 * tick every 100 ms then moves the thumb by twice that speed in pixels, recomputes progress and
 * notifies the listener. Releasing stops the ticks and reports the final value; setProgress sets
 * the value from code.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ResourceUtils;

import java.math.BigDecimal;

public class AudioSeekBar extends View {
    private Paint mPaint; //用来画笔画线
    /**********************************属性相关***********************************/

    /**
     * 滚动条范围
     */
    private float min = 0;
    private float max = 0;

    /**
     * 当前进度
     */
    private float mProgress = min;

    /**
     * 轨道尺寸
     */
    private int trackSize;
    private int secondTrackSize;

    /**
     * Thumb相关尺寸
     */
    private int thumbRadius;

    /**
     * 拖动时Thumb的尺寸
     */
    private int thumbRadiusOnDragging;

    /**
     * 格数
     */
    private int stepCount;

    /**
     * 轨道颜色
     */
    private int trackColor;
    private int secondTrackColor;

    /**
     * 是否开启刻度
     */
    private boolean steppable;

    private long animDuration;

    /**
     * 点击轨道时是否直接跳转到点击位置
     */
    private boolean jumpOnTouch;

    /**
     * 监听器，用来监听滚动条的动作
     */
    private OnProgressChangedListener listener;

    /**********************************属性********************************/
    private float trackLeft;//track水平方向的左(右)侧
    private float trackRight;

    /**
     * trackLeft, trackRight and trackLength are only assigned in onMeasure, so before the first
     * measure pass they are 0.
     */
    private float trackLength;
    private float thumbCenterX;//当前点的x坐标
    private float stepSize; //每一步的大小
    private float delta; //最大值与最小值之差

    /**********************************状态********************************/
    private boolean thumbDragging;//是否正在拖动
    private boolean dragStarted;//是否已经开始拖动

    /**
     * Written by ACTION_MOVE, reset to 0 on release and read by each Handler tick, so the thumb
     * keeps moving at this rate between move events.
     */
    int speed = 0;//拖动速度
    float x = 0;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 101 is the only code handled; it is first sent on a press that hits the
            // thumb and then re-sent by each tick.
            if (msg.what == 101) {
                // Each tick moves the thumb by 2 × speed pixels; for example, speed 3 gives 6 px
                // per tick, or 60 px per second at one tick every 100 ms.
                thumbCenterX = thumbCenterX + speed * 2;
                if (thumbCenterX < trackLeft) {
                    thumbCenterX = trackLeft;
                }
                if (thumbCenterX > trackRight) {
                    thumbCenterX = trackRight;
                }
                AppLogger.debug("mThumbCenterX = " + thumbCenterX + "mLeft = " + trackLeft + "mDelta = " + delta + "mTrackLength = " + trackLength);
                // Inverts the onDraw mapping with a fixed scale of 100: with trackLeft 20,
                // trackLength 400 and min 0, a thumb at x 120 gives (100 × 100) / 400 = 25.
                mProgress = (thumbCenterX - trackLeft) * 100 / trackLength + min;
                if (listener != null) {
                    listener.onProgressUpdated(AudioSeekBar.this, getProgress(), getProgressFloat(), true);
                }
                invalidate();
                AppLogger.debug("progress = " + getProgress());
                // Reschedules itself, so the loop keeps running, even at speed 0, until ACTION_UP
                // or ACTION_CANCEL removes pending 101 messages.
                mHandler.sendEmptyMessageDelayed(101, 100);
            }
        }
    };
    float touchOffset;//触摸偏移量

    /**********************************Construction********************************/

    public AudioSeekBar(Context context) {
        this(context, null);
    }

    public AudioSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        trackSize = ResourceUtils.dp2px(2);
        secondTrackSize = ResourceUtils.dp2px(2);
        // Both radii come to twice dp2px(2), so with the defaults the thumb does not grow while
        // dragged unless setThumbRadiusOnDragging changes it.
        thumbRadius = secondTrackSize + ResourceUtils.dp2px(2);
        thumbRadiusOnDragging = secondTrackSize * 2;
        stepCount = 10;
        trackColor = Color.WHITE;
        secondTrackColor = Color.parseColor("#74c3fd");
        steppable = false;
        animDuration = (long) 200;
        jumpOnTouch = false;

        //画笔的初始化工作
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setTextAlign(Paint.Align.CENTER);

        normalizeRange();
    }

    /**
     * 设置滚动条
     */
    private void normalizeRange() {
        // An empty range is replaced by 0 to 100 rather than left at zero width, which would make
        // delta 0; construction hits this case because min and max both start at 0.
        if (min == max) {
            min = 0;
            max = 100;
        }
        // A reversed range is swapped, so min 50 and max 10 become min 10 and max 50, and progress
        // is then clamped into it.
        if (min > max) {
            float temp = max;
            max = min;
            min = temp;
        }
        if (mProgress < min) {
            mProgress = min;
        }

        if (mProgress > max) {
            mProgress = max;
        }
        if (thumbRadiusOnDragging <= secondTrackSize) {
            thumbRadiusOnDragging = secondTrackSize * 2;
        }
        if (stepCount <= 0) {
            stepCount = 0;
        }
        delta = max - min;
        stepSize = delta / stepCount;

        if (steppable) {
            stepProgress = min;
            if (mProgress != min) {
                stepProgress = stepSize;
            }

            // 当steppable为true时,跳转disabled
            jumpOnTouch = false;
        }

        AppLogger.debug("init set");
    }

    /**********************************覆写父类************************************/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height ignores heightMeasureSpec and is always twice the dragging radius, so the
        // enlarged thumb fits vertically.
        int desiredHeight = thumbRadiusOnDragging * 2;

        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), desiredHeight);

        // The track is inset by the dragging radius on both sides so a thumb at either end stays
        // inside the view.
        trackLeft = getPaddingLeft() + thumbRadiusOnDragging;
        trackRight = getMeasuredWidth() - getPaddingRight() - thumbRadiusOnDragging;
        trackLength = trackRight - trackLeft;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //trackLeft与trackRight是在onMeasure里计算的
        float startX = getPaddingLeft() + thumbRadiusOnDragging;
        AppLogger.debug(getMeasuredWidth() + "  " + getPaddingRight());
        float endX = getMeasuredWidth() - getPaddingRight();//getMeasuredWidth()本来就是包含PaddingLeft 的。
        float y = getHeight() / 2;

        // Draw also snaps progress: any value from 98 up is stored as 100, so 98.4 becomes 100 and
        // getProgress then reports it.
        if (mProgress >= 98) {
            mProgress = 100;
        }
        //计算Thumb的位置
        if (!thumbDragging) {
            // Outside a drag the thumb is placed from progress on a fixed 0-to-100 scale, not max
            // - min; during a drag the Handler owns thumbCenterX and this step is skipped.
            thumbCenterX = trackLength * (mProgress - min) / 100 + startX;
            AppLogger.debug(thumbCenterX + "   " + startX + "   " + endX + "    " + mProgress);
        }

        //画整条轨道
        mPaint.setColor(trackColor);
        mPaint.setStrokeWidth(trackSize);
        float left = startX - thumbRadiusOnDragging / 2;
        float right = endX - thumbRadiusOnDragging;
        canvas.drawLine(left, y, right, y, mPaint);

        //画Thumb右侧的轨道
        mPaint.setColor(secondTrackColor);
        mPaint.setStrokeWidth(secondTrackSize);
        canvas.drawLine(thumbCenterX - thumbRadiusOnDragging / 2, y, endX - thumbRadiusOnDragging, y, mPaint);

        // This clamp happens after both lines are drawn, so it limits only the circle and the
        // position carried into later frames and ticks.
        if (thumbCenterX > endX - thumbRadiusOnDragging) {
            thumbCenterX = endX - thumbRadiusOnDragging;
        }

        //画Thumb
        mPaint.setColor(trackColor);
        canvas.drawCircle(thumbCenterX, y, thumbDragging ? thumbRadiusOnDragging : thumbRadius, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // requestLayout is posted rather than called here so it runs after the current layout
        // pass, letting onMeasure recompute the track bounds for the new size.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Because setMax divides by 1000, a max below 4 means setMax received under 4000; for
        // example, setMax(3500) stores 3.5 and all touches are refused.
        if (!isEnabled() || max < 4) {
            // 当seekbar的范围很小时，禁止移动
            return false;
        }

        switch (event.getActionMasked()) {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                //Check whether the user pressed on (or near) the thumb
                thumbDragging = isThumbHit(event);
                AppLogger.debug("isThumbOnDragging = " + thumbDragging);
                if (thumbDragging) {//如果点中进度球
                    // Starts the auto-scroll ticks immediately; speed is 0 until the finger
                    // moves.
                    mHandler.sendEmptyMessageDelayed(101, 0);

                    if (steppable && !dragStarted) {//是否开启刻度
                        dragStarted = true;
                    }

                    invalidate();
                } else if (jumpOnTouch && isTouchInTrack(event)) {//如果点击的不是进度球而是这个view

                    thumbDragging = true;

                    thumbCenterX = event.getX();

                    if (thumbCenterX < trackLeft) {
                        thumbCenterX = trackLeft;
                    }
                    if (thumbCenterX > trackRight) {
                        thumbCenterX = trackRight;
                    }

                    mProgress = (thumbCenterX - trackLeft) * 100 / trackLength + min;
                    invalidate();
                }

                x = thumbCenterX;
                touchOffset = this.thumbCenterX - event.getX();

                break;
            case MotionEvent.ACTION_MOVE://拖动时候的动作
                if (thumbDragging) {
                    // tx is the distance from the thumb's press position. A finger 70 px to the
                    // right gives speed 2, so each tick moves 4 px; within 30 px either way the
                    // thumb holds still.
                    float tx = event.getX() - x;
                    if (tx > 90) {
                        speed = 3;
                    } else if (tx > 60) {
                        speed = 2;
                    } else if (tx > 30) {
                        speed = 1;
                    } else if (tx < -90) {
                        speed = -3;
                    } else if (tx < -60) {
                        speed = -2;
                    } else if (tx < -30) {
                        speed = -1;
                    } else {
                        speed = 0;
                    }
                    if (listener != null) {
                        listener.onSpeedChanged(AudioSeekBar.this, speed, true);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up and cancel are handled the same way: parent interception is restored, the
                // speed is zeroed, the final value is reported and pending ticks are removed so
                // the thumb stops.
                getParent().requestDisallowInterceptTouchEvent(false);
                thumbDragging = false;
                speed = 0;
                if (listener != null) {
                    listener.onProgressChanged(this, getProgress(), getProgressFloat());
                }
                mHandler.removeMessages(101);
                break;
        }

        // When neither a drag nor jumpOnTouch applies, View's default handling decides; if it
        // returns false on ACTION_DOWN, the rest of that gesture is not delivered here.
        if (thumbDragging || jumpOnTouch || super.onTouchEvent(event)) {
            return true;
        } else {
            return false;
        }
    }

    /**********************************触摸事件************************************/

    /**
     * 判断点击事件是否击中滚动条圆点
     */
    private boolean isThumbHit(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        float thumbRadius = thumbDragging ? thumbRadiusOnDragging : this.thumbRadius;
        float thumbLeft = trackLength / 100 * (mProgress - min) + trackLeft;
        float thumbRight = thumbLeft;
        float thumbTop = getMeasuredHeight() / 2.0F - thumbRadius * 4;
        float thumbBottom = getMeasuredHeight() / 2.0F + thumbRadius * 4;
        // The hit box extends four radii on every side of the thumb centre, so radius 10 px gives
        // an 80 × 80 px box and a press need not land on the drawn circle.
        RectF rectF = new RectF(thumbLeft - 4 * thumbRadius, thumbTop, thumbRight + 4 * thumbRadius, thumbBottom);
        return rectF.contains(event.getX(), event.getY());
    }

    /**
     * 判断event事件是否点击了滚动条
     */
    private boolean isTouchInTrack(MotionEvent event) {
        return isEnabled() &&
                event.getX() >= getPaddingLeft() &&
                event.getX() <= getMeasuredWidth() - getPaddingRight() &&
                event.getY() >= getPaddingTop() &&
                event.getY() <= getMeasuredHeight() - getPaddingBottom();
    }

    /**********************************数值设置************************************/
    private float stepProgress;

    /**
     * 返回滚动条最大值
     */
    public float getMax() {
        return max;
    }

    /**
     * 设置进度
     */
    public void setProgress(float progress) {
        AppLogger.debug("set progress = " + progress);
        // Stores the value as given, with no clamp to min or max, and reports it as not from the
        // user through both the updated and settled callbacks.
        mProgress = progress;
        if (listener != null) {
            listener.onProgressUpdated(this, getProgress(), getProgressFloat(), false);
            listener.onProgressSettled(this, getProgress(), getProgressFloat(),false);
        }
        postInvalidate();
    }


    /**
     * 获得最接近滚到位置的刻度
     */
    public int getProgress() {
        // Without steps, progress is rounded to the nearest int; for example, 42.6 gives 43.
        if (!steppable || !dragStarted) {
            return Math.round(mProgress);
        }
        // Stepped mode moves stepProgress at most one step per call, with a half-step margin. With
        // stepSize 10, stepProgress 20 and progress 27 it returns 30, and a second call at 27
        // stays at 30.
        float d = stepSize / 2;
        if (mProgress >= stepProgress) {
            if (mProgress >= stepProgress + d) {
                stepProgress += stepSize;
                return Math.round(stepProgress);
            } else {
                return Math.round(stepProgress);
            }
        } else {
            if (mProgress >= stepProgress - d) {
                return Math.round(stepProgress);
            } else {
                stepProgress -= stepSize;
                return Math.round(stepProgress);
            }
        }
    }

    public float getProgressFloat() {
        // Rounds half up to one decimal via BigDecimal, so 37.46 gives 37.5.
        return roundOneDecimal(mProgress);
    }

    /**
     * 设置监听器
     */
    public void setOnProgressChangedListener(OnProgressChangedListener l) {
        listener = l;
    }

    /**
     * 实现这个接口即可监听滚动条当前的动作
     */
    public interface OnProgressChangedListener {
        /**
         * 当滚动条动作结束后调用的方法
         */
        void onProgressChanged(AudioSeekBar seekBar, int progress, float progressFloat);

        /**
         * 当进度更新时调用的方法
         */
        void onProgressUpdated(AudioSeekBar seekBar, int progress, float progressFloat, boolean fromUser);

        //拖动时的速度
        void onSpeedChanged(AudioSeekBar seekBar, int speed, boolean fromUser);

        /**
         * In this class only setProgress calls it, always with fromUser false.
         */
        void onProgressSettled(AudioSeekBar seekBar, int progress, float progressFloat, boolean fromUser);
    }

    public void setMin(int min) {
        this.min = min;
        normalizeRange();
        invalidate();
    }

    public void setMax(float max) {
        // The input is divided by 1000 before storing, so setMax(180000) stores 180 and getMax
        // returns the divided value.
        this.max = max / 1000;
        normalizeRange();
        invalidate();
    }

    public void setTrackColor(int trackColor) {
        this.trackColor = trackColor;
        invalidate();
    }

    public void setTrackSize(int trackSize) {
        this.trackSize = trackSize;
        invalidate();
    }

    public void setSecondTrackColor(int secondTrackColor) {
        this.secondTrackColor = secondTrackColor;
        invalidate();
    }

    public void setSecondTrackSize(int secondTrackSize) {
        this.secondTrackSize = secondTrackSize;
        invalidate();
    }

    public void setThumbRadius(int thumbRadius) {
        this.thumbRadius = thumbRadius;
        invalidate();
    }

    public void setThumbRadiusOnDragging(int thumbRadiusOnDragging) {
        // Height and track bounds depend on this value and are recomputed in onMeasure, so a new
        // layout pass is requested.
        this.thumbRadiusOnDragging = thumbRadiusOnDragging;
        requestLayout();
        invalidate();
    }

    /**
     * 控制精度，保留一位小数
     */
    private float roundOneDecimal(float value) {
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }
}
