package com.ixdedex.mobiletalk.service;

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

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The other side of a chat: a second account signed in on the local server with its own chat
 * socket and its own requests, as its phone or watch would hold them. Signing it in leaves the
 * app's session to the test's next TestSupport.signIn.
 */
public final class ChatPeer extends WebSocketListener {
    public final LoginModel login;
    private final OkHttpClient client = new OkHttpClient();
    public final List<JsonObject> frames = new CopyOnWriteArrayList<>();
    private final CountDownLatch open = new CountDownLatch(1);
    private final WebSocket socket;

    public ChatPeer(String phone) throws Exception {
        login = TestSupport.signIn(phone);
        socket = client.newWebSocket(new Request.Builder().url(TestSupport.server().url().replaceFirst("^http", "ws")
                + "/ws?authorization=" + login.getAuthorization()).build(), this);
        assertTrue(open.await(5, TimeUnit.SECONDS));
    }

    public String account() {
        return login.getAccount();
    }

    public void befriend(String account) {
        synchronized (TestSupport.server().state()) {
            TestSupport.server().state().befriend(account, account());
        }
    }

    /** Sends a frame of the app's wire format (17 to an account, 16 to a group); its text is a chat TextBean. Returns the id. */
    public String send(int type, String to, int msgType, String url) {
        String id = UUID.randomUUID().toString();
        JsonObject bean = new JsonObject();
        bean.addProperty("id", id);
        bean.addProperty("url", url);
        bean.addProperty("from_account", account());
        bean.addProperty("from_name", login.getNickName());
        bean.addProperty("time", System.currentTimeMillis());
        bean.addProperty("type", msgType);
        if (type == 16) {
            bean.addProperty("groupNum", to);
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.addProperty("id", id);
        frame.addProperty("from", account());
        frame.addProperty("to", to);
        frame.addProperty("deviceType", 0);
        frame.addProperty("msgType", msgType);
        frame.addProperty("text", bean.toString());
        socket.send(frame.toString());
        return id;
    }

    /** Sends a frame whose text goes as it is: 23 a shared position "lat,lng", 24 or 25 navigation or sharing ended. */
    public void signal(int type, String to, String text) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.addProperty("id", UUID.randomUUID().toString());
        frame.addProperty("from", account());
        frame.addProperty("to", to);
        frame.addProperty("deviceType", 0);
        frame.addProperty("text", text);
        socket.send(frame.toString());
    }

    /** A form request with this account's session; answers the envelope. */
    public JsonObject post(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        try (Response response = client.newCall(new Request.Builder().url(TestSupport.server().url() + path)
                .header("authorization", login.getAuthorization()).post(body.build()).build()).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }

    /** Waits (running the app's main thread) for a pushed frame of that type and id, any id if null. */
    public JsonObject await(int type, String id) throws InterruptedException {
        TestSupport.waitFor(() -> find(type, id) != null);
        return find(type, id);
    }

    /** The text of a pushed chat frame, parsed. */
    public static JsonObject text(JsonObject frame) {
        return new Gson().fromJson(frame.get("text").getAsString(), JsonObject.class);
    }

    public JsonObject find(int type, String id) {
        for (JsonObject frame : frames) {
            if (frame.get("type").getAsInt() == type && (id == null || id.equals(frame.get("id").getAsString()))) {
                return frame;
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
