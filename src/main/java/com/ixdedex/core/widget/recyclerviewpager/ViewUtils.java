/*
 * Gives a view press feedback: half opacity on touch down, full opacity again on up or cancel.
 */
package com.ixdedex.core.widget.recyclerviewpager;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按下时变暗的点击反馈
 */
public class ViewUtils {
    private static final float PRESSED_ALPHA = 0.5F;

    public static void setupView(View view) {
        // Replaces any touch listener the view already has.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(PRESSED_ALPHA);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1.0F);
                }
                // Returns false so the view still handles the event itself, and clicks and long
                // clicks keep working.
                return false;
            }
        });
    }

    /**
     * Same as setupView under another name.
     */
    public static void applyTouchEffect(View view) {
        setupView(view);
    }
}
