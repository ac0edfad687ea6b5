package com.android.comicsisland.bean;

/**
 * Voucher entry; amounts, day counts and times are all held as strings.
 */
public class VoucherBean {
	public String voucherid;
	public String amount;// 代金券金额
	public String effectdays;// 有效天数
	public String bookname;// 漫画书名
	public String isreceived;// 领取状态
	public String starttime;// 领取时间
	public String endtime;// 过期时间
	public String partnumber;// 适用章节数
	public String coverurl;// 漫画封面
	public String storebookid;
	public String createdtime;
	public String bookid;
}
