package com.ixdedex.mobiletalk.manager.wsmanager;

import android.content.Context;
import android.text.TextUtils;

import com.ixdedex.core.bus.EventBus2;
import com.ixdedex.core.manager.message.GeneralMessage;
import com.ixdedex.core.manager.message.MessageHandler;
import com.ixdedex.core.manager.message.MessageListener;
import com.ixdedex.mobiletalk.manager.MessageManager;
import com.ixdedex.mobiletalk.manager.backend.ReceivedMessageHandler;
import com.ixdedex.mobiletalk.ui.activity.video.CallRingPlayer;
import com.ixdedex.mobiletalk.ui.activity.video.zego.SingleVideoInfo;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.jalnera.media.InviteStatus;
import com.jalnera.media.VideoInviteMessage;

import okio.ByteString;

/**
 * 收到的消息分发
 * <p>
 * Routes a received frame by its type: 16/17 (35 robot) chat → MessageManager.receiveMsg, 18 event
 * → MessageManager.handleEvent, 20 send result (id = the sent chatId, from = its receiver, text =
 * the result code, empty = 200) → MessageManager.handleSendResult, 19 video call. The text of a
 * video-call frame is either an invite (a VideoInviteMessage, isGroup 2 = group call), which opens
 * the ringing screen, or a status {"status","roomId"} posted on tag_video_receive_message for the
 * call screens: 1005 refused (it closes a one-to-one call's screen, while a group call goes on without
 * that invitee), 1003 left the room and 1006 ended (also the roomId, which closes that room's
 * screen); other statuses, such as 1004 accepted, close nothing.
 * Other types (map navigation) are left to their own listeners. Afterwards the received-message
 * handler, when there is one, answers the frame.
 */
public class ChatMessageDispatcher implements MessageListener {
    public static final int TYPE_VIDEO_CALL = 19;
    private static final String TAG_VIDEO = "tag_video_receive_message";

    private final Context context;
    private final ReceivedMessageHandler receivedHandler;
    private final Gson gson = new Gson();

    public ChatMessageDispatcher(Context context) {
        this(context, null);
    }

    public ChatMessageDispatcher(Context context, ReceivedMessageHandler receivedHandler) {
        this.context = context;
        this.receivedHandler = receivedHandler;
    }

    @Override
    public void onTextMessage(MessageHandler handler, String message) {
        GeneralMessage msg;
        try {
            msg = gson.fromJson(message, GeneralMessage.class);
        } catch (JsonSyntaxException e) {
            AppLogger.debug("消息解析失败 " + message);
            return;
        }
        if (msg != null) {
            msg.setOriginalJson(message);
            onMessage(handler, msg);
        }
    }

    @Override
    public void onBinaryMessage(MessageHandler handler, ByteString message) {
    }

    /**
     * handler is the sender for a reply; it is null for a message that came by push.
     */
    public boolean onMessage(MessageHandler handler, GeneralMessage msg) {
        boolean handled = true;
        switch (msg.getType()) {
            case 16:
            case 17:
            case 35:
                MessageManager.receiveMsg(msg.getContent());
                break;
            case 18:
                MessageManager.handleEvent(msg);
                break;
            case 20:
                String code = msg.getContent();
                MessageManager.handleSendResult(msg.getFrom(), msg.getId(), TextUtils.isEmpty(code) ? 200 : Integer.parseInt(code));
                break;
            case TYPE_VIDEO_CALL:
                onVideoCall(msg);
                break;
            default:
                handled = false;
                break;
        }
        if (receivedHandler != null && handler != null) {
            receivedHandler.handle(handler, msg);
        }
        return handled;
    }

    private void onVideoCall(GeneralMessage msg) {
        JsonObject body = gson.fromJson(msg.getContent(), JsonObject.class);
        if (body.has("inviter")) {
            VideoInviteMessage invite = gson.fromJson(body, VideoInviteMessage.class);
            if (invite.getIsGroup() == 2) {
                CallRingPlayer.startGroupCall(context, invite);
                return;
            }
            SingleVideoInfo info = new SingleVideoInfo();
            info.setAccount(invite.getInviter());
            info.setRoomId(invite.getRoomId());
            if (invite.getList() != null) {
                for (VideoInviteMessage.ListBean user : invite.getList()) {
                    if (TextUtils.equals(user.getAccount(), invite.getInviter())) {
                        info.setNickName(user.getNickName());
                        info.setPortraitUri(user.getPortraitUri());
                    }
                }
            }
            CallRingPlayer.startSingleCall(context, info, true);
            return;
        }
        InviteStatus status = gson.fromJson(body, InviteStatus.class);
        EventBus2.getDefault().post(status, TAG_VIDEO);
        switch (status.getStatus()) {
            case 1003:
            case 1006:
                EventBus2.getDefault().post(body.get("roomId").getAsString(), TAG_VIDEO);
                break;
            default:
                break;
        }
    }
}
