/*
 * Checks the jobs that pull an account's state from the local test server. In the first test a
 * friend account sends two messages that wait in the server's pending list, and then OfflineMsgJob
 * runs twice. With no argument it only stores a room row with an offline count and the latest
 * chat. With the friend's account it stores the messages, posts on the "tag_msg_receive" bus tag
 * and empties the queue. The second test has RefreshDataJob store the friend's contact row and a
 * group the friend created, and record the sync time in preferences.
 */
package com.ixdedex.mobiletalk.service;

import static com.ixdedex.mobiletalk.TestSupport.server;
import static com.ixdedex.mobiletalk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdedex.core.bus.EventBus2;
import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.model.GroupModel;
import com.ixdedex.core.database.model.RoomModel;
import com.ixdedex.core.utils.PreferenceUtils;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.manager.MessageSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The jobs that bring the account up to date from the server: what came while it was offline,
 * and its friends and groups.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    /**
     * Payloads posted on the "tag_msg_receive" tag while this object is registered on the bus; the
     * waits poll it from the test thread.
     */
    private final List<String> received = new ArrayList<>();

    /**
     * Collects events only while registered, which the first test does just around the
     * room-specific job, so events the first job posts are not counted.
     */
    @Subscriber(tag = "tag_msg_receive")
    public void onReceived(String roomAndChat) {
        received.add(roomAndChat);
    }

    /**
     * First row of that Realm model whose string field equals value, or null while none is stored,
     * which lets the waits poll it.
     */
    private static <T extends io.realm.RealmModel> T row(Class<T> type, String field, String value) {
        return RealmManager.getRealm().where(type).equalTo(field, value).findFirst();
    }

    /**
     * Counts the server's queued messages whose "to" is the given account; 0 if none.
     */
    private static int pendingFor(String account) {
        int n = 0;
        // Reads the list under the same lock the tests take on the server state, so it is not
        // walked while the server changes it.
        synchronized (server().state()) {
            for (Map<String, Object> p : server().state().pending) {
                n += account.equals(p.get("to")) ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Message 二 is the later of the two, so it becomes the room's latest chat, while 一 is checked
     * only after the second job fetches it.
     */
    @Test
    public void whatCameOfflineIsCountedPerRoomThenFetchedForTheOpenChat() throws Exception {
        ChatPeer friend = new ChatPeer("13606010061");
        String me = TestSupport.signIn("13606010062").getAccount();
        friend.befriend(me);
        // Returns the chat id the message is stored under, used below to find its row.
        String first = friend.send(17, me, 1001, "{\"url\":\"一\"}");
        String second = friend.send(17, me, 1001, "{\"url\":\"二\"}");
        // Both messages must be queued before the job runs, or the offline count could come out as
        // 1.
        waitFor(() -> pendingFor(me) == 2);
        friend.close();

        // as the home screen starts it
        IxdedexApp.getJobManager().addJobInBackground(new OfflineMsgJob());
        // The room row is filed under the key MessageSender.buildAccountKey derives from the
        // friend's account.
        String roomNo = MessageSender.buildAccountKey(friend.account());
        waitFor(() -> row(RoomModel.class, "roomNo", roomNo) != null);
        // One count for each queued message: two sent, so 2.
        assertEquals(2, row(RoomModel.class, "roomNo", roomNo).getOfflineNum());
        // Only the last message is linked to the room, so this is the second id, not the first.
        assertEquals(second, row(RoomModel.class, "roomNo", roomNo).getChat().getChatId());

        // as the chat screen of that friend starts it: the room's messages, then the open chat reloads
        EventBus2.getDefault().register(this);
        // Passing the friend's account makes the job fetch that room's messages; the room key
        // followed by a comma is what it posts, which the next wait matches.
        IxdedexApp.getJobManager().addJobInBackground(new OfflineMsgJob(friend.account()));
        waitFor(() -> received.contains(roomNo + ","));
        EventBus2.getDefault().unregister(this);
        // The earlier message's body is now stored under its own chat id.
        assertEquals("{\"url\":\"一\"}", row(ChatModel.class, "chatId", first).getMsg());
        // Nothing stays queued for this account once the room's messages are fetched.
        assertEquals(0, pendingFor(me));
    }

    /**
     * One friend and one group are made on the server before the job runs, so the job must store
     * both.
     */
    @Test
    public void friendsAndGroupsAreRefreshed() throws Exception {
        ChatPeer friend = new ChatPeer("13606010063");
        String me = TestSupport.signIn("13606010064").getAccount();
        friend.befriend(me);
        // The friend creates a group with this account as member; its number comes back in
        // data.groupNum.
        String groupNum = friend.post("/chatGroupController/createChatGroup", "members", me)
                .getAsJsonObject("data").get("groupNum").getAsString();
        friend.close();

        // The wait covers both rows because the contact and the group may be stored at different
        // times.
        IxdedexApp.getJobManager().addJobInBackground(new RefreshDataJob());
        waitFor(() -> row(ContactModel.class, "account", friend.account()) != null
                && row(GroupModel.class, "groupNum", groupNum) != null);
        assertEquals(0, row(ContactModel.class, "account", friend.account()).getFriendType());
        assertEquals(friend.login.getNickName(), row(ContactModel.class, "account", friend.account()).getNickName());
        // The body "timestamp=0" shows the first refresh asks for the friend list from time zero.
        assertEquals("timestamp=0", TestSupport.lastBody("/friendController/getFriendList"));
        // After the refresh the stored contact time is above its default of 0.
        assertTrue((Long) PreferenceUtils.get("key_contact_time", 0L) > 0);
    }
}
