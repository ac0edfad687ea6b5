package com.android.comicsisland.bean;

/**
 * Configuration of exchanging comic coupons: codetype 0 gives them at once, 1 asks for a code.
 */
public class ChangeComicCouponsConfigBean {
    public String id;
    public String codetype;
}
