/*
 * Holds one recommend section's novel list, in list and in the inherited obj alike, so either
 * field reads the same list.
 */
package com.android.comicsisland.entitys;

import com.android.comicsisland.bean.IndexTopicBean;
import com.android.comicsisland.bean.NovelTopicListBean;

import java.util.List;

/**
 * The novels of a recommend section.
 */
public class RmTypeData9 extends IndexTopicBean {
    private List<NovelTopicListBean> list;

    public RmTypeData9(String titleName, List<NovelTopicListBean> list) {
        this.titleName = titleName;
        this.list = list;
        this.obj = list;
    }

    public List<NovelTopicListBean> getList() {
        return list;
    }
}
