/*
 * Turns a chapter list into range labels: setPartList rebuilds the rows from the list's size
 * alone, and each bind prints its row's start and end as "start-end".
 */
package com.android.comicsisland.adapter;

import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.MhdPartBean;
import com.quadelia.hfrecyleviewlib.HFRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

import java.util.List;

/**
 * The chapter list's jump bar: the parts in groups of fifty ("1-50", "51-100", ...); a group tells
 * the 1-based position of its first part.
 */
public class PopupPartAdapter extends HFRecyclerAdapter<PopupPartAdapter.PopupPartItem> {

    private static final int GROUP_SIZE = 50;

    public static class PopupPartItem {
        public final int startPosition;
        public final int endPosition;

        PopupPartItem(int startPosition, int endPosition) {
            this.startPosition = startPosition;
            this.endPosition = endPosition;
        }
    }

    public PopupPartAdapter(int layoutId) {
        super(layoutId);
    }

    public void setPartList(List<MhdPartBean> parts) {
        data.clear();
        int count = parts == null ? 0 : parts.size();
        // Starts step 1, 51, 101 and so on; with 120 parts the rows are 1-50, 51-100 and 101-120,
        // and a null or empty list leaves no rows.
        for (int start = 1; start <= count; start += GROUP_SIZE) {
            // The last group is cut at count, so it may hold fewer than fifty parts.
            data.add(new PopupPartItem(start, Math.min(count, start + GROUP_SIZE - 1)));
        }
        // This is needed because the backing list was edited directly rather than through the
        // adapter.
        notifyDataSetChanged();
    }

    @Override
    protected void onBindData(BaseViewHolder holder, PopupPartItem item, int dataPosition) {
        ((TextView) holder.itemView.findViewById(R.id.popup_part_range)).setText(item.startPosition + "-" + item.endPosition);
    }
}
