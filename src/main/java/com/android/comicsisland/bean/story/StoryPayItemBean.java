package com.android.comicsisland.bean.story;

/**
 * One choice of the novel pay sheet: how many chapters to buy from the chosen one on.
 */
public class StoryPayItemBean {
    public String partSize;
    public String name;
    public boolean enable;
    public boolean checked;
}
