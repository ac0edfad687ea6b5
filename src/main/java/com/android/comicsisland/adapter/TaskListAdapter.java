/*
 * Binds name and experience text as given, and lets the task bean turn its own status into the
 * state text and colour using the row's context.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.ExtraAwardTaskBean;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * Award tasks, one row each: name, experience and state (to do, award to take, done).
 */
public class TaskListAdapter extends BaseRecyclerAdapter<ExtraAwardTaskBean> {

    public TaskListAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void onBindData(BaseViewHolder holder, ExtraAwardTaskBean item, int dataPosition) {
        // The row view's context is enough for the string and colour lookups, so the adapter keeps
        // none of its own.
        Context context = holder.itemView.getContext();
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(item.getName());
        ((TextView) holder.itemView.findViewById(R.id.exp)).setText(item.getExpvalue());
        TextView state = (TextView) holder.itemView.findViewById(R.id.state);
        state.setText(item.getStatusTip(context, item.getStatus()));
        state.setTextColor(item.getStatusTipColor(context, item.getStatus()));
    }
}
