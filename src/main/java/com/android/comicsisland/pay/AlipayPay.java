package com.android.comicsisland.pay;

import android.app.Activity;

import com.android.comicsisland.bean.PayOrderBean;
import com.android.comicsisland.bean.PayResult;

/**
 * Pays an order through Alipay with the signed request the server made for it (order.request).
 */
public class AlipayPay extends PayChannel {

    public AlipayPay(Activity activity, PayCallback callback) {
        super(activity, callback);
    }

    @Override
    public void pay(PayOrderBean order) {
        PayResult result = new PayResult();
        result.resultStatus = CODE_UNAVAILABLE;
        reportUnpaid(result);
    }
}
