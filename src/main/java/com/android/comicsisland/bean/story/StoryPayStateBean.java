package com.android.comicsisland.bean.story;

import java.util.List;

/**
 * The answer to a novel chapter purchase: status "0" to "3", the balance left and the chapters
 * bought (file names on host).
 */
public class StoryPayStateBean {
    public String status;
    public String host;
    public String bookid;
    public String usingamount;
    public String present;
    public String ismonthly;
    public List<StoryPartPriceBean> details;
}
