package com.android.comicsisland.bean;

/**
 * Answer of the account check: whether the account exists and has a password.
 */
public class CheckBean {
    public Info info;

    public static class Info {
        public boolean isexist;
        public boolean ispasswordset;
    }
}
