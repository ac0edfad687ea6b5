package com.android.comicsisland.adapter.story;

import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

import java.util.List;

/**
 * The chapter ranges of the novel catalogue's jump list (1 - 200, 201 - 400, ...).
 */
public class RangeAdapter extends BaseRecyclerAdapter<RangeAdapter.RangeItem> {

    /** Chapters start to end (order numbers) and the label shown. */
    public static class RangeItem {
        public int start;
        public int end;
        public String label;
    }

    public RangeAdapter(int layoutId) {
        super(layoutId);
    }

    public void setItems(List<RangeItem> items) {
        setData(items);
    }

    @Override
    protected void onBindData(BaseViewHolder holder, RangeItem item, int dataPosition) {
        ((TextView) holder.itemView.findViewById(R.id.rangeItem_label)).setText(item.label);
    }
}
