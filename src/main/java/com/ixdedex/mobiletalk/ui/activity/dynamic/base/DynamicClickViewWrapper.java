/*
 * A FrameLayout that detects single tap, double tap and long press on itself and forwards each one
 * to an optional listener. Every constructor leads to the three-argument one, which installs a
 * GestureTouchListener. That listener is given this view both as the view to watch and as its
 * DynamicTouchListener, so its callbacks come back into the methods below. With no listener set,
 * the gestures are dropped.
 */
package com.ixdedex.mobiletalk.ui.activity.dynamic.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DynamicClickViewWrapper extends FrameLayout implements DynamicTouchListener {

    private DynamicTouchListener clickListener;

    public DynamicClickViewWrapper(@NonNull Context context) {
        this(context, null);
    }

    public DynamicClickViewWrapper(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicClickViewWrapper(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchListener(context, attrs, defStyleAttr);
    }

    private void initTouchListener(Context context, AttributeSet attrs, int defStyleAttr) {
        // A view holds only one OnTouchListener, so a later setOnTouchListener call on this
        // wrapper would turn off all three gestures.
        setOnTouchListener(new GestureTouchListener(context, this, this));
    }

    /**
     * Passing null is allowed and silently stops forwarding.
     */
    public void setDynamicClickListener(DynamicTouchListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onLongPress(View view, MotionEvent e) {
        if (clickListener != null) {
            clickListener.onLongPress(view, e);
        }
    }

    @Override
    public void onSingleTap(View view, MotionEvent e) {
        if (clickListener != null) {
            clickListener.onSingleTap(view, e);
        }
    }

    @Override
    public void onDoubleTap(View view, MotionEvent e) {
        if (clickListener != null) {
            clickListener.onDoubleTap(view, e);
        }
    }
}
