/*
 * Loads the first page of one circle section's posts from the server and lists one line per post.
 * newInstance packs the circle id, section id and sort order into the arguments.
 * onActivityCreated, which runs after onCreateView has made the list and its adapter, reads them
 * back into a JSON request, and the reply fills the adapter. Nothing is loaded again after that.
 */
package com.android.comicsisland.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of a community's (circle's) posts: sort "1" lists the newest, "2" the hottest; each row shows
 * a post's title, or its text when it has none (a post written on the post screen).
 */
public class CommunityFragments extends Fragment {
	/**
	 * Set in onCreateView, before the request is sent, and filled by the reply callback.
	 */
	private ArrayAdapter<String> postAdapter;

	/**
	 * The sort value is passed through as given, with no check.
	 */
	public static CommunityFragments newInstance(String communityId, String communitySectionId, String sort) {
		CommunityFragments fragment = new CommunityFragments();
		Bundle arguments = new Bundle();
		arguments.putString("communityid", communityId);
		arguments.putString("communitysectionid", communitySectionId);
		arguments.putString("sort", sort);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView postList = new ListView(getActivity());
		postAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		postList.setAdapter(postAdapter);
		return postList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		JSONObject request = new JSONObject();
		try {
			// Needs the arguments that newInstance sets; the section id is sent under the key
			// "communityvalue".
			request.put("communityid", getArguments().getString("communityid"));
			request.put("communityvalue", getArguments().getString("communitysectionid"));
			request.put("sort", getArguments().getString("sort"));
			request.put("pageno", "1");
			request.put("pagesize", "20");
			// A signed-out user with no uid is sent as an empty userid.
			request.put("userid", AppState.userInfo.uid == null ? "" : AppState.userInfo.uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(getActivity(), AppConfig.SERVER_URL + "comic/getcommunitylist", request, new ResponseCallback2(getActivity()) {
			@Override
			public void onResponseSuc(String result) {
				// A null reply, a code other than "200" or a missing adapter leaves the list as it
				// was.
				if (result == null || !"200".equals(CommonUtils.getJsonValue(result, "code")) || postAdapter == null) {
					return;
				}
				List<DiscussBookListBean> posts = JsonUtils.parseList(CommonUtils.getJsonValue(result, "info"),
						new TypeToken<ArrayList<DiscussBookListBean>>() {
						}.getType());
				// The old rows are removed before the new ones are added, so each answer replaces
				// the list; ArrayAdapter redraws itself on each add by default.
				postAdapter.clear();
				if (posts != null) {
					for (DiscussBookListBean post : posts) {
						// Example: a post with a null title and content "hi" shows "hi", while a
						// post with a title shows only the title.
						postAdapter.add(post.title == null ? post.content : post.title);
					}
				}
			}

			@Override
			public void onResponseFail(Throwable throwable, String s) {
			}
		});
	}
}
