/*
 * Shows novel search results for the keyword held by the host ResultSearchNewActivity. It loads
 * more pages as the list is scrolled to its end, and shows a grid of recommended novels when the
 * first page comes back empty. startSearch fetches one page through GlobalStoryApi, and its
 * callbacks append the parsed items to the header/footer adapter. The scroll listener advances
 * searchPageIndex, and againSearch restarts paging when the activity's keyword has changed. The
 * scroll listener and the callbacks share isLoading, isEnd and searchPageIndex, and initView must
 * run before any search so the views and adapter exist.
 */
package com.android.comicsisland.bean.story;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ResultSearchNewActivity;
import com.android.comicsisland.activity.TabNovelActivity;
import com.android.comicsisland.activity.story.StoryDetailActivity;
import com.android.comicsisland.adapter.story.EmptyResultAdapter;
import com.android.comicsisland.adapter.story.SearchResultItem;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.BookDetailExposure;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.fragment.CommentFragment;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.net.ResponseCallback2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.quadelia.hfrecyleviewlib.GridSpaceItemDecoration;
import com.quadelia.hfrecyleviewlib.HeaderFooterRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.ListItem;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ResultSearchStoryFragment2 extends CommentFragment implements View.OnClickListener, BaseViewHolder.OnItemClickListener {
    public static String TAG = ResultSearchStoryFragment2.class.getCanonicalName();
    private RecyclerView mStoryResultRecyclerView;
    /**
     * Item type values checked in OnItemClick: type1 items carry an ExactBean and type2 items
     * carry a BlurBean.
     */
    public static final int type1 = 100;
    public static final int type2 = 101;
    /**
     * Set once a page comes back short, and cleared only by againSearch; while it is true the
     * scroll listener requests no more pages and the footer is shown.
     */
    private boolean isEnd = false;
    /**
     * True from the moment a request is sent until its callback for the current keyword runs, so
     * an idle scroll cannot start a second request for the same page.
     */
    private boolean isLoading = false;
    /**
     * Last visible adapter position, updated on every scroll and compared to the last item when
     * scrolling stops.
     */
    private int lastItem = 0;
    private HeaderFooterRecyclerAdapter adapter;

    /**
     * 1-based page number for the search API; raised by the scroll listener and lowered again when
     * that page's request fails.
     */
    private int searchPageIndex = 1;
    private int searchPageSize = 20;
    private String searchKeyword;

    private List<HotStoryBean> hotStoryBean;
    private List<ListItem> mListDatas;

    private ResultSearchNewActivity activity;
    private boolean isVisibleToUser;

    private View footer;

    private View mEmptyResultLayout;
    private TextView mEmptyResultTip;
    private TextView mEmptyResultTip2;


    private RecyclerView mEmptyResultRecyclerview;
    private EmptyResultAdapter emptyAdapter;
    private List<StoryFilterListBean> mList;
    /**
     * Paging values for the recommendation request; specialid picks which special list the
     * recommendations come from.
     */
    private int type = 1;
    private int pageno = 1;
    private int pagesize = 10;
    private int specialid = 890;
    private DatabaseHelper storyDbHelper;

    public ResultSearchStoryFragment2() {
    }

    @Override
    public void onAttach(Activity activity) {
        // Host must be a ResultSearchNewActivity, because the keyword is read from its field; any
        // other host throws ClassCastException here.
        this.activity = (ResultSearchNewActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result_story2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The database helper is opened before initView and initData, and initView runs before
        // initData because the search callbacks touch the recycler views and adapter.
        storyDbHelper = DatabaseHelper.getInstance(getActivity());
        storyDbHelper.open();
        initView();
        initData();
    }

    private void initData() {
        searchKeyword = activity.keyword;
        if (!TextUtils.isEmpty(searchKeyword)) {
            startSearch(searchKeyword);
        }
        // Recommendations are requested even when there is no keyword, so the empty-result grid
        // already has data if the search finds nothing.
        getRecommandStory();
    }

    private void initView() {
        mStoryResultRecyclerView = (RecyclerView) getView().findViewById(R.id.search_result_rv_story);
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view_shelf, null);
        footer.findViewById(R.id.rootView).setBackgroundColor(getResources().getColor(com.peltario.comic.bubble.R.color.white));
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(OrientationHelper.VERTICAL);
        mStoryResultRecyclerView.setLayoutManager(manager);
        mStoryResultRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is only created when it is still null, so its items and click listener
        // outlive a view rebuild.
        if (adapter == null) {
            adapter = new HeaderFooterRecyclerAdapter();
            adapter.setItemClickListener(this);
        }
        mStoryResultRecyclerView.setAdapter(adapter);
        mStoryResultRecyclerView.addOnScrollListener(recyScrollListener);
        adapter.addFooterView(footer);
        // The footer starts hidden and is shown only once isEnd is set.
        adapter.getFooterView().setVisibility(View.GONE);


        mEmptyResultLayout = getView().findViewById(R.id.include_search_result_none);
        mEmptyResultRecyclerview = (RecyclerView) mEmptyResultLayout.findViewById(R.id.none_search_result_rv);
        mEmptyResultTip = (TextView) mEmptyResultLayout.findViewById(R.id.none_search_result_tip);
        mEmptyResultTip2 = (TextView) mEmptyResultLayout.findViewById(R.id.none_search_result_tip2);
        // Three-column grid for recommended novels; nested scrolling is turned off so it scrolls
        // with the surrounding empty-result layout.
        GridLayoutManager manager1 = new GridLayoutManager(getActivity(), 3);
        mEmptyResultRecyclerview.setLayoutManager(manager1);
        mEmptyResultRecyclerview.addItemDecoration(new GridSpaceItemDecoration(20, 0));
        mEmptyResultRecyclerview.setItemAnimator(new DefaultItemAnimator());
        mEmptyResultRecyclerview.setNestedScrollingEnabled(false);
        emptyAdapter = new EmptyResultAdapter(R.layout.item_rv_search_none_story_result);
        mEmptyResultRecyclerview.setAdapter(emptyAdapter);
        emptyAdapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int adapterPosition) {
                // mList is only filled after the recommendation request succeeds, so clicks before
                // that do nothing.
                if (mList != null) {
                    Intent intent_story_detail = new Intent(getActivity(), StoryDetailActivity.class);
                    intent_story_detail.putExtra(StoryDetailActivity.STORY_ID_EXTRA, String.valueOf(mList.get(adapterPosition).novelid));
                    startActivity(intent_story_detail);
                }

            }
        });
        mEmptyResultTip2.setOnClickListener(this);

    }

    /**
     * Requests page searchPageIndex of up to searchPageSize (20) results for the keyword. An empty
     * keyword only shows a toast and sends nothing.
     */
    public void startSearch(final String searchKeyword) {

        if (TextUtils.isEmpty(searchKeyword)) {
            //没有输入搜索查询条件
            ToastUtils.show(getActivity(), getResources().getString(R.string.input_search));
        } else {
            isLoading = true;
            GlobalStoryApi.instance().init(getActivity()).getService()
                    .getSearchBookResult(searchKeyword, searchPageIndex, searchPageSize, new StoryRemoteCallBack<SearchStoryResultBean>() {

                        @Override
                        public void onError(StoryRemoteResult.Error error) {
                            // Drops the reply if the fragment's keyword has changed since the
                            // request was sent, so old results never mix into a new search.
                            if (!TextUtils.equals(searchKeyword, ResultSearchStoryFragment2.this.searchKeyword)) {
                                return;
                            }
                            isLoading = false;
                            // When a later page fails, the index is stepped back so the next
                            // scroll to the bottom asks for the same page again. A failure on page
                            // 1 shows a network toast, but only while attached to an activity.
                            if (searchPageIndex > 1) {
                                searchPageIndex--;
                            } else if (getActivity() != null) {
                                ToastUtils.show(getActivity(), getResources().getString(R.string.net_error));
                            }
                        }


                        @Override
                        public void onSuccess(SearchStoryResultBean list) {
                            if (!TextUtils.equals(searchKeyword, ResultSearchStoryFragment2.this.searchKeyword)) {
                                return;
                            }
                            isLoading = false;
                            try {
                                mListDatas = StoryResultParseBean.parserData(list);

                                // The end is reached when the fuzzy list is shorter than a full
                                // page and there is at most one exact match. For example, 12 blur
                                // items and 1 exact item sets isEnd, while 20 blur items does not.
                                if (list.data.blur.size() < searchPageSize && list.data.exact.size() <= 1) {
                                    isEnd = true;
                                }
                                if (mListDatas != null && mListDatas.size() != 0) {
                                    // The search is only reported here when the fragment is
                                    // visible to the user; the empty first-page branch below
                                    // reports it regardless.
                                    if (isVisibleToUser) {
                                        EventReporter.reportSearch(getActivity(), "", null, searchKeyword, "", "");
                                    }
                                    mStoryResultRecyclerView.setVisibility(View.VISIBLE);
                                    mEmptyResultLayout.setVisibility(View.GONE);
                                    // Pages are appended to the items already shown; the adapter
                                    // is cleared only by againSearch.
                                    adapter.addAll(mListDatas);
                                    if (isEnd) {
                                        adapter.getFooterView().setVisibility(View.VISIBLE);
                                    } else {
                                        adapter.getFooterView().setVisibility(View.GONE);

                                    }

                                } else if (searchPageIndex == 1) {
                                    EventReporter.reportSearch(getActivity(), "", null, searchKeyword, "", "");
                                    noneSearchStory();

                                } else if (isEnd) {
                                    adapter.getFooterView().setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {

                            }

                        }

                    });

        }
    }

    /**
     * Hides the result list and shows the empty-result layout with its two styled tips.
     */
    private void noneSearchStory() {
        mStoryResultRecyclerView.setVisibility(View.GONE);
        mEmptyResultLayout.setVisibility(View.VISIBLE);
        if (getView() != null && getView().findViewById(R.id.empty_view) != null) {
            getView().findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder("囧，岛娘没有找到"
                + "\"" + searchKeyword + "\"");
        SpannableStringBuilder builder1 = new SpannableStringBuilder("点击小说快去讨论吧");
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.c9));
        ForegroundColorSpan redSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.c9));
        ForegroundColorSpan redSpan3 = new ForegroundColorSpan(getResources().getColor(R.color.c9));
        ForegroundColorSpan redSpan4 = new ForegroundColorSpan(getResources().getColor(R.color.c5));
        ForegroundColorSpan redSpan5 = new ForegroundColorSpan(getResources().getColor(R.color.c9));
        ForegroundColorSpan redSpan6 = new ForegroundColorSpan(getResources().getColor(R.color.c9));
        // The first 9 characters are the 8-character lead text plus the opening quote, so the
        // keyword spans 9 to 9 + length and the closing quote takes one more. For example, a
        // 3-character keyword covers 9–12 and the quote 12–13.
        builder.setSpan(redSpan, 0, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(redSpan2, 9, 9 + searchKeyword.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(redSpan3, 9 + searchKeyword.length(),
                9 + searchKeyword.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder1.setSpan(redSpan5, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // In the 9-character second tip, only characters 2–3 get color c5; characters 0–1 and 4–8
        // use c9.
        builder1.setSpan(redSpan4, 2, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder1.setSpan(redSpan6, 4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEmptyResultTip.setText(builder);
        mEmptyResultTip2.setText(builder1);
    }


    private void getRecommandStory() {
        // Asks for pagesize - 1 (9) items of special list specialid. The reply is used only when
        // its "code" is "200", and its "info" JSON is parsed into mList.
        ApiClient.getSpecialList(getActivity(), specialid, pageno, pagesize - 1, new ResponseCallback2(getActivity()) {
            @Override
            public void onResponseSuc(String response) {
                if ((!TextUtils.isEmpty(response))) {
                    try {
                        if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
                            String str = CommonUtils.getJsonValue(response, "info");
                            if (!TextUtils.isEmpty(str)) {
                                Type type = new TypeToken<ArrayList<StoryFilterListBean>>() {
                                }.getType();
                                Gson gson = new Gson();
                                mList = gson.fromJson(str, type);
                                // The grid adapter is only given data when at least one item came
                                // back; failed or empty replies leave it as it was.
                                if (mList != null && mList.size() > 0) {
                                    emptyAdapter.setData(mList);
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onResponseFail(Throwable error, String content) {
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored so startSearch can decide whether to report a non-empty search.
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void firstResumeVisible() {
        // Both resume hooks call againSearch, which only searches again when the activity's
        // keyword differs from the one already shown.
        againSearch();
    }

    @Override
    public void resumeVisible() {
        againSearch();
    }

    @Override
    public void pauseVisible() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates the fragment with the given bundle set as its arguments.
     */
    public static Fragment getIns(Bundle bundle) {
        ResultSearchStoryFragment2 fragment = new ResultSearchStoryFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 滚动监听
     */
    RecyclerView.OnScrollListener recyScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = mStoryResultRecyclerView.getLayoutManager();
            // Assumes the LinearLayoutManager set in initView; any other layout manager would make
            // this cast fail.
            lastItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // State 0 is RecyclerView's idle state, so the next page is asked for only after
            // scrolling stops at the last adapter item while more pages remain and no request is
            // running.
            if (newState == 0) {
                int p = adapter.getItemCount() - 1;
                if (lastItem == p && !isEnd && !isLoading) {
                    //滚动到底部时加载下一页
                    searchPageIndex++;
                    startSearch(searchKeyword);

                }

            }

        }
    };

    /**
     * item点击事件
     */
    @Override
    public void OnItemClick(View v, int adapterPosition) {
        KeyboardUtils.hideKeyboard(getActivity());
        // The clicked position is turned into an item index through getRealPosition before the
        // lookup. The exposure record below still receives the raw adapterPosition.
        SearchResultItem resultItem = (SearchResultItem) adapter.getItem(adapter.getRealPosition(adapterPosition));
        if (resultItem != null) {
            MobclickAgent.onEvent(getActivity(), "", "搜索结果跳小说详情");
            // Only the two result types open the detail page; items of any other type are ignored
            // after the analytics event.
            switch (resultItem.getType()) {
                case type1:
                    SearchStoryResultBean.DataBean.ExactBean exactBean = (SearchStoryResultBean.DataBean.ExactBean) resultItem.getData();
                    BookDetailExposure exactData = new BookDetailExposure(String.valueOf(exactBean.bid), "", adapterPosition);
                    exactData.setSearchKeyWord(searchKeyword);
                    StoryDetailActivity.start(v.getContext(), exactData);
                    break;
                case type2:
                    SearchStoryResultBean.DataBean.BlurBean blurBean = (SearchStoryResultBean.DataBean.BlurBean) resultItem.getData();
                    BookDetailExposure blurData = new BookDetailExposure(String.valueOf(blurBean.bid), "", adapterPosition);
                    blurData.setSearchKeyWord(searchKeyword);
                    StoryDetailActivity.start(v.getContext(), blurData);
                    break;
            }
        }
    }

    /**
     * 判断是否需要重新搜索
     */
    private void againSearch() {
        // Runs again only when the activity's keyword has changed. It resets the page to 1, clears
        // the old items and clears isEnd, so paging starts fresh for the new keyword.
        if (activity != null && !TextUtils.equals(activity.keyword, searchKeyword)) {
            searchKeyword = activity.keyword;
            searchPageIndex = 1;
            adapter.clear();
            isEnd = false;
            startSearch(searchKeyword);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 asks for a fresh search, which againSearch still skips if the keyword
        // is unchanged.
        if (resultCode == 1) {
            //清空数据重进
            againSearch();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.none_search_result_tip2:
                // The second empty-result tip opens TabNovelActivity.
                startActivity(new Intent(getActivity(), TabNovelActivity.class));
                break;
        }
    }


}
