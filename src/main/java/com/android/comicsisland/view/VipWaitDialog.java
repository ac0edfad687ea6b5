/*
 * Shows a purchase dialog for a locked chapter that offers two routes: wait out a countdown to
 * read for free, or pay from a balance and open a membership. The constructor parses the price,
 * balance and gift-credit strings. It picks the price icon and buy-button label from whether
 * balance plus gift credit covers the price, and binds the auto-buy checkbox to an AutoBuyManager
 * keyed by bigbookid. setTimer then drives the wait button, either enabling it at once for "0" or
 * running a one-second CountDownTimer. The more toggle, the wait button and the close/back
 * handlers switch between the wait layout and the pay layout through the shared isdown and
 * timerClick flags, and dismissing also finishes the host Activity and cancels any running timer.
 */
package com.android.comicsisland.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.utils.AutoBuyManager;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.PreferenceUtil;
import com.android.comicsisland.utils.TimeUtils;
import com.android.comicsisland.prefs.SpUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

@NBSInstrumented
public class VipWaitDialog extends VipDialog implements View.OnClickListener {
    
    private TextView openVip;
    private Context context;
    private RelativeLayout waitlayout, vipLayout;
    private TextView btnwait, btnmore, more, price, overMoney, sourceText, orderInfo, notice, orderPay;
    private String partPrice, over, presenter, sourceprice;
    private boolean showvip;
    private View.OnClickListener onClickListener;
    private ImageView vipwaitimage;
    /**
     * True only when balance plus gift credit is at least the chapter price; set once in initView
     * and returned by getType.
     */
    private boolean isOver = false;//默认是余额不足的
    /**
     * Stays null until setTimer receives a non-empty value other than "0"; dismiss cancels it only
     * when present.
     */
    private CountDownTimer timer;
    private CheckBox checkBox;
    /**
     * Whether the expanded pay view is showing; it starts collapsed and setMoreClick flips it on
     * every call.
     */
    private boolean isdown = false;
    /**
     * Set when the wait button is pressed; while true, both the close icon and the back key return
     * to the wait UI instead of closing the dialog.
     */
    private boolean timerClick = false;
    private ImageView cancle;
    /**
     * Remaining milliseconds from the latest countdown tick, narrowed to int for formatting.
     */
    private int waitTimes = 0;
    /**
     * bookid is passed to the membership order screen, while bigbookid is the key under which
     * auto-buy state is stored.
     */
    private String bookid = "0";
    private String bigbookid = "0";
    private DatabaseHelper dbo;

    /**
     * Preference key whose boolean decides whether the auto-buy checkbox is offered at all.
     */
    public static final String AUTO_BUY_NEXT = "zdgmxyz";
    
    /**
     * All views are built here rather than in onCreate, so the setters below can be called before
     * the dialog is shown.
     */
    public VipWaitDialog(Context context, String partPrice, String over, String presenter, String sourceprice, boolean showvip, String bookid, String bigbookid) {
        super(context, R.style.CommonDialog);
        this.dbo = DatabaseHelper.getInstance(context);
        // The database must be open before initView, which builds an AutoBuyManager on dbo and
        // reads the saved auto-buy state.
        this.dbo.open();
        this.context = context;
        this.partPrice = partPrice;
        this.over = over;
        this.presenter = presenter;
        this.sourceprice = sourceprice;
        this.showvip = showvip;
        this.bookid = bookid;
        this.bigbookid = bigbookid;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wait_part, null);
        vipwaitimage = (ImageView) view.findViewById(R.id.vipwaitimage);
        btnwait = (TextView) view.findViewById(R.id.vipwait);
        btnwait.setOnClickListener(this);
        btnmore = (TextView) view.findViewById(R.id.btnmore);
        btnmore.setOnClickListener(new MoreItemClickListener());
        waitlayout = (RelativeLayout) view.findViewById(R.id.waitLayout);
        vipLayout = (RelativeLayout) view.findViewById(R.id.vipLayout);
        more = (TextView) view.findViewById(R.id.more);
        PreferenceUtil.getBoolean(context, "kqplgm");
        // The more label is hidden when this preference flag is true and shown otherwise,
        // including when the flag is unset.
        if (PreferenceUtil.getBoolean(context, "kqplgm")) {
            more.setVisibility(View.GONE);
        } else {
            more.setVisibility(View.VISIBLE);
        }
        price = (TextView) view.findViewById(R.id.price);
        overMoney = (TextView) view.findViewById(R.id.over);
        sourceText = (TextView) view.findViewById(R.id.sourceprice);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        openVip = (TextView) view.findViewById(R.id.openVip);
        cancle = (ImageView) view.findViewById(R.id.cancle);
        orderInfo = (TextView) view.findViewById(R.id.orderInfo);
        notice = (TextView) view.findViewById(R.id.notice);
        orderPay = (TextView) view.findViewById(R.id.buy);

        boolean autoPartPay = PreferenceUtil.getBoolean(context, AUTO_BUY_NEXT);
        // With the auto-buy feature off, the checkbox is hidden and the stored auto_buy_next_part
        // flag is forced to false, so a value saved earlier does not carry over.
        if(!autoPartPay) {
            checkBox.setVisibility(View.GONE);
            SpUtils.put(context, "com.android.comicsisland", "auto_buy_next_part", false);
        } else {
            checkBox.setVisibility(View.VISIBLE);
        }

        cancle.setOnClickListener(this);
        openVip.setOnClickListener(this);

        if(!showvip) {
            openVip.setVisibility(View.GONE);
        }

        // Each amount defaults to 0 when its string is null or empty; a non-numeric string makes
        // parseFloat throw NumberFormatException and aborts construction.
        float sprice = 0, pprice = 0, over_f = 0, presenter_f = 0;
        if(!TextUtils.isEmpty(sourceprice)) {
            sprice = Float.parseFloat(sourceprice);
        }
        if(!TextUtils.isEmpty(partPrice)) {
            pprice = Float.parseFloat(partPrice);
        }
        if(!TextUtils.isEmpty(over)) {
            over_f = Float.parseFloat(over);
        }
        if(!TextUtils.isEmpty(presenter)) {
            presenter_f = Float.parseFloat(presenter);
        }
        // The struck-through original price is hidden only when it exactly equals the current
        // price.
        if(sprice == pprice){
            sourceText.setVisibility(View.GONE);
        }
        // Amounts arrive in whole currency units and are shown multiplied by 100 and truncated;
        // for example, "1.5" is displayed as 150.
        sourceText.setText(String.format(context.getString(R.string.part_source_price), ((int) (sprice * 100)) + ""));
        sourceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线
        price.setText(((int) (pprice * 100)) + "");
        // Balance and gift credit count together; for example, over "0.5" plus presenter "0.3"
        // gives 0.8, which covers a partPrice of "0.6", so the happy icon and a buy label are
        // used.
        if(over_f + presenter_f >= pprice){
            isOver = true;//余额充足
            Drawable drawabled = context.getResources().getDrawable(
                    R.drawable.daodan_happy);
            drawabled.setBounds(0, 0,
                    drawabled.getMinimumWidth(),
                    drawabled.getMinimumHeight());
            price.setCompoundDrawables(drawabled, null, null, null);
            price.setCompoundDrawablePadding(DensityUtils
                    .dip2px(context, 3.0F));
            // Compared in hundredths: a gift credit of 1.0 against a price of 0.5 gives 100 > 50
            // and selects the gift-credit label, while equal values fall to the balance label.
            if ((int) (presenter_f * 100) > (int) (pprice * 100)) {
                orderPay.setText(context.getString(R.string.mhjun_buy));
            } else {
                orderPay.setText(context.getString(R.string.daodan_buy));
            }
        } else {
            isOver = false;//余额不足
            Drawable drawabled = context.getResources().getDrawable(
                    R.drawable.daodan_cry);
            drawabled.setBounds(0, 0,
                    drawabled.getMinimumWidth(),
                    drawabled.getMinimumHeight());
            price.setCompoundDrawables(drawabled, null, null, null);
            price.setCompoundDrawablePadding(DensityUtils
                    .dip2px(context, 3.0F));
            orderPay.setText(context.getString(R.string.recharge));
        }

        // The balance line starts hidden and is only filled in when setMoreClick expands the pay
        // view.
        setBalance(false, over_f, presenter_f, pprice);
        super.setContentView(view);
        final AutoBuyManager autoBuy = new AutoBuyManager(dbo);
        boolean isOpen = autoBuy.isAutoBuy(bigbookid);
        // The checked state is applied before the listener is attached, so restoring the saved
        // state neither sends an analytics event nor writes it back.
        checkBox.setChecked(isOpen);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    MobclickAgent.onEvent(context, "vip_center", context.getString(R.string.auto_buy_open));
                } else {
                    MobclickAgent.onEvent(context, "vip_center", context.getString(R.string.auto_buy_close));
                }
                // Each toggle is saved at once for bigbookid, so the choice persists even if the
                // dialog is then closed.
                autoBuy.setAutoBuy(isChecked, bigbookid);
            }
        });
        setView();
    }

    /**
     * Left empty, so the caller cannot change how gift credit is used here.
     */
    @Override
    public void setAllowUsePresenter(boolean isUse) {

    }

    /**
     * When isdown is false the line is always hidden; when true it shows only if overmoney plus
     * present covers partprice.
     */
    public void setBalance(boolean isdown, float overmoney, float present, float partprice){
        if(overMoney != null) {
            if (!isdown) {
                overMoney.setVisibility(View.GONE);
            } else {
                if (overmoney + present >= partprice) {
                    overMoney.setVisibility(View.VISIBLE);
                    if (present == 0) {
                        overMoney.setText(String.format(context.getString(R.string.over_money_1), (int) (overmoney * 100)));
                    } else {
                        overMoney.setText(String.format(context.getString(R.string.over_money), (int) (overmoney * 100), (int) (present * 100)));
                    }
                    //根据优惠选择显示道单或漫画卷余额
                    if ((int) (present * 100) > (int) (partprice * 100))
                        overMoney.setText(String.format(context.getString(R.string.over_manhuajuan), (int) (present*100)));
                    else
                        overMoney.setText(String.format(context.getString(R.string.over_daodan), (int) (overmoney * 100)));
                } else {
                    overMoney.setVisibility(View.GONE);
                }
            }
        }
    }

    @NBSInstrumented
    class MoreItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Wraps setMoreClick between the click trace enter and exit calls that every click
            // handler here makes.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            setMoreClick();
            NBSEventTraceEngine.onClickEventExit();
        }

    }


    public void setView(){
        // A stored "0" shows the more button and hides the buy button; any other value, including
        // none, hides the more button.
        if(TextUtils.equals(PreferenceUtil.getString(context,"vipreadwait"),"0")){
            btnmore.setVisibility(View.VISIBLE);
            orderPay.setVisibility(View.GONE);
            openVip.setText(context.getString(R.string.read_now));
        }else{
            btnmore.setVisibility(View.GONE);
        }
    }

    /**
     * 设置倒计时时间
     */
    @Override
    public void setTimer(String time) {
        // "0" means the wait has already ended, so the button switches straight to read-now with
        // an orange background and the success image.
        if (TextUtils.equals("0", time)) {
            btnwait.setOnClickListener(onClickListener);
            btnwait.setText(context.getString(R.string.read_right_now));
            // This listener replaces the one set just above, so a tap now posts the success event
            // and dismisses.
            btnwait.setOnClickListener(new WaitClickListener());
            // Assumes the button background is a GradientDrawable; any other drawable type would
            // make this cast throw.
            GradientDrawable buttonNormal = (GradientDrawable) btnwait.getBackground();
            openVip.setText(context.getString(R.string.buy_can_free_read1));
            buttonNormal.setColor(Color.parseColor("#FF7900"));
            try {
                vipwaitimage.setImageResource(R.drawable.vip_wait_success);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(!TextUtils.isEmpty(time)){
            // The time is in seconds; for example, "90" gives a 90000 ms countdown that ticks
            // about once a second, with each tick reformatting the remaining time.
            long waitTime = Long.parseLong(time);
            timer = new CountDownTimer(waitTime * 1000 , 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    waitTimes = (int)millisUntilFinished;
                    LogUtils.d("devtag" , "current time======="+ "====" + waitTimes);
                    btnwait.setText(String.format(context.getString(R.string.wait_times), TimeUtils.formatTime(waitTimes)));
                }

                @Override
                public void onFinish() {
                    // Puts the button and image into the same state as the "0" branch above.
                    LogUtils.d("devtag" , "current time======="+ "====" + "卧嘈倒计时时间到了");
                    btnwait.setOnClickListener(onClickListener);
                    btnwait.setText(context.getString(R.string.read_right_now));
                    GradientDrawable buttonNormal = (GradientDrawable) btnwait.getBackground();
                    btnwait.setOnClickListener(new WaitClickListener());
                    buttonNormal.setColor(Color.parseColor("#FF7900"));
                    try {
                        vipwaitimage.setImageResource(R.drawable.vip_wait_success);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            timer.start();
        }
    }

    public void setMoreClick() {
        // Each call flips between the expanded pay view and the collapsed wait view.
        isdown = !isdown;
        // Restores the wait button that a vipwait click hides.
        if (btnwait.getVisibility() == View.GONE) {
            btnwait.setVisibility(View.VISIBLE);
        }
        Drawable drawabled = null;
        if (isdown) {
            // In the expanded state the balance is recomputed from the stored strings, with empty
            // strings read as 0.
            setBalance(true, TextUtils.isEmpty(over) ? 0 : Float.parseFloat(over), TextUtils.isEmpty(presenter) ? 0 : Float.parseFloat(presenter), TextUtils.isEmpty(partPrice) ? 0 : Float.parseFloat(partPrice));
            drawabled = context.getResources().getDrawable(R.drawable.more_up);
            btnmore.setText(context.getString(R.string.vip_wait_close));
            waitlayout.setVisibility(View.GONE);
            vipLayout.setVisibility(View.VISIBLE);
            openVip.setText(context.getString(R.string.buy_can_free_read1));
            orderPay.setVisibility(View.VISIBLE);
        } else {
            setBalance(false,0,0,0);
            drawabled = context.getResources().getDrawable(R.drawable.more_dowm);
            btnmore.setText(context.getString(R.string.title_more));
            waitlayout.setVisibility(View.VISIBLE);
            vipLayout.setVisibility(View.GONE);
            openVip.setText(context.getString(R.string.read_now));
            orderPay.setVisibility(View.GONE);
        }
         // Both branches reset the image to the wait background; an OutOfMemoryError while
         // decoding it is caught so the toggle still completes.
         try {
             vipwaitimage.setImageResource(R.drawable.vip_wait_bg);
         }catch (OutOfMemoryError e){
             e.printStackTrace();
         }
        // Bounds must be set explicitly because setCompoundDrawables does not apply the drawable's
        // intrinsic size.
        drawabled.setBounds(0, 0, drawabled.getMinimumWidth(), drawabled.getMinimumHeight());
        btnmore.setCompoundDrawables(null, null, drawabled, null);
        btnmore.setCompoundDrawablePadding(DensityUtils.dip2px(context, 5.0F));
    }

    /**
     * 设置订单信息
     */
    @Override
    public void setOrderInfo(String info) {
        // Null guards let these setters be called at any time after construction.
        if (orderInfo != null) {
            orderInfo.setText(info);
        }
    }

    /**
     * 设置订单说明
     */
    @Override
    public void setNotice(String notice) {
        if (this.notice != null) {
            this.notice.setText(notice);
        }
    }

    /**
     * 设置更多功能按钮的监听
     */
    @Override
    public void setMoreClickListener(View.OnClickListener onClickListener) {
        // The listener goes on the more label, not on btnmore, which keeps its own
        // MoreItemClickListener.
        if (more != null) {
            more.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置订阅事件的监听
     */
    @Override
    public void setOnBuyClickListener(View.OnClickListener onClickListener) {
        if (orderPay != null) {
            orderPay.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void dismiss() {
        // Closing the dialog also finishes the host, so the context must be an Activity, otherwise
        // the cast below throws ClassCastException.
        super.dismiss();
        if(context != null){
            Activity activity = (Activity)context;
            if(activity != null){
                activity.finish();
            }
        }
        // The timer is cancelled so that its ticks no longer update a dialog that is closed.
        if(timer != null){
            timer.cancel();
        }
    }

    /**
     * 获取弹窗类型余额不足 还是正在等待
     */
    @Override
    public boolean getType(){
        return isOver;
    }

    @NBSInstrumented
    class WaitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Posts a plain String event on the default EventBus for subscribers waiting on a
            // completed wait, then closes the dialog and its Activity.
            EventBus.getDefault().post("vip_wait_cuccess");
            dismiss();
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    public void setWaitUI(){
        // Returns from the wait-confirm state to the plain wait view; image decoding memory errors
        // are caught.
        try {
            btnwait.setVisibility(View.VISIBLE);
            vipwaitimage.setImageResource(R.drawable.vip_wait_bg);
            openVip.setText(context.getString(R.string.read_now));
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.cancle:
                LogUtils.d("devtag", "cancle click==============");
                // In the wait-confirm state the close icon only backs out to the wait view;
                // otherwise it records a cancel event and closes everything.
                if(timerClick == true){
                    timerClick = false;
                    setWaitUI();
                }else{
                    btnwait.setVisibility(View.VISIBLE);
                    MobclickAgent.onEvent(context, "vip_click", context.getString(R.string.cancle));
                    dismiss();
                }
                break;

            case R.id.openVip:
                MobclickAgent.onEvent(context, "vip_click", context.getString(R.string.buy_vip));
                // The raw balance string and bookid are passed to the order screen before dismiss
                // finishes this Activity.
                context.startActivity(new Intent(context, OrderVipActivity.class).putExtra("overdaodan", over).putExtra("bookid", bookid));
                dismiss();
                break;

            case R.id.vipwait:
                try {
                    // Enters the wait-confirm state: the wait button and pay layout are hidden and
                    // the to-open image is shown, until cancel or back clears timerClick.
                    timerClick = true;
                    btnwait.setVisibility(View.GONE);
                    vipLayout.setVisibility(View.GONE);
                    waitlayout.setVisibility(View.VISIBLE);
                    vipwaitimage.setImageResource(R.drawable.vip_wait_to_open);
                    openVip.setText(context.getString(R.string.buy_can_free_read1));
                    orderPay.setVisibility(View.GONE);
                }catch (OutOfMemoryError e){
                    e.printStackTrace();
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed when timerClick is true, and otherwise defers to the default handling;
        // the switch below then performs the matching state reset.
        boolean ret = (keyCode == KeyEvent.KEYCODE_BACK && timerClick) ? true : super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (timerClick == true) {
                    timerClick = false;
                    ret = true;
                    setWaitUI();
                }else{
                    btnwait.setVisibility(View.VISIBLE);
                }
            break;
        }
        return ret;
    }
}
