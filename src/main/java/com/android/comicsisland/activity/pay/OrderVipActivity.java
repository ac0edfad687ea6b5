/*
 * Runs the VIP checkout: it shows the user's VIP state and privileges, lists products per payment
 * channel, creates an order for the chosen card, hands it to a payment channel, then polls the
 * order status. Requests go out through postRequest and return to onRequestResult by request code;
 * parseProductSkus fills the per-channel lists that PayTypeAdapter switches between and
 * ProductAdapter shows, and binding a card sets selectedProduct. A pay click copies it to
 * lastProduct; parsePayOrder then routes the created order, records it in pendingOrders, and a
 * channel's success callback starts handlePayResult's polling. pay_flag stores the channel shown
 * in the last result dialog, for preselection next time.
 */
package com.android.comicsisland.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.RdoPayWebActivity;
import com.android.comicsisland.activity.SMSActivity;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.KeyValue;
import com.android.comicsisland.bean.PayOrderBean;
import com.android.comicsisland.bean.PayResult;
import com.android.comicsisland.bean.PhoneNumberBean;
import com.android.comicsisland.bean.PhoneNumberInfoBean;
import com.android.comicsisland.bean.PriviledgesBean;
import com.android.comicsisland.bean.ProductListBean;
import com.android.comicsisland.bean.ProductSkuBean;
import com.android.comicsisland.bean.ProductsBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipDiscountBean;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.pay.AlipayPay;
import com.android.comicsisland.pay.PayChannel;
import com.android.comicsisland.pay.PayCallbackHolder;
import com.android.comicsisland.pay.SmsPay;
import com.android.comicsisland.pay.WeixinPay;
import com.android.comicsisland.ui.dialog.DialogBuilder;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppInstallUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.FollowUtils;
import com.android.comicsisland.utils.HttpUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.PrefUtils;
import com.android.comicsisland.utils.TimeUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.CircleImageView;
import com.android.comicsisland.view.CommonDialog;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.RecyclerHolder;
import com.quadelia.hfrecyleviewlib.SingleLayoutAdapter;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.peltario.txtreaderlib.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订购界面
 * 订阅界面
 */
@NBSInstrumented
public class OrderVipActivity extends BaseActivity implements OnClickListener {
    /**
     * Intent extra key for the source flag; start() writes it and readOrderFlag reports it when it
     * is non-empty.
     */
    public static final String EXTRA_ORDER_FLAG = "orderFlag";
    private DisplayImageOptions imageOptions;
    private TextView rmbFlagView, daodanFlagView, needPayView;
    private TextView titleView, titleNameView, vipDateView;
    private ImageView backButton, vipFlagView, specialImage1, specialImage2, specialImage3, specialImage4;
    private CircleImageView avatarView;
    private LinearLayout clickPayLayout;
    private RecyclerView payTypeRecycler, productRecycler;
    private View statusBarView;
    private PayTypeAdapter payTypeAdapter;
    private ProductAdapter productAdapter;
    /**
     * selectedProduct is the highlighted card and changes on every card click or rebind;
     * lastProduct is copied from it on the pay click, so the phone lookup and sms callbacks keep
     * using the product chosen at that moment even if the user taps another card meanwhile.
     */
    private ProductListBean selectedProduct, lastProduct;
    /**
     * Preference key holding the channel id of the product shown in the last result dialog;
     * parseProductSkus reads it to preselect a payment type and a product list.
     */
    private final String payFlagKey = "pay_flag";
    /**
     * Request codes passed to postRequest and matched in onRequestResult; requestCodeVipStatus
     * carries the answer to requestDaodanPay, and requestCodePayQuery is handled before the
     * generic code check.
     */
    private final int requestCodeSkus = 100;
    private final int requestCodeOrder = 101;
    private final int requestCodeVipStatus = 102;
    /**
     * Prefix of the return URL that buildDeepLinkUrl builds for channel 14 orders; handleDeepLink
     * reads the same scheme and host when the activity is opened through it.
     */
    private final String deepLinkPrefix = "comicislandautopay://manhuadao/info?";
    /**
     * Channel id for which a return URL is built and for which parsePayOrder hands order.request
     * to openPayUrl instead of an in-app payment.
     */
    private final String alipayChannelId = "14";
    /**
     * channelId and productId are set only by handleDeepLink; when both are set, filterProducts
     * drops the matching auto-buy product.
     */
    private String channelId;
    private String productId;
    /**
     * Set only on the order path of onPayClick; parsePayOrder reports an order event only while it
     * is non-null.
     */
    private String productName;
    private final int requestCodePayQuery = 106;
    /**
     * Counts pay-status responses since a channel success callback last reset it to 0; past 10,
     * handlePayResult stops re-querying and may show the failure dialog.
     */
    private int pollCount = 0;
    private TextView specialText1, specialText2, specialText3, specialText4;
    private DisplayImageOptions productImageOptions;
    /**
     * Channel label set in onPayClick, appended to analytics events and passed to the RDO web
     * page; channel 5 sets it to an empty string.
     */
    private String payType = "";
    /**
     * The same list instance that PayTypeAdapter reads, so parseProductSkus can add to it and then
     * call notifyDataSetChanged.
     */
    private List<PayTypeItem> payTypes = new ArrayList<>();
    /**
     * Per-channel product lists filled by parseProductSkus; combinedProducts holds smsProducts
     * followed by the mobileProducts whose ids are not already among them, and backs payment type
     * 4.
     */
    private List<ProductListBean>
            alipayProducts = new ArrayList<>(),
            wechatProducts = new ArrayList<>(),
            combinedProducts = new ArrayList<>(),
            daodanProducts = new ArrayList<>(),
            qpayProducts = new ArrayList<>(),
            smsProducts = new ArrayList<>(),
            mobileProducts = new ArrayList<>();
    /**
     * Orders returned by the create-order request, kept without duplicate ids; handlePayResult
     * looks orders up here by id to re-query or resubmit them.
     */
    private List<PayOrderBean> pendingOrders = new ArrayList<>();
    private CommonDialog daodanDialog;
    /**
     * Carrier lookup result for phoneNumber; chooseProductChannel reads it to pick channel 5 or 4.
     */
    private PhoneNumberInfoBean phoneNumberInfo;
    private String phoneNumber = "";
    /**
     * Region names for which channel 5 may be used; replaced from the RDOConfig entry of the VIP
     * config and empty until then, so chooseProductChannel picks channel 4 before the config
     * arrives.
     */
    private String[] rdoChannels = new String[0];
    /**
     * Set only when a pay-status query returns status 3; the back button and back key then report
     * RESULT_OK instead of RESULT_CANCELED.
     */
    private boolean paySucceeded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setStatusBarEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordervip);
        // Registered before any request is sent so that PhoneNumberBean events reach
        // onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        readOrderFlag();
        // handleDeepLink must run before requestProductSkus, because parseProductSkus passes the
        // channelId and productId it sets into filterProducts.
        handleDeepLink();
        // Views are bound before any request goes out, since every response handler writes into
        // them.
        initViews();
        // The account is loaded here and again in onResume, so the first launch requests it twice.
        loadUserInfo();
        loadVipData();
        requestProductSkus();
        setupStatusBar();
    }

    /**
     * From API 21 on, lays the content under transparent status and navigation bars, then after
     * the first layout paints the status bar background view with the gradient drawable.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setNavigationBarColor(0);
            getWindow().setStatusBarColor(0);
        }
        // The listener removes itself after its first call, so the gradient is applied once, after
        // the window's views exist.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                applyStatusBarBackground();
                getWindow().getDecorView().removeOnLayoutChangeListener(this);
            }
        });
    }

    private void applyStatusBarBackground() {
        if (statusBarView == null) {
            // The system status bar background view is looked up by its framework resource name
            // and cached in statusBarView; when it is not found, nothing is painted.
            int resId = getResources().getIdentifier("statusBarBackground", "", "android");
            statusBarView = getWindow().findViewById(resId);
        }
        if (statusBarView != null) {
            statusBarView.setBackgroundResource(R.drawable.shape_gradient);
        }
    }

    /**
     * get the deep link intent
     */
    public void handleDeepLink() {
        Intent intent = getIntent();
        // Only ACTION_VIEW intents whose URI has the scheme and host that buildDeepLinkUrl writes
        // are read; any other launch leaves channelId and productId null.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri schemeUri = intent.getData();
            if (schemeUri != null && TextUtils.equals("comicislandautopay", schemeUri.getScheme()) && TextUtils.equals("manhuadao", schemeUri.getHost())) {
                String params = schemeUri.getQueryParameter("params");
                // The params value is split on underscores; buildDeepLinkUrl writes it as
                // channelid_<id>_productid_<id>, the keys read here.
                KeyValue<String, String> res = KeyValue.from(params, "_");
                channelId = res.get("channelid");
                productId = res.get("productid");
                EventReporter.report(OrderVipActivity.this,
                        "", null, "");
            }
        }
    }

    /**
     * 获取来源flag
     */
    private void readOrderFlag() {
        // The flag comes from start(); an empty or missing flag sends no event.
        String f = getIntent().getStringExtra(EXTRA_ORDER_FLAG);
        if (!TextUtils.isEmpty(f)) {
            EventReporter.report(OrderVipActivity.this,
                    "", null, f);
        }
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        // The title reads as a renewal when the caller passed isVip true, and as an opening
        // otherwise; the extra defaults to false.
        if (getIntent().getBooleanExtra("isVip", false)) {
            titleView.setText(getString(R.string.continue_vip));
        } else {
            titleView.setText(getString(R.string.open_vip));
        }
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        needPayView = (TextView) findViewById(R.id.need_pay);

        clickPayLayout = (LinearLayout) findViewById(R.id.click_pay);

        avatarView = (CircleImageView) findViewById(R.id.titleImg);

        vipFlagView = (ImageView) findViewById(R.id.vip_flag);

        titleNameView = (TextView) findViewById(R.id.title_name);
        vipDateView = (TextView) findViewById(R.id.vip_date);

        specialImage1 = (ImageView) findViewById(R.id.image_special1);
        specialImage2 = (ImageView) findViewById(R.id.image_special2);
        specialImage3 = (ImageView) findViewById(R.id.image_special3);
        specialImage4 = (ImageView) findViewById(R.id.image_special4);

        specialText1 = (TextView) findViewById(R.id.text_special1);
        specialText2 = (TextView) findViewById(R.id.text_special2);
        specialText3 = (TextView) findViewById(R.id.text_special3);
        specialText4 = (TextView) findViewById(R.id.text_special4);

        rmbFlagView = (TextView) findViewById(R.id.tv_rmb_flag);
        daodanFlagView = (TextView) findViewById(R.id.tv_daodan_flag);

        // Payment types scroll horizontally; the adapter wraps the payTypes field itself, which
        // stays empty until parseProductSkus fills it.
        payTypeRecycler = (RecyclerView) findViewById(R.id.mRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        payTypeRecycler.setLayoutManager(linearLayoutManager);
        payTypeAdapter = new PayTypeAdapter(payTypes);
        payTypeRecycler.setAdapter(payTypeAdapter);

        productRecycler = (RecyclerView) findViewById(R.id.productRecyclerView);
        // Product cards use item_recharge_vip; nested scrolling is turned off so the list moves
        // with the outer page rather than scrolling on its own.
        productAdapter = new ProductAdapter(R.layout.item_recharge_vip);
        productRecycler.setNestedScrollingEnabled(false);
        productRecycler.setAdapter(productAdapter);

        productRecycler.setLayoutManager(new LinearLayoutManager(this));
        productRecycler.setItemAnimator(new DefaultItemAnimator());

        productImageOptions = new ImageOptionsBuilder().build(R.drawable.log_icon_normal, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        clickPayLayout.setOnClickListener(this);
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // Only a successful response is parsed; a failed request leaves the header as onResume set
        // it.
        ApiClient.getUserAccount(this, AppConfig.currentUser.uid, new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String json) {
                parseUserInfo(json);
            }

            @Override
            public void onResponseFail(Throwable e, String s) {
            }
        });
    }

    private void parseUserInfo(String string) {
        try {
            // Only code 200 leads to showVipStatus; a null bean shows nothing, and a
            // NumberFormatException from the days field inside showVipStatus is caught and printed
            // here.
            String res = CommonUtils.getJsonValue(string, "code");
            if ("200".equals(res)) {
                String info = CommonUtils.getJsonValue(string, "info");
                UserAccountBean userAccountBean = JsonUtils.parseObject(info, UserAccountBean.class);
                if (userAccountBean != null) {
                    showVipStatus(userAccountBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求商品列表
     */
    private void requestProductSkus() {
        // Nothing is sent without a network; ismonthly 1 asks for the monthly product list, and
        // the answer returns to onRequestResult under requestCodeSkus.
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject params = createParams();
            try {
                params.put("ismonthly", "1");
                params.put("userid", AppConfig.currentUser.uid);
                params.put("uuid", DeviceUtils.getUuid(this));
                postRequest(AppConfig.vipProductListUrl, params.toString(), true, requestCodeSkus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载Vip数据
     */
    private void loadVipData() {
        // requestUserAccount needs a non-empty uid, while the config request needs only a non-null
        // uid and a network.
        if (!TextUtils.isEmpty(AppConfig.currentUser.uid)) {
            requestUserAccount(AppConfig.currentUser.uid);
        }
        if (CommonUtils.isNetworkAvailable(this) && AppConfig.currentUser.uid != null) {
            ApiClient.getVipConfig(this, new ResponseCallback2(this) {
                @Override
                public void onResponseSuc(String json) {
                    parseVipConfig(json);
                }

                @Override
                public void onResponseFail(Throwable e, String strMsg) {
                }
            });
        }
    }

    /**
     * 显示Vip
     *
     * @param userAccountBean 用户数据
     */
    private void showVipStatus(UserAccountBean userAccountBean) {
        // ismonthly 1 marks an active VIP and shows the date that lies days from today. Otherwise
        // a negative days value is shown as how long ago VIP lapsed, for example -12 shows 12.
        if (TextUtils.equals(userAccountBean.ismonthly, "1")) {
            vipFlagView.setBackgroundResource(R.drawable.img_hasvip);
            int days = Integer.parseInt(userAccountBean.days);
            vipDateView.setText(String.format(getString(R.string.vip_will_be_gone_at_when), TimeUtils.getDateAfterDays(days)));
        } else {
            vipFlagView.setBackgroundResource(R.drawable.img_novip);
            // Integer.MIN_VALUE is excluded because Math.abs of it stays negative; zero, positive
            // and that value show the not-VIP text.
            if (Integer.parseInt(userAccountBean.days) < 0 && Integer.parseInt(userAccountBean.days) > Integer.MIN_VALUE) {
                vipDateView.setText(String.format(getString(R.string.vip_has_gone_for_times), Math.abs(Integer.parseInt(userAccountBean.days))));
            } else {
                vipDateView.setText(getString(R.string.you_are_not_vip_user));
            }
        }
    }

    @Override
    protected void onRequestResult(String json, int requestCode) {
        super.onRequestResult(json, requestCode);
        // Pay-status responses skip the code check below, so a non-200 reply still reaches
        // handlePayResult and counts toward pollCount.
        if (requestCode == requestCodePayQuery) {
            handlePayResult(json);
            return;
        }
        try {
            // Other requests need a non-empty body, code 200 and a non-empty info; otherwise
            // code_msg is toasted and the response is dropped.
            if (TextUtils.isEmpty(json)) {
                return;
            }
            String code = JsonUtils.getString(json, "code");
            if (!"200".equals(code) || TextUtils.isEmpty(JsonUtils.getString(json, "info"))) {
                ToastUtils.show(this, JsonUtils.getString(json, "code_msg"));
                return;
            }
            // Each handler receives the info string, not the whole response; exceptions from the
            // parsers, such as a non-numeric price, end in the catch below and leave the screen as
            // it was.
            switch (requestCode) {
                case requestCodeSkus:
                    parseProductSkus(JsonUtils.getString(json, "info"));
                    break;
                case requestCodeOrder:
                    parsePayOrder(JsonUtils.getString(json, "info"));
                    break;
                case requestCodeVipStatus:
                    handleOrderStatus(JsonUtils.getString(json, "info"));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理订单状态
     */
    private void handleOrderStatus(String json) {
        try {
            // Answer to the channel 9 payment: status 1 clears the 2005 record and shows success;
            // every other value, 0 included, shows the failure dialog. A missing status throws on
            // equals and is caught, showing no dialog.
            String status = JsonUtils.getString(json, "status");
            if (status.equals("1")) {
                clearPayFlag();
                showPayResultDialog(true);
            } else if (status.equals("0")) {
                showPayResultDialog(false);
            } else {
                showPayResultDialog(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 解析vip配置
     */
    private void parseVipConfig(String json) {
        try {
            String res = JsonUtils.getString(json, "code");
            // A failing code or empty info toasts code_msg and leaves rdoChannels and the
            // privilege slots unchanged.
            if (!"200".equals(res) || TextUtils.isEmpty(JsonUtils.getString(json, "info"))) {
                ToastUtils.show(this, JsonUtils.getString(json, "code_msg"));
                return;
            }
            List<VipDiscountBean> vipDiscountBeans = JsonUtils.parseList(JsonUtils.getString(json, "info"), new TypeToken<ArrayList<VipDiscountBean>>() {
            }.getType());
            // Entries are checked by key in list order; an entry with a null key throws, and the
            // catch abandons the remaining entries.
            for (int i = 0; i < vipDiscountBeans.size(); i++) {
                if (vipDiscountBeans.get(i).key.equals("RDOConfig")) {
                    RdoConfig rdoConfig = JsonUtils.parseObject(vipDiscountBeans.get(i).content, RdoConfig.class);
                    // rdoChannels is replaced only when the parsed a equals 1; otherwise it keeps
                    // its earlier value, empty by default.
                    if (rdoConfig.a == 1) {
                        rdoChannels = rdoConfig.b;
                    }
                }
                if (vipDiscountBeans.get(i).key.equals("VIPPriviledges")) {
                    String string = vipDiscountBeans.get(i).content;
                    // The entry's content is a JSON object whose Priviledges array is parsed; an
                    // empty or missing list leaves the slots as laid out.
                    List<PriviledgesBean> priviledgesBeans = JsonUtils.parseList(CommonUtils.getJsonValue(string, "Priviledges"), new TypeToken<ArrayList<PriviledgesBean>>() {
                    }.getType());
                    if (priviledgesBeans != null && !priviledgesBeans.isEmpty()) {
                        showPrivileges(priviledgesBeans);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示特权
     */
    private void showPrivileges(List<PriviledgesBean> priviledgesBeans) {
        // Fills the four fixed slots from the list in order: a list of 2 fills slots 1 and 2 and
        // leaves 3 and 4 untouched, and items after the fourth are ignored.
        if (0 < priviledgesBeans.size()) {
            ImageLoader.getInstance().displayImage(priviledgesBeans.get(0).smallpicurl, specialImage1, imageOptions, null);
            specialText1.setText(priviledgesBeans.get(0).textdesc);
        }
        if (1 < priviledgesBeans.size()) {
            ImageLoader.getInstance().displayImage(priviledgesBeans.get(1).smallpicurl, specialImage2, imageOptions, null);
            specialText2.setText(priviledgesBeans.get(1).textdesc);
        }
        if (2 < priviledgesBeans.size()) {
            ImageLoader.getInstance().displayImage(priviledgesBeans.get(2).smallpicurl, specialImage3, imageOptions, null);
            specialText3.setText(priviledgesBeans.get(2).textdesc);
        }
        if (3 < priviledgesBeans.size()) {
            ImageLoader.getInstance().displayImage(priviledgesBeans.get(3).smallpicurl, specialImage4, imageOptions, null);
            specialText4.setText(priviledgesBeans.get(3).textdesc);
        }
    }

    /**
     * 处理支付结果
     */
    private void handlePayResult(String json) {
        try {
            // pollCount rises on every response whatever its content, so the limit of 10 counts
            // attempts, not pending answers.
            pollCount++;
            if ("200".equals(JsonUtils.getString(json, "code"))) {
                String info = JsonUtils.getString(json, "info");
                if (TextUtils.isEmpty(info)) {
                    return;
                }
                // orderId serves only to match entries in pendingOrders; a retry or resubmit
                // happens only for an order whose id equals it.
                final String orderId = JsonUtils.getString(info, "");
                String status = JsonUtils.getString(info, "status");
                // Status 3 is the paid state: it sets paySucceeded, clears the 2005 record, logs
                // success with payType, posts pay_success on EventBus and shows the success
                // dialog.
                if (TextUtils.equals(status, "3")) {
                    paySucceeded = true;
                    //成功
                    clearPayFlag();
                    MobclickAgent.onEvent(OrderVipActivity.this, "vip_click", getString(R.string.pay_success) + payType);
                    EventBus.getDefault().post("pay_success");
                    showPayResultDialog(true);
                } else if (TextUtils.equals(status, "0") && pollCount <= 10) {
                    // The Handler is created on the thread running this callback, and the delayed
                    // retry runs on that same thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pendingOrders != null && !pendingOrders.isEmpty()) {
                                for (PayOrderBean bean : pendingOrders) {
                                    if (TextUtils.equals(orderId, bean.id)) {
                                        queryPayOrder(AppConfig.currentUser.uid, bean.id);
                                    }
                                }
                            }
                        }
                    }, 500);
                } else {
                    //失败
                    boolean isSubmit = false;
                    // Any other status, or 0 past the limit, counts as failed. Pending sms orders
                    // (channel 4) whose id matches are resubmitted through submitPayOrder;
                    // isSubmit is reassigned on each pass, so after the loop it reflects only the
                    // last order in the list.
                    if (pendingOrders != null && !pendingOrders.isEmpty()) {
                        for (PayOrderBean bean : pendingOrders) {
                            boolean sms = bean != null && TextUtils.equals(bean.channelid, "4");
                            isSubmit = sms && TextUtils.equals(orderId, bean.id);
                            if (isSubmit) {
                                submitPayOrder(AppConfig.currentUser.uid, bean);
                            }
                        }
                    }
                    MobclickAgent.onEvent(OrderVipActivity.this, "vip_click", getString(R.string.pay_fail) + payType);
                    // The failure dialog appears only after more than 10 responses and when the
                    // last pending order checked was not resubmitted; earlier failures only log an
                    // event.
                    if (!isSubmit && pollCount > 10) {
                        showPayResultDialog(false);
                    }
                }
            } else {
                // A non-200 reply, like the exception path below, logs a failure and shows the
                // dialog only past 10 responses; neither branch schedules a retry.
                MobclickAgent.onEvent(OrderVipActivity.this, "vip_click", getString(R.string.pay_fail) + payType);
                if (pollCount > 10) {
                    showPayResultDialog(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.onEvent(OrderVipActivity.this, "vip_click", getString(R.string.pay_fail) + payType);
            if (pollCount > 10) {
                showPayResultDialog(false);
            }
        }
    }

    /**
     * 支付结果dialog
     */
    private void showPayResultDialog(final boolean success) {
        // The selected product's channel id is saved under pay_flag before the dialog is built,
        // for both outcomes, so the next checkout preselects that channel; selectedProduct is the
        // one ProductAdapter last set when binding or clicking a card.
        PrefUtils.putString(this, payFlagKey, selectedProduct.channelid);
        View paySuccessView = View.inflate(OrderVipActivity.this, R.layout.sucess_or_fail_pay_layout, null);
        ImageView titleImg = (ImageView) paySuccessView.findViewById(R.id.img_top_title);
        TextView titleTv1 = (TextView) paySuccessView.findViewById(R.id.tv_top_title1);
        TextView titleTv2 = (TextView) paySuccessView.findViewById(R.id.tv_top_title2);
        TextView closeTv = (TextView) paySuccessView.findViewById(R.id.btn_close);
        // Success shows the first title alone; failure blanks it and shows the second line
        // instead.
        if (success) {
            titleImg.setImageResource(R.drawable.img_sucess);
            titleTv1.setText("您已成为尊贵的VIP会员！");
            titleTv2.setVisibility(View.GONE);
        } else {
            titleImg.setImageResource(R.drawable.img_fail);
            titleTv1.setText("");
            titleTv2.setVisibility(View.VISIBLE);
            titleTv2.setText("如有问题，可联系客服");
        }
        final DialogBuilder dialog = DialogBuilder.create(this, paySuccessView);
        // Cancel and the close button behave alike: dismiss, and on success return RESULT_OK and
        // finish; after a failure the user stays on the checkout and can pay again.
        dialog.setDialogListener(new DialogBuilder.DialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                if (success) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show(DialogBuilder.CENTER);
        closeTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (success) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * 提交支付订单
     */
    public void submitPayOrder(String userId, final PayOrderBean bean) {
        // Both outcomes go to handlePayResponse, the failure case with strMsg as its input, so the
        // user gets a toast either way.
        ApiClient.submitOrder(this, userId, bean, new ResponseCallback() {
            @Override
            public void onResponseSuc(String json) {
                handlePayResponse(json);
            }

            @Override
            public void onResponseFail(Throwable ex, String strMsg) {
                handlePayResponse(strMsg);
            }
        });
    }

    /**
     * 处理支付请求的接口
     */
    public void handlePayResponse(String json) {
        // On code 200 the toast shows the description inside info; otherwise it shows code_msg.
        String code = JsonUtils.getString(json, "code");
        String code_msg = JsonUtils.getString(json, "code_msg");
        if ("200".equals(code)) {
            String info = JsonUtils.getString(json, "info");
            String description = JsonUtils.getString(info, "description");
            ToastUtils.showStyled(this, description, 2, 0, 0);
        } else {
            ToastUtils.showStyled(this, code_msg, 2, 0, 0);
        }
    }

    /**
     * 清除用户的2005标记
     */
    public void clearPayFlag() {
        // Deletes the current user's 2005 record through FollowUtils only when hasRecord reports
        // one; called on each confirmed payment.
        if (FollowUtils.hasRecord(this, AppConfig.currentUser.uid, "2005")) {
            FollowUtils.deleteRecord(this, AppConfig.currentUser.uid, "2005");
        }
    }

    /**
     * 解析vip支付订单
     */
    private void parsePayOrder(String json) throws Exception {
        // An empty info string or an order that does not parse does nothing.
        if (!TextUtils.isEmpty(json)) {
            PayOrderBean bannerOrderBean = JsonUtils.parseObject(json, PayOrderBean.class);
            if (bannerOrderBean != null) {
                boolean exist = false;
                // exist turns true if any pending order has the same id, so a repeated response
                // for one order neither restarts its payment nor adds it twice.
                for (PayOrderBean bean : pendingOrders) {
                    exist = exist || TextUtils.equals(bean.id, bannerOrderBean.id);
                }
                if (!exist) {
                    String eventLabel;
                    // The order's channel id picks the path: 4 sms, 1 alipay, 2 weixin and 10 qpay
                    // go through startPayByChannel; 14 opens order.request in another app; 5
                    // passes an empty channel name, which matches no case there. Channels 14, 5
                    // and unknown ids leave eventLabel null, which suppresses the order event.
                    switch (bannerOrderBean.channelid) {
                        case "4":
                            //短信
                            eventLabel = "";
                            startPayByChannel("sms", bannerOrderBean);
                            break;
                        case "1":
                            eventLabel = "";
                            startPayByChannel("alipay", bannerOrderBean);
                            break;
                        case "14":
                            openPayUrl(bannerOrderBean);
                            eventLabel = null;
                            break;
                        case "2":
                            eventLabel = "";
                            startPayByChannel("weixin", bannerOrderBean);
                            break;
                        case "5":
                            startPayByChannel("", bannerOrderBean);
                            eventLabel = null;
                            break;
                        case "10":
                            eventLabel = "";
                            startPayByChannel("qpay", bannerOrderBean);
                            break;
                        default:
                            eventLabel = null;
                            break;
                    }
                    // The order event also needs productName, which only the non-sms,
                    // non-channel-9 path of onPayClick sets; on the sms path it keeps whatever an
                    // earlier order left there.
                    if (eventLabel != null && productName != null) {
                        EventReporter.reportOrder(OrderVipActivity.this,
                                "", null, bannerOrderBean.orderid, productName, eventLabel);
                    }
                    // The order is recorded even when openPayUrl has already called finish for
                    // channel 14.
                    pendingOrders.add(bannerOrderBean);
                }
            }
        }
    }

    /**
     * 通过deepLink机制调启三方支付
     *
     * @param order response
     */
    public void openPayUrl(final PayOrderBean order) {
        // order.request is parsed as a URI and opened with ACTION_VIEW; the checkout finishes
        // right after handing off.
        Uri uri = Uri.parse(order.request);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        finish();
    }

    /**
     * Each branch reports the outcome through reportPayStatus with 1 for success, 3 for cancel and
     * 2 for failure, and on success resets pollCount to 0 before the first status query, starting
     * a fresh polling round in handlePayResult.
     */
    private void startPayByChannel(String channel, final PayOrderBean order) {
        switch (channel) {
            case "alipay":
                new AlipayPay(this, new PayChannel.PayCallback() {
                    @Override
                    public void onSuccess(String code, Object data) {
                        // Any non-null result object counts as success here; cancel and failure
                        // only report and toast.
                        if ((PayResult) data != null) {
                            //支付成功
                            reportPayStatus("1", order.id);
                            pollCount = 0;
                            queryPayOrder(AppConfig.currentUser.uid,
                                    order.id);
                        }
                    }

                    @Override
                    public void onCancel(String code, Object data) {
                        reportPayStatus("3", order.id);
                        ToastUtils.showStyled(OrderVipActivity.this, getString(R.string.pay_cancle),
                                2, 0, 0);
                    }

                    @Override
                    public void onFailure(String code, Object data) {
                        reportPayStatus("2", order.id);
                        MobclickAgent.onEvent(OrderVipActivity.this, "vip_click", getString(R.string.pay_fail) + payType);
                        ToastUtils.showStyled(OrderVipActivity.this, getString(R.string.vip_pay_fail),
                                2, 0, 0);
                    }
                }).pay(order);
                break;
            case "weixin":
                new WeixinPay(this, new PayChannel.PayCallback() {
                    @Override
                    public void onSuccess(String retcode, Object data) {
                        // Success counts only with retcode 0 and a non-null result; any other
                        // success call is dropped without a report or a query.
                        if ("0".equals(retcode) && data != null) {
                            reportPayStatus("1", order.id);
                            LogUtils.debug("", "");
                            pollCount = 0;
                            queryPayOrder(AppConfig.currentUser.uid,
                                    order.id);
                        }
                    }

                    @Override
                    public void onCancel(String retcode, Object data) {
                        reportPayStatus("3", order.id);
                        ToastUtils.showStyled(OrderVipActivity.this, getString(R.string.pay_cancle),
                                2, 0, 0);
                    }

                    @Override
                    public void onFailure(String retcode, Object data) {
                        reportPayStatus("2", order.id);
                        MobclickAgent.onEvent(OrderVipActivity.this, "vip_click", getString(R.string.pay_fail) + payType);
                        ToastUtils.showStyled(OrderVipActivity.this, getString(R.string.vip_pay_fail),
                                2, 0, 0);
                    }
                }).pay(order);
                break;
            case "rdo":
                // This path opens the RDO web page instead of calling a payment SDK.
                openRdoPayWeb(order);
                break;
            case "qpay":
                new PayCallbackHolder(this, new PayChannel.PayCallback() {
                    @Override
                    public void onSuccess(String code, Object data) {//支付成功
                        if ("0".equals(code) && data != null) {
                            reportPayStatus("1", order.id);
                            pollCount = 0;
                            queryPayOrder(AppConfig.currentUser.uid,
                                    order.id);
                        }
                    }

                    @Override
                    public void onCancel(String code, Object data) {//支付取消
                        reportPayStatus("3", order.id);
                        ToastUtils.showStyled(OrderVipActivity.this, getString(R.string.pay_cancle),
                                2, 0, 0);
                    }

                    @Override
                    public void onFailure(String code, Object data) {//支付失败
                        reportPayStatus("2", order.id);
                        ToastUtils.showStyled(OrderVipActivity.this, getString(R.string.vip_pay_fail),
                                2, 0, 0);
                    }
                }).pay(order);
                break;
            case "sms":
                // The sms payment takes its point id and name from lastProduct, the product
                // captured at the pay click, not from the order.
                PayChannel payChannel = new SmsPay(this, lastProduct.pointId,
                        lastProduct.productName, 0, new PayChannel.PayCallback() {

                    @Override
                    public void onSuccess(String code, Object data) {
                        //成功
                        reportPayStatus("1", order.id);
                        pollCount = 0;
                        queryPayOrder(AppConfig.currentUser.uid,
                                order.id);
                    }

                    @Override
                    public void onCancel(String code, Object data) {
                        //取消短信请求
                        reportPayStatus("3", order.id);
                        ToastUtils.showStyled(OrderVipActivity.this, getString(R.string.pay_cancle),
                                2, 0, 0);
                    }

                    // Unlike the other channels, an sms failure also resets pollCount and queries
                    // the order, so the server status decides and handlePayResult may resubmit it.
                    @Override
                    public void onFailure(String code, Object data) {
                        //短信请求失败
                        reportPayStatus("2", order.id);
                        pollCount = 0;
                        queryPayOrder(AppConfig.currentUser.uid,
                                order.id);
                    }
                });
                // The number resolved by requestPhoneNumber or onEventMainThread is attached to
                // the order before it is paid.
                order.phoneNumber = phoneNumber;
                payChannel.pay(order);
                break;
            default:
                break;
        }
    }

    /**
     * Callers pass 1 for success, 2 for failure and 3 for cancel, each with the order's id.
     */
    public void reportPayStatus(String status, String orderId) {
        //上报支付状态以及订单号
        EventReporter.reportStatus(OrderVipActivity.this, "", null, status, orderId);
    }

    /**
     * 打开RDO支付页面
     *
     * @param order bean
     */
    public void openRdoPayWeb(PayOrderBean order) {
        // A null order is ignored. The extras carry the order's url, request body, id and the
        // current payType, and FLAG_ACTIVITY_NEW_TASK starts the page in a new task.
        if (order != null) {
            Intent intent = new Intent(this, RdoPayWebActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TAG", order.url);
            intent.putExtra("DATA", order.request);
            intent.putExtra("orderNo", order.id);
            intent.putExtra("payType", payType);
            startActivity(intent);
        }
    }

    /**
     * Without a network, or with an empty user or order id, nothing is sent; no response then
     * arrives, so the polling round ends there.
     */
    private void queryPayOrder(String userId, String orderId) {
        if (CommonUtils.isNetworkAvailable(this)) {
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(orderId)) {
                JSONObject requestParams = createParams();
                try {
                    requestParams.put("userid", userId);
                    requestParams.put("depositid", orderId);
                    // Every query sends status 2; the answer returns under requestCodePayQuery to
                    // handlePayResult.
                    requestParams.put("status", "2");
                    postRequest(AppConfig.payStatusUrl, requestParams.toString(), true, requestCodePayQuery);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析vip商品
     */
    private void parseProductSkus(String json) throws Exception {
        // Each SKU group appends its products to the list of its channel id; the lists are added
        // to, not replaced.
        if (!TextUtils.isEmpty(json)) {
            List<ProductSkuBean> productSkuBeans = JsonUtils.parseList(json, new TypeToken<ArrayList<ProductSkuBean>>() {
            }.getType());
            if (productSkuBeans != null && !productSkuBeans.isEmpty()) {
                List<PayTypeItem> payTypeItems = new ArrayList<>();
                for (int i = 0; i < productSkuBeans.size(); i++) {
                    // One payment type is kept per distinct channel Type, in order of first
                    // appearance, and only for types 1, 2, 3, 4, 6 and 7; later groups with a seen
                    // type add products but no entry, and the entry keeps the first group's
                    // channel id.
                    PayTypeItem payTypeItem = new PayTypeItem(productSkuBeans.get(i).channel.Type);
                    payTypeItem.channelId = productSkuBeans.get(i).channel.Id;
                    boolean exist = false;
                    for (int j = 0; j < payTypeItems.size(); j++) {
                        if (payTypeItems.get(j).type.equals(payTypeItem.type)) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist && (payTypeItem.type.equals("1") || payTypeItem.type.equals("2") ||
                            payTypeItem.type.equals("3") || payTypeItem.type.equals("4") ||
                            payTypeItem.type.equals("6") || payTypeItem.type.equals("7")
                    )) {
                        payTypeItems.add(payTypeItem);
                    }

                    List<ProductsBean> productsBeans = productSkuBeans.get(i).products;
                    // The agreement product, when present, supplies auto-buy products with their
                    // own channel id; filterProducts may drop the deep-linked one before they are
                    // built.
                    String autoBuyChannelId = productSkuBeans.get(i).agreementproduct == null ? null : productSkuBeans.get(i).agreementproduct.channelid;
                    List<ProductsBean> autoBuyProductBeans = productSkuBeans.get(i).agreementproduct == null ? null : productSkuBeans.get(i).agreementproduct.productinfo;

                    //是否显示指定商品
                    autoBuyProductBeans = filterProducts(autoBuyProductBeans, autoBuyChannelId, channelId, productId);
                    // Routing uses the group's channel Id, not its Type: only channel 1 gets
                    // auto-buy products, placed before its regular ones, and ids other than 1, 2,
                    // 4, 5, 9 and 10 add nothing.
                    switch (productSkuBeans.get(i).channel.Id) {
                        case "1":
                            alipayProducts.addAll(buildAutoBuyProducts(autoBuyProductBeans, autoBuyChannelId, false));
                            alipayProducts.addAll(buildProductList(productsBeans, "1"));
                            break;
                        case "2":
                            wechatProducts.addAll(buildProductList(productsBeans, "2"));
                            break;
                        case "4":
                            smsProducts.addAll(buildProductList(productsBeans, "4"));
                            break;
                        case "5":
                            mobileProducts.addAll(buildProductList(productsBeans, "5"));
                            break;
                        case "9":
                            daodanProducts.addAll(buildProductList(productsBeans, "9"));
                            break;
                        case "10":
                            qpayProducts.addAll(buildProductList(productsBeans, "10"));
                            break;
                        default:
                            break;
                    }
                }
                // With a saved pay_flag, every payment type whose channel id equals it is
                // selected; without one the first type is selected, and an empty type list throws
                // here, ending the parse in onRequestResult's catch before the adapters are
                // updated.
                String flag = PrefUtils.getString(OrderVipActivity.this, payFlagKey);
                boolean noFlag = StringUtil.isEmpty(flag);
                if (!noFlag) {
                    for (PayTypeItem item : payTypeItems) {
                        String payTypeFlag = PrefUtils.getString(OrderVipActivity.this, payFlagKey);
                        if (payTypeFlag.equals(item.channelId)) {
                            item.selected = true;
                        }
                    }
                } else {
                    payTypeItems.get(0).selected = true;
                }
                payTypes.addAll(payTypeItems);
                payTypeAdapter.notifyDataSetChanged();

                //将短信与小额合并
                combinedProducts.addAll(smsProducts);
                combinedProducts.addAll(mobileProducts);
                for (int k = 0, z = 0; k < smsProducts.size(); k++) {
                    for (int l = 0; l < mobileProducts.size(); l++) {
                        ProductListBean mbean = mobileProducts.get(l);
                        if (smsProducts.get(k).id.equals(mbean.id)) {
                            combinedProducts.remove(smsProducts.size() + l - z);
                            z += 1;
                        }
                    }
                }
                // The saved flag is a channel id, so it is matched against channel ids, 4 and 5
                // both showing the merged list; without a flag the first group's Type picks the
                // list, 6 showing daodanProducts and 7 qpayProducts. A value without a case leaves
                // the product list empty.
                if (!noFlag) {
                    //改变支付方式的列表循环
                    String flag1 = PrefUtils.getString(OrderVipActivity.this, payFlagKey);
                    switch (flag1) {
                        case "1":
                            productAdapter.setData(alipayProducts);
                            break;
                        case "2":
                            productAdapter.setData(wechatProducts);
                            break;
                        case "4":
                        case "5":
                            productAdapter.setData(combinedProducts);
                            break;
                        case "9":
                            productAdapter.setData(daodanProducts);
                            break;
                        case "10":
                            productAdapter.setData(qpayProducts);
                            break;
                    }
                } else {
                    String type = productSkuBeans.get(0).channel.Type;
                    switch (type) {
                        case "1":
                            productAdapter.setData(alipayProducts);
                            break;
                        case "2":
                            productAdapter.setData(wechatProducts);
                            break;
                        case "4":
                            productAdapter.setData(combinedProducts);
                            break;
                        case "6":
                            productAdapter.setData(daodanProducts);
                            break;
                        case "7":
                            productAdapter.setData(qpayProducts);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Turns one channel's products into cards. Gifts: SKUs of type 2 or 3 add their quantities,
     * and type 4 keeps the last quantity seen; quantities 3 (type 2), 4 (type 3) and 5 (type 4)
     * give freeProduct1 7 and freeProduct2 5, and a type 4 SKU alone gives freeProduct1 5. A
     * non-numeric Quantity throws NumberFormatException to the caller.
     */
    private List<ProductListBean> buildProductList(List<ProductsBean> productsBeans, String channelId) {
        List<ProductListBean> productListBeans = new ArrayList<>();
        for (int i = 0; i < productsBeans.size(); i++) {
            ProductListBean bean = new ProductListBean();
            bean.id = productsBeans.get(i).Id;
            bean.channelid = channelId;
            bean.pointId = productsBeans.get(i).PointId;
            bean.productName = productsBeans.get(i).Name;
            bean.Label = productsBeans.get(i).Label;
            bean.ProductLabelDown = productsBeans.get(i).ProductLabelDown;
            bean.ProductLabelUp = productsBeans.get(i).ProductLabelUp;
            bean.DefaultProduct = productsBeans.get(i).DefaultProduct;
            String freeProduct2 = "";
            int freeProduct1 = 0;
            for (int k = 0; k < productsBeans.get(i).SKUs.size(); k++) {
                if (productsBeans.get(i).SKUs.get(k).Type.equals("2") || productsBeans.get(i).SKUs.get(k).Type.equals("3")) {
                    freeProduct1 += Integer.parseInt(productsBeans.get(i).SKUs.get(k).Quantity);
                } else if (productsBeans.get(i).SKUs.get(k).Type.equals("4")) {
                    freeProduct2 = Integer.parseInt(productsBeans.get(i).SKUs.get(k).Quantity) + "";
                }
            }

            // addFreeProduct keeps the name of the last non-null extra SKU, not a joined list of
            // them.
            String add = "";
            if (productsBeans.get(i) != null) { // 附加赠送类容
                ProductsBean productsBean = productsBeans.get(i);
                if (productsBean != null && productsBean.AddSKUs != null) {
                    for (int k = 0; k < productsBean.AddSKUs.size(); k++) {
                        if (productsBean.AddSKUs.get(k) != null) {
                            add = productsBean.AddSKUs.get(k).Name;
                        }
                    }
                }
            }
            if (freeProduct1 == 0 || TextUtils.isEmpty(freeProduct2)) {
                if (freeProduct1 != 0) {
                    bean.freeProduct1 = freeProduct1 + "";
                } else if (!TextUtils.isEmpty(freeProduct2)) {
                    bean.freeProduct1 = freeProduct2;
                }
            } else {
                bean.freeProduct1 = freeProduct1 + "";
                bean.freeProduct2 = freeProduct2;
            }
            bean.addFreeProduct = add;

            // Prices are truncated to whole units before subtracting: Price 12.5 and Discount 2.9
            // give price 12 and realpeice 10, and on channel 9 both are multiplied by 100, giving
            // 1200 and 1000.
            if (channelId.equals("9")) {// 渠道9的价格按100倍显示
                bean.price = "" + ((int) Float.parseFloat(productsBeans.get(i).Price)) * 100;
                bean.realpeice = "" + (((int) Float.parseFloat(productsBeans.get(i).Price)) - ((int) Float.parseFloat(productsBeans.get(i).Discount))) * 100;
            } else {
                bean.price = "" + ((int) Float.parseFloat(productsBeans.get(i).Price));
                bean.realpeice = "" + (((int) Float.parseFloat(productsBeans.get(i).Price)) - ((int) Float.parseFloat(productsBeans.get(i).Discount)));
            }
            productListBeans.add(bean);
        }
        return productListBeans;
    }

    /**
     * Builds the same cards as buildProductList for agreement products, marked isAutoBuy and
     * stamped with the agreement's channel id; a null or empty list yields an empty list. No label
     * or DefaultProduct fields are copied, so these cards never become the default selection, and
     * parseProductSkus passes daodan false, so their prices are not scaled.
     */
    private List<ProductListBean> buildAutoBuyProducts(List<ProductsBean> autoBuyProductBeans, String autoBuyChannelId, boolean daodan) {
        List<ProductListBean> productListBeans = new ArrayList<>();
        if (autoBuyProductBeans != null && autoBuyProductBeans.size() != 0) {
            for (int i = 0; i < autoBuyProductBeans.size(); i++) {
                ProductsBean productsBean = autoBuyProductBeans.get(i);
                ProductListBean bean = new ProductListBean();
                bean.id = productsBean.Id;
                bean.channelid = autoBuyChannelId;
                bean.pointId = productsBean.PointId;
                bean.productName = productsBean.Name;
                bean.isAutoBuy = true;
                String freeProduct2 = "";
                int freeProduct1 = 0;
                for (int k = 0; k < autoBuyProductBeans.get(i).SKUs.size(); k++) {
                    if (autoBuyProductBeans.get(i).SKUs.get(k).Type.equals("2") || autoBuyProductBeans.get(i).SKUs.get(k).Type.equals("3")) {
                        freeProduct1 += Integer.parseInt(autoBuyProductBeans.get(i).SKUs.get(k).Quantity);
                    } else if (autoBuyProductBeans.get(i).SKUs.get(k).Type.equals("4")) {
                        freeProduct2 = Integer.parseInt(autoBuyProductBeans.get(i).SKUs.get(k).Quantity) + "";
                    }
                }
                String add = "";
                if (autoBuyProductBeans.get(i) != null) { // 附加赠送类容
                    ProductsBean productsBean2 = autoBuyProductBeans.get(i);
                    if (productsBean2 != null && productsBean2.AddSKUs != null) {
                        for (int k = 0; k < productsBean2.AddSKUs.size(); k++) {
                            if (productsBean2.AddSKUs.get(k) != null) {
                                add = productsBean2.AddSKUs.get(k).Name;
                            }
                        }
                    }
                }
                if (freeProduct1 == 0 || TextUtils.isEmpty(freeProduct2)) {
                    if (freeProduct1 != 0) {
                        bean.freeProduct1 = freeProduct1 + "";
                    } else if (!TextUtils.isEmpty(freeProduct2)) {
                        bean.freeProduct1 = freeProduct2;
                    }
                } else {
                    bean.freeProduct1 = freeProduct1 + "";
                    bean.freeProduct2 = freeProduct2;
                }
                bean.addFreeProduct = add;
                if (daodan) {// 价格按100倍显示
                    bean.price = "" + ((int) Float.parseFloat(autoBuyProductBeans.get(i).Price)) * 100;
                    bean.realpeice = "" + (((int) Float.parseFloat(autoBuyProductBeans.get(i).Price)) - ((int) Float.parseFloat(autoBuyProductBeans.get(i).Discount))) * 100;
                } else {
                    bean.price = "" + ((int) Float.parseFloat(autoBuyProductBeans.get(i).Price));
                    bean.realpeice = "" + (((int) Float.parseFloat(autoBuyProductBeans.get(i).Price)) - ((int) Float.parseFloat(autoBuyProductBeans.get(i).Discount)));
                }
                productListBeans.add(bean);
            }
        }
        return productListBeans;
    }

    /**
     * Yields a return URL only for channel 14 and null otherwise; for product 88 the params part
     * reads channelid_14_productid_88, the form handleDeepLink splits.
     */
    private String buildDeepLinkUrl(String channelId, String productId) {
        return alipayChannelId.equals(channelId) ? deepLinkPrefix + "params=channelid_" + channelId + "_productid_" + productId : null;
    }

    /**
     * 过滤掉deepLink指定的商品
     */
    private List<ProductsBean> filterProducts(List<ProductsBean> productsBeans, String channelId, String channelId2, String productId) {
        // Removes in place the products whose Id equals the deep-linked productId, but only when
        // both deep-link values are set and this list's channel id equals the deep-linked
        // channelId; the same list is returned, or null if null was passed.
        if (!TextUtils.isEmpty(channelId2) && !TextUtils.isEmpty(productId) && productsBeans != null) {
            Iterator<ProductsBean> beanIterator = productsBeans.iterator();
            while (beanIterator.hasNext()) {
                ProductsBean productsBean = beanIterator.next();
                boolean alipay = TextUtils.equals(channelId, channelId2);
                if (alipay && TextUtils.equals(productsBean.Id, productId)) {
                    beanIterator.remove();
                }
            }
        }
        return productsBeans;
    }

    /**
     * 渠道9支付请求
     */
    private void requestDaodanPay(String productId) {
        // Channel 9 is paid on the server by product id with no external app; the answer comes
        // back under requestCodeVipStatus to handleOrderStatus.
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject params = createParams();
            try {
                params.put("userid", AppConfig.currentUser.uid);
                params.put("productid", productId);
                postRequest(AppConfig.daodanPayUrl, params.toString(), true, requestCodeVipStatus);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the device's own number when it can be read; otherwise SMSActivity is opened, and the
     * order flow continues only when a PhoneNumberBean arrives in onEventMainThread.
     */
    public void requestPhoneNumber() {
        String phoneNumber = DeviceUtils.getPhoneNumber(this);
        boolean noPhone = TextUtils.isEmpty(phoneNumber);
        if (noPhone) {
            startActivity(new Intent(this, SMSActivity.class));
        } else {
            this.phoneNumber = phoneNumber;
            queryPhoneNumberInfo(phoneNumber);
        }
    }

    /**
     * Only events with a non-empty number and the flag sms_input_phone_number are taken; the
     * number is kept for the order and then looked up.
     */
    public void onEventMainThread(PhoneNumberBean eventBus) {
        if (eventBus != null &&
                !TextUtils.isEmpty(eventBus.phoneNumber) &&
                "sms_input_phone_number".equals(eventBus.flag)) {
            phoneNumber = eventBus.phoneNumber;
            queryPhoneNumberInfo(eventBus.phoneNumber);
        }
    }

    /**
     * An empty number does nothing and no network shows a toast. Otherwise every outcome ends in
     * an order: a parsed answer goes through chooseProductChannel, and an empty or unparsable one
     * creates a channel 4 order directly.
     */
    public void queryPhoneNumberInfo(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (CommonUtils.isNetworkAvailable(OrderVipActivity.this)) {
                String url = AppConfig.phoneInfoUrl + "" + phoneNumber;
                HttpUtils.get(url, new HttpUtils.HttpCallback() {
                    @Override
                    public void onResult(String res) {
                        if (!TextUtils.isEmpty(res)) {
                            try {
                                // The body is cut at its first brace, so any text before the JSON
                                // object is dropped; with no brace, substring(-1) throws and the
                                // catch creates a channel 4 order.
                                int index = res.indexOf("{");
                                String info = res.substring(index);
                                phoneNumberInfo = JsonUtils.parseObject(info, PhoneNumberInfoBean.class);
                                // Order creation is posted from the HTTP callback to the UI
                                // thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        chooseProductChannel();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        createOrder("4", lastProduct.id, OrderVipActivity.this.phoneNumber, null);
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createOrder("4", lastProduct.id, OrderVipActivity.this.phoneNumber, null);
                                }
                            });
                        }
                    }
                });
            } else {
                ToastUtils.showStyledMessage(this, getString(R.string.netWrong), 2, 0, 0);
            }

        }
    }

    /**
     * Channel 5 is used only when all three hold: the carrier name equals R.string.china_mobile,
     * the province is listed in rdoChannels, and lastProduct's id appears in mobileProducts. A
     * number in a listed province whose product exists only among smsProducts leaves isCmcc false
     * and gets a channel 4 order.
     */
    public void chooseProductChannel() {
        boolean isCmcc = false;

        if (phoneNumberInfo != null) {
            boolean proMcc = TextUtils.equals(phoneNumberInfo.catName, getString(R.string.china_mobile));
            if (proMcc) {
                //china mcc
                boolean contains = false;
                for (int i = 0; i < rdoChannels.length; i++) {
                    boolean contain = phoneNumberInfo.province.equals(rdoChannels[i]);
                    if (contain) {
                        contains = true;
                        break;
                    }
                }
                if (contains) {
                    for (int n = 0; n < mobileProducts.size(); n++) {
                        boolean containsProduce = lastProduct.id.equals(mobileProducts.get(n).id);
                        if (containsProduce) {
                            isCmcc = true;
                            break;
                        }
                    }
                    if (isCmcc) {
                        createOrder("5", lastProduct.id, phoneNumber, null);
                    }

                }
                if (!isCmcc) {
                    createOrder("4", lastProduct.id, phoneNumber, null);

                }
            } else {
                createOrder("4", lastProduct.id, phoneNumber, null);
            }
        } else {
            createOrder("4", lastProduct.id, phoneNumber, null);

        }
    }

    /**
     * Without a network or a current user nothing is sent. mobile is added only for a known
     * number, and a null returnUrl leaves returnurl out because JSONObject.put with null removes
     * the key; the answer returns to parsePayOrder under requestCodeOrder.
     */
    private void createOrder(String channelId, String productId, String phoneNumber, String returnUrl) {
        if (CommonUtils.isNetworkAvailable(this)) {
            if (AppConfig.currentUser != null) {
                JSONObject params = createParams();
                try {
                    params.put("userid", AppConfig.currentUser.uid);
                    params.put("channelid", channelId);
                    params.put("productid", productId);
                    params.put("returnurl", returnUrl);
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        params.put("mobile", phoneNumber);
                    }
                    params.put("userip", DeviceUtils.getIpAddress(this));
                    params.put("uuid", DeviceUtils.getUuid(this));
                    postRequest(AppConfig.createOrderUrl, params.toString(), true, requestCodeOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(OrderVipActivity.this);
        // Each resume refreshes the header from AppConfig.currentUser and reloads the account, so
        // the VIP days update after returning from a payment app; a null uid shows the not-VIP
        // state instead.
        if (AppConfig.currentUser.uid != null) {
            ImageLoader.getInstance().displayImage(AppConfig.currentUser.profileimageurl, avatarView, imageOptions, null);
            titleNameView.setText(AppConfig.currentUser.screenname);
            loadUserInfo();
        } else {
            titleNameView.setText("");
            vipFlagView.setBackgroundResource(R.drawable.img_novip);
            vipDateView.setText(getString(R.string.you_are_not_vip_user));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(OrderVipActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(OrderVipActivity.this);

    }

    @Override
    public void onClick(View v) {
        // back and cancle share one exit: the result is RESULT_OK only after a confirmed payment,
        // and cancle also logs an event.
        switch (v.getId()) {
            case R.id.back:
            case R.id.cancle:
                if (v.getId() == R.id.cancle) {
                    MobclickAgent.onEvent(OrderVipActivity.this, "vip_center", getString(R.string.cancle));
                }
                if (paySucceeded) {
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;
            case R.id.click_pay:
                onPayClick();
                break;
        }
    }

    private void onPayClick() {
        // Maps the selected product's channel to payType and, for 14, 2 and 10, stops with a toast
        // when the needed app is not installed; channel 1 has no app check. selectedProduct must
        // already have been set by ProductAdapter.
        if (selectedProduct.channelid.equals("1")) {
            payType = "alipay";

        } else if (alipayChannelId.equals(selectedProduct.channelid)) {
            payType = "alipay";
            if (!AppInstallUtils.isAlipayInstalled(getApplicationContext())) {
                ToastUtils.showMessage(getApplicationContext(), R.string.install_alipay);
                return;
            }
        } else if (selectedProduct.channelid.equals("2")) {
            payType = "weixin";
            if (!AppInstallUtils.isWeixinInstalled(getApplicationContext())) {
                ToastUtils.showMessage(getApplicationContext(), R.string.install_weixin_pay);
                return;
            }
        } else if (selectedProduct.channelid.equals("4")) {
            payType = "sms";
        } else if (selectedProduct.channelid.equals("5")) {
            payType = "";

        } else if (selectedProduct.channelid.equals("10")) {
            payType = "qpay";
            if (!AppInstallUtils.isQqInstalled(getApplicationContext())) {
                ToastUtils.showMessage(getApplicationContext(), R.string.install_qqpay);
                return;
            }
        }
        // lastProduct freezes the choice for the asynchronous phone lookup and sms payment.
        lastProduct = selectedProduct;
        // Channels 4 and 5 both start with a phone number, and chooseProductChannel picks between
        // them; the product's own channel is not sent.
        if (selectedProduct.channelid.equals("4") ||
                selectedProduct.channelid.equals("5")) {
            //sms
            requestPhoneNumber();
        } else if (selectedProduct.channelid.equals("9")) {
            // Channel 9 asks for confirmation first; the confirm handler reads selectedProduct at
            // that time, not lastProduct.
            daodanDialog = new CommonDialog(OrderVipActivity.this,
                    getString(R.string.daodan_pay_sure), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestDaodanPay(selectedProduct.id);
                    daodanDialog.dismiss();
                }
            });
            daodanDialog.show();
        } else {
            //deliver data to service
            productName = selectedProduct.productName;
            // Other channels create the order at once, with the device number if any and a return
            // URL only for channel 14.
            String returnUrl = buildDeepLinkUrl(selectedProduct.channelid, selectedProduct.id);
            createOrder(selectedProduct.channelid, selectedProduct.id,
                    DeviceUtils.getPhoneNumber(this), returnUrl);
        }
    }

    /**
     * Target of the RDOConfig entry in parseVipConfig: when a is 1, b replaces rdoChannels.
     */
    class RdoConfig {
        // Gson fills these fields by their names
        public int a;
        public String[] b;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

        // Back follows the same result rule as the back button and is consumed by returning true;
        // other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (paySucceeded) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * payTypes
     */
    class PayTypeItem {
        /**
         * type picks the label and the product list; channelId is the first group's channel id for
         * that type and is compared with pay_flag; selected marks the highlighted entry.
         */
        public String type;
        public String channelId;
        public boolean selected = false;

        public PayTypeItem(String type) {
            this.type = type;
        }
    }

    /**
     * Shows the list passed in, which is the activity's payTypes, so additions there appear after
     * notifyDataSetChanged.
     */
    class PayTypeAdapter extends RecyclerView.Adapter {
        private List<PayTypeItem> payTypes;

        public PayTypeAdapter(List<PayTypeItem> payTypes) {
            this.payTypes = payTypes;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public PayTypeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(OrderVipActivity.this).inflate(R.layout.item_pay_type, parent, false);
            PayTypeViewHolder holder = new PayTypeViewHolder(view);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.label = ((TextView) view.findViewById(R.id.text));
            holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPayType((PayTypeAdapter.PayTypeViewHolder) holder, position);
        }

        public void bindPayType(final PayTypeViewHolder holder, final int position) {
            final PayTypeItem item = payTypes.get(position);
            // Types 1, 2, 4, 6 and 7 get a label and an icon; a type with no case keeps whatever
            // the recycled view last showed.
            switch (item.type) {
                case "1":
                    holder.label.setText(getString(R.string.pay_type_zfb));
                    holder.icon.setBackgroundResource(R.drawable.pay_type_zhifubao);
                    break;
                case "2":
                    holder.label.setText(getString(R.string.pay_type_wechat));
                    holder.icon.setBackgroundResource(R.drawable.pay_type_wechat);
                    break;
                case "4":
                    holder.label.setText(getString(R.string.pay_type_message));
                    holder.icon.setBackgroundResource(R.drawable.pay_type_message);
                    break;
                case "6":
                    holder.label.setText(getString(R.string.pay_type_daodan));
                    holder.icon.setBackgroundResource(R.drawable.pay_type_daodan);
                    break;
                case "7":
                    holder.label.setText(getString(R.string.pay_type_qq));
                    holder.icon.setBackgroundResource(R.drawable.pay_type_qq);
                    break;
            }
            if (item.selected) {
                holder.layout.setBackgroundResource(R.drawable.vip_days_progress);
            } else {
                holder.layout.setBackgroundResource(R.drawable.vip_days_normal);
            }
            // A click selects only this entry, resets the product selection to the first card and
            // swaps the product list; setData may turn that into the list's default product. Type
            // 4 shows the merged sms and mobile list.
            holder.layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < payTypes.size(); i++) {
                        if (i == position) {
                            payTypes.get(i).selected = true;
                        } else {
                            payTypes.get(i).selected = false;
                        }
                    }
                    switch (item.type) {
                        case "1":
                            productAdapter.selectedPosition = 0;
                            productAdapter.setData(alipayProducts);
                            break;
                        case "2":
                            productAdapter.selectedPosition = 0;
                            productAdapter.setData(wechatProducts);
                            break;
                        case "4":
                            //改变收银台数据
                            productAdapter.selectedPosition = 0;
                            productAdapter.setData(combinedProducts);
                            break;
                        case "6":
                            productAdapter.selectedPosition = 0;
                            productAdapter.setData(daodanProducts);
                            break;
                        case "7":
                            productAdapter.selectedPosition = 0;
                            productAdapter.setData(qpayProducts);
                            break;
                    }
                    // Rebinding every entry redraws the highlighted background.
                    payTypeAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return payTypes == null ? 0 : payTypes.size();
        }

        public class PayTypeViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView label;
            RelativeLayout layout;

            public PayTypeViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * products
     */
    public class ProductAdapter extends SingleLayoutAdapter {
        /**
         * Position of the highlighted card; -1 means the default product is picked at the next
         * bind.
         */
        public int selectedPosition = 0;

        public ProductAdapter(int layoutRes) {
            super(layoutRes);
        }

        /** A list with a default product starts on it: -1 until that product's card is bound and chosen. */
        @Override
        public void setData(List<?> data) {
            for (int i = 0; data != null && i < data.size(); i++) {
                if (((ProductListBean) data.get(i)).DefaultProduct) {
                    selectedPosition = -1;
                }
            }
            super.setData(data);
        }

        public ProductViewHolder createViewHolder(View view) {
            return new ProductViewHolder(view);
        }

        @Override
        public RecyclerHolder onCreateHolder(View view) {
            return createViewHolder(view);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, Object item, int position) {
            bindProduct((ProductViewHolder) holder,
                    (ProductListBean) item, position);
        }

        /**
         * Fills one card and, as a side effect, updates the checkout: the bound card that matches
         * selectedPosition becomes selectedProduct and sets the amount due in needPayView.
         */
        public void bindProduct(ProductViewHolder holder, final ProductListBean product, final int position) {
            try {
                holder.nameView.setText(product.productName);
                // vipBuyTipView is set three times in order: visible for auto-buy, then visible
                // only when ProductLabelDown is non-empty, and finally, for auto-buy cards, its
                // text becomes the auto_buy_monthVip string; so an auto-buy card without
                // ProductLabelDown hides the tip.
                holder.vipBuyTipView.setVisibility(product.isAutoBuy ? View.VISIBLE : View.GONE);
                if (StringUtil.isEmpty(product.ProductLabelUp)) {
                    holder.tagView.setVisibility(View.GONE);
                } else {
                    holder.tagView.setVisibility(View.VISIBLE);
                    holder.tagView.setText(product.ProductLabelUp);
                }
                if (StringUtil.isEmpty(product.ProductLabelDown)) {
                    holder.vipBuyTipView.setVisibility(View.GONE);
                } else {
                    holder.vipBuyTipView.setVisibility(View.VISIBLE);
                    holder.vipBuyTipView.setText(product.ProductLabelDown);
                }
                // Channel 9 cards show the daodan unit instead of the RMB sign; each bind also
                // sets the page-level flags, so they follow the last card bound until a click sets
                // them again.
                boolean daodan = product.channelid.equals("9");
                if (daodan) {
                    holder.daodanFlagView.setVisibility(View.VISIBLE);
                    holder.rmbFlagView.setVisibility(View.GONE);
                    rmbFlagView.setVisibility(View.GONE);
                    daodanFlagView.setVisibility(View.VISIBLE);
                } else {
                    holder.daodanFlagView.setVisibility(View.GONE);
                    holder.rmbFlagView.setVisibility(View.VISIBLE);
                    rmbFlagView.setVisibility(View.VISIBLE);
                    daodanFlagView.setVisibility(View.GONE);
                }
                // An exact position match wins; otherwise, while selectedPosition is -1, the first
                // bound card with DefaultProduct claims the selection and sets selectedPosition,
                // so no later card claims it.
                if (selectedPosition == position) {
                    //refresh button text by payType
                    needPayView.setText(product.realpeice);
                    selectedProduct = product;
                    holder.selectBg.setBackgroundResource(R.drawable.img_card22);
                    holder.selectBg11.setBackgroundResource(R.drawable.img_card2);
                } else if (selectedPosition < 0 && product.DefaultProduct) {
                    //refresh button text by payType
                    needPayView.setText(product.realpeice);
                    selectedPosition = position;
                    selectedProduct = product;
                    holder.selectBg.setBackgroundResource(R.drawable.img_card22);
                    holder.selectBg11.setBackgroundResource(R.drawable.img_card2);
                } else {
                    holder.selectBg.setBackgroundResource(R.drawable.img_card1);
                    holder.selectBg11.setBackgroundResource(R.drawable.img_card11);
                }
                if (product.isAutoBuy) {
                    holder.vipBuyTipView.setText(holder.vipBuyTipView.getContext().getResources().getString(R.string.auto_buy_monthVip));
                }
                // With freeProduct1 7 and freeProduct2 5 the text reads 7,5, and with only one of
                // them just that value; addFreeProduct is appended with no separator.
                String freeGoodsInfo = "";
                if (!TextUtils.isEmpty(product.freeProduct1) && !TextUtils.isEmpty(product.freeProduct2)) {
                    freeGoodsInfo = freeGoodsInfo + product.freeProduct1 + "," + product.freeProduct2;
                } else if (!TextUtils.isEmpty(product.freeProduct1)) {
                    freeGoodsInfo = freeGoodsInfo + product.freeProduct1;
                } else if (!TextUtils.isEmpty(product.freeProduct2)) {
                    freeGoodsInfo = freeGoodsInfo + product.freeProduct2;
                }

                if (!StringUtil.isEmpty(product.addFreeProduct)) {
                    freeGoodsInfo = freeGoodsInfo + "" + product.addFreeProduct;
                }
                holder.descView.setText(freeGoodsInfo);

                if (product.price.equals(product.realpeice)) {
                }
                // The card shows the discounted realpeice, not price.
                holder.priceView.setText(product.realpeice);


                // A click moves the highlight, rebinds every card, and sets selectedProduct, the
                // currency flags and the amount due directly, so the pay button uses this product
                // at once.
                holder.itemClickFrame.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition = position;

                        ProductAdapter.this.notifyDataSetChanged();

                        selectedProduct = product;
                        if ("9".equals(product.channelid)) {
                            rmbFlagView.setVisibility(View.GONE);
                            daodanFlagView.setVisibility(View.VISIBLE);
                        } else {
                            rmbFlagView.setVisibility(View.VISIBLE);
                            daodanFlagView.setVisibility(View.GONE);
                        }
                        needPayView.setText(product.realpeice);

                    }
                });
            } catch (Exception e) {
                // Any exception, such as a null channelid or price, stops filling this card
                // partway and is printed.
                e.printStackTrace();
            }


        }


        /**
         * Holds one card's views; its rmbFlagView and daodanFlagView belong to the card and are
         * separate from the activity fields of the same names.
         */
        public class ProductViewHolder extends RecyclerHolder {
            TextView nameView, vipBuyTipView;
            TextView descView, thirdText, priceView;
            FrameLayout itemClickFrame;
            LinearLayout selectBg, selectBg11;
            TextView rmbFlagView, daodanFlagView, tagView;

            public ProductViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.text1);
                vipBuyTipView = (TextView) view.findViewById(R.id.vipBuyTip);
                descView = (TextView) view.findViewById(R.id.text2);
                thirdText = (TextView) view.findViewById(R.id.text3);
                priceView = (TextView) view.findViewById(R.id.price);
                itemClickFrame = (FrameLayout) view.findViewById(R.id.ff_item_click);
                selectBg = (LinearLayout) view.findViewById(R.id.ll_bg_select);
                selectBg11 = (LinearLayout) view.findViewById(R.id.ll_bg_select11);
                rmbFlagView = (TextView) view.findViewById(R.id.rmb_flag);
                daodanFlagView = (TextView) view.findViewById(R.id.daodan_flag);
                tagView = (TextView) view.findViewById(R.id.text_tag);
            }
        }
    }

    /**
     * Opens the checkout with the source flag that readOrderFlag reports and the isVip flag that
     * chooses the title.
     */
    public static void start(Context context, String f, boolean isVip) {
        Intent intent = new Intent(context, OrderVipActivity.class);
        intent.putExtra(EXTRA_ORDER_FLAG, f);
        intent.putExtra("isVip", isVip);
        context.startActivity(intent);
    }
}
