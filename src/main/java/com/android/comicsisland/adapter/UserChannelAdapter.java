/*
 * Reorders the channel list in place and hides the cell at the drop position until
 * setHideDropItem(false) shows it again.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.comicsisland.bean.ChannelItem;

import java.util.List;

/**
 * The user's own channels, reordered by dragging in DragGrid: the dragged cell is hidden while it
 * is dropped and swapItems moves it.
 */
public class UserChannelAdapter extends OtherChannelAdapter {
	private boolean hideDropItem;
	private int dropPosition = -1;

	public UserChannelAdapter(Context context, List<ChannelItem> channelList) {
		super(context, channelList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (hideDropItem && position == dropPosition) {
			view.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	public void setHideDropItem(boolean hide) {
		hideDropItem = hide;
	}

	public void swapItems(int from, int to) {
		ChannelItem channel = getChannel(from);
		// Moves the channel so that it ends at index to. In [A,B,C,D], moving 1 to 3 inserts B at
		// 4 and removes index 1, giving [A,C,D,B]. Moving 3 to 1 inserts D at 1 and removes index
		// 4, giving [A,D,B,C].
		if (from < to) {
			channelList.add(to + 1, channel);
			channelList.remove(from);
		} else {
			channelList.add(to, channel);
			channelList.remove(from + 1);
		}
		dropPosition = to;
		hideDropItem = true;
		notifyDataSetChanged();
	}
}
