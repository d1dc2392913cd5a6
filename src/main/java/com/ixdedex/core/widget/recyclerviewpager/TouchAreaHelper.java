/*
 * Enlarges a small view's touch target by giving its parent a TouchDelegate once layout has run.
 */
package com.ixdedex.core.widget.recyclerviewpager;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * 扩大小图标的点击区域
 */
public class TouchAreaHelper {

    /**
     * 布局完成后，把 view 四周各扩大 px 像素的区域交给父布局的 TouchDelegate
     */
    public static void expandTouchArea(final View view, final int px) {
        // The parent is read right away, so the view must already sit in a parent View or the cast
        // fails.
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                // Hit rect in the parent's coordinates; an inset of -px grows every side, so 40×40
                // with px 10 becomes 60×60.
                view.getHitRect(bounds);
                bounds.inset(-px, -px);
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }
}
