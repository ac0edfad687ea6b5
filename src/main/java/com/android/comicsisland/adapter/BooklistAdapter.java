/*
 * Backs a booklist grid. The caller adds or clears items, and each row view, inflated once and
 * reused, gets the booklist's cover at the fixed column width and its name.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.TabBooklistBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Booklists of the booklist tab, each a cover of the given column width and its name.
 */
public class BooklistAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The width in pixels given to every cover view, applied on each bind.
	 */
	private int itemWidth;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private List<TabBooklistBean> items = new ArrayList<TabBooklistBean>();

	public BooklistAdapter(Context context, int itemWidth, ImageLoader imageLoader, DisplayImageOptions imageOptions) {
		this.context = context;
		this.itemWidth = itemWidth;
		this.imageLoader = imageLoader;
		this.imageOptions = imageOptions;
	}

	/**
	 * Neither clearItems nor addItems calls notifyDataSetChanged, so the grid shows the change
	 * only after the caller notifies it.
	 */
	public void clearItems() {
		items.clear();
	}

	public void addItems(List<TabBooklistBean> list) {
		items.addAll(list);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tab_booklist_item, null);
		}
		ImageView coverImage = (ImageView) convertView.findViewById(R.id.booklist_cover);
		TextView nameText = (TextView) convertView.findViewById(R.id.booklist_name);
		TabBooklistBean item = items.get(position);
		// Set on every bind so reused views keep the column width; the height is left to the
		// layout.
		coverImage.getLayoutParams().width = itemWidth;
		// Loads the cover with the given options and no loading listener.
		imageLoader.displayImage(item.coverurl, coverImage, imageOptions, null);
		nameText.setText(item.name);
		return convertView;
	}
}
