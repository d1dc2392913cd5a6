/*
 * Opens the home screen signed in and switches tabs by clicking the bottom buttons. The "my" tab
 * must show the account's ID and update its name when an AccountInfoHolder event is posted. The
 * feed tab must fetch its first page once. Its video must play while the tab is shown, pause when
 * another tab is opened, and resume on return. Requests recorded by the local server are counted
 * from the moment the home screen is set up.
 */
package com.ixdedex.mobiletalk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixdedex.core.bus.EventBus2;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.api.CircleApi;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.activity.HomeActivity;
import com.ixdedex.mobiletalk.ui.cache.AccountInfoHolder;
import com.ixdedex.mobiletalk.ui.model.LoginModel;
import com.ixdedex.mobiletalk.ui.widget.dynamic.DynamicVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The home screen's tab fragments: set up through the fragment delegate (views, data, the event
 * bus) and told when they are shown or hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    private static void openTab(HomeActivity home, int tab) {
        // The click switches tabs; idling runs the fragment transaction and the work it posts.
        home.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myTabShowsTheAccountAndFollowsAccountUpdates() throws Exception {
        LoginModel login = TestSupport.signIn("13700000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        openTab(home, R.id.rb_my);

        TextView account = home.findViewById(R.id.tv_account);
        assertEquals("ID: " + login.getAccount(), account.getText().toString());

        // Posting on the bus only queues delivery to the main thread; the idle below lets the tab
        // update.
        EventBus2.getDefault().post(new AccountInfoHolder(AccountInfo.getInstance().setNickName("小明")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小明", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void feedTabLoadsOnceAndPlaysOnlyWhileShown() throws Exception {
        TestSupport.signIn("13700000002");
        // Gives the server a file named lazy.mp4, so the post created next has a video to play.
        TestSupport.server().state().files.put("lazy.mp4", new byte[16]);
        // Creates one feed post through the API; blockingFirst waits until the server has accepted
        // it.
        NetworkClient.getInstance().create(CircleApi.class)
                .addCircleOfFriends(null, "lazy.mp4", null, "2", null, 1000, 720, 1280).blockingFirst();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Requests are counted from this index, so only those made after the home screen was set
        // up are included.
        int before = TestSupport.server().requests.size();
        openTab(home, R.id.rb_dynamic);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Waits until the single row is bound and its video view has a player, which happens after
        // the page request returns.
        TestSupport.waitFor(() -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.player_view) != null
                && ((DynamicVideoView) list.getChildAt(0).findViewById(R.id.player_view)).getPlayer() != null);
        DynamicVideoView player = list.getChildAt(0).findViewById(R.id.player_view);
        // Advances the main looper's clock, so play and pause calls posted with a delay get to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(player.getPlayer().getPlayWhenReady());

        openTab(home, R.id.rb_my);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(player.getPlayer().getPlayWhenReady());

        openTab(home, R.id.rb_dynamic);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(player.getPlayer().getPlayWhenReady());
        // Counts first-page requests since the home screen opened; opening the feed tab a second
        // time must not fetch it again.
        long firstPages = TestSupport.server().requests.subList(before, TestSupport.server().requests.size()).stream()
                .filter(r -> r.getPath().startsWith("/circleOfFriendsController/getCircleOfFriendsList")).count();
        assertEquals(1, firstPages);
    }
}
