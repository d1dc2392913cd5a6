/*
 * Receives the three gestures GestureTouchListener recognises, each with its view and event.
 */
package com.ixdedex.mobiletalk.ui.activity.dynamic.base;

import android.view.MotionEvent;
import android.view.View;

public interface DynamicTouchListener {

    void onLongPress(View view, MotionEvent e);

    void onSingleTap(View view, MotionEvent e);

    void onDoubleTap(View view, MotionEvent e);
}
