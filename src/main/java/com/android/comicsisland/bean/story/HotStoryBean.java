package com.android.comicsisland.bean.story;

/**
 * A novel much searched for.
 */
public class HotStoryBean {
    public String bid;
    public String bn;
}
