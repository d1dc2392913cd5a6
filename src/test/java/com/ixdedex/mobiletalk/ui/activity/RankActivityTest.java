/*
 * Seeds the local server with points for the signed-in account and three friends, then opens the
 * ranking screen and checks its header and its list. The account has 10 points and the friends
 * have 30, 5 and 0. Sorted by points, highest first, that gives friend 0, the account, friend 1,
 * friend 2, so the header shows rank 2. Only the first three rows show the iv_rank image. The
 * fourth row hides the image and shows its rank, 4, as text.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdedex.localserver.ServerState;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.ui.model.LoginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The points ranking among the account and its friends (opened from the My tab's stv_rank, no extras). */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void friendsAreRankedByPointsAndTheHeaderShowsTheOwnRank() throws Exception {
        LoginModel me = TestSupport.signIn("13900001141");
        ServerState state = TestSupport.server().state();
        synchronized (state) {
            state.users.get(me.getAccount()).put("integral", 10);
            String[] friends = {"f1141a", "f1141b", "f1141c"};
            int[] points = {30, 5, 0};
            for (int i = 0; i < friends.length; i++) {
                state.addUser(friends[i], "", "友" + i).put("integral", points[i]);
                state.befriend(me.getAccount(), friends[i]);
            }
        }
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        RecyclerView list = rank.findViewById(R.id.rv_rank);
        // Four rows: the three friends plus the account itself.
        TestSupport.waitFor(() -> list.getChildCount() == 4);

        // findViewById on the decor view returns the first match in the tree. The test expects
        // that match to be the header's copy of these ids rather than a list row's.
        View header = rank.getWindow().getDecorView();
        assertEquals("2", text(header, R.id.tv_rank));
        assertEquals(me.getNickName(), text(header, R.id.tv_name));
        assertEquals("10", text(header, R.id.tv_integration));
        String[] names = {"友0", me.getNickName(), "友1", "友2"};
        String[] points = {"30", "10", "5", "0"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], text(list.getChildAt(i), R.id.tv_name));
            assertEquals(points[i], text(list.getChildAt(i), R.id.tv_integration));
            assertEquals(i < 3 ? View.VISIBLE : View.INVISIBLE, list.getChildAt(i).findViewById(R.id.iv_rank).getVisibility());
        }
        assertEquals("4", text(list.getChildAt(3), R.id.tv_rank));

        // The back button finishes the screen.
        rank.findViewById(R.id.iv_back).performClick();
        assertTrue(rank.isFinishing());
    }
}
