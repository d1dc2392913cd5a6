/*
 * Holds one homework task for the child's view: its name, text and images, who set it and for
 * which group, and the state flags that decide whether the child may submit or must revise.
 */
package com.ixdedex.mobiletalk.ui.model;

/**
 * A homework task as the child sees it. portraitUri is a JSON array string of
 * {width, height, image}; homeWorkStatus runs 0-4.
 */
public class HWSynopsisModel {
    /**
     * Kept as a long, while executeTime below is a string, so the two times need different
     * handling.
     */
    private long taskTime;
    private String taskName;
    private String taskInfo;
    /**
     * A string, not a list, so it must be parsed as JSON before the images can be shown.
     */
    private String portraitUri;
    private String groupName;
    private String pNickName;
    private String executeTime;
    private int submitCount;
    private int homeWorkStatus;
    private int canSubmit;
    private int needRevise;

    public long getTaskTime() {
        return taskTime;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskInfo() {
        return taskInfo;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * The lowercase p follows the field name pNickName, so the getter keeps that odd casing.
     */
    public String getpNickName() {
        return pNickName;
    }

    public String getExecuteTime() {
        return executeTime;
    }

    public int getSubmitCount() {
        return submitCount;
    }

    public int getHomeWorkStatus() {
        return homeWorkStatus;
    }

    public int getCanSubmit() {
        return canSubmit;
    }

    public int getNeedRevise() {
        return needRevise;
    }
}
