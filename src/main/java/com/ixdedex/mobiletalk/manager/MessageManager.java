/*
 * Routes chat traffic between the socket layer, the Realm database and the UI. Incoming JSON
 * messages and server events are parsed with Gson and stored as ChatModel, RoomModel, ContactModel
 * and GroupModel records, keyed by a room number from MessageSender.buildAccountKey. Outgoing
 * messages are built as SocketModel envelopes, saved locally and handed to the socket sender; send
 * results later update the saved chat's state. Changes reach the UI through EventBus2 posts with
 * string tags such as "tag_msg_receive" and "tag_message_state". Each method opens its own
 * repositories or Realm instance and closes them before returning.
 */
package com.ixdedex.mobiletalk.manager;

import android.text.TextUtils;

import com.ixdedex.core.base.AutoLayoutConfig;
import com.ixdedex.core.bus.EventBus2;
import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.database.dao.ChatRepository;
import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.database.dao.GroupRepository;
import com.ixdedex.core.database.dao.RoomRepository;
import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.model.GroupModel;
import com.ixdedex.core.database.model.RoomModel;
import com.ixdedex.core.manager.message.GeneralMessage;
import com.ixdedex.core.utils.HashUtils;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.constants.SettingInfo;
import com.ixdedex.mobiletalk.manager.wsmanager.SocketModel;
import com.ixdedex.mobiletalk.ui.cache.AccountInfoHolder;
import com.ixdedex.mobiletalk.ui.cache.AccountRecord;
import com.ixdedex.mobiletalk.ui.model.ChatEventModel;
import com.ixdedex.mobiletalk.ui.model.LoginModel;
import com.ixdedex.mobiletalk.ui.model.MsgStateModel;
import com.ixdedex.mobiletalk.ui.model.RoomStateModel;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.DeviceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.google.gson.Gson;

import io.realm.Realm;

/**
 * 消息，事件处理
 */
public class MessageManager {

    /**
     * 收到聊天消息
     *
     * @param text 消息文本
     */
    public static void receiveMsg(String text) {
        AppLogger.debug("end time1---------" + System.currentTimeMillis());
        // The whole frame is parsed into a TextBean; a null or malformed text would fail here
        // before any repository is opened.
        final SocketModel.TextBean textBean = new Gson().fromJson(text, SocketModel.TextBean.class);
        final ChatRepository chatRepository = new ChatRepository();
        // A message without an id cannot be stored or de-duplicated, so it is dropped and the only
        // repository opened so far is closed.
        if (TextUtils.isEmpty(textBean.getId())) {
            chatRepository.close();
            return;
        }
        // A chat id that is already stored means this message was delivered before, so it is
        // ignored to avoid a double insert and a second unread increment.
        if (chatRepository.findByChatId(textBean.getId()) != null) {
            chatRepository.close();
            return;
        }
        AppLogger.debug("开始收到新消息");
        final RoomRepository roomRepository = new RoomRepository();
        final ContactRepository contactRepository = new ContactRepository();
        final GroupRepository groupRepository = new GroupRepository();
        String id = textBean.getGroupNum();
        // Group messages are filed under the group number and direct messages under the sender's
        // account, so every member of a group shares one room.
        String roomNo = MessageSender.buildAccountKey(TextUtils.isEmpty(id) ? textBean.getFrom_account() : id);
        ContactModel contactModel = contactRepository.findByAccount(textBean.getFrom_account());
        // An unknown sender is saved as a new contact from the name and avatar carried in the
        // message, so the chat and room always have a contact to point to.
        if (contactModel == null) {
            contactModel = new ContactModel();
            contactModel.setFriendType(1).setAccount(textBean.getFrom_account()).setPortraitUri(textBean.getFrom_avatar()).setNickName(textBean.getFrom_name());
            contactRepository.insertOrUpdate(contactModel);
        }
        ChatModel chatModel = new ChatModel();
        // The message body travels in the url field for every message type, and the chat is bound
        // to its room number so room queries can find it.
        chatModel.setChatId(textBean.getId()).setMsg(textBean.getUrl()).setMsgType(textBean.getType())
                .setTimestamp(textBean.getTime()).setContact(contactModel).setRoomNo(roomNo);
        chatRepository.insertOrUpdate(chatModel);

        RoomModel roomModel = new RoomModel();
        roomModel.setChat(chatModel).setRoomNo(roomNo).setTimestamp(textBean.getTime());
        // An empty group number marks a direct chat (room type 0 with a contact); otherwise the
        // room is type 1 and points at the group, creating the group from the message fields if it
        // is not stored yet.
        if (TextUtils.isEmpty(id)) {
            roomModel.setContact(contactModel).setType(0);
        } else {
            GroupModel groupModel = groupRepository.findByGroupNum(id);
            if (groupModel == null) {
                groupModel = new GroupModel();
                groupModel.setGroupNum(id).setGroupName(textBean.getGroupName()).setGroupPhoto(textBean.getGroupPhoto()).setGroupType(textBean.getGroupType());
                groupRepository.insertOrUpdate(groupModel);
            }
            roomModel.setGroup(groupModel).setType(1);
        }
        // The new RoomModel replaces the stored one via insertOrUpdate, so counters are carried
        // over by hand: a room with 3 unread becomes 4, and a room seen for the first time starts
        // at 1 with 0 offline.
        RoomModel tempRoom = roomRepository.findByRoomNo(roomNo);
        if (tempRoom != null) {
            roomModel.setUnreadNum(tempRoom.getUnreadNum() + 1).setOfflineNum(tempRoom.getOfflineNum());
        } else {
            roomModel.setUnreadNum(1).setOfflineNum(0);
        }
        roomRepository.insertOrUpdate(roomModel);
        AppLogger.debug("结束收到新消息");
        // 收到消息
        EventBus2.getDefault().post(roomNo + "," + textBean.getId(), "tag_msg_receive");
        // Type 1012 or 1013 selects feedback 2 ("sound_msg_activity_receive"), 1014 or 1015
        // selects feedback 1 ("sound_msg_announcement_receive"), and every other type selects
        // feedback 0.
        switch (textBean.getType()) {
            case 1012:
            case 1013: {
                playSound(roomNo, 2);
                break;
            }
            case 1014:
            case 1015: {
                playSound(roomNo, 1);
                break;
            }
            default: {
                playSound(roomNo, 0);
            }
        }
        roomRepository.close();
        chatRepository.close();
        contactRepository.close();
        groupRepository.close();
        AppLogger.debug("end time2---------" + System.currentTimeMillis());
    }

    /**
     * 事件处理
     */
    public static void handleEvent(final GeneralMessage message) {
        // Always plays the receive feedback; use handleEventWithNotify with false to store an
        // event silently.
        handleEventWithNotify(message, true);
    }

    /**
     * 事件处理
     */
    public static void handleEventWithNotify(final GeneralMessage message, boolean notify) {
        // The feedback is played for the sender's room before parsing, so a room set to
        // do-not-disturb stays silent even for events.
        if (notify) {
            playSound(MessageSender.buildAccountKey(message.getFrom()), 0);
        }
        AppLogger.debug("receive event = " + message.getOriginalJson());
        final Gson gson = new Gson();
        // The event payload is the message content, not the original JSON; the event type picks
        // one branch below and unknown types do nothing.
        final ChatEventModel eventModel = gson.fromJson(message.getContent(), ChatEventModel.class);
        final Realm realm = RealmManager.getRealm();
        switch (eventModel.getType()) {
            case 2001:
            case 2002: {
                // These events are rewritten as a system chat entry of type 1011 in the sender's
                // room, attributed to the current account.
                eventModel.setEventType(1011);
                saveChatEvent(message.getFrom(), AccountInfo.getInstance().getAccount(), gson.toJson(eventModel), 1011);
                break;
            }
            case 2003: {
                // A single transaction covers the lookup and both inserts; if the sender is not a
                // stored contact, nothing is written but the transaction is still committed.
                realm.beginTransaction();
                ContactModel contactModel2 = realm.where(ContactModel.class).equalTo("account", message.getFrom()).findFirst();
                if (contactModel2 != null) {
                    String roomNo = MessageSender.buildAccountKey(message.getFrom());
                    eventModel.setEventType(1011);
                    ChatModel chatModel = new ChatModel();
                    chatModel.setContact(contactModel2).setMsg(gson.toJson(eventModel)).setRoomNo(roomNo)
                            .setTimestamp(System.currentTimeMillis()).setChatId(MessageSender.createChatId())
                            .setMsgType(1011);
                    realm.insertOrUpdate(chatModel);
                    RoomModel roomModel = new RoomModel();
                    // The room is written with a fixed unread count of 1, replacing any stored
                    // counts rather than adding to them.
                    roomModel.setUnreadNum(1).setChat(chatModel).setTimestamp(chatModel.getTimestamp()).setOfflineNum(0).setContact(contactModel2)
                            .setGroup(null).setRoomNo(roomNo).setType(0);
                    realm.insertOrUpdate(roomModel);
                }
                realm.commitTransaction();
                break;
            }
            case 2004: {
                // The event text holds a LoginModel JSON that replaces the cached account data,
                // and the new data is broadcast so open screens refresh.
                LoginModel loginModel = gson.fromJson(eventModel.getText(), LoginModel.class);
                AccountInfo.getInstance().setData(loginModel);
                EventBus2.getDefault().post(new AccountInfoHolder(AccountInfo.getInstance()));
                break;
            }
            case 2005:
            case 2010: {
                // The event text is a full contact JSON; friend type is forced to 0 before it
                // overwrites any stored contact with the same key.
                ContactModel contact = gson.fromJson(eventModel.getText(), ContactModel.class);
                contact.setFriendType(0);
                realm.beginTransaction();
                realm.insertOrUpdate(contact);
                realm.commitTransaction();
                AppLogger.debug("更新成功~");
                break;
            }
            case 2006: {
                // 更新好友状态
                String account = eventModel.getText();
                realm.beginTransaction();
                // The contact is edited in place while the transaction is open; it is not deleted.
                ContactModel contactModel = realm.where(ContactModel.class).equalTo("account", account).findFirst();
                if (contactModel != null) {
                    contactModel.setFriendType(1);
                }

                //删除对应room
                String roomNo = MessageSender.buildAccountKey(account);
                // Removing the room also removes every chat filed under it, so the conversation
                // disappears completely.
                RoomModel roomModel = realm.where(RoomModel.class).equalTo("roomNo", roomNo).findFirst();
                if (roomModel != null) {
                    realm.where(ChatModel.class).equalTo("roomNo", roomNo).findAll().deleteAllFromRealm();
                    roomModel.deleteFromRealm();
                }

                realm.commitTransaction();
                break;
            }
            case 2007:
            case 2009: {
                // 添加或更新群
                GroupModel group = gson.fromJson(eventModel.getText(), GroupModel.class);
                realm.beginTransaction();
                realm.insertOrUpdate(group);
                realm.commitTransaction();
                break;
            }
            case 2008: {
                // 删除群
                realm.beginTransaction();
                // The group and its room are deleted in one transaction, so the list never shows a
                // room whose group is gone.
                String groupNum = eventModel.getText();
                GroupModel groupModel = realm.where(GroupModel.class).equalTo("groupNum", groupNum).findFirst();
                if (groupModel != null) {
                    groupModel.deleteFromRealm();

                }
                //删除对应room
                String roomNo = MessageSender.buildAccountKey(groupNum);
                // The room number is derived from the group number the same way receiveMsg derives
                // it, so this finds the room created for that group.
                RoomModel roomModel = realm.where(RoomModel.class).equalTo("roomNo", roomNo).findFirst();
                if (roomModel != null) {
                    realm.where(ChatModel.class).equalTo("roomNo", roomNo).findAll().deleteAllFromRealm();
                    roomModel.deleteFromRealm();
                }
                realm.commitTransaction();
                break;
            }
            case 2011:
            case 2012:
            case 2013:
            case 2014: {
                // These events keep 2011 as their inner event type while the stored chat still
                // uses message type 1011.
                eventModel.setEventType(2011);
                saveChatEvent(message.getFrom(), AccountInfo.getInstance().getAccount(), gson.toJson(eventModel), 1011);
                break;
            }
            case 2015: {
                // Only a flag and a tag post are made here; nothing is written to Realm for this
                // event.
                SettingInfo.setHasNewFriend(true);
                EventBus2.getDefault().post("", "tag_contact_apply");
                break;
            }
            case 2016:
            case 2017: {
                eventModel.setEventType(1011);
                saveChatEvent(message.getFrom(), AccountInfo.getInstance().getAccount(), gson.toJson(eventModel), 1011);
                break;
            }
            default: {
                break;
            }
        }
        // Closes the instance opened before the switch, after every branch including the default.
        realm.close();
    }

    /**
     * 播放声音
     */
    private static void playSound(String roomNo, int type) {
        // The room's do-not-disturb setting wins over every feedback type, and the voice and
        // vibrate switches are passed through from SettingInfo.
        if (RoomStateModel.getRoomStateModel(roomNo).isUnDisturb()) {
            return;
        }
        if (type == 0) {
            FeedbackManager.getInstance().playFeedback("sound_msg_receive", SettingInfo.isHasMsgVoice(), SettingInfo.isHasMsgVibrate());
        } else if (type == 1) {
            FeedbackManager.getInstance().playFeedback("sound_msg_announcement_receive", SettingInfo.isHasMsgVoice(), SettingInfo.isHasMsgVibrate());
        } else if (type == 2) {
            FeedbackManager.getInstance().playFeedback("sound_msg_activity_receive", SettingInfo.isHasMsgVoice(), SettingInfo.isHasMsgVibrate());
        }

    }

    /**
     * 发送消息
     */
    private static String sendMessage(String to, int msgType, String content, String localPath, String messageId, boolean isGroup) {
        // Normal sends always save the outgoing message locally before any network step.
        return sendMessageInternal(to, msgType, content, localPath, messageId, isGroup, true);
    }

    /**
     * Builds the socket envelope and its JSON text, optionally saves it, and returns the chat id
     * the caller should track; an empty string means a group target was not found.
     */
    private static String sendMessageInternal(String to, int msgType, String content, String localPath, String messageId, boolean isGroup, boolean shouldSave) {
        String localId = "";
        GroupModel groupModel;
        Gson gson = new Gson();
        GroupRepository groupRepository = new GroupRepository();
        long current = System.currentTimeMillis();
        final SocketModel socketModel = new SocketModel();
        socketModel.from = AccountInfo.getInstance().getAccount();
        socketModel.to = to;
        socketModel.id = messageId;
        socketModel.msgType = msgType;

        AppLogger.debug(socketModel.to);

        socketModel.deviceType = AutoLayoutConfig.getInstance().getConfig().getDeviceType();
        // Group targets use socket type 16, robot accounts 35 and all other direct targets 17;
        // saveSentMessage relies on 16 to tell group rooms apart.
        socketModel.type = isGroup ? 16 : (SettingInfo.isRobot(to) ? 35 : 17);
        SocketModel.TextBean socketText = new SocketModel.TextBean();
        // With no messageId a fresh chat id is generated and remembered in localId; otherwise the
        // caller's id is reused as the chat id.
        socketText.setId(TextUtils.isEmpty(messageId) ? (localId = MessageSender.createChatId()) : messageId);
        socketText.setUrl(content);
        socketText.setFrom_account(AccountInfo.getInstance().getAccount());
        socketText.setFrom_name(AccountInfo.getInstance().getNickName());
        socketText.setFrom_avatar(AccountInfo.getInstance().getPortraitUri());
        socketText.setTime(current);
        socketText.setChatId(AccountInfo.getInstance().getClientId());
        if (isGroup) {
            socketText.setGroupNum(to);
            groupModel = groupRepository.findByGroupNum(to);
            // A group that is not stored locally cannot fill the group fields, so the send stops
            // before saving or playing feedback.
            if (groupModel == null) {
                groupRepository.close();
                return "";
            }
            AppLogger.debug(groupModel.getGroupName());
            socketText.setGroupName(groupModel.getGroupName());
            socketText.setGroupType(groupModel.getGroupType());
            socketText.setGroupPhoto(groupModel.getGroupPhoto());
        }
        socketText.setType(msgType);
        socketModel.text = gson.toJson(socketText);

        AppLogger.debug("start time1---------" + System.currentTimeMillis());

        // The send sound ignores the vibrate setting by passing false.
        FeedbackManager.getInstance().playFeedback("sound_msg_send", SettingInfo.isHasMsgVoice(), false);

        // Call records can skip this so a record is not stored twice.
        if (shouldSave) {
            saveSentMessage(localPath, socketModel);
        }

        // With an empty messageId the message is only saved and its generated id returned; the
        // network send happens only when a messageId is supplied, in which case that id is
        // returned.
        if (TextUtils.isEmpty(messageId)) {
            AppLogger.debug(messageId + "-----------------");
            messageId = localId;
        } else {
            // The full envelope JSON is kept as the original JSON of the GeneralMessage.
            String originalJson = gson.toJson(socketModel);
            AppLogger.debug(originalJson);
            GeneralMessage generalMessage = MessageManager.toGeneralMessage(socketModel, originalJson);
            MessageManager.send(generalMessage);
        }
        groupRepository.close();
        return messageId;
    }

    /**
     * 保存消息
     */
    private static void saveSentMessage(String localPath, SocketModel model) {
        // Without both ends there is no room number, so nothing is saved.
        if (model.from == null || model.to == null) {
            return;
        }
        // The text is parsed back from the envelope so the stored chat uses exactly the id, time
        // and type that were serialized.
        SocketModel.TextBean textBean = new Gson().fromJson(model.getText(), SocketModel.TextBean.class);
        RoomRepository roomRepository = new RoomRepository();
        ChatRepository chatRepository = new ChatRepository();
        ContactRepository contactRepository = new ContactRepository();
        GroupRepository groupRepository = new GroupRepository();

        ContactModel contactModel = contactRepository.findByAccount(textBean.getFrom_account());
        ChatModel chatModel = new ChatModel();
        // The room is keyed by the target, so a sent message lands in the same room that replies
        // from that account or group will use.
        String roomNo = MessageSender.buildAccountKey(model.to);
        // New outgoing chats start in state 0; handleSendResult later moves them to 1 or 2, and
        // the full envelope is kept as the original message.
        chatModel.setChatId(textBean.getId()).setMsg(textBean.getUrl()).setMsgType(textBean.getType())
                .setTimestamp(textBean.getTime()).setContact(contactModel).setRoomNo(roomNo).setMsgState(0)
                .setOriginalMsg(new Gson().toJson(model));
        // Only types 1002, 1003 and 1004 keep a local file path; other types ignore it.
        if (!TextUtils.isEmpty(localPath)) {
            switch (textBean.getType()) {
                case 1002: {
                    chatModel.setLocalPath(localPath);
                    break;
                }
                case 1003: {
                    chatModel.setLocalPath(localPath);
                    break;
                }
                case 1004: {
                    chatModel.setLocalPath(localPath);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        chatRepository.insertOrUpdate(chatModel);
        RoomModel roomModel = new RoomModel();
        roomModel.setRoomNo(roomNo).setChat(chatModel).setTimestamp(textBean.getTime());
        // Type 16 is the group socket type set in sendMessageInternal and saveReceivedMessage.
        if (model.type == 16) {
            roomModel.setGroup(groupRepository.findByGroupNum(model.to)).setType(1);
        } else {
            roomModel.setContact(contactRepository.findByAccount(model.to)).setType(0);
        }
        // Messages from the current account reset both counters to 0, because the user has seen
        // their own message.
        if (textBean.getFrom_account().equals(AccountInfo.getInstance().getAccount())) {
            roomModel.setUnreadNum(0).setOfflineNum(0);
        } else {
            // For another sender the stored counts are carried forward: 2 unread becomes 3, or 1
            // when no room exists.
            RoomModel tempRoom = roomRepository.findByRoomNo(roomNo);
            roomModel.setUnreadNum((tempRoom == null ? 0 : tempRoom.getUnreadNum()) + 1).setOfflineNum((tempRoom == null ? 0 : tempRoom.getOfflineNum()));
        }
        roomRepository.insertOrUpdate(roomModel);
        roomRepository.close();
        chatRepository.close();
        contactRepository.close();
        groupRepository.close();
    }

    /**
     * 发送消息
     */
    public static boolean send(GeneralMessage message) {
        // Returns whether the socket layer accepted the message.
        return com.ixdedex.mobiletalk.manager.wsmanager.MessageSender.sendGeneralMessage(message);
    }

    /**
     * Copies the envelope fields into a GeneralMessage in the constructor's order and attaches the
     * serialized JSON.
     */
    public static GeneralMessage toGeneralMessage(SocketModel socketModel, String originalJson) {
        GeneralMessage generalMessage = new GeneralMessage(socketModel.type, socketModel.id, socketModel.from, socketModel.to, socketModel.deviceType, socketModel.msgType, socketModel.text);
        generalMessage.setOriginalJson(originalJson);
        AppLogger.debug("send start " + originalJson);
        return generalMessage;
    }

    /**
     * 处理发送消息结果
     */
    public static void handleSendResult(String to, String chatId, int result) {
        // State 1 marks a delivered chat and 2 a failed one; the rejection and friendship codes
        // also add a system line to the target's room, and unknown results leave the state
        // unchanged.
        switch (result) {
            case 120002: {
                //对方拒收了
                updateMsgState(chatId, 2);
                //在消息界面显示对方拒收消息
                sendChatEvent(to, AccountInfo.getInstance().getAccount(), 120002);
                break;
            }
            case 200: {
                AppLogger.debug("send succ");
                updateMsgState(chatId, 1);
                break;
            }
            case 120007:
                // 不是我的朋友
            case 120003: {
                // 不是对方的朋友
                updateMsgState(chatId, 2);
                sendChatEvent(to, AccountInfo.getInstance().getAccount(), result);
                break;
            }
            case 120004: {
                //群已被解散
                ToastUtils.showWarning("群已被解散");
                //更新
                updateMsgState(chatId, 2);
                break;
            }
            case 120005: {
                ToastUtils.showWarning("你还不是群成员");
                //更新
                updateMsgState(chatId, 2);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 更新联系人好友状态并删除对应room
     */
    public static void setFriend(String account) {
        // An empty account would map to a meaningless room number, so nothing is done.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        // The alias is cleared together with the friend type change, in one transaction.
        Realm realm = RealmManager.getRealm();
        realm.beginTransaction();
        ContactModel contactModel = realm.where(ContactModel.class).equalTo("account", account).findFirst();
        if (contactModel != null) {
            contactModel.setFriendType(1).setAliasName("");
        }
        realm.commitTransaction();
        realm.close();
        // Runs after the contact transaction is closed, because deleteRoom opens its own Realm
        // transaction.
        deleteRoom(MessageSender.buildAccountKey(account));

        // Listeners receive the account so they can refresh views of that contact.
        EventBus2.getDefault().post(new AccountRecord(account));

    }

    /**
     * 删除room
     */
    public static void deleteRoom(String roomNo) {
        // Empty room numbers are ignored so no query runs on them.
        if (TextUtils.isEmpty(roomNo)) {
            return;
        }
        Realm realm = RealmManager.getRealm();
        realm.beginTransaction();
        RoomModel roomModel = realm.where(RoomModel.class).equalTo("roomNo", roomNo).findFirst();
        if (roomModel != null) {
            roomModel.deleteFromRealm();
        }
        // Chats are deleted even when no room record exists, so stray chats for that room are
        // removed too.
        realm.where(ChatModel.class).equalTo("roomNo", roomNo).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 更新未读消息数
     */
    public static void clearUnread(String roomNo) {
        // Empty room numbers are ignored; a missing room is a no-op.
        if (TextUtils.isEmpty(roomNo)) {
            return;
        }
        Realm realm = RealmManager.getRealm();
        realm.beginTransaction();
        RoomModel roomModel = realm.where(RoomModel.class).equalTo("roomNo", roomNo).findFirst();
        if (roomModel != null) {
            // Both counters reset together, matching how saveSentMessage treats the user's own
            // messages.
            roomModel.setUnreadNum(0).setOfflineNum(0);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 更新消息状态
     */
    public static void updateMsgState(String chatId, int state) {
        // Empty chat ids are ignored; the Realm transaction still runs when the id is unknown, but
        // nothing is posted.
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Realm realm = RealmManager.getRealm();
        realm.beginTransaction();
        ChatModel chatModel = realm.where(ChatModel.class).equalTo("chatId", chatId).findFirst();
        AppLogger.debug("changeMsgState start send");
        if (chatModel != null) {
            chatModel.setMsgState(state);
            // The state event is posted only when the chat exists, carrying the chat id and new
            // state.
            EventBus2.getDefault().post(new MsgStateModel(chatId, state), "tag_message_state");
            AppLogger.debug("changeMsgState send succ");
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 发送文本消息
     */
    public static String sendText(String to, String text, String msgId, boolean isGroup) {
        // Text, image, voice, file, location, card and system messages differ only in the message
        // type passed down and whether a local path is kept.
        return sendMessage(to, 1001, text, "", msgId, isGroup);
    }

    /**
     * 发送图片消息
     */
    public static String sendImageDefault(String to, String url, String localPath, boolean isGroup) {
        // The Default variants pass an empty messageId, so a new chat id is generated.
        return sendImage(to, url, localPath, "", isGroup);
    }

    /**
     * 发送图片消息
     */
    public static String sendImage(String to, String url, String localPath, String messageId, boolean isGroup) {
        return sendMessage(to, 1002, url, localPath, messageId, isGroup);
    }

    /**
     * 发送语音消息
     */
    public static String sendVoiceDefault(String to, String url, String localPath, boolean isGroup) {
        return sendVoice(to, url, localPath, "", isGroup);
    }

    /**
     * 发送语音消息
     */
    public static String sendVoice(String to, String url, String localPath, String messageId, boolean isGroup) {
        return sendMessage(to, 1004, url, localPath, messageId, isGroup);
    }

    /**
     * 发送文件消息
     */
    public static String sendFileDefault(String to, String url, String localPath, boolean isGroup) {
        return sendFile(to, url, localPath, "", isGroup);
    }

    /**
     * 发送文件消息
     */
    public static String sendFile(String to, String url, String localPath, String messageId, boolean isGroup) {
        return sendMessage(to, 1003, url, localPath, messageId, isGroup);
    }

    /**
     * 发送位置消息
     */
    public static String sendLocation(String to, String data, String messageId, boolean isGroup) {
        return sendMessage(to, 1008, data, "", messageId, isGroup);
    }

    /**
     * 发送名片消息
     */
    public static String sendCard(String to, String data, String messageId, boolean isGroup) {
        return sendMessage(to, 1006, data, "", messageId, isGroup);
    }

    /**
     * 发送语音视频记录
     */
    public static String sendCallRecord(String to, String data, String messageId, boolean isGroup, boolean shouldSave) {
        // The only public sender that exposes shouldSave; the others always save.
        return sendMessageInternal(to, 1007, data, "", messageId, isGroup, shouldSave);
    }

    /**
     * 发送系统消息
     */
    public static String sendSystemMessage(String to, String data, String messageId) {
        // System messages are always direct, never group.
        return sendMessage(to, 1009, data, "", messageId, false);
    }

    /**
     * 保存接收到的消息
     */
    public static void saveReceivedMessage(String from, String to, String id, int msgType, String url, boolean isGroup) {
        // Stores a message as if it were sent, without any network call; the envelope's from is
        // the current account while the text's from is the given sender.
        final SocketModel socketModel = new SocketModel();
        socketModel.from = AccountInfo.getInstance().getAccount();
        socketModel.to = to;
        socketModel.id = id;
        socketModel.msgType = msgType;

        AppLogger.debug(socketModel.to);

        // Device type is fixed at 1 here instead of read from the layout config.
        socketModel.deviceType = 1;
        socketModel.type = isGroup ? 16 : 17;
        SocketModel.TextBean socketText = new SocketModel.TextBean();
        socketText.setId(id);
        socketText.setUrl(url);
        socketText.setFrom_account(from);
        ContactRepository contactRepository = new ContactRepository();
        // The sender must already be a stored contact because its avatar, name and client id fill
        // the text; otherwise nothing is saved.
        ContactModel model = contactRepository.findByAccount(from);
        if (model == null) {
            AppLogger.info("账号查找失败，不存在此联系人");
            contactRepository.close();
            return;
        }
        socketText.setFrom_avatar(model.getPortraitUri());
        socketText.setFrom_name(model.getNickName());
        socketText.setChatId(model.getClientId());
        contactRepository.close();
        socketText.setTime(System.currentTimeMillis());
        if (isGroup) {
            socketText.setGroupNum(to);
        }
        socketText.setType(msgType);
        socketModel.text = new Gson().toJson(socketText);
        // Passing null keeps any local file path off the chat; because the text's sender is the
        // given account, saveSentMessage adds to unread unless that account is the current user.
        saveSentMessage(null, socketModel);
        // Uses the same "roomNo,chatId" payload as receiveMsg, so screens refresh the same way.
        EventBus2.getDefault().post(MessageSender.buildAccountKey(to) + "," + id, "tag_msg_receive");
    }

    /**
     * 发送聊天事件
     */
    public static void sendChatEvent(String from, String account, int type) {
        // Builds a ChatEventModel whose text depends on the code and stores it through
        // saveChatEvent; unknown codes store nothing.
        Gson gson = new Gson();
        ChatEventModel chatEventModel = new ChatEventModel();
        chatEventModel.setType(type);
        switch (type) {
            case 10001: {
                if (account.equals(AccountInfo.getInstance().getAccount())) {
                    chatEventModel.setText("我发起了音视频通话");
                } else {
                    ContactRepository contactRepository = new ContactRepository();
                    ContactModel m = contactRepository.findByAccount(account);
                    contactRepository.close();
                    if (m == null) {
                        chatEventModel.setText(account + "发起了音视频通话");
                    } else {
                        // The display name falls back from alias to nickname to the raw account,
                        // so empty fields never produce a blank line.
                        String name = TextUtils.isEmpty(m.getAliasName()) ? (TextUtils.isEmpty(m.getNickName()) ? account : m.getNickName()) : m.getAliasName();
                        chatEventModel.setText(name + "发起了音视频通话");
                    }
                }
                chatEventModel.setEventType(1011);
                saveChatEvent(from, account, gson.toJson(chatEventModel), 1011);
                break;
            }
            case 10002: {
                chatEventModel.setText("音视频通话已结束");
                chatEventModel.setEventType(1011);
                saveChatEvent(from, account, gson.toJson(chatEventModel), 1011);
                break;
            }
            case 120002: {
                chatEventModel.setText("消息已发出，但被对方拒收了");
                chatEventModel.setEventType(1011);
                saveChatEvent(from, account, gson.toJson(chatEventModel), 1011);
                break;
            }
            case 120003: {
                chatEventModel.setText("你还不是对方朋友，对方验证后才能聊天。");
                // The friendship codes use event type 2011, unlike the other codes here that use
                // 1011.
                chatEventModel.setEventType(2011);
                saveChatEvent(from, account, gson.toJson(chatEventModel), 1011);
                break;
            }
            case 120007: {
                chatEventModel.setText("对方还不是你朋友，对方验证后才能聊天。");
                chatEventModel.setEventType(2011);
                saveChatEvent(from, account, gson.toJson(chatEventModel), 1011);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 保存聊天事件
     */
    public static void saveChatEvent(String from, String account, String system, int eventType) {
        // Adds a system chat to the room of from, attributed to the contact account, and refreshes
        // that room.
        long current = System.currentTimeMillis();
        String id = MessageSender.buildAccountKey(from);
        Realm realm = RealmManager.getRealm();
        ChatModel chatModel = new ChatModel();
        // The attributed account must be a stored contact; otherwise nothing is written or posted,
        // but the Realm is still closed.
        ContactModel contactModel = realm.where(ContactModel.class).equalTo("account", account).findFirst();
        if (contactModel != null) {
            String chatId = MessageSender.createChatId();
            realm.beginTransaction();
            chatModel.setContact(contactModel).setMsg(system).setRoomNo(id).setTimestamp(current).setChatId(chatId).setMsgType(eventType);
            realm.insertOrUpdate(chatModel);

            // The room is written only if from is a stored contact, so the chat may be saved
            // without a room update.
            ContactModel c = realm.where(ContactModel.class).equalTo("account", from).findFirst();
            if (c != null) {
                RoomModel roomModel = new RoomModel();
                roomModel.setChat(chatModel).setRoomNo(id).setTimestamp(current).setContact(c).setType(0);
                // Existing counters are carried forward as in receiveMsg: 0 unread becomes 1, and
                // a new room starts at 1.
                RoomModel tempRoom = realm.where(RoomModel.class).equalTo("roomNo", id).findFirst();
                if (tempRoom != null) {
                    roomModel.setUnreadNum(tempRoom.getUnreadNum() + 1).setOfflineNum(tempRoom.getOfflineNum());
                } else {
                    roomModel.setUnreadNum(1).setOfflineNum(0);
                }
                realm.insertOrUpdate(roomModel);
            }
            realm.commitTransaction();
            // 收到消息
            EventBus2.getDefault().post(id + "," + chatId, "tag_msg_receive");
        }
        realm.close();
    }
}
