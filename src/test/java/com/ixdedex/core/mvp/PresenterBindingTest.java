/*
 * Opens an incoming video-call screen the way the app would and checks that its bound presenter
 * carries both the answer and the leave-room requests. Two accounts sign in, and a plain launcher
 * activity calls the screen's static starter. The intent it records is then used to build the real
 * screen. Each step is confirmed only through the body last recorded for a request path, so the
 * test reads no presenter internals.
 */
package com.ixdedex.core.mvp;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.ui.activity.video.zego.SingleVideoInfo;
import com.ixdedex.mobiletalk.ui.activity.video.zego.ZegoVideoSingleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The presenter named by a screen's @PresenterBinding: created for the screen, sending its
 * requests, and still there while the screen's own onDestroy body runs.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterBindingTest {

    @Test
    public void incomingCallScreenAnswersAndLeavesTheRoomThroughItsPresenter() throws Exception {
        // The caller's account string is taken from the first sign-in; the second sign-in runs
        // last, so the screen opens with that second account signed in.
        String caller = TestSupport.signIn("13700000005").getAccount();
        TestSupport.signIn("13700000006");
        SingleVideoInfo info = new SingleVideoInfo();
        info.setAccount(caller);
        info.setRoomId("single_presenter");
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ZegoVideoSingleActivity.start4(launcher, info, true);
        // start4 only records an intent on the launcher's shadow, so the screen is built from that
        // intent to receive the same extras, such as the room id.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        ActivityController<ZegoVideoSingleActivity> controller = Robolectric.buildActivity(ZegoVideoSingleActivity.class, intent).setup();
        ZegoVideoSingleActivity screen = controller.get();
        // The presenter must hold this exact screen instance as its view, not a copy or another
        // activity.
        assertSame(screen, screen.getPresenter().getView());

        screen.findViewById(R.id.btn_answer).performClick();
        // waitFor polls until the recorded body matches, because the request completes
        // asynchronously after the click.
        TestSupport.waitFor(() -> TestSupport.lastBody("/chatGroupController/disposeVideoInvite")
                .equals("roomId=single_presenter&type=1"));

        // Teardown passes through pause and stop before destroy, as on a device, and the exitRoom
        // body can only come from the presenter while onDestroy runs.
        controller.pause().stop().destroy();
        TestSupport.waitFor(() -> TestSupport.lastBody("/chatGroupController/exitRoom").equals("roomId=single_presenter"));
    }
}
