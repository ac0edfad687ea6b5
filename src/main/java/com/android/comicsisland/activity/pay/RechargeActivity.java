/*
 * Runs a recharge screen: it fetches a product catalogue and a config entry, groups products into
 * per-channel lists behind a row of payment-method tabs, and turns a product tap into a charge
 * request whose server order is handed to a channel-specific payment class. Responses from
 * postRequest come back through onResponse, which uses the request flag to route catalogue data to
 * parseProducts, new orders to addOrder and status replies to checkPayStatus. After a payment
 * callback reports success, the order status is polled every 500 ms until it succeeds or more than
 * ten replies have been seen. Phone-billed products (channels 4 and 5) first need a phone number,
 * taken from the device or from SMSActivity over EventBus, and a carrier lookup that picks one of
 * the two channels. The state shared across these steps is selectedItem, payOrders, pollCount,
 * payType and phoneNumber.
 */
package com.android.comicsisland.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.android.comicsisland.pay.PayChannel;
import com.android.comicsisland.pay.PayCallbackHolder;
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
import com.android.comicsisland.utils.NumberParseUtil;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.MyListView;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.peltario.txtreaderlib.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 到单充值页
 */
@NBSInstrumented
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;//返回按钮
    private RecyclerView payTypeList;
    private PayTypeAdapter payTypeAdapter;
    /**
     * Request flags handed to postRequest and matched again in onResponse to tell the replies
     * apart.
     */
    private final int REQUEST_PRODUCTS = 100; // 获取商品列表
    private final int REQUEST_CHARGE = 101; // 支付上单请求
    private final int REQUEST_ORDER_STATUS = 106;//查询订单状态
    /**
     * Count of status replies for the current payment; each payment callback resets it to 0 and
     * checkPayStatus gives up once it passes 10.
     */
    private int pollCount = 0; // 轮询次数
    /**
     * Set by onItemClicked from the tapped item's channel and appended to analytics event labels
     * and to the extras passed to RdoPayWebActivity.
     */
    private String payType = "";// 支付类型
    /**
     * The same list object is given to PayTypeAdapter in initViews, so parseProducts fills it in
     * place and then only has to notify the adapter.
     */
    private List<PayType> payTypes = new ArrayList<PayType>();// 支付类型集合
    /**
     * Per-channel product lists filled by parseProducts from channel.Id; the tab adapter swaps one
     * of them into productAdapter when a tab is selected.
     */
    private List<RechargeItem> alipayItems = new ArrayList<RechargeItem>(); // 支付宝充值项
    private ProductAdapter productAdapter;
    private List<RechargeItem> weixinItems = new ArrayList<RechargeItem>(); // 微信充值项
    /**
     * smsItems followed by the telecomItems whose productId does not already appear in smsItems;
     * this is the list shown under the phone-bill tab.
     */
    private List<RechargeItem> combinedItems = new ArrayList<RechargeItem>(); // 话费充值项
    private List<RechargeItem> smsItems = new ArrayList<RechargeItem>(); // 短代充值项
    /**
     * Products of channel 5; pickChannel only uses that channel when the selected product's id is
     * also in this list.
     */
    private List<RechargeItem> telecomItems = new ArrayList<RechargeItem>();
    private List<RechargeItem> qqItems = new ArrayList<RechargeItem>(); // qq 钱包充值项
    /**
     * Orders already received from the charge request, used to skip duplicate order ids and to
     * find orders again while polling.
     */
    private List<PayOrderBean> payOrders = new ArrayList<PayOrderBean>();
    /**
     * Item last accepted by onItemClicked; the SMS payment, the phone lookup callbacks and
     * pickChannel read its productId, pointId and quantity, so it must be set before any of them
     * run.
     */
    private RechargeItem selectedItem; // 选中的充值项
    /**
     * Set to the item's quantity text only on the non-phone path of onItemClicked; addOrder
     * reports the order only when this is non-null.
     */
    private String productName;// 商品名称
    private String taskId;//任务ID
    private String phoneNumber = ""; // 用户手机号
    private PhoneNumberInfoBean phoneInfo; // 手机号信息
    /**
     * Provinces taken from the config entry keyed RDOConfig when its status is 1; while the array
     * stays empty, pickChannel never chooses channel 5.
     */
    private String[] supportedProvinces = {}; // 使用到单话费的省份
    private String[] spareValues = {};
    private String[] spareLabels = {};
    private String[] spareCodes = {};
    /**
     * Only set by a status reply with status 3; the back button, the cancel view and the back key
     * turn it into RESULT_OK instead of RESULT_CANCELED.
     */
    private boolean paidSuccess = false; // 已经充值成功

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // EventBus throws when the same subscriber is registered twice, so registration is
        // guarded; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initViews has to run before loadProducts, because parseProducts notifies payTypeAdapter
        // and fills productAdapter, both of which are created there.
        initViews();
        loadConfig();
        loadProducts();
    }

    /**
     * 初始化页面控件
     */
    public void initViews() {
        // An optional tag from the launching Intent (see start and startNewTask) that is reported
        // once when the screen opens.
        String rechargeFlag = getIntent().getStringExtra("rechargeFlag");
        if (!TextUtils.isEmpty(rechargeFlag)) {
            EventReporter.report(this, "", null, rechargeFlag);
        }
        taskId = getIntent().getStringExtra("taskId");
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        payTypeList = (RecyclerView) findViewById(R.id.mRecyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // The payment-method tabs scroll horizontally in one row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        payTypeList.setLayoutManager(manager);
        // The adapter keeps a reference to the payTypes field rather than a copy of it, so later
        // additions to that field show up after notifyDataSetChanged.
        payTypeAdapter = new PayTypeAdapter(payTypes);
        payTypeList.setAdapter(payTypeAdapter);
        MyListView listView = (MyListView) findViewById(R.id.listView);
        listView.setDivider(null);
        productAdapter = new ProductAdapter();
        listView.setAdapter(productAdapter);
    }

    /**
     * 加载商品列表
     */
    private void loadProducts() {
        // Without a network nothing is requested and the screen stays empty, with no retry.
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject data = getRequestParams();
            try {
                // Adds the fixed ismonthly value plus user id and device uuid to the shared
                // request parameters; the reply returns through onResponse with REQUEST_PRODUCTS.
                data.put("ismonthly", "0");
                data.put("userid", AppConfig.userInfo.uid);
                data.put("uuid", DeviceUtils.getUuid(this));
                postRequest(AppConfig.PRODUCTS_URL, data.toString(), true, REQUEST_PRODUCTS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载配置
     */
    private void loadConfig() {
        // The config is loaded only for a user with a uid; a failed request is ignored, leaving
        // supportedProvinces empty.
        if (CommonUtils.isNetworkAvailable(this) && AppConfig.userInfo.uid != null) {
            ApiClient.getConfig(this, new ResponseCallback2(this) {
                @Override
                public void onResponseSuc(String result) {
                    onConfigResponse(result);
                }

                @Override
                public void onResponseFail(Throwable t, String s) {
                }
            });
        }
    }

    /**
     * 网络请求实现
     *
     * @param result -- 网络请求返回字符串
     * @param flag   -- 请求标记
     */
    @Override
    protected void onResponse(String result, int flag) {
        super.onResponse(result, flag);
        // Status replies go to checkPayStatus without the code check below, because that method
        // also counts non-200 replies toward the polling limit.
        if (flag == REQUEST_ORDER_STATUS) {
            checkPayStatus(result);
        } else {
            try {
                // An empty reply is dropped silently; any exception while parsing or handling is
                // swallowed, so a bad catalogue simply leaves the lists empty.
                if (!TextUtils.isEmpty(result)) {
                    // A reply is acted on only with code "200" and a non-empty info field; any
                    // other reply shows its code_msg as a toast, whichever request it answers.
                    if ("200".equals(JsonUtils.getField(result, "code")) && !TextUtils.isEmpty(JsonUtils.getField(result, "info"))) {
                        switch (flag) {
                            case REQUEST_PRODUCTS:
                                parseProducts(JsonUtils.getField(result, "info"));
                                break;
                            case REQUEST_CHARGE:
                                addOrder(JsonUtils.getField(result, "info"));
                                break;
                        }
                    } else {
                        ToastUtils.show(this, JsonUtils.getField(result, "code_msg"));
                    }
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * 获取配置回调
     *
     * @param result
     */
    private void onConfigResponse(String result) {
        try {
            // info holds a list of keyed entries; only the RDOConfig entry changes state here.
            if ("200".equals(JsonUtils.getField(result, "code")) && !TextUtils.isEmpty(JsonUtils.getField(result, "info"))) {
                List<VipDiscountBean> itemList = JsonUtils.parse(JsonUtils.getField(result, "info"), new TypeToken<ArrayList<VipDiscountBean>>() {
                }.getType());
                for (int j = 0; j < itemList.size(); j++) {
                    if (itemList.get(j).key.equals("RDOConfig")) {
                        // The entry's content is itself a JSON string, parsed a second time into
                        // RdoConfig.
                        RdoConfig rdoConfig = JsonUtils.parse(itemList.get(j).content, RdoConfig.class);
                        // A status other than 1 leaves the earlier province list in place, which
                        // is empty unless set before.
                        if (rdoConfig.status == 1) {
                            supportedProvinces = rdoConfig.provinces;
                        }
                    } else if (itemList.get(j).key.equals("EasyPayConfig")) {
                    }
                }
            } else {
                ToastUtils.show(this, JsonUtils.getField(result, "code_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测支付状态
     *
     * @param result
     */
    private void checkPayStatus(String result) {
        try {
            // Incremented before anything else, so even failed or unparsable replies use up one of
            // the polling attempts.
            pollCount++;
            if ("200".equals(JsonUtils.getField(result, "code"))) {
                String info = JsonUtils.getField(result, "info");
                if (!TextUtils.isEmpty(info)) {
                    final String orderId = JsonUtils.getField(info, "");
                    String status = JsonUtils.getField(info, "status");
                    // Status "3" ends polling: it clears the two cached entries, posts
                    // "pay_success" on EventBus for other screens, returns RESULT_OK and closes
                    // this screen.
                    if (TextUtils.equals(status, "3")) {// 充值成功
                        paidSuccess = true;
                        clearPayCache();
                        MobclickAgent.onEvent(RechargeActivity.this, "vip_click", getString(R.string.pay_success) + payType);
                        ToastUtils.show(this, getString(R.string.vip_pay_success), 2, 0, 0);
                        EventBus.getDefault().post("pay_success");
                        setResult(RESULT_OK);
                        finish();
                    } else { // 未付款则继续轮询
                        // With the counter reset to 0 when the payment callback fires, replies 1
                        // to 10 that are not yet successful schedule another query and the 11th
                        // stops polling, so at most 11 queries are answered per payment.
                        if (pollCount > 10) { // 轮询超过10次仍未返回支付成功
                            boolean hasProcessDaodan = false;
                            if (payOrders != null && !payOrders.isEmpty()) {
                                // Only orders with channelid "4" whose id equals orderId are
                                // reported through reportOrder; for every other order nothing is
                                // sent.
                                for (PayOrderBean order : payOrders) {// 只对到单支付上报
                                    boolean isDaodanPay = (order != null && TextUtils.equals(order.channelid, "4"));
                                    if (isDaodanPay && TextUtils.equals(orderId, order.id)) {
                                        isDaodanPay = true;
                                    } else {
                                        isDaodanPay = false;
                                    }
                                    hasProcessDaodan = isDaodanPay;
                                    if (isDaodanPay) {
                                        reportOrder(AppConfig.userInfo.uid, order);
                                    }
                                }
                            }
                            // The generic failure toast appears only when hasProcessDaodan is
                            // false after the loop; otherwise reportOrder shows its own message.
                            if (!hasProcessDaodan) {
                                ToastUtils.show(this, getString(R.string.vip_pay_fail), 2, 0, 0);
                            }
                            MobclickAgent.onEvent(RechargeActivity.this, "vip_click", getString(R.string.pay_fail) + payType);
                        } else {
                            // The next query waits 500 ms and is sent only for an order in
                            // payOrders whose id equals orderId, so a reply for an unknown order
                            // ends polling.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (payOrders != null && !payOrders.isEmpty()) {
                                        for (PayOrderBean order : payOrders) {
                                            if (TextUtils.equals(orderId, order.id)) {
                                                queryOrderStatus(AppConfig.userInfo.uid, order.id);
                                            }
                                        }
                                    }
                                }
                            }, 500);
                        }
                    }
                }
            } else {
                // A non-200 reply schedules no further query, so polling stops here; the failure
                // toast appears only once the counter has passed 10.
                MobclickAgent.onEvent(RechargeActivity.this, "vip_click", getString(R.string.pay_fail) + payType);
                if (pollCount > 10) {
                    ToastUtils.show(this, getString(R.string.vip_pay_fail), 2, 0, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.onEvent(RechargeActivity.this, "vip_click", getString(R.string.pay_fail) + payType);
            if (pollCount > 10) {
                ToastUtils.show(this, getString(R.string.vip_pay_fail), 2, 0, 0);
            }
        }
    }

    /**
     * 上报支付订单
     *
     * @param userId
     * @param order
     */
    public void reportOrder(String userId, PayOrderBean order) {
        // Posts the order to the server and shows its result as a toast: info.description on code
        // "200", code_msg for other codes, and the generic failure text when the request fails.
        ApiClient.postPayOrder(this, userId, order, new ResponseCallback() {

            @Override
            public void onResponseSuc(String response) {
                final String code = JsonUtils.getField(response, "code");
                final String codeMsg = JsonUtils.getField(response, "code_msg");
                if ("200".equals(code)) {
                    String info = JsonUtils.getField(response, "info");
                    String description = JsonUtils.getField(info, "description");
                    ToastUtils.show(RechargeActivity.this, description, 2, 0, 0);
                } else {
                    ToastUtils.show(RechargeActivity.this, codeMsg, 2, 0, 0);
                }
            }

            @Override
            public void onResponseFail(Throwable t, String s) {
                ToastUtils.show(RechargeActivity.this, getString(R.string.vip_pay_fail), 2, 0, 0);
            }

        });
    }

    /**
     * 清理缓存
     */
    public void clearPayCache() {
        // Removes two FollowUtils entries stored under the current uid, checking each one first,
        // after a successful payment.
        if (FollowUtils.has(this, AppConfig.userInfo.uid, "2006")) {
            FollowUtils.remove(this, AppConfig.userInfo.uid, "2006");
        }
        if (FollowUtils.has(this, AppConfig.userInfo.uid, "1005")) {
            FollowUtils.remove(this, AppConfig.userInfo.uid, "1005");
        }
    }

    /**
     * 添加订单
     *
     * @param jsonString -- 服务器返回订单json
     */
    private void addOrder(String jsonString) throws Exception {
        if (!TextUtils.isEmpty(jsonString)) {
            // If parsing yields null, or the JSON is empty, nothing happens and the user sees no
            // response to the tap.
            PayOrderBean order = JsonUtils.parse(jsonString, PayOrderBean.class);
            if (order != null) {
                boolean hasOrder = false;
                // A reply carrying an order id that is already held is ignored, so the same order
                // never starts a second payment.
                for (PayOrderBean bean : payOrders) {
                    if (TextUtils.equals(bean.id, order.id)) {
                        hasOrder = true;
                    }
                }
                if (!hasOrder) {
                    String channelName = null;
                    // Maps the server's channel id to a startPay key; channelName stays null for
                    // channel 5 and for unknown ids, so those orders are not reported below.
                    switch (order.channelid) {
                        case "1":
                            channelName = "";
                            startPay("alipay", order);
                            break;
                        case "2":
                            channelName = "";
                            startPay("weixin", order);
                            break;
                        case "4":
                            channelName = "";
                            startPay("sms", order);
                            break;
                        // Channel 5 is passed an empty key, which falls into startPay's default
                        // branch and starts no payment class.
                        case "5":
                            startPay("", order);
                            channelName = null;
                            break;
                        case "10":
                            channelName = "";
                            startPay("qpay", order);
                            break;
                        default:
                            break;
                    }
                    // Both must be non-null; productName is only set on the non-phone path of
                    // onItemClicked, so for a first SMS order it is still null and no report is
                    // sent.
                    if (channelName != null && productName != null) {
                        EventReporter.report(this, "", null, order.orderid, productName, channelName);
                    }
                    // The order is recorded after startPay returns; the polling retry in
                    // checkPayStatus finds orders through this list by id.
                    payOrders.add(order);
                }
            }
        }
    }

    /**
     * 显示充值选择页
     *
     * @param payType -- 充值类型
     * @param order   -- 订单信息
     */
    private void startPay(String payType, final PayOrderBean order) {
        // Each branch builds one channel's payment object with a callback that reports "1" on
        // success, "2" on failure and "3" on cancel through reportPayState, then calls pay with
        // the order.
        switch (payType) {
            case "alipay": // 支付宝
                AlipayPay alipay = new AlipayPay(this, new PayChannel.PayCallback() {

                    @Override
                    public void onSuccess(String errorCode, Object object) {
                        EventBus.getDefault().post("");
                        // Success here only needs a non-null result object; it then resets
                        // pollCount and starts polling the server, which confirms the final state.
                        if ((PayResult) object != null) {
                            reportPayState("1", order.id);
                            EventReporter.report(RechargeActivity.this, "",null,"",order.id);
                            pollCount = 0;
                            queryOrderStatus(AppConfig.userInfo.uid, order.id);
                        }
                    }

                    @Override
                    public void onCancel(String errorCode, Object object) {
                        reportPayState("3", order.id);
                        EventReporter.report(RechargeActivity.this, "",null,"",order.id);
                        ToastUtils.show(RechargeActivity.this, getString(R.string.pay_cancle), 2, 0, 0);
                    }

                    @Override
                    public void onFailure(String errorCode, Object object) {
                        reportPayState("2", order.id);
                        EventReporter.report(RechargeActivity.this, "",null,"",order.id);
                        MobclickAgent.onEvent(RechargeActivity.this, "vip_click", getString(R.string.pay_fail) + RechargeActivity.this.payType);
                        ToastUtils.show(RechargeActivity.this, getString(R.string.vip_pay_fail), 2, 0, 0);
                    }
                });
                alipay.pay(order);
                break;
            case "weixin": // 微信
                WeixinPay weixinPay = new WeixinPay(this, new PayChannel.PayCallback() {

                    @Override
                    public void onSuccess(String errorCode, Object object) {
                        EventBus.getDefault().post("");
                        // For WeixinPay a success counts only with errorCode "0" and a non-null
                        // object; anything else in onSuccess is ignored without a message.
                        if ("0".equals(errorCode) && object != null) {
                            reportPayState("1", order.id);
                            LogUtils.log("", "");
                            pollCount = 0;
                            queryOrderStatus(AppConfig.userInfo.uid, order.id);
                        }
                    }

                    @Override
                    public void onCancel(String errorCode, Object object) {
                        reportPayState("3", order.id);
                        ToastUtils.show(RechargeActivity.this, getString(R.string.pay_cancle), 2, 0, 0);
                    }

                    @Override
                    public void onFailure(String errorCode, Object object) {
                        reportPayState("2", order.id);
                        MobclickAgent.onEvent(RechargeActivity.this, "vip_click", getString(R.string.pay_fail) + RechargeActivity.this.payType);
                        ToastUtils.show(RechargeActivity.this, getString(R.string.vip_pay_fail), 2, 0, 0);
                    }
                });
                weixinPay.pay(order);
                break;
            case "qpay": // QQ钱包
                // The QQ-wallet path uses PayCallbackHolder as its PayChannel; its success needs
                // errorCode "0" and a non-null object, as above.
                PayChannel qpay = new PayCallbackHolder(this, new PayChannel.PayCallback() {

                    @Override
                    public void onSuccess(String errorCode, Object object) {
                        if ("0".equals(errorCode) && object != null) {
                            reportPayState("1", order.id);
                            pollCount = 0;
                            queryOrderStatus(AppConfig.userInfo.uid, order.id);
                        }
                    }

                    @Override
                    public void onCancel(String errorCode, Object object) {
                        reportPayState("3", order.id);
                        ToastUtils.show(RechargeActivity.this, getString(R.string.pay_cancle), 2, 0, 0);
                    }

                    @Override
                    public void onFailure(String errorCode, Object object) {
                        reportPayState("2", order.id);
                        ToastUtils.show(RechargeActivity.this, getString(R.string.vip_pay_fail), 2, 0, 0);
                    }
                });
                qpay.pay(order);
                break;
            case "sms": // 短代
                // Relies on selectedItem set by onItemClicked; its pointId and quantity go to
                // SmsPay together with a fixed 0 argument.
                PayChannel sms = new SmsPay(RechargeActivity.this, selectedItem.pointId, selectedItem.quantity, 0, new PayChannel.PayCallback() {
                    @Override
                    public void onSuccess(String errorCode, Object object) {
                        // An SMS success has no extra checks and begins polling at once.
                        reportPayState("1", order.id);
                        EventBus.getDefault().post("");
                        pollCount = 0;
                        queryOrderStatus(AppConfig.userInfo.uid, order.id);
                    }

                    @Override
                    public void onCancel(String errorCode, Object object) {
                        reportPayState("3", order.id);
                        ToastUtils.show(RechargeActivity.this, getString(R.string.pay_cancle), 2, 0, 0);
                    }

                    @Override
                    public void onFailure(String errorCode, Object object) {
                        reportPayState("2", order.id);
                        // Error code "10000" is handled as an unresolved outcome: polling starts
                        // as for a success, and its result decides whether a message is shown.
                        if ("10000".equals(errorCode)) {
                            // 继续查询订单状态
                            pollCount = 0;
                            queryOrderStatus(AppConfig.userInfo.uid, order.id);
                        } else {
                            MobclickAgent.onEvent(RechargeActivity.this, "vip_click", getString(R.string.pay_fail) + "sms");
                            ToastUtils.show(RechargeActivity.this, getString(R.string.vip_pay_fail), 2, 0, 0);
                        }
                    }
                });
                // The number from the device or SMSActivity is attached to the order before SmsPay
                // receives it.
                order.phoneNumber = phoneNumber;
                sms.pay(order);
                break;
            case "rdo":
                openRdoPay(order);
                break;
            default:
                break;
        }
    }

    /**
     * 上报支付状态
     *
     * @param status
     * @param orderId
     */
    public void reportPayState(String status, String orderId) {
        // All payment-state reports go through here so the status code and order id are sent in
        // the same argument order.
        EventReporter.report(this,"",null,status,orderId);
    }

    /**
     * RDO充值
     *
     * @param order
     */
    public void openRdoPay(PayOrderBean order) {
        if (order != null) {
            Intent intent = new Intent(this, RdoPayWebActivity.class);
            // FLAG_ACTIVITY_NEW_TASK makes RdoPayWebActivity open in a new task; url, request
            // body, order id and payType are passed as extras.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TAG", order.url);
            intent.putExtra("DATA", order.request);
            intent.putExtra("orderNo", order.id);
            intent.putExtra("payType", payType);
            startActivity(intent);
        }
    }

    /**
     * 查询订单状态
     *
     * @param orderId
     */
    private void queryOrderStatus(String userId, String orderId) {
        // Silently skipped when offline or when the user id or order id is empty, which also ends
        // the polling loop because no reply comes back.
        if (CommonUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(orderId)) {
            JSONObject data = getRequestParams();
            try {
                data.put("userid", userId);
                data.put("depositid", orderId);
                // The status parameter is always "2" here; the reply comes back to checkPayStatus
                // through onResponse.
                data.put("status", "2");
                postRequest(AppConfig.ORDER_STATUS_URL, data.toString(), true, REQUEST_ORDER_STATUS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 解析商品列表
     *
     * @param jsonString
     */
    private void parseProducts(String jsonString) throws Exception {
        if (!TextUtils.isEmpty(jsonString)) {
            // Gson needs the TypeToken subclass to keep the generic list type at run time.
            List<ProductSkuBean> products = JsonUtils.parse(jsonString, new TypeToken<
                    ArrayList<ProductSkuBean>>() {
            }.getType());
            if (products != null && !products.isEmpty()) {
                List<PayType> payTypes = new ArrayList<>();
                int size = products.size();
                for (int i = 0; i < size; i++) {
                    // Each catalogue entry carries a channel with two fields: Type picks the tab
                    // (1, 2, 3, 4 or 7) and Id picks the item list (1, 2, 4, 5 or 10).
                    PayType payType = new PayType(products.get(i).channel.Type);
                    boolean hasPayType = false;
                    for (int k = 0; k < payTypes.size(); k++) {
                        if (payTypes.get(k).channelType.equals(payType.channelType)) {
                            hasPayType = true;
                            break;
                        }
                    }
                    // A tab is added once per distinct Type and only for the listed types; several
                    // channel Ids with the same Type, such as 4 and 5, share one tab.
                    if (!hasPayType && (payType.channelType.equals("1") || payType.channelType.equals("2") || payType.channelType.equals("3") || payType.channelType.equals("4") || payType.channelType.equals("7"))) {
                        payTypes.add(payType);
                    }
                    ArrayList<ProductsBean> productsList = products.get(i).products;
                    // Entries with an Id outside these cases give no items, but their Type may
                    // still add a tab above.
                    switch (products.get(i).channel.Id) {
                        case "1":
                            alipayItems.addAll(buildItems(productsList, "1"));
                            break;
                        case "2":
                            weixinItems.addAll(buildItems(productsList, "2"));
                            break;
                        case "4":
                            smsItems.addAll(buildItems(productsList, "4"));
                            break;
                        case "5":
                            telecomItems.addAll(buildItems(productsList, "5"));
                            break;
                        case "10":
                            qqItems.addAll(buildItems(productsList, "10"));
                            break;
                    }
                }
                // The first tab found starts out selected; it matches the list chosen from
                // products.get(0) below because both use the first entry's Type.
                payTypes.get(0).selected = true;
                this.payTypes.addAll(payTypes);
                payTypeAdapter.notifyDataSetChanged();

                // 合并两个话费渠道的商品，去掉重复的商品
                combinedItems.addAll(smsItems);
                combinedItems.addAll(telecomItems);
                // Counts the elements already removed, so the index sms size + j is shifted back
                // by that many removals.
                int l = 0;
                for (int i = 0; i < smsItems.size(); i++) {
                    for (int j = 0; j < telecomItems.size(); j++) {
                        RechargeItem item = telecomItems.get(j);
                        if (smsItems.get(i).productId.equals(item.productId)) {
                            combinedItems.remove(smsItems.size() + j - l);
                            l++;
                        }
                    }
                }
                // The first list shown follows the Type of the first catalogue entry; a Type with
                // no case here leaves the product list empty.
                switch (products.get(0).channel.Type) {
                    case "1":
                        productAdapter.setList(alipayItems);
                        break;
                    case "2":// 微信
                        productAdapter.setList(weixinItems);
                        break;
                    case "4":// 话费
                        productAdapter.setList(combinedItems);
                        break;
                    case "7":// qq钱包
                        productAdapter.setList(qqItems);
                        break;
                }
                productAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 创建列表项
     *
     * @param products  --  商品列表
     * @param channelId --  支付渠道
     */
    private List<RechargeItem> buildItems(List<ProductsBean> products, String channelId) {
        // Turns catalogue products into display rows for one channel; an exception stops the loop
        // but keeps the items built so far.
        List<RechargeItem> items = new ArrayList<>();
        try {
            for (int i = 0; i < products.size(); i++) {
                RechargeItem item = new RechargeItem();
                item.productId = products.get(i).Id;
                item.channelId = channelId;
                item.pointId = products.get(i).PointId;
                String bonus = "";
                int quantity = 0;
                // SKUs of type 2 and 3 are summed into the quantity, a type 4 SKU sets the bonus
                // text (a later one replaces an earlier one), and other types are ignored. For
                // example, SKUs 2:100, 3:20 and 4:5 give quantity "120" and bonus "5".
                for (int j = 0; j < products.get(i).SKUs.size(); j++) {
                    if (!products.get(i).SKUs.get(j).Type.equals("2") && !products.get(i).SKUs.get(j).Type.equals("3")) {
                        if (products.get(i).SKUs.get(j).Type.equals("4")) {
                            // Parsing and re-formatting turns a Quantity such as "05" into "5"; a
                            // non-numeric value throws and ends the build of this channel's list.
                            bonus = Integer.parseInt(products.get(i).SKUs.get(j).Quantity) + "";
                        }
                    } else {
                        quantity += Integer.parseInt(products.get(i).SKUs.get(j).Quantity);
                    }
                }
                ProductsBean productBean = products.get(i);
                String cc = "";
                // Only the Name of the last non-null add-on SKU is kept as extraName.
                if (productBean != null && productBean.AddSKUs != null) {
                    for (int j = 0; j < productBean.AddSKUs.size(); j++) {
                        if (productBean.AddSKUs.get(j) != null) {
                            cc = productBean.AddSKUs.get(j).Name;
                        }
                    }
                }
                item.quantity = quantity + "";
                item.bonusText = bonus;
                item.extraName = cc;
                item.label = products.get(i).Label;
                // Price and Discount are parsed from their strings and the shown price is their
                // difference. For example, Price "10" and Discount "2" give originalPrice "10.0"
                // and price "8.0"; a Discount of "0" gives "10.0" twice, which hides the
                // struck-out price in ProductAdapter.
                float originalPrice = NumberParseUtil.parseFloat(products.get(i).Price, 2);
                float discount = NumberParseUtil.parseFloat(products.get(i).Discount, 2);
                item.originalPrice = String.valueOf(originalPrice) + "";
                item.price = (originalPrice - discount) + "";
                items.add(item);
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
        return items;
    }

    /**
     * 点击充值项
     *
     * @param item
     */
    private void onItemClicked(RechargeItem item) {
        // Sets payType from the item's channel; an unlisted channel keeps the previous payType and
        // still goes on to the charge request.
        if (item.channelId.equals("1")) {
            payType = "alipay";
        } else if (item.channelId.equals("2")) {
            payType = "weixin";
            // Channels 2 and 10 need their app installed; the early return leaves selectedItem and
            // payType as they were before, apart from this payType assignment.
            if (!AppInstallUtils.isWeixinInstalled(getApplicationContext())) {
                ToastUtils.showError(RechargeActivity.this.getApplicationContext(),
                        R.string.install_weixin_pay);
                return;
            }
        } else if (item.channelId.equals("4")) {
            payType = "sms";
        } else if (item.channelId.equals("5")) {
            payType = "";
        } else if (item.channelId.equals("10")) {
            payType = "qpay";
            if (!AppInstallUtils.isQqInstalled(getApplicationContext())) {
                ToastUtils.showError(RechargeActivity.this.getApplicationContext(),
                        R.string.install_qqpay);
                return;
            }
        }
        selectedItem = item;
        // Phone-billed channels need a phone number and a carrier lookup before a charge; every
        // other channel charges at once.
        if (item.channelId.equals("4") || item.channelId.equals("5")) {
            checkPhoneNumber();
        } else {
            productName = item.quantity;
            // The device number may be empty, in which case requestCharge leaves out the mobile
            // field.
            requestCharge(item.channelId, item.productId, DeviceUtils.getPhoneNumber(RechargeActivity.this));
        }
    }

    /**
     * 验证手机号
     */
    public void checkPhoneNumber() {
        String number = DeviceUtils.getPhoneNumber(this);
        // SMSActivity is opened to collect a number; the number returns through onEventMainThread,
        // which carries on with lookupPhoneInfo.
        if (TextUtils.isEmpty(number)) { // 未能获取到手机号则提示用户输入手机号
            startActivity(new Intent(this, SMSActivity.class));
        } else {
            phoneNumber = number;
            lookupPhoneInfo(number);
        }
    }

    /**
     * 获取手机号回调接收
     *
     * @param event
     */
    public void onEventMainThread(PhoneNumberBean event) {
        // EventBus delivers this on the main thread; the event is used only when it carries a
        // number and the flag set for phone number input.
        if (event != null && !TextUtils.isEmpty(event.phoneNumber) && "sms_input_phone_number".equals(event.flag)) {
            phoneNumber = event.phoneNumber;
            lookupPhoneInfo(phoneNumber);
        }
    }

    /**
     * 查询电话号码省份信息
     *
     * @param phone
     */
    public void lookupPhoneInfo(final String phone) {
        if (!TextUtils.isEmpty(phone)) {
            if (CommonUtils.isNetworkAvailable(this)) {
                // The number is appended to PHONE_INFO_URL; each result is handled on the main
                // thread through runOnUiThread.
                HttpUtils.get(AppConfig.PHONE_INFO_URL + phone, new HttpUtils.HttpCallback() {

                    @Override
                    public void onSuccess(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                // Drops anything before the first "{" so the rest parses as JSON;
                                // with no "{", indexOf gives -1, substring throws, and the catch
                                // below falls back to channel 4.
                                response = response.substring(response.indexOf("{"));
                                phoneInfo = JsonUtils.parse(response, PhoneNumberInfoBean.class);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pickChannel();
                                    }
                                });
                            } catch (Exception e) {
                                // A failed parse does not stop the purchase: it charges through
                                // channel 4 with the known number.
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestCharge("4", selectedItem.productId, phoneNumber);
                                    }
                                });
                            }
                        } else {
                            // An empty lookup reply also falls back to channel 4.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestCharge("4", selectedItem.productId, phoneNumber);
                                }
                            });
                        }
                    }

                });
            } else {
                ToastUtils.showError(this, getString(R.string.netWrong), 2, 0, 0);
            }
        }
    }

    /**
     * 选择充值通道 默认所有渠道商品均支持短代 符合条件时支持到单
     */
    public void pickChannel() {
        // Channel 5 is chosen only when three things hold: the carrier name equals the
        // china_mobile string resource, the province is in supportedProvinces, and the selected
        // product is also sold in telecomItems. In every other case, including an unknown carrier,
        // channel 4 is used.
        boolean isSpare = false;
        boolean processed = false;
        if (phoneInfo != null && TextUtils.equals(phoneInfo.catName, getString(R.string.china_mobile))) {
            for (int i = 0; i < supportedProvinces.length; i++) {
                // The loop does not stop at a match; isSpare only ever changes from false to true.
                if (phoneInfo.province.equals(supportedProvinces[i])) {
                    isSpare = true;
                }
            }
            if (isSpare) {
                for (int i = 0; i < telecomItems.size(); i++) {
                    if (selectedItem.productId.equals(telecomItems.get(i).productId)) {
                        requestCharge("5", selectedItem.productId, phoneNumber);
                        processed = true;
                        break;
                    }
                }
            }
            if (!processed) {
                requestCharge("4", selectedItem.productId, phoneNumber);
            }
        } else {
            requestCharge("4", selectedItem.productId, phoneNumber);
        }
    }

    /**
     * 请求充值
     *
     * @param channelId -- 支付渠道
     */
    private void requestCharge(String channelId, String productId, String phoneNumber) {
        // With no network or no user info nothing is sent and there is no message; a sent request
        // returns to addOrder through onResponse with REQUEST_CHARGE.
        if (CommonUtils.isNetworkAvailable(this) && AppConfig.userInfo != null) {
            JSONObject data = getRequestParams();
            try {
                data.put("userid", AppConfig.userInfo.uid);
                data.put("channelid", channelId);
                data.put("productid", productId);
                // The mobile field is sent only when a number is known.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    data.put("mobile", phoneNumber);
                }
                data.put("userip", DeviceUtils.getIp(this));
                data.put("uuid", DeviceUtils.getUuid(this));
                postRequest(AppConfig.CHARGE_URL, data.toString(), true, REQUEST_CHARGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The onResume and onPause calls to MobclickAgent come in pairs so its session timing sees
        // every visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the activity stops receiving phone number
        // events once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // The back view and the cancel view close the screen the same way; the cancel view also
        // logs an analytics event first.
        switch (v.getId()) {
            case R.id.back:
                if (paidSuccess) {
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;
            case R.id.cancle:// 取消充值
                MobclickAgent.onEvent(RechargeActivity.this, "vip_center", getString(R.string.cancle));
                if (paidSuccess) {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as the back button, and returning true stops the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (paidSuccess) {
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
     * One display row: quantity, bonus text and extraName come from the SKUs in buildItems, and
     * the two price strings are compared as text to decide whether a discount is shown.
     */
    class RechargeItem {
        public String productId;
        public String channelId;
        public String pointId;
        public String quantity;
        public String bonusText;
        public String originalPrice;
        public String price;
        public String label;
        public String extraName;

    }

    /**
     * One payment-method tab keyed by the channel Type; at most one tab is marked selected after a
     * click.
     */
    class PayType {
        public String channelType;
        public boolean selected = false;

        public PayType(String channelType) {
            this.channelType = channelType;
        }
    }

    /**
     * Draws each RechargeItem; the row's price view is the only view that starts a purchase.
     */
    class ProductAdapter extends BaseListAdapter<RechargeItem> {

        @Override
        public int getContentView() {
            return R.layout.item_recharge_daodan;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            TextView t1 = (TextView) getView(convertView, R.id.text1);
            TextView t2 = (TextView) getView(convertView, R.id.text2);
            TextView t3 = (TextView) getView(convertView, R.id.text3);
            ImageView imgTag = (ImageView) getView(convertView, R.id.img_tag);
            TextView textTag = (TextView) getView(convertView, R.id.text_tag);
            TextView price = (TextView) getView(convertView, R.id.price);
            try {
                final RechargeItem item = getItem(position);
                t1.setText(item.quantity);
                // The second line joins bonus text and extraName with no separator, and is empty
                // when both are empty.
                String cc = "";
                if (!TextUtils.isEmpty(item.bonusText)) {
                    cc += item.bonusText;
                }
                if (!StringUtils.isEmpty(item.extraName)) {
                    cc += item.extraName;
                }
                t2.setText(cc);
                // The struck-out original price appears only when the two strings differ, so
                // "10.0" and "8.0" show both prices while equal strings hide it.
                if (item.originalPrice.equals(item.price)) {
                    t3.setVisibility(View.GONE);
                } else {
                    t3.setVisibility(View.VISIBLE);
                    t3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    t3.setText(item.originalPrice);
                }
                price.setText(item.price);
                // The tag image and tag text appear only for a non-empty label; INVISIBLE keeps
                // their space in the row.
                imgTag.setVisibility(TextUtils.isEmpty(item.label) ? View.INVISIBLE : View.VISIBLE);
                if (!TextUtils.isEmpty(item.label)) {
                    imgTag.setImageResource(("".equals(String.valueOf(item
                            .label.charAt(0)))) ? R.drawable.img_shouchong : R.drawable.img_xianshi);
                }
                textTag.setVisibility(TextUtils.isEmpty(item.label) ? View.INVISIBLE : View.VISIBLE);
                textTag.setText(TextUtils.isEmpty(item.label) ? "" : item.label);
                // The listener captures this row's item, so a tap passes exactly the product drawn
                // here to onItemClicked.
                price.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClicked(item);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the payment-method tabs from the activity's payTypes list and, on a click, swaps the
     * product list to match.
     */
    class PayTypeAdapter extends RecyclerView.Adapter<PayTypeAdapter.PayTypeHolder> {
        private List<PayType> payTypes;

        public PayTypeAdapter(List<PayType> itemList) {
            this.payTypes = itemList;
        }

        public PayTypeHolder inflateHolder(ViewGroup viewGroup, int i) {
            View convertView = LayoutInflater.from(RechargeActivity.this).inflate(R.layout.item_pay_type, viewGroup, false);
            PayTypeHolder holder = new PayTypeHolder(convertView);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.label = (TextView) convertView.findViewById(R.id.text);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            return holder;
        }

        public void bindHolder(PayTypeHolder holder, final int position) {
            final PayType payType = payTypes.get(position);
            // Only types 1, 2, 4 and 7 get a label and icon; a tab of another type keeps whatever
            // its reused holder last showed.
            switch (payType.channelType) {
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
                case "7":
                    holder.label.setText(getString(R.string.pay_type_qq));
                    holder.icon.setBackgroundResource(R.drawable.pay_type_qq);
                    break;
            }
            // The background marks the selected tab and must be reset in the else branch because
            // holders are reused.
            if (payType.selected) {
                holder.layout.setBackgroundResource(R.drawable.vip_days_progress);
            } else {
                holder.layout.setBackgroundResource(R.drawable.vip_days_normal);
            }
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single selection: the clicked position is marked and every other tab is
                    // cleared before both adapters refresh.
                    for (int i = 0; i < payTypes.size(); i++) {
                        if (i == position) {
                            payTypes.get(i).selected = true;
                        } else {
                            payTypes.get(i).selected = false;
                        }
                    }
                    // Uses the same Type-to-list mapping as the end of parseProducts, so tab and
                    // list stay in step.
                    switch (payType.channelType) {
                        case "1"://"支付宝";
                            productAdapter.setList(alipayItems);
                            break;
                        case "2": //"微信";
                            productAdapter.setList(weixinItems);
                            break;
                        case "4":// 话费
                            productAdapter.setList(combinedItems);
                            break;
                        case "7": //"qq钱包";
                            productAdapter.setList(qqItems);
                            break;
                    }
                    productAdapter.notifyDataSetChanged();
                    payTypeAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero tabs.
            return payTypes == null ? 0 : payTypes.size();
        }

        @Override
        public void onBindViewHolder(PayTypeHolder payTypeHolder, int i) {
            bindHolder(payTypeHolder, i);
        }

        @Override
        public PayTypeHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateHolder(viewGroup, i);
        }

        public class PayTypeHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView label;
            RelativeLayout layout;

            public PayTypeHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Shape of the RDOConfig entry's content; a status of 1 makes provinces the list that
     * pickChannel checks.
     */
    class RdoConfig {
        public int status;
        public String[] provinces;
    }

    /**
     * 启动充值
     *
     * @param context
     * @param rechargeFlag 用于标记充值关联的事件
     */
    public static void start(Context context, String rechargeFlag) {
        // The rechargeFlag extra is reported once in initViews when the screen opens.
        Intent intent = new Intent(context, RechargeActivity.class);
        intent.putExtra("rechargeFlag", rechargeFlag);
        context.startActivity(intent);
    }

    /**
     * 启动充值（新开任务栈）
     *
     * @param context
     * @param rechargeFlag  用于标记充值关联的事件
     * @param fromNewTask
     */
    public static void startNewTask(Context context, String rechargeFlag, boolean fromNewTask) {
        Intent intent = new Intent(context, RechargeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is what Android needs to start an activity from a context that is
        // not an Activity, such as a service or the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("rechargeFlag", rechargeFlag);
        context.startActivity(intent);
    }
}
