/*
 * Drives swipes on a SwipeBackActivity's decor view and checks when the screen finishes. Only a
 * swipe that starts at the left edge and travels far enough finishes it, and back always finishes
 * it.
 */
package com.ixdedex.core.widget.swipeback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixdedex.core.base.SwipeBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackHelperTest {
    /**
     * A fresh activity per test, so a finished one never carries over.
     */
    private final SwipeBackActivity activity = Robolectric.buildActivity(SwipeBackActivity.class).setup().get();

    /**
     * One swipe is a down at y 200, then ten evenly spaced moves 100 ms apart, then an up at 1100
     * ms at the target x.
     */
    private void swipe(float fromX, float toX) {
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 10; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, 200, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void shortOrMidScreenSwipesKeepTheScreen() {
        // Read after setup, once the decor view has been laid out.
        int width = activity.getWindow().getDecorView().getWidth();
        // Starts at the edge but stops at 20% of the width, which is too short.
        swipe(5, width * 0.2F);
        // Travels far, but starts mid-screen rather than at the edge.
        swipe(width / 2F, width - 1);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void edgeSwipePastThresholdFinishes() {
        // An edge start reaching 60% of the width is past the threshold, so the threshold lies
        // somewhere between 20% and 60%.
        swipe(5, activity.getWindow().getDecorView().getWidth() * 0.6F);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFinishes() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
