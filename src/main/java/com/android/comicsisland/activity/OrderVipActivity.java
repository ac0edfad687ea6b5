/*
 * Shows the membership purchase screen. On creation it reads the launch extras, builds the two
 * grids, and posts two requests, one for product prices and one for prompt text; their replies
 * come back through onResponse, keyed by request code. Product replies fill the date grid with the
 * first item preselected, and prompt replies become a numbered text block. Tapping a cell of the
 * four-cell type grid marks it checked, ticks the matching radio and swaps the explanation text.
 * The buy area sends a logged-out user to login; otherwise it hands the adapter's selected
 * product, the book id and the overdaodan extra to ProductPayActivity.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.adapter.ProductDateAdapter;
import com.android.comicsisland.adapter.VipTypeAdapter;
import com.android.comicsisland.bean.ProductInfoBean;
import com.android.comicsisland.bean.PromptBean;
import com.android.comicsisland.bean.VipBean;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.MyGridView;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买会员界面
 */
public class OrderVipActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Paired by index with grid positions 0 to 3 in OrderTypeClickListener, which checks the
     * matching one.
     */
    private RadioButton trigon1Radio, trigon2Radio, trigon3Radio, trigon4Radio;
    private TextView promptView, explainView,titleView;
    private ImageView backButton;
    private RelativeLayout buyLayout;
    private MyGridView orderTypeGrid, orderDateGrid;
    private VipTypeAdapter orderTypeAdapter;
    private ProductDateAdapter orderDateAdapter;
    /**
     * Filled from the overdaodan extra in onCreate and forwarded unchanged to ProductPayActivity;
     * getStringExtra yields null when the extra is absent, which replaces this empty default.
     */
    private String overDaodanId = "";
    /**
     * Nothing here changes it, so each product request asks for page 0 with a pagesize of 200.
     */
    private int pageIndex = 0;
    private final int PAGE_SIZE = 200;
    private final int REQUEST_PRODUCTS = 100;//请求产品
    /**
     * Replaced by the bookid extra in onCreate, which is null when the extra is absent, so the "0"
     * default only lasts until then.
     */
    private String bookId="0";

    /**
     * Distinct from REQUEST_PRODUCTS so onResponse can tell the two replies apart.
     */
    private final int REQUEST_PROMPTS = 101;//请求文案提示

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView, because window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_vip);
        overDaodanId = getIntent().getStringExtra("overdaodan");
        bookId = getIntent().getStringExtra("bookid");
        // Views and adapters must exist before the requests go out, since their replies write into
        // promptView and orderDateAdapter.
        initViews();
        requestProductPrices();
        requestPrompts();
        MobclickAgent.onEvent(OrderVipActivity.this, "vip_click", getResources().getString(R.string.open_vip_ui));
    }

    private void initViews() {
        trigon1Radio = (RadioButton) findViewById(R.id.trigon_1);
        trigon2Radio = (RadioButton) findViewById(R.id.trigon_2);
        trigon3Radio = (RadioButton) findViewById(R.id.trigon_3);
        trigon4Radio = (RadioButton) findViewById(R.id.trigon_4);
        promptView = (TextView) findViewById(R.id.prompt);
        explainView = (TextView) findViewById(R.id.vip_explain);
        backButton= (ImageView) findViewById(R.id.back);
        titleView= (TextView) findViewById(R.id.title);
        buyLayout = (RelativeLayout) findViewById(R.id.layoutBuy);
        orderTypeGrid = (MyGridView) findViewById(R.id.orderType);
        orderDateGrid = (MyGridView) findViewById(R.id.orderDate);
        backButton.setOnClickListener(this);
        titleView.setText(getString(R.string.vip_order_title));
        buyLayout.setOnClickListener(this);

        orderTypeAdapter = new VipTypeAdapter(context);
        orderTypeGrid.setAdapter(orderTypeAdapter);
        orderTypeGrid.setOnItemClickListener(new OrderTypeClickListener());
        // Four empty beans give the type grid exactly four cells, matching the four positions
        // handled in OrderTypeClickListener.
        List<VipBean> vipBeanList = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            vipBeanList.add(new VipBean());
        }
        orderTypeAdapter.addList(vipBeanList);

        orderDateAdapter = new ProductDateAdapter();
        orderDateGrid.setAdapter(orderDateAdapter);
    }

    /**
     * 请求产品
     */
    private void requestProductPrices() {
        // Without a network nothing is sent, and the date grid stays empty.
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject json = new JSONObject();
            try {
                json.put("pageindex", pageIndex);
                json.put("pagesize", PAGE_SIZE);
                // ismonthly is 1 here, while RechargeActivity sends 0 to the same endpoint.
                json.put("ismonthly", 1);
                postRequest("https://pay.shop.example/Product/GetProductPrices",json.toString(),true,REQUEST_PRODUCTS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求产品提示文案
     */
    private void requestPrompts() {
        // Skipped without a network, leaving promptView with whatever text the layout gives it.
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject json = new JSONObject();
            try {
                json.put("systemid", 1);
                postRequest("https://pay.shop.example/Product/GetPrompts",json.toString(),true,REQUEST_PROMPTS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResponse(String json, int requestCode) {
        // super runs first so the base class sees every reply; empty bodies are then dropped, and
        // unknown request codes fall through the switch.
        super.onResponse(json,requestCode);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PRODUCTS:
                parseProducts(json);
                break;
            case REQUEST_PROMPTS:
                parsePrompts(json);
                break;
        }
    }

    /**
     * 解析文案
     */
    private void parsePrompts(String json) {
        try {
            // Only a code string of exactly "200" is accepted; anything else, an empty or
            // empty-list info, or any exception caught below leaves the prompt text unchanged.
            String code = JsonUtils.getString(json, "code");
            if ("200".equals(code)) {
                String result = JsonUtils.getString(json, "info");
                if (!TextUtils.isEmpty(result)) {
                    List<PromptBean> list = JsonUtils.parseList(result, new TypeToken<ArrayList<PromptBean>>() {
                    }.getType());
                    if (list != null && !list.isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        for (PromptBean bean : list) {
                            // Each prompt becomes one line of sequence, a dot and content; for
                            // example sequence 2 with content "Renew" adds "2.Renew" followed by a
                            // newline.
                            sb.append(bean.sequence + "." + bean.content + "\n");
                        }
                        promptView.setText(sb.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析产品
     */
    private void parseProducts(String json) {
        try {
            String code = JsonUtils.getString(json, "code");
            if ("200".equals(code)) {
                String result = JsonUtils.getString(json, "info");
                if (!TextUtils.isEmpty(result)) {
                    List<ProductInfoBean> list = JsonUtils.parseList(result, new TypeToken<ArrayList<ProductInfoBean>>() {
                    }.getType());
                    if (list != null && !list.isEmpty()) {
                        // Preselects the first product so the buy area has a choice even before
                        // the user taps the date grid.
                        list.get(0).isCheak = true;
                        orderDateAdapter.addList(list);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        // Only an initial back press closes the screen here; key repeats and other keys go to the
        // default handling.
        if (keyCoder == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCoder, event);
        }
    }

    /**
     * Keeps one checked VipBean in the type grid and mirrors the tapped position in the radios and
     * the explanation text.
     */
    private class OrderTypeClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            List<VipBean> vipBeanList = orderTypeAdapter.getList();
            if (vipBeanList != null) {
                // Sets the tapped index and clears every other one; for example tapping position 2
                // leaves only index 2 checked before the grid redraws.
                for (int i = 0; i < vipBeanList.size(); i++) {
                    if (i == position) {
                        vipBeanList.get(i).isCheck = true;
                    } else {
                        vipBeanList.get(i).isCheck = false;
                    }
                }
                orderTypeAdapter.notifyDataSetChanged();
            }
            // Stays empty for any position outside 0 to 3, which clears the explanation.
            String expain="";
            switch (position) {
                case 0:
                    trigon1Radio.setChecked(true);
                    expain = getString(R.string.vip_explain_1);
                    break;
                case 1:
                    trigon2Radio.setChecked(true);
                    expain = getString(R.string.vip_explain_2);
                    break;
                case 2:
                    trigon3Radio.setChecked(true);
                    expain = getString(R.string.vip_explain_3);
                    break;
                case 3:
                    trigon4Radio.setChecked(true);
                    expain = getString(R.string.vip_explain_4);
                    break;
            }
            explainView.setText(expain);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics library can track this screen's session.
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
            case R.id.back:
                finish();
                break;
            case R.id.layoutBuy:
                MobclickAgent.onEvent(OrderVipActivity.this, "vip_click", getResources().getString(R.string.vip_buy));//开通会员
                // An empty uid means no logged-in user: login opens with a toast, and the purchase
                // is not resumed here after login.
                if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    ToastUtils.show(OrderVipActivity.this, getString(R.string.vip_log_toast), 2, 0, 100);
                    return;
                }

                if (orderDateAdapter != null) {
                    // When the adapter reports no selected product, the tap does nothing further.
                    ProductInfoBean productInfoBean = orderDateAdapter.getSelectedProduct();
                    if (productInfoBean != null) {
                        Intent intent = new Intent(this, ProductPayActivity.class);
                        // The book id travels both on the bean and as a separate extra.
                        productInfoBean.bookid = bookId;
                        intent.putExtra("bookid", bookId);
                        intent.putExtra("ProductInfoBean", productInfoBean);
                        intent.putExtra("overdaodan", overDaodanId);
                        startActivity(intent);
                    }
                }
                break;
        }

    }
}
