/*
 * A channel grid adapter over a caller-owned list with two display states. isVisible false blanks
 * the last cell's text while a channel just added by addChannel moves into place. removePosition
 * blanks the cell about to leave, and the expected order is setRemovePosition, then removeChannel
 * once the move ends. setVisible only stores its flag, so the change shows at the next redraw.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.ChannelItem;

import java.util.List;

/**
 * Channels the user has not picked. A channel added here stays hidden in the last cell until
 * setVisible(true), while its move animation runs.
 */
public class OtherChannelAdapter extends BaseAdapter {
	protected Context context;
	protected List<ChannelItem> channelList;
	protected boolean isVisible = true;
	/**
	 * -1 means no cell is waiting to be removed, and removeChannel always resets it to -1.
	 */
	protected int removePosition = -1;

	public OtherChannelAdapter(Context context, List<ChannelItem> channelList) {
		this.context = context;
		this.channelList = channelList;
	}

	@Override
	public int getCount() {
		return channelList == null ? 0 : channelList.size();
	}

	@Override
	public Object getItem(int position) {
		return getChannel(position);
	}

	public ChannelItem getChannel(int position) {
		// A null list or an out-of-range position gives null instead of throwing. getView reads
		// name from the result, so it must be called only for positions below getCount.
		if (channelList != null && position >= 0 && position < channelList.size()) {
			return channelList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, so nothing from a recycled cell carries over.
		View view = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
		TextView itemText = (TextView) view.findViewById(R.id.text_item);
		itemText.setText(getChannel(position).name);
		// With 5 channels and isVisible false, cell 4's text is blank, but the cell stays so the
		// moving channel can land on its place.
		if (!isVisible && position == channelList.size() - 1) {
			itemText.setText("");
		}
		// The cell waiting to be removed keeps its place but shows no text until removeChannel
		// drops it.
		if (removePosition == position) {
			itemText.setText("");
		}
		return view;
	}

	public void addChannel(ChannelItem channel) {
		channelList.add(channel);
		notifyDataSetChanged();
	}

	public void setRemovePosition(int position) {
		removePosition = position;
		notifyDataSetChanged();
	}

	public void removeChannel() {
		// A removePosition that was never set (-1) or is past the end removes nothing, but the
		// index is still reset and the grid redrawn.
		if (removePosition >= 0 && removePosition < channelList.size()) {
			channelList.remove(removePosition);
		}
		removePosition = -1;
		notifyDataSetChanged();
	}

	public void setVisible(boolean visible) {
		// Only stores the flag; the last cell's text comes back at the next redraw, such as a
		// later notifyDataSetChanged.
		isVisible = visible;
	}
}
