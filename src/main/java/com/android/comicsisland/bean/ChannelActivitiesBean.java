package com.android.comicsisland.bean;

/**
 * A channel promotion: its code, name and time span.
 */
public class ChannelActivitiesBean {
    public String codeid;
    public String activityname;
    public String starttime;
    public String endtime;
}
