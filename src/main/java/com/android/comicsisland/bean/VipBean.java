package com.android.comicsisland.bean;

/**
 * One VIP product cell of the order grid.
 */
public class VipBean {
    public String id;
    public String days;
    public String ismonthly;
    public String activityid;
    public String usingdeposit;
    public String usingpresent;
    public boolean isCheck;
}
