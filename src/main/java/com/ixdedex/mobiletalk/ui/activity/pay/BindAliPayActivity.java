/*
 * Displays the activity_bind_alipay layout and routes clicks on its iv_bind_alipay image to
 * onClick, which reads the clicked view's id without acting on it; initData does nothing.
 */
package com.ixdedex.mobiletalk.ui.activity.pay;

import android.view.View;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;

public class BindAliPayActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_bind_alipay).setOnClickListener(this);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_bind_alipay;
    }

    @Override
    protected void initData() {
    }
}
