/*
 * Drives the hold-to-talk button with synthetic touch events on a 600 by 100 layout, with
 * MediaRecorder replaced by the Microphone shadow so that each recording leaves a file behind.
 * Each test holds the button through hold() and then releases it, moves above it or cancels. It
 * then checks the dialog's label, the button's text and what reached the finish listener. The
 * listener stores each call as a pair of time and file path.
 */
package com.ixdedex.mobiletalk.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Microphone.class)
public class ChatRecordViewTest {

    private ChatRecordView button;
    /**
     * Each finish callback is stored as a time at index 0 and a file path at index 1, and an empty
     * list means nothing was handed on.
     */
    private final List<Object[]> finished = new ArrayList<>();

    @Before
    public void setUp() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        button = new ChatRecordView(chat);
        chat.setContentView(button);
        // A 600 by 100 layout makes the touch point x 300, y 50 land inside the button, while y
        // -100 lies above it.
        button.layout(0, 0, 600, 100);
        button.setAudioFinishRecorderListener((time, filePath) -> finished.add(new Object[]{time, filePath}));
    }

    private void touch(int action, float y) {
        // Down time is 0 and x is fixed at 300, the middle of the button, so only the action and
        // the height vary between calls.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 300, y, 0));
    }

    /** Holds the button for ms: the long press starts recording, the timer thread counts in real time. */
    private void hold(long ms) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, 50);
        // Idles 500 ms of looper time first so the long press fires and recording starts before
        // any counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (long held = 0; held < ms; held += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String label() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_label)).getText().toString();
    }

    @Test
    public void aHeldButtonRecordsAnM4aAndHandsItOnWhenReleased() throws Exception {
        hold(1500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        touch(MotionEvent.ACTION_UP, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(1, finished.size());
        String path = (String) finished.get(0)[1];
        assertTrue(path.endsWith(".m4a"));
        assertTrue(new File(path).isFile());
        // The time must cover at least the 1500 ms held in the loop, which comes on top of the 500
        // ms long-press wait.
        assertTrue((int) finished.get(0)[0] >= 1500);
    }

    @Test
    public void aShortPressIsDroppedAsTooShort() throws Exception {
        // With 0 the loop never runs, so the release follows the long press directly and the
        // recording is too short to send.
        hold(0);
        touch(MotionEvent.ACTION_UP, 50);
        assertEquals("录音时间过短", label());
        // The too-short message stays up for a while, so 1300 ms of looper time let the dialog
        // close by itself before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(finished.isEmpty());
    }

    @Test
    public void releasingAboveTheButtonCancels() throws Exception {
        hold(1000);
        // Moving to y -100 leaves the button's top edge, which switches both the dialog label and
        // the button text to the cancel wording.
        touch(MotionEvent.ACTION_MOVE, -100);
        assertEquals("松开手指，取消发送", label());
        assertEquals("松开 取消", button.getText().toString());
        touch(MotionEvent.ACTION_UP, -100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(finished.isEmpty());
    }

    @Test
    public void aParentTakingTheGestureCancelsTheRecording() throws Exception {
        hold(1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // ACTION_CANCEL is what a view gets when its parent takes over the gesture, and it must
        // close the dialog and reset the button without sending anything.
        touch(MotionEvent.ACTION_CANCEL, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("按住 说话", button.getText().toString());
        assertTrue(finished.isEmpty());
    }
}
