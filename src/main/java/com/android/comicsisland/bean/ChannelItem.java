package com.android.comicsisland.bean;

/**
 * A channel of the channel editor: selected is 1 for the user's own channels, 0 for the others.
 */
public class ChannelItem {
	public int id;
	public String name;
	public int orderId;
	public int selected;

	public ChannelItem(int id, String name, int orderId, int selected) {
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
	}
}
