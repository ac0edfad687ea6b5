package com.android.comicsisland.bean;

/**
 * An order the server created for a payment: id is the deposit id, request the signed payment request for the channel.
 */
public class PayOrderBean {
    public String id;
    public String orderid;
    public String userid;
    public String channelid;
    public String internalno;
    public String createdtime;
    public String request;
    public String url;
    public String phoneNumber;
}
