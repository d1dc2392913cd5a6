/*
 * Stores per-account user settings in preferences: message and task sound and vibration,
 * game-start and new-friend reminders, and the chat background. Every getter and setter builds its
 * key through createKey, which appends the current account, so after an account switch the same
 * calls read and write that account's values. Flags default to false when never set. The chat
 * background is also cached in static fields together with the key it was read under, so a change
 * of account can be detected.
 */
package com.ixdedex.mobiletalk.constants;

import android.text.TextUtils;

import com.ixdedex.core.utils.PreferenceUtils;

public class SettingInfo {

    private static final String KEY_MSG_VOICE = "key_msg_voice";
    private static final String KEY_MSG_VIBRATE = "key_msg_vibrate";
    private static final String KEY_TASK_VOICE = "key_task_voice";
    private static final String KEY_TASK_VIBRATE = "key_task_vibrate";
    private static final String KEY_GAME_START = "key_game_start";
    private static final String KEY_NEW_FRIEND = "key_new_friend";

    private static final String KEY_CHAT_BG = "key_chat_bg";

    /**
     * In-memory cache of the chat background, and the key (so the account) it was read under.
     */
    private static String chatBg;
    /**
     * Holds the full key, account included, under which chatBg was read or written. getChatBg
     * compares it with a freshly built key.
     */
    private static String chatBgKey;

    /**
     * 获取 消息是否有声音
     */
    public static boolean isHasMsgVoice() {
        // Returns false until a value is stored, so every flag starts off for a new account.
        return (boolean) PreferenceUtils.get(createKey(KEY_MSG_VOICE), false);
    }

    /**
     * 设置 消息是否有声音
     */
    public static void setHasMsgVoice(boolean hasMsgVoice) {
        PreferenceUtils.put(createKey(KEY_MSG_VOICE), hasMsgVoice);
    }

    /**
     * 获取 消息是否震动
     */
    public static boolean isHasMsgVibrate() {
        return (boolean) PreferenceUtils.get(createKey(KEY_MSG_VIBRATE), false);
    }

    /**
     * 设置 消息是否震动
     */
    public static void setHasMsgVibrate(boolean hasMsgVibrate) {
        PreferenceUtils.put(createKey(KEY_MSG_VIBRATE), hasMsgVibrate);
    }

    /**
     * 获取 任务是否有声音
     */
    public static boolean isHasTaskVoice() {
        return (boolean) PreferenceUtils.get(createKey(KEY_TASK_VOICE), false);
    }

    /**
     * 设置 任务是否有声音
     */
    public static void setHasTaskVoice(boolean hasTaskVoice) {
        PreferenceUtils.put(createKey(KEY_TASK_VOICE), hasTaskVoice);
    }

    /**
     * 获取 任务是否震动
     */
    public static boolean isHasTaskVibrate() {
        return (boolean) PreferenceUtils.get(createKey(KEY_TASK_VIBRATE), false);
    }

    /**
     * 设置 任务是否震动
     */
    public static void setHasTaskVibrate(boolean hasTaskVibrate) {
        PreferenceUtils.put(createKey(KEY_TASK_VIBRATE), hasTaskVibrate);
    }

    /**
     * 获取 对战开始提醒
     */
    public static boolean isHasGameStart() {
        return (boolean) PreferenceUtils.get(createKey(KEY_GAME_START), false);
    }

    /**
     * 设置 对战开始提醒
     */
    public static void setHasGameStart(boolean hasGameStart) {
        PreferenceUtils.put(createKey(KEY_GAME_START), hasGameStart);
    }

    /**
     * 获取 是否有新朋友提醒
     */
    public static boolean isHasNewFriend() {
        return (boolean) PreferenceUtils.get(createKey(KEY_NEW_FRIEND), false);
    }

    /**
     * 设置 是否有新朋友提醒
     */
    public static void setHasNewFriend(boolean hasNewFriend) {
        PreferenceUtils.put(createKey(KEY_NEW_FRIEND), hasNewFriend);
    }

    /**
     * 获取聊天背景
     */
    public static String getChatBg() {
        // The cache is read again when it is empty or was read for another account.
        if (TextUtils.isEmpty(chatBg) || !createKey(KEY_CHAT_BG).equals(chatBgKey)) {
            // The key is saved before reading so that the next call sees a match and uses the
            // cache. Example: the cache was filled for account "A" under "key_chat_bg|A". After
            // switching to "B" the new key is "key_chat_bg|B", so the value is read again. An
            // empty background is re-read on every call.
            chatBgKey = createKey(KEY_CHAT_BG);
            chatBg = (String) PreferenceUtils.get(chatBgKey, "");
        }
        return chatBg;
    }

    /**
     * 设置聊天背景
     */
    public static void setChatBg(String chatBg) {
        // Updates the cache, the key and the stored value together so the next getChatBg returns
        // this value without a read. If it is empty, the next get reads preferences again.
        SettingInfo.chatBg = chatBg;
        chatBgKey = createKey(KEY_CHAT_BG);
        PreferenceUtils.put(chatBgKey, chatBg);
    }

    /**
     * 根据账号生成唯一key
     */
    private static String createKey(String key) {
        // Example: "key_msg_voice" with account "12345" becomes "key_msg_voice|12345". With no
        // stored account it becomes "key_msg_voice|".
        return key + "|" + AccountInfo.getInstance().getAccount();
    }

    /**
     * 判断账号是否是小助手（机器人账号）
     */
    public static boolean isRobot(String account) {
        // Calling equals on the constant means a null account returns false instead of throwing.
        return Constant.ROBOT_ACCOUNT.equals(account);
    }

    /**
     * 判断账号是否是系统管理员
     */
    public static boolean isSystemService(String account) {
        // TextUtils.equals also treats a null account as not matching.
        return TextUtils.equals(Constant.SYSTME_SERVICE_ACCOUNT, account);
    }
}
