/*
 * Drives MsgNotifySettingActivity through its lifecycle. A stored setting must show up after
 * setup. The loading prompt must open with its text and then close. Streams bound with
 * RxUtils.bindUntilEvent must end at their chosen event. Back must finish the screen.
 */
package com.ixdedex.mobiletalk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.core.widget.SwitchButton;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.constants.SettingInfo;
import com.ixdedex.mobiletalk.ui.activity.MsgNotifySettingActivity;
import com.trello.rxlifecycle2.android.ActivityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void screenSetsUpShowsItsPromptEndsItsStreamsAndClosesOnBack() {
        // Stored before creation, so a checked voice switch shows the screen read its data during
        // setup.
        SettingInfo.setHasMsgVoice(true);
        ActivityController<MsgNotifySettingActivity> controller =
                Robolectric.buildActivity(MsgNotifySettingActivity.class).setup();
        MsgNotifySettingActivity screen = controller.get();
        // content view, initView and initData ran
        assertTrue(((SwitchButton) screen.findViewById(R.id.sb_voice)).isChecked());

        screen.showLoading("清理中...");
        // The loading prompt is the most recent dialog.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt's layout comes from the core module, hence its R class.
        assertEquals("清理中...", ((TextView) prompt.findViewById(com.ixdedex.core.R.id.tv_prompt)).getText().toString());
        screen.closeLoading();
        assertFalse(prompt.isShowing());

        // Observable.never never completes, so only the lifecycle binding can dispose these
        // subscriptions.
        Disposable untilPause = Observable.never().compose(RxUtils.bindUntilEvent(screen, ActivityEvent.PAUSE)).subscribe();
        Disposable untilDestroy = Observable.never().compose(RxUtils.bindUntilEvent(screen, ActivityEvent.DESTROY)).subscribe();
        // Back only marks the screen finishing; the controller must drive pause, stop and destroy.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Pause ends the PAUSE-bound stream but not the DESTROY-bound one.
        controller.pause();
        assertTrue(untilPause.isDisposed());
        assertFalse(untilDestroy.isDisposed());
        controller.stop().destroy();
        assertTrue(untilDestroy.isDisposed());
    }
}
