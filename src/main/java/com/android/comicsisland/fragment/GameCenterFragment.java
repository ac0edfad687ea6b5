/*
 * Fills in the three hooks of InfoListFragment for the game list: the address to load, a row's
 * label and the screen a tap opens. Each hook reads one game's JSON object.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;

import com.android.comicsisland.activity.GameDetailsActivity;
import com.android.comicsisland.utils.AppConfig;

import org.json.JSONObject;

/**
 * The games on offer: their names. A tap opens the game's details with what it needs to download
 * the game.
 */
public class GameCenterFragment extends InfoListFragment {

	static final String GAME_LIST_URL = AppConfig.baseUrl + "comic/gamelist";

	@Override
	protected String listUrl() {
		return GAME_LIST_URL;
	}

	@Override
	protected String itemLabel(JSONObject game) {
		return game.optString("name");
	}

	@Override
	protected Intent itemIntent(JSONObject game) {
		Intent intent = new Intent(getActivity(), GameDetailsActivity.class);
		// optString gives an empty string for any missing key, so every extra is set even for a
		// game that lacks it.
		intent.putExtra("appId", game.optString("id"));
		intent.putExtra("appName", game.optString("name"));
		intent.putExtra("apkUrl", game.optString("apkurl"));
		intent.putExtra("size", game.optString("size"));
		intent.putExtra("imageurl", game.optString("imageurl"));
		intent.putExtra("packagename", game.optString("packagename"));
		return intent;
	}
}
