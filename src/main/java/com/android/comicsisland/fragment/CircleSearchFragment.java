/*
 * Searches circles by name and shows the matching names, with an empty-text view when none match.
 * The host must be a ResultSearchNewActivity: onAttach casts it and keeps it, and its keyword
 * field is read when the view is made and again in each onActivityResult. startSearch skips an
 * empty keyword. Otherwise it sends the keyword as "name" and, on a "200" reply, replaces the rows
 * with the names from info.circles.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ResultSearchNewActivity;
import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.CommonUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The circles tab of the search results: the names of the circles that hold the screen's keyword.
 * The screen asks for a new search through onActivityResult.
 */
public class CircleSearchFragment extends Fragment {
	private static final String SEARCH_URL = "http://api.example/comic/searchcircle";
	/**
	 * Set in onAttach; the cast throws ClassCastException under any other activity.
	 */
	private ResultSearchNewActivity activity;
	private ArrayAdapter<String> circleAdapter;
	private ListView circleListView;
	private TextView emptyText;

	@Override
	public void onAttach(Activity activity) {
		this.activity = (ResultSearchNewActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_result_list, container, false);
		circleListView = (ListView) view.findViewById(R.id.search_result_list);
		emptyText = (TextView) view.findViewById(R.id.search_result_empty);
		circleAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		circleListView.setAdapter(circleAdapter);
		startSearch(activity.keyword);
		return view;
	}

	/**
	 * Needs onCreateView to have made circleAdapter and emptyText, because the callback writes to
	 * both.
	 */
	public void startSearch(String keyword) {
		// An empty or null keyword sends nothing and leaves the rows and the empty text as they
		// were.
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", keyword);
		HttpRequest.requestWithParams(getActivity(), SEARCH_URL, params, new ResponseCallback(getActivity()) {
			@Override
			public void onResponseSuc(String response) {
				if (!isAdded() || !"200".equals(CommonUtils.getJsonValue(response, "code"))) {
					return;
				}
				// Cleared before parsing, so a reply whose circles cannot be read shows no rows
				// and shows the empty text.
				circleAdapter.clear();
				try {
					JSONArray circles = new JSONArray(CommonUtils.getJsonValue(CommonUtils.getJsonValue(response, "info"), "circles"));
					for (int i = 0; i < circles.length(); i++) {
						circleAdapter.add(circles.getJSONObject(i).optString("name"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				circleAdapter.notifyDataSetChanged();
				// Visible exactly when no circle was added, and that includes a parse failure.
				emptyText.setVisibility(circleAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result, whatever its request and result codes, repeats the search with the
		// activity's current keyword.
		startSearch(activity.keyword);
	}
}
