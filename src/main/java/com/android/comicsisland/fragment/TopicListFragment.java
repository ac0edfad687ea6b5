/*
 * Requests the topics of one type when the view is made and lists their names in a plain list. The
 * type id comes from the "id" argument and is sent as "typeid". Each accepted reply adds one row
 * per entry of its "info" array.
 */
package com.android.comicsisland.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.CommonUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One tab of the topic square: the names of the topics of the type given as "id" (its name as "name").
 */
public class TopicListFragment extends Fragment {
	private static final String LIST_URL = "http://api.example/comic/gettopiclist";

	private ArrayAdapter<String> topicAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		topicAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(topicAdapter);
		HashMap<String, String> params = new HashMap<String, String>();
		// Without arguments the type id is sent empty.
		params.put("typeid", getArguments() == null ? "" : getArguments().getString("id"));
		HttpRequest.requestWithParams(getActivity(), LIST_URL, params, new ResponseCallback(getActivity()) {
			@Override
			public void onResponseSuc(String response) {
				// Replies after detach, or with a code other than "200", add nothing.
				if (!isAdded() || !"200".equals(CommonUtils.getJsonValue(response, "code"))) {
					return;
				}
				try {
					JSONArray topics = new JSONArray(CommonUtils.getJsonValue(response, "info"));
					// Names are appended after any rows already there, and an entry without "name"
					// gives an empty row. If parsing fails partway, the names added before the
					// failure stay.
					for (int i = 0; i < topics.length(); i++) {
						topicAdapter.add(topics.getJSONObject(i).optString("name"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				topicAdapter.notifyDataSetChanged();
			}
		});
		return listView;
	}
}
