package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK 4.x (com.tencent.imsdk, remote service + native): group tips; the stand-in sends none. */
public interface TIMGroupEventListener {
    void onGroupTipsEvent(TIMGroupTipsElem elem);
}
