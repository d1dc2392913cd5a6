/*
 * Checks the message notification settings screen. Both switches start on through SettingInfo, and
 * each switch click turns off only its own stored flag. A second screen built afterwards shows
 * both switches off, which can only come from the stored flags.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdedex.core.widget.SwitchButton;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.constants.SettingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsgNotifySettingActivityTest {

    @Test
    public void theVoiceAndVibrateSwitchesAreStoredAndShownAgain() throws Exception {
        TestSupport.signIn("13608080301");
        SettingInfo.setHasMsgVoice(true);
        SettingInfo.setHasMsgVibrate(true);
        MsgNotifySettingActivity screen = Robolectric.buildActivity(MsgNotifySettingActivity.class).setup().get();
        // Checking the vibrate flag here proves the voice switch changed only its own setting.
        screen.findViewById(R.id.sb_voice).performClick();
        assertFalse(SettingInfo.isHasMsgVoice());
        assertTrue(SettingInfo.isHasMsgVibrate());
        screen.findViewById(R.id.sb_vibrate).performClick();
        assertFalse(SettingInfo.isHasMsgVibrate());

        // A fresh activity instance is built, so its switches cannot carry state over from the
        // first screen's views.
        screen = Robolectric.buildActivity(MsgNotifySettingActivity.class).setup().get();
        assertFalse(((SwitchButton) screen.findViewById(R.id.sb_voice)).isChecked());
        assertFalse(((SwitchButton) screen.findViewById(R.id.sb_vibrate)).isChecked());
    }
}
