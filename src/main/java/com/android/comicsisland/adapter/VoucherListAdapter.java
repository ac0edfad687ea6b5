/*
 * Shows the user's vouchers one comic per row and lets the screen attach click handlers to views
 * inside each row. setChildClickListener records a listener per view id. onBindData fills the
 * cover, name, amount and expiry, then wires every recorded listener onto the matching child view.
 */
package com.android.comicsisland.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.VoucherListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * The user's vouchers by comic (cover, name, amount, expiry); setChildClickListener(id, listener) is
 * told of clicks on a view of every row (its tag is the row's adapter position).
 */
public class VoucherListAdapter extends BaseRecyclerAdapter<VoucherListBean> {

    private final DisplayImageOptions imageOptions;
    /**
     * Keyed by view id. Calling again with the same id replaces the earlier listener.
     */
    private final SparseArray<View.OnClickListener> childClickListeners = new SparseArray<View.OnClickListener>();

    public VoucherListAdapter(int layoutId, DisplayImageOptions imageOptions, Activity activity) {
        super(layoutId);
        this.imageOptions = imageOptions;
    }

    /**
     * Only rows bound after this call get the listener. Register before the list is filled, or
     * rows already on screen stay without it until they are bound again.
     */
    public void setChildClickListener(int viewId, View.OnClickListener listener) {
        childClickListeners.put(viewId, listener);
    }

    @Override
    protected void onBindData(final BaseViewHolder holder, VoucherListBean item, int dataPosition) {
        // The cover is loaded through the image loader singleton with the options given to the
        // constructor.
        ImageLoader.getInstance().displayImage(item.coverurl, (ImageView) holder.itemView.findViewById(R.id.image), imageOptions);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(item.bookname);
        ((TextView) holder.itemView.findViewById(R.id.amount)).setText(item.amount);
        ((TextView) holder.itemView.findViewById(R.id.date)).setText(item.expiredate);
        for (int i = 0; i < childClickListeners.size(); i++) {
            View child = holder.itemView.findViewById(childClickListeners.keyAt(i));
            // An id with no view in this row's layout is skipped.
            if (child != null) {
                // The tag is read at bind time and is the holder's adapter position, not
                // dataPosition. A listener uses it to find which row was clicked.
                child.setTag(holder.getAdapterPosition());
                child.setOnClickListener(childClickListeners.valueAt(i));
            }
        }
    }
}
