/*
 * Runs one video call screen on top of the KCSdk call engine. onCreate builds the view, binds the
 * SDK's local and remote video to the activity's float view and this fragment's remote layout, and
 * then either rings or dials the activity's clientId. From there the fragment is driven by
 * broadcasts: dial-state intents retry or end the call, the answer intent switches the layout into
 * the in-call state, and call-time intents update the timer. The callMode value it stores on the
 * host activity decides what onResume and onPause ask the SDK to start or stop, and onDestroy
 * hangs up and releases ringing and video.
 */
package com.ixdedex.mobiletalk.ui.activity.video.rtc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.ui.activity.video.zego.SingleVideoInfo;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.kct.sdk.KCBase;
import com.kct.sdk.KCSdk;
import com.kct.sdk.util.KCLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends Fragment {

    /**
     * ROOT VIEW
     */
    private View mMainView = null;
    /**
     * Host activity cast once in onCreate; the fragment only works inside CallFragmentActivity
     * (any other host throws ClassCastException) and reads and writes its call fields such as
     * callMode, isCaller and floatView.
     */
    private CallFragmentActivity callActivity = null;
    private RelativeLayout remoteLayout = null;
    private boolean hasDialed = false;
    /**
     * Set in onDestroy and checked by delayed dial runnables that may run after the fragment is
     * gone; volatile because those posted runnables read it separately from the write.
     */
    private volatile boolean isDestroyed = false;
    ArrayList<Long> callTimes = new ArrayList<Long>();
    private boolean autoDial = true;
    /**
     * Counts dial failures with reason 1 or 7; reset only when a dial-state intent carries a state
     * string.
     */
    int dialRetryCount = 0;
    private boolean isVideoEnabled = true;
    long startTime = 0;

    /**
     * 对方昵称
     */
    private TextView nicknameView;
    private TextView callStatusView;
    /**
     * 挂断建, 摄像头开关, 静音
     */
    private ImageView closeButton, switchImage;
    public ImageView muteButton;
    /**
     * 头像
     */
    private ImageView avatarView;
    /**
     * 通话计时textView
     */
    private TextView callTimeView;
    /**
     * 拒绝按钮, 接听按钮, 切换按钮
     */
    private ImageButton cancelButton, answerButton, switchButton;
    /**
     * 挂断建, 摄像头开关, 静音 布局
     */
    private RelativeLayout funLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is inflated here rather than in onCreateView so that initViews and the SDK
        // setup below can use the views before the fragment's view exists; onCreateView just hands
        // back this same view.
        mMainView = getActivity().getLayoutInflater().inflate(R.layout.activity_rtc_video_call, null, false);
        callActivity = (CallFragmentActivity) getActivity();

        // Must run after callActivity is set, because it reads getVideoInfo, and before InitVideo,
        // which needs remoteLayout.
        initViews();

        // Init video views
        KCSdk.getInstance().InitVideo(callActivity.floatView,
                remoteLayout, callActivity);
        KCSdk.getInstance().SetCurBig(true);
        // With isCaller true the fragment takes the ringing side: callMode 2, ring with the
        // speaker on, open the camera, and show the answer and switch buttons 200 ms later via
        // MSG_VIDEO_ANSWER. Otherwise callMode is 1 and the fragment dials clientId.
        if (callActivity.isCaller) {
            callActivity.callMode = 2;
            answerButton.setVisibility(View.GONE);
            switchButton.setVisibility(View.GONE);
            callStatusView.setText("视频来电...");
            KCSdk.getInstance().SetSpeaker(true);
            setSpeakerphone(true);
            KCSdk.getInstance().StartRinging();
            // Camera index 0 is paired with a 90-degree rotation and any other index with 270; the
            // same pairing is used when the peer rings and in onSwitchClick.
            int index = KCSdk.getInstance().GetVideoIndex();
            KCBase.RotateType ratateType;
            if (index == 0) {
                ratateType = KCBase.RotateType.RETATE_90;
            } else {
                ratateType = KCBase.RotateType.RETATE_270;
            }
            KCSdk.getInstance().SwitchVideo(index, ratateType);
            mHandler.sendEmptyMessageDelayed(MSG_VIDEO_ANSWER, 200);
        } else {
            callActivity.callMode = 1;
            answerButton.setVisibility(View.GONE);
            switchButton.setVisibility(View.GONE);
            callStatusView.setText("正在呼叫...");
            KCSdk.getInstance().StartCallRinging();
            // Dialing happens only with a non-empty clientId; without one, the screen just plays
            // the outgoing ring.
            if (callActivity.clientId != null && callActivity.clientId.length() > 0) {
                KCSdk.getInstance().SetSpeaker(true);
                setSpeakerphone(true);

                // Status 2 is taken as ready to dial; if it has not been reached yet, a background
                // thread polls for it.
                if (KCSdk.getInstance().getStatus() == 2) {
                    KCSdk.getInstance().Dialing(callActivity.clientId, true);
                }else {
                    Thread dialThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Polls up to 20 times at 500 ms intervals, about 10 s in all. The
                            // dial below runs whether or not status 2 was reached; the break only
                            // shortens the wait.
                            for (int i = 0; i < 20; i++) {
                                if (KCSdk.getInstance().getStatus() == 2) {
                                    KCLog.e("connected initKCSdk:"+System.currentTimeMillis());
                                    break;
                                }
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The dial is posted to the app handler rather than run on the polling
                            // thread, and it is skipped if onDestroy ran in the meantime.
                            IxdedexApp.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isDestroyed && !KCSdk.getInstance().Dialing(callActivity.clientId, true)) {
                                        KCLog.e("Call peer failed");
                                    }
                                }
                            }, 10);
                        }
                    });
                    dialThread.start();
                }
            }
        }

        // Register message receiver
        IntentFilter homiIF = new IntentFilter();
        homiIF.addAction(CallActions.NETWORK_STATE_ACTION);
        homiIF.addAction(CallActions.CALL_TIME_ACTION);
        homiIF.addAction(CallActions.DIAL_STATE_ACTION);
        homiIF.addAction(CallActions.ACTION_ANSWER);
        homiIF.addAction(CallActions.AUDIO_MODE_ACTION);
        // From API 33 on, runtime receivers must declare whether they are exported;
        // RECEIVER_NOT_EXPORTED limits delivery of these actions to this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            callActivity.registerReceiver(callStateReceiver, homiIF, RECEIVER_NOT_EXPORTED);
        } else {
            callActivity.registerReceiver(callStateReceiver, homiIF);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same mMainView is returned every time the view is recreated, so it is first detached
        // from any old parent, because a view that still has a parent cannot be added again.
        // removeAllViewsInLayout clears every child of that parent, not only this view.
        ViewGroup parent = (ViewGroup) mMainView.getParent();
        if (null != parent) {
            parent.removeAllViewsInLayout();
        }
        return mMainView;
    }

    @Override
    public void onResume() {
        // Only callMode 2 (ringing side before answer) and 3 (after answer) touch video here;
        // modes 0 and 1 leave the SDK alone. Video resume is delayed 100 ms, while audio-mode
        // resume is sent at once.
        if (callActivity.callMode == 2) {
            mHandler.sendEmptyMessageDelayed(MSG_VIDEO_RESUME, 100);
        }
        if (callActivity.callMode == 3) {
            mHandler.sendEmptyMessage(MSG_AUDIO_RESUME);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Mirrors onResume, sending the stop message that matches each mode.
        if (callActivity.callMode == 2) {
            mHandler.sendEmptyMessage(MSG_VIDEO_PAUSE);
        }
        if (callActivity.callMode == 3) {
            mHandler.sendEmptyMessage(MSG_AUDIO_PAUSE);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stop receiver
        callActivity.unregisterReceiver(callStateReceiver);
        // Set before Hangup so that any retry or dial runnable still queued skips Dialing instead
        // of starting a new call.
        isDestroyed = true;

        // Destroying the fragment always hangs up and stops both ringtones and video, which is why
        // the cancel and close buttons only need to finish the activity.
        KCSdk.getInstance().Hangup();
        KCSdk.getInstance().StopRinging();
        KCSdk.getInstance().StopCallRinging();
        KCSdk.getInstance().StopVideo(31);
        super.onDestroy();
    }

    /**
     * Message codes for mHandler; onResume and onPause choose the video or the audio pair from
     * callMode.
     */
    private static final int MSG_VIDEO_PAUSE = 1101;
    private static final int MSG_VIDEO_RESUME = 1001;
    private static final int MSG_VIDEO_ANSWER = 2000;
    private static final int MSG_AUDIO_RESUME = 1002;
    private static final int MSG_AUDIO_PAUSE = 1102;
    private static final int MSG_STOP_VIDEO_ONLY = 1100;
    /**
     * Context.RECEIVER_NOT_EXPORTED
     */
    private static final int RECEIVER_NOT_EXPORTED = 0x4;

    /**
     * Bound to the looper of the thread that creates the fragment. dispatchMessage is overridden
     * directly, so these cases handle every message sent through mHandler.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_VIDEO_PAUSE:
                    KCSdk.getInstance().StopVideo(31);
                    break;
                case MSG_VIDEO_RESUME:
                    KCSdk.getInstance().StartVideo(9, true);
                    break;
                case MSG_AUDIO_PAUSE:
                    KCSdk.getInstance().StopVideo(24);
                    break;
                case MSG_AUDIO_RESUME:
                    KCSdk.getInstance().StartVideo(31, false);
                    break;
                case MSG_STOP_VIDEO_ONLY:
                    KCSdk.getInstance().StopVideo(31);
                    break;
                // Reveals the answer and switch buttons 200 ms after onCreate hid them on the
                // ringing side.
                case MSG_VIDEO_ANSWER:
                    answerButton.setVisibility(View.VISIBLE);
                    switchButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Receive call state changed
     */
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // Parses the engine's network report from the msg extra into a multi-line text. ns
                // values 0 to 4 map to nice, well, general, poor and bad, and any other value to
                // unknown. A missing key throws JSONException, which is printed and stops the
                // parsing.
                if (action.equals(CallActions.NETWORK_STATE_ACTION)) {
                    String info = "";
                    try {
                        JSONObject json = new JSONObject(
                                intent.getStringExtra("msg"));
                        int ns = json.getInt("ns");
                        String state = "unknown";
                        switch (ns) {
                            case 0:
                                state = "nice";
                                break;
                            case 1:
                                state = "well";
                                break;
                            case 2:
                                state = "general";
                                break;
                            case 3:
                                state = "poor";
                                break;
                            case 4:
                                state = "bad";
                                break;
                        }
                        info = "vie state:" + state + "\r\n";
                        info += "ice:" + json.getInt("ice") + ",rtt:"
                                + json.getInt("rtt") + "\r\n";
                        info += "lost:" + json.getInt("ul") + "(s) "
                                + json.getInt("dl") + "(r)" + "\r\n";
                        info += "rate:" + json.getInt("sb") + "(s) "
                                + json.getInt("rb") + "(r)" + "\r\n";
                        info += "res: " + json.getInt("sw") + "x"
                                + json.getInt("sh") + "(s) "
                                + json.getInt("dw") + "x" + json.getInt("dh")
                                + "(r)" + "\r\n";
                        info += "frame:" + json.getInt("sf") + "(s) "
                                + json.getInt("df") + "(r)" + "\r\n";
                        info += "pt:" + json.getInt("ep") + "(s) "
                                + json.getInt("dp") + "(r)" + "\r\n";
                        info += "codec: " + json.getString("eCodec") + " (s)"
                                + json.getString("dCodec") + "(r)";
                        // Relay details are read only when nCnt is positive, and the loop then
                        // follows the rtPOT array's own length rather than nCnt.
                        int relayCount = json.getInt("nCnt");
                        info += "\r\nRelayCnt: " + json.getInt("nCnt");
                        if (relayCount > 0) {
                            JSONArray rtPOTJson = json.getJSONArray("rtPOT");
                            for (int i = 0; i < rtPOTJson.length(); i++) {
                                JSONObject rtJson = rtPOTJson.getJSONObject(i);
                                info += "\r\nRelay_" + i + ": "
                                        + rtJson.getInt("sIP") + " (s) "
                                        + rtJson.getInt("rIP") + "(r)";
                                info += "\nFlow_a_" + i + ": "
                                        + rtJson.getInt("sFlow_a") + " KB (s) "
                                        + rtJson.getInt("rFlow_a") + " KB (r)";
                                info += "\nFlow_v_" + i + ": "
                                        + rtJson.getInt("sFlow_v") + " KB (s) "
                                        + rtJson.getInt("rFlow_v") + " KB (r)";
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (action.equals(CallActions.CALL_TIME_ACTION)) {
                    // The timer text arrives already formatted from the sender; this branch only
                    // displays it.
                    String callStr = intent.getStringExtra("call_time_str");
                    if (callTimeView != null) {
                        callTimeView.setText(callStr);
                    }
                } else if (action.equals(CallActions.DIAL_STATE_ACTION)) {
                    // An alert of 1 on the dialing side means the peer is ringing, so local video
                    // starts, the camera rotation is applied and the method returns. On the
                    // ringing side, or with any other alert value, the intent goes on to the
                    // failure handling below.
                    int ringing = intent.getIntExtra("alert", 0);

                    if (ringing == 1) {
                        if (!callActivity.isCaller) {
                            KCLog.e("peer ring");
                            KCSdk.getInstance().StartVideo(9, true);

                            int index = KCSdk.getInstance().GetVideoIndex();
                            KCBase.RotateType ratateType;
                            if (index == 0) {
                                ratateType = KCBase.RotateType.RETATE_90;
                            } else {
                                ratateType = KCBase.RotateType.RETATE_270;
                            }
                            KCSdk.getInstance().SwitchVideo(index, ratateType);
                            return;
                        }
                    }
                    String dialState = intent.getStringExtra("state");
                    int reason = intent.getIntExtra("reason", -1);
                    boolean internalError = false;
                    // Reasons 1 and 7 are redialed. The count goes up first, so with the limit of
                    // 12 a call gets 11 redials, each 2 s apart and skipped once the fragment is
                    // destroyed. The 12th such failure falls through and ends the call.
                    if (reason == 7 || reason == 1) {
                        internalError = true;
                    }
                    if (internalError) {
                        dialRetryCount ++;
                    }
                    if (dialRetryCount < 12 && internalError) {
                        // onReceive runs on the main thread here, so this Handler posts the redial
                        // back to the main looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyed) {
                                    KCSdk.getInstance().Dialing(callActivity.clientId, true);
                                }
                            }
                        }, 2000);
                        return;
                    }
                    if (dialState != null) {
                        dialRetryCount = 0;
                    }
                    // Every dial-state intent that is not retried ends the call. callMode 0 stops
                    // onPause and onResume from touching video, and the activity finishes 1 s
                    // later with isCallConnected set.
                    callActivity.callMode = 0;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callActivity.isCallConnected = true;
                            callActivity.finish();
                        }
                    }, 1000);
                } else if (action.equals(CallActions.ACTION_ANSWER)) {
                    // The answer broadcast switches to the in-call layout. Ringing stops, the
                    // remote video fills the screen between margins of 69 dp at the top and 99 dp
                    // at the bottom, caller info and the answer buttons are hidden, and the timer
                    // and function bar are shown.
                    KCSdk.getInstance().StopRinging();
                    KCSdk.getInstance().StopCallRinging();
                    remoteLayout.setVisibility(View.VISIBLE);
                    // The small float view is shown only when the activity's mIndex is 0.
                    if (callActivity.mIndex == 0) {
                        callActivity.floatView.setVisibility(View.VISIBLE);
                    } else {
                        callActivity.floatView.setVisibility(View.GONE);
                    }
                    // These are ConstraintLayout params, so remoteLayout's parent must be a
                    // ConstraintLayout.
                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.MATCH_PARENT);
                    params.topMargin = ResourceUtils.dp2px(69);
                    params.bottomMargin = ResourceUtils.dp2px(99);
                    remoteLayout.setLayoutParams(params);
                    answerButton.setVisibility(View.GONE);
                    switchButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    nicknameView.setVisibility(View.GONE);
                    avatarView.setVisibility(View.GONE);
                    callStatusView.setVisibility(View.GONE);
                    //底部菜单栏
                    callTimeView.setVisibility(View.VISIBLE);
                    funLayout.setVisibility(View.VISIBLE);
                    muteButton.setSelected(KCSdk.getInstance().GetSpeaker());
                    // callMode 3 makes later onPause and onResume calls go through the audio pause
                    // and resume messages.
                    callActivity.callMode = 3;
                    callActivity.isGroupCall = true;
                    KCSdk.getInstance().SetCurBig(false);
                    KCSdk.getInstance().StartVideo(31, true);
                    KCSdk.getInstance().SetSpeaker(true);
                    setSpeakerphone(true);
                    callActivity.syncSpeakerState();
                } else if (action.equals(CallActions.AUDIO_MODE_ACTION)) {
                    // An audio-mode broadcast moves the host to page 1 and resyncs its speaker
                    // state.
                    callActivity.switchToPage(1);
                    callActivity.syncSpeakerState();
                }
            }
        }
    };

    /**
     * 初始化各视图
     */
    public void initViews() {
        remoteLayout = (RelativeLayout) mMainView.findViewById(R.id.rlyt_remote);
        //昵称
        nicknameView = (TextView) mMainView.findViewById(R.id.tv_nickname);
        //通话状态
        callStatusView = (TextView) mMainView.findViewById(R.id.tv_call_status);
        //底部菜单
        funLayout = (RelativeLayout) mMainView.findViewById(R.id.rlyt_fun);
        closeButton = (ImageView) mMainView.findViewById(R.id.iv_close);
        //摄像头切换
        switchImage = (ImageView) mMainView.findViewById(R.id.iv_switch);
        //扬声器开关
        muteButton = (ImageView) mMainView.findViewById(R.id.iv_mute);


        // The nickname falls back to the account when it is null or empty.
        SingleVideoInfo info = callActivity.getVideoInfo();
        String nickName = info.getNickName();
        if (TextUtils.isEmpty(nickName)) {
            nicknameView.setText(info.getAccount());
        } else {
            nicknameView.setText(nickName);
        }
        avatarView = (ImageView) mMainView.findViewById(R.id.iv_avatar);
        Glide.with(this).load(ImageUrls.buildImageUrl(info.getPortraitUri())).into(avatarView);
        callTimeView = (TextView) mMainView.findViewById(R.id.tv_time);
        // Stays hidden until the answer broadcast shows it.
        callTimeView.setVisibility(View.GONE);
        //拒绝
        cancelButton = (ImageButton) mMainView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this::onCancelClick);
        //接听
        answerButton = (ImageButton) mMainView.findViewById(R.id.btn_answer);
        //切换为音频
        switchButton = (ImageButton) mMainView.findViewById(R.id.btn_switch);
        //接听
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only tells the SDK to answer; the layout switch waits for the ACTION_ANSWER
                // broadcast.
                callActivity.isGroupCall = true;
                KCSdk.getInstance().StopCallRinging();
                KCSdk.getInstance().StopRinging();
                KCSdk.getInstance().Answer();
            }
        });
        //切换音频
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes the SDK call mode and moves the pager to page 1 before answering, so the
                // call is taken in audio mode.
                callActivity.isGroupCall = true;
                KCSdk.getInstance().ChangeCallMode();
                callActivity.switchToPage(1);
                KCSdk.getInstance().StopCallRinging();
                KCSdk.getInstance().StopRinging();
                KCSdk.getInstance().Answer();
            }
        });
        //开/关 扬声器
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state follows the speaker only when SetSpeaker returns 0, so a
                // failed toggle leaves the icon unchanged.
                boolean speaker = KCSdk.getInstance().GetSpeaker();
                if (KCSdk.getInstance().SetSpeaker(!speaker) == 0) {
                    muteButton.setSelected(!speaker);
                }
            }
        });
        //挂断
        closeButton.setOnClickListener(this::onCloseClick);
        //切换摄像头
        switchImage.setOnClickListener(this::onSwitchClick);
    }


    /**
     * 拒绝通话
     *
     * @param v View
     */

    private void onCancelClick(View v) {
        callActivity.finish();
    }

    /**
     * 挂断
     *
     * @param v View
     */
    private void onCloseClick(View v) {
        callActivity.finish();
    }

    /**
     * 切换摄像头
     *
     * @param v 点击 View
     */

    private void onSwitchClick(View v) {
        // Toggles between camera 0 and camera 1 with their rotations (0 to 1 at 270, 1 to 0 at
        // 90), then restarts video 100 ms later on the app handler.
        int index = KCSdk.getInstance().GetVideoIndex();
        AppLogger.debug("index = " + index);
        if (index == 0) {
            KCSdk.getInstance().SwitchVideo(1, KCBase.RotateType.RETATE_270);
        } else {
            KCSdk.getInstance().SwitchVideo(0, KCBase.RotateType.RETATE_90);
        }
        IxdedexApp.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KCSdk.getInstance().StartVideo(31, true);
            }
        }, 100);
    }

    /**
     * The speakerphone is switched on in every case; the flag only picks the call-stream volume,
     * the stream maximum for true and 1 for false, set with flags 0 so no volume UI appears. Any
     * exception is printed and ignored.
     */
    public void setSpeakerphone(boolean speaker) {
        try {
            AudioManager localAudioManager = (AudioManager) callActivity.getSystemService(Context.AUDIO_SERVICE);
            if (null != localAudioManager) {
                int maxVolume = localAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                localAudioManager.setSpeakerphoneOn(true);
                if (!speaker) {
                    localAudioManager.setStreamVolume(
                            AudioManager.STREAM_VOICE_CALL,
                            1, 0);
                } else {
                    localAudioManager.setStreamVolume(
                            AudioManager.STREAM_VOICE_CALL,
                            maxVolume, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
