/*
 * Shows a centered, content-sized recharge dialog listing purchasable products fetched with one
 * request. The reply is parsed into ProductInfoBean items, the first one marked checked, and
 * handed to the inner RechargeAdapter. That adapter draws each row with an icon chosen by price
 * and lets a tap move the single check mark. The buy button reads the checked product, opens
 * ProductPayActivity tagged as coming from recharge and closes the dialog.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.ProductInfoBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.widget.MyListView;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 道单充值界面
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private MyListView listView;
    private RechargeAdapter adapter;
    private TextView buyButton;
    private int pageIndex = 0;
    /**
     * Sent as pagesize together with pageIndex 0, which nothing here changes.
     */
    private final int PAGE_SIZE = 200;
    private final int REQUEST_PRODUCTS = 100;//请求产品

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_recharge);
        // Sizes the window to its content and centers it on screen, giving the activity a dialog
        // look.
        getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        initViews();
        requestProducts();
        MobclickAgent.onEvent(this, "vip_click", getResources().getString(R.string.buy_daodan_ui));
    }

    public void initViews() {
        buyButton = (TextView) findViewById(R.id.buy);
        listView = (MyListView) findViewById(R.id.listView);
        // Removes the list dividers; each row draws its own background instead.
        listView.setDivider(null);
        adapter = new RechargeAdapter();
        listView.setAdapter(adapter);
        buyButton.setOnClickListener(this);
    }

    /**
     * 请求产品
     */
    private void requestProducts() {
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject json = new JSONObject();
            try {
                json.put("pageindex", pageIndex);
                json.put("pagesize", PAGE_SIZE);
                // ismonthly is 0 here, while OrderVipActivity sends 1 to the same endpoint.
                json.put("ismonthly", 0);
                postRequest("https://pay.shop.example/Product/GetProductPrices",json.toString(),true,REQUEST_PRODUCTS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResponse(String json, int requestCode) {
        super.onResponse(json,requestCode);
        // Empty replies are ignored, and only REQUEST_PRODUCTS is handled below.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PRODUCTS:
                parseProducts(json);
                break;
        }
    }

    /**
     * 解析产品
     */
    private void parseProducts(String json) {
        try {
            String code = JsonUtils.getString(json, "code");
            // Only code "200" with a non-empty info list changes the adapter; other replies and
            // any caught exception leave it as it was.
            if ("200".equals(code)) {
                String result = JsonUtils.getString(json, "info");
                if (!TextUtils.isEmpty(result)) {
                    List<ProductInfoBean> list = JsonUtils.parseList(result, new TypeToken<ArrayList<ProductInfoBean>>() {
                    }.getType());
                    if (list != null && !list.isEmpty()) {
                        // Preselects the first product so pressing buy right away opens payment
                        // for it.
                        list.get(0).isCheak = true;
                        adapter.addList(list);
                        LogUtils.d("jdoe", "result======商品信息============" + json);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the list field and the getItem and getView helpers inherited from BaseListAdapter, with
     * getContentView supplying the row layout.
     */
    class RechargeAdapter extends BaseListAdapter<ProductInfoBean> {
        @Override
        public int getContentView() {
            return R.layout.item_recharge;
        }

        @Override
        public void initView(View v, final int position, ViewGroup parent) {
            TextView countView = (TextView) getView(v, R.id.textView);
            ImageView iconView = (ImageView) getView(v, R.id.icon);
            RelativeLayout layout = (RelativeLayout) getView(v, R.id.layout);
            ProductInfoBean bean = getItem(position);
            String currentprice = bean.currentprice;
            // The price is scaled by 100 before the bands below; an empty price stays 0 and gets
            // the first icon.
            float money = 0;
            if (!TextUtils.isEmpty(currentprice)) {
                money = Float.parseFloat(currentprice) * 100;
            }
            // Bands by scaled price: below 500, below 1000, below 3000, below 5000, otherwise the
            // last icon. For example "12.5" becomes 1250 and shows daodan_3.
            if (money < 500) {
                iconView.setImageResource(R.drawable.daodan_1);
            } else if (500 <= money && money < 1000) {
                iconView.setImageResource(R.drawable.daodan_22);
            } else if (1000 <= money && money < 3000) {
                iconView.setImageResource(R.drawable.daodan_3);
            } else if (3000 <= money && money < 5000) {
                iconView.setImageResource(R.drawable.daodan_4);
            } else {
                iconView.setImageResource(R.drawable.daodan_5);
            }
            countView.setText(bean.name);

            // Every bind sets one of the two backgrounds, because a reused row view would
            // otherwise keep the previous row's highlight.
            if (bean.isCheak) {
                layout.setBackgroundResource(R.drawable.vip_days_progress);
            } else {
                layout.setBackgroundResource(R.drawable.vip_days_normal);
            }

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks only the tapped position and clears all others, then redraws so the
                    // highlight moves; position is final so the listener keeps this row's index.
                    for (int i = 0; i < list.size(); i++) {
                        if (i == position) {
                            list.get(i).isCheak = true;
                        } else {
                            list.get(i).isCheak = false;
                        }
                    }
                    notifyDataSetChanged();
                }
            });

        }

        /**
         * Returns the first checked bean in list order, or null when the list is null, empty or
         * has nothing checked.
         */
        public ProductInfoBean getSelectedProduct() {
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    ProductInfoBean bean = list.get(i);
                    if (bean.isCheak) {
                        return bean;
                    }
                }
            }
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle:
                MobclickAgent.onEvent(RechargeActivity.this, "vip_center", this.getString(R.string.cancle));
                finish();
                break;
            // Payment opens, and this dialog closes, only when a product is checked; the analytics
            // event below is logged either way.
            case R.id.buy:
                if (adapter != null) {
                    ProductInfoBean productInfoBean = adapter.getSelectedProduct();
                    if (productInfoBean != null) {
                        Intent intent = new Intent(this, ProductPayActivity.class);
                        intent.putExtra("ProductInfoBean", productInfoBean);
                        intent.putExtra("from", "recharge");
                        startActivity(intent);
                        finish();
                    }
                }
                MobclickAgent.onEvent(RechargeActivity.this, "vip_center", this.getString(R.string.recharge_click));
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        // Only back is reported as handled, closing the dialog; other keys get the default
        // handling.
        if (keyCoder == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCoder, event);
    }
}
