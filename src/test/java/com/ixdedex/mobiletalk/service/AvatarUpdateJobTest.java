/*
 * Runs AvatarUpdateJob twice through the app's job manager against the local server: once for the
 * signed-in account's portrait and once for a group's photo. A peer account first creates the
 * group with the signed-in account as a member. A local group row with an intro is stored before
 * the job runs, so the test can show the photo update keeps it. Each run is awaited by polling
 * local state, and the uploaded key is then compared across account info, server state and Realm.
 */
package com.ixdedex.mobiletalk.service;

import static com.ixdedex.mobiletalk.TestSupport.server;
import static com.ixdedex.mobiletalk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.database.dao.GroupRepository;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.model.GroupModel;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.constants.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AvatarUpdateJobTest {

    @Test
    public void myAvatarAndAGroupsPhotoAreUploadedThenStoredOnTheServerAndHere() throws Exception {
        ChatPeer friend = new ChatPeer("13606010071");
        // Signing in after the peer's own sign-in leaves the app's session with this account, and
        // the jobs run under that session.
        String me = TestSupport.signIn("13606010072").getAccount();
        friend.befriend(me);
        String groupNum = friend.post("/chatGroupController/createChatGroup", "members", me)
                .getAsJsonObject("data").get("groupNum").getAsString();
        friend.close();
        GroupRepository groups = new GroupRepository();
        groups.insertOrUpdate(new GroupModel().setGroupNum(groupNum).setGroupIntro("我们一家"));
        groups.close();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);

        // Emptying the portrait lets the wait below tell when the job has written its new key.
        AccountInfo.getInstance().setPortraitUri("");
        // as MyActivity starts it
        IxdedexApp.getJobManager().addJobInBackground(new AvatarUpdateJob(photo.getPath(), me, false));
        waitFor(() -> !AccountInfo.getInstance().getPortraitUri().isEmpty());
        String key = AccountInfo.getInstance().getPortraitUri();
        // The server state is locked because the server's threads change it while the test reads
        // it.
        synchronized (server().state()) {
            assertEquals(key, server().state().users.get(me).get("portraitUri"));
            assertTrue(server().state().files.containsKey(key));
        }
        assertEquals(key, RealmManager.getRealm().where(ContactModel.class).equalTo("account", me).findFirst().getPortraitUri());

        // as GroupChatInfoActivity starts it
        IxdedexApp.getJobManager().addJobInBackground(new AvatarUpdateJob(photo.getPath(), groupNum, true));
        waitFor(() -> !TextUtils.isEmpty(RealmManager.getRealm().where(GroupModel.class).equalTo("groupNum", groupNum).findFirst().getGroupPhoto()));
        GroupModel group = RealmManager.getRealm().where(GroupModel.class).equalTo("groupNum", groupNum).findFirst();
        // The intro stored before the job survives, so the job sets the photo without replacing
        // the row's other fields.
        assertEquals("我们一家", group.getGroupIntro());
        synchronized (server().state()) {
            assertEquals(group.getGroupPhoto(), server().state().groups.get(groupNum).get("groupPhoto"));
        }
    }
}
