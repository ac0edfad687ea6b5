package com.android.comicsisland.bean;

/**
 * Configuration of exchanging a code for VIP: isshow "1" shows it, codetype 1 or 2 asks for a code.
 */
public class ChangeVipConfigBean {
    public String isshow;
    public String codetype;
    public String activityid;
}
