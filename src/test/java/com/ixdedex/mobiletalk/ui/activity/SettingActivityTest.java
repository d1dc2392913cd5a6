/*
 * Drives SettingActivity after a fresh sign-in. Each list row must open its own screen and the
 * game switch must persist across a new instance. Clearing the cache must delete files and their
 * subfolders. The About screen must show the app name and version, and the task notification
 * switches must save independently. Taps go through the `tap` helper, which waits just over a
 * second before each click and returns the activity the click started.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixdedex.core.utils.StorageUtils;
import com.ixdedex.core.widget.SwitchButton;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.constants.SettingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The settings hub (opened from the My tab's stv_setting, no extras), about and the task switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static Intent tap(SettingActivity setting, int row) throws InterruptedException {
        // Taps less than a second apart (by the wall clock) are dropped as double clicks.
        Thread.sleep(1001);
        setting.findViewById(row).performClick();
        // Gives the next activity intent the tap started, or null if it started none.
        return shadowOf(setting).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirScreensAndTheGameSwitchIsKept() throws Exception {
        TestSupport.signIn("13900001101");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The rows and screens arrays are parallel: the row at index i must open the screen at
        // index i.
        int[] rows = {R.id.stv_about, R.id.stv_bg, R.id.stv_blacklist, R.id.stv_msg_notify, R.id.stv_task_notify};
        Class<?>[] screens = {AboutActivity.class, ChatBgActivity.class, BlackListActivity.class,
                MsgNotifySettingActivity.class, TaskNotifySettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), tap(setting, rows[i]).getComponent().getClassName());
        }

        SwitchButton game = setting.findViewById(R.id.sb_game);
        // A new sign-in starts with the game switch off. One click turns it on and stores it in
        // SettingInfo, and a new activity instance must show it checked, so the state is read back
        // from storage rather than held in the view.
        assertFalse(game.isChecked());
        game.performClick();
        assertTrue(SettingInfo.isHasGameStart());
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((SwitchButton) again.findViewById(R.id.sb_game)).isChecked());
    }

    @Test
    public void clearCacheEmptiesFoldersThatHoldFiles() throws Exception {
        TestSupport.signIn("13900001102");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        File cache = new File(StorageUtils.getDirectory(setting, 1));
        // A file inside a subfolder checks that clearing removes the folder itself as well as the
        // files in it.
        File nested = new File(cache, "voice/a.amr");
        nested.getParentFile().mkdirs();
        // Opening and closing a stream creates an empty file.
        new FileOutputStream(nested).close();
        File top = new File(StorageUtils.getDirectory(setting, 3), "b.jpg");
        new FileOutputStream(top).close();

        tap(setting, R.id.stv_clear);

        assertFalse(nested.exists());
        assertFalse(nested.getParentFile().exists());
        assertFalse(top.exists());
    }

    @Test
    public void aboutShowsTheManifestVersion() throws Exception {
        TestSupport.signIn("13900001103");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The About screen is built from the very intent the row tap started, so any extras it
        // carries are kept.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, tap(setting, R.id.stv_about)).setup().get();

        assertEquals(setting.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("版本:1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void taskSwitchesAreSavedAndShownAgain() throws Exception {
        TestSupport.signIn("13900001104");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Intent intent = tap(setting, R.id.stv_task_notify);
        TaskNotifySettingActivity notify = Robolectric.buildActivity(TaskNotifySettingActivity.class, intent).setup().get();

        // Turning voice on must leave vibrate off. Then vibrate goes on and voice goes off again,
        // which shows the two switches are stored separately.
        notify.findViewById(R.id.sb_voice).performClick();
        assertTrue(SettingInfo.isHasTaskVoice());
        assertFalse(SettingInfo.isHasTaskVibrate());
        notify.findViewById(R.id.sb_vibrate).performClick();
        notify.findViewById(R.id.sb_voice).performClick();
        assertFalse(SettingInfo.isHasTaskVoice());
        assertTrue(SettingInfo.isHasTaskVibrate());

        // A new instance built from the same intent must show the saved states, not the defaults.
        notify = Robolectric.buildActivity(TaskNotifySettingActivity.class, intent).setup().get();
        assertFalse(((SwitchButton) notify.findViewById(R.id.sb_voice)).isChecked());
        assertTrue(((SwitchButton) notify.findViewById(R.id.sb_vibrate)).isChecked());
    }
}
