/*
 * An image view that zooms and pans by changing the view's own scale, pivot and translation. Touch
 * events go first to a ScaleGestureDetector for pinch. Only while no pinch is in progress do they
 * reach a GestureDetector, which handles single tap, double tap and drag. Every zoom passes
 * through zoomTo, which clamps the scale to 1–3x and clears the translation at 1x.
 */
package com.ixdedex.core.widget.photoview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 可缩放的图片：双指缩放（1 到 3 倍），双击在 1 倍与 2 倍之间切换，放大后可拖动，单击触发点击事件
 */
public class PhotoView extends AppCompatImageView {
    private static final float MIN_SCALE = 1.0F;
    private static final float MID_SCALE = 2.0F;
    private static final float MAX_SCALE = 3.0F;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current view scale by the pinch factor; 1.5x with factor 1.2
                // becomes 1.8x before clamping.
                zoomTo(getScaleX() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap, one that is not part of a double tap, becomes a normal
                // click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x this jumps to 2x around the tap point. At 2x or above, including after
                // a pinch to 2.5x, it goes back to 1x.
                zoomTo(getScaleX() < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning works only above 1x. The distances are the previous position minus the
                // current one, hence the subtraction.
                if (getScaleX() > MIN_SCALE) {
                    setTranslationX(getTranslationX() - distanceX);
                    setTranslationY(getTranslationY() - distanceY);
                }
                return true;
            }
        });
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // Clamps the scale, so 0.8 becomes 1.0 and 3.5 becomes 3.0.
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        setPivotX(focusX);
        setPivotY(focusY);
        setScaleX(scale);
        setScaleY(scale);
        // At the minimum scale any pan is cleared, so the image goes back to its resting place.
        if (scale == MIN_SCALE) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
