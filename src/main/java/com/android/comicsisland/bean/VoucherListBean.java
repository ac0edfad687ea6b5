/*
 * Groups the vouchers for one comic: a total amount, the nearest expiry, the expiring amount, and
 * a list of per-voucher details.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.List;

public class VoucherListBean implements Serializable{
	public String amount;// 代金券金额
	public List<VoucherDetail> details;// 明细
	public String bookname;// 漫画书名
	public String expiredate;// 过期时间
	public String expireamount;// 过期总和
	public String coverurl;// 漫画封面
	public String storebookid;
	public String bookid;
	
	/**
	 * An inner, non-static class, so each VoucherDetail needs an enclosing VoucherListBean
	 * instance.
	 */
	public class VoucherDetail implements Serializable{
		public String amount;
		public String enddate;
	}
}
