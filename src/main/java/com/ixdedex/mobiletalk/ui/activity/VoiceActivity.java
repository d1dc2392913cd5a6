/*
 * Runs the voiceprint screen for enrolling, verifying or logging in, chosen by the verifyType
 * passed in the "sst" extra. initData reads the extras and requests recording and storage
 * permissions, and only a grant makes startVerifier build the VoiceprintManager whose callback
 * drives everything after that. Pressing the ripple view starts enrollment for types 0 and 1 or
 * verification for other types, and releasing it stops recording. A successful enrollment hands
 * off to VoiceResultActivity with the next type. A successful verification calls UserApi to
 * register, to replace the voiceprint and log in, or just to log in, depending on the type.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.UserApi;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.ui.cache.QrScanHandler;
import com.ixdedex.mobiletalk.ui.model.LoginModel;
import com.ixdedex.mobiletalk.ui.widget.RippleVoiceView;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.NetworkUtils;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.SoundPlayer;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.jalnera.voiceprint.VoiceprintCallback;
import com.jalnera.voiceprint.VoiceprintManager;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * 验证用户声纹
 */

public class VoiceActivity extends BaseActivity implements RippleVoiceView.VoiceRecordListener {

    /**
     * Given to the voiceprint engine through the callback's getAuthId. For type 3 it is
     * overwritten with the engine's own id once verification succeeds.
     */
    private String authId;
    private String mAccount;
    private com.jalnera.voiceprint.VoiceprintManager verifier;
    private int verifyType;
    private String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};
    private int userSex;

    private QrScanHandler scanHelper;
    /**
     * Lets the "no network" password error toast appear only once: the first error 1 clears this
     * flag and later ones stay silent.
     */
    private boolean networkErrorShown = true;

    private TextView cancelButton;
    private TextView randomText;
    private TextView tipsText;
    private TextView errorText;
    private RippleVoiceView rippleView;

    /**
     * verifyType travels under the "sst" key, the same key VoiceResultActivity reads back when it
     * relaunches this screen.
     */
    public static void launchVoiceVerify(Context context, int verifyType, String authId, String account, int sex) {
        SessionNavigator.startActivityIntent(context, new Intent(context, VoiceActivity.class)
                .putExtra("sst", verifyType)
                .putExtra("authId", authId)
                .putExtra("account", account)
                .putExtra("sex", sex));

    }

    @Override
    protected void initView() {
        networkErrorShown = true;
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        randomText = (TextView) findViewById(R.id.tv_random);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        errorText = (TextView) findViewById(R.id.tv_error);
        rippleView = (RippleVoiceView) findViewById(R.id.rvv_voice);
    }

    private void onCancelClick(View v) {
        finish();
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_register;
    }

    @Override
    protected void setListener() {
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        rippleView.setVoiceRecordListener(this);
    }

    @Override
    protected void initData() {

        // The loading dialog stays until the engine reports a password or an error. If permissions
        // are denied, the screen finishes instead.
        showLoading("加载中...");
        // Missing extras default to sex 1 and type 0, so a launch without extras starts an
        // enrollment.
        userSex = getIntent().getIntExtra("sex", 1);
        verifyType = getIntent().getIntExtra("sst", 0);
        mAccount = getIntent().getStringExtra("account");
        authId = getIntent().getStringExtra("authId");
        tipsText.setText(ResourceUtils.getString(R.string.voice_verify_tips));

        // Only type 4 gets a QR scan helper, bound to the iv_scan view. onActivityResult forwards
        // results to it only when it exists.
        if (verifyType == 4) {
            scanHelper = new QrScanHandler(this, QrScanHandler.defaultType, findViewById(R.id.iv_scan));
        }

        //检查录音和存储权限
        AndPermission.with(this)
                .runtime()
                .permission(requiredPermissions)
                .onGranted(grantedPermissions -> startVerifier(grantedPermissions))
                .onDenied(deniedPermissions -> onPermissionDenied(deniedPermissions))
                .start();
    }

    /**
     * The verifier is created only here, after the permission grant, so every later use of it
     * depends on that grant having happened.
     */
    private void startVerifier(List<String> grantedPermissions) {
        verifier = new VoiceprintManager(this, verifyType, new VoiceprintCallback() {
            @Override
            public void onPasswordReady(int status, String password) {
                closeLoading();
                randomText.setText(password);
                // Status 1 switches the tip to the "again" text. The prompt sound is
                // register_first for status 0 or below and register_second otherwise, so status 1
                // plays the second one.
                if (status == 1) {
                    tipsText.setText(ResourceUtils.getString(R.string.voice_verify_tips_again));
                }
                SoundPlayer player = new SoundPlayer();
                player.playWhenLoaded(status <= 0 ? R.raw.register_first :
                        R.raw.register_second, false);
            }

            @Override
            public void onEnrollSuccess() {
                // Maps the enrolled type to the type the result screen relaunches with: 0 becomes
                // 2 (verify, then register), 1 becomes 3 (verify, then replace), and anything else
                // becomes 4. For example, enrolling with type 1 leads to a type 3 run that
                // replaces the account's voiceprint.
                int nextType;
                if (verifyType == 0) {
                    nextType = 2;
                } else if (verifyType == 1) {
                    nextType = 3;
                } else {
                    nextType = 4;
                }
                SessionNavigator.startActivityIntent(VoiceActivity.this, new Intent(VoiceActivity.this, VoiceResultActivity.class)
                        .putExtra("type", 0)
                        .putExtra("authId", verifier.getAuthId())
                        .putExtra("account", mAccount)
                        .putExtra("sex", userSex)
                        .putExtra("sst", nextType));
                // Because this screen finishes, the result screen's button starts a fresh instance
                // rather than returning to this one.
                finish();
            }

            @Override
            public void onVerifySuccess() {
                if (verifyType == 2) {
                    // Type 2 registers a new user with the engine's auth id and the sex extra, and
                    // the LoginModel in the response starts the session.
                    NetworkClient.getInstance().create(UserApi.class).register(verifier.getAuthId(), userSex).enqueue(new BaseCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            SessionNavigator.onLoginSuccess(VoiceActivity.this, (LoginModel) result);
                        }
                    });
                } else if (verifyType == 3) {
                    // Stored in the field before the request, because the nested login call reads
                    // authId again once the replacement succeeds.
                    authId = verifier.getAuthId();
                    NetworkClient.getInstance().create(UserApi.class).replaceSpeakinPassword(authId, mAccount).enqueue(
                            new BaseCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    // The model just enrolled and verified is the account's new
                                    // voiceprint: it stays for this login and the next ones.
                                    //登陆
                                    NetworkClient.getInstance().create(UserApi.class).loginByAudio(authId, mAccount).enqueue(new BaseCallback() {
                                        @Override
                                        public void onSuccess(Object result) {
                                            SessionNavigator.onLoginSuccess(VoiceActivity.this, (LoginModel) result);
                                        }
                                    });
                                }
                            });
                } else if (verifyType == 4) {
                    // Type 4 logs in with the authId passed at launch, which is also what the
                    // callback's getAuthId has been giving the engine.
                    NetworkClient.getInstance().create(UserApi.class).loginByAudio(authId, mAccount).enqueue(new BaseCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            SessionNavigator.onLoginSuccess(VoiceActivity.this, (LoginModel) result);
                        }
                    });
                }
                // Logged as soon as the requests are enqueued, before any server reply arrives.
                AppLogger.debug("登陆成功");
            }

            @Override
            public void onError(int errorCode) {
                closeLoading();
                AppLogger.debug("code = " + errorCode);
                // Code 0 (initialization failure) closes the screen. Codes 2 to 4 only warn, so
                // the user can record again. Code 5 reveals the error text, which the next
                // onStartRecord hides again. Unknown codes are ignored.
                switch (errorCode) {
                    case 0:
                        ToastUtils.showWarning("初始化失败");
                        finish();
                        break;
                    case 1:
                        if (networkErrorShown) {
                            networkErrorShown = false;
                            ToastUtils.showWarning("没有网络,密码获取失败");
                        }
                        break;
                    case 2:
                        ToastUtils.showWarning("声音太小,请重录");
                        break;
                    case 3:
                        ToastUtils.showWarning("未知错误,请重录");
                        break;
                    case 4:
                        ToastUtils.showWarning("请正确读出声纹数字");
                        break;
                    case 5:
                        errorText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public String getAuthId() {
                return authId;
            }
        });
    }

    /**
     * Denying either permission leaves the engine uncreated, and the screen closes.
     */
    private void onPermissionDenied(List<String> deniedPermissions) {
        ToastUtils.showWarning("权限被禁止");
        finish();
    }

    @Override
    public void onStartRecord() {
        // Recording is refused while offline, and this check runs before the permission check.
        if (!NetworkUtils.isAvailable(this)) {
            ToastUtils.showWarning(getString(R.string.tip_net_error));
            return;
        }
        // Runtime permissions can be revoked after initData, so they are checked again on every
        // press.
        if (AndPermission.hasPermissions(this, requiredPermissions)) {
            errorText.setVisibility(View.INVISIBLE);
            rippleView.start();
            // Types 0 and 1 enroll and every other type verifies. The mode is set before
            // startRecording is called.
            if (verifyType == 0 || verifyType == 1) {
                verifier.startEnroll();
            } else {
                verifier.startVerify();
            }
            verifier.startRecording();
        } else {
            // The grant handler does nothing, so after granting the user has to press again to
            // record.
            AndPermission.with(this)
                    .runtime()
                    .permission(requiredPermissions)
                    .onGranted(VoiceActivity::onContactsGranted)
                    .onDenied(VoiceActivity::onContactsDenied)
                    .start();
        }
    }

    private static void onContactsGranted(List<String> grantedPermissions) {
    }

    private static void onContactsDenied(List<String> deniedPermissions) {
        ToastUtils.showWarning("权限被禁止");
    }

    @Override
    public void onFinishRecord() {
        // Finishing and cancelling a recording are handled identically here: both stop the
        // animation and the recording.
        rippleView.stop();
        verifier.stopRecording();
    }

    @Override
    public void onCancelRecord() {
        rippleView.stop();
        verifier.stopRecording();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (scanHelper != null) {
            scanHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Types 2 and 3 run right after an enrollment, so leaving with back discards that enrolled
        // model. Type 4 does not call deleteModel.
        if (verifyType == 2
                || verifyType == 3) {
            verifier.deleteModel();
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Null when permissions were denied, since the engine is built only after the grant.
        if (verifier != null) {
            verifier.release();
        }
        super.onDestroy();
    }
}
