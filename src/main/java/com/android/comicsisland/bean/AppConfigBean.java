package com.android.comicsisland.bean;

/**
 * One app configuration entry with its JSON value.
 */
public class AppConfigBean {
    public String jsonvalue;
}
