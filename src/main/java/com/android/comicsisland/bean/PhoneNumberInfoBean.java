package com.android.comicsisland.bean;

/**
 * Carrier and region of a phone number, as the number lookup service answers.
 */
public class PhoneNumberInfoBean {
    public String catName;
    public String province;
    public String areaVid;
}
