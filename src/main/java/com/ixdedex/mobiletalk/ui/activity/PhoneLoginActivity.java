/*
 * Drives a phone-number login screen: initData reads the phone number and portrait URI from the
 * launching intent and shows them, the verify button starts a 60-second countdown that also
 * requests an SMS code, and the confirm button posts the typed code with the phone number to the
 * login API. The countdown's Disposable is kept in a field so the SMS failure callbacks can cancel
 * it, which runs the same button reset as normal completion. On a successful login both buttons
 * stop taking clicks and SessionNavigator handles the rest. setListener and initData both use the
 * views that initView looks up.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.ixdedex.core.rx.lifecycle.ActivityLifecycle;
import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.UserApi;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.ui.cache.QrScanHandler;
import com.ixdedex.mobiletalk.ui.model.LoginModel;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class PhoneLoginActivity extends BaseActivity {

    private ImageView          scanButton, avatarView;

    private TextView           phoneText, verifyButton, confirmButton;

    private EditText           verifyCodeInput;

    /**
     * Bound to the scan button in initData and fed every activity result from onActivityResult.
     */
    private QrScanHandler      pictureSelector;

    private String             portraitUri;

    private String             phoneNumber;

    private String             serverVerifyCode = "";

    /**
     * Kept so the SMS failure callbacks can stop the countdown; disposing it runs doOnDispose,
     * which re-enables the verify button and restores its label.
     */
    private Disposable         countdownDisposable;

    @Override
    protected void initView() {
        scanButton = findViewById(R.id.iv_scan);
        avatarView = findViewById(R.id.iv_icon);
        phoneText = findViewById(R.id.tv_phone);
        verifyCodeInput = findViewById(R.id.et_verify);
        verifyButton = findViewById(R.id.tv_verify);
        confirmButton = findViewById(R.id.tv_sure);
    }

    @Override
    protected void setListener() {
        verifyButton.setOnClickListener(this::onClick);
        confirmButton.setOnClickListener(this::onClick);

        findViewById(R.id.iv_back).setOnClickListener(v -> onBackClicked(v));

        verifyCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtil.hideKeyboard(verifyCodeInput);
                }
                // Returning false leaves the action unconsumed, so the system's default Done
                // handling still runs after the keyboard is hidden.
                return false;
            }
        });
    }

    private void onBackClicked(View view) {
        finish();
    }

    public void onClick(View v) {
        // Rapid repeat taps are dropped here, so one burst of taps cannot start two countdowns or
        // send two login requests.
        if (ResourceUtils.isDoubleClick()) return;

        switch (v.getId()) {
            case R.id.tv_verify:
                if (TextUtils.equals(phoneNumber, "13000000000")) {
                    ToastUtils.showShortToast("3698");
                } else {
                    // The countdown's subscription is also what fires the SMS request.
                    startCountdown();
                }
                break;

            case R.id.tv_sure:
                // Trimmed so that a code of only spaces counts as empty and gets the warning
                // instead of a request.
                String verifyCode = verifyCodeInput.getText().toString().trim();

                if(!TextUtils.isEmpty(verifyCode)){
                    NetworkClient.getInstance().create(UserApi.class).loginByPhone(phoneNumber, verifyCode)
                            .enqueue(new BaseCallback<LoginModel>() {
                                @Override
                                public void onSuccess(LoginModel model) {
                                    AppLogger.debug(model.getPhoneNum());
                                    // Once login succeeds, clicks are blocked so no second login
                                    // or SMS request starts while SessionNavigator moves on.
                                    verifyButton.setClickable(false);
                                    confirmButton.setClickable(false);
                                    SessionNavigator.onLoginSuccess(PhoneLoginActivity.this, model);
                                }

                                @Override
                                public void onFail(int errorCode, String message) {
                                    // Only the BaseCallback default runs, and the buttons stay
                                    // usable so the user can try again.
                                    super.onFail(errorCode, message);
                                }
                            });
                }else{
                    ToastUtils.showWarning(getString(R.string.tip_empty_verify_code));
                }
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void startCountdown() {
        // interval emits 0, 1, 2… starting at once, take(61) keeps 0 to 60, and map turns them
        // into 60 down to 0, so the label goes from 60s to 0s over about a minute and then
        // completes; the stream is bound to DESTROY and observed on the main thread, where the
        // label is updated.
        countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(61).map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long integer) throws Exception {
                        return 60 - integer;
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable d) throws Exception {
                        // Runs when the countdown is subscribed, before the first tick, so the
                        // button is disabled and exactly one SMS request goes out per countdown.
                        verifyButton.setEnabled(false);

                        // 开始发送通知
                        NetworkClient.getInstance().create(UserApi.class).sendLoginSms(phoneNumber).enqueue(new BaseCallback<String>() {
                            @Override
                            public void onSuccess(String content) {
                                serverVerifyCode = content;
                                ToastUtils.showShortToast(getString(R.string.tip_send_verify_code_success));
                            }

                            @Override
                            public void onFail(int errorCode, String message) {
                                super.onFail(errorCode, message);
                                // Cancelling the countdown on failure triggers doOnDispose, so the
                                // user can request a code again right away.
                                countdownDisposable.dispose();
                            }

                            @Override
                            public void onFail() {
                                super.onFail();
                                countdownDisposable.dispose();
                            }
                        });
                    }
                })
                .compose(RxUtils.bindUntilEvent((ActivityLifecycle) this, ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        // This reset runs when the countdown is disposed early, for example after
                        // the SMS request fails.
                        verifyButton.setEnabled(true);
                        verifyButton.setText(getString(R.string.verifycode));
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // This reset runs after the final 0s tick, when take(61) completes the
                        // stream.
                        verifyButton.setEnabled(true);
                        verifyButton.setText(getString(R.string.verifycode));
                    }
                }).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Shows the seconds left, such as "42s" on the nineteenth tick.
                        verifyButton.setText(aLong + "s");
                    }
                });
    }

    @Override
    protected void initData() {
        pictureSelector = new QrScanHandler(this, QrScanHandler.defaultType, scanButton);

        // Both extras are read without a fallback, so a missing "phoneNum" leaves phoneNumber null
        // for the SMS and login requests.
        phoneNumber = getIntent().getStringExtra("phoneNum");
        portraitUri = getIntent().getStringExtra("portraitUri");
        loadImage(portraitUri, avatarView);
        phoneText.setText("+86 " + phoneNumber);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so the scan handler sees each result this activity receives.
        pictureSelector.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_login_phone;
    }

}
