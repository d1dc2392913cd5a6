package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK 4.x (com.tencent.imsdk, remote service + native): a group tip (not produced here). */
public class TIMGroupTipsElem extends TIMElem {
    private int tipsType;

    public int getTipsType() {
        return tipsType;
    }
}
