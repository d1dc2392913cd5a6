/*
 * Draws a horizontal time ruler whose centre marks the current value in milliseconds, with that
 * value repeated as an mm:ss label and a row of three triangles showing direction and speed.
 * Position is held as a pixel offset, scrollOffset, that maps to a value by dividing by
 * scaleSpacing and multiplying by stepValue; refreshScaleParams, updateScrollOffset, snapToStep,
 * drawScale and setCurrentValue all use that conversion. Animated movement comes only from
 * setCurrentValue, which starts a Scroller that computeScroll plays back frame by frame, and every
 * step reports the value to the OnValueChangedListener. One Paint, one TextPaint and one Path are
 * shared by all drawing helpers, so each helper sets the colour, stroke and style it needs and
 * resets or restores what it changed.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ResourceUtils;

public class RuleView extends View {

    private int bgColor; // 背景色
    private int centerLineColor; // 刻度尺中心线的颜色
    private float majorLineWidth; // 长刻度宽度
    private float lineWidth; // 其他刻度线宽度
    private float majorTickLength; // 长刻度高度
    private float minorTickLength; // 其他刻度高度
    private int textColor; // 刻度下面的数字文字颜色
    private float textSize; // 刻度下面的数字字体大小
    private int highlightColor; // 高亮颜色
    private float cursorWidth;
    private float cursorHeight;
    private int scaleSpacing; // 刻度间隔，即每个刻度之间的间距
    private int minValue;
    private int maxValue; // 最大值
    private int currentValue; // 当前值
    /**
     * Divisor in every value-to-pixel conversion, so a zero step throws ArithmeticException as
     * soon as refreshScaleParams runs.
     */
    private int stepValue; // 两个刻度之间的一次代表的数值
    private int majorStepCount; // 每几个刻度出现一个长刻度,默认为10
    private float maxScrollOffset; // 最大可以滚动的距离（像素）
    private float scrollOffset; // 当前的偏移量（像素）
    private int visibleRange; // 一屏显示的数值范围
    private int mWidth;
    /**
     * The x of the centre indicator; the value at scrollOffset is always drawn here, and ticks are
     * placed relative to it.
     */
    private int halfWidth;
    private int mHeight;
    private OnValueChangedListener valueChangedListener;
    private TextPaint mTextPaint;
    private Scroller mScroller;

    private Paint mPaint;
    // 类似EditText那样的光标
    private Path trianglePath;
    /**
     * The sign picks the arrow direction and the magnitude picks how many of the three triangles
     * are filled; 0 draws no arrows.
     */
    private int speed = 0;
    private Xfermode xfermode;
    /**
     * Total that setCurrentValue scales by a percentage; it stays 0 until setDuration is called,
     * which makes every progress map to value 0.
     */
    private int mDuration;


    // 初始化有关位置、速度的值
    private final int touchSlop;
    private final int MIN_FLING_VELOCITY;
    private final int maxFlingVelocity;

    public RuleView(Context context) {
        this(context, null);
    }

    public RuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RuleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults must be set first, because init reads lineWidth, textSize and textColor and
        // refreshScaleParams divides by stepValue.
        initAttributes(context, attrs);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        // touchSlop是滑动的时候手的移动要大于这个距离才开始移动控件。
        touchSlop = configuration.getScaledTouchSlop();
        // 能产生效果的最小滑动速度
        MIN_FLING_VELOCITY = configuration.getScaledMinimumFlingVelocity();
        // 能产生效果的最大滑动速度
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        init(context);
        // mWidth is still 0 here, so visibleRange stays 0 until onMeasure fills it in.
        refreshScaleParams();

    }

    /**
     * 初始化用户可以更改的默认值
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        //初始化默认值
        bgColor = ResourceUtils.getColor(R.color.color_1cabfd);
        centerLineColor = Color.WHITE;
        lineWidth = ResourceUtils.dp2px(1);
        minorTickLength = ResourceUtils.dp2px(16);
        // drawScale reassigns both tick lengths on every draw, so these starting values never
        // reach the screen.
        majorTickLength = minorTickLength * 2;
        majorLineWidth = lineWidth;
        textColor = Color.WHITE;
        textSize = ResourceUtils.dp2px(10);
        highlightColor = Color.parseColor("#48b975");
        cursorWidth = ResourceUtils.dp2px(3);
        cursorHeight = ResourceUtils.dp2px(35);
        minValue = 0;
        // 120000, which drawCurrentTime shows as 02:00 because it formats the value divided by
        // 1000 as seconds.
        maxValue = 2 * 60 * 1000;
        currentValue = 0;
        stepValue = 100;
        majorStepCount = 10;
        scaleSpacing = ResourceUtils.dp2px(4);
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }


    private void init(Context context) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(lineWidth);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(textColor);

        trianglePath = new Path();
        mScroller = new Scroller(context);
    }

    private void refreshScaleParams() {
        // Integer division truncates to whole steps: with currentValue 1250, stepValue 100 and
        // scaleSpacing 8 px, 1250 / 100 = 12 and 12 * 8 = 96 px.
        scrollOffset = (currentValue - minValue) / stepValue * scaleSpacing;
        // With the default range 0..120000, step 100 and spacing 8 px this gives 1200 * 8 = 9600
        // px.
        maxScrollOffset = (maxValue - minValue) / stepValue * scaleSpacing;
        AppLogger.debug(scrollOffset + "---" + maxScrollOffset);
        if (mWidth != 0) {
            // An 800 px wide view with 8 px spacing shows 100 ticks, so visibleRange = 100 * 100 =
            // 10000.
            visibleRange = mWidth / scaleSpacing * stepValue;
        }
    }

    /**
     * 测量宽高，并在首次测量时计算一屏显示的数值范围。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidth = measureSize(true, widthMeasureSpec);
        mHeight = measureSize(false, heightMeasureSpec);

        halfWidth = mWidth >> 1;
        // Only filled while still zero, so later size changes keep the old range unless
        // refreshScaleParams runs again through setValue or setMinValue.
        if (visibleRange == 0) {
            visibleRange = mWidth / scaleSpacing * stepValue;
        }
        setMeasuredDimension(mWidth, mHeight);
        AppLogger.debug("mWidth = " + mWidth + "   mHeight = " + mHeight);
    }

    private int measureSize(boolean isWidthSize, int measureSpec) {
        int result;
        //容器给自己的建议尺寸
        int specSize = MeasureSpec.getSize(measureSpec);
        //容器对自己的限制
        int specMode = MeasureSpec.getMode(measureSpec);
        // Only the height is capped under AT_MOST; the width and every other mode take the spec
        // size unchanged.
        if (specMode == MeasureSpec.AT_MOST && !isWidthSize) {
            //高度为 AT_MOST 时最多 80dp
            result = Math.min(specSize, ResourceUtils.dp2px(80));
        } else {
            result = specSize;
        }
        return result;
    }

    /**
     * 每次 scrollOffset 值有变化（在自动滚动中更新）时执行。
     * max 和 min 设定滚动边界，
     * 除以 scaleSpacing 再乘以 stepValue 即将 scrolloffset 值换算成当前时间值，
     * 调用 valueChangedListener 执行自定义操作。
     */
    private void updateScrollOffset() {
        // Clamp to [0, maxScrollOffset] before converting, then truncate: 99.5 px / 8 px = 12.4
        // gives value 1200.
        scrollOffset = Math.max(scrollOffset, 0);
        scrollOffset = Math.min(scrollOffset, maxScrollOffset);
        currentValue = minValue + (int) (scrollOffset / scaleSpacing) * stepValue;

        if (valueChangedListener != null) {
            valueChangedListener.onValueChanged(currentValue);
        }
        invalidate();
    }

    private void snapToStep() {
        // Rounds instead of truncating: 102 px / 8 px = 12.75 gives 13 steps, value 1300.
        currentValue = minValue + (Math.round(scrollOffset / scaleSpacing) * stepValue);
        // Recomputes the offset from the rounded value so the ruler rests exactly on a tick, here
        // 13 * 8 = 104 px.
        scrollOffset = (currentValue - minValue) / stepValue * scaleSpacing;

        if (valueChangedListener != null) {
            valueChangedListener.onValueChanged(currentValue);
        }
        invalidate();
    }


    /**
     * 重写computeScroll()方法，
     * 自己的滚动逻辑写在里面，
     * 滚动完成还是调用invalidate()，
     * 来回调computeScroll()方法，
     * 这样就实现了循环，直到滚动结束
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // While the animation has not reached its end, follow its x without rounding; on the
            // frame where getCurrX equals getFinalX, snapToStep lands on the nearest tick, and
            // each branch invalidates so computeScroll runs again.
            if (mScroller.getCurrX() != mScroller.getFinalX()) {
                scrollOffset = (int) mScroller.getCurrX();
                updateScrollOffset();
            } else {
                snapToStep();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        AppLogger.debug("" + scrollOffset);

        // 画出最外层的白色圆形
        mPaint.setColor(Color.WHITE);
        // The two half arcs fill the oval spanning the whole view and act as the background, so
        // they must be drawn before the scale and overlays.
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        // 上半部分
        canvas.drawArc(rectF, -180, 180, false, mPaint);

        mPaint.setColor(bgColor);
        // 下半部分
        canvas.drawArc(rectF, 180, -180, false, mPaint);


        // Later helpers paint over earlier ones, so the indicator sits on top of the ticks and the
        // time box is drawn last.
        drawScale(canvas);
        drawIndicator(canvas);
        drawSpeedArrows(canvas);
        drawCurrentTime(canvas);
    }


    /**
     * 绘制刻度尺
     *
     * @param canvas 画布
     */
    private void drawScale(Canvas canvas) {
        canvas.save();
        mPaint.setColor(centerLineColor);
        mPaint.setStrokeWidth(lineWidth);
        canvas.drawLine(0, getMeasuredWidth() / 2, getMeasuredWidth(), getMeasuredWidth() / 2, mPaint);

        // Value at the left edge, widened by two steps and clamped to minValue: with scrollOffset
        // 96, halfWidth 400 and spacing 8, (96 - 400) / 8 = -38 steps, giving -3800, then -4000,
        // clamped to 0.
        int startNum = minValue + ((int) scrollOffset - halfWidth) / scaleSpacing * stepValue;
        startNum = startNum - (stepValue << 1);
        if (startNum < minValue) {
            startNum = minValue;
        }
        // Runs two steps past the visible range on each side and is clamped to maxValue, so no
        // tick beyond the range is drawn.
        int endNum = startNum + (stepValue << 1) + visibleRange + (stepValue << 1);
        if (endNum > maxValue) {
            endNum = maxValue;
        }
        // Tick lengths are recomputed on every draw; the minor length uses integer division of
        // mHeight by 18.
        majorTickLength = ResourceUtils.dp2px(13);
        minorTickLength = mHeight / 18;
        AppLogger.debug(scrollOffset + "   " + startNum + "   " + minValue + "   " + stepValue);
        // X of the startNum tick: centre minus the distance from that tick to scrollOffset, so for
        // startNum 0 and scrollOffset 96 the zero tick sits at 400 - 96 = 304.
        float offset = halfWidth - (scrollOffset - ((startNum - minValue) / stepValue * scaleSpacing));
        int totalValue = stepValue * majorStepCount;
        while (startNum <= endNum) {
            // Major ticks fall on absolute multiples of stepValue * majorStepCount, not on
            // multiples counted from minValue; with the defaults every 1000 gets a major tick and
            // label.
            if (startNum % totalValue == 0) {//长刻度位
                AppLogger.debug("startNum = " + startNum);
                mPaint.setStrokeWidth(majorLineWidth);
                canvas.drawLine(offset, getMeasuredWidth() / 2, offset, getMeasuredWidth() / 2 + majorTickLength, mPaint);
                // Labels are the value divided by 1000 with a trailing ".0" removed: 2000 becomes
                // "2", 2500 would stay "2.5".
                String text = Float.toString((float) startNum / 1000);
                if (text.endsWith(".0")) {
                    text = text.substring(0, text.length() - 2);
                }
                AppLogger.debug("text = " + text);
                float leftBound = offset - mTextPaint.measureText(text) * 0.5f;
                AppLogger.debug("text = " + text + "  x = " + leftBound + "   y = " + (getMeasuredWidth() / 2 + majorTickLength + textSize));
                canvas.drawText(text, leftBound, getMeasuredWidth() / 2 + majorTickLength + textSize, mTextPaint);
            } else {
                mPaint.setStrokeWidth(lineWidth);
                canvas.drawLine(offset, getMeasuredWidth() / 2, offset, getMeasuredWidth() / 2 + minorTickLength, mPaint);
            }
            // Value and x advance together, one step and one spacing per tick.
            startNum += stepValue;
            offset += scaleSpacing;
        }
        canvas.restore();
    }

    /**
     * 中心指示线
     *
     * @param canvas 画布
     */
    private void drawIndicator(Canvas canvas) {
        mPaint.setColor(ResourceUtils.getColor(R.color.color_red));//颜色可自己设置，看效果是否匹配自己需求
        mPaint.setStrokeWidth(3);//代表中间指示线的粗细

        // The indicator line runs from half the height to seven tenths of it at the horizontal
        // centre.
        canvas.drawLine(halfWidth, mHeight / 2, halfWidth, mHeight * 7 / 10, mPaint);

        // The path is reset after each use here and in drawSpeedArrows, so it is empty and rebuilt
        // on every frame: a triangle mWidth / 14 wide and mHeight / 21 tall whose apex points down
        // at the top of the indicator line.
        if (trianglePath.isEmpty()) {
            float triangleWidth = (float) mWidth / 14;
            float triangleHeight = (float) mHeight / 21;
            trianglePath.moveTo(mWidth / 2, mHeight / 2 + 1);
            trianglePath.lineTo(mWidth / 2 - (triangleWidth / 2), mHeight / 2 - triangleHeight);
            trianglePath.lineTo(mWidth / 2 + (triangleWidth / 2), mHeight / 2 - triangleHeight);
            trianglePath.close();
        }
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(trianglePath, mPaint);
        // 要重置
        trianglePath.reset();
        // The reset just above keeps this triangle out of the Path that drawSpeedArrows builds
        // next, and FILL_AND_STROKE is the style its first negative-speed triangle is drawn with.
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    }

    /**
     * 绘制speedView
     *
     * @param canvas 画布
     */
    private void drawSpeedArrows(Canvas canvas) {
        float centreX = getMeasuredWidth() / 2F;//中心点X
        float centreY = getMeasuredHeight() / 4F * 3;//中心点Y
        // Triangle side scales with width: an 880 px view gives 880 / 176 * 17 = 85 px.
        float symbolSide = (float) getMeasuredWidth() / 176 * 17;//音符边长
        int gap = ResourceUtils.dp2px(2);//每个音符间的间隔


        mPaint.setColor(Color.WHITE);

        // Right-pointing triangles fill from the left: speed 1 fills only the left one, 2 fills
        // the left and middle, and 3 or more fills all three; the rest are outlined.
        if (speed > 0) {
            mPaint.setStrokeWidth(2);
            mPaint.setStyle(Paint.Style.STROKE);
            //速度达到3时，音符全变成白色
            if (speed >= 3) {
                mPaint.setStyle(Paint.Style.FILL);
            }
            // Rightmost triangle, shifted one side length minus the gap to the right of centre.
            trianglePath.moveTo((centreX - (symbolSide / 2)) + symbolSide - gap, centreY - (symbolSide / 2));//1
            trianglePath.lineTo(centreX + (symbolSide / 2) + symbolSide - gap, centreY);//2
            trianglePath.lineTo((centreX - (symbolSide / 2)) + symbolSide - gap, centreY + (symbolSide / 2));//3
            trianglePath.close();
            canvas.drawPath(trianglePath, mPaint);
            trianglePath.reset();

            if (speed >= 2) {
                mPaint.setStyle(Paint.Style.FILL);
            }
            trianglePath.moveTo(centreX - (symbolSide / 2), centreY - (symbolSide / 2));
            trianglePath.lineTo(centreX + (symbolSide / 2), centreY);
            trianglePath.lineTo(centreX - (symbolSide / 2), centreY + (symbolSide / 2));
            trianglePath.close();
            canvas.drawPath(trianglePath, mPaint);
            trianglePath.reset();

            if (speed >= 1) {
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            trianglePath.moveTo((centreX - (symbolSide / 2)) - symbolSide + gap, centreY - (symbolSide / 2));
            trianglePath.lineTo(centreX + (symbolSide / 2) - symbolSide + gap, centreY);
            trianglePath.lineTo((centreX - (symbolSide / 2)) - symbolSide + gap, centreY + (symbolSide / 2));
            trianglePath.close();
            canvas.drawPath(trianglePath, mPaint);
            trianglePath.reset();
        }
        // Left-pointing triangles fill from the right: -1 fills only the right one, -2 fills the
        // right and middle, and -3 or less fills all three.
        if (speed < 0) {
            //负速度时绘制向左的音符，速度越小实心的音符越多，其余改为描边
            if (speed > -1) {
                mPaint.setStrokeWidth(3);
                mPaint.setStyle(Paint.Style.STROKE);
            }

            // This triangle is drawn with the style left by drawIndicator, FILL_AND_STROKE, so it
            // is filled for every negative speed.
            trianglePath.moveTo((centreX - (symbolSide / 2)) + symbolSide - gap, centreY);//1
            trianglePath.lineTo(centreX + (symbolSide / 2) + symbolSide - gap, centreY + (symbolSide / 2));//2
            trianglePath.lineTo(centreX + (symbolSide / 2) + symbolSide - gap, centreY - (symbolSide / 2));//3
            trianglePath.close();
            canvas.drawPath(trianglePath, mPaint);
            trianglePath.reset();

            if (speed > -2) {
                mPaint.setStrokeWidth(3);
                mPaint.setStyle(Paint.Style.STROKE);
            }

            trianglePath.moveTo(centreX - (symbolSide / 2), centreY);//1
            trianglePath.lineTo(centreX + (symbolSide / 2), centreY + (symbolSide / 2));//2
            trianglePath.lineTo(centreX + (symbolSide / 2), centreY - (symbolSide / 2));//3
            trianglePath.close();
            canvas.drawPath(trianglePath, mPaint);
            trianglePath.reset();

            if (speed > -3) {
                mPaint.setStrokeWidth(3);
                mPaint.setStyle(Paint.Style.STROKE);
            }

            trianglePath.moveTo((centreX - (symbolSide / 2)) - symbolSide + gap, centreY);//1
            trianglePath.lineTo(centreX + (symbolSide / 2) - symbolSide + gap, centreY + (symbolSide / 2));//2
            trianglePath.lineTo(centreX + (symbolSide / 2) - symbolSide + gap, centreY - (symbolSide / 2));//3
            trianglePath.close();
            canvas.drawPath(trianglePath, mPaint);
            trianglePath.reset();
        }

        // Restores the style that drawIndicator and the filled triangles expect.
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }


    /**
     * 绘制 currentTime View
     *
     * @param canvas 画布
     */
    private void drawCurrentTime(Canvas canvas) {

        // The box spans the middle half of the width, starting a sixth of the way down and a fifth
        // of the height tall, with 10dp corners.
        int radius = ResourceUtils.dp2px(10);
        float rectWidth = mWidth / 2f;
        float rectHeight = mHeight / 5f;
        float left = mWidth / 4f;
        float top = mHeight / 6f;
        // 圆角矩形
        RectF rectF = new RectF(left, top, rectWidth + left, rectHeight + top);

        mPaint.setColor(ResourceUtils.getColor(R.color.color_divide));
        canvas.drawRoundRect(rectF, radius, radius, mPaint);

        // currentValue is in milliseconds, so integer division by 1000 gives whole seconds for
        // formatTime.
        String content = formatTime(currentValue / 1000);
        // 设置文本的基线，求出Y坐标
        mTextPaint.setTextSize(ResourceUtils.dp2px(10));
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setFakeBoldText(true);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Places the baseline so that the middle of the font's top-to-bottom box lies on the
        // rectangle's vertical centre.
        float Y = (rectF.bottom + rectF.top - fm.bottom - fm.top) / 2f;
        float textWidth = mTextPaint.measureText(content);

        float x = rectF.centerX() - textWidth / 2f;
        canvas.drawText(content, x, Y, mTextPaint);
        // The text paint is shared with the ruler labels, so its size, colour and bold setting are
        // put back for the next frame.
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(textColor);
        mTextPaint.setFakeBoldText(false);
    }

    public static String formatTime(@IntRange(from = 0, to = 2 * 60) int num) {
        // Splits seconds into hours, minutes and seconds: 125 gives "02:05", and 3725 gives
        // "01:02:05" because the hour field appears only when it is above zero.
        int h = num / 3600;
        int m = num % 3600 / 60;
        int s = num % 3600 % 60;

        StringBuilder sb = new StringBuilder();
        if (h > 0) {
            if (h < 10) {
                sb.append('0');
            }
            sb.append(h).append(':');
        }
        if (m < 10) {
            sb.append("0");
        }
        sb.append(m).append(':');
        if (s < 10) {
            sb.append('0');
        }
        sb.append(s);
        return sb.toString();
    }

    /**
     * 动态滚动至指定的时间位置。
     * 由于每个指定时间的距离可以算出来，
     * 滚动时长按距离占最大滚动距离的比例计算，滚过全程为 2000 毫秒。
     *
     * @param progress 要滑动到的进度值（百分比）
     */
    public void setCurrentValue(int progress) {
        // Progress is a percentage of mDuration: with mDuration 60000 and progress 25 the target
        // is 15000.
        int targetValue = mDuration * progress / 100;
        AppLogger.debug("--currentValue = ----" + targetValue);
        // A target outside [minValue, maxValue] throws, and so does a zero scroll range, which
        // also keeps the duration division below from dividing by zero.
        if (targetValue < minValue || targetValue > maxValue || maxScrollOffset <= 0) {
            throw new IllegalArgumentException(String.format("The currentValue of %d is out of range: [%d, %d]", targetValue, minValue, maxValue));
        }
        // 如果没滚动完就结束
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        currentValue = targetValue;
        // dx 移动的距离
        int dx = (int) (((currentValue - minValue) / stepValue * scaleSpacing) - scrollOffset);
        // 滚动时长与移动距离成正比
        int duration = 2000 * Math.abs(dx) / (int) maxScrollOffset;
        AppLogger.debug("setCurrentValue--------------" + scrollOffset);
        // scrollOffset jumps to the target, but the scroll starts at target - dx, the old
        // position, so computeScroll moves it back through the path; during the animation
        // updateScrollOffset overwrites currentValue with the intermediate values.
        scrollOffset = (currentValue - minValue) / stepValue * scaleSpacing;
        // 调用startScroll方法来设置滚动的参数，在computeScroll()方法中更新偏移量
        mScroller.startScroll((int) scrollOffset - dx, 0, dx, duration);
        // The redraw makes the view call computeScroll, which starts the frame loop.
        postInvalidate();
    }


    public void setWidth(int width) {
        mWidth = width;
        // onMeasure overwrites both sizes on its next pass, and visibleRange is not recomputed
        // here.
        halfWidth = width / 2;
        postInvalidate();
        AppLogger.debug("mWidth set = " + mWidth);
    }

    public void setHeight(int height) {
        mHeight = height;
        postInvalidate();
        AppLogger.debug("mHeight set = " + mHeight);
    }

    public void setSpeed(int speed) {
        // Redraws only when the speed actually changes.
        if (this.speed != speed) {
            this.speed = speed;
            postInvalidate();
        }
    }

    public void setValue(int minValue, int maxValue, int curValue, int stepValue, int howManyValueOneStep) {
        // stepValue is not checked; a zero step throws ArithmeticException inside
        // refreshScaleParams.
        if (minValue > maxValue || curValue < minValue || curValue > maxValue) {
            throw new IllegalArgumentException(String.format("The given values are invalid, check firstly: minValue=%s, maxValue=%s, curValue=%s", minValue, maxValue, curValue));
        }
        // 如果没滚动完就结束
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.currentValue = curValue;
        // 两个刻度之间代表的数值
        this.stepValue = stepValue;
        this.majorStepCount = howManyValueOneStep;
        // The offset jumps to the new value without animation, and the listener then gets the new
        // value at once.
        refreshScaleParams();
        if (valueChangedListener != null) {
            valueChangedListener.onValueChanged(this.currentValue);
        }
        postInvalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    public void setMinValue(int minValue) {
        // Unlike setValue, this neither checks currentValue against the new minimum nor notifies
        // the listener.
        this.minValue = minValue;
        refreshScaleParams();
        postInvalidate();
    }

    /**
     * Goes through setValue; a current value above the new maximum (left by a drag on a longer
     * clip) is brought down to it.
     */
    public void setMaxValue(int maxValue) {
        // Because of this path the listener fires, a running scroll is cancelled, and a maximum
        // below minValue throws IllegalArgumentException.
        setValue(minValue, maxValue, Math.min(currentValue, maxValue), stepValue, majorStepCount);
    }

    public interface OnValueChangedListener {
        /**
         * currentValue is an int and is passed here widened to float.
         */
        void onValueChanged(float value);
    }


}
