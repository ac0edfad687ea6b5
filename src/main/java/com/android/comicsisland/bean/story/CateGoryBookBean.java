package com.android.comicsisland.bean.story;

import java.util.List;

/**
 * One page of a category's novels and the category's total count.
 */
public class CateGoryBookBean {
    public List<StoryCategoryBookBean> data;
    public int totalcount;
}
