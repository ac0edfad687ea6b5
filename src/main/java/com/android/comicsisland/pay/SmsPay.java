package com.android.comicsisland.pay;

import android.app.Activity;

import com.android.comicsisland.bean.PayOrderBean;

/**
 * Pays an order by carrier SMS billing: pointId names the billing point, name the product, flag is
 * 2 for a monthly product and 0 otherwise. The order carries the phone number (order.phoneNumber).
 */
public class SmsPay extends PayChannel {

    public SmsPay(Activity activity, String pointId, String name, int flag, PayCallback callback) {
        super(activity, callback);
    }

    @Override
    public void pay(PayOrderBean order) {
        reportUnpaid(null);
    }
}
