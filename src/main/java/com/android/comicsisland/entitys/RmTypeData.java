package com.android.comicsisland.entitys;

import com.android.comicsisland.bean.IndexTopicBean;
import com.android.comicsisland.bean.VisitBookModel;

import java.util.List;

/**
 * The comics of a recommend section, shown as one block of covers.
 */
public class RmTypeData extends IndexTopicBean {
    private List<VisitBookModel> list;

    public RmTypeData(String titleName, List<VisitBookModel> list) {
        this.titleName = titleName;
        this.list = list;
        this.obj = list;
    }

    public List<VisitBookModel> getList() {
        return list;
    }

    public List<VisitBookModel> getBookList() {
        return list;
    }
}
