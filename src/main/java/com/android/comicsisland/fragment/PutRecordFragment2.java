package com.android.comicsisland.fragment;

/**
 * The comic coupons the signed-in user received (comic/depositrecord of type "ticket").
 */
public class PutRecordFragment2 extends PutRecordFragment {

    public static PutRecordFragment2 getInstance() {
        return new PutRecordFragment2();
    }

    @Override
    protected String recordType() {
        return "ticket";
    }
}
