/*
 * Runs a slide-in purchase dialog for paid comic parts. It fetches a price for the selected bundle
 * of parts and compares it with the reader's two balances. Depending on the result it buys, sends
 * the reader to the recharge or VIP pages, or buys silently when auto-buy is already on for the
 * book. Callers open it through show or showWithOrderFlag, which drop repeated launches using
 * static fields. onCreate reads the intent and builds the views; a price reply reaches
 * updatePriceView, which sets the labels and the buy-button mode. A buy reply hands a result back
 * to the caller before exitActivity closes the dialog.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.adapter.BuyPartAdapter;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.BuyMhdPartBean;
import com.android.comicsisland.bean.BuyPartResultBean;
import com.android.comicsisland.bean.MhdPartBean;
import com.android.comicsisland.bean.MhdVipPartReadBean;
import com.android.comicsisland.bean.PartPriceBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipPartReadBean;
import com.android.comicsisland.database.AutoBuyHelper;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.entitys.BalanceEntity;
import com.android.comicsisland.listener.PayHintListener;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.DisplayUtils;
import com.android.comicsisland.utils.FollowUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NumberParseUtil;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.MyGridView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click handler and as the pay-hint listener, so hints it receives can relabel the
 * buy button.
 */
@NBSInstrumented
public class BuyPartDialogActivity extends BaseActivity implements OnClickListener, PayHintListener {

    /**
     * Static: the order flag of the last dialog opened through showWithOrderFlag, so a repeat
     * launch with the same flag within 1500 ms is dropped while a different flag goes through.
     */
    public static String currentOrderFlag;
    private RelativeLayout rootLayout;
    private CheckBox autoBuyCheckBox;
    private TextView priceText, balanceText, noBalanceText, buyLimitTipText
            , buyText, buyVipText, discountPriceText, discountTipText;
    private MyGridView partGridView;
    private BuyPartAdapter partAdapter;

    private View overlayView;
    private DatabaseHelper dbManager;

    private MhdVipPartReadBean partReadBean;
    private List<String> orderKeys;

    private ImageView headerImage;
    private boolean isLandscape;

    private String bigBookName;
    /**
     * The isvip value from the latest price reply, sent unchanged with the buy request; it stays
     * empty until a price reply arrives.
     */
    private String vipFlag = "";
    /**
     * True when the auto-buy helper reports auto-buy on for this book; the dialog then starts
     * hidden, and a price check that finds enough balance buys without showing anything.
     */
    private boolean isBought = false;
    /**
     * Set by both the price reply and the account reply, so whichever arrived last decides the VIP
     * discount line and the VIP button.
     */
    private boolean isVip;

    /**
     * False only when the part's chargetype was "1"; while false, the second balance (presenter)
     * is not counted toward what the reader can afford.
     */
    private boolean canDaodanPay = false;
    /**
     * Chosen by updatePriceView: true makes the buy button buy, false makes it open the recharge
     * page; it starts true, so a click before any price reply tries to buy.
     */
    private boolean canBuyWithBalance = true;

    private String orderFlag, pendingText = "";
    /**
     * The latest hint from onPayHintChanged, used as the buy button's label when the balance is
     * short.
     */
    private String payHint;

    /**
     * Static timestamp in milliseconds of the last accepted launch, shared by both launch methods
     * and all instances.
     */
    private static long lastShowTime;
    private boolean accountChanged;

    /**
     * initIntentData must run before initViews, since view setup reads partReadBean, canDaodanPay
     * and isBought, and the checkbox listener writes through the database helper opened there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_pay);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        initIntentData();
        hideOtherViews();
        initViews();
        setAccountChanged(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initIntentData() {
        dbManager = DatabaseHelper.getInstance(BuyPartDialogActivity.this);
        dbManager.open();
        Intent inData = getIntent();
        // Only an exact landscape value counts as landscape; the portrait default and any other
        // orientation value are treated as portrait.
        isLandscape = inData.getIntExtra("ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        partReadBean = inData.getParcelableExtra("vippartreadbean");
        // With no parcelable extra, partReadBean stays null and the book name, pay mode and
        // auto-buy state keep their defaults.
        if (partReadBean != null) {
            bigBookName = partReadBean.bigBookName;
            // A chargetype of "1" turns off paying with the second balance; any other value, null
            // included, allows it.
            canDaodanPay = "1".equals(partReadBean.chargetype) ? false : true;
            isBought = AutoBuyHelper.isAutoBuy(dbManager, partReadBean.bigbookid);
        }
        // Present only when the dialog was opened through showWithOrderFlag; it is forwarded to
        // the VIP and recharge pages.
        orderFlag = inData.getStringExtra("orderFlag");
    }

    /**
     * Hides every sibling of the content view inside its parent container, so only this layout
     * stays visible; it does nothing if the content view or its parent is missing.
     */
    public void hideOtherViews() {
        View rootView = findViewById(Window.ID_ANDROID_CONTENT);
        if (rootView != null && rootView.getParent() != null) {
            ViewGroup rootContainerView = (ViewGroup) rootView.getParent();
            int childCount = rootContainerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = rootContainerView.getChildAt(i);
                if (childView.getId() != Window.ID_ANDROID_CONTENT)
                    childView.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        setPayHintListener(BuyPartDialogActivity.this);
        rootLayout = (RelativeLayout) findViewById(R.id.rootview);

        autoBuyCheckBox = (CheckBox) findViewById(R.id.checkBox);
        priceText = (TextView) findViewById(R.id.price);
        balanceText = (TextView) findViewById(R.id.balance);
        noBalanceText = (TextView) findViewById(R.id.nobalance);
        buyLimitTipText = (TextView) findViewById(R.id.buy_limitTip);
        buyText = (TextView) findViewById(R.id.buy);
        buyVipText = (TextView) findViewById(R.id.buyvip);
        discountPriceText = (TextView) findViewById(R.id.discountprice);
        discountTipText = (TextView) findViewById(R.id.discountTip);
        partGridView = (MyGridView) findViewById(R.id.myGridview);
        overlayView = findViewById(R.id.view_overlay);
        headerImage = (ImageView) findViewById(R.id.buy_vip_header_imageview);

        findViewById(R.id.cancle).setOnClickListener(this);
        buyVipText.setOnClickListener(this);
        buyText.setOnClickListener(this);

        // When only the first balance may pay, the tip shows that limit. chargetype is then
        // cleared after canDaodanPay was already fixed from it, so the cleared value is what
        // requestBuy sends and what showBuyTip tests. Otherwise the limit tip is made invisible
        // but keeps its space.
        if (!canDaodanPay && partReadBean != null) {
            noBalanceText.setVisibility(View.VISIBLE);
            noBalanceText.setText(R.string.only_daodan_pay_tip);
            noBalanceText.setTextColor(Color.parseColor(""));
            partReadBean.chargetype = "";
        } else {
            buyLimitTipText.setVisibility(View.INVISIBLE);
        }


        // Checked before the listener is attached, so this default does not write to the database;
        // every later toggle saves the auto-buy setting for this book at once.
        autoBuyCheckBox.setChecked(true);
        autoBuyCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AutoBuyHelper.setAutoBuy(dbManager, isChecked, partReadBean.bigbookid, bigBookName);
            }
        });

        // One column per bundle keeps all bundles in a single row; with one bundle or none, the
        // grid is narrowed to half the screen width.
        partAdapter = new BuyPartAdapter(partReadBean);
        partGridView.setAdapter(partAdapter);
        partGridView.setNumColumns(partAdapter.getCount());
        if (partAdapter.getCount() <= 1) {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) partGridView.getLayoutParams();
            params1.width = DisplayUtils.getScreenWidth(this) / 2;
            partGridView.setLayoutParams(params1);
        }
        partGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                BuyMhdPartBean partParams = partAdapter.getItem(position);
                // Null or disabled items are ignored. Selection is exclusive: the clicked item is
                // checked and all others cleared, then that bundle's price is requested, which
                // runs updatePriceView again.
                if (partParams != null && partParams.enable) {
                    List<BuyMhdPartBean> list = partAdapter.list;
                    if (list != null && !list.isEmpty()) {
                        for (int i = 0; i < list.size(); i++) {
                            BuyMhdPartBean bean = list.get(i);
                            if (i == position) {
                                bean.checked = true;
                            } else
                                bean.checked = false;
                        }
                        partAdapter.notifyDataSetChanged();
                        requestPartPrice(partParams.list);
                    }
                }

                NBSEventTraceEngine.onItemClickExit();
            }
        });
        // Tapping the overlay closes the dialog without setting a result here.
        overlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                exitActivity();

                NBSEventTraceEngine.onClickEventExit();
            }
        });
        if (isLandscape) {
            headerImage.setVisibility(View.GONE);
        } else {
            headerImage.setVisibility(View.VISIBLE);
        }

        // Silent path: the layout stays hidden and the first bundle's price is requested at once
        // with no enter animation; updatePriceView shows the layout only if the balance turns out
        // short.
        if (isBought) {
            rootLayout.setVisibility(View.GONE);
            requestPartPrice(partAdapter.getItem(0).list);
        } else {
            // Visible path: the first price request waits until the slide-in animation has ended.
            rootLayout.setVisibility(View.VISIBLE);
            showEnterAnimation();
        }
    }

    /**
     * Sent with request id 10009, which onRequestResult routes to handlePriceResponse; it reads
     * storeBookId from partReadBean, so that bean must be present.
     */
    public void requestPartPrice(List<MhdPartBean> partBeans) {
        ApiClient.getPartPrice(this, AppConfig.UserInfo2.uid, partReadBean.storeBookId, partBeans, true, 10009);
    }

    /**
     * Sends the vipFlag from the latest price reply, the chargetype as initViews may have cleared
     * it, and isBought. A success reply goes straight to handleBuyResponse; the failure callback
     * does nothing, so the dialog stays open.
     */
    private void requestBuy(final List<MhdPartBean> partBeans) {
        //购买回调调用统计 购买按钮点击
        MobclickAgent.onEvent(getApplicationContext(), "", getString(R.string.showBuyPartDialog_buy));
        ApiClient.buyParts(this, AppConfig.UserInfo2.uid
                , vipFlag, partReadBean.storeBookId, partReadBean.chargetype, isBought, partBeans, new ResponseCallback2(this) {
                    @Override
                    public void onResponseSuc(String data) {
                        handleBuyResponse(data);
                    }

                    @Override
                    public void onResponseFail(Throwable arg0, String arg1) {
                    }
                });
    }


    /**
     * Collects the order keys in reply order; a null list throws.
     */
    public List<String> getOrderKeys(List<BuyPartResultBean.OrderkeysBean> beans) {
        List<String> listOrderKeys = new ArrayList<String>(beans.size());
        for (int i = 0; i < beans.size(); i++) {
            listOrderKeys.add(beans.get(i).key);
        }
        return listOrderKeys;
    }

    /**
     * Maps each order number, as a string, to its key; if two entries share an order number, the
     * later key wins.
     */
    public Map<String, String> getOrderKeyMap(List<BuyPartResultBean.OrderkeysBean> beans) {
        Map<String, String> mapOrderKeys = new HashMap<String, String>(beans.size());
        for (int i = 0; i < beans.size(); i++) {
            mapOrderKeys.put(beans.get(i).order + "", beans.get(i).key);
        }
        return mapOrderKeys;
    }

    /**
     * Order numbers as strings in the same order as getOrderKeys, so index i in both lists refers
     * to the same reply entry.
     */
    public List<String> getOrderIds(List<BuyPartResultBean.OrderkeysBean> beans) {
        List<String> listOrderKeys = new ArrayList<String>(beans.size());
        for (int i = 0; i < beans.size(); i++) {
            listOrderKeys.add(beans.get(i).order + "");
        }
        return listOrderKeys;
    }

    private void setAccountChanged(boolean accountChanged) {
        this.accountChanged = accountChanged;
    }

    private void reloadUserAccount() {
        requestUserAccount(AppConfig.UserInfo2.uid);
    }

    /**
     * Routes replies from the base class by request id; null data and unknown ids are ignored.
     */
    @Override
    protected void onRequestResult(String data, int api) {
        super.onRequestResult(data, api);
        switch (api) {
            case 10009:
                if (data != null)
                    handlePriceResponse(data);
                break;
            case 10010:
                if (data != null)
                    handleBuyResponse(data);
                break;
            case 10000000:
                if (data != null)
                    handleAccountResponse(data);
                break;
        }
    }


    /**
     * Only code "200" is parsed; any other code shows the server's code_msg as a toast. Parse
     * exceptions are printed and dropped, which leaves the views as they were.
     */
    private void handlePriceResponse(String data) {
        try {
            String code = JsonParser.getString(data, "code");
            if ("200".equals(code)) {
                String infoData = JsonParser.getString(data, "info");
                PartPriceBean partPriceBean = JsonUtils.fromJson(infoData, PartPriceBean.class);
                if (partPriceBean != null) {
                    vipFlag = partPriceBean.isvip;
                    isVip = TextUtils.equals(partPriceBean.isvip, "1");

                    updatePriceView(partPriceBean, partReadBean);
                }
            } else {
                ToastUtils.showToast(BuyPartDialogActivity.this, JsonParser.getString(data, "code_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works in two steps: the status string is mapped to a number, then acted on. An unlisted
     * status leaves -1, so no branch runs and the dialog stays open with no result. A null status
     * makes the string switch throw NullPointerException, which the catch below prints. A non-200
     * code shows a toast and keeps the dialog open.
     */
    private void handleBuyResponse(String data) {
        try {
            String code = JsonParser.getString(data, "code");
            if ("200".equals(code)) {
                String infoData = JsonParser.getString(data, "info");
                if (!TextUtils.isEmpty(infoData)) {
                    int currentStatus = -1;
                    BuyPartResultBean buyResultBean = (BuyPartResultBean) JsonParser.parseObject(infoData, BuyPartResultBean.class);
                    if (buyResultBean != null) {
                        String status = buyResultBean.status;
                        switch (status) {
                            case "0"://失败
                                currentStatus = 0;
                                break;
                            case "1"://成功
                                currentStatus = 1;
                                break;
                            case "2"://余额不足
                                currentStatus = 2;
                                break;
                            case "3":
                                currentStatus = 3;
                                break;
                        }
                        switch (currentStatus) {
                            // Failure: shows a toast with the status appended, returns
                            // RESULT_CANCELED and closes.
                            case 0:
                                //购买回调调用统计 购买失败 接口返回失败
                                MobclickAgent.onEvent(getApplicationContext(), "", getString(R.string.showBuyPartDialog_buyFailInterface));
                                ToastUtils.showMessage(BuyPartDialogActivity.this, getString(R.string.pay_fail) + "status=" + status);
                                setResult(RESULT_CANCELED);
                                exitActivity();
                                break;
                            case 1:
                                // Voucher flags are cleared before the success message is chosen.
                                clearVoucherFlags();

                                String voucherUsed = buyResultBean.voucherused;
                                String voucherDays = buyResultBean.voucherdays;
                                String voucherAmount = buyResultBean.voucheramount;
                                // A plain success toast appears when any voucher field is empty or
                                // voucherused is "0"; only in that case is the checkbox state
                                // saved as auto-buy. Otherwise a message shows the voucher count
                                // used, the days and the amount.
                                if (TextUtils.isEmpty(voucherUsed) || TextUtils.isEmpty(voucherDays)
                                        || TextUtils.isEmpty(voucherAmount) || TextUtils.equals(voucherUsed, "0")) {
                                    ToastUtils.showToast(BuyPartDialogActivity.this, getString(R.string.buy_success_read));
                                    AutoBuyHelper.setAutoBuy(dbManager, autoBuyCheckBox.isChecked(), partReadBean.bigbookid, bigBookName);
                                } else {
                                    ToastUtils.showMessage(BuyPartDialogActivity.this,
                                            String.format(getString(R.string.comicread_use_voucher), buyResultBean.voucherused, buyResultBean.voucherdays, buyResultBean.voucheramount));
                                }
                                //购买回调调用统计 购买成功
                                MobclickAgent.onEvent(getApplicationContext(), "", getString(R.string.showBuyPartDialog_buySuc));
                                //vip回调调用统计 勾选或者取消勾选自动购买
                                MobclickAgent.onEvent(BuyPartDialogActivity.this, "vip_center", getString(autoBuyCheckBox.isChecked() ? R.string.auto_buy_open : R.string.auto_buy_close));
                                // The result carries amount, present and monthly from the reply.
                                // bookIds holds the order keys and tagList the order numbers,
                                // index-aligned. remark holds the part id. It is returned under
                                // "DATA" with RESULT_OK.
                                BalanceEntity balanceEntity = new BalanceEntity();
                                balanceEntity.amount = buyResultBean.usingamount;
                                balanceEntity.present = buyResultBean.present;
                                balanceEntity.monthly = buyResultBean.ismonthly;
                                balanceEntity.bookIds = getOrderKeys(buyResultBean.orderkeys);
                                balanceEntity.tagList = getOrderIds(buyResultBean.orderkeys);
                                balanceEntity.remark = partReadBean.partid;
                                Intent intent = new Intent();
                                intent.putExtra("DATA", balanceEntity);
                                setResult(RESULT_OK, intent);
                                exitActivity();
                                break;
                            // Short balance: logs both the failure and the top-up events, then
                            // shows a toast and cancels; it does not open the recharge page
                            // itself.
                            case 2:
                                //购买回调调用统计 购买失败 接口返回失败
                                MobclickAgent.onEvent(getApplicationContext(), "", getString(R.string.showBuyPartDialog_buyFailInterface));
                                //购买回调调用统计 充值
                                MobclickAgent.onEvent(getApplicationContext(), "", getString(R.string.showBuyPartDialog_topup));
                                ToastUtils.showMessage(BuyPartDialogActivity.this, getString(R.string.money_unenough));
                                setResult(RESULT_CANCELED);
                                exitActivity();
                                break;

                            // Handled like status 0.
                            case 3:
                                //购买回调调用统计 购买失败 接口返回失败
                                MobclickAgent.onEvent(getApplicationContext(), "", getString(R.string.showBuyPartDialog_buyFailInterface));
                                ToastUtils.showMessage(BuyPartDialogActivity.this, getString(R.string.pay_fail) + "status=" + status);
                                setResult(RESULT_CANCELED);
                                exitActivity();
                                break;
                        }
                    }
                }
            } else {
                //购买回调调用统计 购买失败 接口返回失败
                MobclickAgent.onEvent(getApplicationContext(), "", getString(R.string.showBuyPartDialog_buyFailInterface));
                ToastUtils.showMessage(BuyPartDialogActivity.this, JsonParser.getString(data, "code_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the user's "2003" and "1003" flags, each only if it is present.
     */
    public void clearVoucherFlags() {
        if (FollowUtils.hasFlag(this, AppConfig.UserInfo2.uid, "2003")) {
            FollowUtils.removeFlag(this, AppConfig.UserInfo2.uid, "2003");
        }
        if (FollowUtils.hasFlag(this, AppConfig.UserInfo2.uid, "1003")) {
            FollowUtils.removeFlag(this, AppConfig.UserInfo2.uid, "1003");
        }
    }

    /**
     * Copies the fresh account balances into the partReadBean fields that updatePriceView reads,
     * then re-requests the selected bundle's price so the labels are recomputed. Non-200 replies
     * are ignored without a message.
     */
    private void handleAccountResponse(String data) {
        try {
            String code = JsonParser.getString(data, "code");
            if ("200".equals(code)) {
                String infoData = JsonParser.getString(data, "info");
                UserAccountBean userAccountBean = JsonUtils.fromJson(infoData, UserAccountBean.class);
                if (userAccountBean != null) {
                    partReadBean.over = userAccountBean.usingdeposit;
                    partReadBean.presenter = userAccountBean.usingpresent;
                    isVip = TextUtils.equals(userAccountBean.ismonthly, "1");
                    requestPartPrice(partAdapter.getItem(partAdapter.getSelectedPosition()).list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing if either bean is null. Amounts are turned into integer hundredths, so an
     * amount of "1.5" becomes 150, and the base price is shown struck through.
     */
    private void updatePriceView(PartPriceBean bean, MhdVipPartReadBean partReadBean) {
        if (bean == null || partReadBean == null)
            return;

        float vipDiscount = NumberParseUtil.parseFloat(bean.vipdiscount);
        float totalDiscount = NumberParseUtil.parseFloat(bean.totaldiscount);
        int price = 0;
        if (!TextUtils.isEmpty(bean.amount)) {
            price = NumberParseUtil.toInt(NumberParseUtil.parseFloat(bean.amount) * 100);
        }
        priceText.setText(String.format(getString(R.string.part_price), String.valueOf(price)));
        priceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

        // The price after the total discount, for example 150 × 0.8 = 120. The VIP branch shows
        // this same value and uses vipDiscount only for its label.
        int disPrice = NumberParseUtil.toInt((price * totalDiscount));
        // Three outcomes. A totalDiscount between 0 and 1 shows the discounted price, plus the tip
        // when it is non-null. Failing that, a VIP with vipDiscount between 0 and 1 sees the price
        // with the figure vipDiscount × 10, so 0.8 shows as 8.0. In every other case the
        // strike-through is removed and no discounted line is shown.
        if ((totalDiscount > 0 && totalDiscount < 1) || (vipDiscount > 0 && vipDiscount < 1)) {
            if ((totalDiscount > 0 && totalDiscount < 1)) {
                discountTipText.setText(bean.discounttips);
                discountPriceText.setVisibility(View.VISIBLE);
                discountTipText.setVisibility(bean.discounttips != null ? View.VISIBLE : View.GONE);
                discountPriceText.setText(String.format(getString(R.string.part_price), String.valueOf(disPrice)));
            } else {
                discountTipText.setVisibility(View.GONE);
                if (isVip && (vipDiscount > 0 && vipDiscount < 1)) {
                    discountPriceText.setVisibility(View.VISIBLE);
                    discountPriceText.setText(String.format(getString(R.string.part_discount_price),
                            String.valueOf(disPrice), String.valueOf(vipDiscount * 10f)));
                } else {
                    priceText.getPaint().setFlags(0);
                    discountPriceText.setVisibility(View.GONE);
                }
            }
        } else {
            discountTipText.setVisibility(View.GONE);
            discountPriceText.setVisibility(View.GONE);
            priceText.getPaint().setFlags(0);
        }
        // Both balances are also turned into hundredths; a missing value counts as 0.
        int over = 0;
        if (!TextUtils.isEmpty(partReadBean.over)) {
            over = NumberParseUtil.toInt(NumberParseUtil.parseFloat(partReadBean.over) * 100);
        }
        int presenter = 0;

        if (!TextUtils.isEmpty(partReadBean.presenter)) {
            presenter = NumberParseUtil.toInt(NumberParseUtil.parseFloat(partReadBean.presenter) * 100);
        }

        BuyMhdPartBean curBuyPartBean = partAdapter.getItem(partAdapter.getSelectedPosition());
        List<MhdPartBean> listParts = null;

        // The balance is short when disPrice is positive, the first balance is below it, and
        // either the second balance is not allowed or the sum is below it. For example, with
        // disPrice 120, over 100 and presenter 50, the sum of 150 is enough when canDaodanPay is
        // true and short when it is false.
        if (disPrice > 0 && ((over < disPrice) && (!canDaodanPay || (over + presenter) < disPrice))) {
            if (curBuyPartBean != null) {
                listParts = curBuyPartBean.list;
                EventReporter.reportPriceShown(BuyPartDialogActivity.this, "", null, partReadBean.storeBookId, "", listParts.size() + "");
            }
            // When short, the buy button switches to recharge, and the layout is shown even on the
            // silent path; the label is payHint when set, otherwise the default text.
            canBuyWithBalance = false;
            showNoBalanceTip();
            rootLayout.setVisibility(View.VISIBLE);
            balanceText.setText(String.format(getString(R.string.balance_daodan_manhuajuan), over + "", presenter + ""));
            if (payHint != null)
                buyText.setText(payHint);
            else
                buyText.setText(getString(R.string.money_unenough));
        } else {
            if (curBuyPartBean != null) {
                listParts = curBuyPartBean.list;
                EventReporter.reportPriceShown(BuyPartDialogActivity.this, "", null, partReadBean.storeBookId, "", listParts.size() + "");
            }
            canBuyWithBalance = true;
            // On the silent path, or when disPrice is zero or less, the purchase goes out at once
            // and the method returns before the VIP button is set up.
            if (isBought || disPrice <= 0) {
                buyWithCoins();
                return;
            }
            noBalanceText.setVisibility(View.INVISIBLE);
            rootLayout.setVisibility(View.VISIBLE);
            // Both branches below set the same label and balance line; they differ only in running
            // showBuyTip when the second balance may pay.
            boolean isDaodanEnough = canDaodanPay && presenter >= disPrice;
            if (isDaodanEnough) {
                showBuyTip();
                buyText.setText(getString(R.string.vip_buy));
                balanceText.setText(String.format(getString(R.string.balance_daodan_manhuajuan), over + "", presenter + ""));
            } else {
                buyText.setText(getString(R.string.vip_buy));
                if (canDaodanPay) {
                    showBuyTip();
                    balanceText.setText(String.format(getString(R.string.balance_daodan_manhuajuan), over + "", presenter + ""));
                } else
                    balanceText.setText(String.format(getString(R.string.balance_daodan_manhuajuan), over + "", presenter + ""));
            }

        }

        // For non-VIPs, the VIP button is hidden when a total discount applies or nodiscount is
        // "1". Otherwise a monthtype of "1" labels it with vipDiscount × 10, and any other value
        // gives the free-book text. VIPs never see it.
        if (!isVip) {
            buyVipText.setVisibility(((totalDiscount > 0 && totalDiscount < 1)) ? View.GONE : View.VISIBLE);
            if (TextUtils.equals(partReadBean.nodiscount, "1"))
                buyVipText.setVisibility(View.GONE);
            else {
                if (TextUtils.equals(partReadBean.monthtype, "1"))
                    buyVipText.setText(String.format(getString(R.string.buy_vip_discount_n), String.valueOf(vipDiscount * 10f)));
                else
                    buyVipText.setText(getString(R.string.buy_vip_free_book));
            }
        } else {
            buyVipText.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the tip when chargetype is "1", otherwise shows the buy tip. Clearing the drawables
     * removes the warning icon that showNoBalanceTip may have set.
     */
    public void showBuyTip() {
        if (partReadBean.chargetype != null && partReadBean.chargetype.equals("1"))
            noBalanceText.setVisibility(View.GONE);
        else {
            noBalanceText.setText(R.string.buy_tip);
            noBalanceText.setTextColor(Color.parseColor(""));
            noBalanceText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            noBalanceText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the short-balance text with a warning icon on the left; any Throwable is printed and
     * dropped, so only part of these changes may apply.
     */
    public void showNoBalanceTip() {
        try {
            noBalanceText.setVisibility(View.VISIBLE);
            noBalanceText.setText(R.string.no_balance);
            noBalanceText.setTextColor(Color.parseColor(""));
            noBalanceText.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.warn), null, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * The buy button's action follows canBuyWithBalance as last set by updatePriceView; cancel
     * closes without setting a result here.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);

        switch (v.getId()) {
            case R.id.cancle:
                exitActivity();
                break;
            case R.id.buy:
                if (canBuyWithBalance) {
                    EventReporter.reportButtonClick(BuyPartDialogActivity.this, "", null, partReadBean.storeBookId, "");
                    buyWithCoins();
                } else {
                    EventReporter.reportButtonClick(BuyPartDialogActivity.this, "", null, partReadBean.storeBookId, "");
                    openRechargePage();
                }
                break;

            case R.id.buyvip:
                EventReporter.reportButtonClick(BuyPartDialogActivity.this, "", null, partReadBean.storeBookId, "");
                openVipOrderPage();
                break;
        }

        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Buys the currently selected bundle; it does nothing if the adapter or the selected item is
     * null.
     */
    public void buyWithCoins() {
        if (partAdapter != null) {
            BuyMhdPartBean currentPartBean = partAdapter.getItem(partAdapter.getSelectedPosition());
            if (currentPartBean != null) {
                requestBuy(currentPartBean.list);
            }
        }
    }

    /**
     * The cast requires the animation resource's root to be a set. When the slide-in ends, the
     * first bundle's price is requested, matching the silent path.
     */
    public void showEnterAnimation() {
        AnimationSet animSlide = (AnimationSet) AnimationUtils.loadAnimation(this,
                R.anim.translate_bottom_to_top);
        animSlide.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (partAdapter != null && partAdapter.getCount() > 0)
                    requestPartPrice(partAdapter.getItem(0).list);
            }
        });
        rootLayout.startAnimation(animSlide);
    }

    /**
     * Animates out only while the layout is visible; finish runs in onAnimationEnd, so the
     * slide-out completes before the fade. A hidden layout finishes at once.
     */
    public void exitActivity() {
        if (rootLayout.getVisibility() == View.VISIBLE) {
            AnimationSet animSlide = (AnimationSet) AnimationUtils.loadAnimation(this,
                    R.anim.translate_top_to_bottom);
            animSlide.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    finish();
                    overridePendingTransition(
                            0,
                            R.anim.alpha_1_to_0);
                }
            });
            rootLayout.startAnimation(animSlide);
        } else {
            finish();
            overridePendingTransition(
                    0,
                    R.anim.alpha_1_to_0);
        }
    }

    /**
     * Forwards orderFlag; request code 3 is handled in onActivityResult.
     */
    public void openVipOrderPage() {
        EventReporter.reportPageOpen(BuyPartDialogActivity.this, "", null, partReadBean.storeBookId);
        //购买回调调用统计 开通VIP
        MobclickAgent.onEvent(getApplicationContext(), "", getString(R.string.showBuyPartDialog_buyvip));
        Intent intent = new Intent(this, OrderVipActivity.class);
        intent.putExtra("orderFlag", orderFlag);
        startActivityForResult(intent, 3);
    }

    /**
     * Forwards orderFlag under "rechargeFlag"; request code 4 is handled in onActivityResult.
     */
    public void openRechargePage() {
        EventReporter.reportPageOpen(BuyPartDialogActivity.this, "", null, partReadBean.storeBookId);
        //购买回调调用统计 充值
        MobclickAgent.onEvent(getApplicationContext(), "", getString(R.string.showBuyPartDialog_topup));
        Intent intent = new Intent(this, RechargeActivity.class);
        intent.putExtra("rechargeFlag", orderFlag);
        startActivityForResult(intent, 4);
    }

    /**
     * RESULT_OK from request 3 or 4 marks the account as changed, asks for an account reload,
     * passes the request code back as the result code so the caller sees 3 or 4 with the data, and
     * closes. Any other RESULT_OK passes through unchanged. A cancel from request 2 also passes
     * through; other cancels leave the dialog open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 3
                        || requestCode == 4) {
                    setAccountChanged(true);
                    reloadUserAccount();
                    setResult(requestCode, data);
                    exitActivity();
                } else {
                    setResult(resultCode, data);
                    exitActivity();
                }
                break;
        }
        if (resultCode == RESULT_CANCELED && requestCode == 2) {
            setResult(resultCode, data);
            exitActivity();
        }
    }

    /**
     * Drops calls within 1500 ms of the last accepted launch. The timestamp is updated before the
     * null check, so even a call with null arguments blocks the next 1.5 s. No orderFlag is added,
     * so the dialog's orderFlag is null. The caller's requested orientation is passed along and
     * decides whether the header shows.
     */
    public static void show(Activity context, VipPartReadBean partReadBean, int requestCode) {
        if (System.currentTimeMillis() - lastShowTime < 1500)
            return;
        lastShowTime = System.currentTimeMillis();
        if (context == null || partReadBean == null)
            return;
        //购买回调调用统计 购买弹窗显示
        MobclickAgent.onEvent(context.getApplicationContext(), "", context.getString(R.string.showBuyPartDialog));
        Intent intent = new Intent(context, BuyPartDialogActivity.class);
        intent.putExtra("vippartreadbean", partReadBean);
        intent.putExtra("ORIENTATION", context.getRequestedOrientation());
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.alpha_1_to_1, 0);
    }

    /**
     * Applies the 1500 ms guard only when the flag matches the previous one, and only for a
     * positive elapsed time, so a clock that moved backwards does not block. A different flag
     * always proceeds and restarts the timer. currentOrderFlag is stored only after the null check
     * passes.
     */
    public static void showWithOrderFlag(Activity context, MhdVipPartReadBean partReadBean, int requestCode, String orderFlag) {
        if (currentOrderFlag != null && currentOrderFlag.equals(orderFlag)) {
            if (System.currentTimeMillis() - lastShowTime < 1500 && System.currentTimeMillis() - lastShowTime > 0)
                return;
            lastShowTime = System.currentTimeMillis();
        } else
            lastShowTime = System.currentTimeMillis();

        if (context == null || partReadBean == null)
            return;
        currentOrderFlag = orderFlag;
        //购买回调调用统计 购买弹窗显示
        MobclickAgent.onEvent(context.getApplicationContext(), "", context.getString(R.string.showBuyPartDialog));
        Intent intent = new Intent(context, BuyPartDialogActivity.class);
        intent.putExtra("vippartreadbean", partReadBean);
        intent.putExtra("orderFlag", orderFlag);
        intent.putExtra("ORIENTATION", context.getRequestedOrientation());
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.alpha_1_to_1, 0);
    }

    /**
     * Back sets RESULT_CANCELED explicitly and consumes the key; other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            exitActivity();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * The hint is always stored for later use by updatePriceView; the button changes now only when
     * shouldShow is true, and a null hint falls back to the short-balance text.
     */
    @Override
    public void onPayHintChanged(String hint, boolean shouldShow) {
        this.payHint = hint;
        if (shouldShow) {
            if (hint != null)
                buyText.setText(hint);
            else
                buyText.setText(getString(R.string.money_unenough));
        }
    }
}
