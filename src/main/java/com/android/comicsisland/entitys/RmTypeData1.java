package com.android.comicsisland.entitys;

import com.android.comicsisland.bean.IndexTopicBean;

/**
 * The title row of a recommend section: its title icon and whether it offers "more".
 */
public class RmTypeData1 extends IndexTopicBean {
    private String iconUrl;
    private boolean showMore;

    public RmTypeData1(String titleName, String iconUrl, boolean showMore) {
        this.titleName = titleName;
        this.iconUrl = iconUrl;
        this.showMore = showMore;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isShowMore() {
        return showMore;
    }
}
