/*
 * Binds recommended users into recycler rows: a picture through the shared image loader, a name, a
 * signature, and a follow view that is selected when the user is followed. One child view id and
 * one listener can be registered. On each bind, that view, if the row has it, gets the listener
 * and the row's position as its tag.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.RecommendUserBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * Recommended users (picture, name, signature) with a follow button. setChildClickListener(id, listener)
 * is told of taps on a row's view with that id (tagged with the row's adapter position), and
 * addFooterViewOnce(view) adds the footer unless there is one.
 */
public class BigVAdapter extends BaseRecyclerAdapter<RecommendUserBean> {
    private final DisplayImageOptions imageOptions;
    /**
     * Only one id and one listener are kept; another setChildClickListener call replaces both.
     */
    private int childViewId;
    private View.OnClickListener childClickListener;

    public BigVAdapter(int layoutId, DisplayImageOptions imageOptions) {
        super(layoutId);
        this.imageOptions = imageOptions;
    }

    public void setChildClickListener(int viewId, View.OnClickListener listener) {
        childViewId = viewId;
        childClickListener = listener;
    }

    public void addFooterViewOnce(View footer) {
        if (getFooterView() == null) {
            addFooterView(footer);
        }
    }

    @Override
    protected void onBindData(final BaseViewHolder holder, RecommendUserBean user, int dataPosition) {
        ImageLoader.getInstance().displayImage(user.profileimageurl, (ImageView) holder.itemView.findViewById(R.id.item_icon), imageOptions);
        ((TextView) holder.itemView.findViewById(R.id.item_name)).setText(user.screenname);
        ((TextView) holder.itemView.findViewById(R.id.item_content)).setText(user.signature);
        // Only the string "1" counts as followed; null or any other value leaves the view
        // unselected.
        holder.itemView.findViewById(R.id.image_concern).setSelected("1".equals(user.isfollow));
        View child = holder.itemView.findViewById(childViewId);
        if (child != null) {
            // The tag is the position RecyclerView reports for the holder, not the dataPosition
            // argument, so a listener reading it gets the adapter's row position.
            child.setTag(holder.getAdapterPosition());
            child.setOnClickListener(childClickListener);
        }
    }
}
