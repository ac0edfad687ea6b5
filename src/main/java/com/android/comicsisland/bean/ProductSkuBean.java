package com.android.comicsisland.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The products sold through one payment channel, and the channel's auto-renew product if it has one.
 */
public class ProductSkuBean {
    public Channel channel;
    public ArrayList<ProductsBean> products;
    public AgreementProduct agreementproduct;

    /** Id is the channel id, Type its payment type. */
    public static class Channel {
        public String Id;
        public String Type;
    }

    /** The auto-renew products of a channel. */
    public static class AgreementProduct {
        public String channelid;
        public List<ProductsBean> productinfo;
    }
}
