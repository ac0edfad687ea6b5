package com.android.comicsisland.bean;

/**
 * One VIP configuration entry: key names it, content holds its JSON.
 */
public class VipDiscountBean {
    public String key;
    public String content;
}
