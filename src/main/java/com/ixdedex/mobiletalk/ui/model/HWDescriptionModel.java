/*
 * Mirrors a nested homework record as seen by one account: top-level counts, flags and a time
 * value, one group-info object, and a list of item objects. HomeworkGroupInfoBodyBean carries the
 * homework's name, group, publisher and subject. Each HomeworkItemListBean describes one item with
 * its index, size, image string and required submission type, plus a homeworkGroupId. ItemImage is
 * a separate size-and-file holder declared alongside. Every type here is a plain getter/setter
 * holder with no validation, so any field never set stays null or 0.
 */
package com.ixdedex.mobiletalk.ui.model;

import java.util.List;

public class HWDescriptionModel {
    private int accountType;
    private String correctAccount;
    /**
     * homeworkSubmitCount and homeworkCommonSubmitCount are separate ints. This class neither sums
     * nor compares them, so a caller must choose which count it needs.
     */
    private int homeworkSubmitCount;
    /**
     * canSubmit is an int, not a boolean, and an unset value reads 0. Callers must test specific
     * values rather than treat it as true/false.
     */
    private int canSubmit;
    /**
     * homeworkExecuteTime is a long, so values past Integer.MAX_VALUE (2147483647), such as epoch
     * millisecond counts, fit without overflow.
     */
    private long homeworkExecuteTime;
    private int homeworkCommonSubmitCount;

    public long getHomeworkExecuteTime() {
        return homeworkExecuteTime;
    }

    public void setHomeworkExecuteTime(long homeworkExecuteTime) {
        this.homeworkExecuteTime = homeworkExecuteTime;
    }

    public int getHomeworkCommonSubmitCount() {
        return homeworkCommonSubmitCount;
    }

    public void setHomeworkCommonSubmitCount(int homeworkCommonSubmitCount) {
        this.homeworkCommonSubmitCount = homeworkCommonSubmitCount;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    /**
     * These fields are declared after some accessors but belong to the same object.
     * homeworkGroupInfoBody may be null, and homeworkItemList may be null or empty, so callers
     * must check both before dereferencing or iterating.
     */
    private HomeworkGroupInfoBodyBean homeworkGroupInfoBody;
    private List<HomeworkItemListBean> homeworkItemList;

    public String getCorrectAccount() {
        return correctAccount;
    }

    public void setCorrectAccount(String correctAccount) {
        this.correctAccount = correctAccount;
    }

    public int getHomeworkSubmitCount() {
        return homeworkSubmitCount;
    }

    public void setHomeworkSubmitCount(int homeworkSubmitCount) {
        this.homeworkSubmitCount = homeworkSubmitCount;
    }

    public int getCanSubmit() {
        return canSubmit;
    }

    public void setCanSubmit(int canSubmit) {
        this.canSubmit = canSubmit;
    }

    public HomeworkGroupInfoBodyBean getHomeworkGroupInfoBody() {
        return homeworkGroupInfoBody;
    }

    public void setHomeworkGroupInfoBody(HomeworkGroupInfoBodyBean homeworkGroupInfoBody) {
        this.homeworkGroupInfoBody = homeworkGroupInfoBody;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it are seen through
     * this model.
     */
    public List<HomeworkItemListBean> getHomeworkItemList() {
        return homeworkItemList;
    }

    public void setHomeworkItemList(List<HomeworkItemListBean> homeworkItemList) {
        this.homeworkItemList = homeworkItemList;
    }

    /**
     * Static nested class, so it can be constructed without an enclosing HWDescriptionModel. It
     * groups the homework-level labels and ids.
     */
    public static class HomeworkGroupInfoBodyBean {
        private String homeworkName;
        private String groupName;
        private String publishAccount;
        private String nickName;
        /**
         * groupNum is a String, so any numbering is kept as text, including leading zeros.
         */
        private String groupNum;
        private String homeworkGroupId;
        private int subjectId;
        private String subjectName;

        public String getHomeworkName() {
            return homeworkName;
        }

        public void setHomeworkName(String homeworkName) {
            this.homeworkName = homeworkName;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getPublishAccount() {
            return publishAccount;
        }

        public void setPublishAccount(String publishAccount) {
            this.publishAccount = publishAccount;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getGroupNum() {
            return groupNum;
        }

        public void setGroupNum(String groupNum) {
            this.groupNum = groupNum;
        }

        public String getHomeworkGroupId() {
            return homeworkGroupId;
        }

        public void setHomeworkGroupId(String homeworkGroupId) {
            this.homeworkGroupId = homeworkGroupId;
        }

        public int getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(int subjectId) {
            this.subjectId = subjectId;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }
    }

    /**
     * Describes one homework item. itemIndex is an int here, and homeworkGroupId holds the same
     * kind of group id that HomeworkGroupInfoBodyBean.getHomeworkGroupId returns.
     */
    public static class HomeworkItemListBean {
        private String itemName;
        private int requireSubmitType;
        private int itemIndex;
        private int width;
        private String homeworkGroupId;
        private int id;
        private int height;
        /**
         * itemImage is a single String; width and height are separate ints and are not derived
         * from it.
         */
        private String itemImage;

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public int getRequireSubmitType() {
            return requireSubmitType;
        }

        public void setRequireSubmitType(int requireSubmitType) {
            this.requireSubmitType = requireSubmitType;
        }

        public int getItemIndex() {
            return itemIndex;
        }

        public void setItemIndex(int itemIndex) {
            this.itemIndex = itemIndex;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public String getHomeworkGroupId() {
            return homeworkGroupId;
        }

        public void setHomeworkGroupId(String homeworkGroupId) {
            this.homeworkGroupId = homeworkGroupId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getItemImage() {
            return itemImage;
        }

        public void setItemImage(String itemImage) {
            this.itemImage = itemImage;
        }
    }

    /**
     * Static nested holder of a file reference with an int type code, a width and a height.
     */
    public static class ItemImage {
        private int width;
        private String fileUri;
        private int fileType;
        private int height;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public String getFileUri() {
            return fileUri;
        }

        public void setFileUri(String fileUri) {
            this.fileUri = fileUri;
        }

        public int getFileType() {
            return fileType;
        }

        public void setFileType(int fileType) {
            this.fileType = fileType;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
