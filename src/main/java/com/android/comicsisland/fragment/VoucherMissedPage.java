package com.android.comicsisland.fragment;

/**
 * The signed-in user's vouchers that ran out unused (comic/voucherhistory of state "missed").
 */
public class VoucherMissedPage extends VoucherUsedPage {

    @Override
    protected String state() {
        return "missed";
    }
}
