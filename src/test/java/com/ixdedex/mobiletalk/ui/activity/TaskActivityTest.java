/*
 * Tests the task list and task detail screens against tasks placed straight into the local
 * server's state. The list is opened through TaskActivity.start for either the signed-in account
 * or a friend's. Own tasks can be opened or deleted by swiping a row to reveal its menu, while a
 * friend's tasks are read-only. On the detail screen an overdue task can be completed or failed,
 * and the points total shown afterwards is checked. Tests keep the task maps they add, so they can
 * check how the server changed those same objects.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.localserver.ServerState;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tasks that a parent set for an account (put into the server's state, as the parent's app would),
 * listed from the My tab (own, TaskActivity.start with the own account) or from a friend's card
 * (another account), and settled on the detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    /**
     * One hour in milliseconds, used to put a task's time one hour before or after now.
     */
    private static final long HOUR = 3600 * 1000L;

    /**
     * Every task is worth 5 points. It is added while holding the state's lock, which the tests
     * also use to hold back server replies, and the same map is returned so later status changes
     * on the server can be seen in it.
     */
    private static Map<String, Object> addTask(int taskId, String account, String name, int status, long time) {
        Map<String, Object> task = new LinkedHashMap<>();
        task.put("taskId", taskId);
        task.put("account", account);
        task.put("taskName", name);
        task.put("taskStatus", status);
        task.put("taskTime", time);
        task.put("integral", 5);
        ServerState state = TestSupport.server().state();
        synchronized (state) {
            state.tasks.add(task);
        }
        return task;
    }

    private static RecyclerView openList(String account) throws InterruptedException {
        TaskActivity.start(RuntimeEnvironment.getApplication(), account);
        // `start` is given the application, so the intent it starts is read back from the
        // application's shadow and used to build the activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RecyclerView list = Robolectric.buildActivity(TaskActivity.class, intent).setup().get().findViewById(R.id.rv_task);
        // Rows load asynchronously, so the helper returns only once at least one row is attached.
        // A list with no tasks would therefore make this wait fail.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private static TaskDetailActivity openDetail(int taskId) {
        TaskDetailActivity.start(RuntimeEnvironment.getApplication(), taskId);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Unlike `openList` this does not wait: the callers wait for the field they need.
        return Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
    }

    /** Taps a row's own view, which the swipe layout wraps. */
    private static void tapRow(View row) {
        ((ViewGroup) row.findViewById(R.id.swipe_content)).getChildAt(0).performClick();
    }

    /** A finger dragged leftwards across a row; the menu then slides open as frames are drawn. */
    private static void swipeLeft(RecyclerView list, View row) {
        // The finger goes down at x=300 and moves to 280, 260 and so on down to 100, which is 10
        // moves at event times t+20 to t+200. It lifts at x=100 at t+220, so the drag is 200
        // pixels leftwards in 220 ms.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int x = 280; x >= 100; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, y, 0));
        // A second of looper time runs the menu's scroll callbacks, and drawing into an off-screen
        // bitmap gives it the frames it advances on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void ownTasksAreListedOpenedAndDeletedBySwiping() throws Exception {
        String me = TestSupport.signIn("13900001131").getAccount();
        // One task is an hour overdue and one is due in an hour. The second is listed in row 1
        // with its time shown.
        addTask(1311, me, "刷牙", 3, System.currentTimeMillis() - HOUR);
        Map<String, Object> second = addTask(1312, me, "读书", 3, System.currentTimeMillis() + HOUR);
        SwipeMenuRecyclerView list = (SwipeMenuRecyclerView) openList(me);
        TaskActivity screen = (TaskActivity) list.getContext();
        assertEquals(2, list.getChildCount());
        assertEquals("读书", text(list.getChildAt(1), R.id.tv_name));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tv_time).getVisibility());

        tapRow(list.getChildAt(0));
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1311, detail.getIntExtra("taskId", 0));

        swipeLeft(list, list.getChildAt(0));
        ViewGroup rightMenu = list.getChildAt(0).findViewById(R.id.swipe_right);
        // The first child of the right menu is the delete item. Deleting task 1311 must leave the
        // server with only the other task for this account, and it must be the very map that was
        // added.
        rightMenu.getChildAt(0).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("taskId=1311", TestSupport.lastBody("/taskController/deleteTaskById"));
        assertEquals(1, TestSupport.server().state().tasks.stream().filter(t -> me.equals(t.get("account"))).count());
        assertEquals(second, TestSupport.server().state().tasks.stream().filter(t -> me.equals(t.get("account"))).findFirst().get());
    }

    @Test
    public void twoRowsDeletedBeforeEitherReplyRemoveTheirOwnTasks() throws Exception {
        String me = TestSupport.signIn("13900001136").getAccount();
        addTask(1361, me, "洗碗", 3, System.currentTimeMillis() + HOUR);
        addTask(1362, me, "叠被", 3, System.currentTimeMillis() + HOUR);
        addTask(1363, me, "练琴", 3, System.currentTimeMillis() + HOUR);
        SwipeMenuRecyclerView list = (SwipeMenuRecyclerView) openList(me);
        assertEquals(3, list.getChildCount());
        swipeLeft(list, list.getChildAt(0));
        ServerState state = TestSupport.server().state();
        // Holding the lock keeps the server from replying to the first delete.
        synchronized (state) { // the server answers the first delete only once the second row's menu is open
            ((ViewGroup) list.getChildAt(0).findViewById(R.id.swipe_right)).getChildAt(0).performClick();
            swipeLeft(list, list.getChildAt(1)); // closes the first row's menu
            swipeLeft(list, list.getChildAt(1));
        }
        ((ViewGroup) list.getChildAt(1).findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        // After the lock is released, both deletes are in flight. Only the third task may remain,
        // so each reply must remove the row it was sent for even though the rows above it have
        // shifted.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("练琴", text(list.getChildAt(0), R.id.tv_name));
    }

    @Test
    public void aFriendsTasksAreShownWithoutTimesAndCannotBeOpenedOrDeletedAndNoTasksShowTheEmptyView() throws Exception {
        String child = TestSupport.signIn("13900001132").getAccount();
        // The task belongs to the first account. The second sign-in then becomes the viewer and is
        // made a friend of the first under the state lock.
        addTask(1321, child, "跳绳", 3, System.currentTimeMillis());
        String me = TestSupport.signIn("13900001133").getAccount();
        ServerState state = TestSupport.server().state();
        synchronized (state) {
            state.befriend(me, child);
        }
        SwipeMenuRecyclerView list = (SwipeMenuRecyclerView) openList(child);

        assertEquals("account=" + child, TestSupport.server().lastRequest("/taskController/getOtherUserTaskList")
                .getRequestUrl().query());
        assertEquals("跳绳", text(list.getChildAt(0), R.id.tv_name));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_time).getVisibility());
        tapRow(list.getChildAt(0));
        assertNull(shadowOf((TaskActivity) list.getContext()).getNextStartedActivity());
        // A friend's row hides its time, starts nothing when tapped and has no items in its swipe
        // menu.
        assertEquals(0, ((ViewGroup) list.getChildAt(0).findViewById(R.id.swipe_right)).getChildCount());

        TaskActivity.start(RuntimeEnvironment.getApplication(), me);
        TaskActivity none = Robolectric.buildActivity(TaskActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The viewer's own account has no tasks, so the list shows the empty view instead of rows.
        TestSupport.waitFor(() -> none.findViewById(R.id.rlyt_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void completingADueTaskShowsTheNewPointsTotal() throws Exception {
        String me = TestSupport.signIn("13900001134").getAccount();
        Map<String, Object> task = addTask(1341, me, "扫地", 3, System.currentTimeMillis() - HOUR);
        // The user starts with 10 points, so completing this 5-point task should show 15.
        TestSupport.server().state().users.get(me).put("integral", 10);
        TaskDetailActivity detail = openDetail(1341);
        TestSupport.waitFor(() -> "扫地".equals(text(detail.getWindow().getDecorView(), R.id.tv_content)));
        // The fail button is visible because the task time has passed.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_fail).getVisibility());

        detail.findViewById(R.id.tv_complete).performClick();

        TestSupport.waitFor(() -> detail.findViewById(R.id.rlyt_succ).getVisibility() == View.VISIBLE);
        assertEquals("总积分:15", text(detail.getWindow().getDecorView(), R.id.tv_integral));
        assertEquals("taskStatus=2&taskId=1341", TestSupport.lastBody("/taskController/updateTaskStatus"));
        // The server changed the same map the test added, setting the status to 2 for completed.
        assertEquals(2, task.get("taskStatus"));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_complete).getVisibility());
        assertEquals(R.mipmap.task_succ, shadowOf(((ImageView) detail.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId());
        detail.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.rlyt_succ).getVisibility());
    }

    @Test
    public void failingKeepsThePointsAndATaskNotYetDueCannotBeSettled() throws Exception {
        String me = TestSupport.signIn("13900001135").getAccount();
        Map<String, Object> task = addTask(1351, me, "浇花", 3, System.currentTimeMillis() - HOUR);
        addTask(1352, me, "晚睡", 3, System.currentTimeMillis() + HOUR);
        TaskDetailActivity detail = openDetail(1351);
        TestSupport.waitFor(() -> detail.findViewById(R.id.tv_fail).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.tv_fail).performClick();
        TestSupport.waitFor(() -> detail.findViewById(R.id.rlyt_succ).getVisibility() == View.VISIBLE);
        // Failing adds no points and sets status 1. This user has no points set, so the total
        // shown is 0.
        assertEquals("总积分:0", text(detail.getWindow().getDecorView(), R.id.tv_integral));
        assertEquals(1, task.get("taskStatus"));
        assertEquals(R.mipmap.task_fail, shadowOf(((ImageView) detail.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId());

        TaskDetailActivity early = openDetail(1352);
        TestSupport.waitFor(() -> "晚睡".equals(text(early.getWindow().getDecorView(), R.id.tv_content)));
        // A task due in an hour shows neither the complete button nor a status image, so it cannot
        // be settled yet.
        assertFalse(early.findViewById(R.id.tv_complete).getVisibility() == View.VISIBLE);
        assertFalse(early.findViewById(R.id.iv_status).getVisibility() == View.VISIBLE);
    }
}
