/*
 * Full-screen start screen that asks for the storage write permission, then loads the signed-in
 * user's basic info and picks the first real screen from what AccountInfo holds. A denied
 * permission closes the screen. A failed info request still moves on, using whatever AccountInfo
 * held before.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.UserApi;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.model.LoginModel;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class SplashActivity extends BaseActivity {

    @Override
    protected void initView() {

    }

    @Override
    protected void initFeature() {
        // Android accepts requestWindowFeature only before content is added, so this relies on
        // initFeature running before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initData() {
        // Request storage permission; continue when granted, close when denied
        AndPermission.with(this).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(permissions -> fetchAccountInfo(permissions))
                .onDenied(permissions -> onPermissionDenied(permissions))
                .start();
    }

    private void fetchAccountInfo(List<String> permissions) {
        // The success callback and both failure callbacks all end in navigateNext, so the splash
        // moves on whatever the outcome; only success updates AccountInfo first.
        NetworkClient.getInstance().create(UserApi.class).getBaseUserInfo().enqueue(new BaseCallback<LoginModel>() {
            @Override
            public void onSuccess(LoginModel loginModel) {
                saveLoginModel(loginModel);
            }

            private void saveLoginModel(LoginModel loginModel) {
                AccountInfo.getInstance().setData(loginModel);
                // After success, navigation is posted to the app handler once the data is stored,
                // while the failure paths call navigateNext directly.
                IxdedexApp.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        navigateNext();
                    }
                });
            }

            @Override
            public void onFail() {
                navigateNext();
            }

            @Override
            public void onFail(int code, String msg) {
                navigateNext();
            }
        });
    }

    private void onPermissionDenied(List<String> permissions) {
        finish();
    }

    /**
     * Choice order: a non-empty authorization goes to the logged-in flow, otherwise a stored
     * account opens SecondaryLoginActivity with the master account, otherwise LauncherActivity
     * opens. Example: an empty authorization with account "abc" gives the secondary login screen.
     * finish then removes the splash in each case, so Back does not return to it.
     */
    private void navigateNext() {
        AccountInfo.getInstance().getPhoneNum();
        String authorization = AccountInfo.getInstance().getAuthorization();
        String account = AccountInfo.getInstance().getAccount();
        String masterAccount = AccountInfo.getInstance().getMasterAccount();
        AppLogger.debug("authorization" + authorization);
        if (!TextUtils.isEmpty(authorization)) {
            SessionNavigator.onLoginSuccess(this, null);
        } else if (!TextUtils.isEmpty(account)) {
            Intent intent = new Intent(this, SecondaryLoginActivity.class);
            intent.putExtra("masterAccount", masterAccount);
            SessionNavigator.startActivityIntent(this, intent);
        } else {
            SessionNavigator.startActivity2(this, LauncherActivity.class);
        }
        finish();
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_splash;
    }
}
