package com.ixdedex.mobiletalk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.manager.socket.WebSocketManager;
import com.ixdedex.localserver.LocalServer;
import com.ixdedex.mobiletalk.api.UserApi;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.model.LoginModel;
import com.ixdedex.mobiletalk.util.DefaultRealmMigration;
import com.ixdedex.mobiletalk.util.ToastUtils;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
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

    /**
     * The text of the custom toast (ToastUtils' warnings and errors) that the action shows, with the app in the
     * foreground and the 1.5 s throttle of an earlier toast let pass (both are app-wide and survive other tests).
     */
    public static String nextToast(Runnable action) throws InterruptedException {
        ToastUtils.toastDisabled = false;
        ReflectionHelpers.setStaticField(ToastUtils.class, "lastShowTime", -1L);
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_tip)).getText().toString();
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Closes the chat socket as the given release does, and waits until the closed socket has told
     * the app all it will: its close or failure arriving once a new socket is open would mark that
     * one closed, and the reconnect it asks for would drop it.
     */
    public static void releaseChatSocket(Runnable release) throws InterruptedException {
        WebSocketManager manager = WebSocketManager.getInstance();
        OkHttpClient client = ReflectionHelpers.getField(manager, "client");
        release.run();
        for (int i = 0; i < 250 && client != null && client.dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
        ReflectionHelpers.<Handler>getField(manager, "handler").removeMessages(100);
    }
}
