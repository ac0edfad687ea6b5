package com.android.comicsisland.bean;

/**
 * One entry of the pay configuration: a key and its content (JSON text).
 */
public class PayConfigBean {
    public String key;
    public String content;
}
