/* Stand-in for ZEGO LiveRoom's constants (see ZegoLiveRoom). */
package com.zego.zegoliveroom.constants;

public class ZegoConstants {
    public static class RoomRole {
        public static final int Anchor = 1;
        public static final int Audience = 2;
    }

    public static class StreamUpdateType {
        public static final int Added = 2001;
        public static final int Deleted = 2002;
    }
}
