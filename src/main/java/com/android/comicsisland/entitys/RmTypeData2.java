package com.android.comicsisland.entitys;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.IndexTopicBean;

import java.util.List;

/**
 * Entries (adverts or channels) shown side by side in one row of the recommend list.
 */
public class RmTypeData2 extends IndexTopicBean {
    private List<BookShopBannerBean> list;

    public RmTypeData2(String titleName, List<BookShopBannerBean> list) {
        this.titleName = titleName;
        this.list = list;
        this.obj = list;
    }

    public List<BookShopBannerBean> getList() {
        return list;
    }
}
