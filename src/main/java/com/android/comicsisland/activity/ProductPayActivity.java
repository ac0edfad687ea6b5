/*
 * Takes the product passed in the starting intent and drives its purchase. A selection dialog
 * offers the pay channels that online flags enable; the chosen channel asks the server to create
 * an order, and the server's order reply starts the matching client payment. Every create and
 * query call goes through startRequest and comes back in handleResult, keyed by its request code.
 * After a client payment reports success, the activity polls the order status until the server
 * marks it paid, then posts "pay_success" on EventBus and closes both itself and OrderVipActivity.
 * The sms path first needs a phone number and may switch to rdo; the daodan path is settled by the
 * server reply alone.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.bean.PayOrderBean;
import com.android.comicsisland.bean.PayResult;
import com.android.comicsisland.bean.PhoneNumberBean;
import com.android.comicsisland.bean.PhoneNumberInfoBean;
import com.android.comicsisland.bean.ProductInfoBean;
import com.android.comicsisland.common.AppManager;
import com.android.comicsisland.pay.AlipayPay;
import com.android.comicsisland.pay.PayChannel;
import com.android.comicsisland.pay.SmsPay;
import com.android.comicsisland.pay.WeixinPay;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.FileTypeUtils;
import com.android.comicsisland.utils.HttpUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.PreferenceUtil;
import com.android.comicsisland.utils.TimeUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.RdoInputCodeDialog;
import com.android.comicsisland.view.VipPayDialog;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品支付。
 */
@NBSInstrumented
public class ProductPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created anew by each showPayDialog call; the buy listener reads the selected pay type from
     * it at click time.
     */
    private VipPayDialog vipPayDialog;
    /**
     * Created lazily by the first showRdoInputDialog call and then reused. It also gates
     * countdownRunnable, which does nothing while this is null.
     */
    private RdoInputCodeDialog rdoInputDialog;
    /**
     * Written from the phone-area lookup callback and read by payByRdoOrSms, where its catName and
     * areaVid choose between rdo and sms.
     */
    private PhoneNumberInfoBean phoneInfo;
    /**
     * The number the sms and rdo paths pay with. It is set from the device number in payBySms or
     * from a PhoneNumberBean event. It is copied onto sms orders, sent as "mobile" for rdo orders
     * and handed to the rdo code dialog.
     */
    private String phoneNumber;
    /**
     * Read from the intent in onCreate. setPayTypes, showPayDialog and the sms branch of startPay
     * read this field rather than a parameter, so it must be set before any of them runs.
     */
    private ProductInfoBean productInfo;

    /**
     * CHANNEL_SMS is sent as "channelid" in the body of an sms order request.
     */
    public final int CHANNEL_WEIXIN = 1;
    public final int CHANNEL_ALIPAY = 2;
    public final int CHANNEL_SMS = 4;
    public final int CHANNEL_RDO = 7;
    /**
     * Passed to startRequest for the daodan order and matched in handleResult. Its value must
     * therefore differ from REQUEST_CREATE_ORDER and REQUEST_QUERY_ORDER, or replies would be
     * routed to the wrong handler.
     */
    public final int REQUEST_DAODAN = 5;
    public final int CHANNEL_BANK = 6;
    public final int CHANNEL_DAODAN = 8;

    /**
     * A reply with this code is routed by handleResult to handlePayOrderResponse.
     */
    private final int REQUEST_CREATE_ORDER = 101;

    private final int REQUEST_DEPOSIT = 105;
    /**
     * A reply with this code is routed to handleUserPaySuccess, which drives the polling loop.
     */
    private final int REQUEST_QUERY_ORDER = 106;
    private final int REQUEST_RDO_CODE = 107;

    /**
     * Holds every order created while this activity lives; handlePayOrderResponse appends to it.
     * It is used to drop a repeated create reply with the same internalno, and to map the
     * internalno in a status reply back to the order id for the next poll. It is never cleared.
     */
    private List<PayOrderBean> payOrders = new ArrayList<>();
    /**
     * The last pay type chosen in the dialog; payByRdoOrSms overwrites it with "rdo". It is
     * appended to analytics labels and sent to RdoPayWebActivity. handlePayOrderResponse declares
     * a local of the same name, which leaves this field unchanged.
     */
    private String payType = "";
    /**
     * 查询用户是否支付成功的次数。
     */
    private int payQueryCount = 0;

    //充值入口跳转过来增加一个标记
    private String from = "";

    //传给支付对话框的岛蛋参数
    private String overDaodan = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_pay);
        // EventBus throws if a subscriber registers twice, so registration is guarded. onDestroy
        // undoes it.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        // from and overdaodan are null when the caller did not put them in the intent.
        productInfo = (ProductInfoBean) intent.getSerializableExtra("ProductInfoBean");
        from = intent.getStringExtra("from");
        overDaodan = intent.getStringExtra("overdaodan");
        // Without a user id the user is sent to login and this screen closes. Later requests parse
        // the uid as an integer.
        if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
            Intent it = new Intent(this, LoginActivity.class);
            startActivity(it);
            finish();
        } else {
            if (productInfo != null) {
                // The entry marker is copied into the product so that setPayTypes and
                // setDaodanPrice see it; the value "recharge" hides the daodan option.
                productInfo.from = from;
                showPayDialog(productInfo);
            } else {
                // With no product there is nothing to pay, so the activity closes at once.
                finish();
            }
            // The analytics event fires only when the uid is exactly "1".
            if (TextUtils.equals(AppConfig.userInfo.uid, "1")) {
                MobclickAgent.onEvent(this, "loginuserid", "ProductPayActivity userid is 1");
            }
            reportLog("ProductPayActivity userid is 1");
        }
    }

    /**
     * 根据在线参数设置对话框中可用的支付方式。
     *
     * @param dialog
     */
    private void setPayTypes(VipPayDialog dialog) {
        if (dialog != null) {
            List<String> types = new ArrayList<>();
            // Options are added in a fixed order (weixin, alipay, sms, daodan), each gated by its
            // own online flag. Example: all flags open, pointid "0" and from "recharge" give
            // ["weixin", "alipay"].
            if (isConfigOpen("bsywxzf")) {
                types.add("weixin");
            }
            if (isConfigOpen("bsyzfb")) {
                types.add("alipay");
            }
            if (isConfigOpen("bsydxzf")) {
                // sms is offered only when pointid is not "0"; startPay passes that pointid to
                // SmsPay.
                if (!TextUtils.equals("0", productInfo.pointid))
                    types.add("sms");
            }
            if (isConfigOpen("gbddzf")) {
                if (!TextUtils.equals("recharge", productInfo.from))
                    types.add("daodan");//岛蛋支付
            }
            // The dialog receives the list; an empty list is passed through as is.
            dialog.showPay(types);
        }
    }

    /**
     * 显示商品支付选择对话框。
     *
     * @param product
     */
    private void showPayDialog(final ProductInfoBean product) {
        vipPayDialog = new VipPayDialog(this);
        vipPayDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its window attributes are read and changed.
        vipPayDialog.show();
        WindowManager.LayoutParams p = vipPayDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // The dialog is made 60 dp narrower than screenWidth.
        p.width = screenWidth - DensityUtils.dip2px(this, 60.0F);
        vipPayDialog.getWindow().setAttributes(p); // 设置生效

        // The prices are compared as strings, so "6" and "6.00" count as different. Example:
        // currentprice "6" and sourceprice "10" set a source line of "10.00" and an order price of
        // "6.00".
        if (!TextUtils.equals(product.currentprice, product.sourceprice)) {
            vipPayDialog.setSourcePrice(String.format(getString(R.string.buy_vip_price), String.format("%.2f", NumberUtils.parseFloat(product.sourceprice))));
        }
        // Reads the productInfo field. onCreate passes that same field as product, so both refer
        // to one object.
        vipPayDialog.setDaodanPrice(productInfo.currentprice,overDaodan,productInfo.from);

        vipPayDialog.setOrderInfo(String.format(getString(R.string.buy_vip_days), product.name));
        vipPayDialog.setOrderPrice(String.format(getString(R.string.buy_vip_price), String.format("%.2f", NumberUtils.parseFloat(product.currentprice))));
        setPayTypes(vipPayDialog);
        // The selected type is read when the button is tapped and kept in the payType field.
        // weixin and alipay create an order directly, sms resolves a phone number first, daodan
        // posts the daodan order, and bank or any other value does nothing.
        vipPayDialog.setBuyListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = ProductPayActivity.this.getString(R.string.vip_order);
                MobclickAgent.onEvent(ProductPayActivity.this, "vip_click", s);
                payType = vipPayDialog.getPayType();
                LogUtils.log("zhjunliu", "paytype==========" + payType);
                switch (payType) {
                    case "weixin":
                        requestPayOrder("weixin", product);
                        break;
                    case "alipay":
                        requestPayOrder("alipay", product);
                        break;
                    case "sms":
                        LogUtils.log("zhjunliu", "isrdo==========" + product.isrdo);
                        payBySms(true, product);
                        break;
                    case "daodan":
                        requestDaodanOrder(productInfo);
                        break;
                    case "bank":
                        break;
                }
            }
        });
    }

    /**
     * 向服务器获取要充值订单。
     */
    private void requestPayOrder(String payType, ProductInfoBean product) {
        // Returns without a message when offline or when there is no product.
        if (!CommonUtils.isNetworkAvailable(this) || product == null) {
            return;
        }
        // The price string becomes the float "deposit"; for example "6.00" is sent as 6.0.
        String account = product.currentprice;//充值金额
        JSONObject object = new JSONObject();
        try {
            String url = "";
            // uid, sourcetype and sourceid must be decimal integer strings. A
            // NumberFormatException is not a JSONException, so it is not caught here.
            object.put("userid", Integer.parseInt(AppConfig.userInfo.uid));
            object.put("deposit", NumberUtils.parseFloat(account));
            object.put("clientip", DeviceUtils.getIpAddress(this));
            object.put("sourcetype", Integer.parseInt(product.sourcetype));
            object.put("sourceid", Integer.parseInt(product.sourceid));
            // Each channel URL carries the bookid as a query parameter; the rest travels in the
            // JSON body.
            switch (payType) {
                case "weixin":
                    url = AppConfig.WEIXIN_PAY_URL + "?bookid=" + product.bookid;
                    break;
                case "alipay":
                    url = AppConfig.ALIPAY_PAY_URL + "?bookid=" + product.bookid;
                    break;
                case "sms":
                    // sms needs a second online flag. When that flag is closed the user gets a
                    // toast and no request is sent.
                    if (isConfigOpen("bsyyyfzf")) {
                        url = AppConfig.SMS_PAY_URL + "?bookid=" + product.bookid;
                        object.put("channelid", CHANNEL_SMS);
                        // The sms body uses the device number read now, not the phoneNumber field.
                        object.put("mobile", DeviceUtils.getPhoneNumber(this));
                    } else {
                        ToastUtils.show(this, getString(R.string.sms_unpay));
                        return;
                    }
                    break;
                case "rdo":
                    url = AppConfig.RDO_PAY_URL + "?bookid=" + product.bookid;
                    // The rdo body uses the phoneNumber field, which payBySms or the
                    // PhoneNumberBean event set.
                    object.put("mobile", phoneNumber);
                    break;

            }

            LogUtils.log("zhjunliu", "payOrder=======获取要充值订单=====1========object===" + object);
            // The reply comes back through handleResult under REQUEST_CREATE_ORDER.
            startRequest(url, object.toString(), true, REQUEST_CREATE_ORDER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //岛蛋支付请求
    private void requestDaodanOrder(ProductInfoBean product) {
        if (!CommonUtils.isNetworkAvailable(this) || product == null) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("userid", Integer.parseInt(AppConfig.userInfo.uid));
            String productid = product.productid;
            // The product id is added only when it is non-empty; otherwise the body holds only
            // userid.
            if (!TextUtils.isEmpty(productid))
                object.put("productid", Integer.parseInt(productid));
            LogUtils.log("zhjunliu", "object==========daodan============" + object);
            // The reply comes back through handleResult under REQUEST_DAODAN and goes to
            // handleDaodanResult.
            startRequest(AppConfig.DAODAN_PAY_URL, object.toString(), true, REQUEST_DAODAN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 收到输入的手机号后发起支付。
     *
     * @param phoneNumberBean
     */
    public void onEventMainThread(PhoneNumberBean phoneNumberBean){
        // EventBus calls this method on the main thread for each posted PhoneNumberBean. Only a
        // non-empty number with the flag "sms_input_phone_number" proceeds; all other events are
        // ignored. This is how the sms path resumes after payBySms opened SMSActivity.
        if(phoneNumberBean!=null&&!TextUtils.isEmpty(phoneNumberBean.phoneNumber)){
            if("sms_input_phone_number".equals(phoneNumberBean.flag)){
                phoneNumber = phoneNumberBean.phoneNumber;
                payWithPhone(productInfo, phoneNumber);
            }
        }
    }

    /**
     * 根据手机号选择短信支付或rdo支付。
     *
     * @param info
     * @param phone
     */
    public void payWithPhone(ProductInfoBean info, String phone) {
        if (info == null || TextUtils.isEmpty(phone)) {
            return;
        }
        // The route is chosen in order: isrdo "0" means sms; otherwise a true "xrdopz" preference
        // means sms; otherwise a phone-area lookup decides. When offline, only a network toast is
        // shown.
        if (TextUtils.equals(info.isrdo, "0")) {//rdo关闭，短信支付
            requestPayOrder("sms", info);
        } else {
            if (PreferenceUtil.getBoolean(this, "xrdopz")) {
                requestPayOrder("sms", info);
            } else {
                if (CommonUtils.isNetworkAvailable(this)) {
                    final ProductInfoBean product = info;
                    // The lookup is asynchronous. Every continuation is posted through
                    // runOnUiThread because the callback may run off the main thread.
                    HttpUtils.sendGet(AppConfig.PHONE_AREA_URL + "?tel=" + phone, new HttpUtils.HttpCallback() {
                        @Override
                        public void onResult(String result) {
                            LogUtils.log("zhjunliu", "result=======PhoneArea==========" + result);
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    // Text before the first "{" is dropped; for example,
                                    // abc{"x":1} becomes {"x":1}. With no "{" at all, indexOf
                                    // returns -1, substring throws, and the catch falls back to
                                    // sms.
                                    int jsonIdx = result.indexOf("{");
                                    result = result.substring(jsonIdx);
                                    // phoneInfo is written on the callback thread before
                                    // payByRdoOrSms reads it on the UI thread.
                                    phoneInfo = JsonUtils.fromJson(result, PhoneNumberInfoBean.class);
                                    ProductPayActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            payByRdoOrSms(product);
                                        }
                                    });
                                } catch (Exception e) {
                                    // A lookup reply that cannot be parsed, or an empty reply,
                                    // falls back to a plain sms order.
                                    e.printStackTrace();
                                    ProductPayActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            requestPayOrder("sms", product);
                                        }
                                    });
                                }
                            } else {
                                ProductPayActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestPayOrder("sms", product);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    ToastUtils.showCustom(this, getString(R.string.netWrong), 2, 0, 0);
                }
            }
        }
    }

    public void payBySms(boolean popUp, ProductInfoBean product) {
        // When the device reports no number, SMSActivity opens and this call stops. Payment
        // continues later from onEventMainThread.
        String phone = DeviceUtils.getPhoneNumber(this);
        if (TextUtils.isEmpty(phone)) {
            Intent intent = new Intent(this, SMSActivity.class);
            startActivity(intent);
        } else {
            // The number is stored so that later sms and rdo orders carry it.
            phoneNumber = phone;
            payWithPhone(product, phone);
        }
    }

    /**
     * 根据手机类型确定采用rdo支付还是短信支付。
     *
     * @param product
     */
    public void payByRdoOrSms(ProductInfoBean product) {
        // rdo is tried only when the looked-up carrier name equals the china_mobile string
        // resource; any other carrier, or no lookup result, means sms.
        if (phoneInfo != null && TextUtils.equals(phoneInfo.catName, getString(R.string.china_mobile))) {
            // The online parameter is read as a JSON object with an "areaVid" array of areas that
            // must use sms. Example: with {"areaVid":["10","20"]}, areaVid "20" goes to sms and
            // "30" goes to rdo. An empty or malformed value excludes nothing.
            String rdoConfig = OnlineConfigAgent.getInstance().getConfigParams(this, "rdo_tel_cong");
            LogUtils.log("zhjunliu", "rdoConfig==========" + rdoConfig);
            List<String> unsupportedAreas = null;
            if(!TextUtils.isEmpty(rdoConfig))
            {
                try {
                    JSONArray array = new JSONObject(rdoConfig).getJSONArray("areaVid");
                    // getJSONArray throws rather than returning null when the key is missing, so a
                    // missing key lands in the catch and leaves the list null.
                    if(array!=null){
                        unsupportedAreas = new ArrayList<>();
                        for(int i=0;i<array.length();i++){
                            unsupportedAreas.add(array.getString(i));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(unsupportedAreas!=null&&!unsupportedAreas.isEmpty()){
                for (int i = 0;i<unsupportedAreas.size();i++){
                    if(TextUtils.equals(phoneInfo.areaVid, unsupportedAreas.get(i))){
                        LogUtils.log("zhjunliu","不支持rdo=========="+phoneInfo.areaVid);
                        requestPayOrder("sms", product);
                        return;
                    }
                }
            }
            // The field is set before the request so that RdoPayWebActivity later receives "rdo".
            payType = "rdo";
            requestPayOrder("rdo", product);
        } else {
            requestPayOrder("sms", product);
        }
    }

    /**
     * 按请求类型处理服务器返回的结果。
     *
     * @param result
     */
    @Override
    protected void handleResult(String result, int request) {
        // The base class sees every reply first. An empty reply is then ignored for every request
        // code, which also stops any polling.
        super.handleResult(result, request);
        if (TextUtils.isEmpty(result)) return;
        switch (request) {
            case REQUEST_CREATE_ORDER:
                handlePayOrderResponse(result);
                break;
            case REQUEST_QUERY_ORDER:
                handleUserPaySuccess(result);
                break;
            case REQUEST_DAODAN:
                handleDaodanResult(result);
                break;
        }
    }

    /**
     * Maps a pay type to a server request name. "rdo" and any other value give null.
     */
    private String getCreateRequestName(String payType) {
        String requestName = null;
        switch (payType) {
            case "weixin":
                requestName = "CreateWeiXinRequest";
                break;
            case "alipay":
                requestName = "CreateAlipayRequest";
                break;
            case "sms":
                requestName = "CreateUserDepositOrder";
                break;
            case "daodan":
                requestName = "ExchangeMonthOrder";
                break;
        }
        return requestName;
    }

    /**
     * 处理服务器返回的要充值订单信息的响应。
     *
     * @param result
     */
    private void handlePayOrderResponse(String result) {
        // Any exception, such as a missing field or a null channelid in the switch, is only
        // printed; no toast is shown.
        try {
            String code = JsonUtils.getValue(result, "code");
            // Only code "200" builds an order; any other code logs a failure event and shows the
            // failure toast.
            if ("200".equals(code)) {
                String info = JsonUtils.getValue(result, "info");
                if (!TextUtils.isEmpty(info)) {
                    PayOrderBean payOrder = JsonUtils.fromJson(info, PayOrderBean.class);
                    if (payOrder != null) {
                        boolean existed = false;
                        // If an order with this internalno was already received, the whole reply
                        // is ignored, so a repeated reply cannot start the payment twice.
                        for (PayOrderBean payOrderTemp : payOrders) {
                            if (TextUtils.equals(payOrderTemp.internalno, payOrder.internalno)) {
                                existed = true;
                            }
                        }
                        if (existed) {
                            return;
                        }
                        String payType = "";
                        String channelid = payOrder.channelid;
                        int channel;
                        // The server channelid is mapped in two steps: "1" gives alipay, "2"
                        // weixin, "4" sms and "5" rdo. Any other id leaves payType empty, so
                        // startPay matches no case, but the order is still stored and saved.
                        switch (channelid) {
                            case "1":
                                channel = 0;
                                break;
                            case "2":
                                channel = 1;
                                break;
                            case "4":
                                channel = 2;
                                break;
                            case "5":
                                channel = 3;
                                break;
                            default:
                                channel = -1;
                                break;
                        }
                        switch (channel) {
                            case 0:
                                payType = "alipay";
                                break;
                            case 1:
                                payType = "weixin";
                                break;
                            case 2:
                                payType = "sms";
                                // The sms order carries the phone number; startPay sets it again
                                // just before paying.
                                payOrder.phoneNumber = phoneNumber;
                                break;
                            case 3:
                                payType = "rdo";
                                break;
                        }
                        // The order is added before paying so that later status replies can map
                        // its internalno back to its id.
                        payOrders.add(payOrder);
                        startPay(payType, payOrder);
                        // Saving runs on its own thread after the payment has started.
                        saveLateMonthOrder(payOrder);

                    }
                }
            } else {
                // This reads the payType field; the local of that name is out of scope here.
                String s = getString(R.string.pay_fail) + payType;
                MobclickAgent.onEvent(this, "vip_click", s);
                ToastUtils.showToast(this, getString(R.string.vip_pay_fail), 2, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把订单保存到本地文件，并删除其中超过30天的旧订单。
     *
     * @datail 此处在新线程中操作。
     */
    public void saveLateMonthOrder(final PayOrderBean payOrder) {
        // File work runs on a new thread, and each call starts its own. Failures are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file is kept per user under the app's external files directory.
                    // getExternalFilesDir can return null when storage is unavailable; the
                    // exception that follows is caught and nothing is saved.
                    String unzipPath = getExternalFilesDir("").getPath() + "/comicisland/" + payOrder.userid;
                    String jsonData = FileTypeUtils.readFile(unzipPath, "lateMonthOrder.json");
                    Type type = new TypeToken<List<PayOrderBean>>() {
                    }.getType();// 定义type 时必须是子类，否则会出错
                    // A missing or empty file yields null, which becomes an empty list.
                    List<PayOrderBean> latePayOrders = JsonUtils.parseList(jsonData, type);
                    if (latePayOrders == null) {
                        latePayOrders = new ArrayList<>();
                    }
                    Iterator<PayOrderBean> iterator = latePayOrders.iterator();
                    while (iterator.hasNext()) {
                        PayOrderBean order = iterator.next();
                        long created = TimeUtils.parseTime(order.createdtime);
                        // Orders whose createdtime is more than 2592000000 ms (30 × 24 × 3600 ×
                        // 1000) ago are removed. For example, an order created 31 days ago is
                        // removed and one created 29 days ago is kept.
                        if (System.currentTimeMillis() - created > 2592000000L) {
                            iterator.remove();
                        }
                    }
                    // The new order goes first, so the file lists the newest order first.
                    latePayOrders.add(0, payOrder);
                    String temp = JsonUtils.toJson(latePayOrders);
                    FileTypeUtils.writeFile(temp, unzipPath, "lateMonthOrder.json");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * In each client payment branch, success resets payQueryCount and starts polling, cancel does
     * nothing, and failure logs an analytics event and shows a toast. An empty or unknown payType
     * does nothing.
     */
    private void startPay(String payType, final PayOrderBean payOrder) {
        switch (payType) {
            case "alipay":
                AlipayPay alipayPay = new AlipayPay(this, new PayChannel.PayCallback() {
                    @Override
                    public void onSuccess(String status, Object data) {
                        LogUtils.log("zhjunliu", "PayOrderBean=======支付宝返回=======1======支付成功");
                        PayResult payResult = (PayResult) data;
                        // Only a non-null result starts polling.
                        if (payResult != null) {
                            payQueryCount = 0;
                            queryUserOrder(AppConfig.userInfo.uid, payOrder.id);
                        }
                    }

                    @Override
                    public void onCancel(String status, Object data) {

                    }

                    @Override
                    public void onFailure(String status, Object data) {
                        String s = ProductPayActivity.this.getString(R.string.pay_fail) + ProductPayActivity.this.payType;
                        MobclickAgent.onEvent(ProductPayActivity.this, "vip_click", s);
                        ToastUtils.showToast(ProductPayActivity.this, ProductPayActivity.this.getString(R.string.vip_pay_fail), 2, 0, 0);
                    }
                });
                alipayPay.pay(payOrder);
                break;
            case "weixin":
                WeixinPay weixinPay = new WeixinPay(this, new PayChannel.PayCallback() {
                    @Override
                    public void onSuccess(String status, Object data) {
                        // Polling starts only when the status is "0" and data is non-null; other
                        // success callbacks are ignored.
                        if ("0".equals(status)) {
                            if (data != null) {
                                LogUtils.log("zhjunliu", "transaction=======微信支付返回=======1======支付成功");
                                payQueryCount = 0;
                                queryUserOrder(AppConfig.userInfo.uid, payOrder.id);
                            }
                        }
                    }

                    @Override
                    public void onCancel(String status, Object data) {

                    }

                    @Override
                    public void onFailure(String status, Object data) {
                        String s = ProductPayActivity.this.getString(R.string.pay_fail) + ProductPayActivity.this.payType;
                        MobclickAgent.onEvent(ProductPayActivity.this, "vip_click", s);
                        ToastUtils.showToast(ProductPayActivity.this, ProductPayActivity.this.getString(R.string.vip_pay_fail), 2, 0, 0);
                    }
                });
                weixinPay.pay(payOrder);
                break;
            case "sms":
                String ismonthly = "";
                if (productInfo != null) {
                    ismonthly = productInfo.ismonthly;
                }
                // smsFlag becomes 2 only when ismonthly is "2". The values "0", "1", "" and null
                // all give 0.
                int smsFlag = 0;
                if (!TextUtils.equals(ismonthly, "0")) {
                    if (TextUtils.equals(ismonthly, "2")) {
                        smsFlag = 2;
                    }
                }
                // The pointid and name come from the productInfo field.
                PayChannel smsPay = new SmsPay(this, productInfo.pointid, productInfo.name, smsFlag, new PayChannel.PayCallback() {
                    @Override
                    public void onSuccess(String status, Object data) {
                        payQueryCount = 0;
                        queryUserOrder(AppConfig.userInfo.uid, payOrder.id);
                    }

                    @Override
                    public void onCancel(String status, Object data) {

                    }

                    @Override
                    public void onFailure(String status, Object data) {
                        // A failure with status "10000" is handled like success: polling starts.
                        // Every other failure status shows the failure toast.
                        if ("10000".equals(status)) {
                            payQueryCount = 0;
                            queryUserOrder(AppConfig.userInfo.uid, payOrder.id);
                        } else {
                            String s = ProductPayActivity.this.getString(R.string.pay_fail) + ProductPayActivity.this.payType;
                            MobclickAgent.onEvent(ProductPayActivity.this, "vip_click", s);
                            ToastUtils.showToast(ProductPayActivity.this, getString(R.string.vip_pay_fail), 2, 0, 0);
                        }
                    }
                });
                // The number is attached to the order just before the sms payment starts.
                payOrder.phoneNumber = phoneNumber;
                LogUtils.log("zhjunliu", "phoneNumber======pay========" + payOrder.phoneNumber);
                smsPay.pay(payOrder);
                break;
            case "rdo":
                openRdoPayWeb(payOrder);
                break;
        }
    }

    /**
     * 打开rdo支付网页。
     */
    public void openRdoPayWeb(PayOrderBean orderBean) {
        // A null order is ignored.
        if (orderBean != null) {
            Intent intent = new Intent(this, RdoPayWebActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The order's url and request are passed as TAG and DATA, its id as orderNo, along
            // with the current payType field.
            intent.putExtra("TAG", orderBean.url);
            intent.putExtra("DATA", orderBean.request);
            intent.putExtra("orderNo", orderBean.id);
            intent.putExtra("payType", payType);
            startActivity(intent);
        }
    }

    /**
     * 客户端请求rdo支付短信验证码。
     *
     * @param payOrder
     */
    public void requestRdoCode(final PayOrderBean payOrder,final boolean show) {
        // Returns without a message when offline or when there is no order.
        if (!CommonUtils.isNetworkAvailable(this)) {
            return;
        }
        if (payOrder == null) {
            return;
        }
        String request = payOrder.url;
        // The request URL is the order url plus "?" plus the order's request string; for example,
        // url "u" and request "a=1" give "u?a=1".
        request += "?" + payOrder.request;
        HttpUtils.sendRequest(request, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(final String result) {
                LogUtils.log("zhjunliu", "get rdo code result=================" + result);
                try {
                    if (!TextUtils.isEmpty(result)) {
                        // The reply must be JSON with a boolean "ok". A missing key throws
                        // JSONException, which is caught, and nothing is shown.
                        if (new JSONObject(result).getBoolean("ok")) {
                            final String param = JsonUtils.getValue(result, "msg");
                            if (!TextUtils.isEmpty(param)) {
                                // A resend passes show=false because the dialog is already open;
                                // only a fresh code is sent.
                                if(show) {
                                    ProductPayActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showRdoInputDialog(param, payOrder);
                                            LogUtils.log("zhjunliu", "show input dialog=================");
                                        }
                                    });
                                }
                            }
                        } else {
                            ProductPayActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(ProductPayActivity.this, getString(R.string.pay_fail));
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared by countdownRunnable and the resend listener, which allows a resend only at 0 or
     * below.
     */
    private int countdownSeconds = 59;
    private boolean countdownFinished = false;
    /**
     * Created with the activity on the main thread, so its posts run on the main looper.
     */
    Handler handler = new Handler();
    /**
     * Each tick runs one second after the last. While not finished it decrements the count and
     * reschedules itself. Once the count is 0, it marks the countdown finished and shows the plain
     * label without rescheduling. Trace: starting at 59, the 59th tick shows 0, and the 60th shows
     * the get_again label.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (rdoInputDialog != null) {
                if (countdownSeconds == 0) {
                    countdownFinished = true;
                }
                if (!countdownFinished) {
                    countdownSeconds--;
                    rdoInputDialog.setCodeButtonText(String.format(getString(R.string.get_again_s), countdownSeconds));
                    handler.postDelayed(this, 1000);
                } else {
                    rdoInputDialog.setCodeButtonText(getString(R.string.get_again));
                }
            }
        }
    };

    /**
     * 显示rdo输入短信验证码对话框。
     *
     * @param param
     */
    public void showRdoInputDialog(final String param, final PayOrderBean payOrder) {
        // The dialog and its timer start only on the first call; later calls reuse both without
        // restarting the countdown.
        if (rdoInputDialog == null) {
            rdoInputDialog = new RdoInputCodeDialog(this, productInfo, phoneNumber);
            rdoInputDialog.setCanceledOnTouchOutside(false);
            countdownSeconds = 59;
            countdownFinished = false;
            rdoInputDialog.setCodeButtonText(String.format(getString(R.string.get_again_s), countdownSeconds));
            handler.postDelayed(countdownRunnable, 1000);
        }

        // The listeners are replaced on every call so that they capture the latest param and
        // payOrder.
        rdoInputDialog.setCancleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rdoInputDialog.dismiss();
            }
        });

        rdoInputDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = rdoInputDialog.getCode();
                if (!TextUtils.isEmpty(code)) {
                    MobclickAgent.onEvent(ProductPayActivity.this, "rdo_click", ProductPayActivity.this.getString(R.string.umeng_rdo_post_code));
                    // The entered code is posted together with the msg value that requestRdoCode
                    // received.
                    postRdoCode(code, param, payOrder);
                } else {
                    ToastUtils.show(ProductPayActivity.this, getString(R.string.input_code_notice));
                }
            }
        });

        rdoInputDialog.setGetCodeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the countdown reaches 0 are ignored.
                if (countdownSeconds <= 0) {
                    requestRdoCode(payOrder,false);
                    countdownSeconds = 59;
                    countdownFinished = false;
                    rdoInputDialog.setCodeButtonText(String.format(getString(R.string.get_again_s), countdownSeconds));
                    handler.postDelayed(countdownRunnable, 1000);
                }
            }
        });
        // show can throw once the activity window is gone; the exception is printed and the call
        // returns.
        try {
            rdoInputDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in onCreate.
        EventBus.getDefault().unregister(this);
        // Makes the next pending tick stop rescheduling; a tick already posted still runs once.
        countdownFinished = true;
        super.onDestroy();
    }

    /**
     * 发布rdo支付短信验证请求。
     *
     * @param code
     * @param param
     */
    public void postRdoCode(final String code, final String param, final PayOrderBean payOrder) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            return;
        }
        // The code is encoded with Uri.encode, and param is appended as received.
        String request = AppConfig.RDO_POST_URL + "?code=" + Uri.encode(code) + "&parms=" + param;
        HttpUtils.sendRequest(request, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(final String result) {
                // The whole reply is handled on the UI thread because it touches the dialog and
                // shows toasts.
                ProductPayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.log("zhjunliu", "post rdo code result=================" + result);
                        try {
                            if (!TextUtils.isEmpty(result)) {
                                // When ok is true the dialog is dismissed, and polling starts only
                                // if msg is non-empty.
                                if (new JSONObject(result).getBoolean("ok")) {
                                    if (rdoInputDialog != null) {
                                        rdoInputDialog.dismiss();
                                    }
                                    // This local shadows the method parameter of the same name.
                                    String param = JsonUtils.getValue(result, "msg");
                                    if (!TextUtils.isEmpty(param)) {
                                        MobclickAgent.onEvent(ProductPayActivity.this, "rdo_click", ProductPayActivity.this.getString(R.string.umeng_rdo_success));
                                        payQueryCount = 0;
                                        queryUserOrder(AppConfig.userInfo.uid, payOrder.id);
                                    }
                                } else {
                                    ToastUtils.show(ProductPayActivity.this, getString(R.string.pay_fail));
                                }
                            } else {
                                ToastUtils.show(ProductPayActivity.this, getString(R.string.pay_fail));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 查询用户是否支付成功。
     *
     * @param userId    string
     * @param orderCode 要充值的订单id
     */
    private void queryUserOrder(String userId, String orderCode) {
        // Returns early without sending a poll and without changing payQueryCount.
        if (!CommonUtils.isNetworkAvailable(this) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(orderCode)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("userid", Integer.parseInt(userId));
            // The order id must be a decimal integer string.
            object.put("orderid", Integer.parseInt(orderCode));
            LogUtils.log("zhjunliu", "getUserOrder=======查询服务器用户订单是否支付完成=============object===" + object);
            // The reply comes back through handleResult under REQUEST_QUERY_ORDER.
            startRequest(AppConfig.USER_ORDER_URL, object.toString(), true, REQUEST_QUERY_ORDER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理查询用户是否支付成功的请求。
     *
     * @param result String
     * @detail 订单未支付时每隔500毫秒重新查询，最多查询10次。
     */
    private void handleUserPaySuccess(final String result) {
        LogUtils.log("zhjunliu", "result=======getUserPaySuccess================" + result);
        try {
            // The count rises before parsing, so every reply, including malformed ones, counts
            // toward the limit.
            payQueryCount++;
            String code = JsonUtils.getValue(result, "code");
            if ("200".equals(code)) {
                String info = JsonUtils.getValue(result, "info");
                if (!TextUtils.isEmpty(info)) {
                    final String internalNo = JsonUtils.getValue(info, "internalno");
                    String status = JsonUtils.getValue(info, "status");
                    // Status "1" means paid. The "pay_success" event is posted, OrderVipActivity
                    // is closed through AppManager, and this activity finishes.
                    if (TextUtils.equals(status, "1")) {
                        String s = ProductPayActivity.this.getString(R.string.pay_success) + payType;
                        MobclickAgent.onEvent(ProductPayActivity.this, "vip_click", s);
                        ToastUtils.showToast(ProductPayActivity.this, getString(R.string.vip_pay_success), 2, 0, 0);
                        LogUtils.log("zhjunliu", "=======短信订单支付成功=====2========result===" + result);
                        EventBus.getDefault().post("pay_success");
                        AppManager.getInstance().finishActivity(OrderVipActivity.class);
                        ProductPayActivity.this.finish();
                    } else if (TextUtils.equals(status, "0") && payQueryCount <= 10) {//最多重新查询10次
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The retry finds the order by the internalno in the reply. If no
                                // stored order matches, polling stops silently.
                                if (payOrders != null && !payOrders.isEmpty()) {
                                    for (PayOrderBean payOrder : payOrders) {
                                        if (TextUtils.equals(internalNo, payOrder.internalno)) {
                                            //根据返回的订单号重新查询
                                            queryUserOrder(AppConfig.userInfo.uid, payOrder.id);
                                        }
                                    }
                                }
                            }
                        }, 500);
                    } else {
                        // Other statuses, or a count above 10, end polling. The analytics event is
                        // always logged; the toast appears only past 10.
                        String s = ProductPayActivity.this.getString(R.string.pay_fail) + payType;
                        MobclickAgent.onEvent(ProductPayActivity.this, "vip_click", s);
                        if (payQueryCount > 10) {//查询超过10次，显示支付失败。
                            ToastUtils.showToast(ProductPayActivity.this, getString(R.string.vip_pay_fail), 2, 0, 0);
                        }
                    }
                }
            } else {
                // A non-200 code also ends polling, so an early non-200 reply stops without any
                // toast.
                String s = ProductPayActivity.this.getString(R.string.pay_fail) + payType;
                MobclickAgent.onEvent(ProductPayActivity.this, "vip_click", s);
                if (payQueryCount > 10) {
                    ToastUtils.showToast(ProductPayActivity.this, getString(R.string.vip_pay_fail), 2, 0, 0);
                }
            }
        } catch (Exception e) {
            // A parse error ends polling in the same way.
            e.printStackTrace();
            String s = ProductPayActivity.this.getString(R.string.pay_fail) + payType;
            MobclickAgent.onEvent(ProductPayActivity.this, "vip_click", s);
            if (payQueryCount > 10) {
                ToastUtils.showToast(ProductPayActivity.this, getString(R.string.vip_pay_fail), 2, 0, 0);
            }
        }
    }

    /**
     * 处理岛蛋支付结果。
     *
     * @param result
     */
    private void handleDaodanResult(String result) {
        try {
            String code = JsonUtils.getValue(result, "code");
            LogUtils.log("zhjunliu", "result=======岛蛋支付================" + result);
            // Code "200" with status "1" succeeds the same way polling does. Code "200" with
            // another status shows the daodan-specific toast, and code "200" with empty info does
            // nothing.
            if("200".equals(code)){
                String info = JsonUtils.getValue(result, "info");
                if(!TextUtils.isEmpty(info)){
                    String status = JsonUtils.getValue(info, "status");
                    if (TextUtils.equals("1", status)) {
                        ToastUtils.showToast(this, getString(R.string.vip_pay_success), 2, 0, 0);
                        EventBus.getDefault().post("pay_success");
                        AppManager.getInstance().finishActivity(OrderVipActivity.class);
                        this.finish();
                    } else {
                        ToastUtils.show(this, getString(R.string.buy_fail_by_daodan));
                    }
                }
            }else {
                // Code "203" shows the server's code_msg text; any other code shows the generic
                // failure toast. The failure event is logged only in this non-200 branch.
                if("203".equals(code)){
                    ToastUtils.showToast(this, JsonUtils.getValue(result, "code_msg"), 2, 0, 0);
                }else{
                    ToastUtils.showToast(this, getString(R.string.vip_pay_fail), 2, 0, 0);
                }
                String s = this.getString(R.string.pay_fail) + payType;
                MobclickAgent.onEvent(this, "vip_click", s);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by View.OnClickListener; no view uses it here.
     */
    @Override
    public void onClick(View v) {
    }
    @Override
    public void onResume() {
        super.onResume();
        // Resumes the analytics session; onPause pauses it.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the activity and returns false. Repeated key events go to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
