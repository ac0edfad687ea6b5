/*
 * Shows a gift voucher offer built from dialog_gift_layout. onCreate formats three lines from the
 * VoucherBean's bookname, amount and effectdays with their string resources. It binds confirm and
 * cancel directly to the caller's listeners, neither of which is made to dismiss the dialog. The
 * bean must be non-null when the dialog is created, because its fields are read without checks at
 * that point and only once.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.VoucherBean;
import com.android.comicsisland.utils.PrefUtils;

public class GiftDialog extends Dialog{
    private Context mContext;
    private VoucherBean mVoucherBean;
    private View.OnClickListener onClickListener;
    private View.OnClickListener onCancleListener;

    /**
     * Keeps the creating context for string lookups and stores the bean and listeners until
     * onCreate uses them.
     */
    public GiftDialog(Context context, VoucherBean voucherBean,View.OnClickListener onClickListener,View.OnClickListener onCancleListener) {
        super(context, R.style.CommonDialog);
        mContext = context;
        mVoucherBean = voucherBean;
        this.onClickListener = onClickListener;
        this.onCancleListener = onCancleListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift_layout);
        // The cover is visible when the stored boolean preference is true, and is hidden when it
        // is absent or false.
        findViewById(R.id.night_mode_cover).setVisibility(
                PrefUtils.getBoolean(getContext(), "isNightModel1712",
                        false) ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.message2)).setText(
                String.format(mContext.getString(R.string.get_gift_name_of),mVoucherBean.bookname));
        ((TextView) findViewById(R.id.message3)).setText(
                String.format(mContext.getString(R.string.voucher_count),mVoucherBean.amount));
        ((TextView) findViewById(R.id.message4)).setText(
                String.format(mContext.getString(R.string.gift_effectdays),mVoucherBean.effectdays));
        ((TextView) findViewById(R.id.sure)).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.cancle)).setOnClickListener(onCancleListener);
    }
}
