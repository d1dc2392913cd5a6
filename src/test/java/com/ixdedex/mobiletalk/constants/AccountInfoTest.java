/*
 * Checks that AccountInfo.setData keeps a login in memory and also writes the user's own contact
 * row into the Realm opened for that account. It also checks that the signed-in account decides
 * which database a fresh app start opens. Each test calls RealmManager.setupRealm before setData,
 * because the contact row is written into the Realm that is currently open.
 */
package com.ixdedex.mobiletalk.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.ui.model.LoginModel;
import com.ixdedex.mobiletalk.util.DefaultRealmMigration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

    /**
     * Derives the token and client id from the account, e.g. "u1" gives "token-u1" and
     * "client-u1", so the assertions can tell accounts apart.
     */
    private static LoginModel login(String account, String nickName) {
        LoginModel login = new LoginModel().setAccount(account).setNickName(nickName).setSex(0)
                .setAuthorization("token-" + account).setClientId("client-" + account);
        login.setIsSetPwd(1);
        login.setIsResetPwd(0);
        return login;
    }

    @Test
    public void loginIsStoredWithTheUsersOwnContactRow() {
        AccountInfo info = AccountInfo.getInstance();
        RealmManager.setupRealm("u1", 1, new DefaultRealmMigration());
        info.setData(login("u1", "Tom"));

        assertEquals("u1", info.getAccount());
        assertEquals("token-u1", info.getAuthorization());
        assertEquals(0, info.getSex());
        assertEquals(1, info.getIsSetPwd());
        ContactModel own = new ContactRepository().findByAccount("u1");
        assertEquals("Tom", own.getNickName());
        assertEquals("client-u1", own.getClientId());
        // The contact row keeps sex as a string, so the int 0 from the login reads back as "0".
        assertEquals("0", own.getSex());
        assertEquals(1, own.getFriendType());
        assertEquals(1, own.getAccountType());

        SettingInfo.setHasMsgVoice(true);
        // A second setData for the same account with an empty nick name keeps the stored "Tom" and
        // leaves the message-sound setting on.
        info.setData(login("u1", ""));
        assertEquals("Tom", info.getNickName());
        assertTrue(SettingInfo.isHasMsgVoice());

        // resetData for another account takes the empty nick name as given and turns the
        // message-sound setting back off.
        info.resetData(login("u2", ""));
        assertEquals("", info.getNickName());
        assertEquals("", new ContactRepository().findByAccount("u2").getNickName());
        assertFalse(SettingInfo.isHasMsgVoice());
    }

    /** The app started again on the same storage, as after a restart of the process. */
    private static void restartApp() {
        // callInstanceMethod reaches the protected attachBaseContext, giving the new app object
        // the test application's context before onCreate runs.
        IxdedexApp app = new IxdedexApp();
        ReflectionHelpers.callInstanceMethod(app, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        app.onCreate();
    }

    @Test
    public void startOpensTheDatabaseOfTheSignedInAccount() {
        RealmManager.setupRealm("u1", 1, new DefaultRealmMigration());
        AccountInfo.getInstance().setData(login("u1", "Tom"));

        // Another account's database is opened first, so finding u1's row after the restart proves
        // that onCreate reopened u1's Realm.
        RealmManager.setupRealm("someone-else", 1, new DefaultRealmMigration());
        restartApp();
        assertEquals("Tom", new ContactRepository().findByAccount("u1").getNickName());

        // With the authorization cleared, the restart leaves the other account's database open,
        // and no u1 row is found there.
        AccountInfo.getInstance().clearAuthorization();
        RealmManager.setupRealm("someone-else", 1, new DefaultRealmMigration());
        restartApp();
        assertNull(new ContactRepository().findByAccount("u1"));
    }
}
