/*
 * Shows author rows on the category page, each with the author's name, a hot icon when ishot is 1,
 * and a count of works. The adapter owns its model list: addBookList replaces it wholesale and
 * clean empties it. Neither method refreshes the view, so a change only shows after
 * notifyDataSetChanged is called.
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
import com.android.comicsisland.bean.CgyAuthorModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 分类页面作者adapter
 */
public class CgyAuthorListItemAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<CgyAuthorModel> mModels = new ArrayList<CgyAuthorModel>();
	DisplayImageOptions options;
	ImageLoader imageLoader;

	public CgyAuthorListItemAdapter(Context context,DisplayImageOptions options, ImageLoader imageLoader) {
		mInflater = LayoutInflater.from(context);
		this.options = options;
		this.imageLoader = imageLoader;
	}

	/**
	 * Clearing first makes each call a replacement. The elements are copied into mModels, so later
	 * edits to the passed list don't show here.
	 */
	public void addBookList(ArrayList<CgyAuthorModel> booklist) {
		mModels.clear();
		mModels.addAll(booklist);
	}

	public void clean() {
		mModels.clear();
	}

	@Override
	public int getCount() {
		return mModels.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the count give null instead of an IndexOutOfBoundsException.
		return position >= getCount() ? null : mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view without a tag is treated like no view and inflated anew, so only views that carry
		// a ViewHolder are reused.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cgy_authorlist, null);
			holder.iv_round = (ImageView) convertView.findViewById(R.id.lv_ivItem);
			holder.author = (TextView) convertView.findViewById(R.id.lv_authorName);
			holder.iv_hot = (ImageView) convertView.findViewById(R.id.lv_ivHotItem);
			holder.total_book = (TextView)convertView.findViewById(R.id.lv_TotalBooks);
			holder.iv_arrow = (ImageView) convertView.findViewById(R.id.lv_arrowItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CgyAuthorModel model = mModels.get(position);
		holder.author.setText(model.name);
		// Any ishot other than 1 hides the icon, so a reused row never keeps a hot mark.
		if (model.ishot==1) {
			holder.iv_hot.setVisibility(View.VISIBLE);
		}else{
			holder.iv_hot.setVisibility(View.GONE);
		}
		holder.total_book.setText(String.format("共有作品%d部",model.totalbook));
		
		// The author name is kept on the holder as both keyword and tittle, so any code holding
		// the row view can read it from the tag.
		holder.keyword = model.name;
		holder.tittle = model.name;
		return convertView;
	}

	public class ViewHolder {
		public ImageView iv_round;
		public TextView author;
		public ImageView iv_hot;
		public TextView total_book;
		public ImageView iv_arrow;
		public String keyword;
		public String tittle;
	}
}
