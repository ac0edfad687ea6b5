/*
 * Adapts a list of SharePlatform entries to a row of cells built in code. getView makes a vertical
 * LinearLayout holding an ImageView and then a TextView, and sizes it from the row width. On every
 * call it sets the icon and name of the platform at that position.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.SharePlatform;

import java.util.List;

/**
 * The row of platforms to share to, each cell an icon over its name; the row's width is shared out
 * so that up to five cells fill it.
 */
public class SharePlatformAdapter extends BaseAdapter {
	private static final int CELLS_IN_VIEW = 5;
	private final List<SharePlatform> platforms;
	private final int rowWidth;

	public SharePlatformAdapter(List<SharePlatform> platforms, int rowWidth) {
		this.platforms = platforms;
		this.rowWidth = rowWidth;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so nothing is bound.
		return platforms == null ? 0 : platforms.size();
	}

	@Override
	public Object getItem(int position) {
		return platforms.get(position);
	}

	public SharePlatform getPlatform(int position) {
		return platforms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout cell = (LinearLayout) convertView;
		if (cell == null) {
			Context context = parent.getContext();
			cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			// The row width is split among the cells, at most five: 1000 pixels gives 333 with
			// three platforms and 200 with eight; a row width of zero or less lets the cell wrap
			// its content.
			int cellWidth = rowWidth > 0 ? rowWidth / Math.max(1, Math.min(getCount(), CELLS_IN_VIEW)) : ViewGroup.LayoutParams.WRAP_CONTENT;
			cell.setLayoutParams(new ViewGroup.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			cell.addView(new ImageView(context));
			TextView nameView = new TextView(context);
			nameView.setGravity(Gravity.CENTER);
			cell.addView(nameView);
		}
		SharePlatform platform = platforms.get(position);
		((ImageView) cell.getChildAt(0)).setImageResource(platform.getPlatformIcon());
		((TextView) cell.getChildAt(1)).setText(platform.getPlatformName());
		return cell;
	}
}
