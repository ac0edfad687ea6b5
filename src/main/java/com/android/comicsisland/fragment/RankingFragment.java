/*
 * Fetches the first page of up to 20 comics from the ranking list and shows them with the shared
 * book adapter; a tap opens the tapped comic's detail. refresh posts the fixed query, reads
 * "info"."comicsList" through Gson into comics and hands that list to the adapter. onItemClick
 * then reads the same list by row position.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.VisitBookAdapter;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 榜单: the most read comics, most read first; a tapped comic opens its detail.
 */
public class RankingFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String RANK_URL = "http://comic-api.example/comic/comicslist_v2";
	private VisitBookAdapter rankAdapter;
	/**
	 * Holds the last ranking shown; onItemClick relies on its order matching the adapter's rows.
	 */
	private ArrayList<VisitBookModel> comics = new ArrayList<VisitBookModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_result_list, container, false);
		ListView rankListView = (ListView) view.findViewById(R.id.search_result_list);
		rankAdapter = new VisitBookAdapter(getActivity(), null, ImageLoader.getInstance());
		rankListView.setAdapter(rankAdapter);
		rankListView.setOnItemClickListener(this);
		// The first page is requested as soon as the view is made; refresh can be called again to
		// reload it.
		refresh();
		return view;
	}

	public void refresh() {
		JSONObject json = new JSONObject();
		try {
			json.put("sort", "4");
			json.put("pageno", "1");
			json.put("pagesize", "20");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(getActivity(), RANK_URL, json, new ResponseCallback(getActivity()) {
			@Override
			public void onResponseSuc(String response) {
				// Replies after the fragment is detached, or with a code other than "200", leave
				// the list as it is.
				if (!isAdded() || !"200".equals(CommonUtils.getJsonValue(response, "code"))) {
					return;
				}
				String list = CommonUtils.getJsonValue(CommonUtils.getJsonValue(response, "info"), "comicsList");
				ArrayList<VisitBookModel> ranked = new Gson().fromJson(list, new TypeToken<ArrayList<VisitBookModel>>() {}.getType());
				comics.clear();
				// When Gson yields no list, comics stays empty, so the shown list empties too.
				if (ranked != null) {
					comics.addAll(ranked);
				}
				rankAdapter.setItems(comics);
				rankAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		// The detail screen is told which comic to show by its bigbook_id under "bigBookId".
		intent.putExtra("bigBookId", comics.get(position).bigbook_id);
		startActivity(intent);
	}
}
