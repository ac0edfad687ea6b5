package com.android.comicsisland.bean;

/**
 * A sign-in reward: its kind, quantity and the day it is given on.
 */
public class SignSkusBean {
	public String calcquantity;
	public String days;
	public String skutype;
}
