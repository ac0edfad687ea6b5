/*
 * Searches the server for comics matching the keyword held by its ResultSearchNewActivity and
 * lists the hits; tapping one opens the book's detail screen. The first search runs while the view
 * is built, and each later one runs when onActivityResult arrives, reading the screen's keyword at
 * that moment. Each reply replaces the whole results list, which the adapter, the empty text and
 * the row taps all read.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ResultSearchNewActivity;
import com.android.comicsisland.adapter.HistorySearchAdapter;
import com.android.comicsisland.bean.HistorySearchBean;
import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The comics tab of the search results: comics whose name or author holds the screen's keyword.
 * The screen asks for a new search through onActivityResult.
 */
public class ComicSearchFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String SEARCH_URL = "http://comic-api.example/comic/searchbookauthor";
	private ResultSearchNewActivity activity;
	private HistorySearchAdapter resultAdapter;
	/**
	 * Holds the hits of the last answered search; when a row is tapped, its position in the list
	 * view indexes this list.
	 */
	private ArrayList<HistorySearchBean> results = new ArrayList<HistorySearchBean>();
	private ListView resultListView;
	private TextView emptyText;

	@Override
	public void onAttach(Activity activity) {
		// The cast ties the fragment to ResultSearchNewActivity, so attaching it to any other
		// activity throws ClassCastException; the keyword is read through this field later.
		this.activity = (ResultSearchNewActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_result_list, container, false);
		resultListView = (ListView) view.findViewById(R.id.search_result_list);
		emptyText = (TextView) view.findViewById(R.id.search_result_empty);
		// The adapter starts with no items; they arrive with the first answered search.
		resultAdapter = new HistorySearchAdapter(getActivity(), null, ImageLoader.getInstance());
		resultListView.setAdapter(resultAdapter);
		resultListView.setOnItemClickListener(this);
		startSearch(activity.keyword);
		return view;
	}

	public void startSearch(String keyword) {
		// An empty or null keyword sends no request and leaves the current results on screen.
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", keyword);
		params.put("type", "2");
		// Only the first page, index 0, of up to 20 hits is asked for.
		params.put("pindex", "0");
		params.put("psize", "20");
		params.put("version", "2");
		HttpRequest.requestWithParams(getActivity(), SEARCH_URL, params, new ResponseCallback(getActivity()) {
			@Override
			public void onResponseSuc(String response) {
				// A reply is dropped if the fragment has left its activity, so no views are
				// touched after it is gone, or if the code is not "200", which keeps the old
				// results.
				if (!isAdded() || !"200".equals(CommonUtils.getJsonValue(response, "code"))) {
					return;
				}
				// The hits are nested under info, then data, then items.
				String items = CommonUtils.getJsonValue(CommonUtils.getJsonValue(CommonUtils.getJsonValue(response, "info"), "data"), "items");
				// Clearing before parsing means a reply without items shows the empty text instead
				// of the previous hits.
				results.clear();
				// A string of two characters or fewer, such as an empty array "[]", is skipped
				// without parsing.
				if (items != null && items.length() > 2) {
					ArrayList<HistorySearchBean> found = new Gson().fromJson(items, new TypeToken<ArrayList<HistorySearchBean>>() {}.getType());
					results.addAll(found);
				}
				resultAdapter.setItems(results, "1");
				resultAdapter.notifyDataSetChanged();
				emptyText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
				resultListView.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its codes, repeats the search with the keyword the screen holds
		// now.
		startSearch(activity.keyword);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		intent.putExtra("bigBookId", results.get(position).id);
		startActivity(intent);
	}
}
