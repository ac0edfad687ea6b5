/*
 * Lists bookmarks as rows, each with a chapter-and-page label and a delete button, and keeps the
 * list in step with the BOOK_MARK table. The constructor opens the database through a shared
 * DatabaseOperator before any row can be deleted. Each delete removes the table row first, then
 * the in-memory entry, and then refreshes the list.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.BookMarkBean;
import com.android.comicsisland.database.DatabaseOperator;

import java.util.ArrayList;
import java.util.List;

public class BookMarkAdapter extends BaseAdapter{
	private static String TAG = "BookMarkAdapter";
	private Context mContext;
	private List<BookMarkBean> mList;
	/**
	 * Static, so every instance shares it; each constructor call replaces it with the
	 * DatabaseOperator for its own context and opens it.
	 */
	public static DatabaseOperator dbo;
	private static final String TableName = "BOOK_MARK";
	public BookMarkAdapter(Context mContext, ArrayList<BookMarkBean> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		dbo = DatabaseOperator.getInstance(mContext);
		dbo.openDatabase();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BookMarkBean bmb = mList.get(position);
		AppItem appItem;
		// A new row is inflated only when no recycled view is passed in; otherwise the view's
		// AppItem tag supplies its button and label.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bookmarklist_item, null);
			appItem = new AppItem();
			appItem.mAppIcon = (Button) convertView.findViewById(R.id.delbtn);
			appItem.mAppName = (TextView) convertView.findViewById(R.id.itemname);
			convertView.setTag(appItem);
		} else {
			appItem = (AppItem) convertView.getTag();
		}
		appItem.mAppName.setText("第"+bmb.part_id+"话，第"+bmb.page_id+"页");
		// The listener is replaced on every bind, so a recycled row deletes the bookmark it now
		// shows, not the one it was first inflated for.
		appItem.mAppIcon.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Matches on part_id as cid and page_id as pid, then drops the row from the list.
				dbo.deleteData(TableName, "cid=? and pid=?", new String[]{bmb.part_id,bmb.page_id});
				// remove(Object) drops the first entry equal to bmb, and notifyDataSetChanged then
				// makes the list ask for counts and views again.
				mList.remove(bmb);
				notifyDataSetChanged();
				Toast.makeText(mContext, "第"+bmb.part_id+"话，第"+bmb.page_id+"页删除成功！", Toast.LENGTH_SHORT).show();
			}
		});
		return convertView;
	}

	class AppItem {
		Button mAppIcon;
		TextView mAppName;
	}

}
