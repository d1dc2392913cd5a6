package com.ixdedex.mobiletalk.ui.activity;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;

/**
 * 注册：选择性别，然后录入声纹
 */
public class SelectSexActivity extends BaseActivity {

    @Override
    protected int getViewId() {
        return R.layout.activity_select_sex;
    }

    @Override
    protected void initView() {

    }

    /**
     * Sex 1 is male and 2 female, as the profile screen stores it; voiceprint type 0 enrols for
     * registration.
     */
    @Override
    protected void setListener() {
        findViewById(R.id.tv_boy).setOnClickListener(v -> VoiceActivity.launchVoiceVerify(this, 0, null, null, 1));
        findViewById(R.id.tv_girl).setOnClickListener(v -> VoiceActivity.launchVoiceVerify(this, 0, null, null, 2));
    }

    @Override
    protected void initData() {

    }
}
