/*
 * Reads each saved draft from the BLOG_DRAFT table and its JSON file, newest ID first, and lists
 * each draft's text. All of this runs in onCreateView on the calling thread, before the list is
 * returned.
 */
package com.android.comicsisland.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;

import java.util.ArrayList;

/**
 * The user's saved drafts (BLOG_DRAFT rows, each naming the folder of its JSON file): their texts.
 */
public class DraftFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		ArrayList<String> drafts = new ArrayList<String>();
		Cursor cursor = null;
		try {
			DatabaseHelper dbManager = DatabaseHelper.getInstance(getActivity().getApplicationContext());
			cursor = dbManager.rawQuery("select ID, JSONPATH from BLOG_DRAFT order by ID desc", (String[]) null);
			while (cursor.moveToNext()) {
				// The file path is the JSONPATH column with the row ID appended; for ID 7, the
				// file read is the folder value followed by "7".
				String json = CommonUtils.readFile(cursor.getString(1) + cursor.getInt(0));
				// A draft whose file cannot be read, or cannot be parsed into a bean, is left out.
				BlogListBean blog = json == null ? null : JsonUtils.fromJson(json, BlogListBean.class);
				if (blog != null) {
					drafts.add(blog.content);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, drafts));
		return listView;
	}
}
