/*
 * Checks that mergeAudioVideo returns "" when an input lacks the track it needs.
 * ShadowMediaExtractor registers two fake sources: one holding only an audio track and one holding
 * only a video track.
 */
package com.ixdedex.mobiletalk.ui.cache;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * A recording without a video track, or a voice-over without an audio track, gives no file.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTranscoderTest {

    @Test
    public void missingTrackGivesEmptyPath() {
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 320, 240);
        video.setLong(MediaFormat.KEY_DURATION, 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/sdcard/voice.m4a"), audio, new byte[16]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/sdcard/clip.mp4"), video, new byte[16]);
        MediaTranscoder transcoder = new MediaTranscoder();

        // The same path goes in both arguments, so one input lacks its track whichever argument is
        // meant for audio and which for video. The clip call below does the reverse.
        assertEquals("", transcoder.mergeAudioVideo("/sdcard/voice.m4a", "/sdcard/voice.m4a"));
        assertEquals("", transcoder.mergeAudioVideo("/sdcard/clip.mp4", "/sdcard/clip.mp4"));
    }
}
