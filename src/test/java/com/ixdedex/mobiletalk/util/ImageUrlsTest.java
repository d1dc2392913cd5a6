/*
 * Checks image and file urls against the test server: a thumbnail url is fetched for real and its
 * request path is compared, and a homework chat message must request its subject's icon.
 */
package com.ixdedex.mobiletalk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.ui.activity.ChatActivity;
import com.ixdedex.mobiletalk.ui.widget.ChatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Image and file urls follow the server setting: the image host, Qiniu's thumbnail suffix, and
 * the homework subjects' icons.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUrlsTest {

    @Test
    public void thumbnailIsTheServersFileWithQiniusSuffix() throws Exception {
        byte[] bytes = {1, 2, 3};
        // Stores three bytes under file id a1 on the test server.
        TestSupport.server().state().files.put("a1", bytes);
        String url = ImageUrls.buildThumbnailUrl("a1", 200, 100);

        // Fetching the built url over HTTP must return exactly the stored bytes.
        assertArrayEquals(bytes, new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes());
        // The thumbnail suffix carries the requested width 200 and height 100 and a fixed quality
        // of 75.
        assertEquals("/file/a1?imageView2/2/w/200/h/100/q/75", TestSupport.server().lastRequest("/file/a1").getPath());
    }

    @Test
    public void homeworkMessageShowsItsSubjectsIconFromTheServer() throws Exception {
        // Grants storage, microphone and camera access up front, so the chat screen is not held
        // back by permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        TestSupport.signIn("13700000015");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("title", "王老师")
                .putExtra("account", "00000")).setup().get();
        // Inflates a received-message row on its own and takes its ChatView, without any list
        // adapter.
        ChatView view = (ChatView) chat.getLayoutInflater().inflate(com.ixdedex.mobiletalk.R.layout.item_chats_receive, null)
                .findViewById(com.ixdedex.mobiletalk.R.id.cv_cus);
        // The message body is JSON that gives the subject id 3 and the homework's name.
        view.bind(new ChatModel().setMsg("{\"subjectId\":3,\"homeworkName\":\"语文\"}"), true, false, "1", null, 0);
        view.showWorkMessage();
        // The icon's file name is built from the subject id, so subject 3 requests
        // subject_wx_3.png.
        TestSupport.waitFor(() -> TestSupport.server().lastRequest("/file/subject_wx_3.png") != null);
    }
}
