package com.ixdedex.mobiletalk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixdedex.core.database.RealmManager;
import com.ixdedex.localserver.LocalServer;
import com.ixdedex.mobiletalk.api.UserApi;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.model.LoginModel;
import com.ixdedex.mobiletalk.util.DefaultRealmMigration;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * What the screen tests share: the local server (started before every test by LocalServerPlugin),
 * an account signed in the way a login leaves the app, and waiting for the app's requests.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static LocalServer server() {
        return LocalServer.start();
    }

    /**
     * Signs in by SMS code through the app's API, then stores the session and opens the account's
     * database as SessionNavigator.onLoginSuccess does before it opens the home screen.
     */
    public static LoginModel signIn(String phone) throws Exception {
        UserApi api = NetworkClient.getInstance().create(UserApi.class);
        api.sendLoginSms(phone).execute();
        LoginModel login = api.loginByPhone(phone, server().lastSmsCode(phone)).execute().body().data;
        RealmManager.setupRealm(login.getAccount(), 1, new DefaultRealmMigration());
        AccountInfo.getInstance().setData(login);
        return login;
    }

    /** The form body of the last request to a path, "" when there was none. */
    public static String lastBody(String path) {
        RecordedRequest request = server().lastRequest(path);
        return request == null ? "" : request.getBody().clone().readUtf8();
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
