/*
 * Gives InfoListFragment the video list URL, the label shown for each row and the intent that a
 * tapped row starts.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;

import com.android.comicsisland.activity.AnimeDetailActivity;
import com.android.comicsisland.utils.AppConfig;

import org.json.JSONObject;

/**
 * The animations on offer: their names. A tap opens the animation's details.
 */
public class VideoFragment extends InfoListFragment {

	static final String VIDEO_LIST_URL = AppConfig.baseUrl + "comic/videolist";

	@Override
	protected String listUrl() {
		return VIDEO_LIST_URL;
	}

	@Override
	protected String itemLabel(JSONObject video) {
		return video.optString("name");
	}

	@Override
	protected Intent itemIntent(JSONObject video) {
		// The video's id goes as a string under "videoid"; optString gives an empty string when
		// the id is missing.
		return new Intent(getActivity(), AnimeDetailActivity.class).putExtra("videoid", video.optString("id"));
	}
}
