/*
 * Alternative login screen that offers voice verification, phone login, switching account and a
 * password reset. initData picks the account details from the intent or from AccountInfo,
 * depending on the "type" extra, and hides the options that lack the data they need. A reset
 * request either jumps straight to voice verification or shows a wait-for-authorization alert. It
 * then polls beforeLogin every five seconds until the server reports the reset flag, an error or
 * empty data, or the activity is destroyed. Activity results are forwarded to a QR scan handler.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.core.rx.lifecycle.ActivityLifecycle;
import com.ixdedex.core.mvp.MvpLifecycle;
import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.core.widget.alertview.AlertView;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.ApiService;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.cache.QrScanHandler;
import com.ixdedex.mobiletalk.ui.model.BeforLoginModel;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 辅助登录界面。
 */
public class SecondaryLoginActivity extends BaseActivity {
    private ImageView scanImage;
    private ImageView iconImage;
    private TextView accountText;
    private TextView switchText;
    private TextView voiceText;
    private TextView phoneText;
    private TextView resetText;

    /**
     * These four fields are filled once in initData and read by the click handlers and network
     * calls afterwards.
     */
    private String sid;
    private String mAccount;
    private String phoneNum;
    private String portraitUri;

    private QrScanHandler qrScanHelper;

    @Override
    protected void initView() {
        scanImage = findViewById(R.id.iv_scan);
        iconImage = findViewById(R.id.iv_icon);
        accountText = findViewById(R.id.tv_account);
        switchText = findViewById(R.id.tv_switch);
        voiceText = findViewById(R.id.tv_voice);
        phoneText = findViewById(R.id.tv_phone);
        resetText = findViewById(R.id.tv_reset);
    }

    @Override
    protected void setListener() {
        switchText.setOnClickListener(this::onClick);
        voiceText.setOnClickListener(this::onClick);
        phoneText.setOnClickListener(this::onClick);
        resetText.setOnClickListener(this::onClick);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Mode 1 shows the phone number, mode 2 shows the account and leaves the phone number
        // null, and any other mode reads everything from AccountInfo.
        int mode = intent.getIntExtra("type", 0);

        if (mode == 1) {
            sid = intent.getStringExtra("sid");
            phoneNum = intent.getStringExtra("phoneNum");
            mAccount = intent.getStringExtra("account");
            portraitUri = intent.getStringExtra("portraitUri");
            accountText.setText(phoneNum);
        } else if (mode == 2) {
            sid = intent.getStringExtra("sid");
            mAccount = intent.getStringExtra("account");
            portraitUri = intent.getStringExtra("portraitUri");
            accountText.setText(mAccount);
        } else {
            sid = AccountInfo.getInstance().getSid();
            mAccount = AccountInfo.getInstance().getAccount();
            phoneNum = AccountInfo.getInstance().getPhoneNum();
            portraitUri = AccountInfo.getInstance().getPortraitUri();
            accountText.setText(mAccount);
        }
        // Voice verification and reset both pass the sid, so without one both options are hidden.
        if (TextUtils.isEmpty(sid)) {
            // 如果没有获取到 sid 隐藏语音辅助登录和重置密码
            voiceText.setVisibility(View.GONE);
            resetText.setVisibility(View.GONE);
        } else {
            // With a sid, the reset option is shown only when the intent also carries a non-empty
            // "masterAccount" extra.
            String masterAccountSid = intent.getStringExtra("masterAccount");
            if (TextUtils.isEmpty(masterAccountSid)) {
                resetText.setVisibility(View.GONE);
            } else {
                resetText.setVisibility(View.VISIBLE);
            }
        }
        // A null or empty phone number, which is always the case in mode 2, hides the phone login
        // option.
        if (TextUtils.isEmpty(phoneNum)) {
            // 手机号码为空也隐藏验证码辅助登录
            phoneText.setVisibility(View.GONE);
        }

        qrScanHelper = new QrScanHandler(this, QrScanHandler.defaultType, scanImage);

        // 加载头像
        loadImage(portraitUri, iconImage);
    }

    public void onClick(View v) {
        // Rapid repeated taps are dropped before any navigation or request starts.
        if (ResourceUtils.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_voice:
                // Mode code 4 is passed to VoiceActivity here, while goVoiceLogin passes 1.
                VoiceActivity.launchVoiceVerify(SecondaryLoginActivity.this, 4, sid, mAccount, -1);
                break;
            case R.id.tv_reset:
                resetPassword();
                break;
            case R.id.tv_phone:
                SessionNavigator.startActivityIntent(this, new Intent(this, PhoneLoginActivity.class).putExtra("phoneNum", phoneNum).putExtra("portraitUri", portraitUri));
                break;
            case R.id.tv_switch:
                SessionNavigator.startActivity2(this, LauncherActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        NetworkClient.getInstance().create(ApiService.class)
                .applyUpdatePwd(mAccount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilEvent((MvpLifecycle) this, ActivityEvent.DESTROY))
                .subscribe(new BaseNetworkSubscriber<BaseModel<Map<String, String>>>() {

                    @Override
                    public void onSuccess(BaseModel<Map<String, String>> baseModel) {
                        if (baseModel == null) {
                            return;
                        }
                        // The reset option is disabled after any non-null response, including the
                        // 401 paths below, so it cannot be tapped again.
                        resetText.setEnabled(false);
                        Map<String, String> map = baseModel.data;
                        // A 401 without data shows the server message and closes the screen. A 401
                        // with data returns silently with the screen left open.
                        if (baseModel.code == 401) {
                            if (map == null) {
                                ToastUtils.showWarning(baseModel.msg);
                                finish();
                            }
                            return;
                        }

                        if (map == null) {
                            return;
                        }
                        // The flag is compared as the string "1". Any other value, or a missing
                        // key, falls through to the authorization path.
                        if (TextUtils.equals(map.get("isResetPwd"), "1")) {
                            // 如果 isResetPwd 为 1 ，执行语音验证并重置密码
                            goVoiceLogin();
                            finish();
                            return;
                        }
                        // 执行授权成功轮询
                        String name = map.get("name");
                        // The alert appears only when the server names someone. Polling starts
                        // either way.
                        if (!TextUtils.isEmpty(name)) {
                            showAuthorizeAlert("等待" + name + "授权同意");
                        }
                        pollAuthorization();
                    }

                    @Override
                    public void onFail(int code, String message) {
                        ToastUtils.showWarning(message);
                    }
                });
    }

    /**
     * 执行语音验证并重置密码
     */
    private void goVoiceLogin() {
        VoiceActivity.launchVoiceVerify(this, 1, sid, mAccount, -1);
    }

    /**
     * 轮询查询是否授权，发布一个 Observable，每五秒调用一次 beforeLogin 接口
     */
    @SuppressLint("CheckResult")
    private void pollAuthorization() {
        // The flag decides after each response whether another round is scheduled. The consumer
        // sets it, and retryDelay reads it when the request completes.
        AtomicBoolean authorizing = new AtomicBoolean(false);
        NetworkClient.getInstance().create(ApiService.class).beforeLogin(mAccount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<BaseModel<BeforLoginModel>>() {
                    @Override
                    public void accept(BaseModel<BeforLoginModel> baseModel) {
                        // Every path below sets the flag again, so the first assignment is
                        // overwritten before the consumer returns.
                        authorizing.set(true);
                        if (baseModel == null) {
                            authorizing.set(false);
                            return;
                        }

                        if (baseModel.code == 401) {
                            authorizing.set(false);
                            return;
                        }

                        if (baseModel.data == null) {
                            authorizing.set(false);
                            return;
                        }

                        int isResetPwd = baseModel.data.getIsResetPwd();
                        // A reset flag of 1 ends polling. Null responses, 401 codes and missing
                        // data end it too, by clearing the flag above.
                        if (isResetPwd == 1) {
                            // 密码已重置，停止轮询
                            authorizing.set(false);
                            return;
                        }

                        // 密码未重置，继续轮询
                        authorizing.set(true);
                    }
                }).repeatWhen(observable -> createRetry(authorizing, observable))
                .compose(RxUtils.bindLifecycleUntilEvent((ActivityLifecycle) this, ActivityEvent.DESTROY))
                .subscribe(new BaseNetworkSubscriber<BaseModel<BeforLoginModel>>() {
                    @Override
                    public void onSuccess(BaseModel<BeforLoginModel> baseModel) {
                        // Every polled response also reaches this subscriber. Only the one
                        // carrying reset flag 1 leads to voice verification and closes the screen.
                        if (baseModel.data == null) {
                            return;
                        }
                        int isResetPwd = baseModel.data.getIsResetPwd();
                        if (isResetPwd == 1) {
                            // 密码已重置，执行语音验证
                            goVoiceLogin();
                            finish();
                        }
                    }
                });
    }

    /**
     * repeatWhen emits a notification each time a request completes. Mapping it through retryDelay
     * turns it into either a delayed resubscription or none.
     */
    private static ObservableSource createRetry(AtomicBoolean ab, Observable observable) {
        return observable.flatMap(o -> retryDelay(ab, o));
    }

    /**
     * When the flag is true, the 5-second timer emits once and triggers the next request, so
     * requests run about every five seconds plus network time. When it is false, nothing is
     * emitted and no further request is made.
     */
    private static ObservableSource retryDelay(AtomicBoolean ab, Object o) {
        if (ab.get()) {
            return Observable.timer(5, TimeUnit.SECONDS);
        } else {
            return Observable.empty();
        }
    }


    /**
     * A single-button alert showing the given text, used to tell the user whose authorization is
     * awaited.
     */
    public void showAuthorizeAlert(String content) {
        new AlertView(null, content, null, null,
                new String[]{"确定"},
                this, AlertView.Style.Alert, SecondaryLoginActivity::onAlertItemClick).show();
    }

    private static void onAlertItemClick(Object o, int position) {

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the scan handler, whatever its request code. This relies on
        // initData having already created the handler.
        qrScanHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_login_secondary;
    }
}
