/*
 * Shows a VIP membership page: a header with the user's avatar, name and membership status, up to
 * four privilege tiles, and a list of comic and advert topics rendered through a header/footer
 * recycler adapter. onCreate sets up the window and views, then starts the topic and privilege
 * requests. onResume fills the header from AppConfig.userInfo and, when signed in, fetches the
 * account. The fetched account is kept in userAccount and read later by the purchase buttons and
 * the privilege tile listeners. Scrolling past a threshold shows a white title bar and a bottom
 * purchase bar, and finish() reopens TabSelectActivity when the page was launched from a push.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.adapter.AdvertTopicItem;
import com.android.comicsisland.adapter.ComicTopicItem;
import com.android.comicsisland.bean.AdvertTopicBean;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.ComicTopicBean;
import com.android.comicsisland.bean.PriviledgesBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipDiscountBean;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.TimeUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.utils.display.StatusBarHeightUtils;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.utils.DensityUtils;
import com.quadelia.hfrecyleviewlib.HeaderFooterRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.ListItem;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class VipSpecialActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ImageView backView, logIcon;
    private ImageView backWhiteView;
    private ImageView vipIcon;
    private TextView titleText;
    private TextView userName, userMessage;
    /**
     * Shared by the privilege tiles and by every topic item built in parseItems, so it must be
     * assigned before either network response arrives.
     */
    private DisplayImageOptions imageOptions;
    private HeaderFooterRecyclerAdapter adapter;
    /**
     * Replaced as a whole on each successful topic response and then handed to the adapter; it is
     * never appended to.
     */
    public List<ListItem> items = new ArrayList<>();
    /**
     * Null until loadUserInfo gets a "200" response, and otherwise holds the last successful load.
     * onClick treats null as not monthly, and WebLinkClickListener sends an empty isMonthly for
     * it.
     */
    private UserAccountBean userAccount;
    private TextView checkButton, bottomCheckButton;
    private ImageView specialImage1, specialImage2, specialImage3, specialImage4;
    private TextView specialText1, specialText2, specialText3, specialText4;
    public Window window;
    private DisplayImageOptions avatarOptions;
    private RelativeLayout whiteTitleLayout, titleLayout, bottomLayout, loginLayout;
    private NestedScrollView nestedScrollView;
    /**
     * Compared against the NestedScrollView's scrollY, which is in pixels, so onCreate converts
     * the dp value with dp2px.
     */
    private int scrollThreshold;//60dp

    /**
     * 响应消息
     */
    public void onEventMainThread(EventMessage eventMessage) {
        // Only messages whose receiver equals this class's simple name are handled, and other
        // traffic on the bus is ignored. Content that does not parse into a BookShopBannerBean is
        // dropped; otherwise the bean goes to the inherited handleBannerClick with an empty third
        // argument.
        if (VipSpecialActivity.class.getSimpleName().equals(eventMessage.receiver)) {
            BookShopBannerBean bean = JsonUtils.fromJson(eventMessage.content, BookShopBannerBean.class);
            if (bean != null) {
                handleBannerClick(VipSpecialActivity.this, bean, "");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup sits in one try, so an exception at any step is printed and every later step
        // is skipped. That can leave the page without margins, image options or started requests.
        try {
            setContentView(R.layout.activity_vip_special);
            // Registered here and unregistered in onDestroy, so events are received for the
            // activity's lifetime.
            EventBus.getDefault().register(this);
            window = getWindow();
            // From Lollipop on, content is laid out under the status bar, and the colour 0 (fully
            // transparent ARGB) lets the page background show through it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            StatusBarCompat.setStatusBarColor(this, 0, true);
            // Must run before the margin code below, because titleLayout is assigned inside
            // initViews.
            initViews();
            loginLayout = (RelativeLayout) findViewById(R.id.loginLayout);
            int statusHeight = StatusBarHeightUtils.getStatusBarHeight(this);
            // Because content now draws beneath the status bar, both the login header and the
            // title bar are pushed down by its height. A reported height of 0 leaves the layout
            // margins as they are.
            if (statusHeight > 0) {
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) loginLayout.getLayoutParams();
                layoutParams1.setMargins(0, statusHeight, 0 , 0);
                loginLayout.setLayoutParams(layoutParams1);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
                layoutParams2.setMargins(0, statusHeight, 0 , 0);
                titleLayout.setLayoutParams(layoutParams2);
            }
            avatarOptions = new ImageOptionsBuilder().buildOptions(R.drawable.log_icon_normal, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
            // Topic covers and privilege tiles show loading_bookrack while loading, for empty URIs
            // and on failure, and are cached on disk only, not in memory.
            imageOptions = new DisplayImageOptions
                    .Builder()
                    .showImageOnLoading(R.drawable.loading_bookrack)
                    .showImageForEmptyUri(R.drawable.loading_bookrack)
                    .showImageOnFail(R.drawable.loading_bookrack)
                    .cacheInMemory(false)
                    .cacheOnDisc(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            scrollThreshold = DensityUtils.dp2px(60f);
            // Both requests start only after imageOptions is built, since their response handlers
            // read it.
            loadPayItems();
            loadVipDiscounts();
            // Read once here and consulted in finish().
            fromPush = getIntent().getBooleanExtra("from_push", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the account for the current uid and, on code "200", parses "info" into userAccount
     * and rewrites the button, icon and message. It is called only from onResume, and only when
     * uid is non-null.
     */
    private void loadUserInfo() {
        ApiClient.getUserAccount(this,AppConfig.userInfo.uid, new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String result) {
                try {
                    if ("200".equals(CommonUtils.getJsonString(result, "code"))) {
                        userAccount = JsonUtils.fromJson(CommonUtils.getJsonString(result,
                                "info"), UserAccountBean.class);
                        if (userAccount != null) {
                            // An ismonthly of "1" means an active membership: the message shows
                            // the date that TimeUtils returns for days days ahead.
                            if (TextUtils.equals(userAccount.ismonthly,"1")) {
                                checkButton.setText(getString(R.string.vip_special_continue_vip));
                                vipIcon.setBackgroundResource(R.drawable.img_hasvip);
                                userMessage.setText(String.format(getString(R.string.vip_will_be_gone_at_when), TimeUtils.getDateAfterDays(Integer.parseInt(userAccount.days))));
                            } else {
                                checkButton.setText(getString(R.string.vip_special_open_vip));
                                vipIcon.setBackgroundResource(R.drawable.img_novip);
                                // Otherwise a negative days marks a lapsed membership. For
                                // example, "-3" gives the lapsed message with 3 and the continue
                                // label, while 0 or a positive value gives the not-VIP text.
                                // Integer.MIN_VALUE is excluded because Math.abs of it overflows
                                // back to a negative number.
                                if ((Integer.parseInt(userAccount.days) < 0)
                                        && (Integer.parseInt(userAccount.days) > Integer.MIN_VALUE)) {
                                    userMessage.setText(String.format(getString(R.string.vip_has_gone_for_times), Math.abs(Integer.parseInt(userAccount.days))));
                                    checkButton.setText(getString(R.string.vip_special_continue_vip));
                                } else {
                                    userMessage.setText(getString(R.string.you_are_not_vip_user));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A non-numeric days throws NumberFormatException here after the button text
                    // and icon were already set. The message then keeps whatever onResume or an
                    // earlier load wrote.
                    e.printStackTrace();
                }
            }

            // Failures change nothing, so the header stays as onResume left it.
            @Override
            public void onResponseFail(Throwable error, String content) {
            }
        });
    }


    /**
     * Fetches a list of keyed entries and uses only those whose key equals "VIPPriviledges". Their
     * content string's "Priviledges" field is parsed into the privilege list. Each matching entry
     * calls showPriviledges again, so a later entry overwrites the slots filled by an earlier one.
     */
    private void loadVipDiscounts() {
        ApiClient.getVipPriviledges(this, new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String result) {
                try {
                    if ("200".equals(CommonUtils.getJsonString(result, "code"))) {
                        List<VipDiscountBean> discountBeans = JsonUtils.fromJsonType(CommonUtils.getJsonString(result,
                                "info"), new TypeToken<ArrayList<VipDiscountBean>>() {
                        }.getType());
                        // A null list or an entry with a null key throws here; the catch below
                        // swallows it and no tiles are changed.
                        for (int i = 0; i < discountBeans.size(); i++) {
                            if (discountBeans.get(i).key.equals("VIPPriviledges")) {
                                List<PriviledgesBean> priviledgesBeans = JsonUtils.fromJsonType(
                                        CommonUtils.getJsonString(discountBeans.get(i).content, "Priviledges"), new TypeToken<ArrayList<PriviledgesBean>>() {
                                        }.getType());
                                // An empty or unparsable list is skipped, so the tiles keep their
                                // layout defaults.
                                if (priviledgesBeans != null && priviledgesBeans.isEmpty() == false) {
                                    showPriviledges(priviledgesBeans);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFail(Throwable error, String content) {

            }
        });
    }

    /**
     * Fills four fixed slots in list order and ignores any entries past the fourth. Slots without
     * an entry keep their layout content and get no click listener. For example, two entries fill
     * slots 1 and 2 and leave slots 3 and 4 untouched.
     */
    private void showPriviledges(List<PriviledgesBean> priviledgesBeans) {
        if ((priviledgesBeans.size() > 0)) {
            ImageLoader.getInstance().displayImage(priviledgesBeans.get(0).smallpicurl, specialImage1, imageOptions, null);
            specialText1.setText(priviledgesBeans.get(0).textdesc);
            findViewById(R.id.special_layout1).setOnClickListener(new WebLinkClickListener(priviledgesBeans.get(0).linkurl));
        }
        if ((priviledgesBeans.size() > 1)) {
            ImageLoader.getInstance().displayImage(priviledgesBeans.get(1).smallpicurl, specialImage2, imageOptions, null);
            specialText2.setText(priviledgesBeans.get(1).textdesc);
            findViewById(R.id.special_layout2).setOnClickListener(new WebLinkClickListener(priviledgesBeans.get(1).linkurl));
        }
        if ((priviledgesBeans.size() > 2)) {
            ImageLoader.getInstance().displayImage(priviledgesBeans.get(2).smallpicurl, specialImage3, imageOptions, null);
            specialText3.setText(priviledgesBeans.get(2).textdesc);
            findViewById(R.id.special_layout3).setOnClickListener(new WebLinkClickListener(priviledgesBeans.get(2).linkurl));
        }
        if ((priviledgesBeans.size() > 3)) {
            ImageLoader.getInstance().displayImage(priviledgesBeans.get(3).smallpicurl, specialImage4, imageOptions, null);
            specialText4.setText(priviledgesBeans.get(3).textdesc);
            findViewById(R.id.special_layout4).setOnClickListener(new WebLinkClickListener(priviledgesBeans.get(3).linkurl));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds the views and click listeners. The white title bar is hidden at start here, and after
     * that both it and the bottom bar are driven only by the scroll listener.
     */
    private void initViews() {
        backView = (ImageView) this.findViewById(R.id.back);
        backWhiteView = (ImageView) this.findViewById(R.id.back_white);
        backView.setOnClickListener(this);
        backWhiteView.setOnClickListener(this);
        titleText = (TextView) this.findViewById(R.id.title);
        titleText.setText("我的VIP");
        titleLayout = (RelativeLayout) this.findViewById(R.id.titleLayout);
        whiteTitleLayout = (RelativeLayout) this.findViewById(R.id.white_title);
        whiteTitleLayout.setVisibility(View.GONE);
        bottomLayout = (RelativeLayout) this.findViewById(R.id.bottom_layout);
        checkButton = (TextView) this.findViewById(R.id.check);
        checkButton.setOnClickListener(this);
        bottomCheckButton = (TextView) this.findViewById(R.id.bottom_check);
        bottomCheckButton.setOnClickListener(this);
        logIcon = (ImageView) this.findViewById(R.id.log_icon);
        vipIcon = (ImageView) this.findViewById(R.id.vip_icon);
        userName = (TextView) this.findViewById(R.id.user_name);
        userMessage = (TextView) this.findViewById(R.id.user_message);
        specialImage1 = (ImageView) this.findViewById(R.id.image_special1);
        specialImage2 = (ImageView) this.findViewById(R.id.image_special2);
        specialImage3 = (ImageView) this.findViewById(R.id.image_special3);
        specialImage4 = (ImageView) this.findViewById(R.id.image_special4);
        specialText1 = (TextView) this.findViewById(R.id.text_special1);
        specialText2 = (TextView) this.findViewById(R.id.text_special2);
        specialText3 = (TextView) this.findViewById(R.id.text_special3);
        specialText4 = (TextView) this.findViewById(R.id.text_special4);
        nestedScrollView = (NestedScrollView) this.findViewById(R.id.nestedScrollview);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The test is strict, so at exactly the threshold both bars stay hidden. The two
                // bars are always shown or hidden together.
                if (scrollY > scrollThreshold) {
                    whiteTitleLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    whiteTitleLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });
        recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        LinearLayoutManager managerVip = new LinearLayoutManager(this);
        managerVip.setOrientation(LinearLayoutManager.VERTICAL);
        // The RecyclerView sits inside the NestedScrollView. Auto-measuring and turning off its
        // own nested scrolling let it size to its full content and scroll with the outer view.
        managerVip.setAutoMeasureEnabled(true);
        managerVip.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(managerVip);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        // Starts empty and is filled only when the topic response arrives in loadPayItems.
        adapter = new HeaderFooterRecyclerAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sends the request only when a network is available; otherwise it shows a toast and nothing
     * retries it. On code "200" the "info" array is parsed and replaces the list, while a failure
     * leaves the current list in place.
     */
    private void loadPayItems() {
        if (CommonUtils.isNetworkAvailable(this)) {
            ApiClient.getTopicList(this, "9", new ResponseCallback2(this) {
                @Override
                public void onResponseSuc(String result) {
                    try {
                        if (TextUtils.equals("200", CommonUtils.getJsonString(result, "code"))) {
                            String info = CommonUtils.getJsonString(result, "info");
                            items = parseItems(info);
                            adapter.setItems(items);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponseFail(Throwable error, String content) {
                }
            });
        } else {
            ToastUtils.showToast(this, getString(R.string.net_not_connect));
        }
    }

    /**
     * Scans each array element's keys. The first key that is "adviewtype" or "comicsviewtype"
     * decides how the whole element is parsed, and the break then ends that element's scan.
     * Elements with neither key add nothing.
     */
    private List<ListItem> parseItems(String result) {
        List<ListItem> items = new ArrayList<>();
        try {
            JSONArray jsonArray = NBSJSONArrayInstrumentation.init(result);
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemJsonObject = jsonArray.getJSONObject(i);
                Iterator<String> it = itemJsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if ("adviewtype".equals(key)) {
                        // The instanceof tests are true for the JSONObject and Gson used here, so
                        // the instrumentation wrapper branch is the one taken.
                        String jsonStr = !(itemJsonObject instanceof JSONObject) ? itemJsonObject.toString() : NBSJSONObjectInstrumentation.toString(itemJsonObject);
                        AdvertTopicBean advertTopicBean = !(gson instanceof Gson) ? gson.fromJson(jsonStr, AdvertTopicBean.class) : NBSGsonInstrumentation.fromJson(gson, jsonStr, AdvertTopicBean.class);
                        // Only adviewtype 2 becomes an AdvertTopicItem; any other value is
                        // dropped.
                        if (advertTopicBean.getAdviewtype() == 2) {
                            AdvertTopicItem item = new AdvertTopicItem(imageOptions);
                            item.setData(advertTopicBean);
                            // The statistics tag joins the page title and the topic name with
                            // "$__$".
                            item.setStatisticsTag("我的VIP"+"$__$"+advertTopicBean.getName());
                            items.add(item);
                        }
                        break;
                    } else if ("comicsviewtype".equals(key)) {
                        String jsonStr = !(itemJsonObject instanceof JSONObject) ? itemJsonObject.toString() : NBSJSONObjectInstrumentation.toString(itemJsonObject);
                        ComicTopicBean comicTopicBean = !(gson instanceof Gson) ? gson.fromJson(jsonStr, ComicTopicBean.class) : NBSGsonInstrumentation.fromJson(gson, jsonStr, ComicTopicBean.class);
                        // comicsviewtype 6 gets a white label on a red gradient. Type 5 gets a
                        // yellow gradient label plus STYLE_DISCOUNT, and any other value is
                        // dropped.
                        if (comicTopicBean.getComicsviewtype() == 6) {
                            ComicTopicItem item = new ComicTopicItem(imageOptions);
                            item.setLabel("#ffffffff","免费",R.drawable.jianbian_red_normal_bg);
                            item.setData(comicTopicBean);
                            item.setStatisticsTag("我的VIP"+"$__$"+comicTopicBean.getName());
                            items.add(item);
                        } else if (comicTopicBean.getComicsviewtype() == 5) {
                            ComicTopicItem item = new ComicTopicItem(imageOptions);
                            item.setLabel("#ffffffff","8折",R.drawable.jianbian_yellow_normal_bg);
                            item.setData(comicTopicBean);
                            item.setStyle(ComicTopicItem.STYLE_DISCOUNT);
                            item.setStatisticsTag("我的VIP"+"$__$"+comicTopicBean.getName());
                            items.add(item);
                        }
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Runs each time the page becomes visible, so returning from login or purchase refreshes the
     * header. When signed out it writes fixed texts and leaves userAccount as it was.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (AppConfig.userInfo.uid != null) {
            // The avatar and name come from the cached AppConfig.userInfo at once, and the
            // membership fields follow when loadUserInfo responds.
            ImageLoader.getInstance().displayImage(AppConfig.userInfo.profileimageurl, logIcon, avatarOptions, null);
            userName.setText(AppConfig.userInfo.screenname);
            loadUserInfo();
        } else {
            userName.setText("未登录");
            checkButton.setText(getString(R.string.vip_special_open_vip));
            vipIcon.setBackgroundResource(R.drawable.img_novip);
            userMessage.setText(getString(R.string.you_are_not_vip_user));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routing the back key through finish() applies the push-launch check there instead of the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both purchase buttons share one rule. A signed-out user triggers an analytics event and is
     * sent to LoginActivity. A signed-in user opens OrderVipActivity with a first argument that
     * differs per button and a monthly flag that is false while userAccount is unloaded.
     */
    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.back:
            case R.id.back_white:
                finish();
                break;
            case R.id.check:
                if (AppConfig.userInfo.uid == null) {
                    // The same event id and label are recorded for both buttons, so the analytics
                    // do not tell them apart.
                    MobclickAgent.onEvent(this, "czsjtj", getString(R.string.umeng_vip_tq_dl));
                    Intent intent = new Intent(VipSpecialActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    OrderVipActivity.start(VipSpecialActivity.this, "5", userAccount != null ? TextUtils.equals( userAccount.ismonthly, "1") : false);
                }
                break;
            case R.id.bottom_check:
                if (AppConfig.userInfo.uid == null) {
                    MobclickAgent.onEvent(this, "czsjtj", getString(R.string.umeng_vip_tq_dl));
                    Intent intent = new Intent(VipSpecialActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    OrderVipActivity.start(VipSpecialActivity.this, "6", userAccount != null ? TextUtils.equals( userAccount.ismonthly, "1") : false);
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Starts TabSelectActivity only when it is not already in the activity stack, which avoids
     * stacking a second copy.
     */
    public void openTabSelectIfNeeded () {
        if (!ActivityStackUtils.containsActivity(TabSelectActivity.class)) {
            Intent intent = new Intent(this, TabSelectActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        // The back buttons and the back key all end here, so every exit from a push-launched page
        // checks for TabSelectActivity.
        if (fromPush) {
            openTabSelectIfNeeded();
        }
        super.finish();
    }

    /**
     * The link is fixed when the listener is built, but isMonthly is read at click time. It
     * therefore reflects the latest account load, or an empty string before any load.
     */
    @NBSInstrumented
    class WebLinkClickListener implements View.OnClickListener {
        private String linkUrl;

        public WebLinkClickListener(String linkurl) {
            this.linkUrl = linkurl;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Intent intent = new Intent(VipSpecialActivity.this, WebViewActivity.class);
            if (userAccount != null) {
                intent.putExtra("isMonthly", userAccount.ismonthly);
            } else {
                intent.putExtra("isMonthly", "");
            }
            intent.putExtra("title", "VIP特权详情");
            intent.putExtra("contenturl", linkUrl);
            VipSpecialActivity.this.startActivity(intent);
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
