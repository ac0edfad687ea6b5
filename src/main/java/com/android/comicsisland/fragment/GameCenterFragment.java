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

import com.android.comicsisland.activity.GameDetailsActivity;
import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The games on offer: their names. A tap opens the game's details with what it needs to download
 * the game.
 */
public class GameCenterFragment extends Fragment {

	static final String GAME_LIST_URL = AppConfig.baseUrl + "comic/gamelist";

	private ArrayAdapter<String> gameAdapter;
	private final List<JSONObject> games = new ArrayList<JSONObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		gameAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(gameAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject game = games.get(position);
				Intent intent = new Intent(getActivity(), GameDetailsActivity.class);
				intent.putExtra("appId", game.optString("id"));
				intent.putExtra("appName", game.optString("name"));
				intent.putExtra("apkUrl", game.optString("apkurl"));
				intent.putExtra("size", game.optString("size"));
				intent.putExtra("imageurl", game.optString("imageurl"));
				intent.putExtra("packagename", game.optString("packagename"));
				startActivity(intent);
			}
		});
		JSONObject request = new JSONObject();
		try {
			request.put("pageno", 1);
			request.put("pagesize", 20);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.postJson(getActivity(), GAME_LIST_URL, request, new ResponseCallback(getActivity()) {
			@Override
			public void onResponseSuc(String response) {
				if (!isAdded() || !"200".equals(CommonUtils.getJsonValue(response, "code"))) {
					return;
				}
				try {
					JSONArray list = new JSONArray(CommonUtils.getJsonValue(response, "info"));
					for (int i = 0; i < list.length(); i++) {
						games.add(list.getJSONObject(i));
						gameAdapter.add(list.getJSONObject(i).optString("name"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				gameAdapter.notifyDataSetChanged();
			}
		});
		return listView;
	}
}
