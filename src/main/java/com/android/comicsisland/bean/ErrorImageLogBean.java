/*
 * Serializable record of one image loading failure on a device: book, chapter, page, image URL,
 * raw error response, network type and time.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

public class ErrorImageLogBean implements Serializable{
    // 设备号
    public String user_id; 
    // 	 设备号故障的多图id
    public String book_id; 
    //	 设备号故障的多图名称
    public String book_name; 
    //		这里是每个设备号故障的多图对应的累计图片最大的那一话的id
    public String part_id; 
    // 这里是每个设备号故障的多图对应的累计图片最大的那一话的名称
    public String part_name;
    // 是不是单图故障
    public String page_id;
    // 故障图片的真实Url地址
    public String url;
    // 故障图片的二进制异常返回数据	1000
    public String error_return;
    // 是 WIFI还是4G
    public String network;
    // 故障图片的preload时间
    public String log_time;
}
