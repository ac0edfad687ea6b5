package com.android.comicsisland.fragment;

/**
 * The comic coupons the signed-in user spent (comic/consumerecord of type "ticket").
 */
public class UseRecordFragment2 extends UseRecordFragment {

    public static UseRecordFragment2 getInstance() {
        return new UseRecordFragment2();
    }

    @Override
    protected String recordType() {
        return "ticket";
    }
}
