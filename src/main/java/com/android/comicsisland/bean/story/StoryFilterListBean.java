package com.android.comicsisland.bean.story;

/**
 * A recommended novel of a special list (shown when a novel search finds nothing).
 */
public class StoryFilterListBean {
    public String novelid;
    public String name;
    public String author;
    public String coverurl;
}
