/*
 * Tests for the class-activity screens, run against the local test server. Each test seeds the
 * server's state directly under its lock, starts a screen through its static entry point, and
 * builds it from the intent that was recorded. Every test first calls joinClass, which signs in
 * and stores the account in the shared me field used in later assertions. The assertions tie
 * activity type 1 to 报名 and type 2 to 投票, and state 1 to 进行中 and state 3 to 已结束. State 2 shows
 * 活动已取消, and state 0 is left out of the list and closes the sign-up screen.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdedex.localserver.ServerState;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.ui.model.LoginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class activities a teacher published to a class group (put into the server's state, as the
 * teacher's client would): the group's list, signing up and cancelling, voting, and who took part.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassActivitiesTest {

    /**
     * Account of the most recent joinClass; each call overwrites it.
     */
    private static String me;

    /** Signs in and puts the account and a classmate into a class group. */
    private static void joinClass(String phone, String groupNum) throws Exception {
        LoginModel login = TestSupport.signIn(phone);
        me = login.getAccount();
        ServerState state = TestSupport.server().state();
        // The server's threads read this state too, so changes are made while holding its lock.
        synchronized (state) {
            // Every member maps to an empty string. The group ends up with exactly two members:
            // this account and a classmate signed up as "m" plus the phone number.
            Map<String, String> members = new HashMap<>();
            members.put(me, "");
            members.put(state.addUser("m" + phone, "", "同学").get("account").toString(), "");
            state.members.put(groupNum, members);
        }
    }

    private static void addActivity(String id, String groupNum, int type, int activityState, int voteNum) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("activityId", id);
        a.put("groupNum", groupNum);
        a.put("activityType", type);
        a.put("activityState", activityState);
        a.put("activityName", "活动" + id);
        // A deadline one hour past now, stored as a millisecond string.
        a.put("limitDate", String.valueOf(System.currentTimeMillis() + 3600 * 1000L));
        a.put("startDate", "");
        a.put("address", "操场");
        a.put("activityIntro", "介绍");
        a.put("activityPhoto", "photo-" + id);
        // Maximum number of options one voter may choose, e.g. 2 lets two of the three options
        // below be checked.
        a.put("voteNum", voteNum);
        List<Map<String, Object>> options = new ArrayList<>();
        // Every activity gets the same three options, with ids 7, 8 and 9.
        for (int voteId : new int[]{7, 8, 9}) {
            Map<String, Object> option = new LinkedHashMap<>();
            option.put("voteID", voteId);
            option.put("voteName", "候选" + voteId);
            option.put("portraitUri", "");
            options.add(option);
        }
        a.put("voteMember2", options);
        ServerState state = TestSupport.server().state();
        synchronized (state) {
            state.activities.add(a);
        }
    }

    /** Builds the screen a call like ActivitiesSignUpActivity.start(context, id) asked for. */
    private static <T extends Activity> T open(Class<T> screen) {
        // The static entry points start from the application context, so the intent is read from
        // the application's shadow. The assertion catches any other screen that was started first.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T openFrom(Activity caller, Class<T> screen) {
        // Screens opened from inside another screen are recorded on that screen's own shadow.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A tap on a grid row, then the frame in which the grid shows it. */
    private static void tap(RecyclerView grid, int row) {
        grid.getChildAt(row).performClick();
        // 100 ms of looper time lets the grid rebind after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static boolean checked(RecyclerView grid, int row) {
        return ((CheckBox) grid.getChildAt(row).findViewById(R.id.cb_select)).isChecked();
    }

    private static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_tip)).getText().toString();
    }

    /** The participants screen that a count opens: its title, the names listed, and that each took part in the last minutes. */
    private static void assertParticipants(Activity caller, String title, String... names) throws Exception {
        // The participant list loads asynchronously, so the row count is awaited before rows are
        // read.
        ClassActivitiesJoinActivity join = openFrom(caller, ClassActivitiesJoinActivity.class);
        assertEquals(title, text(join, R.id.tv_title));
        RecyclerView list = join.findViewById(R.id.rv_join);
        TestSupport.waitFor(() -> list.getChildCount() == names.length);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
            String time = ((TextView) list.getChildAt(i).findViewById(R.id.tv_msg)).getText().toString();
            // Times show only to the minute, so each must lie within five minutes (300000 ms) of
            // now rather than match exactly.
            assertTrue(time, Math.abs(new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(time).getTime() - System.currentTimeMillis()) < 300_000);
        }
    }

    @Test
    public void theGroupsActivitiesAreListedAndEachOpensItsScreen() throws Exception {
        joinClass("13900001151", "G1151");
        addActivity("A1151", "G1151", 1, 1, 0);
        addActivity("A1152", "G1151", 2, 3, 1);
        addActivity("A1153", "G1151", 1, 0, 0);
        addActivity("A1154", "G9999", 1, 1, 0);
        ClassActivitiesActivity.start(RuntimeEnvironment.getApplication(), "G1151");
        ClassActivitiesActivity screen = open(ClassActivitiesActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_activity);
        // Only two rows are expected: A1153 has state 0 and A1154 belongs to another group.
        TestSupport.waitFor(() -> list.getChildCount() == 2);

        View signUp = list.getChildAt(0);
        View vote = list.getChildAt(1);
        assertEquals("活动A1151", ((TextView) signUp.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("报名", ((TextView) signUp.findViewById(R.id.tv_category)).getText().toString());
        assertEquals("进行中", ((TextView) signUp.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("投票", ((TextView) vote.findViewById(R.id.tv_category)).getText().toString());
        assertEquals("已结束", ((TextView) vote.findViewById(R.id.tv_status)).getText().toString());
        signUp.performClick();
        // The sign-up row opens a screen carrying its activityId.
        assertEquals("A1151", shadowOf(screen).getNextStartedActivity().getStringExtra("activityId"));
        vote.performClick();
        Intent votes = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivitiesVoteActivity.class.getName(), votes.getComponent().getClassName());
        assertEquals("A1152", votes.getStringExtra("activityId"));

        // a class of the same members whose only activity is deleted
        addActivity("A1161", "G1152", 1, 0, 0);
        // The new group shares the same members map object as G1151.
        TestSupport.server().state().members.put("G1152", TestSupport.server().state().members.get("G1151"));
        ClassActivitiesActivity.start(RuntimeEnvironment.getApplication(), "G1152");
        ClassActivitiesActivity none = open(ClassActivitiesActivity.class);
        TestSupport.waitFor(() -> none.findViewById(R.id.rlyt_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void signingUpAndCancellingUpdateTheCountsAndTheParticipants() throws Exception {
        joinClass("13900001152", "G1155");
        addActivity("A1155", "G1155", 1, 1, 0);
        ActivitiesSignUpActivity.start(RuntimeEnvironment.getApplication(), "A1155");
        ActivitiesSignUpActivity screen = open(ActivitiesSignUpActivity.class);
        TestSupport.waitFor(() -> "活动A1155".equals(text(screen, R.id.tv_name)));
        assertEquals("报名", text(screen, R.id.tv_sign));
        // The count reads signed-up over the two class members.
        assertEquals("报名人数: 0/2", text(screen, R.id.tv_num));
        assertEquals("活动地址: 操场", text(screen, R.id.tv_address));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_time_on).getVisibility());

        screen.findViewById(R.id.tv_sign).performClick();
        TestSupport.waitFor(() -> "取消报名".equals(text(screen, R.id.tv_sign)));
        assertEquals("报名人数: 1/2", text(screen, R.id.tv_num));
        assertEquals("已有1人报名", text(screen, R.id.tv_num_sign));
        // The sign-up is checked on the server, keyed by this account, not just on screen.
        assertTrue(TestSupport.server().state().activityJoins.get("A1155").containsKey(me));
        screen.findViewById(R.id.tv_num_sign).performClick();
        // The single participant is this account's nickname as stored on the server.
        assertParticipants(screen, "报名人数", TestSupport.server().state().users.get(me).get("nickName").toString());

        screen.findViewById(R.id.tv_sign).performClick();
        TestSupport.waitFor(() -> "报名".equals(text(screen, R.id.tv_sign)));
        assertEquals("报名人数: 0/2", text(screen, R.id.tv_num));
        assertEquals("已有0人报名", text(screen, R.id.tv_num_sign));
        // Cancelling leaves an empty join map for the activity, not a missing one.
        assertTrue(TestSupport.server().state().activityJoins.get("A1155").isEmpty());
    }

    @Test
    public void aCancelledActivityTakesNoSignUpAndADeletedOneCloses() throws Exception {
        joinClass("13900001153", "G1156");
        addActivity("A1156", "G1156", 1, 2, 0);
        addActivity("A1157", "G1156", 1, 0, 0);
        ActivitiesSignUpActivity.start(RuntimeEnvironment.getApplication(), "A1156");
        ActivitiesSignUpActivity cancelled = open(ActivitiesSignUpActivity.class);
        TestSupport.waitFor(() -> "活动已取消".equals(text(cancelled, R.id.tv_sign)));
        cancelled.findViewById(R.id.tv_sign).performClick();
        // No addActivity request names A1156. The body is cloned so reading it leaves the recorded
        // request unchanged.
        assertTrue(TestSupport.server().requests.stream().noneMatch(r -> r.getPath().contains("addActivity")
                && r.getBody().clone().readUtf8().contains("A1156")));

        Thread.sleep(1501);
        ActivitiesSignUpActivity.start(RuntimeEnvironment.getApplication(), "A1157");
        ActivitiesSignUpActivity deleted = open(ActivitiesSignUpActivity.class);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        // A state-0 activity shows this toast.
        assertEquals("活动已删除!", latestToast());
        // The screen stays open until another 1500 ms of looper time has run, then finishes.
        assertFalse(deleted.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(deleted.isFinishing());
    }

    @Test
    public void tapsOnAnActivityWhoseLoadFailedDoNothing() throws Exception {
        joinClass("13900001156", "G1162");
        // activities the server does not know
        ActivitiesSignUpActivity.start(RuntimeEnvironment.getApplication(), "A1162");
        ActivitiesSignUpActivity[] signUp = new ActivitiesSignUpActivity[1];
        // nextToast returns the text of the toast raised while the screen is built.
        assertEquals("活动不存在", TestSupport.nextToast(() -> signUp[0] = open(ActivitiesSignUpActivity.class)));
        signUp[0].findViewById(R.id.tv_sign).performClick();
        signUp[0].findViewById(R.id.tv_num_sign).performClick();
        ActivitiesVoteActivity.launch(RuntimeEnvironment.getApplication(), "A1163");
        ActivitiesVoteActivity[] vote = new ActivitiesVoteActivity[1];
        assertEquals("活动不存在", TestSupport.nextToast(() -> vote[0] = open(ActivitiesVoteActivity.class)));
        vote[0].findViewById(R.id.tv_vote).performClick();
        vote[0].findViewById(R.id.tv_num_vote).performClick();

        shadowOf(Looper.getMainLooper()).idle();
        // After a failed load, neither tap starts a screen or sends a request that names these
        // ids.
        assertNull(shadowOf(signUp[0]).getNextStartedActivity());
        assertNull(shadowOf(vote[0]).getNextStartedActivity());
        assertTrue(TestSupport.server().requests.stream().noneMatch(r -> r.getPath().matches(".*(addActivity|voteEvent).*")
                && r.getBody().clone().readUtf8().matches(".*A116[23].*")));
    }

    @Test
    public void votesAreCastUpToTheAllowedNumberThenCountsAndVotersShow() throws Exception {
        joinClass("13900001154", "G1158");
        addActivity("A1158", "G1158", 2, 1, 2);
        ActivitiesVoteActivity.launch(RuntimeEnvironment.getApplication(), "A1158");
        ActivitiesVoteActivity screen = open(ActivitiesVoteActivity.class);
        RecyclerView grid = screen.findViewById(R.id.rv_vote);
        // The grid shows the three options 7, 8 and 9.
        TestSupport.waitFor(() -> grid.getChildCount() == 3);

        Thread.sleep(1501);
        screen.findViewById(R.id.tv_vote).performClick();
        // Submitting with nothing checked only raises this toast.
        assertEquals("请选择投票人!", latestToast());
        for (int row = 0; row < 3; row++) {
            tap(grid, row);
        }
        // With a limit of 2, the third tap leaves row 2 unchecked while the first two stay
        // checked.
        assertTrue(checked(grid, 0) && checked(grid, 1));
        assertFalse(checked(grid, 2));

        screen.findViewById(R.id.tv_vote).performClick();
        // A successful vote hides the submit button.
        TestSupport.waitFor(() -> screen.findViewById(R.id.tv_vote).getVisibility() == View.GONE);
        // The server stores the chosen option ids as strings, in row order.
        assertEquals(Arrays.asList("7", "8"), TestSupport.server().state().activityVotes.get("A1158").get(me));
        assertEquals("已有1人投票", text(screen, R.id.tv_num_vote));
        // Each chosen option now has one vote, and the option not chosen has none.
        assertEquals("1票", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
        assertEquals("0票", ((TextView) grid.getChildAt(2).findViewById(R.id.tv_count)).getText().toString());
        assertTrue(checked(grid, 0) && checked(grid, 1));
        screen.findViewById(R.id.tv_num_vote).performClick();
        assertParticipants(screen, "投票人数", TestSupport.server().state().users.get(me).get("nickName").toString());
    }

    @Test
    public void aSingleVoteMovesAndEarlierVotesShowChecked() throws Exception {
        joinClass("13900001155", "G1159");
        addActivity("A1159", "G1159", 2, 1, 1);
        addActivity("A1160", "G1159", 2, 3, 3);
        ActivitiesVoteActivity.launch(RuntimeEnvironment.getApplication(), "A1159");
        ActivitiesVoteActivity single = open(ActivitiesVoteActivity.class);
        RecyclerView grid = single.findViewById(R.id.rv_vote);
        TestSupport.waitFor(() -> grid.getChildCount() == 3);
        tap(grid, 0);
        // With a limit of 1, a second tap moves the single check from row 0 to row 1.
        tap(grid, 1);
        assertFalse(checked(grid, 0));
        assertTrue(checked(grid, 1));
        single.findViewById(R.id.tv_vote).performClick();
        TestSupport.waitFor(() -> TestSupport.server().state().activityVotes.get("A1159").containsKey(me));
        // Only the option id of the moved choice, 8, is recorded.
        assertEquals(Arrays.asList("8"), TestSupport.server().state().activityVotes.get("A1159").get(me));

        // A vote the server recorded with an empty entry among the chosen ids ("7,,9").
        ServerState state = TestSupport.server().state();
        synchronized (state) {
            // Both maps are replaced so the only vote on A1160 is the one set below.
            state.activityJoins.put("A1160", new LinkedHashMap<>());
            state.activityVotes.put("A1160", new LinkedHashMap<>());
            state.activityVotes.get("A1160").put(me, Arrays.asList("7", "", "9"));
        }
        ActivitiesVoteActivity.launch(RuntimeEnvironment.getApplication(), "A1160");
        ActivitiesVoteActivity ended = open(ActivitiesVoteActivity.class);
        RecyclerView votes = ended.findViewById(R.id.rv_vote);
        TestSupport.waitFor(() -> votes.getChildCount() == 3);
        // State 3 turns the submit button into this label.
        assertEquals("投票已结束", text(ended, R.id.tv_vote));
        // The empty entry matches no option, so only ids 7 and 9 (rows 0 and 2) show as checked.
        assertTrue(checked(votes, 0) && checked(votes, 2));
        assertFalse(checked(votes, 1));
    }
}
