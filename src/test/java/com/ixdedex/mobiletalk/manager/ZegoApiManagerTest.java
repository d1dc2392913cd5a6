package com.ixdedex.mobiletalk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoConstants;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZegoApiManagerTest {

    /** What a party's room callback heard: "<type> <userID> <streamID>". */
    private static IZegoRoomCallback recorder(List<String> heard) {
        return new IZegoRoomCallback() {
            public void onKickOut(int reason, String roomID) {}
            public void onDisconnect(int errorCode, String roomID) {}
            public void onReconnect(int errorCode, String roomID) {}
            public void onTempBroken(int errorCode, String roomID) {}
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streams, String roomID) {}
            public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {}

            public void onStreamUpdated(int type, ZegoStreamInfo[] streams, String roomID) {
                heard.add(type + " " + streams[0].userID + " " + streams[0].streamID);
            }
        };
    }

    @Test
    public void initSignsInAsTheAccountsZegoIdAndTheOtherPartyOfTheRoomIsSeen() {
        AccountInfo.getInstance().setZegoid("1001").setNickName("Ann");
        ZegoApiManager manager = ZegoApiManager.Companion.getInstance();
        assertTrue(manager.init());

        // The other side of the call: a second client, signed in as 1002, already publishing.
        ZegoLiveRoom.setUser("1002", "Bob");
        ZegoLiveRoom peer = new ZegoLiveRoom();
        assertTrue(peer.initSDK(0, new byte[32]));
        List<String> peerHeard = new ArrayList<>();
        peer.setZegoRoomCallback(recorder(peerHeard));
        peer.loginRoom("single_1001_1002", ZegoConstants.RoomRole.Audience, (code, streams) -> { });
        peer.startPublishing("s-1002", "single_1001_1002_1002", 0);

        List<String> found = new ArrayList<>();
        List<String> heard = new ArrayList<>();
        manager.setZegoRoomCallback(recorder(heard));
        assertTrue(manager.loginRoom("single_1001_1002", ZegoConstants.RoomRole.Audience, (code, streams) -> {
            for (ZegoStreamInfo s : streams) found.add(code + " " + s.userID + " " + s.streamID);
        }));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"0 1002 s-1002"}, found.toArray());

        manager.getLiveRoom().startPublishing("s-1001", "single_1001_1002_1001", 0);
        peer.logoutRoom();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2001 1001 s-1001]", peerHeard.toString());
        assertEquals("[2002 1002 s-1002]", heard.toString());
        manager.getLiveRoom().logoutRoom();
    }
}
