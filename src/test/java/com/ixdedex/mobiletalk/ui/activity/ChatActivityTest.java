/*
 * Drives the chat screen against the local server, with a ChatPeer standing in as the friend.
 * Before each test a fresh pair of accounts is signed in and made friends, and storage, audio and
 * camera permissions are granted. After each test the app's chat socket and the friend's
 * connection are closed. Tests that need live delivery call connect first, open ChatActivity
 * through the intent start2 starts, and then check Realm rows, the server's shared state (read and
 * changed under its lock) and the rows of the message list. Helpers give the room's newest
 * message, what the friend received and the flattened text of a view.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static com.ixdedex.mobiletalk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.core.database.model.RoomModel;
import com.ixdedex.core.manager.socket.WebSocketManager;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.manager.MessageSender;
import com.ixdedex.mobiletalk.manager.backend.ChatBackendManager;
import com.ixdedex.mobiletalk.manager.wsmanager.WsConnectionManager;
import com.ixdedex.mobiletalk.service.ChatPeer;
import com.ixdedex.mobiletalk.service.IMChatService;
import com.ixdedex.mobiletalk.ui.model.RoomStateModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;
import io.realm.Sort;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chat screen opened on a friend, the friend being a second account on the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * The Robolectric application, on which start2 is called and whose shadow yields the started
     * intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ChatPeer friend;
    private String me;

    /**
     * Raised by two for each test, so accounts differ between tests: the first setup yields
     * 13608081010 for the friend and 13608081011 for this account, the next 12 and 13.
     */
    private static int accounts;

    @Before
    public void signIn() throws Exception {
        // The friend account must exist before befriend links it to the signed-in one.
        friend = new ChatPeer("136080810" + (10 + accounts++));
        me = TestSupport.signIn("136080810" + (10 + accounts++)).getAccount();
        friend.befriend(me);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
    }

    @After
    public void closeSockets() throws InterruptedException {
        // Releases the app's socket and then the friend's connection, so the next test starts with
        // neither open.
        TestSupport.releaseChatSocket(WsConnectionManager.getInstance()::release);
        friend.close();
    }

    /** The chat service as ForegroundService starts it for a signed-in account. */
    static void connect() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Drops any earlier socket first, so the state check below waits on the new connection
        // rather than a leftover one.
        TestSupport.releaseChatSocket(WsConnectionManager.getInstance()::release);
        ChatBackendManager.getInstance().startChatService(app);
        // Runs the service as the system would: create, then startCommand with flags 0 and start
        // id 1.
        Robolectric.buildService(IMChatService.class).create().startCommand(0, 1);
        // Blocks until WebSocketManager reports state 1; tests without this call send with no chat
        // socket.
        waitFor(() -> WebSocketManager.getInstance().getState() == 1);
    }

    /**
     * type is 0 where the tests open a friend and 1 where they open the class group; the title is
     * always "好友".
     */
    private ChatActivity open(int type, String account) {
        ChatActivity.start2(app, "好友", type, account);
        // The screen is built from the intent start2 produced, so it sees exactly the extras
        // start2 put.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Waits until the room's unread count, which sets how many messages the screen shows, is stored
     * for all the messages, and the server has their acknowledgements: an unacknowledged one is
     * fetched again when the screen opens, which reloads the list to its newest 11.
     */
    private void received(String room, int count) throws InterruptedException {
        waitFor(() -> {
            RoomModel row = RealmManager.getRealm().where(RoomModel.class).equalTo("roomNo", room).findFirst();
            return row != null && row.getUnreadNum() == count;
        });
        // The pending list is read under the server lock; an empty list makes noneMatch true.
        waitFor(() -> {
            synchronized (TestSupport.server().state()) {
                return TestSupport.server().state().pending.stream().noneMatch(p -> me.equals(p.get("to")));
            }
        });
    }

    private static RecyclerView rows(ChatActivity chat) {
        return chat.findViewById(R.id.rv_chats);
    }

    /**
     * Newest message of the friend's room by timestamp, or null before anything is stored or after
     * the history is cleared.
     */
    private static ChatModel last(String account) {
        return RealmManager.getRealm().where(ChatModel.class).equalTo("roomNo", MessageSender.buildAccountKey(account))
                .sort("timestamp", Sort.DESCENDING).findFirst();
    }

    /** The texts a view shows, joined by "|". */
    static String texts(View view) {
        // A TextView gives its text, even an empty one; a ViewGroup joins what its children give;
        // any other view gives "".
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // The separator goes only before a non-empty part that follows text: children "a", ""
            // and "b" give "a|b", and a leading empty child adds nothing.
            sb.append(sb.length() > 0 && !text.isEmpty() ? "|" : "").append(text);
        }
        return sb.toString();
    }

    /** The body of the room's last message as the friend received it, or null. */
    private String received() {
        // Finds the friend's frame by the stored chat id and reads the url field of its body; null
        // until the frame arrives, so waits can poll it.
        ChatModel sent = last(friend.account());
        JsonObject frame = sent == null ? null : friend.find(17, sent.getChatId());
        return frame == null ? null : ChatPeer.text(frame).get("url").getAsString();
    }

    private static ChatModel chat(String chatId) {
        return RealmManager.getRealm().where(ChatModel.class).equalTo("chatId", chatId).findFirst();
    }

    /**
     * Sends as a user would, by typing and tapping send; it does not wait for delivery.
     */
    private static void send(ChatActivity chat, String text) {
        EditText input = chat.findViewById(R.id.et_input);
        input.setText(text);
        chat.findViewById(R.id.tv_send).performClick();
    }

    /**
     * The message row is read straight after the tap, so it must be stored before any server
     * answer; the sent state comes later.
     */
    @Test
    public void aTextIsStoredSentAndMarkedSentOnTheServersAnswerWhileBlankTextIsRefused() throws Exception {
        connect();
        ChatActivity chat = open(0, friend.account());

        // Three spaces count as blank: nothing is stored, so the room has no last message.
        send(chat, "   ");
        assertNull(last(friend.account()));

        // The text is stored wrapped in a JSON body with one url field.
        send(chat, "你好");
        ChatModel sent = last(friend.account());
        assertEquals("{\"url\":\"你好\"}", sent.getMsg());
        waitFor(() -> "{\"url\":\"你好\"}".equals(received()));
        // The stored state turns to 1 only after the friend has the text, which the wait above has
        // already seen.
        waitFor(() -> last(friend.account()).getMsgState() == 1);
        RecyclerView rows = rows(chat);
        waitFor(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("你好", texts(row.findViewById(R.id.cv_cus)));
        // In the sent state the bubble hides both the progress and the failure icon.
        assertEquals(View.GONE, row.findViewById(R.id.pb_sending).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_fail).getVisibility());
    }

    /**
     * Quotes and a backslash must survive being put into the JSON body, reaching the friend and
     * being read back from Realm.
     */
    @Test
    public void aTextWithQuotesAndABackslashIsShownReachesTheFriendUnchangedAndReopens() throws Exception {
        connect();
        String text = "他说\"明天见\" C:\\tmp";
        send(open(0, friend.account()), text);
        waitFor(() -> received() != null);
        // Parsing the friend's body with Gson gives back the exact text, escapes undone.
        assertEquals(text, new Gson().fromJson(received(), JsonObject.class).get("url").getAsString());

        // A second screen on the same friend reads the row back from Realm and must show the same
        // text.
        RecyclerView rows = rows(open(0, friend.account()));
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(text, texts(rows.getChildAt(0).findViewById(R.id.cv_cus)));
        // The home list is expected to hold two rows; the friend's room is the second and shows
        // the text as its last message.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_chats);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(text, ((TextView) list.getChildAt(1).findViewById(R.id.tv_msg)).getText().toString());
    }

    @Test
    public void aPanelEmojiGoesIntoTheTextAndAServerEmojiIsSentAsAPicture() throws Exception {
        // The server now offers one emoji only, so the server page has exactly one cell.
        serveOnlyEmoji("emoji/e1.gif");
        connect();
        ChatActivity chat = open(0, friend.account());
        // the panel takes the server's emojis only once their reply is read (the request log is shared by the run)
        Object panel = ReflectionHelpers.getField(chat.findViewById(R.id.civ_input), "emojiFragment");
        waitFor(() -> ReflectionHelpers.getField(panel, "emojiNetList") != null);

        chat.findViewById(R.id.iv_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = chat.findViewById(R.id.vp_data);
        // Two pages: the local emojis first, then the server's.
        assertEquals(2, pages.getAdapter().getCount());
        GridView local = (GridView) pages.getChildAt(0);
        // The first local emoji inserts its code "[微笑]" into the input; sent as ordinary text, it
        // is drawn in the bubble as exactly one ImageSpan.
        local.performItemClick(null, 0, 0);
        assertEquals("[微笑]", ((EditText) chat.findViewById(R.id.et_input)).getText().toString());
        chat.findViewById(R.id.tv_send).performClick();
        waitFor(() -> "{\"url\":\"[微笑]\"}".equals(received()));
        RecyclerView rows = rows(chat);
        waitFor(() -> rows.getChildCount() == 1);
        Spanned shown = (Spanned) ((TextView) ((ViewGroup) rows.getChildAt(0).findViewById(R.id.cv_cus)).getChildAt(0)).getText();
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

        GridView net = (GridView) pages.getChildAt(1);
        // A server emoji bypasses the input and is sent at once as a type 1002 message, with the
        // body the friend is expected to receive.
        net.performItemClick(null, 0, 0);
        waitFor(() -> "{\"width\":40,\"height\":\"40\",\"url\":\"emoji/e1.gif\"}".equals(received()));
        assertEquals(1002, last(friend.account()).getMsgType());
    }

    /**
     * No socket is needed here; only the panel's page count is checked, before and after the
     * server answers.
     */
    @Test
    public void serverEmojisThatArriveAfterThePanelOpenedGetTheirPage() throws Exception {
        ChatActivity chat;
        // the server holds its replies while its state is locked
        synchronized (TestSupport.server().state()) {
            serveOnlyEmoji("emoji/e2.gif");
            chat = open(0, friend.account());
            chat.findViewById(R.id.iv_emoji).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewPager pages = chat.findViewById(R.id.vp_data);
        // While the reply is held back only the local page exists; it grows to 2 once the lock is
        // released and the reply is read.
        assertEquals(1, pages.getAdapter().getCount());
        waitFor(() -> pages.getAdapter().getCount() == 2);
    }

    /** The server's emojis: the one at that url alone, 40 by 40. */
    private static void serveOnlyEmoji(String url) {
        // Width and height are stored as strings, as the server state is filled here.
        Map<String, Object> emoji = new HashMap<>();
        emoji.put("url", url);
        emoji.put("width", "40");
        emoji.put("height", "40");
        synchronized (TestSupport.server().state()) {
            // Emojis from earlier tests are cleared first, so this url is the only one.
            TestSupport.server().state().expressions.clear();
            TestSupport.server().state().expressions.add(emoji);
        }
    }

    /**
     * Each message must show up at the bottom as a new row with its own text while the screen is
     * open.
     */
    @Test
    public void aMessageArrivesWhileTheChatIsOpenAndALongPressDeletesIt() throws Exception {
        connect();
        ChatActivity chat = open(0, friend.account());
        RecyclerView rows = rows(chat);
        String first = friend.send(17, me, 1001, "{\"url\":\"一\"}");
        waitFor(() -> rows.getChildCount() == 1 && "一".equals(texts(rows.getChildAt(0).findViewById(R.id.cv_cus))));
        String second = friend.send(17, me, 1001, "{\"url\":\"二\"}");
        waitFor(() -> rows.getChildCount() == 2 && "二".equals(texts(rows.getChildAt(1).findViewById(R.id.cv_cus))));

        // A long press on the second bubble opens a dialog; its delete icon removes both the row
        // and the stored message.
        rows.getChildAt(1).findViewById(R.id.cv_cus).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_delete).performClick();
        waitFor(() -> rows.getChildCount() == 1);
        assertNull(chat(second));
        // After the delete, the room falls back to the remaining message as its last chat.
        RoomModel room = RealmManager.getRealm().where(RoomModel.class)
                .equalTo("roomNo", MessageSender.buildAccountKey(friend.account())).findFirst();
        assertEquals(first, room.getChat().getChatId());
    }

    /**
     * Status 2 on the friend's side makes the server refuse the text, and status 1 lets the resend
     * through; the resend keeps the same chat id.
     */
    @Test
    public void aTextTheFriendRefusesIsMarkedFailedAndATapResendsIt() throws Exception {
        connect();
        ChatActivity chat = open(0, friend.account());
        // Set after the screen opens and before the send, so that only this text is refused.
        setRelation(friend.account(), me, 2);
        send(chat, "在吗");
        String id = last(friend.account()).getChatId();
        RecyclerView rows = rows(chat);
        waitFor(() -> chat(id).getMsgState() == 2);
        waitFor(() -> rows.getChildAt(0).findViewById(R.id.iv_fail).getVisibility() == View.VISIBLE);
        // The refused text must not have reached the friend.
        assertNull(friend.find(17, null));

        // Restored before the tap, so the resend is accepted.
        setRelation(friend.account(), me, 1);
        rows.getChildAt(0).findViewById(R.id.cv_state).performClick();
        waitFor(() -> "{\"url\":\"在吗\"}".equals(received()));
        waitFor(() -> chat(id).getMsgState() == 1);
        // The last row at this moment is the resent text; later sends append below it.
        View resent = rows.getChildAt(rows.getChildCount() - 1);
        waitFor(() -> resent.findViewById(R.id.iv_fail).getVisibility() == View.GONE
                && resent.findViewById(R.id.pb_sending).getVisibility() == View.GONE);

        // once sent, taps on its state icon or on that of a text sent after it send nothing again
        send(chat, "好了");
        waitFor(() -> "{\"url\":\"好了\"}".equals(received()) && last(friend.account()).getMsgState() == 1);
        View next = rows.getChildAt(rows.getChildCount() - 1);
        waitFor(() -> next.findViewById(R.id.pb_sending).getVisibility() == View.GONE);
        resent.findViewById(R.id.cv_state).performClick();
        next.findViewById(R.id.cv_state).performClick();
        send(chat, "再见"); // the friend gets it after anything the taps sent
        waitFor(() -> "{\"url\":\"再见\"}".equals(received()));
        // The refused attempt never reached the friend, so exactly one frame with this id means
        // the resend went out once and the later taps sent nothing.
        assertEquals(1, friend.frames.stream().filter(f -> id.equals(f.get("id").getAsString())).count());
    }

    /**
     * The picker lists the server's images, and the one chosen must become the chat window's
     * background.
     */
    @Test
    public void theBackgroundChosenInTheSettingsFillsTheChatWindow() throws Exception {
        // Glide's singleton is torn down first, so this test's image loads use a fresh instance.
        Glide.tearDown();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Serves an 8 by 8 PNG named bg_chat.png and lists it under key "3" of the system images,
        // which is all the picker shows, one cell.
        synchronized (TestSupport.server().state()) {
            TestSupport.server().state().files.put("bg_chat.png", png.toByteArray());
            TestSupport.server().state().sysImages.put("3", Arrays.asList("bg_chat.png"));
        }
        ChatBgActivity picker = Robolectric.buildActivity(ChatBgActivity.class).setup().get();
        RecyclerView cells = picker.findViewById(R.id.rv_data);
        waitFor(() -> cells.getChildCount() == 1);
        // Choosing the only cell and confirming closes the picker.
        cells.getChildAt(0).performClick();
        picker.findViewById(R.id.tv_sure).performClick();
        assertTrue(picker.isFinishing());

        ChatActivity chat = open(0, friend.account());
        // The background turns into a bitmap once loaded, and the server records a GET for the
        // file.
        waitFor(() -> chat.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
        assertEquals("GET", TestSupport.server().lastRequest("/file/bg_chat.png").getMethod());
    }

    @Test
    public void aTextStillSendingAMinuteLaterIsShownFailed() throws Exception {
        ChatActivity chat = open(0, friend.account()); // no chat socket: the text goes nowhere
        send(chat, "在吗");
        RecyclerView rows = rows(chat);
        waitFor(() -> rows.getChildCount() == 1);
        // Still sending: the progress shows and the failure icon is hidden.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.pb_sending).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.iv_fail).getVisibility());

        Realm realm = RealmManager.getRealm();
        realm.beginTransaction();
        // Moves the stored time back by 61 seconds (61000 ms), beyond a minute, without changing
        // its state.
        last(friend.account()).setTimestamp(System.currentTimeMillis() - 61 * 1000);
        realm.commitTransaction();
        RecyclerView reopened = rows(open(0, friend.account()));
        waitFor(() -> reopened.getChildCount() == 1);
        assertEquals(View.VISIBLE, reopened.getChildAt(0).findViewById(R.id.iv_fail).getVisibility());
        // The failure shows on reopening, yet the stored state stays 0; only the display treats
        // the text as failed.
        assertEquals(0, last(friend.account()).getMsgState());
    }

    /**
     * Changes the server's relation from one account to another, keyed "from|to".
     */
    private static void setRelation(String from, String to, int status) {
        synchronized (TestSupport.server().state()) {
            // get returns null for a pair the server does not hold, and put would then throw.
            TestSupport.server().state().relations.get(from + "|" + to).put("status", status);
        }
    }

    /**
     * A pending ding for a class group shows as a dialog when the group's chat opens, and closing
     * it reports the ding read; a live ding message later opens a new dialog.
     */
    @Test
    public void aPendingDingOfTheClassGroupShowsOnOpeningAndClosingItAcknowledgesIt() throws Exception {
        // A group number built from this account, so each test gets its own.
        String group = "86" + me;
        Map<String, Object> ding = new HashMap<>();
        ding.put("dingId", 5);
        ding.put("from", group);
        ding.put("to", me);
        ding.put("dingType", 1);
        ding.put("text", "明天带伞");
        ding.put("timeForAudio", 0);
        // The server adds an account here when it acknowledges the ding; the test waits for this
        // account to appear.
        ding.put("acked", new HashSet<String>());
        Map<String, Object> row = new HashMap<>();
        row.put("groupNum", group);
        row.put("groupName", "一班");
        row.put("groupType", 1);
        Map<String, String> members = new HashMap<>();
        members.put(me, "");
        members.put(friend.account(), "");
        // Ding, group and members are stored together under the lock before the app connects and
        // asks for them.
        synchronized (TestSupport.server().state()) {
            TestSupport.server().state().dings.add(ding);
            TestSupport.server().state().groups.put(group, row);
            TestSupport.server().state().members.put(group, members);
        }
        connect();
        open(1, group);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("明天带伞", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        // Closing hides the dialog and posts dingId 5 with the group's account to addDingAccount.
        dialog.findViewById(R.id.tv_close).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> ("dingId=5&account=" + group).equals(TestSupport.lastBody("/dingController/addDingAccount")));
        // The wait ends once the server has recorded this account in the ding's acked set.
        waitFor(() -> ((Set<?>) ding.get("acked")).contains(me));

        // A live message of type 1014 to the group opens another dialog showing its url text.
        friend.send(16, group, 1014, "{\"id\":\"6\",\"url\":\"放学了\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("放学了", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
    }

    /**
     * The friend's integral is set before the messages are sent.
     */
    @Test
    public void everyKindOfMessageFrom1001To1022IsShownInItsBubble() throws Exception {
        synchronized (TestSupport.server().state()) {
            TestSupport.server().state().users.get(friend.account()).put("integral", 100);
        }
        // Twenty-two bodies: the i-th is sent with type 1001 + i, so types run from 1001 to 1022.
        String[] bodies = {"{\"url\":\"文字\"}", "{\"width\":100,\"height\":\"80\",\"url\":\"p.png\"}",
                "{\"duration\":3000,\"url\":\"a.m4a\"}", "{\"width\":100,\"height\":\"80\",\"url\":\"v.mp4\"}",
                "{\"url\":\"3,65\"}", "{\"url\":\"100077\",\"accountName\":\"名片人\",\"portraitUri\":\"\"}",
                "{\"name\":\"学校\",\"address\":\"深南路\",\"longitude\":114.05,\"latitude\":22.54}",
                "{\"url\":\"22.54,114.05\"}", "{\"url\":\"5\"}", "{\"type\":1,\"accountName\":\"小红\",\"portraitUri\":\"\"}",
                "{\"eventType\":1011,\"type\":0,\"text\":\"张三加入了群聊\"}", "{\"id\":\"7\",\"url\":\"春游\"}",
                "{\"id\":\"8\",\"url\":\"选班长\"}", "{\"id\":\"9\",\"url\":\"钉一下\"}",
                "{\"id\":\"10\",\"url\":\"d.m4a\",\"duration\":2000}", "{\"url\":\"x\"}", "{\"url\":\"x\"}",
                "{\"subjectId\":3,\"homeworkName\":\"数学作业\",\"homeworkGroupId\":\"g1\"}",
                "{\"url\":\"x\"}", "{\"url\":\"x\"}", "{\"url\":\"x\"}", "{\"text\":\"作业已批改\"}"};
        connect();
        for (int i = 0; i < bodies.length; i++) {
            friend.send(17, me, 1001 + i, bodies[i]);
        }
        String room = MessageSender.buildAccountKey(friend.account());
        // The unread count of 22 makes the screen show all 22 messages at once.
        received(room, 22);
        ChatActivity chat = open(0, friend.account());

        RecyclerView rows = rows(chat);
        StringBuilder shown = new StringBuilder();
        List<TextView> activityTitles = new ArrayList<>();
        // Each position is scrolled to first, because only rows laid out on screen have views to
        // read.
        for (int i = 0; i < 22; i++) {
            int position = i;
            rows.scrollToPosition(i);
            waitFor(() -> rows.getLayoutManager().findViewByPosition(position) != null);
            View row = rows.getLayoutManager().findViewByPosition(i);
            shown.append(texts(row)).append('\n');
            if (row.findViewById(R.id.tv_activity_title) != null) {
                activityTitles.add(row.findViewById(R.id.tv_activity_title));
            }
        }
        // The call body "3,65" must show its 65 as 01:05, one minute five seconds; the card,
        // event, activity, vote, ding and homework rows must each show their text.
        for (String text : new String[]{"文字", "通话时长 01:05", "名片人|个人名片", "张三加入了群聊", "班级活动|春游", "投票活动|选班长",
                "钉一下", "数学作业", "作业已批改"}) {
            assertTrue(text + " in " + shown, shown.toString().contains(text));
        }
        // Only the two activity-style bodies (ids 7 and 8) have a title view, and each must have a
        // left drawable with a laid-out width.
        assertEquals(2, activityTitles.size());
        for (TextView title : activityTitles) {
            assertTrue(title.getCompoundDrawables()[0].getBounds().width() > 0);
        }

        // Either title may come first, so it is picked by its text; its grandparent is the
        // clickable card.
        TextView classActivity = "班级活动".equals(activityTitles.get(0).getText().toString()) ? activityTitles.get(0) : activityTitles.get(1);
        ((View) classActivity.getParent().getParent()).performClick();
        Intent signUp = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivitiesSignUpActivity.class.getName(), signUp.getComponent().getClassName());
        // The sign-up screen gets id "7", taken from that message's body.
        assertEquals("7", signUp.getStringExtra("activityId"));
    }

    @Test
    public void pullingTheListDownShowsTheOlderMessagesAboveTheShownOnes() throws Exception {
        connect();
        // Twelve messages, two more than the screen shows at first.
        for (int i = 0; i < 12; i++) {
            friend.send(17, me, 1001, "{\"url\":\"m" + i + "\"}");
            Thread.sleep(2); // each its own time, the order the list sorts by
        }
        String room = MessageSender.buildAccountKey(friend.account());
        received(room, 12);
        Realm realm = RealmManager.getRealm();
        // With the unread count at 0 the screen shows its default page, the newest 10 of 12.
        realm.executeTransaction(r -> r.where(RoomModel.class).equalTo("roomNo", room).findFirst().setUnreadNum(0));
        ChatActivity chat = open(0, friend.account());
        RecyclerView rows = rows(chat);
        assertEquals(10, rows.getAdapter().getItemCount());

        android.support.v4.widget.RecyclerRefreshLayout refresh = chat.findViewById(R.id.rrl_chats);
        // The older messages load within this call: right after it the adapter holds 12 and
        // refreshing is already off.
        refresh.setRefreshing(true);
        assertEquals(12, rows.getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());
        rows.scrollToPosition(0);
        waitFor(() -> rows.getLayoutManager().findViewByPosition(0) != null);
        // After the load, position 0 is m0, the oldest message.
        assertTrue(texts(rows.getLayoutManager().findViewByPosition(0)).matches(".*\\bm0\\b.*"));
    }

    @Test
    public void theChatSettingsPinMuteRemarkRecommendClearTheHistoryAndBlacklist() throws Exception {
        connect();
        ChatActivity chat = open(0, friend.account());
        RecyclerView rows = rows(chat);
        friend.send(17, me, 1001, "{\"url\":\"一\"}");
        waitFor(() -> rows.getChildCount() == 1);

        chat.findViewById(R.id.iv_other).performClick();
        // The settings screen is opened for a result with request code 109, and the test builds it
        // from that intent.
        ShadowActivity.IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(109, opened.requestCode);
        UserChatInfoActivity settings = Robolectric.buildActivity(UserChatInfoActivity.class, opened.intent).setup().get();
        String room = MessageSender.buildAccountKey(friend.account());
        // Each switch tap turns its flag on in the room's stored state.
        settings.findViewById(R.id.sb_top).performClick();
        settings.findViewById(R.id.sb_disturb).performClick();
        assertTrue(RoomStateModel.getRoomStateModel(room).isTop());
        assertTrue(RoomStateModel.getRoomStateModel(room).isUnDisturb());

        // The remark entry opens InputInfoActivity with type 500, the recommend entry
        // SelectContactActivity with type 108 and the friend's account.
        settings.findViewById(R.id.stv_mark).performClick();
        Intent remark = shadowOf(settings).getNextStartedActivity();
        assertEquals(InputInfoActivity.class.getName(), remark.getComponent().getClassName());
        assertEquals(500, remark.getIntExtra("type", 0));
        settings.findViewById(R.id.stv_recommend).performClick();
        Intent recommend = shadowOf(settings).getNextStartedActivity();
        assertEquals(SelectContactActivity.class.getName(), recommend.getComponent().getClassName());
        assertEquals(108, recommend.getIntExtra("type", 0));
        assertEquals(friend.account(), recommend.getStringExtra("account"));

        // Clearing deletes the history at once and sets RESULT_OK on the settings screen.
        settings.findViewById(R.id.stv_clear).performClick();
        assertNull(last(friend.account()));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The result is handed to the chat screen by hand, and on it the list empties.
        shadowOf(chat).receiveResult(opened.intent, Activity.RESULT_OK, null);
        waitFor(() -> rows.getChildCount() == 0);

        // Blacklisting asks for confirmation; confirming posts relationStatus 2, sets this
        // account's relation to the friend to 2, and finishes both screens.
        settings.findViewById(R.id.tv_blacklist).performClick();
        Contacts.confirm("确定");
        waitFor(settings::isFinishing);
        assertEquals("friendAccount=" + friend.account() + "&relationStatus=2", TestSupport.lastBody("/friendController/updateFriend"));
        assertEquals(2, TestSupport.server().state().relations.get(me + "|" + friend.account()).get("status"));
        assertTrue(chat.isFinishing());
    }
}
