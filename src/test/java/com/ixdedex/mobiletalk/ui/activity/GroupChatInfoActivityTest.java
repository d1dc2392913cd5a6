/*
 * Robolectric tests of the group info screen, one from the owner's side and one from a plain
 * member's. The owner renames the group, mutes it, sets a photo, opens the member list and
 * dissolves the group. The member opens the class activities, sets a card name and leaves. Each
 * change is checked against the local server's groups and members maps. The open helper waits
 * until the member grid holds the expected number of cells. Leaving and dissolving go through a
 * confirm dialog behind a one-second double-click guard.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static com.ixdedex.mobiletalk.ui.activity.Contacts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.manager.MessageSender;
import com.ixdedex.mobiletalk.ui.model.RoomStateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GroupChatInfoActivityTest {

    /** Opens the group's info as GroupChatInfoActivity.launch does and waits for its member grid. */
    static GroupChatInfoActivity open(String groupNum, int cells) throws InterruptedException {
        // Passes only the group number, as the screen expects; without it the screen finishes, as
        // the second test shows.
        GroupChatInfoActivity info = Robolectric.buildActivity(GroupChatInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupChatInfoActivity.class).putExtra("groupNum", groupNum)).setup().get();
        RecyclerView grid = info.findViewById(R.id.rv_data);
        // The expected cell count is not the member count: 5 cells for three members with me as
        // owner, and 2 for two members.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == cells);
        return info;
    }

    private static void confirmAfterTheDoubleClickGuard() throws InterruptedException {
        // Just over a second of real time clears the double-click guard armed by the exit click.
        Thread.sleep(1001);
        Contacts.confirm("确定");
    }

    @Test
    public void theOwnerRenamesMutesChangesThePhotoSeesTheMembersAndDissolves() throws Exception {
        String me = TestSupport.signIn("13912000011").getAccount();
        Contacts.friends(me, "gi_a", "Amy", "gi_b", "Bob");
        String group = Contacts.group("G11", "旧名", 2, me, "gi_a", "gi_b");
        GroupChatInfoActivity info = open(group, 5);
        // The title is formatted with the member count, here 3.
        assertEquals(info.getString(R.string.contact_groupchat_info, 3), ((android.widget.TextView) info.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("旧名", text(info, R.id.tv_groupname));

        info.findViewById(R.id.tv_groupname).performClick();
        IntentForResult rename = shadowOf(info).getNextStartedActivityForResult();
        // The rename editor uses request code 501; the card name editor below uses 502.
        assertEquals(501, rename.requestCode);
        // Types the name, confirms and hands the editor's result back before the checks.
        Contacts.edit(info, rename, "新名");
        assertEquals("新名", Contacts.state().groups.get(group).get("groupName"));
        assertEquals("新名", text(info, R.id.tv_groupname));

        info.findViewById(R.id.sb_disturb).performClick();
        // The mute switch is stored in the room state keyed by the group's account key.
        assertTrue(RoomStateModel.getRoomStateModel(MessageSender.buildAccountKey(group)).isUnDisturb());

        info.findViewById(R.id.llyt_head).performClick();
        IntentForResult photo = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(PhotoGraphActivity.class.getName(), photo.intent.getComponent().getClassName());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "group.png");
        // A real 8x8 PNG is written with ImageIO, so the screen has an image file at the returned
        // path.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Returned with RESULT_OK and the file under "path"; the upload is done once the server's
        // groupPhoto is no longer empty.
        shadowOf(info).receiveResult(photo.intent, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));
        TestSupport.waitFor(() -> !"".equals(Contacts.state().groups.get(group).get("groupPhoto")));

        info.findViewById(R.id.tv_more).performClick();
        Intent members = Contacts.next();
        assertEquals(group, members.getStringExtra("groupNum"));
        GroupMembersActivity list = Robolectric.buildActivity(GroupMembersActivity.class, members).setup().get();
        assertEquals(5, ((RecyclerView) list.findViewById(R.id.rv_members)).getAdapter().getItemCount());

        // The owner's exit button reads as dissolve; confirming it finishes the screen and deletes
        // the group from the server.
        assertEquals(info.getString(R.string.contact_groupchat_dissolve), text(info, R.id.tv_exit));
        info.findViewById(R.id.tv_exit).performClick();
        confirmAfterTheDoubleClickGuard();
        TestSupport.waitFor(info::isFinishing);
        assertFalse(Contacts.state().groups.containsKey(group));
    }

    @Test
    public void aMemberOfAClassGroupSetsItsCardNameOpensItsActivitiesAndLeaves() throws Exception {
        // Opening the screen with no group number finishes it at once.
        assertTrue(Robolectric.buildActivity(GroupChatInfoActivity.class).setup().get().isFinishing());
        String me = TestSupport.signIn("13912000012").getAccount();
        // The teacher is listed first, which makes the teacher the owner of this type-1 group.
        String group = Contacts.group("G12", "三年级", 1, Contacts.user("gi_t", "Teacher"), me);
        GroupChatInfoActivity info = open(group, 2);
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_activity).getVisibility());

        info.findViewById(R.id.tv_activity).performClick();
        Intent activities = Contacts.next();
        assertEquals(ClassActivitiesActivity.class.getName(), activities.getComponent().getClassName());
        // The activities screen receives the group number under "account".
        assertEquals(group, activities.getStringExtra("account"));

        info.findViewById(R.id.rlyt_aliasname).performClick();
        IntentForResult card = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(502, card.requestCode);
        Contacts.edit(info, card, "小明");
        assertEquals("小明", Contacts.state().members.get(group).get(me));
        assertEquals("小明", text(info, R.id.tv_aliasname));

        // A member's exit button reads as leave, not dissolve.
        assertEquals(info.getString(R.string.contact_groupchat_exit), text(info, R.id.tv_exit));
        info.findViewById(R.id.tv_exit).performClick();
        confirmAfterTheDoubleClickGuard();
        TestSupport.waitFor(info::isFinishing);
        // Leaving removes only my membership; the group stays on the server.
        assertFalse(Contacts.state().members.get(group).containsKey(me));
        assertTrue(Contacts.state().groups.containsKey(group));
    }
}
