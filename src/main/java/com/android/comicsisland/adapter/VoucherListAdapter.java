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

import java.util.List;

/**
 * The user's vouchers by comic (cover, name, amount, expiry), under the short names of the list
 * adapters: a(listener) row clicks, b(id, listener) clicks on a view of every row (its tag is the
 * row's adapter position), c(index) the voucher at a data index, d(position) the data index of an
 * adapter position, d(list) the vouchers shown.
 */
public class VoucherListAdapter extends BaseRecyclerAdapter<VoucherListBean> {

    private final DisplayImageOptions imageOptions;
    private final SparseArray<View.OnClickListener> childClickListeners = new SparseArray<View.OnClickListener>();

    public VoucherListAdapter(int layoutId, DisplayImageOptions imageOptions, Activity activity) {
        super(layoutId);
        this.imageOptions = imageOptions;
    }

    public void a(BaseViewHolder.OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    public void b(int viewId, View.OnClickListener listener) {
        childClickListeners.put(viewId, listener);
    }

    public Object c(int dataPosition) {
        return getItem(dataPosition);
    }

    public int d(int adapterPosition) {
        return getDataPosition(adapterPosition);
    }

    public void d(List<VoucherListBean> list) {
        setData(list);
    }

    @Override
    protected void onBindData(final BaseViewHolder holder, VoucherListBean item, int dataPosition) {
        ImageLoader.getInstance().displayImage(item.coverurl, (ImageView) holder.itemView.findViewById(R.id.image), imageOptions);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(item.bookname);
        ((TextView) holder.itemView.findViewById(R.id.amount)).setText(item.amount);
        ((TextView) holder.itemView.findViewById(R.id.date)).setText(item.expiredate);
        for (int i = 0; i < childClickListeners.size(); i++) {
            View child = holder.itemView.findViewById(childClickListeners.keyAt(i));
            if (child != null) {
                child.setTag(holder.getAdapterPosition());
                child.setOnClickListener(childClickListeners.valueAt(i));
            }
        }
    }
}
