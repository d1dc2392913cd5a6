/*
 * Sends real requests through NetworkClient to the local server and routes the replies through
 * BaseCallback. Successful data is collected in got, so got staying empty shows that a failure
 * never reached onSuccess. Replies arrive off the main thread. TestSupport.waitFor drives the main
 * looper until the expected effect appears, and TestSupport.nextToast returns the toast an action
 * causes. Server faults are set per path and cleared afterwards, because the server persists
 * across tests.
 */
package com.ixdedex.mobiletalk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.ixdedex.localserver.LocalServer;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.api.UserApi;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.activity.MsgNotifySettingActivity;
import com.ixdedex.mobiletalk.ui.activity.SecondaryLoginActivity;
import com.ixdedex.mobiletalk.ui.model.LoginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * How the app's Retrofit callbacks treat the server's replies: the data on success, a logout on
 * 501, the server's message on another code, "网络错误" without a reply; the screen's loading
 * closes in every case.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseCallbackTest {

    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    private final List<LoginModel> got = new ArrayList<>();

    private void getBaseUserInfo() {
        // Asynchronous. BaseCallback handles failures itself, and only onSuccess is supplied here.
        NetworkClient.getInstance().create(UserApi.class).getBaseUserInfo().enqueue(new BaseCallback<LoginModel>() {
            @Override
            public void onSuccess(LoginModel data) {
                got.add(data);
            }
        });
    }

    @Test
    public void successGivesTheDataAndClosesTheScreensLoading() throws Exception {
        LoginModel login = TestSupport.signIn("13700000007");
        MsgNotifySettingActivity screen = Robolectric.buildActivity(MsgNotifySettingActivity.class).setup().get();
        // The callback is never handed this screen, yet the prompt is expected to close once the
        // reply arrives.
        screen.showLoading("加载中...");
        Dialog prompt = ShadowDialog.getLatestDialog();

        getBaseUserInfo();
        TestSupport.waitFor(() -> !got.isEmpty());
        assertEquals(login.getAccount(), got.get(0).getAccount());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void failedCodeShowsTheServersMessageAndAnUnknownSessionLogsOut() throws Exception {
        UserApi api = NetworkClient.getInstance().create(UserApi.class);
        api.sendLoginSms("13700000008").execute();
        // Picks a code certain to differ from the one sent: "1111" if the sent code is "0000",
        // otherwise "0000".
        String wrong = "0000".equals(TestSupport.server().lastSmsCode("13700000008")) ? "1111" : "0000";
        assertEquals("验证码错误", TestSupport.nextToast(() -> api.loginByPhone("13700000008", wrong).enqueue(new BaseCallback<LoginModel>() {
            @Override
            public void onSuccess(LoginModel data) {
                got.add(data);
            }
        })));

        TestSupport.signIn("13700000009");
        // The server does not know this authorization, so its reply should trigger the logout
        // path.
        AccountInfo.getInstance().setAuthorization("expired");
        getBaseUserInfo();
        // The logout clears the stored authorization; that is the signal that the reply was
        // handled.
        TestSupport.waitFor(() -> AccountInfo.getInstance().getAuthorization().isEmpty());
        assertEquals(SecondaryLoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Neither the wrong code nor the logout reaches onSuccess.
        assertTrue(got.isEmpty());
    }

    @Test
    public void noReplyShowsNetworkError() throws Exception {
        TestSupport.signIn("13700000010");
        LocalServer server = TestSupport.server();
        try {
            // A 500 reply gets the same "网络错误" toast as no reply at all.
            server.faults.put("/userInfoController/getBaseUserInfo", new MockResponse().setResponseCode(500));
            assertEquals("网络错误", TestSupport.nextToast(this::getBaseUserInfo));
            server.faults.put("/userInfoController/getBaseUserInfo",
                    new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
            assertEquals("网络错误", TestSupport.nextToast(this::getBaseUserInfo));
        } finally {
            // Cleared even when an assertion fails, so later tests reach the normal handler.
            server.faults.clear();
        }
        assertTrue(got.isEmpty());
    }
}
