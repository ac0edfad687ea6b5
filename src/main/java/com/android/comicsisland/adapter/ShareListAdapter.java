/*
 * Binds each invited friend's inviteeid and a claim button whose text and enabled state come from
 * status. A press on that button is passed, with the row's position, to the listener set on the
 * adapter.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.ShareListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * The friends the user invited back, each with a button to claim the reward for them (status "2": claimed).
 */
public class ShareListAdapter extends BaseRecyclerAdapter<ShareListBean> {

    /** Told when the claim button of a row is pressed. */
    public interface ShareItemClickListener {
        void onClick(int position);
    }

    private final Context context;
    /**
     * This may be set or replaced at any time; each press reads it then, and presses while it is
     * null do nothing.
     */
    private ShareItemClickListener shareItemClickListener;

    public ShareListAdapter(Context context, int layoutId, DisplayImageOptions imageOptions) {
        super(layoutId);
        this.context = context;
    }

    public void setShareItemClickListener(ShareItemClickListener listener) {
        shareItemClickListener = listener;
    }

    @Override
    protected void onBindData(BaseViewHolder holder, ShareListBean item, final int dataPosition) {
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(item.inviteeid);
        TextView claim = (TextView) holder.itemView.findViewById(R.id.state);
        // Only status "2" counts as claimed; "1", null or anything else keeps the button active
        // with the claim text.
        boolean claimed = "2".equals(item.status);
        claim.setText(context.getString(claimed ? R.string.already_receive_a_gift : R.string.receive_award));
        claim.setEnabled(!claimed);
        claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareItemClickListener != null) {
                    // The position is the one captured when the row was last bound.
                    shareItemClickListener.onClick(dataPosition);
                }
            }
        });
    }
}
