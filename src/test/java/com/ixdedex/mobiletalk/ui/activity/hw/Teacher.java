package com.ixdedex.mobiletalk.ui.activity.hw;

import com.ixdedex.localserver.ServerState;
import com.ixdedex.mobiletalk.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The teacher's side of homework: what the teacher's client publishes and grades goes into the
 * local server's state, as its class comment says.
 */
final class Teacher {
    /** 2024-03-05 14:30 local time. */
    static final long EXECUTE_TIME = new java.util.GregorianCalendar(2024, 2, 5, 14, 30).getTimeInMillis();
    private static int nextId = 7000;

    final String account;

    Teacher(String account) {
        this.account = account;
    }

    /** A teacher who registered on the server but is not the signed-in account. */
    static Teacher register(String phone) {
        state().addUser("t" + phone, phone, "王老师");
        return new Teacher("t" + phone);
    }

    static ServerState state() {
        return TestSupport.server().state();
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** A homework for a child of the group: item A asks for a picture, item B for a voice answer. */
    Map<String, Object> publish(String child, String groupId, String name, int status) {
        int id = nextId++;
        List<Map<String, Object>> items = Arrays.asList(
                map("id", id * 10, "itemName", "口算", "requireSubmitType", 2, "itemIndex", 0, "homeworkGroupId", groupId,
                        "itemImage", "[{\"fileUri\":\"q.png\",\"fileType\":2,\"width\":10,\"height\":10}]"),
                map("id", id * 10 + 1, "itemName", "背诵", "requireSubmitType", 1, "itemIndex", 1, "homeworkGroupId", groupId));
        Map<String, Object> hw = map("homeworkVersion3Id", id, "homeworkStatus", status, "needRevise", 0, "correctStatus", 0,
                "submitCount", "0", "homeworkName", name, "homeworkExecuteTime", EXECUTE_TIME, "homeworkGroupId", groupId,
                "publishAccount", account, "subjectId", 1, "account", child, "items", items,
                "groupInfo", map("homeworkSubmitCount", 0, "homeworkExecuteTime", EXECUTE_TIME, "canSubmit", 1,
                        "homeworkGroupInfoBody", map("homeworkName", name, "groupName", "三年级二班", "publishAccount", account,
                                "nickName", "王老师", "homeworkGroupId", groupId, "subjectId", 1, "subjectName", "数学"),
                        "homeworkItemList", items));
        state().homeworks.add(hw);
        return hw;
    }

    /** Grades a submitted homework: a score and a comment, and a second round of work asked for. */
    void grade(Map<String, Object> hw, int score, String comment) {
        hw.put("homeworkStatus", 2);
        hw.put("correctStatus", 1);
        hw.put("needRevise", 1);
        hw.put("score", score);
        hw.put("correctCommentText1", comment);
    }

    @SafeVarargs
    static <T> List<T> list(T... values) {
        return new ArrayList<>(Arrays.asList(values));
    }
}
