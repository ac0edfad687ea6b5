/*
 * Points InfoListFragment at the wallpaper list and adds the community and the user to each
 * request. It labels each row with its title and opens a tapped wallpaper in
 * WallpaperDetailActivity.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;

import com.android.comicsisland.activity.WallpaperDetailActivity;
import com.android.comicsisland.utils.AppConfig;

import org.json.JSONObject;

/**
 * The wallpapers posted to the wallpaper section, newest first: their titles. A tap opens one.
 */
public class WallPaperHistoryFragment extends InfoListFragment {

	static final String WALLPAPER_LIST_URL = AppConfig.BASE_URL + "comic/wallpaperlist";

	@Override
	protected String listUrl() {
		return WALLPAPER_LIST_URL;
	}

	@Override
	protected void putRequestFields(JSONObject request) throws Exception {
		// Read from the hosting activity's intent. When it is absent, an empty string is sent
		// instead of leaving the key out.
		String communityId = getActivity().getIntent().getStringExtra("communityid");
		request.put("communityid", communityId == null ? "" : communityId);
		// The same holds for the user id: when no one is signed in, an empty string is sent.
		request.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
	}

	@Override
	protected String itemLabel(JSONObject wallpaper) {
		return wallpaper.optString("title");
	}

	@Override
	protected Intent itemIntent(JSONObject wallpaper) {
		Intent intent = new Intent(getActivity(), WallpaperDetailActivity.class);
		intent.putExtra("id", wallpaper.optString("id"));
		// The wallpaper's own communityid is passed on, not the one used in the request.
		intent.putExtra("communityid", wallpaper.optString("communityid"));
		return intent;
	}
}
