/*
 * Holds one homework entry: its ids, name, publisher account, subject, execute time, submit count
 * and status codes, all set and read through plain getters and setters with no checks.
 */
package com.ixdedex.mobiletalk.ui.model;

public class HomeworkModel3 {
    /**
     * homeworkVersion3Id is an int while homeworkGroupId is a String, so the two ids cannot be
     * compared directly.
     */
    private int homeworkVersion3Id;
    /**
     * homeworkStatus, needRevise and correctStatus are int codes that default to 0 when never set;
     * no constants for them are defined here.
     */
    private int homeworkStatus;
    private int needRevise;
    private int correctStatus;
    /**
     * submitCount is a String, not an int, so arithmetic on it needs Integer.parseInt, which
     * throws NumberFormatException on null or non-numeric text.
     */
    private String submitCount;
    private String homeworkName;
    private long homeworkExecuteTime;
    private String homeworkGroupId;
    private String publishAccount;
    private int subjectId;

    public int getHomeworkVersion3Id() {
        return homeworkVersion3Id;
    }

    public void setHomeworkVersion3Id(int homeworkVersion3Id) {
        this.homeworkVersion3Id = homeworkVersion3Id;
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

    public String getHomeworkName() {
        return homeworkName;
    }

    public void setHomeworkName(String homeworkName) {
        this.homeworkName = homeworkName;
    }

    public String getPublishAccount() {
        return publishAccount;
    }

    public void setPublishAccount(String publishAccount) {
        this.publishAccount = publishAccount;
    }

    public long getHomeworkExecuteTime() {
        return homeworkExecuteTime;
    }

    public void setHomeworkExecuteTime(long homeworkExecuteTime) {
        this.homeworkExecuteTime = homeworkExecuteTime;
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

    public int getCorrectStatus() {
        return correctStatus;
    }

    public void setCorrectStatus(int correctStatus) {
        this.correctStatus = correctStatus;
    }

    public String getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(String submitCount) {
        this.submitCount = submitCount;
    }
}
