/*
 * Two switches control task notification sound and vibration; each is restored from SettingInfo
 * when the screen opens and written back to it on every toggle, with no separate save step.
 */
package com.ixdedex.mobiletalk.ui.activity;

import com.ixdedex.core.widget.SwitchButton;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.constants.SettingInfo;

public class TaskNotifySettingActivity extends BaseActivity {

    private SwitchButton voiceSwitch, vibrateSwitch;

    @Override
    protected void initView() {
        voiceSwitch = findViewById(R.id.sb_voice);
        vibrateSwitch = findViewById(R.id.sb_vibrate);
    }

    @Override
    protected void setListener() {
        voiceSwitch.setOnCheckedChangeListener((view, isChecked) -> setTaskVoice(view, isChecked));
        vibrateSwitch.setOnCheckedChangeListener((view, isChecked) -> setTaskVibrate(view, isChecked));
    }

    /**
     * Both handlers are static because they touch only SettingInfo and none of this activity's
     * fields.
     */
    private static void setTaskVoice(SwitchButton view, boolean isChecked) {
        SettingInfo.setHasTaskVoice(isChecked);
    }

    private static void setTaskVibrate(SwitchButton view, boolean isChecked) {
        SettingInfo.setHasTaskVibrate(isChecked);
    }

    @Override
    protected void initData() {
        voiceSwitch.setChecked(SettingInfo.isHasTaskVoice());
        vibrateSwitch.setChecked(SettingInfo.isHasTaskVibrate());
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_setting_tasknotify;
    }
}
