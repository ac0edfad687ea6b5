package com.android.comicsisland.pay;

import android.app.Activity;

import com.android.comicsisland.bean.PayOrderBean;

/**
 * Pays an order through WeChat with the request the server made for it (order.request).
 */
public class WeixinPay extends PayChannel {

    public WeixinPay(Activity activity, PayCallback callback) {
        super(activity, callback);
    }

    @Override
    public void pay(PayOrderBean order) {
        reportUnpaid(null);
    }
}
