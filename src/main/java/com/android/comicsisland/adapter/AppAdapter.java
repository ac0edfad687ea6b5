/*
 * This adapter shows one page of at most 12 home-page categories as toggle buttons. Each button's
 * look depends on whether the HOME_ADD table holds a row with addtype=1 and addid equal to the
 * category id. A click inserts or deletes that row. It also updates HomeAddActivity's static "add
 * all" button text and Constant.ifSelectAllCategory, so this adapter shares state with that
 * screen.
 */
package com.android.comicsisland.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.HomeAddActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.HomeCategoryBean;
import com.android.comicsisland.bean.HomeComicsBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends BaseAdapter {
	private Context mContext;
	//每个分类界面所显示的最大数目
	public static final int APP_PAGE_SIZE = 12;
	private List<HomeComicsBean> nList;
	private int pageIndex = 0;
	private static String TAG = "AppAdapter";
	private List<HomeCategoryBean> mList;
	/**
	 * Static, so every adapter instance shares it. Each constructor reassigns it and opens it.
	 */
	public static DatabaseOperator dbo;
	private static final String TableName = "HOME_ADD";
	private PackageManager pm;

	/**
	 * Only the page slice of list is kept. For example, page 1 keeps indices 12 through 23. A page
	 * past the end of list leaves the adapter empty.
	 */
	public AppAdapter(Context context,List<HomeCategoryBean> list,int page) {
		this.pageIndex  = pageIndex;
		mContext = context;
		pm = context.getPackageManager();
		dbo = DatabaseOperator.getInstance(mContext);
		dbo.open();
		mList = new ArrayList<HomeCategoryBean>();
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

	public View getView(int position, View convertView, ViewGroup parent) {

		final HomeCategoryBean appInfo = mList.get(position);
		AppItem appItem;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.app_item, null);
			appItem = new AppItem();
			appItem.mAppIcon = (Button)convertView.findViewById(R.id.ivAppIcon);
			appItem.mAppName = (TextView)convertView.findViewById(R.id.tvAppName);
			convertView.setTag(appItem);
		} else {
			appItem = (AppItem)convertView.getTag();
		}		
		
		//设置分类背景状态
		int downnums = dbo.countRows(TableName, "addtype=1 and addid=?", new String[]{appInfo.category_id});
		// A count above zero means the category is already on the home page, so the button is
		// drawn with the selected background and COLOR2.
		if(downnums > 0){
			appItem.mAppIcon.setBackgroundResource(R.drawable.addcategory_bg_selected);   
			appItem.mAppIcon.setTextColor(Constant.COLOR2);
		}else{
			appItem.mAppIcon.setBackgroundResource(R.drawable.addcategory_bg);
			appItem.mAppIcon.setTextColor(Constant.COLOR1);
		}
		
					
		appItem.mAppIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button imageButton = (Button)v;
				// The database is queried again at click time instead of reusing the count from
				// binding, because the row may have been added or removed since then.
				int downnums = dbo.countRows(TableName, "addtype=1 and addid=?", new String[]{appInfo.category_id});
				if(downnums < 1){
					imageButton.setBackgroundResource(R.drawable.addcategory_bg_selected);   
					imageButton.setTextColor(Constant.COLOR2);
					// The row copies the category's cover, position and target fields. This lets
					// the home page be built from the table alone.
					ContentValues cv = new ContentValues();
			        cv.put("addtype", "1");
			        cv.put("addid", appInfo.category_id);
			        cv.put("addname", appInfo.category_name);
			        cv.put("categorypicurl", appInfo.coverurl);
			        cv.put("position", appInfo.position);
			        cv.put("targetid", appInfo.targetid);
			        cv.put("targetmethod", appInfo.targetmethod);
					cv.put("defaultflag", "0");
			        dbo.insert(TableName, cv);
					Toast.makeText(mContext, "\"" + appInfo.category_name + "\"分类首页添加成功！", Toast.LENGTH_SHORT).show();
					// The label changes to "cancel all" only when exactly 30 category rows exist.
					if(dbo.countRows(TableName, "addtype = 1", null) == 30){
						HomeAddActivity.addAllCategory.setText("取消全部分类");
						Constant.ifSelectAllCategory = true;
					}
				}else{
					imageButton.setBackgroundResource(R.drawable.addcategory_bg);
					imageButton.setTextColor(Constant.COLOR1);
					dbo.delete(TableName, "addtype=1 and addid=?", new String[] { appInfo.category_id });
					Toast.makeText(mContext, "\"" + appInfo.category_name + "\"分类首页删除成功！", Toast.LENGTH_SHORT).show();
					// Any single removal means not every category is selected anymore, so the "add
					// all" label and the flag are reset.
					HomeAddActivity.addAllCategory.setText("添加全部分类");
					Constant.ifSelectAllCategory = false;
				}
			}
		});
		
		appItem.mAppIcon.setText(appInfo.category_name);
		// The button's id is set to its list position.
		appItem.mAppIcon.setId(position);
		return convertView;
	}

	class AppItem {
		Button mAppIcon;
		TextView mAppName;
	}
}
