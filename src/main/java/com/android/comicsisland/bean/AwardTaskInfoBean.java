package com.android.comicsisland.bean;

import java.util.List;

/**
 * The award tasks, by kind: once-only (normal), daily and activity tasks.
 */
public class AwardTaskInfoBean {
    private List<ExtraAwardTaskBean> normaltask;
    private List<ExtraAwardTaskBean> daytask;
    private List<ExtraAwardTaskBean> activitytask;

    public List<ExtraAwardTaskBean> getNormaltask() {
        return normaltask;
    }

    public List<ExtraAwardTaskBean> getDaytask() {
        return daytask;
    }

    public List<ExtraAwardTaskBean> getActivitytask() {
        return activitytask;
    }
}
