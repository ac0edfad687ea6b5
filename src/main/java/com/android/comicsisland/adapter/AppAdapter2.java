/*
 * This adapter is the comic-book counterpart of the category adapter. It shows up to 12 books per
 * page as toggle buttons backed by HOME_ADD rows with addtype=2 and addid equal to the book id. A
 * click inserts or deletes the row and keeps HomeAddActivity.addAllBook and
 * Constant.ifSelectAllBook in step with the table.
 */
package com.android.comicsisland.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.HomeAddActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.HomeComicsBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter2 extends BaseAdapter {
	private Context mContext;
	//每个分类界面所显示的最大数目
	public static final int APP_PAGE_SIZE = 12;
	/**
	 * Static and shared across instances. Each constructor replaces it and calls open().
	 */
	public static DatabaseOperator dbo;
	private static final String TableName = "HOME_ADD";
	private List<HomeComicsBean> mList;
	public AppAdapter2(Context context, List<HomeComicsBean> list, int page) {
		mContext = context;
		dbo = DatabaseOperator.getInstance(mContext);
		dbo.open();
		mList = new ArrayList<HomeComicsBean>();
		// For example, page 2 keeps indices 24 through 35 of list, or fewer if the list ends
		// earlier.
		int start = page * APP_PAGE_SIZE;
		int end = start + APP_PAGE_SIZE;
		for (int i = start; i < list.size() && i < end; i++) {
			mList.add(list.get(i));
		}
	}

	public int getCount() {
		return mList.size();
	}
	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HomeComicsBean appInfo = mList.get(position);
		AppItem appItem;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.app_item2, null);
			appItem = new AppItem();
			appItem.mAppIcon = (Button)convertView.findViewById(R.id.ivAppIcon2);
			convertView.setTag(appItem);
		} else {
			appItem = (AppItem) convertView.getTag();
		}
		
		//设置分类背景状态
		int downnums = dbo.countRows(TableName, "addtype=2 and addid=?", new String[]{appInfo.book_id});
		// A matching row means the book is already on the home page, so it gets the selected
		// background and COLOR2.
		if(downnums > 0){
			appItem.mAppIcon.setBackgroundResource(R.drawable.addbook_bg_selected);   
			appItem.mAppIcon.setTextColor(Constant.COLOR2);
		}else{
			appItem.mAppIcon.setBackgroundResource(R.drawable.addbook_bg);
			appItem.mAppIcon.setTextColor(Constant.COLOR1);
		}
		
		appItem.mAppIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button imageButton = (Button)v;
					// The row is counted again at click time so the toggle follows the table's
					// current state, not the state when the view was bound.
					int downnums = dbo.countRows(TableName, "addtype=2 and addid=?", new String[]{appInfo.book_id});
					if(downnums < 1){
						imageButton.setBackgroundResource(R.drawable.addbook_bg_selected);   
						imageButton.setTextColor(Constant.COLOR2);
						ContentValues cv = new ContentValues();
				        cv.put("addtype", "2");
				        cv.put("addid", appInfo.book_id);
				        cv.put("addname", appInfo.book_name);
				        // Three cover URLs are saved, one per size column, so the home page can
				        // choose a size without fetching the book again.
				        cv.put("picurl120", appInfo.cover1url);
				        cv.put("picurl210", appInfo.cover2url);
				        cv.put("picurl280", appInfo.cover3url);
				        cv.put("position", appInfo.position);
						cv.put("defaultflag", "0");
				        dbo.insert(TableName, cv);
						Toast.makeText(mContext, "\"" + appInfo.book_name + "\"漫画首页添加成功！", Toast.LENGTH_SHORT).show();
						// The "cancel all" label and flag are set only when the book row count
						// reaches exactly 28.
						if(dbo.countRows(TableName, "addtype = 2", null) == 28){
							HomeAddActivity.addAllBook.setText("取消全部漫画");
							Constant.ifSelectAllBook = true;
						}
					}else{
						imageButton.setBackgroundResource(R.drawable.addbook_bg);	
						imageButton.setTextColor(Constant.COLOR1);
						dbo.delete(TableName, "addtype=2 and addid=?", new String[] { appInfo.book_id });
						Toast.makeText(mContext, "\"" + appInfo.book_name + "\"漫画首页删除成功！", Toast.LENGTH_SHORT).show();
						// Removing any one book resets the "add all" label and clears the flag.
						HomeAddActivity.addAllBook.setText("添加全部漫画");
						Constant.ifSelectAllBook = false;
					}
			}
		});
		
		appItem.mAppIcon.setText(appInfo.book_name);
		appItem.mAppIcon.setId(position);
		return convertView;
	}

	class AppItem {
		Button mAppIcon;
		TextView mAppName;
	}
}
