/*
 * Lists the booklists in a BooklistAdapter and opens BooklistDetailActivity for a tapped one.
 * onCreateView builds the list, sizing the adapter with 120dp converted to pixels, and sends the
 * request at once with retype "3". Gson reads the reply's info.specials array into TabBooklistBean
 * items, which replace the adapter's items. A tap reads the item back from the adapter by position
 * and passes its specialid as "keyword" and its name as "tittle", with type "2".
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.comicsisland.activity.BooklistDetailActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.BooklistAdapter;
import com.android.comicsisland.bean.TabBooklistBean;
import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 书单中心: the booklists, each opening its detail screen.
 */
public class BookListFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Created in onCreateView before the request is sent, so the callback and onItemClick can use
	 * it.
	 */
	private BooklistAdapter booklistAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_booklist, container, false);
		ListView listView = (ListView) view.findViewById(R.id.booklist_listview);
		booklistAdapter = new BooklistAdapter(getActivity(), DensityUtils.dip2px(getActivity(), 120f), ImageLoader.getInstance(), null);
		listView.setAdapter(booklistAdapter);
		listView.setOnItemClickListener(this);
		requestBooklists();
		return view;
	}

	/**
	 * Each call sends one new request and nothing cancels an earlier one; an accepted reply
	 * replaces the items rather than adding to them.
	 */
	private void requestBooklists() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("retype", "3");
		HttpRequest.requestWithParams(getActivity(), AppConfig.BASE_URL + AppConfig.SPECIAL_LIST_PATH, params, new ResponseCallback(getActivity()) {
			@Override
			public void onResponseSuc(String response) {
				if (!isAdded() || !"200".equals(CommonUtils.getJsonValue(response, "code"))) {
					return;
				}
				String specials = CommonUtils.getJsonValue(CommonUtils.getJsonValue(response, "info"), "specials");
				// An empty value, or one of at most two characters such as "[]", is skipped and
				// the items shown stay as they were.
				if (!TextUtils.isEmpty(specials) && specials.length() > 2) {
					List<TabBooklistBean> booklists = new Gson().fromJson(specials, new TypeToken<List<TabBooklistBean>>() {}.getType());
					booklistAdapter.clearItems();
					booklistAdapter.addItems(booklists);
					booklistAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the adapter's own items, which are the ones set by the last accepted
		// reply.
		TabBooklistBean booklist = (TabBooklistBean) booklistAdapter.getItem(position);
		Intent intent = new Intent(getActivity(), BooklistDetailActivity.class);
		intent.putExtra("type", "2");
		intent.putExtra("keyword", booklist.specialid);
		intent.putExtra("tittle", booklist.name);
		startActivity(intent);
	}
}
