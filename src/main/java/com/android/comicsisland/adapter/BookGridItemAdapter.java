/*
 * This adapter feeds a three-column grid of books. addBookList replaces the model list, and
 * getCount pads the total to a multiple of three. The padding cells are filled with BlankView
 * instances, and when the footer is enabled the final slot holds a shared FooterView. The footer's
 * status and click handler are stored in fields, so they can be set before the footer is created
 * and are applied once getView builds it.
 */
package com.android.comicsisland.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.widget.BlankView;
import com.android.comicsisland.widget.FooterView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookGridItemAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<VisitBookModel> mModels;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	private boolean footerViewEnable = false;
	private FooterView footerView;
	/**
	 * Cached status that is replayed onto footerView each time the footer is bound. This means a
	 * status set before the footer exists is not lost.
	 */
	private int footerStatus = 2;
	private View.OnClickListener footerClickListener;

	public BookGridItemAdapter(Context context,DisplayImageOptions options,ImageLoader imageLoader) {
		mModels = new ArrayList<VisitBookModel>();
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.options = options;
		this.imageLoader = imageLoader;
	}

	public boolean isFooterViewEnable() {
		return footerViewEnable;
	}

	public void setFootreViewEnable(boolean footeEnabled) {
		footerViewEnable = footeEnabled;
	}

	public FooterView getFooterView() {
		return this.footerView;
	}

	public void setOnFooterViewClickListener(View.OnClickListener onClickl) {
		footerClickListener = onClickl;
	}

	/**
	 * Replaces the contents instead of appending. Callers must notify the grid themselves.
	 */
	public void addBookList(ArrayList<VisitBookModel> booklist) {
		mModels.clear();
		mModels.addAll(booklist);
	}

	public void clean() {
		mModels.clear();
	}

	public int getCount() {
		int modelSize = mModels.size();
		// Always adds at least one extra slot, which becomes the footer or a blank. For example, 4
		// models gives 4 % 3 = 1, so 7 cells: books 0–3, blanks 4–5, and slot 6 as footer. With 6
		// models you get 7 cells, and with 5 models you get 7 cells.
		return (modelSize % 3 == 0) ? modelSize + 1 : (modelSize % 3 == 1) ? modelSize + 3 : modelSize + 2;
	}

	public Object getItem(int position) {

		if (position >= getCount()) {
			return null;
		} else {
			return mModels.get(position);
		}
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Used to size the footer to the full screen width so it spans the whole row of the grid.
	 */
	private int getDisplayWidth(Activity activity){
		WindowManager manager = activity.getWindowManager();  
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth();
		return width;
	}

	public void setFooterViewStatus(int status) {
		footerStatus = status;
		// Pushed to the view only if the footer has already been created. Otherwise the value
		// waits in footerStatus.
		if (footerView != null) {
			footerView.setStatus(status);
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View gridView = null;
		// The last slot becomes the footer only when it is enabled. Otherwise it falls through to
		// the blank-cell branch.
		if (footerViewEnable && position == getCount() - 1) {
			if (footerView == null) {
				footerView = new FooterView(parent.getContext());
				// mContext is cast to Activity here, so this adapter must be built with an
				// Activity context for the footer to work.
				AbsListView.LayoutParams pl = new AbsListView.LayoutParams(getDisplayWidth((Activity) mContext),AbsListView.LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(pl);
				footerView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (footerClickListener != null)
							footerClickListener.onClick(v);
					}
				});
			}
			// need to update the footer view
			setFooterViewStatus(footerStatus);
			gridView = footerView;
		} else if (position >= mModels.size()) {
			BlankView bv = new BlankView(parent.getContext());
			gridView = bv;
			bv.setOnClickListener(null);
		} else {
			ViewHolder viewHolder = null;
			// A recycled footer or blank view has no ViewHolder tag, so a null tag forces a fresh
			// inflate instead of reusing that view.
			if (convertView == null || convertView.getTag() == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.book_item_grid, null);

				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.sItemIcon);
				viewHolder.sItemTitle = (TextView) convertView.findViewById(R.id.sItemTitle);
				viewHolder.sItemScore = (TextView) convertView.findViewById(R.id.sItemScore);
				viewHolder.sItemPart = (TextView) convertView.findViewById(R.id.sItemPart);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			
			VisitBookModel bookModel = mModels.get(position);
			viewHolder.sItemTitle.setText(bookModel.book_name);
			// Scores of 10 or more have ".0" appended to the raw string, so "10" shows as "10.0".
			// Lower scores are formatted to one decimal, so "8.56" shows as "8.6".
			if (Float.parseFloat(bookModel.gradescore) >= 10) {
				viewHolder.sItemScore.setText(bookModel.gradescore+".0");
			} else {
				viewHolder.sItemScore.setText(String.format("%.1f", Float.parseFloat(bookModel.gradescore)));
			}
			viewHolder.sItemPart.setText(bookModel.totalpart+"话");
			
			viewHolder.imageView.setBackgroundResource(R.drawable.rc_item_bg);
			imageLoader.displayImage(bookModel.coverurl,viewHolder.imageView,options);
			gridView = convertView;
		}

		return gridView;
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView sItemTitle,sItemPart,sItemScore;
		
	}

}
