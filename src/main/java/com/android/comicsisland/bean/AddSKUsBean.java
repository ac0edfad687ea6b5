package com.android.comicsisland.bean;

/**
 *
 * 购买中 增加skus对象
 */
public class AddSKUsBean {
	/**
	 *
	 * 类型 1付费 2赠送 3优惠
	 */
    public String Type;
    /**
     * 		名称
     */
    public String Name;

    /**
     * 		数量 （劵价格，frombookstore为空 必传 ，数量等于劵面额，总价=原价-（券面额*数量））
     */
    public String Quantity;
}
