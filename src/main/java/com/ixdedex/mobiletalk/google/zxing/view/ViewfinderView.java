/*
 * Draws the scan overlay with no state of its own: a centred square of five eighths of the shorter
 * side, the area around it dimmed and its edge outlined.
 */
package com.ixdedex.mobiletalk.google.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixdedex.mobiletalk.R;

/**
 * 扫码取景框：遮住取景框外的预览，框出要对准二维码的方块
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // On a 1080x1920 view: size 675, left (1080-675)/2 = 202, top (1920-675)/2 = 622.
        int size = Math.min(width, height) * 5 / 8;
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.viewfinder_mask));
        // Four rectangles tile everything outside the square without overlapping, so the mask
        // colour is never laid down twice.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, top + size, paint);
        canvas.drawRect(left + size, top, width, top + size, paint);
        canvas.drawRect(0, top + size, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(getResources().getColor(R.color.viewfinder_frame));
        // The 4-pixel stroke is centred on the square's edge, so half of it falls over the mask.
        canvas.drawRect(left, top, left + size, top + size, paint);
    }

    /**
     * Redraws the empty viewfinder for a new scan.
     */
    public void clearResult() {
        invalidate();
    }
}
