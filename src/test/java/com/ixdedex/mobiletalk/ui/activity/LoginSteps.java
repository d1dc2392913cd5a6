package com.ixdedex.mobiletalk.ui.activity;

import static com.ixdedex.mobiletalk.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.ToastUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the login screens' tests share: taps past the double-tap guard, the next screen, the warning shown. */
final class LoginSteps {

    private static long lastTap;

    private LoginSteps() {
    }

    /** The screens drop a tap within a second of the last one (wall clock). */
    static void tap(View view) throws InterruptedException {
        long wait = lastTap + 1001 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        view.performClick();
        lastTap = System.currentTimeMillis();
    }

    /** The next screen the app asks Android to start, waiting for the app's requests. */
    static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the screen Android would start for that intent. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Warnings are custom toasts, dropped within 1.5 s of the last one (wall clock). */
    static void allowWarning() throws InterruptedException {
        ToastUtils.toastDisabled = false;
        Thread.sleep(1600);
    }

    static String warning() {
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
            return null;
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_tip)).getText().toString();
    }
}
