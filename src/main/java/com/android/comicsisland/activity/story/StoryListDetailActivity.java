/*
 * Lists the books of one story category page by page, sorted by popularity or by recency. onCreate
 * wires the views, then initAdapter reads the category id from the launching intent.
 * loadCategoryInfo fetches the category to set the title, and then calls loadBooks for the first
 * page. Each page is appended to the adapter, and scrolling to the end while more data may exist
 * raises currentPage and requests the next page. Switching sort order resets the list, paging
 * state and scroll position, and replies or failures for the previous order are ignored.
 */
package com.android.comicsisland.activity.story;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.story.StoryBookAdapter;
import com.android.comicsisland.bean.story.CateGoryBookBean;
import com.android.comicsisland.bean.story.StoryCategoryAsBean;
import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.utils.NetworkSettingUtil;
import com.peltario.comic.compoents.widget.MultiStateView;
import com.quadelia.hfrecyleviewlib.listener.OnItemClickListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class StoryListDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which StoryListActivity passes the category's cv value; this screen
     * reads it as a String.
     */
    public static String CATEGORY_EXTRA_KEY = "cv";

    private ImageView backIcon;
    private RecyclerView recyclerView;
    private StoryBookAdapter bookAdapter;

    private TextView titleText;
    private MultiStateView stateView;
    private View footerView;

    /**
     * Page length sent to the service, and also the threshold that decides whether a page was the
     * last one.
     */
    private int pageSize = 20;
    /**
     * One-based page index. The scroll listener advances it, and a sort change resets it to 1.
     */
    private int currentPage = 1;
    private String categoryId;
    /**
     * Set once a non-empty page shorter than pageSize arrives. It stops the scroll listener from
     * requesting further pages until a sort change clears it.
     */
    private boolean noMoreData = false;
    private int lastVisiblePosition = 0;
    /**
     * Sort code sent with each request. It starts at 1, matching the hottest label, which is
     * highlighted at start.
     */
    private int sortOrder = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_list_detail);
        initViews();
        initAdapter();
        // Order matters: initAdapter sets categoryId and bookAdapter, which loadCategoryInfo and
        // loadBooks rely on.
        loadCategoryInfo();
    }

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.story_list_back);
        recyclerView = (RecyclerView) findViewById(R.id.story_list_detail_recy);
        titleText = (TextView) findViewById(R.id.list_detail_title);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        stateView = (MultiStateView) findViewById(R.id.story_list_detail_stateView);

        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf, null);
        footerView.findViewById(R.id.rootView).setBackgroundColor(this.getResources().getColor(R.color.white));

        final TextView newestView = (TextView) findViewById(R.id.tv_newest);
        final TextView hottestView = (TextView) findViewById(R.id.tv_hottest);
        // The initial colours mark the hottest option as active, in agreement with sortOrder 1.
        hottestView.setTextColor(getResources().getColor(R.color.gray_333333));
        newestView.setTextColor(getResources().getColor(R.color.gray_999999));
        //最新
        newestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Each sort click resets all paging state before loading, so page 1 of the new
                // order fills an empty list. Clicking the option that is already active also
                // reloads from scratch.
                newestView.setTextColor(getResources().getColor(R.color.gray_333333));
                hottestView.setTextColor(getResources().getColor(R.color.gray_999999));
                sortOrder = 0;//0：最新，1：人气
                bookAdapter.clearData();
                noMoreData = false;
                lastVisiblePosition = 0;
                currentPage = 1;
                loadBooks();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        //人气
        hottestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                hottestView.setTextColor(getResources().getColor(R.color.gray_333333));
                newestView.setTextColor(getResources().getColor(R.color.gray_999999));
                sortOrder = 1;
                bookAdapter.clearData();
                noMoreData = false;
                lastVisiblePosition = 0;
                currentPage = 1;
                loadBooks();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void initAdapter() {
        categoryId = getIntent().getStringExtra(CATEGORY_EXTRA_KEY);
        bookAdapter = new StoryBookAdapter(R.layout.story_list_detail_item);
        bookAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void OnItemClick(View parent, int position) {
                // Converts the clicked adapter position with getDataPosition, then passes the
                // book's bid as a String to the detail screen.
                String bookId = String.valueOf(
                        bookAdapter.getItem(bookAdapter.getDataPosition(position)).bid);

                Intent intent = new Intent(StoryListDetailActivity.this, StoryDetailActivity.class);
                intent.putExtra(StoryDetailActivity.STORY_ID_EXTRA, bookId);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(bookAdapter);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The footer is attached hidden; each page load then sets its visibility.
        bookAdapter.addFooterView(footerView);
        bookAdapter.getFooterView().setVisibility(View.GONE);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void loadCategoryInfo() {
        GlobalStoryApi.instance().init(this).getService().getBookCategory(categoryId, new StoryRemoteCallBack() {
            @Override
            public void onSuccess(Object result) {
                StoryCategoryAsBean category = (StoryCategoryAsBean) result;
                updateBookInfo(category);
            }

            // A null category only skips the title; books are still requested.
            public void updateBookInfo(StoryCategoryAsBean category) {
                if (category != null) {
                    titleText.setText(category.cn);
                }
                loadBooks();
            }

            @Override
            public void onError(StoryRemoteResult.Error error) {
                showErrorState();
            }
        });
    }

    private void loadBooks() {
        // Order and page are captured at call time, so the callbacks can tell whether state has
        // moved on since the request was sent.
        final int requestOrder = sortOrder;
        final int requestPage = currentPage;
        GlobalStoryApi.instance().init(this).getService().getBooksByCategory(categoryId, sortOrder, currentPage, pageSize, new StoryRemoteCallBack() {
            @Override
            public void onSuccess(Object result) {
                // A reply for an order the user has since switched away from is dropped, so its
                // books never mix into the new list.
                if (requestOrder != sortOrder) return;
                CateGoryBookBean bookBean = (CateGoryBookBean) result;
                updateBooks(bookBean);
            }

            public void updateBooks(CateGoryBookBean bookBean) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                List<StoryCategoryBookBean> books = bookBean.data;
                // Example with pageSize 20: a page of 20 books is appended and hides the footer. A
                // page of 12 is appended, sets noMoreData and shows the footer. An empty or null
                // page shows the footer without changing noMoreData.
                if (books != null && !books.isEmpty()) {
                    if(books.size() < pageSize) noMoreData = true;
                    bookAdapter.addData(books);
                }
                if (books == null || books.size() == 0 || books.size() < pageSize) {
                    bookAdapter.getFooterView().setVisibility(View.VISIBLE);
                } else {
                    bookAdapter.getFooterView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(StoryRemoteResult.Error error) {
                if (requestOrder != sortOrder) return;
                // Rolls back a failed later page, so the next scroll to the end asks for the same
                // page again. Example: scrolling raises currentPage to 3, page 3 fails, and
                // currentPage returns to 2, so the next request is again for page 3. The rollback
                // is skipped if currentPage has already moved away from the failed page.
                if (requestPage > 1 && currentPage == requestPage) currentPage = requestPage - 1;
                showErrorState();
            }
        });
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = StoryListDetailActivity.this.recyclerView.getLayoutManager();
            // Reads the last visible position from the layout manager installed in initAdapter.
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // The next page is requested only when scrolling settles on the last adapter index
                // and noMoreData is still false. currentPage is raised before the call because
                // loadBooks reads it.
                int totalItemCount = bookAdapter.getItemCount() - 1;
                if (lastVisiblePosition == totalItemCount && !noMoreData) {
                    currentPage += 1;
                    loadBooks();
                }
            }
        }
    };

    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Retry restarts from the category lookup, which then loads books with the current
            // sort order and page.
            loadCategoryInfo();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    View.OnClickListener checkConnectedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            NetworkSettingUtil.openNetworkSettings(StoryListDetailActivity.this);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    public void showErrorState() {
        // Shows the error view only when no books are loaded. A failed later page leaves the
        // existing rows visible, with paging rolled back by loadBooks.
        if (recyclerView != null && bookAdapter.getDataCount() == 0) {
            stateView.setViewState(MultiStateView.ViewState.ERROR);
            stateView.findViewById(R.id.repeat).setOnClickListener(retryClickListener);
            stateView.findViewById(R.id.checkConnected).setOnClickListener(checkConnectedClickListener);
        }
    }
}
