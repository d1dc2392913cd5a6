/*
 * Runs the one-to-one Zego call screen against a CallParty friend. The friend's chat socket hears
 * the call frames, and its own Zego room callback records stream updates. The app calls through
 * CallRingPlayer, or the friend posts buildRoom and joins so that the server makes the app start
 * the screen. Assertions follow the screen's views, the ring, the bodies the server got for the
 * room endpoints and the status frames the friend heard.
 */
package com.ixdedex.mobiletalk.ui.activity.video.zego;

import static com.ixdedex.mobiletalk.TestSupport.lastBody;
import static com.ixdedex.mobiletalk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.manager.ZegoApiManager;
import com.ixdedex.mobiletalk.ui.activity.video.CallParty;
import com.ixdedex.mobiletalk.ui.activity.video.CallRingPlayer;
import com.zego.zegoliveroom.ZegoLiveRoom;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** One-to-one video calls with a friend, the friend acting through the local server and its own Zego party. */
@RunWith(RobolectricTestRunner.class)
public class ZegoVideoSingleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CallParty friend;
    private ActivityController<ZegoVideoSingleActivity> call;

    @Before
    public void signIn() throws Exception {
        // The friend's phone is 13607010001 and the app signs in as 13607010002.
        friend = new CallParty("13607010001", "13607010002");
    }

    @After
    public void close() {
        friend.close();
    }

    private String room() {
        // parseLong throws unless both accounts are numeric.
        long a = Long.parseLong(friend.me), b = Long.parseLong(friend.chat.account());
        // The smaller account goes first, so both sides build the same id: accounts 100 and 42
        // give single_42_100.
        return "single_" + Math.min(a, b) + "_" + Math.max(a, b);
    }

    /** Calls the friend as the chat screen's video button does. */
    private ZegoVideoSingleActivity callFriend() {
        SingleVideoInfo info = new SingleVideoInfo();
        info.setAccount(friend.chat.account());
        info.setNickName("Bob");
        // startSingleCall starts the screen from the application context. The screen is built from
        // that captured intent, and the window is given focus as a shown activity would have.
        CallRingPlayer.startSingleCall(app, info, false);
        call = Robolectric.buildActivity(ZegoVideoSingleActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().windowFocusChanged(true);
        return call.get();
    }

    private static String callRecord() {
        // Reads the first Realm chat row of message type 1005, or null when there is none.
        ChatModel row = RealmManager.getRealm().where(ChatModel.class).equalTo("msgType", 1005).findFirst();
        return row == null ? null : row.getMsg();
    }

    @Test
    public void anOutgoingCallRingsBuildsTheRoomConnectsOnTheFriendsStreamAndHangsUp() throws Exception {
        ZegoVideoSingleActivity screen = callFriend();
        assertEquals("正在呼叫...", ((TextView) screen.findViewById(R.id.tv_call_status)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_answer).getVisibility());
        assertTrue(CallParty.ringing());
        // heard("inviter") waits for the first type 19 frame whose text contains inviter, which is
        // the invite pushed to the friend, and reads its roomId.
        assertEquals(room(), friend.heard("inviter").get("roomId").getAsString());
        // The form names the friend alone with type 1 and isGroup 1, the same fields the friend
        // posts when it calls the app.
        assertEquals("roomId=" + room() + "&accounts=" + friend.chat.account() + "&type=1&isGroup=1",
                lastBody("/chatGroupController/buildRoom"));

        // Joining publishes the friend's stream, and that is what shows the controls, hides the
        // status text and stops the ring.
        friend.join(room());
        waitFor(() -> screen.findViewById(R.id.rlyt_fun).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_call_status).getVisibility());
        assertFalse(CallParty.ringing());
        // The app's stream reached the friend, either when it logged into the room or through its
        // room callback.
        assertTrue(friend.streams.contains("2001 " + friend.me));

        screen.findViewById(R.id.iv_close).performClick();
        assertTrue(screen.isFinishing());
        call.pause().stop().destroy();
        waitFor(() -> lastBody("/chatGroupController/exitRoom").equals("roomId=" + room()));
        // A digit-only part is compared with the frame's status whole, so 1003 cannot match
        // account or room numbers that contain those digits.
        assertEquals("1003", friend.heard("1003").get("status").getAsString());
        // Idling the main looper lets the friend's Zego callback record a 2002 update for the
        // app's account.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(friend.streams.contains("2002 " + friend.me));
        // The row's text is also the assertion message, so a failure shows the whole record.
        assertTrue(callRecord(), callRecord().startsWith("{\"url\":\"3,"));
    }

    @Test
    public void theFriendDecliningTheCallClosesIt() throws Exception {
        ZegoVideoSingleActivity screen = callFriend();
        // Waiting for the invite first makes sure the friend was rung before it declines. Type 2
        // is the decline, while answering sends type 1.
        friend.heard("inviter");
        friend.chat.post("/chatGroupController/disposeVideoInvite", "roomId", room(), "type", "2");
        waitFor(screen::isFinishing);
    }

    /** The friend calls: its call screen builds the room (the server rings the app) and joins it. */
    private ZegoVideoSingleActivity friendCalls() throws Exception {
        // The form names the app's account, so the server rings the app and the app starts the
        // screen itself.
        friend.chat.post("/chatGroupController/buildRoom", "roomId", room(), "accounts", friend.me, "type", "1", "isGroup", "1");
        friend.join(room());
        // peek leaves the intent in place for getNextStartedActivity to take.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        call = Robolectric.buildActivity(ZegoVideoSingleActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().windowFocusChanged(true);
        ZegoVideoSingleActivity screen = call.get();
        assertEquals("视频来电...", ((TextView) screen.findViewById(R.id.tv_call_status)).getText().toString());
        assertTrue(CallParty.ringing());
        return screen;
    }

    @Test
    public void anIncomingCallIsAnsweredItsControlsWorkAndTheFriendHangingUpClosesIt() throws Exception {
        ZegoVideoSingleActivity screen = friendCalls();
        screen.findViewById(R.id.btn_answer).performClick();
        // Answering reports type 1 to the server. The friend then hears 1004, and the app's stream
        // reaches the friend's Zego callback.
        waitFor(() -> lastBody("/chatGroupController/disposeVideoInvite").equals("roomId=" + room() + "&type=1"));
        assertEquals("1004", friend.heard("1004").get("status").getAsString());
        waitFor(() -> friend.streams.contains("2001 " + friend.me));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlyt_fun).getVisibility());
        assertFalse(CallParty.ringing());

        // The checks below read fields of the app's ZegoLiveRoom by reflection to see what each
        // control set.
        ZegoLiveRoom zego = ZegoApiManager.Companion.getInstance().getLiveRoom();
        screen.findViewById(R.id.iv_mute).performClick();
        assertEquals(1, (int) ReflectionHelpers.getField(zego, "playVolume"));
        screen.findViewById(R.id.iv_switch).performClick();
        assertFalse(ReflectionHelpers.getField(zego, "frontCam"));
        ViewGroup videos = (ViewGroup) screen.findViewById(R.id.fl_container).findViewById(R.id.rootView);
        // The last two children of rootView are the big and small video views. The big one shows
        // the friend's stream, tagged s- plus the friend's account as CallParty.join names it.
        View big = videos.getChildAt(videos.getChildCount() - 2), small = videos.getChildAt(videos.getChildCount() - 1);
        assertEquals("s-" + friend.chat.account(), big.getTag());
        small.performClick();
        // A click on the small view swaps the two: the small one now carries the friend's stream,
        // and the big one becomes the local preview view.
        assertEquals("s-" + friend.chat.account(), small.getTag());
        assertEquals(big, ReflectionHelpers.getField(zego, "previewView"));

        // The friend leaving through the server is enough to close the app's screen.
        friend.chat.post("/chatGroupController/exitRoom", "roomId", room());
        waitFor(screen::isFinishing);
    }

    @Test
    public void aDeclinedCallTellsTheFriend() throws Exception {
        ZegoVideoSingleActivity screen = friendCalls();
        // Cancel declines the incoming call. The exitRoom awaited below comes after the controller
        // destroys the screen.
        screen.findViewById(R.id.btn_cancel).performClick();
        call.pause().stop().destroy();
        waitFor(() -> lastBody("/chatGroupController/exitRoom").equals("roomId=" + room()));
        // The friend's call ends: refused (1005) or, when the exit came first, ended (1003).
        assertTrue(friend.heard("status").get("status").getAsString().matches("1005|1003"));
        assertFalse(CallParty.ringing());
    }

    @Test
    public void aRoomTheServerRefusesWarnsAndClosesTheCall() throws Exception {
        TestSupport.server().faults.put("/chatGroupController/buildRoom",
                new MockResponse().setBody("{\"success\":false,\"code\":300,\"msg\":\"对方不在线\"}"));
        try {
            ZegoVideoSingleActivity[] screen = new ZegoVideoSingleActivity[1];
            assertEquals("对方不在线", TestSupport.nextToast(() -> screen[0] = callFriend()));
            // The close comes after the toast, so it is polled for.
            waitFor(screen[0]::isFinishing);
        } finally {
            TestSupport.server().faults.remove("/chatGroupController/buildRoom");
        }
    }
}
