/*
 * Backs a search grid of book cells. setItems replaces the list, and getView inflates or reuses a
 * cell, sizes it from the screen width, then binds its cover and name. A bean whose isComic is
 * "book" becomes a fixed entry with a bundled image, and tapping it opens OpenSearchMoreListener.
 * Every other bean shows its cover3url image, and tapping it opens SearchResultClickListener for
 * that bean.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.SearchGridViewBean;
import com.android.comicsisland.utils.DensityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BookSearchGridAdapter extends BaseAdapter {
	/**
	 * Package-visible so OpenSearchMoreListener and SearchResultClickListener can start activities
	 * from it.
	 */
	Context context;
	private List<SearchGridViewBean> items = new ArrayList<SearchGridViewBean>();
	private int itemWidth;
	private int itemHeight;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;

	public BookSearchGridAdapter(Context context, int screenWidth, ImageLoader imageLoader, DisplayImageOptions imageOptions) {
		this.context = context;
		this.imageOptions = imageOptions;
		this.imageLoader = imageLoader;
		// Cell width is 136/480 of the screen width in integer math. For a 1080 px screen that is
		// 1080 * 136 / 480 = 306 px. Multiplying before dividing keeps the fraction from being
		// truncated to zero.
		itemWidth = screenWidth * 136 / 480;
		// Height is the same square side plus whatever DensityUtils.dip2px returns for 20 dp.
		itemHeight = screenWidth * 136 / 480 + DensityUtils.dip2px(context, 20);
	}

	/**
	 * Copies the element references into the adapter's own list, so later changes to newItems
	 * don't show here. It doesn't call notifyDataSetChanged, so the caller must.
	 */
	public void setItems(List<SearchGridViewBean> newItems) {
		items.clear();
		items.addAll(newItems);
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
		SearchGridViewBean bean = items.get(position);
		ViewHolder holder;
		// Layout params are set only when a cell is first inflated; a reused cell keeps the size
		// given then.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_gridview_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.search_gridview_img);
			holder.name = (TextView) convertView.findViewById(R.id.book_name);
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// TextUtils.isEmpty handles a null isComic before equals is called on it.
		if (!TextUtils.isEmpty(bean.isComic) && bean.isComic.equals("book")) {
			String drawableUri = "drawable://2130838261";
			imageLoader.displayImage(drawableUri, holder.image, imageOptions, null);
			holder.name.setText("小说传送门");
			// A new listener is attached on every bind and replaces the old one, so a recycled
			// cell never opens the entry it showed before.
			holder.image.setOnClickListener(new OpenSearchMoreListener(this));
		} else {
		    imageLoader.displayImage(bean.cover3url, holder.image, imageOptions, null);
			holder.image.setOnClickListener(new SearchResultClickListener(this, bean));
			holder.name.setText(bean.name);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView image;
		public TextView name;
	}
}
