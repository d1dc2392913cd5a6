/* Stand-in for ZEGO LiveRoom's stream quality report; no media, so never reported (see ZegoLiveRoom). */
package com.zego.zegoliveroom.entity;

public class ZegoStreamQuality {
}
