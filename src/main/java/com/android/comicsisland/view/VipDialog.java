package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Base of the dialogs that offer VIP while a paid part waits to be read: the wait time, the order
 * and a notice shown, the buy and "more" buttons, and whether the balance's given coins may pay.
 */
public abstract class VipDialog extends Dialog {

    public VipDialog(Context context, int theme) {
        super(context, theme);
    }

    public abstract void setAllowUsePresenter(boolean isUse);

    public abstract void setTimer(String time);

    public abstract void setOrderInfo(String info);

    public abstract void setNotice(String notice);

    public abstract void setMoreClickListener(View.OnClickListener onClickListener);

    public abstract void setOnBuyClickListener(View.OnClickListener onClickListener);

    /** Whether the dialog tells of a short balance (true) or of a wait. */
    public abstract boolean getType();
}
