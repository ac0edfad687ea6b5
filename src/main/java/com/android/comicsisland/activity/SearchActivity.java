/*
 * Runs a comic search screen. onCreate opens the database, builds the views and requests the
 * recommended-subject grid, and a successful reply to that request then starts the hot-keyword
 * request. Every server reply arrives through onRequestError, which branches on the shared
 * requestType field (0 hot words, 1 associate suggestions, 2 book results, 3 recommendations), so
 * each request method sets requestType before sending and a reply is read by the value set last.
 * Keyboard show and hide events switch the page between local search history from the
 * SEARCH_HISTORY table, associate suggestions and the grid. requestInFlight blocks overlapping
 * book searches and is released by hideProgressDialog, a results reply or resetSearchState.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BookSearchGridAdapter;
import com.android.comicsisland.adapter.SearchResultAdapter;
import com.android.comicsisland.bean.HistorySearchBean;
import com.android.comicsisland.bean.HotWordBean;
import com.android.comicsisland.bean.SearchGridViewBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.util.CommonUtil;
import com.android.comicsisland.util.DisplayUtil;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.android.comicsisland.widget.MyGridView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener{
	private Button searchButton;
	private Button rightButton;
	EditText searchEdit;
	ListView historyListView;
	ListView associateListView;

	HistorySearchAdapter historyAdapter;
	AssociateSearchAdapter associateAdapter;
	private KeyboardListenRelativeLayout searchMainLayout;
	private RelativeLayout hotSearchBg;
	private LinearLayout hotLayout1;
	private LinearLayout hotLayout2;
	private LinearLayout hotLayout3;
	private LinearLayout hotLayout4;
	private Button filtrateButton;
	private Button findBookButton;
	private BookSearchGridAdapter gridAdapter;


	private MyGridView gridView;

	private TextView resultCount;
	private ListView resultListView;
	private TextView emptyNumText;
	private SearchResultAdapter resultAdapter;
	private ScrollView scrollView;
	private RelativeLayout searchLayouts;
	private RelativeLayout listLayout;
	public String searchKeyword;
	public String keyword;

	public DatabaseOperator database;
	private int keyboardHeight;

	private DisplayImageOptions imageOptions;

	private boolean listenKeyboard = true;

	private ArrayList<HotWordBean> hotWords = new ArrayList<HotWordBean>();
	public  ArrayList<HistorySearchBean> searchResults = new ArrayList<HistorySearchBean>();
	/**
	 * Sent as the "type" parameter on every search and stored as keytype in history rows;
	 * clearSearch puts it back to "2".
	 */
	public String searchType = "2";


	/**
	 * Concatenated directly into the SQL strings in submitSearch and loadSearchHistory.
	 */
	String historyTable = "SEARCH_HISTORY";
	/**
	 * Selects how onRequestError parses the next reply: 0 hot words, 1 associate list, 2 book
	 * results, 3 recommended grid.
	 */
	private int requestType = 0;
	/**
	 * Adapter position of the last visible result row, written by onScroll and compared with the
	 * adapter count in onScrollStateChanged to detect the end of the list.
	 */
	private int lastVisibleItem = 0;
	private View footerView;
	private ProgressBar loadingBar;
	private TextView loadingText;
	private View resultView = null;
	/**
	 * Page sent as "pindex"; submitSearch resets it to 0 and each scroll to the bottom adds one,
	 * while pageSize is sent as "psize".
	 */
	public int pageIndex = 0;
	public int pageSize = 10;
	/**
	 * True while the footer is detached from the result list; showResultPopup re-adds the footer
	 * only when this is true, so the footer is never added twice.
	 */
	private boolean footerShown = false;
	/**
	 * Set true on resume and on every reply, and false whenever a search or a next page is
	 * requested.
	 */
	public boolean searchPending = true;

	/**
	 * Lock for book searches: searchBooks sends nothing while it is true.
	 */
	private boolean requestInFlight = false;
	private  TextView.OnEditorActionListener editorActionListener = new SearchEditorActionListener(SearchActivity.this);

	/**
	 * Opens the search screen; from names the screen it was opened from.
	 */
	public static void start(Context context, String from) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// The database is opened once here and is then used by submitSearch and loadSearchHistory.
		this.database = DatabaseOperator.getInstance(this);
		this.database.open();

		// One placeholder image serves for loading, an empty URI and failure; RGB_565 stores two
		// bytes per pixel to save memory.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_bookrack) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.loading_bookrack)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.loading_bookrack) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)  // 设置图片的解码类型
		.build();	

		// Views must exist before loadRecommend, because its reply fills the grid and the hot-word
		// rows.
		this.initViews();
		loadRecommend();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables keyboard handling that the find-book button turns off, and clears any
		// leftover query text.
		listenKeyboard = true;
		MobclickAgent.onResume(this);
		this.searchPending  = true;
		this.searchEdit.setText("");
	}

	/**
	 * Offline, only a toast is shown and no request is sent, so the hot words (requested after
	 * this reply succeeds) are not loaded either.
	 */
	private void loadRecommend(){
		if (CommonUtil.isNetworkAvailable(this)) {
			this.requestType = 3;
			this.params.clear();
			params.put("platformtype", String.valueOf(this.getPlatformType()));
			this.getRequest("http://api.comicserver.example/comic/recommendsubject", false, 2);
		}else{
			Toast.makeText(SearchActivity.this,this.getString(R.string.detail_net_error), Toast.LENGTH_SHORT).show();
		}

	}
	@Override
	public void onPause() {
		super.onPause();
		// Releases the search lock and cancels outstanding requests so that no reply is processed
		// while the screen is paused.
		resetSearchState();
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Splits the keywords into up to four rows by measured text width; once the fourth row is
	 * reached, every remaining word goes into that row.
	 */
	private void showHotWords(List<HotWordBean> channels) {
		this.hotLayout1.removeAllViews();
		this.hotLayout2.removeAllViews();
		this.hotLayout3.removeAllViews();
		this.hotLayout4.removeAllViews();
		hotLayout1.setVisibility(View.GONE);
		hotLayout2.setVisibility(View.GONE);
		hotLayout3.setVisibility(View.GONE);
		hotLayout4.setVisibility(View.GONE);
		// Running pixel width of the current row; flag is the 1-based row that receives the next
		// word.
		int totalTextViewLength = 0;
		int flag = 1;
		for (int i=0;i<channels.size();i++) {
			// Three leading spaces act as the gap between words, and the padded text is also what
			// the click listener receives.
			String articleTypeName = "   "+channels.get(i).keyword;
			TextView searchKey = new TextView(SearchActivity.this);
			searchKey.setSingleLine();
			searchKey.setText(articleTypeName);
			int textViewWidth = 0;
			searchKey.setGravity(Gravity.CENTER);
			searchKey.setTextColor(Color.parseColor("#808080"));
			searchKey.setTextSize(14);
			textViewWidth = (int) Math.ceil(CommonUtil.getTextWidth(searchKey))  ;
			totalTextViewLength += textViewWidth;
			// 超出一行的宽度则换到下一行
			if(totalTextViewLength>screenWidth-DisplayUtil.dip2px(SearchActivity.this, 25f)){
				totalTextViewLength = 0;
				totalTextViewLength += (int) Math.ceil(CommonUtil.getTextWidth(searchKey));
				if(flag==1){
					flag = 2;
				}else if(flag==2){
					flag = 3;
				}else if(flag==3){
					flag = 4;
				}
			}
			// Each row is made visible only when it receives its first word, so unused rows stay
			// hidden.
			switch(flag){
			case 1: 
				if(hotLayout1.getVisibility()!=View.VISIBLE){
					hotLayout1.setVisibility(View.VISIBLE);
				}
				hotLayout1.addView(searchKey);
				break;
			case 2:
				if(hotLayout2.getVisibility()!=View.VISIBLE){
					hotLayout2.setVisibility(View.VISIBLE);
				}
				hotLayout2.addView(searchKey);
				break;
			case 3:
				if(hotLayout3.getVisibility()!=View.VISIBLE){
					hotLayout3.setVisibility(View.VISIBLE);
				}
				hotLayout3.addView(searchKey);
				break;
			case 4:
				if(hotLayout4.getVisibility()!=View.VISIBLE){
					hotLayout4.setVisibility(View.VISIBLE);
				}
				hotLayout4.addView(searchKey);
				break;
			}
			searchKey.setOnClickListener(new SearchKeywordClickListener(SearchActivity.this,articleTypeName));
		}
	}

	@SuppressLint("NewApi")
	public void initViews() {
		this.hotLayout1 = (LinearLayout) findViewById(R.id.hot_layout1);
		this.hotLayout2 = (LinearLayout) findViewById(R.id.hot_layout2);
		this.hotLayout3 = (LinearLayout) findViewById(R.id.hot_layout3);
		this.hotLayout4 = (LinearLayout) findViewById(R.id.hot_layout4);
		this.findBookButton = (Button) findViewById(R.id.serrch_find_book);
		this.findBookButton.setOnClickListener(this);
		this.filtrateButton = (Button) findViewById(R.id.btn_filtrate_search);
		this.filtrateButton.setOnClickListener(this);
		this.gridView = (MyGridView) this.findViewById(R.id.mGridView);	
		// Sizes three grid columns to 136/480 of the screen and splits the rest into four equal
		// gaps. At 480px wide: item 136, margin (480-408)/4 = 18, used both as column spacing and
		// as the left and right margins.
		int itemWidth = screenWidth*136/480;
		int margin=(screenWidth-3*itemWidth)/4;
		gridView.setHorizontalSpacing(margin);	  
		RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) this.gridView.getLayoutParams();
		localLayoutParams.setMargins(margin,DisplayUtil.dip2px(SearchActivity.this, 10f),margin,0);//四个数字分别是左边，头部，右边，底部的空白  
		this.gridView.setLayoutParams(localLayoutParams);
		this.gridAdapter = new BookSearchGridAdapter(this, this.screenWidth, this.imageLoader,imageOptions);
		this.gridView.setAdapter(gridAdapter);
		this.scrollView = (ScrollView) findViewById(R.id.mScrollView);
		this.scrollView.requestChildFocus(null, null);
		this.searchLayouts = (RelativeLayout) findViewById(R.id.searchlayouts);
		this.searchMainLayout = (KeyboardListenRelativeLayout) findViewById(R.id.searchmainbg);
		// Keyboard show and hide events drive which list is shown; see KeyboardStateListener.
		this.searchMainLayout.setOnKeyboardStateChangedListener(new KeyboardStateListener());
		this.hotSearchBg = (RelativeLayout)findViewById(R.id.hotsearchbg);
		this.hotSearchBg.setOnTouchListener(new SearchTouchListener(this));
		this.searchEdit = (EditText) findViewById(R.id.etSearch);
		this.searchEdit.setOnEditorActionListener(this.editorActionListener);
		// Edits to the text go through this watcher; searchBooks also triggers it because it
		// writes the key into the field.
		this.searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		this.searchButton = (Button) findViewById(R.id.searchbtn);
		this.searchButton.setOnClickListener(this);
		this.rightButton = (Button) findViewById(R.id.rightbtn);
		this.rightButton.setOnClickListener(this);
		this.listLayout = (RelativeLayout) findViewById(R.id.listLayout);
		this.associateListView = (ListView) findViewById(R.id.associatesearchlist);
		this.historyListView = (ListView) findViewById(R.id.hissearchlist);
		// Only the history list gets a custom divider.
		this.historyListView.setDivider(getResources().getDrawable(R.drawable.line_search));

	}

	/**
	 * 根据请求获取并展现热门搜索关键词
	 */
	public void loadHotSearch() {
		if (CommonUtil.isNetworkAvailable(this)) {
			// Shows the progress dialog; when offline it does nothing and shows no message.
			params.clear();
			requestType = 0;
			getRequest("http://api.comicserver.example/comic/hotsearch", true, -1);
		}
	}
	/**
	 * 根据搜索请求获取图书搜索结果列表
	 * @param key 搜索关键字
	 */
	public void searchBooks(String key,boolean showProgress){
		if (CommonUtil.isNetworkAvailable(this)) {
			// requestType and the parameters are set even when the lock prevents sending, so they
			// describe the latest call and not necessarily the request in flight.
			this.requestType = 2;
			this.params.clear();
			this.putParam("name", key);
			this.putParam("type", searchType);
			this.putParam("pindex", pageIndex+"");
			this.putParam("psize", pageSize+"");
			// Writing the key back into the field also fires the text watcher.
			this.searchEdit.setText(key);
			if(!this.requestInFlight){
			this.requestInFlight = true;
			this.getRequest("http://api.comicserver.example/comic/searchbookauthor", showProgress, this, -1);
			}
		}

	}

	/**
	 * 联想搜索
	 * @param key 搜索关键字
	 */
	public void searchAssociate(String key){
		if (CommonUtil.isNetworkAvailable(this)) {
			// An empty key sends no request and just hides the suggestion list.
			if(key!="" && !"".equals(key)){
				this.requestType = 1;
				this.params.clear();
				this.putParam("name", key);
				this.putParam("type", searchType);
				this.getRequest("http://api.comicserver.example/comic/searchindex", false, -1);
			}else{
				associateListView.setVisibility(View.GONE);
			}
		}

	}


	@Override
	public void hideProgressDialog() {
		super.hideProgressDialog();
		this.requestInFlight = false;
	}

	@Override
	protected void onRequestError(String text,int type) {
		super.onRequestError(text, type);
		if (text == null) {
			this.showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
		}
		// Any reply, whatever its type, marks the screen as ready for a new search.
		this.searchPending = true;
				if ("200".equals(CommonUtil.getJsonValue(text, "code"))){
					if(this.requestType==0){
						String hotkeys = CommonUtil.getJsonValue(CommonUtil.getJsonValue(text, "info"),"hotWordsList");
						Type clazz = new SearchHotWordListType(this).getType();
						this.hotWords = new Gson().fromJson(hotkeys, clazz);
						// Hot-word rows are redrawn only when at least one word came back, so an
						// empty reply keeps the old words.
						if(hotWords!=null&&hotWords.size()>=1){
							this.showHotWords(hotWords);
						}
					}else if(this.requestType==1){
						// Suggestions replace the result popup on screen.
						associateListView.setVisibility(View.VISIBLE);
						if(resultView!=null){
							resultView.setVisibility(View.GONE);
						}

						String keysString = CommonUtil.getJsonValue(CommonUtil.getJsonValue(CommonUtil.getJsonValue(text, "info"),"data"),"items");
						ArrayList<HistorySearchBean> entities = new ArrayList<HistorySearchBean>();
						// A length above 2 skips an empty JSON array "[]" and null, leaving an
						// empty suggestion list.
						if(keysString != null && keysString.length()>2){
							Type clazz = new SearchHistoryListType(this).getType();
							entities = new Gson().fromJson(keysString, clazz);
						}
						// The click listener gets its own copy of the list while the adapter holds
						// the parsed list itself.
						ArrayList<HistorySearchBean> keys = new ArrayList<HistorySearchBean>();
						keys.addAll(entities);
						associateAdapter = new AssociateSearchAdapter(this,entities);
						associateListView.setCacheColorHint(0);
						associateListView.setAdapter(associateAdapter);
						associateListView.setOnItemClickListener(new SearchHistoryOpenListener(SearchActivity.this,keys));		
					}else if(this.requestType==2){
						String keysString = CommonUtil.getJsonValue(CommonUtil.getJsonValue(CommonUtil.getJsonValue(text, "info"),"data"),"items");
						if(keysString!=null){
						if(keysString!=null&&keysString.length()>2){
							Type clazz = new SearchHistoryListTypeAlt(this).getType();
							ArrayList<HistorySearchBean> mresults = new Gson().fromJson(keysString, clazz);
							// Pages are appended, so searchResults holds every page loaded since
							// submitSearch cleared it.
							this.searchResults.addAll(mresults);
							// An empty page means everything is loaded, so the footer spinner is
							// hidden and the footer reads "load all"; otherwise it keeps showing
							// "loading".
							if(mresults.size()==0||mresults==null){
								loadingBar.setVisibility(View.GONE);
								loadingText.setText(getResources().getString(R.string.load_all));
							}else{
								loadingBar.setVisibility(View.VISIBLE);
								loadingText.setText(getResources().getString(R.string.loading));
							}
						}else{
							// No items on the first page: a single placeholder row with the
							// "sorry, no data" text and an empty key_name stands in for results;
							// with earlier pages present, the footer just reports that all are
							// loaded.
							if(this.searchResults.size()==0){
								this.searchResults.clear();
								HistorySearchBean result = new HistorySearchBean();
								result.name = this.getResources().getString(R.string.sorry_nodata);
								result.author=null;
								result.gradescore = null;
								result.progresstype = null;
								result.subject_name = null;
								result.key_name = "";
								this.searchResults.add(result);
								
							}else{
								loadingBar.setVisibility(View.GONE);
								loadingText.setText(getResources().getString(R.string.load_all));
								
							}
						}
						// Releases the lock so the next page can be requested by scrolling.
						this.requestInFlight = false;
					
					}
					}else if(this.requestType==3){
						// A blank bean flagged isComic "book" is inserted at position 0 ahead of
						// the subjects, and the hot-word request then follows whether or not any
						// subjects came back.
						String hotkeys = CommonUtil.getJsonValue(CommonUtil.getJsonValue(text, "info"),"subjects");
						Type clazz = new SearchGridListType(this).getType();
						ArrayList<SearchGridViewBean> mcontent = new Gson().fromJson(hotkeys, clazz);
						if(mcontent!=null&&!mcontent.isEmpty()){
							SearchGridViewBean addBean = new SearchGridViewBean();
							addBean.isComic = "book";
							mcontent.add(0, addBean);
							this.gridAdapter.setItems(mcontent);
							this.gridAdapter.notifyDataSetChanged();
						}
						this.loadHotSearch();
					}
					
				}
	}

	/**
	 * Shows each suggestion's name and keeps the list passed in rather than a copy.
	 */
	public class AssociateSearchAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HistorySearchBean> items = new ArrayList<HistorySearchBean>();

		public AssociateSearchAdapter(Context context,ArrayList<HistorySearchBean> array) {
			items = array;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.historysearchlist_item,
						null);
				holder.label = (TextView) convertView
						.findViewById(R.id.hissearchkey);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.label.setText(items.get(position).name);
			holder.label.setTextColor(getResources().getColor(
					R.color.text));

			return convertView;
		}

	}


	/**
	 * Shows stored history keywords and keeps the list passed in; the "clean search" row is
	 * centred and all others are left-aligned.
	 */
	public class HistorySearchAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HistorySearchBean> items = new ArrayList<HistorySearchBean>();

		public HistorySearchAdapter(Context context,ArrayList<HistorySearchBean> array) {
			items = array;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.historysearchlist_item,
						null);
				holder.label = (TextView) convertView
						.findViewById(R.id.hissearchkey);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.label.setText(items.get(position).keyword);
			// Matches the clean-search text by reference or by equals, so any keyword equal to
			// that string is centred too.
			if(items.get(position).keyword == SearchActivity.this.getResources().getString(R.string.clean_search)
					||SearchActivity.this.getResources().getString(R.string.clean_search).equals(items.get(position).keyword)){
				holder.label.setGravity(Gravity.CENTER);
			}else{
				holder.label.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			}
			holder.label.setTextColor(getResources().getColor(
					R.color.text));

			return convertView;
		}

	}

	/**
	 * Caches the row's label so getView looks it up only when it inflates a new row.
	 */
	public final class ViewHolder {
		public TextView label;
	}

	/**
	 * Builds the result panel when none exists or when results holds at most ten entries (a first
	 * page), removing any previous panel; otherwise it reuses the panel and only updates the
	 * count, footer and list.
	 */
	public void showResultPopup(String number,ArrayList<HistorySearchBean> results){
		if(resultView==null||results!=null&&results.size()<=10){
			searchMainLayout.removeView(resultView);
			LayoutInflater inflater = (LayoutInflater) SearchActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			resultView = inflater.inflate(
					R.layout.searchresult, null);
			emptyNumText = (TextView) resultView.findViewById(R.id.emptynum);
			resultListView = (ListView) resultView.findViewById(R.id.listView1);
			resultListView.addFooterView(footerView);
			footerShown = false;
			resultListView.setCacheColorHint(0);
			resultListView.setAdapter(this.resultAdapter);
			resultListView.setOnScrollListener(this);
			resultListView.setOnItemClickListener(new SearchTabItemClickListener(SearchActivity.this));

			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 700);
			lps.addRule(RelativeLayout.BELOW, searchLayouts.getId());
			lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			resultView.setLayoutParams(lps);
			this.searchMainLayout.addView(resultView, lps);
		}

		resultCount.setText(number);
		if(number!=null){
			// number must be "0" or a decimal integer, otherwise parseInt throws; ten or fewer
			// results fit in one page, so the load-more footer is removed.
			if(number=="0"|| "0".equals(number) ||Integer.parseInt(number)<=10){
				resultListView.removeFooterView(footerView);
				footerShown = true;
			}else{
				if(Integer.parseInt(number)>10&&footerShown){
				resultListView.addFooterView(footerView);
				footerShown = false;
				}
			}
		}else{
			// Without a count from the server, the number of results passed in becomes the count
			// and no footer is shown.
			number = results.size()+"";
			resultListView.removeFooterView(footerView);
			footerShown = true;
		}
		// A count of "0" shows the empty message in place of the list.
		if(number=="0"|| "0".equals(number)){
			resultListView.setVisibility(View.GONE);
			emptyNumText.setVisibility(View.VISIBLE);
		}else{
			resultListView.setVisibility(View.VISIBLE);
			emptyNumText.setVisibility(View.GONE);
			resultAdapter.addBookList(results,number);
			resultAdapter.notifyDataSetChanged();
		}


		// The panel is pinned below the search bar and to the bottom of the parent with a fixed
		// height of 700px.
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 700);
		lps.addRule(RelativeLayout.BELOW, searchLayouts.getId());
		lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		resultView.setLayoutParams(lps);

		resultView.setVisibility(View.VISIBLE);

	}


	/**
	 * Starts a new search from the typed text: clears earlier pages, saves the keyword to history
	 * if that exact keyword is not already stored (an existing row keeps its first searchtime),
	 * then requests page 0 with a progress dialog.
	 */
	public void submitSearch(){
		searchResults.clear();
		this.pageIndex = 0;
		keyword = this.searchEdit.getText().toString();
		if(keyword!="" && !"".equals(keyword)){
			keyword = this.searchEdit.getText().toString();
			String sql = "select keyword from " + historyTable
					+ " where keyword=?";
			Cursor cursor = database.rawQuery(sql, new String[] { keyword });
			if (cursor.getCount() == 0) {
				ContentValues values = new ContentValues();
				values.put("keyword", keyword);
				values.put("keytype", searchType);
				values.put("searchtime", CommonUtil.formatDate(new Date()));
				database.insert(historyTable, values);
			}
			cursor.close();
			this.searchPending  = false;
			searchBooks(keyword,true);

		}else{
			Toast.makeText(SearchActivity.this, R.string.input_search,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads the 30 newest history rows ordered by the stored searchtime text and appends one
	 * trailer row: the "empty" text when there is no history, otherwise the "clean data" entry.
	 */
	public void loadSearchHistory(){
		String sql = "select keyword,keytype,searchtime from " + historyTable
				+ " order by searchtime desc " + " limit 30";
		Cursor cursor = null;
		ArrayList<HistorySearchBean> historyResults = new ArrayList<HistorySearchBean>();
		try {
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				HistorySearchBean result = new HistorySearchBean();
				result.keyword=cursor.getString(0);
				result.keytype=cursor.getString(1);
				result.searchtime=cursor.getString(2);
				historyResults.add(result);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if(historyResults.size()==0){
			HistorySearchBean result = new HistorySearchBean();
			result.keyword = this.getResources().getString(R.string.empty);
			historyResults.add(result);
		}else{
			HistorySearchBean result = new HistorySearchBean();
			result.keyword = this.getResources().getString(R.string.clean_data);
			historyResults.add(result);
		}
		historyAdapter = new HistorySearchAdapter(SearchActivity.this,historyResults);
		historyListView.setCacheColorHint(0);
		historyListView.setAdapter(historyAdapter);
		// The click listener gets the same list as the adapter, trailer row included.
		historyListView
		.setOnItemClickListener(new SearchHistoryClearListener(SearchActivity.this,historyResults));
	}

	/**
	 * Returns the screen to its idle state: lock released, requests cancelled, default hint and
	 * type, and only the hot-search area visible.
	 */
	public void clearSearch(){
		this.resetSearchState();
		searchEdit.setHint(R.string.searchhint);
		searchEdit.setText("");
		searchType = "2";
		hotSearchBg.setVisibility(View.VISIBLE);
		historyListView.setVisibility(View.GONE);
		associateListView.setVisibility(View.GONE);
		if(resultView !=null){
			resultView.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightbtn:
			MobclickAgent.onEvent(this, "search_click", this.getString(R.string.umeng_search_refresh));
			loadHotSearch();
			break;
		// The search button does not call searchBooks; it passes the text to ResultSearchActivity,
		// and empty input only shows a toast.
		case R.id.searchbtn:
			String input = this.searchEdit.getText().toString();
			this.keyword = input;
			MobclickAgent.onEvent(this, "search_click", this.getString(R.string.search_title));
			if(input!=null&&!"".equals(input)){
				Intent intent=new Intent(this,ResultSearchActivity.class);
				intent.putExtra("keyword", keyword);				
				startActivity(intent);
			}else{
			Toast.makeText(SearchActivity.this, R.string.input_search,Toast.LENGTH_SHORT).show();
			}
			break;
			
			case R.id.serrch_find_book:
				// Keyboard events are ignored until onResume turns them back on, so leaving for
				// feedback does not rearrange this screen.
				listenKeyboard = false;
				Intent serrchIntent = new Intent();
				serrchIntent.setClass(this, FeedBackActivity.class);
				this.startActivity(serrchIntent);
				break;
			case R.id.btn_filtrate_search:
				Intent filtrateIntent = new Intent();
				filtrateIntent.setClass(SearchActivity.this, ResultSearchActivity.class);
				// The "selector" extra tells ResultSearchActivity it was opened from the filter
				// button.
				filtrateIntent.putExtra("selector", "button");
				SearchActivity.this.startActivity(filtrateIntent);
				break;
		}
	}

	/**
	 * Resizes the list area to the space left beside the keyboard and chooses which list to show
	 * from the current text.
	 */
	public class KeyboardStateListener implements KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener{

		@Override
		public void onKeyboardStateChanged(int state) {
			switch (state) {
			case -3:
				if(listenKeyboard){
					// 当键盘弹起时 
					keyboardHeight = searchMainLayout.getKeyboadH();
					// Height left above the keyboard. Example: screenHeight 1280, list top 200,
					// keyboard 500 gives 580.
					int realHeight = screenHeight - listLayout.getTop() - keyboardHeight;
					listLayout.getLayoutParams().height = realHeight;
					// With blank text the history list replaces the grid; with text, fresh
					// suggestions are requested for the trimmed input.
					if (TextUtils.isEmpty(SearchActivity.this.searchEdit.getText().toString().trim())) {
						loadSearchHistory();
						associateListView.setVisibility(View.GONE);
						historyListView.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.GONE);
					}else{
						SearchActivity.this.searchAssociate(SearchActivity.this.searchEdit.getText().toString().trim());
					}
				}
				break;
			case -2:
				if(listenKeyboard){
					// 当键盘收起时
					int realHeight = screenHeight - listLayout.getTop();
					listLayout.getLayoutParams().height = realHeight;

					// Keyboard hidden with blank text brings the grid back and hides both lists.
					if (TextUtils.isEmpty(SearchActivity.this.searchEdit.getText().toString().trim())) {
						associateListView.setVisibility(View.GONE);
						historyListView.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
					}else{
						SearchActivity.this.searchAssociate(SearchActivity.this.searchEdit.getText().toString().trim());
					}
				}
				break;
			}
		}
		
	}

	@Override
	public void showProgressDialog() {
		super.showProgressDialog();
		// Every progress dialog gets this key listener attached each time it is shown.
		this.getProgressDialog().setOnKeyListener(new SearchKeyListener(SearchActivity.this));
		}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//取到最后一条可见的  
		this.lastVisibleItem = firstVisibleItem + visibleItemCount -1;  
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//滚动停止并且最后显示了，加载新一页的数据  
		if((this.lastVisibleItem == this.resultAdapter.getCount()) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && !this.requestInFlight){  
			pageIndex++;
			searchPending = false;
			searchBooks(keyword,false);
		} 
		
	}

	/**
	 * 重置请求锁，取消原来请求，接受新的请求
	 */
	private void resetSearchState() {
		this.requestInFlight = false;
		this.getHttpManager().cancelRequests(this, true);
	}


}
