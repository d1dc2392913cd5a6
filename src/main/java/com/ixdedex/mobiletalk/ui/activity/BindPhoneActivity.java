/*
 * Lets the user bind a phone number to the account in two steps: fetch an SMS code, then submit
 * the number with that code. The code button checks the number, then starts a one-second countdown
 * whose subscription sends the SMS request. The confirm button sends the phone and code to
 * updateWxOfPhoneNum. The shared phone field is written by both paths and read when binding
 * succeeds. If sending the SMS fails, the countdown is disposed, which restores the code button at
 * once.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdedex.core.utils.RegexUtils;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.UserApi;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.widget.TitleView;
import com.ixdedex.core.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * 绑定手机的界面
 */
public class BindPhoneActivity extends BaseActivity {

    private TitleView titleView;
    private EditText phoneEdit;
    private EditText verifyEdit;
    private TextView verifyView;
    private TextView sureView;
    /**
     * Trimmed phone text, rewritten on every click of either button; onBindSuccess stores whatever
     * value it holds when the response arrives.
     */
    private String phone = "";
    private String verifyCode = "";
    /**
     * Handle to the countdown subscription; the SMS failure callbacks dispose it to stop the
     * countdown early.
     */
    private Disposable timerDisposable;

    @Override
    protected int getViewId() {
        return R.layout.activity_bindphone;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.tw_title);
        phoneEdit = findViewById(R.id.et_phone);
        verifyEdit = findViewById(R.id.et_verify);
        verifyView = findViewById(R.id.tv_verify);
        sureView = findViewById(R.id.tv_sure);
    }

    @Override
    protected void setListener() {
        titleView.setOnBackListener(this::onBackClick);
        verifyView.setOnClickListener(this::onClick);
        sureView.setOnClickListener(this::onClick);
    }

    @Override
    protected void initData() {

    }

    private void onBackClick(View view) {
        finish();
    }

    public void onClick(View view) {
        // Taps that ResourceUtils.isDoubleClick flags are dropped, so a quick second tap cannot
        // fire a second network request.
        if (ResourceUtils.isDoubleClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.tv_verify) {
            requestVerifyCode();
        } else if (id == R.id.tv_sure) {
            // The confirm path only checks for empty input; the mobile-number pattern check is
            // done only when a code is requested.
            phone = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showWarning("手机号不能为空");
                return;
            }
            String verify = verifyEdit.getText().toString().trim();
            if (TextUtils.isEmpty(verify)) {
                ToastUtils.showWarning("请输入验证码");
                return;
            }
            // Only success is overridden here, so a failed bind is left to BaseCallback's own
            // failure handling and the screen stays open.
            NetworkClient.getInstance()
                    .create(UserApi.class)
                    .updateWxOfPhoneNum(phone, verify)
                    .enqueue(new BaseCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            onBindSuccess(s);
                        }

                        public void onBindSuccess(String s){
                            ToastUtils.showShortToast("绑定手机成功");
                            // Both buttons stop taking clicks before finish(), so taps made while
                            // the screen closes cannot start more requests.
                            verifyView.setClickable(false);
                            sureView.setClickable(false);
                            // Saves the number on the shared AccountInfo so other screens see it,
                            // then returns RESULT_OK to the caller.
                            AccountInfo.getInstance().setPhoneNum(phone);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
        }
    }

    @SuppressLint("CheckResult")
    private void requestVerifyCode() {
        // The number must be non-empty and pass RegexUtils.isMobile before any request or
        // countdown starts.
        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showWarning("手机号不能为空");
            return;
        }
        if (!RegexUtils.isMobile(phone)) {
            ToastUtils.showWarning("请输入正确的手机号");
            return;
        }
        verifyEdit.requestFocus();
        // interval(0, 1s) with take(61) emits ticks 0 to 60, the first one at once. The map turns
        // each tick into 60 minus the tick, so the label runs from "60s" down to "0s". For
        // example, tick 5 shows "55s". After about 60 seconds the stream completes.
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(61)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) {
                        return countdownValue(aLong);
                    }

                    public Long countdownValue(Long aLong) {
                        return 60 - aLong;
                    }
                }).doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // doOnSubscribe runs once, when subscribe() is called, so the button is
                        // disabled and exactly one SMS request goes out for each countdown.
                        verifyView.setEnabled(false);
                        NetworkClient.getInstance()
                                .create(UserApi.class)
                                .sendBindSms(phone)
                                .enqueue(new BaseCallback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        onVerifyCodeSent(s);
                                    }

                                    public void onVerifyCodeSent(String s){
                                        // Keeps the string returned by sendBindSms; the confirm
                                        // path sends the code typed by the user, not this value.
                                        verifyCode = s;
                                        ToastUtils.showShortToast(getString(R.string.tip_send_verify_code_success));
                                    }

                                    @Override
                                    public void onFail() {
                                        super.onFail();
                                        // Disposing the countdown triggers the doOnDispose action
                                        // below, so a failed send re-enables the button without
                                        // waiting for the countdown.
                                        timerDisposable.dispose();
                                    }

                                    @Override
                                    public void onFail(int errCode, String errMsg) {
                                        super.onFail(errCode, errMsg);
                                        timerDisposable.dispose();
                                    }
                                });
                    }
                }).compose(RxUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(new Action() {
                    @Override
                    public void run() {
                        // The same reset runs on dispose and on completion, so the button comes
                        // back whether the countdown is cut short or reaches 0s.
                        verifyView.setEnabled(true);
                        verifyView.setText(getString(R.string.verifycode));
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        verifyView.setEnabled(true);
                        verifyView.setText(getString(R.string.verifycode));
                    }
                }).subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        // The Consumer is raw, so the cast is needed; each value is the Long
                        // produced by the countdown map.
                        showCountdown((Long) o);
                    }

                    public void showCountdown(Long aLong){
                        verifyView.setText(aLong + "s");
                    }
                });
    }

}
