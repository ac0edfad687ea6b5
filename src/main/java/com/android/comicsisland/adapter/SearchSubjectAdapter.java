/*
 * Binds recommended books (VisitBookModel) to book_item rows with title, author, serial status and
 * a cover loaded through Universal Image Loader. It uses the same layout and holder pattern as the
 * search result list. addBookList replaces the rows, and addHotBooks supplies ids whose rows get
 * the hot badge. getView leaves the icon background's visibility untouched.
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
import com.android.comicsisland.bean.VisitBookModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchSubjectAdapter extends BaseAdapter {
	private ArrayList<VisitBookModel> mModels = new ArrayList<VisitBookModel>();
	DisplayImageOptions options;
	ImageLoader imageLoader;
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<String> bookId;
	private boolean resultnull=false;

	public SearchSubjectAdapter(Context context,
			DisplayImageOptions options,ImageLoader imageLoader) {
		super();
		mInflater = LayoutInflater.from(context);
		this.options = options;
		this.imageLoader = imageLoader;
		this.context = context;
	}
	
	/**
	 * 新增热点书籍
	 * 
	 * @param bookModels
	 */
	public void addHotBooks(ArrayList<VisitBookModel> bookModels) {

		// Each call replaces the id list rather than adding to it; getView matches these ids
		// against each row's book_id.
		bookId=new  ArrayList<String>();
		for(int i=0;i<bookModels.size();i++){
			bookId.add(bookModels.get(i).book_id);
		}
		
	}

	/**
	 * 新增推荐列表
	 * 
	 * @param booklist
	 */
	public void addBookList(ArrayList<VisitBookModel> booklist) {
		// Replaces, not appends: the old rows are dropped first.
		mModels.clear();
		mModels.addAll(booklist);
	}
	
	public void clean(){
		mModels.clear();
	}
	
	public int getCount() {
		return mModels.size();
	}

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
		VisitBookModel model = mModels.get(position);
		if (model != null) {
			viewHolder.sItemTitle.setText(model.book_name);
			String author = model.book_author;

			if (model.book_author != null) {
				// Author separators are shown as two spaces, so "A@@B" reads "A  B".
				author = model.book_author.replaceAll("@@", "  ");
			}
			viewHolder.sItemAuthor.setText(author);

			// progresstype "1" shows a serial with totalpart as its latest chapter and hides the
			// end badge, while "0" shows a finished book and shows it. Other values leave the
			// recycled view's text and badge.
			if ("1".equals(model.progresstype)) {
				viewHolder.sItemPart.setText("连载中,更新至"+ model.totalpart+ "话");
				viewHolder.img_end.setVisibility(View.GONE);
			} else if ("0".equals(model.progresstype)) {
				viewHolder.sItemPart.setText("已完结,共"+ model.totalpart+ "话");
				viewHolder.img_end.setVisibility(View.VISIBLE);
			}
			// A null or empty id list skips the check, so the hot badge keeps the visibility the
			// recycled view had.
			if(bookId!=null&&bookId.size()>0){
				if(bookId.contains(mModels.get(position).book_id)){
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
