/*
 * Shows two switches for message sound and vibration. initData sets them from SettingInfo, and
 * every change is written straight back to SettingInfo, so there is no separate save step.
 */
package com.ixdedex.mobiletalk.ui.activity;

import com.ixdedex.core.widget.SwitchButton;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.constants.SettingInfo;

/**
 * @ 此类描述：消息提醒设置界面
 */
public class MsgNotifySettingActivity extends BaseActivity {

    private SwitchButton voiceSwitch;
    private SwitchButton vibrateSwitch;

    @Override
    protected int getViewId() {
        return R.layout.activity_setting_msgnotify;
    }

    @Override
    protected void initView() {
        voiceSwitch = findViewById(R.id.sb_voice);
        vibrateSwitch = findViewById(R.id.sb_vibrate);
    }

    @Override
    protected void setListener() {
        voiceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setVoiceEnabled(buttonView, isChecked));
        vibrateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setVibrateEnabled(buttonView, isChecked));
    }

    /**
     * The switch argument is unused; only the new checked state is stored.
     */
    private static void setVoiceEnabled(SwitchButton switchButton, boolean isChecked) {
        SettingInfo.setHasMsgVoice(isChecked);
    }

    private static void setVibrateEnabled(SwitchButton switchButton, boolean isChecked) {
        SettingInfo.setHasMsgVibrate(isChecked);
    }

    @Override
    protected void initData() {
        // Both switches start from the values stored in SettingInfo.
        voiceSwitch.setChecked(SettingInfo.isHasMsgVoice());
        vibrateSwitch.setChecked(SettingInfo.isHasMsgVibrate());
    }
}
