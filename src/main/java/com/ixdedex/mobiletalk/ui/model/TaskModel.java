/*
 * Plain mutable holder for one task's name, id, status code and execution time, read and written
 * only through the getters and setters with no checks. Until set, the numbers read 0 and the name
 * reads null; the time unit is not fixed here.
 */
package com.ixdedex.mobiletalk.ui.model;

import com.ixdedex.core.base.PlaceholderHolder;

public class TaskModel extends PlaceholderHolder {
    private String taskName;//任务名称
    private int taskId;//任务ID
    private int taskStatus;           //任务状态
    private long taskTime;          //任务执行时间

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setTaskTime(long taskTime) {
        this.taskTime = taskTime;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public long getTaskTime() {
        return taskTime;
    }
}
