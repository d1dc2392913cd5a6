/* Stand-in for ZEGO LiveRoom's IM callback type; the app only ever clears it (see ZegoLiveRoom). */
package com.zego.zegoliveroom.callback;

public interface IZegoIMCallback {
}
