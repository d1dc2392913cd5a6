/*
 * First login step, where the user types an account or uses the scan icon handled by
 * QrScanHandler. Next sends the typed account to UserApi.beforeLogin. On success the server's
 * reply map and the typed text are packed into an intent for SecondaryLoginActivity. On failure an
 * alert shows the not-registered message.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.core.widget.alertview.AlertView;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.UserApi;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.cache.QrScanHandler;

import java.util.Map;

/**
 * @ 此类描述：账户输入界面
 */
public class InputAccountActivity extends BaseActivity {

    private ImageView scanIcon;
    private EditText accountInput;
    private TextView nextButton;

    /**
     * Created in initData with the scan icon; onActivityResult passes it every result this
     * activity receives.
     */
    private QrScanHandler scanHelper;

    @Override
    protected int getViewId() {
        return R.layout.activity_account_input;
    }

    @Override
    protected void initView() {
        scanIcon = findViewById(R.id.iv_scan);
        accountInput = findViewById(R.id.et_account);
        nextButton = findViewById(R.id.tv_next);
    }

    @Override
    protected void setListener() {
        nextButton.setOnClickListener(view -> onNextClick(view));
        findViewById(R.id.iv_back).setOnClickListener(view -> onBackClick(view));
    }

    private void onNextClick(View v) {
        // Trimmed, so input made only of spaces counts as empty and gets the warning toast.
        final String account = accountInput.getText().toString().trim();
        if (!TextUtils.isEmpty(account)) {
            NetworkClient.getInstance().create(UserApi.class)
                    .beforeLogin(account)
                    .enqueue(new BaseCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            saveAccountInfo((Map<String, String>) o);
                        }

                        public void saveAccountInfo(Map<String, String> resultMap) {
                            final Intent intent = new Intent(InputAccountActivity.this, SecondaryLoginActivity.class);

                            // An input of exactly 11 characters is treated as a phone number: the
                            // typed text goes in phoneNum with type 1, and the account extra comes
                            // from the server's reply. Any other length sends the typed text
                            // itself as account, with type 2. Only the length is checked, not
                            // whether the characters are digits.
                            if (account.length() == 11) {
                                //手机号
                                intent.putExtra("phoneNum", account);
                                intent.putExtra("account", resultMap.get("account"));
                                intent.putExtra("type", 1);
                            } else {
                                //非手机号
                                intent.putExtra("account", account);
                                intent.putExtra("type", 2);
                            }
                            // These three extras are copied from the reply for both kinds of
                            // input; a key missing from the map gives a null extra.
                            intent.putExtra("sid", resultMap.get("sid"));
                            intent.putExtra("portraitUri", resultMap.get("portraitUri"));
                            intent.putExtra("masterAccount", resultMap.get("masterAccount"));

                            SessionNavigator.startActivityIntent(InputAccountActivity.this, intent);
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            // Every failure shows the same not-registered tip, whatever its code
                            // or message.
                            showAlert(ResourceUtils.getString(R.string.tips_notregister));
                        }
                    });
        } else {
            ToastUtils.showWarning("账号不能为空");
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void initData() {
        scanHelper = new QrScanHandler(this, QrScanHandler.defaultType, scanIcon);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        scanHelper.handleActivityResult(requestCode, resultCode, data);
    }

    //提示框
    public void showAlert(String msg) {
        // A single confirm button. Its handler is empty, so pressing it starts nothing in this
        // activity.
        AlertView alertView = new AlertView(null, msg, null, null, new String[]{"确定"},
                this, AlertView.Style.Alert, (o, position) -> onAlertClick(o, position));
        alertView.show();
    }

    private static void onAlertClick(Object o, int position) {
    }
}
