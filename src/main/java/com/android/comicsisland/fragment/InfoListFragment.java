package com.android.comicsisland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the items of the first page (20) that a JSON post answers with in its "info" array, one label a row.
 * A tap opens the screen the tapped item leads to.
 */
public abstract class InfoListFragment extends Fragment {

	private ArrayAdapter<String> labelAdapter;
	private final List<JSONObject> items = new ArrayList<JSONObject>();

	/** The address the page is posted to. */
	protected abstract String listUrl();

	/** Puts the request's own fields, before the page number and size; none by default. */
	protected void putRequestFields(JSONObject request) throws Exception {
	}

	/** The row shown for an item. */
	protected abstract String itemLabel(JSONObject item);

	/** The screen a tap on an item opens. */
	protected abstract Intent itemIntent(JSONObject item);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		labelAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(labelAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(itemIntent(items.get(position)));
			}
		});
		JSONObject request = new JSONObject();
		try {
			putRequestFields(request);
			request.put("pageno", 1);
			request.put("pagesize", 20);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.postJson(getActivity(), listUrl(), request, new ResponseCallback(getActivity()) {
			@Override
			public void onResponseSuc(String response) {
				if (!isAdded() || !"200".equals(CommonUtils.getJsonValue(response, "code"))) {
					return;
				}
				try {
					JSONArray list = new JSONArray(CommonUtils.getJsonValue(response, "info"));
					items.clear();
					labelAdapter.clear();
					for (int i = 0; i < list.length(); i++) {
						items.add(list.getJSONObject(i));
						labelAdapter.add(itemLabel(list.getJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				labelAdapter.notifyDataSetChanged();
			}
		});
		return listView;
	}
}
