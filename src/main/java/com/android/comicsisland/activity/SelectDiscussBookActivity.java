/*
 * Lets the user search books by keyword and pick one for a discussion post. Each text change
 * resets paging to page 1 and calls searchBooks. When the list comes to rest with its last row
 * visible, the next page is requested. Responses are dropped unless their keyword and page still
 * match the current ones; otherwise parseSearchResult merges the matchbook and relationbook arrays
 * and either replaces or appends the adapter contents, depending on isNewSearch. Picking a row
 * opens PostBookDiscussActivity with the book and community extras when "from" is 0, or returns
 * RESULT_OK with the book name when it is 1. A vertical drag of more than 20 pixels hides the
 * keyboard.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.SearchBookAuthorBean;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.net.ResponseCallback2;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 文 件 名: SelectDiscussBookActivity
 * 功    能: 选择书籍发布帖子
 */
@NBSInstrumented
public class SelectDiscussBookActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private TextView titleView;
    private ImageView backView;
    private EditText searchInput;
    private ListView bookListView;
    /**
     * Starts at 1, goes up when scrolling requests another page, and goes back down when a later
     * page fails.
     */
    private int pageNumber = 1;
    /**
     * Set in onScroll to first + count; it equals the adapter count when the last row is visible.
     */
    private int lastVisibleIndex = 0;
    private int touchDownY, touchMoveY;
    /**
     * Read from the "from" extra, default 0. Values other than 0 and 1 make a row click do nothing
     * beyond the trace calls.
     */
    private int fromType = 0;
    private String communityId, communitySectionId, toAllDiscuss;
    private String keyword = "";
    /**
     * isNewSearch is set on every text change and cleared once a page has been applied. noMoreData
     * stops paging; it is set for empty text, for a page of fewer than 20 items, or for a non-200
     * code. isLoading is set for each request and cleared only by a response that still matches.
     */
    private boolean isNewSearch = false, noMoreData, isLoading;
    private com.android.comicsisland.activity.SelectDiscussBookActivity.BookListAdapter bookAdapter;
    private DisplayImageOptions displayOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_discuss_book);
        displayOptions = new ImageOptionsBuilder().build(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        Intent intent = getIntent();
        communityId = intent.getStringExtra("communityid");
        communitySectionId = intent.getStringExtra("communitysectionid");
        toAllDiscuss = intent.getStringExtra("toalldiscuss");
        fromType = getIntent().getIntExtra("from", 0);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.discuss_select_book));
        backView = (ImageView) findViewById(R.id.back);
        backView.setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.input);
        bookListView = (ListView) findViewById(R.id.listView);
        bookListView.setDivider(null);
        bookListView.setOnScrollListener(this);
        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                SearchBookAuthorBean bookBean = bookAdapter.getItem(position);
                if (fromType == 0) {
                    Intent intent = new Intent(SelectDiscussBookActivity.this, PostBookDiscussActivity.class);
                    intent.putExtra("bookname", bookBean.name);
                    intent.putExtra("bigbookid", bookBean.id);
                    intent.putExtra("communityid", communityId);
                    intent.putExtra("communitysectionid", communitySectionId);
                    intent.putExtra("coverurl", bookBean.coverurl);
                    intent.putExtra("author", bookBean.author);
                    intent.putExtra("toalldiscuss", toAllDiscuss);
                    startActivity(intent);
                    finish();
                } else if (fromType == 1) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    intent.putExtra("bookname", bookBean.name);
                    finish();
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        bookAdapter = new BookListAdapter();
        bookListView.setAdapter(bookAdapter);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit restarts the search at page 1. Clearing the text sets noMoreData and
                // sends no request, so the previous results stay on screen.
                if (s != null) {
                    isNewSearch = true;
                    pageNumber = 1;
                    keyword = s.toString();
                    noMoreData = s.length() == 0;
                    if (s.length() > 0) {
                        searchBooks(keyword);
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

    /**
     * 友盟统计
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 友盟统计
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press of the back key closes the screen. Repeated key events fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void searchBooks(String keyword) {
        // Without a network nothing is sent and isLoading keeps its previous value.
        if (CommonUtils.isNetworkAvailable(this)) {
            // The keyword and page are captured when the request is made so that stale replies can
            // be spotted. For example, if "a" is typed and then "ab", the reply for "a" arrives
            // while keyword is "ab" and is ignored.
            final String requestKeyword = keyword;
            final int requestPage = pageNumber;
            isLoading = true;
            ApiClient.searchBook(this, keyword, pageNumber + "", "1", new ResponseCallback2(this) {
                @Override
                public void onResponseSuc(String result) {
                    if (!requestKeyword.equals(SelectDiscussBookActivity.this.keyword) || requestPage != pageNumber) {
                        return;
                    }
                    isLoading = false;
                    parseSearchResult(result);
                }

                @Override
                public void onResponseFail(Throwable error, String content) {
                    if (!requestKeyword.equals(SelectDiscussBookActivity.this.keyword) || requestPage != pageNumber) {
                        return;
                    }
                    isLoading = false;
                    // Rolls the page back so that the next scroll to the end retries it. For
                    // example, if page 3 fails, pageNumber drops to 2, and the next request asks
                    // for page 3 again.
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                    showToast("亲！服务器出问题了，请稍后再试！", 0);
                }
            });
        }
    }

    /**
     * 搜索书籍结果
     */
    private void parseSearchResult(String result) {
        try {
            String code = CommonUtils.getJsonValue(result, "code");
            if ("200".equals(code)) {
                String info = CommonUtils.getJsonValue(result, "info");
                String matchbook = CommonUtils.getJsonValue(info, "matchbook");
                String relationbook = CommonUtils.getJsonValue(info, "relationbook");
                List<SearchBookAuthorBean> bookList = JsonUtils.fromJson(matchbook, new TypeToken<ArrayList<SearchBookAuthorBean>>() {
                }.getType());
                List<SearchBookAuthorBean> bookList2 = JsonUtils.fromJson(relationbook, new TypeToken<ArrayList<SearchBookAuthorBean>>() {
                }.getType());
                List<SearchBookAuthorBean> temp = new ArrayList<SearchBookAuthorBean>();
                if (bookList != null) {
                    temp.addAll(bookList);
                }
                if (bookList2 != null) {
                    temp.addAll(bookList2);
                }
                // A merged page of fewer than 20 books is treated as the last page.
                if (temp.size() < 20) {
                    noMoreData = true;
                }
                if (bookAdapter != null) {
                    // A new search replaces the list and scrolls back to the top; a later page is
                    // appended instead.
                    if (isNewSearch) {
                        bookAdapter.setList(temp);
                        bookAdapter.notifyDataSetChanged();
                        bookListView.setSelection(0);
                    } else {
                        bookAdapter.addList(temp);
                    }
                    isNewSearch = false;
                }
            } else {
                // Any code other than "200" stops paging and shows the server's code_msg text.
                noMoreData = true;
                String errorMsg = CommonUtils.getJsonValue(result, "code_msg");
                showMessage(errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleResponse(String result, int rsp_type) {
        super.handleResponse(result, rsp_type);
        // A null response shows the same server-error toast used for failed searches.
        if (result == null) {
            showToast("亲！服务器出问题了，请稍后再试！", 0);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                this.touchMoveY = (int) event.getY();
                // A 20-pixel threshold keeps taps and small jitters from closing the keyboard. The
                // event is always passed on afterwards.
                if (Math.abs(this.touchMoveY - this.touchDownY) > 20) {
                    KeyboardUtils.hideKeyboard(searchInput, this);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int itemsCount = bookAdapter.getCount();
            // Requests the next page only when the list is idle, its last row is visible, more
            // data may exist and no request is pending. For example, with 20 items, first 14 and
            // count 6 give 20, which triggers page 2.
            if (lastVisibleIndex == itemsCount && !noMoreData && !isLoading) {
                pageNumber++;
                searchBooks(keyword);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int first, int count, int totals) {
        lastVisibleIndex = first + count;
    }

    class BookListAdapter extends BaseListAdapter<SearchBookAuthorBean> {
        @Override
        public int getContentView() {
            return R.layout.select_book_listview_item;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            ImageView imageView = (ImageView) getView(convertView, R.id.imageView);
            TextView bookName = (TextView) getView(convertView, R.id.bookName);
            TextView author = (TextView) getView(convertView, R.id.author);
            TextView updataPart = (TextView) getView(convertView, R.id.updataPart);
            SearchBookAuthorBean bookInfo = getItem(position);
            imageLoader.displayImage(bookInfo.coverurl, imageView, displayOptions, null);
            bookName.setText(bookInfo.name);
            author.setText(bookInfo.author);
            // Fills the string template with the click count as formatted by
            // NumberUtils.formatCount.
            updataPart.setText(String.format(getString(R.string.totile_read), NumberUtils.formatCount(bookInfo.clickratelong)));
        }
    }
}
