/*
 * Holds the data for one homework detail: submitted entries, revised submissions, the homework's
 * item definitions and a status record. The two submission fields are lists of lists of
 * HWSubmitDataModel.DataBean, so each outer element is itself a list of entries. The top level has
 * getters only, and nothing in it assigns its fields. The two inner classes have full getters and
 * setters.
 */
package com.ixdedex.mobiletalk.ui.model;

import java.util.List;

public class HWDetailModel {
    /**
     * Outer and inner lists may each be null or empty. Reading the first entry of the first group
     * needs checks at both levels, for example list != null && !list.isEmpty() && list.get(0) !=
     * null before get(0).get(0).
     */
    private List<List<HWSubmitDataModel.DataBean>> homeworkSubmit;
    private List<List<HWSubmitDataModel.DataBean>> homeworkReviseSubmit;
    /**
     * Returned directly by its getter, so callers share this list object with the model.
     */
    private List<HomeworkGroupItemsResponse> homeworkGroupItemsResponse;

    private HomeworkVersion3Info homeworkVersion3Info;

    public List<List<HWSubmitDataModel.DataBean>> getHomeworkSubmit() {
        return homeworkSubmit;
    }

    public List<List<HWSubmitDataModel.DataBean>> getHomeworkReviseSubmit() {
        return homeworkReviseSubmit;
    }

    public List<HomeworkGroupItemsResponse> getHomeworkGroupItemsResponse() {
        return homeworkGroupItemsResponse;
    }

    public HomeworkVersion3Info getHomeworkVersion3Info() {
        return homeworkVersion3Info;
    }

    /**
     * Non-static inner class, so creating one with new in Java needs an enclosing instance,
     * written as detail.new HomeworkVersion3Info().
     */
    public class HomeworkVersion3Info {
        private String correctCommentText1;
        private String correctCommentText2;
        /**
         * createdTime is a String while homeworkExecuteTime is a long, so the two time values
         * cannot be compared without first parsing createdTime.
         */
        private String createdTime;
        private long homeworkExecuteTime;
        private String homeworkGroupId;
        private int id;
        private int homeworkStatus;
        /**
         * needRevise, score and correctStatus are plain ints that default to 0. This class defines
         * no meaning for their values, so 0 cannot be told apart from an unset field.
         */
        private int needRevise;
        private int score;
        private int correctStatus;
        private String account;

        public String getCorrectCommentText1() {
            return correctCommentText1;
        }

        public void setCorrectCommentText1(String correctCommentText1) {
            this.correctCommentText1 = correctCommentText1;
        }

        public String getCorrectCommentText2() {
            return correctCommentText2;
        }

        public void setCorrectCommentText2(String correctCommentText2) {
            this.correctCommentText2 = correctCommentText2;
        }

        public String getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(String createdTime) {
            this.createdTime = createdTime;
        }

        public long getHomeworkExecuteTime() {
            return homeworkExecuteTime;
        }

        public void setHomeworkExecuteTime(long homeworkExecuteTime) {
            this.homeworkExecuteTime = homeworkExecuteTime;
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

        public int getHomeworkStatus() {
            return homeworkStatus;
        }

        public void setHomeworkStatus(int homeworkStatus) {
            this.homeworkStatus = homeworkStatus;
        }

        public int getNeedRevise() {
            return needRevise;
        }

        public void setNeedRevise(int needRevise) {
            this.needRevise = needRevise;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getCorrectStatus() {
            return correctStatus;
        }

        public void setCorrectStatus(int correctStatus) {
            this.correctStatus = correctStatus;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }
    }

    /**
     * Non-static inner class describing one item. Like HomeworkVersion3Info, it needs an enclosing
     * HWDetailModel when constructed with new.
     */
    public class HomeworkGroupItemsResponse {
        private int height;
        private String itemName;
        private String itemImage;
        private int requireSubmitType;
        private int width;
        private String createdTime;
        private String homeworkGroupId;
        private int id;
        /**
         * itemIndex is held as a String, so numeric use needs parsing with Integer.parseInt, which
         * throws NumberFormatException on null or non-digit text.
         */
        private String itemIndex;

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getItemImage() {
            return itemImage;
        }

        public void setItemImage(String itemImage) {
            this.itemImage = itemImage;
        }

        public int getRequireSubmitType() {
            return requireSubmitType;
        }

        public void setRequireSubmitType(int requireSubmitType) {
            this.requireSubmitType = requireSubmitType;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public String getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(String createdTime) {
            this.createdTime = createdTime;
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

        public String getItemIndex() {
            return itemIndex;
        }

        public void setItemIndex(String itemIndex) {
            this.itemIndex = itemIndex;
        }
    }
}
