/*
 * Exercises the search screen in the three modes chosen by its type extra. Type 100 searches
 * sessions, 101 searches contacts and groups, and 102 looks up an account by number on the server.
 * The first test seeds friends, a group and two rooms. It checks that typed text alone filters the
 * rows and that a tapped row opens the chat with the matching account and type. The second test
 * submits numbers with the search action. It checks the lookup request, the user card shown, and
 * the friend application sent from the card, and that a failed later lookup clears the old row.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.database.dao.GroupRepository;
import com.ixdedex.core.database.dao.RoomRepository;
import com.ixdedex.core.database.model.RoomModel;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Text is entered after full setup, with no editor action. In the local modes, rows must
     * therefore follow the text change itself.
     */
    private static SearchActivity open(int type, String text) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", type)).setup().get();
        ((EditText) search.findViewById(R.id.et_content)).setText(text);
        return search;
    }

    private static String name(LinearLayout section, int row) {
        return ((TextView) section.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void sessionsContactsAndGroupsMatchTheTextAndOpenTheChat() throws Exception {
        String me = TestSupport.signIn("13912000003").getAccount();
        Contacts.friends(me, "se_a", "Lily", "se_b", "Lucy", "se_c", "Tom");
        Contacts.group("se_g1", "Lily's class", 1, me, "se_a");
        Contacts.refresh(3, 1);
        RoomRepository rooms = new RoomRepository();
        // Two rooms are added. r1 is with Lily, has 2 unread messages and the later timestamp; r2
        // is with Tom.
        rooms.insertOrUpdate(new RoomModel().setRoomNo("r1").setType(0).setUnreadNum(2).setTimestamp(2)
                .setContact(new ContactRepository().findByAccount("se_a")));
        rooms.insertOrUpdate(new RoomModel().setRoomNo("r2").setType(0).setTimestamp(1)
                .setContact(new ContactRepository().findByAccount("se_c")));

        // The session search for "Li" finds only Lily's room, since Lucy has no room, and shows
        // its unread count of 2.
        SearchActivity sessions = open(100, "Li");
        LinearLayout found = sessions.findViewById(R.id.llyt_contact);
        assertEquals(1, found.getChildCount());
        assertEquals("Lily", name(found, 0));
        assertEquals("2", ((TextView) found.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
        found.getChildAt(0).performClick();
        Intent chat = Contacts.next();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("se_a", chat.getStringExtra("account"));

        SearchActivity contacts = open(101, "Li");
        LinearLayout groups = contacts.findViewById(R.id.llyt_group);
        assertEquals(3, ((LinearLayout) contacts.findViewById(R.id.llyt_contact)).getChildCount());
        assertEquals("Lily's class", name(groups, 2));
        // Opening a group row passes the group id as the account extra and type 1.
        groups.getChildAt(2).performClick();
        chat = Contacts.next();
        assertEquals("se_g1", chat.getStringExtra("account"));
        assertEquals(1, chat.getIntExtra("type", 0));
        ((EditText) contacts.findViewById(R.id.et_content)).setText("Zed");
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.rlyt_empty).getVisibility());
    }

    @Test
    public void anAccountIsLookedUpByItsNumberAndItsCardAppliesToBeFriends() throws Exception {
        TestSupport.signIn("13912000004");
        Contacts.user("se_x", "Xavier");
        String phone = (String) Contacts.state().users.get("se_x").get("phoneNum");

        // An unknown number submitted with the search action shows the empty view.
        SearchActivity search = open(102, "13900000000");
        EditText input = search.findViewById(R.id.et_content);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> search.findViewById(R.id.rlyt_empty).getVisibility() == View.VISIBLE);

        // Spaces around the number are trimmed before the lookup, as the request body holds the
        // bare number.
        input.setText(" " + phone + " ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LinearLayout found = search.findViewById(R.id.llyt_contact);
        TestSupport.waitFor(() -> found.getChildCount() == 1);
        assertEquals("account=" + phone, TestSupport.lastBody("/userController/beforeLogin"));
        assertEquals("Xavier", name(found, 0));
        found.getChildAt(0).performClick();
        // Tapping the found row opens a card filled from a friendInfo request for that account.
        TestSupport.waitFor(() -> "Xavier".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("friendAccount=se_x", TestSupport.lastBody("/friendController/friendInfo"));
        View add = ShadowDialog.getLatestDialog().findViewById(R.id.tv_add);
        // The add button is visible for a user who is not yet a friend. Tapping it posts an
        // application and closes the card.
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("toAccount=se_x", TestSupport.lastBody("/friendController/applyFriend"));

        // a second lookup, of an unknown number, leaves no row of the first
        input.setText("13900000000");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> search.findViewById(R.id.rlyt_empty).getVisibility() == View.VISIBLE);
        // The earlier row is removed, not just covered by the empty view.
        assertEquals(0, found.getChildCount());
    }
}
