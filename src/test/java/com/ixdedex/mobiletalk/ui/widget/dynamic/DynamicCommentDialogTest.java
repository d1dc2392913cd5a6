/*
 * Runs the comment sheet end to end against the test server for a post by the signed-in account.
 * The feed is opened, the sheet is reached through the tip popup, and then the test posts, replies
 * through a nickname tap, deletes and closes. Each step waits on a request body, a row or a label.
 */
package com.ixdedex.mobiletalk.ui.widget.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.ui.activity.dynamic.DynamicListActivity;
import com.ixdedex.mobiletalk.ui.activity.dynamic.Feed;
import com.ixdedex.mobiletalk.ui.widget.NormalBooleanDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Comments on a post, opened from the feed's tip: the list, posting, replying with an @mention,
 * deleting one's own, and the post's popularity after the sheet closes.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicCommentDialogTest {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void postReplyWithMentionAndDeleteOwnComment() throws Exception {
        // Signs in and keeps the account, which is both the feed's owner and the expected reply
        // target later on.
        String me = TestSupport.signIn("13900000031").getAccount();
        Feed.post("talk.mp4");
        // Feed.post seeds one post on the server, and its id prefixes every request body checked
        // below.
        int postId = Feed.postId("talk.mp4");
        DynamicListActivity activity = Robolectric.buildActivity(DynamicListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DynamicListActivity.class).putExtra("key_dynamic_account", me)).setup().get();
        RecyclerView feed = activity.findViewById(R.id.recyclerView);
        // The list binds asynchronously, so the test waits until its single row exists and has its
        // tip button.
        TestSupport.waitFor(() -> feed.getChildCount() == 1 && feed.getChildAt(0).findViewById(R.id.iv_show_tip) != null);
        feed.getChildAt(0).findViewById(R.id.iv_show_tip).performClick();
        // The tip opens a popup window, and its comment entry opens the sheet.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.fl_to_comment_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is a child fragment of the feed fragment in dynamic_container, tagged with the
        // dialog's class name.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.dynamic_container)
                .getChildFragmentManager().findFragmentByTag(DynamicCommentDialog.class.getName());
        Dialog dialog = sheet.getDialog();
        RecyclerView rows = dialog.findViewById(R.id.rv_chats);
        EditText input = dialog.findViewById(R.id.et_comment);
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);
        // The input must be a text field that allows several lines, so both the class mask and the
        // multi-line flag are checked.
        assertTrue((input.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
        // Opening the sheet loads the first page of comments: the post id, a page size of 15 and
        // page 1.
        TestSupport.waitFor(() -> TestSupport.lastBody("/circleOfFriendsController/commentList").equals("id=" + postId + "&limit=15&curr=1"));

        input.setText("nice");
        dialog.findViewById(R.id.tv_comment_send).performClick();
        TestSupport.waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.tv_content) != null);
        // A plain text comment is sent with an empty audio field, an audio time of 0 and no target
        // account.
        assertEquals("id=" + postId + "&commentText=nice&commentAudio=&audioTime=0&toAccount=",
                TestSupport.lastBody("/circleOfFriendsController/addComment"));
        assertEquals("nice", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        // The header counts the comments shown, here the one just posted.
        assertEquals("最新评论(1)", text(dialog, R.id.tv_comment_num));

        rows.getChildAt(0).findViewById(R.id.tv_nickName).performClick();
        String nick = ((TextView) rows.getChildAt(0).findViewById(R.id.tv_nickName)).getText().toString();
        // Tapping a commenter's nickname prefills the input with an @mention and a trailing space.
        assertEquals("@" + nick + " ", input.getText().toString());
        input.append("thanks");
        dialog.findViewById(R.id.tv_comment_send).performClick();
        TestSupport.waitFor(() -> "最新评论(2)".equals(text(dialog, R.id.tv_comment_num)));
        // Because the mention targets the test's own comment, toAccount carries the signed-in
        // account.
        assertEquals("id=" + postId + "&commentText=thanks&commentAudio=&audioTime=0&toAccount=" + me,
                TestSupport.lastBody("/circleOfFriendsController/addComment"));

        // Newest comments come first, so row 1 is the older plain comment, and a long press asks
        // whether to delete it.
        rows.getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(NormalBooleanDialog.class.getName()))
                .getDialog().findViewById(R.id.tv_sure).performClick();
        // Done once only the reply remains: row 0 reads thanks and no second comment row is left.
        TestSupport.waitFor(() -> rows.getChildCount() > 0
                && "thanks".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_content)).getText().toString())
                && rows.getChildAt(1).findViewById(R.id.tv_content) == null);
        // The server must also hold just one comment for the post.
        assertEquals(1, Feed.commentCount(postId));

        dialog.findViewById(R.id.view_hide).performClick();
        // Closing the sheet must push the new count onto the feed row's counter.
        TestSupport.waitFor(() -> "1".equals(((TextView) feed.getChildAt(0).findViewById(R.id.tv_count)).getText().toString()));
    }
}
