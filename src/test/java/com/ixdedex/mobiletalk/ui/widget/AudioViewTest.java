/*
 * Checks the voice-message bar against Robolectric's shadow MediaPlayer and the shared AudioPlayer
 * singleton. setUp puts an AudioView in a bare activity and binds it to one registered 60 000 ms
 * clip. Each test then drives the view by a tap or a simulated drag and reads the singleton's
 * state. tearDown releases the singleton so a clip still playing cannot leak into the next test.
 */
package com.ixdedex.mobiletalk.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.ixdedex.media.audio.player.AudioPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioViewTest {

    private AudioView bar;

    @Before
    public void setUp() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        bar = new AudioView(chat);
        chat.setContentView(bar);
        // Registers the path with the shadow player as a 60 000 ms clip with no preparation delay,
        // so the player has media info for the path when the view plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/voice/a.m4a"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        bar.setUrl("/sdcard/voice/a.m4a");
        bar.setDuration(60000);
    }

    @After
    public void tearDown() {
        AudioPlayer.getInstance().release();
    }

    private AudioSeekBar seekBar() {
        return (AudioSeekBar) bar.getChildAt(0);
    }

    @Test
    public void aTapPlaysTheClipFromTheBarAndASecondTapPauses() {
        // The label beside the bar shows the bound length, so 60000 ms reads as minutes and
        // seconds.
        assertEquals("01:00", ((TextView) bar.getChildAt(1)).getText().toString());
        bar.togglePlayback(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(AudioPlayer.getInstance().isPlaying());
        assertEquals("/sdcard/voice/a.m4a", AudioPlayer.getInstance().getPlayingUrl());
        // Playback starts from position 50, and 600 ms of looper time later the bar expects 51,
        // one hundredth of the 60 000 ms clip further on.
        assertEquals(51, seekBar().getProgress());

        // A second toggle with the bar's current value pauses instead of restarting, so the shared
        // player stops at once.
        bar.togglePlayback(seekBar().getProgress());
        assertFalse(AudioPlayer.getInstance().isPlaying());
    }

    @Test
    public void aBarDraggedOnALongClipCanShowAShorterOne() {
        // A user drag to 90 followed by the change callback stands in for lifting the finger,
        // which starts playback from that point.
        bar.onProgressUpdated(seekBar(), 90, 90f, true);
        bar.onProgressChanged(seekBar(), 90, 90f);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AudioPlayer.getInstance().isPlaying());

        // the row is bound again to a 5 s clip
        bar.setDuration(5000);
        // After rebinding, the label must follow the new 5000 ms length even though the bar was
        // left at a dragged position.
        assertEquals("00:05", ((TextView) bar.getChildAt(1)).getText().toString());
    }
}
