/*
 * Checks under Robolectric that clicking AsrLinkBase's click span runs prepareAudio once and sends
 * one map that keeps the caller's lang value and adds accept-audio-volume set to true. The
 * anonymous subclass and the sender lambda record each call, so the counts can be asserted after
 * the click.
 */
package com.jalnera.speech.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.style.URLSpan;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsrLinkBaseTest {

    @Test
    public void clickingTheLinkPreparesAudioAndSendsTheParamsWithVolumeAccepted() {
        List<Map<String, Object>> sent = new ArrayList<>();
        List<String> steps = new ArrayList<>();
        AsrParams params = new AsrParams();
        params.getValues().put("lang", "zh");
        // Copying each map on receipt means later changes to the map passed in cannot alter what
        // the assertions read.
        AsrLinkBase request = new AsrLinkBase(values -> sent.add(new HashMap<>(values)), params) {
            @Override
            protected void prepareAudio() {
                steps.add("prepared");
            }
        };

        URLSpan link = request.getClickSpan();
        link.onClick(new View(RuntimeEnvironment.getApplication()));

        assertEquals(1, steps.size());
        assertEquals(1, sent.size());
        assertEquals("zh", sent.get(0).get("lang"));
        assertEquals(true, sent.get(0).get("accept-audio-volume"));
        // The flag must also be written into params itself, not only into the copy that was sent.
        assertTrue(params.getValues().containsKey("accept-audio-volume"));
    }
}
