package com.ixdedex.mobiletalk.ui.model;

/**
 * One file of a homework submission as sent in fileData. local marks a file still on the device,
 * whose fileUri is replaced by its upload key before sending.
 */
public class UploadFileJson {
    private int fileType;
    private String fileUri;
    private int width;
    private int height;
    private int duration;
    private int index;
    private int topicIndex;
    private transient boolean local;

    public UploadFileJson(int fileType, String fileUri, int width, int height, int duration, int index, int topicIndex) {
        this.fileType = fileType;
        this.fileUri = fileUri;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.index = index;
        this.topicIndex = topicIndex;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }
}
