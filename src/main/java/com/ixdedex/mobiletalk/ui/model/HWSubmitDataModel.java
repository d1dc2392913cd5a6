package com.ixdedex.mobiletalk.ui.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * A child's submission of a homework: its status (0-3), its correction status, and the files,
 * one inner list per homework item.
 */
public class HWSubmitDataModel {
    private int homeworkVersion3Status;
    private int homeworkVersion3CorrectStatus;
    private List<List<DataBean>> homeworkVersion3Data;

    public int getHomeworkVersion3Status() {
        return homeworkVersion3Status;
    }

    public int getHomeworkVersion3CorrectStatus() {
        return homeworkVersion3CorrectStatus;
    }

    public List<List<DataBean>> getHomeworkVersion3Data() {
        return homeworkVersion3Data;
    }

    /**
     * One submitted file. fileType 1 is audio, 2 an image, and is also the item type. A local
     * file (still on the device) has not been uploaded yet, so its fileUri is a path.
     */
    public static class DataBean implements MultiItemEntity {
        private String fileUri;
        private String duration;
        private int fileType;
        private String width;
        private String height;
        private int topicIndex;
        private String compositeGraPhUri;
        private transient boolean local;

        public DataBean() {
        }

        public DataBean(boolean local) {
            this.local = local;
        }

        public String getFileUri() {
            return fileUri;
        }

        public void setFileUri(String fileUri) {
            this.fileUri = fileUri;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public int getFileType() {
            return fileType;
        }

        public void setFileType(int fileType) {
            this.fileType = fileType;
        }

        public String getWidth() {
            return width;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public int getTopicIndex() {
            return topicIndex;
        }

        public String getCompositeGraPhUri() {
            return compositeGraPhUri;
        }

        public boolean isLocal() {
            return local;
        }

        @Override
        public int getItemType() {
            return fileType;
        }
    }
}
