/*
 * Runs the group Zego call screen with a CallParty friend and, in one test, a third account.
 * Outgoing calls are set up as the contact picker does: buildRoom through the app's own API
 * client, then CallRingPlayer starts the screen. Incoming calls come from the friend posting
 * buildRoom with isGroup 2 and joining. The grid tiles, the preview dialog, the server's last
 * request bodies, the friend's status frames and an EventBus subscriber show each step.
 */
package com.ixdedex.mobiletalk.ui.activity.video.zego.group;

import static com.ixdedex.mobiletalk.TestSupport.lastBody;
import static com.ixdedex.mobiletalk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.ZegoApiManager;
import com.ixdedex.mobiletalk.ui.activity.video.CallParty;
import com.ixdedex.mobiletalk.ui.activity.video.CallRingPlayer;
import com.ixdedex.mobiletalk.ui.widget.ZegoLiveGroupView;
import com.ixdedex.mobiletalk.service.ChatPeer;
import com.jalnera.media.InviteStatus;
import com.jalnera.media.VideoInviteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Group video calls, the invited friend acting through the local server and its own Zego party. */
@RunWith(RobolectricTestRunner.class)
public class ZegoGroupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CallParty friend;
    private ActivityController<ZegoGroupActivity> call;
    private String room;

    @Before
    public void signIn() throws Exception {
        // The friend's phone is 13607010011 and the app signs in as 13607010012, the number the
        // third-party test signs in again.
        friend = new CallParty("13607010011", "13607010012");
    }

    @After
    public void close() {
        // Resets the scheduler handler that the timeout test installs, so later tests get RxJava's
        // own computation scheduler.
        RxJavaPlugins.reset();
        friend.close();
    }

    /** Invites the friend (and others) as the contact picker does: builds the room, then opens the call screen. */
    private ZegoGroupActivity inviteFriend(String... others) {
        // The friend comes first and any extra invitees follow. With the inviter put in front
        // below, the friend sits at list position 1.
        ArrayList<String> accounts = new ArrayList<>(Collections.singletonList(friend.chat.account()));
        accounts.addAll(Arrays.asList(others));
        AccountInfo me = AccountInfo.getInstance();
        // The current time in the id keeps each invite's room distinct.
        room = "group_" + me.getAccount() + "_" + me.getAccount() + System.currentTimeMillis();
        VideoInviteMessage invite = new VideoInviteMessage();
        invite.setInviter(me.getAccount());
        invite.setIsGroup(2);
        invite.setRoomId(room);
        invite.setType(1);
        invite.setList(new ArrayList<>());
        accounts.add(0, me.getAccount());
        for (String account : accounts) {
            VideoInviteMessage.ListBean bean = new VideoInviteMessage.ListBean();
            bean.setAccount(account);
            // Only the inviter has its own zegoid; every other member's zegoid is its account.
            bean.setZegoid(account.equals(me.getAccount()) ? me.getZegoid() : account);
            invite.getList().add(bean);
        }
        NetworkClient.getInstance().create(MobileTalkApi.class)
                .buildRoom(room, new ArrayList<>(accounts.subList(1, accounts.size())), 1, 2, "g1").blockingFirst();
        CallRingPlayer.startGroupCall(app, invite);
        return open();
    }

    private ZegoGroupActivity open() {
        // Builds the screen from the intent that CallRingPlayer or the server push started, with
        // window focus given as a shown activity would have.
        call = Robolectric.buildActivity(ZegoGroupActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().windowFocusChanged(true);
        return call.get();
    }

    private static ZegoLiveGroupView tile(ZegoGroupActivity screen, int i) {
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        // Measuring the RecyclerView and laying it out in a 1000 by 2000 box binds its children,
        // so findViewByPosition has a tile to return for position i.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        return (ZegoLiveGroupView) grid.getLayoutManager().findViewByPosition(i);
    }

    @Test
    public void theInviterSeesTheFriendsStreamInTheGridPreviewsItFullScreenAndHangsUp() throws Exception {
        ZegoGroupActivity screen = inviteFriend();
        assertEquals(View.GONE, screen.findViewById(R.id.fl_container).getVisibility());
        assertEquals(room, friend.heard("inviter").get("roomId").getAsString());
        // The inviter's own tile reaches state 2 by itself, while the friend's tile stays at 0
        // until the friend joins and publishes.
        waitFor(() -> tile(screen, 0).getCurrentState() == 2);
        assertEquals(0, tile(screen, 1).getCurrentState());

        friend.join(room);
        waitFor(() -> tile(screen, 1).getCurrentState() == 2);
        assertTrue(friend.streams.contains("2001 " + friend.me));

        // Clicking the friend's tile opens ZegoPreViewDialog, found under its class name as tag.
        tile(screen, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment preview = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ZegoPreViewDialog.class.getName());
        Map<String, Object> playing = ReflectionHelpers.getField(ZegoApiManager.Companion.getInstance().getLiveRoom(), "playing");
        // While the dialog shows, the room's playing map sends the friend's stream to the dialog's
        // texture view and the tile falls to 0. Dismissing gives the stream back to the tile.
        assertEquals(ReflectionHelpers.getField(preview, "textureView"), playing.get("s-" + friend.chat.account()));
        waitFor(() -> tile(screen, 1).getCurrentState() == 0);
        preview.dismiss();
        waitFor(() -> tile(screen, 1).getCurrentState() == 2);

        screen.findViewById(R.id.iv_close).performClick();
        call.pause().stop().destroy();
        waitFor(() -> lastBody("/chatGroupController/exitRoom").equals("roomId=" + room));
        // Hanging up sends exitRoom, and the friend hears status 1003.
        assertEquals("1003", friend.heard("1003").get("status").getAsString());
        // the call was answered: the invite is not reported unanswered
        assertNotEquals("roomId=" + room + "&type=2", lastBody("/chatGroupController/disposeVideoInvite"));
    }

    @Test
    public void theInviterHangsUpAfterSixtySecondsWithoutAnAnswer() throws Exception {
        TestScheduler clock = new TestScheduler();
        // The handler must be set before the screen is built, so that its timer runs on this
        // clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        ZegoGroupActivity screen = inviteFriend();
        // Time moves only when advanced: after 59 seconds the screen is still open, and one more
        // second closes it.
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        assertFalse(screen.isFinishing());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        call.pause().stop().destroy();
        // An unanswered timeout gives the friend the same 1003 as a hang-up.
        assertEquals("1003", friend.heard("1003").get("status").getAsString());
    }

    /** The friend invites the app's account to a group call: the server rings it. */
    private ZegoGroupActivity friendInvites() throws Exception {
        room = "group_" + friend.chat.account() + "_" + System.currentTimeMillis();
        // With isGroup 2 and the app's account named, the server rings the app as a group invitee.
        friend.chat.post("/chatGroupController/buildRoom", "roomId", room, "accounts", friend.me, "type", "1", "isGroup", "2");
        friend.join(room);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        ZegoGroupActivity screen = open();
        // For an invitee, the invite panel shows the friend's nickname as inviter while the ring
        // plays.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_container).getVisibility());
        assertEquals(friend.chat.login.getNickName(), ((TextView) screen.findViewById(R.id.tv_inviter)).getText().toString());
        assertTrue(CallParty.ringing());
        return screen;
    }

    @Test
    public void anInviteeAcceptsAndJoinsTheCall() throws Exception {
        ZegoGroupActivity screen = friendInvites();
        // Agreeing reports type 1, hides the invite panel, stops the ring and publishes the app's
        // stream to the friend.
        screen.findViewById(R.id.btn_agree).performClick();
        waitFor(() -> lastBody("/chatGroupController/disposeVideoInvite").equals("roomId=" + room + "&type=1"));
        waitFor(() -> friend.streams.contains("2001 " + friend.me));
        assertEquals(View.GONE, screen.findViewById(R.id.fl_container).getVisibility());
        assertFalse(CallParty.ringing());
        waitFor(() -> tile(screen, 0).getCurrentState() == 2);
    }

    @Test
    public void anInviteeDeclines() throws Exception {
        ZegoGroupActivity screen = friendInvites();
        screen.findViewById(R.id.btn_cancel).performClick();
        // Cancel closes the screen at once, and the ring is off once the controller has destroyed
        // it.
        assertTrue(screen.isFinishing());
        call.pause().stop().destroy();
        assertFalse(CallParty.ringing());
    }

    /** Call statuses as the app's call screens hear them. */
    public static class Statuses {
        final List<Integer> heard = new CopyOnWriteArrayList<>();

        /**
         * Records every status posted under this tag. The test that registers it unregisters it in
         * finally, so it hears nothing in later tests.
         */
        @Subscriber(tag = "tag_video_receive_message")
        public void on(InviteStatus status) {
            heard.add(status.getStatus());
        }
    }

    @Test
    public void oneInviteeDecliningLeavesTheOthersTalkingUntilTheInviterHangsUp() throws Exception {
        ChatPeer third = new ChatPeer("13607010013");
        // The third account's ChatPeer is created first and the app's account is signed in again
        // after it, the same order CallParty uses for the friend.
        TestSupport.signIn("13607010012");
        Statuses statuses = new Statuses();
        EventBus.getDefault().register(statuses);
        try {
            ZegoGroupActivity screen = inviteFriend(third.account());
            friend.join(room);
            // The friend joins and accepts, so its tile at position 1 reaches state 2.
            friend.chat.post("/chatGroupController/disposeVideoInvite", "roomId", room, "type", "1");
            waitFor(() -> tile(screen, 1).getCurrentState() == 2);

            // The third account declines and leaves. The app's screens hear 1005 on the EventBus,
            // yet the call stays open and the friend's tile keeps state 2.
            third.post("/chatGroupController/disposeVideoInvite", "roomId", room, "type", "2");
            third.post("/chatGroupController/exitRoom", "roomId", room);
            waitFor(() -> statuses.heard.contains(1005));
            assertFalse(screen.isFinishing());
            assertEquals(2, tile(screen, 1).getCurrentState());

            // Only the inviter's hang-up ends the call for the friend, who hears 1003.
            screen.findViewById(R.id.iv_close).performClick();
            call.pause().stop().destroy();
            assertEquals("1003", friend.heard("1003").get("status").getAsString());
        } finally {
            EventBus.getDefault().unregister(statuses);
            third.close();
        }
    }
}
