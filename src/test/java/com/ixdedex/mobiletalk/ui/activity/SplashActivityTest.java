/*
 * Checks where SplashActivity routes based on what AccountInfo holds. A stored authorization goes
 * to home. An account without an authorization goes to the secondary login, and nothing stored
 * goes to the launcher. Each test sets the stored state first and then reads the next activity the
 * splash started.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static com.ixdedex.mobiletalk.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.ixdedex.mobiletalk.constants.AccountInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantStorage() {
        // Write-storage permission is granted before every test, so each route is checked with it
        // in place.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Intent route() throws InterruptedException {
        // Builds the splash through resume and returns the next activity it started.
        Robolectric.setupActivity(SplashActivity.class);
        return LoginSteps.nextStarted();
    }

    @Test
    public void aStoredAuthorizationGoesHome() throws Exception {
        signIn("13800000001");
        assertEquals(HomeActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void aStoredAccountWithoutAuthorizationGoesToTheSecondaryLogin() throws Exception {
        signIn("13800000002");
        // Only the authorization is cleared, so the account saved by signing in stays stored.
        AccountInfo.getInstance().clearAuthorization();
        Intent next = route();
        assertEquals(SecondaryLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void nothingStoredGoesToTheLauncher() throws Exception {
        AccountInfo.getInstance().clearAuthorization();
        // Both the authorization and the account must be empty for the launcher route.
        AccountInfo.getInstance().setAccount("");
        assertEquals(LauncherActivity.class.getName(), route().getComponent().getClassName());
    }
}
