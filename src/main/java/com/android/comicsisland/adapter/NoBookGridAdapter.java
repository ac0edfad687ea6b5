/*
 * Shows the fixed three-tile grid for an empty bookshelf, where positions 0, 1 and 2 each get
 * their own icon and background colour. Tile size is worked out from the screen width when a view
 * is inflated, with a separate formula for one device model detected through Build.
 */
package com.android.comicsisland.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.utils.CommonUtils;

/**
 * 空书架适配器
 * 
 */
@SuppressWarnings("deprecation")
public class NoBookGridAdapter extends BaseAdapter{
	private int layoutMode = 0; //横竖布局,默认竖屏
	private int screenWidth = 0; //屏幕宽度
	private Context context = null; //上下文角
	private String manufacturer;//获取手机厂商类型
	private String model;//获取手机型号
	
	public NoBookGridAdapter(Context cont,int lMode,int sWidth){

		this.context = cont;
		this.layoutMode = lMode;
		this.screenWidth = sWidth;
		manufacturer = Build.MANUFACTURER;
		model = Build.MODEL;
	}
	
	@Override
	public int getCount() {
		// There are always three tiles, whatever the shelf holds; getItem returns the boxed
		// position and every id is 0.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		NoBookViewHolder noBookViewHolder = null;
		if(view == null){
			noBookViewHolder = new NoBookViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.bookrack_gridview_nobookitem, null);
			noBookViewHolder.coverImage = (ImageView) view.findViewById(R.id.bookrack_nobook_image);

			// 小米平板单独计算尺寸
			if(CommonUtils.isEqual(manufacturer, "Xiaomi") && CommonUtils.isEqual(model, "MI PAD")){				
				// For this model the width is a 4.5th of the screen and the height keeps a 128:150
				// ratio on a 3.75th; at width 1536 that is 341 by 480 px.
				view.setLayoutParams(new AbsListView.LayoutParams((int)(screenWidth / 4.5), (int)(screenWidth / 3.75 / 128.0 * 150.0)));
			}else{
				// Elsewhere the tile is 126/480 by 168/480 of the width, so a 480 px screen gives
				// 126 by 168 px.
				view.setLayoutParams(new AbsListView.LayoutParams(screenWidth * 126 / 480, screenWidth * 168 / 480));
			}
			view.setTag(noBookViewHolder);

		}else{
			noBookViewHolder = (NoBookViewHolder) view.getTag();
		}
		// Each case sets both the image and the background, so a recycled tile never keeps another
		// position's look.
		switch(position){
		case 0:
			noBookViewHolder.coverImage.setBackgroundResource(R.drawable.bookrack_addbook);
			view.setBackgroundResource(R.color.color_mi2);
			break;
		case 1:
			noBookViewHolder.coverImage.setBackgroundResource(R.drawable.bookrack_gotocategory);
			view.setBackgroundResource(R.color.color_mi);
			break;
		case 2:
			noBookViewHolder.coverImage.setBackgroundResource(R.drawable.bookrack_gotobookshop);
			view.setBackgroundResource(R.color.color_mi);
			break;
		}
		

		return view;
	}
	
	class NoBookViewHolder {
		private ImageView coverImage = null;//封面
	}
}
