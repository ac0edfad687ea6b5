/*
 * Builds a plain ListView whose ArrayAdapter is refilled each time load runs: once the activity is
 * created, and again on request 0 with result 1. load reads the keyword from the host search
 * screen and picks endpoint and JSON body by kind(); post sends them. The success callback
 * replaces the rows with what rows extracts. Overriding kind() switches endpoint, body and parser
 * together.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.comicsisland.activity.ResultSearchCommunityActivity;
import com.android.comicsisland.activity.WeiboSearchActivity;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.RecommendTopicBean;
import com.android.comicsisland.bean.SearchAtBean;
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
 * A tab of the community search: the posts (KIND_POST), topics (KIND_TOPIC) or users (KIND_USER) that
 * match the search screen's keyword, one text row each. The screen asks for a new search through
 * onActivityResult (request 0, result 1).
 */
public class BaseSearchFragment extends Fragment {
	protected static final int KIND_POST = 0;
	protected static final int KIND_TOPIC = 1;
	protected static final int KIND_USER = 2;

	/**
	 * Created in onCreateView; the response callback skips filling while it is still null.
	 */
	protected ArrayAdapter<String> resultAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView resultList = new ListView(getActivity());
		resultAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		resultList.setAdapter(resultAdapter);
		return resultList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here, after onCreateView, so the adapter exists and the host activity is attached
		// when its keyword is read.
		load();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code leaves the list as it is.
		if (requestCode == 0 && resultCode == 1) {
			load();
		}
	}

	/** What this tab lists. */
	protected int kind() {
		return KIND_POST;
	}

	/** Fills the list: with the search for the screen's keyword. */
	protected void load() {
		// Any host other than WeiboSearchActivity is cast to ResultSearchCommunityActivity, so the
		// fragment must sit in one of the two. The cast is outside the try.
		String keyword = getActivity() instanceof WeiboSearchActivity ? ((WeiboSearchActivity) getActivity()).keyword
				: ((ResultSearchCommunityActivity) getActivity()).keyword;
		JSONObject request = new JSONObject();
		try {
			// Each kind asks for page 1 of 20 with different keys. Topics send psize and numbers,
			// users send pagesize as "20", and posts send type "6" with string page values.
			if (kind() == KIND_TOPIC) {
				request.put("type", 1);
				request.put("topic", keyword);
				request.put("pageno", 1);
				request.put("psize", 20);
				post(AppConfig.topicUrl, request);
			} else if (kind() == KIND_USER) {
				request.put("username", keyword);
				request.put("pageno", 1);
				request.put("pagesize", "20");
				post(AppConfig.userSearchUrl, request);
			} else {
				request.put("type", "6");
				request.put("pageno", "1");
				request.put("pagesize", "20");
				request.put("searchcontent", keyword);
				post(AppConfig.blogListUrl, request);
			}
		} catch (Exception e) {
			// On a JSON error the stack trace is printed and no request is sent.
			e.printStackTrace();
		}
	}

	protected void post(String path, JSONObject request) {
		HttpRequest.post(getActivity(), AppConfig.serverUrl + path, request, new ResponseCallback2(getActivity()) {
			@Override
			public void onResponseSuc(String result) {
				// With no result, a code other than "200" or no adapter, the old rows stay.
				if (result == null || !"200".equals(CommonUtils.getJsonValue(result, "code")) || resultAdapter == null) {
					return;
				}
				// Cleared first, so a new search replaces the rows instead of appending to them.
				resultAdapter.clear();
				resultAdapter.addAll(rows(CommonUtils.getJsonValue(result, "info")));
			}

			// A failed request leaves the list unchanged.
			@Override
			public void onResponseFail(Throwable throwable, String s) {
			}
		});
	}

	/** The rows of an answer's list (posts come under its "list"): each post's text, topic's name or user's name. */
	protected List<String> rows(String info) {
		List<String> rows = new ArrayList<String>();
		if (kind() == KIND_TOPIC) {
			List<RecommendTopicBean> topics = JsonUtils.parseList(info, new TypeToken<ArrayList<RecommendTopicBean>>() {
			}.getType());
			// A null list from parseList adds no rows, so the adapter is left empty after the
			// clear.
			for (int i = 0; topics != null && i < topics.size(); i++) {
				rows.add(topics.get(i).content);
			}
		} else if (kind() == KIND_USER) {
			List<SearchAtBean> users = JsonUtils.parseList(info, new TypeToken<ArrayList<SearchAtBean>>() {
			}.getType());
			for (int i = 0; users != null && i < users.size(); i++) {
				rows.add(users.get(i).screenname);
			}
		} else {
			List<BlogListBean> blogs = JsonUtils.parseList(CommonUtils.getJsonValue(info, "list"), new TypeToken<ArrayList<BlogListBean>>() {
			}.getType());
			for (int i = 0; blogs != null && i < blogs.size(); i++) {
				rows.add(blogs.get(i).content);
			}
		}
		return rows;
	}
}
