/*
 * Feeds a grid of banners from a list the caller sets. Each row view is inflated once and reused,
 * then given the banner's picture and title. Of the screen sizes passed in, only the width is
 * kept, because the image height is worked out from it.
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
import com.android.comicsisland.bean.BookShopBannerBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended circles of the circle category page, two a row: each banner's picture (half the
 * screen's width, at the banner's 2:1 shape) and its title.
 */
public class BannerGridAdapter extends BaseAdapter {
	private final Context context;
	private final DisplayImageOptions options;
	private final ImageLoader imageLoader;
	private final int screenWidth;
	/**
	 * Replaced whole by setBanners, which does not call notifyDataSetChanged, so the grid shows
	 * the new list only after the caller notifies it.
	 */
	private List<BookShopBannerBean> banners = new ArrayList<BookShopBannerBean>();

	public BannerGridAdapter(Context context, DisplayImageOptions options, ImageLoader imageLoader, int screenHeight, int screenWidth) {
		this.context = context;
		this.options = options;
		this.imageLoader = imageLoader;
		this.screenWidth = screenWidth;
	}

	public void setBanners(List<BookShopBannerBean> banners) {
		this.banners = banners;
	}

	@Override
	public int getCount() {
		return banners.size();
	}

	@Override
	public Object getItem(int position) {
		return banners.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.banner_grid_item, parent, false);
		}
		BookShopBannerBean banner = banners.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.banner_image);
		// A column is half the screen wide and a banner is twice as wide as it is tall, so the
		// height is a quarter of the screen width. For example, a 1080-pixel screen gives images
		// 540 wide and 270 high. The height is set on every bind, so reused views get it too.
		image.getLayoutParams().height = screenWidth / 4;
		imageLoader.displayImage(banner.imageurl, image, options);
		((TextView) convertView.findViewById(R.id.banner_title)).setText(banner.title);
		return convertView;
	}
}
