/*
 * Plain set of string parameters passed along when a search jumps straight to a result.
 */
package com.android.comicsisland.bean;

/**
 *
 * 搜索自动跳转传入参数
 */
public class AutoSearchInfoBean {

    public String storeBookId;
    public String text;
    public String key;
    public String startindex;
    public String tag;
    public String partnumber;
    public String buytype;
}
