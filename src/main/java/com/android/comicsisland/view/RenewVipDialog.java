/*
 * Warns that VIP membership is about to expire, shows the remaining days and offers cancel or
 * renew buttons. The constructor builds and sets the content view through initView, so the layout
 * exists before show and onCreate adds nothing. Both buttons route to onClick, which logs a
 * MobclickAgent analytics event and then dismisses. The renew button also opens the VIP order
 * screen before dismissing. Each click is bracketed by NBSEventTraceEngine enter and exit calls.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

/**
 * VIP 即将到期弹出框
 */
@NBSInstrumented
public class RenewVipDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ImageView cancle;
    private TextView orderPay;
    private TextView textDays;
    private String days;

    public RenewVipDialog(Context context, String days) {
        super(context, R.style.CommonDialog);
        this.context = context;
        // Kept as the text that initView formats into the message, so it must be set before
        // initView runs.
        this.days = days;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        // Inflated with a null root, so the layout's own root layout attributes get no parent;
        // setContentView then places the view in the dialog window.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_vip_renew, null);
        cancle = (ImageView) view.findViewById(R.id.cancle);
        orderPay = (TextView) view.findViewById(R.id.buy);
        textDays = (TextView) view.findViewById(R.id.days);
        // The days string is inserted into the vip_over_toast format resource, so the placeholder
        // in that resource decides where the count appears.
        textDays.setText(String.format(context.getString(R.string.vip_over_toast), days));
        cancle.setOnClickListener(this);
        orderPay.setOnClickListener(this);
        super.setContentView(view);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.cancle://取消
                // Records the cancel choice, labelled with the localized cancel string, before the
                // dialog closes.
                MobclickAgent.onEvent(context, "vip_click", context.getString(R.string.cancle));
                this.dismiss();
                break;
            case R.id.buy://立即续费
                //跳转到订单
                MobclickAgent.onEvent(context, "VIPdqtxxf", "VIP\u5230\u671f\u63d0\u9192\u7eed\u8d39");
                OrderVipActivity.start(context, "1",false);
                this.dismiss();
                break;
        }
        // Runs for every click, including ids neither case matches, so each enter call on entry is
        // paired with this exit.
        NBSEventTraceEngine.onClickEventExit();
    }
}
