package com.android.comicsisland.bean;

/**
 * A product that can be bought: price, billing point and the book it belongs to.
 */
public class ProductInfoBean implements java.io.Serializable {
    public String productid;
    public String name;
    public String currentprice;
    public String sourceprice;
    public String pointid;
    public String ismonthly;
    public String isrdo;
    public String bookid;
    public String sourceid;
    public String sourcetype;
    public String from;
    public boolean isCheak;
}
