/*
 * Plain holder for one purchasable product: name, labels, ids, channel, price fields, auto-buy and
 * default flags, and free add-on products.
 */
package com.android.comicsisland.bean;

public class ProductListBean {

    public boolean DefaultProduct;
    public boolean isAutoBuy;
    public String Label;
    public String productName;
    public String ProductLabelDown;
    public String ProductLabelUp;
    public String id;
    public String channelid;
    public String price;
    public String realpeice;
    public String pointId;
    public String addFreeProduct;
    public String freeProduct1;
    public String freeProduct2;
}
