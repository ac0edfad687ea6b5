/*
 * Builds the bookshop recommend page as one flat list of rows, each paired with the row type that
 * creates and fills its view. refresh requests the page for the current sex, and showSections
 * clears and rebuilds rows and rowTypes side by side through addRow before notifying the adapter
 * once. The adapter asks each row's type for a view type code and creates holders through that
 * type; after binding, it hooks click listeners onto tagged covers. A click posts an EventMessage
 * on EventBus, which onEventMainThread receives and turns into a search or detail screen.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.BookStoreActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ResultSearchActivity;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.IndexTopicBean;
import com.android.comicsisland.bean.RmListBasicType;
import com.android.comicsisland.bean.RmListType1;
import com.android.comicsisland.bean.RmListType10;
import com.android.comicsisland.bean.RmListType3;
import com.android.comicsisland.bean.RmListType4;
import com.android.comicsisland.bean.RmListType5;
import com.android.comicsisland.bean.RmListTypeBottomChange;
import com.android.comicsisland.bean.RmTopAdListType;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.entitys.RmBookCardData;
import com.android.comicsisland.entitys.RmRankBookData;
import com.android.comicsisland.entitys.RmTypeData;
import com.android.comicsisland.entitys.RmTypeData1;
import com.android.comicsisland.entitys.RmTypeData2;
import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.TitleCheckUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 推荐: the bookshop's recommend page. The top entries, then each section with its title row and
 * its comics in the section's style. A tapped entry or cover comes back as an EventMessage
 * addressed to this class and opens its target.
 */
public class RecommendFragment extends Fragment {
	private static final String RECOMMEND_URL = "http://api.example/comic/bookstorerecommend";
	/**
	 * Sent as the "sex" parameter; changed through setSex, which reloads the page.
	 */
	private String sex = "4";
	private RecyclerView recyclerView;
	private GridLayoutManager layoutManager;
	/**
	 * rows and rowTypes are parallel: index i of one belongs to index i of the other, so they only
	 * change together, through addRow or by clearing both.
	 */
	private final List<IndexTopicBean> rows = new ArrayList<IndexTopicBean>();
	private final List<RmListBasicType> rowTypes = new ArrayList<RmListBasicType>();
	private final RecommendAdapter adapter = new RecommendAdapter();
	/**
	 * One instance of each row type is shared by every row of that kind.
	 */
	private final RmTopAdListType topType = new RmTopAdListType();
	private final RmListType1 titleType = new RmListType1();
	private final RmListType5 bigCoverType = new RmListType5();
	private final RmListType10 coversType = new RmListType10();
	private final RmListType4 cardType = new RmListType4();
	private final RmListType3 rankType = new RmListType3();
	private final RmListTypeBottomChange changeType = new RmListTypeBottomChange();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recommend, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recommend_recyclerview);
		// One span per line, so every row takes the full width.
		layoutManager = new GridLayoutManager(getActivity(), 1);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				// Only a BookStoreActivity host gets the scroll distance, which it uses to restyle
				// its tabs.
				if (getActivity() instanceof BookStoreActivity) {
					((BookStoreActivity) getActivity()).updateTabStyle(layoutManager, dy);
				}
			}
		});
		// Registered here and unregistered in onDestroyView, so events reach this page only while
		// its view exists.
		EventBus.getDefault().register(this);
		refresh();
		return view;
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/** Shows the recommendations for the other readers: "4" boys, "5" girls. */
	public void setSex(String sex) {
		this.sex = sex;
		refresh();
	}

	public void refresh() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sex", sex);
		HttpRequest.requestWithParams(getActivity(), RECOMMEND_URL, params, new ResponseCallback(getActivity()) {
			@Override
			public void onResponseSuc(String response) {
				// Replies after detach, or with a code other than "200", keep the rows already
				// shown.
				if (isAdded() && "200".equals(CommonUtils.getJsonValue(response, "code"))) {
					showSections(CommonUtils.getJsonValue(response, "info"));
				}
			}
		});
	}

	private void showSections(String info) {
		rows.clear();
		rowTypes.clear();
		Gson gson = new Gson();
		try {
			JSONObject infoObject = new JSONObject(info);
			// A missing "top" is read as "[]", so no top row is added.
			List<BookShopBannerBean> top = gson.fromJson(infoObject.optString("top", "[]"), new TypeToken<List<BookShopBannerBean>>() {}.getType());
			if (top != null && !top.isEmpty()) {
				addRow(new RmTypeData2("", top), topType);
			}
			JSONArray sections = infoObject.optJSONArray("sections");
			for (int i = 0; sections != null && i < sections.length(); i++) {
				JSONObject section = sections.getJSONObject(i);
				String title = section.optString("title");
				List<VisitBookModel> books = gson.fromJson(section.optString("books", "[]"), new TypeToken<List<VisitBookModel>>() {}.getType());
				// A section without books adds nothing, not even its title row.
				if (books == null || books.isEmpty()) {
					continue;
				}
				addRow(new RmTypeData1(title, section.optString("icon"), section.optBoolean("more")), titleType);
				String style = section.optString("style");
				// The style picks the layout: "3" gives one ranked row per book, numbered from 1;
				// "4" gives one card row per book; "10" gives one row holding all covers; any
				// other value gives one big-cover row. A style "3" section with three books makes
				// a title row and rows ranked 1, 2 and 3.
				if ("3".equals(style)) {
					for (int rank = 0; rank < books.size(); rank++) {
						addRow(new RmRankBookData(title, books.get(rank), rank + 1), rankType);
					}
				} else if ("4".equals(style)) {
					for (VisitBookModel book : books) {
						addRow(new RmBookCardData(title, book), cardType);
					}
				} else if ("10".equals(style)) {
					addRow(new RmTypeData(title, books), coversType);
				} else {
					addRow(new RmTypeData(title, books), bigCoverType);
				}
				// Sections flagged "change" also get a closing row of the change type after their
				// books, and their title is recorded with TitleCheckUtils.
				if (section.optBoolean("change")) {
					TitleCheckUtils.addChangeTitle(title);
					addRow(new RmTypeData1(title, null, false), changeType);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, so the sections read before the error are still shown.
		adapter.notifyDataSetChanged();
	}

	private void addRow(IndexTopicBean row, RmListBasicType type) {
		rows.add(row);
		rowTypes.add(type);
	}

	/** A tapped entry or cover of this page: opens the comic, the subject or the keyword list it names. */
	public void onEventMainThread(EventMessage message) {
		// Every EventMessage on the bus reaches here. Only messages addressed to this class by its
		// simple name are handled, and none are handled once the fragment is detached.
		if (!RecommendFragment.class.getSimpleName().equals(message.receiver) || getActivity() == null) {
			return;
		}
		BookShopBannerBean bean = JsonUtils.fromJson(message.data, BookShopBannerBean.class);
		if (bean == null || TextUtils.isEmpty(bean.targetargument)) {
			return;
		}
		Intent intent;
		// A targetmethod of "2" or "3" opens the search results with type "1" or "2" respectively,
		// passing the argument as the keyword along with the title. Any other method opens the
		// comic detail with the argument as its bigBookId.
		if ("2".equals(bean.targetmethod) || "3".equals(bean.targetmethod)) {
			intent = new Intent(getActivity(), ResultSearchActivity.class);
			intent.putExtra("type", "2".equals(bean.targetmethod) ? "1" : "2");
			intent.putExtra("keyword", bean.targetargument);
			intent.putExtra("tittle", bean.title);
		} else {
			intent = new Intent(getActivity(), BookDetailActivity.class);
			intent.putExtra("bigBookId", bean.targetargument);
		}
		startActivity(intent);
	}

	/** Covers carry their target as a BookShopBannerBean tag; a tap on one is sent to this page. */
	private void bindCoverClicks(View view) {
		// Only views tagged with a BookShopBannerBean get a listener. The tag is checked again and
		// read at click time, so the post carries whatever bean the view holds at that moment.
		if (view.getTag() instanceof BookShopBannerBean) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() instanceof BookShopBannerBean) {
						EventBus.getDefault().post(new EventMessage(RecommendFragment.class.getSimpleName(), JsonUtils.toJson(v.getTag())));
					}
				}
			});
		}
		// Walks the whole row's view tree but does not go into a nested RecyclerView.
		if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				bindCoverClicks(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private class RecommendAdapter extends RecyclerView.Adapter<BaseViewHolder> {
		private final HashMap<Integer, RmListBasicType> typesByCode = new HashMap<Integer, RmListBasicType>();

		@Override
		@SuppressWarnings("unchecked")
		public int getItemViewType(int position) {
			// The code comes from the row's type and is remembered so that onCreateViewHolder,
			// which gets only the code, can find the type that builds that holder. RecyclerView
			// asks for a position's view type before creating its holder, so the code is in the
			// map by then; if two types give the same code, the last one asked wins.
			int code = rowTypes.get(position).getType(rows.get(position));
			typesByCode.put(code, rowTypes.get(position));
			return code;
		}

		@Override
		public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return typesByCode.get(viewType).buildHolder(parent);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onBindViewHolder(BaseViewHolder holder, int position) {
			rowTypes.get(position).bindDataToHolder(holder, rows.get(position), position);
			// Run on every bind, so the tagged covers of a reused view are hooked again after each
			// new bind.
			bindCoverClicks(holder.itemView);
		}

		@Override
		public int getItemCount() {
			return rows.size();
		}
	}
}
