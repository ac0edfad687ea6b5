/*
 * Wraps a list of error reports about images that failed to show or showed garbled, each holding
 * device, app, book, chapter, request and response details as strings. The outer bean only holds
 * the list given to its constructor.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.List;

public class ErrorLogBean implements Serializable {

    public List<ErrorBean> errorLogs;

    /**
     * Keeps the given list reference, so later changes to that list are seen through errorLogs.
     */
    public ErrorLogBean(List<ErrorBean> errorLogs) {
        this.errorLogs = errorLogs;
    }

    /**
     * One report; the source and business type codes are strings listed beside each field.
     */
    public static class ErrorBean implements Serializable{
        public String device_id;//	设备号
        public String client_version;//	平台客户端版本
        public String book_id;//	作品id
        public String book_name;//	作品名
        public String part_id;//	话数id
        public String part_name;//	话数名称
        public String page_id;//	该权限id对应的图片页数
        public String log_time;//	故障发生的客户端时间
        public String url;//		故障真实地址
        public String api_type;//	接口拉取方式，0：HttpHandler，1：powerimageview,2.免费看
        public String is_vipsource;//	1：免费看源
        public String http_code;//	httpCode
        public String postbody;//	请求body
        public String error_return;//	错误返回信息
        public String system_version;//系统版本
        public String device_model;//	设备型号
        public String resolution;//	分辨率
        public String network;//	0 （Wifi）和1（4G）
        public String business_type;//	0：正常，1:段子，2奇异，3免费看在看，4写、5VIP包月收费，6付费收费
        public String error_type;//	0:图片不显示，1图片乱码
        public String user_id;// 用户id，未登录不传
        public String app_market;// 应用商店
        /**
         * Sets book id and name together; every other field is assigned directly.
         */
        public void setBookInfo(String bookId,String bookName){
            this.book_id = bookId;
            this.book_name =bookName;
        }
    }
}
