/*
 * Pages through a remote comic list ten comics at a time, using request fields stored in the
 * arguments. The factories copy the fields into a HashMap argument. newInstance also sets a flag
 * so that loading starts in onCreateView, while a page made by create waits for
 * requirementInitFinished. loadNextPage posts the fields plus pageno and pagesize, appends the
 * reply's comics to comics and redraws; onScroll asks for the next page whenever the last row is
 * visible. The loading and allLoaded flags allow at most one request in flight and stop all
 * requests after a short page.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A comic list filtered by the request fields it is made with, paged as the user scrolls to its
 * end. Made with create, it is a page that loads once its screen has loaded (requirementInitFinished);
 * made with newInstance, it loads at once. A tapped comic opens its detail.
 */
public class ComicListFactory extends ComicListPage<List<VisitBookModel>> implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private static final String LIST_URL = "http://comic-api.example/comic/comicslist_v2";
	private static final String ARG_PARAMS = "params";
	private static final String ARG_NAVIGATION_PATH = "navigationPath";
	private static final String ARG_LOAD_AT_ONCE = "loadAtOnce";
	/**
	 * A reply with fewer comics than this marks the list complete.
	 */
	private static final int PAGE_SIZE = 10;

	private VisitBookAdapter listAdapter;
	/**
	 * Holds every page loaded so far, in order. It outlives a recreated view, so onCreateView can
	 * show it again.
	 */
	private ArrayList<VisitBookModel> comics = new ArrayList<VisitBookModel>();
	private TextView emptyText;
	/**
	 * Counts the pages received, so 0 means nothing has loaded yet; the next request asks for
	 * pageNo + 1.
	 */
	private int pageNo = 0;
	private boolean loading = false;
	private boolean allLoaded = false;
	/**
	 * Set once the screen reports its data, so a view made later still starts loading.
	 */
	private boolean screenLoaded = false;

	public static ComicListFactory create(Map<String, String> params) {
		return create(params, null);
	}

	public static ComicListFactory create(Map<String, String> params, String navigationPath) {
		ComicListFactory page = new ComicListFactory();
		Bundle arguments = new Bundle();
		// Copied into a HashMap so the argument is Serializable whatever Map the caller passes;
		// later changes to the caller's map do not reach the page.
		arguments.putSerializable(ARG_PARAMS, new HashMap<String, String>(params));
		arguments.putString(ARG_NAVIGATION_PATH, navigationPath);
		page.setArguments(arguments);
		return page;
	}

	public static ComicListFactory newInstance(Map<String, String> params) {
		return newInstance(params, null);
	}

	public static ComicListFactory newInstance(Map<String, String> params, String navigationPath) {
		ComicListFactory page = create(params, navigationPath);
		// Adds the flag that onCreateView checks to the same arguments that create sets.
		page.getArguments().putBoolean(ARG_LOAD_AT_ONCE, true);
		return page;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_result_list, container, false);
		ListView comicListView = (ListView) view.findViewById(R.id.search_result_list);
		emptyText = (TextView) view.findViewById(R.id.search_result_empty);
		listAdapter = new VisitBookAdapter(getActivity(), null, ImageLoader.getInstance());
		// A recreated view reuses the pages already loaded and sets the empty text at once,
		// instead of loading again from page 1.
		if (pageNo > 0) {
			listAdapter.setItems(comics);
			emptyText.setVisibility(comics.isEmpty() ? View.VISIBLE : View.GONE);
		}
		comicListView.setAdapter(listAdapter);
		comicListView.setOnItemClickListener(this);
		comicListView.setOnScrollListener(this);
		// Loads here when the page was made with newInstance or the screen finished first;
		// otherwise requirementInitFinished starts the load.
		if (getArguments().getBoolean(ARG_LOAD_AT_ONCE) || screenLoaded) {
			loadNextPage();
		}
		return view;
	}

	@Override
	public void requirementInitFinished(List<VisitBookModel> data, boolean isCurrent) {
		// the screen may load before the pager has made this page's view: the page then loads in onCreateView
		screenLoaded = true;
		// Only the first load starts here, and later pages come from scrolling. If no view exists
		// yet, loadNextPage returns because listAdapter is null, and onCreateView loads instead.
		if (pageNo == 0) {
			loadNextPage();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadNextPage() {
		// listAdapter is null until onCreateView runs, and loading blocks a second request while
		// one is still out.
		if (loading || allLoaded || listAdapter == null) {
			return;
		}
		loading = true;
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, String> field : ((Map<String, String>) getArguments().getSerializable(ARG_PARAMS)).entrySet()) {
				json.put(field.getKey(), field.getValue());
			}
			// Example: after two pages pageNo is 2, so pageno "3" with pagesize "10" asks for
			// comics 21 to 30.
			json.put("pageno", String.valueOf(pageNo + 1));
			json.put("pagesize", String.valueOf(PAGE_SIZE));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.post(getActivity(), LIST_URL, json, new ResponseCallback(getActivity()) {
			@Override
			public void onResponseSuc(String response) {
				// Cleared before the checks, so a non-200 reply or a detached page still lets a
				// later request go out.
				loading = false;
				if (!isAdded() || !"200".equals(CommonUtils.getJsonValue(response, "code"))) {
					return;
				}
				String list = CommonUtils.getJsonValue(CommonUtils.getJsonValue(response, "info"), "comicsList");
				ArrayList<VisitBookModel> page = new Gson().fromJson(list, new TypeToken<ArrayList<VisitBookModel>>() {}.getType());
				// Every "200" reply counts as a page, even one with no comics.
				pageNo++;
				// Example: a page of 7 comics (fewer than 10) or a null list ends paging; exactly
				// 10 allows one more request, which may return none.
				if (page == null || page.size() < PAGE_SIZE) {
					allLoaded = true;
				}
				if (page != null) {
					comics.addAll(page);
				}
				listAdapter.setItems(comics);
				listAdapter.notifyDataSetChanged();
				emptyText.setVisibility(comics.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onResponseFail(Throwable error, String content) {
				// A failure only clears the flag; pageNo stays the same, so the next scroll
				// retries the same page.
				loading = false;
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last row is on screen. An empty list never triggers a request here, and
		// the flags in loadNextPage suppress repeated requests while the user keeps scrolling.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadNextPage();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		// position maps into comics because the adapter was given this same list.
		intent.putExtra("bigBookId", comics.get(position).bigbook_id);
		startActivity(intent);
	}
}
