package com.android.comicsisland.bean;

/**
 * A role (title) a user can hold: its name, level, picture and whether the user has it.
 */
public class RoleBean {
	public String imageurl;
	public String level;
	public String name;
	public String own;
}
