package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.VipBean;

/**
 * The four VIP privilege cells of the VIP grids: each shows its privilege's name (vip_type_1 to 4 by
 * position) and is marked while it is the chosen one (VipBean.isCheck).
 */
public class VipTypeAdapter extends BaseListAdapter<VipBean> {

    private static final int[] NAMES = {R.string.vip_type_1, R.string.vip_type_2, R.string.vip_type_3, R.string.vip_type_4};

    private final Context context;

    public VipTypeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getContentView() {
        return R.layout.item_vip_type;
    }

    @Override
    public void initView(View view, int position, ViewGroup parent) {
        TextView nameView = getView(view, R.id.text);
        nameView.setText(position < NAMES.length ? context.getString(NAMES[position]) : "");
        nameView.setSelected(getItem(position).isCheck);
    }
}
