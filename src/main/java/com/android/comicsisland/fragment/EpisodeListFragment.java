/*
 * Fetches one page of an animation's episodes when the view is built and shows their numbers in a
 * five-column grid. The episodes list and the adapter are filled in the same loop, so a tapped
 * position indexes both. A tap hands that episode to play, which picks the player from the "level"
 * argument.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.android.comicsisland.activity.AnimeViewActivity;
import com.android.comicsisland.bean.VideoEpisodeBean;
import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page (25 episodes) of an animation's episodes ("vedioid", "pageno", "level" arguments):
 * their numbers. A tap plays the episode: levels below 50 in the app's player, others in a
 * browser.
 */
public class EpisodeListFragment extends Fragment {

	private ArrayAdapter<String> episodeAdapter;
	/**
	 * Kept in step with episodeAdapter: both are cleared and filled together, one entry per
	 * episode.
	 */
	private final List<VideoEpisodeBean> episodes = new ArrayList<VideoEpisodeBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView gridView = new GridView(getActivity());
		gridView.setNumColumns(5);
		episodeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		gridView.setAdapter(episodeAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is valid for episodes because that list has one entry per grid
				// cell.
				play(episodes.get(position));
			}
		});
		JSONObject request = new JSONObject();
		try {
			request.put("vedioid", getArguments().getString("vedioid"));
			// The page number is passed on as the argument string, and each page holds up to 25
			// episodes.
			request.put("pageno", getArguments().getString("pageno"));
			request.put("pagesize", "25");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.postJson(getActivity(), AppConfig.baseUrl + AppConfig.videoPlayListUrl, request, new ResponseCallback(getActivity()) {
			@Override
			public void onResponseSuc(String response) {
				if (!isAdded() || !"200".equals(CommonUtils.getJsonValue(response, "code"))) {
					return;
				}
				// Episodes are parsed from the info value; a null result leaves the old grid and
				// list as they were.
				List<VideoEpisodeBean> list = JsonUtils.fromJson(CommonUtils.getJsonString(response, "info"),
						new TypeToken<ArrayList<VideoEpisodeBean>>() {
						}.getType());
				if (list != null) {
					episodes.clear();
					episodeAdapter.clear();
					for (VideoEpisodeBean episode : list) {
						episodes.add(episode);
						episodeAdapter.add(episode.number);
					}
				}
				episodeAdapter.notifyDataSetChanged();
			}
		});
		return gridView;
	}

	private void play(VideoEpisodeBean episode) {
		String level = getArguments().getString("level");
		// The digit check keeps parseInt from throwing on a missing or non-numeric level. Example:
		// "30" plays in the app, while "50" or "abc" opens a browser.
		if (level != null && level.matches("\\d+") && Integer.parseInt(level) < 50) {
			// The app's player gets playurl, or playurlh5 when playurl is empty.
			startActivity(new Intent(getActivity(), AnimeViewActivity.class).putExtra("playUrl",
					CommonUtils.isEmpty(episode.playurl) ? episode.playurlh5 : episode.playurl));
		} else {
			// The browser always gets playurlh5.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(episode.playurlh5)));
		}
	}
}
