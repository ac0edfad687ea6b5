package com.android.comicsisland.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The users who follow the user whose page opened the list (else the signed-in user; or a circle, LIST_TYPE_RING_FANS
 * with the circle's "id"), by name.
 */
public class FanListFragment extends Fragment {
	public static final String ARG_LIST_TYPE = "listType";
	public static final String LIST_TYPE_FANS = "fans";
	public static final String LIST_TYPE_RING_FANS = "ringfans";
	/** the list types of the follow list service: 1 = the users one follows, 2 = one's fans */
	protected static final String FOLLOW_LIST = "1";
	protected static final String FANS_LIST = "2";
	private static final String LIST_URL = "http://api.comic.example/comic_v2/userfollowlist";

	protected ArrayAdapter<String> nameAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		nameAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(nameAdapter);
		loadList();
		return listView;
	}

	/** FOLLOW_LIST or FANS_LIST */
	protected String listType() {
		return FANS_LIST;
	}

	private void loadList() {
		Bundle arguments = getArguments();
		// the id of the user whose page opened the list, under the key that page puts it
		String userId = getActivity().getIntent().getStringExtra("");
		if (TextUtils.isEmpty(userId)) {
			userId = AppConfig.currentUser.uid;
		}
		if (arguments != null && LIST_TYPE_RING_FANS.equals(arguments.getString(ARG_LIST_TYPE))) {
			userId = getActivity().getIntent().getStringExtra("id");
		}
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		JSONObject request = new JSONObject();
		try {
			request.put("userid", userId);
			request.put("type", listType());
			request.put("pageno", 1);
			request.put("pagesize", 20);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.postJson(getActivity(), LIST_URL, request, new ResponseCallback(getActivity()) {
			@Override
			public void onResponseSuc(String response) {
				if (!isAdded() || !"200".equals(CommonUtils.getJsonValue(response, "code"))) {
					return;
				}
				nameAdapter.clear();
				try {
					JSONArray users = new JSONArray(CommonUtils.getJsonValue(response, "info"));
					for (int i = 0; i < users.length(); i++) {
						nameAdapter.add(users.getJSONObject(i).optString("screenname"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				nameAdapter.notifyDataSetChanged();
			}
		});
	}
}
