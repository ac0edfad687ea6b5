/*
 * Runs a paged story search for a keyword and shows the results in a list, with a search box for
 * running a new search. onActivityCreated opens the database, then initView wires the list,
 * adapter, hidden footer and listeners, then initData reads the "keyword" argument and requests
 * page 1. Each request sends the current pi and ps. Its callback discards responses whose keyword
 * no longer matches searchKeyword. Otherwise it appends the parsed items, decides whether paging
 * has ended and saves the keyword to SEARCH_HISTORY. Scrolling to the last row while idle requests
 * the next page, and againSearch resets pi, isEnd and the adapter for a new keyword.
 */
package com.android.comicsisland.bean.story;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.story.StoryDetailActivity;
import com.android.comicsisland.adapter.story.SearchResultItem;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.fragment.CommentFragment;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.NetworkSettingUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.quadelia.hfrecyleviewlib.HeaderFooterRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.ListItem;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Date;
import java.util.List;

@NBSInstrumented
public class ResultSearchStoryFragment extends CommentFragment implements View.OnClickListener,BaseViewHolder.OnItemClickListener {

    public static String TAG = ResultSearchStoryFragment.class.getCanonicalName();


    private View story_result_view;
    /**
     * The keyword whose results are on screen; callbacks compare their own keyword to it to drop
     * stale responses.
     */
    private String searchKeyword;
    private EditText title;
    private RecyclerView mBookResultRecyclerView;
    private HeaderFooterRecyclerAdapter adapter;
    private ImageButton back;
    private View delete;
    private Button search;
    private View footer;
    /**
     * Last text taken from the arguments or the search box; it becomes searchKeyword only through
     * initData or againSearch.
     */
    private String keyword;
    private View mEmptyResultLayout;
    private TextView mEmptyResultTip;
    /**
     * Set once a page signals no more results; it stops scroll paging and is cleared only by
     * againSearch.
     */
    private boolean isEnd = false;
    /**
     * True from sending a request until a matching callback arrives; it keeps scrolling from
     * firing a second page load.
     */
    private boolean isLoading = false;
    /**
     * Adapter position of the last visible row, refreshed on every scroll.
     */
    private int lastItem = 0;
    /**
     * One-based page number sent with each request; ps is the page size.
     */
    private int pi = 1;
    private int ps = 20;
    private DatabaseHelper database;
    /**
     * Items parsed from the most recent page only, not the whole list.
     */
    private List<ListItem> mListDatas;

    /**
     * Item type codes: type1 items carry ExactBean data and type2 items carry BlurBean data, as
     * OnItemClick reads them.
     */
    public static final int type1 = 100;
    public static final int type2 = 101;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result_story, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The database must be open before any success callback, because insertDB queries it.
        database = DatabaseHelper.getInstance(getActivity());
        database.open();
        // initView runs first because initData writes into title and search callbacks use the
        // adapter and layouts.
        initView();
        initData();
    }

    private void initData() {
        Bundle bundle = getArguments();
        if(bundle!=null){
            keyword = bundle.getString("keyword");
        }
        // Set before startSearch so the callback's keyword check matches and the response is kept.
        searchKeyword = keyword;
        startSearch(keyword);
        title.setText(searchKeyword);
        // Puts the cursor after the last character of the prefilled text.
        title.setSelection(searchKeyword.length());
        title.setHint("小说名");
    }

    private void initView() {
        story_result_view = LayoutInflater.from(getActivity()).inflate(R.layout.bookshop_viewpager,null);
        mBookResultRecyclerView = (RecyclerView) getView().findViewById(R.id.search_result_rv);
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view_shelf, null);
        footer.findViewById(R.id.rootView).setBackgroundColor(getResources().getColor(com.peltario.comic.bubble.R.color.white));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mBookResultRecyclerView.setLayoutManager(layoutManager);

        mBookResultRecyclerView.setItemAnimator(new DefaultItemAnimator());

        if (adapter == null) {
            adapter = new HeaderFooterRecyclerAdapter();
            adapter.setItemClickListener(this);
        }
        mBookResultRecyclerView.setAdapter(adapter);
        mEmptyResultLayout = getView().findViewById(R.id.include_search_result_none);
        mEmptyResultTip = (TextView) mEmptyResultLayout.findViewById(R.id.none_search_result_tip);
        // The footer is added once and starts hidden; success callbacks show it when isEnd is set.
        adapter.addFooterView(footer);
        adapter.getFooterView().setVisibility(View.GONE);
        mBookResultRecyclerView.addOnScrollListener(recyScrollListener);
        back = (ImageButton) getView().findViewById(R.id.search_back);
        title = (EditText) getView().findViewById(R.id.etSearch);
        delete = getView().findViewById(R.id.search_input_delete);
        search = (Button) getView().findViewById(R.id.searchbtn);
        title.setOnEditorActionListener(onKeyListener);
        title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed length decides visibility, so whitespace-only text such as "  " still
                // hides the delete button.
                if (s.toString().trim().length() == 0) {
                    delete.setVisibility(View.GONE);
                } else {
                    delete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable group) {

            }
        });
        back.setOnClickListener(this);
        delete.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    RecyclerView.OnScrollListener recyScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = mBookResultRecyclerView.getLayoutManager();
            // The cast holds because initView installs a LinearLayoutManager.
            lastItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {//空闲
                // Last adapter position; e.g. with 21 items it is 20, and lastItem must equal 20
                // to trigger loading.
                int nItemCount = adapter.getItemCount() - 1;//底部item位置
                if (lastItem == nItemCount && !isEnd && !isLoading) {//滚到底部后自动加载,判断是否有加载
                    // The page number advances before the request is sent, and onError steps it
                    // back.
                    pi++;
                    startSearch(searchKeyword);
                }
            }
        }
    };

    private TextView.OnEditorActionListener onKeyListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // 3 is the value of EditorInfo.IME_ACTION_SEARCH, so only the keyboard's search action
            // is handled here.
            if (actionId == 3) {
                // Unlike the search button, this text is not trimmed, so "  " passes the empty
                // check.
                keyword = title.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(getActivity(), R.string.input_search, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    //关闭软键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 得到InputMethodManager的实例
                    if (imm.isActive()) {
                        // 如果开启
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                                .getWindowToken(), 0);
                    }

                    // againSearch returns without a request when the text equals the current
                    // searchKeyword.
                    againSearch(keyword);

                }
                // Returning true consumes the action; false lets the editor apply its default
                // handling.
                return true;
            }
            return false;
        }
    };

    /**
     * Reads pi at call time, so callers set or advance pi first. The keyword parameter is captured
     * for the callback's stale-response check.
     */
    public void startSearch(final String keyword) {
        isLoading = true;
        GlobalStoryApi.instance().init(getActivity()).getService().getSearchBookResult(keyword, pi, ps, new StoryRemoteCallBack<SearchStoryResultBean>() {
            @Override
            public void onSuccess(SearchStoryResultBean searchStoryResultBeen) {
                // A response for an older keyword returns here without touching any state.
                if (!TextUtils.equals(keyword, searchKeyword)) {
                    return;
                }
                isLoading = false;
                mListDatas = StoryResultParseBean.parserData(searchStoryResultBeen);
                // Paging ends on a short fuzzy page with at most one exact match; e.g. 12 blur
                // items with ps 20 and 1 exact item set isEnd, while 20 blur items leave it false.
                if (searchStoryResultBeen.data.blur.size() < ps && searchStoryResultBeen.data.exact.size() <= 1) {
                    isEnd = true;
                }
                // An empty result on the first page hides the list and shows the empty-result
                // layout; on a later page the loaded list stays.
                if (mListDatas == null || mListDatas.size() == 0) {
                    if (pi == 1) {
                        noneSearchStory();
                    } else if (isEnd) {
                        adapter.getFooterView().setVisibility(View.VISIBLE);
                    }
                } else {
                    mBookResultRecyclerView.setVisibility(View.VISIBLE);
                    mEmptyResultLayout.setVisibility(View.GONE);
                    // addAll appends, so pages accumulate in the adapter until againSearch clears
                    // it.
                    adapter.addAll(mListDatas);
                    // Runs for every non-empty page, but insertDB's existence check keeps one row
                    // per keyword.
                    insertDB();
                    if (isEnd) {
                        adapter.getFooterView().setVisibility(View.VISIBLE);
                    } else {
                        adapter.getFooterView().setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onError(StoryRemoteResult.Error error) {
                if (!TextUtils.equals(keyword, searchKeyword)) {
                    return;
                }
                isLoading = false;
                // Undoes the scroll listener's pi++ so the same page is requested on the next
                // scroll. Only a first-page failure shows the toast, and only while attached to an
                // activity.
                if (pi > 1) {
                    pi--;
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Adds searchKeyword to SEARCH_HISTORY with a formatted timestamp unless a row with that
     * keyword already exists. Exceptions are printed and swallowed, and the cursor is closed in
     * finally on every path.
     */
    public void insertDB() {
        if (!TextUtils.isEmpty(searchKeyword)) {
            Cursor cursor = null;
            String sql = "select keyword from SEARCH_HISTORY where keyword=?";
            try {

                cursor = database.rawQuery(sql, new String[]{searchKeyword});
                if (cursor.getCount() == 0) {

                    ContentValues values = new ContentValues();
                    values.put("keyword", searchKeyword);
                    values.put("searchtime", CommonUtils.formatDate(new Date()));
                    database.insert("SEARCH_HISTORY", values);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

    }
    /**
     * Replaces the list with the empty-result layout and builds a tip that quotes the keyword in
     * its own color.
     */
    private void noneSearchStory() {
        mBookResultRecyclerView.setVisibility(View.GONE);
        mEmptyResultLayout.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.empty_view).setVisibility(View.GONE);
        SpannableStringBuilder sb = new SpannableStringBuilder("囧，岛娘没有找到\"" + searchKeyword + "\"");

        // The prefix is 8 characters, so the span covers 0 to 8. Index 8 is the opening quote and
        // gets no span. For keyword "abc" the string has 13 characters and the spans are [0,8),
        // [9,12) and the closing quote [12,13).
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c9)), 0, 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.new_text_color5)), 9, 9 + searchKeyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c9)), 9 + searchKeyword.length(), 9 + searchKeyword.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mEmptyResultTip.setText(sb);
    }
    /**
     * Updating searchKeyword before the request makes any pending callback for the old keyword
     * return early. Resetting pi, the adapter and isEnd makes the new search start from page 1 on
     * an empty list.
     */
    private void againSearch(String keyword) {
        if (TextUtils.equals(searchKeyword, keyword)) {
            return;
        }
        searchKeyword = keyword;
        pi = 1;
        adapter.clear();
        isEnd = false;
        startSearch(keyword);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


    }


    @Override
    public void firstResumeVisible() {

    }

    @Override
    public void resumeVisible() {

    }

    @Override
    public void pauseVisible() {

    }




    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Factory; the bundle is expected to carry the search term under "keyword", which initData
     * reads.
     */
    public static Fragment getIns(Bundle bundle) {
        ResultSearchStoryFragment searchStoryFragment = new ResultSearchStoryFragment();
        searchStoryFragment.setArguments(bundle);
        return searchStoryFragment;

    }

    @Override
    public void OnItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), StoryDetailActivity.class);
        // The clicked position is converted with getRealPosition before looking up the item.
        SearchResultItem item = (SearchResultItem) adapter.getItem(adapter.getRealPosition(position));
        if (item != null) {
            switch (item.getType()) {
                case type1:
                    SearchStoryResultBean.DataBean.ExactBean exactBean = (SearchStoryResultBean.DataBean.ExactBean) item.getData();
                    // Both branches pass the story's bid as a string extra under STORY_ID_EXTRA.
                    intent.putExtra(StoryDetailActivity.STORY_ID_EXTRA, "" + exactBean.bid);
                    break;
                case type2:
                    SearchStoryResultBean.DataBean.BlurBean blurBean = (SearchStoryResultBean.DataBean.BlurBean) item.getData();
                    intent.putExtra(StoryDetailActivity.STORY_ID_EXTRA, "" + blurBean.bid);
                    break;
            }
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Each call to onClickEventEnter is paired with onClickEventExit, including the early
        // return in the empty-keyword branch.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.search_back:
                getActivity().finish();
                // Replaces the default exit animation of the finishing activity.
                getActivity().overridePendingTransition(0, R.anim.alpha_translate_left_to_right);
                break;
            case R.id.searchbtn:
                KeyboardUtils.hideKeyboard(title, getActivity());
                // Trimmed here, so whitespace-only input shows the input_search toast instead of
                // searching.
                keyword = title.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    againSearch(keyword);
                    getActivity().overridePendingTransition(0, R.anim.alpha_translate_right_to_left);
                } else {
                    Toast.makeText(getActivity(), R.string.input_search, Toast.LENGTH_SHORT).show();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                break;
            case R.id.search_input_delete:
                // Clearing the text also hides the delete button through the text watcher.
                title.setText("");
                break;
            case R.id.netError_toSetting:
                NetworkSettingUtil.openSettings(getActivity());
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
