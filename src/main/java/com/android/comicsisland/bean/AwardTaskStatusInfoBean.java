package com.android.comicsisland.bean;

import java.util.List;

/**
 * The user's progress on the award tasks, by kind: once-only (normal), daily and activity tasks.
 */
public class AwardTaskStatusInfoBean {
    private List<ExtraAwardTaskStatusBean> normaltask;
    private List<ExtraAwardTaskStatusBean> daytask;
    private List<ExtraAwardTaskStatusBean> activitytask;

    public List<ExtraAwardTaskStatusBean> getNormaltask() {
        return normaltask;
    }

    public List<ExtraAwardTaskStatusBean> getDaytask() {
        return daytask;
    }

    public List<ExtraAwardTaskStatusBean> getActivitytask() {
        return activitytask;
    }
}
