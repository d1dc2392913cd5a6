/*
 * Robolectric tests cover HWWrongTopicActivity in two modes and the screens it starts. Opened from
 * the chat menu, it lists subjects; a picture taken for a subject is uploaded and the screen
 * finishes, while a refused upload leaves it open with a failure dialog. Opened from the "my" tab,
 * it shows each subject's count and leads to HWWrongTopicDetailActivity, which pages five entries
 * at a time, and to HWWrongExportActivity, which exports a date range to an HTML file whose link
 * is copied. book() seeds entries in Teacher.state(), and setUp makes sure the two subjects exist.
 */
package com.ixdedex.mobiletalk.ui.activity.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.ui.activity.BigImagePreview;
import com.ixdedex.mobiletalk.ui.activity.HomeActivity;
import com.ixdedex.mobiletalk.util.ImageUrls;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wrong-topic book: a photographed wrong topic goes into a subject, the book shows them by subject, and exports a date range. */
@RunWith(RobolectricTestRunner.class)
public class HWWrongTopicActivityTest {
    /**
     * Static and incremented by each book() call, so books created in one test run get distinct
     * ids.
     */
    private static int nextBook = 91000;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
                "android.permission.CAMERA");
        // Subjects are added only while the list is empty, so repeated setUp calls keep exactly
        // math (id 1) at index 0 and Chinese (id 2) at index 1.
        List<Map<String, Object>> subjects = Teacher.state().subjects;
        if (subjects.isEmpty()) {
            subjects.add(Teacher.map("subjectId", "1", "subjectName", "数学", "subjectImage", "s1.png"));
            subjects.add(Teacher.map("subjectId", "2", "subjectName", "语文", "subjectImage", "s2.png"));
        }
    }

    private static View row(RecyclerView rows, int position) {
        // Idles first so pending layout happens. The returned holder is null if the position is
        // not bound, and dereferencing it would then throw.
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shows(RecyclerView rows, int count) {
        shadowOf(Looper.getMainLooper()).idle();
        // Meant for waitFor: idles, then reports whether the adapter data has reached at least
        // count entries.
        return ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() >= count;
    }

    /** A math book of the signed-in child holding one entry per creation time. */
    private static int book(String child, long... createdTimes) {
        int id = nextBook++;
        Teacher.state().wrongTopics.add(Teacher.map("id", id, "account", child, "subjectId", "1"));
        for (long time : createdTimes) {
            // Each entry is inserted at index 0, so later times end up nearer the front. For now-6
            // to now-1, now-1 sits at index 0 and now-6 at index 5.
            Teacher.state().wrongTopicData.add(0, Teacher.map("wrongTopicId", id, "fileType", 2, "fileUri", "w" + time + ".png",
                    "width", 10, "height", 10, "createdTime", time));
        }
        return id;
    }

    /** The book as the "my" tab opens it, its subjects loaded. */
    private static HWWrongTopicActivity openBook() throws Exception {
        HomeActivity home = HWTaskListActivityTest.myTab();
        home.findViewById(R.id.stv_hw_wrong).performClick();
        // waitFor below needs both subjects loaded before the book is returned.
        HWWrongTopicActivity book = Robolectric.buildActivity(HWWrongTopicActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        RecyclerView rows = book.findViewById(R.id.rv_hw_subject_list);
        TestSupport.waitFor(() -> shows(rows, 2));
        return book;
    }

    /** The subjects to photograph a wrong topic for, as the chat list's menu opens them. */
    private HWWrongTopicActivity openSubjects() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.iv_menu).performClick();
        // The menu lives in a popup window, found through the application's shadow; child 3 is
        // checked by its text before it is clicked.
        ViewGroup menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.llyt_data);
        assertEquals("拍错题", ((TextView) menu.getChildAt(3)).getText().toString());
        menu.getChildAt(3).performClick();
        HWWrongTopicActivity subjects = Robolectric.buildActivity(HWWrongTopicActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        TestSupport.waitFor(() -> shows(subjects.findViewById(R.id.rv_hw_subject_list), 2));
        return subjects;
    }

    @Test
    public void aWrongTopicPhotographedForASubjectIsUploadedIntoItsBook() throws Exception {
        String child = TestSupport.signIn("13900001221").getAccount();
        HWWrongTopicActivity subjects = openSubjects();
        RecyclerView rows = subjects.findViewById(R.id.rv_hw_subject_list);
        // The subject list is requested as page 1 of 15.
        assertEquals("curr=1&limit=15", TestSupport.lastBody("/subjectController/getSubjectList"));
        assertEquals(subjects.getString(R.string.hw_title_wrong_add), ((TextView) subjects.findViewById(R.id.tv_title)).getText().toString());

        // The upload is detected by the entry list growing past this size.
        int before = Teacher.state().wrongTopicData.size();
        // Row 1 is Chinese, so the request body must start with subjectId=2.
        row(rows, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Camera.takePicture(shadowOf(subjects));

        TestSupport.waitFor(() -> Teacher.state().wrongTopicData.size() > before);
        Map<String, Object> entry = Teacher.state().wrongTopicData.get(0);
        // The new entry's file URI must be a key in files, which shows the picture was stored
        // before the entry was added.
        assertTrue(Teacher.state().files.containsKey(entry.get("fileUri")));
        assertTrue(TestSupport.lastBody("/wrongTopicController/addWrongTopicData").startsWith("subjectId=2&account=" + child + "&fileType=2&"));
        // Each poll advances the clock by 200 ms so that delayed work such as finishing can run,
        // and the test ends once the activity is finishing.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return subjects.isFinishing();
        });
    }

    @Test
    public void aWrongTopicTheServerRefusesLeavesTheScreenOpenWithTheFailure() throws Exception {
        TestSupport.signIn("13900001224");
        HWWrongTopicActivity subjects = openSubjects();
        // The Chinese subject is removed from the state while its row stays on screen, so the
        // upload for it is refused. The finally block puts it back at index 1 for later tests.
        Map<String, Object> chinese = Teacher.state().subjects.remove(1);
        try {
            row(subjects.findViewById(R.id.rv_hw_subject_list), 1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Camera.takePicture(shadowOf(subjects));
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && subjects.getString(R.string.tip_uploading_failure).equals(
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(com.ixdedex.core.R.id.tv_prompt)).getText().toString()));
        } finally {
            Teacher.state().subjects.add(1, chinese);
        }
        // A full second passes, far longer than the successful case needed, and the screen is
        // still not finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(subjects.isFinishing());
    }

    @Test
    public void theBookShowsEachSubjectsCountAndItsWrongTopicsPageByPage() throws Exception {
        String child = TestSupport.signIn("13900001222").getAccount();
        long now = System.currentTimeMillis();
        // Six entries, one millisecond apart, all in the math book.
        int id = book(child, now - 6, now - 5, now - 4, now - 3, now - 2, now - 1);
        HWWrongTopicActivity book = openBook();
        RecyclerView rows = book.findViewById(R.id.rv_hw_subject_list);
        // Row 0 is math with six entries; row 1 is Chinese, which has none.
        assertEquals("已收录6题", ((TextView) row(rows, 0).findViewById(R.id.tv_subject_name)).getText().toString());
        assertEquals("已收录0题", ((TextView) row(rows, 1).findViewById(R.id.tv_subject_name)).getText().toString());

        row(rows, 0).performClick();
        Intent start = shadowOf(book).getNextStartedActivity();
        assertEquals("数学", start.getStringExtra("key_subject_name"));
        HWWrongTopicDetailActivity detail = Robolectric.buildActivity(HWWrongTopicDetailActivity.class, start)
                .setup().windowFocusChanged(true).get();
        RecyclerView topics = detail.findViewById(R.id.rv_hw_wrong_topic_detail);
        // Pages hold five entries: page one gives five, and scrolling to position 5 loads page two
        // with the sixth.
        TestSupport.waitFor(() -> shows(topics, 5));
        assertEquals("limit=5&curr=1&wrongTopicId=" + id, TestSupport.lastBody("/wrongTopicController/getWrongTopicDataList"));
        topics.scrollToPosition(5);
        TestSupport.waitFor(() -> shows(topics, 6));
        assertEquals("limit=5&curr=2&wrongTopicId=" + id, TestSupport.lastBody("/wrongTopicController/getWrongTopicDataList"));
        // Scrolled again so position 5, appended after the first scroll, is bound before row()
        // reads it.
        topics.scrollToPosition(5);

        row(topics, 5).findViewById(R.id.iv_wrong_topic).performClick();
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(BigImagePreview.class.getName(), preview.getComponent().getClassName());
        // As traced in book(), position 5 holds the entry created at now-6.
        assertEquals(ImageUrls.buildImageUrl("w" + (now - 6) + ".png"), preview.getStringArrayListExtra("key_images").get(0));
    }

    @Test
    public void aDateRangeOfTheBookIsExportedToALinkThatIsCopied() throws Exception {
        String child = TestSupport.signIn("13900001223").getAccount();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Midnight today, after the fields below the day were cleared; day then moves back to
        // midnight two days earlier.
        long today = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, -2);
        // Early on the first day and late on the last are in; the day before is out.
        book(child, day.getTimeInMillis() - 1000, day.getTimeInMillis() + 1000, today + 86_399_000L);
        HWWrongTopicActivity book = openBook();
        row(book.findViewById(R.id.rv_hw_subject_list), 0).findViewById(R.id.iv_hw_subject_select).performClick();
        HWWrongExportActivity export = Robolectric.buildActivity(HWWrongExportActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TextView begin = export.findViewById(R.id.tv_wrong_begin);

        // Choosing tomorrow as the begin date is refused with the toast below, and begin is
        // clicked again for a valid choice.
        begin.performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pick(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
        begin.performClick();
        pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Calendar months start at 0, so the expected text adds 1.
        assertEquals(day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日",
                begin.getText().toString());

        export.findViewById(R.id.tv_wrong_export).performClick();
        TextView url = export.findViewById(R.id.tv_wrong_url);
        TestSupport.waitFor(() -> url.getText().length() > 0);
        // The key is whatever follows the last '/', and the link must equal buildImageUrl(key),
        // which ties the link to the file stored under that key.
        String key = url.getText().toString().substring(url.getText().toString().lastIndexOf('/') + 1);
        assertEquals(ImageUrls.buildImageUrl(key), url.getText().toString());
        String html = new String(Teacher.state().files.get(key), StandardCharsets.UTF_8);
        // Splitting on "<img" gives one more piece than the number of tags. The two in range are
        // day+1000 ms and today+86,399,000 ms, which is 23:59:59 today; day−1000 ms falls on the
        // day before.
        assertEquals(2, html.split("<img").length - 1);
        assertTrue(html.contains("w" + (day.getTimeInMillis() + 1000) + ".png"));

        export.findViewById(R.id.tv_copy_export_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must hold exactly the link text.
        assertEquals(url.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Sets a day on the date picker that is showing, and confirms it. */
    private static void pick(int year, int month, int dayOfMonth) {
        // Assumes the latest dialog is the date picker the caller's click just showed, and idles
        // after confirming so the chosen date is applied.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, dayOfMonth);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
