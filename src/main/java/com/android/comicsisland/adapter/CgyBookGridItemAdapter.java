/*
 * Lays out a two-column grid of book covers with names, padding it so the items fill whole rows
 * and leaving a final slot for a footer. getCount fixes the number of slots, and getView sorts
 * each position into footer, blank padding or book cell, in that order. The single FooterView is
 * built on first request and then kept; its status and click listener live in fields, so both can
 * be set before or after it exists. addBookList replaces the models and clean empties them, and
 * the grid shows either change only after notifyDataSetChanged.
 */
package com.android.comicsisland.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.CgySelectModel;
import com.android.comicsisland.widget.BlankView;
import com.android.comicsisland.widget.FooterView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 专题GridView适配器
 */
public class CgyBookGridItemAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	
	/**屏幕高度*/
	private int screen_H = 0;
	
	/**屏幕宽度*/
	private int screen_W = 0;
	private ArrayList<CgySelectModel> mModels = new ArrayList<CgySelectModel>();
	private boolean footerViewEnable = false;
	private FooterView footerView;
	private View.OnClickListener ml;
	/**
	 * Holds the footer status; it is applied whenever the footer is created or shown, and it
	 * starts at 2.
	 */
	private int footerStatus = 2;
	
	DisplayImageOptions options;
	ImageLoader imageLoader;

	public CgyBookGridItemAdapter(Context context,DisplayImageOptions options, ImageLoader imageLoader, int screen_H,int screen_W) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.options = options;
		this.imageLoader = imageLoader;
		this.screen_H = screen_H;
		this.screen_W = screen_W;
	}
	
	

	public boolean isFooterViewEnable() {
		return footerViewEnable;
	}

	/**
	 * While this is false, the reserved last slot renders as a blank cell instead of the footer.
	 */
	public void setFootreViewEnable(boolean enable) {
		this.footerViewEnable = enable;
	}

	public FooterView getFooterView() {
		return footerView;
	}
	
	
	public void setOnFooterViewClickListener(View.OnClickListener l) {
		this.ml = l;
	}

	public void addBookList(ArrayList<CgySelectModel> booklist) {
		mModels.clear();
		mModels.addAll(booklist);
	}

	public void clean() {
		mModels.clear();
	}

	@Override
	public int getCount() {
		 // keep an even number of cells before the footer slot
		 int grisize=0;
		 if(mModels!=null){
			 grisize= mModels.size();
			 // Even n gets one extra slot and odd n gets two, so items plus padding fill whole
			 // rows and the last slot is the footer. Four models give 5 slots (0-3 books, 4
			 // footer), three give 5 (0-2 books, 3 blank, 4 footer), and none give 1 (footer
			 // only).
			 if (grisize%2==0) {
				 grisize+=1;
			 }else {
				 grisize+=2;
			 }
		 }
		 
		return grisize;
	}

	@Override
	public Object getItem(int position) {
		return position >= getCount() ? null : mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    @SuppressWarnings("deprecation")
	private int getDisplayWidth(Activity activity){
	   Display display=activity.getWindowManager().getDefaultDisplay();
	   int displayWidth=display.getWidth();
	   return displayWidth;
    }
    
	@SuppressWarnings({"deprecation", "unused"})
	private int getDisplayHeight(Activity activity){
 	   Display display=activity.getWindowManager().getDefaultDisplay();
 	   int displayHight=display.getHeight();
 	   return displayHight;
     }

	public void setFooterViewStatus(int status) {
		footerStatus = status;
		if (footerView != null) {
			footerView.setStatus(status);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (footerViewEnable && position == getCount() - 1) {
			if (footerView == null) {
				footerView = new FooterView(parent.getContext());
				// Reads ml at click time, so a listener set after the footer exists still takes
				// effect.
				footerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ml != null) {
							ml.onClick(v);
						}
					}
				});
				// The footer spans the full display width; mContext must be an Activity, or this
				// cast throws ClassCastException.
				AbsListView.LayoutParams pl = new AbsListView.LayoutParams(getDisplayWidth((Activity) mContext), AbsListView.LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(pl);
			}
			setFooterViewStatus(footerStatus);
			return footerView;
		}
		
		// Each padding slot gets a new BlankView on every call.
		if (position >= mModels.size()) {
			BlankView  blackview = new BlankView(parent.getContext());
			blackview.setOnClickListener(null);
			return blackview;
		}

		ViewHolder holder;
		// The adapter puts no ViewHolder on footer or padding views, so when one comes back as
		// convertView the tag check inflates a fresh cell instead of reusing it.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cgy_select_itemgrid, null);
			// The height keeps a 208:130 ratio for a cell about screen_W/2.31 wide. With screen_W
			// 1080 the sum is 1080/2.31 = 467.53, then /208*130 = 292.2, cast to 292.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int)((screen_W/2.31)/208*130));
			convertView.setLayoutParams(params);
			holder.iv = (ImageView) convertView.findViewById(R.id.gv_ivItem);
			holder.textname = (TextView)convertView.findViewById(R.id.select_gridview_book);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		CgySelectModel model = mModels.get(position);
		imageLoader.displayImage(model.coverurl, holder.iv,options);
		holder.textname.setText(model.name);
		
		// The holder keeps the special id and name, so code holding the cell view can read them
		// from its tag.
		holder.specialid=model.specialid;
		holder.name=model.name;
		return convertView;
	}

	public class ViewHolder {
		public ImageView iv;
		public TextView textname;
		public int specialid;
		public String name;
	}
}
