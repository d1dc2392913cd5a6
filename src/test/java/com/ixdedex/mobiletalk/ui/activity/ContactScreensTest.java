/*
 * Robolectric tests of the smaller contact screens. Each test signs in with its own phone number
 * and seeds the local server through the Contacts helpers. It then drives the screen with clicks
 * and checks the views, the request bodies the server recorded and the server's state. Relations
 * are keyed "me|account" in that state. Status 1 means friend, status 2 means blacklisted, and
 * updateFriend with relationStatus 3 removes the relation. Writes to the shared state hold its
 * monitor, the same lock the Contacts helpers take.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static com.ixdedex.mobiletalk.ui.activity.Contacts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The smaller contact screens: remark editor, my groups, blacklist, bound watches, a user's page, the radar. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {

    @Test
    public void aRemarkIsSavedAndAnEmptyOneRefused() throws Exception {
        String me = TestSupport.signIn("13912000031").getAccount();
        Contacts.friends(me, "ii_a", "Amy");
        // Pulls the friend into the local database first, because the last check reads the saved
        // remark back through ContactRepository.
        Contacts.refresh(1, 0);
        // Type 500 is the value the remark entries in these tests open the editor with, together
        // with the friend's account.
        InputInfoActivity input = Robolectric.buildActivity(InputInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                InputInfoActivity.class).putExtra("type", 500).putExtra("account", "ii_a")).setup().get();
        EditText field = input.findViewById(R.id.et_input);
        // Snapshot of the server's request log, so the blank attempt can be shown to send nothing.
        int requests = TestSupport.server().requests.size();
        // A remark of only spaces counts as empty: the screen stays open and no request is added.
        field.setText("  ");
        input.findViewById(R.id.tv_sure).performClick();
        // Lets any work the click posted run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(input.isFinishing());
        assertEquals(requests, TestSupport.server().requests.size());

        field.setText("阿美");
        input.findViewById(R.id.tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestSupport.waitFor(input::isFinishing);
        // The remark is stored both on the server relation and in the local contact record.
        assertEquals("阿美", Contacts.state().relations.get(me + "|ii_a").get("aliasName"));
        assertEquals("阿美", new ContactRepository().findByAccount("ii_a").getAliasName());
    }

    @Test
    public void myGroupsAreListedByKindAndOpenTheirCard() throws Exception {
        String me = TestSupport.signIn("13912000032").getAccount();
        String teacher = Contacts.user("mg_t", "Teacher");
        // One group each of types 1, 2 and 3, so each of the three sections should appear; the
        // first member listed is the owner.
        Contacts.group("mg_1", "一班", 1, teacher, me);
        Contacts.group("mg_2", "好友群", 2, me, teacher);
        Contacts.group("mg_3", "我家", 3, me);
        MyGroupActivity screen = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        LinearLayout classes = screen.findViewById(R.id.llyt_class);
        LinearLayout friends = screen.findViewById(R.id.llyt_friend);
        LinearLayout home = screen.findViewById(R.id.llyt_home);
        // Waits on the home section, then checks the other two directly.
        TestSupport.waitFor(() -> home.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, classes.getVisibility());
        assertEquals(View.VISIBLE, friends.getVisibility());
        // The friend section's last child must be the group's row.
        View row = friends.getChildAt(friends.getChildCount() - 1);
        assertEquals("好友群", text(row, R.id.tv_name));
        row.performClick();
        // Clicking a row shows a card dialog that carries the group name in its alias field.
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals("好友群", text(card.getWindow().getDecorView(), R.id.tv_alias));
    }

    @Test
    public void aBlacklistedUserIsTakenOffTheList() throws Exception {
        String me = TestSupport.signIn("13912000033").getAccount();
        Contacts.friends(me, "bl_a", "Amy");
        synchronized (Contacts.state()) {
            // Puts the friend on the blacklist before the screen loads.
            Contacts.state().relations.get(me + "|bl_a").put("status", 2);
        }
        BlackListActivity screen = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        LinearLayout rows = screen.findViewById(R.id.llyt_data);
        TestSupport.waitFor(() -> rows.getChildCount() == 1);
        assertEquals("移出", text(rows.getChildAt(0), R.id.tv_state));
        // Clicking the row's state label takes the user off: the row goes and the relation returns
        // to status 1.
        rows.getChildAt(0).findViewById(R.id.tv_state).performClick();
        TestSupport.waitFor(() -> rows.getChildCount() == 0);
        assertEquals(1, Contacts.state().relations.get(me + "|bl_a").get("status"));

        // A fresh screen shows its empty view once the list loads with nobody in it.
        BlackListActivity again = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        TestSupport.waitFor(() -> again.findViewById(R.id.rlyt_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aBoundWatchIsRemarkedAndUnbound() throws Exception {
        String me = TestSupport.signIn("13912000034").getAccount();
        Contacts.friends(me, "ap_w", "Watch");
        synchronized (Contacts.state()) {
            // A user whose masterAccount is me counts as my bound watch.
            Contacts.state().users.get("ap_w").put("masterAccount", me);
        }
        AppletsActivity applets = Robolectric.buildActivity(AppletsActivity.class).setup().get();
        SwipeMenuRecyclerView list = applets.findViewById(R.id.rv_applets);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // Swipe item 0 opens the remark editor for the watch.
        Contacts.swipeMenu(list, row, 0);
        Intent remark = Contacts.next();
        assertEquals(InputInfoActivity.class.getName(), remark.getComponent().getClassName());
        assertEquals(500, remark.getIntExtra("type", 0));
        assertEquals("ap_w", remark.getStringExtra("account"));

        // Just over a second of real time passes, so the second swipe click gets past the
        // double-click guard that the first one armed.
        Thread.sleep(1001);
        Contacts.swipeMenu(list, row, 1);
        Contacts.confirm("确定");
        // Unbinding sets masterAccount to an empty string; the request body names the account with
        // type 2.
        TestSupport.waitFor(() -> "".equals(Contacts.state().users.get("ap_w").get("masterAccount")));
        assertEquals("account=ap_w&type=2", TestSupport.lastBody("/friendController/relieveAccount"));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    private static UserInfoActivity userPage(String account) throws InterruptedException {
        // The page is opened with type "1" as a string extra and the account to show.
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserInfoActivity.class).putExtra("type", "1").putExtra("account", account)).setup().get();
        // Ready once the first function button has text, which the page fills in after loading.
        TestSupport.waitFor(() -> text(page, R.id.tv_fun1).length() > 0);
        return page;
    }

    @Test
    public void aFriendsPageChatsRemarksBlacklistsAndForgives() throws Exception {
        String me = TestSupport.signIn("13912000035").getAccount();
        Contacts.friends(me, "ui_a", "Amy");
        UserInfoActivity page = userPage("ui_a");
        // For a friend the first button reads as send message and opens a chat with that account.
        assertEquals(page.getString(R.string.contact_msg_send), text(page, R.id.tv_fun1));
        page.findViewById(R.id.tv_fun1).performClick();
        Intent chat = Contacts.next();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("ui_a", chat.getStringExtra("account"));
        page.findViewById(R.id.tv_mark).performClick();
        // The remark entry asks the editor for a result with type 500.
        assertEquals(500, shadowOf(page).getNextStartedActivityForResult().intent.getIntExtra("type", 0));

        page.findViewById(R.id.iv_other).performClick();
        // The confirm dialog from the overflow button carries the blacklist option.
        Contacts.confirm("加入黑名单");
        TestSupport.waitFor(() -> "解除黑名单".equals(text(page, R.id.tv_fun1)));
        assertEquals("friendAccount=ui_a&relationStatus=2", TestSupport.lastBody("/friendController/updateFriend"));
        assertEquals(2, Contacts.state().relations.get(me + "|ui_a").get("status"));
        // On a blacklisted friend the same button lifts the blacklist, back to status 1.
        page.findViewById(R.id.tv_fun1).performClick();
        TestSupport.waitFor(() -> page.getString(R.string.contact_msg_send).equals(text(page, R.id.tv_fun1)));
        assertEquals(1, Contacts.state().relations.get(me + "|ui_a").get("status"));
    }

    @Test
    public void aRequestIsAcceptedOrRefusedFromTheUsersPage() throws Exception {
        String me = TestSupport.signIn("13912000036").getAccount();
        // Seeds a pending friend application from ui_b to me.
        NewFriendActivityTest.applies(Contacts.user("ui_b", "Ben"), me, "我是Ben");
        UserInfoActivity page = userPage("ui_b");
        assertEquals(page.getString(R.string.contact_friend_reply), text(page, R.id.tv_fun1));
        // Accepting sends applyStatus 2, turns the button into send message and stores friendType
        // 0 locally.
        page.findViewById(R.id.tv_fun1).performClick();
        TestSupport.waitFor(() -> page.getString(R.string.contact_msg_send).equals(text(page, R.id.tv_fun1)));
        assertEquals("account=ui_b&applyStatus=2", TestSupport.lastBody("/friendController/disposeApply"));
        assertEquals(0, new ContactRepository().findByAccount("ui_b").getFriendType());

        NewFriendActivityTest.applies(Contacts.user("ui_c", "Cat"), me, "我是Cat");
        UserInfoActivity refused = userPage("ui_c");
        // Refusing with the second button sends applyStatus 3, leaves an apply button and stores
        // friendType 1.
        refused.findViewById(R.id.tv_fun2).performClick();
        TestSupport.waitFor(() -> refused.getString(R.string.contact_friend_apply).equals(text(refused, R.id.tv_fun1)));
        assertEquals("account=ui_c&applyStatus=3", TestSupport.lastBody("/friendController/disposeApply"));
        assertEquals(1, new ContactRepository().findByAccount("ui_c").getFriendType());
    }

    @Test
    public void theRadarShowsWhoIsNearOnceAndTheyCanBeDeleted() throws Exception {
        String me = TestSupport.signIn("13912000037").getAccount();
        Contacts.user("ra_n", "Near");
        synchronized (Contacts.state()) {
            // The point array is longitude then latitude, matching the body checked below: 120.0
            // and 30.0.
            Contacts.state().points.put("ra_n", new double[]{120.0, 30.0});
        }
        // Location and storage permissions are granted up front, so the screen can read the
        // simulated fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.0);
        here.setLongitude(120.0);
        here.setTime(System.currentTimeMillis());
        // My own fix sits at the same spot as ra_n, latitude 30.0 and longitude 120.0.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
        ActivityController<RadarAddActivity> controller = Robolectric.buildActivity(RadarAddActivity.class).setup();
        LinearLayout people = controller.get().findViewById(R.id.llyt_friend);
        TestSupport.waitFor(() -> people.getChildCount() == 1);
        assertEquals("longitude=120.0&latitude=30.0", TestSupport.lastBody("/nearbyPeopleController/queryRadiusByMember"));
        // The radar query itself creates the relation between me and the person found.
        assertTrue(Contacts.state().relations.containsKey(me + "|ra_n"));

        // Counts radar polls so far; after a real-time pause of 3.1 s a later poll must arrive.
        int polls = (int) TestSupport.server().requests.stream()
                .filter(r -> r.getPath().endsWith("queryRadiusByMember")).count();
        Thread.sleep(3100);
        TestSupport.waitFor(() -> TestSupport.server().requests.stream()
                .filter(r -> r.getPath().endsWith("queryRadiusByMember")).count() > polls);
        // A repeated result does not add a second row.
        assertEquals(1, people.getChildCount());

        people.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        // The row goes at once, before the server has dropped the relation.
        assertEquals(0, people.getChildCount());
        TestSupport.waitFor(() -> !Contacts.state().relations.containsKey(me + "|ra_n"));
        // Deleting sends relationStatus 3 and removes the relation.
        assertEquals("friendAccount=ra_n&relationStatus=3", TestSupport.lastBody("/friendController/updateFriend"));

        controller.get().findViewById(R.id.tv_cancel).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // After the screen is destroyed, the server no longer holds a point for my account.
        TestSupport.waitFor(() -> !Contacts.state().points.containsKey(me));
    }
}
