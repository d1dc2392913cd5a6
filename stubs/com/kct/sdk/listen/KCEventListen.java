/* Stand-in for the KC RTC SDK's event listener (see KCSdk). */
package com.kct.sdk.listen;

public interface KCEventListen {
    /** nEvent is one of KCBase's events; strMsg is never null. */
    void CallBackFunc(int nEvent, int nCode, int nParam, String strMsg);
}
