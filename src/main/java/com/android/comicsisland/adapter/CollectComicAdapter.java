package com.android.comicsisland.adapter;

import com.android.comicsisland.bean.UserTalentInfoBean;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * A user's collected comics: cover, name and author of each, a tap opens its detail.
 */
public class CollectComicAdapter extends BookRowAdapter<UserTalentInfoBean.CollectComiclistBean> {

    public CollectComicAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void onBindItem(BaseViewHolder holder, UserTalentInfoBean.CollectComiclistBean book, int position) {
        bind(holder, book.name, book.author, book.coverurl);
    }
}
