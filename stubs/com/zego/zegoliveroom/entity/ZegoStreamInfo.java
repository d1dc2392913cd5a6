/* Stand-in for ZEGO LiveRoom's stream description (see ZegoLiveRoom). */
package com.zego.zegoliveroom.entity;

public class ZegoStreamInfo {
    /** The publishing party's user id (ZegoLiveRoom.setUser). */
    public String userID;
    public String streamID;
}
