/*
 * Shows each saved search as one row holding only its keyword text, in the order the data was
 * given.
 */
package com.android.comicsisland.adapter;

import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.HistorySearchBean;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * The keywords searched before, newest first.
 */
public class SearchHistoryAdapter extends BaseRecyclerAdapter<HistorySearchBean> {

    public SearchHistoryAdapter(int layoutId) {
        super(layoutId);
    }

    /**
     * Only searchHistory_keyword is set; any other view in the row layout keeps what it had.
     */
    @Override
    protected void onBindData(BaseViewHolder holder, HistorySearchBean item, int dataPosition) {
        ((TextView) holder.itemView.findViewById(R.id.searchHistory_keyword)).setText(item.keyword);
    }
}
