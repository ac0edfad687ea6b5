package com.android.comicsisland.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.ProductInfoBean;

/**
 * The VIP periods that can be bought, one cell each (name and price); a tap makes the cell the
 * only chosen one (ProductInfoBean.isCheak).
 */
public class ProductDateAdapter extends BaseListAdapter<ProductInfoBean> {

    @Override
    public int getContentView() {
        return R.layout.item_product_date;
    }

    @Override
    public void initView(View view, final int position, ViewGroup parent) {
        ProductInfoBean bean = getItem(position);
        ((TextView) getView(view, R.id.textView)).setText(bean.name);
        ((TextView) getView(view, R.id.price)).setText(bean.currentprice);
        RelativeLayout layout = getView(view, R.id.layout);
        layout.setBackgroundResource(bean.isCheak ? R.drawable.vip_days_progress : R.drawable.vip_days_normal);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).isCheak = i == position;
                }
                notifyDataSetChanged();
            }
        });
    }

    /** The chosen product, or null when none is chosen. */
    public ProductInfoBean getSelectedProduct() {
        for (ProductInfoBean bean : list) {
            if (bean.isCheak) {
                return bean;
            }
        }
        return null;
    }
}
