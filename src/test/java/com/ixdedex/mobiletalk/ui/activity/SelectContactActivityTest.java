/*
 * Runs SelectContactActivity under Robolectric for each picker type from 101 to 108. Each test
 * checks which rows are listed, what confirming does, and what ends up in the local server's state
 * and in Realm. Every test first builds the same world: the signed-in account, two friends and a
 * two-person group. A per-test prefix keeps their ids distinct. `picker` builds the activity from
 * an intent carrying type, account and path extras. `names` reads the rows on screen, `choose`
 * clicks rows by name and then confirms, and `frame` parses a stored chat's original message as
 * JSON.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.database.dao.GroupRepository;
import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SelectContactActivityTest {

    /** Me with friends Ann and Ben, and a friends' group "班群" of me and Ann, all fetched as at start. */
    private static String world(String phone, String prefix) throws Exception {
        // The ids follow from the prefix: with "s1", Ann is "s1a", Ben is "s1b" and the group is
        // "s1g". The tests refer to those ids directly, and the method returns the signed-in
        // account.
        String me = TestSupport.signIn(phone).getAccount();
        Contacts.friends(me, prefix + "a", "Ann", prefix + "b", "Ben");
        Contacts.group(prefix + "g", "班群", 2, me, prefix + "a");
        Contacts.refresh(2, 1);
        return me;
    }

    /** The picker started as SelectContactActivity.launch / launchForResult start it. */
    private static SelectContactActivity picker(int type, String account, String path) {
        // Account and path may be passed as null, as the type 101 and 103 tests do, so the extra
        // is then present but null.
        return picker(new Intent(RuntimeEnvironment.getApplication(), SelectContactActivity.class)
                .putExtra("type", type).putExtra("account", account).putExtra("path", path));
    }

    private static SelectContactActivity picker(Intent intent) {
        // `setup()` takes the activity through create, start and resume, so its views exist before
        // the tests look them up.
        return Robolectric.buildActivity(SelectContactActivity.class, intent).setup().get();
    }

    private static List<String> names(SelectContactActivity picker) {
        // Idling the main looper first runs any posted adapter updates. Only attached child views
        // are read, so a row scrolled off screen would not appear in the result.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = picker.findViewById(R.id.rv_data);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Checks the rows of these names and confirms. */
    private static void choose(SelectContactActivity picker, String... chosen) throws InterruptedException {
        RecyclerView rows = picker.findViewById(R.id.rv_data);
        for (String name : chosen) {
            // Rows may arrive after the activity starts, so each name is waited for. The index is
            // read again after each wait, and because `names` lists children in view order it
            // matches `getChildAt`; with duplicate names the first row is clicked.
            TestSupport.waitFor(() -> names(picker).contains(name));
            rows.getChildAt(names(picker).indexOf(name)).performClick();
        }
        // Confirming comes only after every chosen row has been clicked.
        picker.findViewById(R.id.tv_sure).performClick();
    }

    private static JsonObject frame(String chatId) {
        // The chat must already be stored. If not, `findFirst` gives null and the next line fails.
        ChatModel chat = RealmManager.getRealm().where(ChatModel.class).equalTo("chatId", chatId).findFirst();
        return new Gson().fromJson(chat.getOriginalMsg(), JsonObject.class);
    }

    @Test
    public void createGroupWithTheChosenFriendsOpensItsChat() throws Exception {
        String me = world("13912000021", "s1");
        // Type 101 with no account or path lists only the friends, Ann then Ben; the group is not
        // among the rows.
        SelectContactActivity picker = picker(101, null, null);
        assertEquals(Arrays.asList("Ann", "Ben"), names(picker));
        choose(picker, "Ann", "Ben");
        // (an earlier test's leftover request may route to a login screen first)
        Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> {
            Intent next = Contacts.next();
            if (next != null && ChatActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        Intent chat = started[0];
        assertTrue(TestSupport.lastBody("/chatGroupController/createChatGroup").startsWith("groupType=2&members="));
        // The chat opens as a group chat (type extra 2) with the new group number as its account.
        // The members check then expects the creator plus both chosen friends.
        assertEquals(2, chat.getIntExtra("type", 0));
        String groupNum = chat.getStringExtra("account");
        assertEquals(new HashSet<>(Arrays.asList(me, "s1a", "s1b")), Contacts.state().members.get(groupNum).keySet());
        assertTrue(new GroupRepository().findByGroupNum(groupNum) != null);
    }

    @Test
    public void aCardSentIntoAGroupChatGoesAsAGroupMessage() throws Exception {
        world("13912000022", "s2");
        // Type 102 with the group id "s2g" sends the chosen friend's card into that group. The
        // result intent carries the id of the stored chat, and its frame must have type 16, "to"
        // "s2g", and Ben's id in the text.
        SelectContactActivity picker = picker(102, "s2g", null);
        choose(picker, "Ben");
        TestSupport.waitFor(picker::isFinishing);
        String chatId = shadowOf(picker).getResultIntent().getStringExtra("chatId");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(16, frame(chatId).get("type").getAsInt());
        assertEquals("s2g", frame(chatId).get("to").getAsString());
        assertTrue(frame(chatId).get("text").getAsString().contains("s2b"));
    }

    @Test
    public void anImageSharedToAGroupGoesAsAGroupMessage() throws Exception {
        world("13912000023", "s3");
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
        // An 8x8 PNG is written into the cache directory, so the path extra points at a real image
        // file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        SelectContactActivity picker = picker(103, null, image.getPath());
        // Type 103 lists friends and the group together. The rows are compared as a set because
        // their order is not checked here.
        assertEquals(new HashSet<>(Arrays.asList("Ann", "Ben", "班群")), new HashSet<>(names(picker)));
        // The file count is taken before choosing, so the wait below can detect the new entry the
        // share adds.
        int files = Contacts.state().files.size();
        choose(picker, "班群");
        // The picker is already finishing right after confirm, before the file appears on the
        // server.
        assertTrue(picker.isFinishing());
        TestSupport.waitFor(() -> Contacts.state().files.size() > files);
        // Image chats are stored with msgType 1002, and the last result is taken as the one just
        // sent.
        List<ChatModel> images = RealmManager.getRealm().where(ChatModel.class).equalTo("msgType", 1002).findAll();
        ChatModel chat = images.get(images.size() - 1);
        assertEquals(image.getPath(), chat.getLocalPath());
        JsonObject frame = new Gson().fromJson(chat.getOriginalMsg(), JsonObject.class);
        // As with the card in the type 102 test, a message to the group carries frame type 16 and
        // the group id as "to".
        assertEquals(16, frame.get("type").getAsInt());
        assertEquals("s3g", frame.get("to").getAsString());
    }

    @Test
    public void fromTheGroupInfoFriendsAreInvitedAndMembersRemoved() throws Exception {
        world("13912000024", "s4");
        GroupChatInfoActivity info = GroupChatInfoActivityTest.open("s4g", 4);
        RecyclerView grid = info.findViewById(R.id.rv_data);
        // The grid shows the members first and then two action tiles. With me and Ann that is 4
        // items, so index 2 is the invite tile, which opens the picker with request code 104.
        grid.getChildAt(2).performClick();
        IntentForResult invite = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(104, invite.requestCode);
        SelectContactActivity picker = picker(invite.intent);
        // Only Ben is offered, since Ann is already in the group.
        assertEquals(Arrays.asList("Ben"), names(picker));
        choose(picker, "Ben");
        Contacts.returnResult(picker, info, invite);
        assertTrue(Contacts.state().members.get("s4g").containsKey("s4b"));
        // After Ben joins, the grid has 3 members plus 2 tiles, which makes 5 items. The removal
        // tile therefore moves to index 4.
        assertEquals(5, grid.getAdapter().getItemCount());

        // Idling lets the grid lay out its fifth child before index 4 is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(4).performClick();
        IntentForResult remove = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(105, remove.requestCode);
        picker = picker(remove.intent);
        // The removal picker lists the other members, Ann and Ben, but not the signed-in account.
        assertEquals(new HashSet<>(Arrays.asList("Ann", "Ben")), new HashSet<>(names(picker)));
        choose(picker, "Ann");
        Contacts.returnResult(picker, info, remove);
        assertFalse(Contacts.state().members.get("s4g").containsKey("s4a"));
        // Removing Ann brings the grid back to 2 members plus 2 tiles, which makes 4 items.
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void aGroupVideoCallFetchesTheMembersAndBuildsTheRoom() throws Exception {
        world("13912000025", "s5");
        // Type 106 with "s5g" starts a group video call for the chosen members. The buildRoom
        // request must name both Ann and the group, and the server must hold a room for that
        // group.
        SelectContactActivity picker = picker(106, "s5g", null);
        choose(picker, "Ann");
        TestSupport.waitFor(picker::isFinishing);
        String body = TestSupport.lastBody("/chatGroupController/buildRoom");
        assertTrue(body, body.contains("s5a") && body.contains("groupNum=s5g"));
        assertTrue(Contacts.state().rooms.values().stream().anyMatch(room -> "s5g".equals(room.get("groupNum"))));
    }

    @Test
    public void aMessageIsForwardedToAFriendAndAGroup() throws Exception {
        world("13912000026", "s6");
        // The message to forward is a msgType 1001 ChatModel serialized with Gson and passed as
        // the path extra. Its msg is itself a small JSON string.
        String link = new Gson().toJson(new ChatModel().setMsgType(1001).setMsg("{\"url\":\"你好\"}"));
        SelectContactActivity picker = picker(107, null, link);
        choose(picker, "Ben", "班群");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // the chat it was forwarded from finds its own message in the result, whichever chat came last
        assertTrue(shadowOf(picker).getResultIntent().hasExtra("s6b"));
        // The result intent has one extra keyed by each target's id, one for the friend and one
        // for the group.
        assertTrue(shadowOf(picker).getResultIntent().hasExtra("s6g"));
        List<Integer> types = new ArrayList<>();
        for (ChatModel chat : RealmManager.getRealm().where(ChatModel.class).equalTo("msgType", 1001).findAll()) {
            JsonObject frame = new Gson().fromJson(chat.getOriginalMsg(), JsonObject.class);
            types.add(frame.get("type").getAsInt());
            assertEquals("{\"url\":\"你好\"}", chat.getMsg());
        }
        // One copy goes to each target: 16 is the group frame type seen in the other tests, which
        // leaves 17 for the friend. Every copy keeps the original msg text unchanged.
        assertEquals(new HashSet<>(Arrays.asList(16, 17)), new HashSet<>(types));
    }

    @Test
    public void aFriendsCardIsRecommendedToAnother() throws Exception {
        world("13912000027", "s7");
        // Type 108 with "s7a" recommends Ann's card, so Ann is left out of the list and only Ben
        // is offered. The resulting frame goes to Ben and names Ann's id in its text.
        SelectContactActivity picker = picker(108, "s7a", null);
        assertEquals(Arrays.asList("Ben"), names(picker));
        choose(picker, "Ben");
        assertTrue(picker.isFinishing());
        JsonObject frame = frame(shadowOf(picker).getResultIntent().getStringExtra("chatId"));
        assertEquals("s7b", frame.get("to").getAsString());
        assertTrue(frame.get("text").getAsString().contains("s7a"));
    }
}
