/*
 * Drives the contacts tab of HomeActivity end to end. It signs in, seeds nine friends through the
 * Contacts helpers and opens the tab. It checks that touching the side bar scrolls the list to a
 * letter, and that scrolling the list moves the bar's chosen letter. It then opens the top row's
 * swipe menu: the first button starts InputInfoActivity to add a remark. The second button, after
 * a confirm dialog, removes the friend locally and on the server.
 */
package com.ixdedex.mobiletalk.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.ui.activity.Contacts;
import com.ixdedex.mobiletalk.ui.activity.HomeActivity;
import com.ixdedex.mobiletalk.ui.activity.InputInfoActivity;
import com.ixdedex.mobiletalk.ui.widget.SideBarView;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    @Test
    public void theSideBarLetterFollowsTheListAndTheSwipeMenuRemarksAndDeletes() throws Exception {
        String me = TestSupport.signIn("13912000001").getAccount();
        Contacts.friends(me, "cf_a", "Anna", "cf_b", "Bob", "cf_c", "Cat", "cf_d", "Dan", "cf_e", "Eve",
                "cf_f", "Fay", "cf_g", "Gus", "cf_h", "Hal", "cf_i", "Ivy");
        Contacts.refresh(9, 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SwipeMenuRecyclerView list = home.findViewById(R.id.rv_contact);
        SideBarView bar = home.findViewById(R.id.sbv_letter);

        // Side bar rows are taken as 16dp tall, so y = 2.5 rows lands mid-way down the third
        // letter, C. The list scrolls so Cat becomes the top row.
        float row = ResourceUtils.dp2px(16);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, row * 2.5f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View top = list.getChildAt(0);
        assertEquals("Cat", ((TextView) top.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("C", bar.getChooseLetter());
        // Scrolling by exactly one row height makes Dan the top child, and the bar follows to D.
        list.scrollBy(0, top.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("D", bar.getChooseLetter());

        top = list.getChildAt(0);
        Contacts.swipeMenu(list, top, 0);
        Intent remark = Contacts.next();
        assertEquals(InputInfoActivity.class.getName(), remark.getComponent().getClassName());
        assertEquals("cf_d", remark.getStringExtra("account"));
        assertEquals(500, remark.getIntExtra("type", 0));

        Contacts.swipeMenu(list, top, 1);
        Contacts.confirm("确定");
        // Deletion is asynchronous. The test waits until the local repository holds eight friends,
        // then checks the body sent with relationStatus=3 and that the server no longer stores the
        // me|cf_d relation.
        TestSupport.waitFor(() -> new ContactRepository().findFriends().size() == 8);
        assertEquals("friendAccount=cf_d&relationStatus=3", TestSupport.lastBody("/friendController/updateFriend"));
        assertFalse(Contacts.state().relations.containsKey(me + "|cf_d"));
        // With eight friends left, the adapter still reports 10 items, so its count includes two
        // entries beyond the friend rows.
        assertEquals(10, list.getAdapter().getItemCount());
    }
}
