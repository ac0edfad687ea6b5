/*
 * Shows the discussion board for one comic, whose id and name arrive as intent extras, with a
 * header list of pinned posts above a paged list of posts. The first load and each pull-down run
 * in two steps: loadTopNotices asks for pinned posts, and once the server answers, with or without
 * a 200 code, onResponse calls loadDiscussList for the post page. Both requests go to one URL and
 * come back through onResponse, which tells them apart by the requestType field set just before
 * sending, and by tag_id, where 1 marks a praise request. refreshMode, pageNumber and sortOrder
 * carry the refresh and sort state from each request to its response, and discussList is the same
 * list object the post adapter renders.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.view.CircleImageView;
import com.android.comicsisland.widget.NineGridlayout;
import com.android.comicsisland.widget.PullToRefreshView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the back, title and upload buttons and as both pull-to-refresh
 * listeners, so those callbacks drive the paging state held in the fields below.
 */
public class CommunityItemActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{
	private String bookName;
	String bigBookId;
	private PullToRefreshView refreshView;
	private Button backButton=null;
	Button titleButton;
	private ImageView dotDefault;
	private ImageView dotNewest;
	private ImageView dotMostReplies;
	private TextView textDefault;
	private TextView textNewest;
	private TextView textMostReplies;
	
	private TextView orderByText;
	
	private ListView listView;
	private View footerView;
	private View headView;
	private LinearLayout noticeLayout;
	private ImageView uploadButton;
	
	private ListView noticeList;
	NoticeAdapter noticeAdapter;
	DiscussAdapter discussAdapter;
	PopupWindow sortPopup;
	/**
	 * Adapter index of the last tapped post row, with the header already subtracted; -1 means
	 * none, and onActivityResult sets it back to -1 after moving that post.
	 */
	int clickedPosition=-1;
	/**
	 * Tracks whether footerView is attached to listView, so onResponse adds or removes it at most
	 * once; it starts true because initViews attaches it.
	 */
	private boolean footerShown=false;
	/**
	 * praiseType and discussId are sent as request fields by praise().
	 */
	String praiseType;
	String discussId;
	private String communityName;
	/**
	 * Handed to ReplyActivity as an extra by openReply().
	 */
	DiscussBookListBean replyBean = new DiscussBookListBean();
	

	/**
	 * 1 for the first load, 2 for a pull-down, 3 for a pull-up; onResponse uses it to decide
	 * whether to clear the list first and which refresh indicator to close.
	 */
	private int refreshMode = 1;
	int pageNumber = 1;//当前页
	/**
	 * Sent as the sort field; updateSortHighlight recognises the values 1, 3 and 4.
	 */
	String sortOrder = "1";
	/**
	 * 2 for a post page request, 3 for a pinned post request; it is overwritten before each list
	 * request, so onResponse treats a list response as belonging to the last one sent.
	 */
	private int requestType;
	int pageCount;
	
	/**
	 * discussAdapter keeps this same reference, so clearing this list also empties the adapter.
	 */
	List<DiscussBookListBean> discussList = new ArrayList<DiscussBookListBean>();
	
	//图片相关
	private DisplayImageOptions avatarOptions;
	/**
	 * Like avatarOptions but with no placeholder while loading or on failure.
	 */
	private DisplayImageOptions noImageOptions;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_comic);
        
        // Avatars show log_icon_normal while loading and on failure, are cached on disc and
        // decoded as RGB_565.
        avatarOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.log_icon_normal)
		.showImageOnFail(R.drawable.log_icon_normal)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
        noImageOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(null)
        .showImageOnFail(null)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565).build();
        
        Intent intent = getIntent();
        bigBookId = intent.getStringExtra("bigbookid");
        bookName = intent.getStringExtra("bookname");
        
        // Registered here and removed in onDestroy, so onEventMainThread only receives events
        // while the activity exists.
        EventBus.getDefault().register(this);
        initViews();
        discussAdapter = new DiscussAdapter(discussList);
        listView.setAdapter(discussAdapter);
        // Without a bigbookid extra nothing is requested here, and both lists stay empty until a
        // refresh or event starts a load.
        if(!CommonUtils.isEmpty(bigBookId)){//获取置顶帖子
        	loadTopNotices(bigBookId);
        }
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	EventBus.getDefault().unregister(this);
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
		// The header view carries the pinned post section and its own ListView.
		headView = LayoutInflater.from(this).inflate(R.layout.communitycomic_headview, null);
		noticeLayout = (LinearLayout) headView.findViewById(R.id.notice_layout);
		noticeList = (ListView) headView.findViewById(R.id.noticelistView);
		//置顶帖子
		noticeAdapter = new NoticeAdapter(this);
		noticeList.setAdapter(noticeAdapter);
		noticeList.setOnItemClickListener(new NoticeItemClickListener(this));
		backButton = (Button)findViewById(R.id.back);
		backButton.setOnClickListener(this);
		uploadButton = (ImageView)findViewById(R.id.btnUpload);
		uploadButton.setOnClickListener(this);
		titleButton = (Button)findViewById(R.id.title);
		titleButton.setText(getString(R.string.discuss_topic)+bookName);
		titleButton.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.listview);
		listView.setOnItemClickListener(new CircleItemClickListener());
		// Added as non-selectable; because of it each post row's list position is one more than
		// its adapter index.
		listView.addHeaderView(headView,null,false);
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss, null);
		// The footer starts attached but hidden, which is why footerShown is set to true here.
		listView.addFooterView(footerView,null,false);
		footerView.setVisibility(View.GONE);
		footerShown = true;
		refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setLastUpdated(new Date().toLocaleString());
	}
	/**
	 * Called on the main thread for String events posted to the default EventBus; only "4"
	 * triggers a reload, any other string is ignored.
	 */
	public void onEventMainThread(String str){
		if("4".equals(str)){
			reloadDiscuss();
		}
	}
	/**
	 * Empties the shared list, resets to page 1 and the default sort, and requests posts without
	 * reloading pinned posts. refreshMode is not reset, so the response is handled as the last
	 * refresh gesture left it.
	 */
	private void reloadDiscuss(){
		discussList.clear();
		discussAdapter.notifyDataSetChanged();
		pageNumber = 1;
		sortOrder = "1";
		loadDiscussList(bigBookId);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.title:
			showSortPopup();
			break;
		case R.id.btnUpload:
			// Opens the posting screen for this comic with community id 2 and records an analytics
			// event.
			Intent intent = new Intent(this,NoticeSendActivity.class);
			intent.putExtra("communityid", "2");
			intent.putExtra("bigbookid", bigBookId);
			startActivity(intent);
			MobclickAgent.onEvent(this, "circle_new", getString(R.string.post));
			break;
		}
	}
	
	//请求帖子列表
	final void loadDiscussList(String communityvalue){
		// Requests page pageNumber of 20 posts in sortOrder for the given comic id; onResponse
		// compares result size against this 20 to detect the last page. Offline it only shows a
		// toast and leaves pageNumber unchanged.
		if(CommonUtils.isNetworkAvailable(this)){
			requestType = 2;
			JSONObject obj = new JSONObject();
			try {
				obj.put("communityid", "2");
				obj.put("pageno", pageNumber);
				obj.put("pagesize", "20");
				obj.put("sort", sortOrder);
				obj.put("isgood", "0");
				obj.put("communityvalue", communityvalue);
				// A logged-out user sends an empty userid rather than omitting the field.
				obj.put("userid", AppState.userInfo.uid==null ? "":AppState.userInfo.uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestParams.clear();
			// Tag -1 marks a list request; onResponse then relies on requestType to know which
			// list this is.
			sendRequest("http://api.example/comic/getcommunitylist", obj, false, -1);
		}else{
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}
	//获取置顶的帖子列表并加载
	private void loadTopNotices(String communityvalue){//加载置顶帖子
		// Fetches up to 10 pinned posts (toptype 1) from page 1 with the default sort, independent
		// of pageNumber and sortOrder.
		if(CommonUtils.isNetworkAvailable(this)){
			requestType = 3;
			JSONObject obj = new JSONObject();
			try {
				obj.put("communityid", "2");
				obj.put("pageno", "1");
				obj.put("pagesize", "10");
				obj.put("sort", "1");
				obj.put("isgood", "0");
				obj.put("communityvalue", communityvalue);
				obj.put("toptype", "1");
				obj.put("userid", AppState.userInfo.uid==null ? "":AppState.userInfo.uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestParams.clear();
			sendRequest("http://api.example/comic/getcommunitylist", obj, false, -1);
		}else{
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示置顶帖子
	 * @param notices
	 */
	private void showNotices(ArrayList<DiscussBookListBean> notices){
		// Makes the pinned section visible and gives the list to the notice adapter, which keeps
		// that reference.
		noticeLayout.setVisibility(View.VISIBLE);
		noticeAdapter.setItems(notices);
		noticeAdapter.notifyDataSetChanged();
	}
	/**
	 * A null json only shows a toast, leaving any refresh indicator open. Otherwise the code field
	 * decides success; list handling is skipped for tag 1. Any exception while parsing is caught
	 * and printed, so a malformed response stops processing without chaining further requests.
	 */
	@Override
	protected void onResponse(String json,int tag_id) {
		super.onResponse(json,tag_id);
		if(json==null){
			showToast("亲！服务器出问题了，请稍后再试！",Toast.LENGTH_SHORT);
		}else{
			try {
				String code = CommonUtils.getJsonValue(json, "code");
				if ("200".equals(code)) {
					// 点赞请求(tag_id==1)的结果无需处理
					if(tag_id != 1 && requestType==2){
						String info = CommonUtils.getJsonValue(json, "info");
						// An empty JSON array "[]" has length 2, so it and any shorter value count
						// as no data.
						if(!CommonUtils.isEmpty(info) && info.length() > 2){
							ArrayList<DiscussBookListBean> list=new ArrayList<DiscussBookListBean>();
							// Gson parses the info array into beans using the type returned by
							// NoticeListTypeToken.
							Type type = new NoticeListTypeToken(this).getType();
							Gson gson = new Gson();
							list = gson.fromJson(info, type);
							if(list != null && !list.isEmpty()){
								// A pull-down replaces the list, which clears the shared
								// discussList, and closes the header indicator; a pull-up closes
								// the footer indicator; the first load only appends.
								if (refreshMode == 2) {
									discussAdapter.clearAll();
									refreshView.onHeaderRefreshComplete();
								} else if (refreshMode == 3) {
									refreshView.onFooterRefreshComplete();
								}
								discussAdapter.addAll(list);
								discussAdapter.notifyDataSetChanged();
							}else{
								if (refreshMode == 2) {
									refreshView.onHeaderRefreshComplete();
								} else if (refreshMode == 3) {
									refreshView.onFooterRefreshComplete();
								}
							}
							
							// 不足一页时显示底部提示并停止上拉加载
							if(list ==null || list.size() == 0 || list.size()<20){
								if(!footerShown){
									footerShown = true;
									listView.addFooterView(footerView,null,false);
								}
								footerView.setVisibility(View.VISIBLE);
								refreshView.finish = true;
							}else{
								footerView.setVisibility(View.GONE);
								if(footerShown){
									footerShown = false;
									listView.removeFooterView(footerView);
								}
								refreshView.finish = false;
							}
						}else{
							// Missing or empty info is treated the same as a final page.
							if(!footerShown){
								footerShown = true;
								listView.addFooterView(footerView,null,false);
							}
							footerView.setVisibility(View.VISIBLE);
							refreshView.finish = true;
							if (refreshMode == 2) {
								refreshView.onHeaderRefreshComplete();
							} else if (refreshMode == 3) {
								refreshView.onFooterRefreshComplete();
							}
						}
					}else if(tag_id != 1 && requestType==3){
						String info = CommonUtils.getJsonValue(json, "info");
						if(!CommonUtils.isEmpty(info) && info.length() > 2){
							ArrayList<DiscussBookListBean> list=new ArrayList<DiscussBookListBean>();
							Type type = new NoticeListTypeToken(this).getType();
							Gson gson = new Gson();
							list = gson.fromJson(info, type);
							if(list != null && !list.isEmpty()){
								showNotices(list);
							}else{//加载不到任何置顶信息则隐藏布局
								noticeLayout.setVisibility(View.GONE);
							}
						}else{
							noticeLayout.setVisibility(View.GONE);
						}
						// Posts are requested after pinned posts whether or not any were found;
						// this call switches requestType to 2.
						loadDiscussList(bigBookId);
					}
				}else{
					// On a non-200 code, a failed pinned request still moves on to loading posts,
					// while a failed post request only closes the active refresh indicator.
					Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
					if(tag_id != 1){
						if(requestType==3){
							loadDiscussList(bigBookId);
						}else if (refreshMode == 2) {
							refreshView.onHeaderRefreshComplete();
						} else if (refreshMode == 3) {
							refreshView.onFooterRefreshComplete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Offline, pageNumber stays put and the indicator closes at once, and loadDiscussList only
	 * shows its toast. Online, the next page is requested and the response appends it.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshMode = 3;
		if(CommonUtils.isNetworkAvailable(this)){
			pageNumber++;
		}else{
			refreshView.onFooterRefreshComplete();
		}
		loadDiscussList(bigBookId);
	}
	/**
	 * Restarts at page 1, clears the pinned list and re-enables pull-up loading, then reloads
	 * pinned posts, whose response chains into the post request; sortOrder is kept.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshMode = 2;
		pageNumber=1;
		refreshView.finish = false;
		noticeAdapter.clearAll();
		noticeAdapter.notifyDataSetChanged();
		loadTopNotices(bigBookId);
	}
	
	/**
	 * 显示排序的弹窗
	 */
	@SuppressLint("NewApi")
	private void showSortPopup() {
		// Turns the title arrow upward, builds the popup once and reuses it, refreshes the
		// highlighted option, then shows it below the title button. The option and dismiss
		// listeners are attached anew on every show.
		Drawable icon = getResources().getDrawable(R.drawable.arrow_red_up);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		titleButton.setCompoundDrawables(null, null, icon, null); 
		// Views are looked up only on first creation; the fields stay valid because the same popup
		// view is reused.
		if (sortPopup == null) {
			View popupView = View.inflate(this,
					R.layout.pop_community_comic, null);
			dotDefault = (ImageView) popupView.findViewById(R.id.dot1);
			dotNewest = (ImageView) popupView.findViewById(R.id.dot2);
			dotMostReplies = (ImageView) popupView.findViewById(R.id.dot3);
			textDefault = (TextView) popupView.findViewById(R.id.text1);
			textNewest = (TextView) popupView.findViewById(R.id.text2);
			textMostReplies = (TextView) popupView.findViewById(R.id.text3);
			orderByText = (TextView) popupView.findViewById(R.id.orderby);
			popupView.setFocusable(true);
			popupView.setFocusableInTouchMode(true);
			sortPopup = new PopupWindow(popupView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.initPopupWindow(sortPopup);
		}
		updateSortHighlight();

		textDefault.setOnClickListener(new SortDefaultClickListener(this));
		textNewest.setOnClickListener(new SortNewestClickListener(this));
		textMostReplies.setOnClickListener(new SortHotClickListener(this));

		// 设置好参数之后再show
		sortPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shdow));
		sortPopup.setFocusable(true);
		sortPopup.setOutsideTouchable(false);
		sortPopup.isOutsideTouchable();
		sortPopup.setOnDismissListener(new SortPopupDismissListener(this));
		sortPopup.update();
		sortPopup.showAsDropDown(titleButton, 0, 0);
	}
	/**
	 * Greys all three options, then marks the one matching sortOrder in red and sets the heading
	 * text; a value other than 1, 3 or 4 leaves all grey and the heading unchanged. It needs the
	 * popup views, so it can only run after showSortPopup has built them.
	 */
	final void updateSortHighlight() {
		dotDefault.setBackgroundResource(R.drawable.dot_grey);
		dotNewest.setBackgroundResource(R.drawable.dot_grey);
		dotMostReplies.setBackgroundResource(R.drawable.dot_grey);
		textDefault.setTextColor(Color.parseColor("#969696"));
		textNewest.setTextColor(Color.parseColor("#969696"));
		textMostReplies.setTextColor(Color.parseColor("#969696"));

		if(sortOrder.equals("1")){
			orderByText.setText("默认排序");
			dotDefault.setBackgroundResource(R.drawable.dot_red);
			textDefault.setTextColor(Color.parseColor("#e7370c"));
		} else if(sortOrder.equals("3")){
			orderByText.setText("最新发布");
			dotNewest.setBackgroundResource(R.drawable.dot_red);
			textNewest.setTextColor(Color.parseColor("#e7370c"));
		} else if(sortOrder.equals("4")){
			orderByText.setText("最多评论");
			dotMostReplies.setBackgroundResource(R.drawable.dot_red);
			textMostReplies.setTextColor(Color.parseColor("#e7370c"));
		}
	}
	/**
	 * For each ExtendInfoBean, makes characters Index up to Index+Length clickable and red; for
	 * Index "3" and Length "4" both spans cover characters 3 to 6. Index and Length must be
	 * decimal strings and the range must fit in the text, or parseInt or setSpan throws.
	 */
	private SpannableString buildLinkedText(String title, List<ExtendInfoBean> infoList) {
		SpannableString ss = new SpannableString(title);
		
		for (int i = 0; i < infoList.size(); i++) {
			ExtendInfoSpan span = new ExtendInfoSpan(infoList.get(i));
			ss.setSpan(span, Integer.parseInt(infoList.get(i).Index),
					Integer.parseInt(infoList.get(i).Index) + Integer.parseInt(infoList.get(i).Length),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#e7370c"));
			ss.setSpan(colorSpan, Integer.parseInt(infoList.get(i).Index),
					Integer.parseInt(infoList.get(i).Index) + Integer.parseInt(infoList.get(i).Length),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
	
	/**
	 * Renders post rows from the list it was given, which is the activity's discussList. Its
	 * mutators only change the list, so callers must call notifyDataSetChanged themselves.
	 */
	class DiscussAdapter extends BaseAdapter{
		private List<DiscussBookListBean> items = new ArrayList<DiscussBookListBean>();
		public DiscussAdapter(List<DiscussBookListBean> details){
			this.items = details;
		}
		public void clearAll(){
			items.clear();
		}
		/**
		 * removeAt and addTop together let onActivityResult move one post to the top.
		 */
		public void removeAt(int i){
			items.remove(i);
		}
	    public void addTop(DiscussBookListBean item){
	    	items.add(0, item);
	    }
		public void addAll(List<DiscussBookListBean> lization){
			items.addAll(lization);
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
			// The row position doubles as the item id.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the view holder, so the title icon, title and content
			// visibility, level icon and image grid are each set in both branches so a reused row
			// keeps nothing from its previous post.
			final DiscussBookListBean bean = items.get(position);
			DiscussViewHolder vh = null;
			if (convertView == null) {
				vh = new DiscussViewHolder();
				convertView = View.inflate(CommunityItemActivity.this, R.layout.communitycomic_listview_item, null);
				vh.avatar=(CircleImageView)convertView.findViewById(R.id.item_icon);
				vh.name=(TextView)convertView.findViewById(R.id.item_name);
				vh.time=(TextView)convertView.findViewById(R.id.item_time);
				vh.title=(TextView)convertView.findViewById(R.id.item_title);
				vh.content=(TextView)convertView.findViewById(R.id.item_content);
				vh.favourLayout = (LinearLayout)convertView.findViewById(R.id.favour_layout);
				vh.discussLayout = (LinearLayout)convertView.findViewById(R.id.discuss_layout);
				vh.favourIcon = (ImageView)convertView.findViewById(R.id.favour);
				vh.discussIcon = (ImageView)convertView.findViewById(R.id.discuss);
				vh.favourCount = (TextView)convertView.findViewById(R.id.favour_count);
				vh.discussCount = (TextView)convertView.findViewById(R.id.discuss_count);
				vh.levelIcon = (ImageView)convertView.findViewById(R.id.image_level);
				vh.imagesLayout=(NineGridlayout)convertView.findViewById(R.id.imagesLayout);
				convertView.setTag(vh);
			} else {
				vh = (DiscussViewHolder) convertView.getTag();
			}
			vh.name.setText(CommonUtils.formatScreenName(bean.screenname));
			if(!CommonUtils.isEmpty(bean.createtime)){
				vh.time.setText(CommonUtils.formatTime(bean.createtime));
			}
			vh.title.setText(bean.title);
			// The row listener gets this adapter and the position of the post it shows.
			convertView.setOnClickListener(new DiscussRowClickListener(this, position));
			if(bean.isgood != null && bean.isgood.equals("1")){
				Drawable icon = getResources().getDrawable(R.drawable.jiajing);
				icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
				vh.title.setCompoundDrawables(icon,null,null,null);
			}else{
				vh.title.setCompoundDrawables(null,null,null,null);
			}
			// Posts with extendinfo get linked text; LinkMovementMethod is what lets the
			// ClickableSpans receive taps.
			if(bean.extendinfo == null || bean.extendinfo.size() <= 0){
				vh.content.setText(bean.content);
			}else{
				vh.content.setClickable(true);
				vh.content.setText(buildLinkedText(bean.content,bean.extendinfo));
				vh.content.setMovementMethod(LinkMovementMethod.getInstance());
			}
			if(CommonUtils.isEmpty(bean.title)){
				vh.title.setVisibility(View.GONE);
			}else{
				vh.title.setVisibility(View.VISIBLE);
			}
			if(CommonUtils.isEmpty(bean.content)){
				vh.content.setVisibility(View.GONE);
			}else{
				vh.content.setVisibility(View.VISIBLE);
			}
			imageLoader.displayImage(bean.profileimageurl,vh.avatar,avatarOptions,null);
			// Levels "1" to "9" get the numbered icons and "10" gets the manager icon. Any other
			// value clears the icon.
			vh.levelIcon.setBackgroundResource(0);
			if(bean.userlevel != null){
				if(bean.userlevel.equals("1")){
					vh.levelIcon.setBackgroundResource(R.drawable.level1);
				}else if(bean.userlevel.equals("2")){
					vh.levelIcon.setBackgroundResource(R.drawable.level2);
				}else if(bean.userlevel.equals("3")){
					vh.levelIcon.setBackgroundResource(R.drawable.level3);
				}else if(bean.userlevel.equals("4")){
					vh.levelIcon.setBackgroundResource(R.drawable.level4);
				}else if(bean.userlevel.equals("5")){
					vh.levelIcon.setBackgroundResource(R.drawable.level5);
				}else if(bean.userlevel.equals("6")){
					vh.levelIcon.setBackgroundResource(R.drawable.level6);
				}else if(bean.userlevel.equals("7")){
					vh.levelIcon.setBackgroundResource(R.drawable.level7);
				}else if(bean.userlevel.equals("8")){
					vh.levelIcon.setBackgroundResource(R.drawable.level8);
				}else if(bean.userlevel.equals("9")){
					vh.levelIcon.setBackgroundResource(R.drawable.level9);
				}else if(bean.userlevel.equals("10")){
					vh.levelIcon.setBackgroundResource(R.drawable.manager);
				}
			}
			if(bean.ispraised.equals("1")){
				vh.favourIcon.setBackgroundResource(R.drawable.favour_pressed);
			}else{
				vh.favourIcon.setBackgroundResource(R.drawable.favour_normal);
			}
			// A null praise count is shown as 0.
			vh.favourCount.setText(bean.praisenum==null?"0":bean.praisenum);
			vh.discussCount.setText(bean.replycount);
			vh.favourLayout.setOnClickListener(new FavourClickListener(this, bean, position, vh));
			vh.discussIcon.setOnClickListener(new DiscussReplyClickListener(this, bean, position));
			// Only the small picture URLs go to the nine-grid, in picurls order, with a gap of 30.
			if(bean.picurls!=null){
				vh.imagesLayout.setVisibility(View.VISIBLE);
				List<String> liststr = new ArrayList<String>();
				for(int i=0;i<bean.picurls.size();i++){
					liststr.add(bean.picurls.get(i).smallpicture);
				}	
				vh.imagesLayout.setGap(30);
				vh.imagesLayout.setImagesData(liststr);
			}else{
				vh.imagesLayout.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**
		 * Holds a row's child views so recycled rows skip findViewById.
		 */
		class DiscussViewHolder {
			public CircleImageView avatar;
			public TextView name;
			public TextView time;
			public TextView title;
			public TextView content;
			public LinearLayout favourLayout;
			public LinearLayout discussLayout;
			public TextView favourCount;
			public TextView discussCount;
			public ImageView favourIcon;
			public ImageView discussIcon;
			public ImageView levelIcon;
			public NineGridlayout imagesLayout;
		}
	}
	
	/**
	 * Logged-out users are sent to LoginActivity with request 20 unless the top activity's name
	 * already contains .LoginDialogActivity; logged-in users send a praise for discussId with
	 * praiseType. Tag 1 makes onResponse skip its list handling.
	 */
	public void praise(){
		String context= getTopActivityName(this);
		if(CommonUtils.isEmpty(AppState.userInfo.uid)){
			if(!CommonUtils.containsText(context,".LoginDialogActivity")){
				Intent intent = new Intent(this,LoginActivity.class);
				startActivityForResult(intent, 20);
				Toast.makeText(CommunityItemActivity.this, getString(R.string.login_like),Toast.LENGTH_SHORT).show();
			}
		}else{
			if(CommonUtils.isNetworkAvailable(this)){
				JSONObject obj = new JSONObject();
				try {
					obj.put("discussid", discussId);
					obj.put("discusstype", "1");
					obj.put("userid", AppState.userInfo.uid==null ? "":AppState.userInfo.uid);
					obj.put("praisetype", praiseType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				requestParams.clear();
				sendRequest("http://api.example/comic/praiseadd", obj, false, 1);
			}else{
				Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Uses the same login check as praise(); logged-in users open ReplyActivity with request 21
	 * and replyBean as an extra.
	 */
	public void openReply(){
		String context= getTopActivityName(this);
		if(CommonUtils.isEmpty(AppState.userInfo.uid)){
			if(!CommonUtils.containsText(context,".LoginDialogActivity")){
				Intent intent = new Intent(this,LoginActivity.class);
				startActivityForResult(intent, 20);
				Toast.makeText(CommunityItemActivity.this, getString(R.string.login_reply),Toast.LENGTH_SHORT).show();
			}
		}else{
			Intent intent=new Intent(CommunityItemActivity.this,ReplyActivity.class);
			intent.putExtra("DiscussBookListBean", replyBean);
			startActivityForResult(intent, 21);
		}
	}
	/**
	 * Request 20 reloads page 1 for any result code, including a cancelled login, without
	 * reloading pinned posts.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 20){//登录完成后刷新界面
			discussAdapter.clearAll();
			discussAdapter.notifyDataSetChanged();
			pageNumber = 1;
			loadDiscussList(bigBookId);
		}
		if(requestCode==21){
			Log.e("---------------------","requestCode == 21");
			boolean isDiscuss = data != null ? data.getBooleanExtra("isDiscuss", false) : false;
			// When the reply screen reports isDiscuss and a row was tapped, that post moves to the
			// top: with clickedPosition 3, item 3 goes to index 0 and items 0 to 2 shift down to 1
			// to 3.
			if(isDiscuss && clickedPosition != -1){
				if(discussAdapter != null){
					DiscussBookListBean bean = (DiscussBookListBean) discussAdapter.getItem(clickedPosition);
					discussAdapter.removeAt(clickedPosition);
					discussAdapter.addTop(bean);
					clickedPosition = -1;
					discussAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Tappable range inside post content that opens BookDetailActivity for the bean's BigBookId.
	 * It drops the underline and paints a white background; the red text comes from the
	 * ForegroundColorSpan set alongside it.
	 */
	class ExtendInfoSpan extends ClickableSpan implements View.OnClickListener {
		private ExtendInfoBean extendInfo;
		
		public ExtendInfoSpan(ExtendInfoBean extendInfo) {
			this.extendInfo = extendInfo;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			
			ds.setUnderlineText(false);
			ds.bgColor = Color.parseColor("#ffffff");
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(CommunityItemActivity.this,BookDetailActivity.class);
			intent.putExtra("bigBookId", extendInfo.BigBookId);
			startActivity(intent);
		}
	}

	/**
	 * Renders pinned post titles. setItems replaces the list reference, so a later clearAll
	 * empties the list that was passed to setItems.
	 */
	class NoticeAdapter extends BaseAdapter {
		private Context context;
		private List<DiscussBookListBean> items = new ArrayList<DiscussBookListBean>();

		public NoticeAdapter(Context context) {
			this.context = context;
		}
		
		public void clearAll(){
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
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			DiscussBookListBean item = items.get(position);
			// Rendering the last position calls the activity's onLastItemShown; ListView may call
			// getView for that position more than once.
			if(position==items.size()-1){
				CommunityItemActivity.this.onLastItemShown();
			}
			NoticeViewHolder vh = null;
			if (convertView == null) {
				vh = new NoticeViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.community_topnotice_item, null);
				vh.noticeText = (TextView) convertView.findViewById(R.id.notice);
				convertView.setTag(vh);
			} else {
				vh = (NoticeViewHolder) convertView.getTag();
			}
			vh.noticeText.setText(item.title);
			
			return convertView;
		}
		class NoticeViewHolder {
			TextView noticeText;
		}
	}
	
	/**
	 * Opens CircleDetailActivity for the tapped post's id with community id 2 and remembers its
	 * adapter index, which onActivityResult reads when request 21 returns.
	 */
	class CircleItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			// 列表含一个头部视图，位置需减一
			clickedPosition = position - 1;
			Intent intent = new Intent(CommunityItemActivity.this,CircleDetailActivity.class); 
			DiscussBookListBean item = (DiscussBookListBean) discussAdapter.getItem(clickedPosition);
			intent.putExtra("communityid", "2");
			intent.putExtra("id", item.id);
			startActivity(intent);
		}
	}
}
