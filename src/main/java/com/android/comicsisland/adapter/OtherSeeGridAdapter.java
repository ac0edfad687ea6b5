/*
 * Lays out a grid of recommended books, each a cover loaded through ImageLoader and a title from a
 * RecommendBean. It reads the list it was given directly, so the count follows the caller's
 * changes to that list once the adapter is notified. Cell size comes from the screen width when a
 * view is inflated, with its own formula and a larger title for one device model.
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
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.RecommendBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 他人看Adapter
 * 
 */
@SuppressWarnings({ "deprecation"})
public class OtherSeeGridAdapter extends BaseAdapter{
	private int layoutMode = 0; //横竖布局,默认竖屏
	private int screenWidth = 0; //屏幕宽度
	private Context context = null; //上下文角
	private ImageLoader imageLoader = null; //异步加载图片	
	private DisplayImageOptions displayOptions = null; //显示图片配置文件	
	private ArrayList<RecommendBean> recommendBeans = null;//推荐数据
	private String manufacturer = "";//获取手机厂商类型
	private String model = "";//获取手机型号
	
	public OtherSeeGridAdapter(Context cont,int lMode,int sWidth,ImageLoader imageLoader2,DisplayImageOptions displayOptions2,ArrayList<RecommendBean> recommendBeans2){
		displayOptions = displayOptions2;
		imageLoader = imageLoader2;
		this.context = cont;
		this.layoutMode = lMode;
		this.screenWidth = sWidth;
		recommendBeans = recommendBeans2;
		manufacturer = Build.MANUFACTURER;
		model = Build.MODEL;
	}
	
	@Override
	public int getCount() {
		return recommendBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; item data is reachable only through the list passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		OtherSeeViewHolder otherSeeViewHolder = null;
		if(view == null){
			otherSeeViewHolder = new OtherSeeViewHolder();

			view = LayoutInflater.from(context).inflate(R.layout.bookrack_othersee_gridviewitem, null);
			otherSeeViewHolder.coverImage = (ImageView) view.findViewById(R.id.main_recommend_image);
			otherSeeViewHolder.titleText = (TextView) view.findViewById(R.id.main_recommend_text);

			// 小米平板单独计算尺寸
			if(CommonUtils.isEqual(manufacturer, "Xiaomi") && CommonUtils.isEqual(model, "MI PAD")){				
				// At width 1536 this gives (int)(1536 / 4.5) = 341 by (int)(1536 / 3.75 / 128 *
				// 150) = 480 px; the text size of 17 is in sp.
				view.setLayoutParams(new AbsListView.LayoutParams((int)(screenWidth / 4.5), (int)(screenWidth / 3.75 / 128.0 * 150.0)));
				otherSeeViewHolder.titleText.setTextSize(17);
			}else{
				// Width is 126/480 of the screen and height is 168/480 plus 25 dp; at width 720
				// that is 189 by 252 px plus dip2px(25).
				view.setLayoutParams(new AbsListView.LayoutParams(screenWidth * 126 / 480, (screenWidth * 168 / 480) + DensityUtils.dip2px(context, 25)));
			}
			view.setTag(otherSeeViewHolder);

		}else{
			otherSeeViewHolder = (OtherSeeViewHolder) view.getTag();
		}
		// Passes displayOptions, so the loader's configured defaults apply only when none were
		// supplied.
		imageLoader.displayImage(recommendBeans.get(position).getCoverurl(), otherSeeViewHolder.coverImage, displayOptions);
		// Cover and title are set on every bind, so recycled cells show the current position's
		// book.
		otherSeeViewHolder.titleText.setText(recommendBeans.get(position).getBigbook_name());
		return view;
	}
	
	class OtherSeeViewHolder {
		private ImageView coverImage = null;//rg封面
		private TextView titleText = null;//rg标题
	}
}
