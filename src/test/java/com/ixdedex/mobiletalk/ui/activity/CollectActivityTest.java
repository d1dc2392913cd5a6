/*
 * Robolectric tests of the collections screen in two flows. In the first, a friend's text message
 * is collected from the long-press dialog of its chat bubble. The collections are then opened from
 * the chat's function bar and the item is picked, and the chat sends it back to the friend. In the
 * second, a collect is seeded on the local server through the API, and a row is then forwarded and
 * deleted from its popup menu. Each flow checks the screen and the local server's state.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.manager.NetworkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {

    @Test
    public void aCollectedMessageIsSentAgainFromTheCollections() throws Exception {
        MediaChat chat = new MediaChat();
        // Type 1001 carries its text in the "url" field; the wait ends once the chat shows this as
        // its only message.
        chat.friendSends(1001, "{\"url\":\"明天见\"}");
        TestSupport.waitFor(() -> chat.messageCount() == 1);

        chat.lastBubble().performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_collect).performClick();
        // Reads entry 0 of the server's collect list, so the check relies on this collect being
        // the first one stored there.
        TestSupport.waitFor(() -> !chat.state.collects.isEmpty() && chat.me.equals(chat.state.collects.get(0).get("account")));
        // The server records the sender of the collected message under "pubAccount".
        assertEquals(chat.friend, chat.state.collects.get(0).get("pubAccount"));

        chat.tapFunction("收藏");
        // The collections screen is started for a result, so the pick has to travel back through
        // receiveResult further down.
        ShadowActivity.IntentForResult opened = shadowOf(chat.chat).getNextStartedActivityForResult();
        CollectActivity collects = Robolectric.buildActivity(CollectActivity.class, opened.intent).setup().get();
        RecyclerView list = collects.findViewById(R.id.rv_collect);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // a held finger on the text opens the menu and sends nothing
        View text = ((ViewGroup) MediaChat.row(list, 0).findViewById(R.id.llyt_data)).getChildAt(0);
        // The finger goes down at (5, 5), inside the text view, with a down time of 0.
        text.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling past the tap timeout plus the long-press timeout, with 100 ms to spare, lets the
        // long-press callback run while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        text.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // These three checks show that the long press only opened the popup: the screen is still
        // open and its result is still cancelled.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertFalse(collects.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(collects).getResultCode());
        // A plain click on the row is what picks the collect and finishes the screen with a
        // result.
        MediaChat.row(list, 0).performClick();
        assertTrue(collects.isFinishing());
        // Hands the finished screen's code and data to the chat, as the framework would on return.
        shadowOf(chat.chat).receiveResult(opened.intent, shadowOf(collects).getResultCode(), shadowOf(collects).getResultIntent());

        // Passes once a type-1001 message reaches the friend; the count of 2 is the received
        // message plus the one sent again.
        TestSupport.waitFor(() -> chat.sentToFriend(1001) != null);
        assertEquals("明天见", chat.sentToFriend(1001).get("url"));
        assertEquals(2, chat.messageCount());
    }

    @Test
    public void aCollectIsForwardedOrDeletedFromTheList() throws Exception {
        String me = TestSupport.signIn("13912349901").getAccount();
        // The collect's text is JSON whose "msg" field holds the message's own JSON escaped as a
        // string; both middle arguments are null.
        NetworkClient.getInstance().create(MobileTalkApi.class)
                .addCollect(me, null, null, "{\"msgType\":1001,\"msg\":\"{\\\"url\\\":\\\"带伞\\\"}\"}").execute();
        // A plain Activity calls CollectActivity.start so that the intent it started can be given
        // to buildActivity.
        Activity myTab = Robolectric.buildActivity(Activity.class).setup().get();
        CollectActivity.start(myTab);
        CollectActivity collects = Robolectric.buildActivity(CollectActivity.class, shadowOf(myTab).getNextStartedActivity()).setup().get();
        RecyclerView list = collects.findViewById(R.id.rv_collect);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Row count before the delete, compared against further down.
        int shown = list.getAdapter().getItemCount();

        MediaChat.row(list, 0).performLongClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.iv_forward).performClick();
        // Forwarding starts the contact picker.
        assertEquals(SelectContactActivity.class.getName(), shadowOf(collects).getNextStartedActivity().getComponent().getClassName());
        // The same popup content view is reused for the delete.
        menu.findViewById(R.id.iv_delete).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == shown - 1);
        for (Map<String, Object> collect : TestSupport.server().state().collects) {
            // Entries of other accounts pass through the first test; none of mine may still hold
            // the deleted text.
            assertTrue(!me.equals(collect.get("account")) || !String.valueOf(collect.get("text")).contains("带伞"));
        }
    }
}
