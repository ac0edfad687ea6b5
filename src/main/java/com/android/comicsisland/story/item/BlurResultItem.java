/*
 * A search result row for a blur match: it reports view type type2 and passes the bean's fm, bn,
 * au and sm fields to SearchResultItem's shared bind.
 */
package com.android.comicsisland.story.item;

import com.android.comicsisland.adapter.story.SearchResultItem;
import com.android.comicsisland.bean.story.ResultSearchStoryFragment;
import com.android.comicsisland.bean.story.SearchStoryResultBean;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * A novel whose name or author holds the search keyword.
 */
public class BlurResultItem extends SearchResultItem<SearchStoryResultBean.DataBean.BlurBean> {

    @Override
    public int getType() {
        // type2 keeps these rows apart from the type1 exact rows when the list chooses a layout.
        return ResultSearchStoryFragment.type2;
    }

    @Override
    public void bindView(BaseViewHolder holder, int position) {
        // The position is not used; the row shows only the fields of its own bean.
        bind(holder, data.fm, data.bn, data.au, data.sm);
    }
}
