/*
 * Feeds a category grid in which each CgySelectModel in items becomes a cell showing a cover,
 * loaded through the shared ImageLoader, and a title, with the cell height derived from the screen
 * width passed in. getCount adds filler slots plus one final slot. getView turns that final slot
 * into a single reused FooterView only while loadingMore is true; otherwise it, like every other
 * slot past the items, becomes a BlankView. Callers load data with replaceItems or clearItems, and
 * footer clicks reach the listener from setFooterClickListener through CgySelectClickListener. The
 * context passed in must be an Activity, because the footer width is read from its window.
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
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.CgySelectModel;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.widget.BlankView;
import com.android.comicsisland.widget.FooterView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CgySelectAdapter extends BaseAdapter {
	
	private LayoutInflater inflater; 

	private Context context;
	
	DisplayImageOptions displayOptions;
	
	ImageLoader imageLoader;
	
	private int columns = 0;
	
	private int screenWidth = 0;
	
	/**
	 * Package-visible so CgySelectClickListener reads it at click time, which means a listener set
	 * after the footer was built still takes effect.
	 */
	OnClickListener footerClickListener;


	private ArrayList<CgySelectModel> items = new ArrayList<CgySelectModel>();

	private boolean loadingMore = false;
	
	/**
	 * Last status handed to setFooterStatus, kept so that a footer built later in getView starts
	 * with it.
	 */
	private int footerStatus = 2;
	
	private FooterView footerView;
	
	private String manufacturer;
	
	private String model;
	
	public CgySelectAdapter(Context context, DisplayImageOptions displayOptions, ImageLoader imageLoader,int columns,int screenWidth){
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.displayOptions = displayOptions;
		this.imageLoader = imageLoader;
		this.columns = columns;
		this.screenWidth = screenWidth;
		// Manufacturer and model are read once here and checked for each newly inflated cell in
		// getView, to choose a shorter height and a larger title.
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
	 * Copies the given list's elements into the adapter's own list; the caller must still call
	 * notifyDataSetChanged for the grid to redraw.
	 */
	public void replaceItems(ArrayList<CgySelectModel> itemList) {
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
		// Example: 4 items give 5 slots (0 to 3 are items, 4 is the last slot); 5 items give 7
		// slots (5 is filler, 6 is the last slot).
		if(count %2 ==0){
			count = count + 1;
		}else count = count + 2;
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for positions at or past getCount.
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
	 * 获得屏幕高度
	 */
	private int getScreenHeight(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}
	

	
	
	/**
	 * 设置Footer的状态
	 */
	public void setFooterStatus(int status) {
		// Stores the status even before the footer exists, so getView can apply it when it builds
		// the footer.
		this.footerStatus = status;
		if (this.footerView != null) {
			this.footerView.setStatus(status);
		}
	}
	
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// The last slot is the footer only while loadingMore is true; when it is false, the same
		// slot falls through to the filler branch.
		if(loadingMore && position == getCount() - 1){
			// The footer is built once and kept, so later calls reuse the same view whatever
			// convertView is offered.
			if (footerView == null) {
				footerView = new FooterView(parent.getContext());
				// Casting context to Activity gives the footer the full screen width rather than
				// the width of one cell.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(getScreenWidth((Activity)context), LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(layoutParams);
				footerView.setOnClickListener(new CgySelectClickListener(this));
			}
			// Re-applies the stored status each time the footer is handed out.
			setFooterStatus(footerStatus);
			v = footerView;
		}else{
			// Slots past the real items that are not the footer are filler cells.
			if (position >= items.size()) {
				BlankView blankView = new BlankView(parent.getContext());
				v = blankView;
				// A filler copies the height of the parent's first child so its row matches the
				// item cells; with no children yet, it wraps its content.
				v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, parent.getChildCount() > 0 ? parent.getChildAt(0).getHeight() : LayoutParams.WRAP_CONTENT));
				v.setOnClickListener(null);
			} else {
				CgySelectViewHolder holder = null;
				// A recycled view is reused only when it carries a holder tag; the footer is never
				// tagged here, so it is never reused as an item cell.
				if(convertView != null && convertView.getTag() != null){
					holder = (CgySelectViewHolder) convertView.getTag();			
				}else {
					holder = new CgySelectViewHolder();
					convertView = inflater.inflate(R.layout.cgy_select_itemgrid , null);
					holder.cover = ((ImageView) convertView.findViewById(R.id.gv_ivItem));
					holder.title = ((TextView) convertView.findViewById(R.id.select_gridview_book));
					// When both CommonUtils.matches checks pass for the stored manufacturer and
					// model, cells get the shorter height and a text size of 17.
					if (CommonUtils.matches(manufacturer,"Xiaomi") && CommonUtils.matches(model,"MI PAD")) {
						// Height is screenWidth / 2.31 / 208 * 125, truncated; for a width of 1080
						// this is about 280.97, giving 280.
						convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,(int)(screenWidth / 2.31 / 208 *125)));	
						holder.title.setTextSize(17);
					}else {
						// For a width of 1080: 1080 / 2.31 / 208 * 160 is about 359.6, truncated
						// to 359.
						convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,(int)(screenWidth / 2.31 / 208 *160)));
					}
					convertView.setTag(holder);
				}
				CgySelectModel channel = items.get(position);
				imageLoader.displayImage(channel.coverurl, holder.cover, displayOptions,null);
				holder.title.setText(channel.name);
				// The id and name sit on the holder, which is the view's tag, so code holding the
				// cell view can read them without the adapter.
				holder.specialId = channel.specialid;
				holder.name = channel.name;
				v = convertView;
			}
		}

		return v;
	}

	public class CgySelectViewHolder{
		public ImageView cover;
		public TextView title;
		public int specialId;
		public String name;
	}
}
