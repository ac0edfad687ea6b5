/*
 * Runs the search screen. On creation it posts two requests, for hot topics and recommended users,
 * and onResponse uses each request id to send the JSON reply to the parser that fills the matching
 * list. The text field, a popup for choosing the search type and the search/cancel button all lead
 * to doSearch, which puts one of four result fragments into the result frame. The searchType field
 * keeps the last chosen type for later searches, and keyword follows the field text on every edit.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.adapter.SearchTopicAdapter;
import com.android.comicsisland.adapter.SearchUserAdapter;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.bean.SearchUserBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.fragment.SearchAllFragment;
import com.android.comicsisland.fragment.SearchTopicFragment;
import com.android.comicsisland.fragment.SearchUserFragment;
import com.android.comicsisland.fragment.SearchWeiboFragment;
import com.android.comicsisland.fragment.BaseSearchFragment;
import com.android.comicsisland.listener.SimpleTextWatcher;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.HorizontalListView;
import com.android.comicsisland.widget.MyListView;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索主界面
 *
 */
@NBSInstrumented
public class WeiboSearchActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,
TextView.OnEditorActionListener{
	/** 主容器 */
	private RelativeLayout rootView;
	/** 结果容器 */
	private FrameLayout resultLayout;
	/** 推荐用户的容器布局 */
	private RelativeLayout followLayout;
	/** 搜索框 */
	private EditText searchInput;
	/** 取消按钮 **/
	private TextView searchButton;
	/** 下拉 */
	private ImageView arrowButton;
	/** 清除 */
	private ImageButton deleteButton;
	/** 推荐用户列表 */
	private HorizontalListView userList;
	/** 热门话题列表 **/
	private MyListView topicList;
	/** 微博搜索结果容器 */
	private FrameLayout resultContainer;
	/** 热门话题更多按钮 ***/
	private TextView moreTopicView;
	/***搜索类型*/
	private enum SearchType{All,User, Topic, Weibo}
	/**
	 * Set to All in onCreate; setSearchType stores a new value only after it has already run any
	 * search with that value.
	 */
	private SearchType searchType;
	/** 本地数据库管理 **/
	private DatabaseHelper dataManager;
	/** 查询框保存的内容 */
	public String keyword;
	/**
	 * Image settings handed to the user adapter: the same placeholder while loading and on
	 * failure, disk caching, exact scaling and 16-bit RGB_565 bitmaps to cut memory.
	 */
	private DisplayImageOptions displayOptions;
 	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weibo_search);
		searchType = SearchType.All;
		dataManager = DatabaseHelper.getInstance(this);
		dataManager.open();
		displayOptions = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.log_icon_normal)
		.showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY )
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Views are looked up before listeners are bound and before requests go out, because the
		// replies write into these views.
		findViews();
		bindListeners();
		loadInitialData();
	}
	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard so it does not stay open after the screen leaves the foreground.
		hideKeyboard();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
	private void findViews() {
		rootView = (RelativeLayout) findViewById(R.id.rootview);
		resultLayout = (FrameLayout) findViewById(R.id.fl_result);
		followLayout = (RelativeLayout) findViewById(R.id.rl_follow);
		searchButton = (TextView) findViewById(R.id.tv_search);
		searchInput = (EditText) findViewById(R.id.etSearch);
		arrowButton = (ImageView) findViewById(R.id.iv_arrow);
		deleteButton = (ImageButton) findViewById(R.id.ib_delete);
		userList = (HorizontalListView) findViewById(R.id.hl_user);
		topicList = (MyListView) findViewById(R.id.lv_topics);
		// Uses the same id as resultLayout, so both fields point to one frame, and the fragment
		// transaction in showSearchFragment targets this id too.
		resultContainer = (FrameLayout) findViewById(R.id.fl_result);
		moreTopicView = (TextView) findViewById(R.id.tv_more_topic);
    }
	private void bindListeners() {
		arrowButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchInput.setOnEditorActionListener(this);
		moreTopicView.setOnClickListener(this);
		// Keeps the clear button, the button text and keyword in step with the input.
		searchInput.addTextChangedListener(new SearchTextWatcher());
	}
	
	private void loadInitialData() {
		requestHotTopics();
		requestRecommendUsers();
		//得到焦点获取键盘 
		searchInput.postDelayed(new Runnable() {
			@Override
			public void run() {
				KeyboardUtils.showKeyboard(searchInput, WeiboSearchActivity.this);
			}
		}, 500);
	}
	/**推荐用户*/
	private void requestRecommendUsers(){
		// With no network no request is sent and the strip stays empty. Request id 34 sends the
		// reply to showRecommendUsers.
		if (CommonUtils.isNetworkConnected(this)){
            paramList.clear(); 
         	JSONObject obj = new JSONObject();
        	try {
        		obj.put("type", "1");
        		obj.put("pageindex", "1");
        		obj.put("positiontype", "1");
            } catch (Exception e){
        		e.printStackTrace();
        	}
        	 postRequest(AppConfig.baseUrl+AppConfig.recommendUserPath, NBSJSONObjectInstrumentation.toString(obj),true,34);
		}
	}
	/**热门话题*/
	private void requestHotTopics(){
		// Asks for the first page of 20 topics. Request id 104 sends the reply to showTopics.
		if (CommonUtils.isNetworkConnected(this)){
            paramList.clear(); 
         	JSONObject obj = new JSONObject();
        	try {
        		obj.put("type", "2");
        		obj.put("pageno", "1");
        		obj.put("psize", "20");
        		
            } catch (Exception e){
        		e.printStackTrace();
        	}
        	 postRequest(AppConfig.baseUrl+AppConfig.hotTopicPath, NBSJSONObjectInstrumentation.toString(obj),true,104);
		}
	}

	@Override
	protected void onResponse(String json,int id) {
	    super.onResponse(json,id);
	    // Ids not listed here are left to the base class handler, which runs first.
	    switch (id) {
		case 34://推荐用户
			showRecommendUsers(json);
			break;
		case 104:
			showTopics(json);
			break;
		default:
			break;
		}
	}
	/**推荐用户*/
	private void showRecommendUsers(String json){
	    if (!TextUtils.isEmpty(json)) {
	        try {
	            // Only a code of "200" is handled. Any other code, or a parse failure caught
	            // below, leaves the screen as it was.
	            String code = JsonUtils.getValue(json, "code");
	            if ("200".equals(code)) {
	                String content = CommonUtils.getJsonString(json, "info");
	                // The user array sits two levels down, at info.recommenduserlist.
	                content = CommonUtils.getJsonString(content, "recommenduserlist");
	                List<SearchUserBean> users = JsonUtils.fromJson(content,
	                        new TypeToken<ArrayList<SearchUserBean>>() {
	                        }.getType());
	                // A missing or empty list hides the whole recommended-users section instead of
	                // showing an empty strip.
	                if (null!=users && !users.isEmpty()) {
	                    SearchUserAdapter userAdapter = new SearchUserAdapter(this,imageLoader,displayOptions);
	                    userList.setAdapter(userAdapter);
	                    userAdapter.addList(users);
	                }else{
	                	followLayout.setVisibility(View.GONE);
	                }
	            }
	        } catch ( Exception e) {
	            e.printStackTrace();
	        }
	    }
	}
	/**热门话题*/
	private void showTopics(String json){
	    if (!TextUtils.isEmpty(json)) {
	        try {
	            String code = JsonUtils.getValue(json, "code");
	            if ("200".equals(code)) {
	                // Topics are parsed straight from info as an array, one level shallower than
	                // users. An empty list leaves the topic list untouched.
	                String content = CommonUtils.getJsonString(json, "info");
	                List<SearchTopicBean> topics = JsonUtils.fromJson(content,
	                        new TypeToken<ArrayList<SearchTopicBean>>() {
	                        }.getType());
	                if (null!=topics && !topics.isEmpty()) {
	                    SearchTopicAdapter topicAdapter = new SearchTopicAdapter(this);
	                    topicList.setAdapter(topicAdapter);
	                    topicAdapter.addList(topics);
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}
	@Override
	public void onClick(View v) {
	NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.iv_arrow:
			hideKeyboard();
			showConditionPopup();
			break;
		case R.id.ib_delete:
			searchInput.setText("");
			break;
		case R.id.tv_search:
			hideKeyboard();
			// The button text chooses the action: with text in the field it reads as search and
			// runs a search, and with an empty field it reads as cancel and closes the screen.
			if(searchButton.getText().equals(getString(R.string.search))){
				doSearch(searchType);
			}else{
				finish();
			}
			break;
		case R.id.tv_more_user:
			showMoreUsers();
			break;
		case R.id.tv_more_topic:
			startActivity(new Intent(this, MoreTopicActivity.class));
			break;
		}
		
		NBSEventTraceEngine.onClickEventExit();
	}
	private PopupWindow  conditionPopup;
	/** 弹出搜索条件 **/
	private void showConditionPopup() {
		View parent = View.inflate(this, R.layout.popup_search_condition, null);
		// The popup window is built only on the first call and reused afterwards.
		if (null == conditionPopup) {
			parent.setFocusable(true);
			parent.setFocusableInTouchMode(true);
			conditionPopup = new PopupWindow(parent,
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			initPopupWindow(conditionPopup);
		}
		RadioGroup rg_search_condition = (RadioGroup)parent.findViewById(R.id.rg_search_condition);
		rg_search_condition.setOnCheckedChangeListener(this);
		conditionPopup.setFocusable(true);
		conditionPopup.setOutsideTouchable(true);
		conditionPopup.update();
		// Setting a background, here fully transparent, lets outside touches dismiss the popup.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		conditionPopup.setBackgroundDrawable(dw);
		// Placed 10 dp right and 70 dp down from the top-left of the root view.
		conditionPopup.showAtLocation(rootView, Gravity.LEFT|Gravity.TOP, DensityUtils.dip2px(this, 10), DensityUtils.dip2px(this, 70));
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The popup is closed first, so picking a type also dismisses the chooser.
		if(conditionPopup != null && conditionPopup.isShowing()){
			conditionPopup.dismiss();
		}
		switch (checkedId) {
		case R.id.rb_search_all:
			setSearchType(SearchType.All);
			break;
		case R.id.rb_search_weibo:
			setSearchType(SearchType.Weibo);
			break;
		case R.id.rb_search_topic:
			setSearchType(SearchType.Topic);
			break;
		case R.id.rb_search_user:
			setSearchType(SearchType.User);
			break;
		}
	}
	/***设置搜索条件*/
	private void setSearchType(SearchType searchType){
		// A non-empty field searches at once with the new type, before the field is updated; an
		// empty field only records the choice.
		if(!TextUtils.isEmpty(searchInput.getText().toString())){
			doSearch(searchType);
		}
		this.searchType = searchType;
	}
	/***搜索*/
	private void doSearch(SearchType searchType){
		// An empty field shows a hint toast and no fragment is created.
		if(TextUtils.isEmpty(searchInput.getText().toString())){
			ToastUtils.show(this, getString(R.string.tip_no_content));
		}else{
			showSearchFragment(searchType);
		}
	}
	/**根据搜索选项显示不同的fragment*/
	private void showSearchFragment(SearchType searchType){
		resultContainer.setVisibility(View.VISIBLE);
		// Clears the frame, then the transaction swaps in a new fragment instance, so each search
		// starts fresh.
		resultLayout.removeAllViews();
		BaseSearchFragment fragment = null;
		switch (searchType) {
		case All:
			fragment = new SearchAllFragment();
			break;
		case Weibo:
			fragment = new SearchWeiboFragment();
			break;
		case Topic:
			fragment = new SearchTopicFragment();
			break;
		case User:
			fragment = new SearchUserFragment();
			break;
		}
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.fl_result, fragment).commit();
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the IME search action is consumed (returns true); other actions return false so the
		// system handles them.
		boolean result = false;
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			hideKeyboard();
			doSearch(searchType);
			result = true;
			break;
		}
		return result;
	}
	/**更多*/
	private void showMoreUsers(){}
	class SearchTextWatcher extends SimpleTextWatcher{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Stored on every change so the public keyword always matches the field.
			keyword = searchInput.getText().toString();
			deleteButton.setVisibility(TextUtils.isEmpty(searchInput.getText().toString())?View.INVISIBLE:View.VISIBLE);
			// An empty field turns the button into cancel and hides the clear button while keeping
			// its space (INVISIBLE, not GONE).
			searchButton.setText(TextUtils.isEmpty(searchInput.getText().toString())?getString(R.string.cancel_search):getString(R.string.search));
		}
	}

	/**
	 * 赞
	 * */
	public void requestPraiseUpdate(String isDelete,String praiseTagId,String blogUserid){
	  if (CommonUtils.isNetworkConnected(this)){
            paramList.clear();
            JSONObject obj = new JSONObject();
        	try {
                // A null uid is sent as an empty string so the key is still present.
                obj.put("userid", AppConfig.currentUser.uid==null?"":AppConfig.currentUser.uid);
                obj.put("praisetype", "0");
                obj.put("praisetagid", praiseTagId);
                obj.put("isdelete", isDelete);
                obj.put("bloguserid", blogUserid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
          // Id 12 has no case in onResponse here, so its reply reaches only the base class
          // handler.
          sendRequest(AppConfig.baseUrl + AppConfig.praisePath, NBSJSONObjectInstrumentation.toString(obj), false, 12);
        } else {
          // Without a network nothing is sent and a short network-error toast is shown.
          Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
	}
	/**隐藏键盘*/
	private void hideKeyboard() {
		// Hides the keyboard only when it is reported open.
		if (KeyboardUtils.isKeyboardActive(this)) {
			KeyboardUtils.hideKeyboard(searchInput, this);
		}
	}
	
}
