/*
 * Searches books by name and lists the results with paging. The first keyword comes from the
 * "bookName" intent extra, and each non-empty edit of the search field starts a new search from
 * page 1. search sends the request through BaseActivity, whose reply arrives at handleResponse.
 * That method joins the matching and related book lists, then either replaces or extends the
 * adapter's list depending on newSearch. The scroll listener asks for the next page when the user
 * stops at the bottom and noMoreData is false, and tapping a row opens the book detail screen and
 * closes this one.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.SearchBookAuthorBean;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.widget.TipTextView;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:书籍搜索页面
 */
@NBSInstrumented
public class DiscussBookSearchActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener{

	private TextView titleView;
	private ImageView backView;
	private Button searchButton;
	private EditText searchInput;
	private DisplayImageOptions loadingOptions,emptyOptions;
	private ListView listView;
	private ImageView emptyView;
	private SearchResultAdapter adapter;
	/**
	 * page is 1-based and is raised by the scroll listener. lastVisibleItem is the index just past
	 * the last visible row, set in onScroll.
	 */
	private int page=1,lastVisibleItem = 0;
	/**
	 * newSearch makes the next reply replace the list instead of extending it. noMoreData stops
	 * paging after a short or empty page. An edit of the search field resets both.
	 */
	private boolean newSearch=false,noMoreData;
	private String keyword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_discuss_book_search);
	    // Keeps the keyboard hidden on entry and resizes the window when it opens.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    loadingOptions = new ImageOptionsBuilder().build(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
	    emptyOptions = new ImageOptionsBuilder().buildDefault(R.drawable.search_empty_bg,true,false);
	    Intent intent=getIntent();
	    keyword=intent.getStringExtra("bookName");
	    if (keyword != null) {
			// Drops the first and last characters, so "xAbx" gives "Ab"; a non-null extra must
			// have at least two characters.
			keyword = keyword.substring(1, keyword.length() - 1);
		}
	    initViews();
	    // The search is sent even when no keyword was passed.
	    search(keyword);
	}

	private void initViews() {
		emptyView = (ImageView) findViewById(R.id.emptyView);
		searchInput = (EditText)findViewById(R.id.search);
		if (!TextUtils.isEmpty(keyword)) {
			searchInput.setText(keyword);
			searchInput.setSelection(keyword.length());
		}
		searchInput.addTextChangedListener(new TextWatcher() {
			// Each non-empty change resets paging and sends a request at once, so typing sends one
			// request per keystroke. Clearing the field leaves the last results in place.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if(!TextUtils.isEmpty(s)){
					newSearch=true;
					page=1;
					noMoreData=false;
					keyword=s.toString();
					search(keyword);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		searchButton = (Button) findViewById(R.id.searchbtn);
		searchButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.discuss_select_book));
		// Overrides the title set on the line above.
		titleView.setText(getString(R.string.search_title));
		backView = (ImageView)findViewById(R.id.back);
		backView.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.listView);
		listView.setDivider(null);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			// Opens the book detail with the book id and store id, then closes this screen so that
			// back does not return to it.
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				SearchBookAuthorBean searchBook=adapter.getItem(position);
				String bookstore_id = searchBook.bookstore_id;
				String bookid = searchBook.id;
				BookDetailActivity.start(DiscussBookSearchActivity.this, bookid, bookstore_id);
				finish();
				NBSEventTraceEngine.onItemClickExit();
			}
		});
		adapter = new SearchResultAdapter();
		listView.setAdapter(adapter);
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
		if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	public void search(String keyword) {
		// Without a network nothing is sent and no message is shown.
		if (CommonUtils.isNetworkAvailable(this)) {
			// Clearing the parameters keeps values from the previous page out of the request. A
			// pagesize of 20 matches the last-page threshold in handleResponse.
			requestParams.clear();
			addParam("name", keyword);
			addParam("type", "2");
			addParam("pageno", "" + page);
			addParam("pagesize", "20");
			// The user id is added only when uid is set.
			if(AppConfig.userInfo.uid!=null){
				addParam("userid", AppConfig.userInfo.uid);
			}
			addParam("isblog", "1");
			sendRequest(AppConfig.baseUrl + AppConfig.searchPath, true, 1);
		}
	}

	@Override
	protected void handleResponse(String result, int what) {
		super.handleResponse(result, what);
		// A null result is treated as a failed request.
		if(result==null){
			showToast("亲！服务器出问题了，请稍后再试！",0);
		}else{
			try{
				if("200".equals(CommonUtils.getJsonString(result, "code"))){
					List<SearchBookAuthorBean> list;
					String info = CommonUtils.getJsonString(result, "info");
					String matchbook = CommonUtils.getJsonString(info, "matchbook");
					String relationbook = CommonUtils.getJsonString(info, "relationbook");
					// Both arrays are parsed separately; a null result from either parse adds
					// nothing.
					List<SearchBookAuthorBean> matchbooks = JsonUtils.fromJson(matchbook, new TypeToken<ArrayList<SearchBookAuthorBean>>(){}.getType());
					List<SearchBookAuthorBean> relationbooks = JsonUtils.fromJson(relationbook, new TypeToken<ArrayList<SearchBookAuthorBean>>(){}.getType());
					list = new ArrayList<SearchBookAuthorBean>();
					if (matchbooks != null) {
						list.addAll(matchbooks);
					}
					if (relationbooks != null) {
						list.addAll(relationbooks);
					}
					if(!list.isEmpty()){
						// Fewer than 20 combined items marks the last page; for example, 13 items
						// on page 3 sets noMoreData, while exactly 20 allows one more request.
						if(list.size()<20){
							noMoreData=true;
						}
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						if(adapter!=null){
							// On a new search, the results for the old keyword are removed before
							// the new ones are added.
							if(newSearch){
								adapter.cleanList();
								adapter.addList(list);
							}else{
								adapter.addList(list);
							}
							newSearch=false;
						}
					}else{
						// An empty page ends paging; on a new search it also empties the list.
						noMoreData = true;
						if(adapter!=null&&newSearch){
							adapter.cleanList();
							newSearch=false;
						}
					}
				}else{
					showMessage(CommonUtils.getJsonString(result, "code_msg"));
				}
			}catch(Exception e){
				// Parse errors are only logged, and the list keeps its current contents.
				e.printStackTrace();
			}
			// Whenever the list is empty after a reply, the list is swapped for the empty-state
			// image.
			if(adapter!=null&&adapter.getCount()<=0){
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				imageLoader.displayImage("", emptyView, emptyOptions, null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.click_view_close_keyboard:
			// Tapping the close-keyboard view hides the keyboard.
			KeyboardUtils.hideKeyboard(searchInput, this);
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	class SearchResultAdapter extends BaseListAdapter<SearchBookAuthorBean> {

		public int getContentView() {
			return R.layout.select_book_listview_item;
		}

		@Override
		public void initView(View v, final int position, ViewGroup parent) {
			ImageView bookImage = (ImageView) getView(v, R.id.imageView);
			TipTextView updata=(TipTextView) getView(v, R.id.text_update);
			TextView bookName = (TextView) getView(v, R.id.bookName);
			TextView bookAuthor = (TextView) getView(v, R.id.author);
			TextView lastData = (TextView) getView(v, R.id.updataPart);
			ImageView bookAdd = (ImageView) getView(v, R.id.add);
			bookAdd.setVisibility(View.GONE);
			SearchBookAuthorBean searchBook = getItem(position);
			
			imageLoader.displayImage(searchBook.coverurl, bookImage, loadingOptions,null);
			bookName.setText(searchBook.name);
			bookAuthor.setText(searchBook.author);
			lastData.setText(String.format(getString(R.string.totile_read), NumberUtils.formatCount(searchBook.clickratelong)));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page is requested only when scrolling stops at the bottom. For example, with 20
		// items, first visible row 15 and 5 rows visible, 20 equals the count, so page 2 is
		// fetched.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			int itemCount = adapter.getCount();
			if(lastVisibleItem == itemCount && !noMoreData){
				page++;
				search(keyword);
			}
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			// Starting a drag hides the keyboard.
			KeyboardUtils.hideKeyboard(searchInput, this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The index just past the last visible row, compared against the item count when scrolling
		// stops.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}
}
