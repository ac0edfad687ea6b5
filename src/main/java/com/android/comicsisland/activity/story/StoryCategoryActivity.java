/*
 * Shows story categories in a left list and the books of the selected category in a right list
 * that pages 20 at a time. loadCategories fetches the categories, makes the first one current and
 * starts loadBooks. Tapping another category clears the right list, resets the paging state and
 * loads again. Each book reply is checked against the category that was current when it was
 * requested, so late replies for a previous category are dropped. Scrolling the right list to its
 * last item requests more until an empty page or the reported total ends paging, and then a footer
 * is shown.
 */
package com.android.comicsisland.activity.story;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.CategoryLeftAdapter;
import com.android.comicsisland.adapter.story.BookRightAdapter;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.BookDetailExposure;
import com.android.comicsisland.bean.CategoryLeftBean;
import com.android.comicsisland.bean.story.CateGoryBookBean;
import com.android.comicsisland.bean.story.StoryCategoryAsBean;
import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.NetworkSettingUtil;
import com.android.comicsisland.utils.ToastUtils;
import com.peltario.comic.compoents.widget.MultiStateView;
import com.quadelia.hfrecyleviewlib.BasicRecyViewHolder;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the back button.
 */
@NBSInstrumented
public class StoryCategoryActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Starts empty so the equality check in the left-list click works before any category arrives;
     * set to the first category once categories load.
     */
    private String categoryId = "";
    private String categoryName;
    private ImageView backButton;
    private MultiStateView stateView;
    private View footerView;
    private RecyclerView leftRecyclerView;
    private CategoryLeftAdapter leftAdapter;

    private RecyclerView rightRecyclerView;
    private BookRightAdapter rightAdapter;
    /**
     * Passed as the start position of the next request: 1 for a fresh category, otherwise the
     * number of loaded books plus one.
     */
    private int page = 1;
    private boolean noMoreData = false;
    /**
     * Last right-list position on screen, updated on every scroll.
     */
    private int lastVisiblePosition = 0;
    /**
     * Set while a book request is outstanding, which blocks scroll-triggered loads.
     */
    private boolean loadingBooks = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, or the no-title feature does not
        // take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_story_category);
        // Initialises the story API with this context before loadCategories or loadBooks call
        // getService.
        GlobalStoryApi.instance().init(this);
        initViews();
        loadCategories();
    }


    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf, null);
        footerView.findViewById(R.id.rootView).setBackgroundColor(Color.parseColor(""));
        stateView = (MultiStateView) findViewById(R.id.recycle_stateview);

        leftRecyclerView = (RecyclerView) findViewById(R.id.left_recyclerview);
        leftAdapter = new CategoryLeftAdapter(R.layout.category_left_item);
        leftAdapter.setOnItemClickListener(new BasicRecyViewHolder.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // Taps on the current category do nothing; ids are compared as strings.
                if (!categoryId.equals(leftAdapter.getData(position).id + "")) {
                    for (int i = 0; i < leftAdapter.getDataCount(); i++) {
                        leftAdapter.getData(i).selected = "";
                    }
                    leftAdapter.getData(position).selected = "";
                    leftAdapter.notifyDataSetChanged();
                    // Clears the old books and resets paging before loading, so the new category
                    // starts at position 1 and scrolling can trigger loads again.
                    rightAdapter.clear();
                    page = 1;
                    categoryId = leftAdapter.getData(position).id;
                    categoryName = leftAdapter.getData(position).name;
                    noMoreData = false;
                    lastVisiblePosition = 0;
                    loadBooks();
                    // Jumps back to the top of the emptied list.
                    rightRecyclerView.scrollToPosition(0);
                    EventReporter.report(StoryCategoryActivity.this, "", null, leftAdapter.getData(position).name);
                }

            }
        });
        leftRecyclerView.setAdapter(leftAdapter);
        LinearLayoutManager leftLayoutManager = new LinearLayoutManager(this);
        leftRecyclerView.setLayoutManager(leftLayoutManager);

        rightRecyclerView = (RecyclerView) findViewById(R.id.right_recyclerview);
        rightAdapter = new BookRightAdapter(R.layout.story_category_right_item, this);
        // The footer marks the end of data; it starts hidden and loadBooks shows it.
        rightAdapter.addFooterView(footerView);
        rightAdapter.getFooterView().setVisibility(View.GONE);
        rightAdapter.setOnItemClickListener(new BasicRecyViewHolder.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // The tapped position is mapped through getDataPosition before the book is looked
                // up; the unmapped position is the one sent with the exposure.
                int itemPosition = rightAdapter.getDataPosition(position);
                if (rightAdapter.getData(itemPosition) != null) {
                    String bid = String.valueOf(rightAdapter.getData(itemPosition).bid);
                    // The origin is the category name when known, otherwise empty.
                    String origin = "";
                    if (categoryName != null) {
                        origin += (categoryName + "");
                    }
                    BookDetailExposure detailExposure = new BookDetailExposure(
                            bid, origin, position);
                    StoryDetailActivity.start(view.getContext(), detailExposure);
                }
            }
        });
        rightRecyclerView.setAdapter(rightAdapter);
        // The scroll listener casts this manager to LinearLayoutManager to read the last visible
        // position.
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        rightRecyclerView.setLayoutManager(layoutManager);
        rightRecyclerView.addOnScrollListener(scrollListener);
        rightRecyclerView.setItemAnimator(new DefaultItemAnimator());
        rightRecyclerView.addOnScrollListener(scrollListener);
    }

    private void loadCategories() {
        // A request is not repeated while the loading state is showing. With no network, a toast
        // is shown and the error state is offered if no books are listed.
        if (!stateView.isLoading() && CommonUtils.isNetworkAvailable(this)) {
            stateView.setViewState(MultiStateView.ViewState.LOADING);
            GlobalStoryApi.instance().getService()
                    .getGroupCategory("", null, new StoryRemoteCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            onCategoriesReceived((List<StoryCategoryAsBean>) result);
                        }

                        @Override
                        public void onError(StoryRemoteResult.Error error) {
                            showRetryButtons();
                        }

                        public void onCategoriesReceived(
                                List<StoryCategoryAsBean> result) {
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                            List<CategoryLeftBean> leftAdapterData = new ArrayList<CategoryLeftBean>();
                            for (int i = 0; i < result.size(); i++) {
                                StoryCategoryAsBean asBean = result.get(i);
                                // The first category becomes current and is built with the
                                // three-argument constructor; the rest use the two-argument one.
                                if (i == 0) {
                                    categoryId = asBean.cv;
                                    categoryName = asBean.cn;
                                    leftAdapterData.add(new CategoryLeftBean(asBean.cv, asBean.cn, ""));//选中
                                } else {
                                    leftAdapterData.add(new CategoryLeftBean(asBean.cv, asBean.cn));
                                }
                            }
                            leftAdapter.setData(leftAdapterData);
                            // Books for the first category are requested only after the left list
                            // is filled.
                            loadBooks();
                            EventReporter.report(StoryCategoryActivity.this, "", null, leftAdapter.getData(0).name);
                        }
                    });
        } else {
            ToastUtils.showToast(this, getString(R.string.net_not_connect));
            showRetryButtons();
        }
    }

    private void loadBooks() {
        loadingBooks = true;
        // Captures this request's category; the callbacks compare it with the current one and
        // ignore replies for a category the user has since left.
        final String bookCategoryId = categoryId;
        GlobalStoryApi.instance().getService()
                .getBooksByCategory(categoryId, 1, page, 20,
                        new StoryRemoteCallBack() {

                            @Override
                            public void onSuccess(Object result) {
                                if (!bookCategoryId.equals(categoryId)) return;
                                onBooksReceived((CateGoryBookBean) result);
                            }

                            @Override
                            public void onError(StoryRemoteResult.Error error) {
                                // A stale error leaves loadingBooks alone, since the newer request
                                // set it and still owns it.
                                if (!bookCategoryId.equals(categoryId)) return;
                                loadingBooks = false;
                            }

                            public void onBooksReceived(CateGoryBookBean result) {
                                loadingBooks = false;
                                List<StoryCategoryBookBean> books = result.data;
                                int totalcount = result.totalcount;
                                if (books != null && !books.isEmpty()) {
                                    rightAdapter.addData(books);
                                }
                                // Paging ends on an empty page or when the loaded count reaches
                                // totalcount. For example, with totalcount 45 the pages bring 20,
                                // 20 and 5 books; after the third, 45 equals 45, so the footer
                                // appears and noMoreData is set.
                                if (books == null || books.size() == 0 || rightAdapter.getDataCount() == totalcount) {
                                    rightAdapter.getFooterView().setVisibility(View.VISIBLE);
                                    noMoreData = true;
                                } else {
                                    rightAdapter.getFooterView().setVisibility(View.GONE);
                                }
                            }
                        });
    }


    /**
     * Both listeners are attached to the error state's buttons by showRetryButtons.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadCategories();
        }
    };

    View.OnClickListener checkNetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetworkSettingUtil.openNetworkSettings(StoryCategoryActivity.this);
        }
    };

    public void showRetryButtons() {
        // The error state replaces the content only when no books are listed, so a failure after
        // books are shown keeps them visible.
        if (rightAdapter != null && rightAdapter.getDataCount() == 0) {
            stateView.setViewState(MultiStateView.ViewState.ERROR);
            stateView.findViewById(R.id.repeat).setOnClickListener(retryListener);
            stateView.findViewById(R.id.checkConnected).setOnClickListener(checkNetListener);
        }
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = rightRecyclerView.getLayoutManager();
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (!loadingBooks) {
                // Compares against the last adapter position, getItemCount minus one, so loading
                // starts only once the final item is on screen.
                int visibleItemCount = rightAdapter.getItemCount() - 1;
                if (lastVisiblePosition == visibleItemCount && !noMoreData) {
                    // The next request starts after the loaded books: with 20 loaded, page becomes
                    // 21.
                    page = rightAdapter.getDataCount() + 1;
                    loadBooks();
                }
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener; other ids are ignored.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

}
