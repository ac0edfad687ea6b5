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

import com.android.comicsisland.activity.WallpaperDetailActivity;
import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallpapers posted to the wallpaper section, newest first: their titles. A tap opens one.
 */
public class WallPaperHistoryFragment extends Fragment {

	static final String WALLPAPER_LIST_URL = AppConfig.BASE_URL + "comic/wallpaperlist";

	private ArrayAdapter<String> wallpaperAdapter;
	private final List<JSONObject> wallpapers = new ArrayList<JSONObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		wallpaperAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(wallpaperAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), WallpaperDetailActivity.class);
				intent.putExtra("id", wallpapers.get(position).optString("id"));
				intent.putExtra("communityid", wallpapers.get(position).optString("communityid"));
				startActivity(intent);
			}
		});
		JSONObject request = new JSONObject();
		try {
			String communityId = getActivity().getIntent().getStringExtra("communityid");
			request.put("communityid", communityId == null ? "" : communityId);
			request.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
			request.put("pageno", 1);
			request.put("pagesize", 20);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.postJson(getActivity(), WALLPAPER_LIST_URL, request, new ResponseCallback(getActivity()) {
			@Override
			public void onResponseSuc(String response) {
				if (!isAdded() || !"200".equals(CommonUtils.getJsonValue(response, "code"))) {
					return;
				}
				try {
					JSONArray list = new JSONArray(CommonUtils.getJsonValue(response, "info"));
					for (int i = 0; i < list.length(); i++) {
						wallpapers.add(list.getJSONObject(i));
						wallpaperAdapter.add(list.getJSONObject(i).optString("title"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				wallpaperAdapter.notifyDataSetChanged();
			}
		});
		return listView;
	}
}
