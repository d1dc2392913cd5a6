/*
 * Exercises IMChatService end to end against the local test server, with a ChatPeer as the friend
 * on the server's other side. Before each test, the peer signs in first and the app's account
 * second, the two become friends, this class registers on the event bus, and the chat service
 * starts and is awaited until the socket manager reports state 1. After each test, all of this is
 * undone. Tests drive MessageSender or ChatPeer, then poll Realm, the peer's frames and the server
 * state with waitFor. Message state is 0 right after building, 1 once the server's answer marks it
 * sent, and 2 when it fails.
 */
package com.ixdedex.mobiletalk.service;

import static com.ixdedex.mobiletalk.TestSupport.server;
import static com.ixdedex.mobiletalk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdedex.core.bus.EventBus2;
import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.model.GroupModel;
import com.ixdedex.core.database.model.RoomModel;
import com.ixdedex.core.manager.socket.WebSocketManager;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.constants.SettingInfo;
import com.ixdedex.mobiletalk.manager.FeedbackManager;
import com.ixdedex.mobiletalk.manager.MessageManager;
import com.ixdedex.mobiletalk.manager.MessageSender;
import com.ixdedex.mobiletalk.manager.backend.ChatBackendManager;
import com.ixdedex.mobiletalk.manager.wsmanager.SocketModel;
import com.ixdedex.mobiletalk.ui.activity.SecondaryLoginActivity;
import com.ixdedex.mobiletalk.ui.model.MsgStateModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.Subscriber;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The chat service connected to the local server's socket, with a friend on the other side of the
 * server: receiving, sending (text, media through the upload jobs, the other kinds) and the
 * results the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects bus events from both subscribers in arrival order: room key and chat id joined by a
     * comma for a receipt, and chat id, an equals sign and the state for a state change, so a sent
     * message adds its id followed by =1.
     */
    private final List<Object> events = new ArrayList<>();
    private ChatPeer friend;
    private String me;

    @Subscriber(tag = "tag_msg_receive")
    public void onReceived(String roomAndChat) {
        events.add(roomAndChat);
    }

    @Subscriber(tag = "tag_message_state")
    public void onState(MsgStateModel state) {
        events.add(state.getChatId() + "=" + state.getMsgState());
    }

    @Before
    public void signInAndStartTheChatService() throws Exception {
        friend = new ChatPeer("13606010001");
        // Signed in after the peer, so the app's session and socket belong to this account.
        me = TestSupport.signIn("13606010002").getAccount();
        friend.befriend(me);
        EventBus2.getDefault().register(this);
        // as ForegroundService starts it for a signed-in account
        ChatBackendManager.getInstance().startChatService(app);
        Robolectric.buildService(IMChatService.class).create().startCommand(0, 1);
        waitFor(() -> WebSocketManager.getInstance().getState() == 1);
    }

    @After
    public void stop() {
        EventBus2.getDefault().unregister(this);
        // Stopping the service and closing the peer's socket keep one test's connections from
        // delivering frames into the next.
        ChatBackendManager.getInstance().stopChatService(app);
        friend.close();
    }

    private static ChatModel chat(String chatId) {
        return RealmManager.getRealm().where(ChatModel.class).equalTo("chatId", chatId).findFirst();
    }

    /**
     * Scans the server's pending list under its lock; an entry with this chat id means the server
     * still keeps that frame for an offline fetch.
     */
    private static boolean pendingFor(String chatId) {
        synchronized (server().state()) {
            for (Map<String, Object> p : server().state().pending) {
                if (chatId.equals(p.get("id"))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aFriendsMessageIsStoredCountedAnnouncedAndAcknowledged() throws Exception {
        // With the static instance cleared, the manager that vibrates for this message is one
        // created after vibration is switched on.
        ReflectionHelpers.setStaticField(FeedbackManager.class, "instance", null);
        SettingInfo.setHasMsgVibrate(true);
        String roomNo = MessageSender.buildAccountKey(friend.account());
        RoomModel before = RealmManager.getRealm().where(RoomModel.class).equalTo("roomNo", roomNo).findFirst();
        // The room may not exist yet for this friend; in that case the unread count starts at 0
        // and has to reach 1.
        int unread = before == null ? 0 : before.getUnreadNum();
        String id = friend.send(17, me, 1001, "{\"url\":\"你好\"}");

        // The chat row appears only after the frame has crossed the server and been handled, so
        // its presence is the signal that receipt finished.
        waitFor(() -> chat(id) != null);
        // on the address the server gave for this session
        assertTrue(WebSocketManager.getInstance().getUrl().startsWith(server().url().replaceFirst("^http", "ws") + "/ws?authorization="));
        assertEquals("{\"url\":\"你好\"}", chat(id).getMsg());
        assertEquals(roomNo, chat(id).getRoomNo());
        RoomModel room = RealmManager.getRealm().where(RoomModel.class).equalTo("roomNo", roomNo).findFirst();
        assertEquals(unread + 1, room.getUnreadNum());
        assertEquals(friend.account(), room.getContact().getAccount());
        assertTrue(events.contains(roomNo + "," + id));
        // Advancing 100 ms lets the feedback posted to the main looper run before the vibrator
        // shadow is read; 300 ms is the vibration length the test expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        // the app answered the frame, so the server no longer keeps it for an offline fetch
        waitFor(() -> !pendingFor(id));
    }

    @Test
    public void aTextReachesTheFriendAndTheServersAnswerMarksItSent() throws Exception {
        String id = MessageSender.buildLinkMessage(friend.account(), "晚上好", false);
        // The row is written with state 0 before anything is sent, so it can be read back by id at
        // once.
        assertEquals(0, chat(id).getMsgState());

        JsonObject frame = friend.await(17, id);
        assertEquals(me, frame.get("from").getAsString());
        assertEquals(1001, frame.get("msgType").getAsInt());
        // The frame's text is a bean whose url is itself the JSON body, so the sent text comes
        // back nested one level down.
        assertEquals("{\"url\":\"晚上好\"}", ChatPeer.text(frame).get("url").getAsString());
        waitFor(() -> chat(id).getMsgState() == 1);
        assertTrue(events.contains(id + "=1"));
    }

    @Test
    public void toSomeoneNoLongerAFriendTheMessageFailsAndIsResentOnceFriendsAgain() throws Exception {
        synchronized (server().state()) {
            // Removing only the friend-to-me direction of the relation, keyed as the friend's
            // account, a bar and mine, is enough for the server to refuse the message.
            server().state().relations.remove(friend.account() + "|" + me);
        }
        String id = MessageSender.buildLinkMessage(friend.account(), "在吗", false);
        waitFor(() -> chat(id).getMsgState() == 2);
        assertTrue(events.contains(id + "=2"));
        assertNull(friend.find(17, id));
        // The refusal also leaves a local notice row of msgType 1011 in the friend's room, whose
        // text says the sender is not yet the other side's friend.
        ChatModel notice = RealmManager.getRealm().where(ChatModel.class).equalTo("msgType", 1011)
                .equalTo("roomNo", MessageSender.buildAccountKey(friend.account())).findFirst();
        assertTrue(notice.getMsg().contains("你还不是对方朋友"));

        friend.befriend(me);
        // what the chat list's resend does for a message that has no file to upload
        String original = chat(id).getOriginalMsg();
        // The original frame is parsed back and sent again under the same id, so the peer receives
        // the same text and the row moves from state 2 to state 1.
        MessageManager.send(MessageManager.toGeneralMessage(new Gson().fromJson(original, SocketModel.class), original));
        assertEquals(new Gson().fromJson(original, SocketModel.class).text, friend.await(17, id).get("text").getAsString());
        waitFor(() -> chat(id).getMsgState() == 1);
    }

    @Test
    public void picturesVoiceAndVideoAreUploadedThenSentWithTheirKeys() throws Exception {
        // as HomeActivity starts it: it sends each message once its upload job is done
        Robolectric.buildService(JobService.class).create();
        File picture = new File(app.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", picture);
        File voice = new File(app.getCacheDir(), "voice.amr");
        java.nio.file.Files.write(voice.toPath(), new byte[]{1, 2, 3});
        List<String> built = new ArrayList<>();

        MessageSender.sendImage(friend.account(), picture.getPath(), false, built::add);
        MessageSender.sendAudio(friend.account(), voice.getPath(), 5, false, built::add);
        MessageSender.sendVideo(friend.account(), picture.getPath(), 4, 3, false, built::add);
        // The callback gets each id as its message is built, before any upload, so all three ids
        // are already there; the first row still has state 0 and its local path.
        assertEquals(3, built.size());
        assertEquals(picture.getPath(), chat(built.get(0)).getLocalPath());
        assertEquals(0, chat(built.get(0)).getMsgState());

        int[] types = {1002, 1003, 1004};
        for (int i = 0; i < 3; i++) {
            JsonObject frame = friend.await(17, built.get(i));
            assertEquals(types[i], frame.get("msgType").getAsInt());
            // The bean's url holds a JSON body whose own url is the uploaded file's key; finding
            // that key among the server's files shows the upload finished before the send.
            JsonObject body = new Gson().fromJson(ChatPeer.text(frame).get("url").getAsString(), JsonObject.class);
            synchronized (server().state()) {
                assertTrue(server().state().files.containsKey(body.get("url").getAsString()));
            }
            String id = built.get(i);
            waitFor(() -> chat(id).getMsgState() == 1);
        }
        JsonObject picBody = new Gson().fromJson(ChatPeer.text(friend.find(17, built.get(0))).get("url").getAsString(), JsonObject.class);
        assertEquals(4, picBody.get("width").getAsInt());
        assertEquals("3", picBody.get("height").getAsString());
    }

    @Test
    public void aFailedUploadOrAnEndedSessionLeavesTheMessageFailedAndUnsent() throws Exception {
        Robolectric.buildService(JobService.class).create();
        List<String> built = new ArrayList<>();
        MessageSender.sendImage(friend.account(), new File(app.getCacheDir(), "gone.png").getPath(), false, built::add);
        // A file that does not exist fails its upload, so the message ends in state 2.
        waitFor(() -> chat(built.get(0)).getMsgState() == 2);

        // the session has expired on the server: the token request answers 501 and the app logs out
        File picture = new File(app.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", picture);
        AccountInfo.getInstance().setAuthorization("expired");
        MessageSender.sendImage(friend.account(), picture.getPath(), false, built::add);
        waitFor(() -> chat(built.get(1)).getMsgState() == 2);
        assertTrue(TextUtils.isEmpty(AccountInfo.getInstance().getAuthorization()));
        assertEquals(SecondaryLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After a fixed 300 ms pause the peer holds no chat frame of any id, so neither failed
        // message was sent.
        Thread.sleep(300);
        assertNull(friend.find(17, null));
    }

    @Test
    public void placesNavigationCardsRedPacketsAndForwardsReachTheFriend() throws Exception {
        synchronized (server().state()) {
            // The account starts with 10 points; after the five messages the server holds 4, a
            // spend of 6, so a second sticker of 6 asks for more than is left.
            server().state().users.get(me).put("integral", 10);
        }
        String[] ids = {
                MessageSender.buildLocationMessage(friend.account(), 22.54, 114.05, "学校", "深圳市南山区", false),
                MessageSender.buildGeoMessage(friend.account(), 22.54, 114.05, false),
                MessageSender.buildUserCardMessage(friend.account(), "100077", "小明", "", false),
                MessageSender.buildStickerMessage(friend.account(), 6),
                MessageSender.buildImageMessage(friend.account(), "k1.jpg", 4, 3, false)};
        int[] types = {1007, 1008, 1006, 1009, 1002};
        // Null marks the location card, whose body is checked by its name field instead of url;
        // every other body's url is the value its builder was given, e.g. 22.54,114.05 for the geo
        // message.
        String[] urls = {null, "22.54,114.05", "100077", "6", "k1.jpg"};
        for (int i = 0; i < ids.length; i++) {
            JsonObject frame = friend.await(17, ids[i]);
            assertEquals(types[i], frame.get("msgType").getAsInt());
            JsonObject body = new Gson().fromJson(ChatPeer.text(frame).get("url").getAsString(), JsonObject.class);
            assertEquals(urls[i] == null ? "学校" : urls[i], body.get(urls[i] == null ? "name" : "url").getAsString());
            String id = ids[i];
            waitFor(() -> chat(id).getMsgState() == 1);
        }
        synchronized (server().state()) {
            assertEquals(4, server().state().users.get(me).get("integral"));
        }
        // more points than are left: the server refuses it
        String tooMuch = MessageSender.buildStickerMessage(friend.account(), 6);
        waitFor(() -> chat(tooMuch).getMsgState() == 2);
        assertNull(friend.find(17, tooMuch));
    }

    @Test
    public void theFriendsChangesOnTheServerReachContactsGroupsAndRooms() throws Exception {
        // The group and the nickname change are made through the peer's own session; the app
        // learns of both only from what the server pushes.
        JsonObject group = friend.post("/chatGroupController/createChatGroup", "members", me, "groupType", "2");
        String groupNum = group.getAsJsonObject("data").get("groupNum").getAsString();
        friend.post("/userInfoController/updateUserInfo", "nickName", "小红");
        waitFor(() -> RealmManager.getRealm().where(GroupModel.class).equalTo("groupNum", groupNum).findFirst() != null);
        waitFor(() -> {
            ContactModel c = RealmManager.getRealm().where(ContactModel.class).equalTo("account", friend.account()).findFirst();
            return c != null && "小红".equals(c.getNickName()) && c.getFriendType() == 0;
        });

        String chatId = friend.send(17, me, 1001, "{\"url\":\"再见\"}");
        waitFor(() -> chat(chatId) != null);
        // relationStatus 3 from the peer's side ends the friendship: the contact turns to friend
        // type 1, and the room, its chat and the server's pending copy are all gone.
        friend.post("/friendController/updateFriend", "friendAccount", me, "relationStatus", "3");
        waitFor(() -> RealmManager.getRealm().where(ContactModel.class).equalTo("account", friend.account()).findFirst().getFriendType() == 1);
        assertNull(chat(chatId));
        assertNull(RealmManager.getRealm().where(RoomModel.class).equalTo("roomNo", MessageSender.buildAccountKey(friend.account())).findFirst());
        assertFalse(pendingFor(chatId));
    }
}
