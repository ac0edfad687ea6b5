/*
 * Lists invited friends by inviteeid with a reward state; rows are added through addData and each
 * is bound from its status field.
 */
package com.android.comicsisland.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.ShareListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

import java.util.List;

/**
 * The friends the user invited by sharing, with the state of each invitation's reward.
 */
public class ShareGiftAdapter extends BaseRecyclerAdapter<ShareListBean> {

    /**
     * Used only to look up the state strings.
     */
    private final Activity activity;

    public ShareGiftAdapter(int layoutId, DisplayImageOptions imageOptions, Activity activity) {
        super(layoutId);
        this.activity = activity;
    }

    /**
     * Appends to the rows already shown rather than replacing them, so repeated calls grow the
     * list.
     */
    public void addData(List<ShareListBean> list) {
        addItems(list);
    }

    /**
     * Status "1" shows the already-received text; any other status, null included, shows the to-do
     * text.
     */
    @Override
    protected void onBindData(BaseViewHolder holder, ShareListBean item, int dataPosition) {
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(item.inviteeid);
        ((TextView) holder.itemView.findViewById(R.id.state)).setText(
                activity.getString("1".equals(item.status) ? R.string.already_receive_a_gift : R.string.task_todo));
    }
}
