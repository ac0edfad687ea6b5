/*
 * Shows the VIP product purchase screen: a horizontal strip of payment types above a list of
 * priced products, both filled from one product-list reply. Tapping a price creates an order on
 * the server. Channels 4 and 5 first go through a phone-number and carrier lookup, and channel 9
 * first asks for confirmation. The order reply then picks a payment channel class, an external
 * URL, or nothing. After a channel reports success, the order status is polled every 500 ms, up to
 * ten repeats, until the server reports status 3, which posts "pay_success" on EventBus and
 * finishes with RESULT_OK. Replies to sendRequest return through onRequestResult keyed by the
 * REQUEST_* flags, while fields such as selectedItem, orders, phoneNumber and queryCount carry
 * state between these asynchronous steps.
 */
package com.android.comicsisland.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.RdoPayWebActivity;
import com.android.comicsisland.activity.SMSActivity;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.KeyValue;
import com.android.comicsisland.bean.PayOrderBean;
import com.android.comicsisland.bean.PayResult;
import com.android.comicsisland.bean.PhoneNumberBean;
import com.android.comicsisland.bean.PhoneNumberInfoBean;
import com.android.comicsisland.bean.ProductSkuBean;
import com.android.comicsisland.bean.ProductsBean;
import com.android.comicsisland.bean.VipDiscountBean;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.pay.AlipayPay;
import com.android.comicsisland.pay.PayCallbackHolder;
import com.android.comicsisland.pay.PayChannel;
import com.android.comicsisland.pay.SmsPay;
import com.android.comicsisland.pay.WeixinPay;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppInstallUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.FollowUtils;
import com.android.comicsisland.utils.HttpUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.CommonDialog;
import com.android.comicsisland.widget.MyListView;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.peltario.txtreaderlib.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for the back button and a cancel view; its nested
 * adapters read and write the activity's product lists and selection fields directly.
 */
@NBSInstrumented
public class OrderVipActivityCopy extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra holding an entry flag; launch fills it, and onCreate reports it through
     * EventReporter when it is non-empty.
     */
    public static final String ORDER_FLAG_KEY = "orderFlag";
    /**
     * Flags passed to sendRequest and matched in onRequestResult: REQUEST_MONTHLY for the product
     * list, REQUEST_PAY for order creation, and REQUEST_CANCEL for the order placed by
     * submitDaodanOrder, whose reply handleOrderStatus reads.
     */
    private final int REQUEST_MONTHLY = 100;
    private final int REQUEST_PAY = 101;
    private final int REQUEST_CANCEL = 102;
    /**
     * Prefix of the return link built by buildDeepLink; its scheme and host are the ones
     * parseIntent accepts, so an order paid through an external URL can lead back to this screen.
     */
    private final String SCHEME_PREFIX = "comicislandautopay://manhuadao/info?";
    /**
     * Channel id whose orders carry a return link, whose buy taps require the alipay app to be
     * installed, and whose created orders are opened as a URL by openPayUrl.
     */
    private final String DEEP_LINK_CHANNEL_ID = "14";
    /**
     * Flag for status polls; onRequestResult routes it to handlePayQuery before any code check, so
     * every poll reply counts toward queryCount.
     */
    private final int REQUEST_PAY_STATUS = 106;
    private MyListView listView;
    private ProductAdapter vipAdapter;
    private TextView titleView;
    private ImageView backView;
    /**
     * Product whose price was tapped last. The phone lookup, the carrier check and SmsPay all read
     * it, so it must be set before requestPhoneNumber runs.
     */
    private ProductItem selectedItem;
    /**
     * Number of poll replies since the last channel success callback reset it; replies with status
     * 0 trigger another poll only while this is at most 10.
     */
    private int queryCount = 0;
    private RecyclerView payTypeRecycler;
    /**
     * Channel label set on each buy tap; it is appended to analytics event values and passed to
     * the web payment page.
     */
    private String payType = "";

    /**
     * Shared with payTypeAdapter as the same list object, so adding to it and calling
     * notifyDataSetChanged refreshes the strip.
     */
    private List<PayTypeItem> payTypes = new ArrayList<>();
    private PayTypeAdapter payTypeAdapter;
    /**
     * Per-channel product rows built once from the product-list reply; a tab click swaps which of
     * these lists the product adapter shows.
     */
    private List<ProductItem> alipayItems = new ArrayList<>();
    private List<ProductItem> weixinItems = new ArrayList<>();
    /**
     * Rows for tab type 4: the sms rows followed by those union rows whose product ids are not
     * already among the sms rows.
     */
    private List<ProductItem> combinedItems = new ArrayList<>();
    private List<ProductItem> daodanItems = new ArrayList<>();
    private List<ProductItem> qqItems = new ArrayList<>();
    private List<ProductItem> smsItems = new ArrayList<>();
    private List<ProductItem> unionItems = new ArrayList<>();

    // 订单信息
    private List<PayOrderBean> orders = new ArrayList<>();
    /**
     * Number used for sms and union orders, taken from the device or from the number SMSActivity
     * posts on EventBus. It is sent as mobile and copied onto sms orders.
     */
    private String phoneNumber = "";
    /**
     * Carrier and province lookup result for phoneNumber; handlePhoneCarrier reads it and falls
     * back to channel 4 while it is null.
     */
    private PhoneNumberInfoBean phoneInfo;
    /**
     * Provinces for which a number whose carrier matches the china_mobile string may be ordered on
     * channel 5. It stays empty until parseDiscountConfig fills it, and while empty every such
     * number stays on channel 4.
     */
    private String[] rdoProvinces = new String[0];

    /**
     * Set only by parseIntent; together with productId it names the agreement product that
     * removeSkippedProducts drops from the auto-renew rows.
     */
    private String channelId; // 深链接传递的渠道

    private String productId; // 深链接传递的套餐 ID

    /**
     * Confirmation dialog for channel 9 purchases, kept in a field so that its own button listener
     * can dismiss it.
     */
    private CommonDialog sureDialog;

    /**
     * Set only on the path that calls submitOrder directly, so sms, union and channel 9 orders
     * leave the earlier value in place; handleOrderCreated reports only when it is non-null.
     */
    private String productName; // 下单上报用的产品名称

    /**
     * Set only when a poll reports status 3; the back button, the cancel view and the back key
     * return RESULT_OK instead of RESULT_CANCELED while it is true.
     */
    private boolean paySuccess = false;


    /**
     * EventBus registration comes first so that the number SMSActivity posts reaches
     * onEventMainThread, and the isRegistered guard avoids registering the same object twice.
     * parseIntent runs before the product request is sent, so the deep-link ids are already known
     * when handleProductList filters the auto-renew rows. The discount config and the product list
     * are requested one after the other and may return in either order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(OrderVipActivityCopy.this);
        }
        String orderFlag = getIntent().getStringExtra(ORDER_FLAG_KEY);
        if (!TextUtils.isEmpty(orderFlag)) {
            EventReporter.report(this, "", null, orderFlag);
        }

        parseIntent();

        initViews();
        loadVipDiscounts();
        loadVipInfo();
    }

    /**
     * Accepts only VIEW intents whose URI has the comicislandautopay scheme and the manhuadao
     * host, the form buildDeepLink produces. The params query value is read with underscore as
     * separator, matching the channelid_<id>_productid_<id> text that buildDeepLink writes. Any
     * other intent leaves channelId and productId null, which disables the skip in
     * removeSkippedProducts.
     */
    public void parseIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null) {
            Uri uri = intent.getData();
            if (TextUtils.equals("comicislandautopay", uri.getScheme())
                    && TextUtils.equals("manhuadao", uri.getHost())) { //需判断schema
                KeyValue<String, String> keyValue = KeyValue.from(uri.getQueryParameter("params"), "_");
                channelId = keyValue.get("channelid");
                productId = keyValue.get("productid");
                EventReporter.report(this, "", null, "");
            }
        }
    }

    /**
     * The title depends on the isVip extra set by launch. The strip is a horizontal RecyclerView
     * bound to payTypes, and the product list is a MyListView with dividers removed; both stay
     * empty until handleProductList fills them.
     */
    public void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        boolean isVip = getIntent().getBooleanExtra("isVip", false);
        if (isVip) {
            titleView.setText(getString(R.string.continue_vip));
        } else {
            titleView.setText(getString(R.string.open_vip));
        }
        backView = (ImageView) findViewById(R.id.back);
        backView.setOnClickListener(this);

        payTypeRecycler = (RecyclerView) findViewById(R.id.mRecyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(OrderVipActivityCopy.this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        payTypeRecycler.setLayoutManager(mLayoutManager);
        payTypeAdapter = new PayTypeAdapter(payTypes);
        payTypeRecycler.setAdapter(payTypeAdapter);

        listView = (MyListView) findViewById(R.id.listView);
        listView.setDivider(null);
        vipAdapter = new ProductAdapter();
        listView.setAdapter(vipAdapter);
    }

    /**
     * Requests the product list with ismonthly 1, the user id and the device uuid; the reply
     * arrives in onRequestResult under REQUEST_MONTHLY. Without network it returns silently,
     * leaving both lists empty.
     */
    private void loadVipInfo() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            return;
        }
        JSONObject params = buildDeepLinkParams();
        try {
            params.put("ismonthly", "1");
            params.put("userid", AppConfig.userInfo.uid);
            params.put("uuid", DeviceUtils.getUuid(this));
            sendRequest(AppConfig.VIP_PRODUCT_URL, params.toString(), true, REQUEST_MONTHLY);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Fetches the config entries that parseDiscountConfig scans for RDOConfig. It is skipped
     * without network or without a user id, which leaves rdoProvinces empty, and a failed call is
     * ignored.
     */
    private void loadVipDiscounts() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            return;
        }
        if (AppConfig.userInfo.uid == null) {
            return;
        }
        ApiClient.getVipConfig(this, new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String responseInfo) {
                parseDiscountConfig(responseInfo);
            }

            @Override
            public void onResponseFail(Throwable ex, String responseInfo) {

            }
        });
    }

    /**
     * Poll replies go straight to handlePayQuery, which does its own code check and stays silent
     * until polling runs out. Other replies need code 200 and a non-empty info before the flag
     * picks a handler; otherwise code_msg is shown as a toast. Exceptions thrown by the handlers,
     * including JSON and number parse errors, are printed and absorbed here.
     */
    @Override
    protected void onRequestResult(String responseInfo, int flag) {
        super.onRequestResult(responseInfo, flag);
        if (flag == REQUEST_PAY_STATUS) { // 轮询查单接口，不需要提示toast
            handlePayQuery(responseInfo);
        } else {
            try {
                if (!TextUtils.isEmpty(responseInfo)) {
                    if ("200".equals(JsonUtils.getString(responseInfo, "code"))
                            && !TextUtils.isEmpty(JsonUtils.getString(responseInfo, "info"))) {
                        switch (flag) {
                            case REQUEST_MONTHLY:
                                handleProductList(JsonUtils.getString(responseInfo, "info"));
                                break;
                            case REQUEST_PAY:
                                handleOrderCreated(JsonUtils.getString(responseInfo, "info"));
                                break;
                            case REQUEST_CANCEL:
                                handleOrderStatus(JsonUtils.getString(responseInfo, "info"));
                                break;
                            default:
                                break;
                        }
                    } else {
                        ToastUtils.show(OrderVipActivityCopy.this, JsonUtils.getString(responseInfo, "code_msg"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the reply to a channel 9 order. Status 1 clears the record, returns RESULT_OK and
     * closes the screen; status 0 shows the pay_not_enough_daodan message; any other status shows
     * the failure toast. No polling follows this kind of order.
     */
    private void handleOrderStatus(String info) {
        try {
            String status = JsonUtils.getString(info, "status");
            if (status.equals("1")) {
                ToastUtils.show(OrderVipActivityCopy.this, getString(R.string.vip_pay_success), 2, 0, 0);
                clearVipRecord();
                setResult(RESULT_OK);
                finish();
            } else if (status.equals("0")) {
                ToastUtils.show(this, getString(R.string.pay_not_enough_daodan), 2, 0, 0);
            } else {
                ToastUtils.show(OrderVipActivityCopy.this, getString(R.string.vip_pay_fail), 2, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the config entries by key; only RDOConfig changes state. Its content string is parsed
     * into RdoConfig, and b becomes the province list only when a equals 1, so any other value of
     * a keeps the earlier list. A non-200 reply shows code_msg instead.
     */
    private void parseDiscountConfig(String responseInfo) {
        try {
            if ("200".equals(JsonUtils.getString(responseInfo, "code"))
                    && !TextUtils.isEmpty(JsonUtils.getString(responseInfo, "info"))) {
                List<VipDiscountBean> vipDiscountBeans = JsonUtils.parseList(JsonUtils.getString(responseInfo, "info"), new TypeToken<ArrayList<VipDiscountBean>>() {
                }.getType());
                for (int j = 0; j < vipDiscountBeans.size(); j++) {
                    if (vipDiscountBeans.get(j).key.equals("RDOConfig")) {
                        RdoConfig config = JsonUtils.parseObject(vipDiscountBeans.get(j).content, RdoConfig.class);
                        if (config.a == 1) {
                            rdoProvinces = config.b;
                        }
                    } else if (vipDiscountBeans.get(j).key.equals("EasyPayConfig")) {

                    }
                }
            } else {
                ToastUtils.show(OrderVipActivityCopy.this, JsonUtils.getString(responseInfo, "code_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides the polling outcome from each status reply. Worked count: each channel success
     * callback sets queryCount to 0, and the first reply makes it 1. A status 0 reply repolls
     * after 500 ms while the count is at most 10, so the 11th reply, after eleven requests, leaves
     * the status-0 branch and takes the failure path. Status 3 ends the flow with success whatever
     * the count.
     */
    private void handlePayQuery(final String responseInfo) {
        try {
            queryCount += 1;
            if ("200".equals(JsonUtils.getString(responseInfo, "code"))) {
                final String info = JsonUtils.getString(responseInfo, "info");
                if (!TextUtils.isEmpty(info)) {
                    // Order id named in the reply; both the repoll and the sms notification act
                    // only on entries of orders with this id.
                    final String orderId = JsonUtils.getString(info, "");
                    String status = JsonUtils.getString(info, "status");
                    // Status 3 is the paid state. paySuccess, the record cleanup, the analytics
                    // event and the pay_success EventBus post all happen before finish, so the
                    // caller receives RESULT_OK.
                    if (TextUtils.equals(status, "3")) {
                        paySuccess = true;
                        clearVipRecord();
                        MobclickAgent.onEvent(this, "vip_click", getString(R.string.pay_success) + payType);
                        ToastUtils.show(OrderVipActivityCopy.this, getString(R.string.vip_pay_success), 2, 0, 0);
                        EventBus.getDefault().post("pay_success");
                        setResult(RESULT_OK);
                        finish();
                        return;
                    } else if (TextUtils.equals(status, "0") && queryCount <= 10) {
                        // The new Handler is bound to the looper of the thread running this code.
                        // After 500 ms the order is re-queried only if it is still in orders.
                        // queryCount is not reset here, which is what bounds the loop.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (orders != null && !orders.isEmpty()) {
                                    for (PayOrderBean payOrder : orders) {
                                        if (TextUtils.equals(orderId, payOrder.id)) {
                                            queryOrderStatus(AppConfig.userInfo.uid, payOrder.id);
                                        }
                                    }
                                }
                            }
                        }, 500);
                        return;
                    } else {
                        // Any other status, or status 0 past the limit: for each channel 4 order
                        // with this id, submitPayOrder reports to the server and shows its reply.
                        // The failure toast appears only once more than 10 replies have arrived
                        // and callbackSuccess is false.
                        boolean callbackSuccess = false;
                        if (!(orders == null || orders.isEmpty())) {
                            // 短信渠道的订单通知服务端
                            for (PayOrderBean orderItem : orders) {
                                callbackSuccess = orderItem != null && TextUtils.equals(orderItem.channelid, "4")
                                        && TextUtils.equals(orderId, orderItem.id);
                                if (callbackSuccess) {
                                    submitPayOrder(AppConfig.userInfo.uid, orderItem);
                                }
                            }
                        }
                        MobclickAgent.onEvent(this, "vip_click", getString(R.string.pay_fail) + payType);
                        if (!callbackSuccess && queryCount > 10) {
                            ToastUtils.show(OrderVipActivityCopy.this, getString(R.string.vip_pay_fail), 2, 0, 0);
                        }
                    }
                }
            } else {
                // A non-200 poll reply does not repoll; it logs the failure event and shows a
                // toast only after more than 10 replies.
                MobclickAgent.onEvent(this, "vip_click", getString(R.string.pay_fail) + payType);
                if (queryCount > 10) {
                    ToastUtils.show(OrderVipActivityCopy.this, getString(R.string.vip_pay_fail), 2, 0, 0);
                }
            }
        } catch (Exception e) {
            // Parse errors count as a failed reply and follow the same rule of more than 10
            // replies before the toast.
            e.printStackTrace();
            MobclickAgent.onEvent(this, "vip_click", getString(R.string.pay_fail) + payType);
            if (queryCount > 10) {
                ToastUtils.show(OrderVipActivityCopy.this, getString(R.string.vip_pay_fail), 2, 0, 0);
            }
        }

    }

    /**
     * Sends the order to notifyPayResult and shows the server's message whether the call succeeds
     * or fails, since both callbacks pass the reply to showPayMessage.
     */
    public void submitPayOrder(String userId, PayOrderBean orderInfo) {
        ApiClient.notifyPayResult(OrderVipActivityCopy.this, userId, orderInfo, new ResponseCallback() {
            @Override
            public void onResponseSuc(String responseInfo) {
                showPayMessage(responseInfo);
            }

            @Override
            public void onResponseFail(Throwable ex, String responseInfo) {
                showPayMessage(responseInfo);
            }
        });
    }

    /**
     * With code 200 the toast text is the description inside info; with any other code it is
     * code_msg.
     */
    public void showPayMessage(String responseInfo) {
        String code = JsonUtils.getString(responseInfo, "code");
        String message = JsonUtils.getString(responseInfo, "code_msg");
        if ("200".equals(code)) {
            String info = JsonUtils.getString(responseInfo, "info");
            ToastUtils.show(OrderVipActivityCopy.this, JsonUtils.getString(info, "description"), 2, 0, 0);
        } else {
            ToastUtils.show(OrderVipActivityCopy.this, message, 2, 0, 0);
        }
    }

    /**
     * Deletes the user's FollowUtils record under key 2005 when one exists; both success paths,
     * the poll and the channel 9 order, call it.
     */
    public void clearVipRecord() {
        if (FollowUtils.hasRecord(OrderVipActivityCopy.this, AppConfig.userInfo.uid, "2005")) {
            FollowUtils.deleteRecord(OrderVipActivityCopy.this, AppConfig.userInfo.uid, "2005");
        }
    }

    /**
     * Starts payment for a newly created order. A reply whose id is already in orders is ignored,
     * so a repeated reply cannot start a second payment. channelid picks the path: 1, 2, 4, 5 and
     * 10 go through startPayByType, 14 opens the order's request URL and closes the screen, and
     * other ids start nothing. The order is appended to orders after dispatch, which is where the
     * poll retry and the sms notification look it up.
     */
    private void handleOrderCreated(String info) throws Exception {
        if (!TextUtils.isEmpty(info)) {
            PayOrderBean orderInfo = JsonUtils.parseObject(info, PayOrderBean.class);
            if (orderInfo != null) {
                boolean containOrder = false;
                for (PayOrderBean item : orders) {
                    if (TextUtils.equals(item.id, orderInfo.id)) {
                        containOrder = true;
                    }
                }
                if (!containOrder) {
                    String reportPayFlag = null;
                    switch (orderInfo.channelid) {
                        case "1": // 支付宝支付
                            reportPayFlag = "";
                            startPayByType("alipay", orderInfo);
                            break;
                        case "2": // 微信支付
                            reportPayFlag = "";
                            startPayByType("weixin", orderInfo);
                            break;
                        case "4": // 短信支付
                            reportPayFlag = "";
                            startPayByType("sms", orderInfo);
                            break;
                        case "5":
                            startPayByType("", orderInfo);
                            break;
                        case "10": // QQ钱包支付
                            reportPayFlag = "";
                            startPayByType("qpay", orderInfo);
                            break;
                        case "14": // 打开链接支付
                            openPayUrl(orderInfo);
                            break;
                        default:
                            break;
                    }
                    // A report is sent only for channels that set reportPayFlag, and only once a
                    // direct buy tap has set productName; channels 5 and 14 leave the flag null.
                    if (reportPayFlag != null && productName != null) {
                        EventReporter.report(this, "", null, orderInfo.orderid, productName, reportPayFlag);
                    }

                    orders.add(orderInfo);
                }
            }
        }
    }

    /**
     * 代码发起支付处理函数
     *
     * @param channelId 支付方式
     * @param orderInfo 订单信息
     */
    private void startPayByType(String channelId, final PayOrderBean orderInfo) {
        // Each channel callback reports status 1 on success, 2 on failure and 3 on cancel through
        // reportPayStatus. A success resets queryCount before the first poll, so each payment gets
        // its own budget of 10 repeats.
        switch (channelId) {
            case "alipay":
                new AlipayPay(OrderVipActivityCopy.this, new PayChannel.PayCallback() {
                    @Override
                    public void onSuccess(String s, Object o) {
                        PayResult payResult = (PayResult) o;
                        if (payResult != null) {
                            reportPayStatus("1", orderInfo.id);
                            queryCount = 0;
                            queryOrderStatus(AppConfig.userInfo.uid, orderInfo.id);
                        }
                    }

                    @Override
                    public void onCancel(String s, Object o) {
                        reportPayStatus("3", orderInfo.id);
                        ToastUtils.show(OrderVipActivityCopy.this, getString(R.string.pay_cancle), 2, 0, 0);
                    }

                    @Override
                    public void onFailure(String s, Object o) {
                        reportPayStatus("2", orderInfo.id);
                        MobclickAgent.onEvent(OrderVipActivityCopy.this, "vip_click", getString(R.string.pay_fail) + payType);
                        ToastUtils.show(OrderVipActivityCopy.this, getString(R.string.vip_pay_fail), 2, 0, 0);
                    }
                }).pay(orderInfo);
                break;
            case "weixin":
                new WeixinPay(OrderVipActivityCopy.this, new PayChannel.PayCallback() {
                    @Override
                    public void onSuccess(String s, Object o) {
                        // A weixin success needs the code string 0 and a non-null object; any
                        // other combination does nothing, with no report and no poll.
                        if ("0".equals(s) && o != null) {
                            reportPayStatus("1", orderInfo.id);
                            LogUtils.debug("", "");
                            queryCount = 0;
                            queryOrderStatus(AppConfig.userInfo.uid, orderInfo.id);
                        }
                    }

                    @Override
                    public void onCancel(String s, Object o) {
                        reportPayStatus("3", orderInfo.id);
                        ToastUtils.show(OrderVipActivityCopy.this, getString(R.string.pay_cancle), 2, 0, 0);
                    }

                    @Override
                    public void onFailure(String s, Object o) {
                        reportPayStatus("2", orderInfo.id);
                        MobclickAgent.onEvent(OrderVipActivityCopy.this, "vip_click", getString(R.string.pay_fail) + payType);
                        ToastUtils.show(OrderVipActivityCopy.this, getString(R.string.vip_pay_fail), 2, 0, 0);
                    }
                }).pay(orderInfo);
                break;
            case "sms":
                // SmsPay takes the point id and the name of selectedItem, which the buy tap stored
                // before the phone flow began.
                PayChannel smsPay = new SmsPay(this, selectedItem.pointId, selectedItem.name, 0, new PayChannel.PayCallback() {
                    @Override
                    public void onSuccess(String s, Object o) {
                        reportPayStatus("1", orderInfo.id);
                        queryCount = 0;
                        queryOrderStatus(AppConfig.userInfo.uid, orderInfo.id);
                    }

                    @Override
                    public void onCancel(String s, Object o) {
                        reportPayStatus("3", orderInfo.id);
                        ToastUtils.show(OrderVipActivityCopy.this, getString(R.string.pay_cancle), 2, 0, 0);
                    }

                    @Override
                    public void onFailure(String s, Object o) {
                        // An sms failure still resets queryCount and polls, so the server status
                        // decides the outcome, and the failure path of the poll can notify the
                        // server through submitPayOrder.
                        reportPayStatus("2", orderInfo.id);
                        queryCount = 0;
                        queryOrderStatus(AppConfig.userInfo.uid, orderInfo.id);
                    }
                });
                // The number found by the phone flow is put on the order object before pay, so the
                // order SmsPay receives carries the same number that was sent as mobile.
                orderInfo.phoneNumber = phoneNumber;
                smsPay.pay(orderInfo);
                break;
            case "rdo":
                openRdoPayWeb(orderInfo);
                break;
            case "qpay":
                // qpay goes through PayCallbackHolder and uses the same success test as weixin:
                // code 0 and a non-null object.
                PayCallbackHolder holder = new PayCallbackHolder(OrderVipActivityCopy.this, new PayChannel.PayCallback() {
                    @Override
                    public void onSuccess(String s, Object o) {
                        if ("0".equals(s) && o != null) {
                            reportPayStatus("1", orderInfo.id);
                            queryCount = 0;
                            queryOrderStatus(AppConfig.userInfo.uid, orderInfo.id);
                        }
                    }

                    @Override
                    public void onCancel(String s, Object o) {
                        reportPayStatus("3", orderInfo.id);
                        ToastUtils.show(OrderVipActivityCopy.this, getString(R.string.pay_cancle), 2, 0, 0);
                    }

                    @Override
                    public void onFailure(String s, Object o) {
                        reportPayStatus("2", orderInfo.id);
                        ToastUtils.show(OrderVipActivityCopy.this, getString(R.string.vip_pay_fail), 2, 0, 0);
                    }
                });
                holder.pay(orderInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Hands the order's request string to whichever app handles it as a VIEW URI, then closes this
     * screen. A return to the app comes through the comicislandautopay link that parseIntent
     * reads.
     */
    public void openPayUrl(PayOrderBean orderInfo) {
        Uri uri = Uri.parse(orderInfo.request);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
        finish();
    }

    /**
     * Status values used by the callers: 1 for success, 2 for failure, 3 for cancel.
     */
    public void reportPayStatus(String status, String payOrderId) {
        EventReporter.report(this, "", null, status, payOrderId);
    }

    /**
     * 打开支付合作页面
     *
     * @param orderInfo 订单信息
     */
    public void openRdoPayWeb(PayOrderBean orderInfo) {
        // A null order starts nothing; otherwise the url goes under TAG and the request body under
        // DATA, along with the order id and the current payType label.
        if (orderInfo != null) {
            Intent intent = new Intent(this, RdoPayWebActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TAG", orderInfo.url);
            intent.putExtra("DATA", orderInfo.request);
            intent.putExtra("orderNo", orderInfo.id);
            intent.putExtra("payType", payType);
            startActivity(intent);
        }
    }

    /**
     * 轮询。每隔 500 毫秒轮询一下。如果返回成功 或 失败 直接停止轮询
     *
     * @param userId  当前用户ID
     * @param orderId 轮询的订单
     */
    private void queryOrderStatus(String userId, String orderId) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            return;
        }
        // An empty user or order id skips the request. Since no reply then reaches handlePayQuery,
        // polling stops silently at that point.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(orderId)) {
            return;
        }
        JSONObject params = buildDeepLinkParams();
        try {
            params.put("userid", userId);
            params.put("depositid", orderId);
            params.put("status", "2");
            sendRequest(AppConfig.PAY_STATUS_URL, params.toString(), true, REQUEST_PAY_STATUS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the tab strip and every product list from one reply. Each SKU group adds its
     * channel.Type as a tab once, accepting types 1 to 4, 6 and 7, and adds its products to the
     * list chosen by channel.Id. Alipay groups place their auto-renew rows before their normal
     * rows, after the deep-linked product is removed. The lists are only appended to; loadVipInfo
     * sends this request once, from onCreate.
     */
    private void handleProductList(String info) throws Exception {
        if (!TextUtils.isEmpty(info)) {
            List<ProductSkuBean> productSkuBeans = JsonUtils.parseList(info, new TypeToken<ArrayList<ProductSkuBean>>() {
            }.getType());
            if (productSkuBeans != null && !productSkuBeans.isEmpty()) {
                List<PayTypeItem> types = new ArrayList<>();
                for (int i = 0, size = productSkuBeans.size(); i < size; i++) {
                    PayTypeItem payTypeItem = new PayTypeItem(productSkuBeans.get(i).channel.Type);
                    boolean contained = false;
                    for (int j = 0, typeSize = types.size(); j < typeSize; j++) {
                        if (types.get(j).type.equals(payTypeItem.type)) {
                            contained = true;
                            break;
                        }
                    }
                    if (!contained) {
                        if (payTypeItem.type.equals("1") || payTypeItem.type.equals("2") || payTypeItem.type.equals("3") || payTypeItem.type.equals("4")) {
                            types.add(payTypeItem);
                        } else if (payTypeItem.type.equals("6") || payTypeItem.type.equals("7")) {
                            types.add(payTypeItem);
                        }
                    }
                    List<ProductsBean> productsBeans = productSkuBeans.get(i).products;
                    // agreementproduct may be absent, giving a null channel id and a null list.
                    // removeSkippedProducts returns null unchanged, and buildAutoItems turns null
                    // into an empty list.
                    String channelId = (productSkuBeans.get(i).agreementproduct == null ? null : productSkuBeans.get(i).agreementproduct.channelid);
                    List<ProductsBean> agreementPay = productSkuBeans.get(i).agreementproduct == null ? null :
                            productSkuBeans.get(i).agreementproduct.productinfo;
                    agreementPay = removeSkippedProducts(agreementPay, channelId, this.channelId, this.productId);
                    // Groups are sorted by channel.Id, not by channel.Type. Only ids 1, 2, 4, 5, 9
                    // and 10 keep their products, and id 9 rows get prices scaled by 100 in
                    // buildItems.
                    switch (productSkuBeans.get(i).channel.Id) {
                        case "1":
                            alipayItems.addAll(buildAutoItems(agreementPay, channelId, false));
                            alipayItems.addAll(buildItems(productsBeans, "1"));
                            break;
                        case "2":
                            weixinItems.addAll(buildItems(productsBeans, "2"));
                            break;
                        case "5":
                            unionItems.addAll(buildItems(productsBeans, "5"));
                            break;
                        case "10":
                            qqItems.addAll(buildItems(productsBeans, "10"));
                            break;
                        case "9":
                            daodanItems.addAll(buildItems(productsBeans, "9"));
                            break;
                        case "4":
                            smsItems.addAll(buildItems(productsBeans, "4"));
                            break;
                        default:
                            break;
                    }
                }
                // The first accepted type is highlighted; the list shown under it is chosen
                // separately below.
                types.get(0).selected = true;
                payTypes.addAll(types);
                payTypeAdapter.notifyDataSetChanged();
                // Tab type 4 shows the sms rows followed by the union rows. A union row that
                // shares a product id with an sms row is removed below, and handlePhoneCarrier
                // later decides whether such a product is ordered on channel 5.
                combinedItems.addAll(smsItems);
                combinedItems.addAll(unionItems);
                // j counts removals so far, because each removal shifts the later union rows one
                // place left. Example: sms ids [A, B] and union ids [A, C, B] give [A, B, A, C,
                // B]. Matching A removes index 2 + 0 - 0 = 2 and j becomes 1; matching B removes
                // index 2 + 2 - 1 = 3, leaving [A, B, C].
                int j = 0;
                for (int smsIt = 0; smsIt < smsItems.size(); smsIt++) {
                    for (int unionIt = 0; unionIt < unionItems.size(); unionIt++) {
                        ProductItem unionItem = unionItems.get(unionIt);
                        if (smsItems.get(smsIt).productId.equals(unionItem.productId)) {
                            combinedItems.remove(smsItems.size() + unionIt - j);
                            j++;
                        }
                    }
                }
                // The first list shown follows the first group's channel.Type, using the same
                // type-to-list mapping as the tab click handler.
                switch (productSkuBeans.get(0).channel.Type) {
                    case "1":
                        vipAdapter.setList(alipayItems);
                        break;
                    case "2":
                        vipAdapter.setList(weixinItems);
                        break;
                    case "4":
                        vipAdapter.setList(combinedItems);
                        break;
                    case "6":
                        vipAdapter.setList(daodanItems);
                        break;
                    case "7":
                        vipAdapter.setList(qqItems);
                        break;
                    default:
                        break;
                }
                vipAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Turns each product into a row. Quantities of SKUs of type 2 or 3 add up to one total, while
     * a type 4 SKU sets a second count, with the last such SKU winning. SKUs (2,100), (3,50),
     * (4,7) give giftCount 150 and bonusCount 7; only (4,7) gives giftCount 7. addonName is the
     * name of the last non-null AddSKUs entry. A non-numeric Quantity or Price throws
     * NumberFormatException, which ends the whole product-list handling.
     */
    private List<ProductItem> buildItems(List<ProductsBean> products, String channelId) {
        List<ProductItem> items = new ArrayList<>();
        for (int i = 0; i < products.size(); i++) {
            ProductItem item = new ProductItem();
            item.productId = products.get(i).Id;
            item.channelId = channelId;
            item.pointId = products.get(i).PointId;
            item.name = products.get(i).Name;
            item.tag = products.get(i).Label;
            String giftText1 = "";
            String giftText2 = "";
            String addonName = "";
            int daodanCount = 0;
            for (int j = 0; j < products.get(i).SKUs.size(); j++) {
                if (products.get(i).SKUs.get(j).Type.equals("2") || products.get(i).SKUs.get(j).Type.equals("3")) {
                    daodanCount = daodanCount + Integer.parseInt(products.get(i).SKUs.get(j).Quantity);
                } else if (products.get(i).SKUs.get(j).Type.equals("4")) {
                    giftText2 = Integer.parseInt(products.get(i).SKUs.get(j).Quantity) + "";
                }
            }
            if (daodanCount != 0) {
                giftText1 = daodanCount + "";
            }

            ProductsBean info = products.get(i);
            if (info != null && info.AddSKUs != null) {
                for (int j = 0; j < info.AddSKUs.size(); j++) {
                    if (info.AddSKUs.get(j) != null) {
                        addonName = info.AddSKUs.get(j).Name;
                    }
                }
            }

            if (daodanCount != 0 && !TextUtils.isEmpty(giftText2)) {
                item.giftCount = giftText1;
                item.bonusCount = giftText2;
            } else if (daodanCount != 0) {
                item.giftCount = giftText1;
            } else if (!TextUtils.isEmpty(giftText2)) {
                item.giftCount = giftText2;
            }
            item.addonName = addonName;

            // The fraction is dropped before any arithmetic, because the cast binds tighter than
            // the multiplication. Price 12.5 and Discount 2.0 give originalPrice 1200 and price
            // 1000 for channel 9, and 12 and 10 for any other channel.
            if (channelId.equals("9")) {
                item.originalPrice = ((int) Float.parseFloat(products.get(i).Price) * 100) + "";
                item.price = ((((int) Float.parseFloat(products.get(i).Price)) - ((int) Float.parseFloat(products.get(i).Discount))) * 100) + "";
            } else {
                item.originalPrice = ((int) Float.parseFloat(products.get(i).Price)) + "";
                item.price = (((int) Float.parseFloat(products.get(i).Price)) - ((int) Float.parseFloat(products.get(i).Discount))) + "";
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Builds rows the same way as buildItems, with these differences: rows are marked autoRenew so
     * the adapter shows the auto-buy tip, channelId is the agreement's id, no tag is set, and
     * isFen selects the prices scaled by 100. The only caller passes false. A null or empty list
     * gives an empty result.
     */
    private List<ProductItem> buildAutoItems(List<ProductsBean> products, String channelId, boolean isFen) {
        List<ProductItem> items = new ArrayList<>();
        if (products == null || products.size() == 0) {
            return items;
        }
        for (int i = 0; i < products.size(); i++) {
            ProductsBean product = products.get(i);
            ProductItem item = new ProductItem();
            item.productId = product.Id;
            item.channelId = channelId;
            item.pointId = product.PointId;
            item.name = product.Name;
            item.autoRenew = true;
            String giftText1 = "";
            String giftText2 = "";
            String addonName = "";
            int daodanCount = 0;
            for (int j = 0; j < products.get(i).SKUs.size(); j++) {
                if (products.get(i).SKUs.get(j).Type.equals("2") || products.get(i).SKUs.get(j).Type.equals("3")) {
                    daodanCount = daodanCount + Integer.parseInt(products.get(i).SKUs.get(j).Quantity);
                } else if (products.get(i).SKUs.get(j).Type.equals("4")) {
                    giftText2 = Integer.parseInt(products.get(i).SKUs.get(j).Quantity) + "";
                }
            }


            ProductsBean info = product;
            if (info != null && info.AddSKUs != null) {
                for (int j = 0; j < info.AddSKUs.size(); j++) {
                    if (info.AddSKUs.get(j) != null) {
                        addonName = info.AddSKUs.get(j).Name;
                    }
                }
            }

            if (daodanCount != 0) {
                giftText1 = daodanCount + "";
            }

            if (daodanCount != 0 && !TextUtils.isEmpty(giftText2)) {
                item.giftCount = giftText1;
                item.bonusCount = giftText2;
            } else if (daodanCount != 0) {
                item.giftCount = giftText1;
            } else if (!TextUtils.isEmpty(giftText2)) {
                item.giftCount = giftText2;
            }
            item.addonName = addonName;

            if (isFen) {
                item.originalPrice = ((int) Float.parseFloat(products.get(i).Price) * 100) + "";
                item.price = ((((int) Float.parseFloat(products.get(i).Price)) - ((int) Float.parseFloat(products.get(i).Discount))) * 100) + "";
            } else {
                item.originalPrice = ((int) Float.parseFloat(products.get(i).Price)) + "";
                item.price = (((int) Float.parseFloat(products.get(i).Price)) - ((int) Float.parseFloat(products.get(i).Discount))) + "";
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Only channel 14 gets a return link. With product 7 the link is the prefix followed by
     * params=channelid_14_productid_7. Any other channel gets null, which submitOrder leaves out
     * of the request.
     */
    private String buildDeepLink(String channelId, String productId) {
        String deepLink = null;
        if (TextUtils.equals(DEEP_LINK_CHANNEL_ID, channelId)) {
            deepLink = SCHEME_PREFIX + "params=channelid_" + channelId + "_productid_" + productId;
        }
        return deepLink;
    }

    /**
     * Removes, in place, products whose Id equals the deep-linked product, but only when the
     * list's channel id equals the deep-linked channel. With deep link 14/7 and a channel 14
     * agreement list holding ids 7 and 8, only 8 remains. Without both deep-link values, or with a
     * null list, the list comes back untouched. The result is the same list object that was passed
     * in.
     */
    private List<ProductsBean> removeSkippedProducts(List<ProductsBean> products, String channelId,
                                                     String skippedChannelId, String skippedProductId) {
        if (TextUtils.isEmpty(skippedChannelId) || TextUtils.isEmpty(skippedProductId) || products == null) { // 直接返回产品信息
            return products;
        }

        for (Iterator<ProductsBean> iterator = products.iterator(); iterator.hasNext(); ) {
            ProductsBean item = iterator.next();
            if (TextUtils.equals(channelId, skippedChannelId) && TextUtils.equals(item.Id, skippedProductId)) {
                iterator.remove();
            }
        }
        return products;
    }

    /**
     * Orders a channel 9 product through its own endpoint. The reply comes back under
     * REQUEST_CANCEL, and handleOrderStatus reads its status. Without network nothing is sent.
     */
    private void submitDaodanOrder(String productId) {
        if (CommonUtils.isNetworkAvailable(OrderVipActivityCopy.this)) {
            JSONObject params = buildDeepLinkParams();
            try {
                params.put("userid", AppConfig.userInfo.uid);
                params.put("productid", productId);
                sendRequest(AppConfig.DAODAN_PAY_URL, params.toString(), true, REQUEST_CANCEL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the device gives no number, SMSActivity opens, and the flow resumes only when it posts
     * a PhoneNumberBean to onEventMainThread.
     */
    public void requestPhoneNumber() { // 取手机号，没有则跳转输入页面
        String phoneNum = DeviceUtils.getPhoneNumber(this);
        if (TextUtils.isEmpty(phoneNum)) {
            Intent intent = new Intent(this, SMSActivity.class);
            startActivity(intent);
        } else {
            phoneNumber = phoneNum;
            queryPhoneInfo(phoneNum);
        }
    }

    /**
     * EventBus delivers this on the main thread. Only beans flagged sms_input_phone_number with a
     * non-empty number restart the lookup; other PhoneNumberBean posts are ignored.
     */
    public void onEventMainThread(PhoneNumberBean phoneNumberBean) {
        if (phoneNumberBean != null && !TextUtils.isEmpty(phoneNumberBean.phoneNumber) && "sms_input_phone_number".equals(phoneNumberBean.flag)) {
            phoneNumber = phoneNumberBean.phoneNumber;
            queryPhoneInfo(phoneNumberBean.phoneNumber);
        }
    }

    /**
     * Looks up the carrier by appending the number to PHONE_INFO_URL, and does nothing for an
     * empty number. The body is cut at its first brace, dropping any text before the JSON object.
     * A body with no brace makes substring throw, and that case, any other parse failure and an
     * empty body all fall back to a channel 4 order. Activity state is used only inside
     * runOnUiThread.
     */
    public void queryPhoneInfo(String phoneNum) { // 发送 http 请求，查询手机归属地信息
        if (!TextUtils.isEmpty(phoneNum)) {
            if (CommonUtils.isNetworkAvailable(this)) {
                HttpUtils.get(AppConfig.PHONE_INFO_URL + "" + phoneNum, new HttpUtils.HttpCallback() {
                    @Override
                    public void onResult(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                String responseInfo = response.substring(response.indexOf("{"));
                                phoneInfo = JsonUtils.parseObject(responseInfo, PhoneNumberInfoBean.class);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handlePhoneCarrier();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        submitOrder("4", selectedItem.productId, phoneNumber, null);
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    submitOrder("4", selectedItem.productId, phoneNumber, null);
                                }
                            });
                        }
                    }
                });
            } else {
                ToastUtils.showTip(OrderVipActivityCopy.this, getString(R.string.netWrong), 2, 0, 0);
            }
        }
    }

    /**
     * Chooses the order channel. A number goes to channel 5 only when its carrier name equals the
     * china_mobile string, its province is in rdoProvinces, and the selected product id is among
     * the union rows. Every other case, including a failed or missing lookup, orders on channel 4.
     */
    public void handlePhoneCarrier() {
        if (phoneInfo != null && TextUtils.equals(phoneInfo.catName, getString(R.string.china_mobile))) {
            boolean isSupported = false;
            for (int i = 0; i < rdoProvinces.length; i++) {
                if (phoneInfo.province.equals(rdoProvinces[i])) {
                    isSupported = true;
                    break;
                }
            }
            boolean move2uninicom = false;
            if (isSupported) {
                for (int i = 0; i < unionItems.size(); i++) {
                    if (selectedItem.productId.equals(unionItems.get(i).productId)) {
                        move2uninicom = true;
                        submitOrder("5", selectedItem.productId, phoneNumber, null);
                        break;
                    }
                }
            }

            if (!move2uninicom) {
                submitOrder("4", selectedItem.productId, phoneNumber, null);
            }
        } else {
            submitOrder("4", selectedItem.productId, phoneNumber, null);
        }
    }

    /**
     * Creates an order whose reply reaches handleOrderCreated under REQUEST_PAY. mobile is added
     * only for a non-empty number, and a null payBackUrl leaves returnurl out, because
     * JSONObject.put with a null value removes the key. The user IP and uuid go with every order.
     * Without network or user info, nothing is sent.
     */
    private void submitOrder(String channelId, String productId, String phoneNumber, String payBackUrl) { // 提交扣费请求
        if (!CommonUtils.isNetworkAvailable(this)) return;
        if (AppConfig.userInfo == null) return;
        JSONObject params = buildDeepLinkParams();
        try {
            params.put("userid", AppConfig.userInfo.uid);
            params.put("channelid", channelId);
            params.put("productid", productId);
            params.put("returnurl", payBackUrl);
            if (!TextUtils.isEmpty(phoneNumber)) {
                params.put("mobile", phoneNumber);
            }

            params.put("userip", DeviceUtils.getIpAddress(OrderVipActivityCopy.this));
            params.put("uuid", DeviceUtils.getUuid(OrderVipActivityCopy.this));
            sendRequest(AppConfig.CREATE_ORDER_URL, params.toString(), true, REQUEST_PAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Umeng session tracking is paired between onResume and onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(OrderVipActivityCopy.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(OrderVipActivityCopy.this);
    }


    /**
     * Unregisters from EventBus to match the registration in onCreate, so phone number events stop
     * reaching this screen once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The back button and the cancel view both close the screen, reporting RESULT_OK only after a
     * successful poll; the cancel view also logs an analytics event.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (paySuccess) {
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;
            case R.id.cancle:
                MobclickAgent.onEvent(OrderVipActivityCopy.this, "vip_center", getString(R.string.cancle));
                if (paySuccess) {
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The back key follows the same result rule as the back button and consumes the event; other
     * keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (paySuccess) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the screen with the entry flag that onCreate reports and the isVip flag that picks
     * the title.
     */
    public static void launch(Context context, String orderFlag, boolean isVip) {
        Intent intent = new Intent(context, OrderVipActivityCopy.class);
        intent.putExtra(ORDER_FLAG_KEY, orderFlag);
        intent.putExtra("isVip", isVip);
        context.startActivity(intent);
    }

    /**
     * Adapter for the payment-type strip. It shares the payTypes list with the activity and maps
     * each type code to a label and an icon.
     */
    class PayTypeAdapter extends RecyclerView.Adapter<PayTypeAdapter.PayTypeViewHolder> {
        private List<PayTypeItem> items;

        public PayTypeAdapter(List<PayTypeItem> list) {
            this.items = list;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public PayTypeViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View itemView = LayoutInflater.from(OrderVipActivityCopy.this).inflate(R.layout.item_pay_type, parent, false);

            PayTypeViewHolder viewHolder = new PayTypeViewHolder(itemView);
            viewHolder.icon = (ImageView) itemView.findViewById(R.id.icon);
            viewHolder.label = (TextView) itemView.findViewById(R.id.text);
            viewHolder.layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            return viewHolder;
        }

        /**
         * Selected tabs get the vip_days_progress background and the others vip_days_normal, so a
         * full refresh after a tap moves the highlight.
         */
        @Override
        public void onBindViewHolder(PayTypeViewHolder payTypeViewHolder, final int position) {
            final PayTypeItem item = items.get(position);
            switch (item.type) {
                case "1":
                    payTypeViewHolder.label.setText(getString(R.string.pay_type_zfb));
                    payTypeViewHolder.icon.setBackgroundResource(R.drawable.pay_type_zhifubao);
                    break;
                case "2":
                    payTypeViewHolder.label.setText(getString(R.string.pay_type_wechat));
                    payTypeViewHolder.icon.setBackgroundResource(R.drawable.pay_type_wechat);
                    break;
                case "4":
                    payTypeViewHolder.label.setText(getString(R.string.pay_type_message));
                    payTypeViewHolder.icon.setBackgroundResource(R.drawable.pay_type_message);
                    break;
                case "6":
                    payTypeViewHolder.label.setText(getString(R.string.pay_type_daodan));
                    payTypeViewHolder.icon.setBackgroundResource(R.drawable.pay_type_daodan);
                    break;
                case "7":
                    payTypeViewHolder.label.setText(getString(R.string.pay_type_qq));
                    payTypeViewHolder.icon.setBackgroundResource(R.drawable.pay_type_qq);
                    break;
                default:
                    break;
            }
            if (item.selected) {
                payTypeViewHolder.layout.setBackgroundResource(R.drawable.vip_days_progress);
            } else {
                payTypeViewHolder.layout.setBackgroundResource(R.drawable.vip_days_normal);
            }

            // A tap makes this tab the only selected one and swaps the product list to that type's
            // rows, using the mapping handleProductList uses. Both adapters are then refreshed, so
            // the old tab's background resets.
            payTypeViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < items.size(); i++) {
                        if (i == position) {
                            items.get(i).selected = true;
                        } else {
                            items.get(i).selected = false;
                        }
                    }
                    switch (item.type) {
                        case "1":
                            vipAdapter.setList(alipayItems);
                            break;
                        case "2":
                            vipAdapter.setList(weixinItems);
                            break;
                        case "4":
                            vipAdapter.setList(combinedItems);
                            break;
                        case "6":
                            vipAdapter.setList(daodanItems);
                            break;
                        case "7":
                            vipAdapter.setList(qqItems);
                            break;
                        default:
                            break;
                    }
                    vipAdapter.notifyDataSetChanged();
                    payTypeAdapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * Holder whose views are looked up once, in onCreateViewHolder, and reused on each bind.
         */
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
     * Renders one product row and turns its price view into the buy button; rows come from
     * whichever list setList last received.
     */
    class ProductAdapter extends BaseListAdapter<ProductItem> {

        @Override
        public int getContentView() {
            return R.layout.item_recharge_vip;
        }

        @Override
        public void initView(View itemView, int position, ViewGroup root) {
            TextView nameView = (TextView) getView(itemView, R.id.text1);
            TextView autoView = (TextView) getView(itemView, R.id.vipBuyTip);
            ImageView tag_img = (ImageView) getView(itemView, R.id.img_tag);
            TextView tag_text = (TextView) getView(itemView, R.id.text_tag);
            TextView giftView = (TextView) getView(itemView, R.id.text2);
            TextView priceNormalView = (TextView) getView(itemView, R.id.text3);
            TextView priceView = (TextView) getView(itemView, R.id.price);
            try {
                final ProductItem item = getItem(position);
                nameView.setText(item.name);
                // Only agreement rows from buildAutoItems have autoRenew set, so only they show
                // the auto-buy tip; GONE removes its space on other rows.
                autoView.setVisibility(item.autoRenew ? View.VISIBLE : View.GONE);
                if (item.autoRenew) {
                    autoView.setText(autoView.getContext().getResources().getString(R.string.auto_buy_monthVip));
                }

                // Counts are joined as giftCount,bonusCount when both are set, for example 150,7,
                // and the add-on name is appended directly after them.
                String giftCount = "";
                if (!(TextUtils.isEmpty(item.giftCount) || TextUtils.isEmpty(item.bonusCount))) {
                    giftCount = giftCount + item.giftCount + "," + item.bonusCount;
                } else if (!TextUtils.isEmpty(item.giftCount)) {
                    giftCount = giftCount + item.giftCount;
                } else if (!TextUtils.isEmpty(item.bonusCount)) {
                    giftCount = giftCount + item.bonusCount;
                }
                String addonCount = giftCount;
                if (!StringUtil.isEmpty(item.addonName)) {
                    addonCount = addonCount + item.addonName;
                }
                giftView.setText(addonCount);

                // Rows without a tag hide the tag image and text with INVISIBLE, which keeps their
                // space in the layout.
                tag_img.setVisibility(TextUtils.isEmpty(item.tag) ? View.INVISIBLE : View.VISIBLE);
                if (!TextUtils.isEmpty(item.tag)) {
                    tag_img.setImageResource("".equals(String.valueOf(item.tag.charAt(0))) ? R.drawable.img_shouchong : R.drawable.img_xianshi);
                }

                tag_text.setVisibility(TextUtils.isEmpty(item.tag) ? View.INVISIBLE : View.VISIBLE);

                tag_text.setText(TextUtils.isEmpty(item.tag) ? "" : item.tag);
                // With zero discount the two price strings match and the struck-through original
                // price is hidden; otherwise it is shown with the strike-through flag.
                if (item.originalPrice.equals(item.price)) {
                    priceNormalView.setVisibility(View.GONE);
                } else {
                    priceNormalView.setVisibility(View.VISIBLE);
                    priceNormalView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    priceNormalView.setText(item.originalPrice);
                }
                priceView.setText(item.price);
                // Sets payType first. For channels 14, 2 and 10, a missing app stops the tap with
                // a tip before selectedItem changes. Channels 4 and 5 then start the phone flow,
                // channel 9 asks for confirmation, and all others submit at once with the device
                // number and, for channel 14 only, the return link.
                priceView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (item.channelId.equals("1")) {
                            payType = "alipay";
                        } else if (DEEP_LINK_CHANNEL_ID.equals(item.channelId)) {
                            payType = "alipay";
                            if (!AppInstallUtils.isAlipayInstalled(getApplicationContext())) {
                                ToastUtils.showTip(getApplicationContext(), R.string.install_alipay);
                                return;
                            }
                        } else if (item.channelId.equals("2")) {
                            payType = "weixin";
                            if (!AppInstallUtils.isWeixinInstalled(getApplicationContext())) {
                                ToastUtils.showTip(getApplicationContext(), R.string.install_weixin_pay);
                                return;
                            }
                        } else if (item.channelId.equals("4")) {
                            payType = "sms";
                        } else if (item.channelId.equals("5")) {
                            payType = "";
                        } else if (item.channelId.equals("10")) {
                            payType = "qpay";
                            if (!AppInstallUtils.isQQInstalled(getApplicationContext())) {
                                ToastUtils.showTip(getApplicationContext(), R.string.install_qqpay);
                                return;
                            }
                        }

                        // Stored before any branch, because the phone flow and SmsPay read it
                        // later, after asynchronous steps.
                        selectedItem = item;

                        if (item.channelId.equals("4") || item.channelId.equals("5")) {
                            requestPhoneNumber();
                        } else if (item.channelId.equals("9")) {
                            // Confirming submits the channel 9 order and dismisses the dialog
                            // through the sureDialog field.
                            sureDialog = new CommonDialog(OrderVipActivityCopy.this, getString(R.string.daodan_pay_sure), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    submitDaodanOrder(item.productId);
                                    sureDialog.dismiss();
                                }
                            });
                            sureDialog.show();
                        } else {
                            // productName is set only here, so the report in handleOrderCreated
                            // uses the name from the last direct buy.
                            productName = item.name;
                            String payBackUrl = buildDeepLink(item.channelId, item.productId);
                            submitOrder(item.channelId, item.productId, DeviceUtils.getPhoneNumber(OrderVipActivityCopy.this), payBackUrl);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One product row. giftCount and bonusCount hold decimal counts from the row builders, price
     * and originalPrice are whole-number strings, and autoRenew marks agreement rows.
     */
    class ProductItem {
        public String channelId;
        public String productId;
        public String name;
        public String bonusCount;
        public String giftCount;
        public String price;
        public String originalPrice;
        public String addonName;

        public boolean autoRenew;
        public String pointId;
        public String tag;
    }

    /**
     * One tab: type is the channel.Type code, and selected chooses the tab background.
     */
    class PayTypeItem {
        public String type;
        public boolean selected = false;

        public PayTypeItem(String type) {
            this.type = type;
        }
    }

    // 字段名与 JSON 键对应
    class RdoConfig {
        /**
         * parseDiscountConfig compares a with 1, and when they match, b replaces rdoProvinces.
         */
        public int a;
        public String[] b;
    }
}
