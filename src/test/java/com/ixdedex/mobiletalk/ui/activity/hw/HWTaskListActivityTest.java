/*
 * Tests the two ways into HWTaskListActivity. In the first, a signed-in child receives sixteen
 * tasks from a registered teacher and opens the list from the home screen's "my" tab. The test
 * checks the 15-per-page requests, the status texts, and which screen each row starts. In the
 * second, the signed-in account acts as the teacher: a homework chat message is stored in Realm,
 * and tapping its card in ChatActivity opens the list filtered to one group. myTab and status are
 * shared helpers, and HWWrongTopicActivityTest also uses myTab.
 */
package com.ixdedex.mobiletalk.ui.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.mobiletalk.manager.MessageSender;
import com.ixdedex.mobiletalk.ui.activity.ChatActivity;
import com.ixdedex.mobiletalk.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The homework lists: a child's own, page by page, and a class group's from the chat's homework message. */
@RunWith(RobolectricTestRunner.class)
public class HWTaskListActivityTest {

    /** The "my" tab of the home screen, as a signed-in user sees it. */
    static HomeActivity myTab() {
        // Built without an intent; clicking rb_my and idling leaves the "my" tab shown so its
        // entries can be clicked.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static String status(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers must make sure the row is bound first.
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_hw_status)).getText().toString();
    }

    @Test
    public void aChildsHomeworkComesPageByPageAndEachRowOpensItsScreen() throws Exception {
        String child = TestSupport.signIn("13900001201").getAccount();
        Teacher teacher = Teacher.register("13900001291");
        // The first task's id is kept to compare with the extra that row 0 passes on.
        int first = (Integer) teacher.publish(child, "g1201", "作业0", 0).get("homeworkVersion3Id");
        // The loop publishes tasks 1 to 15, making sixteen in total. Only task 1 gets 3 as the
        // last argument, and its row later shows the complete status and opens HWDetailActivity.
        // Row 0, published with 0, shows wait-submit and opens HWDescriptionActivity.
        for (int i = 1; i < 16; i++) {
            teacher.publish(child, "g1201", "作业" + i, i == 1 ? 3 : 0);
        }
        HomeActivity home = myTab();
        home.findViewById(R.id.stv_my_homework).performClick();
        Intent start = shadowOf(home).getNextStartedActivity();
        HWTaskListActivity list = Robolectric.buildActivity(HWTaskListActivity.class, start).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_my_homework);

        // The first page uses limit 15, so waiting for 15 rows means page one has arrived, and its
        // body has an empty subjectId.
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() >= 15);
        assertEquals("limit=15&curr=1&subjectId=", TestSupport.lastBody("/homeworkVersion3Controller/getHomeworkListForChildren"));
        assertEquals("03/05 14:30", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(list.getString(R.string.hw_task_wait_submit), status(rows, 0));
        assertEquals(list.getString(R.string.hw_task_complete), status(rows, 1));

        // Scrolling to position 15 reaches the end of page one and triggers the curr=2 request.
        // The wait also needs a bound holder, because position 15 holds the sixteenth task,
        // "作业15", counting from 作业0.
        rows.scrollToPosition(15);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() >= 16
                && TestSupport.lastBody("/homeworkVersion3Controller/getHomeworkListForChildren").contains("curr=2")
                && rows.findViewHolderForAdapterPosition(15) != null
                && rows.findViewHolderForAdapterPosition(15).itemView.findViewById(R.id.tv_name) != null);
        assertEquals("作业15", ((TextView) rows.findViewHolderForAdapterPosition(15).itemView.findViewById(R.id.tv_name)).getText().toString());

        // Scrolling back and idling rebinds row 0 so its holder is not null when clicked.
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent description = shadowOf(list).getNextStartedActivity();
        assertEquals(HWDescriptionActivity.class.getName(), description.getComponent().getClassName());
        assertEquals(first, description.getIntExtra("key_homework_id", 0));
        assertEquals("g1201", description.getStringExtra("key_homework_group_id"));
        assertEquals(Teacher.EXECUTE_TIME, description.getLongExtra("key_homework_execute_time", 0));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(HWDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("作业1", detail.getStringExtra("key_title"));
    }

    @Test
    public void theHomeworkMessageOfAClassChatOpensTheGroupsHomework() throws Exception {
        // The signed-in account doubles as the publisher, so the tasks and the message's contact
        // all belong to the same account.
        Teacher teacher = new Teacher(TestSupport.signIn("13900001202").getAccount());
        Teacher.state().addUser("c1202", "13900001292", "小明");
        teacher.publish("c1202", "g1202", "古诗", 1);
        // Published to a different group, g1203, so the single row expected later shows the list
        // is filtered by the message's group.
        teacher.publish("c1202", "g1203", "其他班的作业", 0);
        ContactModel me = new ContactModel();
        me.setAccount(teacher.account);
        // Message type 1018 carries the homework JSON, and its homeworkGroupId g1202 is the value
        // the list request must send.
        ChatModel message = new ChatModel().setChatId("hw1202").setMsgType(1018).setTimestamp(System.currentTimeMillis())
                .setContact(me).setRoomNo(MessageSender.buildAccountKey("q1202"))
                .setMsg("{\"homeworkName\":\"古诗\",\"homeworkGroupId\":\"g1202\",\"subjectId\":1}");
        // The message is stored in Realm before the chat opens, so the chat list finds it when it
        // loads.
        RealmManager.getRealm().executeTransaction(realm -> realm.insertOrUpdate(message));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
                "android.permission.CAMERA");
        // start2 starts the chat from the application context, so the started intent is read from
        // the application's shadow, not an activity's.
        ChatActivity.start2(app, "三年级二班", 1, "q1202");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Both the list view and its first child may appear only after asynchronous work, so both
        // are polled.
        TestSupport.waitFor(() -> chat.findViewById(R.id.rv_chats) != null
                && ((RecyclerView) chat.findViewById(R.id.rv_chats)).getChildCount() > 0);
        RecyclerView messages = chat.findViewById(R.id.rv_chats);

        messages.getChildAt(0).findViewById(R.id.cv_cus).performClick();
        Intent start = shadowOf(chat).getNextStartedActivity();
        HWTaskListActivity list = Robolectric.buildActivity(HWTaskListActivity.class, start).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_my_homework);

        TestSupport.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null
                && rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name) != null);
        // Only the g1202 task comes back, and it shows the has-submit status.
        assertEquals("homeworkGroupId=g1202", TestSupport.lastBody("/homeworkVersion3Controller/getHomeworkListForPublisherByGroupId"));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(list.getString(R.string.hw_task_has_submit), status(rows, 0));
    }
}
