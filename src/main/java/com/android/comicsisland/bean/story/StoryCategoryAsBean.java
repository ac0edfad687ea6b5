package com.android.comicsisland.bean.story;

/**
 * A novel category (or book list): cv is its id, cn its name.
 */
public class StoryCategoryAsBean {
    public String cv;
    public String cn;
    // 简介
    public String es;
    // 封面
    public String fm;
    // 书的数量
    public int bc;
}
