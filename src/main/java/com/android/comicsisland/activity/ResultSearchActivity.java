/*
 * Shows comic results for three entry paths, chosen by the "selector" extra: a keyword search when
 * it is null or empty, a subject page when it is "subject", and a filtered list when it is
 * "button". onCreate reads the intent extras, builds the views and calls loadData. loadData
 * records the search or restores saved filters, then requests a default list. Every network call
 * shares the loading flag and the requestType field, and onRequestError routes each response with
 * code "200" by requestType. The default-list response then starts a keyword search, a typed list
 * or a filtered list. A filter popup edits filterParams and mirrors each change in preferences,
 * and the scroll listener pages through results by raising pageIndex.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.HistorySearchAdapter;
import com.android.comicsisland.adapter.VisitBookAdapter;
import com.android.comicsisland.bean.HistorySearchBean;
import com.android.comicsisland.bean.RecommendBean;
import com.android.comicsisland.bean.SubjectBean;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, scroll and radio-group listener, so one onClick switch serves
 * views on the page and views inflated into the filter popup.
 */
public class ResultSearchActivity extends BaseActivity implements OnClickListener, OnScrollListener,
		OnCheckedChangeListener {
	/**
	 * Table where loadSearchHistoryAndResults stores each new keyword, with columns keyword,
	 * keytype and searchtime.
	 */
	private static final String searchHistoryTable = "SEARCH_HISTORY";
	private RelativeLayout titleLayout;
	private RelativeLayout emptyLayout;
	RelativeLayout subjectItem,areaItem,progressItem,lengthItem,timeItem;
	TextView subjectText,areaText,progressText,lengthText,timeText;
	private ImageView subjectDelete,areaDelete,progressDelete,lengthDelete,timeDelete;
	/**
	 * Filled from resources by loadFilterArrays. An option's position in its array becomes the id
	 * stored in filterParams (shifted for the area array, see setSubjectOptionsWithAll).
	 */
	private String[] areaOptions,progressOptions,sizeOptions,updateOptions;
	private DisplayImageOptions imageOptions;
	private String keyword;
	private String title;
	private ProgressBar loadMoreProgress;
	private RadioGroup filterGroup; // 筛选按钮组
	private RadioButton subjectRadio,areaRadio,progressRadio,lengthRadio,timeRadio;
	private ListView subjectListView; //题材筛选项目列表
	SubjectAdapter subjectAdapter;
	private View footerView;
	private TextView footerText;
	public DatabaseOperator database;
	private Button backButton;
	private EditText searchInput;//反馈内容
	private TextView feedbackLink;
	private RelativeLayout gridLayout1,gridLayout2,gridLayout3,gridLayout4,gridLayout5,gridLayout6;//推荐漫画的格子布局
	private ArrayList<RecommendBean> interestBooks = new ArrayList<RecommendBean>(); //猜你喜欢的漫画
	private ArrayList<RecommendBean> topBooks = new ArrayList<RecommendBean>(); //人气排行的漫画
	private ArrayList<SubjectBean> subjectOptions = new ArrayList<SubjectBean>(); //地区、状态、字数、更新时间的筛选选项
	private ArrayList<SubjectBean> subjectList = new ArrayList<SubjectBean>(); //题材列表
	/**
	 * Keys used are subject, area, progresstype, sizetype and update. Outside subject entry,
	 * loadSearchResults copies every entry into the request JSON, and each change is mirrored in
	 * preferences under the same key.
	 */
	Map<String, String> filterParams = new HashMap<String, String>(); //筛选条件组合
	private LinearLayout mainLayout = null; //背景布局，用来挂载筛选浮动弹窗
	private LinearLayout filterBar = null; // 筛选条目布局
	private RelativeLayout dismissLayout = null; //点击可以关闭筛选弹窗的布局
	PopupWindow filterPopup = null; // 筛选弹窗
	private String channelId = null;
	private String deviceId = null;
	private String macAddress = null;
	Button filterButton = null;  //筛选按钮
  /**
   * Counts how often the filter button was pressed; only the first press on a subject entry
   * converts the entry subject into a filter.
   */
  private int filterShowCount = 0; //判断是否已经设置过题材筛选条件
  /**
   * Makes the popup open automatically only on the first filtered response for a button entry.
   */
  private int filterOpenCount = 0; //判断是否已经弹出过筛选框
	/**
	 * Set in showFilterPopup to title bar height plus status bar height, so the popup opens just
	 * below the title.
	 */
	private int popupOffset = 0; // 筛选弹窗的Y轴位置

	/**
	 * Each filter delete click sets it to 1. The requestType 7 handler then drops the old results,
	 * scrolls to the top and sets it back to 0.
	 */
	int resetFlag = 0; // 重置标记（筛选条件变化时清空结果并回到顶部）
	/**
	 * Row count of MY_COLLECTION, set by getCollectionParams before the recommendation request.
	 * When it is 0, the "interest" slots are filled from top books 3 to 5 instead of the interest
	 * list.
	 */
	private int collectionCount = 0; // 收藏数量标记（为0时，文字显示推荐漫画而不是猜你喜欢）
	private TextView interestTitle = null; //猜你喜欢标题
	private TextView topTitle = null; //人气排行标题
	private RelativeLayout emptyContainer = null; // 网络错误时显示的布局
	private Button reconnectButton = null; //网络错误重加载按钮
	private ImageView topCover1 = null; //人气排行的三个封面
	private ImageView topCover2 = null;
	private ImageView topCover3 = null;
	private ImageView interestCover1 = null; //猜你喜欢的三个封面
	private ImageView interestCover2 = null;
	private ImageView interestCover3 = null;
	private TextView interestName1 = null; //猜你喜欢里需要填充的漫画名称
	private TextView interestName2 = null;
	private TextView interestName3 = null;
	private TextView topName1 = null; //人气排行里需要填充的漫画名称
	private TextView topName2 = null;
	private TextView topName3 = null;
	private TextView feedbackText = null;
	private ArrayList<VisitBookModel> visitedBooks = new ArrayList<VisitBookModel>();
	ArrayList<VisitBookModel> searchResults = new ArrayList<VisitBookModel>(); // 搜索的漫画结果
	ArrayList<HistorySearchBean> historyList = new ArrayList<HistorySearchBean>(); // 搜索时显示的漫画结果
	private ListView resultListView = null;
	TextView titleText = null; // 结果页的标题
	private LinearLayout emptyView = null; //结果为空时显示的提示文字
	private Button searchBackButton = null; // 返回按钮
	private HistorySearchAdapter bookListAdapter = null; // 搜索时以列表形式展示的搜索结果adapter
	private VisitBookAdapter bookGridAdapter = null; // 题材和筛选结果的adapter
	String type = null; // 页面模式，来自跳转参数type
	/**
	 * Zero-based page counter. JSON requests send it as pageno pageIndex+1, while the keyword GET
	 * sends it unchanged as pindex.
	 */
	public int pageIndex = 0; // 请求结果的数据起始位置
	public String searchType = "2"; // 搜索类型
  private int requestType = 0; // 请求的类型；用作跳转索引
  public int pageSize = 10; // 单次请求数量
  /**
   * Every loader checks this and drops its request while it is true. Each response branch sets it
   * back to false.
   */
  private boolean loading = false; // 接口加载的入锁
	private int lastVisibleItem = 0; // 用来监听ListView加载数据的参数
	String selector = ""; // 标记从哪里跳转过来的参数；为null是搜索跳转，button是筛选按钮跳转，subject是题材跳转
	/**
	 * Set when a page comes back shorter than pageSize; it stops the scroll listener from asking
	 * for more.
	 */
	boolean allLoaded = false; // 已经完成全部数据加载的标记

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews looks up views by id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchresult);
		// RGB_565 stores no alpha and uses two bytes per pixel, which keeps memory low for the
		// many cover images.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_bookrack)
				.showImageForEmptyUri(R.drawable.loading_bookrack).showImageOnFail(R.drawable.loading_bookrack)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The database must be open before loadData, because the search path queries and inserts
		// into SEARCH_HISTORY during onCreate.
		database = DatabaseOperator.getInstance(this); // get instance
		database.open(); // open database
		// The option arrays must be loaded before any filter label is resolved or the popup lists
		// are filled.
		loadFilterArrays();
		Intent intent = getIntent();
		keyword = intent.getStringExtra("keyword"); // 获得跳转过来前的搜索关键字
		title = intent.getStringExtra("tittle"); // 获得跳转过来前的搜索结果标题
		type = intent.getStringExtra("type"); // 代表跳转前的页面模式
		selector = intent.getStringExtra("selector"); // 由哪个入口进来
		// initViews must run before loadData, which touches emptyContainer, resultListView and the
		// adapters.
		initViews();
		loadData();
		// Read after loadData because restoreFilters, which runs inside loadData only when the
		// network is up, fills filterParams.
		String subject = filterParams.get("subject");
		// Overrides the title set in initViews. A subject entry shows the "tittle" extra. A button
		// entry shows the saved subject_name when a subject filter is set, and otherwise the
		// generic filter-result string.
		if (selector != null && !"".equals(selector)) {
			if (selector == "subject" || "subject".equals(selector)) {
				titleText.setText(title);
			} else {
				if (subject != null && !"".equals(subject)) {
					titleText.setText(this.getPreferenceString("subject_name", ""));
				} else {
					titleText.setText(getResources().getString(R.string.filter_result));
				}
			}
		}
	}

	private void loadFilterArrays() {
		areaOptions = getResources().getStringArray(R.array.filtrate_area);
		progressOptions = getResources().getStringArray(R.array.filtrate_progress);
		sizeOptions = getResources().getStringArray(R.array.filtrate_size);
		updateOptions = getResources().getStringArray(R.array.filtrate_update);
	}

	private void loadData() {
		// With no network, the error layout is shown; its reconnect button calls loadData again.
		if (CommonUtils.isNetworkAvailable(this)) {
			if (selector != null && !"".equals(selector)) {
				// Both the subject and the button entry restore saved filters and then load the
				// default list; they differ only later, in how loadSearchResults builds its
				// request.
				if (selector == "subject" || selector.equals("subject")) {
					restoreFilters();
					loadDefaultList(false);
				} else if (selector == "button" || selector.equals("button")) {
					restoreFilters();
					loadDefaultList(false);
				}
			} else {
				loadSearchHistoryAndResults();
			}
		} else {
			emptyContainer.setVisibility(View.VISIBLE);
			resultListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.INVISIBLE);
		}
	}

	private void initViews() {
		// Cover cells scale from a 480-pixel-wide design. For screenWidth 720: width 720*118/480 =
		// 177, height 177*153/118 = 229 (integer division), margin (720 - 3*177)/4 = 47, so three
		// cells and four gaps fill the row.
		int interest1_W = screenWidth*118/480;
		int interest1_H = interest1_W*153/118;
		int interestMargin = (screenWidth - interest1_W*3)/4;
		System.out.println("interest1_H" + interest1_H);
		// One params object is shared by all six recommendation cells, so all of them get the same
		// size and left margin.
		LinearLayout.LayoutParams interestParams = new LinearLayout.LayoutParams(interest1_W,interest1_H);
		interestParams.setMargins(interestMargin, 0, 0, 0);
		
		feedbackLink = (TextView) findViewById(R.id.back_2);
		// Colors characters 0 to 8 of the string. If setSpan throws because the string is shorter,
		// the rest of this block, including the click listener, is skipped and setup continues.
		try {
			SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.feedback_search_2));
			ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.feedback_red));
			builder.setSpan(span, 0, 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			feedbackLink.setText(builder);
			feedbackLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			feedbackLink.setOnClickListener(this);
		} catch (Exception e) {
			
		}
		gridLayout1 = (RelativeLayout) findViewById(R.id.in_layout1);
		gridLayout1.setLayoutParams(interestParams);
		gridLayout2 = (RelativeLayout) findViewById(R.id.in_layout2);
		gridLayout2.setLayoutParams(interestParams);
		gridLayout3 = (RelativeLayout) findViewById(R.id.in_layout3);
		gridLayout3.setLayoutParams(interestParams);
		gridLayout4 = (RelativeLayout) findViewById(R.id.in_layout4);
		gridLayout4.setLayoutParams(interestParams);
		gridLayout5 = (RelativeLayout) findViewById(R.id.in_layout5);
		gridLayout5.setLayoutParams(interestParams);
		gridLayout6 = (RelativeLayout) findViewById(R.id.in_layout6);
		gridLayout6.setLayoutParams(interestParams);
		searchInput = (EditText) findViewById(R.id.etSearch); // 输入框
		backButton = (Button) findViewById(R.id.button_back);
		backButton.setOnClickListener(this);
		emptyLayout = (RelativeLayout) findViewById(R.id.layout_empty);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mainLayout = (LinearLayout) findViewById(R.id.mainbg);
		interestTitle = (TextView) findViewById(R.id.text_interest);
		topTitle = (TextView) findViewById(R.id.text_top);
		filterButton = (Button) findViewById(R.id.btn_filter_show);
		filterButton.setOnClickListener(this);
		// The filter button only applies to the subject and button entries, so a keyword search
		// hides it.
		if (selector == null || "".equals(selector))
			filterButton.setVisibility(View.GONE);
		emptyContainer = (RelativeLayout) findViewById(R.id.layout2);
		reconnectButton = (Button) findViewById(R.id.disconnect);
		reconnectButton.setOnClickListener(this);
		interestCover1 = (ImageView) findViewById(R.id.img_interest_1);
		interestCover1.setOnClickListener(this);
		interestCover2 = (ImageView) findViewById(R.id.img_interest_2);
		interestCover2.setOnClickListener(this);
		interestCover3 = (ImageView) findViewById(R.id.img_interest_3);
		interestCover3.setOnClickListener(this);
		topCover1 = (ImageView) findViewById(R.id.img_top_1);
		topCover1.setOnClickListener(this);
		topCover2 = (ImageView) findViewById(R.id.img_top_2);
		topCover2.setOnClickListener(this);
		topCover3 = (ImageView) findViewById(R.id.img_top_3);
		topCover3.setOnClickListener(this);
		interestName1 = (TextView) findViewById(R.id.name_interest_1);
		interestName2 = (TextView) findViewById(R.id.name_interest_2);
		interestName3 = (TextView) findViewById(R.id.name_interest_3);
		topName1 = (TextView) findViewById(R.id.name_top_1);
		topName2 = (TextView) findViewById(R.id.name_top_2);
		topName3 = (TextView) findViewById(R.id.name_top_3);
		feedbackText = (TextView) findViewById(R.id.text_feedback);
		// Same span technique on characters 10 to 19 of a different string; an exception here only
		// skips the coloring.
		try {
			SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.search_textview9));
			ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.feedback_red));
			builder.setSpan(span, 10, 19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			feedbackText.setText(builder);
		} catch (Exception e) {
			
		}
		resultListView = (ListView) findViewById(R.id.listView1);
		titleText = (TextView) findViewById(R.id.result_title);
		// A non-empty title extra wins over the keyword for the heading.
		if (title != null && !title.equals("")) {
			titleText.setText(title);
		} else {
			titleText.setText(keyword);
		}
		searchBackButton = (Button) findViewById(R.id.search_back);
		searchBackButton.setOnClickListener(this);
		emptyView = (LinearLayout) findViewById(R.id.emptynum);
		// The footer shows either a spinner with the "loading" text or the "load all" text. It is
		// added before setAdapter, which older ListView versions require.
		footerView = LayoutInflater.from(this).inflate(R.layout.sort_list_footer_view, null);
		footerText = (TextView) footerView.findViewById(R.id.tvMoreCategory);
		loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.progBar);
		resultListView.addFooterView(footerView);
		// Picks the grid adapter for typed lists and selector entries, and the search-list adapter
		// otherwise. The same condition appears in the requestType 3 handler and in
		// onScrollStateChanged, and it must match here, since only the chosen adapter is created
		// and the other stays null.
		if ((type != null && (type.equals("1") || type.equals("2"))) || (selector != null && !"".equals(selector))) {
			bookGridAdapter = new VisitBookAdapter(this, imageOptions, imageLoader);
			resultListView.setAdapter(bookGridAdapter);
		} else {
			bookListAdapter = new HistorySearchAdapter(this, imageOptions, imageLoader);
			resultListView.setAdapter(bookListAdapter);
		}
		resultListView.setOnScrollListener(this);
		resultListView.setOnItemClickListener(new ResultSearchItemClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics page session; onPause ends it, so the two calls must stay paired.
		MobclickAgent.onResume(this);

	}

	/** 页面暂停向友盟传送页面统计数据 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 记录搜索关键字，并加载默认列表
	 */
	public void loadSearchHistoryAndResults() {
		// Clears earlier hits and restarts at page 0 before recording the keyword.
		Cursor searchCursor = null;
		historyList.clear();
		pageIndex = 0;
		// Only a plain keyword search, with no title extra, is stored in history.
		if ((keyword != "" && !"".equals(keyword)) && (title == null || "".equals(title))) {
			String queryHistorySql = "select keyword from " + searchHistoryTable + " where keyword=?";
			try {
				searchCursor = database.rawQuery(queryHistorySql, new String[] { String.valueOf(keyword) });
				// A select runs before the insert so that a repeated keyword keeps a single
				// history row.
				if (searchCursor.getCount() == 0) {
					ContentValues values = new ContentValues();
					values.put("keyword", keyword);
					values.put("keytype", searchType);
					values.put("searchtime", CommonUtils.formatDate(new Date()));
					database.insert(searchHistoryTable, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (searchCursor != null) {
					searchCursor.close();
				}
			}
		}
		// The default list comes first; its response handler then starts the keyword search.
		loadDefaultList(false);
	}

	/**
	 * 根据筛选条件取得漫画数据
	 * 
	 * @param isMain
	 *            是否显示加载提示
	 */
	private void loadSearchResults(boolean isMain) {
		if (CommonUtils.isNetworkAvailable(this)) {
			// params is shared request state from the base class; clearing it keeps values from an
			// earlier GET out of this POST.
			params.clear();
			JSONObject jsonObject = new JSONObject();
			try {
				// Example: pageIndex 2 with pageSize 10 sends pageno "3", pagesize "10".
				jsonObject.put("pageno", (pageIndex + 1) + "");
				jsonObject.put("pagesize", pageSize + "");
				// A subject entry sends only the keyword as the subject. Every other entry sends
				// all current filterParams entries.
				if (selector == "subject" || "subject".equals(selector)) {
					jsonObject.put("subject", keyword);
				} else {
					for (String key : filterParams.keySet()) {
						jsonObject.put(key, filterParams.get(key));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If a request is already running, this call does nothing, and the JSON built above is
			// discarded.
			if (!loading) {
				loading = true;
				// The response is handled by the requestType 7 branch, which appends to
				// searchResults and can reset them.
				requestType = 7;
				try {
					// The JSON text is URL-encoded as UTF-8 before it is posted; loadDefaultList
					// instead posts its JSON object with doPostJson.
					doPostString("http://comic-api.example/comic/comicslist_v2", URLEncoder.encode(jsonObject.toString(), "utf-8"), isMain, -1);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 根据关键字接口取得漫画数据
	 * 
	 * @param isMain
	 *            是否显示加载提示
	 */
	public void loadSubjectResults(String subject, boolean isMain) {
		if (CommonUtils.isNetworkAvailable(this)) {
			// Types "1" and "2" use the JSON list endpoint, handled by requestType 4. Any other
			// type runs a name search by GET, handled by requestType 2.
			if (type != null && (type.equals("1") || type.equals("2"))) {
				params.clear();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("pageno", (pageIndex + 1) + "");
					jsonObject.put("pagesize", pageSize + "");
					// Type "1" sends the value as subject with sort "0"; type "2" sends it as
					// special with sort "4".
					if (type.equals("1")) {
						jsonObject.put("sort", "0");
						jsonObject.put("subject", subject);
					} else {
						jsonObject.put("sort", "4");
						jsonObject.put("special", subject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!loading) {
					loading = true;
					requestType = 4;
					try {
						doPostString("http://comic-api.example/comic/comicslist_v2", URLEncoder.encode(jsonObject.toString(), "utf-8"), isMain, -1);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			} else {
				params.clear();
				// Query parameters for the name search. pindex is the zero-based page index,
				// unlike the one-based pageno of the JSON requests.
				putParam("name", subject);
				putParam("type", searchType);
				putParam("pindex", pageIndex + "");
				putParam("psize", pageSize + "");
				putParam("version", "2");
				if (!loading) {
					loading = true;
					requestType = 2;
					getRequest("http://comic-api.example/comic/searchbookauthor", isMain, this, -1);
				}
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 载入默认列表
	 * 
	 * @param isMain
	 *            ishow_dialog
	 */
	public void loadDefaultList(boolean isMain) {
		if (CommonUtils.isNetworkAvailable(this)) {
			params.clear();
			JSONObject jsonObject = new JSONObject();
			try {
				// Always requests page 1 with 10 items, whatever pageIndex is; the handler appends
				// the result to visitedBooks.
				jsonObject.put("sort", "0");
				jsonObject.put("pageno", "1");
				jsonObject.put("pagesize", "10");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!loading) {
				loading = true;
				// The requestType 3 handler chains into the search for the current entry path, so
				// this call starts every load sequence.
				requestType = 3;
				doPostJson("http://comic-api.example/comic/comicslist_v2", jsonObject, isMain, -1);
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 取得题材列表
	 * 
	 * @param isMainShow
	 *            是否显示加载提示
	 */
	public void loadSortTypes(boolean isMainShow) {
		if (CommonUtils.isNetworkAvailable(this)) {
			// Fetches the subject list for the popup's first tab; it is handled by requestType 6.
			params.clear();
			if (!loading) {
				loading = true;
				requestType = 6;
				getRequest("http://comic-api.example/comic/sorttypelist", isMainShow, this, -1);
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("ShowToast")
	@Override
	protected void onRequestError(String result, int id) {
		super.onRequestError(result, id);
		// A null result shows the server-error toast here, and the code check below sees the same
		// null.
		if (result == null)
			showToast("亲！服务器出问题了，请稍后再试！", 0);
		// Only responses whose code is "200" are routed; any other code just shows the
		// server-error toast.
		if ("200".equals(CommonUtils.getJsonValue(result, "code"))) {
			// requestType is a single field that each loader sets just before sending. The
			// response is routed by whatever value it holds when the response arrives. Every
			// loader, feedback included, only sets it after taking the loading flag, so pending
			// requests do not overwrite each other.
			if (requestType == 2) {
				// 针对搜索页的跳转
				String infoJson = CommonUtils.getJsonValue(result, "info");
				// Hits are read from info.data: items holds the array and totalcount the total
				// passed to the adapter.
				String dataJson = CommonUtils.getJsonValue(infoJson, "data");
				String hitsCount = CommonUtils.getJsonValue(dataJson, "totalcount");
				String hitsJson = CommonUtils.getJsonValue(dataJson, "items");
				// With no items field the lock is released and nothing else changes.
				if (hitsJson == null) {
					loading = false;
				} else {
					if (emptyContainer.getVisibility() == View.VISIBLE) {
						emptyContainer.setVisibility(View.GONE);
					}
					// A length above 2 rules out an empty JSON array: "[]" has length 2 and goes
					// to the else branch.
					if (hitsJson.length() > 2) {
						Type itemListType = new com.android.comicsisland.activity.VisitBookListType(this)
								.getType();
						Gson jsonItem = new Gson();
						ArrayList<HistorySearchBean> tempList = jsonItem.fromJson(hitsJson, itemListType);
						historyList.addAll(tempList);
						bookListAdapter.setItems(historyList, hitsCount);
						// A full page (10 or more items with pageSize 10) keeps the footer
						// spinner. A shorter page, for example 7 items, shows "load all" and sets
						// allLoaded.
						if (tempList != null && tempList.size() != 0 && tempList.size() >= pageSize) {
							loadMoreProgress.setVisibility(View.VISIBLE);
							footerText.setText(getResources().getString(R.string.loading));
						} else {
							loadMoreProgress.setVisibility(View.GONE);
							footerText.setText(getResources().getString(R.string.load_all));
							allLoaded = true;
						}
						loading = false;
					} else {
						// A search with no hits at all shows the empty view and requests
						// recommendations instead. The lock is released first so the chained
						// request can take it.
						if (historyList.size() == 0) {
							resultListView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
							loading = false;
							// getCollectionParams also sets collectionCount, which the requestType
							// 5 handler later reads.
							JSONObject jsonObject = getCollectionParams();
							if (CommonUtils.isNetworkAvailable(this) && !loading) {
								loading = true;
								requestType = 5;
								doPostJson("http://comic-api.example/comic/gltj_v2", jsonObject, true, -1);
							}
						} else {
							// A later page came back empty: earlier hits stay and paging stops.
							loadMoreProgress.setVisibility(View.GONE);
							footerText.setText(getResources().getString(R.string.load_all));
							allLoaded = true;
							loading = false;
						}
					}
					bookListAdapter.notifyDataSetChanged();
				}
			} else if (requestType == 3) {
				// 默认漫画列表
				String infoJson = CommonUtils.getJsonValue(result, "info");
				// The default list is read from info.comicsList, appended to visitedBooks and
				// passed to whichever adapter exists.
				String dataJson = CommonUtils.getJsonValue(infoJson, "comicsList");
				Type itemListType = new VisitBookListTypeAlt(this).getType();
				Gson jsonItem = new Gson();
				ArrayList<VisitBookModel> tempList = jsonItem.fromJson(dataJson, itemListType);
				if (tempList != null && tempList.size() > 0) {
					visitedBooks.addAll(tempList);
					if ((type != null && (type.equals("1") || type.equals("2")))
							|| (selector != null && !"".equals(selector))) {
						bookGridAdapter.setBookIds(visitedBooks);
					} else {
						bookListAdapter.setBookIds(visitedBooks);
					}
				}
				// The lock must be released before chaining, otherwise the next loader would drop
				// its request.
				loading = false;
				// Selector entries continue with the filtered list (requestType 7); searches and
				// typed lists continue with loadSubjectResults (requestType 2 or 4).
				if (selector != null && !"".equals(selector)) {
					loadSearchResults(false);
				} else {
					loadSubjectResults(keyword, false);
				}
			} else if (requestType == 4) {
				// 按页面模式请求的结果
				String infoJson = CommonUtils.getJsonValue(result, "info");
				String dataJson = CommonUtils.getJsonValue(infoJson, "comicsList");
				Type itemListType = new com.android.comicsisland.activity.VisitBookListTypeSecond(this)
						.getType();
				Gson jsonItem = new Gson();
				ArrayList<VisitBookModel> hitsArray = new ArrayList<VisitBookModel>();
				// A parse failure is logged, and a null result becomes an empty list, so the
				// checks below never see null.
				try {
					hitsArray = jsonItem.fromJson(dataJson, itemListType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (hitsArray == null) {
					hitsArray = new ArrayList<VisitBookModel>();
				}
				// The grid stays visible if this page or any earlier page had hits; only a first
				// page with no hits shows the empty view.
				if ((hitsArray != null && hitsArray.size() != 0) || searchResults.size() != 0) {
					if (emptyContainer.getVisibility() == View.VISIBLE) {
						emptyContainer.setVisibility(View.GONE);
						resultListView.setVisibility(View.VISIBLE);
					}
					// A page shorter than pageSize is the last one: the footer switches to "load
					// all" and allLoaded stops paging.
					if (hitsArray.size() < pageSize) {
						loadMoreProgress.setVisibility(View.GONE);
						footerText.setText(this.getResources().getString(R.string.load_all));
						allLoaded = true;
					} else {
						loadMoreProgress.setVisibility(View.VISIBLE);
						footerText.setText(this.getResources().getString(R.string.loading));
					}
					searchResults.addAll(hitsArray);
					bookGridAdapter.setItems(searchResults);
					bookGridAdapter.notifyDataSetChanged();
				} else {
					resultListView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				loading = false;
			} else if (requestType == 5) {
				// 针对猜你喜欢（搜索页推荐模块）
				String infoJson = CommonUtils.getJsonValue(result, "info");
				// The recommendation response holds two arrays: subjectBigBooks for the interest
				// slots and topBigBooks for the top slots.
				String subjectHot = CommonUtils.getJsonValue(infoJson, "subjectBigBooks");
				String topHot = CommonUtils.getJsonValue(infoJson, "topBigBooks");
				// As in the search branch, a length above 2 skips an empty "[]" array.
				if (subjectHot != null && !"".equals(subjectHot) && subjectHot.length() > 2) {
					Type subjectBookListType = new ResultRecommendListTypeAlt(this).getType();
					Gson jsonItem = new Gson();
					interestBooks.clear();
					interestBooks = jsonItem.fromJson(subjectHot, subjectBookListType);
					// Only the first three interest books are shown, and only when the user has
					// collections. With no collections these slots are filled from the top list
					// below.
					for (int i = 0; i < interestBooks.size(); i++) {
						RecommendBean item = interestBooks.get(i);
						if (collectionCount != 0) {
							switch (i) {
								case 0:
									imageLoader.displayImage(item.getCoverurl(), interestCover1, imageOptions, null);
									interestName1.setText(item.getBigbook_name());
									break;
								case 1:
									imageLoader.displayImage(item.getCoverurl(), interestCover2, imageOptions, null);
									interestName2.setText(item.getBigbook_name());
									break;
								case 2:
									imageLoader.displayImage(item.getCoverurl(), interestCover3, imageOptions, null);
									interestName3.setText(item.getBigbook_name());
									break;
							}
						}
					}
				}

				if (topHot != null && !"".equals(topHot) && topHot.length() > 2) {
					Type topBookListType = new TopBookListType(this).getType();
					Gson jsonItem = new Gson();
					topBooks.clear();
					topBooks = jsonItem.fromJson(topHot, topBookListType);
					// Top books 0 to 2 fill the top slots. When collectionCount is 0, books 3 to 5
					// also fill the interest slots, the interest title is hidden and the top title
					// changes. Example: six top books with no collections fill all six covers,
					// which matches the index mapping in onClick.
					for (int i = 0; i < topBooks.size(); i++) {
						RecommendBean item = topBooks.get(i);
						switch (i) {
							case 0:
								imageLoader.displayImage(item.getCoverurl(), topCover1, imageOptions, null);
								topName1.setText(item.getBigbook_name());
								break;
							case 1:
								imageLoader.displayImage(item.getCoverurl(), topCover2, imageOptions, null);
								topName2.setText(item.getBigbook_name());
								break;
							case 2:
								imageLoader.displayImage(item.getCoverurl(), topCover3, imageOptions, null);
								topName3.setText(item.getBigbook_name());
								break;
						}
						if (collectionCount == 0) {
							topTitle.setText(getResources().getString(R.string.recomm_top));
							interestTitle.setVisibility(View.GONE);
							switch (i) {
								case 3:
									imageLoader.displayImage(item.getCoverurl(), interestCover1, imageOptions, null);
									interestName1.setText(item.getBigbook_name());
									break;
								case 4:
									imageLoader.displayImage(item.getCoverurl(), interestCover2, imageOptions, null);
									interestName2.setText(item.getBigbook_name());
									break;
								case 5:
									imageLoader.displayImage(item.getCoverurl(), interestCover3, imageOptions, null);
									interestName3.setText(item.getBigbook_name());
									break;
							}
						}
					}
				} else {
					// Shown when the top list is missing or empty, even if the interest list was
					// applied above.
					showToast("亲！服务器出问题了，请稍后再试！", 0);
				}
				loading = false;
			} else if (requestType == 6) {
				// 针对筛选弹窗题材列表的数据请求
				String infoJson = CommonUtils.getJsonValue(result, "info");
				// Refreshes the cached subject list that feeds the popup's first tab and
				// getSubjectName.
				String dataJson = CommonUtils.getJsonValue(infoJson, "subjectList");
				Type itemListType = new com.android.comicsisland.activity.SubjectListType(this).getType();
				Gson jsonItem = new Gson();
				ArrayList<SubjectBean> tempList = jsonItem.fromJson(dataJson, itemListType);
				if (tempList != null && tempList.size() > 0) {
					subjectList.clear();
					subjectList.addAll(tempList);
					// Opens the tab of the first filter with a non-null value, checked in the
					// order subject, area, progresstype, sizetype, update. With no filters the
					// subject tab is only colored, not checked.
					if (filterParams.get("subject") != null && !"".equals("subject")) {
						subjectAdapter.setItems(subjectList, 1);
						subjectRadio.setChecked(true);
						subjectRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
					} else if (filterParams.get("area") != null && !"".equals("area")) {
						setSubjectOptionsWithAll(areaOptions, 2);
						areaRadio.setChecked(true);
						areaRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
					} else if (filterParams.get("progresstype") != null && !"".equals("progresstype")) {
						setSubjectOptions(progressOptions, 3);
						progressRadio.setChecked(true);
						progressRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
					} else if (filterParams.get("sizetype") != null && !"".equals("sizetype")) {
						setSubjectOptions(sizeOptions, 4);
						lengthRadio.setChecked(true);
						lengthRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
					} else if (filterParams.get("update") != null && !"".equals("update")) {
						setSubjectOptions(updateOptions, 5);
						timeRadio.setChecked(true);
						timeRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
					} else {
						subjectAdapter.setItems(subjectList, 1);
						subjectRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
					}
					subjectAdapter.notifyDataSetChanged();
					String tagName = null;
					// Rebuilds the popup's tag row: each filter's id is turned back into its
					// label, and that tag is shown. A label that resolves to an empty string
					// leaves its tag hidden.
					for (String key : filterParams.keySet()) {
						String value = filterParams.get(key);
						if (key == "subject" || key.equals("subject")) {
							tagName = getSubjectName(value);
							if (tagName != null && !"".equals(tagName)) {
								subjectItem.setVisibility(View.VISIBLE);
								subjectText.setText(tagName);
							}
						} else if (key == "area" || key.equals("area")) {
							// Area ids use the shifted numbering from setSubjectOptionsWithAll, so
							// they need getOrderedOption rather than a plain index lookup.
							tagName = getOrderedOption(value, areaOptions);
							if (tagName != null && !"".equals(tagName)) {
								areaItem.setVisibility(View.VISIBLE);
								areaText.setText(tagName);
							}
						} else if (key == "progresstype" || key.equals("progresstype")) {
							tagName = getOptionName(value, progressOptions);
							if (tagName != null && !"".equals(tagName)) {
								progressItem.setVisibility(View.VISIBLE);
								progressText.setText(tagName);
							}
						} else if (key == "sizetype" || key.equals("sizetype")) {
							tagName = getOptionName(value, sizeOptions);
							if (tagName != null && !"".equals(tagName)) {
								lengthItem.setVisibility(View.VISIBLE);
								lengthText.setText(tagName);
							}
						} else if (key == "update" || key.equals("update")) {
							tagName = getOptionName(value, updateOptions);
							if (tagName != null && !"".equals(tagName)) {
								timeItem.setVisibility(View.VISIBLE);
								timeText.setText(tagName);
							}
						}
					}
					loading = false;
				} else {
					showToast("亲！服务器出问题了，请稍后再试！", 0);
					loading = false;
				}
			}
			else if (requestType == 7) {
				String infoJson = CommonUtils.getJsonValue(result, "info");
				String dataJson = CommonUtils.getJsonValue(infoJson, "comicsList");
				Type itemListType = new com.android.comicsisland.activity.VisitBookListTypeSecond(this).getType();
				Gson jsonItem = new Gson();
				ArrayList<VisitBookModel> hitsArray = new ArrayList<VisitBookModel>();
				try {
					hitsArray = jsonItem.fromJson(dataJson, itemListType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (emptyContainer.getVisibility() == View.VISIBLE) {
					emptyContainer.setVisibility(View.GONE);
				}
				// After a filter change, the old results are dropped before the new first page is
				// appended.
				if (resetFlag == 1) {
					searchResults.clear();
				}
				if (hitsArray == null) {
					hitsArray = new ArrayList<VisitBookModel>();
				}
				// Either new hits or earlier results keep the grid visible; the layout_empty view
				// is used here, not the emptynum view.
				if ((hitsArray != null && hitsArray.size() != 0) || searchResults.size() != 0) {
					if (resultListView.getVisibility() == View.GONE) {
						resultListView.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
					}
					if (hitsArray.size() < pageSize) {
						loadMoreProgress.setVisibility(View.GONE);
						footerText.setText(this.getResources().getString(R.string.load_all));
						allLoaded = true;
					} else {
						loadMoreProgress.setVisibility(View.VISIBLE);
						footerText.setText(this.getResources().getString(R.string.loading));
					}
					searchResults.addAll(hitsArray);
					bookGridAdapter.setItems(searchResults);
					bookGridAdapter.notifyDataSetChanged();
					// After a reset the list jumps back to the first row and resetFlag returns to
					// 0, so later pages append normally.
					if (resetFlag == 1) {
						resultListView.setSelection(0);
						resultListView.setSelected(true);
						resetFlag = 0;
					}
				} else {
					resultListView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
				loading = false;
				// The popup opens automatically only once, after the first filtered response for a
				// button entry. isFinishing prevents showing a window for an activity that is
				// closing, which the window manager rejects.
				if (filterOpenCount == 0 && (selector == "button" || "button".equals(selector))) {
					filterOpenCount++;
					if (!isFinishing()) {
						showFilterPopup();
					}
				}
			}
			// 意见反馈提交请求
			else if (requestType == 8) {
				// Feedback was accepted: confirm it and clear the input so it is not sent twice.
				showTopToast(getString(R.string.submit_succ), 2);
				searchInput.setText("");
				loading = false;
			}
		} else {
			showToast("亲！服务器出问题了，请稍后再试！", 0);
		}
	}

	/**
	 * Scans the cached subject list and returns the name of the last entry whose subject_id
	 * matches, or "" when none does, including when the list is still empty.
	 */
	private String getSubjectName(String subjectId) {
		String result = "";
		for (int i = 0; i < subjectList.size(); i++) {
			if (subjectId == subjectList.get(i).subject_id || subjectId.equals(subjectList.get(i).subject_id)) {
				result = subjectList.get(i).subject_name;
			}
		}
		return result;
	}

	/**
	 * Returns arr[index] for a numeric string, for example "2" gives arr[2]. An index out of range
	 * gives "", and a non-numeric value makes Integer.parseInt throw NumberFormatException.
	 */
	private String getOptionName(String index, String[] arr) {
		String result = "";
		for (int i = 0; i < arr.length; i++) {
			if (Integer.parseInt(index) == i) {
				result = arr[i];
			}
		}
		return result;
	}

	/**
	 * Reverses the area numbering of setSubjectOptionsWithAll: ids 0 to 4 map to arr[1] to arr[5],
	 * and id 5 maps to arr[0]. For example "5" gives the first label and "0" the second. Any other
	 * value gives "".
	 */
	private String getOrderedOption(String index, String[] arr) {
		String result = "";
		switch (Integer.parseInt(index)) {
			case 0:
				result = arr[1];
				break;
			case 1:
				result = arr[2];
				break;
			case 2:
				result = arr[3];
				break;
			case 3:
				result = arr[4];
				break;
			case 4:
				result = arr[5];
				break;
			case 5:
				result = arr[0];
				break;
		}
		return result;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Position of the last visible row, footer included. Example: first row 5 with 6 rows
		// visible gives 10.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging is checked only when scrolling stops, not on every scroll frame.
		if (scrollState == SCROLL_STATE_IDLE) {
			int totalCount = 0;
			if ((type != null && (type.equals("1") || type.equals("2")))
					|| (selector != null && !"".equals(selector))) {
				totalCount = bookGridAdapter.getCount();
			} else {
				totalCount = bookListAdapter.getCount();
			}
			// The footer sits one row past the adapter's items, so the last visible position
			// equals the adapter count only when the footer is on screen. Example: 10 items at
			// positions 0 to 9 and the footer at 10 give 10 == 10, so the next page loads.
			if (!allLoaded && (lastVisibleItem == totalCount)) {
				// pageIndex rises only when no request is running; the loaders drop calls while
				// loading, so an ignored call does not skip a page.
				if (!loading) {
					pageIndex++;
				}
				if (selector != null && !"".equals(selector)) {
					loadSearchResults(false);
				} else {
					loadSubjectResults(keyword, false);
				}
			}
		}
	}
	
	/**
	 * 提交反馈意见
	 * 
	 * @param content
	 *            反馈内容
	 */
	private void submitFeedback(String content) {
		// The app's versionName is sent with the feedback; if the package lookup fails, an empty
		// version is sent.
		PackageManager pm = this.getPackageManager();
		String version = "";
		try {
			PackageInfo pInfo = pm.getPackageInfo(this.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Offline, the feedback is dropped without a toast, unlike the other loaders.
		if (CommonUtils.isNetworkAvailable(this)) {
			params.clear();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("feedtype", "2");
				jsonObject.put("content", content);
				jsonObject.put("version", version);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!loading) {
				loading = true;
				// The response is handled by the requestType 8 branch, which confirms and clears
				// the input.
				requestType = 8;
				try {
					doPostString("http://comic-api.example/comic/addfeedback", URLEncoder.encode(jsonObject.toString(), "utf-8"), true, -1);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 点击事件响应
	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Each delete click hides one tag, clears the saved preference and the map entry,
			// refreshes row highlights and reloads the filtered list from page 0 with a loading
			// dialog.
			case R.id.item_delete_1:
				subjectItem.setVisibility(View.GONE);
				putPreferenceString("subject", null);
				filterParams.remove("subject");
				updateFilterBarVisibility();
				subjectAdapter.notifyDataSetChanged();
				resetFlag = 1;
				pageIndex = 0;
				loadSearchResults(true);
				// Without a subject filter, the heading falls back to the generic filter-result
				// text.
				titleText.setText(getResources().getString(R.string.filter_result));
				// allLoaded is cleared so that paging works again for the new filter set.
				allLoaded = false;
				break;
			case R.id.item_delete_2:
				areaItem.setVisibility(View.GONE);
				putPreferenceString("area", null);
				filterParams.remove("area");
				updateFilterBarVisibility();
				subjectAdapter.notifyDataSetChanged();
				resetFlag = 1;
				pageIndex = 0;
				loadSearchResults(true);
				allLoaded = false;
				break;
			case R.id.item_delete_3:
				progressItem.setVisibility(View.GONE);
				putPreferenceString("progresstype", null);
				filterParams.remove("progresstype");
				updateFilterBarVisibility();
				subjectAdapter.notifyDataSetChanged();
				resetFlag = 1;
				pageIndex = 0;
				loadSearchResults(true);
				allLoaded = false;
				break;
			case R.id.item_delete_4:
				lengthItem.setVisibility(View.GONE);
				putPreferenceString("sizetype", null);
				filterParams.remove("sizetype");
				updateFilterBarVisibility();
				subjectAdapter.notifyDataSetChanged();
				resetFlag = 1;
				pageIndex = 0;
				loadSearchResults(true);
				allLoaded = false;
				break;
			case R.id.item_delete_5:
				timeItem.setVisibility(View.GONE);
				putPreferenceString("update", null);
				filterParams.remove("update");
				updateFilterBarVisibility();
				subjectAdapter.notifyDataSetChanged();
				resetFlag = 1;
				pageIndex = 0;
				loadSearchResults(true);
				allLoaded = false;
				break;
			// Retry from the network-error layout runs the same entry logic as onCreate.
			case R.id.disconnect:
				loadData();
				break;
			case R.id.search_back:
				finish();
				break;
			case R.id.btn_filter_show:
				// On a subject entry, the entry subject becomes a filter: area, progress, size and
				// update filters are cleared from both the map and preferences, and the keyword
				// and title are saved as the subject and its name.
				if ((filterShowCount == 0 && selector == "subject") || "subject".equals(selector)) {
					filterShowCount++;
					if (filterParams.get("area") != null && !"".equals(filterParams.get("area"))) {
						filterParams.remove("area");
						putPreferenceString("area", null);
					}
					if (filterParams.get("progresstype") != null && !"".equals(filterParams.get("progresstype"))) {
						filterParams.remove("progresstype");
						putPreferenceString("progresstype", null);
					}
					if (filterParams.get("sizetype") != null && !"".equals(filterParams.get("sizetype"))) {
						filterParams.remove("sizetype");
						putPreferenceString("sizetype", null);
					}
					if (filterParams.get("update") != null && !"".equals(filterParams.get("update"))) {
						filterParams.remove("update");
						putPreferenceString("update", null);
					}
					filterParams.put("subject", keyword);
					putPreferenceString("subject", keyword);
					putPreferenceString("subject_name", title);
				}
				// From here on, the page behaves like a button entry, so later loads send
				// filterParams instead of the keyword alone.
				selector = "button";
				// The button toggles the popup. A dismissed popup is set to null, so the next open
				// inflates it again.
				if (filterPopup != null && filterPopup.isShowing()) {
					filterPopup.dismiss();
					filterPopup = null;
				} else {
					// The popup does not open while a request is running.
					if (!loading) {
						showFilterPopup();
					}
				}
				break;
			case R.id.button_back:
				// Feedback is trimmed. It must not be empty and must be under 200 characters, so
				// 199 is the longest text accepted.
				String suggestion = searchInput.getText().toString().trim();
				if (!TextUtils.isEmpty(suggestion)) {
					if (suggestion.length() < 200) {
						submitFeedback(suggestion);
					} else {
						showTopToast(getString(R.string.back_200), 2);
					}
				} else {
					showTopToast(getString(R.string.back_empty), 2);
				}
				break;
			case R.id.back_2:
				Intent intent = new Intent(this, FeedBackActivity.class);
				startActivity(intent);
				break;
			// With no collections, the interest covers show top books 3 to 5; otherwise they show
			// interest books 0 to 2. The size checks keep the index inside the list.
			case R.id.img_interest_1:
				if (topBooks.size() >= 4 && collectionCount == 0) {
					openBookDetail(topBooks.get(3).getBigbook_id(), topBooks.get(3).getBigbook_name());
				} else if (interestBooks.size() >= 1 && collectionCount != 0) {
					openBookDetail(interestBooks.get(0).getBigbook_id(), interestBooks.get(0).getBigbook_name());
				}
				break;
			case R.id.img_interest_2:
				if (topBooks.size() >= 5 && collectionCount == 0) {
					openBookDetail(topBooks.get(4).getBigbook_id(), topBooks.get(4).getBigbook_name());
				} else if (interestBooks.size() >= 2 && collectionCount != 0) {
					openBookDetail(interestBooks.get(1).getBigbook_id(), interestBooks.get(1).getBigbook_name());
				}
				break;
			case R.id.img_interest_3:
				if (topBooks.size() >= 6 && collectionCount == 0) {
					openBookDetail(topBooks.get(5).getBigbook_id(), topBooks.get(5).getBigbook_name());
				} else if (interestBooks.size() >= 3 && collectionCount != 0) {
					openBookDetail(interestBooks.get(2).getBigbook_id(), interestBooks.get(2).getBigbook_name());
				}
				break;
			// The top covers always map to top books 0 to 2, when present.
			case R.id.img_top_1:
				if (topBooks.size() >= 1) {
					openBookDetail(topBooks.get(0).getBigbook_id(), topBooks.get(0).getBigbook_name());
				}
				break;
			case R.id.img_top_2:
				if (topBooks.size() >= 2) {
					openBookDetail(topBooks.get(1).getBigbook_id(), topBooks.get(1).getBigbook_name());
				}
				break;
			case R.id.img_top_3:
				if (topBooks.size() >= 3) {
					openBookDetail(topBooks.get(2).getBigbook_id(), topBooks.get(2).getBigbook_name());
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * (non Javadoc) 点击后退按键
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event counts, not auto-repeats. Any open popup is dismissed before
		// the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (filterPopup != null) {
				filterPopup.dismiss();
			}
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 取得本地收藏的漫画收藏数据（漫画id）
	 * 
	 * @return JSONObject类型的请求参数
	 */
	public JSONObject getCollectionParams() {
		// Builds the recommendation request: every collected BIGMID goes into a JSON array,
		// together with the channel, device id and MAC. The collection count is stored as a side
		// effect.
		String sql = "select BIGMID from MY_COLLECTION";
		Cursor c = database.rawQuery(sql, null);
		channelId = getChannelId();
		String deviceJson = getDeviceInfoJson(this);
		deviceId = CommonUtils.getJsonValue(deviceJson, "device_id");
		macAddress = CommonUtils.getJsonValue(deviceJson, "mac");
		collectionCount = c.getCount();
		JSONArray tempItem = null;
		tempItem = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		// The cursor is read to the end and then closed; an empty collection sends an empty array
		// and sets collectionCount to 0.
		while (c.moveToNext()) {
			tempItem.put(c.getString(c.getColumnIndex("BIGMID")));
		}
		c.close();
		try {
			jsonObject.put("channelid", channelId);
			jsonObject.put("deviceid", deviceId);
			jsonObject.put("mac", macAddress);
			jsonObject.put("bigbookid", tempItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 打开漫画的详情页面
	 * 
	 * @param bookId
	 *            漫画id
	 */
	public void openBookDetail(String bookId, String bookName) {
		// Opens details only when both the id and the name are non-empty, although only the id is
		// passed on.
		if (bookId != null && !"".equals(bookId) && bookName != null && !"".equals(bookName)) {
			Intent intent = new Intent(this, BookDetailActivity.class);
			intent.putExtra("bigBookId", bookId);
			startActivity(intent);
		}
	}

	/** 弹出筛选题材弹窗 **/
	private void showFilterPopup() {
		// The popup is inflated once and reused until a dismiss sets it to null. Radio buttons,
		// tag views and subjectAdapter exist only after this block, so code that uses them depends
		// on the popup having been built.
		if (filterPopup == null) {
			View v = LayoutInflater.from(this).inflate(R.layout.pop_filtrate, null);
			dismissLayout = (RelativeLayout) v.findViewById(R.id.layout_dissmiss);
			dismissLayout.setOnClickListener(new ResultPopupCloseListener(this));
			RadioGroup myGroup = (RadioGroup) v.findViewById(R.id.myGroup);
			myGroup.setOnCheckedChangeListener(this);
			subjectRadio = (RadioButton) v.findViewById(R.id.group_subject);
			areaRadio = (RadioButton) v.findViewById(R.id.group_area);
			progressRadio = (RadioButton) v.findViewById(R.id.group_progress);
			lengthRadio = (RadioButton) v.findViewById(R.id.group_length);
			timeRadio = (RadioButton) v.findViewById(R.id.group_time);
			subjectListView = (ListView) v.findViewById(R.id.subject_listview);
			subjectAdapter = new SubjectAdapter();
			subjectListView.setAdapter(subjectAdapter);
			// Emptying the cached subject list here makes the check at the end of this method
			// fetch it again for the new popup.
			subjectList.clear();
			filterBar = (LinearLayout) v.findViewById(R.id.layout3);
			subjectItem = (RelativeLayout) v.findViewById(R.id.item_1);
			areaItem = (RelativeLayout) v.findViewById(R.id.item_2);
			progressItem = (RelativeLayout) v.findViewById(R.id.item_3);
			lengthItem = (RelativeLayout) v.findViewById(R.id.item_4);
			timeItem = (RelativeLayout) v.findViewById(R.id.item_5);
			subjectText = (TextView) v.findViewById(R.id.item_subject);
			areaText = (TextView) v.findViewById(R.id.item_area);
			progressText = (TextView) v.findViewById(R.id.item_progress);
			lengthText = (TextView) v.findViewById(R.id.item_length);
			timeText = (TextView) v.findViewById(R.id.item_time);
			subjectDelete = (ImageView) v.findViewById(R.id.item_delete_1);
			subjectDelete.setOnClickListener(this);
			areaDelete = (ImageView) v.findViewById(R.id.item_delete_2);
			areaDelete.setOnClickListener(this);
			progressDelete = (ImageView) v.findViewById(R.id.item_delete_3);
			progressDelete.setOnClickListener(this);
			lengthDelete = (ImageView) v.findViewById(R.id.item_delete_4);
			lengthDelete.setOnClickListener(this);
			timeDelete = (ImageView) v.findViewById(R.id.item_delete_5);
			timeDelete.setOnClickListener(this);
			updateFilterBarVisibility();
			filterButton.setBackgroundResource(R.drawable.btn_filtrate_up);
      int titleHeight = titleLayout.getHeight();
      int y = CommonUtils.getStatusBarHeight(this);
			// Example: screenHeight 800, title 60 and status bar 25 give a height of 800 - 60 - 25
			// - 25 = 690 and an offset of 85.
			int h = screenHeight - titleHeight - y - 25; // 减去titleLayout高度，状态栏高度
			popupOffset = titleHeight + y;
			filterPopup = new PopupWindow(v, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, h);
			fixPopupWindow(filterPopup);
		}
		filterPopup.update();
		// A background drawable is needed for outside touches to dismiss a PopupWindow on older
		// Android versions.
		filterPopup.setBackgroundDrawable(new BitmapDrawable());
		filterPopup.setFocusable(true);
		filterPopup.setTouchable(true);
		filterPopup.setOutsideTouchable(true);
		filterPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
		// Anchored at the top right of the main layout, at popupOffset pixels down.
		filterPopup.showAtLocation(mainLayout, Gravity.RIGHT | Gravity.TOP, 0, popupOffset);
		filterPopup.setOnDismissListener(new ResultFilterDismissListener(this));
		filterButton.setBackgroundResource(R.drawable.btn_filtrate_up);
		// The subject list is fetched whenever the popup is built and then cached in subjectList.
		if ((subjectList == null || subjectList.size() <= 0)) {
			loadSortTypes(true);
		}
	}

	/**
	 * 监听RadioGroup的变化，然后加载对应的题材数据
	 * 
	 * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup,
	 *      int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab sends an analytics event, colors its own label and resets the other four, then
		// fills the shared option list for that filter type.
		switch (checkedId) {
			case R.id.group_subject:
				MobclickAgent.onEvent(this, "filter_click", this.getString(R.string.subject)); // 筛选按钮的点击事件监听
				subjectRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
				areaRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				progressRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				lengthRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				timeRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				// When the option list is empty, the subject list is fetched again; otherwise the
				// cached subjectList is shown.
				if (subjectOptions.size() <= 0) {
					loadSortTypes(true);
				} else {
					subjectAdapter.setItems(subjectList, 1);
					subjectAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.group_area:
				MobclickAgent.onEvent(this, "filter_click", this.getString(R.string.area)); // 筛选按钮的点击事件监听
				subjectRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				areaRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
				progressRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				lengthRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				timeRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				// Area options use the shifted ids of setSubjectOptionsWithAll; the other three
				// tabs use plain index ids.
				setSubjectOptionsWithAll(areaOptions, 2);
				break;
			case R.id.group_progress:
				MobclickAgent.onEvent(this, "filter_click", this.getString(R.string.progresstype)); // 筛选按钮的点击事件监听
				subjectRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				areaRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				progressRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
				lengthRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				timeRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				setSubjectOptions(progressOptions, 3);
				break;
			case R.id.group_length:
				MobclickAgent.onEvent(this, "filter_click", this.getString(R.string.sizetype)); // 筛选按钮的点击事件监听
				subjectRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				areaRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				progressRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				lengthRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
				timeRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				setSubjectOptions(sizeOptions, 4);
				break;
			case R.id.group_time:
				MobclickAgent.onEvent(this, "filter_click", this.getString(R.string.update)); // 筛选按钮的点击事件监听
				subjectRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				areaRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				progressRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				lengthRadio.setTextColor(getResources().getColor(R.color.more_text_white));
				timeRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
				setSubjectOptions(updateOptions, 5);
				break;
		}
	}

	// 封装一个列表适配器用来填充筛选的对应的筛选选项列表
	class SubjectAdapter extends BaseAdapter {
		/**
		 * The adapter keeps its own copy of the rows, so callers can clear and reuse their lists,
		 * as subjectOptions is reused.
		 */
		List<SubjectBean> items = new ArrayList<SubjectBean>();
		final ResultSearchActivity activity = ResultSearchActivity.this;
		/**
		 * Chooses which filterParams key decides the highlighted row: 1 subject, 2 area, 3
		 * progresstype, 4 sizetype, 5 update.
		 */
		int filterType = 1;

		public SubjectAdapter() {
		}

		/**
		 * Replaces the rows and the filter type together; the caller still has to call
		 * notifyDataSetChanged.
		 */
		public void setItems(List<SubjectBean> items, int filterType) {
			this.items.clear();
			this.filterType = filterType; // 题材列表的滤镜，默认1,题材; 2，地区; 3，状态; 4，字数; 5，更新时间
			this.items.addAll(items);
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Standard holder pattern: a recycled row keeps its TextView in the tag, so
			// findViewById runs only for new rows.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ResultSearchActivity.this).inflate(
						R.layout.list_filtrate_item, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.filtrate_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleView.setText(items.get(position).subject_name);
			// The background is reset first because a recycled row may still carry the highlight
			// of the row it showed before.
			holder.titleView.setBackgroundResource(R.color.black_1); // 初始化颜色
			// A row is highlighted when its subject_id equals the current value of the key chosen
			// by filterType; with no value for that key, every row keeps the plain background.
			if (filterType == 1 && filterParams.get("subject") != null && !"".equals(filterParams.get("subject"))) {
				if (filterParams.get("subject") == items.get(position).subject_id
						|| filterParams.get("subject").equals(items.get(position).subject_id)) {
					holder.titleView.setBackgroundResource(R.drawable.subject_list_pressed);
				} else {
					holder.titleView.setBackgroundResource(R.color.black_1);
				}
			} else if (filterType == 2 && filterParams.get("area") != null && !"".equals(filterParams.get("area"))) {
				if (filterParams.get("area") == items.get(position).subject_id
						|| filterParams.get("area").equals(items.get(position).subject_id)) {
					holder.titleView.setBackgroundResource(R.drawable.subject_list_pressed);
				} else {
					holder.titleView.setBackgroundResource(R.color.black_1);
				}
			} else if (filterType == 3 && filterParams.get("progresstype") != null
					&& !"".equals(filterParams.get("progresstype"))) {
				if (filterParams.get("progresstype") == items.get(position).subject_id
						|| filterParams.get("progresstype").equals(items.get(position).subject_id)) {
					holder.titleView.setBackgroundResource(R.drawable.subject_list_pressed);
				} else {
					holder.titleView.setBackgroundResource(R.color.black_1);
				}
			} else if (filterType == 4 && filterParams.get("sizetype") != null
					&& !"".equals(filterParams.get("sizetype"))) {
				if (filterParams.get("sizetype") == items.get(position).subject_id
						|| filterParams.get("sizetype").equals(items.get(position).subject_id)) {
					holder.titleView.setBackgroundResource(R.drawable.subject_list_pressed);
				} else {
					holder.titleView.setBackgroundResource(R.color.black_1);
				}
			} else if (filterType == 5 && filterParams.get("update") != null && !"".equals(filterParams.get("update"))) {
				if (filterParams.get("update") == items.get(position).subject_id
						|| filterParams.get("update").equals(items.get(position).subject_id)) {
					holder.titleView.setBackgroundResource(R.drawable.subject_list_pressed);
				} else {
					holder.titleView.setBackgroundResource(R.color.black_1);
				}
			}
			// A new listener is attached on each bind, so the position it holds always matches the
			// row's current data.
			convertView.setOnClickListener(new SubjectFilterClickListener2(this, position));
			return convertView;
		}

		class ViewHolder {
			private TextView titleView = null;
		}
	}

	/**
	 * Turns an option array into rows whose ids are their indexes. Example: three labels get the
	 * ids "0", "1" and "2".
	 */
	public void setSubjectOptions(String[] strs, int type) {
		subjectOptions.clear();
		for (int i = 0; i < strs.length; i++) {
			SubjectBean bean = new SubjectBean();
			bean.setSubject_name(strs[i]);
			bean.setSubject_id(i + "");
			subjectOptions.add(bean);
		}
		subjectAdapter.setItems(subjectOptions, type);
		subjectAdapter.notifyDataSetChanged();
	}

	/**
	 * Like setSubjectOptions, but the first label gets id "5" and the others shift down by one.
	 * Example: six labels get the ids 5, 0, 1, 2, 3, 4, which getOrderedOption reverses.
	 */
	public void setSubjectOptionsWithAll(String[] strs, int type) {
		subjectOptions.clear();
		for (int i = 0; i < strs.length; i++) {
			if (i == 0) {
				SubjectBean bean = new SubjectBean();
				bean.setSubject_name(strs[i]);
				bean.setSubject_id("5");
				subjectOptions.add(bean);
			} else {
				SubjectBean bean = new SubjectBean();
				bean.setSubject_name(strs[i]);
				bean.setSubject_id((i - 1) + "");
				subjectOptions.add(bean);
			}
		}
		subjectAdapter.setItems(subjectOptions, type);
		subjectAdapter.notifyDataSetChanged();
	}

	// 获取本地存储的筛选选项
	private void restoreFilters() {
		// Copies each saved filter into filterParams when the preference is not null. Keys with no
		// saved value leave the map unchanged; nothing is removed from it.
		if (this.getPreferenceString("subject", null) != null) {
			filterParams.put("subject", this.getPreferenceString("subject", null));
		}
		if (this.getPreferenceString("area", null) != null) {
			filterParams.put("area", this.getPreferenceString("area", null));
		}
		if (this.getPreferenceString("progresstype", null) != null) {
			filterParams.put("progresstype", this.getPreferenceString("progresstype", null));
		}
		if (this.getPreferenceString("sizetype", null) != null) {
			filterParams.put("sizetype", this.getPreferenceString("sizetype", null));
		}
		if (this.getPreferenceString("update", null) != null) {
			filterParams.put("update", this.getPreferenceString("update", null));
		}
	}

	/**
	 * filterBar is created in showFilterPopup, so this runs only after the popup has been built:
	 * from that method and from the tag delete clicks inside it.
	 */
	final void updateFilterBarVisibility() {
		if (filterParams.size() <= 0) {
			// 当前筛选条件为空
			filterBar.setVisibility(View.GONE);
		} else {
			filterBar.setVisibility(View.VISIBLE);
		}
	}
}
