/*
 * Chooses its content from its index in WeiboDetailActivity.fragments and from the post id in that
 * activity's intent. The first tab posts a forwardsourceid query to AppConfig.blogListUrl through
 * the base class's post(). Any other tab asks ApiClient for replies and writes each reply's
 * content into resultAdapter.
 */
package com.android.comicsisland.fragment;

import com.android.comicsisland.activity.WeiboDetailActivity;
import com.android.comicsisland.bean.WeiboListBean;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of a post's detail (WeiboDetailActivity, whose intent names the post as "id"): its place in the
 * screen's tabs says which. Tab 0 lists the posts that repost it, tab 1 its replies.
 */
public class WeiboDetailTabFragment extends BaseSearchFragment {

	@Override
	protected void load() {
		WeiboDetailActivity screen = (WeiboDetailActivity) getActivity();
		String blogId = screen.getIntent().getStringExtra("id");
		// Only index 0 means reposts. Any other index, including -1 when this fragment is not in
		// the list, loads replies.
		if (screen.fragments.indexOf(this) == 0) {
			JSONObject request = new JSONObject();
			try {
				request.put("forwardsourceid", blogId);
				// Only the first page of 20 is requested.
				request.put("pageno", "1");
				request.put("pagesize", "20");
			} catch (Exception e) {
				e.printStackTrace();
			}
			post(com.android.comicsisland.utils.AppConfig.blogListUrl, request);
			return;
		}
		ApiClient.getReplyList(getActivity(), blogId, "", 1, new ResponseCallback2(getActivity()) {
			@Override
			public void onResponseSuc(String result) {
				// A null body, a code other than "200", or an adapter not yet built leaves the
				// list as it was.
				if (result == null || !"200".equals(CommonUtils.getJsonValue(result, "code")) || resultAdapter == null) {
					return;
				}
				List<WeiboListBean> replies = JsonUtils.parseList(CommonUtils.getJsonValue(result, "info"),
						new TypeToken<ArrayList<WeiboListBean>>() {
						}.getType());
				// Cleared before filling, so a reload does not append to the old replies.
				resultAdapter.clear();
				if (replies != null) {
					for (WeiboListBean reply : replies) {
						resultAdapter.add(reply.content);
					}
				}
			}

			@Override
			public void onResponseFail(Throwable throwable, String s) {
			}
		});
	}
}
