/*
 * Drives MessageManager and ChatMessageDispatcher with frames built as JSON strings, then reads
 * the signed-in account's Realm rows (contacts, groups, rooms, chats) to check the effects. Before
 * each test the account signs in and the test object registers on EventBus2, so tag_contact_apply
 * and AccountRecord posts land in posted. Unregistering afterwards keeps later tests from
 * receiving them. Peer accounts get a System.nanoTime suffix so rows left by earlier tests in the
 * same database do not collide.
 */
package com.ixdedex.mobiletalk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.ixdedex.core.bus.EventBus2;
import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.model.GroupModel;
import com.ixdedex.core.database.model.RoomModel;
import com.ixdedex.core.manager.message.GeneralMessage;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.constants.SettingInfo;
import com.ixdedex.mobiletalk.manager.wsmanager.ChatMessageDispatcher;
import com.ixdedex.mobiletalk.ui.cache.AccountRecord;
import com.ixdedex.mobiletalk.ui.model.RoomStateModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.Subscriber;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * What a received frame (socket or push) does to the account's rows: chat messages, events,
 * call records, and the room operations of the chat lists.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {
    /**
     * Filled by the two subscriber methods. Tests idle the main looper before reading it.
     */
    private final List<Object> posted = new ArrayList<>();
    private String me;

    @Subscriber(tag = "tag_contact_apply")
    public void onApply(String empty) {
        posted.add("apply");
    }

    @Subscriber
    public void onRecord(AccountRecord record) {
        posted.add(record);
    }

    @Before
    public void signIn() throws Exception {
        me = TestSupport.signIn("13606010011").getAccount();
        EventBus2.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus2.getDefault().unregister(this);
    }

    /** A frame as the server pushes it, handed to the dispatcher as a push would be. */
    private void frame(int type, String from, int msgType, String text) {
        // Each frame gets a fresh random id, so the dispatcher sees it as a new message. The
        // receiver is always the signed-in account me.
        new ChatMessageDispatcher(RuntimeEnvironment.getApplication())
                .onMessage(null, new GeneralMessage(type, UUID.randomUUID().toString(), from, me, 0, msgType, text));
    }

    private void event(String from, int code, String text) {
        // Wraps an event as a type 18 frame with message type 1011. Quotes in the text are escaped
        // for embedding, e.g. {"account":"x"} becomes {\"account\":\"x\"} inside the JSON string.
        frame(18, from, 1011, "{\"type\":" + code + ",\"eventType\":1011,\"text\":\"" + text.replace("\"", "\\\"") + "\"}");
    }

    private String chatFrom(String from, String groupNum) {
        String id = UUID.randomUUID().toString();
        // Uses type 17 for a one-to-one chat and 16 for a group chat. The group fields are
        // appended only when groupNum is given. The returned id lets a test look up the row.
        frame(groupNum == null ? 17 : 16, from, 1001, "{\"id\":\"" + id + "\",\"url\":\"{}\",\"from_account\":\"" + from
                + "\",\"from_name\":\"Bob\",\"time\":1,\"type\":1001" + (groupNum == null ? "" : ",\"groupNum\":\"" + groupNum
                + "\",\"groupName\":\"家\",\"groupType\":2") + "}");
        return id;
    }

    private static <T extends io.realm.RealmModel> T row(Class<T> type, String field, String value) {
        return RealmManager.getRealm().where(type).equalTo(field, value).findFirst();
    }

    private List<String> msgs(String account) {
        List<String> list = new ArrayList<>();
        for (ChatModel chat : chats(account)) {
            list.add(chat.getMsg());
        }
        return list;
    }

    private List<ChatModel> chats(String account) {
        // Chats are filed under the room key from buildAccountKey, so a group's chats are read by
        // passing the group number.
        return RealmManager.getRealm().where(ChatModel.class).equalTo("roomNo", MessageSender.buildAccountKey(account)).findAll();
    }

    @Test
    public void eventsKeepContactsGroupsRoomsAndNoticesUpToDate() {
        String bob = "2060" + System.nanoTime() % 100000;
        event(bob, 2005, "{\"account\":\"" + bob + "\",\"nickName\":\"Bob\"}");
        // Event 2005 adds the sender as a contact with friendType 0, and 2010 then renames that
        // contact.
        assertEquals(0, row(ContactModel.class, "account", bob).getFriendType());
        event(bob, 2010, "{\"account\":\"" + bob + "\",\"nickName\":\"Bobby\"}");
        assertEquals("Bobby", row(ContactModel.class, "account", bob).getNickName());

        event(bob, 2001, "Bob拒绝了视频通话");
        event(bob, 2011, "Bob开启了好友验证");
        event(bob, 2003, "Bob拍了拍你");
        // All three notices become chat rows. The stored text is rebuilt with eventType and type
        // fields, and 2011 is stored with eventType 2011 rather than 1011. The unread count of 1
        // shows that only one of the three notices counts toward it.
        List<String> notices = msgs(bob);
        assertEquals(3, notices.size());
        assertTrue(notices.contains("{\"eventType\":1011,\"type\":2001,\"text\":\"Bob拒绝了视频通话\"}"));
        assertTrue(notices.contains("{\"eventType\":2011,\"type\":2011,\"text\":\"Bob开启了好友验证\"}"));
        assertEquals(1, row(RoomModel.class, "roomNo", MessageSender.buildAccountKey(bob)).getUnreadNum());

        // Event 2006 makes the sender a friend (friendType 1) and removes the sender's room and
        // chats.
        event(bob, 2006, bob);
        assertEquals(1, row(ContactModel.class, "account", bob).getFriendType());
        assertNull(row(RoomModel.class, "roomNo", MessageSender.buildAccountKey(bob)));
        assertTrue(chats(bob).isEmpty());

        // Event 2007 creates the group and 2009 renames it. After a group chat arrives, 2008
        // deletes both the group row and its room.
        event("800001", 2007, "{\"groupNum\":\"800001\",\"groupName\":\"家\"}");
        event("800001", 2009, "{\"groupNum\":\"800001\",\"groupName\":\"一家人\"}");
        assertEquals("一家人", row(GroupModel.class, "groupNum", "800001").getGroupName());
        chatFrom(bob, "800001");
        event("800001", 2008, "800001");
        assertNull(row(GroupModel.class, "groupNum", "800001"));
        assertNull(row(RoomModel.class, "roomNo", MessageSender.buildAccountKey("800001")));

        event(bob, 2015, bob);
        // The new-friend flag and the apply post are checked only after the looper runs, since the
        // post is delivered there.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingInfo.isHasNewFriend());
        assertTrue(posted.contains("apply"));

        // An event about the signed-in account itself updates the nick name held in AccountInfo.
        event(me, 2004, "{\"account\":\"" + me + "\",\"nickName\":\"新名字\"}");
        assertEquals("新名字", AccountInfo.getInstance().getNickName());
    }

    @Test
    public void aRepeatedMessageCountsOnceAndAQuietRoomMakesNoSound() {
        // A fresh FeedbackManager, so no throttle left by another test can hide the vibration
        // being checked.
        ReflectionHelpers.setStaticField(FeedbackManager.class, "instance", null);
        SettingInfo.setHasMsgVibrate(true);
        String carl = "2061" + System.nanoTime() % 100000;
        String roomNo = MessageSender.buildAccountKey(carl);
        // The room is set to do-not-disturb before any message arrives. With vibrate turned on,
        // zero vibration milliseconds after 200 ms shows that the quiet room suppressed it.
        RoomStateModel.getRoomStateModel(roomNo).setUnDisturb(true).save();
        String text = "{\"id\":\"" + UUID.randomUUID() + "\",\"url\":\"{}\",\"from_account\":\"" + carl + "\",\"time\":1,\"type\":1001}";
        // The same text, and so the same id, arrives twice but unread stays at 1, so the repeat is
        // not counted. The sender also ends up with friendType 1.
        MessageManager.receiveMsg(text);
        MessageManager.receiveMsg(text);
        assertEquals(1, row(RoomModel.class, "roomNo", roomNo).getUnreadNum());
        assertEquals(1, row(ContactModel.class, "account", carl).getFriendType());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void roomsAreReadDeletedAndUnfriended() {
        String dan = "2062" + System.nanoTime() % 100000;
        chatFrom(dan, null);
        chatFrom(dan, null);
        // One group chat from dan to group 800002; its room has type 1.
        chatFrom(dan, "800002");
        String danRoom = MessageSender.buildAccountKey(dan);
        String groupRoom = MessageSender.buildAccountKey("800002");
        assertEquals(2, row(RoomModel.class, "roomNo", danRoom).getUnreadNum());
        assertEquals(1, row(RoomModel.class, "roomNo", groupRoom).getType());

        // clearUnread zeroes dan's count. deleteRoom then removes the group room together with its
        // chats.
        MessageManager.clearUnread(danRoom);
        assertEquals(0, row(RoomModel.class, "roomNo", danRoom).getUnreadNum());
        MessageManager.deleteRoom(groupRoom);
        assertNull(row(RoomModel.class, "roomNo", groupRoom));
        assertTrue(chats("800002").isEmpty());

        // Realm objects can only be changed inside a transaction. The contact is downgraded here
        // so that setFriend has something to restore.
        RealmManager.getRealm().executeTransaction(r -> row(ContactModel.class, "account", dan).setFriendType(0).setAliasName("丹"));
        // setFriend sets friendType back to 1, replaces the alias with "Bob" (the name the chats
        // were sent with), removes dan's room and makes one post.
        MessageManager.setFriend(dan);
        assertEquals(1, row(ContactModel.class, "account", dan).getFriendType());
        assertEquals("Bob", row(ContactModel.class, "account", dan).getAliasName());
        assertNull(row(RoomModel.class, "roomNo", danRoom));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, posted.size());
    }

    @Test
    public void callRecordsAreKeptInTheirChat() {
        String eve = "2063" + System.nanoTime() % 100000;
        chatFrom(eve, null);
        MessageManager.clearUnread(MessageSender.buildAccountKey(eve));
        // the other side hung up a call nobody answered; then a call of 42 s that I made
        MessageSender.sendCallSignal(eve, eve, 2, 0, false);
        MessageSender.sendCallSignal(me, eve, 3, 42, false);

        List<String> rows = msgs(eve);
        // Three rows: the chat plus two call records. The room's last chat has msgType 1005, and
        // unread stays 0 after clearUnread, so neither record counted as unread.
        assertEquals(3, rows.size());
        assertTrue(rows.contains("{\"url\":\"3,42," + eve + "\"}"));
        assertTrue(rows.contains("{\"url\":\"2,0," + eve + "\"}"));
        assertEquals(1005, row(RoomModel.class, "roomNo", MessageSender.buildAccountKey(eve)).getChat().getMsgType());
        assertEquals(0, row(RoomModel.class, "roomNo", MessageSender.buildAccountKey(eve)).getUnreadNum());
    }
}
