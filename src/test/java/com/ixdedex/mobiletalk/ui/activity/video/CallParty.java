package com.ixdedex.mobiletalk.ui.activity.video;

import static com.ixdedex.mobiletalk.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdedex.core.manager.socket.WebSocketManager;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.manager.backend.ChatBackendManager;
import com.ixdedex.mobiletalk.service.ChatPeer;
import com.ixdedex.mobiletalk.service.IMChatService;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The other party of a call: a second account on the local server with its chat socket and its
 * own Zego party in this process. Signing it in then signs in the app's account, with the chat
 * service started as a signed-in start does, camera and microphone granted and call.wav playable.
 */
public final class CallParty {
    public final ChatPeer chat;
    public final String me;
    public ZegoLiveRoom zego;
    /** What the party's Zego room callback heard: "<update type> <userID>". */
    public final List<String> streams = new CopyOnWriteArrayList<>();

    public CallParty(String phone, String myPhone) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        chat = new ChatPeer(phone);
        me = TestSupport.signIn(myPhone).getAccount();
        chat.befriend(me);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor ring = app.getAssets().openFd("call.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring.getFileDescriptor(), ring.getStartOffset(), ring.getLength()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A new process's dispatcher: the cached one holds a former test's application.
        ReflectionHelpers.setField(ChatBackendManager.getInstance().getBackend(), "messageService", null);
        ChatBackendManager.getInstance().startChatService(app);
        Robolectric.buildService(IMChatService.class).create().startCommand(0, 1);
        // The app's new socket is open on the server (one of a former test may still be closing).
        Map<String, List<?>> sockets = ReflectionHelpers.getField(TestSupport.server(), "sockets");
        waitFor(() -> WebSocketManager.getInstance().getState() == 1 && sockets.get(me) != null && !sockets.get(me).isEmpty());
    }

    /** The party's Zego client (signed in after the app's, which IMChatService signed in). */
    public ZegoLiveRoom zego() {
        if (zego == null) {
            ZegoLiveRoom.setUser(chat.account(), chat.login.getNickName());
            zego = new ZegoLiveRoom();
            zego.initSDK(0, new byte[32]);
            zego.setZegoRoomCallback(new IZegoRoomCallback() {
                public void onKickOut(int reason, String roomID) {}
                public void onDisconnect(int errorCode, String roomID) {}
                public void onReconnect(int errorCode, String roomID) {}
                public void onTempBroken(int errorCode, String roomID) {}
                public void onStreamExtraInfoUpdated(ZegoStreamInfo[] list, String roomID) {}
                public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {}

                public void onStreamUpdated(int type, ZegoStreamInfo[] list, String roomID) {
                    streams.add(type + " " + list[0].userID);
                }
            });
        }
        return zego;
    }

    /** Joins the room and publishes, as the party's own call screen does. */
    public void join(String roomId) {
        zego().loginRoom(roomId, 2, (code, list) -> {
            for (ZegoStreamInfo s : list) streams.add("2001 " + s.userID);
        });
        zego.startPublishing("s-" + chat.account(), roomId + "_" + chat.account(), 0);
    }

    /** Waits for a call frame (type 19) pushed to the party whose text holds the part. */
    public JsonObject heard(String part) throws InterruptedException {
        waitFor(() -> find(part) != null);
        return ChatPeer.text(find(part));
    }

    private JsonObject find(String part) {
        for (JsonObject frame : chat.frames) {
            // a status is matched whole: account and room numbers may hold its digits
            JsonElement status = frame.get("type").getAsInt() == 19 ? ChatPeer.text(frame).get("status") : null;
            if (frame.get("type").getAsInt() == 19 && (part.matches("\\d+")
                    ? status != null && part.equals(status.getAsString()) : frame.get("text").getAsString().contains(part))) {
                return frame;
            }
        }
        return null;
    }

    /** Whether the ring (call.wav looping) is playing. */
    public static boolean ringing() {
        MediaPlayer player = ReflectionHelpers.getField(CallRingPlayer.getInstance(), "mediaPlayer");
        return player != null && player.isPlaying() && player.isLooping();
    }

    public void close() {
        if (zego != null) {
            zego.logoutRoom();
        }
        ChatBackendManager.getInstance().stopChatService(RuntimeEnvironment.getApplication());
        chat.close();
    }
}
