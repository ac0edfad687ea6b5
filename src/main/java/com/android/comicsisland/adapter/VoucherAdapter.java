/*
 * Fills each row of a voucher list with three texts through the BaseRecyclerAdapter base class.
 * setItems hands the list to setData, and onBindData fills the row. The comic name comes from the
 * constructor, so every row shows the same name.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.VoucherListBean;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

import java.util.List;

/**
 * The vouchers of one comic, one row each: comic name, amount and last day.
 */
public class VoucherAdapter extends BaseRecyclerAdapter<VoucherListBean.VoucherDetail> {

    private final String bookName;

    public VoucherAdapter(int layoutId, Context context, String bookName) {
        super(layoutId);
        this.bookName = bookName;
    }

    public void setItems(List<VoucherListBean.VoucherDetail> details) {
        setData(details);
    }

    /**
     * The amount and the end date are shown exactly as the bean holds them, with no formatting.
     */
    @Override
    protected void onBindData(BaseViewHolder holder, VoucherListBean.VoucherDetail item, int dataPosition) {
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(bookName);
        ((TextView) holder.itemView.findViewById(R.id.amount)).setText(item.amount);
        ((TextView) holder.itemView.findViewById(R.id.date)).setText(item.enddate);
    }
}
