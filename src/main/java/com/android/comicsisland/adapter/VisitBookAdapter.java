/*
 * Lists visited books as rows of the shared book_item layout. For each VisitBookModel it binds
 * name, author, end mark, read count and cover. setItems and clear replace or empty the rows, and
 * setBookIds records bigbook_id values whose rows get the hot mark. None of them call
 * notifyDataSetChanged, so callers must. The icon background is never hidden here.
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

public class VisitBookAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<VisitBookModel> items = new ArrayList<VisitBookModel>();
	DisplayImageOptions imageOptions;
	ImageLoader imageLoader;
	/**
	 * Filled by setBookIds. While null or empty, getView leaves each hot mark as the recycled view
	 * had it.
	 */
	private ArrayList<String> bookIds;
	private Context context;
	
	public VisitBookAdapter(Context context,DisplayImageOptions imageOptions, ImageLoader imageLoader) {
		this.inflater = LayoutInflater.from(context);
		this.imageOptions = imageOptions;
		this.imageLoader = imageLoader;
		this.context = context;
		
	}

	/**
	 * Replaces the whole id list on each call.
	 */
	public void setBookIds(ArrayList<VisitBookModel> bookIds2){
	   bookIds = new ArrayList<String>();
	   for (int i = 0; i < bookIds2.size(); i++) {
	       bookIds.add(bookIds2.get(i).bigbook_id);
	   }
	}
	
	public void setItems(ArrayList<VisitBookModel> items2) {
		items.clear();
		items.addAll(items2);
	}
	
	public void clear(){
	    items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end; negative positions still throw.
		return (position >= getCount() ? null : items.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only tagged views are reused; an untagged convertView is replaced by a fresh inflate.
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}else{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.book_item, null);
			viewHolder.iconBg = (RelativeLayout) convertView.findViewById(R.id.iconbg);
			viewHolder.cover = (ImageView) convertView.findViewById(R.id.sItemIcon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.sItemTitle);
			viewHolder.endMark = (ImageView) convertView.findViewById(R.id.search_end);
			viewHolder.hotMark = (ImageView) convertView.findViewById(R.id.search_hot);
			viewHolder.author = (TextView) convertView.findViewById(R.id.sItemAuthor);
			viewHolder.part = (TextView) convertView.findViewById(R.id.sItemPart);
			convertView.setTag(viewHolder);
		}
		
		VisitBookModel item = items.get(position);
		if(item!=null){
			viewHolder.title.setText(item.bigbook_name);
			String author = item.bigbook_author;
			if (item.bigbook_author != null) {
				// A two-space separator replaces "@@" between author names.
				author = item.bigbook_author.replaceAll("@@", "  ");
			}
			viewHolder.author.setText(context.getString(R.string.detail_author) + author);
			// progresstype values other than "1" or "0" leave the end mark as it was.
			if("1".equals(item.progresstype)){
				viewHolder.endMark.setVisibility(View.GONE);
			}else if("0".equals(item.progresstype)){
				viewHolder.endMark.setVisibility(View.VISIBLE);
			}
			// The totile_read resource is a format pattern for the read count.
			viewHolder.part.setText(String.format(context.getResources().getString(R.string.totile_read), item.bigbookview));
				if(bookIds !=null && bookIds.size()>0){
				    // A row is marked hot when its own bigbook_id is among the stored ids.
				    if(bookIds.contains(items.get(position).bigbook_id)){
				        viewHolder.hotMark.setVisibility(View.VISIBLE);
				    }else{
				        viewHolder.hotMark.setVisibility(View.GONE);
				    }
				}
			// No image load is requested for a null cover URL, so the recycled image stays.
			if (item.coverurl != null) {
				this.imageLoader.displayImage(item.coverurl, viewHolder.cover, this.imageOptions, null);
			}
		}
		return convertView;
	}
	class ViewHolder {
		RelativeLayout iconBg;
		ImageView endMark, hotMark, cover;
		TextView title, author, part;
	}
}
