/*
 * Exercises BaseNetworkSubscriber by subscribing recording subscribers to real API calls that the
 * local test server answers, then checking what was recorded. Every callback appends to the shared
 * got list, either "success" or "code:msg". The assertions made right after subscribe rely on the
 * callback having arrived already. Each test signs in through TestSupport first, so its requests
 * carry that account's authorization.
 */
package com.ixdedex.mobiletalk.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.ixdedex.localserver.LocalServer;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.api.FileApi;
import com.ixdedex.mobiletalk.api.HomeworkApi;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.activity.SecondaryLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * How the app's Rx subscribers treat the server's replies: onSuccess with the reply, a logout on
 * 501, ErrorCode's text for the codes it knows and the server's message for the others, and
 * "网络错误" (with its toast) when no reply comes.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseNetworkSubscriberTest {

    /**
     * Shared by all subscribers that subscriber() builds. Each instance of the test class starts
     * with an empty list.
     */
    private final List<String> got = new ArrayList<>();

    private <T extends BaseModel> BaseNetworkSubscriber<T> subscriber() {
        return new BaseNetworkSubscriber<T>() {
            @Override
            public void onSuccess(T body) {
                got.add("success");
            }

            @Override
            public void onFail(int code, String msg) {
                // super.onFail runs first, so the base class's own handling (the toast, the
                // logout) happens as it does in the app. The record is added only afterwards.
                super.onFail(code, msg);
                got.add(code + ":" + msg);
            }
        };
    }

    @Test
    public void repliesGoToSuccessOrFailWithTheKnownTexts() throws Exception {
        String me = TestSupport.signIn("13700000011").getAccount();
        Map<String, Object> done = new HashMap<>();
        // Seeds a homework row with status 1 for this account, so submitHomework(9001) reaches the
        // server's check on the homework; the expected reply is code 206.
        done.put("homeworkVersion3Id", 9001);
        done.put("account", me);
        done.put("homeworkStatus", 1);
        TestSupport.server().state().homeworks.add(done);

        NetworkClient.getInstance().create(FileApi.class).getUploadToken().subscribe(subscriber());
        NetworkClient.getInstance().create(HomeworkApi.class).submitHomework(9001, "[]").subscribe(subscriber());
        NetworkClient.getInstance().create(MobileTalkApi.class).exitRoom("no-such-room").subscribe(subscriber());
        assertEquals(Arrays.asList("success", "206:当前您不能提交作业", "300:通话已结束"), got);

        // A token the server does not accept. The reply is expected to clear the stored
        // authorization and start SecondaryLoginActivity.
        AccountInfo.getInstance().setAuthorization("expired");
        NetworkClient.getInstance().create(FileApi.class).getUploadToken().subscribe(subscriber());
        assertEquals("", AccountInfo.getInstance().getAuthorization());
        assertEquals(SecondaryLoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The size staying at 3 shows that the expired-token reply reached neither onSuccess nor
        // the recording part of onFail.
        assertEquals(3, got.size());
    }

    @Test
    public void noReplyIsANetworkErrorWithItsToast() throws Exception {
        TestSupport.signIn("13700000012");
        LocalServer server = TestSupport.server();
        try {
            // DISCONNECT_AT_START drops the connection before any response is sent, so the call
            // fails with no HTTP reply at all. The finally clears the fault, so later tests see a
            // normal server.
            server.faults.put("/qiNiuController/uploadToken", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
            assertEquals("网络错误", TestSupport.nextToast(
                    () -> NetworkClient.getInstance().create(FileApi.class).getUploadToken().subscribe(subscriber())));
        } finally {
            server.faults.clear();
        }
        // That failure reaches onFail with code -2 and the same text that the toast showed.
        assertEquals(Arrays.asList("-2:网络错误"), got);
    }
}
