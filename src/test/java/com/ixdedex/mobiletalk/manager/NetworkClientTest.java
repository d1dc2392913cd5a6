/*
 * Calls APIs created by NetworkClient synchronously with execute() and compares the replies with
 * what the local server recorded. The login test puts the returned token into AccountInfo by hand,
 * because the header on later requests is taken from there. The upload test signs in through
 * TestSupport, uploads with Qiniu's UploadManager using NetworkClient's configuration, then
 * fetches the bytes back through the URL that ImageUrls builds.
 */
package com.ixdedex.mobiletalk.manager;

import com.ixdedex.localserver.LocalServer;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.api.UserApi;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.ui.model.LoginModel;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.qiniu.android.storage.UploadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's API client against the local server: the SMS-code login, the authorization header of
 * the logged-in account, and the upload and image hosts that follow the server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    @Test
    public void smsLoginThenRequestsCarryTheAccountsAuthorization() throws Exception {
        LocalServer server = TestSupport.server();
        UserApi api = NetworkClient.getInstance().create(UserApi.class);
        String phone = "13800000001";
        api.sendLoginSms(phone).execute();
        // The server records each code it issues, so the test reads it there instead of receiving
        // an SMS.
        String code = server.lastSmsCode(phone);

        BaseModel<LoginModel> login = api.loginByPhone(phone, code).execute().body();
        assertTrue(login.success);
        // Must come before getBaseUserInfo, because that request's authorization header comes from
        // AccountInfo.
        AccountInfo.getInstance().setAuthorization(login.data.getAuthorization());
        BaseModel<LoginModel> me = api.getBaseUserInfo().execute().body();

        assertEquals(login.data.getAccount(), me.data.getAccount());
        assertEquals(phone, me.data.getPhoneNum());
        assertEquals(login.data.getAuthorization(),
                server.lastRequest("/userInfoController/getBaseUserInfo").getHeader("authorization"));
    }

    @Test
    public void uploadGoesToTheServerAndImageUrlServesIt() throws Exception {
        TestSupport.signIn("13800000002");
        // The token map comes from the reply's data field; its "uptoken" entry authorizes the
        // upload.
        Map<String, String> token = NetworkClient.getInstance().create(UserApi.class).getUploadTokenForUser().execute().body().data;
        byte[] bytes = "photo".getBytes("UTF-8");

        // syncPut blocks until the upload finishes. isOK means the server accepted the bytes under
        // key "k1".
        assertTrue(new UploadManager(NetworkClient.getUploadConfiguration())
                .syncPut(bytes, "k1", token.get("uptoken"), null).isOK());

        // A plain OkHttpClient carries no app headers. Getting identical bytes back shows that the
        // built image URL points at the server that took the upload.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(ImageUrls.buildImageUrl("k1")).build())
                .execute().body().bytes();
        assertArrayEquals(bytes, served);
    }
}
