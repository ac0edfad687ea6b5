package com.android.comicsisland.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

/**
 * The VIP privileges of the VIP page, one cell each (vip_type_1 to 4); the chapter-buying cell
 * shows the VIP discount once it is known (setDiscount, in tenths: "8" is 8折).
 */
public class DiscountAdapter extends BaseAdapter {

    private static final int[] PRIVILEGES = {R.string.vip_type_1, R.string.vip_type_2, R.string.vip_type_3, R.string.vip_type_4};

    private String discount;

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    @Override
    public int getCount() {
        return PRIVILEGES.length;
    }

    @Override
    public Object getItem(int position) {
        return PRIVILEGES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_type, parent, false);
        }
        String name = parent.getContext().getString(PRIVILEGES[position]);
        ((TextView) convertView.findViewById(R.id.text)).setText(position == 0 && discount != null ? name + " " + discount + "折" : name);
        return convertView;
    }
}
