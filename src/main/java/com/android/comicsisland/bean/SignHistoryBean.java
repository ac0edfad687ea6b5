package com.android.comicsisland.bean;

/**
 * One day of the sign-in week: skus stays null for a day not yet signed.
 */
public class SignHistoryBean {
    public String presenttype;
    public java.util.List<SignSkusBean> skus;
}
