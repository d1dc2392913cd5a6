/*
 * Draws a bitmap span with custom vertical placement. getSize reshapes the line's font metrics so
 * that the line is exactly as tall as the image, raised by a quarter of the font height. draw then
 * positions the image according to its alignment.
 */
package com.ixdedex.mobiletalk.ui.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {
    public VerticalImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    @SuppressWarnings("JavaDoc")
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        int transY;

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // By default the image's bottom edge sits on the line bottom, and baseline alignment lifts
        // it by the descent. For bottom alignment with y 100, ascent -30, descent 8 and an image
        // bottom of 40: (108 + 70) / 2 - 20 = 69.
        transY = bottom - b.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= fm.descent;
        } else if (mVerticalAlignment == ALIGN_BOTTOM) {
            // Center the drawable on the text line
            transY = (y + fm.descent + y + fm.ascent) / 2
                    - b.getBounds().bottom / 2;
        }
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @SuppressWarnings("JavaDoc")
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // Example: a font height of 40 and an image height of 60 give an ascent of -40 and a
            // descent of 20, so ascent to descent spans exactly the 60-pixel image.
            int top = drHeight / 2 - fontHeight / 4;

            fm.ascent = -drHeight / 2 - fontHeight / 4;
            fm.top = fm.ascent;
            fm.bottom = top;
            fm.descent = top;
        }
        // The reported width is the right edge of the bounds, which equals the image width when
        // the bounds start at 0.
        return rect.right;
    }
}
