/*
 * Stand-in for the ZEGO LiveRoom SDK (com.zego.zegoliveroom: a native audio/video engine and its cloud
 * room service). The rooms live in this process: each ZegoLiveRoom is one party, signed in under the
 * user that setUser named when its initSDK ran. loginRoom puts it in a room and hands it the streams
 * the room's other parties publish; startPublishing/stopPublishing/logoutRoom tell those parties
 * (onStreamUpdated Added/Deleted); startPlayingStream plays a stream of the room. Callbacks run on the
 * main thread. No camera, microphone or network: nothing is captured, sent or drawn, the views given
 * for preview and play are only kept.
 */
package com.zego.zegoliveroom;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.zego.zegoliveroom.callback.IZegoChatRoomCallback;
import com.zego.zegoliveroom.callback.IZegoIMCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.constants.ZegoConstants;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZegoLiveRoom {
    public interface SDKContextEx {
        long getLogFileSize();

        String getLogPath();

        Application getAppContext();

        String getSoFullPath();
    }

    /** Error codes of this stand-in: not in a room, no such stream. */
    private static final int ERROR_NOT_IN_ROOM = 2, ERROR_NO_STREAM = 3;

    /** roomId -> the parties in it. */
    private static final Map<String, List<ZegoLiveRoom>> rooms = new HashMap<>();
    private static SDKContextEx sdkContext;
    private static String currentUserID, currentUserName;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String userID, userName;
    private String roomID;
    private ZegoStreamInfo published;
    /** streamId -> the view it is drawn in (null: played without a view). */
    private final Map<String, Object> playing = new HashMap<>();
    private Object previewView;
    private boolean previewing, frontCam = true, mic = true, camera = true, speaker = true;
    private int playVolume = 100, pausedModules;
    private ZegoAvConfig avConfig;
    private volatile IZegoRoomCallback roomCallback;
    private volatile IZegoLivePublisherCallback publisherCallback;
    private volatile IZegoLivePlayerCallback playerCallback;

    public static void setSDKContext(SDKContextEx context) {
        sdkContext = context;
    }

    public static void setUser(String userID, String userName) {
        currentUserID = userID;
        currentUserName = userName;
    }

    public static void setBusinessType(int type) {
    }

    public static void setTestEnv(boolean testEnv) {
    }

    /** Signs this party in as the user setUser named; needs the SDK context and a user. */
    public boolean initSDK(long appID, byte[] signKey) {
        // appID and signKey go unread here, so any pair passes and only the SDK context and a
        // non-empty setUser id decide the result, whereas the SDK authenticates the app with them.
        if (sdkContext == null || sdkContext.getAppContext() == null || currentUserID == null || currentUserID.isEmpty()) {
            return false;
        }
        userID = currentUserID;
        userName = currentUserName;
        return true;
    }

    public boolean setAVConfig(ZegoAvConfig config) {
        avConfig = config;
        return config != null;
    }

    /**
     * Ignored here, so any role may create a room, whereas with the SDK an audience creates one
     * only when audienceCreateRoom is true.
     */
    public void setRoomConfig(boolean audienceCreateRoom, boolean userStateUpdate) {
    }

    public boolean loginRoom(final String roomID, int role, final IZegoLoginCompletionCallback callback) {
        if (userID == null || roomID == null || roomID.isEmpty()) {
            return false;
        }
        if (this.roomID != null) {
            logoutRoom();
        }
        final List<ZegoStreamInfo> streams = new ArrayList<>();
        synchronized (rooms) {
            List<ZegoLiveRoom> parties = rooms.get(roomID);
            if (parties == null) {
                rooms.put(roomID, parties = new CopyOnWriteArrayList<>());
            }
            for (ZegoLiveRoom party : parties) {
                if (party.published != null) {
                    streams.add(party.published);
                }
            }
            parties.add(this);
            this.roomID = roomID;
        }
        mainHandler.post(() -> callback.onLoginCompletion(0, streams.toArray(new ZegoStreamInfo[0])));
        return true;
    }

    public boolean logoutRoom() {
        if (roomID == null) {
            return false;
        }
        stopPublishing();
        synchronized (rooms) {
            List<ZegoLiveRoom> parties = rooms.get(roomID);
            parties.remove(this);
            if (parties.isEmpty()) {
                rooms.remove(roomID);
            }
        }
        playing.clear();
        roomID = null;
        return true;
    }

    /**
     * title and flag go unused, so the publish flags (mix, single anchor) change nothing here,
     * unlike in the SDK.
     */
    public boolean startPublishing(String streamID, String title, int flag) {
        if (roomID == null || published != null) {
            return false;
        }
        ZegoStreamInfo stream = new ZegoStreamInfo();
        stream.userID = userID;
        stream.streamID = streamID;
        published = stream;
        final IZegoLivePublisherCallback callback = publisherCallback;
        if (callback != null) {
            mainHandler.post(() -> callback.onPublishStateUpdate(0, streamID, new HashMap<String, Object>()));
        }
        tellOthers(ZegoConstants.StreamUpdateType.Added, stream);
        return true;
    }

    public boolean stopPublishing() {
        ZegoStreamInfo stream = published;
        if (stream == null) {
            return false;
        }
        published = null;
        tellOthers(ZegoConstants.StreamUpdateType.Deleted, stream);
        return true;
    }

    private void tellOthers(int type, ZegoStreamInfo stream) {
        List<ZegoLiveRoom> parties;
        synchronized (rooms) {
            parties = rooms.get(roomID);
        }
        final String room = roomID;
        for (final ZegoLiveRoom party : parties) {
            if (party != this) {
                party.mainHandler.post(() -> party.onStreamUpdated(type, stream, room));
            }
        }
    }

    private void onStreamUpdated(int type, ZegoStreamInfo stream, String room) {
        if (type == ZegoConstants.StreamUpdateType.Deleted && playing.remove(stream.streamID) != null) {
            IZegoLivePlayerCallback player = playerCallback;
            if (player != null) {
                player.onPlayStateUpdate(ERROR_NO_STREAM, stream.streamID);
            }
        }
        IZegoRoomCallback callback = roomCallback;
        if (callback != null) {
            callback.onStreamUpdated(type, new ZegoStreamInfo[]{stream}, room);
        }
    }

    /** Plays a stream that a party of this room publishes; view may be given later (updatePlayView). */
    public boolean startPlayingStream(final String streamID, Object view) {
        int state = roomID == null ? ERROR_NOT_IN_ROOM : ERROR_NO_STREAM;
        synchronized (rooms) {
            for (ZegoLiveRoom party : roomID == null ? new ArrayList<ZegoLiveRoom>() : rooms.get(roomID)) {
                if (party.published != null && party.published.streamID.equals(streamID)) {
                    state = 0;
                    playing.put(streamID, view);
                }
            }
        }
        final IZegoLivePlayerCallback callback = playerCallback;
        final int code = state;
        if (callback != null) {
            mainHandler.post(() -> callback.onPlayStateUpdate(code, streamID));
        }
        return state == 0;
    }

    public boolean stopPlayingStream(String streamID) {
        boolean played = playing.containsKey(streamID);
        playing.remove(streamID);
        return played;
    }

    public boolean updatePlayView(String streamID, Object view) {
        if (!playing.containsKey(streamID)) {
            return false;
        }
        playing.put(streamID, view);
        return true;
    }

    /**
     * Only reports whether the stream is played; no layer is switched, as nothing is decoded,
     * whereas the SDK switches the played layer.
     */
    public boolean activateVedioPlayStream(String streamID, boolean active, int videoLayer) {
        return playing.containsKey(streamID);
    }

    public boolean setViewMode(int mode, String streamID) {
        return playing.containsKey(streamID);
    }

    /**
     * The volume is only kept: no sound is played, so unlike in the SDK it changes nothing.
     */
    public void setPlayVolume(int volume) {
        playVolume = volume;
    }

    public boolean setPreviewView(Object view) {
        previewView = view;
        return true;
    }

    public boolean setPreviewViewMode(int mode) {
        return true;
    }

    public boolean startPreview() {
        previewing = true;
        return true;
    }

    public boolean stopPreview() {
        previewing = false;
        return true;
    }

    public boolean enableMic(boolean enable) {
        mic = enable;
        return true;
    }

    public boolean enableCamera(boolean enable) {
        camera = enable;
        return true;
    }

    public boolean enableSpeaker(boolean enable) {
        speaker = enable;
        return true;
    }

    public boolean setFrontCam(boolean front) {
        frontCam = front;
        return true;
    }

    /**
     * Accepts any codec and changes nothing, as nothing is encoded here.
     */
    public boolean setVideoCodecId(int codecId, int channelIndex) {
        return true;
    }

    public boolean setAppOrientation(int rotation) {
        return true;
    }

    /** Pauses the modules of the mask (e.g. audio and video while a phone call rings). */
    public void pauseModule(int moduleMask) {
        // Only the mask is kept and nothing reads it, so streams and callbacks go on while paused,
        // unlike in the SDK; pauseModule(3) then resumeModule(1) leaves 2.
        pausedModules |= moduleMask;
    }

    public void resumeModule(int moduleMask) {
        pausedModules &= ~moduleMask;
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        playerCallback = callback;
    }

    /**
     * The callback is dropped, so no IM message ever arrives, as no server is reached.
     */
    public void setZegoIMCallback(IZegoIMCallback callback) {
    }

    public void setZegoChatRoomCallback(IZegoChatRoomCallback callback) {
    }
}
