/*
 * A FrameLayout over the activity content that detects a rightward swipe and slides its first
 * child along. onInterceptTouchEvent records the down point and decides whether tracking may
 * start: it must be enabled and supported, and inside the left edge strip when edgeOnly. It claims
 * the events once a move passes the touch slop more horizontally than vertically. onTouchEvent
 * then follows the finger and reports the slide fraction. On release it either reports execution,
 * or slides back to 0 and reports cancel. The non-private fields are set by SwipeBackHelper.
 */
package com.ixdedex.core.widget.swipeback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 包住 DecorView 内容的一层，处理 {@link SwipeBackHelper} 的右滑手势
 */
class SwipeBackLayout extends FrameLayout {
    /**
     * Width of the edge strip in dp; at density 3 a down must be at x ≤ 60 px.
     */
    private static final int EDGE_SIZE_DP = 20;
    /**
     * Width of the shadow in dp, drawn just left of the content's edge.
     */
    private static final int SHADOW_WIDTH_DP = 14;

    private final SwipeBackHelper.Callback callback;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final float density;
    boolean swipeBackEnable = true;
    boolean shadowEnable;
    boolean edgeOnly = true;
    boolean flingEnable = true;
    boolean canSlide = true;
    /**
     * Fraction of the width; on a 1080 px wide layout, a release beyond 324 px executes.
     */
    float threshold = 0.3F;
    Drawable shadow;
    /**
     * Visible in the package, so SwipeBackHelper can tell that a drag is under way.
     */
    boolean dragging;

    private boolean tracking;
    private float downX;
    private float downY;
    private float offset;
    private VelocityTracker velocityTracker;

    SwipeBackLayout(Context context, SwipeBackHelper.Callback callback) {
        super(context);
        this.callback = callback;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Four times the system minimum fling speed, so a scaled minimum of 50 px/s becomes 200.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Decided once per gesture, on the down.
                tracking = swipeBackEnable && callback.isSupportSwipeBack()
                        && (!edgeOnly || downX <= EDGE_SIZE_DP * density);
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Needs a rightward move past the slop that is larger than the vertical move. With
                // slop 24, dx 30 and dy 10 starts a drag, but dx 30 and dy 40 does not.
                if (tracking && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                trackVelocity(ev);
                break;
            default:
                break;
        }
        // Returning true once dragging sends the rest of the gesture to onTouchEvent, and the
        // children receive a cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Takes the down itself only when tracking; this path runs when no child consumed
                // the down.
                return tracking;
            case MotionEvent.ACTION_MOVE:
                // On this path only the horizontal distance is compared with the slop.
                if (!dragging && tracking && ev.getX() - downX > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Clamped at 0, so moving left of the start point never shifts the content
                    // left.
                    slideTo(Math.max(0, ev.getX() - downX));
                }
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release();
                }
                // Tracking ends with the gesture, and the next down decides again.
                tracking = false;
                return true;
            default:
                return tracking;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        // Each gesture gets a new tracker, and the old one is recycled first.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN || velocityTracker == null) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void slideTo(float x) {
        offset = x;
        if (canSlide) {
            // Only the first child moves. When canSlide is false, the offset and the callback
            // still update but the content stays put.
            getChildAt(0).setTranslationX(x);
            invalidate();
        }
        // 270 px on a 1080 px width reports 0.25; a width of 0 reports 0 instead of dividing by
        // zero.
        callback.onSwipeBackLayoutSlide(getWidth() == 0 ? 0 : x / getWidth());
    }

    private void release() {
        // Units of 1000 give pixels per second.
        velocityTracker.computeCurrentVelocity(1000);
        boolean fling = flingEnable && velocityTracker.getXVelocity() > minFlingVelocity;
        // With width 1080 and threshold 0.3, an offset of 400 executes. An offset of 200 slides
        // back unless the flick beats the minimum speed.
        boolean executed = fling || offset > getWidth() * threshold;
        // Cleared before the callbacks, so interceptBackPress returns false inside them.
        dragging = false;
        if (executed) {
            callback.onSwipeBackLayoutExecuted();
        } else {
            slideTo(0);
            callback.onSwipeBackLayoutCancel();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the shadow paints the uncovered area left of the
        // content.
        super.dispatchDraw(canvas);
        View content = getChildAt(0);
        if (shadowEnable && shadow != null && content != null && content.getTranslationX() > 0) {
            int left = (int) content.getTranslationX();
            // The shadow's right edge is the content's left edge: translation 300 with 14 dp at
            // density 2 spans 272 to 300.
            shadow.setBounds(left - (int) (SHADOW_WIDTH_DP * density), 0, left, getHeight());
            shadow.draw(canvas);
        }
    }
}
