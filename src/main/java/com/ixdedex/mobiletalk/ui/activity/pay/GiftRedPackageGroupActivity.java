/*
 * Shows the activity_gift_red_package_group layout; its view and data setup hooks do nothing.
 */
package com.ixdedex.mobiletalk.ui.activity.pay;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;

public class GiftRedPackageGroupActivity extends BaseActivity {
    @Override
    protected int getViewId() {
        return R.layout.activity_gift_red_package_group;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
