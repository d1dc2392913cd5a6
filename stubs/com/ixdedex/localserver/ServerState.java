/*
 * Holds the in-memory tables and the endpoint logic that LocalServer calls under a lock on this
 * object. handle() answers the routes open without a session, returns 501 when there is no
 * account, then tries its own switch, handleGroup() and handleMore(), which passes routes it does
 * not know to CircleAndSchool.handle(). Incoming socket frames go through onFrame(). Outgoing
 * frames go through deliver(), which keeps each one in pending until its receiver's type 20
 * acknowledgement or getNoOpenChatMsgRecordList removes it, or through signal() and server.push(),
 * which store nothing.
 */
package com.ixdedex.localserver;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the app's server: its in-memory state and the work of each endpoint of
 * api/*.java and ApiService, and of the chat socket's frames. Rows are plain maps whose keys are
 * the field names the app's models read, so a reply is the rows themselves or a view of them.
 * What other clients would create (a teacher's homework and activities, a parent's tasks, the
 * music list, the emoji list, the chat backgrounds, a watch confirming a login) is put into the
 * public tables by the test or the start command that plays that client.
 */
public class ServerState {

    private final LocalServer server;
    private int nextId = 1;

    /** account -> user row (LoginModel's fields plus integral). */
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    /** authorization -> account */
    public final Map<String, String> sessions = new HashMap<>();
    final Set<String> uploadTokens = new HashSet<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** "a|b" -> {aliasName, status}: a's relation to b, status 1 friend, 2 blacklisted. */
    public final Map<String, Map<String, Object>> relations = new HashMap<>();
    /** {account (applicant), toAccount, content, status 1 waiting, 2 accepted, 3 refused} */
    public final List<Map<String, Object>> applies = new ArrayList<>();
    /** groupNum -> GroupModel row; members: groupNum -> (account -> alias in the group) */
    public final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> members = new HashMap<>();
    /** roomId -> {roomId, inviter, accounts, type, isGroup, groupNum, joined, pending (invited, not yet answered)} */
    public final Map<String, Map<String, Object>> rooms = new HashMap<>();
    /** Frames not yet acknowledged by their receiver: {to, room, id, msg}. */
    public final List<Map<String, Object>> pending = new ArrayList<>();
    /** chatId -> {fromAccount, num, claimedBy, time} */
    public final Map<String, Map<String, Object>> packets = new HashMap<>();
    /** {taskId, account, taskName, taskStatus (3 open, 2 done, 1 failed), taskTime, nickName, integral} */
    public final List<Map<String, Object>> tasks = new ArrayList<>();
    /** {id, account, pubName, pubAccount, source, sourceAccount, text, createdTime} */
    public final List<Map<String, Object>> collects = new ArrayList<>();
    /** DynamicModel rows plus openState, address and likes (a set of accounts). */
    public final List<Map<String, Object>> posts = new ArrayList<>();
    /** DynamicCommentModel rows plus postId and toAccount. */
    public final List<Map<String, Object>> comments = new ArrayList<>();
    /** DynamicBgmModel rows (music_addr = a key of files). */
    public final List<Map<String, Object>> bgms = new ArrayList<>();
    /** {url, width, height} */
    public final List<Map<String, Object>> expressions = new ArrayList<>();
    /** type -> image keys */
    public final Map<String, List<String>> sysImages = new HashMap<>();
    /** {dingId, from, to, dingType, text, timeForAudio, acked (set of accounts)} */
    public final List<Map<String, Object>> dings = new ArrayList<>();
    /** ActivityBean rows plus activityType and groupNum; joins, votes and when each vote was cast by activityId. */
    public final List<Map<String, Object>> activities = new ArrayList<>();
    public final Map<String, Map<String, Long>> activityJoins = new HashMap<>();
    public final Map<String, Map<String, List<String>>> activityVotes = new HashMap<>();
    public final Map<String, Map<String, Long>> activityVoteTimes = new HashMap<>();
    /** {subjectId, subjectName, subjectImage} */
    public final List<Map<String, Object>> subjects = new ArrayList<>();
    /** wrong-topic books {id, account, subjectId} and their entries {wrongTopicId, fileType, fileUri, width, height, createdTime} */
    public final List<Map<String, Object>> wrongTopics = new ArrayList<>();
    public final List<Map<String, Object>> wrongTopicData = new ArrayList<>();
    /**
     * Homework published to a child: HomeworkModel3's fields plus account (the child) and
     * groupInfo (the HWDescriptionModel answered by getHomeworkGroupInfoBy); submissions:
     * homeworkVersion3Id -> the submitted lists of files.
     */
    public final List<Map<String, Object>> homeworks = new ArrayList<>();
    public final Map<Integer, List<List<Map<String, Object>>>> submissions = new HashMap<>();
    /** The older homework tasks: {homeWorkId, taskGroupId, taskExecuteTime, synopsis, submitData, reviseData} */
    public final List<Map<String, Object>> homeworkTasks = new ArrayList<>();
    /** nearby points: account -> {longitude, latitude, time} */
    public final Map<String, double[]> points = new HashMap<>();
    /** pairs of accounts that met on the radar */
    private final Set<String> met = new HashSet<>();
    /** QR tokens: token -> account (friend cards) and scan-login polls: pollKey -> account once confirmed */
    public final Map<String, String> qrTokens = new HashMap<>();
    public final Map<String, String> scanLogins = new LinkedHashMap<>();
    /** accounts waiting for their master to allow a password reset */
    public final Map<String, Integer> resetRequests = new HashMap<>();

    ServerState(LocalServer server) {
        this.server = server;
        // The app's review number: its login screen shows this code instead of asking for one.
        smsCodes.put("13000000000", "3698");
    }

    static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static Object[] ok(Object data) {
        return new Object[]{200, "操作成功", data};
    }

    static Object[] fail(int code, String msg) {
        return new Object[]{code, msg, null};
    }

    int newId() {
        return nextId++;
    }

    /** Adds an account (a watch, a parent, a teacher...) as if it had registered. */
    public synchronized Map<String, Object> addUser(String account, String phoneNum, String nickName) {
        Map<String, Object> user = row("id", newId(), "account", account, "nickName", nickName, "portraitUri", "",
                "sex", 1, "phoneNum", phoneNum, "accountType", 1, "masterAccount", "", "sid", "",
                "clientId", "c" + account, "clientPwd", "", "zegoid", account, "isValid", 1, "isSetPwd", 0,
                "isResetPwd", 0, "createdTime", String.valueOf(System.currentTimeMillis()), "integral", 0);
        users.put(account, user);
        return user;
    }

    /** Makes two accounts friends. */
    public synchronized void befriend(String a, String b) {
        relations.put(a + "|" + b, row("aliasName", "", "status", 1));
        relations.put(b + "|" + a, row("aliasName", "", "status", 1));
    }

    Map<String, Object> findUser(String accountOrPhone) {
        if (accountOrPhone == null) {
            return null;
        }
        if (users.containsKey(accountOrPhone)) {
            return users.get(accountOrPhone);
        }
        for (Map<String, Object> user : users.values()) {
            if (accountOrPhone.equals(user.get("phoneNum"))) {
                return user;
            }
        }
        return null;
    }

    Map<String, Object> login(Map<String, Object> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, (String) user.get("account"));
        Map<String, Object> model = new LinkedHashMap<>(user);
        model.remove("integral");
        model.put("authorization", token);
        return model;
    }

    int relation(String a, String b) {
        Map<String, Object> r = relations.get(a + "|" + b);
        return r == null ? 0 : (Integer) r.get("status");
    }

    boolean friends(String a, String b) {
        return relations.containsKey(a + "|" + b) && relations.containsKey(b + "|" + a);
    }

    /** A user as viewer sees it (ContactModel's fields). */
    Map<String, Object> contact(String account, String viewer) {
        Map<String, Object> user = users.get(account);
        Map<String, Object> r = relations.get(viewer + "|" + account);
        return row("account", account, "nickName", user.get("nickName"),
                "aliasName", r == null || "".equals(r.get("aliasName")) ? user.get("nickName") : r.get("aliasName"),
                "portraitUri", user.get("portraitUri"), "phoneNum", user.get("phoneNum"), "sex", String.valueOf(user.get("sex")),
                "accountType", user.get("accountType"), "createdTime", user.get("createdTime"), "clientId", user.get("clientId"),
                "zegoid", user.get("zegoid"), "friendType", friends(viewer, account) ? 0 : 1);
    }

    Map<String, Object> groupView(String groupNum) {
        Map<String, Object> group = new LinkedHashMap<>(groups.get(groupNum));
        group.put("memberNum", members.get(groupNum).size());
        return group;
    }

    static List<String> split(String accounts) {
        List<String> list = new ArrayList<>();
        for (String s : accounts == null ? new String[0] : accounts.split(",")) {
            if (!s.trim().isEmpty() && !list.contains(s.trim())) {
                list.add(s.trim());
            }
        }
        return list;
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** One page of rows: {pageNum, hasNextPage, total, list}. */
    static Map<String, Object> page(List<?> rows, int curr, int limit) {
        curr = Math.max(curr, 1);
        limit = limit <= 0 ? 10 : limit;
        int from = Math.min((curr - 1) * limit, rows.size());
        int to = Math.min(from + limit, rows.size());
        return row("pageNum", curr, "hasNextPage", to < rows.size(), "total", rows.size(),
                "list", new ArrayList<>(rows.subList(from, to)));
    }

    // ---------------------------------------------------------------- chat socket

    /** A frame to an account, kept until acknowledged and pushed now if it is connected. */
    void deliver(String to, String room, Map<String, Object> frame) {
        pending.add(row("to", to, "room", room, "id", frame.get("id"), "msg", frame));
        server.push(to, frame);
    }

    /** Event frame (type 18) with a ChatEventModel as its text. */
    void event(String to, String from, int eventType, String text) {
        deliver(to, from, row("type", 18, "id", UUID.randomUUID().toString(), "from", from, "to", to, "deviceType", 0,
                "msgType", 1011, "text", server.gson.toJson(row("type", eventType, "text", text, "eventType", 1011))));
    }

    void groupEvent(String groupNum, String except, int eventType, String text) {
        for (String member : members.get(groupNum).keySet()) {
            if (!member.equals(except)) {
                event(member, groupNum, eventType, text);
            }
        }
    }

    /** Call signalling (type 19): an invite (VideoInviteMessage) or a status {status, roomId, account}. */
    void signal(String to, String from, String text) {
        server.push(to, row("type", 19, "id", UUID.randomUUID().toString(), "from", from, "to", to, "deviceType", 0,
                "msgType", 1005, "text", text));
    }

    void onFrame(String account, Map<String, Object> in) {
        Map<String, Object> frame = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : in.entrySet()) {
            Object v = e.getValue();
            frame.put(e.getKey(), v instanceof Double && (Double) v == Math.rint((Double) v) ? (Object) ((Double) v).intValue() : v);
        }
        int type = frame.get("type") instanceof Integer ? (Integer) frame.get("type") : 0;
        String id = String.valueOf(frame.get("id"));
        String to = String.valueOf(frame.get("to"));
        if (type == 20) {
            for (Iterator<Map<String, Object>> it = pending.iterator(); it.hasNext(); ) {
                Map<String, Object> p = it.next();
                if (account.equals(p.get("to")) && id.equals(p.get("id"))) {
                    it.remove();
                }
            }
            return;
        }
        frame.put("from", account);
        int code = 200;
        if (type == 17) {
            if (!users.containsKey(to) || !friends(account, to)) {
                code = 120003;
            } else if (relation(to, account) == 2) {
                code = 120002;
            } else if (Integer.valueOf(1009).equals(frame.get("msgType")) && !sendPacket(account, id, frame)) {
                code = 120002;
            } else {
                deliver(to, account, frame);
            }
        } else if (type == 16) {
            if (!groups.containsKey(to)) {
                code = 120004;
            } else if (!members.get(to).containsKey(account)) {
                code = 120005;
            } else {
                for (String member : members.get(to).keySet()) {
                    if (!member.equals(account)) {
                        deliver(member, to, frame);
                    }
                }
            }
        } else if (type == 23 || type == 24 || type == 25) {
            // shared positions (23), navigation ended (24) and sharing stopped (25) go to a friend live, unstored
            if (friends(account, to)) {
                server.push(to, frame);
            }
            return;
        } else if (type != 35) {
            return;
        }
        server.push(account, row("type", 20, "id", id, "from", to, "to", account, "deviceType", 0,
                "msgType", frame.get("msgType"), "text", String.valueOf(code)));
    }

    /** A red packet: its points leave the sender's balance until someone claims them. */
    private boolean sendPacket(String account, String chatId, Map<String, Object> frame) {
        Map<String, Object> text = server.gson.fromJson(String.valueOf(frame.get("text")),
                new TypeToken<Map<String, Object>>() {
                }.getType());
        // the text's url is the message body, {"url":"<points>"}
        Map<String, Object> body = server.gson.fromJson(String.valueOf(text.get("url")), new TypeToken<Map<String, Object>>() {
        }.getType());
        int num = toInt(String.valueOf(body.get("url")), 0);
        Map<String, Object> user = users.get(account);
        if (num <= 0 || (Integer) user.get("integral") < num) {
            return false;
        }
        user.put("integral", (Integer) user.get("integral") - num);
        packets.put(chatId, row("fromAccount", account, "num", num, "claimedBy", null, "time", System.currentTimeMillis()));
        return true;
    }

    // ---------------------------------------------------------------- REST

    /** {code, msg, data} for a route, or null when the route is unknown. */
    Object[] handle(String route, String me, Map<String, String> f, Map<String, List<String>> lists) {
        switch (route) {
            case "/userController/sendSMSOfAppLogin":
            case "/userController/sendSMSOfBind": {
                String phone = f.get("phoneNum");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return fail(300, "手机号码格式错误");
                }
                smsCodes.put(phone, LocalServer.randomDigits(4));
                return ok(null);
            }
            case "/userController/loginOfAppPhone": {
                Map<String, Object> user = findUser(f.get("phoneNum"));
                String phone = user == null ? f.get("phoneNum") : (String) user.get("phoneNum");
                String code = smsCodes.get(phone);
                if (code == null || !code.equals(f.get("authCode"))) {
                    return fail(300, "验证码错误");
                }
                smsCodes.remove(phone);
                if (user == null) {
                    user = addUser(String.valueOf(100000 + newId()), phone, "用户" + phone.substring(phone.length() - 4));
                }
                return ok(login(user));
            }
            case "/userController/beforeLogin": {
                String account = f.get("account");
                Map<String, Object> user = findUser(account);
                if (user == null) {
                    return fail(300, "该账号未注册");
                }
                return ok(row("account", user.get("account"), "sid", user.get("sid"), "portraitUri", user.get("portraitUri"),
                        "masterAccount", user.get("masterAccount"), "nickName", user.get("nickName"), "sex", user.get("sex"),
                        "isValid", String.valueOf(user.get("isValid")), "isSetPwd", user.get("isSetPwd"),
                        "isResetPwd", user.get("isResetPwd")));
            }
            case "/userController/registerApp2": {
                if (f.get("sid") == null || f.get("sid").isEmpty()) {
                    return fail(300, "声纹注册失败");
                }
                Map<String, Object> user = addUser(String.valueOf(100000 + newId()), "", "新用户");
                user.put("sid", f.get("sid"));
                user.put("sex", toInt(f.get("sex"), 1));
                user.put("isSetPwd", 1);
                return ok(login(user));
            }
            case "/userController/loginOfAppAudio2": {
                Map<String, Object> user = findUser(f.get("account"));
                if (user == null || !String.valueOf(f.get("sid")).equals(user.get("sid"))) {
                    return fail(300, "声纹验证失败");
                }
                return ok(login(user));
            }
            case "/userController/watchCodeLogin": {
                String key = f.get("param");
                if (!scanLogins.containsKey(key)) {
                    return fail(202, "二维码已失效");
                }
                if (scanLogins.get(key) == null) {
                    return fail(300, "等待手表确认");
                }
                return ok(login(users.get(scanLogins.remove(key))));
            }
            case "/userController/scanLogin": {
                Map<String, Object> user = users.get(qrTokens.get(f.get("param")));
                if (user == null) {
                    return fail(300, "二维码无效");
                }
                String pollKey = UUID.randomUUID().toString();
                // The watch that showed the code confirms at once: the token names its account.
                scanLogins.put(pollKey, (String) user.get("account"));
                return ok(pollKey);
            }
            case "/userController/applyUpdatePwd": {
                Map<String, Object> user = findUser(f.get("account"));
                if (user == null) {
                    return fail(401, "该账号未注册");
                }
                Map<String, Object> master = users.get(user.get("masterAccount"));
                if (master == null) {
                    user.put("isResetPwd", 1);
                    return ok(row("isResetPwd", "1", "name", ""));
                }
                resetRequests.put((String) user.get("account"), 0);
                return ok(row("isResetPwd", "0", "name", master.get("nickName")));
            }
            case "/userInfoController/replaceSpeakinPwd2": {
                // Sent logged out, once the reset is allowed: the new voiceprint replaces the old one.
                Map<String, Object> user = findUser(f.get("account"));
                if (user == null || !Integer.valueOf(1).equals(user.get("isResetPwd"))) {
                    return fail(300, "未获得重置授权");
                }
                user.put("sid", f.get("sid"));
                user.put("isResetPwd", 0);
                return ok(null);
            }
        }
        if (me == null) {
            return fail(501, "登录已失效，请重新登录");
        }
        Map<String, Object> user = users.get(me);
        switch (route) {
            case "/userInfoController/getBaseUserInfo": {
                Map<String, Object> model = new LinkedHashMap<>(user);
                model.remove("integral");
                for (Map.Entry<String, String> s : sessions.entrySet()) {
                    if (me.equals(s.getValue())) {
                        model.put("authorization", s.getKey());
                    }
                }
                return ok(model);
            }
            case "/userController/userLogout":
                sessions.values().removeAll(Collections.singleton(me));
                return ok(null);
            case "/userController/registerDevice":
                return ok(user.get("clientId"));
            case "/userController/scanLoginHelp": {
                String watch = qrTokens.get(f.get("param"));
                if (watch == null) {
                    return fail(300, "二维码无效");
                }
                scanLogins.put(f.get("param"), watch);
                return ok(null);
            }
            case "/qiNiuController/uploadToken": {
                String token = server.newUploadToken(me);
                uploadTokens.add(token);
                return ok(row("uptoken", token));
            }
            case "/userInfoController/updateWXOfPhoneNum": {
                String code = smsCodes.get(f.get("phoneNum"));
                if (code == null || !code.equals(f.get("code"))) {
                    return fail(300, "验证码错误");
                }
                if (findUser(f.get("phoneNum")) != null) {
                    return fail(300, "该手机号已绑定");
                }
                smsCodes.remove(f.get("phoneNum"));
                user.put("phoneNum", f.get("phoneNum"));
                return ok(f.get("phoneNum"));
            }
            case "/userInfoController/updateUserInfo": {
                Map<String, String> changed = new LinkedHashMap<>();
                for (String key : new String[]{"sex", "nickName", "portraitUri"}) {
                    if (f.containsKey(key)) {
                        user.put(key, "sex".equals(key) ? (Object) toInt(f.get(key), 1) : f.get(key));
                        changed.put(key, f.get(key));
                    }
                }
                for (String friend : friendsOf(me)) {
                    event(friend, me, 2010, server.gson.toJson(contact(me, friend)));
                }
                // The account's own clients get its new profile (event 2004, a LoginModel).
                Map<String, Object> model = new LinkedHashMap<>(user);
                model.remove("integral");
                event(me, me, 2004, server.gson.toJson(model));
                return ok(changed);
            }
            case "/userInfoController/getCountQrCode": {
                String token = UUID.randomUUID().toString().replace("-", "");
                qrTokens.put(token, f.get("account") == null ? me : f.get("account"));
                return ok("http://qr.example/scan/account=" + token);
            }
            case "/friendController/getFriendList": {
                List<Object> list = new ArrayList<>();
                for (String friend : friendsOf(me)) {
                    boolean device = users.get(friend).get("masterAccount").equals(me);
                    if ("2".equals(f.get("type")) == device) {
                        list.add(contact(friend, me));
                    }
                }
                return ok(list);
            }
            case "/friendController/applyFriend": {
                String to = f.get("toAccount");
                if (!users.containsKey(to) || to.equals(me)) {
                    return fail(300, "用户不存在");
                }
                if (friends(me, to)) {
                    return fail(300, "已经是好友");
                }
                if (relation(to, me) == 2) {
                    return fail(120002, "对方拒绝了你的申请");
                }
                for (Iterator<Map<String, Object>> it = applies.iterator(); it.hasNext(); ) {
                    Map<String, Object> a = it.next();
                    if (me.equals(a.get("account")) && to.equals(a.get("toAccount"))) {
                        it.remove();
                    }
                }
                applies.add(row("account", me, "toAccount", to, "content", f.get("content") == null ? "" : f.get("content"),
                        "status", 1, "time", System.currentTimeMillis()));
                event(to, me, 2015, me);
                return ok(null);
            }
            case "/friendController/getApplyList": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> a : applies) {
                    if (me.equals(a.get("toAccount")) && Integer.valueOf(1).equals(a.get("status"))) {
                        Map<String, Object> from = users.get(a.get("account"));
                        list.add(row("account", a.get("account"), "nickName", from.get("nickName"),
                                "portraitUri", from.get("portraitUri"), "content", a.get("content")));
                    }
                }
                return ok(list);
            }
            case "/friendController/disposeApply": {
                String from = f.get("account");
                Map<String, Object> apply = null;
                for (Map<String, Object> a : applies) {
                    if (from != null && from.equals(a.get("account")) && me.equals(a.get("toAccount")) && Integer.valueOf(1).equals(a.get("status"))) {
                        apply = a;
                    }
                }
                if (apply == null) {
                    return fail(300, "申请不存在");
                }
                int status = toInt(f.get("applyStatus"), 3);
                apply.put("status", status);
                if (status != 2) {
                    return ok(contact(from, me));
                }
                befriend(me, from);
                event(from, me, 2005, server.gson.toJson(contact(me, from)));
                return ok(contact(from, me));
            }
            case "/friendController/updateFriend": {
                String other = f.get("friendAccount");
                Map<String, Object> r = relations.get(me + "|" + other);
                if (r == null) {
                    return fail(120003, "对方不是你的好友");
                }
                String status = f.get("relationStatus") == null ? "" : f.get("relationStatus");
                if (f.get("aliasName") != null) {
                    r.put("aliasName", f.get("aliasName"));
                }
                if ("1".equals(status) || "2".equals(status)) {
                    r.put("status", toInt(status, 1));
                } else if ("3".equals(status)) {
                    relations.remove(me + "|" + other);
                    relations.remove(other + "|" + me);
                    event(other, me, 2006, me);
                }
                return ok(null);
            }
            case "/friendController/relieveAccount": {
                String device = f.get("account");
                if (!users.containsKey(device) || !me.equals(users.get(device).get("masterAccount"))) {
                    return fail(300, "未绑定该设备");
                }
                users.get(device).put("masterAccount", "");
                relations.remove(me + "|" + device);
                relations.remove(device + "|" + me);
                event(device, me, 2006, me);
                return ok(null);
            }
            case "/friendController/getBlockedList": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Map<String, Object>> r : relations.entrySet()) {
                    if (r.getKey().startsWith(me + "|") && Integer.valueOf(2).equals(r.getValue().get("status"))) {
                        list.add(userView(r.getKey().substring(me.length() + 1), me));
                    }
                }
                return ok(list);
            }
            case "/friendController/delBlocked": {
                Map<String, Object> r = relations.get(me + "|" + f.get("account"));
                if (r == null || !Integer.valueOf(2).equals(r.get("status"))) {
                    return fail(300, "不在黑名单中");
                }
                r.put("status", 1);
                return ok(f.get("account"));
            }
            case "/friendController/friendInfo": {
                String other = "2".equals(f.get("type")) ? qrTokens.get(f.get("friendAccount")) : f.get("friendAccount");
                if (other == null || !users.containsKey(other)) {
                    return fail(300, "用户不存在");
                }
                return ok(userView(other, me));
            }
            case "/friendController/addressList": {
                List<Object> list = new ArrayList<>();
                for (String phone : split(f.get("phoneNumList"))) {
                    Map<String, Object> u = findUser(phone);
                    if (u != null && phone.equals(u.get("phoneNum"))) {
                        list.add(row("account", u.get("account"), "nickName", u.get("nickName"), "phoneNum", phone,
                                "portraitUri", u.get("portraitUri")));
                    }
                }
                return ok(list);
            }
            case "/sysController/getClientAddress": {
                for (Map.Entry<String, String> s : sessions.entrySet()) {
                    if (me.equals(s.getValue())) {
                        return ok(server.url().replaceFirst("^http", "ws") + "/ws?authorization=" + s.getKey());
                    }
                }
                return fail(501, "登录已失效，请重新登录");
            }
            case "/sysController/getExpression":
                return ok(expressions);
            case "/sysController/getSysImage":
                return ok(sysImages.containsKey(f.get("type")) ? sysImages.get(f.get("type")) : new ArrayList<>());
            case "/familyChatController/getFamilyChatList": {
                List<Object> list = new ArrayList<>();
                for (String groupNum : groups.keySet()) {
                    if (members.get(groupNum).containsKey(me)) {
                        list.add(groupView(groupNum));
                    }
                }
                return ok(list);
            }
            case "/chatGroupController/createChatGroup": {
                List<String> accounts = split(f.get("members"));
                accounts.remove(me);
                accounts.add(0, me);
                String groupNum = String.valueOf(800000 + newId());
                StringBuilder name = new StringBuilder();
                Map<String, String> alias = new LinkedHashMap<>();
                for (String a : accounts) {
                    if (!users.containsKey(a)) {
                        return fail(300, "用户不存在");
                    }
                    alias.put(a, "");
                    if (alias.size() <= 3) {
                        name.append(name.length() == 0 ? "" : "、").append(users.get(a).get("nickName"));
                    }
                }
                groups.put(groupNum, row("groupNum", groupNum, "groupName", name.toString(), "groupOwner", me,
                        "groupType", toInt(f.get("groupType"), 2), "groupIntro", "", "codeImgUrl", "", "groupPhoto", ""));
                members.put(groupNum, alias);
                groupEvent(groupNum, me, 2007, server.gson.toJson(groupView(groupNum)));
                return ok(groupView(groupNum));
            }
            case "/chatGroupController/getGroupInfo": {
                String groupNum = f.get("groupNum");
                if (!groups.containsKey(groupNum)) {
                    return fail(120004, "群已解散");
                }
                if (!members.get(groupNum).containsKey(me)) {
                    return fail(120005, "你不是群成员");
                }
                Map<String, Object> info = groupView(groupNum);
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String> m : members.get(groupNum).entrySet()) {
                    Map<String, Object> c = contact(m.getKey(), me);
                    if (!m.getValue().isEmpty()) {
                        c.put("nickName", m.getValue());
                    }
                    list.add(c);
                }
                info.put("members", list);
                return ok(info);
            }
        }
        Object[] reply = handleGroup(route, me, f);
        if (reply == null) {
            reply = handleMore(route, me, user, f, lists);
        }
        return reply;
    }

    List<String> friendsOf(String me) {
        List<String> list = new ArrayList<>();
        for (String key : relations.keySet()) {
            String other = key.substring(key.indexOf('|') + 1);
            if (key.startsWith(me + "|") && friends(me, other)) {
                list.add(other);
            }
        }
        return list;
    }

    /** UserModel: a user with the relations both ways (0 none, 1 friend, 2 blacklisted, 3 applied). */
    Map<String, Object> userView(String other, String me) {
        Map<String, Object> c = contact(other, me);
        c.put("sex", users.get(other).get("sex"));
        int mine = relation(me, other);
        int theirs = relation(other, me);
        String applicant = null;
        List<Object> chatList = new ArrayList<>();
        for (Map<String, Object> a : applies) {
            boolean toMe = other.equals(a.get("account")) && me.equals(a.get("toAccount"));
            boolean fromMe = me.equals(a.get("account")) && other.equals(a.get("toAccount"));
            if ((toMe || fromMe) && Integer.valueOf(1).equals(a.get("status"))) {
                if (toMe) {
                    applicant = other;
                } else if (mine == 0) {
                    mine = 3;
                }
                chatList.add(row("account", a.get("account"), "content", a.get("content")));
            }
        }
        c.put("friendRelation", mine);
        c.put("friendRelation2", theirs);
        c.put("applyNum", applicant);
        c.put("chatList", chatList);
        List<Object> circle = new ArrayList<>();
        for (Map<String, Object> post : posts) {
            if (other.equals(post.get("account"))) {
                circle.add(post.get("id"));
            }
        }
        c.put("circleList", circle);
        return c;
    }

    private Object[] handleGroup(String route, String me, Map<String, String> f) {
        String groupNum = f.get("groupNum");
        if (!route.startsWith("/chatGroupController/") || route.contains("Room") || route.contains("VideoInvite")) {
            return null;
        }
        if (!groups.containsKey(groupNum)) {
            return fail(120004, "群已解散");
        }
        Map<String, String> alias = members.get(groupNum);
        Map<String, Object> group = groups.get(groupNum);
        if (route.equals("/chatGroupController/addGroupForPhone")) {
            alias.put(me, "");
            groupEvent(groupNum, me, 2009, server.gson.toJson(groupView(groupNum)));
            return ok(null);
        }
        if (!alias.containsKey(me)) {
            return fail(120005, "你不是群成员");
        }
        switch (route) {
            case "/chatGroupController/exitGroup":
                if (me.equals(group.get("groupOwner"))) {
                    groupEvent(groupNum, me, 2008, groupNum);
                    groups.remove(groupNum);
                    members.remove(groupNum);
                } else {
                    alias.remove(me);
                    groupEvent(groupNum, me, 2009, server.gson.toJson(groupView(groupNum)));
                }
                return ok(null);
            case "/chatGroupController/updateGroupAliasName":
                alias.put(me, f.get("aliasName") == null ? "" : f.get("aliasName"));
                return ok(null);
            case "/chatGroupController/updateGroupDetail":
                for (String key : new String[]{"groupName", "groupIntro", "groupPhoto"}) {
                    if (f.get(key) != null) {
                        group.put(key, f.get(key));
                    }
                }
                groupEvent(groupNum, me, 2009, server.gson.toJson(groupView(groupNum)));
                return ok(null);
            case "/chatGroupController/addMember": {
                List<String> added = new ArrayList<>();
                for (String a : split(f.get("accounts"))) {
                    if (users.containsKey(a) && !alias.containsKey(a)) {
                        alias.put(a, "");
                        added.add(a);
                    }
                }
                String json = server.gson.toJson(groupView(groupNum));
                for (String member : alias.keySet()) {
                    if (!member.equals(me)) {
                        event(member, groupNum, added.contains(member) ? 2007 : 2009, json);
                    }
                }
                return ok(null);
            }
            case "/chatGroupController/delMember": {
                if (!me.equals(group.get("groupOwner"))) {
                    return fail(300, "只有群主可以移除成员");
                }
                for (String a : split(f.get("accounts"))) {
                    if (!a.equals(me) && alias.remove(a) != null) {
                        event(a, groupNum, 2008, groupNum);
                    }
                }
                groupEvent(groupNum, me, 2009, server.gson.toJson(groupView(groupNum)));
                return ok(null);
            }
        }
        return null;
    }

    private Object[] handleMore(String route, String me, Map<String, Object> user, Map<String, String> f,
                                Map<String, List<String>> lists) {
        switch (route) {
            case "/chatGroupController/buildRoom": {
                String roomId = f.get("roomId");
                List<String> accounts = lists.containsKey("accounts") ? lists.get("accounts") : new ArrayList<String>();
                List<Object> list = new ArrayList<>();
                Set<String> parties = new LinkedHashSet<>(Collections.singleton(me));
                parties.addAll(accounts);
                for (String a : parties) {
                    Map<String, Object> u = users.get(a);
                    if (u != null) {
                        list.add(row("zegoid", u.get("zegoid"), "portraitUri", u.get("portraitUri"), "account", a,
                                "nickName", u.get("nickName"), "status", a.equals(me) ? 1 : 0));
                    }
                }
                Set<String> joined = new HashSet<>(Collections.singleton(me));
                Set<String> pending = new HashSet<>(parties);
                pending.remove(me);
                rooms.put(roomId, row("roomId", roomId, "inviter", me, "accounts", accounts, "type", toInt(f.get("type"), 1),
                        "isGroup", toInt(f.get("isGroup"), 1), "groupNum", f.get("groupNum"), "joined", joined, "pending", pending));
                String invite = server.gson.toJson(row("deviceType", "0", "inviter", me, "isGroup", toInt(f.get("isGroup"), 1),
                        "type", toInt(f.get("type"), 1), "roomId", roomId, "list", list));
                for (String a : accounts) {
                    if (!a.equals(me)) {
                        signal(a, me, invite);
                    }
                }
                return ok(roomId);
            }
            case "/chatGroupController/disposeVideoInvite": {
                Map<String, Object> room = rooms.get(f.get("roomId"));
                if (room == null) {
                    return fail(300, "通话已结束");
                }
                boolean accept = "1".equals(f.get("type"));
                @SuppressWarnings("unchecked") Set<String> joined = (Set<String>) room.get("joined");
                ((Set<?>) room.get("pending")).remove(me);
                if (accept) {
                    joined.add(me);
                } else {
                    joined.remove(me);
                }
                String status = server.gson.toJson(row("status", accept ? 1004 : 1005, "roomId", f.get("roomId"), "account", me));
                for (String a : new ArrayList<>(joined)) {
                    if (!a.equals(me)) {
                        signal(a, me, status);
                    }
                }
                return ok(f.get("roomId"));
            }
            case "/chatGroupController/exitRoom": {
                Map<String, Object> room = rooms.get(f.get("roomId"));
                if (room == null) {
                    return fail(300, "通话已结束");
                }
                @SuppressWarnings("unchecked") Set<String> joined = (Set<String>) room.get("joined");
                @SuppressWarnings("unchecked") Set<String> pending = (Set<String>) room.get("pending");
                joined.remove(me);
                pending.remove(me);
                // The room ends (1003 to who is still in it or still rung) when no one is left in it,
                // or when fewer than two could still talk; a party leaving a larger call only takes
                // its stream away.
                if (joined.isEmpty() || joined.size() + pending.size() < 2) {
                    String status = server.gson.toJson(row("status", 1003, "roomId", f.get("roomId"), "account", me));
                    for (String a : joined) {
                        signal(a, me, status);
                    }
                    for (String a : pending) {
                        signal(a, me, status);
                    }
                    rooms.remove(f.get("roomId"));
                }
                return ok(f.get("roomId"));
            }
            case "/singleChatController/getMsgOffLine": {
                Map<String, Map<String, Object>> byRoom = new LinkedHashMap<>();
                for (Map<String, Object> p : pending) {
                    if (me.equals(p.get("to"))) {
                        Map<String, Object> r = byRoom.get(p.get("room"));
                        byRoom.put((String) p.get("room"), row("account", p.get("room"),
                                "num", r == null ? 1 : (Integer) r.get("num") + 1, "msg", p.get("msg")));
                    }
                }
                return ok(row("noOpenMsgNum", new ArrayList<>(byRoom.values()), "sysMsg", new ArrayList<>(), "resMsg", new ArrayList<>()));
            }
            case "/singleChatController/getNoOpenChatMsgRecordList": {
                List<Object> list = new ArrayList<>();
                for (Iterator<Map<String, Object>> it = pending.iterator(); it.hasNext(); ) {
                    Map<String, Object> p = it.next();
                    if (me.equals(p.get("to")) && String.valueOf(f.get("chatId")).equals(p.get("room"))) {
                        list.add(p.get("msg"));
                        it.remove();
                    }
                }
                return ok(list);
            }
            case "/navigationController/check":
                return friends(me, String.valueOf(f.get("account"))) ? ok(null) : fail(300, "导航已失效");
            case "/integralController/getIntegral":
                return ok(user.get("integral"));
            case "/integralController/laigift": {
                Map<String, Object> packet = packets.get(f.get("id"));
                if (packet == null) {
                    return fail(300, "红包不存在");
                }
                Map<String, Object> view = row("fromAccount", packet.get("fromAccount"), "num", String.valueOf(packet.get("num")));
                if (packet.get("claimedBy") != null) {
                    view.put("status", "2");
                } else if (System.currentTimeMillis() - (Long) packet.get("time") > 24 * 3600 * 1000L) {
                    view.put("status", "3");
                } else {
                    view.put("status", "1");
                    if (!me.equals(packet.get("fromAccount"))) {
                        packet.put("claimedBy", me);
                        user.put("integral", (Integer) user.get("integral") + (Integer) packet.get("num"));
                    }
                }
                return ok(view);
            }
            case "/integralController/getIntegralRanking": {
                List<String> accounts = friendsOf(me);
                accounts.add(me);
                Collections.sort(accounts, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return (Integer) users.get(b).get("integral") - (Integer) users.get(a).get("integral");
                    }
                });
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < accounts.size(); i++) {
                    Map<String, Object> u = users.get(accounts.get(i));
                    list.add(row("account", u.get("account"), "rank", i, "portraitUri", u.get("portraitUri"),
                            "nickName", u.get("nickName"), "sumIntegral", u.get("integral")));
                }
                return ok(list);
            }
            case "/taskController/getTaskList":
            case "/taskController/getOtherUserTaskList": {
                String account = route.endsWith("getTaskList") ? me : f.get("account");
                if (!account.equals(me) && !friends(me, account)) {
                    return fail(120003, "对方不是你的好友");
                }
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> t : tasks) {
                    if (account.equals(t.get("account"))) {
                        list.add(row("taskName", t.get("taskName"), "taskId", t.get("taskId"), "taskStatus", t.get("taskStatus"),
                                "taskTime", t.get("taskTime")));
                    }
                }
                return ok(list);
            }
            case "/taskController/getTaskInfo":
            case "/taskController/deleteTaskById":
            case "/taskController/updateTaskStatus": {
                Map<String, Object> task = null;
                for (Map<String, Object> t : tasks) {
                    if (t.get("taskId").equals(toInt(f.get("taskId"), -1))
                            && (me.equals(t.get("account")) || friends(me, (String) t.get("account")))) {
                        task = t;
                    }
                }
                if (task == null) {
                    return fail(300, "任务不存在");
                }
                if (route.endsWith("getTaskInfo")) {
                    return ok(row("taskStatus", String.valueOf(task.get("taskStatus")), "taskTime", String.valueOf(task.get("taskTime")),
                            "nickName", users.get(task.get("account")).get("nickName"), "taskName", task.get("taskName")));
                }
                if (route.endsWith("deleteTaskById")) {
                    tasks.remove(task);
                    return ok(null);
                }
                Map<String, Object> owner = users.get(task.get("account"));
                if (!Integer.valueOf(3).equals(task.get("taskStatus"))) {
                    return fail(300, "任务已完成");
                }
                int status = toInt(f.get("taskStatus"), 1) == 2 ? 2 : 1;
                task.put("taskStatus", status);
                if (status == 2) {
                    owner.put("integral", (Integer) owner.get("integral") + (Integer) task.get("integral"));
                }
                return ok(owner.get("integral"));
            }
            case "/myCollectController/addCollect": {
                Map<String, Object> pub = users.get(f.get("pubAccount"));
                collects.add(0, row("id", newId(), "account", me, "pubAccount", f.get("pubAccount"),
                        "pubName", pub == null ? "" : pub.get("nickName"), "source", toInt(f.get("source"), 0),
                        "sourceAccount", f.get("sourceAccount"), "text", f.get("text"), "createdTime", System.currentTimeMillis()));
                return ok(null);
            }
            case "/myCollectController/delCollect":
                for (Iterator<Map<String, Object>> it = collects.iterator(); it.hasNext(); ) {
                    Map<String, Object> c = it.next();
                    if (me.equals(c.get("account")) && c.get("id").equals(toInt(f.get("id"), -1))) {
                        it.remove();
                        return ok(null);
                    }
                }
                return fail(300, "收藏不存在");
            case "/myCollectController/getCollectList": {
                List<Object> mine = new ArrayList<>();
                for (Map<String, Object> c : collects) {
                    if (me.equals(c.get("account"))) {
                        mine.add(c);
                    }
                }
                return ok(page(mine, toInt(f.get("curr"), 1), toInt(f.get("limit"), 10)));
            }
            case "/nearbyPeopleController/queryRadiusByMember": {
                double lon = Double.parseDouble(f.get("longitude"));
                double lat = Double.parseDouble(f.get("latitude"));
                points.put(me, new double[]{lon, lat});
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, double[]> p : points.entrySet()) {
                    // about 1 km
                    if (!p.getKey().equals(me) && Math.abs(p.getValue()[0] - lon) < 0.01 && Math.abs(p.getValue()[1] - lat) < 0.01) {
                        // two phones meeting on the radar become friends once (the app only offers to delete them again)
                        if (met.add(me + "|" + p.getKey()) && met.add(p.getKey() + "|" + me)) {
                            befriend(me, p.getKey());
                        }
                        list.add(contact(p.getKey(), me));
                    }
                }
                return ok(list);
            }
            case "/nearbyPeopleController/removePoint":
                points.remove(me);
                return ok(null);
            case "/dingController/getDingList": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> d : dings) {
                    @SuppressWarnings("unchecked") Set<String> acked = (Set<String>) d.get("acked");
                    if (me.equals(d.get("to")) && String.valueOf(f.get("account")).equals(d.get("from")) && !acked.contains(me)) {
                        list.add(row("dingId", String.valueOf(d.get("dingId")), "dingType", String.valueOf(d.get("dingType")),
                                "text", d.get("text"), "timeForAudio", String.valueOf(d.get("timeForAudio"))));
                    }
                }
                return ok(list);
            }
            case "/dingController/addDingAccount":
                for (Map<String, Object> d : dings) {
                    if (d.get("dingId").equals(toInt(f.get("dingId"), -1))) {
                        @SuppressWarnings("unchecked") Set<String> acked = (Set<String>) d.get("acked");
                        acked.add(me);
                        return ok(null);
                    }
                }
                return fail(300, "通知不存在");
        }
        Object[] reply = CircleAndSchool.handle(this, server, route, me, user, f, lists);
        return reply;
    }
}
