/*
 * Shows a signed-in user's balances and monthly membership state, and runs the membership and
 * comic-coupon redemption flows from the same screen. The account bean arrives as an intent extra
 * and is drawn once by initViews. It is then replaced by a fresh server copy on every onResume,
 * and redrawn from any UserAccountBean posted on EventBus. Requests go out through postRequest
 * with a request code, and onResponse uses that code to pick a handler. Config replies fill
 * vipChangeConfig or comicCouponsConfig, which the code-entry dialog and the submit methods then
 * read. Two mode flags and two saved preference values decide which redemption path a tap on the
 * receive button takes and whether it is allowed at all.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.adapter.VipTypeAdapter;
import com.android.comicsisland.bean.ChangeComicCouponsConfigBean;
import com.android.comicsisland.bean.ChangeVipConfigBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipBean;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.ChangeComicCouponsDialog;
import com.android.comicsisland.view.ChangeVipNowDialog;
import com.android.comicsisland.view.CheckResultDialog;
import com.android.comicsisland.view.GetDaodanDialog;
import com.android.comicsisland.view.InPutCodeDialog;
import com.android.comicsisland.view.ToastResultDialog;
import com.android.comicsisland.widget.MyGridView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserAccountActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private TextView rightButtonText;
    private Button continueBuyButton;
    private Button changeButton;
    private Button clickReceiveButton;
    private TextView daodanText;
    private TextView ticketText;
    private TextView openVipText;
    private MyGridView orderTypeGrid;
    private VipTypeAdapter orderTypeAdapter;
    private LinearLayout redemptionCenterLayout;// 兑换中心
    private TextView howToGetText;// 如何获取？
    private RadioButton radioType1;
    private RadioButton radioType2;
    private RadioButton radioType3;
    private RadioButton radioType4;
    private TextView vipExplainText;

    /**
     * Starts as the intent extra and is swapped for the server copy in handleAccountResponse; the
     * continue_buy and vip_books taps read its fields directly, so it must be non-null whenever
     * those taps can happen.
     */
    private UserAccountBean userAccount;
    /**
     * Kept in a field so the dialog's own OK listener can reach it; each showResultDialog call
     * overwrites it with a new dialog.
     */
    private ToastResultDialog toastResultDialog;

    /**
     * onResponse compares the incoming code against these four values, so they must stay distinct;
     * a reply with any other code falls through to the gift-check branch that reads a present
     * field.
     */
    private final int changeVipRequestCode = 101;// vip兑换接口
    private final int redeemRequestCode = 102;// 漫画券兑换
    private final int vipConfigRequestCode = 100;// 会员配置接口
    private final int couponConfigRequestCode = 103;// 兑换漫画券配置接口

    /**
     * isVipChangeMode is set only in onCreate, and isCouponMode only from the receive button just
     * before the coupon config request; showVipChangeDialog tests the vip flag first, so when both
     * are true and a vip config is passed, the code goes to the vip endpoint.
     */
    private boolean isVipChangeMode = false;// 是否为vip兑换模式
    private boolean isCouponMode = false;// 是否为漫画券兑换模式

    /**
     * Both stay null until their config reply parses; the change and receive buttons check
     * vipChangeConfig for null before opening the dialog, and the coupon flow submits or opens its
     * dialog only after comicCouponsConfig has parsed.
     */
    private ChangeVipConfigBean vipChangeConfig = null;// 兑换vip配置类
    private ChangeComicCouponsConfigBean comicCouponsConfig = null;// 漫画券兑换配置类

    // 长按标题打开本地订单
    View.OnLongClickListener titleLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            startActivity(new Intent(UserAccountActivity.this, LocalOrderShowActivity.class));
            // Returning true consumes the long press.
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useraccount);

        // Pairs with the unregister in onDestroy; while registered, onEventMainThread receives
        // every UserAccountBean posted on the default bus.
        EventBus.getDefault().register(this);// 注册

        // finish() only schedules the close and does not return, so initViews still runs;
        // showAccount ignores a null bean and loadAccount skips its request when userAccount is
        // null.
        userAccount = (UserAccountBean) this.getIntent().getSerializableExtra("userAccountBean");
        if (userAccount == null) {
            finish();
        }

        initViews();

        // When checkFlag returns false for this key the screen enters vip-redemption mode and
        // fetches its config at once; the change button stays hidden until that reply passes the
        // checks in handleVipConfig.
        if (!checkFlag("nkqviphd")) {
            isVipChangeMode = true;
            requestVipConfig();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(UserAccountActivity.this);

        // Runs on every resume, so balances are refetched each time the user comes back from a
        // screen this activity started.
        loadAccount();// 获取余额接口
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Asks the server for the current balance of userAccount.userid; a success reply goes to
     * handleAccountResponse, a failure is ignored and the last shown values remain. Nothing is
     * sent while userAccount is null.
     */
    public void loadAccount() {
        if (userAccount != null) {
            ApiClient.getUserAccount(this, userAccount.userid, new ResponseCallback2(this) {

                @Override
                public void onResponseSuc(String result) {
                    handleAccountResponse(result);
                }

                @Override
                public void onResponseFail(Throwable error, String content) {

                }
            });
        }
    }

    // 接收账户信息事件，刷新余额显示
    public void onEventMainThread(UserAccountBean mUserAccountBean) {
        // EventBus calls this on the UI thread for each posted UserAccountBean; it only redraws
        // and does not replace the userAccount field, so the taps that read userAccount still see
        // the last server copy.
        if (mUserAccountBean != null) {
            showAccount(mUserAccountBean);
        }
    }


    /**
     * Binds views and listeners and seeds the membership grid; it runs before any server reply, so
     * the handlers that later touch these views find them already bound.
     */
    private void initViews() {
        redemptionCenterLayout = (LinearLayout) findViewById(R.id.redemption_center);
        howToGetText = (TextView) findViewById(R.id.how_to_get);
        clickReceiveButton = (Button) findViewById(R.id.click_receive);
        // When the flag check returns false the redemption center is shown and its two controls
        // get listeners; otherwise the section keeps its layout visibility and this method
        // attaches nothing to it.
        if (!checkFlag("zfpz")) {
            redemptionCenterLayout.setVisibility(View.VISIBLE);
            howToGetText.setOnClickListener(this);
            clickReceiveButton.setOnClickListener(this);
        }
        // The visibility of changeButton is left to handleVipConfig, which reveals it once a
        // suitable config arrives.
        changeButton = (Button) findViewById(R.id.change);

        continueBuyButton = (Button) findViewById(R.id.continue_buy);
        continueBuyButton.setOnClickListener(this);

        rightButtonText = (TextView) findViewById(R.id.btnRight_tv);
        rightButtonText.setVisibility(View.VISIBLE);
        rightButtonText.setText(getString(R.string.pay_books));
        rightButtonText.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(getString(R.string.my_useraccount));
        titleText.setOnLongClickListener(titleLongClickListener);
        daodanText = (TextView) findViewById(R.id.daodan);
        ticketText = (TextView) findViewById(R.id.mhjuan);

        openVipText = (TextView) findViewById(R.id.open_vip);
        orderTypeGrid = (MyGridView) findViewById(R.id.orderType);
        radioType1 = (RadioButton) findViewById(R.id.trigon_1);
        radioType2 = (RadioButton) findViewById(R.id.trigon_2);
        radioType3 = (RadioButton) findViewById(R.id.trigon_3);
        radioType4 = (RadioButton) findViewById(R.id.trigon_4);
        vipExplainText = (TextView) findViewById(R.id.vip_explain);
        orderTypeAdapter = new VipTypeAdapter(context);
        orderTypeGrid.setAdapter(orderTypeAdapter);
        orderTypeGrid.setOnItemClickListener(new VipTypeClickListener());
        // Four blank VipBean entries give the grid exactly four cells, matching positions 0 to 3
        // that VipTypeClickListener maps to the four radio buttons and explanation strings.
        List<VipBean> vipDatas = new ArrayList<VipBean>();
        for (int i = 0; i < 4; i++) {
            VipBean bean = new VipBean();
            vipDatas.add(bean);
        }
        orderTypeAdapter.addList(vipDatas);
        // Draws the balances from the intent extra immediately so the screen is filled while the
        // refresh started in onResume is still in flight.
        showAccount(userAccount);
    }

    /**
     * Keeps exactly one grid cell selected and mirrors the choice on the matching radio button,
     * the explanation text and an analytics event.
     */
    private class VipTypeClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Sets isCheck true only on the tapped index and false on all others, then notifies
            // the adapter so every cell redraws its selection; tapping the already selected cell
            // leaves the state as it was.
            List infos = orderTypeAdapter.getList();
            if (infos != null) {
                for (int i = 0; i < infos.size(); i++) {
                    if (i == position) {
                        ((VipBean) infos.get(i)).isCheck = true;
                    } else {
                        ((VipBean) infos.get(i)).isCheck = false;
                    }
                }
                orderTypeAdapter.notifyDataSetChanged();
            }
            // The default branch leaves description empty, so a position outside 0 to 3 clears the
            // explanation text rather than keeping the old one.
            String description = "";
            switch (position) {
                case 0:
                    radioType1.setChecked(true);
                    description = getString(R.string.vip_explain_1);
                    MobclickAgent.onEvent(UserAccountActivity.this, "vip_center",getString(R.string.vip_type_1));
                    break;
                case 1:
                    radioType2.setChecked(true);
                    description = getString(R.string.vip_explain_2);
                    MobclickAgent.onEvent(UserAccountActivity.this, "vip_center",getString(R.string.vip_type_2));
                    break;
                case 2:
                    radioType3.setChecked(true);
                    description = getString(R.string.vip_explain_3);
                    MobclickAgent.onEvent(UserAccountActivity.this, "vip_center",getString(R.string.vip_type_3));
                    break;
                case 3:
                    radioType4.setChecked(true);
                    description = getString(R.string.vip_explain_4);
                    MobclickAgent.onEvent(UserAccountActivity.this, "vip_center",getString(R.string.vip_type_4));
                    break;

                default:
                    break;
            }
            vipExplainText.setText(description);
        }
    }

    /**
     * 显示余额
     *
     * @param bean 账户信息
     */
    private void showAccount(UserAccountBean bean) {
        // Ignores a null bean, so callers may pass the unchecked intent extra.
        if (bean != null) {
            String daodan = bean.usingdeposit;
            String ticket = bean.usingpresent;
            // Balances arrive as decimal strings and are shown scaled by 100 as whole numbers: a
            // usingdeposit of 1.25 becomes 125 before NumberUtils.format and the int cast. An
            // empty string leaves the previous text, and a non-numeric one makes Float.parseFloat
            // throw to the caller.
            if (!TextUtils.isEmpty(daodan) && daodanText != null) {
                float accountBalance = Float.parseFloat(daodan);
                daodanText.setText(String.valueOf((int) NumberUtils.format(accountBalance * 100, 0)));
            }
            // Same scaling for the coupon balance, so a usingpresent of 0.5 shows as 50.
            if (!TextUtils.isEmpty(ticket) && ticketText != null) {
                float accountBalance1 = Float.parseFloat(ticket);
                ticketText.setText(String.valueOf((int) NumberUtils.format(accountBalance1 * 100, 0)));
            }
            // ismonthly等于1代表已经开通包月会员，days剩余包月天数为0代表包月已过期，可以续费
            if (TextUtils.equals(bean.ismonthly, "1")&& !bean.days.equals("0")) {// 已开通包月
                if (openVipText != null) {
                    // Reached only when ismonthly is 1 and days is not 0; for example days 12 is
                    // formatted into vip_has_days and the main button switches to the renew label.
                    openVipText.setText(String.format(getString(R.string.vip_has_days), bean.days));
                    continueBuyButton.setText(getString(R.string.continue_buy));
                }
            } else {
                // Covers ismonthly 1 with days 0 as well as any other ismonthly value, so an
                // expired monthly plan is shown like an unopened one with the buy label.
                if (openVipText != null) {// 未开通包月
                    SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.vip_unopen));
                    // Greys characters 6 to 8 of vip_unopen, the end index 9 being exclusive; the
                    // string must be at least 9 characters long or setSpan throws
                    // IndexOutOfBoundsException.
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 6, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    openVipText.setText(builder);
                    continueBuyButton.setText(getString(R.string.buy_vip_text));
                }
            }
        }
    }

    @Override
    protected void onResponse(String str, int requestCode) {
        // Every postRequest reply in this activity lands here; a null body is reported as a server
        // failure before any handler runs, so the handlers below always receive a non-null string.
        super.onResponse(str, requestCode);
        // 无返回内容
        if (str == null) {
            showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
            return;
        }
        if (requestCode == changeVipRequestCode) {// 兑换vip结果
            handleVipChangeResult(str);
        } else if (requestCode == vipConfigRequestCode) {// vip兑换配置
            handleVipConfig(str);
        } else if (requestCode == couponConfigRequestCode) {// 兑换漫画券配置
            handleCouponConfig(str);
        } else if (requestCode == redeemRequestCode) {// 兑换漫画券
            handleRedeemResult(str);
        } else {
            // Any other request code is read as a gift-check reply: present -1, 0 and -2 become
            // states 1, 2 and 0 and show a toast, while any other present value, including a
            // positive amount, keeps state -1 and opens CheckResultDialog.
            try {
                String code = CommonUtils.getValue(str, "code");
                if ("200".equals(code)) {
                    String info = CommonUtils.getValue(str, "info");
                    LogUtils.d("devtag", "info===============" + info);
                    final String present = CommonUtils.getValue(info, "present");
                    final String days = CommonUtils.getValue(info, "days");
                    int resultState = -1;
                    switch (present) {
                        case "-1"://用过
                            resultState = 1;
                            break;
                        case "0":
                            resultState = 2;
                            break;
                        case "-2":
                            resultState = 0;
                            break;
                    }

                    switch (resultState) {
                        case 0:
                            ToastUtils.show(this, getString(R.string.check_fail) + present);
                            break;
                        case 1:// 用过
                            ToastUtils.show(UserAccountActivity.this, getString(R.string.check_alread));
                            break;
                        case 2:
                            ToastUtils.show(UserAccountActivity.this, getString(R.string.check_unluck));
                            break;
                        default:
                            // When the user confirms, the gift is shown in GetDaodanDialog and
                            // added to the coupon count on screen, then check_success is posted on
                            // the default bus for other String subscribers.
                            final CheckResultDialog checkDialog = new CheckResultDialog(this);
                            checkDialog.setOnCheckClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MobclickAgent.onEvent(UserAccountActivity.this, "vip_center", getString(R.string.open_package));
                                    checkDialog.dismiss();
                                    new GetDaodanDialog(UserAccountActivity.this, present, days).show();
                                    if (ticketText != null) {
                                        String ticket = (String) ticketText.getText();
                                        if (!TextUtils.isEmpty(ticket)) {
                                            int ticketValue = Integer.parseInt(ticket);
                                            int increaseValue = Integer.parseInt(present);
                                            // Adds the granted amount to the displayed figure,
                                            // e.g. a shown 300 plus a present of 50 becomes 350,
                                            // without waiting for a new balance from the server.
                                            int totalValue = ticketValue + increaseValue;
                                            ticketText.setText(totalValue + "");
                                        }
                                    }
                                    EventBus.getDefault().post("check_success");
                                }
                            });
                            checkDialog.show();
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 获取账户查询结果
    public void handleAccountResponse(String result) {
        // Only a 200 code with a non-empty info that parses into a bean replaces userAccount and
        // redraws; any other reply or a parse error leaves the current values on screen.
        if (!TextUtils.isEmpty(result)) {
            try {
                String code = JsonUtils.getValue(result, "code");
                if ("200".equals(code)) {
                    String info = JsonUtils.getValue(result, "info");
                    if (!TextUtils.isEmpty(info)) {
                        UserAccountBean data = JsonUtils.parseObject(info, UserAccountBean.class);
                        if (data != null) {
                            userAccount = data;
                            showAccount(userAccount);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 会员兑换结果
    private void handleVipChangeResult(String str) {
        try {
            String code = CommonUtils.getValue(str, "code");
            LogUtils.d("devtag", "result========vip兑换结果==============" + str);
            if ("200".equals(code)) {
                String info = CommonUtils.getValue(str, "info");
                String issuccess = CommonUtils.getValue(info, "issuccess");
                if (TextUtils.equals(issuccess, "1")) {// 兑换成功
                    // Storing success under change_vip_success makes the receive button later
                    // report the gift as already claimed. The dialog length is 7 only for a days
                    // value of exactly 7 and 30 for any other non-empty value, e.g. 15 shows the
                    // 30-day dialog; empty days shows no dialog.
                    savePrefString("change_vip_success", "success");
                    String days = CommonUtils.getValue(info, "days");
                    if (!TextUtils.isEmpty(days)) {
                        ChangeVipNowDialog dialog = null;
                        if (TextUtils.equals(days, "7")) {//领取7天的
                            dialog = new ChangeVipNowDialog(this, 7);
                        } else {//领取30天的
                            dialog = new ChangeVipNowDialog(this, 30);
                        }
                        dialog.show();
                    }
                } else {// 兑换失败
                    ToastUtils.show(this, getString(R.string.change_fial));
                }
            } else {
                // A non-200 reply shows the server's code_msg text as the toast.
                String message = CommonUtils.getValue(str, "code_msg");
                ToastUtils.show(this, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // vip兑换配置
    private void handleVipConfig(String str) {
        try {
            // The config is stored even when it does not qualify for the button, so later taps on
            // the change or receive button use whatever the last reply held; the button appears
            // only for isshow 1 with codetype 1 or 2, and nothing here hides it again.
            String info = CommonUtils.getValue(str, "info");
            vipChangeConfig = JsonUtils.parseObject(info, ChangeVipConfigBean.class);
            if (vipChangeConfig != null) {
                if (TextUtils.equals(vipChangeConfig.isshow, "1")) {//是否展示
                    if (TextUtils.equals(vipChangeConfig.codetype, "1")
                            || TextUtils.equals(vipChangeConfig.codetype, "2")) {
                        if (changeButton != null) {
                            changeButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    // 漫画券兑换配置
    private void handleCouponConfig(String str) {
        // Reveals the redemption center, then codetype 0 claims at once with no code and codetype
        // 1 opens the code-entry dialog; other codetype values do nothing further.
        String info = CommonUtils.getValue(str, "info");
        comicCouponsConfig = JsonUtils.parseObject(info, ChangeComicCouponsConfigBean.class);
        if (comicCouponsConfig != null) {
            redemptionCenterLayout.setVisibility(View.VISIBLE);
            if (TextUtils.equals(comicCouponsConfig.codetype, "0")) {// codetype为0时直接领取
                // The null code is sent as an empty string by submitCouponCode.
                submitCouponCode(comicCouponsConfig, null);
            } else if (TextUtils.equals(comicCouponsConfig.codetype, "1")) {// codetype为1时弹出输入兑换码框
                try {
                    // No vip config is passed, so a submitted code skips the vip branch and takes
                    // the coupon branch, because isCouponMode was set before this config was
                    // requested.
                    showVipChangeDialog(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 兑换漫画券
    private void handleRedeemResult(String str) {
        try {
            String code = CommonUtils.getValue(str, "code");
            if ("200".equals(code)) {
                String info = CommonUtils.getValue(str, "info");
                String present = CommonUtils.getValue(info, "present");// 漫画券数量
                String days = CommonUtils.getValue(info, "days");// 会员天数
                // Reads present as either a status or an amount: empty, -1, 0 and -4 show the
                // wrong-code dialog and -2 the expired dialog; any other value counts as a grant.
                if (TextUtils.isEmpty(present)) {// 无present字段时提示兑换码错误
                    showResultDialog(getString(R.string.redeem_code_error));// 兑换码错误
                } else {
                    switch (present) {
                        case "-1":
                            showResultDialog(getString(R.string.redeem_code_error));// 兑换码错误
                            break;
                        case "0":
                            showResultDialog(getString(R.string.redeem_code_error));// 兑换码错误
                            break;
                        case "-2":
                            showResultDialog(getString(R.string.redeem_code_over));// 兑换码已过期
                            break;
                        case "-4":
                            showResultDialog(getString(R.string.redeem_code_error));// 兑换码错误
                            break;
                        default:
                            // A grant is shown only in coupon mode and only once per user id: the
                            // uid itself is the preference key, and storing success there both
                            // suppresses a second dialog and makes the receive button report the
                            // gift as claimed. Example: for user 42 with success already stored, a
                            // repeated grant shows nothing.
                            if (isCouponMode) {// 漫画券领取模式且未领取过
                                String userId = AppConfig.userInfo.uid;
                                String couponResultCode = getPrefString(userId, null);
                                if (!TextUtils.equals("success", couponResultCode)) {
                                    savePrefString(userId, "success");
                                    ChangeComicCouponsDialog comicCouponDialog = new ChangeComicCouponsDialog(this,present,days);
                                    comicCouponDialog.show();
                                    EventBus.getDefault().post("check_success");
                                }
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes the activity and consumes the key, so the default back handling
        // never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 提交兑换码提示弹框
     *
     * @param bean 兑换配置
     */
    public void showVipChangeDialog(final ChangeVipConfigBean bean) throws Exception {
        // bean selects the vip path; passing null, as handleCouponConfig does, routes a submitted
        // code to the coupon endpoint when isCouponMode is set.
        final InPutCodeDialog inputDialog = new InPutCodeDialog(this);
        inputDialog.setCanceledOnTouchOutside(true);
        inputDialog.show();
        inputDialog.setChangeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String codeStr = inputDialog.getInputString();
                LogUtils.d("devtag", "codeStr==================" + codeStr);
                // An empty entry keeps the dialog open with a toast; any non-empty entry dismisses
                // it after the submit step, even when neither mode branch matched and nothing was
                // sent.
                if (TextUtils.isEmpty(codeStr)) {
                    showShortToast("请输入兑换码！");
                } else {
                    if (isVipChangeMode && bean != null) {// vip领取模式
                        submitVipChange(bean, codeStr);
                    } else if (isCouponMode) {// 漫画券领取模式
                        submitCouponCode(comicCouponsConfig, codeStr);
                    }
                    inputDialog.dismiss();
                }
            }
        });
    }

    /**
     * 提交vip兑换
     *
     * @param bean 兑换配置
     * @param codeStr 兑换码
     */
    public void submitVipChange(ChangeVipConfigBean bean, String codeStr) {
        // Offline calls return silently, while a missing bean or user id with the network up shows
        // the receive_fail dialog instead.
        if (!CommonUtils.isNetworkAvailable(this)
                || bean == null
                || TextUtils.isEmpty(AppConfig.userInfo.uid)) {
            if (CommonUtils.isNetworkAvailable(this)) {
                showResultDialog(getString(R.string.receive_fail));
            }
            return;
        }
        JSONObject jsobj = new JSONObject();
        try {
            // userid and activityid must be integer strings; a NumberFormatException is caught
            // here and no request is sent. The request code makes onResponse hand the reply to
            // handleVipChangeResult.
            jsobj.put("userid", Integer.parseInt(AppConfig.userInfo.uid));
            jsobj.put("activityid", Integer.parseInt(bean.activityid));
            jsobj.put("code", TextUtils.isEmpty(codeStr) ? "" : codeStr);
            postRequest(AppConfig.changeVipUrl, jsobj.toString(), true, changeVipRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交漫画券兑换码
     *
     * @param bean 漫画券配置
     * @param codeStr 兑换码
     */
    public void submitCouponCode(ChangeComicCouponsConfigBean bean, String codeStr) {
        // The guard runs the other way from submitVipChange: the receive_fail dialog appears only
        // when offline, and a missing user id returns silently.
        if (!CommonUtils.isNetworkAvailable(this)
                || TextUtils.isEmpty(AppConfig.userInfo.uid)) {
            if (!CommonUtils.isNetworkAvailable(this)) {
                showResultDialog(getString(R.string.receive_fail));
            }
            return;
        }
        JSONObject jsobj = new JSONObject();
        try {
            jsobj.put("userid", Integer.parseInt(AppConfig.userInfo.uid));
            // bean.id must parse as an integer and is sent as signid; redeemRequestCode makes
            // onResponse route the reply to handleRedeemResult.
            jsobj.put("signid", Integer.parseInt(bean.id));
            jsobj.put("code", TextUtils.isEmpty(codeStr) ? "" : codeStr);
            postRequest(AppConfig.couponUrl, jsobj.toString(), true, redeemRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 兑换码配置接口
     */
    public void requestVipConfig() {
        // Sends a fixed userid of 0, so the config does not depend on login; offline it returns
        // without a request and the change button stays hidden.
        if (!CommonUtils.isNetworkAvailable(this)) {
            return;
        }
        JSONObject jsobj = new JSONObject();
        try {
            jsobj.put("userid", 0);
            postRequest(AppConfig.vipConfigUrl, jsobj.toString(), true, vipConfigRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 漫画券配置接口
     */
    public void requestCouponConfig() {
        // Requires a logged-in user id to proceed, yet still sends userid 0 in the body.
        if (!CommonUtils.isNetworkAvailable(this)
                || TextUtils.isEmpty(AppConfig.userInfo.uid)) {
            return;
        }
        JSONObject jsobj = new JSONObject();
        try {
            jsobj.put("userid", 0);
            postRequest(AppConfig.couponConfigUrl, jsobj.toString(), true, couponConfigRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提示窗
     *
     * @param msg 提示内容
     */
    private void showResultDialog(String msg) {
        // The OK listener dismisses through the field, so it closes the dialog most recently
        // created by this method.
        toastResultDialog = new ToastResultDialog(this, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toastResultDialog.dismiss();
            }
        });
        toastResultDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id; every case except the receive button logs a vip_center analytics
        // event before acting.
        switch (v.getId()) {
            case R.id.back:
                MobclickAgent.onEvent(UserAccountActivity.this, "vip_center",getString(R.string.back_up));
                finish();
                break;
            case R.id.btnRight_tv:
                MobclickAgent.onEvent(UserAccountActivity.this, "vip_center", getString(R.string.buy_books_click));
                // Without a user id the books button opens login instead of the purchase screen.
                if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivity(new Intent(this, BuyBooksActivity.class));
                }
                break;
            case R.id.change:// vip兑换入口
                MobclickAgent.onEvent(UserAccountActivity.this, "vip_center", getString(R.string.vip_change));
                try {
                    if (vipChangeConfig != null) {
                        showVipChangeDialog(vipChangeConfig);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.vip_books:// 会员专享
                MobclickAgent.onEvent(UserAccountActivity.this, "vip_center", getString(R.string.vip_books));
                Intent intent = new Intent(this, BooklistDetailActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("keyword", "231");
                intent.putExtra("tittle", getString(R.string.vip_layout));
                intent.putExtra("from", "MoreActivity");
                // Reads userAccount.days directly, so it depends on userAccount having been set.
                intent.putExtra("showinfo", userAccount.days);
                startActivity(intent);
                break;
            case R.id.continue_buy:// 开通/续费vip
                MobclickAgent.onEvent(UserAccountActivity.this, "vip_center", getString(R.string.continue_buy));
                Intent orderIntent = new Intent(this, OrderVipActivity.class);
                // Passes the raw usingdeposit string, not the scaled figure shown on screen, as
                // overdaodan, together with orderFlag 1.
                orderIntent.putExtra("overdaodan", userAccount.usingdeposit);
                orderIntent.putExtra("orderFlag", "1");
                startActivity(orderIntent);
                break;
            case R.id.click_receive://点击领取
                try {
                    // Either preference holding success blocks another claim: change_vip_success
                    // is one fixed key for all users, while the coupon flag is keyed by the
                    // current uid. The return leaves onClick entirely.
                    String changeSuccess = getPrefString("change_vip_success", null);
                    String cuponSuccess = getPrefString(AppConfig.userInfo.uid, null);
                    // 判断是否已领取过
                    if (TextUtils.equals("success", changeSuccess)
                            || TextUtils.equals("success", cuponSuccess)) {
                        showResultDialog(getString(R.string.already_receive_a_gift));
                        return;
                    }
                    // Vip mode opens the code dialog with the loaded config. Otherwise the coupon
                    // campaign switch is read from change/comicCoupons.txt under the saved
                    // DownloadPath, and only an activitysetting of 1 turns on coupon mode and
                    // requests its config; if vip mode is on but its config never arrived, this
                    // coupon path is tried instead.
                    if (isVipChangeMode && vipChangeConfig != null) {// vip兑换模式
                        showVipChangeDialog(vipChangeConfig);
                    } else {// 兑换漫画券模式
                        String filePath = SpUtils.getString(UserAccountActivity.this, "DownloadPath", "path", "");
                        String comicCoupons = CommonUtils.readFile(filePath + "/change/comicCoupons.txt");// 漫画券兑换配置文件
                        String activitySetting = CommonUtils.getValue(comicCoupons, "activitysetting");
                        if (!TextUtils.equals("success", cuponSuccess)) {
                            if (TextUtils.equals("1", activitySetting)) {//如果是1代表开启
                                isCouponMode = true;
                                requestCouponConfig();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.daodanLayout:// 导蛋记录
                MobclickAgent.onEvent(UserAccountActivity.this, "vip_center", getString(R.string.daodan) + "click");
                Intent intent_daodan = new Intent(this, PayRecordActivity.class).putExtra("type", "daodan");
                startActivity(intent_daodan);
                break;
            case R.id.ticketLayout:// 漫画券记录
                MobclickAgent.onEvent(UserAccountActivity.this, "vip_center",getString(R.string.mhjuan) + "click");
                Intent intent_mhjuan = new Intent(this, QuanRecordActivity.class).putExtra("type", "ticket");
                startActivity(intent_mhjuan);
                break;
            case R.id.recharge:// 充值
                MobclickAgent.onEvent(UserAccountActivity.this, "vip_center",getString(R.string.user_center_recharge));
                RechargeActivity.start(this, "1");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the register in onCreate; without it the default bus keeps a reference to this
        // destroyed activity and keeps delivering events to it.
        super.onDestroy();
        EventBus.getDefault().unregister(this);// 解注册
    }
}
