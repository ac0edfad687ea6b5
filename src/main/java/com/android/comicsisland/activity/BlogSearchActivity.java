/*
 * A search screen for community content: the user types a keyword and picks one of three modes
 * (blogs by default, topics or users) from a popup radio group. Results fill one shared list
 * through the adapter for that mode. On creation it also requests hot topics, shown in a separate
 * list that opens a topic page on tap, and hot search words, shown as tags that open a separate
 * result screen. Each request goes through the base activity's postData, requestData or submitData
 * with an integer key, and onResponse routes each reply to its display method by that key. Paging
 * state (pageNo, loadMode, noMoreData, loadingMore) is shared by all three modes. resetPaging
 * restores it before each fresh search, and settling the list at its bottom asks for the next page
 * of 20.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BlogSearchAdapter;
import com.android.comicsisland.adapter.SearchTopicAdapter;
import com.android.comicsisland.adapter.UserSearchAdapter;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.HotWordBean;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.bean.SearchUserBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.TagView;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博搜索界面
 */
@NBSInstrumented
public class BlogSearchActivity extends BaseActivity
        implements TextWatcher, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Created on the first arrow tap and reused afterwards; the radio group inside it is where the
     * search mode changes.
     */
    private PopupWindow conditionPopup;

    private TextView cancelText;
    private ImageButton deleteButton;
    private EditText searchEdit;
    private TagView hotWordsView;
    private RelativeLayout rootView;
    private ImageView arrowView;
    private LinearLayout keyboardCloseLayout;
    private ListView topicList, resultList;
    private TextView noResultText;
    
    private UserSearchAdapter userAdapter;
    private SearchTopicAdapter topicAdapter;
    private BlogSearchAdapter blogAdapter;

    /**
     * Chooses which search method, adapter and result parser a fresh search or a load-more uses;
     * starts as Blog and is changed only in onCheckedChanged.
     */
    private SearchType searchType;
    /**
     * Normal makes a reply replace the adapter contents, SlideUpLoadingMore makes it append; set
     * to SlideUpLoadingMore whenever the list settles, and back to Normal by resetPaging.
     */
    private LoadMode loadMode;
    private DatabaseHelper database;
    private DisplayImageOptions displayOptions;

    /**
     * Hot topics from the last hot-topic reply; onItemClick indexes this list by row position, so
     * it has to match what topicList shows.
     */
    private List<SearchTopicBean> topics;
    /**
     * lastVisiblePosition is one past the last visible row, refreshed by onScroll; pageNo is the
     * page the next request sends, starting at 1.
     */
    private int lastVisiblePosition = 0, pageNo = 1;
    /**
     * Set once a reply shows the current query has no further pages; blocks load-more until
     * resetPaging clears it.
     */
    private boolean noMoreData = false;
    /**
     * Set while a load-more request is waiting for its reply, so a second one is not sent.
     */
    private boolean loadingMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
        // Keeps the keyboard hidden on entry and resizes the layout when it opens, so the lists
        // stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        searchType = SearchType.Blog; // 默认搜索微博
        loadMode = LoadMode.Normal;
        // database and displayOptions must be ready before initViews, which hands both to the
        // result adapters.
        database = DatabaseHelper.getInstance(this);
        database.open();
        displayOptions = new ImageOptionsBuilder().showStubImage(R.drawable.log_icon_normal, true, ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.RGB_565);

        initViews();
        bindListeners();
        // Both requests start at once; their replies come back later through onResponse under keys
        // 104 and 105.
        loadHotTopics();
        loadHotWords();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        hotWordsView = (TagView)findViewById(R.id.vg_hot_comic);
        arrowView = (ImageView)findViewById(R.id.iv_arrow);
        rootView = (RelativeLayout)findViewById(R.id.rootview);
        cancelText = (TextView)findViewById(R.id.tv_cancel);
        searchEdit = (EditText)findViewById(R.id.etSearch);
        keyboardCloseLayout = (LinearLayout)findViewById(R.id.click_layout_close_keyboard);
        // Any touch on this layout hides the keyboard; returning false leaves the touch
        // unconsumed, so normal touch handling still runs.
        keyboardCloseLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtils.hideSoftInput(searchEdit, BlogSearchActivity.this);
                return false;
            }
        });

        topicList = (ListView) findViewById(R.id.lv_topics);
        resultList = (ListView) findViewById(R.id.lv_search_result);
        // The three result adapters are built once and swapped into resultList with setAdapter
        // whenever a search starts in a mode.
        userAdapter = new UserSearchAdapter(imageLoader, displayOptions, this);
        topicAdapter = new SearchTopicAdapter(this);
        blogAdapter = new BlogSearchAdapter(this, imageLoader, displayOptions, loadCallback, database);
        noResultText = (TextView) findViewById(R.id.tv_no_result);

        deleteButton = (ImageButton)findViewById(R.id.ib_delete);
    }

    private void bindListeners() {
        arrowView.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        // Item clicks are bound for topicList only; onItemClick reads the hot topics field, so it
        // would not fit resultList rows.
        topicList.setOnItemClickListener(this);
        // Scroll events drive both keyboard hiding and load-more.
        resultList.setOnScrollListener(this);
    }

    /**
     * 加载热门搜索
     */
    public void loadHotWords() {
        // Unlike loadHotTopics, being offline here shows a toast.
        if (CommonUtils.isNetworkAvailable(this)) {
            params.clear();
            // params is shared base-class state, cleared first so nothing from an earlier request
            // goes along; the reply returns under key 105.
            requestData(AppConfig.serverUrl + AppConfig.hotWordsUrl,
                                 true,
                                 105);
        } else {
            ToastUtils.show(this, getString(R.string.net_error));
        }
    }

    /**
     * 加载热门社区话题
     */
    public void loadHotTopics() {
        if (CommonUtils.isNetworkAvailable(this)) {
            params.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                // Asks for the first 20 hot topics; the same endpoint serves keyword topic search
                // with type 1, and the reply keys (104 here, 3 there) keep the two kinds of reply
                // apart.
                jsonObject.put("type", "2");
                jsonObject.put("pageno", "1");
                jsonObject.put("psize", "20");
            } catch (Exception e) {
                e.printStackTrace();
            }
            postData(AppConfig.serverUrl + AppConfig.topicUrl,
                                 !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject),
                                 true,
                                 104);
        }
    }

    /**
     * 搜索用户
     * @param keyword 搜索关键字
     */
    private void searchUser(String keyword) {
        // Offline, nothing is sent and no toast is shown, so a caller that already cleared the
        // adapter is left with an empty list.
        if (CommonUtils.isNetworkAvailable(this)) {
            params.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("username", keyword);
                // Each search asks for 20 rows, the same count the result parsers compare against
                // to detect the last page.
                jsonObject.put("pageno", pageNo);
                jsonObject.put("pagesize", "20");
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.debug("BlogSearch 搜索用户参数", !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject));
            // Reply key -1 routes the answer to showUserResults.
            postData(AppConfig.serverUrl + AppConfig.userSearchUrl,
                    !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject),
                    true,
                    -1);
        }
    }

    /**
     * 搜索话题
     * @param keyword 搜索关键字
     */
    private void searchTopic(String keyword) {
        if (CommonUtils.isNetworkAvailable(this)) {
            params.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                // Type 1 selects keyword topic search on the shared topic endpoint; reply key 3
                // routes the answer to showTopicResults.
                jsonObject.put("type", 1);
                jsonObject.put("topic", keyword);
                jsonObject.put("pageno", pageNo);
                jsonObject.put("psize", 20);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.debug("BlogSearch 搜索话题参数", !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject));
            postData(AppConfig.serverUrl + AppConfig.topicUrl,
                    !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject),
                    true,
                    3);
        }
    }

    /**
     * 搜索微博
     * @param keyword 搜索关键字
     */
    private void searchBlog(String keyword) {
        if (CommonUtils.isNetworkAvailable(this)) {
            params.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                // Type "6" with searchcontent selects blog search; reply key 4 routes the answer
                // to showBlogResults.
                jsonObject.put("type", "6");
                jsonObject.put("pageno", pageNo);
                jsonObject.put("pagesize", "20");
                jsonObject.put("searchcontent", keyword);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtils.debug("BlogSearch 搜索微博参数", !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject));
            postData(AppConfig.serverUrl + AppConfig.blogListUrl,
                    !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject),
                    true,
                    4);
        }
    }

    /**
     * 给微博点赞
     * @param isDelete 是否取消赞
     * @param tagId 微博的id
     * @param blogUserId 微博的作者的userid
     */
    public void praiseBlog(String isDelete, String tagId, String blogUserId) {
        if (CommonUtils.isNetworkAvailable(this)) {
            params.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                // A guest sends an empty userid rather than null, since JSONObject.put with a null
                // value removes the key instead of storing it.
                jsonObject.put("userid", AppConfig.UserInfo2.uid == null?"": AppConfig.UserInfo2.uid);
                jsonObject.put("praisetype", "0");
                jsonObject.put("praisetagid", tagId);
                jsonObject.put("isdelete", isDelete);
                jsonObject.put("bloguserid", blogUserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Key 12 has no case in onResponse here, so nothing in this class reacts to the reply
            // beyond super.onResponse.
            submitData(AppConfig.serverUrl + AppConfig.praiseUrl,
                    !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject),
                    false,
                    12);
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResponse(String models, int key) {
        // The base class sees every reply first, before routing by key.
        super.onResponse(models, key);
        switch (key) {
            case 105: // 加载热门搜索
                showHotWords(models);
                break;
            case 104: // 加载热门话题
                showTopics(models);
                break;
            case 4: // 微博搜索结果
                // loadingMore is cleared on every search reply, including non-200 or empty ones,
                // so the next idle scroll may request again.
                loadingMore = false;
                showBlogResults(models);
                LogUtils.debug("BlogSearch 搜索微博", models);
                break;
            case 3: // 话题搜索结果
                loadingMore = false;
                showTopicResults(models);
                LogUtils.debug("BlogSearch 搜索微博", models);
                break;
            case -1: // 用户搜索结果
                loadingMore = false;
                showUserResults(models);
                LogUtils.debug("BlogSearch 搜索微博", models);
                break;
        }
    }

    /**
     * 显示热门话题
     * @param models 服务器返回的Json数据
     */
    private void showTopics(String models) {
        if (!TextUtils.isEmpty(models)) {
            String status = JsonUtils.getString(models, "code");
            if ("200".equals(status)) {
                models = CommonUtils.getJsonValue(models, "info");
                // Kept in the field so onItemClick can map a tapped row back to its id and
                // content.
                topics = JsonUtils.fromJson(models, new TypeToken<ArrayList<SearchTopicBean>>(){}.getType());
                if (topics != null && !topics.isEmpty()) {
                    // A fresh adapter per reply, separate from topicAdapter, which backs keyword
                    // topic results in resultList.
                    SearchTopicAdapter adapter = new SearchTopicAdapter(this);
                    topicList.setAdapter(adapter);
                    adapter.addList(topics);
                }
            }
        }
    }

    /**
     * 显示热门搜索
     * @param models 服务器返回的Json数据
     */
    private void showHotWords(String models) {
        if (!TextUtils.isEmpty(models)) {
            String status = JsonUtils.getString(models, "code");
            if ("200".equals(status)) {
                // Hot words sit two levels deep, under info and then hotWordsList.
                models = CommonUtils.getJsonValue(models, "info");
                models = CommonUtils.getJsonValue(models, "hotWordsList");
                List<HotWordBean> hotWords = JsonUtils.fromJson(models, new TypeToken<ArrayList<HotWordBean>>(){}.getType());
                if (hotWords != null && !hotWords.isEmpty()) {
                    renderHotWords(hotWords);
                }
            }
        }
    }

    /**
     * 显示用户搜索结果
     * @param models 服务器返回的Json数据
     */
    private void showUserResults(String models) {
        if (!TextUtils.isEmpty(models)) {
            // The list is made visible before the code check, so a non-200 reply leaves it visible
            // with whatever rows it already had.
            resultList.setVisibility(View.VISIBLE);
            String status = JsonUtils.getString(models, "code");
            if ("200".equals(status)) {
                models = CommonUtils.getJsonValue(models, "info");
                // The length check also rejects an empty JSON array, since "[]" has length 2,
                // treating it like a missing info value.
                if (!TextUtils.isEmpty(models) && models.length() > 2) {
                    List<SearchUserBean> newUsers = JsonUtils.fromJson(models, new TypeToken<ArrayList<SearchUserBean>>(){}.getType());
                    if (newUsers != null && !newUsers.isEmpty() && userAdapter != null) {
                        // For example, a fresh search for a name replaces the rows with page 1,
                        // while a later idle scroll appends page 2 below them.
                        switch (loadMode) {
                            case Normal: // 非加载更多状态下覆盖列表
                                userAdapter.cleanList();
                                userAdapter.addList(newUsers);
                                break;
                            case SlideUpLoadingMore: // 在加载更多状态下在原来的列表后面附加数据
                                userAdapter.addList(newUsers);
                                break;
                        }
                    }
                    // Requests ask for 20 rows, so 13 rows means this is the last page; a final
                    // page of exactly 20 costs one more request, whose empty reply ends paging
                    // through the pageNo > 1 branch.
                    if (newUsers.size() < 20) {
                        noMoreData = true;
                    }

                    noResultText.setVisibility(View.GONE);
                } else if (pageNo > 1) {
                    noMoreData = true;
                } else if (!noMoreData){
                    resultList.setVisibility(View.GONE);
                    noResultText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 显示话题搜索结果
     * @param models 服务器返回的Json数据
     */
    private void showTopicResults(String models) {
        if (!TextUtils.isEmpty(models)) {
            resultList.setVisibility(View.VISIBLE);
            String status = JsonUtils.getString(models, "code");
            if ("200".equals(status)) {
                // Same flow as showUserResults, using topicAdapter and a flat info array.
                models = CommonUtils.getJsonValue(models, "info");
                if (!TextUtils.isEmpty(models) && models.length() > 2) {
                    List<SearchTopicBean> newTopics = JsonUtils.fromJson(models, new TypeToken<ArrayList<SearchTopicBean>>(){}.getType());
                    if (newTopics != null && !newTopics.isEmpty() && topicAdapter != null) {
                        switch (loadMode) {
                            case Normal: // 非加载更多状态下覆盖列表
                                topicAdapter.cleanList();
                                topicAdapter.addList(newTopics);
                                break;
                            case SlideUpLoadingMore: // 在加载更多状态下在原来的列表后面附加数据
                                topicAdapter.addList(newTopics);
                                break;
                        }
                    }
                    if (newTopics.size() < 20) {
                        noMoreData = true;
                    }

                    noResultText.setVisibility(View.GONE);
                } else if (pageNo > 1) {
                    noMoreData = true;
                } else if (!noMoreData){
                    resultList.setVisibility(View.GONE);
                    noResultText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 显示微博搜索结果
     * @param models 服务器返回的Json数据
     */
    private void showBlogResults(String models) {
        if (!TextUtils.isEmpty(models)) {
            resultList.setVisibility(View.VISIBLE);
            String status = JsonUtils.getString(models, "code");
            if ("200".equals(status)) {
                // Blog rows sit under info and then list, unlike the user and topic replies.
                models = CommonUtils.getJsonValue(models, "info");
                models = CommonUtils.getJsonValue(models, "list");
                if (!TextUtils.isEmpty(models) && models.length() > 2) {
                    List<BlogListBean> newBlogs = JsonUtils.fromJson(models, new TypeToken<ArrayList<BlogListBean>>(){}.getType());
                    if (newBlogs != null && !newBlogs.isEmpty() && blogAdapter != null) {
                        switch (loadMode) {
                            case Normal: // 非加载更多状态下覆盖列表
                                blogAdapter.clearData();
                                blogAdapter.addData(newBlogs);
                                break;
                            case SlideUpLoadingMore: // 在加载更多状态下在原来的列表后面附加数据
                                blogAdapter.addData(newBlogs);
                                break;
                        }
                    }
                    if (newBlogs.size() < 20) {
                        noMoreData = true;
                    }

                    noResultText.setVisibility(View.GONE);
                } else if (pageNo > 1) {
                    noMoreData = true;
                } else if (!noMoreData){
                    resultList.setVisibility(View.GONE);
                    noResultText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_cancel:
                // The label doubles as state: onTextChanged shows the cancel text only while the
                // box is empty, so an empty box closes the screen and any keyword runs a search in
                // the current mode.
                if (cancelText.getText().equals(getString(R.string.cancel_search))) {
                    finish();
                } else {
                    searchByCurrentType();
                }
                break;
            case R.id.iv_arrow:
                showSearchConditionPopup();
                break;
            case R.id.ib_delete:
                // Clearing the text fires onTextChanged, which resets paging, hides this button
                // and restores the cancel label.
                searchEdit.setText("");
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // position is used directly as an index into topics, the list last given to topicList's
        // adapter in showTopics.
        String topicId = topics.get(position).id;
        String content = topics.get(position).content;
        Intent intent = new Intent(this, CommunityBlogActivity.class);
        intent.putExtra("type", "4");
        intent.putExtra("topicid", topicId);
        intent.putExtra("title", content);
        // Records the topic tap as a Umeng analytics event before opening the topic page.
        MobclickAgent.onEvent(this, "weibo", getResources().getString(R.string.weibo_search_topic_clicked));
        startActivity(intent);
        NBSEventTraceEngine.onItemClickExit();
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Picking a mode closes the popup at once.
        if (conditionPopup != null && conditionPopup.isShowing()) {
            conditionPopup.dismiss();
        }
        // Paging is reset so the new mode starts at page 1 in replace mode.
        resetPaging();
        String keyword = searchEdit.getText().toString();
        // With a keyword, the chosen mode's adapter is cleared, installed and queried at once;
        // with an empty box only the mode and hint change, and the next search uses them.
        switch (checkedId) {
            case R.id.rb_search_topic:
                if (!TextUtils.isEmpty(keyword)) {
                    topicAdapter.cleanList();
                    resultList.setAdapter(topicAdapter);
                    searchTopic(keyword);
                }
                searchType = SearchType.Topic;
                searchEdit.setHint(getString(R.string.search_topic));
                break;
            case R.id.rb_search_weibo:
                if (!TextUtils.isEmpty(keyword)) {
                    blogAdapter.clearData();
                    resultList.setAdapter(blogAdapter);
                    searchBlog(keyword);
                }
                searchType = SearchType.Blog;
                searchEdit.setHint(getString(R.string.search_weibo));
                break;
            case R.id.rb_search_user:
                if (!TextUtils.isEmpty(keyword)) {
                    userAdapter.cleanList();
                    resultList.setAdapter(userAdapter);
                    searchUser(keyword);
                }
                searchType = SearchType.User;
                searchEdit.setHint(getString(R.string.search_user));
                break;
        }
    }  

  
    /** 渲染搜索热词列表 */  
    private void renderHotWords(final List<HotWordBean> hotWords) {  
        int length = hotWords.size();
        for (int i = 0; i < length; i++) {
        	// Each hot word becomes a centred 14sp TextView appended to the tag view.
        	final TextView view = new TextView(this);  
            view.setGravity(Gravity.CENTER);
            view.setTextSize(14.0f);
            final String keyword = hotWords.get(i).keyword;;
            view.setText(keyword);  
            view.setTextColor(Color.parseColor("#333333"));  
            hotWordsView.addView(view);  
            // Tapping a hot word opens ResultSearchActivity with that keyword instead of searching
            // here, so this screen's mode and paging are left unchanged.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    /** 搜索 */
            		Intent intent = new Intent(BlogSearchActivity.this, ResultSearchActivity.class);
                    intent.putExtra("keyword", keyword);  
                    BlogSearchActivity.this.startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    } 
    
    /**
     * 显示搜索条件选择框
     */
    private void showSearchConditionPopup() {
        View contentView = View.inflate(this, R.layout.popup_search_condition, null);
        // The popup is built and passed to setupPopup only on the first call; later calls reuse
        // it.
        if (conditionPopup == null) {
            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);
            conditionPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setupPopup(conditionPopup);
        }
        RadioGroup group = (RadioGroup)contentView.findViewById(R.id.rg_search_condition);
        group.setOnCheckedChangeListener(this);
        conditionPopup.setFocusable(true);
        conditionPopup.setOutsideTouchable(true);
        conditionPopup.update();
        conditionPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Shown relative to rootView's top-left corner, with offsets of 10 and 70 converted
        // through DensityUtils.dip2px.
        conditionPopup.showAtLocation(rootView, Gravity.LEFT | Gravity.TOP, DensityUtils.dip2px(this, 10.0F), DensityUtils.dip2px(this, 70.0F));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit resets paging, so the next search starts at page 1 and replaces the list.
        resetPaging();
        // INVISIBLE rather than GONE keeps the button's space in the layout when the box is empty.
        deleteButton.setVisibility(TextUtils.isEmpty(searchEdit.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
        cancelText.setText(TextUtils.isEmpty(searchEdit.getText().toString()) ? getString(R.string.cancel_search) : getString(R.string.search));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any change of scroll state hides the keyboard, including the start of a drag.
        KeyboardUtils.hideSoftInput(searchEdit, this);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {    //当不滚动时
            // The mode switches to append on every idle, even when no request follows; a fresh
            // search sets it back through resetPaging.
            loadMode = LoadMode.SlideUpLoadingMore;
            String keyword = searchEdit.getText().toString();
            switch (searchType) {
                case Topic:
                    int itemsCount = topicAdapter.getCount();
                    // Loads more only when the last row is on screen. For example, rows 15 to 19
                    // visible give 15 + 5 = 20, equal to a 20-item adapter, so page 2 is requested
                    // unless the last page was already seen or a request is still pending.
                    if(lastVisiblePosition == itemsCount && !noMoreData && !loadingMore) {
                        // The flag is set only when online, matching the search methods, which
                        // send nothing offline, so an offline attempt does not block later ones.
                        loadingMore = CommonUtils.isNetworkAvailable(this);
                        pageNo++;
                        searchTopic(keyword);
                    }
                    break;
                case Blog:
                    itemsCount = blogAdapter.getCount();
                    if(lastVisiblePosition == itemsCount && !noMoreData && !loadingMore) {
                        loadingMore = CommonUtils.isNetworkAvailable(this);
                        pageNo++;
                        searchBlog(keyword);
                    }
                    break;
                case User:
                    itemsCount = userAdapter.getCount();
                    if(lastVisiblePosition == itemsCount && !noMoreData && !loadingMore) {
                        loadingMore = CommonUtils.isNetworkAvailable(this);
                        pageNo++;
                        searchUser(keyword);
                    }
                    break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // One past the index of the last visible row, compared with the adapter count in
        // onScrollStateChanged.
        lastVisiblePosition = firstVisibleItem + visibleItemCount;
    }

    private enum LoadMode{ SlideUpLoadingMore, Normal }
    private enum SearchType{ User, Topic, Blog }

    /**
     * Runs a fresh search in the current mode when the label reads as search; paging is reset
     * first, and an empty keyword does nothing beyond that reset.
     */
    private void searchByCurrentType() {
        resetPaging();
        String keyword = searchEdit.getText().toString();
        switch (searchType) {
            case User:
                if (!TextUtils.isEmpty(keyword)) {
                    userAdapter.cleanList();
                    resultList.setAdapter(userAdapter);
                    searchUser(keyword);
                }
                break;
            case Topic:
                if (!TextUtils.isEmpty(keyword)) {
                    topicAdapter.cleanList();
                    resultList.setAdapter(topicAdapter);
                    searchTopic(keyword);
                }
                break;
            case Blog:
                // Clearing before the request hides the previous query's rows while the new reply
                // is awaited.
                if (!TextUtils.isEmpty(keyword)) {
                    blogAdapter.clearData();
                    resultList.setAdapter(blogAdapter);
                    searchBlog(keyword);
                }
                break;
        }
    }

    /**
     * 重置分页相关参数
     */
    private void resetPaging() {
        // Called before every fresh query: on text change, mode change and an explicit search.
        loadMode = LoadMode.Normal;
        pageNo = 1;
        noMoreData = false;
        loadingMore = false;
    }
}
