/*
 * Shows one community section's discussion feed. The feed is a paged, pull-to-refresh list of
 * posts with an optional banner header, a sort popup, praise and reply actions, and a way to add a
 * post's linked comic to the local MY_COLLECTION table. The section and community ids come from a
 * push message or from intent extras, and onCreate then requests the section info and the first
 * page. Every reply arrives in onResponse. It branches first on requestCode (25 section info, 26
 * ad group) and then on the requestType field, which the method that sent the last request set. So
 * requestType is shared state that each sender must set before sending. pageNo, refreshMode,
 * sortType and isGoodFlag together decide what loadDiscussList asks for, and EventBus events from
 * other screens prepend posts, reload the list or toggle the draft notice.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.CommunitySectionBean;
import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.common.AppManager;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.view.CircleImageView;
import com.android.comicsisland.widget.MyViewPager;
import com.android.comicsisland.widget.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushMessage;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens for its own back, upload and title clicks and for the header and footer
 * pulls of its PullToRefreshView, so those callbacks all share the paging fields below.
 */
@NBSInstrumented
public class CommunityComicActivity extends BaseActivity implements View.OnClickListener ,PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * The same list object is handed to DiscussListAdapter, which keeps the reference. Clearing or
	 * adding through either name changes what the ListView shows.
	 */
	private List<DiscussBookListBean> discussList;
	private PullToRefreshView refreshView;
	private ListView listView;
	private DisplayImageOptions imageOptions,coverOptions,picOptions;
	/**
	 * The one-based page sent as pageno. onFooterRefresh increments it, while a header pull, a
	 * sort change, a login return or refreshList resets it to 1.
	 */
	private int pageNo = 1;
	/**
	 * 1 is the initial load, 2 a header pull and 3 a footer pull. Error and response handling use
	 * it to pick which pull indicator to close, and mode 1 closes none.
	 */
	private int refreshMode = 1;
	private View headView,footerView;
	private DiscussListAdapter adapter;
	private Button titleButton;
	private ImageView uploadButton, collectButton;
	private Button backButton = null;
	private RelativeLayout titleLayout,noticeLayout;
	private PopupWindow sortPopup;
	private ImageView sortDot1,sortDot2,sortDot3,titleArrowImage;
	/**
	 * sortType is "1", "3" or "4" from the popup, or "6" for the featured-first sections picked in
	 * onCreate. discussId and praiseType are filled by a favour click just before praiseDiscuss,
	 * and bigBookId is filled by a comic card's collect button.
	 */
	private String sortType = "1",discussId,praiseType,bigBookId,bookSectionId,sectionId,communityId;
	/**
	 * The book fields are stored from the big-book reply and then written into MY_COLLECTION when
	 * the source reply arrives. isCollected holds the section's state as sent by the server.
	 */
	private String coverUrl,bookName,superscript,gradeScore,bookAuthor,isCollected,fromPage;
	/**
	 * Index into discussList of the row whose praise state praiseDiscuss changes.
	 */
	private int praisePosition;
	private TextView sortDefaultText,sortLatestText,sortHottestText,orderByText,countText,hintText;
	/**
	 * Set just before a request is sent: 1 ad group, 2 discussion list, 3 big book, 4 section
	 * collect, 5 comic source, 6 praise. onResponse reads it to choose how to parse the reply.
	 */
	private int requestType;
	public DatabaseHelper database;
	/**
	 * "2" is used for ordinary sorts. Under sort "6", "1" asks for the featured posts first and
	 * "0" for the rest once those run out.
	 */
	private String isGoodFlag = "2";
	/**
	 * -1 means no row is pending. Otherwise it is the row a reply or row click came from, and
	 * onActivityResult moves that row to the top.
	 */
	private int replyPosition = -1;
	private DiscussBookListBean replyBean = new DiscussBookListBean();
	/**
	 * Tracks whether footerView is attached to the ListView, so that it is never added twice or
	 * removed when absent.
	 */
	private boolean footerAdded = false;
	private ImageView topImage;
	private MyViewPager viewPager;
	private ImageView[] dotViews;
	private List<View> pageViews = null;
	/**
	 * Set when the screen was opened from a push message with content. Leaving then clears the
	 * other activities and opens TabSelectActivity.
	 */
	private Boolean pushLaunched = false;
	/**
	 * A post handed in through the intent. Its id is forced to "-1", and the adapter treats id
	 * "-1" as a local post: not clickable, no praise or reply, and pictures loaded from file
	 * paths.
	 */
	private DiscussBookListBean pushDiscuss;
	private LinearLayout dotLayout;
	/**
	 * Set in onDestroy to end the AutoScrollThread loop.
	 */
	private boolean destroyed = false;
	/**
	 * The banner pager's current page. It grows without bound and is reduced modulo the page or
	 * banner count wherever it is used.
	 */
	private int bannerIndex = 0;
	private AutoScrollThread    autoScrollThread;
	/**
	 * Created on the thread that builds the activity, so messages run on the main thread, where
	 * the pager may be touched. msg.what carries the page number AutoScrollThread posted.
	 */
	private final Handler bannerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (viewPager != null){
				viewPager.setCurrentItem(msg.what);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Banners from every ad group reply are appended here. showBanners and the page listener size
	 * the dots and pages from it.
	 */
	List<BookShopBannerBean> banners=new ArrayList<BookShopBannerBean>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order in onCreate matters. The database and the image options must exist before any
		// row renders, and views are set up before the adapter so the header and footer are
		// already in place.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_comic);
		discussList = new ArrayList<DiscussBookListBean>();
		database = DatabaseHelper.getInstance(getApplicationContext());
		// The helper is opened before checkCollected queries it or a source reply inserts a row.
		database.open();
		// imageOptions (logo placeholder) is used for avatars and banners, coverOptions (no
		// placeholder) for grid thumbnails and comic covers, and picOptions for the single large
		// picture.
		imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.log_icon_normal)
			.showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		coverOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(null)
			.showImageOnFail(null).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		picOptions = new ImageOptionsBuilder().create(R.color.C2, true, ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.RGB_565);
		// Registered before any request so that posted beans and string events reach the
		// onEventMainThread handlers. It is unregistered in onDestroy.
		EventBus.getDefault().register(this);
		MiPushMessage message = (MiPushMessage)getIntent().getSerializableExtra("key_message");
		// On the push path the message content is parsed for the ids. pushLaunched is set before
		// parsing, so even a parse failure makes back open TabSelectActivity.
		if(message != null){
			String extra = message.getContent();
			if(!TextUtils.isEmpty(extra)){
				try {
					pushLaunched = true;
					MobclickAgent.onEvent(this, "circle_new",getString(R.string.push_umeng_communitycomic));
					sectionId = JsonUtils.getString(extra, "communitysectionid");
					communityId = JsonUtils.getString(extra, "communityid");
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}else{
			// A missing section id becomes "" and a missing community id becomes "1".
			sectionId = getIntent().getStringExtra("communitysectionid")==null?"":getIntent().getStringExtra("communitysectionid");
			communityId = getIntent().getStringExtra("communityid") == null ? "1":getIntent().getStringExtra("communityid");
		}
		// These defaults also cover the push path, where empty content or a failed parse leaves
		// the ids null.
		if(sectionId == null){
			sectionId = "";
		}
		if(communityId == null){
			communityId = "1";
		}
		// Only the community/section pairs "2"/"2" and "6"/"6" get sort "6". For example,
		// communityid "6" with communitysectionid "6" starts in featured mode with isGoodFlag "1".
		if(communityId.equals("2") && sectionId.equals("2")){
			sortType = "6";
		}else if(communityId.equals("6") && sectionId.equals("6")){
			sortType = "6";
		}
		if(sortType.equals("6")){
			isGoodFlag = "1";
		}
		// When the extra is "MainActivity", back also starts TabSelectActivity.
		fromPage = getIntent().getStringExtra("ad");
		// The bean's id is overwritten before use, so whatever id it carried, the adapter sees
		// "-1".
		if(getIntent().getSerializableExtra("DiscussBookListBean") != null){
			pushDiscuss = (DiscussBookListBean)getIntent().getSerializableExtra("DiscussBookListBean");
			pushDiscuss.id = "-1";
		}
		// initViews adds the header and footer before setAdapter runs below, which older ListView
		// versions require.
		initViews();
		adapter = new DiscussListAdapter(discussList);
		listView.setAdapter(adapter);
		// Both requests start at once. Their replies can arrive in either order and are told apart
		// inside onResponse.
		loadSection();
		loadDiscussList();
	}
	
	@Override
	protected void onRequestError(Throwable arg0, String arg1, int requestCode,
			String errorShowInfo) {
		super.onRequestError(arg0, arg1, requestCode, errorShowInfo);
		refreshView.finish = true;
		if(refreshMode == 2){
		    refreshView.onHeaderRefreshComplete();
		}else if(refreshMode == 3){
		    refreshView.onFooterRefreshComplete();
		}
	}
	
	/**
	 * Sends the ad group request with request code 26 and requestType 1. Its reply goes through
	 * the requestCode 26 branch and, while requestType is still 1, through the requestType 1
	 * branch as well. Nothing is sent when the network is down.
	 */
	private void loadAdGroup(String adGroupId){
		if(CommonUtils.isNetworkAvailable(this)){
			requestType = 1;
			params.clear();
			params.put("adgroupid", adGroupId);
			params.put("platformtype",String.valueOf(getPlatformType()));
			params.put("maxtargetmethod", "99");
			sendRequest(AppConfig.baseUrl + AppConfig.adGroupPath, true, 26);
		}
	}
	
	/**
	 * Reports Integer.MAX_VALUE pages so the banner can be swiped without end, with each position
	 * mapped onto the small pageViews list. destroyItem removes nothing, so views stay in the
	 * pager.
	 */
	class BannerPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Positions wrap onto the built views. With 4 page views, position 9 uses view 1.
			position = position%pageViews.size();
			// A view that is already in the pager makes addView throw. The exception is ignored
			// and the attached view is returned as the page object.
			try {
			    ((ViewPager) container).addView(pageViews.get(position));
			} catch (Exception e) {
			}
			return pageViews.get(position);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable object, ClassLoader loader) {
		}

	}
	@NBSInstrumented
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			NBSEventTraceEngine.onPageSelectedEnter(arg0, this);
			bannerIndex = arg0;
			int	count = arg0 % banners.size();
			for(int i=0;i<banners.size();i++){
				// Each dot gets the same layout params showBanners gave it, then its colour is set
				// by whether it is the current one.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 8;
				params.gravity = Gravity.CENTER;
				dotViews[i].setLayoutParams(params);
				if (i == count) {
					dotViews[i].setBackgroundResource(R.drawable.dot_white);
				} else {
					dotViews[i].setBackgroundResource(R.drawable.dot_half_transparent);
				}
			}
			NBSEventTraceEngine.onPageSelectedExit();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		destroyed = true;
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
	
	@SuppressLint("InflateParams")
	public void initViews(){
		// Tapping the draft notice opens the user's discussions with flag 1 and posts "11". This
		// activity receives that event itself and hides the notice.
		noticeLayout = (RelativeLayout)findViewById(R.id.draft_notice_layout);
		noticeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NBSEventTraceEngine.onClickEventEnter(arg0, this);
				Intent intent = new Intent(CommunityComicActivity.this,NewMyDiscussHomeActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
				EventBus.getDefault().post("11");
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// The header holds the banner area and is added as a non-selectable row, so list positions
		// in the adapter start after it.
		headView = LayoutInflater.from(this).inflate(R.layout.communitycomic_headview, null);
		titleLayout = (RelativeLayout)headView.findViewById(R.id.title_layout);
		backButton = (Button)findViewById(R.id.back);
		backButton.setOnClickListener(this);

		uploadButton = (ImageView)findViewById(R.id.btnUpload);
		uploadButton.setOnClickListener(this);

		titleButton = (Button)findViewById(R.id.title);
		listView = (ListView)findViewById(R.id.listview);
		listView.addHeaderView(headView,null,false);
		// The footer is attached at once but hidden. onResponse shows it only when a page comes
		// back short or empty, and removes it after a full page.
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss, null);
		listView.addFooterView(footerView,null,false);
		footerView.setVisibility(View.GONE);
		// Matches the footer attached just above.
		footerAdded = true;
		refreshView = (PullToRefreshView)findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setLastUpdated(new Date().toLocaleString());
	}

	/**
	 * Requests the section info under request code 25 and does not touch requestType. An empty
	 * sectionId is sent as id "1", and the user id is sent as "" when not logged in.
	 */
	private void loadSection(){
		if(CommonUtils.isNetworkAvailable(this)){
			params.clear();
			params.put("id", CommonUtils.isEmpty(sectionId) ? "1" : sectionId);
			params.put("userid", AppConfig.userInfo.uid == null ? "":AppConfig.userInfo.uid);
			sendRequest(AppConfig.baseUrl + AppConfig.sectionInfoPath, true, 25);
		}else{
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Without a logged-in user this opens LoginActivity for code 20, unless the current activity
	 * is already LoginDialogActivity. Otherwise it sends the section's current state as type, and
	 * the requestType 4 reply flips isCollected and the button image.
	 */
	private void collectSection(String isCollected){
		String curActName = getCurrentActivityName(this);
		if (CommonUtils.isEmpty(AppConfig.userInfo.uid)) {
			if(!CommonUtils.isSameActivity(curActName, ".LoginDialogActivity")){
				startActivityForResult(new Intent(this, LoginActivity.class), 20);
				Toast.makeText(this, getString(R.string.login_collection), Toast.LENGTH_SHORT).show();
			}
		} else {
			if(CommonUtils.isNetworkAvailable(this)){
				requestType = 4;
				JSONObject json = new JSONObject();
				try {
					json.put("userid",  AppConfig.userInfo.uid == null ? "":AppConfig.userInfo.uid);
					json.put("communitysectionid", sectionId);
					json.put("type",  isCollected);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.clear();
				sendRequest(AppConfig.baseUrl + AppConfig.collectPath ,json, false,-1);
			}else{
				Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * A bean posted on EventBus is shown as the newest row, at the top of the list.
	 */
	public void onEventMainThread(DiscussBookListBean discuss) {
		if (adapter != null) {
			adapter.prependItem(discuss);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * "4" reloads the list from page 1, "10" shows the draft notice and "11" hides it. Other
	 * strings are ignored.
	 */
	public void onEventMainThread(String result) {
		if("4".equals(result)){
			refreshList();
		}
		if("10".equals(result)){
		    noticeLayout.setVisibility(View.VISIBLE);
		}
		if("11".equals(result)){
			noticeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Clears both discussList and the adapter's view of it (they are the same list), then starts
	 * again from page 1. Sort "6" restarts its featured phase.
	 */
	private void refreshList(){
		discussList.clear();
		adapter.notifyDataSetChanged();
		pageNo = 1;
		if(sortType.equals("6")){
			isGoodFlag = "1";
		}
		loadDiscussList();
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v,this);
		switch (v.getId()) {
		case R.id.title:
			showSortPopup();
			break;
		case R.id.back:
			// From a push launch, other activities are finished and the tab screen opens on "hot".
			// A MainActivity origin also opens the tab screen. In every case this screen then
			// finishes.
			if (pushLaunched) {
				Intent intent = new Intent(this, TabSelectActivity.class);
				intent.putExtra("flag", "hot");
				AppManager.getInstance().finishOthers();
				startActivity(intent);
			}
			
			if ("MainActivity".equals(fromPage)) {
				startActivity(new Intent(this, TabSelectActivity.class));
			}
			finish();
			break;
		case R.id.btnUpload:
			// The writer screen gets the current community and section ids so a new post lands in
			// this section.
			Intent intent = new Intent(this, WriteDiscussActivity.class);
			intent.putExtra("communityid",communityId);
			intent.putExtra("communitysectionid",sectionId);
			startActivity(intent);
			MobclickAgent.onEvent(this, "circle_new",getString(R.string.post));
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Builds the list request from the shared paging state and sends it as a JSON body. With no
	 * network it shows a toast and settles the pull state just as a failed request does.
	 */
	private void loadDiscussList(){
		if (CommonUtils.isNetworkAvailable(this)) {
			requestType = 2;
			JSONObject json = new JSONObject();
			// type is "3" only for community "2" with section "2", and "0" otherwise.
			String type = "0";
			if(communityId.equals("2") && sectionId.equals("2")){
				type = "3";
			}
			try{
				json.put("communityid", communityId);
				json.put("pageno", pageNo);
				// The page size of 20 is the threshold onResponse uses: a reply with fewer than 20
				// items is taken as the last page.
				json.put("pagesize", "20");
				json.put("sort", sortType);
				json.put("isgood",isGoodFlag);
				json.put("type", type);
				// The section id is left out when empty, so the request then covers the whole
				// community.
				if (!CommonUtils.isEmpty(sectionId)) {
					json.put("communitysectionid", sectionId);
				}
				json.put("userid", AppConfig.userInfo.uid == null ? "":AppConfig.userInfo.uid);
				} 
				catch (JSONException e) 
				{
				e.printStackTrace();
				}
			params.clear();
			sendRequest(AppConfig.baseUrl + AppConfig.discussListPath, json, false,-1);
		}else{
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			refreshView.finish = true;
			if(refreshMode == 2){
			    refreshView.onHeaderRefreshComplete();
			}else if(refreshMode == 3){
			    refreshView.onFooterRefreshComplete();
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onResponse(String result, int requestCode) {
		super.onResponse(result, requestCode);
		// A null result shows a server-error toast and stops. None of the branches below run.
		if (result == null) {
			showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
			return;
		}
		// The section reply sets the title text and records isCollected. Parsing errors are
		// printed and the title stays as it was.
		if(requestCode == 25){
			try{
				String code = CommonUtils.getJsonValue(result,"code");
		    	if("200".equals(code)){
		    		CommunitySectionBean section = new CommunitySectionBean();
					String info = JsonUtils.getString(result,"info");
					section = JsonUtils.parseObject(info, CommunitySectionBean.class);
					if(section != null){
						titleButton.setText(section.sectiontitle);
						isCollected = section.iscollected;
						if(section.adgroupid!= null && !"0".equals(section.adgroupid)&& section.adgroupid== null){
							loadAdGroup(section.adgroupid);
						}
					}
		    	}
			} catch(Exception e){
	    		e.printStackTrace();
	    	}
		}else{
			 try {
				 // Ad group reply under code 26: info is read as a JSON array of banners, and
				 // non-empty results are appended and shown.
				 if(requestCode == 26 && "200".equals(CommonUtils.getJsonValue(result, "code"))){
		    		String info = CommonUtils.getJsonValue(result, "info");
	        		List<BookShopBannerBean> banner=new ArrayList<BookShopBannerBean>();
	        		// Strings of two characters or fewer are skipped, so an empty "[]" never
	        		// reaches Gson.
	        		if(!TextUtils.isEmpty(info) && info.length()>2){
	        			Type type =new TypeToken<ArrayList<BookShopBannerBean>>() {}.getType();
	        			Gson gson = new Gson();
	        			// gson is always a Gson here, so parsing goes through
	        			// NBSGsonInstrumentation.fromJson.
	        			banner = (List<BookShopBannerBean>) (!(gson instanceof Gson) ? gson.fromJson(info, type)
	        					: NBSGsonInstrumentation.fromJson(gson, info, type));
	        			if(banner!=null && !banner.isEmpty()){
	        				banners.addAll(banner);
	        				showBanners();
	        			}
	        		}
				 }
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	  // This block runs for every non-null reply, including codes 25 and 26, and branches on
	  // requestType rather than on requestCode.
	  try {
				if("200".equals(CommonUtils.getJsonValue(result, "code"))){
					// Ad group reply read via requestType 1: the banner array sits under
					// info.adlistjson.
					if(requestType == 1){
						String info = CommonUtils.getJsonValue(result, "info");
						String adlistjson = CommonUtils.getJsonValue(info, "adlistjson");
						List<BookShopBannerBean> banner=new ArrayList<BookShopBannerBean>();
						if(info.length()>2){
							Type type =new TypeToken<ArrayList<BookShopBannerBean>>() {}.getType();
							Gson gson = new Gson();
							banner = (List<BookShopBannerBean>) (!(gson instanceof Gson) ? gson.fromJson(adlistjson, type)
									: NBSGsonInstrumentation.fromJson(gson, adlistjson, type));
							if(banner!=null && !banner.isEmpty()){
								banners.addAll(banner);
								showBanners();
							}
						}
						// The list is requested again after any ad group reply with code 200,
						// whether or not banners were found.
						loadDiscussList();
						
					}else if(requestType == 2){
						// Discussion list reply. The empty case, the featured switch and the
						// footer state are all decided from this page's size.
						String info = CommonUtils.getJsonValue(result, "info");
						if(!CommonUtils.isEmpty(info) && info.length() > 2){
							List<DiscussBookListBean> list = new ArrayList<DiscussBookListBean>();
							Type type= new TypeToken<ArrayList<DiscussBookListBean>>() {
							}.getType();
							Gson gson = new Gson();
							list = (List<DiscussBookListBean>) (!(gson instanceof Gson) ? gson.fromJson(info, type)
									: NBSGsonInstrumentation.fromJson(gson, info, type));
							if(list == null || list.isEmpty()){
								// With sort "6", the featured posts (isgood "1") are listed first.
								// When they run out, isgood is set to "0". An empty featured page
								// requests page 1 of the remaining posts at once; a short one
								// resets pageNo to 0, so the next footer pull (pageNo++ gives 1)
								// requests it. For example, a featured page 2 of 5 items
								// switches to the general list.
								if(sortType.equals("6") && isGoodFlag.equals("1")){
									pageNo = 1;
									isGoodFlag = "0";
									loadDiscussList();
								}else{
									if(refreshMode == 2){
									    refreshView.onHeaderRefreshComplete();
									}else if(refreshMode == 3){
									    refreshView.onFooterRefreshComplete();
									}
								}
							}else{
								// A header pull swaps in the new page only once it arrives
								// non-empty, so a failed or empty refresh keeps the old rows. A
								// footer pull just appends.
								if(refreshMode == 2){
									adapter.clearItems();
									refreshView.onHeaderRefreshComplete();
								}else if(refreshMode == 3){
									refreshView.onFooterRefreshComplete();
								}
								adapter.addItems(list);
								adapter.notifyDataSetChanged();
							}
							// The locally supplied discussion is put back at the top after a list
							// response whenever it is missing, because a header refresh or a sort
							// change clears the list.
							if(pushDiscuss!=null && !discussList.contains(pushDiscuss)){
								adapter.prependItem(pushDiscuss);
								adapter.notifyDataSetChanged();
							}
							
							// Here a page of 20 means more may follow, so the footer is removed
							// and pulling stays enabled. A page of 13 ends the list: the footer
							// shows and finish is set to true. In featured mode a short page
							// changes phase instead of ending.
							if(list ==null || list.size() == 0 || list.size() < 20){
								if(sortType.equals("6") && isGoodFlag.equals("1")){
									pageNo = 0;
									isGoodFlag = "0";
								}else{
								   if(!footerAdded){
									   footerAdded = true;
									   listView.addFooterView(footerView,null,false);
								   }
								   footerView.setVisibility(View.VISIBLE);
								   refreshView.finish = true;
								}
							}else{
								footerView.setVisibility(View.GONE);
								if(footerAdded){
									footerAdded = false;
									listView.removeFooterView(footerView);
								}
								refreshView.finish = false;
							}
						}else{
							// A missing or near-empty info field is treated as an empty page. In
							// the featured phase, page 1 of the remaining posts is requested at
							// once and refreshMode is left as it was, so that reply closes the
							// indicator.
							if(sortType.equals("6") && isGoodFlag.equals("1")){
								pageNo = 1;
								isGoodFlag = "0";
								loadDiscussList();
							}else{
							   if(!footerAdded){
								   footerAdded = true;
								   listView.addFooterView(footerView,null,false);
							   }
							   footerView.setVisibility(View.VISIBLE);
							   refreshView.finish = true;
							   if(refreshMode == 2){
								    refreshView.onHeaderRefreshComplete();
								}else if(refreshMode == 3){
								    refreshView.onFooterRefreshComplete();
								}
							}
						}
					}else if(requestType == 3){
						// Big-book reply: the cover, name, superscript, score, author and section
						// of the first book are kept for the bookshelf row. requestSource is
						// called afterwards even when no book came back.
						String info = CommonUtils.getJsonValue(result, "info");
						String comicsStr = CommonUtils.getJsonValue(info, "comicsdetail");
						List<BigBookBean> list = new ArrayList<BigBookBean>();
						if(comicsStr!=null && comicsStr.length()>2){
							Type type= new TypeToken<ArrayList<BigBookBean>>(){   }.getType();
							Gson gson = new Gson();
							list = (List<BigBookBean>) (!(gson instanceof Gson) ? gson.fromJson(comicsStr, type)
									: NBSGsonInstrumentation.fromJson(gson, comicsStr, type));
							if(list!=null && list.size()>0){
								coverUrl = list.get(0).coverurl;
								bookName = list.get(0).bigbook_name;
								superscript = list.get(0).superscript;
								gradeScore = list.get(0).gradescore;
								bookAuthor = list.get(0).bigbook_author;
								bookSectionId = list.get(0).communitysectionid;
							}else{
								showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
							}
						}
						requestSource();
					}else if(requestType == 5){
						//添加书架
						String info = CommonUtils.getJsonValue(result, "info");
						// Source reply: the first source supplies the part name, book id, update
						// date and part count. Together with the stored book fields it forms one
						// new MY_COLLECTION row.
						String sources = CommonUtils.getJsonValue(info, "comicssource");
						List<SourceBean> sourceList = new ArrayList<SourceBean>();
						if(!TextUtils.isEmpty(sources) && sources.length() > 2) {
							Type type = new TypeToken<ArrayList<SourceBean>>() {
							}.getType();
							Gson gson = new Gson();
							sourceList = (List<SourceBean>) (!(gson instanceof Gson) ? gson.fromJson(sources, type)
									: NBSGsonInstrumentation.fromJson(gson, sources, type));
							if (sourceList != null && sourceList.size() > 0) {
								SourceBean source = sourceList.get(0);
								ContentValues values = new ContentValues();
								// Columns not taken from the book or the source are written with
								// fixed literal values.
								values.put("communitysectionid", bookSectionId);
								values.put("UPDATAPARTNAME", source.updatemessage);
								values.put("bigmid", bigBookId);
								values.put("bigmname", bookName);
								values.put("lastselect", 0);
								values.put("mid", source.book_id);
								values.put("mname", bookName);
								values.put("superscript", superscript);
								values.put("cid", "0");
								values.put("cname", "0");
								values.put("cnum", 0);
								values.put("author", bookAuthor);
								values.put("score", gradeScore);
								values.put("logourl", coverUrl);
								values.put("processtype", "0");
								values.put("readtime", CommonUtils.formatDateTime(new Date()));
								values.put("LASTUPTIME",source.updatedate);
								values.put("upflag", 0);
								values.put("cate", 1);
								values.put("pageurl", "null");
								values.put("lastupcid", source.totalpart);
								values.put("first", 1);
								database.insert("MY_COLLECTION", values);
								// Posting "1" tells other EventBus subscribers that a comic was
								// added to the bookshelf.
								Toast.makeText(this, R.string.add_bookrack, Toast.LENGTH_SHORT).show();
								EventBus.getDefault().post("1");
							}
						}else{
							// An empty source list shows the server-error toast and leaves the
							// table unchanged.
							showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
							return;
						}
					}else if(requestType == 4){
						//收藏小组
						if(isCollected.equals("0")){
							Toast.makeText(this, R.string.community_add_collect, Toast.LENGTH_SHORT).show();
							isCollected = "1";
							collectButton.setBackgroundResource(R.drawable.remove_concern);
						}else{
							Toast.makeText(this, R.string.community_remove_collect, Toast.LENGTH_SHORT).show();
							isCollected = "0";
							collectButton.setBackgroundResource(R.drawable.add_concern);
						}
					}
				} else {
					// Any reply whose code is not "200" shows the network error toast, whatever
					// request it answers.
					Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
				}
		  }catch (Exception e) {
			e.printStackTrace();
		  }
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshMode = 3;
		pageNo++;
		loadDiscussList();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Mode 2 makes a non-empty reply replace the rows. Resetting finish re-enables footer
		// pulls that an earlier last page disabled.
		refreshMode = 2;
		pageNo = 1;
		refreshView.finish = false;
		if(sortType.equals("6")){
			isGoodFlag = "1";
		}
		loadDiscussList();
	}
	
	@SuppressLint("NewApi") private void showSortPopup(){
		// The title arrow points up while the popup is open. The dismiss listener sets it back
		// down.
		Drawable nav_up=getResources().getDrawable(R.drawable.arrow_red_up);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		titleButton.setCompoundDrawables(null, null, nav_up, null);
		// The popup view is inflated once and reused. Later calls only refresh the highlight and
		// reattach the listeners.
		if(sortPopup==null){
			View stateView = View.inflate(this,R.layout.pop_community_comic, null);
			sortDot1 = (ImageView)stateView.findViewById(R.id.dot1);
			sortDot2 = (ImageView)stateView.findViewById(R.id.dot2);
			sortDot3 = (ImageView)stateView.findViewById(R.id.dot3);
			sortDefaultText = (TextView)stateView.findViewById(R.id.text1);
			sortLatestText = (TextView)stateView.findViewById(R.id.text2);
			sortHottestText = (TextView)stateView.findViewById(R.id.text3);
			orderByText = (TextView)stateView.findViewById(R.id.orderby);
			stateView.setFocusable(true);
			stateView.setFocusableInTouchMode(true);
			sortPopup = new PopupWindow(stateView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			applyPopupStyle(sortPopup);
		}
		updateSortHighlight();
		// Each choice sets its sort code, leaves featured mode with isGoodFlag "2", clears the
		// rows and reloads from page 1. Sort "6" cannot be chosen again from here.
		sortDefaultText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NBSEventTraceEngine.onClickEventEnter(arg0, this);
				sortType = "1";
				isGoodFlag = "2";
				refreshView.finish = false;
				adapter.clearItems();
				pageNo = 1;
				updateSortHighlight();
				loadDiscussList();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		sortLatestText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NBSEventTraceEngine.onClickEventEnter(arg0, this);
				sortType = "3";
				isGoodFlag = "2";
				refreshView.finish = false;
				adapter.clearItems();
				pageNo = 1;
				updateSortHighlight();
				loadDiscussList();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		sortHottestText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NBSEventTraceEngine.onClickEventEnter(arg0, this);
				sortType = "4";
				isGoodFlag = "2";
				refreshView.finish = false;
				adapter.clearItems();
				pageNo = 1;
				updateSortHighlight();
				loadDiscussList();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		sortPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.shdow));
		sortPopup.setFocusable(true);
		sortPopup.setOutsideTouchable(false);
		sortPopup.isOutsideTouchable();
		sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Drawable nav_up=getResources().getDrawable(R.drawable.arrow_red_down);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				titleButton.setCompoundDrawables(null, null, nav_up, null);
			}
		});
		// update applies the focus and background settings to the reused popup before it is shown
		// under the title.
		sortPopup.update();
		sortPopup.showAsDropDown(titleButton, 0, 0);
	}
	
	/**
	 * All three entries are reset to grey before the current sort is marked red. Under sort "6"
	 * none matches, so all stay grey and the order label keeps its previous text.
	 */
	private void updateSortHighlight(){
		sortDot1.setBackgroundResource(R.drawable.dot_grey);
		sortDot2.setBackgroundResource(R.drawable.dot_grey);
		sortDot3.setBackgroundResource(R.drawable.dot_grey);
		sortDefaultText.setTextColor(Color.parseColor("#969696"));
		sortLatestText.setTextColor(Color.parseColor("#969696"));
		sortHottestText.setTextColor(Color.parseColor("#969696"));
		if(sortType.equals("1")){
			orderByText.setText("默认排序");
			sortDot1.setBackgroundResource(R.drawable.dot_red);
			sortDefaultText.setTextColor(Color.parseColor("#e7370c"));
		}else if(sortType.equals("3")){
			orderByText.setText("最新发布");
			sortDot2.setBackgroundResource(R.drawable.dot_red);
			sortLatestText.setTextColor(Color.parseColor("#e7370c"));
		}else if(sortType.equals("4")){
			orderByText.setText("最多评论");
			sortDot3.setBackgroundResource(R.drawable.dot_red);
			sortHottestText.setTextColor(Color.parseColor("#e7370c"));
		}
	}
	
	/**
	 * Each ExtendInfoBean marks the range from Index to Index+Length as a clickable red link. For
	 * example, Index "3" with Length "4" covers characters 3 to 6. A non-numeric value throws
	 * NumberFormatException, and a range past the text end makes setSpan throw.
	 */
	private SpannableString buildExtendSpannable(String content,List<ExtendInfoBean> extendList){
    	SpannableString spanString = new SpannableString(content);
    	for(int i=0;i<extendList.size();i++){
	        ExtendInfoSpan linkSpan = new ExtendInfoSpan(extendList.get(i));
	        spanString.setSpan(linkSpan, Integer.parseInt(extendList.get(i).Index), Integer.parseInt(extendList.get(i).Index)+Integer.parseInt(extendList.get(i).Length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        ForegroundColorSpan  colorSpan1 = new ForegroundColorSpan(Color.parseColor("#e7370c"));
	        spanString.setSpan(colorSpan1, Integer.parseInt(extendList.get(i).Index), Integer.parseInt(extendList.get(i).Index)+Integer.parseInt(extendList.get(i).Length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
        return spanString;
    }
	
	@NBSInstrumented
	class ExtendInfoSpan extends ClickableSpan implements View.OnClickListener{
        private ExtendInfoBean info;
    	public ExtendInfoSpan(ExtendInfoBean info){
    		this.info = info;
    	}
		@Override
		public void updateDrawState(TextPaint ds) {
			// Links are drawn without underline on a white background. The red colour comes from
			// the separate ForegroundColorSpan.
			super.updateDrawState(ds);		
			ds.setUnderlineText(false);
			ds.bgColor = Color.parseColor("#ffffff");
		}	
		@Override
		public void onClick(View arg0) {
			NBSEventTraceEngine.onClickEventEnter(arg0, this);
			Intent intent = new Intent(CommunityComicActivity.this,BookDetailActivity.class);
			intent.putExtra("bigBookId",info.BigBookId);
			startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();
		}
	}
	
	/**
	 * Checks the local table for a row with this BIGMID before any request. If one exists a toast
	 * is shown; otherwise the request chain big book, then source, then insert begins. A query
	 * error counts as not collected.
	 */
	private void checkCollected(){
		boolean isCollected = false;
		Cursor cursor = null;
		try {
			String sql = "select * from MY_COLLECTION where BIGMID = ?";
			cursor = database.rawQuery(sql, new String[]{bigBookId});
			if (cursor.getCount() > 0)
				isCollected = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		if(isCollected){
			Toast.makeText(this, R.string.community_have_collect, Toast.LENGTH_SHORT).show();
		}else{
			requestBigBook();
		}
	}
	
	/**
	 * Does nothing when bigBookId is empty. Otherwise it posts the id with requestType 3, and its
	 * reply continues with requestSource.
	 */
	public void requestBigBook(){
		if(CommonUtils.isNetworkAvailable(this)){
			if(!CommonUtils.isEmpty(bigBookId)){
				requestType = 3;
				params.clear();
				JSONObject json = new JSONObject();
    			try
    			{
    				json.put("bigbookid", bigBookId);
    				sendJsonRequest(AppConfig.baseUrl + AppConfig.bigBookPath,!(json instanceof JSONObject)?json.toString():NBSJSONObjectInstrumentation.toString(json),true,-1);
    			} catch (JSONException e)
    			{
    				e.printStackTrace();
    			}
			}
		}else{
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Asks for the comic's sources with requestType 5. The reply inserts the bookshelf row from
	 * the fields stored by the big-book reply.
	 */
	public void requestSource(){
		if(CommonUtils.isNetworkAvailable(this)){
			requestType = 5;
			params.clear();
			JSONObject json = new JSONObject();
			try
			{
				json.put("bigbookid", bigBookId);
				json.put("apptype", "6");
				json.put("channel", ChannelUtils.getChannel(this));
				json.put("appversion",AppUtils.getVersionName(this));
				sendJsonRequest(AppConfig.baseUrl + AppConfig.sourcePath,!(json instanceof JSONObject)?json.toString():NBSJSONObjectInstrumentation.toString(json),true,-1);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}else{
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void praiseDiscuss(){
		// Needs discussId, praiseType and praisePosition from the favour click that calls it.
		// Example: praisenum "12" with praiseType "0" becomes "13", ispraised becomes "1", and "0"
		// is sent to the server as the prior state.
		String curActName = getCurrentActivityName(this);
		if(CommonUtils.isEmpty(AppConfig.userInfo.uid)){
			if(!CommonUtils.isSameActivity(curActName, ".LoginDialogActivity")){
				startActivityForResult(new Intent(this, LoginActivity.class), 20);
				Toast.makeText(this, getString(R.string.login_like), Toast.LENGTH_SHORT).show();
			}
		}else{
			// The count is updated on screen before the server answers. praiseType "0" means not
			// yet praised, so the count goes up by one; otherwise it goes down. praisenum must
			// parse as an integer when present.
			if(praiseType.equals("0")){
				Toast.makeText(this, R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
				discussList.get(praisePosition).ispraised = "1";
				int praiseNum = Integer.parseInt(CommonUtils.isEmpty(discussList.get(praisePosition).praisenum)?"0":discussList.get(praisePosition).praisenum)+1;
				discussList.get(praisePosition).praisenum = String.valueOf(praiseNum);
				adapter.notifyDataSetChanged();
			}else{
				Toast.makeText(this, R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
				discussList.get(praisePosition).ispraised = "0";
				int praiseNum = Integer.parseInt(CommonUtils.isEmpty(discussList.get(praisePosition).praisenum)?"0":discussList.get(praisePosition).praisenum)-1;
				discussList.get(praisePosition).praisenum = String.valueOf(praiseNum);
				adapter.notifyDataSetChanged();
			}
			if(CommonUtils.isNetworkAvailable(this)){
				// requestType 6 has no branch in onResponse, so a successful reply changes
				// nothing there.
				requestType = 6;
				JSONObject json = new JSONObject();
				try{
					json.put("discussid", discussId);
					json.put("discusstype", "1");
					json.put("userid", AppConfig.userInfo.uid == null ? "":AppConfig.userInfo.uid);
					json.put("praisetype", praiseType);
		    	} catch (JSONException e) {
		    		e.printStackTrace();
		    	}
				params.clear();
				sendRequest(AppConfig.baseUrl + AppConfig.praisePath, json,false, -1);
			}else{
				Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Without a logged-in user this opens login for code 20. Otherwise ReplyActivity gets
	 * replyBean, and result code 21 brings back whether a reply was posted.
	 */
	public void replyDiscuss(){
		String curActName = getCurrentActivityName(this);
		if(CommonUtils.isEmpty(AppConfig.userInfo.uid)){
			if(!CommonUtils.isSameActivity(curActName, ".LoginDialogActivity")){
				startActivityForResult(new Intent(this, LoginActivity.class), 20);
				Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
			}
		}else{
			Intent intent = new Intent(this, ReplyActivity.class);
			intent.putExtra("DiscussBookListBean", replyBean);
			startActivityForResult(intent, 21);
		}
	}
	  
	private void showBanners(){
		// The banner area is 200/1000 of the screen height; on a 1920-pixel-high screen that is
		// 384 pixels. Callers only call this after adding at least one banner, so the get(0) calls
		// below have an element.
		headView.findViewById(R.id.layout).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight * 200 / 1000));
		if (banners.size() > 1) {// 显示多张
			topImage = (ImageView) headView.findViewById(R.id.topimage);
			viewPager = (MyViewPager) headView.findViewById(R.id.viewpager);
			topImage.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			pageViews = new ArrayList<View>();
			// One dot per banner, with the first one white to match pager position 0.
			dotViews = new ImageView[banners.size()];
			viewPager.getLayoutParams().height = screenHeight * 200 / 1000;
			dotLayout = (LinearLayout) headView.findViewById(R.id.layout_point);
			for (int i = 0; i < dotViews.length; i++) {
				dotViews[i] = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				params.leftMargin = 8;
				dotViews[i].setLayoutParams(params);
				if (i == 0) {
					dotViews[i].setBackgroundResource(R.drawable.dot_white);
				} else {
					dotViews[i].setBackgroundResource(R.drawable.dot_half_transparent);
				}
				dotLayout.addView(dotViews[i]);
			}
			// With exactly two banners each view is built twice, so neighbouring pages never share
			// one view.
			for (int i = 0; i < (banners.size() == 2 ? 4 : banners.size()); i++) {
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// i modulo the banner count maps the extra views back to banners. With 2 banners,
				// views 0 to 3 show banners 0, 1, 0, 1.
				String imageUrl = banners.get(i % banners.size()).imageurl;
				imageLoader.displayImage(imageUrl, imageView, imageOptions,null);
				pageViews.add(imageView);
			}
			viewPager.setAdapter(new BannerPagerAdapter());// 设置填充ViewPager页面的适配器
			viewPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
				@Override
				public void onSingleTouch() {
					// The index is reduced modulo the banner count because bannerIndex grows without
					// bound.
					if (banners.size() > 0) {
						openBanner(CommunityComicActivity.this, banners.get(bannerIndex
								% banners.size()), null);
					}
				}
			});
			// The listener is set before the auto-scroll thread starts, so every automatic page
			// change also updates the dots and bannerIndex.
			viewPager.setOnPageChangeListener(new PageChangeListener());
			autoScrollThread = new AutoScrollThread();
			autoScrollThread.start();
		}else{
			topImage = (ImageView) headView.findViewById(R.id.topimage);
			viewPager = (MyViewPager) headView.findViewById(R.id.viewpager);
			topImage.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
			topImage.getLayoutParams().height = screenHeight * 200 / 1000;
			// With a single banner and no title, the title overlay is hidden.
			if(TextUtils.isEmpty(banners.get(0).title)){
				headView.findViewById(R.id.layout_pointInfo).setVisibility(View.GONE);
			}
			String imageUrl = banners.get(0).imageurl;
			imageLoader.displayImage(imageUrl, topImage, imageOptions,null);
			topImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					if (banners.size() > 0) {
						openBanner(CommunityComicActivity.this, banners.get(0),null);
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
		listView.setFocusable(false);
	}
	
	/**
	 * Background loop that advances the banner every five seconds. It only increments the index
	 * and sends a message, leaving the actual page change to bannerHandler on the main thread.
	 */
	private class AutoScrollThread extends Thread{
		@Override
		public void run() {
			   // destroyed is only checked after each 5-second sleep, so the thread can post one
			   // more page change after onDestroy. bannerIndex keeps growing; the pager reduces it
			   // modulo the page count and the dots modulo the banner count.
			   while(!destroyed){
		        	try {
				        Thread.sleep(5000);
				        bannerIndex ++;
				        bannerHandler.sendEmptyMessage(bannerIndex);
				    } catch (InterruptedException e) {
		              e.printStackTrace();
		              }
		      }
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from login under code 20, whatever the result code, reloads the list from page
		// 1, with the featured phase restarted for sort "6".
		if(requestCode == 20){
			adapter.clearItems();
			adapter.notifyDataSetChanged();
			pageNo = 1;
			if(sortType.equals("6")){
				isGoodFlag = "1";
			}
			loadDiscussList();
		}
		if(requestCode == 21){
			// If the reply screen reports a posted reply, the replied row moves to the top. For
			// example, replyPosition 5 is removed and reinserted at 0, so rows 0 to 4 shift down
			// by one.
			boolean isDiscuss = data!=null?data.getBooleanExtra("isDiscuss", false):false;
			if(isDiscuss&&replyPosition!=-1&&adapter!=null){
				DiscussBookListBean discussBookList= (DiscussBookListBean) adapter.getItem(replyPosition);
				adapter.removeItem(replyPosition);
				adapter.prependItem(discussBookList);
				replyPosition = -1;
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the title-bar back button. Returning true consumes the key so the
		// default handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pushLaunched) {
				Intent intent = new Intent(this, TabSelectActivity.class);
				intent.putExtra("flag", "hot");
				AppManager.getInstance().finishOthers();
				startActivity(intent);
			}

			if ("MainActivity".equals(fromPage)) {
				startActivity(new Intent(this, TabSelectActivity.class));
			}

			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Renders discussion rows from the list it is given. It does not copy that list, and its
	 * change methods do not notify, so callers call notifyDataSetChanged themselves.
	 */
	class DiscussListAdapter extends BaseAdapter{
		private List<DiscussBookListBean> items = new ArrayList<DiscussBookListBean>();

		public DiscussListAdapter(List<DiscussBookListBean> items){
			// The list created in the field initializer is replaced here by the caller's list.
			this.items = items;
		}

		public void clearItems() {
			items.clear();
		}
		
		public void removeItem(int position){
		    items.remove(position);
		}

		public void prependItem(DiscussBookListBean item) {
			items.add(0, item);
		}

		public void addItems(List<DiscussBookListBean> items) {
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
		public long getItemId(int id) {
			return id;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final DiscussBookListBean item = items.get(position);
			final DiscussViewHolder holder;
			// Rows are inflated once and their views cached in a DiscussViewHolder. Recycled rows
			// reuse it, so each bind sets the visibility of shown and hidden parts again.
			if (convertView == null) {
				holder = new DiscussViewHolder();
				convertView = View.inflate(CommunityComicActivity.this,R.layout.communitycomic_listview_item, null);
				holder.icon = (CircleImageView)convertView.findViewById(R.id.item_icon);
				holder.name = (TextView)convertView.findViewById(R.id.item_name);
				holder.time = (TextView)convertView.findViewById(R.id.item_time);
				holder.title = (TextView)convertView.findViewById(R.id.item_title);
				holder.content = (TextView)convertView.findViewById(R.id.item_content);
				holder.favourLayout = (LinearLayout)convertView.findViewById(R.id.favour_layout);
				holder.discussLayout = (LinearLayout)convertView.findViewById(R.id.discuss_layout);
				holder.favourImage = (ImageView)convertView.findViewById(R.id.favour);
				holder.discussImage = (ImageView)convertView.findViewById(R.id.discuss);
				holder.favourCount = (TextView)convertView.findViewById(R.id.favour_count);
				holder.discussCount = (TextView)convertView.findViewById(R.id.discuss_count);
				holder.typeText =(TextView)convertView.findViewById(R.id.item_discusstype);
				holder.levelImage = (ImageView)convertView.findViewById(R.id.image_level);
				holder.cornerImage = (ImageView)convertView.findViewById(R.id.corner_image);
				holder.cornerCenterImage = (ImageView)convertView.findViewById(R.id.corner_center_image);
				holder.hotImage = (ImageView)convertView.findViewById(R.id.hot_image);
				holder.imageLayout = (RelativeLayout)convertView.findViewById(R.id.image_layout);
				holder.imageLayout1 = (LinearLayout)convertView.findViewById(R.id.image_layout1);
				holder.imageLayout2 = (LinearLayout)convertView.findViewById(R.id.image_layout2);
				holder.image1 = (ImageView)convertView.findViewById(R.id.image1);
				holder.image2 = (ImageView)convertView.findViewById(R.id.image2);
				holder.image3 = (ImageView)convertView.findViewById(R.id.image3);
				holder.image4 = (ImageView)convertView.findViewById(R.id.image4);
				holder.image5 = (ImageView)convertView.findViewById(R.id.image5);
				holder.image6 = (ImageView)convertView.findViewById(R.id.image6);
				holder.layout1 = (RelativeLayout)convertView.findViewById(R.id.layout_1);
				holder.layout2 = (RelativeLayout)convertView.findViewById(R.id.layout_2);
				holder.layout3 = (RelativeLayout)convertView.findViewById(R.id.layout_3);
				holder.layout4 = (RelativeLayout)convertView.findViewById(R.id.layout_4);
				holder.layout5 = (RelativeLayout)convertView.findViewById(R.id.layout_5);
				holder.layout6 = (RelativeLayout)convertView.findViewById(R.id.layout_6);
				holder.mark1 = (ImageView)convertView.findViewById(R.id.mark1);
				holder.mark2 = (ImageView)convertView.findViewById(R.id.mark2);
				holder.mark3 = (ImageView)convertView.findViewById(R.id.mark3);
				holder.mark4 = (ImageView)convertView.findViewById(R.id.mark4);
				holder.mark5 = (ImageView)convertView.findViewById(R.id.mark5);
				holder.mark6 = (ImageView)convertView.findViewById(R.id.mark6);
				holder.comicLayout = (RelativeLayout)convertView.findViewById(R.id.comic_layout);
				holder.largeImage =(ImageView)convertView.findViewById(R.id.lagreImage);
				holder.largeImageMark = (ImageView)convertView.findViewById(R.id.lagreImage_mark);
				holder.comicItemImage = (ImageView)convertView.findViewById(R.id.comic_item_img);
				holder.collectButton = (ImageView)convertView.findViewById(R.id.btn_collect);
				holder.bookNameView = (TextView)convertView.findViewById(R.id.book_name);
				holder.bookTypeView = (TextView)convertView.findViewById(R.id.book_type);
				holder.bookRatingBar = (RatingBar)convertView.findViewById(R.id.book_level);
				convertView.setTag(holder);
			} else {
				holder = (DiscussViewHolder) convertView.getTag();
			}
			holder.name.setText(CommonUtils.formatName(item.screenname));
			if(!CommonUtils.isEmpty(item.createtime)){
				holder.time.setText(CommonUtils.formatTime(item.createtime));
			}
			holder.title.setText(item.title);
			// Rows with id "-1" (the post passed in through the intent) get no open-on-click
			// listener.
			if(!item.id.equals("-1")){
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						replyPosition= position;
						// Type "2" opens the picture viewer, with from set to 1 only for community
						// "4". Types null, "0" and "1" open the post detail, and any other type
						// does nothing.
						if("2".equals(item.discusstype)){//图集
						    Intent intent = new Intent(CommunityComicActivity.this,WallpaperDetailActivity.class);
						    intent.putExtra("communityid", item.communityid);
							intent.putExtra("id",item.id);
							intent.putExtra("from", item.communityid.equals("4")?1:0);
							startActivity(intent);
						}else if(item.discusstype == null || item.discusstype.equals("1") ||item.discusstype.equals("0")){//话题  帖子类型
							Intent intent = new Intent(CommunityComicActivity.this,CircleDetailActivity.class);
							intent.putExtra("communityid", item.communityid);
							intent.putExtra("id",item.id);
							startActivity(intent);
						}
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}else{
				convertView.setClickable(false);
			}
			// Corner badges, in order of precedence: featured and pinned shows both badges and a
			// red title; featured alone or pinned alone shows one badge; neither hides both. The
			// hot icon is laid out left of the centre badge in every case.
			if(item.isgood != null && item.isgood.equals("1") && item.toptype!=null && item.toptype.equals("2")){
				holder.cornerImage.setVisibility(View.VISIBLE);
				holder.cornerCenterImage.setVisibility(View.VISIBLE);
				holder.cornerImage.setBackgroundResource(R.drawable.jinghua_corner);
				holder.cornerCenterImage.setBackgroundResource(R.drawable.zhiding_corner_center);
				holder.title.setTextColor(Color.parseColor("#e7370c"));
				android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
						android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
						android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.LEFT_OF, R.id.corner_center_image);
				holder.hotImage.setLayoutParams(params);
			}else if(item.isgood != null && item.isgood.equals("1")){
				holder.cornerImage.setVisibility(View.VISIBLE);
				holder.cornerCenterImage.setVisibility(View.GONE);
				holder.cornerImage.setBackgroundResource(R.drawable.jinghua_corner);
				holder.title.setTextColor(Color.parseColor("#353535"));
				android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
						android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
						android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.LEFT_OF, R.id.corner_center_image);
				holder.hotImage.setLayoutParams(params);
			}else if(item.toptype!=null && item.toptype.equals("2")){
				holder.cornerImage.setVisibility(View.VISIBLE);
				holder.cornerCenterImage.setVisibility(View.GONE);
				holder.cornerImage.setBackgroundResource(R.drawable.zhiding_corner);
				holder.title.setTextColor(Color.parseColor("#353535"));
				android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
						android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
						android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.LEFT_OF, R.id.corner_center_image);
				holder.hotImage.setLayoutParams(params);
			}else{
				holder.cornerImage.setVisibility(View.GONE);
				holder.cornerCenterImage.setVisibility(View.GONE);
				holder.title.setTextColor(Color.parseColor("#353535"));
				android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
						android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
						android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.LEFT_OF, R.id.corner_center_image);
				holder.hotImage.setLayoutParams(params);
			}
			// Missing counts count as 0, and non-numeric counts throw NumberFormatException. A
			// post is hot with more than 100 replies or more than 200 praises; for example 101
			// replies with 0 praises is hot.
			int replyCount = Integer.parseInt(CommonUtils.isEmpty(item.replycount)?"0":item.replycount);
			int praiseCount = Integer.parseInt(CommonUtils.isEmpty(item.praisenum)?"0":item.praisenum);
			if(replyCount > 100 || praiseCount>200){
				holder.hotImage.setVisibility(View.VISIBLE);
			}else{
				holder.hotImage.setVisibility(View.GONE);
			}
			// Posts with extend info get link spans, and LinkMovementMethod is what makes those
			// spans react to taps.
			if(item.extendinfo != null && item.extendinfo.size()>0){
				holder.content.setClickable(true);
				holder.content.setText(buildExtendSpannable(item.content,item.extendinfo));
				holder.content.setMovementMethod(LinkMovementMethod.getInstance());
			}else{
				holder.content.setText(item.content);
			}
			if(CommonUtils.isEmpty(item.title)){
				holder.title.setVisibility(View.GONE);
			}else{
				holder.title.setVisibility(View.VISIBLE);
			}
			if(CommonUtils.isEmpty(item.content)){
				holder.content.setVisibility(View.GONE);
			}else{
				holder.content.setVisibility(View.VISIBLE);
			}
			imageLoader.displayImage(item.profileimageurl, holder.icon, imageOptions,null);
			// Tapping the avatar opens that user's profile with their image, name, level and id.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					NBSEventTraceEngine.onClickEventEnter(arg0, this);
					Intent intent = new Intent(parent.getContext(),TalentDetailActivity.class);
					intent.putExtra("headurl", item.profileimageurl);
					intent.putExtra("username", item.screenname);
					intent.putExtra("level", item.userlevel);
					intent.putExtra("userid", item.userid);
					startActivity(intent);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			// Levels "1" to "9" map to their badge images and "10" to the manager badge. Other
			// values and null set no badge.
			if(item.userlevel != null){
				if(item.userlevel.equals("1")){
					holder.levelImage.setBackgroundResource(R.drawable.level1);
				}else if(item.userlevel.equals("2")){
					holder.levelImage.setBackgroundResource(R.drawable.level2);
				}else if(item.userlevel.equals("3")){
					holder.levelImage.setBackgroundResource(R.drawable.level3);
				}else if(item.userlevel.equals("4")){
					holder.levelImage.setBackgroundResource(R.drawable.level4);
				}else if(item.userlevel.equals("5")){
					holder.levelImage.setBackgroundResource(R.drawable.level5);
				}else if(item.userlevel.equals("6")){
					holder.levelImage.setBackgroundResource(R.drawable.level6);
				}else if(item.userlevel.equals("7")){
					holder.levelImage.setBackgroundResource(R.drawable.level7);
				}else if(item.userlevel.equals("8")){
					holder.levelImage.setBackgroundResource(R.drawable.level8);
				}else if(item.userlevel.equals("9")){
					holder.levelImage.setBackgroundResource(R.drawable.level9);
				}else if(item.userlevel.equals("10")){
					holder.levelImage.setBackgroundResource(R.drawable.manager);
				}
			}
			if(item.ispraised != null && item.ispraised.equals("1")){
				holder.favourImage.setBackgroundResource(R.drawable.favour_pressed);
				holder.favourCount.setTextColor(Color.parseColor("#e7370c"));
			}else{
				holder.favourImage.setBackgroundResource(R.drawable.favour_normal);
				holder.favourCount.setTextColor(Color.parseColor("#6e6e6e"));
			}
			holder.favourCount.setText(item.praisenum == null ? "0" : item.praisenum);
			// A missing count or "0" replies shows a fixed label instead of the number.
			if(item.replycount != null && !item.replycount.equals("0")){
				holder.discussCount.setText(item.replycount);
			}else{
				holder.discussCount.setText("评论");
			}
			holder.favourLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					if(!item.id.equals("-1")){
						discussId = item.id;
						// praiseType carries the current state: "1" if already praised, so the tap
						// removes the praise, and "0" otherwise.
						praiseType = "1".equals(item.ispraised) ? "1" : "0";
						praisePosition = position;
						praiseDiscuss();
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			holder.discussLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					if(!item.id.equals("-1")){
						// replyBean and replyPosition are stored first so that replyDiscuss and
						// the code 21 result know which row they refer to.
						replyBean = item;
						replyPosition = position;
						replyDiscuss();
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			if(item.discusstype == null || item.discusstype.equals("0")){
				holder.typeText.setText(getString(R.string.discusstype_zero));
				holder.typeText.setTextColor(Color.parseColor("#ff7900"));
				holder.imageLayout.setVisibility(View.VISIBLE);
				holder.comicLayout.setVisibility(View.GONE);
				holder.largeImage.setVisibility(View.GONE);
				holder.largeImageMark.setVisibility(View.GONE);
				// Three square thumbnails per row, after 80dp of margins. On a 1080-pixel-wide
				// screen at density 3, (1080 - 240) / 3 gives 280 pixels. The same params object
				// is shared by all six images.
				int itemWidth = (screenWidth - DensityUtils.dip2px(CommunityComicActivity.this,80.0F))/3;
				android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)holder.image1.getLayoutParams();
				params.height = itemWidth;
				params.width = itemWidth;
				holder.image1.setLayoutParams(params);
				holder.image2.setLayoutParams(params);
				holder.image3.setLayoutParams(params);
				holder.image4.setLayoutParams(params);
				holder.image5.setLayoutParams(params);
				holder.image6.setLayoutParams(params);
				if(item.picurls != null){
					// At most six pictures are shown. A GIF mark appears on each cell whose big
					// picture URL contains ".gif", in any letter case.
					int size = item.picurls.size()>6?6:item.picurls.size();
					//设置mark
					holder.mark1.setVisibility(View.GONE);
					holder.mark2.setVisibility(View.GONE);
					holder.mark3.setVisibility(View.GONE);
					holder.mark4.setVisibility(View.GONE);
					holder.mark5.setVisibility(View.GONE);
					holder.mark6.setVisibility(View.GONE);
					if(size>0 && item.picurls.get(0).bigpicture.toLowerCase().indexOf(".gif")!=-1){
					    holder.mark1.setVisibility(View.VISIBLE);
					}
					if(size>1 && item.picurls.get(1).bigpicture.toLowerCase().indexOf(".gif")!=-1){
						holder.mark2.setVisibility(View.VISIBLE);
					}
					if(size>2 && item.picurls.get(2).bigpicture.toLowerCase().indexOf(".gif")!=-1){
						holder.mark3.setVisibility(View.VISIBLE);
					}
					if(size>3 && item.picurls.get(3).bigpicture.toLowerCase().indexOf(".gif")!=-1){
						holder.mark4.setVisibility(View.VISIBLE);
					}
					if(size>4 && item.picurls.get(4).bigpicture.toLowerCase().indexOf(".gif")!=-1){
						holder.mark5.setVisibility(View.VISIBLE);
					}
					if(size>5 && item.picurls.get(5).bigpicture.toLowerCase().indexOf(".gif")!=-1){
						holder.mark6.setVisibility(View.VISIBLE);
					}
					//设置图片
					switch (size) {
					case 1:
						holder.imageLayout1.setVisibility(View.VISIBLE);
						holder.imageLayout2.setVisibility(View.GONE);
						holder.layout1.setVisibility(View.VISIBLE);
						holder.layout2.setVisibility(View.INVISIBLE);
						holder.layout3.setVisibility(View.INVISIBLE);
						if(item.id.equals("-1")){
							imageLoader.displayImage("file://"+item.picurls.get(0).smallpicture, holder.image1, coverOptions,null);
						}else{
							imageLoader.displayImage(item.picurls.get(0).smallpicture, holder.image1, coverOptions,null);
						}
						break;
					case 2:
						holder.imageLayout1.setVisibility(View.VISIBLE);
						holder.imageLayout2.setVisibility(View.GONE);
						holder.layout1.setVisibility(View.VISIBLE);
						holder.layout2.setVisibility(View.VISIBLE);
						holder.layout3.setVisibility(View.INVISIBLE);
						if(item.id.equals("-1")){
							imageLoader.displayImage("file://"+item.picurls.get(0).smallpicture, holder.image1, coverOptions,null);
							imageLoader.displayImage("file://"+item.picurls.get(1).smallpicture, holder.image2, coverOptions,null);
						}else{
							imageLoader.displayImage(item.picurls.get(0).smallpicture, holder.image1, coverOptions,null);
							imageLoader.displayImage(item.picurls.get(1).smallpicture, holder.image2, coverOptions,null);
						}
						break;
					case 3:
						holder.imageLayout1.setVisibility(View.VISIBLE);
						holder.imageLayout2.setVisibility(View.GONE);
						holder.layout1.setVisibility(View.VISIBLE);
						holder.layout2.setVisibility(View.VISIBLE);
						holder.layout3.setVisibility(View.VISIBLE);
						if(item.id.equals("-1")){
							imageLoader.displayImage("file://"+item.picurls.get(0).smallpicture, holder.image1, coverOptions,null);
							imageLoader.displayImage("file://"+item.picurls.get(1).smallpicture, holder.image2, coverOptions,null);
							imageLoader.displayImage("file://"+item.picurls.get(2).smallpicture, holder.image3, coverOptions,null);
						}else{
							imageLoader.displayImage(item.picurls.get(0).smallpicture, holder.image1, coverOptions,null);
							imageLoader.displayImage(item.picurls.get(1).smallpicture, holder.image2, coverOptions,null);
							imageLoader.displayImage(item.picurls.get(2).smallpicture, holder.image3, coverOptions,null);
						}
						break;
					case 4:
						holder.imageLayout1.setVisibility(View.VISIBLE);
						holder.imageLayout2.setVisibility(View.VISIBLE);
						holder.layout1.setVisibility(View.VISIBLE);
						holder.layout2.setVisibility(View.VISIBLE);
						holder.layout3.setVisibility(View.VISIBLE);
						holder.layout4.setVisibility(View.VISIBLE);
						holder.layout5.setVisibility(View.INVISIBLE);
						holder.layout6.setVisibility(View.INVISIBLE);
						if(item.id.equals("-1")){
							imageLoader.displayImage("file://"+item.picurls.get(0).smallpicture, holder.image1, coverOptions,null);
							imageLoader.displayImage("file://"+item.picurls.get(1).smallpicture, holder.image2, coverOptions,null);
							imageLoader.displayImage("file://"+item.picurls.get(2).smallpicture, holder.image3, coverOptions,null);
							imageLoader.displayImage("file://"+item.picurls.get(3).smallpicture, holder.image4, coverOptions,null);
						}else{
							imageLoader.displayImage(item.picurls.get(0).smallpicture, holder.image1, coverOptions,null);
							imageLoader.displayImage(item.picurls.get(1).smallpicture, holder.image2, coverOptions,null);
							imageLoader.displayImage(item.picurls.get(2).smallpicture, holder.image3, coverOptions,null);
							imageLoader.displayImage(item.picurls.get(3).smallpicture, holder.image4, coverOptions,null);
						}
						break;
					case 5:
						holder.imageLayout1.setVisibility(View.VISIBLE);
						holder.imageLayout2.setVisibility(View.VISIBLE);
						holder.layout1.setVisibility(View.VISIBLE);
						holder.layout2.setVisibility(View.VISIBLE);
						holder.layout3.setVisibility(View.VISIBLE);
						holder.layout4.setVisibility(View.VISIBLE);
						holder.layout5.setVisibility(View.VISIBLE);
						holder.layout6.setVisibility(View.INVISIBLE);
						if(item.id.equals("-1")){
							imageLoader.displayImage("file://"+item.picurls.get(0).smallpicture, holder.image1, coverOptions,null);
							imageLoader.displayImage("file://"+item.picurls.get(1).smallpicture, holder.image2, coverOptions,null);
							imageLoader.displayImage("file://"+item.picurls.get(2).smallpicture, holder.image3, coverOptions,null);
							imageLoader.displayImage("file://"+item.picurls.get(3).smallpicture, holder.image4, coverOptions,null);
							imageLoader.displayImage("file://"+item.picurls.get(4).smallpicture, holder.image5, coverOptions,null);
						}else{
							imageLoader.displayImage(item.picurls.get(0).smallpicture, holder.image1, coverOptions,null);
							imageLoader.displayImage(item.picurls.get(1).smallpicture, holder.image2, coverOptions,null);
							imageLoader.displayImage(item.picurls.get(2).smallpicture, holder.image3, coverOptions,null);
							imageLoader.displayImage(item.picurls.get(3).smallpicture, holder.image4, coverOptions,null);
							imageLoader.displayImage(item.picurls.get(4).smallpicture, holder.image5, coverOptions,null);
						}
						break;
					case 6:
						holder.imageLayout1.setVisibility(View.VISIBLE);
						holder.imageLayout2.setVisibility(View.VISIBLE);
						holder.layout1.setVisibility(View.VISIBLE);
						holder.layout2.setVisibility(View.VISIBLE);
						holder.layout3.setVisibility(View.VISIBLE);
						holder.layout4.setVisibility(View.VISIBLE);
						holder.layout5.setVisibility(View.VISIBLE);
						holder.layout6.setVisibility(View.VISIBLE);
						if(item.id.equals("-1")){
							imageLoader.displayImage("file://"+item.picurls.get(0).smallpicture, holder.image1, coverOptions,null);
							imageLoader.displayImage("file://"+item.picurls.get(1).smallpicture, holder.image2, coverOptions,null);
							imageLoader.displayImage("file://"+item.picurls.get(2).smallpicture, holder.image3, coverOptions,null);
							imageLoader.displayImage("file://"+item.picurls.get(3).smallpicture, holder.image4, coverOptions,null);
							imageLoader.displayImage("file://"+item.picurls.get(4).smallpicture, holder.image5, coverOptions,null);
							imageLoader.displayImage("file://"+item.picurls.get(5).smallpicture, holder.image6, coverOptions,null);
						}else{
							imageLoader.displayImage(item.picurls.get(0).smallpicture, holder.image1, coverOptions,null);
							imageLoader.displayImage(item.picurls.get(1).smallpicture, holder.image2, coverOptions,null);
							imageLoader.displayImage(item.picurls.get(2).smallpicture, holder.image3, coverOptions,null);
							imageLoader.displayImage(item.picurls.get(3).smallpicture, holder.image4, coverOptions,null);
							imageLoader.displayImage(item.picurls.get(4).smallpicture, holder.image5, coverOptions,null);
							imageLoader.displayImage(item.picurls.get(5).smallpicture, holder.image6, coverOptions,null);	
						}
						break;
					default:
						holder.imageLayout1.setVisibility(View.GONE);
						holder.imageLayout2.setVisibility(View.GONE);
						break;
					}
				}else{
					holder.imageLayout1.setVisibility(View.GONE);
					holder.imageLayout2.setVisibility(View.GONE);
				}
			}else if(item.discusstype.equals("1")){
				holder.typeText.setText(getString(R.string.discusstype_one));
				holder.typeText.setTextColor(Color.parseColor("#ff7cad"));
				holder.imageLayout.setVisibility(View.GONE);
				holder.comicLayout.setVisibility(View.VISIBLE);
				holder.largeImage.setVisibility(View.GONE);
				holder.largeImageMark.setVisibility(View.GONE);
				holder.comicLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						NBSEventTraceEngine.onClickEventEnter(arg0, this);
						Intent intent = new Intent(CommunityComicActivity.this,BookDetailActivity.class);
						intent.putExtra("bigBookId",item.bigbookid);
						startActivity(intent);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				holder.bookNameView.setText(item.bookname);
				holder.bookTypeView.setText(item.keyword);
				// The rating is reset to 0 when no score is present, and a present score must
				// parse as a float.
				if (!TextUtils.isEmpty(item.bigbookscore)) {
					holder.bookRatingBar.setRating(Float.parseFloat(item.bigbookscore));
				} else {
					holder.bookRatingBar.setRating(0);
				}
				imageLoader.displayImage(item.coverurl, holder.comicItemImage, coverOptions,null);
				holder.collectButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						bigBookId = item.bigbookid;
						checkCollected();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}else if(item.discusstype.equals("2")){
				holder.typeText.setText(getString(R.string.discusstype_two));
				holder.typeText.setTextColor(Color.parseColor("#60cdba"));
				holder.imageLayout.setVisibility(View.GONE);
				holder.comicLayout.setVisibility(View.GONE);
				holder.largeImage.setVisibility(View.VISIBLE);
				android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)holder.largeImage.getLayoutParams();
				params.height = screenWidth;
				params.width = screenWidth;
				holder.largeImage.setLayoutParams(params);
				if(item.picurls != null){
					if(item.id.equals("-1")){
						imageLoader.displayImage("file://"+item.picurls.get(0).bigpicture, holder.largeImage, picOptions,null);
					}else{
						imageLoader.displayImage(item.picurls.get(0).bigpicture, holder.largeImage, picOptions,null);
					}
					if(item.picurls.get(0).bigpicture.toLowerCase().indexOf(".gif")!=-1){
					    holder.largeImageMark.setVisibility(View.VISIBLE);
					}else{
						holder.largeImageMark.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}
		
		/**
		 * Caches every view of one inflated row so that findViewById runs only when the row is
		 * first created.
		 */
		class DiscussViewHolder{
			public CircleImageView icon;
			public TextView name;
			public TextView time;
			public TextView title;
			public TextView content;
			public TextView discussCount;
			public TextView favourCount;
			public LinearLayout discussLayout;
			public LinearLayout favourLayout;
			public ImageView discussImage;
			public ImageView favourImage;
			public ImageView image1;
			public ImageView image2;
			public ImageView image3;
			public ImageView image4;
			public ImageView image5;
			public ImageView image6;
			public ImageView mark1;
			public ImageView mark2;
			public ImageView mark3;
			public ImageView mark4;
			public ImageView mark5;
			public ImageView mark6;
			public RelativeLayout layout1;
			public RelativeLayout layout2;
			public RelativeLayout layout3;
			public RelativeLayout layout4;
			public RelativeLayout layout5;
			public RelativeLayout layout6;
			public RelativeLayout imageLayout;
			public LinearLayout imageLayout1;
			public LinearLayout imageLayout2;
			public ImageView levelImage;
			public ImageView cornerImage;
			public ImageView cornerCenterImage;
			public ImageView hotImage;
			public TextView typeText;
			public RelativeLayout comicLayout;
			public ImageView largeImage;
			public ImageView largeImageMark;
			public ImageView comicItemImage;
			public ImageView collectButton;
			public TextView bookNameView;
			public TextView bookTypeView;
			public RatingBar bookRatingBar;
		}
	}

	/**
	 * Renders plain title rows from a list set through setItems, which replaces the reference
	 * rather than copying it. Every item id is 0.
	 */
	class NoticeAdapter extends BaseAdapter{

		private List<DiscussBookListBean> items = new ArrayList<DiscussBookListBean>();
        private Context context;
		public NoticeAdapter(Context context){
			this.context = context;
		}

		public void clearItems() {
			items.clear();
		}

		public void setItems(List<DiscussBookListBean> items) {
			this.items = items;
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
		public long getItemId(int id) {
			return 0;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final DiscussBookListBean item = items.get(position);
			// Rendering the last row loads the next page (as a footer pull does).
			if(position == items.size()-1){
				onFooterRefresh(refreshView);
			}
			final NoticeViewHolder holder;
			if (convertView == null) {
				holder = new NoticeViewHolder();
				convertView =LayoutInflater.from(context).inflate(R.layout.community_topnotice_item, null);
				holder.noticeText = (TextView)convertView.findViewById(R.id.notice);
				convertView.setTag(holder);
			} else {
				holder = (NoticeViewHolder) convertView.getTag();
			}
			holder.noticeText.setText(item.title);
			return convertView;
		}

		class NoticeViewHolder{
			TextView noticeText;
		}
	}
}
