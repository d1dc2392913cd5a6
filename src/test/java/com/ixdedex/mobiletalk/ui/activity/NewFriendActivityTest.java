/*
 * Drives the new-friend screen in Robolectric. Friend requests are put straight into the local
 * server state reached through Contacts, and the screen is built while the test waits for one row
 * per request. Each row's card is used to agree to a request or to blacklist it. Checks then read
 * the last body sent to the dispose endpoint, the local contact table and the server's relation
 * map. A second screen built afterwards must show the empty view. A separate test checks that the
 * verify-message screen sends no request on send and finishes only on cancel.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewFriendActivityTest {

    /**
     * Queues one request map holding sender, receiver, message and status 1 in the shared server
     * state. The list is changed while holding the lock of the state object itself.
     */
    static void applies(String from, String to, String content) {
        Map<String, Object> apply = new HashMap<>();
        apply.put("account", from);
        apply.put("toAccount", to);
        apply.put("content", content);
        apply.put("status", 1);
        synchronized (Contacts.state()) {
            Contacts.state().applies.add(apply);
        }
    }

    /** Opens the card of a request row and clicks one of its reply buttons. */
    private static void reply(View row, int button) throws InterruptedException {
        // The card's reply bar is not visible at once, so the wait must come before the button
        // click. Waiting afterwards for the dialog to close lets the caller read the request that
        // the click sent.
        row.performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> card.findViewById(R.id.llyt_reply).getVisibility() == View.VISIBLE);
        card.findViewById(button).performClick();
        TestSupport.waitFor(() -> !card.isShowing());
    }

    @Test
    public void requestsAreAcceptedOrRefused() throws Exception {
        String me = TestSupport.signIn("13912000005").getAccount();
        applies(Contacts.user("nf_a", "Amy"), me, "我是Amy");
        applies(Contacts.user("nf_b", "Ben"), me, "");
        NewFriendActivity screen = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        LinearLayout rows = screen.findViewById(R.id.llyt_new);
        // Rows arrive asynchronously, hence the wait; there is one row per queued request, in the
        // order they were queued.
        TestSupport.waitFor(() -> rows.getChildCount() == 2);
        assertEquals("我是Amy", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_message)).getText().toString());
        assertEquals("查看", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_state)).getText().toString());

        // Agreeing sends applyStatus=2 for nf_a and stores that account locally with friend type
        // 0. Blacklisting sends applyStatus=3 for nf_b. Only the agreed pair gets a relation,
        // keyed as "me|other", in the server state.
        reply(rows.getChildAt(0), R.id.tv_agree);
        assertEquals("account=nf_a&applyStatus=2", TestSupport.lastBody("/friendController/disposeApply"));
        assertEquals(0, new ContactRepository().findByAccount("nf_a").getFriendType());
        reply(rows.getChildAt(1), R.id.tv_blacklist);
        assertEquals("account=nf_b&applyStatus=3", TestSupport.lastBody("/friendController/disposeApply"));
        assertTrue(Contacts.state().relations.containsKey(me + "|nf_a"));
        assertFalse(Contacts.state().relations.containsKey(me + "|nf_b"));

        // A fresh screen reloads the list, and with both requests disposed it must show the empty
        // view.
        NewFriendActivity again = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        TestSupport.waitFor(() -> again.findViewById(R.id.rlyt_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theVerifyMessageScreenSendsNothingAndCancelCloses() {
        FriendVerifyActivity verify = Robolectric.buildActivity(FriendVerifyActivity.class).setup().get();
        // The request count is taken before the clicks, so any call made by send or cancel would
        // change it.
        int requests = TestSupport.server().requests.size();
        verify.findViewById(R.id.tv_send).performClick();
        // Send leaves the screen open; only cancel finishes it.
        assertFalse(verify.isFinishing());
        verify.findViewById(R.id.tv_cancel).performClick();
        assertTrue(verify.isFinishing());
        assertEquals(requests, TestSupport.server().requests.size());
    }
}
