/* Stand-in for ZEGO LiveRoom's mixed-in audio buffer; no media, so never asked for (see ZegoLiveRoom). */
package com.zego.zegoliveroom.entity;

public class AuxData {
}
