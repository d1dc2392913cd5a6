/*
 * Tests the video feed against the TestSupport server. Feed.post seeds posts for the signed-in
 * account, then the feed tab or DynamicListActivity loads pages. Assertions read the last body
 * sent to an endpoint, or the server's stored state. Network replies arrive off the main thread,
 * so TestSupport.waitFor polls for results. Idling the main looper, or idleFor, runs posted UI
 * work and advances the fake clock. Each test signs in first, because posts and requests belong to
 * the current account.
 */
package com.ixdedex.mobiletalk.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.api.CircleApi;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.activity.HomeActivity;
import com.ixdedex.mobiletalk.ui.activity.dynamic.DynamicListActivity;
import com.ixdedex.mobiletalk.ui.activity.dynamic.Feed;
import com.ixdedex.mobiletalk.ui.widget.NormalBooleanDialog;
import com.ixdedex.mobiletalk.ui.widget.dynamic.DynamicVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

/**
 * The video feed: its first page on opening the tab, paging, one page per swipe with the player
 * following, likes, deleting one's own post, collecting, and one account's feed.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicListFragmentTest {

    /**
     * Waits until exactly one row is laid out and it holds a player view. That shows the first
     * page has arrived and is bound, rather than an empty placeholder.
     */
    private static RecyclerView openFeedTab(HomeActivity home) throws InterruptedException {
        home.findViewById(R.id.rb_dynamic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.player_view) != null);
        return list;
    }

    /**
     * A down and an up 40 ms apart at the same point. The caller picks downTime, so two taps can
     * be spaced to form a double tap.
     */
    private static void tap(View view, long downTime) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 40, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void firstPageOnOpenThenPagingWithThePlayerFollowingTheSwipe() throws Exception {
        TestSupport.signIn("13900000021");
        // Six posts against a page limit of 5 leave one post for the second page.
        for (int i = 0; i < 6; i++) {
            Feed.post("f" + i + ".mp4");
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = openFeedTab(home);

        assertEquals("toAccount=&limit=5&curr=1", TestSupport.lastBody("/circleOfFriendsController/getCircleOfFriendsList"));
        DynamicVideoView first = list.getChildAt(0).findViewById(R.id.player_view);
        assertNotNull(first.getPlayer());
        // The player asks the server for f5.mp4, the last post made; after one swipe, f4.mp4 is
        // requested.
        TestSupport.waitFor(() -> TestSupport.server().lastRequest("/file/f5.mp4") != null);

        // Scrolling one full list height and idling two seconds of fake time lets the smooth
        // scroll settle on position 1. The first row's player is then released (null) and the new
        // top row holds one.
        list.smoothScrollBy(0, list.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        DynamicVideoView second = list.getChildAt(0).findViewById(R.id.player_view);
        assertEquals(1, list.getChildAdapterPosition(list.getChildAt(0)));
        assertNull(first.getPlayer());
        assertNotNull(second.getPlayer());
        TestSupport.waitFor(() -> TestSupport.server().lastRequest("/file/f4.mp4") != null);

        // Jumping to position 5 makes the feed request more. A count of at least 6 + 1 shows the
        // second page was appended, and its body carries curr=2.
        list.scrollToPosition(5);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() >= 6 + 1);
        assertEquals("toAccount=&limit=5&curr=2", TestSupport.lastBody("/circleOfFriendsController/getCircleOfFriendsList"));
    }

    @Test
    public void doubleTapLikesAndLongPressDeletesOwnPostAfterConfirming() throws Exception {
        TestSupport.signIn("13900000022");
        Feed.post("mine.mp4");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = openFeedTab(home);
        View overlay = list.getChildAt(0).findViewById(R.id.exo_watch_overlay);
        int id = Feed.postId("mine.mp4");

        // Two taps 100 ms apart form a double tap, which likes the post. The count text becoming
        // "1" and the like body carrying the post id confirm it.
        long now = SystemClock.uptimeMillis();
        tap(overlay, now);
        tap(overlay, now + 100);
        TestSupport.waitFor(() -> "1".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_count)).getText().toString()));
        assertEquals("id=" + id, TestSupport.lastBody("/circleOfFriendsController/likeCircleOfFriends"));

        now = SystemClock.uptimeMillis();
        // Holding down for one second of fake time before the up makes a long press. On one's own
        // post this shows a NormalBooleanDialog, found by its class-name tag; tv_sure confirms it.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(NormalBooleanDialog.class.getName());
        confirm.getDialog().findViewById(R.id.tv_sure).performClick();

        // After deletion the adapter still holds one item, but that row has no player view, so it
        // is not a post.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildAt(0).findViewById(R.id.player_view) == null);
        assertEquals("id=" + id, TestSupport.lastBody("/circleOfFriendsController/delCircleOfFriends"));
    }

    @Test
    public void friendsPostOffersNoDeleteAndItsAvatarOpensTheirFeed() throws Exception {
        String me = TestSupport.signIn("13900000023").getAccount();
        Feed.post("mine2.mp4");
        String friend = TestSupport.signIn("13900000024").getAccount();
        Feed.post("theirs.mp4");
        TestSupport.server().state().befriend(me, friend);
        // Signing back in as the first account after the friend posts and the two are befriended
        // makes the friend's post the top row pressed below.
        TestSupport.signIn("13900000023");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = openFeedTab(home);

        long now = SystemClock.uptimeMillis();
        View overlay = list.getChildAt(0).findViewById(R.id.exo_watch_overlay);
        // The same long press that deletes one's own post; on the friend's post no confirm dialog
        // appears.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(home.getSupportFragmentManager().findFragmentByTag(NormalBooleanDialog.class.getName()));

        list.getChildAt(0).findViewById(R.id.iv_head_circle).performClick();
        Intent theirFeed = shadowOf(home).getNextStartedActivity();
        // Robolectric only records the started intent. The test starts DynamicListActivity from
        // it, with the friend's account in key_dynamic_account.
        assertEquals(friend, theirFeed.getStringExtra("key_dynamic_account"));
        DynamicListActivity activity = Robolectric.buildActivity(DynamicListActivity.class, theirFeed).setup().get();
        RecyclerView theirs = activity.findViewById(R.id.recyclerView);
        // the empty view counts as one item until the page arrives
        TestSupport.waitFor(() -> theirs.getAdapter().getItemCount() == 1 && theirs.getChildCount() == 1
                && theirs.getChildAt(0).findViewById(R.id.tv_head_nickName) != null);
        // the home feed behind may ask again meanwhile: look for this screen's request among them all
        assertTrue(TestSupport.server().requests.stream().anyMatch(r -> r.getPath().equals("/circleOfFriendsController/getCircleOfFriendsList")
                && r.getBody().clone().readUtf8().equals("toAccount=" + friend + "&limit=5&curr=1")));
        // The header nickname must equal the one the server stores for the friend.
        assertEquals(TestSupport.server().state().users.get(friend).get("nickName"),
                ((TextView) theirs.getChildAt(0).findViewById(R.id.tv_head_nickName)).getText().toString());
    }

    @Test
    public void collectKeepsThePostAsAVideoMessage() throws Exception {
        String me = TestSupport.signIn("13900000025").getAccount();
        Feed.post("keep.mp4");
        // Opens the signed-in account's own feed directly, without the home screen.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DynamicListActivity.class).putExtra("key_dynamic_account", me);
        DynamicListActivity activity = Robolectric.buildActivity(DynamicListActivity.class, start).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.iv_show_tip) != null);

        list.getChildAt(0).findViewById(R.id.iv_show_tip).performClick();
        // The menu is a popup window, so it is found through the application's shadow rather than
        // the activity's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.fl_collect_container).performClick();

        // Collecting is asynchronous. The test waits for a stored collect from this account; its
        // text is a JSON message with msgType 1004 that names the video file.
        TestSupport.waitFor(() -> !TestSupport.server().state().collects.isEmpty() && me.equals(TestSupport.server().state().collects.get(0).get("pubAccount")));
        Map<String, Object> collect = TestSupport.server().state().collects.get(0);
        assertEquals(me, collect.get("pubAccount"));
        String text = String.valueOf(collect.get("text"));
        assertTrue(text, text.contains("\"msgType\":1004") && text.contains("keep.mp4"));
    }

    @Test
    public void pictureWithVoicePostShowsItsLength() throws Exception {
        String me = TestSupport.signIn("13900000026").getAccount();
        // Posts directly through CircleApi: a picture with a voice clip, and 65000 as a length
        // argument. The row shows it as 01:05, which is 65000 / 1000 = 65 seconds in mm:ss.
        NetworkClient.getInstance().create(CircleApi.class)
                .addCircleOfFriends("p.png", null, "a.m4a", "2", null, 65000, 0, 0).blockingFirst();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DynamicListActivity.class).putExtra("key_dynamic_account", me);
        RecyclerView list = Robolectric.buildActivity(DynamicListActivity.class, start).setup().get().findViewById(R.id.recyclerView);

        TestSupport.waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.dynamic_image_audio) != null);
        assertEquals("01:05", ((TextView) list.getChildAt(0).findViewById(R.id.tv_audio_end)).getText().toString());
    }
}
