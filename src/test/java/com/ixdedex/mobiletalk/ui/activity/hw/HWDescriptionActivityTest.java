/*
 * A child answers a homework through HWTaskListActivity and HWDescriptionActivity, with the
 * teacher, homework and stored files set up through Teacher on the test server. The tests cover a
 * picture and a held voice take being uploaded and submitted, an empty submit that only warns, row
 * titles in an 18-item homework, a graded homework's detail, and the classmates list with rounded
 * avatars. open() goes from the list's first row to the description screen and waits for its
 * items. recordVoice() drives the bottom voice sheet. Microphone is installed as a Robolectric
 * shadow for every test, and Rx's computation scheduler is a manual clock per test.
 */
package com.ixdedex.mobiletalk.ui.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.ui.widget.BottomAudioRecordDialog;
import com.ixdedex.mobiletalk.ui.widget.Microphone;
import com.ixdedex.mobiletalk.ui.widget.RippleVoiceView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A child answers a homework with a picture and a voice clip, and submits it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Microphone.class)
public class HWDescriptionActivityTest {
    /**
     * Set as Rx's computation scheduler in setUp(). recordVoice() advances it.
     */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Kept so the first test can watch the list row change after submitting.
     */
    private HWTaskListActivity list;

    @Before
    public void setUp() {
        // Every computation-scheduler request gets the manual clock, so Rx timers fire only when
        // the clock is advanced.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
    }

    @After
    public void tearDown() {
        // Removes the clock so it does not reach the next test.
        RxJavaPlugins.reset();
    }

    /** The child's homework list, and the description screen its first row opens. */
    private HWDescriptionActivity open() throws Exception {
        // The default homework here has two items.
        return open(2);
    }

    /** As open(), for a homework of the given number of items. */
    private HWDescriptionActivity open(int itemCount) throws Exception {
        // As the "my" tab starts it (HWTaskListActivityTest): no extras.
        list = Robolectric.buildActivity(HWTaskListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_my_homework);
        // Waits until the first row is bound, since the list loads from the server.
        TestSupport.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null
                && rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        HWDescriptionActivity description = Robolectric.buildActivity(HWDescriptionActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        RecyclerView items = description.findViewById(R.id.rv_hw_description);
        // Waits until exactly itemCount item rows are laid out.
        TestSupport.waitFor(() -> items.getChildCount() == itemCount);
        return description;
    }

    private static View item(HWDescriptionActivity description, int position, int id) {
        // getChildAt counts laid-out rows, so position matches the adapter position only while the
        // rows are laid out from the first one.
        return ((RecyclerView) description.findViewById(R.id.rv_hw_description)).getChildAt(position).findViewById(id);
    }

    /** Holds the record button of the voice sheet for two seconds. */
    private void recordVoice(HWDescriptionActivity description) throws InterruptedException {
        // The voice sheet is found by its class name, which serves as its tag.
        DialogFragment sheet = (DialogFragment) description.getSupportFragmentManager()
                .findFragmentByTag(BottomAudioRecordDialog.class.getName());
        View button = ((RippleVoiceView) sheet.getDialog().findViewById(R.id.rvv_voice)).getChildAt(0);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Both clocks move by two seconds: the looper for posted UI work and the Rx clock for
        // timers on the computation scheduler.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // The view tells a held press from a tap by the wall clock.
        Thread.sleep(550);
        // The release event gets the current uptime as its event time.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPictureAndAVoiceAnswerAreUploadedAndSubmittedAndTheListRefreshes() throws Exception {
        String child = TestSupport.signIn("13900001211").getAccount();
        // Publishing returns the homework's server map, whose homeworkVersion3Id keys its
        // submissions.
        Map<String, Object> homework = Teacher.register("13900001281").publish(child, "g1211", "练习", 0);
        HWDescriptionActivity description = open();
        assertEquals("所属学科：数学", ((TextView) description.findViewById(R.id.tv_belong_subject)).getText().toString());
        assertEquals(description.getString(R.string.hw_submit), ((TextView) description.findViewById(R.id.tv_hw_submit)).getText().toString());

        // Tapping the new-answer cell of item 0 asks for the camera, which Camera.takePicture
        // answers. The same cell on item 1 opens the voice sheet.
        item(description, 0, R.id.fl_hw_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Camera.takePicture(shadowOf(description));
        shadowOf(Looper.getMainLooper()).idle();
        item(description, 1, R.id.fl_hw_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        recordVoice(description);
        description.findViewById(R.id.tv_hw_submit).performClick();

        // The server keeps one list of files per item under the homework's id.
        int id = (Integer) homework.get("homeworkVersion3Id");
        TestSupport.waitFor(() -> Teacher.state().submissions.containsKey(id));
        List<List<Map<String, Object>>> submitted = Teacher.state().submissions.get(id);
        assertEquals(2, submitted.size());
        // Numbers come back as Double. Item 0 holds type 2 (the picture), and item 1 holds type 1
        // (the voice) with topicIndex 1 and a duration of at least 1000.
        assertEquals(2.0, submitted.get(0).get(0).get("fileType"));
        assertEquals(1.0, submitted.get(1).get(0).get("fileType"));
        assertEquals(1.0, submitted.get(1).get(0).get("topicIndex"));
        assertTrue(((Double) submitted.get(1).get(0).get("duration")) >= 1000);
        // Both files were uploaded under the keys that the submission names.
        assertTrue(Teacher.state().files.containsKey(submitted.get(0).get(0).get("fileUri")));
        assertTrue(Teacher.state().files.containsKey(submitted.get(1).get(0).get("fileUri")));
        RecyclerView rows = list.findViewById(R.id.rv_my_homework);
        // Polls, advancing the looper by 200 ms, until the description screen finishes and the
        // list's first row shows the submitted status.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return description.isFinishing() && HWTaskListActivityTest.status(rows, 0).equals(list.getString(R.string.hw_task_has_submit));
        });
    }

    @Test
    public void submittingWithoutAnswersOnlyWarns() throws Exception {
        String child = TestSupport.signIn("13900001212").getAccount();
        Object id = Teacher.register("13900001282").publish(child, "g1212", "练习", 0).get("homeworkVersion3Id");
        HWDescriptionActivity description = open();

        description.findViewById(R.id.tv_hw_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The warning appears as a toast whose tv_tip holds the no-answers text.
        assertEquals(description.getString(R.string.hw_submit_no_data),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_tip)).getText().toString());
        // A real pause gives any request running off the main thread time to reach the server
        // before checking that nothing was submitted.
        Thread.sleep(300);
        assertNull(Teacher.state().submissions.get(id));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aHomeworkOfEighteenItemsNumbersTheItemsPastQ() throws Exception {
        String child = TestSupport.signIn("13900001215").getAccount();
        Map<String, Object> homework = Teacher.register("13900001285").publish(child, "g1215", "练习", 0);
        List<Map<String, Object>> items = Teacher.list();
        // Eighteen items of the same group, with indices 0 to 17 and ids 12150 to 12167.
        for (int i = 0; i < 18; i++) {
            items.add(Teacher.map("id", 12150 + i, "itemName", "朗读", "requireSubmitType", 1, "itemIndex", i, "homeworkGroupId", "g1215"));
        }
        // The same list replaces both the homework's items and its group's item list.
        homework.put("items", items);
        ((Map<String, Object>) homework.get("groupInfo")).put("homeworkItemList", items);
        HWDescriptionActivity description = open(18);

        // Row 16 is titled with the prefix Q, and row 17 with the number 18.
        assertEquals("Q 朗读", ((TextView) item(description, 16, R.id.tv_hw_detail_title)).getText().toString());
        assertEquals("18 朗读", ((TextView) item(description, 17, R.id.tv_hw_detail_title)).getText().toString());
    }

    @Test
    public void theDetailOfAGradedHomeworkShowsTheWorkTheScoreAndTheComment() throws Exception {
        String child = TestSupport.signIn("13900001213").getAccount();
        Teacher teacher = Teacher.register("13900001283");
        Map<String, Object> homework = teacher.publish(child, "g1213", "练习", 0);
        // The submission is placed straight on the server: a picture for item 0 and a voice clip
        // for item 1.
        Teacher.state().submissions.put((Integer) homework.get("homeworkVersion3Id"), Teacher.list(
                Teacher.list(Teacher.map("fileType", 2, "fileUri", "k1213.png", "width", 10, "height", 10, "index", 0, "topicIndex", 0)),
                Teacher.list(Teacher.map("fileType", 1, "fileUri", "k1213.m4a", "duration", 3, "index", 0, "topicIndex", 1))));
        teacher.grade(homework, 90, "写得很好");
        HWDescriptionActivity description = open();
        // A graded homework shows the correct label instead of the submit label.
        assertEquals(description.getString(R.string.hw_correct), ((TextView) description.findViewById(R.id.tv_hw_submit)).getText().toString());

        description.findViewById(R.id.tv_hw_view_detail).performClick();
        Intent start = shadowOf(description).getNextStartedActivity();
        HWDetailActivity detail = Robolectric.buildActivity(HWDetailActivity.class, start).setup().get();
        TextView score = detail.findViewById(R.id.tv_hw_submit_score);
        // Waits until the detail screen has loaded and filled in the score.
        TestSupport.waitFor(() -> score.getText().length() > 0);

        assertEquals("打分：90分", score.getText().toString());
        assertEquals("写得很好", ((TextView) detail.findViewById(R.id.tv_hw_submit_comment)).getText().toString());
        RecyclerView groups = detail.findViewById(R.id.rv_hw_submit);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, groups.getChildCount());
        // The groups are titled with the prefixes A and B, in item order.
        assertEquals("A口算", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_hw_detail_title)).getText().toString());
        assertEquals("B背诵", ((TextView) groups.getChildAt(1).findViewById(R.id.tv_hw_detail_title)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_hw_correct).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSubmitCountOpensTheClassmatesWhoSubmittedWithRoundedAvatars() throws Exception {
        String child = TestSupport.signIn("13900001214").getAccount();
        Teacher teacher = Teacher.register("13900001284");
        teacher.publish(child, "g1214", "练习", 0);
        Teacher.state().addUser("c1214", "13900001294", "小红").put("portraitUri", "a1214.png");
        // The classmate's homework in the same group gets an empty submission list, which puts the
        // classmate among those who submitted, the only one in the list.
        Object other = teacher.publish("c1214", "g1214", "练习", 1).get("homeworkVersion3Id");
        Teacher.state().submissions.put((Integer) other, Teacher.list());
        // A 40×40 solid red PNG is stored as the classmate's avatar.
        Bitmap avatar = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
        Teacher.state().files.put("a1214.png", png.toByteArray());
        HWDescriptionActivity description = open();

        description.findViewById(R.id.tv_submit_status).performClick();
        Intent start = shadowOf(description).getNextStartedActivity();
        HWSubmitInfoActivity info = Robolectric.buildActivity(HWSubmitInfoActivity.class, start).setup().get();
        RecyclerView rows = info.findViewById(R.id.rv_hw_submit_info);
        // Waits until the single row has a nickname and its avatar has become a bitmap drawable.
        TestSupport.waitFor(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.tv_nickname) != null
                && ((ImageView) rows.getChildAt(0).findViewById(R.id.iv_avatar)).getDrawable() instanceof BitmapDrawable);

        assertEquals("g1214", start.getStringExtra("key_task_group_id"));
        assertEquals("小红", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) rows.getChildAt(0).findViewById(R.id.iv_avatar)).getDrawable()).getBitmap();
        // A transparent corner with a red centre shows the avatar was clipped to a round shape.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }
}
