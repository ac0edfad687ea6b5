/*
 * Shows a grid of server-supplied banner entries, with a search box that opens the search screen,
 * a filter button that opens the result-search screen, and an offline panel with retry and
 * network-settings links. onCreate sets up the image options and screen sizes before initViews,
 * because initViews builds the grid adapter from them and then calls loadBanners. The banner reply
 * comes back to onRequestSuccess with action 26 and is parsed into the banners list, which both
 * the adapter and the item-click handler read. A failed action 2 or 26 request shows the offline
 * panel, and any successful reply hides it.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BannerGridAdapter;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.NetworkSettingUtil;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.widget.MyGridView;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CategoryCircleActivity extends BaseActivity {

    /**
     * Built in onCreate with the landscape loading placeholder and handed to the grid adapter in
     * initViews.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Puts name into a fixed .jpg URL template through %s without changing it; for example, a name
     * of abc gives a path ending in /abc.jpg.
     */
    public String buildPictureUrl(String name) {
        return String.format("http://203.0.113.10/picture/jx2/%s.jpg", name);
    }

    private EditText searchEdit;
    private MyGridView recommendGrid;
    private BannerGridAdapter adapter;
    private Button repeatButton;
    private ViewGroup notConnectLayout;
    private TextView checkConnectedText;
    /**
     * onCreate stores the screen width in gridType and the screen height in itemType, and
     * BannerGridAdapter receives them in the order itemType, gridType.
     */
    private int gridType = 0;
    private int itemType = 0;

    private ImageView filtrateButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title window feature has to be requested before super.onCreate and
        // setContentView, because window features can't be added once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_circle);
        imageOptions = new ImageOptionsBuilder().build(R.drawable.loading_land);
        // These copies must be made before initViews, which passes them to the adapter
        // constructor.
        gridType = screenWidth;
        itemType = screenHeight;
        searchEdit = (EditText) findViewById(R.id.etSearch);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                startActivity(new Intent(CategoryCircleActivity.this, SearchActivity.class));
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // TYPE_NULL keeps the soft keyboard from opening, so the field only works as a tap target
        // that launches SearchActivity.
        searchEdit.setInputType(InputType.TYPE_NULL);
        initViews();
    }

    /**
     * 初始化UI控件
     */
    public void initViews() {
        notConnectLayout = (ViewGroup) findViewById(R.id.notConnect);
        repeatButton = (Button) findViewById(R.id.repeat);
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadBanners();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        checkConnectedText = (TextView) findViewById(R.id.checkConnected);
        SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.check_connected));
        // Colours the characters at indices 5 to 8 of the check_connected string, so that string
        // must be at least 9 characters long or setSpan throws.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_4076D0)), 5, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        checkConnectedText.setText(style);
        checkConnectedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                NetworkSettingUtil.openNetworkSettings(CategoryCircleActivity.this);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        filtrateButton = (ImageView) findViewById(R.id.btn_filtrate);
        filtrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Logs an analytics event labelled with the filter string, then opens
                // ResultSearchActivity with selector set to "button".
                MobclickAgent.onEvent(CategoryCircleActivity.this, "search_new", getResources().getString(R.string.filtrate));
                Intent it = new Intent(CategoryCircleActivity.this, ResultSearchActivity.class);
                it.putExtra("selector", "button");
                startActivity(it);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        recommendGrid = (MyGridView) findViewById(R.id.gv_recommend);
        adapter = new BannerGridAdapter(this, imageOptions, imageLoader, itemType, gridType);
        recommendGrid.setAdapter(adapter);
        recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(v, position, this);
                // The size check ignores taps that come before banners has loaded or that fall
                // past its end; only positions 0 to 19 log a click event.
                if (banners != null && banners.size() > position) {
                    BookShopBannerBean bean = banners.get(position);
                    openBanner(CategoryCircleActivity.this, bean, null);
                    if (position < 20) {
                        MobclickAgent.onEvent(CategoryCircleActivity.this, "search_cycle_click", "item " + position);
                    }
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        recommendGrid.setFocusable(false);
        loadBanners();
    }


    /**
     * Filled only by parseBanners and never cleared here, so an empty list serves as the "not
     * loaded yet" signal that loadBanners checks.
     */
    private ArrayList<BookShopBannerBean> banners = new ArrayList<BookShopBannerBean>();

    private void loadBanners() {
        // Once any banner has loaded, this method does nothing, so a retry tap can neither refetch
        // nor add duplicate entries.
        if (banners.size() == 0) {
            if (CommonUtils.isNetworkConnected(this)) {
                // requestParams is shared by every request, so it is cleared before the banner
                // parameters are added; action 26 sends the reply to parseBanners.
                requestParams.clear();
                requestParams.put("adgroupid", "115");
                requestParams.put("maxtargetmethod", "99");
                requestParams.put("platformtype", String.valueOf(getPlatformType()));
                sendRequest("http://api.example/comic/getproad", false, 26);
            } else if (notConnectLayout != null) {
                notConnectLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Actions 2 and 26 (the banner request) show the offline layout here.
     */
    @Override
    protected void onRequestError(final Throwable ex, final String method, final int action, final String errMsg) {
        super.onRequestError(ex, method, action, errMsg);
        switch (action) {
            case 2:
            case 26:
                if (notConnectLayout != null) {
                    notConnectLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void onRequestSuccess(final String method, final int action) {
        super.onRequestSuccess(method, action);
        // The offline panel is hidden for every reply, including one with a non-200 code; a null
        // body or a code other than "200" shows the server-error toast, and only action 26 is
        // parsed.
        if (notConnectLayout != null) {
            notConnectLayout.setVisibility(View.GONE);
        }
        if (method == null) {
            showToast("亲！服务器出问题了，请稍后再试！", 0);
        } else {
            String codestr = CommonUtils.getJsonString(method, "code");
            if ("200".equals(codestr)) {
                switch (action) {
                    case 26:
                        parseBanners(method);
                        break;
                }
            } else {
                showToast("亲！服务器出问题了，请稍后再试！", 0);
            }
        }
    }

    /**
     * Reads info, then adlistjson inside it, into banner beans, and skips an info of two
     * characters or fewer such as [] or {}. New beans are appended to banners, and the same list
     * is given to the adapter so the grid and the click handler index the same data. Any exception
     * is printed and dropped.
     */
    private void parseBanners(String result) {
        try {
            String tempString = CommonUtils.getJsonString(result, "info");
            if (!TextUtils.isEmpty(tempString) && tempString.length() > 2) {
                String adlistjson = CommonUtils.getJsonString(tempString, "adlistjson");
                List<BookShopBannerBean> reArray = JsonUtils.parseList(adlistjson, new TypeToken<ArrayList<BookShopBannerBean>>() {
                }.getType());
                if (reArray != null && !reArray.isEmpty()) {
                    banners.addAll(reArray);
                    adapter.setBanners(banners);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for every key without calling the superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按键不在此处理
        return false;
    }

    /**
     * Together with onPause, this makes the analytics session cover only the time this screen is
     * in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
