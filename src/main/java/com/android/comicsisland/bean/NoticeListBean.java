/*
 * Plain holder for notification counts kept as strings, such as praises, replies, new followers,
 * shares, tasks and flowers.
 */
package com.android.comicsisland.bean;

public class NoticeListBean{
    public String atnum;
    //赞
    public String praisenum;
    //回复
    public String replynum;
    //新增粉丝数
    public String follownum;
    //分享数
    public String sharenum;
    //任务
    public String tasknum;
    //鲜花
    public String vouchernum;
    public String noticenum;
    
}
