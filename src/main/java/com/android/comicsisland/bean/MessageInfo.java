/*
 * Holds one list of integers; the setter keeps the caller's list reference, so later changes to
 * that list show through the getter.
 */
package com.android.comicsisland.bean;

import java.util.List;

public class MessageInfo {

	private List<Integer> partnumlist;

	public List<Integer> getPartnumlist() {
		return partnumlist;
	}

	public void setPartnumlist(List<Integer> partnumlist) {
		this.partnumlist = partnumlist;
	}
	
}
