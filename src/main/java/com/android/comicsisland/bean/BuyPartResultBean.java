/*
 * Result of a chapter purchase: status, amounts, voucher details and monthly state as strings,
 * plus ordered keys.
 */
package com.android.comicsisland.bean;

import java.util.List;

public class BuyPartResultBean {

	public String status;
	public String usingamount;
	public String discountamount;
	public String voucheramount;
	public String voucherdays;
	public String voucherused;
	public String ismonthly;
	public String present;
	public List<OrderkeysBean> orderkeys;

	/**
	 * Pairs a key with its integer order.
	 */
	public static class OrderkeysBean {
		public String key;
		public int order;
	}
}
