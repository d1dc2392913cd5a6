/*
 * Fetches a user's offline messages from the server and stores them in Realm, in one of two modes
 * that the constructor chooses. The no-argument constructor runs the summary mode: a list of
 * per-account unopened-message counts goes to saveOfflineMsgList, which creates or updates
 * contact, chat, room and group records in one synchronous transaction. The account constructor
 * runs the per-account mode: that account's records go to saveOfflineMessages, which inserts chats
 * in an asynchronous transaction and then hands type 18 messages to MessageManager in
 * finishOfflineMessages. Both modes share the job-queue group "chat_send", so these jobs run one
 * at a time with the other jobs in that group.
 */
package com.ixdedex.mobiletalk.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ixdedex.core.bus.EventBus2;
import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.model.GroupModel;
import com.ixdedex.core.database.model.RoomModel;
import com.ixdedex.core.manager.message.GeneralMessage;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.MessageManager;
import com.ixdedex.mobiletalk.manager.MessageSender;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.wsmanager.SocketModel;
import com.ixdedex.mobiletalk.ui.model.OfflineMsgListModel;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.NetworkUtils;
import com.google.gson.Gson;

import io.realm.ImportFlag;
import io.realm.Realm;

import java.util.List;

public class OfflineMsgJob extends Job {

    /**
     * Mode selector: 0 (the no-argument constructor) fetches the summary list, and 1 (the account
     * constructor) fetches one account's records. It is set only in the constructors.
     */
    private int mType = 0;
    /**
     * Stays null in summary mode; in account mode it is turned into the room key that every
     * inserted chat is filed under.
     */
    private String mAccount;

    public OfflineMsgJob() {
        // Priority 500, and the job waits for a network, survives app restarts and is serialized
        // with the rest of the "chat_send" group.
        super(new Params(500).requireNetwork().persist().groupBy("chat_send"));
    }

    public OfflineMsgJob(String account) {
        super(new Params(500).requireNetwork().persist().groupBy("chat_send"));
        this.mAccount = account;
        mType = 1;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {
        AppLogger.debug("开始获取离线消息..." + System.currentTimeMillis());
        // When the device is offline the job does nothing and returns normally, so it ends without
        // fetching and is not retried.
        if (NetworkUtils.isConnected(IxdedexApp.getContext())) {
            if (mType == 0) {
                // Saving happens later in the callback, after the enqueued request answers, not
                // inside onRun.
                NetworkClient.getInstance()
                        .create(MobileTalkApi.class)
                        .getOfflineMessages()
                        .enqueue(new BaseCallback<OfflineMsgListModel>() {
                            @Override
                            public void onSuccess(OfflineMsgListModel response) {
                                saveOfflineMsgList(response);
                            }
                        });
            } else if (mType == 1) {
                NetworkClient.getInstance().create(MobileTalkApi.class)
                        .getNoOpenChatMsgRecordList(mAccount).enqueue(new BaseCallback<List<GeneralMessage>>() {
                                                                          @Override
                                                                          public void onSuccess(List<GeneralMessage> response) {
                                                                              saveOfflineMessages(response);
                                                                          }
                                                                      }
                );
            }
        }
    }

    public void saveOfflineMessages(List<GeneralMessage> messages) {
        AppLogger.debug("获取离线消息成功..." + System.currentTimeMillis());
        if (messages != null && messages.size() != 0) {
            // Every chat from this batch goes into one room, keyed by the job's account rather
            // than by each message's sender.
            final String roomNo = MessageSender.buildAccountKey(mAccount);
            final Gson gson = new Gson();
            Realm realm = RealmManager.getRealm();
            // This Realm instance stays open until the success callback closes it. If the
            // transaction fails, the error callback closes it instead.
            realm.executeTransactionAsync(r -> insertMessages(messages, gson, roomNo, r), () -> finishOfflineMessages(realm, messages, roomNo), error -> realm.close());
            // This log runs as soon as the transaction is scheduled, before any row has been
            // written.
            AppLogger.debug("插入离线消息成功..." + System.currentTimeMillis());
        }
    }

    /**
     * Runs inside the async transaction on the Realm instance it supplies. Only types 16 and 17
     * are stored. A message is skipped when its sender account is null or has no local contact,
     * because a ChatModel here must link to an existing contact. insertOrUpdate keys on the chat
     * id, so a message delivered twice overwrites its earlier row.
     */
    private static void insertMessages(List<GeneralMessage> messages, Gson gson, String roomNo, Realm realm1) {
        for (GeneralMessage message : messages) {
            AppLogger.debug(message.getContent());
            if (message.getType() == 16 || message.getType() == 17) {
                // The content is a JSON TextBean. If parsing throws, the whole transaction is
                // rolled back and the error callback runs.
                final SocketModel.TextBean textBean = gson.fromJson(message.getContent(), SocketModel
                        .TextBean.class);
                AppLogger.debug("bean.getFrom_account() = " + textBean.getFrom_account());
                if (textBean.getFrom_account() != null) {
                    ContactModel contacts = realm1.where(ContactModel.class).equalTo("account", textBean.getFrom_account())
                            .findFirst();
                    if (contacts != null) {
                        ChatModel chatModel = new ChatModel();
                        // The chat body is taken from the bean's url field.
                        chatModel.setChatId(textBean.getId())
                                .setMsg(textBean.getUrl())
                                .setMsgType(textBean.getType())
                                .setTimestamp(textBean.getTime())
                                .setContact(contacts)
                                .setRoomNo(roomNo);
                        realm1.insertOrUpdate(chatModel);
                    } else {
                        AppLogger.debug("no contact link");
                    }
                }
            }
        }
    }

    /**
     * Runs after a successful commit. The Realm can be closed first because the list holds plain
     * objects, not Realm-managed ones. Type 18 messages are never stored; they are only passed to
     * MessageManager.
     */
    private static void finishOfflineMessages(Realm realm, List<GeneralMessage> messages, String roomNo) {
        realm.close();
        for (GeneralMessage message : messages) {
            AppLogger.debug(message.getContent());
            if (message.getType() == 18) {
                MessageManager.handleEvent(message);
            }
        }
        // One event with the room key plus a trailing comma tells listeners on "tag_msg_receive"
        // that this room received messages.
        EventBus2.getDefault().post(roomNo + ",", "tag_msg_receive");
    }

    /**
     * Runs every summary entry in a single synchronous transaction on the callback's thread. Types
     * 16 and 17 make sure a contact and a chat exist, then update or create the room. Type 18 only
     * refreshes the count of a room that already exists. All other types are ignored.
     */
    public void saveOfflineMsgList(OfflineMsgListModel list) {
        if (list == null)
            return;
        AppLogger.debug("start");
        List<OfflineMsgListModel.NoOpenMsgNumBean> noOpenMsgList = list.getNoOpenMsgNum();
        Realm realm = RealmManager.getRealm();
        // If any step throws, commit is skipped and the finally block cancels the transaction, so
        // no partial batch persists; the Realm is closed on both paths.
        realm.beginTransaction();
        try {
        for (int j = 0; j < noOpenMsgList.size(); j++) {
            OfflineMsgListModel.NoOpenMsgNumBean openMsgNumBean = noOpenMsgList.get(j);
            final String roomNo = MessageSender.buildAccountKey(openMsgNumBean.getAccount());
            // The room lookup happens before the type check, so both the 16/17 branch and the 18
            // branch can use it.
            RoomModel roomModel = realm.where(RoomModel.class).equalTo("roomNo", roomNo).findFirst();
            GeneralMessage message = openMsgNumBean.getMsg();
            AppLogger.debug("text = " + message.getContent());
            if (message.getType() == 16 || message.getType() == 17) {
                SocketModel.TextBean textBean = new Gson().fromJson(message.getContent(), SocketModel.TextBean.class);
                ContactModel contactModel = realm.where(ContactModel.class)
                        .equalTo("account", textBean.getFrom_account())
                        .findFirst();
                // An unknown sender is created on the spot, using the account as its primary key,
                // with friendType 1 and the avatar and name from the message.
                if (contactModel == null) {
                    contactModel = realm.createObject(ContactModel.class, textBean.getFrom_account());
                    contactModel.setFriendType(1)
                            .setPortraitUri(textBean.getFrom_avatar())
                            .setNickName(textBean.getFrom_name());
                    realm.insertOrUpdate(contactModel);
                }

                ChatModel chatModel = realm.where(ChatModel.class).equalTo("chatId", textBean.getId()).findFirst();
                // An existing chat with this id is left untouched, so replaying the same summary
                // does not rewrite it.
                if (chatModel == null) {
                    chatModel = realm.createObject(ChatModel.class, textBean.getId());
                    chatModel.setMsg(textBean.getUrl())
                            .setMsgType(textBean.getType())
                            .setTimestamp(textBean.getTime())
                            .setContact(contactModel)
                            .setRoomNo(roomNo);
                }

                if (roomModel != null) {
                    // For an existing room the server count replaces the old offline count rather
                    // than adding to it, and its unread count and timestamp are kept.
                    roomModel.setOfflineNum(openMsgNumBean.getNum())
                            .setChat(chatModel);
                    realm.copyToRealmOrUpdate(roomModel, new ImportFlag[0]);
                } else {
                    // A new room starts with unread 0 and takes its timestamp from the message.
                    roomModel = realm.createObject(RoomModel.class, roomNo);
                    roomModel.setUnreadNum(0)
                            .setOfflineNum(openMsgNumBean.getNum())
                            .setTimestamp(textBean.getTime())
                            .setChat(chatModel);
                    String groupNum = textBean.getGroupNum();
                    // Type 17 with no group number becomes a contact room (type 0). Type 16 with a
                    // group number becomes a group room (type 1). Any other pairing, for example
                    // type 16 with an empty group number, leaves the room with no contact, group
                    // or type set.
                    if (message.getType() == 17 && TextUtils.isEmpty(groupNum)) {
                        roomModel.setContact(contactModel)
                                .setType(0);
                    } else if (message.getType() == 16 && !TextUtils.isEmpty(groupNum)) {
                        GroupModel groupModel = realm.where(GroupModel.class).equalTo("groupNum", groupNum)
                                .findFirst();
                        // A missing group is created from the message's name, photo and type,
                        // keyed by the group number.
                        if (groupModel == null) {
                            groupModel = realm.createObject(GroupModel.class, groupNum);
                            groupModel.setGroupName(textBean.getGroupName())
                                    .setGroupPhoto(textBean.getGroupPhoto())
                                    .setGroupType(textBean.getGroupType());
                            realm.insertOrUpdate(groupModel);
                        }
                        roomModel.setGroup(groupModel)
                                .setType(1);
                    }
                    realm.insertOrUpdate(roomModel);
                }
            } else if (message.getType() == 18 && roomModel != null) {
                roomModel.setOfflineNum(openMsgNumBean.getNum());
                realm.copyToRealmOrUpdate(roomModel, new ImportFlag[0]);
            }
        }
        realm.commitTransaction();
        } finally {
            // After a successful commit no transaction is open, so cancel only runs when an
            // exception skipped the commit.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
        AppLogger.debug("end");
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }
}
