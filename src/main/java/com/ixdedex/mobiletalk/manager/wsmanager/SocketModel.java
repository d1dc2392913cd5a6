/*
 * Plain holders for a socket chat frame and for the chat content its text carries; nothing here
 * parses, checks or converts, so the values are only as good as whatever filled them.
 */
package com.ixdedex.mobiletalk.manager.wsmanager;

/**
 * One chat frame as it goes over the socket; the keys are those of GeneralMessage. text holds
 * the JSON of a TextBean for chat messages.
 */
public class SocketModel {
    /**
     * Unset numbers stay 0 and unset strings null, so a frame without a key reads the same as one
     * that holds 0 or null.
     */
    public int type;
    public String id;
    public String from;
    public String to;
    public int deviceType;
    public int msgType;
    public String text;

    /**
     * text is still raw JSON; the TextBean inside it has to be parsed out separately.
     */
    public String getText() {
        return text;
    }

    /**
     * 聊天消息内容
     */
    public static class TextBean {
        /**
         * If text is mapped onto this bean by field name, these names, underscores included, are
         * what meet the JSON keys, so renaming one breaks the match unless the other side changes
         * too.
         */
        private String id;
        private String url;
        private String from_account;
        private String from_name;
        private String from_avatar;
        /**
         * time is a long and passes through unchanged; no unit is set or converted here.
         */
        private long time;
        private String chatId;
        private String groupNum;
        private String groupName;
        /**
         * As with the frame, groupType and type read as 0 when their keys are absent.
         */
        private int groupType;
        private String groupPhoto;
        private int type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFrom_account() {
            return from_account;
        }

        public void setFrom_account(String from_account) {
            this.from_account = from_account;
        }

        public String getFrom_name() {
            return from_name;
        }

        public void setFrom_name(String from_name) {
            this.from_name = from_name;
        }

        public String getFrom_avatar() {
            return from_avatar;
        }

        public void setFrom_avatar(String from_avatar) {
            this.from_avatar = from_avatar;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getChatId() {
            return chatId;
        }

        public void setChatId(String chatId) {
            this.chatId = chatId;
        }

        public String getGroupNum() {
            return groupNum;
        }

        public void setGroupNum(String groupNum) {
            this.groupNum = groupNum;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public int getGroupType() {
            return groupType;
        }

        public void setGroupType(int groupType) {
            this.groupType = groupType;
        }

        public String getGroupPhoto() {
            return groupPhoto;
        }

        public void setGroupPhoto(String groupPhoto) {
            this.groupPhoto = groupPhoto;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
