/*
 * One Robolectric test seeds a synopsis map for homework h1231 and opens HWSynopsisActivity with
 * the group id, homework id and execute time. Once the submit-count text fills in, it checks the
 * request body, the title, task name, time and count texts, and the view-detail and submit
 * controls. It then checks that tapping the first picture opens PhotoPreviewActivity with the
 * built image URL. Finally it changes the stored map and posts an IndexHolder on EventBus2, so the
 * updated count can only appear through a second fetch.
 */
package com.ixdedex.mobiletalk.ui.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdedex.core.bus.EventBus2;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.ui.activity.PhotoPreviewActivity;
import com.ixdedex.mobiletalk.ui.cache.IndexHolder;
import com.ixdedex.mobiletalk.util.ImageUrls;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older homework overview: the task, its pictures and who submitted; a submit elsewhere refreshes the count. */
@RunWith(RobolectricTestRunner.class)
public class HWSynopsisActivityTest {

    @Test
    public void theOverviewShowsTheTaskItsPicturesAndTheSubmitCountThatASubmitRefreshes() throws Exception {
        TestSupport.signIn("13900001231");
        // portraitUri is a JSON array string whose single image becomes the first picture row;
        // submitCount 3 is the number the count text must carry.
        Map<String, Object> synopsis = Teacher.map("taskTime", Teacher.EXECUTE_TIME, "taskName", "读课文", "taskInfo", "读三遍",
                "portraitUri", "[{\"width\":10,\"height\":10,\"image\":\"p1231.png\"}]", "groupName", "三年级二班",
                "pNickName", "王老师", "executeTime", "14:30", "submitCount", 3, "homeWorkStatus", 1, "canSubmit", 1, "needRevise", 0);
        Teacher.state().homeworkTasks.add(Teacher.map("homeWorkId", "h1231", "taskGroupId", "g1231", "synopsis", synopsis));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HWSynopsisActivity.class).putExtra("key_group_id", "g1231").putExtra("key_home_work_id", "h1231")
                .putExtra("key_task_execute_time", Teacher.EXECUTE_TIME);
        HWSynopsisActivity overview = Robolectric.buildActivity(HWSynopsisActivity.class, start).setup().get();
        TextView count = overview.findViewById(R.id.tv_submit_status);
        // The fetch is asynchronous, and a non-empty count text is taken as the sign that the
        // synopsis has been applied.
        TestSupport.waitFor(() -> count.getText().length() > 0);

        assertEquals("taskGroupId=g1231&homeWorkId=h1231&taskExecuteTime=" + Teacher.EXECUTE_TIME,
                TestSupport.lastBody("/homeWorkController/getHomeWorkTaskInfoBy"));
        assertEquals("3月05日作业", ((TextView) overview.findViewById(R.id.title_synopsis).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("读课文", ((TextView) overview.findViewById(R.id.tv_hw_title)).getText().toString());
        assertEquals("03/05 14:30", ((TextView) overview.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("已有3人提交作业", count.getText().toString());
        assertEquals(View.VISIBLE, overview.findViewById(R.id.tv_hw_view_detail).getVisibility());
        assertEquals(overview.getString(R.string.hw_submit_confirm), ((TextView) overview.findViewById(R.id.tv_hw_submit)).getText().toString());
        RecyclerView pictures = overview.findViewById(R.id.rv_infos);
        // Idled so the picture rows are laid out before child 0 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        pictures.getChildAt(0).performClick();
        Intent preview = shadowOf(overview).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(ImageUrls.buildImageUrl("p1231.png"), preview.getStringExtra("url"));

        // The same map object is still held in Teacher.state(), so changing it here makes a
        // refetch return 4 without seeding again.
        synopsis.put("submitCount", 4);
        EventBus2.getDefault().post(new IndexHolder(1));
        // The refresh runs asynchronously after the post, so the test polls for the text with 4 in
        // place of 3.
        TestSupport.waitFor(() -> count.getText().toString().equals("已有4人提交作业"));
    }
}
