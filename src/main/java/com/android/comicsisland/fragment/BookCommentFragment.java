/*
 * Shows the first 20 comment texts of the book named by the "bigbookid" argument in a plain list.
 * onCreateView makes the list and its adapter. refresh runs on the first visible resume and again
 * on each BlogEvent; it posts a JSON request and, on a "200" reply, replaces the adapter's rows
 * with each comment's "content". A reply that arrives after the page is detached is dropped, and
 * refresh sends nothing while no activity is attached.
 */
package com.android.comicsisland.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A page of a book's comments (its discussions): the hottest ("10") or, with "newType", the newest ("11") first.
 * Loaded when the page is first shown.
 */
public class BookCommentFragment extends CommentFragment {

	/**
	 * Holds only the comment texts; refresh's callback fills it, so onCreateView must have run
	 * before any reply arrives.
	 */
	private ArrayAdapter<String> commentAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		commentAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(commentAdapter);
		return listView;
	}

	@Override
	public void firstResumeVisible() {
		refresh();
	}

	/** A comment shown here changed (praised, deleted ...): the page is read again. */
	public void handleBlogEvent(BlogEvent event) {
		refresh();
	}

	/** Loads the page again from the first comments. */
	public void refresh() {
		// Guards the request below, which needs the activity as its context.
		if (getActivity() == null) {
			return;
		}
		JSONObject request = new JSONObject();
		try {
			// newType true sends "11", and false or absent sends "10"; pageno 1 with pagesize 20
			// always asks for the first 20 only, so this page never loads further pages.
			request.put("type", getArguments().getBoolean("newType") ? "11" : "10");
			request.put("bigbookid", getArguments().getString("bigbookid"));
			// A signed-out user with a null uid is sent as an empty string rather than a JSON
			// null.
			request.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
			request.put("pageno", 1);
			request.put("pagesize", 20);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.postJson(getActivity(), AppConfig.baseUrl + AppConfig.discussListUrl, request, new ResponseCallback(getActivity()) {
			@Override
			public void onResponseSuc(String response) {
				// isAdded keeps a late reply off a detached page; any code other than "200" leaves
				// the old rows shown.
				if (!isAdded() || !"200".equals(CommonUtils.getJsonValue(response, "code"))) {
					return;
				}
				// The rows are cleared before parsing, so an unreadable list leaves the page
				// empty, and a failure partway through leaves the comments read before it.
				commentAdapter.clear();
				try {
					JSONArray comments = new JSONArray(CommonUtils.getJsonValue(CommonUtils.getJsonValue(response, "info"), "list"));
					for (int i = 0; i < comments.length(); i++) {
						commentAdapter.add(comments.getJSONObject(i).optString("content"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				commentAdapter.notifyDataSetChanged();
			}
		});
	}
}
