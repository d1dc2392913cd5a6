/*
 * Runs the KC call screen against the friend's watch in both directions. The app calls through an
 * intent built here, or the watch dials the app and the screen is built from the intent the app
 * starts. Checks wait on the events the watch's listener puts in heard, on the screen's two pager
 * pages, and on the last body the server got for a room endpoint.
 */
package com.ixdedex.mobiletalk.ui.activity.video.rtc;

import static com.ixdedex.mobiletalk.TestSupport.lastBody;
import static com.ixdedex.mobiletalk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.ui.activity.video.CallParty;
import com.ixdedex.mobiletalk.ui.activity.video.zego.SingleVideoInfo;
import com.kct.sdk.KCBase;
import com.kct.sdk.KCSdk;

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

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The KC call screen; the friend's watch is a second KC client on the stand-in's signalling. */
@RunWith(RobolectricTestRunner.class)
public class CallFragmentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CallParty friend;
    private KCSdk watch;
    /** The KC events the friend's watch heard. */
    private final List<Integer> heard = new CopyOnWriteArrayList<>();
    private ActivityController<CallFragmentActivity> call;

    @Before
    public void signIn() throws Exception {
        friend = new CallParty("13607010021", "13607010022");
        watch = new KCSdk();
        watch.SetEventListen((event, code, param, msg) -> heard.add(event));
        watch.Login("", "", friend.chat.login.getClientId(), "");
        // Setup ends only when both ends are connected: the app's own KC client reports status 2
        // and the watch has heard TCP_CONNECT.
        waitFor(() -> KCSdk.getInstance().getStatus() == 2 && heard.contains(KCBase.TCP_CONNECT));
    }

    @After
    public void close() {
        // CallParty.close logs the friend's Zego party out, stops the chat service and closes the
        // friend's socket, so the next test's CallParty starts a fresh service.
        friend.close();
    }

    /** The video (0) or audio (1) page. */
    private View page(int i) {
        return ((ViewGroup) call.get().findViewById(R.id.viewpage)).getChildAt(i);
    }

    private String text(int page, int id) {
        return ((TextView) page(page).findViewById(id)).getText().toString();
    }

    private CallFragmentActivity callFriend() {
        SingleVideoInfo info = new SingleVideoInfo();
        info.setAccount(friend.chat.account());
        info.setClientId(friend.chat.login.getClientId());
        info.setNickName("Bob");
        call = Robolectric.buildActivity(CallFragmentActivity.class, new Intent(app, CallFragmentActivity.class)
                .putExtra("key_zego_video_info", info).putExtra("key_is_caller", false)).setup();
        return call.get();
    }

    @Test
    public void aRoomTheServerRefusesWarnsAndClosesTheCall() throws Exception {
        // The fault replaces the server's reply to buildRoom with a failure, and its msg is the
        // text the toast must show.
        TestSupport.server().faults.put("/chatGroupController/buildRoom",
                new MockResponse().setBody("{\"success\":false,\"code\":300,\"msg\":\"对方不在线\"}"));
        try {
            CallFragmentActivity[] screen = new CallFragmentActivity[1];
            assertEquals("对方不在线", TestSupport.nextToast(() -> screen[0] = callFriend()));
            // Advancing the main looper a second lets a close posted after the toast run before
            // isFinishing is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(screen[0].isFinishing());
            // A refused room never rings the friend's watch.
            assertFalse(heard.contains(KCBase.CALL_INCOME));
        } finally {
            // Removed in finally so a failed assertion does not leave buildRoom failing for later
            // tests.
            TestSupport.server().faults.remove("/chatGroupController/buildRoom");
        }
    }

    @Test
    public void anOutgoingCallRingsTheWatchIsAnsweredCountsItsTimeAndTheWatchHangingUpClosesIt() throws Exception {
        callFriend();
        String room = "single_" + friend.chat.account() + "_" + friend.chat.account();
        // Only the prefix is compared, because the form goes on with more fields after roomId.
        waitFor(() -> lastBody("/chatGroupController/buildRoom").startsWith("roomId=" + room));
        waitFor(() -> heard.contains(KCBase.CALL_INCOME));
        assertEquals("正在呼叫...", text(0, R.id.tv_call_status));

        watch.Answer();
        waitFor(() -> page(0).findViewById(R.id.rlyt_fun).getVisibility() == View.VISIBLE);
        waitFor(() -> text(0, R.id.tv_time).equals("00:01"));

        watch.Hangup();
        // the screen closes a second after the hangup reaches it
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return call.get().isFinishing();
        });
        call.pause().stop().destroy();
        // exitRoom is awaited only after the controller has taken the screen through destroy.
        waitFor(() -> lastBody("/chatGroupController/exitRoom").startsWith("roomId=" + room));
    }

    @Test
    public void anIncomingCallIsAnsweredTurnedToItsAudioPageAndHungUp() throws Exception {
        // The watch dials the app's own client id, and the app reacts by starting the call screen.
        // That intent is taken from the application's started activities.
        watch.Dialing(AccountInfo.getInstance().getClientId(), true);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        call = Robolectric.buildActivity(CallFragmentActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("视频来电...", text(0, R.id.tv_call_status));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        page(0).findViewById(R.id.btn_answer).performClick();
        waitFor(() -> heard.contains(KCBase.CALL_ANSWER) && page(0).findViewById(R.id.rlyt_fun).getVisibility() == View.VISIBLE);

        ((CallViewPager) call.get().findViewById(R.id.viewpage)).setCurrentItem(1);
        // Turning the pager to page 1 switches the call to audio, and the watch hears this as
        // CALL_AUDIO_MODE.
        waitFor(() -> heard.contains(KCBase.CALL_AUDIO_MODE));
        // A prefix of 00:0 accepts any of the first ten seconds instead of one exact tick.
        waitFor(() -> text(1, R.id.tv_time).startsWith("00:0"));
        View mic = page(1).findViewById(R.id.iv_mic);
        assertTrue(mic.isSelected());
        mic.performClick();
        assertFalse(mic.isSelected());
        assertFalse(KCSdk.getInstance().GetSpeaker());

        page(1).findViewById(R.id.iv_cancel).performClick();
        assertTrue(call.get().isFinishing());
        call.pause().stop().destroy();
        // The watch hears CALL_HANDUP only after the screen is destroyed, so the wait follows
        // destroy.
        waitFor(() -> heard.contains(KCBase.CALL_HANDUP));
    }
}
