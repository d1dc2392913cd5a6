package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.ui.model.LoginModel;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The other side of a conversation: a second account signed in on the local server (before the
 * test signs in its own) with its own chat socket, sending frames of the app's wire format.
 */
public class ChatPeer extends WebSocketListener {
    public final String account;
    public final List<JsonObject> frames = new CopyOnWriteArrayList<>();
    private final CountDownLatch open = new CountDownLatch(1);
    private final WebSocket socket;

    public ChatPeer(String phone) throws Exception {
        LoginModel login = TestSupport.signIn(phone);
        account = login.getAccount();
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url(TestSupport.server().url()
                .replaceFirst("^http", "ws") + "/ws?authorization=" + login.getAuthorization()).build(), this);
        assertTrue(open.await(5, TimeUnit.SECONDS));
    }

    public void befriend(String other) {
        synchronized (TestSupport.server().state()) {
            TestSupport.server().state().befriend(account, other);
        }
    }

    /** Sends a chat frame (17 to an account, 16 to a group) whose message body is msg; returns its id. */
    public String send(int type, String to, int msgType, String msg) {
        String id = UUID.randomUUID().toString();
        JsonObject bean = new JsonObject();
        bean.addProperty("id", id);
        bean.addProperty("url", msg);
        bean.addProperty("from_account", account);
        bean.addProperty("from_name", "peer" + account);
        bean.addProperty("time", System.currentTimeMillis());
        bean.addProperty("type", msgType);
        if (type == 16) {
            bean.addProperty("groupNum", to);
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.addProperty("id", id);
        frame.addProperty("from", account);
        frame.addProperty("to", to);
        frame.addProperty("deviceType", 0);
        frame.addProperty("msgType", msgType);
        frame.addProperty("text", bean.toString());
        socket.send(frame.toString());
        return id;
    }

    /** The message body (ChatMsgModel JSON) of the last chat frame pushed to this account, or null. */
    public String lastMessage() {
        for (int i = frames.size() - 1; i >= 0; i--) {
            if (frames.get(i).get("type").getAsInt() == 17) {
                return new Gson().fromJson(frames.get(i).get("text").getAsString(), JsonObject.class).get("url").getAsString();
            }
        }
        return null;
    }

    public void close() {
        socket.close(1000, null);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        open.countDown();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        frames.add(new Gson().fromJson(text, JsonObject.class));
    }
}
