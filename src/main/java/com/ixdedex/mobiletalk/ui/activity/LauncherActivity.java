/*
 * Entry screen before login, shown full screen without a title bar. One button starts registration
 * at SelectSexActivity and the other opens InputAccountActivity. A scan icon is wired through
 * QrScanHandler, which receives every activity result.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.ui.cache.QrScanHandler;

/**
 * @ 此类描述：登录注册入口界面
 */
public class LauncherActivity extends BaseActivity {

    private TextView loginButton;
    private TextView registerButton;
    private ImageView scanIcon;

    private QrScanHandler scanHelper;

    @Override
    protected int getViewId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initFeature() {
        //全屏显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both the flags and the mask are FLAG_FULLSCREEN, so only that bit changes and the status
        // bar is hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initView() {
        registerButton = findViewById(R.id.tv_register);
        scanIcon = findViewById(R.id.iv_scan);
        loginButton = findViewById(R.id.tv_login);
    }

    @Override
    protected void setListener() {
        // Both buttons share onClick, which tells them apart by view id.
        registerButton.setOnClickListener(this::onClick);
        loginButton.setOnClickListener(this::onClick);
    }

    @Override
    protected void initData() {
        scanHelper = new QrScanHandler(this, QrScanHandler.defaultType, scanIcon);
    }

    /**
     * Any id other than the two buttons falls to default and does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                //注册账号
                startActivity(new Intent(this, SelectSexActivity.class));
                break;
            case R.id.tv_login:
                //账号登录
                startActivity(new Intent(this, InputAccountActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        scanHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
