package com.android.comicsisland.bean;

/**
 * The price of the parts chosen for buying: the amount (yuan), the VIP and total discount rates,
 * and the discount tip to show.
 */
public class PartPriceBean {
    public String amount;
    public String vipdiscount;
    public String totaldiscount;
    public String discounttips;
    /** "1" when the buyer is a VIP. */
    public String isvip;
}
