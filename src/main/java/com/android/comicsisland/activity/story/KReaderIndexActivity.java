/*
 * Shows a story book's chapter list and returns the chapter the user taps to the caller as the
 * activity result. Loading runs in two stages: book info first (from the network, or else from the
 * locally collected copy), then chapters in blocks of up to 200 starting at the requested chapter.
 * Scrolling to the end appends the next block and pulling to refresh inserts the block before the
 * first shown chapter. A popup jumps to any 200-chapter range. The allPartsLoaded flag and the
 * footer progress bar's visibility are shared state that every load path reads and updates.
 */
package com.android.comicsisland.activity.story;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.story.StoryPartAdapter;
import com.android.comicsisland.adapter.story.RangeAdapter;
import com.android.comicsisland.bean.story.DataState;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryPayInfo;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.android.comicsisland.utils.DisplayUtils;
import com.android.comicsisland.utils.PrefUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.AppConfig;
import com.quadelia.hfrecyleviewlib.NestedRefreshLayout;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.quadelia.hfrecyleviewlib.ScrollEdgeListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.android.comicsisland.utils.FastClickUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to clicks on the back and range-directory buttons and to taps on chapter rows.
 */
@NBSInstrumented
public class KReaderIndexActivity extends AppCompatActivity implements View.OnClickListener, BaseViewHolder.OnItemClickListener {
    /**
     * Intent extra key under which the tapped chapter is returned with RESULT_OK.
     */
    public static final String partBeanKey = "partBean";
    private ImageView backButton;
    private TextView titleView;
    private TextView updateInfoView;
    private TextView partDirectorView;
    private TextView moreCategoryView;
    private ProgressBar progressBar;
    private NestedRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private StoryPartAdapter partAdapter;

    private PopupWindow partPopup;
    private RangeAdapter rangeAdapter;

    private DatabaseHelper dbHelper;

    private String bookId;
    private String volumeId;
    /**
     * Book info set by applyStoryInfo; non-top chapter loads and the range popup both read its
     * ibvo (total chapter count), so they require it set.
     */
    private StoryBean bookBean;
    /**
     * Locally collected copy of the book, or null if not collected; used as the info source when
     * the network is down or the info request fails.
     */
    private StoryBean collectBean;

    /**
     * Set once a loaded block shows the list has reached the book's last chapter. Reset whenever
     * loading restarts from chapter 1 or the list is replaced.
     */
    private boolean allPartsLoaded = false;

    /**
     * Sentinel passed to loadPartsByState meaning "continue after the last loaded chapter".
     */
    private final static int NO_OID = -1;
    /**
     * Chapter number the first REFRESH load starts at, taken from the "oid" extra.
     */
    private int startOid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kreader_index);
        // The database is opened before initViews because initViews reads collectBean from it.
        dbHelper = DatabaseHelper.getInstance(this);
        dbHelper.open();

        bookId = getIntent().getStringExtra("bid");
        volumeId = getIntent().getStringExtra("vid");
        // With no "oid" extra the list starts at chapter 1.
        startOid = getIntent().getIntExtra("oid", 1);

        initViews();
        startLoad(startOid);
    }

    public void initViews() {
        // This layout holds the loading spinner and status text, and is attached as the adapter's
        // header view.
        View footerView = LayoutInflater.from(this).inflate(R.layout.sort_list_footer_view, null);
        moreCategoryView = (TextView) footerView.findViewById(R.id.tvMoreCategory);
        progressBar = (ProgressBar) footerView.findViewById(R.id.progBar);

        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.title_activity_comic_chapterlist));

        updateInfoView = (TextView) findViewById(R.id.kReaderIndex_updateInfo);
        partDirectorView = (TextView) findViewById(R.id.kReaderIndex_partDirector);

        backButton.setOnClickListener(this);
        partDirectorView.setOnClickListener(this);

        refreshLayout = (NestedRefreshLayout) findViewById(R.id.kReaderIndex_refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.support_recyclerview);

        partAdapter = new StoryPartAdapter(R.layout.layout_kreader_index_part);
        partAdapter.setScreenWidth(DisplayUtils.getScreenWidth(this));
        // The header shifts adapter positions by one, which OnItemClick and the range scroll
        // account for.
        partAdapter.addHeaderView(footerView);

        partAdapter.setOnItemClickListener(this);

        recyclerView.setAdapter(partAdapter);
        recyclerView.addItemDecoration(new com.quadelia.hfrecyleviewlib.OrientationDividerItemDecoration(LinearLayoutManager.VERTICAL, Color.GRAY));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // scrollListener is a field initializer, so it already exists when this runs.
        recyclerView.addOnScrollListener(scrollListener);

        refreshLayout.setOnRefreshListener(new NestedRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh loads the chapters before the first shown one; offline, or when
                // chapter 1 is already first, it just stops the indicator.
                if (CommonUtils.isNetworkConnected(getApplicationContext())) {
                    int firstOid;
                    // An empty list counts as starting at chapter 1, so nothing is loaded.
                    if (partAdapter.getDataCount() == 0) {
                        firstOid = 1;
                    } else {
                        firstOid = partAdapter.getItem(0).getOid();
                    }
                    if (firstOid == 1) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        int startOid = firstOid;

                        loadPartsByState(bookId, startOid, DataState.INSERT_TOP);
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        // Read before startLoad runs so loadStoryInfo can fall back to it.
        collectBean = StoryCollectDbOperator.getStoryCollect(dbHelper, bookId);
        // Shows the dark overlay when the stored night-mode preference is on.
        findViewById(R.id.list_night_cover).setVisibility(PrefUtils.getBoolean(this, "story_day_night_mode", false) ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches book info only the first time; once bookBean is set, it reapplies that info, which
     * reloads the chapters from startOid.
     */
    public void startLoad(int startOid) {
        partAdapter.setVolumeId(volumeId);
        if (bookBean == null) {
            loadStoryInfo(bookId);
        } else {
            applyStoryInfo(bookBean);
        }
    }

    /**
     * Offline, or when the info request fails, it uses collectBean if present and otherwise only
     * shows a toast. An empty bookId does nothing.
     */
    public void loadStoryInfo(final String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            if (!CommonUtils.isNetworkConnected(getApplicationContext())) {
                if (collectBean != null) {
                    applyStoryInfo(collectBean);
                } else {
                    ToastUtils.show(this, getResources().getString(R.string.net_not_connect));
                }
            } else {
                GlobalStoryApi.instance().getService().asyncStoryInfo(bookId, new StoryRemoteCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        applyStoryInfo((StoryBean) object);
                    }

                    @Override
                    public void onError(StoryRemoteResult.Error error) {
                        if (collectBean != null) {
                            applyStoryInfo(collectBean);
                        } else {
                            ToastUtils.show(KReaderIndexActivity.this, getResources().getString(R.string.net_not_connect));
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the info, shows the total chapter count, and starts the chapter load with REFRESH. A
     * null bean is ignored.
     */
    public void applyStoryInfo(StoryBean storyBean) {
        if (storyBean != null) {
            bookBean = storyBean;
            partAdapter.setBookBean(storyBean);
            updateInfoView.setText(String.format(getResources().getString(R.string.totalCountChapter), String.valueOf(storyBean.ibvo)));
            loadParts(String.valueOf(storyBean.bid), startOid);
            // When the saved copy knows fewer chapters than the fresh info, the copy is updated
            // and written back under the current user id.
            if (collectBean != null && collectBean.ibvo < storyBean.ibvo) {
                collectBean.updateSelf(storyBean);
                GlobalStoryApi.instance().init(this).getLocalService().updateCollectStroy(AppConfig.userInfo.uid, collectBean);
            }
        }
    }

    public void loadParts(String bookId, int startOid) {
        loadPartsByState(bookId, startOid, DataState.REFRESH);
    }

    /**
     * Works out the chapter window [offset, offset + count) for the given state, then reads it
     * from the database when offline or requests it from the server when online.
     */
    public void loadPartsByState(String bookId, int startFrom, final DataState dataState) {
        if (!TextUtils.isEmpty(bookId)) {

            int startOid = startFrom;
            // For example, if the last loaded chapter is 400, an APPEND continues from 401.
            if (startOid == NO_OID) {
                if (dataState == DataState.REFRESH || partAdapter.getDataCount() == 0) {
                    startOid = 1;
                } else {
                    startOid = partAdapter.getItem(partAdapter.getDataCount() - 1).getOid() + 1;
                }
            }

            // A load from chapter 1 or a REFRESH starts over, so end-of-list detection must run again.
            if (startOid == 1 || dataState == DataState.REFRESH) {
                allPartsLoaded = false;
            }

            // Block size, which matches the range size in the directory popup and the short-block
            // test in showParts.
            int count = 200;

            boolean loadTop = false;
            // Every state other than APPEND and REFRESH, i.e. INSERT_TOP, loads the chapters
            // before startOid.
            if (dataState == DataState.APPEND || dataState == DataState.REFRESH) {
                loadTop = false;
            } else {
                loadTop = true;
            }
            if (loadTop) {
                // Load the chapters preceding startOid, at most 200 of them
                if (startOid <= 200) {
                    // For example, startOid 150 gives count 149 and start 1, i.e. chapters 1 to
                    // 149.
                    count = startOid - 1;
                    startOid -= count;
                } else {
                    // For example, startOid 450 becomes 250 and count stays 200, i.e. chapters 250
                    // to 449.
                    startOid -= 200;
                }
            } else {
                // Chapters left from startOid to the end, capped at 200. For example, ibvo 530 and
                // startOid 401 give 130.
                count = bookBean.ibvo - (startOid - 1);
                if (count >= 200) {
                    count = 200;
                }
            }

            int offset = startOid;


            // Offline, chapters come only from the local cache.
            if (!CommonUtils.isNetworkConnected(getApplicationContext())) {
                List<StoryPartBean> localChapterList = StoryCollectDbOperator.getStoryChaptersListByOID(dbHelper, bookId, offset, count);
                if (localChapterList != null && localChapterList.size() > 0) {
                    showParts(localChapterList, dataState);
                    // Once the end has been reached offline, the footer shows the no-network text
                    // instead of a spinner.
                    if (allPartsLoaded) {
                        hideLoading(R.string.net_not_connect);
                    }
                } else {
                    // Nothing cached: indicators are still reset so later scroll and refresh
                    // events keep working.
                    finishLoading(dataState);
                }
            } else {
                // The spinner is not re-shown after the end is reached or while it is already
                // visible.
                if (!allPartsLoaded && !isLoadingVisible()) {
                    showLoading(R.string.loading);
                }
                fetchVolumes(bookId, offset, count, dataState);
            }
        }
    }

    /**
     * Requests the chapter window. On success the list goes through fetchPayVolumes for logged-in
     * users, or is otherwise cached and shown directly. On failure only the indicators are reset.
     */
    public void fetchVolumes(final String bookId, final int startOid, final int count, final DataState dataState) {
        GlobalStoryApi.instance().getService().getBookVolumes(bookId, startOid, count, new StoryRemoteCallBack() {
            @Override
            public void onSuccess(Object object) {
                showVolumes((List<StoryPartBean>) object);
            }

            @Override
            public void onError(StoryRemoteResult.Error error) {
                finishLoading(dataState);
            }

            public void showVolumes(List<StoryPartBean> subParts) {
                // Paid-chapter marks are only looked up when a user id exists.
                if (!TextUtils.isEmpty(AppConfig.userInfo.uid) && !TextUtils.isEmpty(bookId)) {
                    fetchPayVolumes(bookId, startOid, count, dataState, subParts);
                } else {
                    StoryCollectDbOperator.insertStoryChapters(dbHelper, subParts, true);
                    showParts(subParts, dataState);
                }
            }
        });
    }

    /**
     * Marks the chapters the user has paid for in subParts, caches the list and shows it. If the
     * paid lookup fails, cached chapters for the same window are preferred over the unmarked
     * remote list.
     */
    public void fetchPayVolumes(final String bookId, final int startOid, final int count, final DataState dataState, final List<StoryPartBean> subParts) {
        GlobalStoryApi.instance().getService().getPayBookVolumes(bookId, startOid, count, new StoryRemoteCallBack() {
            @Override
            public void onSuccess(Object object) {
                showPayVolumes((StoryPayInfo) object);
            }

            @Override
            public void onError(StoryRemoteResult.Error error) {
                // Cached rows may already carry paid marks from an earlier successful lookup.
                List<StoryPartBean> localParts = StoryCollectDbOperator.getStoryChaptersListByOID(dbHelper, bookId, startOid, count);
                if (localParts == null || localParts.size() == 0) {
                    StoryCollectDbOperator.insertStoryChapters(dbHelper, subParts, true);
                    showParts(subParts, dataState);
                } else {
                    showParts(localParts, dataState);
                }
            }

            // Assumes subParts is contiguous from startOid, so a chapter id maps straight to a
            // list index.
            public void showPayVolumes(StoryPayInfo payInfo) {
                if (subParts != null && payInfo != null && payInfo.getChapters() != null
                        && payInfo.getChapters().length > 0) {
                    int payChapters[] = payInfo.getChapters();
                    int listLength = subParts.size();
                    int targetIndex;
                    StoryPartBean target;
                    for (int payChapterId : payChapters) {
                        // For example, startOid 201 and paid chapter 205 give index 4.
                        targetIndex = payChapterId - startOid;
                        if (targetIndex < listLength) {
                            target = subParts.get(targetIndex);
                            // The oid check stops a gap in the list from marking the wrong
                            // chapter.
                            if (target != null && target.getOid() == payChapterId) {
                                target.setHasPay(1);
                            }
                        }
                    }
                }

                // Marked or not, the list is cached so offline loads show the same chapters.
                StoryCollectDbOperator.insertStoryChapters(dbHelper, subParts, true);
                showParts(subParts, dataState);
            }
        });
    }

    /**
     * Called at the end of every load path, success or failure, so the scroll listener can trigger
     * again and the pull-to-refresh indicator stops.
     */
    public void finishLoading(DataState dataState) {
        if (scrollListener != null) {
            scrollListener.resetLoadState();
        }
        // Only INSERT_TOP loads come from pull-to-refresh, so only they finish it.
        if (dataState == DataState.INSERT_TOP && refreshLayout != null) {
            refreshLayout.refreshFinish();
        }
    }

    /**
     * Puts a loaded block into the list by state (prepend, replace or append) and updates
     * allPartsLoaded. A null list changes nothing, not even the indicators.
     */
    public void showParts(List<StoryPartBean> subParts, DataState dataState) {
        if (subParts != null) {
            finishLoading(dataState);
            if (partAdapter != null) {
                if (dataState == DataState.INSERT_TOP) {
                    partAdapter.insertItems(0, subParts);
                } else if (dataState == DataState.REFRESH) {
                    partAdapter.setItems(subParts);
                } else if (dataState == DataState.APPEND) {
                    partAdapter.appendItems(subParts);
                }
                // An APPEND block shorter than 200 means the server ran out. A full block may
                // still end exactly at the last chapter, so that case is checked too.
                if (!allPartsLoaded && dataState == DataState.APPEND) {
                    allPartsLoaded = subParts.size() < 200;
                    if (!allPartsLoaded) {
                        updateLoadedAll(subParts);
                    }
                } else if (!allPartsLoaded) {
                    updateLoadedAll(subParts);
                }
            }
        }
    }

    /**
     * Marks the list complete when the block is short or the last listed chapter reaches ibvo. For
     * example, with ibvo 400, a full block ending at chapter 400 also counts as complete.
     */
    public void updateLoadedAll(List<StoryPartBean> newAddedParts) {
        if (partAdapter.getDataCount() > 0) {
            allPartsLoaded = newAddedParts.size() < 200 || (partAdapter.getItem(partAdapter.getDataCount() - 1).getOid()
                    >= bookBean.ibvo);

            if (allPartsLoaded) {
                hideLoading(R.string.load_all_part);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Fast repeat clicks are dropped; the trace exit is still called so enter/exit stay
        // paired.
        if (FastClickUtils.isFastClick()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }

        switch (v.getId()) {
            case R.id.back:
                finish();
                // Leaves with a slide-out animation and no result set.
                overridePendingTransition(0, R.anim.alpha_translate_left_to_right);
                break;
            case R.id.kReaderIndex_partDirector:
                showPartDirectory();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Shows a dropdown of 200-chapter ranges. Picking one scrolls to it if its first chapter is
     * already listed, and otherwise reloads the list from that chapter. Before book info or any
     * chapter has loaded, it only toasts the loading text.
     */
    public void showPartDirectory() {
        if (bookBean != null) {
            if (partAdapter == null || partAdapter.getDataCount() == 0) {
                ToastUtils.show(this, getResources().getString(R.string.loading));
            } else {
                // The popup and its adapter are built once and reused on later opens.
                if (partPopup == null) {
                    View popup = View.inflate(this, R.layout.popup_part_list, null);

                    RecyclerView partRecycle = (RecyclerView) popup.findViewById(R.id.partRecycle);
                    partPopup = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rangeAdapter = new RangeAdapter(R.layout.layout_popup_rangeitem);
                    partRecycle.setAdapter(rangeAdapter);
                    partRecycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                }
                // The background drawable and outside-touchable flag let a touch outside the popup
                // dismiss it.
                partPopup.setBackgroundDrawable(new ColorDrawable(0));
                partPopup.setFocusable(true);
                partPopup.setOutsideTouchable(true);
                partPopup.isOutsideTouchable();
                partPopup.update();
                partPopup.showAsDropDown(partDirectorView);

                // The click handler is rebound on each open; it reads the current list, not one
                // captured earlier.
                rangeAdapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
                    @Override
                    public void OnItemClick(View view, int position) {
                        if (partPopup != null) {
                            partPopup.dismiss();
                        }

                        if (rangeAdapter != null && partAdapter != null) {
                            RangeAdapter.RangeItem rangeItem = rangeAdapter.getItem(position);
                            // Only a start inside the loaded span can be scrolled to; the loop
                            // then finds its exact position.
                            if (partAdapter.getDataCount() > 0 && rangeItem.start >= partAdapter.getItem(0).getOid()
                                    && rangeItem.start <= (partAdapter.getItem(partAdapter.getDataCount() - 1).getOid())) {
                                int positionInParts = -1;
                                for (int i = 0; i < partAdapter.getDataCount(); i++) {
                                    StoryPartBean tmpItem = partAdapter.getItem(i);
                                    if (tmpItem != null && tmpItem.getOid() == rangeItem.start) {
                                        positionInParts = i;
                                        break;
                                    }
                                }
                                if (positionInParts >= 0) {
                                    // Adds one for the header view that sits above the chapter
                                    // rows.
                                    recyclerView.scrollToPosition(partAdapter.getHeaderView() != null ? positionInParts + 1 : positionInParts);
                                }
                            } else {
                                // A range outside the loaded span replaces the whole list, and the
                                // REFRESH resets allPartsLoaded.
                                loadPartsByState(bookId, rangeItem.start, DataState.REFRESH);
                            }
                        }
                    }
                });

                // Ranges are rebuilt on every open, so they follow the latest chapter count.
                rangeAdapter.setItems(buildRanges(200, bookBean.ibvo));
            }
        }
    }

    /**
     * Splits totalCount chapters into pages of pageSize. For example, 450 with 200 gives 1 - 200,
     * 201 - 400 and 401 - 450.
     */
    public List<RangeAdapter.RangeItem> buildRanges(int pageSize, int totalCount) {
        // Ceiling division: a partial last page still counts as a page.
        int pageCount = totalCount % pageSize == 0 ? totalCount / pageSize : totalCount / pageSize + 1;
        List<RangeAdapter.RangeItem> ranges = new ArrayList<>(pageCount);
        // Zero chapters gives an empty list.
        if (totalCount != 0) {
            for (int i = 0; i < pageCount; i++) {
                RangeAdapter.RangeItem range = new RangeAdapter.RangeItem();
                range.start = i * pageSize + 1;
                // Only the last range may end short of a full page.
                range.end = i < pageCount - 1 ? (i + 1) * pageSize : totalCount;
                range.label = range.start + " - " + range.end;
                ranges.add(range);
            }
        }
        return ranges;
    }

    /**
     * Reaching the bottom appends the next block until the end is known, then just swaps the
     * spinner for the "all loaded" text.
     */
    ScrollEdgeListener scrollListener = new ScrollEdgeListener() {
        @Override
        public void onScrolledToEnd() {
            if (!allPartsLoaded) {
                loadPartsByState(bookId, NO_OID, DataState.APPEND);
            } else if (isLoadingVisible()) {
                hideLoading(R.string.load_all_part);
            }
        }

        @Override
        public void onScrolledToTop() {

        }
    };

    /**
     * The footer spinner's visibility doubles as the "load in progress" flag that loadPartsByState
     * and the scroll listener check.
     */
    public boolean isLoadingVisible() {
        return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
    }

    public void showLoading(int textId) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (moreCategoryView != null) {
            moreCategoryView.setText(getResources().getString(textId));
        }
    }

    public void hideLoading(int textId) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (moreCategoryView != null) {
            moreCategoryView.setText(getResources().getString(textId));
        }
    }

    /**
     * Returns the tapped chapter to the caller and closes the list.
     */
    @Override
    public void OnItemClick(View view, int position) {
        MobclickAgent.onEvent(getApplicationContext(), "novel_read_catalogue_readChapter", getString(R.string.novel_read_catalogue_readChapter));
        // The adapter position includes the header, so it is mapped to a data index. A clone is
        // returned rather than the adapter's own item.
        StoryPartBean partBean = partAdapter.getItem(partAdapter.getDataPosition(position)).clone();
        Intent intent = new Intent();
        intent.putExtra(partBeanKey, partBean);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(0, R.anim.alpha_1_to_0);
    }

    /**
     * Back first closes an open range popup; only when none is showing does the default back
     * handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (partPopup != null && partPopup.isShowing()) {
                partPopup.dismiss();
                consumed = true;
            }
        }
        return consumed ? consumed : super.onKeyDown(keyCode, event);
    }
}
