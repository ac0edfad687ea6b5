package com.android.comicsisland.bean;

/**
 * One way of earning experience, as the grade page lists it: what to do and the experience it gives.
 */
public class ExpConfigBean {
    public String name;
    public String expvalue;
}
