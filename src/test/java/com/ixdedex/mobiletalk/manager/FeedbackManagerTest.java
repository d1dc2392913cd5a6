/*
 * Checks FeedbackManager throttling and player lifetime. A sound with vibration requested twice
 * within a second plays and vibrates only once, a different sound is not held back, and an idle
 * sound player is dropped after some minutes. The test reads private fields (instance, throttlers,
 * soundPlayer, soundPool) by reflection, so renaming any of them breaks it.
 */
package com.ixdedex.mobiletalk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;

import com.ixdedex.mobiletalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackManagerTest {

    @Test
    public void aSoundAndItsVibrationComeAtMostOnceASecondAndThePlayerIsReleasedWhenIdle() {
        // Clearing the singleton gives a fresh manager with no throttle timings left over from
        // earlier tests.
        ReflectionHelpers.setStaticField(FeedbackManager.class, "instance", null);
        FeedbackManager feedback = FeedbackManager.getInstance();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        feedback.playFeedback("sound_msg_task_end", true, true);
        // Advancing the main looper by 100 ms lets the posted feedback run before the vibration is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(5000, shadowOf(vibrator).getMilliseconds());
        Map<String, Object> throttlers = ReflectionHelpers.getField(feedback, "throttlers");
        Object player = ReflectionHelpers.getField(throttlers.get("sound_msg_task_end"), "soundPlayer");
        SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
        // Reporting the load as finished lets the player's load callback start playback, which
        // wasResourcePlayed then confirms.
        shadowOf(pool).notifyResourceLoaded(R.raw.task_end, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.task_end));

        // again within the second: nothing; another sound is not held back
        vibrator.cancel();
        feedback.playFeedback("sound_msg_task_end", true, true);
        assertFalse(shadowOf(vibrator).isVibrating());
        feedback.playFeedback("sound_msg_receive", false, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The vibration measured is 300 ms, the length expected for sound_msg_receive, so the 5000
        // ms one was not repeated.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        // Four idle minutes pass the release timeout, so the throttler's soundPlayer field is null
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertNull(ReflectionHelpers.getField(throttlers.get("sound_msg_task_end"), "soundPlayer"));
    }
}
