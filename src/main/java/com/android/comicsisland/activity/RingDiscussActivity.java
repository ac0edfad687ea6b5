/*
 * Shows a paged list of discussion notices for a community ring, loaded by a JSON POST that uses
 * request id 27, in one of two modes that the title popup switches: "1" for all messages and "2"
 * for messages about the user. Loading starts in onCreate and runs again on header pulls, footer
 * pulls, the "4" bus event, popup switches and a return from login. The refreshType field tells
 * onDataLoaded, onRequestError and completeFailedRefresh which pull gesture to complete, and page
 * counts the pages. The activity and NoticeAdapter share one notices list. Each row shows the
 * reply text with clickable spans for @-mentions, topics and book titles found inside 《》 within
 * its first 80 characters.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.NoticeInfoBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.view.CircleImageView;
import com.android.comicsisland.widget.PullToRefreshView;
import com.android.comicsisland.widget.PullToRefreshView.OnFooterRefreshListener;
import com.android.comicsisland.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 圈子里面板块
 *
 */
@NBSInstrumented
public class RingDiscussActivity extends BaseActivity implements OnClickListener, OnFooterRefreshListener,OnHeaderRefreshListener {
	private TextView titleView;
	private ListView listView;
	private View footerView;
	private PopupWindow titlePopup;//标题选择弹窗
	private NoticeAdapter adapter;
	/**
	 * True while footerView is attached to the list, so onDataLoaded never adds or removes it
	 * twice.
	 */
	private boolean footerAdded = false;
	/**
	 * Index of the row last opened in detail (request 22); -1 means none, and a delete result
	 * removes that row.
	 */
	private int selectedPosition = -1;
	/**
	 * Only the pull callbacks set it, so a reload from the popup, an event or a login result runs
	 * under whichever value the last pull left.
	 */
	private int refreshType = 1;//刷新类型[1:默认刷新;2:下拉刷新;3:上拉加载]
	/**
	 * One-based page sent as pageno; full reloads reset it to 1 and footer pulls raise it.
	 */
	private int page = 1;
	private Button backButton = null;
	/**
	 * This same list object is handed to NoticeAdapter, so clearing or changing it here changes
	 * the adapter's data.
	 */
	private List<NoticeInfoBean> notices = new ArrayList<NoticeInfoBean>();
	private DisplayImageOptions coverOptions;
	private DisplayImageOptions avatarOptions;
	private String defaultText = "";
	private PullToRefreshView refreshView;
	public DatabaseHelper manager;
	/**
	 * Sent as the "type" field and compared as a string by the popup handlers.
	 */
	private String discussType = "1";//消息类别[1:全部消息；2:与自己有关的消息]

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring_discuss);

		manager = DatabaseHelper.getInstance(getApplicationContext());
		manager.open();

		// Cover images use the bookrack placeholder, while avatars below use the login icon for
		// both loading and failure.
		coverOptions = new ImageOptionsBuilder().createOptions(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY,Bitmap.Config.RGB_565);
		avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal)
				.showImageOnFail(R.drawable.log_icon_normal)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Pairs with the unregister in onDestroy; the bus holds this activity as a subscriber
		// until then.
		registerEvent();
		initViews();
		// Must come after initViews because listView is found there.
		adapter = new NoticeAdapter(notices);
		listView.setAdapter(adapter);
		// The first load runs with refreshType 1 and page 1, so no pull gesture is completed when
		// it returns.
		loadDiscussList();
	}

	private void registerEvent() {
		EventBus.getDefault().register(this);
	}
	//请求失败
	@Override
	protected void onRequestError(Throwable error, String strMsg,int where, String errorInfo) {
		super.onRequestError(error,strMsg,where,errorInfo);
		// Only the notice-list request (id 27) is handled; it raises the refresh view's finish
		// flag and ends any pending pull.
		switch (where) {
			case 27:
				refreshView.finish=true;
				completeFailedRefresh();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterEvent();
	}

	private void unRegisterEvent() {
		EventBus.getDefault().unregister(this);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause so the analytics library can time this page.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@SuppressLint("InflateParams")
	public void initViews(){
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.ring_all_message));
		titleView.setOnClickListener(this);
		backButton = ((Button) this.findViewById(R.id.back));
		backButton.setOnClickListener(this);
		listView = (ListView) this.findViewById(R.id.listview);
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss, null);
		// Added with isSelectable false so the footer row takes no list clicks, and hidden until a
		// short page arrives.
		listView.addFooterView(footerView, null, false);
		footerView.setVisibility(View.GONE);
		// Set to true so the first full page removes the footer rather than adding a second copy.
		footerAdded = true;
		refreshView = (PullToRefreshView) this.findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setLastUpdated(new Date().toLocaleString());
	}
	@SuppressWarnings("unused")
	public void onEventMainThread(String event) {
		if("4".equals(event)){
			reloadList();
		}
	}
	private void reloadList(){
		// Clearing and notifying first empties the visible list while the new first page loads.
		notices.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		loadDiscussList();
	}
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v,this);
		switch (v.getId()) {
		case R.id.title:
			showTitlePopup();
			break;
		case R.id.back:
			finish();
			// Posted after finish, the same as the hardware back key in onKeyDown.
			EventBus.getDefault().post("104");
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	/**
	 *显示标题选择弹窗
	 */
	private void showTitlePopup(){
		// Built once and reused; the two item listeners keep the mode in discussType and restyle
		// both items when it changes.
		if (titlePopup == null) {
			View contentView = View.inflate(this, R.layout.pop_ring_discuss_title, null);
			//第一项
			final TextView allView = (TextView) contentView.findViewById(R.id.text1);
			//第二项
			final TextView aboutSelfView = (TextView) contentView.findViewById(R.id.text2);
			//默认第一项的颜色和背景
			allView.setTextColor(Color.parseColor("#e1b33a"));
			allView.setBackgroundResource(R.drawable.bg_search_checked);
			//第一项的点击事件
			allView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v,this);
					// Tapping the item that is already selected only dismisses the popup and does
					// not reload.
					if (discussType.equals("2")) {
						allView.setTextColor(Color.parseColor("#e1b33a"));
						allView.setBackgroundResource(R.drawable.bg_search_checked);
						aboutSelfView.setTextColor(Color.parseColor("#ffffff"));
						aboutSelfView.setBackgroundResource(R.color.transparent);
						titleView.setText(getString(R.string.ring_all_message));
						discussType = "1";
						reloadList();
					}
					titlePopup.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			//第二项的点击事件
			aboutSelfView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v,this);
					if (discussType.equals("1")) {
						aboutSelfView.setTextColor(Color.parseColor("#e1b33a"));
						aboutSelfView.setBackgroundResource(R.drawable.bg_search_checked);
						allView.setTextColor(Color.parseColor("#ffffff"));
						allView.setBackgroundResource(R.color.transparent);
						titleView.setText(getString(R.string.ring_about_self_message));
						discussType = "2";
						reloadList();
					}
					titlePopup.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			contentView.setFocusable(true);
			contentView.setFocusableInTouchMode(true);
			// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
			titlePopup = new PopupWindow(contentView, -1, -2);
			setupPopupWindow(titlePopup);
		}
		//PopupWindow背景
		titlePopup.setBackgroundDrawable(new ColorDrawable(0));
		//PopupWindow获取焦点
		titlePopup.setFocusable(true);
		titlePopup.setOutsideTouchable(false);
		titlePopup.isOutsideTouchable();
		titlePopup.update();
		//显示PopupWindow
		titlePopup.showAsDropDown(titleView,0, 0);
	}
	/**
	 *获取讨论列表接口
	 */
	private void loadDiscussList(){
		//判断网络是否可用
		if (CommonUtils.isNetworkAvailable(this)) {
			//创建JSONObject（数据格式：json）
			JSONObject jsonObject = new JSONObject();
			try {
				// Body shape: type, pageno, pagesize "20" and userid, which is an empty string
				// when no user is logged in.
				jsonObject.put("type", discussType);
				jsonObject.put("pageno", page);
				// The 20 here must match the size check in onDataLoaded; a page shorter than 20 is
				// treated as the last one.
				jsonObject.put("pagesize", "20");
				jsonObject.put("userid",AppConfig.UserInfo2.uid==null?"":AppConfig.UserInfo2.uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestParams.clear();
			// The id 27 is the key that onDataLoaded and onRequestError switch on.
			postRequest(AppConfig.baseUrl + AppConfig.ringNoticeUrl, NBSJSONObjectInstrumentation.toString(jsonObject),true, 27);
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			// Going offline ends the pull the same way a failed request does, including the page
			// rollback.
			refreshView.finish=true;
			completeFailedRefresh();
		}
	}

	// Ends the pull that started a request that failed; a failed footer load gives its page back.
	private void completeFailedRefresh() {
		// Example: a footer pull moves page from 2 to 3; on failure it goes back to 2, so the next
		// footer pull asks for 3 again. Type 1 completes nothing.
		if(refreshType==2){
			refreshView.onHeaderRefreshComplete();
		}else if(refreshType==3){
			if(page>1){
				page--;
			}
			refreshView.onFooterRefreshComplete();
		}
	}
	@Override
	protected void onDataLoaded(String responseString, int where) {
		super.onDataLoaded(responseString, where);
		//当数据为空的时候处理
		if (responseString == null) {
			showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
		}else{

			try {
				// Any code other than "200" shows the network toast and goes through
				// completeFailedRefresh.
				if("200".equals(CommonUtils.getJsonValue(responseString, "code"))){

					switch (where) {
						case 27:
							String info = CommonUtils.getJsonValue(responseString, "info");
							// An empty JSON array "[]" has length 2, so it takes the else branch
							// below as an empty page.
							if(!CommonUtils.isEmpty(info)&&info.length()>2){
								//解析数据
								List<NoticeInfoBean> list = JsonUtils.fromJson(info,new TypeToken<ArrayList<NoticeInfoBean>>() {}.getType());
								//通知数据
								if(list!=null && !list.isEmpty()){
									// A header pull replaces the rows, so the old ones are cleared
									// only now, once a non-empty first page has arrived.
									if(refreshType==2){
										adapter.clearNotices();
										refreshView.onHeaderRefreshComplete();
									}else if(refreshType==3){
										refreshView.onFooterRefreshComplete();
									}
									// addNotices already notifies the adapter.
									adapter.addNotices(list);
									adapter.notifyDataSetChanged();
									if(refreshType==3){
										// Scrolls to where the new page begins. With 20
										// old rows and 20 new ones, the count is 40 and the
										// selection is 40 - 20 = 20.
										listView.setSelection(adapter.getCount()-list.size());
									}
								}else{
									if(refreshType==2){
										refreshView.onHeaderRefreshComplete();
									}else if(refreshType==3){
										refreshView.onFooterRefreshComplete();
									}
								}
								// Example: 13 rows means a short last page, so the footer is shown
								// and finish is raised; 20 rows hides and detaches the footer and
								// lowers finish so more footer pulls can load.
								if(list==null||list.size()==0||list.size()<20){
									if (!footerAdded) {
										footerAdded = true;
										listView.addFooterView(footerView,null,false);
									}
									footerView.setVisibility(View.VISIBLE);
									refreshView.finish=true;
								}else{
									footerView.setVisibility(View.GONE);
									if (footerAdded) {
										// Reset so that a later short page attaches the footer
										// again.
										footerAdded = false;
										listView.removeFooterView(footerView);
									}
									refreshView.finish=false;
								}
							}else{
								// An empty info field ends the list in the same way as a short
								// page and completes whichever pull was pending.
								if (!footerAdded) {
									footerAdded = true;
									listView.addFooterView(footerView,null,false);
								}
								footerView.setVisibility(View.VISIBLE);
								refreshView.finish=true;
								if(refreshType==2){
									refreshView.onHeaderRefreshComplete();
								}else if(refreshType==3){
									refreshView.onFooterRefreshComplete();
								}
							}
							break;
						default:
							break;
					}
				}else {
					Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
					completeFailedRefresh();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// page is advanced before the request; completeFailedRefresh takes it back if the load
		// fails.
		refreshType = 3;
		page ++;
		loadDiscussList();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshType = 2;
		// The old rows stay on screen until a non-empty first page arrives, and lowering finish
		// lets footer pulls work again after a short last page.
		page = 1;
		refreshView.finish=false;
		loadDiscussList();
	}

	/**
	 * Wraps the list passed in, which is the activity's notices, so removeNotice and clearNotices
	 * also change the activity's list.
	 */
	class NoticeAdapter extends BaseAdapter{
		private List<NoticeInfoBean> notices = new ArrayList<NoticeInfoBean>();
		public NoticeAdapter(List<NoticeInfoBean> data){
			this.notices = data;
		}
		/**
		 * Only this method notifies by itself; after clearNotices, removeNotice or addNoticeFirst
		 * the caller must call notifyDataSetChanged.
		 */
		public void addNotices(List<NoticeInfoBean> list){
			notices.addAll(list);
			notifyDataSetChanged();
		}
		public void clearNotices(){
			notices.clear();
		}
		public void removeNotice(int position){
			notices.remove(position);
		}
		public void addNoticeFirst(NoticeInfoBean info){
			notices.add(0,info);
		}

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for out-of-range positions instead of throwing.
			if(position>=0 && position<notices.size()){
				return notices.get(position);
			}
			else{
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			final NoticeInfoBean notice = notices.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(RingDiscussActivity.this, R.layout.ring_discuss_listview_item, null);
				holder.avatar = (CircleImageView) convertView.findViewById(R.id.item_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
				holder.timeView = (TextView) convertView.findViewById(R.id.item_time);
				holder.contentView = (TextView) convertView.findViewById(R.id.item_content);
				holder.coverView = (ImageView) convertView.findViewById(R.id.comic_cover);
				holder.repostName = (TextView) convertView.findViewById(R.id.repost_name);
				holder.repostContent = (TextView) convertView.findViewById(R.id.repost_content);
				holder.replyIcon = (ImageView) convertView.findViewById(R.id.image_reply);
				holder.verifiedIcon = (ImageView) convertView.findViewById(R.id.item_icon_v);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// An exception from a missing field, for example a null replydata, is printed, and the
			// row is returned bound only as far as it got.
			try {
				holder.nameView.setText(CommonUtils.formatName(notice.screenname));
				if(!CommonUtils.isEmpty(notice.createtime)){
					holder.timeView.setText(CommonUtils.formatTime(notice.createtime));
				}else{
					holder.timeView.setText("");
				}
				showUserTypeIcon(notice.usertype, holder.verifiedIcon);
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v,this);
						if(null != notice.blogdata && null != notice.blogdata.id)
						{
							selectedPosition = position;
							Intent intent = new Intent(RingDiscussActivity.this,NewWeiboDetailActivity.class);
							intent.putExtra("id",notice.blogdata.id);
							startActivityForResult(intent, 22);
						}
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				if(!CommonUtils.isEmpty(notice.replydata.content))
				{
					//获取讨论内容中的本所有标题
					notice.extendinfo=findBookTitles(notice.replydata.content);

					holder.contentView.setVisibility(View.VISIBLE);
					holder.contentView.setClickable(true);
					// Example: a 120-character reply keeps its first 80 characters plus the
					// 5-character suffix, giving 85; spans are limited to end by 80, so they stay
					// inside the kept text.
					if(notice.replydata.content.length()>80)
					{
						String text = notice.replydata.content.substring(0,80)+"…【详情】";
						holder.contentView.setText(buildHighlightedText(text,notice.replydata.ats,notice.replydata.topics,notice.extendinfo));
					}
					else
					{
						holder.contentView.setText(buildHighlightedText(notice.replydata.content,notice.replydata.ats,notice.replydata.topics,notice.extendinfo));
					}
					// Without LinkMovementMethod the ClickableSpans would get no touch events.
					holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
				}
				else
				{
					holder.contentView.setVisibility(View.GONE);
				}
				// Opens the blog detail with request 22 and records the row so a deletion there
				// can remove it here.
				holder.contentView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v,this);
						if(null != notice.blogdata && null != notice.blogdata.id)
						{
							selectedPosition = position;
							Intent intent = new Intent(RingDiscussActivity.this,NewWeiboDetailActivity.class);
							intent.putExtra("id",notice.blogdata.id);
							startActivityForResult(intent, 22);
						}
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				holder.replyIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v,this);
						// position indexes the shared notices list, which replyToNotice reads
						// directly.
						replyToNotice(position);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				imageLoader.displayImage(notice.profileimageurl,holder.avatar,avatarOptions,null);
				holder.avatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						NBSEventTraceEngine.onClickEventEnter(view,this);
						Intent intent = new Intent(parent.getContext(),TalentDetailActivity.class);
						intent.putExtra("userid",notice.userid);
						startActivity(intent);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				if(null!=notice.blogdata){
					holder.replyIcon.setVisibility(View.VISIBLE);
					holder.repostName.setText("@"+ notice.blogdata.screenname);
					holder.repostContent.setText(notice.blogdata.content);
					// Uses the blog's first picture as the cover, or the poster's avatar when
					// there are no pictures.
					if (null != notice.blogdata && null!=notice.blogdata.picurls && notice.blogdata.picurls.size()>0) {
						imageLoader.displayImage(notice.blogdata.picurls.get(0).smallpictureurl, holder.coverView,coverOptions,null);
					}else{
						imageLoader.displayImage(notice.profileimageurl, holder.coverView,coverOptions,null);
					}
				}else{
					holder.replyIcon.setVisibility(View.GONE);
					holder.repostName.setText(getString(R.string.ring_blog_not_found_title));
					holder.repostContent.setText(getString(R.string.ring_blog_not_found_content));
					// Loads a bundled drawable through the image loader's drawable scheme as the
					// placeholder cover for a missing blog.
					imageLoader.displayImage("drawable://2130839517",holder.coverView,coverOptions,null);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			return convertView;
		}
		class ViewHolder{
			public TextView nameView;
			public TextView timeView;
			public TextView contentView;
			public TextView repostName;
			public TextView repostContent;
			public ImageView coverView;
			public CircleImageView avatar;
			public ImageView replyIcon;
			public ImageView verifiedIcon;
		}
	}
	/**
	 *
	 * at标签
	 *
	 */
	@NBSInstrumented
	class AtSpan extends ClickableSpan implements OnClickListener {
		private AtBean at;

		public AtSpan(AtBean a) {
			at = a;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.bgColor= Color.parseColor("#ffffff");
		}
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v,this);
			Intent intent = new Intent(RingDiscussActivity.this,TalentDetailActivity.class);
			intent.putExtra("userid",at.userid);
			startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	/**
	 *
	 * 话题标签
	 *
	 */
	@NBSInstrumented
	class TopicSpan extends ClickableSpan implements OnClickListener {
		private TopicBean topic;
		private String title;
		public TopicSpan(TopicBean t,String str) {
			topic = t;
			title = str;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.bgColor= Color.parseColor("#ffffff");
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v,this);
			Intent intent = new Intent(RingDiscussActivity.this,CommunityBlogActivity.class);
			intent.putExtra("type", "4");
			intent.putExtra("topicid", topic.topicid);
			intent.putExtra("title", title);
			startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	//书籍标签
	@NBSInstrumented
	class ExtendInfoSpan extends ClickableSpan implements OnClickListener {
		private ExtendInfoBean bookInfo;

		public ExtendInfoSpan(ExtendInfoBean t) {
			bookInfo = t;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.bgColor= Color.parseColor("#ffffff");
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v,this);
			Intent intent = new Intent(RingDiscussActivity.this,DiscussBookSearchActivity.class);
			intent.putExtra("bookName", bookInfo.name);
			startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();
		}
	}
	/**
	 * 构建高亮文字,并给特殊文字设置点击监听
	 *
	 * @param str
	 *            对应的TextView的字符串
	 * @param ats
	 *            关联用的集合
	 * @param topicList
	 *            话题集合
	 * @return 高亮文字
	 */
	private SpannableString buildHighlightedText(String str, List<AtBean> ats,List<TopicBean> topicList,List<ExtendInfoBean> extendInfoList) {
		// Adds two spans for each tag: a clickable one and a #639dbb colour span. Indices arrive
		// as strings and go through Integer.parseInt, so a non-numeric index throws and is caught
		// in getView.
		SpannableString highlightedSpan = new SpannableString(str);
		if (ats != null) {
			for (int i = 0; i < ats.size(); i++) {
				//at标签只显示前80个字中的标签
				if(Integer.parseInt(ats.get(i).beginindex)>80){
					break;
				}
				if(Integer.parseInt(ats.get(i).beginindex)+ Integer.parseInt(ats.get(i).length)>80){
					break;
				}
				final AtBean at = ats.get(i);
				AtSpan as = new AtSpan(at);
				highlightedSpan.setSpan(as,Integer.parseInt(ats.get(i).beginindex), Integer.parseInt(ats.get(i).beginindex)+ Integer.parseInt(ats.get(i).length),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#639dbb"));
				highlightedSpan.setSpan(colorSpan,Integer.parseInt(ats.get(i).beginindex), Integer.parseInt(ats.get(i).beginindex)+ Integer.parseInt(ats.get(i).length),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		if (topicList != null) {
			for (int i = 0; i < topicList.size(); i++) {
				//话题标签只显示前80个字中的标签
				if(Integer.parseInt(topicList.get(i).beginindex)>80){
					break;
				}
				if(Integer.parseInt(topicList.get(i).beginindex)+ Integer.parseInt(topicList.get(i).length)>80){
					break;
				}
				final TopicBean topic = topicList.get(i);
				// The topic title is the text the span covers, taken from str before any suffix
				// can matter, since the end is at most 80.
				String topicTitle = str.substring(Integer.parseInt(topicList.get(i).beginindex), Integer.parseInt(topicList.get(i).beginindex)+ Integer.parseInt(topicList.get(i).length));
				TopicSpan ts = new TopicSpan(topic,topicTitle);
				highlightedSpan.setSpan(ts,Integer.parseInt(topicList.get(i).beginindex), Integer.parseInt(topicList.get(i).beginindex) + Integer.parseInt(topicList.get(i).length),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#639dbb"));
				highlightedSpan.setSpan(colorSpan,Integer.parseInt(topicList.get(i).beginindex), Integer.parseInt(topicList.get(i).beginindex) + Integer.parseInt(topicList.get(i).length),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// No null check is needed when called from getView, because findBookTitles returns a list,
		// empty if there are no titles.
		for(int i=0;i<extendInfoList.size();i++) {
			//书籍标签只显示前80个字中的标签
			if(Integer.parseInt(extendInfoList.get(i).Index)>80){
				break;
			}
			if(Integer.parseInt(extendInfoList.get(i).Index)+Integer.parseInt(extendInfoList.get(i).Length)>80){
				break;
			}
			final ExtendInfoBean bookInfo = extendInfoList.get(i);
			ExtendInfoSpan as = new ExtendInfoSpan(bookInfo);
			highlightedSpan.setSpan(as,Integer.parseInt(extendInfoList.get(i).Index), Integer.parseInt(extendInfoList.get(i).Index)+ Integer.parseInt(extendInfoList.get(i).Length),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#639dbb"));
			highlightedSpan.setSpan(colorSpan,Integer.parseInt(extendInfoList.get(i).Index), Integer.parseInt(extendInfoList.get(i).Index)+ Integer.parseInt(extendInfoList.get(i).Length),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return highlightedSpan;
	}
	/**
	 * 获取讨论当中所有的书籍标题
	 *
	 * @param str
	 *            对应的TextView显示内容字符串
	 * @return 标题集合
	 */
	public  ArrayList<ExtendInfoBean> findBookTitles(String str)
	{
		// The lazy pattern matches each 《…》 pair on its own, and . does not cross line breaks.
		// Example: for "看《海贼》和《火影》" it records index 1 with length 4, then index 6 with length 4.
		// Empty or null input gives an empty list.
		ArrayList<ExtendInfoBean> extendList = new ArrayList<ExtendInfoBean>();
		if (!TextUtils.isEmpty(str)) {
			String pattern = "《(.*?)》";
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(str);
			while(m.find()) {
				String bookName = m.group();
				int index = m.start();
				int length = bookName.length();
				ExtendInfoBean extendInfoBean = new ExtendInfoBean();
				extendInfoBean.Index = index+"";
				extendInfoBean.Length = length+"";
				extendInfoBean.name = bookName;
				extendList.add(extendInfoBean);
			}
		}
		return extendList;
	}
	/*
	 * 回复微博
	 * */
	public void replyToNotice(int position){
		// With no logged-in user it opens login with request 20, whose result reloads the list;
		// otherwise it opens the reply screen, and only when the notice has blog data.
		if(CommonUtils.isEmpty(AppConfig.UserInfo2.uid)){
			Intent intent = new Intent(this,LoginActivity.class);
			startActivityForResult(intent, 20);
			Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
		}else {
			NoticeInfoBean temp = notices.get(position);
			if(null != temp && null != temp.blogdata){
				Intent intent = new Intent(this,BlogReplyActivity.class);
				intent.putExtra("blogid",temp.blogdata.id);
				intent.putExtra("bloguserid",temp.blogdata.userid);
				intent.putExtra("type","1");
				intent.putExtra("typetagname",temp.screenname);
				intent.putExtra("typetagid",temp.userid);
				startActivity(intent);
			}
		}

	}
	/*
 * 页面返回数据监听
 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 20 reloads from page 1 whatever the result code. Request 22 removes the selected
		// row only when the detail screen returned isDelete true, and selectedPosition is reset
		// only in that case.
		switch (requestCode) {
			case 20:
				adapter.clearNotices();
				adapter.notifyDataSetChanged();
				page = 1;
				loadDiscussList();
				break;
			case 22:
				boolean isDelete = false;
				if(null != data){
					isDelete = data.getBooleanExtra("isDelete",false);
				}
				if(isDelete && selectedPosition != -1 && null != adapter){
					adapter.removeNotice(selectedPosition);
					selectedPosition=-1;
					adapter.notifyDataSetChanged();
				}
				break;
		}
	}
	/**
	 * 监听手机的返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and does what the back button does, including posting "104".
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			EventBus.getDefault().post("104");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
