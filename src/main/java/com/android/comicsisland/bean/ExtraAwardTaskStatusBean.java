package com.android.comicsisland.bean;

/**
 * The user's progress on one award task, as the server keeps it: taskid names the task.
 */
public class ExtraAwardTaskStatusBean {
    private String id;
    private String taskid;
    private int type;
    private int status;
    private String jsonvalue;
    private String updatetime;
    private String preTaskId;

    public String getId() {
        return id;
    }

    public String getTaskid() {
        return taskid;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getJsonvalue() {
        return jsonvalue;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getPreTaskId() {
        return preTaskId;
    }
}
