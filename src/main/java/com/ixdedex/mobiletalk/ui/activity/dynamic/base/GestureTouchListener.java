/*
 * Turns the raw touch events of a view into single-tap, double-tap and long-press callbacks on a
 * DynamicTouchListener, using an Android GestureDetector. The constructor first makes the view
 * clickable and long-clickable, then builds the detector around an anonymous listener. onTouch
 * feeds every event to the detector. When the detector reports an event as unhandled, the view's
 * own touch handling still runs.
 */
package com.ixdedex.mobiletalk.ui.activity.dynamic.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ixdedex.mobiletalk.util.AppLogger;

public class GestureTouchListener implements View.OnTouchListener {

    private final GestureDetector mDetector;

    public GestureTouchListener(Context context, View view, @NonNull final DynamicTouchListener touchListener) {
        view.setFocusable(true);
        // A clickable view accepts ACTION_DOWN in its own onTouchEvent and so keeps receiving the
        // move and up events; without this the detector could miss the up event and never report a
        // tap.
        view.setClickable(true);
        view.setLongClickable(true);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                touchListener.onDoubleTap(view, e);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                touchListener.onSingleTap(view, e);
                return true;
            }

            @Override
            public void onLongPress(final MotionEvent e) {
                touchListener.onLongPress(view, e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Fling and scroll are only logged; the default implementation returns false, so
                // they are left to the view.
                AppLogger.i("onFling");
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                AppLogger.i("onScroll");
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        mDetector.setIsLongpressEnabled(true);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Returns the detector's result, which the view treats as whether the touch was consumed.
        return mDetector.onTouchEvent(event);
    }
}
