package com.ixdedex.mobiletalk.ui.activity.dynamic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixdedex.localserver.LocalServer;
import com.ixdedex.mobiletalk.api.CircleApi;
import com.ixdedex.mobiletalk.api.UserApi;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.model.LoginModel;

import java.util.function.BooleanSupplier;

/**
 * What the feed tests share: an account signed in on the local server, its posts, and waiting
 * for the app's requests and the main thread.
 */
public class Feed {

    /** Signs in by SMS code as the login screen does; returns the account. */
    public static String login(String phone) throws Exception {
        LocalServer server = LocalServer.start();
        UserApi api = NetworkClient.getInstance().create(UserApi.class);
        api.sendLoginSms(phone).execute();
        LoginModel login = api.loginByPhone(phone, server.lastSmsCode(phone)).execute().body().data;
        AccountInfo.getInstance().setAuthorization(login.getAuthorization()).setAccount(login.getAccount());
        return login.getAccount();
    }

    /** A video post of the signed-in account, its file on the server. */
    public static void post(String video) {
        LocalServer.start().state().files.put(video, new byte[16]);
        NetworkClient.getInstance().create(CircleApi.class)
                .addCircleOfFriends(null, video, null, "2", null, 1000, 720, 1280).blockingFirst();
    }

    /** The server's id of the post of a video. */
    public static int postId(String video) {
        for (java.util.Map<String, Object> post : LocalServer.start().state().posts) {
            if (video.equals(post.get("videoUrl"))) {
                return (Integer) post.get("id");
            }
        }
        return -1;
    }

    /** How many comments the server keeps for a post. */
    public static int commentCount(int postId) {
        int count = 0;
        for (java.util.Map<String, Object> comment : LocalServer.start().state().comments) {
            count += comment.get("postId").equals(postId) ? 1 : 0;
        }
        return count;
    }

    /** The body of the last request to a path, "" when there was none. */
    public static String lastBody(String path) {
        okhttp3.mockwebserver.RecordedRequest request = LocalServer.start().lastRequest(path);
        return request == null ? "" : request.getBody().clone().readUtf8();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
