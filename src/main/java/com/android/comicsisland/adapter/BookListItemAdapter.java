/*
 * This adapter backs a plain book list with one row per VisitBookModel and no padding. getView
 * fills each row with the title, a one-decimal score, the authors, progress text and a subject
 * line built from the subject and up to two keywords. A progresstype of "1" reads as "updated to N
 * episodes"; anything else reads as "finished, N episodes". The cover image is loaded through the
 * supplied ImageLoader with the given options.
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
import com.android.comicsisland.bean.VisitBookModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookListItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<VisitBookModel> mModels;
	DisplayImageOptions options;
	ImageLoader imageLoader;

	public BookListItemAdapter(Context context,DisplayImageOptions options,ImageLoader imageLoader) {
		mModels = new ArrayList<VisitBookModel>();
		mInflater = LayoutInflater.from(context);
		this.options = options;
		this.imageLoader = imageLoader;
	}
	
	/**
	 * Replaces rather than appends, so each call shows only the new list.
	 */
	public void addBookList(ArrayList<VisitBookModel> booklist) {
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

		if (position >= getCount()) {
			return null;
		} else {
			return mModels.get(position);
		}
	}

	public long getItemId(int position) {
		return position;
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null || convertView.getTag() == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.book_item, null);

				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.sItemIcon);
				viewHolder.sItemTitle = (TextView) convertView.findViewById(R.id.sItemTitle);
				viewHolder.sItemScore = (TextView) convertView.findViewById(R.id.sItemScore);
				viewHolder.sItemAuthor = (TextView) convertView.findViewById(R.id.sItemAuthor);
				viewHolder.sItemPart = (TextView) convertView.findViewById(R.id.sItemPart);
				viewHolder.sItemSub = (TextView) convertView.findViewById(R.id.sItemSub);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			
			VisitBookModel bookModel = mModels.get(position);
			viewHolder.sItemTitle.setText(bookModel.book_name);
			// Same score rule as the grid: 10 or more gets ".0" appended, and lower scores are
			// rounded to one decimal.
			if (Float.parseFloat(bookModel.gradescore) >= 10) {
				viewHolder.sItemScore.setText(bookModel.gradescore+".0");
			} else {
				viewHolder.sItemScore.setText(String.format("%.1f", Float.parseFloat(bookModel.gradescore)));
			}
			//对作者信息里面的多个作者进行格式化
			String author = bookModel.book_author;
			// Multiple authors are stored joined by "@@". For example, "A@@B" is shown as "A  B".
			author = author.replaceAll("@@", "  ");
			viewHolder.sItemAuthor.setText(author);
			
			//progresstype：1:更新至  其他:已完结
			if(bookModel.progresstype == "1" || "1".equals(bookModel.progresstype))
				viewHolder.sItemPart.setText("更新至"+bookModel.totalpart+"话");
			else	
				viewHolder.sItemPart.setText("已完结,共"+bookModel.totalpart+"话");
			
			//显示题材和关键字
			if(bookModel.key_name == null || bookModel.key_name == "" || "".equals(bookModel.key_name)){
				// With no keywords, only the subject name is shown.
				viewHolder.sItemSub.setText(bookModel.subject_name);
			}else{
				String[] keyname = bookModel.key_name.split(",");
				//截取keyname的前两个
				if(keyname.length > 0){
					// Only the first two keywords are shown. For example, "x,y,z" gives
					// "subject、x、y", while the single keyword "x" gives "subject、x、" with a
					// trailing separator.
					viewHolder.sItemSub.setText(bookModel.subject_name + "、" + keyname[0] + "、" + (keyname.length > 1?keyname[1]:""));
				}
			}
			
			viewHolder.imageView.setBackgroundResource(R.drawable.rc_item_bg);
			imageLoader.displayImage(bookModel.coverurl,viewHolder.imageView,options);
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView sItemTitle,sItemScore,sItemAuthor,sItemPart,sItemSub;
		
	}

}
