/*
 * Lists the collected videos by name from the local database and opens AnimeDetailActivity with
 * the tapped video's id. onResume reloads everything each time the page resumes: it runs
 * videosQuery and fills videoIds and the adapter from the same cursor row, so list row i has id i.
 * A subclass can change which videos appear by overriding videosQuery, provided the query still
 * returns the id first and the name second.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.comicsisland.activity.AnimeDetailActivity;
import com.android.comicsisland.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The animations collected on this device, last collected first: their names. A tap opens one.
 */
public class CollectionVideosFragment extends Fragment {

	private ArrayAdapter<String> videoAdapter;
	/**
	 * Parallel to the adapter's rows; the click listener indexes it by position.
	 */
	private final List<String> videoIds = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		videoAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(videoAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(getActivity(), AnimeDetailActivity.class).putExtra("videoid", videoIds.get(position)));
			}
		});
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both are cleared on every resume, so rows never repeat across resumes.
		videoIds.clear();
		videoAdapter.clear();
		Cursor cursor = DatabaseHelper.getInstance(getActivity()).rawQuery(videosQuery(), null);
		try {
			while (cursor.moveToNext()) {
				// Column 0 must be the id and column 1 the name, matching the column order of
				// videosQuery.
				videoIds.add(cursor.getString(0));
				videoAdapter.add(cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
	}

	/** The ids and names of the videos listed, in their order. */
	protected String videosQuery() {
		// Lists only videos that have a row in both tables, newest ADDTIME first.
		return "select V.VID, I.NAME from VIDEO_COLLECTION V join VIDEO_INFO I on I.VID = V.VID order by V.ADDTIME desc";
	}
}
