/* Stand-in for ZEGO LiveRoom's login-result callback (see ZegoLiveRoom). */
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoLoginCompletionCallback {
    /** errorCode 0: in the room; streams are the ones the room's other parties publish. */
    void onLoginCompletion(int errorCode, ZegoStreamInfo[] streams);
}
