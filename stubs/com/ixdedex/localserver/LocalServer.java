/*
 * Serves each HTTP and WebSocket request on one MockWebServer loopback port through dispatch(),
 * which records the request and answers a fault registered for its path first. /file/ keys go to
 * download(), /ws goes to a ChatSocket for the session's account, and a POST to / goes to the
 * multipart upload. Every other route, with its merged query and form fields, goes to
 * ServerState.handle() under the state's lock, and the result is wrapped in the JSON envelope.
 */
package com.ixdedex.localserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stands in for the app's server, which can't be had: the REST API of api/*.java, the chat
 * WebSocket, the Qiniu upload host and the image/file host, all on one loopback port chosen at
 * start. State lives in memory and every answer is computed from it (see {@link ServerState}).
 * start() starts it once per process and points the app's setting (the system property
 * "mobiletalk.server", read by NetworkClient) at it. Replies use the app's envelope
 * {success, code, msg, data}; a request without a known authorization gets code 501.
 */
public class LocalServer extends Dispatcher {

    public static final String SERVER_PROPERTY = "mobiletalk.server";
    private static LocalServer running;

    final MockWebServer server = new MockWebServer();
    final Gson gson = new Gson();
    final ServerState state = new ServerState(this);
    /** Sockets of each account, for pushing frames. */
    final Map<String, List<WebSocket>> sockets = new HashMap<>();
    /** Every request received, oldest first, for tests that check what the app sent. */
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /** Faults a test plays (a dropped connection, a bare HTTP error): path -> the answer, until removed. */
    public final Map<String, MockResponse> faults = new ConcurrentHashMap<>();

    public static synchronized LocalServer start() {
        if (running == null) {
            LocalServer localServer = new LocalServer();
            localServer.server.setDispatcher(localServer);
            try {
                localServer.server.start(InetAddress.getByName("127.0.0.1"), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            running = localServer;
        }
        System.setProperty(SERVER_PROPERTY, running.url());
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public ServerState state() {
        return state;
    }

    /** The last SMS code sent to a phone number (what the real server would text). */
    public String lastSmsCode(String phoneNum) {
        synchronized (state) {
            return state.smsCodes.get(phoneNum);
        }
    }

    /** The last request to a path, or null. */
    public RecordedRequest lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            String p = requests.get(i).getPath();
            if (p.equals(path) || p.startsWith(path + "?")) {
                return requests.get(i);
            }
        }
        return null;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        String path = request.getPath();
        int q = path.indexOf('?');
        String route = "/" + (q < 0 ? path : path.substring(0, q)).replaceAll("^/+", "");
        if (faults.containsKey(route)) {
            return faults.get(route);
        }
        try {
            if (route.startsWith("/file/")) {
                return download(route.substring(6));
            }
            if (route.equals("/ws")) {
                final String account = state.sessions.get(params(request).get("authorization"));
                if (account == null) {
                    return new MockResponse().setResponseCode(401);
                }
                return new MockResponse().withWebSocketUpgrade(new ChatSocket(account));
            }
            if (route.equals("/") && "POST".equals(request.getMethod())) {
                return upload(request);
            }
            Map<String, String> form = params(request);
            Map<String, List<String>> lists = listParams(request);
            synchronized (state) {
                String account = state.sessions.get(request.getHeader("authorization"));
                Object[] reply = state.handle(route, account, form, lists);
                if (reply == null) {
                    return new MockResponse().setResponseCode(404);
                }
                return envelope((Integer) reply[0], (String) reply[1], reply[2]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope(500, String.valueOf(e), null);
        }
    }

    MockResponse envelope(int code, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", code == 200);
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(gson.toJson(body));
    }

    private MockResponse download(String key) {
        int q = key.indexOf('?');
        byte[] bytes;
        synchronized (state) {
            bytes = state.files.get(q < 0 ? key : key.substring(0, q));
        }
        if (bytes == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "application/octet-stream")
                .setBody(new Buffer().write(bytes));
    }

    /**
     * The Qiniu form upload (multipart: token, key, file). The token must be one this server
     * issued; the file is stored under the key (or a new one) and the key is answered.
     */
    private MockResponse upload(RecordedRequest request) {
        String type = request.getHeader("Content-Type");
        Map<String, byte[]> parts = multipart(request.getBody().readByteArray(),
                type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        Map<String, Object> reply = new LinkedHashMap<>();
        synchronized (state) {
            // A token is accepted only because it is in uploadTokens: its signature and the
            // deadline in its policy are never checked, unlike Qiniu, which rejects an expired or
            // wrongly signed token.
            if (token == null || !state.uploadTokens.contains(token) || !parts.containsKey("file")) {
                reply.put("error", "invalid upload token or no file");
                return new MockResponse().setResponseCode(401).setHeader("X-Reqid", UUID.randomUUID().toString())
                        .setBody(gson.toJson(reply));
            }
            // With no key field the file is stored under a random hex UUID, whereas Qiniu, given
            // no key and no saveKey in the policy, names the file by its hash.
            String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8)
                    : UUID.randomUUID().toString().replace("-", "");
            state.files.put(key, parts.get("file"));
            reply.put("key", key);
            // This hash is the hex of Java's array hash of the bytes, unlike Qiniu, which answers
            // its own content etag, so the app receives a value of another shape.
            reply.put("hash", Integer.toHexString(java.util.Arrays.hashCode(parts.get("file"))));
        }
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setHeader("X-Reqid", UUID.randomUUID().toString()).setBody(gson.toJson(reply));
    }

    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    /** Form fields and query parameters; a repeated field keeps its last value. */
    static Map<String, String> params(RecordedRequest request) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, List<String>> e : listParams(request).entrySet()) {
            map.put(e.getKey(), e.getValue().get(e.getValue().size() - 1));
        }
        return map;
    }

    static Map<String, List<String>> listParams(RecordedRequest request) {
        Map<String, List<String>> map = new HashMap<>();
        String path = request.getPath();
        String query = path.indexOf('?') < 0 ? "" : path.substring(path.indexOf('?') + 1);
        String type = request.getHeader("Content-Type");
        String body = type != null && type.contains("x-www-form-urlencoded")
                ? request.getBody().clone().readUtf8() : "";
        for (String pair : (query + "&" + body).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!map.containsKey(key)) {
                    map.put(key, new ArrayList<String>());
                }
                map.get(key).add(value);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    /** A Qiniu-shaped upload token: access key, signature, url-safe base64 of the policy. */
    String newUploadToken(String account) {
        String policy = "{\"scope\":\"local\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        // The middle part is the hex of a Java string hash of the account and a clock reading, not
        // an HMAC-SHA1 of the encoded policy under a secret key as in a Qiniu token, and the scope
        // names no bucket.
        return "local:" + Integer.toHexString((account + System.nanoTime()).hashCode()) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a frame to every socket of an account; false when none is connected. */
    boolean push(String account, Map<String, Object> frame) {
        List<WebSocket> list;
        synchronized (sockets) {
            list = sockets.containsKey(account) ? new ArrayList<>(sockets.get(account)) : Collections.<WebSocket>emptyList();
        }
        String json = gson.toJson(frame);
        for (WebSocket socket : list) {
            socket.send(json);
        }
        return !list.isEmpty();
    }

    /** One account's chat socket: frames in go to the state, frames out come from push(). */
    class ChatSocket extends WebSocketListener {
        final String account;

        ChatSocket(String account) {
            this.account = account;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (sockets) {
                if (!sockets.containsKey(account)) {
                    sockets.put(account, new CopyOnWriteArrayList<WebSocket>());
                }
                sockets.get(account).add(webSocket);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Map<String, Object> frame = gson.fromJson(text, new TypeToken<Map<String, Object>>() {
            }.getType());
            synchronized (state) {
                state.onFrame(account, frame);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            onClosed(webSocket, code, reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            synchronized (sockets) {
                if (sockets.containsKey(account)) {
                    sockets.get(account).remove(webSocket);
                }
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            onClosed(webSocket, 0, null);
        }
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
