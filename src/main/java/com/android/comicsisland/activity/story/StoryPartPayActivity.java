/*
 * Shows a bottom payment sheet for buying story parts. It reads a StoryPartPayBean from the
 * launching intent and asks the server to price the selected bundle of parts. Depending on the
 * result it either finishes at once (free parts, auto-buy) or shows the prices, the balance and
 * the buy and VIP buttons. ApiClient requests carry task ids 10009, 10010 and 10011, and
 * onResponse routes each reply to its handler. Reloading the account after a recharge or VIP order
 * prices the bundle again, and bindPrice may start the purchase itself. Every successful path ends
 * in finishWithResult, which saves the auto-buy choice and returns a StoryPayResultBean under
 * "DATA".
 */
package com.android.comicsisland.activity.story;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.adapter.StoryPayItemAdapter;
import com.android.comicsisland.bean.PayConfigBean;
import com.android.comicsisland.bean.ResponseResult;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.story.StoryPartPayBean;
import com.android.comicsisland.bean.story.StoryPartPriceBean;
import com.android.comicsisland.bean.story.StoryPayItemBean;
import com.android.comicsisland.bean.story.StoryPayResultBean;
import com.android.comicsisland.bean.story.StoryPayStateBean;
import com.android.comicsisland.bean.story.StoryPreCalInfoBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.db.StoryBookDbOperator;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.BookAccessUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NumberParseUtil;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.MyGridView;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.android.comicsisland.utils.FastClickUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class StoryPartPayActivity extends BaseActivity implements OnClickListener {

    public static final int SUCCESS_CODE = 200;

    /**
     * Local pay states for handlePayState: the server status strings "0" to "3" map to these four
     * in order, and any other status becomes -1, which is ignored.
     */
    private static final int PAY_NONE = 0;
    private static final int PAY_SUCCESS = 1;
    private static final int PAY_FAIL = 2;
    private static final int PAY_ERROR = 3;

    private RelativeLayout rootView;
    /**
     * Kept hidden until a price or balance result decides the sheet must appear; a tap on it runs
     * close().
     */
    private View overlayView;// 遮罩层
    private TextView titleView;
    private ImageView cancelButton;
    private CheckBox autoBuyCheckBox;
    private TextView buyExplainView;
    private TextView priceView;// 原价
    private TextView discountPriceView;// 折扣价
    private TextView balanceView;// 余额
    private TextView noBalanceView;
    private TextView buyButton;
    private TextView buyVipButton;
    private TextView limitTipView;
    private MyGridView partsGridView;

    private View explainView;// 购买说明界面

    private TextView explainTextView;// 购买说明内容

    private DatabaseHelper database;

    /**
     * Stored as the raw string and replaced from every price result; isMonthly is recomputed from
     * it by comparing with "1".
     */
    private String monthlyFlag = "";// 包月标识,是否是VIP, 0 非包月，1 包月

    private boolean isMonthly;// 是否是包月用户
    private boolean isAutoBuy = false;// 是否自动购买
    private boolean supportAuto;// 是否支持自动购买
    /**
     * When true, bindPrice counts the present balance toward the price, and initViews hides the
     * limit tip.
     */
    private boolean supportAwardCoin = false;// 是否支持派币
    /**
     * Starts true, so the buy button pays directly until bindPrice has checked a price; onClick
     * uses it to choose between paying, recharging and ordering VIP.
     */
    private boolean balanceEnough = true;// 余额是否足够
    private boolean isVipFree;// 书籍是否为VIP免费
    /**
     * Cleared once the user picks another bundle, so later price results update the visible sheet
     * instead of sliding it in again.
     */
    private boolean showAnimation = true;


    /**
     * True only when the caller's requested orientation was landscape; it gives the parts grid
     * four columns instead of two.
     */
    private boolean isLandscape;

    private StoryPayItemAdapter partAdapter;
    private StoryPartPayBean payBean;// 数据对象，书籍的基本信息在该对象中获取记住

    /**
     * Latest price calculation from the server; payWithBalance finishes without buying when it
     * reports the parts as free.
     */
    private StoryPreCalInfoBean preCalInfo;

    /**
     * Runs in a fixed order: the database is opened before readIntentData, because that method
     * queries the stored auto-buy flag, and initViews comes last because it needs payBean and the
     * flags derived from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_part_pay);
        database = GlobalStoryApi.instance().init(this).getDbo();
        database.open();
        hideOtherViews();
        readIntentData();
        initViews();
    }

    /**
     * Hides every sibling of the content view under the same parent, so only this activity's
     * layout stays visible. Returns without changes when the content view or its parent is
     * missing.
     */
    public void hideOtherViews() {
        View contentView = findViewById(android.R.id.content);
        if (contentView == null || contentView.getParent() == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) contentView.getParent();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (child.getId() != android.R.id.content) {
                child.setVisibility(View.GONE);
            }
        }
    }

    private void readIntentData() {

        Intent intent = getIntent();
        // start() puts the caller's requested orientation in this extra; a missing extra defaults
        // to portrait, so isLandscape is then false.
        isLandscape = intent.getIntExtra("ORIENTATION",
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        // If the extra is absent, the block below is skipped and every flag keeps its field
        // default.
        payBean = intent.getParcelableExtra("partPayBean");

        // 基本数据处理
        if (payBean != null) {
            monthlyFlag = payBean.ismonthly;
            isMonthly = TextUtils.equals(payBean.ismonthly, "1");
            isVipFree = payBean.partBean == null ? false : payBean.partBean.isVipFree();
            supportAwardCoin = payBean.partBean == null ? false : payBean.partBean.isSupportAwardCoin();
            supportAuto = payBean.isSupportAuto;

            // Auto-buy is settled in steps. It starts as the flag stored for this book and user.
            // If that is false, it becomes true for a free part, or for a VIP-free part when the
            // user is monthly. Example: stored false, paid part, confirmation required, auto-buy
            // supported gives false, so the sheet is shown.
            isAutoBuy = StoryBookDbOperator.isAutoBuy(database, payBean.bid, AppConfig.userInfo.uid);
            if (!isAutoBuy){
                isAutoBuy = payBean.partBean == null ? false : ( payBean.partBean.isFree() || isMonthly && payBean.partBean.isVipFree() );
            }
            // When BookAccessUtils reports that no confirmation is required, auto-buy is forced on
            // whatever the earlier steps gave. The next line then forces it off whenever the book
            // does not support auto-buy, so that check wins.
            isAutoBuy = BookAccessUtils.isConfirmRequired(this) ? isAutoBuy : true;
            isAutoBuy = payBean.isSupportAuto ? isAutoBuy : false;
        }
    }

    private void initViews() {
        rootView = (RelativeLayout) findViewById(R.id.storyPay_rootview);
        overlayView = findViewById(R.id.view_overlay);
        titleView = (TextView) findViewById(R.id.storyPay_title);
        cancelButton = (ImageView) findViewById(R.id.storyPay_cancle);
        autoBuyCheckBox = (CheckBox) findViewById(R.id.storyPay_checkBox);
        buyExplainView = (TextView) findViewById(R.id.storyPay_buyexplain);
        priceView = (TextView) findViewById(R.id.storyPay_price);
        balanceView = (TextView) findViewById(R.id.storyPay_balance);
        noBalanceView = (TextView) findViewById(R.id.storyPay_nobalance);
        buyButton = (TextView) findViewById(R.id.storyPay_buy);
        buyVipButton = (TextView) findViewById(R.id.storyPay_buyvip);
        discountPriceView = (TextView) findViewById(R.id.storyPay_discountprice);
        limitTipView = (TextView) findViewById(R.id.storyPay_buy_limitTip);
        partsGridView = (MyGridView) findViewById(R.id.storyPay_myGridview);

        cancelButton.setOnClickListener(this);
        buyExplainView.setOnClickListener(this);
        buyVipButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        titleView.setText(getResources().getString(isVipFree ? R.string.buy_vip_part : R.string.buy_pay_part));
        limitTipView.setVisibility(supportAwardCoin ? View.GONE : View.VISIBLE);

        // The checkbox mirrors only the stored per-book, per-user flag, not the derived isAutoBuy;
        // buyPart and finishWithResult read it back later.
        autoBuyCheckBox.setChecked(StoryBookDbOperator.isAutoBuy(database, payBean.bid, AppConfig.userInfo.uid));

        partAdapter = new StoryPayItemAdapter(payBean);
        partsGridView.setAdapter(partAdapter);
        partsGridView.setNumColumns(isLandscape ? 4 : 2);
        partsGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Missing or disabled items are ignored. Otherwise only the tapped item stays
                // checked, the grid is redrawn, and the tapped bundle size is priced again.
                StoryPayItemBean bean = partAdapter.getItem(position);
                if (bean == null || !bean.enable) {
                    return;
                }
                showAnimation = false;
                List<StoryPayItemBean> items =partAdapter.list;
                if(items ==null || items.isEmpty()){
                    return;
                }
                for(int i = 0 ;i<items.size();i++){
                    StoryPayItemBean temp = items.get(i);
                    if(i == position){
                        temp.checked = true;
                    }else {
                        temp.checked = false;
                    }
                }
                partAdapter.notifyDataSetChanged();

                requestPreCalc(bean);
            }
        });

        overlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        // Nothing is dimmed while the first request is in flight; handlePreCalResult or bindPrice
        // makes the overlay visible.
        overlayView.setVisibility(View.GONE);

        // Picks the first request. With auto-buy, an empty balance leads to an account load and
        // otherwise the first bundle is priced at once. Without auto-buy, a bean that asks for
        // balance verification also forces the account load. handleAccount prices the selected
        // bundle itself, so every path ends in one price request.
        if (isAutoBuy){
            if (hasNoBalance()){
                loadAccount();
                return;
            }
            requestPreCalc(partAdapter.getItem(0));
        }else {
            if (payBean.verifyBalance){
                loadAccount();
                return;
            }

            if (hasNoBalance()){
                loadAccount();
                return;
            }

            requestPreCalc(partAdapter.getItem(0));
        }
    }

    /**
     * Both balances are scaled by 100 to whole hundredths, so "1.5" gives 150. The result is true
     * only when both scale to zero, or when there is no pay bean. It is false when no user id is
     * known, so a user without an id skips the account load.
     */
    private boolean hasNoBalance() {
        if (AppConfig.userInfo == null || AppConfig.userInfo.uid == null) {
            return false;
        }
        if (payBean == null) {
            return true;
        }
        int amount = 0;
        if (!TextUtils.isEmpty(payBean.amount)) {
            amount = NumberParseUtil.toInt(NumberParseUtil.parseFloat(payBean.amount) * 100);
        }
        int present = 0;
        if (!TextUtils.isEmpty(payBean.present)) {
            present = NumberParseUtil.toInt(NumberParseUtil.parseFloat(payBean.present) * 100);
        }
        return amount == 0 && present == 0;
    }

    // 价格计算
    public void requestPreCalc(StoryPayItemBean bean) {
        if (bean == null || payBean == null || payBean.partBean == null
                || payBean.partBean.getVid() == 0) {
            return;
        }
        ApiClient.requestPreCalc(this, AppConfig.userInfo.uid, payBean.bid,
                String.valueOf(payBean.partBean.getVid()),
                String.valueOf(payBean.partBean.getOid()), bean.partSize, true,
                10009);
    }

    // 章节购买
    private void buyPart(StoryPayItemBean bean) {
        if (bean == null || payBean == null || payBean.partBean == null) {
            return;
        }
        // The checkbox value tells the server whether to keep buying automatically; a missing
        // checkbox counts as unchecked. The reply comes back as task 10010 and goes to
        // handlePayState.
        boolean autoBuy = autoBuyCheckBox != null && autoBuyCheckBox.isChecked();
        ApiClient.buyPart(this, AppConfig.userInfo.uid, payBean.bid,
                String.valueOf(payBean.partBean.getVid()),
                String.valueOf(payBean.partBean.getOid()), bean.partSize, autoBuy,
                true, 10010);
    }

    // 请求付款规则，详细解释
    private void requestPayConfig() {
        // The reply comes back as task 10011, and handlePayConfig fills the explanation text from
        // it.
        ApiClient.requestPayConfig(this, false,
                10011);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.storyPay_buyexplain:// 购买说明，付款规则
                showExplain();
                break;
            case R.id.storyPay_cancle: //关闭
                close();
                break;
            case R.id.storyPay_buy: //购买按钮
                // 余额足够，直接购买, Vip免费包，VIP用户
                if (balanceEnough) {
                    payWithBalance();
                    return;
                }

                // VIP包，非VIP用户，金额不够
                if (isVipFree && !isMonthly) {
                    openVipOrder();
                    return;
                }

                openRecharge();
                break;
            case R.id.storyPay_buyvip:// 开通VIP
                // Mirrors the buy button: with enough balance this opens the VIP order. With a
                // short balance, a VIP-free book for a non-monthly user recharges instead, because
                // bindPrice labelled this button as recharge. All other cases open the VIP order.
                if (balanceEnough) {
                    openVipOrder();
                    return;
                }
                // VIP包，非VIP用户，金额不够
                if (isVipFree && !isMonthly) {
                    openRecharge();
                    return;
                }
                openVipOrder();
                break;
        }
    }

    // 显示购买说明
    private void showExplain() {
        // The explanation view is inflated once and cached, and only this first showing requests
        // the pay rules. Its height copies the sheet's current height so it covers the sheet. Back
        // and cancel only detach it, so a later call attaches the same view again.
        if (explainView == null) {// 说明界面不存在
            explainView = View.inflate(StoryPartPayActivity.this,
                    R.layout.activity_product_explain, null);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, rootView.getHeight()
            );
            explainView.setLayoutParams(params);

            // 说明界面处理， 返回按钮, 关闭按钮
            ImageView backView = (ImageView) explainView
                    .findViewById(R.id.exlpain_back);
            ImageView cancelView = (ImageView) explainView
                    .findViewById(R.id.explain_cancle);
            explainTextView = (TextView) explainView
                    .findViewById(R.id.explain_text);
            OnClickListener listener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    rootView.removeView(explainView);
                }
            };
            backView.setOnClickListener(listener);
            cancelView.setOnClickListener(listener);

            // 请求详细说明
            requestPayConfig();
        }

        // Adding a view that already has a parent throws, so the view is attached only while it is
        // detached.
        if (explainView.getParent() == null) {
            rootView.addView(explainView);
        }
    }

    /**
     * Plays the slide-in animation on the sheet; the listener does nothing on any event.
     */
    public void slideUp() {
        AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.translate_bottom_to_top);
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(animation);
    }

    // 关闭
    public void close() {
        // While the sheet is visible, finish() waits until the slide-down animation ends;
        // otherwise the activity finishes at once. Both paths replace the exit transition with a
        // fade. Callers set their result before calling this.
        if (rootView.getVisibility() == View.VISIBLE) {// 显示状态
            AnimationSet animation = (AnimationSet) AnimationUtils
                    .loadAnimation(this, R.anim.translate_top_to_bottom);
            animation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finish();
                    overridePendingTransition(0, R.anim.alpha_1_to_0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rootView.startAnimation(animation);
        } else {
            finish();
            overridePendingTransition(0, R.anim.alpha_1_to_0);
        }
    }

    @Override
    protected void onRequestFailure(Throwable error, String content, int requestCode, String errorMsg) {
        super.onRequestFailure(error, content, requestCode, errorMsg);

    }

    @Override
    protected void onResponse(String ret, final int taskId) {
        super.onResponse(ret, taskId);
        // A null body is still passed to the base class first and then dropped here.
        if (ret == null) {
            return;
        }

        switch (taskId) {
            case 10009: // 价格计算
                handlePreCalResult(ret);
                break;
            case 10010: // 支付结果
                handlePayState(ret);
                break;
            case 10011: // 支付规则
                handlePayConfig(ret);
                break;
            // Account replies arrive under this id; handleAccount updates the balances and then
            // prices the bundle again.
            case 10000000: // 账户信息
                handleAccount(ret);
                break;
            default:
                break;
        }
    }

    /**
     * Only code "200" is parsed; other codes show the server's code_msg. A free result finishes at
     * once when auto-buy is active or supported, passing the balances held in payBean. Otherwise
     * the sheet is shown, slides in unless the user has picked a bundle, takes the server's
     * monthly flag, and bindPrice decides the rest. Parse errors are printed and the sheet stays
     * as it is.
     */
    private void handlePreCalResult(String ret) {
        try {
            String code = JsonParser.getValue(ret, "code");
            if ("200".equals(code)) {
                ResponseResult result = JsonParser.parseObject(ret, ResponseResult.class);
                preCalInfo = JsonParser.parseObject(result.getInfo(), StoryPreCalInfoBean.class);
                if (preCalInfo != null) {
                    // 免费章节，可阅读
                    if (preCalInfo.isFree() && (isAutoBuy || supportAuto)) {
                        finishWithResult(preCalInfo.getHost(),
                                preCalInfo.getBookid(), payBean.amount,
                                payBean.present, preCalInfo.getIsmonthly(),
                                preCalInfo.getChapters());
                    } else {
                        // With auto-buy on, the sheet is not shown here, because bindPrice may buy
                        // at once; it shows the sheet itself when it does not.
                        if (!isAutoBuy) {
                            overlayView.setVisibility(View.VISIBLE);
                            rootView.setVisibility(View.VISIBLE);
                            autoBuyCheckBox.setChecked(true);
                        }

                        if (showAnimation){
                            slideUp();
                        }


                        monthlyFlag = String.valueOf(preCalInfo.getIsmonthly());
                        isMonthly = TextUtils.equals(monthlyFlag, "1");

                        bindPrice(preCalInfo, payBean);
                    }
                }
            } else {
                ToastUtils.show(this, JsonParser.getValue(ret, "code_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 支付结果
    private void handlePayState(String ret) {
        try {
            String code = JsonParser.getValue(ret, "code");
            if ("200".equals(code)) {
                String result = JsonParser.getValue(ret, "info");
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                StoryPayStateBean stateBean = JsonParser.parseObject(result,
                        StoryPayStateBean.class);
                if (stateBean == null) {
                    return;
                }
                String status = stateBean.status;
                int payState = PAY_NONE;
                // A status outside "0" to "3" maps to -1, which the next switch ignores, so the
                // sheet stays open with no message.
                switch (status) {
                    case "0":
                        payState = PAY_NONE;
                        break;
                    case "1":
                        payState = PAY_SUCCESS;
                        break;
                    case "2":
                        payState = PAY_FAIL;
                        break;
                    case "3":
                        payState = PAY_ERROR;
                        break;
                    default:
                        payState = -1;
                        break;
                }
                switch (payState) {
                    case PAY_NONE:
                        ToastUtils.show(this, getString(R.string.pay_fail) + "status=" + status);
                        setResult(Activity.RESULT_CANCELED);
                        close();
                        break;
                    case PAY_SUCCESS:
                        ToastUtils.show(this, getString(R.string.buy_success_read));
                        // On success the result uses the balances reported by the pay state
                        // (usingamount and present), not the values in payBean.
                        finishWithResult(stateBean.host,
                                stateBean.bookid,
                                stateBean.usingamount,
                                stateBean.present,
                                stateBean.ismonthly,
                                stateBean.details);
                        break;
                    case PAY_FAIL:// 余额不足
                        ToastUtils.show(this, getString(R.string.money_unenough));
                        setResult(Activity.RESULT_CANCELED);
                        close();
                        break;
                    case PAY_ERROR:// 错误
                        ToastUtils.show(this, getString(R.string.pay_fail) + "status=" + status);
                        setResult(Activity.RESULT_CANCELED);
                        close();
                        break;
                    default:
                        break;
                }
                return;
            }
            // Any code other than 200 shows the server's message and leaves the sheet open.
            ToastUtils.show(this, JsonParser.getValue(ret, "code_msg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析购买说明
    private void handlePayConfig(String ret) {
        try {

            String code = JsonParser.getValue(ret, "code");
            if ("200".equals(code)) {
                String result = JsonParser.getValue(ret, "info");
                List<PayConfigBean> beans = JsonUtils.parseList(
                        result,
                        new TypeToken<ArrayList<PayConfigBean>>() {
                        }.getType());
                if (beans != null && !beans.isEmpty()) {
                    for (PayConfigBean item : beans) {
                        // explainTextView exists only after showExplain has built the view, which
                        // is also when this request is sent.
                        if ("PurchaseConfig".equals(item.key)
                                && explainTextView != null) {
                            Type type = new TypeToken<List<String>>() {
                            }.getType();
                            String content = JsonUtils.getString(item.content,
                                    "data");
                            List<String> list = JsonParser.parseType(content,
                                    type);
                            if (list != null && list.size() > 0) {
                                StringBuilder builder = new StringBuilder();
                                for (int i = 0; i < list.size(); i++) {
                                    // The addition is done before the string concatenation, so i =
                                    // 0 gives "1 : ".
                                    builder.append(i + 1 + " : ");
                                    builder.append(list.get(i));
                                    builder.append("\n");
                                }
                                explainTextView.setText(builder.toString());
                            }
                        }
                    }
                }
                return;
            }
            ToastUtils.show(this, JsonParser.getValue(ret, "code_msg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On code 200 with a parsed account, copies the usable deposit, the present balance and the
     * monthly flag into this activity, then prices the selected bundle again. Other codes or parse
     * failures stop here silently and the sheet is left unchanged.
     */
    private void handleAccount(String ret){
        try {
            String code = JsonParser.getValue(ret, "code");
            if ("200".equals(code)) {
                String info = JsonParser.getValue(ret, "info");
                UserAccountBean bean = JsonUtils.parseObject(info,UserAccountBean.class);
                if (bean!=null){
                    payBean.amount = bean.usingdeposit;
                    payBean.present = bean.usingpresent;
                    isMonthly = TextUtils.equals(bean.ismonthly, "1");
                    requestPreCalc(partAdapter.getItem(partAdapter.getSelectedPosition()));
                    return;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 绑定价格显示
    private void bindPrice(StoryPreCalInfoBean preCalInfoBean,
                           StoryPartPayBean pay) {
        if (preCalInfoBean == null || pay == null) {
            return;
        }

        // 原价 amount
        // 非VIP需要支付金额， calculatedamount
        // VIP 折扣
        int amount = 0;
        if (!TextUtils.isEmpty(preCalInfoBean.getAmount())) {
            amount = NumberParseUtil.toInt(NumberParseUtil.parseFloat(preCalInfoBean.getAmount()) * 100);
        }

        int calculatedamount = 0;
        if (!TextUtils.isEmpty(preCalInfoBean.getCalculatedamount())) {
            calculatedamount = NumberParseUtil.toInt(NumberParseUtil.parseFloat(preCalInfoBean.getCalculatedamount()) * 100);
        }

        float discount = NumberParseUtil.parseFloat(preCalInfoBean.getVipdiscount());
        priceView.setText(String.format(
                getString(R.string.part_price), String.valueOf(amount)));
        priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 设置中划线并发抗锯齿

        // VIP 显示VIP优惠信息
        if (isMonthly && discount > 0 && discount < 1) {
            discountPriceView.setVisibility(View.VISIBLE);
            if (calculatedamount > 0) {
                discountPriceView.setText(String.format(
                        getString(R.string.part_discount_price),
                        String.valueOf(calculatedamount),
                        String.valueOf(discount * 10)));
            } else if (amount <= 0) {
                priceView.getPaint().setFlags(0);
                discountPriceView.setVisibility(View.GONE);
            } else {
                discountPriceView.setText(getString(R.string.vip_freePay));
            }
        } else {
            discountPriceView.setVisibility(View.GONE);
            priceView.getPaint().setFlags(0);
        }

        // 获取余额 amount 道单， present 漫画卷
        int balance = 0;
        if (!TextUtils.isEmpty(pay.amount)) {
            balance = NumberParseUtil.toInt(NumberParseUtil.parseFloat(pay.amount) * 100);
        }
        int present = 0;
        if (!TextUtils.isEmpty(pay.present)) {
            present = NumberParseUtil.toInt(NumberParseUtil.parseFloat(pay.present) * 100);
        }
        // 余额足够，或支持漫画卷支付且余额+漫画卷足够
        if ((balance >= calculatedamount)
                || (supportAwardCoin && balance + present >= calculatedamount)) {
            balanceEnough = true;
            // 直接购买
            if (isAutoBuy) {
                payWithBalance();
                return;
            }

            noBalanceView.setVisibility(View.INVISIBLE);
            overlayView.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.VISIBLE);

            autoBuyCheckBox.setChecked(true);

            // 支持漫画卷，漫画卷>=需要支付金额, 显示购买提示
            boolean buyFree = supportAwardCoin && present >= calculatedamount;

            if (buyFree) {
                showBuyTip();
                buyButton.setText(getString(R.string.vip_buy));
                balanceView.setText(String.format(
                        getString(R.string.balance_daodan_manhuajuan),
                        String.valueOf(balance),
                        String.valueOf(present)));
            } else {
                buyButton.setText(getString(R.string.vip_buy));
                if (supportAwardCoin) {
                    showBuyTip();
                    balanceView.setText(String.format(
                            getString(R.string.balance_daodan_manhuajuan),
                            String.valueOf(balance),
                            String.valueOf(present)));
                } else {
                    balanceView.setText(String.format(
                            getString(R.string.balance_daodan_manhuajuan),
                            String.valueOf(balance),
                            String.valueOf(present)));
                }

            }
        } else {// 余额不足
            balanceEnough = false;
            balanceView.setText(String.format(
                    getString(R.string.balance_daodan_manhuajuan),
                    String.valueOf(balance), String.valueOf(present)));
            showNoBalance();
            overlayView.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.VISIBLE);
            autoBuyCheckBox.setChecked(true);

            // These labels match onClick's storyPay_buy branch: a VIP-free book for a non-monthly
            // user leads to the VIP order, and everything else leads to recharging.
            if (isVipFree && !isMonthly) {// Vip免费，而且不是VIP用户
                buyButton.setText(getString(R.string.vip_not_buy));
            } else {// 非VIP 免费，或者是VIP用户，去充值
                buyButton.setText(getString(R.string.recharge));
            }
        }

        // The VIP button is shown only to non-monthly users. For paid books it shows the discount
        // times ten. For VIP-free books it reads as a VIP offer when the balance is enough and as
        // recharge otherwise, which matches onClick's storyPay_buyvip branch.
        if (!isMonthly) {
            buyVipButton.setVisibility(View.VISIBLE);
            if (!isVipFree) {
                buyVipButton.setText(String.format(
                        getString(R.string.buy_vip_discount_n), String.valueOf(discount * 10)));
            } else {
                if (balanceEnough) {
                    buyVipButton.setText(getString(R.string.buy_vip_free_book));
                } else {
                    buyVipButton.setText(getString(R.string.recharge));
                }
            }
        } else {
            buyVipButton.setVisibility(View.GONE);
        }

    }

    /**
     * Reuses the no-balance text view as a grey hint and clears the warning icon that
     * showNoBalance may have set.
     */
    public void showBuyTip() {
        noBalanceView.setText(R.string.buy_tip);
        noBalanceView.setTextColor(Color.parseColor("#666666"));
        Drawable rightDrawable = null;
        noBalanceView.setCompoundDrawablesWithIntrinsicBounds(rightDrawable,
                null, rightDrawable, null);
        noBalanceView.setVisibility(View.VISIBLE);
    }

    // 余额不足提示
    public void showNoBalance() {
        try {
            noBalanceView.setVisibility(View.VISIBLE);
            noBalanceView.setText(R.string.no_balance);
            noBalanceView.setTextColor(Color.parseColor("#e7370c"));
            Drawable rightDrawable = getResources().getDrawable(
                    R.drawable.warn);
            noBalanceView.setCompoundDrawablesWithIntrinsicBounds(
                    rightDrawable, null, null, null);
        } catch (Throwable e) {

        }
    }

    // 漫画币购买
    public void payWithBalance() {
        if (preCalInfo != null && preCalInfo.isFree()) {
            finishWithResult(preCalInfo.getHost(),
                    preCalInfo.getBookid(),
                    payBean.amount,
                    payBean.present,
                    preCalInfo.getIsmonthly(),
                    preCalInfo.getChapters());
            return;
        }

        if (partAdapter == null) {
            return;
        }

        StoryPayItemBean selectedBean = partAdapter.getItem(partAdapter.getSelectedPosition());
        if (selectedBean == null) {
            return;
        }

        buyPart(selectedBean);
    }

    // VIP 订阅包月
    public void openVipOrder() {
        Intent intent = new Intent(this, OrderVipActivity.class);
        intent.putExtra("orderFlag", "2");
        // Request code 3 is one of the two codes for which onActivityResult reloads the account
        // instead of forwarding the result.
        startActivityForResult(intent, 3);
    }

    // 充值
    public void openRecharge() {
        Intent intent = new Intent(this, RechargeActivity.class);
        intent.putExtra("rechargeFlag", "3");
        // Request code 4 also leads to an account reload on RESULT_OK, so the sheet is priced
        // again with the new balance.
        startActivityForResult(intent, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, and the sheet stays open.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 3 || requestCode == 4) {
            loadAccount();
            return;
        }

        // Any other successful child result is passed through to this activity's caller, and the
        // sheet closes.
        setResult(resultCode, data);
        close();
    }

    private void loadAccount() {
        // handleAccount handles the reply that arrives under task id 10000000.
        requestUserAccount(AppConfig.userInfo.uid);
    }

    // 保存自动购买状态
    public void saveAutoBuyState(boolean isAuto) {
        if (payBean == null) {
            return;
        }

        // The state is stored only for a user with a non-empty id. readIntentData and initViews
        // read the stored flag the next time the sheet opens for this book.
        if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {// 登录状态
            StoryBookDbOperator.updateAutoBuyState(database, isAuto, payBean.bid, payBean.bn, AppConfig.userInfo.uid);
        }
    }

    // 支付结果数据返回
    /**
     * @param amount      道单
     * @param present     漫画卷
     */
    public void finishWithResult(String host, String bid, String amount, String present,
                                 String ismonthly, List<StoryPartPriceBean> partDataS) {

        // A null part list returns RESULT_CANCELED with an empty intent, so the caller gets no
        // data.
        if (partDataS == null) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            close();
            return;
        }

        // 保存自动购买状态
        saveAutoBuyState(autoBuyCheckBox.isChecked());


        // Changes each item in place: its file name gets an http scheme, the host, the book id and
        // a fixed "file" segment in front of it, joined by slashes. Null items are skipped.
        for (StoryPartPriceBean item : partDataS) {
            if (item != null) {
                item.file = "http://" + host + "/" + bid + "/file/" + item.file;
            }
        }

        Intent intent = new Intent();
        StoryPayResultBean source = new StoryPayResultBean();
        source.bid = bid;
        source.amount = amount;
        source.present = present;
        source.ismonthly = ismonthly;
        source.parts = partDataS;

        intent.putExtra("DATA", source);

        // The result has to be set before close(), because close() may finish the activity
        // straight away.
        setResult(Activity.RESULT_OK, intent);

        close();
    }


    /**
     * Does nothing on a rapid repeat tap or with a null argument, and shows a toast instead when
     * there is no network. Otherwise it starts the sheet for a result, passing the caller's
     * requested orientation for readIntentData, and replaces the caller's transition with the
     * alpha_1_to_1 animation.
     */
    public static void start(Activity context,StoryPartPayBean payBean,int requestCode){
        if (FastClickUtils.isFastClick()) {
            return;
        }
        if (context == null || payBean == null) {
            return;
        }
        if (!CommonUtils.isNetworkAvailable(context.getApplicationContext())) {
            ToastUtils.show(context, context.getResources().getString(R.string.detail_net_error));
            return;
        }
        Intent intent = new Intent(context, StoryPartPayActivity.class);
        intent.putExtra("partPayBean", payBean);
        intent.putExtra("ORIENTATION", context.getRequestedOrientation());
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.alpha_1_to_1, 0);
    }
}
