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

import com.android.comicsisland.activity.AnimeDetailActivity;
import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The animations on offer: their names. A tap opens the animation's details.
 */
public class VideoFragment extends Fragment {

	static final String VIDEO_LIST_URL = AppConfig.baseUrl + "comic/videolist";

	private ArrayAdapter<String> videoAdapter;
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
		JSONObject request = new JSONObject();
		try {
			request.put("pageno", 1);
			request.put("pagesize", 20);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.postJson(getActivity(), VIDEO_LIST_URL, request, new ResponseCallback(getActivity()) {
			@Override
			public void onResponseSuc(String response) {
				if (!isAdded() || !"200".equals(CommonUtils.getJsonValue(response, "code"))) {
					return;
				}
				try {
					JSONArray list = new JSONArray(CommonUtils.getJsonValue(response, "info"));
					for (int i = 0; i < list.length(); i++) {
						videoIds.add(list.getJSONObject(i).optString("id"));
						videoAdapter.add(list.getJSONObject(i).optString("name"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				videoAdapter.notifyDataSetChanged();
			}
		});
		return listView;
	}
}
