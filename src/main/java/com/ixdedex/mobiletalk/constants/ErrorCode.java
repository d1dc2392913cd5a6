/*
 * Maps numeric error codes to user-facing Chinese messages through one shared instance that is
 * created lazily. The public constants are both the codes callers compare against and the keys of
 * errorMap. Codes 120003 and 120007 have the same values as EventCode.Notify's NOTIFY_REJECT and
 * NOTIFY_HASDELETE.
 */
package com.ixdedex.mobiletalk.constants;

import android.util.SparseArray;

public class ErrorCode {

    public static final int PARSE_ERROR = -1;
    public static final int PARSE_NET_ERROR = -2;
    public static final int UPLOAD_FAILURE = -3;
    public static final int NOT_FRIEND_ADDED = 120007;
    public static final int NOT_FRIENTD_APPLY = 120003;

    public static final int HOME_WORK_DELETE = 305;
    public static final int HOME_WORK_FORBID_SUBMIT = 206;

    /**
     * Filled only in the constructor and never changed afterwards, so lookups from any thread need
     * no lock.
     */
    private SparseArray<String> errorMap;

    /**
     * Marked volatile so the double-checked locking in get cannot hand another thread a partly
     * built instance.
     */
    private static volatile ErrorCode errorCode;

    private ErrorCode() {
        errorMap = new SparseArray<>();
        errorMap.put(PARSE_ERROR, "解析出错");
        errorMap.put(PARSE_NET_ERROR, "网络错误");
        errorMap.put(UPLOAD_FAILURE, "上传失败");
        errorMap.put(NOT_FRIEND_ADDED, "对方还不是你的好友");
        errorMap.put(NOT_FRIENTD_APPLY, "你还不是对方的好友");

        errorMap.put(HOME_WORK_DELETE, "作业已删除");
        errorMap.put(HOME_WORK_FORBID_SUBMIT, "当前您不能提交作业");
    }

    public static ErrorCode get() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from creating two instances.
        if (errorCode == null) {
            synchronized (ErrorCode.class) {
                if (errorCode == null) {
                    errorCode = new ErrorCode();
                }
            }
        }
        return errorCode;
    }

    /**
     * 提取错误信息，未知错误码返回空字符串
     */
    public String extractInfo(int code) {
        // Example: extractInfo(305) returns the homework-deleted message, while extractInfo(404)
        // finds no entry and returns "".
        String errInfo = errorMap.get(code);
        if (errInfo == null) return "";
        return errInfo;
    }

}
