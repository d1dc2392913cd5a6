/* Stand-in for the KC RTC SDK's constants (see KCSdk): the events a KCEventListen gets, camera rotations. */
package com.kct.sdk;

public class KCBase {
    public static final int TCP_CONNECT = 1;
    public static final int TCP_DISCONNECT = 2;
    public static final int CALL_OUTFAIL = 3;
    public static final int CALL_INCOME = 4;
    public static final int CALL_ANSWER = 5;
    public static final int CALL_ALERT = 6;
    public static final int CALL_HANDUP = 7;
    public static final int CALL_ANETWORK = 8;
    public static final int CALL_VNETWORK = 9;
    public static final int CALL_AUDIO_MODE = 10;

    public enum RotateType {
        RETATE_90, RETATE_270
    }
}
