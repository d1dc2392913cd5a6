/*
 * Stands in for the user on the camera screen: takePicture() takes the activity the caller started
 * for a result, checks that it is PhotoGraphActivity, runs it, clicks its shutter, and hands the
 * camera's result code and intent back to the caller. The caller must have started the camera for
 * a result just before this call.
 */
package com.ixdedex.mobiletalk.ui.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.ui.activity.PhotoGraphActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The user on the camera screen an activity asked for: a tap on the shutter, and the picture comes back. */
final class Camera {

    static Intent takePicture(ShadowActivity caller) {
        ShadowActivity.IntentForResult asked = caller.getNextStartedActivityForResult();
        assertEquals(PhotoGraphActivity.class.getName(), asked.intent.getComponent().getClassName());
        PhotoGraphActivity camera = Robolectric.buildActivity(PhotoGraphActivity.class, asked.intent).setup().get();
        shutter(camera.findViewById(R.id.cv_view)).performClick();
        Intent picture = shadowOf(camera).getResultIntent();
        caller.receiveResult(asked.intent, shadowOf(camera).getResultCode(), picture);
        return picture;
    }

    /**
     * Depth-first, in layout order, returns the first Button whose text is the shutter label. It
     * returns null when the tree has no such button.
     */
    private static View shutter(View view) {
        if (view instanceof Button && "拍照".contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shutter(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
