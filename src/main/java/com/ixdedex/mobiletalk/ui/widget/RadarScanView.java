/*
 * Draws an animated radar. onDraw paints a filled disc, a center disc, three rings and four dashed
 * diameters, then a gradient-filled 135-degree sector rotated by sweepAngle. It then advances the
 * angle and schedules the next redraw. onSizeChanged builds the gradient and the sector bounds.
 * setScanData fills mList with spaced random points, using the size recorded by the latest onDraw.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 描述 ：雷达扫描界面
 */

public class RadarScanView extends FrameLayout {

    private Paint bgPaint, centerPaint, ringPaint, sweepPaint, linePaint;
    private int mWidth, mHeight;
    private int outerStrokeWidth, thinStrokeWidth;
    /**
     * In pixels. Points keep twice this (24) away from each edge, and no point lies within 24 on
     * both axes of another.
     */
    private int dotSpacing = 12;
    /**
     * In degrees. It steps by 2 each frame and stays in 0..358 because of the modulo.
     */
    private int sweepAngle = 0;
    private Path linePath;
    private RectF sweepRect;
    private SweepGradient sweepGradient;
    private List<Map<String, Integer>> mList = new ArrayList<>();

    public RadarScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        // Setting a background also lets this FrameLayout run onDraw, which a ViewGroup without a
        // background skips.
        setBackgroundColor(getResources().getColor(R.color.black));
    }//构造

    /**
     * Must run after the first onDraw: mWidth and mHeight are 0 until then, and Random.nextInt
     * throws on a bound of 0.
     */
    public void setScanData(int count) {

        mList.clear();
        Random mRandom = new Random();
        for (int i = 0; i < count; i++) {
            Map<String, Integer> map = new HashMap<>();
            int x = mRandom.nextInt(mWidth);
            int y = mRandom.nextInt(mHeight);
            // Example: with mWidth 300, x must lie strictly between 24 and 276. An x of 20 is
            // rejected, and i-- retries the same slot.
            boolean isTooClose = x >= mWidth - dotSpacing * 2 || x <= dotSpacing * 2 || y >= mHeight - dotSpacing * 2 || y <= dotSpacing * 2;//防止太靠近边缘
            if (isTooClose) {
                i--;
                continue;
            }
            int index = i;
            for (int j = 0; j < mList.size(); j++) {
                Map<String, Integer> pointMap = mList.get(j);
                int point_x = pointMap.get("x");
                int point_y = pointMap.get("y");
                boolean isInTheArea = Math.abs(x - point_x) < dotSpacing * 2 && Math.abs(y - point_y) < dotSpacing * 2;//防止任意两个点距离过近
                if (isInTheArea) {
                    i--;
                    break;
                }
            }
            // i still equals index only when no existing point was too close, so only accepted
            // points are added.
            if (i == index) {
                map.put("x", x);
                map.put("y", y);
                mList.add(map);
            }
        }//for
    }

    private void initPaints() {
        outerStrokeWidth = ResourceUtils.dp2px(2);
        thinStrokeWidth = ResourceUtils.dp2px(1);
        //中心点填充paint
        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(Color.parseColor("#31547C"));
        //整体配色
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.parseColor("#18314D"));
        //圆圈描边paint
        ringPaint = new Paint();
        ringPaint.setColor(Color.parseColor("#3B97FF"));
        ringPaint.setStrokeWidth(thinStrokeWidth);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        //扫描扇形paint
        sweepPaint = new Paint();
        sweepPaint.setColor(Color.parseColor("#3291CF"));
        sweepPaint.setAntiAlias(true);
        sweepPaint.setStyle(Paint.Style.FILL);
        //线性paint
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(getResources().getColor(R.color.white));
        linePaint.setStrokeWidth(1f);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setPathEffect(new DashPathEffect(new float[]{2, 2}, 0));

        linePath = new Path();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        mWidth = getWidth();
        mHeight = getHeight();

        //背景填充圆
        canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2, bgPaint);
        //中心填充圆
        canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 8, centerPaint);
        //描边圆圈
        ringPaint.setStrokeWidth(thinStrokeWidth);
        canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 4, ringPaint);
        canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth * 3 / 8, ringPaint);
        ringPaint.setStrokeWidth(outerStrokeWidth);
        canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2 - outerStrokeWidth, ringPaint);
        //内部分割直线
        linePath.reset();
        // The ends are inset by both stroke widths, so the dashes stop inside the outer ring.
        linePath.moveTo(outerStrokeWidth + thinStrokeWidth, mHeight / 2);
        linePath.lineTo(getWidth() - outerStrokeWidth - thinStrokeWidth, mHeight / 2);//水平直线
        canvas.drawPath(linePath, linePaint);
        // save and restore undo the rotations, giving diameters at 0, 45, 90 and 135 degrees.
        canvas.save();
        canvas.rotate(45, mWidth / 2, mHeight / 2);//旋转45度
        canvas.drawPath(linePath, linePaint);
        canvas.rotate(45, mWidth / 2, mHeight / 2);
        canvas.drawPath(linePath, linePaint);
        canvas.rotate(45, mWidth / 2, mHeight / 2);
        canvas.drawPath(linePath, linePaint);
        canvas.restore();
        //绘制扫描扇形
        canvas.save();
        // The -90 offset starts the sector at 12 o'clock when sweepAngle is 0, and it spans 135
        // degrees clockwise. Example: sweepAngle 90 cancels the offset, so the sector runs from 3
        // o'clock.
        canvas.rotate(sweepAngle - 90, mWidth / 2, mHeight / 2);//旋转
        canvas.drawArc(sweepRect, 0, 135, true, sweepPaint);//绘制扇形区域
        canvas.restore();

        //扇形旋转
        sweepAngle = (sweepAngle + 2) % 360;
        // Each frame schedules the next, so the animation runs for as long as the view keeps
        // drawing.
        postInvalidateDelayed(2);//每隔2ms重绘一次

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient starts at color 0, which is fully transparent. As the paint's shader, it
        // replaces sweepPaint's plain color.
        sweepGradient = new SweepGradient(getMeasuredWidth() / 2, getMeasuredHeight() / 2, 0, Color.parseColor("#38A7EE"));
        sweepPaint.setShader(sweepGradient);
        // onDraw draws the sector into this rect, so this method must run before the first draw.
        sweepRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
