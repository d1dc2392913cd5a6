package com.ixdedex.mobiletalk.ui.activity.dynamic;

import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.api.CircleApi;
import com.ixdedex.mobiletalk.manager.NetworkClient;

import java.util.Map;

/**
 * What the feed tests share: posts of the signed-in account and what the server keeps of them.
 */
public class Feed {

    /** A video post of the signed-in account, its file on the server. */
    public static void post(String video) {
        TestSupport.server().state().files.put(video, new byte[16]);
        NetworkClient.getInstance().create(CircleApi.class)
                .addCircleOfFriends(null, video, null, "2", null, 1000, 720, 1280).blockingFirst();
    }

    /** The server's id of the post of a video. */
    public static int postId(String video) {
        for (Map<String, Object> post : TestSupport.server().state().posts) {
            if (video.equals(post.get("videoUrl"))) {
                return (Integer) post.get("id");
            }
        }
        return -1;
    }

    /** How many comments the server keeps for a post. */
    public static int commentCount(int postId) {
        int count = 0;
        for (Map<String, Object> comment : TestSupport.server().state().comments) {
            count += comment.get("postId").equals(postId) ? 1 : 0;
        }
        return count;
    }
}
