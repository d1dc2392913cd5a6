/*
 * Checks that SoundPlayer plays a sound only when the load finishes, and plays nothing once it has
 * been stopped.
 */
package com.ixdedex.mobiletalk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.ixdedex.mobiletalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    @Test
    public void playsTheSoundOnceItIsLoaded() {
        SoundPlayer player = new SoundPlayer();
        player.playWhenLoaded(R.raw.beep, false);
        // The pool is a private field, so it is read by reflection to reach its shadow.
        SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
        // The load has not finished yet, so nothing may have played.
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.beep));
        // Reporting a successful load is what triggers playback.
        shadowOf(pool).notifyResourceLoaded(R.raw.beep, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.beep));
    }

    @Test
    public void stoppingBeforeTheSoundHasLoadedPlaysNothing() {
        SoundPlayer player = new SoundPlayer();
        player.playWhenLoaded(R.raw.beep, false);
        SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
        // Stopping before the load finishes must cancel the pending play.
        player.stop();
        shadowOf(pool).notifyResourceLoaded(R.raw.beep, true);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.beep));
    }
}
