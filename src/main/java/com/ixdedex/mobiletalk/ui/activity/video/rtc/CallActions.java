package com.ixdedex.mobiletalk.ui.activity.video.rtc;

/**
 * Broadcast action strings that senders and the call receivers must share. HEADSET_PLUG_ACTION is
 * the system headset intent. The others are app-defined.
 */
public class CallActions {

    /*接听视频*/
    public static String ACTION_ANSWER = "com.dail.answer";
    /*登录响应*/
    public static String LOGIN_RESPONSE_ACTION = "com.login.response";
    /*网络质量*/
    public static String NETWORK_STATE_ACTION = "com.network.state";
    /*通话时长*/
    public static String CALL_TIME_ACTION = "com.call_time";
    /*拨号状态*/
    public static String DIAL_STATE_ACTION = "com.dial.state";
    /*耳机插拔状态*/
    public static String HEADSET_PLUG_ACTION = "android.intent.action.HEADSET_PLUG";
    /*音频模式*/
    public static String AUDIO_MODE_ACTION = "com.audio.mode";

    /* The same actions under the names their senders and the other receivers use */
    public static String ACTION_LOGIN_RESULT = LOGIN_RESPONSE_ACTION;
    public static String ACTION_VIDEO_NETWORK = NETWORK_STATE_ACTION;
    public static String ACTION_CALL_TIME = CALL_TIME_ACTION;
    public static String ACTION_CALL_STATE = DIAL_STATE_ACTION;
    public static String ACTION_AUDIO_MODE = AUDIO_MODE_ACTION;
}
