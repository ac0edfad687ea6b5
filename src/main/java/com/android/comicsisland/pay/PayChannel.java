package com.android.comicsisland.pay;

import android.app.Activity;

import com.android.comicsisland.bean.PayOrderBean;

/**
 * One way of paying an order placed with the server. Each channel hands the order to its payment
 * service and reports the outcome through the callback.
 */
public abstract class PayChannel {

    /**
     * Outcome of a payment. code is the channel's own result code, data its result object.
     */
    public interface PayCallback {
        void onSuccess(String code, Object data);

        void onCancel(String code, Object data);

        void onFailure(String code, Object data);
    }

    /** Result code given when the channel's payment service is not available: the order stays unpaid. */
    public static final String CODE_UNAVAILABLE = "-1";

    protected final Activity activity;
    protected final PayCallback callback;

    protected PayChannel(Activity activity, PayCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public abstract void pay(PayOrderBean order);

    /**
     * The payment service of this channel is not part of this build, so no payment is made: the
     * order stays unpaid and the caller is told it failed.
     */
    protected void reportUnpaid(final Object data) {
        if (callback == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(CODE_UNAVAILABLE, data);
            }
        });
    }
}
