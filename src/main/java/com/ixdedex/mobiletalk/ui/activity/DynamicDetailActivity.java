/*
 * Inflates the share-detail layout only; initView and initData are empty, so nothing is looked up
 * or filled in.
 */
package com.ixdedex.mobiletalk.ui.activity;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;

/**
 * @describe 分享详情页面
 */

public class DynamicDetailActivity extends BaseActivity {


    @Override
    protected void initView() {

    }

    @Override
    protected int getViewId() {
        return R.layout.activity_detail_dynamic;
    }

    @Override
    protected void initData() {

    }
}
