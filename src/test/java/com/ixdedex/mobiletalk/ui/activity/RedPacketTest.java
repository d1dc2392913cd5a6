/*
 * Exercises points red packets in a chat, with MediaChat setting up the signed-in account and a
 * friend. To send, the packet screen is started for a result and its ring is dragged to 3 of 10
 * points. Send returns a result that the chat posts as a message of type 1009 whose url field
 * holds the amount, and the sender's balance goes from 10 to 7. Zero points, or more than the
 * balance, is refused with a toast, and the screen stays open. A received packet credits its
 * points the first time it is opened; a later open shows the received image and credits nothing.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    /** The user drags the packet's ring to three o'clock: 3 of its 10 points. */
    private static void dragToThreeOClock(SendPacketActivity packet) {
        View ring = packet.findViewById(R.id.rpv_packet);
        // The ring has no size as an unattached view, so it is measured and laid out at 260x260
        // and drawn once before the touch is sent.
        ring.measure(View.MeasureSpec.makeMeasureSpec(260, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(260, View.MeasureSpec.EXACTLY));
        ring.layout(0, 0, 260, 260);
        ring.draw(new Canvas(Bitmap.createBitmap(260, 260, Bitmap.Config.ARGB_8888)));
        // The down event is at (248, 130). The ring's centre is (130, 130), so the point lies 118
        // px straight right of it, in the three o'clock direction.
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 248, 130, 0));
    }

    @Test
    public void aPointsRedPacketIsSentFromTheBalance() throws Exception {
        MediaChat chat = new MediaChat();
        chat.state.users.get(chat.me).put("integral", 10);
        chat.tapFunction("积分红包");
        // The chat function opens the packet screen for a result. The same intent is used both to
        // build that screen and to route its result back.
        ShadowActivity.IntentForResult opened = shadowOf(chat.chat).getNextStartedActivityForResult();
        SendPacketActivity packet = Robolectric.buildActivity(SendPacketActivity.class, opened.intent).setup().get();
        dragToThreeOClock(packet);
        packet.findViewById(R.id.tv_send).performClick();
        TestSupport.waitFor(packet::isFinishing);
        // The packet's result code and intent are handed to the chat as if the system had
        // delivered them.
        shadowOf(chat.chat).receiveResult(opened.intent, shadowOf(packet).getResultCode(), shadowOf(packet).getResultIntent());

        TestSupport.waitFor(() -> chat.sentToFriend(1009) != null);
        // The amount travels as the url field. With 10 - 3, the server balance is 7, and the chat
        // holds exactly one message.
        assertEquals("3", chat.sentToFriend(1009).get("url"));
        assertEquals(7, chat.state.users.get(chat.me).get("integral"));
        assertEquals(1, chat.messageCount());
    }

    @Test
    public void aRedPacketOfNoPointsOrBeyondTheBalanceIsRefused() throws Exception {
        String me = TestSupport.signIn("13912349902").getAccount();
        TestSupport.server().state().users.get(me).put("integral", 2);
        // A plain Activity is enough to start the packet screen; the screen is then built from the
        // intent it started.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        SendPacketActivity.start(chat, "100001", 105);
        SendPacketActivity packet = Robolectric.buildActivity(SendPacketActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        View send = packet.findViewById(R.id.tv_send);

        // The last balance request is kept so the zero-point refusal can be shown to send none:
        // the same RecordedRequest object must still be the last one.
        RecordedRequest balance = TestSupport.server().lastRequest("/integralController/getIntegral");
        assertEquals("赠送积分不能为0！", TestSupport.nextToast(send::performClick));
        assertSame(balance, TestSupport.server().lastRequest("/integralController/getIntegral"));

        dragToThreeOClock(packet);
        // 3 points against a balance of 2 is refused: the screen stays open and the server balance
        // is unchanged.
        assertEquals("可用积分不足", TestSupport.nextToast(send::performClick));
        assertFalse(packet.isFinishing());
        assertEquals(2, TestSupport.server().state().users.get(me).get("integral"));
    }

    @Test
    public void aReceivedRedPacketGivesItsPointsOnce() throws Exception {
        MediaChat chat = new MediaChat();
        chat.state.users.get(chat.friend).put("integral", 5);
        // The friend, who has 5 points, sends a packet of type 1009 worth 5.
        chat.friendSends(1009, "{\"url\":\"5\"}");
        TestSupport.waitFor(() -> chat.messageCount() == 1);

        // The first open claims the packet. The dialog's points text becomes visible, and the
        // receiver's balance reads 5 afterwards.
        chat.lastBubble().performClick();
        TextView points = ShadowDialog.getLatestDialog().findViewById(R.id.tv_integral);
        TestSupport.waitFor(() -> points.getVisibility() == View.VISIBLE);
        assertEquals("5个积分", points.getText().toString());
        assertEquals(5, chat.state.users.get(chat.me).get("integral"));

        // a tap within a second of the last one is taken for a double tap
        Thread.sleep(1000);
        // On the second open the card shows the received image and hides the points text, and the
        // balance is not credited again.
        chat.lastBubble().performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ImageView state = again.findViewById(R.id.iv_state);
        TestSupport.waitFor(() -> shadowOf(state.getDrawable()).getCreatedFromResId() == R.mipmap.red_packet_received);
        assertEquals(View.GONE, again.findViewById(R.id.tv_integral).getVisibility());
        assertEquals(5, chat.state.users.get(chat.me).get("integral"));
    }
}
