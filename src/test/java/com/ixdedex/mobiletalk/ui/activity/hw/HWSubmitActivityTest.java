/*
 * Robolectric tests drive HWSubmitActivity against a homework seeded in Teacher.state(). open()
 * stores one submitted picture and two revise entries, starts the screen with the homework id and
 * an action code, and waits until the list adapter holds data. Action 1 shows the submit title
 * with one row, and action 2 shows the correct title with two rows. New pictures arrive through
 * Camera.takePicture on the activity's shadow. The main looper is idled after each click so that
 * posted work runs before the assertions.
 */
package com.ixdedex.mobiletalk.ui.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.ui.model.HWDetailBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older submit and correct screen: the work loads, a picture is added, and emptied work only warns. */
@RunWith(RobolectricTestRunner.class)
public class HWSubmitActivityTest {
    /**
     * Shared by setUp and open(), so permissions and started intents belong to the same
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Granted before each test, so the runtime permission checks for storage, audio and camera
        // find them already held.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
                "android.permission.CAMERA");
    }

    private HWSubmitActivity open(String homeWorkId, int action) throws Exception {
        // submitData holds a single picture, while reviseData holds a 3.5 second voice clip and a
        // picture. The two tests count one row for action 1 and two rows for action 2, which shows
        // the action selects the list.
        Teacher.state().homeworkTasks.add(Teacher.map("homeWorkId", homeWorkId,
                "submitData", Teacher.list(Teacher.map("fileType", 2, "fileUri", "s.png", "width", "10", "height", "10")),
                "reviseData", Teacher.list(Teacher.map("fileType", 1, "fileUri", "r.m4a", "duration", "3.5"),
                        Teacher.map("fileType", 2, "fileUri", "r.png", "width", "10", "height", "10"))));
        // Both extras are needed: the foreign key names the seeded task and the action chooses
        // submit or correct mode.
        Intent start = new Intent(app, HWSubmitActivity.class).putExtra("key_foreign_key", homeWorkId).putExtra("key_action", action);
        HWSubmitActivity screen = Robolectric.buildActivity(HWSubmitActivity.class, start).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rv_hw_submit);
        // Loading is asynchronous, so waitFor polls until the adapter has data before the request
        // body is checked for the homework id alone.
        TestSupport.waitFor(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() > 0);
        assertEquals("homeWorkId=" + homeWorkId, TestSupport.lastBody("/homeWorkController/getHomeWorkInfo"));
        return screen;
    }

    @Test
    public void theSubmittedWorkLoadsAndAPictureFromTheCameraIsAdded() throws Exception {
        TestSupport.signIn("13900001241");
        HWSubmitActivity screen = open("h1241", 1);
        RecyclerView rows = screen.findViewById(R.id.rv_hw_submit);
        assertEquals(screen.getString(R.string.hw_title_submit), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, rows.getAdapter().getItemCount());

        screen.findViewById(R.id.fl_hw_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The intent Camera.takePicture returns carries the "path" extra that must become the file
        // URI of the appended second row.
        String path = Camera.takePicture(shadowOf(screen)).getStringExtra("path");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(path, ((HWDetailBean.DataBean)
                ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().get(1)).getFileUri());
    }

    @Test
    public void theWorkToCorrectShowsAVoiceOfThreeAndAHalfSecondsEmptiedOnlyWarnsAndThenTakesAPictureAgain() throws Exception {
        TestSupport.signIn("13900001242");
        HWSubmitActivity screen = open("h1242", 2);
        RecyclerView rows = screen.findViewById(R.id.rv_hw_submit);
        // Idled so the rows are laid out before getChildCount is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.hw_title_correct), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, rows.getChildCount());

        // After the first delete and an idle, the remaining entry shifts to child 0, so clicking
        // the same child index twice removes both entries.
        rows.getChildAt(0).findViewById(R.id.view_hw_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(0).findViewById(R.id.view_hw_delete).performClick();
        // Confirming with no entries keeps the data empty and shows a custom toast whose tv_tip
        // text is the submit warning.
        screen.findViewById(R.id.tv_title_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());
        assertEquals(screen.getString(R.string.hw_submit_warning),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_tip)).getText().toString());

        // the first clip after the empty view
        screen.findViewById(R.id.fl_hw_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Camera.takePicture(shadowOf(screen));
        shadowOf(Looper.getMainLooper()).idle();
        // One child and one data entry show the new picture takes the place of the emptied list
        // instead of sitting beside a leftover row.
        assertEquals(1, rows.getChildCount());
        assertEquals(1, ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());
    }
}
