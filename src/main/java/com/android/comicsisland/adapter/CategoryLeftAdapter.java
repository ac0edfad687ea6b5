/*
 * Shows each category's name in a recycler row and marks the row selected when the category's
 * selected field is "1". getData returns the category at a data position.
 */
package com.android.comicsisland.adapter;

import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.CategoryLeftBean;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * The category names of the novel category screens' left column; the chosen one is selected.
 */
public class CategoryLeftAdapter extends BaseRecyclerAdapter<CategoryLeftBean> {

    public CategoryLeftAdapter(int layoutId) {
        super(layoutId);
    }

    public CategoryLeftBean getData(int dataPosition) {
        return getItem(dataPosition);
    }

    @Override
    protected void onBindData(BaseViewHolder holder, CategoryLeftBean item, int dataPosition) {
        TextView nameView = (TextView) holder.itemView.findViewById(R.id.category_left_name);
        nameView.setText(item.name);
        // Any value other than "1", including null, leaves the row unselected, which also clears
        // the selection on a reused row.
        holder.itemView.setSelected("1".equals(item.selected));
    }
}
