package com.android.comicsisland.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.bean.BuyMhdPartBean;
import com.android.comicsisland.bean.MhdPartBean;
import com.android.comicsisland.bean.MhdVipPartReadBean;
import com.android.comicsisland.utils.PartListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The batches the buy dialog offers: this part, the next 10, the next 50, and all the parts left,
 * each only when it holds more parts than the batch before it. The first batch starts selected.
 */
public class BuyPartAdapter extends ChoiceListAdapter<BuyMhdPartBean> {

    private static final int[] BATCH_SIZES = { 1, 10, 50, Integer.MAX_VALUE };

    public BuyPartAdapter(MhdVipPartReadBean partReadBean) {
        List<MhdPartBean> allParts = partReadBean == null || partReadBean.partlist == null
                ? new ArrayList<MhdPartBean>() : partReadBean.partlist;
        // the batches start at the part to buy (partid holds its number)
        int start = Math.max(0, PartListUtil.indexOf(allParts, partReadBean == null ? null : partReadBean.partid));
        List<MhdPartBean> parts = allParts.subList(start, allParts.size());
        int previous = 0;
        for (int size : BATCH_SIZES) {
            int count = Math.min(size, parts.size());
            if (count <= previous) {
                continue;
            }
            BuyMhdPartBean batch = new BuyMhdPartBean();
            batch.list = new ArrayList<MhdPartBean>(parts.subList(0, count));
            batch.partname = size == 1 ? parts.get(0).name : (size == Integer.MAX_VALUE ? "全部" + count + "话" : count + "话");
            batch.titlename = batch.partname;
            batch.enable = true;
            batch.isShow = true;
            list.add(batch);
            previous = count;
        }
        if (!list.isEmpty()) {
            list.get(0).checked = true;
        }
    }

    @Override
    protected boolean isChecked(BuyMhdPartBean batch) {
        return batch.checked;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        BuyMhdPartBean batch = list.get(position);
        view.setGravity(Gravity.CENTER);
        view.setText(batch.partname);
        view.setSelected(batch.checked);
        view.setEnabled(batch.enable);
        return view;
    }
}
