package com.android.comicsisland.bean;

/**
 * Result of a payment through Alipay; resultStatus is the service result code.
 */
public class PayResult {
    public String resultStatus;
}
