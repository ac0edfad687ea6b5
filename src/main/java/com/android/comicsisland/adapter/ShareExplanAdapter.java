/*
 * Fills one row per explanation step with the bean's step, title, content and tips strings.
 */
package com.android.comicsisland.adapter;

import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.ShareNewExplanBean;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * The steps of inviting a new friend: step, title, text and tip of each.
 */
public class ShareExplanAdapter extends BaseRecyclerAdapter<ShareNewExplanBean> {

    public ShareExplanAdapter(int layoutId) {
        super(layoutId);
    }

    /**
     * All four text views are set on every bind, so a reused row never keeps text from the step it
     * showed before.
     */
    @Override
    protected void onBindData(BaseViewHolder holder, ShareNewExplanBean item, int dataPosition) {
        ((TextView) holder.itemView.findViewById(R.id.step)).setText(item.step);
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(item.title);
        ((TextView) holder.itemView.findViewById(R.id.content)).setText(item.content);
        ((TextView) holder.itemView.findViewById(R.id.tips)).setText(item.tips);
    }
}
