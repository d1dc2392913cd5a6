/*
 * Checks that TouchAreaHelper enlarges a small view's touch area by the given margin within its
 * parent. A tap inside the margin must reach the view, while one beyond it must not.
 */
package com.ixdedex.core.widget.recyclerviewpager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchAreaHelperTest {

    @Test
    public void tapNextToASmallIconReachesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        View icon = new View(activity);
        // The icon sits at the parent's top-left corner and measures 20 by 20 px.
        parent.addView(icon, new FrameLayout.LayoutParams(20, 20));
        int[] clicks = new int[1];
        icon.setOnClickListener(v -> clicks[0]++);

        // Expanded by 30 px, the touch area reaches 20 + 30 = 50 px to the right and below.
        TouchAreaHelper.expandTouchArea(icon, 30);
        activity.setContentView(parent);
        // Idling after setContentView lets layout and any posted work finish before touches are
        // dispatched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        // The point (45, 45) is outside the icon but within 50, so this tap must click it.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 45, 45, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 45, 45, 0));
        // The point (60, 60) lies past 50, so this tap must not reach the icon.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 60, 60, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 60, 60, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one click: the near tap hit and the far one missed.
        assertEquals(1, clicks[0]);
    }
}
