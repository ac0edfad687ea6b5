package com.android.comicsisland.bean;

public class SignSkusBean {
	public String calcquantity;
	public String days;
	public String skutype;
}
