/*
 * Checks PromptDialog timing on the main looper: a loading prompt stays until dismissed, while
 * error and success prompts hide after the configured duration. A later prompt replaces the
 * current one and its timing.
 */
package com.ixdedex.core.widget.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PromptDialogTest {
    /**
     * The dialog is built on an activity that has been set up, as a dialog needs a window context.
     */
    private final PromptDialog prompt = new PromptDialog(Robolectric.buildActivity(Activity.class).setup().get());

    {
        // The instance initializer runs before each test and sets a 500 ms auto-hide duration,
        // which the timings below depend on.
        prompt.getConfig().setCancelable(true).setElevation(3.0F).setDuration(500L);
    }

    @Test
    public void loadingStaysUntilClosed() {
        prompt.showLoading("清理中...");
        // Five seconds is far past the duration, yet loading still shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(prompt.isShowing());
        // The message appears in the prompt's text view.
        TextView text = ShadowDialog.getLatestDialog().findViewById(com.ixdedex.core.R.id.tv_prompt);
        assertEquals("清理中...", text.getText().toString());
        prompt.dismiss();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void successAndErrorHideAfterTheDuration() {
        prompt.showLoading("提交中...");
        // The error replaces the loading prompt and starts the 500 ms timer.
        prompt.showError("提交失败");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(prompt.isShowing());
        // At 400 ms the prompt still shows; 100 ms more reaches 500 and hides it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(prompt.isShowing());

        prompt.showSuccess("成功");
        // Loading shown over the success prompt cancels its pending hide, so it still shows after
        // a second.
        prompt.showLoading("加载中...");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(prompt.isShowing());
    }
}
