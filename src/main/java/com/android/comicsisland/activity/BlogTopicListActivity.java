/*
 * Shows a paged list of topics, starting with the hot list (request type "5") and switching to
 * keyword search (type "1") once the input text changes, then returns the tapped topic's id and
 * content to the caller. loadTopics requests the current pageNo, and handleResponse either
 * replaces or appends the adapter data depending on the searching flag. A page of fewer than 20
 * items sets the end footer and stops further loading. The scroll listener asks for the next page
 * when the last row is visible and no load is running, while requestNo makes sure only the newest
 * request's reply is applied.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.R;
import com.android.comicsisland.adapter.TopicListAdapter;
import com.android.comicsisland.bean.RecommendTopicBean;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题列表
 */
@NBSInstrumented
public class BlogTopicListActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ImageView backButton;
    private TextView deleteButton;
    /**
     * Y position of the last ACTION_DOWN; dispatchTouchEvent compares it with touchMoveY to decide
     * when to hide the keyboard.
     */
    private int touchDownY;
    private int touchMoveY;
    /**
     * One-based page to request. The scroll listener increments it before loading, and a failed or
     * skipped request decrements it so the next scroll asks for the same page again.
     */
    private int pageNo = 1;
    /**
     * Written by onScrolled and read by onScrollStateChanged to detect that the last row is on
     * screen.
     */
    private int lastVisiblePosition = 0;
    /**
     * Set once a page comes back with fewer than 20 items; reset on every text change so a new
     * search can page again.
     */
    private boolean noMoreData = false;
    private boolean isLoading = false;
    /**
     * Incremented for each request. Each callback compares its captured number with this one, so
     * replies from superseded requests are dropped.
     */
    private int requestNo = 0;
    private DisplayImageOptions imageOptions;
    private TopicListAdapter topicAdapter;
    private View footerView;
    private View shelfFooterView; //已经到底
    private EditText searchInput;
    private String keyword = "";
    /**
     * True means the next successful reply replaces the list instead of appending to it;
     * handleResponse clears it after applying data.
     */
    private boolean searching = false;
    /**
     * Starts true and becomes false on the first text change, never switching back. It picks the
     * request type and whether the list footer is shown.
     */
    private boolean isHotList = true;
    private ViewGroup rootLayout;
    /**
     * Inflated lazily by showEmptyView and reused afterwards.
     */
    private View emptyView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //去掉Activity上面的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_topic_list);
        imageOptions = new ImageOptionsBuilder().build(R.drawable.loading_bookrack);
        initViews();
        // First load: hot list, page 1, no keyword.
        loadTopics(null, "5");
    }

    private void initViews() {
        rootLayout = (ViewGroup) findViewById(R.id.rootView);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.input);
        searchInput.clearFocus();
        deleteButton = (TextView) findViewById(R.id.input_delete);
        deleteButton.setOnClickListener(this);
        footerView = View.inflate(BlogTopicListActivity.this, R.layout.blog_topic_list_footer, null);
        shelfFooterView = LayoutInflater.from(BlogTopicListActivity.this)
                .inflate(R.layout.list_footer_view_shelf, null);
        shelfFooterView.findViewById(R.id.rootView).setBackgroundColor(Color.parseColor(""));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        topicAdapter = new TopicListAdapter(R.layout.weibo_topiclist_item, imageOptions);
        topicAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int adapterPosition) {
                // Maps the adapter position to a data index; if no item exists there, the click
                // does nothing.
                if (topicAdapter.getItem(topicAdapter.getDataPosition(adapterPosition)) != null) {
                    String topId = topicAdapter.getItem(topicAdapter.getDataPosition
                            (adapterPosition)).id;
                    String content = topicAdapter.getItem(topicAdapter.getDataPosition
                            (adapterPosition)).content;
                    Intent intent = new Intent();
                    intent.putExtra("", topId);
                    intent.putExtra("content", content);
                    // Hands the chosen topic back to the starting activity with RESULT_OK and
                    // closes this screen.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        recyclerView.setAdapter(topicAdapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change, including clearing the text, resets paging and the end footer and
                // moves into search mode. Empty text sends no request, so the previous results
                // stay visible.
                if (s != null) {
                    searching = true;
                    isHotList = false;
                    noMoreData = false;
                    pageNo = 1;
                    topicAdapter.setEndFooter(null);
                    if (!TextUtils.isEmpty(s.toString())) {
                        keyword = s.toString();
                        // Fires on each keystroke; earlier replies still in flight are discarded
                        // through requestNo.
                        loadTopics(keyword, "1");
                        deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        deleteButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the screen, while repeated key-down events from a held key
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Uses the current pageNo as-is; callers set it first. With no network it only decrements
     * pageNo, undoing a scroll increment, and shows a toast.
     */
    public void loadTopics(String complexId, String type) {
        if (CommonUtils.isNetworkAvailable(this)) {
            isLoading = true;
            // Captured per request so the callbacks can tell whether a newer request has started
            // since.
            final int thisRequest = ++requestNo;
            ApiClient.getTopicList(this, type, complexId, pageNo, "", new ResponseCallback2(this) {
                @Override
                public void onResponseSuc(String result) {
                    // A stale reply leaves isLoading alone; the newer request clears it.
                    if (thisRequest != requestNo) return;
                    isLoading = false;
                    // Removes the footer and empty views that showEmptyView attaches to the root
                    // layout. This only happens once the empty view has been created.
                    if (rootLayout != null && emptyView != null) {
                        rootLayout.removeView(footerView);
                        rootLayout.removeView(emptyView);
                    }
                    handleResponse(result);
                }

                @Override
                public void onResponseFail(Throwable error, String failInfo) {
                    if (thisRequest != requestNo) return;
                    isLoading = false;
                    // Rolls back the page increment so that scrolling again retries the same page.
                    pageNo--;
                    ToastUtils.show(BlogTopicListActivity.this, getString(R.string.net_error));
                }
            });
        } else {
            pageNo--;
            ToastUtils.show(this, getString(R.string.net_not_connect));
        }
    }

    /**
     * Acts only on a non-empty reply whose "code" is "200"; the "info" field is parsed as a list
     * of RecommendTopicBean. Any exception is printed and the list is left unchanged.
     */
    private void handleResponse(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                String resultNum = JsonUtils.getString(result, "code");
                if ("200".equals(resultNum)) {
                    String info = CommonUtils.getJsonString(result, "info");
                    List<RecommendTopicBean> recommendTopicBeen = JsonUtils.fromJson(info, new TypeToken<ArrayList<RecommendTopicBean>>() {
                    }.getType());
                    if (topicAdapter != null) {
                        // Runs only for the first page after a text change, because searching is
                        // false for later pages. Each result's content, minus its first and last
                        // characters, is compared with the input text. If nothing matches, a topic
                        // with id "-1" built from the topic_item format and the input is inserted
                        // at the top.
                        if ((searching) && !isHotList) {
                            if (recommendTopicBeen == null) {
                                recommendTopicBeen = new ArrayList<RecommendTopicBean>();
                            }
                            boolean hasSameTopic = false;
                            for (int i = 0; i < recommendTopicBeen.size(); i++) {
                                if (recommendTopicBeen.get(i).content.substring(1, recommendTopicBeen.get(i).content.length() - 1).equals(searchInput.getText().toString())) {
                                    hasSameTopic = true;
                                    break;
                                }
                            }
                            if (!hasSameTopic) {
                                recommendTopicBeen.add(0, new RecommendTopicBean("-1", String.format(getString(R.string.topic_item), searchInput.getText())));
                            }
                        }
                        // The first page of a new search replaces the data, and later pages append
                        // to it.
                        if (searching) {
                            topicAdapter.setData(recommendTopicBeen);
                        } else {
                            topicAdapter.addData(recommendTopicBeen);
                        }
                        searching = false;
                    }
                    // Counts the list after the synthetic entry is added. For example, 19 search
                    // results plus that entry make 20, so paging stays enabled.
                    if (recommendTopicBeen == null || recommendTopicBeen.size() == 0 || recommendTopicBeen.size() < 20) {
                        topicAdapter.setEndFooter(shelfFooterView);
                        noMoreData = true;
                    }
                    // An empty hot list shows the empty view. Otherwise the hot list gets
                    // footerView as its list footer and search results get none.
                    if (isHotList && topicAdapter.dataList.isEmpty()) {
                        showEmptyView();
                    } else {
                        if (isHotList) {
                            topicAdapter.setListFooter(footerView);
                        } else {
                            topicAdapter.setListFooter(null);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds the empty view once, placed below collect_layout with a message saying no topics are
     * followed. Removing it first avoids adding the same view to the root twice, and footerView is
     * attached alongside it.
     */
    private void showEmptyView() {
        if (emptyView == null) {
            emptyView = View.inflate(this, R.layout.newbookshelf_empty, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.collect_layout);
            emptyView.setLayoutParams(params);
            ((TextView) emptyView.findViewById(R.id.notRead)).setText("你还没有关注任何话题");
        }
        rootLayout.removeView(emptyView);
        rootLayout.addView(footerView);
        rootLayout.addView(emptyView);
    }

    /**
     * Wrapped in the trace engine's enter/exit calls. Clearing the input triggers onTextChanged
     * with empty text, which hides the delete button.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.input_delete:
                searchInput.setText("");
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx,
                               int dy) {
            super.onScrolled(view, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // The cast relies on the layout manager set in initViews being a LinearLayoutManager.
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();


        }

        @Override
        public void onScrollStateChanged(RecyclerView view,
                                         int newState) {
            super.onScrollStateChanged(view, newState);
            // Any scroll-state change while the last adapter row is visible starts the next page,
            // unless all data has arrived or a load is already running.
            int lastItemPosition = topicAdapter.getItemCount() - 1;
            if (view.getLayoutManager().getChildCount() > 0) {
                if ((lastVisiblePosition == lastItemPosition) && (!noMoreData) && (!isLoading)) {
                    pageNo++;
                    // Keeps paging with the type of the current mode; the keyword is passed for
                    // the hot list as well.
                    if (isHotList) {
                        loadTopics(keyword, "5");
                    } else {
                        loadTopics(keyword, "1");
                    }
                }
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoveY = (int) event.getY();
                // A vertical drag of more than 20 pixels from the touch-down point hides the
                // keyboard. The event is still dispatched normally afterwards.
                if (Math.abs(touchMoveY - touchDownY) > 20) {
                    // 隐藏键盘
                    KeyboardUtils.hideKeyboard(searchInput, this);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
