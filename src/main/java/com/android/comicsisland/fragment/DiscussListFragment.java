/*
 * Requests the first 20 discussions of a book part as soon as its view is built and adds each
 * discussion's content as a row. newInstance stores the part number, part name, book id and list
 * type as arguments. onCreateView sends all of them except the part name to the server and returns
 * the list at once; the list is filled in when the reply comes.
 */
package com.android.comicsisland.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
 * The discussions of one part (chapter) of a book, newest ("12") or hottest ("13") first: their texts.
 */
public class DiscussListFragment extends Fragment {

	private ArrayAdapter<String> discussAdapter;

	public static DiscussListFragment newInstance(String partNum, String partName, String bookId, String type) {
		DiscussListFragment fragment = new DiscussListFragment();
		Bundle arguments = new Bundle();
		arguments.putString("partnum", partNum);
		arguments.putString("partname", partName);
		arguments.putString("bigbookid", bookId);
		arguments.putString("type", type);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		discussAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(discussAdapter);
		JSONObject request = new JSONObject();
		try {
			request.put("type", getArguments().getString("type"));
			request.put("bigbookid", getArguments().getString("bigbookid"));
			request.put("partnum", getArguments().getString("partnum"));
			// A user without a uid is sent with an empty userid.
			request.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
			request.put("pageno", 1);
			request.put("pagesize", 20);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.postJson(getActivity(), AppConfig.baseUrl + AppConfig.discussListUrl, request, new ResponseCallback(getActivity()) {
			@Override
			public void onResponseSuc(String response) {
				// A reply that arrives after the fragment has left its activity, or that has a
				// code other than "200", adds nothing.
				if (!isAdded() || !"200".equals(CommonUtils.getJsonValue(response, "code"))) {
					return;
				}
				try {
					// The discussions are nested under info, then list; if that value is not a
					// JSON array, the parse throws and nothing is added.
					JSONArray discussions = new JSONArray(CommonUtils.getJsonValue(CommonUtils.getJsonValue(response, "info"), "list"));
					// Rows are appended without clearing, and a JSON error partway through keeps
					// the rows added before it.
					for (int i = 0; i < discussions.length(); i++) {
						// optString gives an empty string for a discussion without content, so
						// that discussion still takes a row.
						discussAdapter.add(discussions.getJSONObject(i).optString("content"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				discussAdapter.notifyDataSetChanged();
			}
		});
		return listView;
	}
}
