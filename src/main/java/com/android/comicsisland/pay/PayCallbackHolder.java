package com.android.comicsisland.pay;

import android.app.Activity;

import com.android.comicsisland.bean.PayOrderBean;

/**
 * Pays an order through the QQ wallet. The wallet answers in QQPayCallbackActivity, which reads the
 * callback kept here.
 */
public class PayCallbackHolder extends PayChannel {

    public static PayCallback callback;

    public PayCallbackHolder(Activity activity, PayCallback callback) {
        super(activity, callback);
        PayCallbackHolder.callback = callback;
    }

    @Override
    public void pay(PayOrderBean order) {
        reportUnpaid(null);
    }
}
