/*
 * Feeds a subject grid from CgySubjectModel items, each cell showing the cover2url image through
 * the shared ImageLoader and the item name, with a height derived from the screen width given to
 * the constructor. getCount pads the item count with filler slots plus one last slot. getView
 * turns that last slot into a single cached FooterView while loadingMore is set, and every other
 * slot beyond the items into a fresh BlankView. Data comes in through replaceItems or clearItems,
 * and footer taps reach the listener from setFooterClickListener via CgySubjectClickListener. The
 * constructor's context has to be an Activity, since the footer width comes from its window.
 */
package com.android.comicsisland.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.CgySubjectModel;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.widget.BlankView;
import com.android.comicsisland.widget.FooterView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CgySubjectAdapter extends BaseAdapter {
	
	private LayoutInflater inflater; 

	private Context context;
	
	DisplayImageOptions displayOptions;
	
	ImageLoader imageLoader;
	
	private int columns = 0;
	
	private int screenWidth = 0;
	
	/**
	 * Read by CgySubjectClickListener on each footer click, so replacing it later needs no change
	 * to the footer.
	 */
	OnClickListener footerClickListener;


	private ArrayList<CgySubjectModel> items = new ArrayList<CgySubjectModel>();

	private boolean loadingMore = false;
	
	/**
	 * Remembered so the footer, when first created, shows the status last set.
	 */
	private int footerStatus = 2;
	
	private FooterView footerView;
	
	private String manufacturer;
	
	private String model;
	
	public CgySubjectAdapter(Context context, DisplayImageOptions displayOptions, ImageLoader imageLoader,int columns,int screenWidth){
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.displayOptions = displayOptions;
		this.imageLoader = imageLoader;
		this.columns = columns;
		this.screenWidth = screenWidth;
		// Captured once and compared for each new cell to pick the smaller height and the size-17
		// title.
		manufacturer = Build.MANUFACTURER;
		model = Build.MODEL;
	}
	
	public boolean isLoadingMore() {
		return loadingMore;
	}

	public void setLoadingMore(boolean loadingMore) {
		this.loadingMore = loadingMore;
	}
	
	public FooterView getFooterView() {
		return footerView;
	} 
	
	public void setFooterClickListener(OnClickListener listener) {
		this.footerClickListener = listener;
	}
	
	/**
	 * Replaces the contents of the adapter's own list without notifying the view; callers refresh
	 * it themselves.
	 */
	public void replaceItems(ArrayList<CgySubjectModel> itemList) {
		this.items.clear();
		this.items.addAll(itemList);
	}
	
	public void clearItems() {
		this.items.clear();
	}


	@Override
	public int getCount() {
		// pad the grid to an even number of cells and reserve one slot for the footer
		int count = items.size();
		// Example: 6 items give 7 slots with position 6 last; 3 items give 5 slots, with position
		// 3 as filler and 4 last.
		if(count %2 ==0){
			count = count + 1;
		}else count = count + 2;
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Null comes back only for positions at or beyond getCount.
		if (position >= getCount()) {
			return null;
		} else {
			return this.items.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 获得屏幕宽度
	 */
	private int getScreenWidth(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	
	
	/**
	 * 设置Footer的状态
	 */
	public void setFooterStatus(int status) {
		// Applies to the footer immediately if it exists; otherwise getView applies the stored
		// value when it creates one.
		this.footerStatus = status;
		if (this.footerView != null) {
			this.footerView.setStatus(status);
		}
	}
	
	
	
	
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// Only the final slot, and only while loadingMore is true, is served by the footer.
		if(loadingMore && position == getCount() - 1){
			// Created on first need and then reused for every later request for the last slot.
			if (footerView == null) {
				footerView = new FooterView(parent.getContext());
				// Width is the Activity's display width, so the footer stretches across the grid
				// instead of one column.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(getScreenWidth((Activity)context), LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(layoutParams);
				footerView.setOnClickListener(new CgySubjectClickListener(this));
			}
			// Pushes the saved status onto the footer every time it is returned.
			setFooterStatus(footerStatus);
			v = footerView;
		}else{
			// Slots past the real items are filler cells, the last slot too when not loading more.
			if (position >= items.size()) {
				BlankView blankView = new BlankView(parent.getContext());
				v = blankView;
				// The filler height follows the parent's first child when one exists, keeping the
				// row even; otherwise it wraps its content.
				v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, parent.getChildCount() > 0 ? parent.getChildAt(0).getHeight() : LayoutParams.WRAP_CONTENT));
				v.setOnClickListener(null);
			} else {
				CgySubjectViewHolder holder = null;
				// Only a tagged view is recycled; untagged views such as the footer cause a fresh
				// inflation.
				if(convertView != null && convertView.getTag() != null){
					holder = (CgySubjectViewHolder) convertView.getTag();			
				}else {
					holder = new CgySubjectViewHolder();
					convertView = inflater.inflate(R.layout.cgy_select_itemgrid , null);
					holder.cover = ((ImageView) convertView.findViewById(R.id.gv_ivItem));
					holder.title = ((TextView) convertView.findViewById(R.id.select_gridview_book));
					// The container is looked up and kept on the holder here, though this method
					// does not use it further.
					holder.container = ((RelativeLayout) convertView.findViewById(R.id.gv_textRl));
					// When both CommonUtils.matches calls succeed, cells use the 125 factor and a
					// text size of 17 instead of the 160 factor.
					if (CommonUtils.matches(manufacturer,"Xiaomi") && CommonUtils.matches(model,"MI PAD")) {
						// With screenWidth 1080: 1080 / 2.31 / 208 * 125 is about 280.97, so the
						// height is 280.
						convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,(int)(screenWidth / 2.31 / 208 *125)));	
						holder.title.setTextSize(17);
					}else {
						// With screenWidth 1080: 1080 / 2.31 / 208 * 160 is about 359.6, so the
						// height is 359.
						convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,(int)(screenWidth / 2.31 / 208 *160)));
					}
					
					convertView.setTag(holder);
				}
				CgySubjectModel channel = items.get(position);
				// This grid loads cover2url for its cover.
				imageLoader.displayImage(channel.cover2url, holder.cover, displayOptions,null);
				holder.title.setText(channel.name);
				holder.name = channel.name;
				// The subject id is a String here and is stored on the holder, which is the cell's
				// tag, along with the name.
				holder.subjectId = channel.subjectid;
				v = convertView;
			}
		}

		return v;
	}

	public class CgySubjectViewHolder{
		public RelativeLayout container;
		public ImageView cover;
		public TextView title;
		public String subjectId;
		public String name;
	}
}
