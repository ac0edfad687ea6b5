/*
 * Binds search results (HistorySearchBean) to book_item rows with title, author, serial status and
 * a cover loaded through Universal Image Loader. addBookList replaces the rows and takes the
 * result count as a string; a count of "0" hides the icon background on every row. A separate list
 * of books passed to addBookModels supplies ids whose rows show the hot badge.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.HistorySearchBean;
import com.android.comicsisland.bean.VisitBookModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {
	/**
	 * Rows shown; addBookList replaces its contents and clean empties it.
	 */
	private ArrayList<HistorySearchBean> mModels = new ArrayList<HistorySearchBean>();
	DisplayImageOptions options;
	ImageLoader imageLoader;
	private LayoutInflater mInflater;
	private Context context;

	/**
	 * Ids from addBookModels, null until that is first called.
	 */
	private ArrayList<String> bookId;
	/**
	 * True when the count passed to the last addBookList was "0".
	 */
	private boolean resultnull=false;

	public SearchResultAdapter(Context context,
			DisplayImageOptions options,ImageLoader imageLoader) {
		super();
		mInflater = LayoutInflater.from(context);
		this.options = options;
		this.imageLoader = imageLoader;
		this.context = context;
	}

	public void addBookModels(ArrayList<VisitBookModel> bookModels) {
		// Each call replaces the id list rather than adding to it; getView matches these ids
		// against each result's id.
		bookId=new  ArrayList<String>();
		for(int i=0;i<bookModels.size();i++){
			bookId.add(bookModels.get(i).book_id);
		}
		
	}
	
	public void addBookList(ArrayList<HistorySearchBean> booklist,String nums) {
		mModels.clear();
		mModels.addAll(booklist);
		// Only the value "0" sets resultnull; null or any other count clears it.
		if(nums=="0"||"0".equals(nums)){
			resultnull=true;
		}else{
			resultnull=false;
		}
	}

	public void clean(){
		mModels.clear();
	}
	
	@Override
	public int getCount() {
		return mModels.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null rather than throwing.
		if (position >= getCount()) {
			return null;
		}
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled view without a ViewHolder tag is inflated again, so every bound view carries
		// a holder.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.book_item, null);
			viewHolder.iconbg=(RelativeLayout)convertView.findViewById(R.id.iconbg);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.sItemIcon);
			viewHolder.sItemTitle = (TextView) convertView.findViewById(R.id.sItemTitle);
			viewHolder.img_end = (ImageView) convertView.findViewById(R.id.search_end);
			viewHolder.img_hot = (ImageView) convertView.findViewById(R.id.search_hot);
			viewHolder.sItemAuthor = (TextView) convertView.findViewById(R.id.sItemAuthor);
			viewHolder.sItemPart = (TextView) convertView.findViewById(R.id.sItemPart);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HistorySearchBean model = mModels.get(position);
		// resultnull applies to every row alike, not to this row alone.
		if(resultnull){
			viewHolder.iconbg.setVisibility(View.GONE);
		}else{
			viewHolder.iconbg.setVisibility(View.VISIBLE);
		}
		
		if (model != null) {
			viewHolder.sItemTitle.setText(model.name);
			String author = model.author;

			if (model.author != null) {
				// Author separators are shown as two spaces, so "A@@B" reads "A  B".
				author = model.author.replaceAll("@@", "  ");
			}
			viewHolder.sItemAuthor.setText(author);

			// progresstype "1" shows a serial with its latest chapter and hides the end badge,
			// while "0" shows a finished book and shows it. Any other value leaves the text and
			// badge of the recycled view.
			if ("1".equals(model.progresstype)) {
				viewHolder.sItemPart.setText("连载中,更新至"+ model.partnumber+ "话");
				viewHolder.img_end.setVisibility(View.GONE);
			} else if ("0".equals(model.progresstype)) {
				viewHolder.sItemPart.setText("已完结,共"+ model.partnumber+ "话");
				viewHolder.img_end.setVisibility(View.VISIBLE);
			}
			// Until addBookModels has been called, the hot badge keeps whatever visibility the
			// recycled view had.
			if(bookId!=null){
				if(bookId.contains(mModels.get(position).id)){
					viewHolder.img_hot.setVisibility(View.VISIBLE);
				}else{
					viewHolder.img_hot.setVisibility(View.GONE);
				}
			}
			// The cover is loaded by ImageLoader with the shared options; a null cover url leaves
			// the image the recycled view held.
			if (model.coverurl != null) {
				imageLoader.displayImage(model.coverurl, viewHolder.iv,options);
			}
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when a row is inflated.
	 */
	class ViewHolder {
		RelativeLayout iconbg;
		ImageView iv;
		TextView sItemTitle, sItemAuthor, sItemPart;
		ImageView img_end;
		ImageView img_hot;
	}
}
