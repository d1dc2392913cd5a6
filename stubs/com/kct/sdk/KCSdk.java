/*
 * Stand-in for the KC RTC SDK (com.kct.sdk: a native audio/video call engine and its signalling
 * server). The signalling server is this process. Login puts the client online under its client id
 * (status 2, TCP_CONNECT; an empty id fails: TCP_DISCONNECT code 1; a client already online under the
 * id is put offline: TCP_DISCONNECT code 0 param 6). Dialing rings the client online under the
 * callee's id (CALL_INCOME with the caller's id to it, CALL_ALERT to the caller) or fails
 * (CALL_OUTFAIL with the callee's id, code 1 when none is online, 2 when it is in a call); Answer
 * connects both sides (CALL_ANSWER), Hangup ends the call on both sides (CALL_HANDUP),
 * ChangeCallMode turns the call to audio on the other side too (CALL_AUDIO_MODE). Events go to the
 * listener set with SetEventListen, on the main thread. getInstance is the app's client; another one
 * (the other side of a call) is a new KCSdk. No camera, microphone or network: nothing is captured,
 * played, rung or drawn; the views and switches are only kept.
 */
package com.kct.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.kct.sdk.listen.KCEventListen;

import java.util.HashMap;
import java.util.Map;

public class KCSdk {
    private static final KCSdk instance = new KCSdk();
    /** clientId -> the client online under it. */
    private static final Map<String, KCSdk> online = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile KCEventListen listener;
    private String clientId = "";
    private int status;
    /** The other side of the call being rung or held, and whether it is answered. */
    private KCSdk peer;
    private boolean answered, video;
    private boolean speaker, ringing, callRinging, curBig, layoutSwitched;
    private int videoIndex, videoMode;
    private RelativeLayout localView, remoteView;

    public static KCSdk getInstance() {
        return instance;
    }

    public void SetEventListen(KCEventListen listener) {
        this.listener = listener;
    }

    private void event(final int nEvent, final int nCode, final int nParam, final String msg) {
        mainHandler.post(() -> {
            KCEventListen l = listener;
            if (l != null) {
                l.CallBackFunc(nEvent, nCode, nParam, msg);
            }
        });
    }

    /** 0 offline, 2 online. */
    public int getStatus() {
        return status;
    }

    public void Login(String sid, String token, String clientId, String clientPwd) {
        this.clientId = clientId == null ? "" : clientId;
        TcpConnect();
    }

    public void TcpConnect() {
        if (clientId.isEmpty()) {
            status = 0;
            event(KCBase.TCP_DISCONNECT, 1, 0, "");
            return;
        }
        KCSdk previous;
        synchronized (online) {
            previous = online.put(clientId, this);
        }
        if (previous != null && previous != this) {
            previous.status = 0;
            previous.event(KCBase.TCP_DISCONNECT, 0, 6, "");
        }
        status = 2;
        event(KCBase.TCP_CONNECT, 0, 0, "");
    }

    public void NextTcpConnect() {
        TcpConnect();
    }

    public synchronized boolean Dialing(String calleeId, boolean video) {
        if (status != 2 || peer != null) {
            return false;
        }
        KCSdk callee;
        synchronized (online) {
            callee = online.get(calleeId);
        }
        if (callee == null || callee == this || callee.peer != null) {
            event(KCBase.CALL_OUTFAIL, callee == null ? 1 : 2, 0, String.valueOf(calleeId));
            return true;
        }
        peer = callee;
        callee.peer = this;
        answered = callee.answered = false;
        this.video = callee.video = video;
        callee.event(KCBase.CALL_INCOME, 0, 0, clientId);
        event(KCBase.CALL_ALERT, 0, 0, "");
        return true;
    }

    public synchronized void Answer() {
        KCSdk p = peer;
        if (p == null || answered) {
            return;
        }
        answered = p.answered = true;
        event(KCBase.CALL_ANSWER, 0, 0, "");
        p.event(KCBase.CALL_ANSWER, 0, 0, "");
    }

    public synchronized void Hangup() {
        KCSdk p = peer;
        if (p == null) {
            return;
        }
        peer = null;
        p.peer = null;
        answered = p.answered = false;
        p.event(KCBase.CALL_HANDUP, 0, 0, clientId);
        event(KCBase.CALL_HANDUP, 0, 0, clientId);
    }

    /** Turns the call to audio only. */
    public synchronized void ChangeCallMode() {
        KCSdk p = peer;
        if (p == null) {
            return;
        }
        video = p.video = false;
        p.event(KCBase.CALL_AUDIO_MODE, 0, 0, "");
    }

    public void InitVideo(RelativeLayout localView, RelativeLayout remoteView, Context context) {
        this.localView = localView;
        this.remoteView = remoteView;
    }

    public void SetCurBig(boolean big) {
        curBig = big;
    }

    public void SwitchLayout(boolean switched) {
        layoutSwitched = switched;
    }

    public int SetSpeaker(boolean on) {
        speaker = on;
        return 0;
    }

    public boolean GetSpeaker() {
        return speaker;
    }

    public boolean GetMute() {
        return false;
    }

    public void StartRinging() {
        ringing = true;
    }

    public void StopRinging() {
        ringing = false;
    }

    public void StartCallRinging() {
        callRinging = true;
    }

    public void StopCallRinging() {
        callRinging = false;
    }

    public int GetVideoIndex() {
        return videoIndex;
    }

    public void SwitchVideo(int index, KCBase.RotateType rotate) {
        videoIndex = index;
    }

    public void StartVideo(int mode, boolean start) {
        videoMode = start ? mode : 0;
    }

    public void StopVideo(int mode) {
        videoMode = 0;
    }
}
