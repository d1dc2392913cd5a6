package com.ixdedex.localserver;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.ixdedex.localserver.ServerState.fail;
import static com.ixdedex.localserver.ServerState.ok;
import static com.ixdedex.localserver.ServerState.page;
import static com.ixdedex.localserver.ServerState.row;
import static com.ixdedex.localserver.ServerState.toInt;

/**
 * Stands in for the app's server: the endpoints of the circle posts (CircleApi), of homework and
 * wrong-topic books (HomeworkApi) and of class activities (ApiService), on the state of
 * {@link ServerState}.
 */
class CircleAndSchool {

    @SuppressWarnings("unchecked")
    static Object[] handle(ServerState s, LocalServer server, String route, String me, Map<String, Object> user,
                           Map<String, String> f, Map<String, List<String>> lists) {
        int curr = toInt(f.get("curr"), 1);
        int limit = toInt(f.get("limit"), 10);
        switch (route) {
            case "/circleOfFriendsController/getCircleOfFriendsList": {
                List<Object> list = new ArrayList<>();
                String toAccount = f.get("toAccount");
                for (int i = s.posts.size() - 1; i >= 0; i--) {
                    Map<String, Object> post = s.posts.get(i);
                    String owner = (String) post.get("account");
                    boolean visible = owner.equals(me) || s.friends(me, owner);
                    if (f.containsKey("id") ? post.get("id").equals(toInt(f.get("id"), -1))
                            : visible && (toAccount == null || toAccount.isEmpty() || toAccount.equals(owner))) {
                        list.add(postView(s, post, me));
                    }
                }
                return ok(page(list, f.containsKey("id") ? 1 : curr, f.containsKey("id") ? 1 : limit));
            }
            case "/circleOfFriendsController/getBgmList":
                return ok(page(s.bgms, curr, limit));
            case "/circleOfFriendsController/addCircleOfFriends":
                if (f.get("videoUrl") == null && f.get("imageUrl") == null && f.get("audioUrl") == null) {
                    return fail(300, "内容不能为空");
                }
                s.posts.add(row("id", s.newId(), "account", me, "createdTime", System.currentTimeMillis(),
                        "videoUrl", f.get("videoUrl"), "imageUrl", f.get("imageUrl"), "audioUrl", f.get("audioUrl"),
                        "videoDuration", Long.parseLong(f.get("videoDuration")), "width", toInt(f.get("width"), 0),
                        "height", toInt(f.get("height"), 0), "openState", f.get("openState"), "address", f.get("address"),
                        "likes", new HashSet<String>()));
                return ok(null);
            case "/circleOfFriendsController/likeCircleOfFriends":
            case "/circleOfFriendsController/delCircleOfFriends": {
                Map<String, Object> post = find(s.posts, "id", toInt(f.get("id"), -1));
                if (post == null) {
                    return fail(300, "动态已删除");
                }
                if (route.endsWith("likeCircleOfFriends")) {
                    Set<String> likes = (Set<String>) post.get("likes");
                    if (!likes.remove(me)) {
                        likes.add(me);
                    }
                    return ok(null);
                }
                if (!me.equals(post.get("account"))) {
                    return fail(300, "只能删除自己的动态");
                }
                s.posts.remove(post);
                return ok(null);
            }
            case "/circleOfFriendsController/addComment": {
                if (find(s.posts, "id", toInt(f.get("id"), -1)) == null) {
                    return fail(300, "动态已删除");
                }
                s.comments.add(row("id", s.newId(), "postId", toInt(f.get("id"), -1), "account", me,
                        "toAccount", f.get("toAccount"), "createdTime", System.currentTimeMillis(),
                        "commentText", f.get("commentText"), "commentAudio", f.get("commentAudio"),
                        "audioTime", toInt(f.get("audioTime"), 0)));
                return ok(null);
            }
            case "/circleOfFriendsController/deleteComment": {
                Map<String, Object> comment = find(s.comments, "id", toInt(f.get("id"), -1));
                if (comment == null || !me.equals(comment.get("account"))) {
                    return fail(300, "评论不存在");
                }
                s.comments.remove(comment);
                return ok(null);
            }
            case "/circleOfFriendsController/commentList": {
                List<Object> list = new ArrayList<>();
                for (int i = s.comments.size() - 1; i >= 0; i--) {
                    Map<String, Object> c = s.comments.get(i);
                    if (c.get("postId").equals(toInt(f.get("id"), -1))) {
                        Map<String, Object> view = new LinkedHashMap<>(c);
                        Map<String, Object> author = s.users.get(c.get("account"));
                        Map<String, Object> target = s.users.get(c.get("toAccount"));
                        view.put("nickName", author.get("nickName"));
                        view.put("portraitUri", author.get("portraitUri"));
                        view.put("nickName2", target == null ? "" : target.get("nickName"));
                        list.add(view);
                    }
                }
                return ok(page(list, curr, limit));
            }
        }
        Object[] reply = homework(s, server, route, me, f, curr, limit);
        return reply != null ? reply : activities(s, route, me, f, lists);
    }

    static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object value) {
        for (Map<String, Object> r : rows) {
            if (value.equals(r.get(key))) {
                return r;
            }
        }
        return null;
    }

    /** A post as DynamicModel: popularity counts likes and comments, cid is non-empty when I liked it. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> postView(ServerState s, Map<String, Object> post, String me) {
        Map<String, Object> view = new LinkedHashMap<>(post);
        Set<String> likes = (Set<String>) view.remove("likes");
        int comments = 0;
        for (Map<String, Object> c : s.comments) {
            comments += c.get("postId").equals(post.get("id")) ? 1 : 0;
        }
        Map<String, Object> author = s.users.get(post.get("account"));
        view.put("nickName", author.get("nickName"));
        view.put("portraitUri", author.get("portraitUri"));
        view.put("popularity", likes.size() + comments);
        view.put("cid", likes.contains(me) ? String.valueOf(post.get("id")) : "");
        return view;
    }

    /** A homework of mine or of one of my devices. */
    static Map<String, Object> homework(ServerState s, String me, String id) {
        Map<String, Object> hw = find(s.homeworks, "homeworkVersion3Id", toInt(id, -1));
        if (hw == null) {
            return null;
        }
        Map<String, Object> child = s.users.get(hw.get("account"));
        return me.equals(hw.get("account")) || me.equals(hw.get("publishAccount"))
                || (child != null && me.equals(child.get("masterAccount"))) ? hw : null;
    }

    static Map<String, Object> homeworkView(Map<String, Object> hw) {
        Map<String, Object> view = new LinkedHashMap<>(hw);
        view.remove("groupInfo");
        view.remove("items");
        return view;
    }

    private static Object[] homework(ServerState s, LocalServer server, String route, String me, Map<String, String> f,
                                     int curr, int limit) {
        switch (route) {
            case "/homeworkVersion3Controller/getHomeworkListForChildren": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> hw : s.homeworks) {
                    String subject = f.get("subjectId");
                    if (homework(s, me, String.valueOf(hw.get("homeworkVersion3Id"))) != null && !me.equals(hw.get("publishAccount"))
                            && (subject == null || subject.isEmpty() || subject.equals(String.valueOf(hw.get("subjectId"))))) {
                        list.add(homeworkView(hw));
                    }
                }
                return ok(page(list, curr, limit));
            }
            case "/homeworkVersion3Controller/getHomeworkListForPublisherByGroupId": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> hw : s.homeworks) {
                    if (me.equals(hw.get("publishAccount")) && String.valueOf(f.get("homeworkGroupId")).equals(hw.get("homeworkGroupId"))) {
                        list.add(homeworkView(hw));
                    }
                }
                return ok(list);
            }
            case "/homeworkVersion3Controller/statisticalSubmitHomeworkVersion3StudentInfo": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> hw : s.homeworks) {
                    if (String.valueOf(f.get("homeworkGroupId")).equals(hw.get("homeworkGroupId"))
                            && String.valueOf(hw.get("homeworkExecuteTime")).equals(f.get("homeworkExecuteTime"))
                            && s.submissions.containsKey(hw.get("homeworkVersion3Id"))) {
                        Map<String, Object> child = s.users.get(hw.get("account"));
                        list.add(row("portraitUri", child.get("portraitUri"), "nickName", child.get("nickName")));
                    }
                }
                return ok(list);
            }
            case "/homeworkVersion3Controller/submitHomeworkVersion3":
            case "/homeworkVersion3Controller/getHomeworkVersion3Data":
            case "/homeworkVersion3Controller/getChildrenHomeworkVersion3Info":
            case "/homeworkVersion3Controller/getHomeworkGroupInfoBy": {
                Map<String, Object> hw = homework(s, me, f.get("homeworkVersion3Id"));
                if (hw == null) {
                    return fail(305, "作业已删除");
                }
                Integer id = (Integer) hw.get("homeworkVersion3Id");
                int status = (Integer) hw.get("homeworkStatus");
                boolean revise = status == 2 && Integer.valueOf(1).equals(hw.get("needRevise"));
                if (route.endsWith("submitHomeworkVersion3")) {
                    if (status != 0 && !revise) {
                        return fail(206, "该作业不能提交");
                    }
                    List<List<Map<String, Object>>> files = server.gson.fromJson(f.get("fileData"),
                            new TypeToken<List<List<Map<String, Object>>>>() {
                            }.getType());
                    s.submissions.put(revise ? -id : id, files);
                    hw.put("homeworkStatus", revise ? 3 : 1);
                    hw.put("submitCount", String.valueOf(toInt(String.valueOf(hw.get("submitCount")), 0) + 1));
                    return ok(null);
                }
                if (route.endsWith("getHomeworkGroupInfoBy")) {
                    return ok(hw.get("groupInfo"));
                }
                List<List<Map<String, Object>>> submitted = s.submissions.get(revise || status == 3 ? -id : id);
                if (route.endsWith("getHomeworkVersion3Data")) {
                    return ok(row("homeworkVersion3Status", status, "homeworkVersion3CorrectStatus", hw.get("correctStatus"),
                            "homeworkVersion3Data", submitted == null ? new ArrayList<>() : submitted));
                }
                return ok(row("homeworkSubmit", s.submissions.getOrDefault(id, new ArrayList<>()),
                        "homeworkReviseSubmit", s.submissions.getOrDefault(-id, new ArrayList<>()),
                        "homeworkGroupItemsResponse", hw.get("items"),
                        "homeworkVersion3Info", row("id", id, "account", hw.get("account"), "homeworkStatus", status,
                                "needRevise", hw.get("needRevise"), "correctStatus", hw.get("correctStatus"),
                                "homeworkGroupId", hw.get("homeworkGroupId"), "homeworkExecuteTime", hw.get("homeworkExecuteTime"),
                                "createdTime", String.valueOf(hw.get("homeworkExecuteTime")), "score", hw.get("score"),
                                "correctCommentText1", hw.get("correctCommentText1"), "correctCommentText2", hw.get("correctCommentText2"))));
            }
            case "/homeWorkController/getHomeWorkTaskInfoBy":
            case "/homeWorkController/getHomeWorkInfo": {
                Map<String, Object> task = find(s.homeworkTasks, "homeWorkId", String.valueOf(f.get("homeWorkId")));
                if (task == null) {
                    return fail(305, "作业已删除");
                }
                if (route.endsWith("getHomeWorkInfo")) {
                    return ok(row("submitData", row("data", task.get("submitData")), "reviseData", row("data", task.get("reviseData"))));
                }
                return ok(task.get("synopsis"));
            }
            case "/subjectController/getSubjectList":
                return ok(page(s.subjects, curr, limit));
            case "/wrongTopicController/getWrongTopicList": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> subject : s.subjects) {
                    Map<String, Object> book = book(s, me, String.valueOf(subject.get("subjectId")));
                    int count = 0;
                    for (Map<String, Object> d : s.wrongTopicData) {
                        count += book.get("id").equals(d.get("wrongTopicId")) ? 1 : 0;
                    }
                    list.add(row("id", book.get("id"), "subjectId", String.valueOf(subject.get("subjectId")),
                            "subjectName", subject.get("subjectName"), "subjectImage", subject.get("subjectImage"), "uploadCount", count));
                }
                return ok(list);
            }
            case "/wrongTopicController/addWrongTopicData": {
                String account = f.get("account") == null ? me : f.get("account");
                if (find(s.subjects, "subjectId", f.get("subjectId")) == null || !s.files.containsKey(f.get("fileUri"))) {
                    return fail(300, "科目或文件不存在");
                }
                s.wrongTopicData.add(0, row("wrongTopicId", book(s, account, f.get("subjectId")).get("id"),
                        "fileType", toInt(f.get("fileType"), 2), "fileUri", f.get("fileUri"), "width", toInt(f.get("width"), 0),
                        "height", toInt(f.get("height"), 0), "createdTime", System.currentTimeMillis()));
                return ok(null);
            }
            case "/wrongTopicController/getWrongTopicDataList":
            case "/wrongTopicController/exportWrongTopicDataToHtml": {
                Map<String, Object> book = find(s.wrongTopics, "id", toInt(f.get("wrongTopicId"), -1));
                if (book == null || !me.equals(book.get("account"))) {
                    return fail(300, "错题本不存在");
                }
                long begin = f.containsKey("beginDate") ? Long.parseLong(f.get("beginDate")) : 0;
                long end = f.containsKey("endDate") ? Long.parseLong(f.get("endDate")) : Long.MAX_VALUE;
                List<Object> list = new ArrayList<>();
                StringBuilder html = new StringBuilder("<html><body>");
                for (Map<String, Object> d : s.wrongTopicData) {
                    long time = (Long) d.get("createdTime");
                    if (book.get("id").equals(d.get("wrongTopicId")) && time >= begin && time <= end) {
                        list.add(d);
                        html.append("<img src=\"").append(server.url()).append("/file/").append(d.get("fileUri")).append("\"/>");
                    }
                }
                if (route.endsWith("getWrongTopicDataList")) {
                    return ok(page(list, curr, limit));
                }
                String key = UUID.randomUUID().toString().replace("-", "") + ".html";
                s.files.put(key, html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
                return ok(row("url", key));
            }
        }
        return null;
    }

    /** The wrong-topic book of an account for a subject, made on first use. */
    static Map<String, Object> book(ServerState s, String account, String subjectId) {
        for (Map<String, Object> b : s.wrongTopics) {
            if (account.equals(b.get("account")) && subjectId.equals(b.get("subjectId"))) {
                return b;
            }
        }
        Map<String, Object> b = row("id", s.newId(), "account", account, "subjectId", subjectId);
        s.wrongTopics.add(b);
        return b;
    }

    @SuppressWarnings("unchecked")
    private static Object[] activities(ServerState s, String route, String me, Map<String, String> f,
                                       Map<String, List<String>> lists) {
        if (route.equals("/activityController/getActivityList")) {
            // "account" is the class group's number (GroupChatInfoActivity opens the list for its group).
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> a : s.activities) {
                Map<String, String> members = s.members.get(a.get("groupNum"));
                if (a.get("groupNum").equals(f.get("account")) && members != null && members.containsKey(me)) {
                    list.add(row("activityId", a.get("activityId"), "activityName", a.get("activityName"),
                            "activityType", String.valueOf(a.get("activityType")), "activityState", String.valueOf(a.get("activityState"))));
                }
            }
            return ok(list);
        }
        if (!route.startsWith("/activityController/")) {
            return null;
        }
        Map<String, Object> activity = find(s.activities, "activityId", String.valueOf(f.get("activityId")));
        if (activity == null || s.members.get(activity.get("groupNum")) == null
                || !s.members.get(activity.get("groupNum")).containsKey(me)) {
            return fail(300, "活动不存在");
        }
        String id = (String) activity.get("activityId");
        if (!s.activityJoins.containsKey(id)) {
            s.activityJoins.put(id, new LinkedHashMap<String, Long>());
            s.activityVotes.put(id, new LinkedHashMap<String, List<String>>());
        }
        Map<String, Long> joins = s.activityJoins.get(id);
        Map<String, List<String>> votes = s.activityVotes.get(id);
        boolean open = Integer.valueOf(1).equals(activity.get("activityState"));
        switch (route) {
            case "/activityController/addActivity":
            case "/activityController/cancelActivity":
                if (!open) {
                    return fail(300, "活动报名已结束");
                }
                if (route.endsWith("addActivity")) {
                    joins.put(me, System.currentTimeMillis());
                } else {
                    joins.remove(me);
                }
                return ok(null);
            case "/activityController/voteEvent": {
                List<String> ids = lists.containsKey("ids") ? lists.get("ids") : new ArrayList<String>();
                if (!open || votes.containsKey(me)) {
                    return fail(300, "不能重复投票");
                }
                if (ids.isEmpty() || ids.size() > toInt(String.valueOf(activity.get("voteNum")), 1)) {
                    return fail(300, "投票数量不正确");
                }
                votes.put(me, ids);
                s.activityVoteTimes.computeIfAbsent(id, k -> new LinkedHashMap<String, Long>()).put(me, System.currentTimeMillis());
                return ok(null);
            }
            case "/activityController/getActivityById": {
                Map<String, Object> bean = new LinkedHashMap<>(activity);
                List<Object> memberList = new ArrayList<>();
                for (Map.Entry<String, Long> j : joins.entrySet()) {
                    Map<String, Object> u = s.users.get(j.getKey());
                    memberList.add(row("nickName", u.get("nickName"), "createdTime", String.valueOf(j.getValue()),
                            "portraitUri", u.get("portraitUri")));
                }
                if (!joins.isEmpty() || votes.isEmpty()) {
                    bean.put("member", memberList);
                } else {
                    for (String voter : votes.keySet()) {
                        Map<String, Object> u = s.users.get(voter);
                        Long cast = s.activityVoteTimes.containsKey(id) ? s.activityVoteTimes.get(id).get(voter) : null;
                        memberList.add(row("nickName", u.get("nickName"), "createdTime", String.valueOf(cast == null ? 0 : cast),
                                "portraitUri", u.get("portraitUri")));
                    }
                    bean.put("member", memberList);
                }
                List<Object> options = new ArrayList<>();
                List<Map<String, Object>> given = (List<Map<String, Object>>) activity.get("voteMember2");
                for (Map<String, Object> option : given == null ? new ArrayList<Map<String, Object>>() : given) {
                    int ballot = 0;
                    for (List<String> v : votes.values()) {
                        ballot += v.contains(String.valueOf(option.get("voteID"))) ? 1 : 0;
                    }
                    Map<String, Object> view = new LinkedHashMap<>(option);
                    view.put("ballot", ballot);
                    options.add(view);
                }
                bean.put("voteMember2", options);
                StringBuilder mine = new StringBuilder();
                for (String v : votes.containsKey(me) ? votes.get(me) : new ArrayList<String>()) {
                    mine.append(mine.length() == 0 ? "" : ",").append(v);
                }
                return ok(row("activity", bean, "isJoin", joins.containsKey(me) || votes.containsKey(me) ? 1 : 0,
                        "joinedNum", joins.isEmpty() ? votes.size() : joins.size(),
                        "groupNums", s.members.get(activity.get("groupNum")).size(), "voteOption", mine.toString()));
            }
        }
        return null;
    }
}
