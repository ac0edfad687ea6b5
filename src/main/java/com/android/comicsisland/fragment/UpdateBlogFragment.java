/*
 * Lists the text of the posts of the topic named by the host activity's "topicid" extra. The view
 * is a bare list. Once the activity exists, loadBlogs asks the server, reads "info"."list" into
 * BlogListBean objects and refills the adapter in the order that order() returns. Subclasses can
 * override order to list the same posts another way.
 */
package com.android.comicsisland.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of the topic its screen shows (the screen's "topicid"), newest first, one text row each.
 */
public class UpdateBlogFragment extends Fragment {
	protected ListView blogList;
	protected ArrayAdapter<String> blogAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		blogList = new ListView(getActivity());
		blogAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		blogList.setAdapter(blogAdapter);
		return blogList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs once the activity is created, after onCreateView has made blogAdapter, and reads
		// the activity's intent.
		loadBlogs();
	}

	private void loadBlogs() {
		String topicId = getActivity().getIntent().getStringExtra("topicid");
		ApiClient.getTopicBlogs(getActivity(), topicId, new ResponseCallback2(getActivity()) {
			@Override
			public void onResponseSuc(String result) {
				// A missing reply, a code other than "200" or an empty "list" leaves the rows
				// already shown.
				if (result == null || !"200".equals(CommonUtils.getJsonValue(result, "code")) || blogAdapter == null) {
					return;
				}
				String listJson = CommonUtils.getJsonValue(CommonUtils.getJsonValue(result, "info"), "list");
				if (TextUtils.isEmpty(listJson)) {
					return;
				}
				List<BlogListBean> blogs = JsonUtils.parseList(listJson, new TypeToken<ArrayList<BlogListBean>>() {
				}.getType());
				// ArrayAdapter.add notifies the list by default, so no separate refresh call
				// follows.
				blogAdapter.clear();
				for (BlogListBean blog : order(blogs)) {
					blogAdapter.add(blog.content);
				}
			}

			@Override
			public void onResponseFail(Throwable throwable, String s) {
			}
		});
	}

	/** The posts in the order this tab lists them: as the server sends them, newest first. */
	protected List<BlogListBean> order(List<BlogListBean> blogs) {
		return blogs;
	}
}
