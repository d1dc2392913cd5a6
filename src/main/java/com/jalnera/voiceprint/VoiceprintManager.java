/*
 * Wraps the speech SDK's IdentityVerifier for voiceprint enrollment and verification. Once the
 * verifier finishes initializing, modes 0 and 1 download a numeric password from the service,
 * while modes 2–4 take the auth id from the callback and generate an 8-digit password locally;
 * either way the first prompt goes to onPasswordReady. The caller then opens an enroll or verify
 * session and calls startRecording, which writes each PCM buffer into that session with the mode's
 * password parameters. Each session's listener turns the JSON result into callback calls, and
 * release() drops queued retries, the recorder and the verifier.
 */
package com.jalnera.voiceprint;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.ixdedex.core.utils.LogUtils;
import com.iflytek.cloud.IdentityListener;
import com.iflytek.cloud.IdentityResult;
import com.iflytek.cloud.IdentityVerifier;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.record.PcmRecorder;
import com.iflytek.cloud.util.VerifierUtil;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 声纹注册、识别、比对对外提供接口
 */
public class VoiceprintManager {

    private static final int SAMPLE_RATE = 16000;             // Pcm音频采样率
    private VoiceprintCallback callback;
    private IdentityVerifier verifier;
    private String authId;

    private int passwordType = 3;                             //密码类型，数字密码、文本密码或自由说
    private int mode = 0;                                     //mode：0 注册， 1 识别， 2 1:1比对，3 1:N比对，4 1:self-N比对
    /**
     * Set by performModelOp to the operation code (0 query, 1 delete) before the command is
     * executed.
     */
    private int pendingAction;                                // 模型操作
    /**
     * Built from the download result by splitting passwordText on '-'; part i is the prompt for
     * the enrollment pass with index i, e.g. "x-y" gives two parts.
     */
    private String[] passwordParts;                           //分段数字密码
    /**
     * Sent as rgn both in the download request and with every buffer written in modes 0 and 1.
     */
    private int region = 2;                                   //注册需要的次数
    private String passwordText = "";                          //数字密码文本
    /**
     * Sent as ptxt with every buffer in modes 2–4, in place of the downloaded password.
     */
    private String generatedPassword = "";                     //本地生成的数字密码
    private PcmRecorder recorder;
    /**
     * Makes a second startEnroll call return early; the only place it is cleared is
     * enrollListener.onError.
     */
    private boolean enrolling = false;                         //是否正在注册中
    private boolean started = false;
    private boolean pending = false;
    /**
     * Bound to the main looper by the constructor; it runs the delayed download retry and is
     * emptied by release().
     */
    Handler mHandler;

    /**
     * Handles the password download: for pwdt 3, the num_pwd array is joined with '-', e.g.
     * ["a","b"] becomes "a-b", then split back into passwordParts, and part 0 is offered as the
     * first prompt.
     */
    private IdentityListener downloadListener = new IdentityListener() {
        @Override
        public void onResult(IdentityResult identityResult, boolean islast) {
            LogUtils.log(identityResult.getResultString());
            if (passwordType == 3) {
                StringBuffer password = new StringBuffer();
                try {
                    JSONObject object = new JSONObject(identityResult.getResultString());
                    // A result without num_pwd leaves passwordText null and offers no prompt.
                    if (!object.has("num_pwd")) {
                        passwordText = null;
                        return;
                    }
                    JSONArray pwdArray = object.optJSONArray("num_pwd");
                    password.append(pwdArray.get(0));
                    for (int i = 1; i < pwdArray.length(); i++) {
                        password.append("-" + pwdArray.get(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // If parsing throws part-way, whatever was already appended is still used; an
                // empty buffer splits into a single empty part.
                passwordText = password.toString();
                passwordParts = passwordText.split("-");
                if (callback != null) {
                    callback.onPasswordReady(0, passwordParts[0]);
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            // The retry waits 2 s on the main thread and runs only if the handler exists;
            // downloadModel cancels any running request before asking again, and error type 1 is
            // then reported.
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadModel();
                        if (callback != null) {
                            callback.onError(1);
                        }
                    }
                }, 2000);
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * ret 0 with suc equal to rgn means every pass is done; otherwise suc counts finished passes
     * and doubles as the index of the next prompt, e.g. suc 1 of rgn 2 offers passwordParts[1].
     */
    private IdentityListener enrollListener = new IdentityListener() {
        @Override
        public void onResult(IdentityResult identityResult, boolean islast) {
            LogUtils.log(identityResult.getResultString());
            try {
                JSONObject object = new JSONObject(identityResult.getResultString());
                int ret = object.getInt("ret");
                //判断是否成功
                if (ret == 0) {
                    int suc = Integer.parseInt(object.optString("suc"));//已完成注册次数
                    int rng = Integer.parseInt(object.optString("rgn"));
                    //判断是否完成注册
                    if (suc == rng) {
                        if (callback != null) {
                            callback.onEnrollSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onPasswordReady(suc, passwordParts[suc]);
                        }
                    }
                } else {
                    if (callback != null) {
                        // A non-zero ret maps to callback error types: 11607 to 4, 11604 to 2,
                        // anything else to 3.
                        if (11607 == ret) {
                            callback.onError(4);

                        } else if (11604 == ret) {
                            callback.onError(2);

                        } else {
                            callback.onError(3);

                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(SpeechError error) {
            LogUtils.log("error = " + error.getPlainDescription(true));
            // After an SDK error, enrollment may be started again, and the first password is
            // offered so the passes restart from index 0.
            enrolling = false;
            if (callback != null) {
                if (passwordParts != null) {
                    callback.onPasswordReady(0, passwordParts[0]);
                }
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * Verification succeeds only when decision equals "accepted", ignoring case; any other
     * decision reports type 5, and JSON that fails to parse reports type 3.
     */
    private IdentityListener verifyListener = new IdentityListener() {
        @Override
        public void onResult(IdentityResult identityResult, boolean islast) {
            LogUtils.log("verify:" + identityResult.getResultString());
            try {
                JSONObject object = new JSONObject(identityResult.getResultString());
                if ("accepted".equalsIgnoreCase(object.getString("decision"))) {
                    LogUtils.log("verify:验证成功");
                    if (callback != null) {
                        callback.onVerifySuccess();
                    }
                } else {
                    LogUtils.log("verify:验证失败");
                    if (callback != null) {
                        callback.onError(5);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(3);
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            LogUtils.log("mVerifyListener error:" + error.getErrorCode());

            if (callback != null) {
                // Error codes use the same mapping as enrollment results: 11607 to 4, 11604 to 2,
                // all others to 3.
                if (11607 == error.getErrorCode()) {
                    callback.onError(4);
                } else if (11604 == error.getErrorCode()) {
                    callback.onError(2);
                } else {
                    callback.onError(3);
                }
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * Only logs what a query or delete command returns; no callback method is called from here.
     */
    private IdentityListener modelListener = new IdentityListener() {
        @Override
        public void onResult(IdentityResult identityResult, boolean islast) {
            LogUtils.log("model operation:" + identityResult.getResultString());
            try {
                JSONObject object = new JSONObject(identityResult.getResultString());
                object.getInt("ret");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            switch (pendingAction) {
                case 0:
                    break;
                case 1:
                    break;
            }
        }

        @Override
        public void onError(SpeechError error) {
            LogUtils.log("mModelListener error:" + error.getErrorCode());
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };
    /**
     * Receives PCM buffers from the current PcmRecorder and forwards each one to the open ivp
     * session.
     */
    private PcmRecorder.PcmRecordListener recordListener = new PcmRecorder.PcmRecordListener() {
        @Override
        public void onRecordStarted(boolean b) {
            LogUtils.log("onRecordStarted = " + b);
        }

        @Override
        public void onRecordReleased() {
            LogUtils.log("onRecordReleased ");
        }

        @Override
        public void onRecordBuffer(byte[] bytes, int offset, int len) {
            StringBuffer params = new StringBuffer();

            // Modes 0 and 1 send the region count and the downloaded password, modes 2–4 send the
            // locally generated password, and any other mode writes nothing.
            switch (mode) {
                case 0:
                case 1:
                    params.append("rgn=" + region + ",")
                            .append("ptxt=" + passwordText + ",")
                            .append("pwdt=" + passwordType + ",");
                    verifier.writeData("ivp", params.toString(), bytes, 0, len);
                    break;
                case 2:
                case 3:
                case 4:
                    params.append("ptxt=" + generatedPassword + ",")
                            .append("pwdt=" + passwordType + ",");
                    verifier.writeData("ivp", params.toString(), bytes, 0, len);
                    break;
            }
            LogUtils.log(mode + " write data");
        }

        @Override
        public void onError(SpeechError error) {
            LogUtils.log("mModelListener error:" + error.getErrorCode());
        }
    };

    /**
     * 声纹识别 构造方法
     *
     * @param context
     * @param mode
     */
    public VoiceprintManager(Context context, int mode, VoiceprintCallback callback) {
        this.callback = callback;
        // Tying the handler to the main looper makes the download retry run on the UI thread.
        mHandler = new Handler(context.getMainLooper());
        this.mode = mode;
        // Initialization reports back asynchronously: errorCode 0 branches on mode, and any other
        // code reports error type 0. Inside the lambda, the bare callback is the constructor
        // parameter and VoiceprintManager.this.callback is the field, both holding the same
        // object.
        verifier = IdentityVerifier.createVerifier(context, errorCode -> {
            if (errorCode == 0) {
                switch (VoiceprintManager.this.mode) {
                    case 0:
                    case 1:
                        //设置模型下载参数
                        downloadModel();

                        break;
                    case 2:
                    case 3:
                    case 4:
                        if (callback != null) {
                            authId = callback.getAuthId();
                            // The password is made only when a callback exists, so without one
                            // modes 2–4 write buffers with an empty ptxt.
                            generatedPassword = VerifierUtil.generateNumberPassword(8);
                            VoiceprintManager.this.callback.onPasswordReady(0, generatedPassword);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                if (VoiceprintManager.this.callback != null) {
                    VoiceprintManager.this.callback.onError(0);
                }
            }
        });
        // 注册与识别模式下使用随机生成的auth_id
        if (this.mode == 0 || this.mode == 1) {
            // A 36-character UUID string with its four hyphens removed leaves a 32-character hex
            // id.
            authId = UUID.randomUUID().toString().replace("-", "");
        }

    }


    public String getAuthId() {
        return authId;
    }

    /**
     * Cancels any current request and clears passwordText, then asks for rgn passwords of type
     * pwdt; with the defaults the params read "pwdt=3,rgn=2", and the answer arrives in
     * downloadListener.
     */
    private void downloadModel() {
        verifier.cancel();
        passwordText = null;
        // 清空参数
        verifier.setParameter("params", null);
        // 设置会话场景
        verifier.setParameter("scenes", "ivp");

        // 下载数字密码
        StringBuffer params = new StringBuffer();
        params.append("pwdt=" + passwordType + ",")
                .append("rgn=" + region);

        verifier.execute("ivp", "download", params.toString(), downloadListener);
    }

    /**
     * 开始注册
     */
    public void startEnroll() {
        //正在注册时不再重复开始
        if (enrolling) {
            return;
        }

        // Writing into an active session is stopped before the parameters are cleared for the new
        // enroll session.
        if (verifier.isWorking()) {
            verifier.stopWrite("ivp");
        }

        // 清空参数
        verifier.setParameter("params", null);
        // 设置会话场景
        verifier.setParameter("scenes", "ivp");
        // 设置会话类型
        verifier.setParameter("sst", "enroll");
        // 用户id
        verifier.setParameter("auth_id", authId);

        // startWorking opens the session, but audio reaches it only after startRecording starts
        // delivering buffers to recordListener.
        verifier.startWorking(enrollListener);
        enrolling = true;

    }

    /**
     * 开始验证
     */
    public void startVerify() {
        if (verifier.isWorking()) {
            verifier.stopWrite("ivp");
        }

        // 清空参数
        verifier.setParameter("params", null);
        // 设置会话场景
        verifier.setParameter("scenes", "ivp");
        // 设置会话类型
        verifier.setParameter("sst", "verify");
        verifier.setParameter("vcm", "sin");
        // 设置auth_id
        verifier.setParameter("auth_id", authId);
        verifier.startWorking(verifyListener);

    }

    /**
     * 删除声纹模型 （只删除本用户）
     */
    public void deleteModel() {
        // Deletes the model for this instance's own authId; in modes 2–4 that id comes from the
        // callback.
        performModelOp(1, authId);
    }

    /**
     * 根据authId删除声纹模型
     */
    public void deleteModelById(String authId) {
        performModelOp(1, authId);
    }

    /**
     * Only op 0 (query) and 1 (delete) reach the service; an empty authId returns before anything
     * changes, and an unknown op returns after pendingAction has already been assigned.
     */
    private void performModelOp(int op, String authId) {
        if (TextUtils.isEmpty(authId)) {
            return;
        }
        String cmd = null;
        pendingAction = op;
        switch (op) {
            case 0: { // 查询模型
                cmd = "query";
                break;
            }
            case 1: { // 删除模型
                cmd = "delete";
                break;
            }
            default: {
                return;
            }
        }

        verifier.setParameter("params", null);
        // 设置会话场景
        verifier.setParameter("scenes", "ivp");
        // 设置auth_id
        verifier.setParameter("auth_id", authId);

        // 设置模型操作的密码类型
        StringBuffer params = new StringBuffer();
        params.append("pwdt=" + passwordType + ",");
        verifier.execute("ivp", cmd, params.toString(), modelListener);
    }

    /**
     * 开始录音，同时写入sdk
     */
    public void startRecording() {
        // A previous recorder is stopped before it is replaced, so a single recorder feeds
        // recordListener.
        if (recorder != null) {
            recorder.stopRecord(true);
        }
        // Records at the 16 kHz SAMPLE_RATE; the second argument is passed to the recorder
        // unchanged.
        recorder = new PcmRecorder(SAMPLE_RATE, 40);
        try {
            recorder.startRecording(recordListener);
        } catch (SpeechError error) {
            error.printStackTrace();
        }
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        verifier.stopWrite("ivp");

        if (recorder != null) {
            recorder.stopRecord(true);
        }
    }

    /**
     * 资源释放
     */
    public void release() {
        if (mHandler != null) {
            // Queued download retries are dropped first, so none can call downloadModel after the
            // verifier below is destroyed and set to null.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (recorder != null) {
            recorder.stopRecord(true);
            recorder = null;
        }
        // With verifier null afterwards, the session and model methods of this instance must not
        // be called again.
        if (verifier != null) {
            verifier.cancel();
            verifier.destroy();
            verifier = null;
        }
    }

}
