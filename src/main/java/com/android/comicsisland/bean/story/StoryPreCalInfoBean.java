package com.android.comicsisland.bean.story;

import java.util.List;

/**
 * The price of the chosen novel chapters before buying: the list price, what this user pays, the
 * VIP discount, and, when nothing is to be paid, the chapters themselves.
 */
public class StoryPreCalInfoBean {
    private String host;
    private String bookid;
    private String ismonthly;
    private String amount;
    private String calculatedamount;
    private String vipdiscount;
    // 1: 无需付费
    private int isfree;
    private List<StoryPartPriceBean> chapters;

    public boolean isFree() {
        return isfree == 1;
    }

    public String getHost() {
        return host;
    }

    public String getBookid() {
        return bookid;
    }

    public String getIsmonthly() {
        return ismonthly;
    }

    public String getAmount() {
        return amount;
    }

    public String getCalculatedamount() {
        return calculatedamount;
    }

    public String getVipdiscount() {
        return vipdiscount;
    }

    public List<StoryPartPriceBean> getChapters() {
        return chapters;
    }
}
