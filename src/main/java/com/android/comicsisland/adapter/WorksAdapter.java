package com.android.comicsisland.adapter;

import com.android.comicsisland.bean.UserTalentInfoBean;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * A user's own works: cover, name and author of each, a tap opens its detail.
 */
public class WorksAdapter extends BookRowAdapter<UserTalentInfoBean.WorksListBean> {

    public WorksAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void onBindItem(BaseViewHolder holder, UserTalentInfoBean.WorksListBean work, int position) {
        bind(holder, work.bigbook_name, work.bigbook_author, work.coverurl);
    }
}
