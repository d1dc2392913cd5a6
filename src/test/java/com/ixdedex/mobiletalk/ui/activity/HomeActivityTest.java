/*
 * Robolectric tests of the home screen. The first checks the two services home starts and the
 * switching between its four tagged tab fragments. It also covers the toast on a second tap of the
 * feed tab, back not finishing the screen, and a recreate that keeps exactly one fragment per tag.
 * The second uses two ChatPeer sockets to send messages into a live chat connection. It then
 * checks the conversation rows, opening a chat, marking read and deleting by swipe, and the
 * entries of the top menu. The peers are fields so the @After method can close them.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdedex.core.database.dao.RoomRepository;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.manager.MessageSender;
import com.ixdedex.mobiletalk.manager.wsmanager.WsConnectionManager;
import com.ixdedex.mobiletalk.service.ChatPeer;
import com.ixdedex.mobiletalk.service.ForegroundService;
import com.ixdedex.mobiletalk.service.JobService;
import com.ixdedex.mobiletalk.ui.activity.hw.HWWrongTopicActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Set only by the conversation test; null in the other.
     */
    private ChatPeer anna;
    private ChatPeer bob;

    @After
    public void closeSockets() throws InterruptedException {
        // Skipped when the test made no peers; bob is created together with anna.
        if (anna != null) {
            // Releases the app's chat connection before the peers close.
            TestSupport.releaseChatSocket(WsConnectionManager.getInstance()::release);
            anna.close();
            bob.close();
        }
    }

    @Test
    public void homeStartsItsServicesAndSwitchesBetweenItsFourTabs() throws Exception {
        TestSupport.signIn("13800000101");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();

        // Started services are returned in start order: the foreground service, then the job
        // service.
        assertEquals(ForegroundService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertEquals(JobService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        Fragment chats = home.getSupportFragmentManager().findFragmentByTag("MessageFragment");
        assertTrue(chats.isVisible());

        String[] tags = {"ContactFragment", "DynamicListFragment", "MyFragment"};
        int[] tabs = {R.id.rb_contacts, R.id.rb_dynamic, R.id.rb_my};
        // Each other tab becomes visible in turn and hides the chats fragment.
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(home.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
            assertFalse(chats.isVisible());
        }
        // Tapping the feed tab again while it is selected shows the toast checked below.
        home.findViewById(R.id.rb_dynamic).performClick();
        home.findViewById(R.id.rb_dynamic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未检测到摄像头", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_tip)).getText());

        home.findViewById(R.id.rb_chats).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chats.isVisible());
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("MyFragment").isVisible());

        // Back on home leaves the screen running.
        home.onBackPressed();
        assertFalse(home.isFinishing());

        // Recreated (a rotation): the fragment manager brings back the four tabs, and no second set is added.
        HomeActivity recreated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each tag has exactly one fragment after the recreate, and only the message fragment is
        // visible.
        for (String tag : new String[]{"MessageFragment", "ContactFragment", "DynamicListFragment", "MyFragment"}) {
            long count = recreated.getSupportFragmentManager().getFragments().stream().filter(f -> tag.equals(f.getTag())).count();
            assertEquals(tag, 1, count);
            assertEquals(tag, tag.equals("MessageFragment"), recreated.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
        }
    }

    @Test
    public void theConversationListShowsRoomsOpensAChatMarksReadDeletesAndOffersItsMenu() throws Exception {
        anna = new ChatPeer("13608080201");
        bob = new ChatPeer("13608080202");
        String me = TestSupport.signIn("13608080203").getAccount();
        anna.befriend(me);
        bob.befriend(me);
        // Opens the app's chat connection before home loads, so the peers' messages reach the
        // list.
        ChatActivityTest.connect();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SwipeMenuRecyclerView list = home.findViewById(R.id.rv_chats);
        anna.send(17, me, 1001, "{\"url\":\"早上好\"}");
        // The list holds one child beyond the rooms, so 2 children mean the first room has
        // arrived.
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        bob.send(17, me, 1002, "{\"width\":100,\"height\":\"80\",\"url\":\"p.png\"}");
        TestSupport.waitFor(() -> list.getChildCount() == 3);

        // The newest room, bob's, is at index 1 above anna's.
        View bobRow = list.getChildAt(1);
        // A type-1002 picture message shows a placeholder text instead of its url.
        assertEquals("[照片]", ((TextView) bobRow.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals("早上好", ((TextView) list.getChildAt(2).findViewById(R.id.tv_msg)).getText().toString());
        TextView badge = bobRow.findViewById(R.id.tv_count);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        ((View) list.getChildAt(2).findViewById(R.id.tv_name).getParent()).performClick();
        // The row opens a chat with anna's account and type 0.
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(anna.account(), chat.getStringExtra("account"));
        assertEquals(0, chat.getIntExtra("type", -1));

        // On an unread row, swipe item 0 marks it read and hides the badge.
        Contacts.swipeMenu(list, bobRow, 0);
        TestSupport.waitFor(() -> list.getChildAt(1).findViewById(R.id.tv_count).getVisibility() == View.GONE);
        // a read row has only "删除", at index 0
        Contacts.swipeMenu(list, list.getChildAt(1), 0);
        // The delete drops bob's row, leaving anna's, and removes the room from the local
        // database.
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals("早上好", ((TextView) list.getChildAt(1).findViewById(R.id.tv_msg)).getText().toString());
        assertNull(new RoomRepository().findByRoomNo(MessageSender.buildAccountKey(bob.account())));

        Class<?>[] screens = {SelectContactActivity.class, AddFriendActivity.class, HWWrongTopicActivity.class};
        // Menu entries 0, 1 and 3 are checked against the screens at the same positions; entry 2
        // is not exercised.
        int[] entries = {0, 1, 3};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(R.id.iv_menu).performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ((ViewGroup) menu.getContentView().findViewById(R.id.llyt_data)).getChildAt(entries[i]).performClick();
            // Each entry closes the popup as it opens its screen.
            assertFalse(menu.isShowing());
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
