package com.android.comicsisland.bean;

/**
 * What sharing a sign-in gives: present (the quantity of the share sku) for the given days.
 */
public class SignShareBean {
	private int days;
	private int present;

	public SignShareBean(int days, int present) {
		this.days = days;
		this.present = present;
	}

	public int getDays() {
		return days;
	}

	public int getPresent() {
		return present;
	}
}
