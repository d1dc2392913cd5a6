/*
 * Circular drag dial: a touch on the ring band becomes an angle clockwise from the top, which sets
 * the red arc and a step count up to maxProgress shown in the centre. onDraw stores the centre
 * from the view size and onTouchEvent measures touches against it, so before the first draw the
 * centre is 0,0. Each accepted touch updates angle and mProgress and invalidates, and the next
 * draw shows the ring, arc, end dot and number.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.ResourceUtils;

public class RedPacketDragView extends View {

    private Paint mCirclePaint;
    private Paint ringPaint;
    private Paint progressPaint;
    private Paint textPaint;
    /**
     * Ring thickness in pixels, used by both strokes, to inset the white disc and to set the inner
     * edge of the touch band.
     */
    private float mStrokeWidth;

    private int circleColor;
    private int ringColor;
    private int progressColor;
    private int dotRadius;

    private int maxProgress = 10;
    private int mProgress;

    // 坐标
    private int centerX;
    private int centerY;
    // 半径
    private float radius;
    /**
     * Degrees clockwise from 12 o'clock; set by touches and raised to 360 in onDraw once above
     * 342.
     */
    private float angle = 0;
    // 文本宽高
    private float textWidth;
    private float textHeight;

    public RedPacketDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens();
        initPaints();
    }

    private void initDimens() {
        mStrokeWidth = ResourceUtils.dp2px(25);

        circleColor = ResourceUtils.getColor(R.color.color_ffffff);
        ringColor = ResourceUtils.getColor(R.color.color_afb2b5);
        progressColor = ResourceUtils.getColor(R.color.color_FF5864);

        dotRadius = ResourceUtils.dp2px(7);
    }

    private void initPaints() {
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(circleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(mStrokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(mStrokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(ResourceUtils.getColor(R.color.color_FF5864));
        textPaint.setTextSize(ResourceUtils.dp2px(57));

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Full ascent-to-descent height; onDraw lowers the baseline by a quarter of it to bring
        // the number near the vertical centre.
        textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {

            // 计算滑动的坐标
            float x = event.getX() - centerX;
            float y = event.getY() - centerY;

            // 判断滑动区域是否在圆圈区域内，不在不处理
            float mDistanceToCenter = x * x + y * y;
            // Squared distances avoid a square root. On a 300 px square view with a 75 px stroke,
            // centerX and centerY are 150, so only points 75 to 150 px from the centre are taken;
            // others are consumed without change.
            if (mDistanceToCenter > centerX * centerY || mDistanceToCenter < (centerX - mStrokeWidth) * (centerY - mStrokeWidth)) {
                return true;
            }

            // 积分= 当前的度数 / 设置了最大度数
            float atan = (float) (Math.atan(y / x) * 180 / Math.PI);

            // atan only spans -90 to 90 and screen y grows downward, so the half-plane picks the
            // offset: on the right, straight up gives 0 and straight right 90; on the left,
            // straight down gives 180 and straight left 270.
            if (x > 0){
                angle = atan + 90;
            }else {
                angle = atan + 270;
            }

            // The angle is scaled by maxProgress before dividing by 360, so a step need not be a
            // whole number of degrees. With 10, each step is 36 degrees and an angle of 100 gives
            // ceil(2.78) = 3.
            mProgress = (int) Math.ceil(angle * maxProgress / 360);

            invalidate();
        }

        // Every event is consumed, so the view keeps receiving the whole gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        canvas.drawCircle(centerX, centerY, centerX - mStrokeWidth, mCirclePaint);

        // A stroke is centred on its path, so moving the path half a stroke inward keeps the
        // ring's outer edge at centerX.
        radius = centerX - mStrokeWidth / 2;

        //======================绘制圆环========================

        RectF rectF = new RectF();
        rectF.left = centerX - radius;
        rectF.top = centerY - radius;
        rectF.right = centerX - radius + radius * 2;
        rectF.bottom = centerY - radius + radius * 2;

        canvas.drawArc(rectF, 0, 360, false, ringPaint);

        //======================绘制进度条========================
        RectF rectFProgress = new RectF();
        rectFProgress.left = centerX - radius;
        rectFProgress.top = centerY - radius;
        rectFProgress.right = centerX - radius + radius * 2;
        rectFProgress.bottom = centerY - radius + radius * 2;

        // Only the drawing snaps; mProgress stays as the last touch set it, and the dot is hidden
        // at 360.
        if (angle > 342){
            angle = 360;
        }

        canvas.drawArc(rectFProgress, -90, angle, false, progressPaint);

        //=======================绘制小圆点========================

        if (angle != 0
                && angle != 360) {
            // Sine for x and minus cosine for y put 0 at the top and turn clockwise: at 90 the dot
            // sits at centerX + r, centerY.
            float x = (float) (centerX + (centerX - mStrokeWidth / 2) * Math.sin(Math.PI * (angle / 180)));
            float y = (float) (centerY - (centerY - mStrokeWidth / 2) * Math.cos(Math.PI * (angle / 180)));
            canvas.drawCircle(x, y, dotRadius, mCirclePaint);
        }

        String text = mProgress + "";
        textWidth = textPaint.measureText(text, 0, text.length());
        canvas.drawText(text, centerX - textWidth / 2, centerY + textHeight / 4, textPaint);
    }

    /**
     * Affects only later touches; neither mProgress nor the drawing changes until the next
     * accepted touch.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public int getProgress(){
        return mProgress;
    }
}
