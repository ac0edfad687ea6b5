/*
 * Drives the story search screen: a search box, suggestions fetched while typing, a row of
 * category book tags, and a search history kept in the local SEARCH_HISTORY table. The text
 * watcher calls loadAssociates, and picking a suggestion stores the keyword in history before
 * opening the result screen. The search button, the keyboard search action, history rows and
 * zero-bid tags all open that screen through openResultPage. Category books are fetched in pages
 * tracked by page, pageSize and totalCount, and each successful fetch redraws the tags and reloads
 * history. onCreate must run initViews before setupListeners, and the searchEnabled flag is
 * cleared by a suggestion pick and set again in onResume.
 */
package com.android.comicsisland.activity.story;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ResultSearchNewActivity;
import com.android.comicsisland.adapter.SearchHistoryAdapter;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.HistorySearchBean;
import com.android.comicsisland.bean.story.CateGoryBookBean;
import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.CheckTextGroupView;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.DividerItemDecoration;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for its own buttons and as the item listener of the history adapter,
 * so both onClick and OnItemClick receive events from views set up below.
 */
@NBSInstrumented
public class StorySearchActivity extends BaseActivity implements View.OnClickListener,
        BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Table name used for history inserts and for clearing; the SQL strings below name the same
     * table literally.
     */
    private static final String HISTORY_TABLE = "SEARCH_HISTORY";
    private View hotSearchGap;
    private View hotSearchBackground;
    private EditText searchInput;
    private Button searchButton;
    private Button rightButton;
    private ListView associateListView;    // search associative list
    private TextView inputDeleteView;
    private SearchHistoryAdapter historyAdapter;     // search history adapter
    private ImageButton clearButton;
    private ImageButton backButton;
    private RecyclerView historyRecyclerView;  // search history layout


    public DatabaseHelper dbHelper;
    public String keyword;    // keyword
    public List<String> associateList;   // associative list
    public boolean searchEnabled = true;    // true: typing triggers the associative search; false: the associative list stays hidden
    private StorySearchActivity.AssociateAdapter associateAdapter;
    private LinearLayout searchHomeLayout;
    /**
     * Start position sent to getBooksByCategory; the right button advances it by pageSize and
     * loadCategoryBooks resets it to 1 once it reaches totalCount.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Total reported by the last successful category fetch; it is 0 before any fetch, so the first
     * load always starts at page 1.
     */
    private int totalCount;
    private CheckTextGroupView categoryTagGroup;
    /**
     * Books from the latest category fetch; tag indices point into this list, and each load
     * replaces it as a whole.
     */
    private List<StoryCategoryBookBean> bookList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        dbHelper = DatabaseHelper.getInstance(this);
        // Opened before any history query or insert in this class uses the helper.
        dbHelper.open();
        initViews();
        loadCategoryBooks();
        // Must follow initViews, because it attaches handlers to view fields that initViews looks
        // up and that are null until then.
        setupListeners();
        EventReporter.onEvent(this, "", null, "");
    }

    private void setupListeners() {
        // delete the input
        inputDeleteView.setOnClickListener(this);
        // clear search history
        clearButton.setOnClickListener(this);
        // search
        searchButton.setOnClickListener(this);
        // show the next group
        rightButton.setOnClickListener(this);
        // return
        backButton.setOnClickListener(this);
        // clear search history
        clearButton.setOnClickListener(this);
        // back
        findViewById(R.id.search_back).setOnClickListener(this);

        associateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // The position indexes associateList, which is the same list the current
                // AssociateAdapter was built from.
                keyword = associateList.get(position);
                // Is the keyword blank
                if (TextUtils.isEmpty(keyword)) {
                    // Every return path calls onItemClickExit, so the trace enter and exit calls
                    // stay paired.
                    NBSEventTraceEngine.onItemClickExit();
                    return;
                }
                // Stops the text watcher from fetching suggestions again until onResume sets the
                // flag back.
                searchEnabled = false;
                Cursor cursor = null;
                try {
                    String sql = "select keyword from SEARCH_HISTORY where keyword=?";
                    cursor = dbHelper.rawQuery(sql, new String[]{keyword});
                    // Inserts only when the keyword is not stored yet, so each keyword appears
                    // once in history; a repeat pick leaves its searchtime unchanged.
                    if (cursor.getCount() == 0) {
                        ContentValues values = new ContentValues();
                        values.put("keyword", keyword);
                        values.put("searchtime", CommonUtils.formatDate(new Date()));
                        dbHelper.insert(HISTORY_TABLE, values);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                openResultPage(keyword);
                associateListView.setVisibility(View.GONE);
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    /**
     * 初始init
     */
    private void initViews() {
        categoryTagGroup = (CheckTextGroupView) findViewById(R.id.serach_checkTextGroupView);
        hotSearchGap = findViewById(R.id.rlyt_hotsearchGap);
        hotSearchBackground = findViewById(R.id.rlyt_hotsearchbg);
        historyRecyclerView = (RecyclerView) findViewById(R.id.support_recyclerview);
        historyAdapter = new SearchHistoryAdapter(R.layout.layout_search_history_item);
        historyAdapter.setOnItemClickListener(this);
        historyRecyclerView.setAdapter(historyAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setAutoMeasureEnabled(true);
        historyRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getResources().getColor(R.color.bg_gray));
        dividerItemDecoration.setDividerHeight(1);
        historyRecyclerView.addItemDecoration(dividerItemDecoration);

        ScrollView mScrollView = (ScrollView) findViewById(R.id.mScrollView);
        searchHomeLayout = (LinearLayout) findViewById(R.id.searchhome);
        //下面是变换一组的内容
        findViewById(R.id.hotsearchbg).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                loadCategoryBooks();
                return false;
            }
        });
        searchInput = (EditText) findViewById(R.id.etSearch);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        searchInput.setHint("");
        // enter search
        searchInput.setOnEditorActionListener(editorActionListener);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // With searchEnabled true, each edit queries suggestions for the trimmed text; an
                // empty result makes loadAssociates hide the list instead of querying.
                if (searchEnabled) {
                    loadAssociates(s.toString().trim());
                } else {
                    associateListView.setVisibility(View.GONE);
                }
                // Whitespace-only input counts as empty here, so the home layout returns and the
                // delete control and suggestion list are hidden.
                if (s.toString().trim().length() == 0) {
                    //显示搜索home
                    searchHomeLayout.setVisibility(View.VISIBLE);
                    inputDeleteView.setVisibility(View.GONE);
                    associateListView.setVisibility(View.GONE);
                } else {
                    //显示搜索联想
                    inputDeleteView.setVisibility(View.VISIBLE);
                    searchHomeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // These lookups come after the watcher is added; the watcher reads them only when text
        // changes later, after initViews has finished.
        inputDeleteView = (TextView) findViewById(R.id.search_input_delete);
        clearButton = (ImageButton) findViewById(R.id.btn_rubbish);
        searchButton = (Button) findViewById(R.id.searchbtn);
        rightButton = (Button) findViewById(R.id.rightbtn);
        ((RelativeLayout) findViewById(R.id.listLayout)).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list area hides the keyboard; returning false lets the touch
                // continue to normal handling.
                KeyboardUtils.hideSoftInput(searchInput, StorySearchActivity.this);
                return false;
            }
        });
        associateListView = (ListView) findViewById(R.id.associatesearchlist);
        backButton = (ImageButton) findViewById(R.id.search_back);

        // Any exception from this focus call is swallowed.
        try {
            mScrollView.requestChildFocus(null, null);
        } catch (Exception e) {
        }
    }

    private void loadCategoryBooks() {
        // Offline, only a toast is shown; page, the tags and history are left as they were.
        if (!CommonUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, R.string.detail_net_error);
        } else {
            // start over from the first page once the total count is reached
            if (totalCount <= page) {
                page = 1;
            }
            StoryRemoteCallBack callBack = new StoryRemoteCallBack() {
                @Override
                public void onSuccess(Object data) {
                    onBookListLoaded((CateGoryBookBean) data);
                }

                public void onBookListLoaded(CateGoryBookBean bean) {
                    // On success the total and book list are replaced, the tags redrawn and
                    // history reloaded, so history refreshes after every category load.
                    totalCount = bean.totalcount;
                    bookList = bean.data;
                    showCategoryTags(bookList);
                    loadSearchHistory();
                }

                @Override
                public void onError(StoryRemoteResult.Error error) {
                    // On failure only a toast is shown; the earlier tags and bookList stay.
                    ToastUtils.showTextToast(StorySearchActivity.this, "");
                }
            };
            // Requests pageSize books starting at page; the first two arguments are fixed.
            GlobalStoryApi.instance().init(this).getService()
                    .getBooksByCategory("", 1, page, pageSize, callBack);
        }
    }

    private void showCategoryTags(List<StoryCategoryBookBean> beans) {
        List<CheckTextGroupView.CheckText> checkTexts = new ArrayList<>();
        int itemCount = beans.size();
        for (int i = 0; i < itemCount; i++) {
            String name = beans.get(i).bn;
            if (!TextUtils.isEmpty(name)) {
                CheckTextGroupView.CheckText checkText = new CheckTextGroupView.CheckText();
                checkText.setText(name);
                // The tag keeps its index in beans, not in checkTexts, so skipped blank names do
                // not shift the mapping: for beans [A, blank, C] the tags are A with index 0 and C
                // with index 2.
                checkText.setIndex(i);
                checkTexts.add(checkText);
            }
        }
        // With no named books the tag group is left untouched, keeping any earlier tags and
        // visibility.
        if (checkTexts.size() > 0) {
            categoryTagGroup.setVisibility(View.VISIBLE);
            categoryTagGroup.updateCheckTexts(checkTexts);
            categoryTagGroup.setListener(new CheckTextGroupView.CheckTextCheckedChangeListener() {
                @Override
                public void onCheckedChange(CheckTextGroupView checkTextGroupView, List<CheckTextGroupView.CheckText> checkTextList) {
                    if (checkTextList != null && checkTextList.size() > 0) {
                        // Only the first checked tag is used.
                        CheckTextGroupView.CheckText checkText = checkTextList.get(0);
                        int index = checkText.getIndex();
                        // The index is checked against the current bookList, which a later load
                        // may have replaced with a shorter list.
                        if (bookList == null || index < 0
                                || index >= bookList.size()) {
                            return;
                        }
                        StoryCategoryBookBean storyCategoryBookBean = bookList.get(index);
                        if (storyCategoryBookBean.bid == 0) {
                            //肯定无相关小说,直接跳转到匹配结果页面
                            openResultPage(storyCategoryBookBean.bn);
                        } else {
                            // Any other bid opens the detail screen, passing the id as a string
                            // extra.
                            Intent intent = new Intent(StorySearchActivity.this, StoryDetailActivity.class);
                            intent.putExtra(StoryDetailActivity.STORY_ID_EXTRA,
                                    String.valueOf(storyCategoryBookBean.bid));
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * load the search history
     */
    private void loadSearchHistory() {
        // Reads at most 30 rows, ordered by searchtime descending.
        String sql = "select keyword,searchtime from SEARCH_HISTORY order by searchtime desc  limit " + 30;
        Cursor cursor = null;
        ArrayList<HistorySearchBean> list = new ArrayList<HistorySearchBean>();
        try {
            cursor = dbHelper.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                HistorySearchBean historySearchBean = new HistorySearchBean();
                historySearchBean.keyword = cursor.getString(0);
                historySearchBean.searchtime = cursor.getString(1);
                list.add(historySearchBean);
            }
        } catch (Exception e) {
            // After a failure, the rows read before it are still shown below.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An empty result hides the whole history section but leaves the adapter's earlier data in
        // place; the clear button relies on this to hide the section.
        if (list.size() > 0) {
            historyAdapter.setData(list);
            hotSearchGap.setVisibility(View.VISIBLE);
            hotSearchBackground.setVisibility(View.VISIBLE);
            historyRecyclerView.setVisibility(View.VISIBLE);
        } else {
            hotSearchGap.setVisibility(View.GONE);
            hotSearchBackground.setVisibility(View.GONE);
            historyRecyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches suggestions for a non-empty keyword, with the fixed arguments 1 and 10, and shows
     * them in place of the home layout; an empty keyword hides the list instead.
     */
    public void loadAssociates(final String keyword) {
        if (!CommonUtils.isNetworkConnected(this)) {
            // Offline, this toast appears on each edit and the suggestion list keeps its current
            // state.
            ToastUtils.showToast(this, R.string.detail_net_error);
        } else if (!TextUtils.isEmpty(keyword)) {
            StoryRemoteCallBack callBack = new StoryRemoteCallBack() {
                @Override
                public void onSuccess(Object data) {
                    onAssociateListLoaded((List<String>) data);
                }

                public void onAssociateListLoaded(List<String> list) {
                    // Kept so the item click handler can read the chosen keyword by position.
                    associateList = list;
                    associateListView.setVisibility(View.VISIBLE);
                    searchHomeLayout.setVisibility(View.GONE);
                    // A new adapter is built for each response rather than updating the old one.
                    associateAdapter = new AssociateAdapter(list);
                    associateListView.setCacheColorHint(0);
                    associateListView.setAdapter(associateAdapter);
                }

                @Override
                public void onError(StoryRemoteResult.Error error) {
                    // On failure the server message is shown and the list keeps its previous
                    // content.
                    ToastUtils.showMessage(getApplicationContext(), error.msg);
                }
            };
            GlobalStoryApi.instance().init(this).getService().getBooksByThink(keyword,1,10,
                    callBack);
        } else {
            associateListView.setVisibility(View.GONE);
        }
    }

    /**
     * 联想搜索的数据适配器
     *
     */
    public class AssociateAdapter extends BaseAdapter {

        /**
         * Replaced by the constructor with the caller's list, which is the same list held in
         * associateList.
         */
        private List<String> items = new ArrayList<String>();

        private LayoutInflater inflater;

        /**
         * constructor
         *
         * @param items
         */
        public AssociateAdapter(List<String> items) {
            this.items = items;
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its holder when one is given; every field is set on each call, so
         * a recycled row shows nothing left from its earlier position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StorySearchActivity.AssociateViewHolder holder = null;
            if (convertView == null) {
                holder = new StorySearchActivity.AssociateViewHolder();
                convertView = inflater.inflate(R.layout.historysearchlist_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.seaech_associate_icon);
                holder.keywordView = (TextView) convertView.findViewById(R.id.hissearchkey);
                holder.inBookshelfView = (TextView) convertView.findViewById(R.id.already_in_bookshelf);
                convertView.setTag(holder);
            } else {
                holder = (StorySearchActivity.AssociateViewHolder) convertView.getTag();
            }
            holder.icon.setImageResource(R.drawable.search_story_icon);
            holder.keywordView.setText(items.get(position));
            // The bookshelf label is always hidden, but INVISIBLE still keeps its space in the
            // row.
            holder.inBookshelfView.setVisibility(View.INVISIBLE);
            holder.keywordView.setTextColor(getResources().getColor(R.color.text));
            return convertView;
        }
    }

    /**
     * handle the search listening
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action is handled; any other action returns false so default
            // handling continues.
            boolean isOk = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = searchInput.getText().toString();
                // Only zero-length text is rejected, and the text is passed on untrimmed.
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(StorySearchActivity.this, R.string.input_search, Toast.LENGTH_SHORT).show();
                } else {
                    //把软键盘隐藏起来
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only while the input method is active for this
                    // window.
                    if (imm.isActive()) {
                        //隐藏软键盘
                        imm.hideSoftInputFromWindow(StorySearchActivity.this.getCurrentFocus().getWindowToken(), 0);
                    }
                    // Neither this path nor the search button writes to SEARCH_HISTORY; only a
                    // suggestion pick does.
                    openResultPage(keyword);
                    // Returning true marks the search action as consumed.
                    isOk = true;
                }
            }
            return isOk;
        }
    };

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.search_back:
                finish();
                break;
            case R.id.searchbtn:
                keyword = searchInput.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(this, R.string.input_search, Toast.LENGTH_SHORT).show();
                } else {
                    openResultPage(keyword);
                }
                break;
            case R.id.search_input_delete:
                // Setting empty text fires the watcher, which restores the home layout and hides
                // the suggestions.
                searchInput.setText("");
                break;
            case R.id.rightbtn:
                // Advances the start by a whole page, for example from 1 to 11 with pageSize 10;
                // loadCategoryBooks wraps it back to 1 once it reaches totalCount.
                page = page + pageSize;
                loadCategoryBooks();
                break;
            case R.id.btn_rubbish:
                clearSearchHistory();
                // Reloading after the clear gives an empty result, which hides the history
                // section.
                loadSearchHistory();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Every keyword search path ends here, passing the keyword and the fixed TAG value as extras.
     */
    private void openResultPage(String key) {
        Intent intent = new Intent(this, ResultSearchNewActivity.class);
        intent.putExtra("TAG", 2);//小说的搜索为2个

        intent.putExtra("keyword", key);
        startActivity(intent);
    }

    /**
     * Holds the row's views so getView can skip repeated lookups on recycled rows.
     */
    public final class AssociateViewHolder {
        public TextView keywordView;
        public TextView inBookshelfView;
        public ImageView icon;
    }

    //清空搜索历史
    private void clearSearchHistory() {
        // Looks the helper up again if the field is null before clearing the table.
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(this);
        }
        dbHelper.clearTable(HISTORY_TABLE);
    }

    @Override
    public void OnItemClick(View v, int position) {
        // Converts the adapter position with getDataPosition before reading the item; a null item
        // is ignored.
        HistorySearchBean historySearchBean = historyAdapter.getItem(historyAdapter.getDataPosition(position));
        if (historySearchBean != null) {
            openResultPage(historySearchBean.keyword);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables suggestions that a suggestion pick switched off.
        searchEnabled = true;
        // Clearing the input runs the watcher, which shows the home layout and hides the
        // suggestion list; history is then reloaded so entries added while away appear.
        searchInput.setText("");
        //对search界面的数据进行重新加载
        loadSearchHistory();
    }
}
