/*
 * Handles QR scanning for a host screen. It requests the camera permission if needed, opens
 * CaptureActivity with the scan type, and interprets the text it returns. The host must forward
 * its activity result to handleActivityResult, which dispatches on the text's prefix: to a
 * watch-login screen, to a scan-login request followed by status polling, to a user-info dialog,
 * or to a group-join request. Polling runs on a background thread. It shares the volatile polling
 * flag and the alertView field with network callbacks, which clear the flag to stop it.
 */
package com.ixdedex.mobiletalk.ui.cache;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ixdedex.core.widget.alertview.AlertView;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.api.UserApi;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.base.BaseFragment;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.ui.activity.CaptureActivity;
import com.ixdedex.mobiletalk.ui.activity.HelpWatchLoginActivity;
import com.ixdedex.mobiletalk.ui.model.LoginModel;
import com.ixdedex.mobiletalk.ui.widget.UserInfoDialog;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class QrScanHandler {
    /**
     * These are static scan-type defaults. defaultType starts at 0, but both constructors
     * overwrite mType with their type argument.
     */
    public static int defaultType;
    public static int alternateType = 1;

    private BaseActivity activity;
    private BaseFragment fragment;
    private int mType = defaultType;
    /**
     * This flag is written by network callbacks and read by the polling thread, hence volatile. It
     * starts true and is set true again before each polling run.
     */
    private volatile boolean polling = true;

    private AlertView alertView;

    /**
     * In the activity-hosted form, scanView, if given, is shown and its click starts a scan;
     * fragment stays null, so the capture screen is started from the activity.
     */
    public QrScanHandler(BaseActivity activity, int type, View scanView) {
        this.activity = activity;
        this.mType = type;
        if (scanView != null) {
            scanView.setVisibility(View.VISIBLE);
            scanView.setOnClickListener(this::onViewClicked);
        }
    }

    /**
     * In the fragment-hosted form, the capture screen is started from the fragment, so the
     * fragment's own result handling must call handleActivityResult.
     */
    public QrScanHandler(BaseActivity activity, BaseFragment fragment, int type) {
        this.activity = activity;
        this.fragment = fragment;
        this.mType = type;
    }

    @SuppressWarnings("JavaDoc")
    private void onViewClicked(View v) {
        startScan();
    }

    /**
     * If the camera permission is already held, the capture screen opens at once. Otherwise
     * AndPermission asks at runtime, opens the screen only if the user grants it, and shows a
     * warning if the user denies it.
     */
    public void startScan() {
        if (AndPermission.hasPermissions(activity, Manifest.permission.CAMERA)) {
            openCaptureActivity();
        } else {
            AndPermission.with(activity)
                    .runtime()
                    .permission(Manifest.permission.CAMERA)
                    .onGranted(this::onCameraPermissionGranted)
                    .onDenied(QrScanHandler::onCameraPermissionDenied)
                    .start();
        }
    }

    @SuppressWarnings("JavaDoc")
    private void onCameraPermissionGranted(List<String> perms) {
        openCaptureActivity();
    }

    @SuppressWarnings("JavaDoc")
    private static void onCameraPermissionDenied(List<String> perms) {
        ToastUtils.showWarning("暂无相机权限");
    }

    /**
     * Request code 11002 is the only code handleActivityResult accepts; mType travels to the
     * capture screen as the "type" extra.
     */
    private void openCaptureActivity() {
        Intent intent = new Intent(activity, CaptureActivity.class).putExtra("type", mType);
        if (fragment == null) {
            activity.startActivityForResult(intent, 11002);
        } else {
            fragment.startActivityForResult(intent, 11002);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or a cancelled result is ignored. Prefixes are tested in order,
        // and the last branch matches "/scan/chatID=" anywhere in the text, not only at its start.
        if (requestCode == 11002 &&
                resultCode == Activity.RESULT_OK) {
            String textResult = data.getExtras().getString("qr_scan_result");
            AppLogger.debug(textResult);
            if (textResult.startsWith("http://qr.example/scan/watchlogin=")) {
                // replace removes every occurrence of the prefix, leaving the token that followed
                // it; for example, the prefix followed by abc yields abc.
                String token = textResult.replace("http://qr.example/scan/watchlogin=", "");
                HelpWatchLoginActivity.launch(activity, token);
            } else if (textResult.startsWith("http://qr.example/scan/synthetical=")) {
                String token = textResult.replace("http://qr.example/scan/synthetical=", "");
                // Scan-login applies only when no user is signed in; a signed-in user gets the
                // user-info dialog for the token instead.
                if (TextUtils.isEmpty(AccountInfo.getInstance().getAuthorization())) {
                    NetworkClient.getInstance()
                            .create(UserApi.class)
                            .scanLogin(token)
                            .enqueue(new BaseCallback<String>() {
                                @Override
                                public void onSuccess(String o) {
                                    showConfirmHint(o);
                                }

                                public void showConfirmHint(String o) {
                                    AppLogger.debug(o);
                                    // The flag is reset before polling because an earlier run may
                                    // have cleared it.
                                    polling = true;
                                    alertView = new AlertView("", "请在手表上确认登陆",
                                            null, null, new String[]{"知道了"}, activity,
                                            AlertView.Style.Alert, QrScanHandler::onAlertDismiss);
                                    alertView.show();
                                    // The server's reply string is the key that every status
                                    // request in the polling loop sends.
                                    startPolling(o);
                                }
                            });
                } else {
                    new UserInfoDialog(activity, "2", token).show();
                }
            } else if (textResult.startsWith("http://qr.example/scan/account=")) {
                // Account codes require a signed-in user; without one, only a warning is shown.
                if (TextUtils.isEmpty(AccountInfo.getInstance().getAuthorization())) {
                    ToastUtils.showWarning("请登录后重试");
                    return;
                }
                String token = textResult.replace("http://qr.example/scan/account=", "");
                new UserInfoDialog(activity, "2", token).show();
            } else if (textResult.contains("/scan/chatID=")) {
                joinGroupByChatId(textResult);
            } else {
                ToastUtils.showWarning("无效二维码");
            }
        }
    }

    /**
     * The dismiss handler is empty, so closing the hint does not stop polling; only a callback or
     * the screen being destroyed does.
     */
    @SuppressWarnings("JavaDoc")
    private static void onAlertDismiss(Object obj, int position) {
    }

    /**
     * 扫码手机添加群聊
     *
     * @param textResult 扫码结果
     */
    private void joinGroupByChatId(String textResult) {
        String groupStr;
        try {
            // This branch is reached only when the text contains "chatID=", so an '=' is always
            // found. If nothing follows the last '=', the id is empty and the method returns
            // before sending any request.
            groupStr = textResult.substring(textResult.lastIndexOf("=") + 1);
        } catch (Exception e) {
            e.printStackTrace();
            groupStr = null;
        }

        AppLogger.info(groupStr);

        if (TextUtils.isEmpty(groupStr)) {
            return;
        }
        // The loading view is replaced by a success or error view, except for error type -2, which
        // only closes it without a message.
        activity.showLoading(activity.getString(R.string.tip_loading_waitting));
        NetworkClient.getInstance()
                .create(MobileTalkApi.class)
                .addGroupForPhone(groupStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetworkSubscriber<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel type) {
                        activity.showSuccess(activity.getString(R.string.tip_add_group_success));
                    }

                    @Override
                    public void onFail(int errorType, String errorMsg) {
                        super.onFail(errorType, errorMsg);
                        if (errorType != -2) {
                            activity.showError(errorMsg);
                        } else {
                            activity.closeLoading();
                        }
                    }
                });
    }

    private void startPolling(String o) {
        // A plain thread keeps the 5-second sleeps off the main thread; no reference to the thread
        // is kept.
        new Thread(() -> pollLoginStatus(o)).start();
    }

    @SuppressWarnings("JavaDoc")
    private void pollLoginStatus(String o) {
        // Sends a request every 5 seconds without waiting for the previous reply; the loop ends
        // when a callback clears polling or the screen is destroyed, and an interrupt is logged
        // without stopping it.
        while (polling && !activity.isDestroyed()) {
            NetworkClient.getInstance()
                    .create(UserApi.class)
                    .watchCodeLogin(o)
                    .enqueue(new BaseCallback<LoginModel>() {
                        @Override
                        public void onSuccess(LoginModel loginModel) {
                            handleLoginSuccess(loginModel);
                        }

                        public void handleLoginSuccess(LoginModel loginModel) {
                            // The hint may already have been dismissed by the user, so it is
                            // dismissed only while it is still showing.
                            if (alertView != null && alertView.isShowing()) {
                                alertView.dismiss();
                            }
                            AppLogger.debug("success~~~~~");
                            SessionNavigator.onLoginSuccess(activity, loginModel);
                            polling = false;
                        }

                        @Override
                        public void onFail(int code, String message) {
                            AppLogger.debug("fail~~~~~");
                            // Only code 202 ends polling; any other failure leaves the flag set,
                            // so another request goes out on the next tick.
                            if (code == 202) {
                                polling = false;
                            }
                        }
                    });

            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
