/*
 * Extends ReslutMessage with one MessageInfo payload reachable through getInfo and setInfo.
 */
package com.android.comicsisland.bean;

public class TocList extends ReslutMessage {
	private MessageInfo info;

	public MessageInfo getInfo() {
		return info;
	}

	public void setInfo(MessageInfo info) {
		this.info = info;
	}
	
}
