/*
 * Sends synthetic taps to a PhotoView to check that two quick taps zoom without a click and that a
 * lone tap clicks.
 */
package com.ixdedex.core.widget.photoview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {
    /**
     * A new view per test, with no image set and not attached to any window.
     */
    private final PhotoView view = new PhotoView(RuntimeEnvironment.getApplication());

    /**
     * A tap is a down and an up at the same point 50 ms apart.
     */
    private void tap(long t) {
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void singleTapClicksAndDoubleTapZooms() {
        int[] clicks = new int[1];
        view.setOnClickListener(v -> clicks[0]++);

        long t = SystemClock.uptimeMillis();
        tap(t);
        // The second tap comes 150 ms after the first, close enough to count as a double tap.
        tap(t + 150);
        // Advancing the main looper lets the zoom animation finish and the single-tap wait run
        // out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, clicks[0]);
        // The double tap zooms to a scale of 2, within 0.01.
        assertEquals(2.0F, view.getScaleX(), 0.01F);

        // Taken after the idle, this tap is too far from the earlier taps to pair with them, so
        // once the wait expires it counts as one click.
        tap(SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, clicks[0]);
    }
}
