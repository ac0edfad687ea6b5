/*
 * Fills the interest recommendation grid with a cover and a book name per RecommendBean, reading
 * directly from the list passed to the constructor. Views are inflated once and reused through a
 * holder kept in the tag. When a view is inflated, the cell size comes from the screen width, with
 * a larger title and different ratios for one device model. getItem returns null, so data is
 * reached only through that list.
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
 * 推荐适配器
 * 
 */
@SuppressWarnings("deprecation")
public class RecommendGridAdapter extends BaseAdapter{
	private int layoutMode = 0; //横竖布局,默认竖屏
	private int screenWidth = 0; //屏幕宽度
	private Context context = null; //上下文角
	private int spacing = 0; //间距
	private ImageLoader imageLoader = null; //异步加载图片	
	private DisplayImageOptions displayOptions = null; //显示图片配置文件	
	private String manufacturer = "";//获取手机厂商类型
	private String model = "";//获取手机型号
	private ArrayList<RecommendBean> recommendBeans = null;//推荐数据
	
	public RecommendGridAdapter(Context cont,int lMode,int sWidth,ImageLoader imageLoader2,DisplayImageOptions displayOptions2,ArrayList<RecommendBean> recommendBeans2){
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
		// Counts the caller's list at each call, so items added there appear once the adapter is
		// notified.
		return recommendBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		RecommendViewHolder recommendViewHolder = null;
		if(view == null){
			recommendViewHolder = new RecommendViewHolder();

				view = LayoutInflater.from(context).inflate(R.layout.bookrack_interest_gridviewitem, null);
				recommendViewHolder.coverImage = (ImageView) view.findViewById(R.id.interest_recommend_image);
				recommendViewHolder.titleText = (TextView) view.findViewById(R.id.interest_recommend_text);

				// 小米平板单独计算尺寸
				if(CommonUtils.isEqual(manufacturer, "Xiaomi") && CommonUtils.isEqual(model, "MI PAD")){				
					// At width 1536 this is 341 by 480 px; the 17 is a text size in sp.
					view.setLayoutParams(new AbsListView.LayoutParams((int)(screenWidth / 4.5), (int)(screenWidth / 3.75 / 128.0 * 150.0)));
					recommendViewHolder.titleText.setTextSize(17);
				}else{
					// Otherwise the width is 126/480 of the screen and the height is 168/480 plus
					// 25 dp; at 480 px that is 126 by 168 plus dip2px(25).
					view.setLayoutParams(new AbsListView.LayoutParams(screenWidth * 126 / 480, (screenWidth * 168 / 480) + DensityUtils.dip2px(context, 25)));
				}
				view.setTag(recommendViewHolder);

		}else{
			recommendViewHolder = (RecommendViewHolder) view.getTag();
		}
		
		// The null listener means no completion callback; displayOptions is passed on each bind,
		// so every cover uses the caller's image settings.
		imageLoader.displayImage(recommendBeans.get(position).getCoverurl(), recommendViewHolder.coverImage,displayOptions, null);
		recommendViewHolder.titleText.setText(recommendBeans.get(position).getBigbook_name());
		
		return view;
	}
	
	class RecommendViewHolder {
		private ImageView coverImage = null;//rg封面
		private TextView titleText = null;//rg标题
	}
}
