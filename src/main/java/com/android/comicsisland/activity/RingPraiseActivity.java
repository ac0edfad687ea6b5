/*
 * Shows a paged list of praise notices on the user's posts and replies, with pull-down refresh and
 * pull-up paging. loadNotices posts request type 27 with the current page number. handleResponse
 * parses the reply and, depending on refreshMode, either replaces or extends the notices list,
 * then updates the end-of-list footer and the refresh view's finish flag. The activity and
 * NoticeAdapter share one notices list, so clearing or appending through the adapter also changes
 * what openReply reads by position. Results from the login and detail screens, and an EventBus "4"
 * event, reload or trim the list.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class RingPraiseActivity extends BaseActivity  implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{
	private NoticeAdapter adapter;
	private ListView listView;

	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions coverOptions;
	private DisplayImageOptions defaultImageOptions;

	private View footerView;
	private boolean footerAdded = false;
	private PullToRefreshView refreshView;
	/**
	 * Row index of the last notice opened in the detail screen; -1 means none. onActivityResult
	 * reads it for request 22 to remove that row.
	 */
	private int clickedPosition = -1;
	/**
	 * 1 is the first load, 2 a header pull-refresh and 3 a footer load-more; it decides which
	 * refresh-complete callback runs and whether results replace or extend the list.
	 */
	private int refreshMode = 1;
	private int pageNo = 1;
	private TextView titleView;
	private Button backButton = null;

	public DatabaseHelper dataManager;
	/**
	 * The same list object is handed to NoticeAdapter, so the adapter's items and this field
	 * always refer to the same notices.
	 */
	private List<NoticeInfoBean> notices = new ArrayList<NoticeInfoBean>();
	private String type = "5";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring_discuss);

		dataManager = DatabaseHelper.getInstance(getApplicationContext());
		dataManager.open();
		coverOptions = new ImageOptionsBuilder().build(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		avatarOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.log_icon_normal)
		.showImageOnFail(R.drawable.log_icon_normal)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).build();		
		// Registration must come before any "4" event is posted so that onEventMainThread receives
		// it; onDestroy unregisters.
		EventBus.getDefault().register(this);
		initViews();
		adapter = new NoticeAdapter(notices);
		listView.setAdapter(adapter);
		loadNotices();
	}
	
	/**
	 * For the notice request (27), a failed call ends whichever pull gesture is active, and sets
	 * finish so no further footer paging starts. The first load (mode 1) has no gesture to end.
	 */
	@Override
	protected void onRequestError(Throwable error, String url, int reqType, String body) {
		super.onRequestError(error, url, reqType, body);
		if (reqType == 27) {
			refreshView.finish = true;
			if(refreshMode == 2){
				refreshView.onHeaderRefreshComplete();
			}else if(refreshMode == 3){
				refreshView.onFooterRefreshComplete();
			}
		} 
	}
	
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The footer is attached at once but hidden, and footerAdded records that. handleResponse
	 * later adds or removes it as the page size shows whether more notices exist.
	 */
	@SuppressLint("InflateParams") public void initViews() {
		titleView = (TextView)findViewById(R.id.title);
		titleView.setText(getString(R.string.ring_title_praise));
		titleView.setCompoundDrawables(null,null,null,null);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss, null);
		listView.addFooterView(footerView,null,false);
		footerView.setVisibility(View.GONE);
		footerAdded = true;
		
        refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setLastUpdated(new Date().toLocaleString());
	}
			
	/**
	 * Asks for the next page. pageNo is raised before the request, so after pages 1 and 2 a
	 * pull-up requests page 3.
	 */
	@Override public void onFooterRefresh(PullToRefreshView view) {	
		refreshMode = 3;
		pageNo = pageNo + 1;
		loadNotices();	
	}

	/**
	 * Resets to the first page and clears finish so that footer paging works again after the list
	 * is rebuilt.
	 */
	@Override public void onHeaderRefresh(PullToRefreshView view) {
		refreshMode = 2;
		pageNo = 1;
		refreshView.finish = false;
		loadNotices();	
	}
	
	/**
	 * Any other string event is ignored; only "4" empties the list and reloads page 1.
	 */
	public void onEventMainThread(String event) {
		if("4".equals(event)){
			refreshList();
		}
	}
	
	/**
	 * The list is cleared and the adapter notified before the request, so the old rows disappear
	 * at once rather than after the reply arrives.
	 */
	private void refreshList(){
		notices.clear();
		adapter.notifyDataSetChanged();
		pageNo = 1;
		loadNotices();
	}

	/**
	 * Leaving by the back button posts "106" on the EventBus, the same as the hardware back key in
	 * onKeyDown.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			EventBus.getDefault().post("106");
			break;
		}
	}

	/**
	 * 分页请求通知列表
	 */
	private void loadNotices() {
		// Builds the JSON body (type, page, page size 20, user id or an empty string when not
		// logged in) and posts it as request type 27. Without a network it shows a toast and ends
		// the active pull gesture instead.
		if (CommonUtils.isNetworkAvailable(this)) {
			JSONObject jsonObject = new JSONObject();													
			try {
				jsonObject.put("type",type);
				jsonObject.put("pageno",pageNo);
				jsonObject.put("pagesize", "20");
				jsonObject.put("userid", AppConfig.UserInfo2.uid==null ? "" : AppConfig.UserInfo2.uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// requestParams is emptied so that no parameters from an earlier request go along with
			// this one.
			requestParams.clear();
			postRequest(AppConfig.BASE_URL+AppConfig.RING_NOTICE_URL,jsonObject.toString(),true, 27);
		}else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			refreshView.finish = true;
			if(refreshMode == 2){
				refreshView.onHeaderRefreshComplete();
			}else if(refreshMode == 3){
				refreshView.onFooterRefreshComplete();
			}
		}
	}

	/**
	 * A null body shows a server-error toast. Any code other than "200" shows the network-error
	 * toast and ends the gesture. Exceptions raised while parsing are printed and swallowed.
	 */
	@Override protected void handleResponse(String json, int reqType) {
		super.handleResponse(json, reqType);
		if (json == null) {
			showToast("亲！服务器出问题了，请稍后再试！",Toast.LENGTH_SHORT);
		} else {
			try {
				String status = CommonUtils.getJsonValue(json, "code");
				if ("200".equals(status)) {
					if (reqType == 27) {
						String info = CommonUtils.getJsonValue(json, "info");
						// An info string of two characters or fewer, such as "[]", counts as no
						// data and goes to the else branch that marks the list finished.
						if (!CommonUtils.isEmpty(info) && info.length()>2) {
							Type listType = new TypeToken<ArrayList<NoticeInfoBean>>(){}.getType();
							List<NoticeInfoBean> res = JsonUtils.fromJson(info, listType);
							if (res != null && !res.isEmpty()) {
								// On a header refresh the old rows are cleared only once new rows
								// exist, so a refresh that returns nothing leaves the current list
								// on screen.
								if(refreshMode == 2){
									adapter.clearNotices();	
									refreshView.onHeaderRefreshComplete();
								}else if(refreshMode == 3){
									refreshView.onFooterRefreshComplete();
								}
								adapter.appendNotices(res);
								adapter.notifyDataSetChanged();
								if(refreshMode == 3){
									// This keeps the view near where the new page begins. For
									// example, with 20 rows already loaded and 20 more appended,
									// getCount() is 40 and the selection becomes 40 - 20 = 20.
									listView.setSelection(adapter.getCount() - res.size());
								}
							}else{
								if(refreshMode == 2){
									refreshView.onHeaderRefreshComplete();
								}else if(refreshMode == 3){
									refreshView.onFooterRefreshComplete();
								}
							}

							// A page smaller than the requested 20 means the server has no more.
							// For example, 13 results show the footer and set finish to stop
							// further load-more; exactly 20 hide and detach the footer and allow
							// another pull.
							if(res == null || res.size() == 0 || res.size()<20){
								if(!footerAdded){
									footerAdded = true;
									listView.addFooterView(footerView,null,false);
								}
								footerView.setVisibility(View.VISIBLE);
								refreshView.finish = true;
							}else{
								footerView.setVisibility(View.GONE);
								if(footerAdded){
									footerAdded = false;
									listView.removeFooterView(footerView);
								}
								refreshView.finish = false;
							}
						}else {
							// A missing or empty info array is treated the same as a short last
							// page: footer shown, paging stopped and the gesture ended.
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
				}else{
					Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
					// Mode 1 has no gesture, so only modes 2 and 3 are completed here.
					if(refreshMode == 2){
						refreshView.onHeaderRefreshComplete();
					}else if(refreshMode == 3){
						refreshView.onFooterRefreshComplete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 适配器
	 */
	class NoticeAdapter extends BaseAdapter {
		/**
		 * The constructor replaces this initial list with the caller's list, so the adapter works
		 * on the activity's notices directly.
		 */
		private List<NoticeInfoBean> items = new ArrayList<NoticeInfoBean>();

		public NoticeAdapter(List<NoticeInfoBean> objects) {
			items = objects;
		}
		/**
		 * notifyDataSetChanged is already called here, so the extra call after appendNotices in
		 * handleResponse only repeats the refresh.
		 */
		public void appendNotices(List<NoticeInfoBean> res) {
			items.addAll(res);
			notifyDataSetChanged();
		}

		/**
		 * Callers must call notifyDataSetChanged themselves after clearing, removing or inserting.
		 */
		public void clearNotices() {
			items.clear();
		}

		public void removeNotice(int index) {
			items.remove(index);
		}
		
		public void addNoticeToTop(NoticeInfoBean info) {
			items.add(0, info);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Out-of-range indexes return null rather than throwing, unlike getView, which indexes
		 * items directly.
		 */
		@Override
		public Object getItem(int index) {
			if (index < 0 || index >= items.size())
				return null;

			return items.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		/**
		 * Binds one notice to a recycled or new row. Views are looked up once and cached in a
		 * ViewHolder stored as the row's tag. Click listeners are set again on every bind, so each
		 * one captures the current notice and position. Any exception while binding is printed,
		 * and the row is returned with whatever was already set.
		 */
		@Override public View getView(final int position, View convertView, final ViewGroup parent) {
			final NoticeInfoBean notice = items.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(RingPraiseActivity.this, R.layout.ring_discuss_listview_item, null);
				holder.avatarView = (CircleImageView) convertView.findViewById(R.id.item_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
				holder.timeView = (TextView) convertView.findViewById(R.id.item_time);
				holder.contentView = (TextView) convertView.findViewById(R.id.item_content);
				holder.coverView = (ImageView) convertView.findViewById(R.id.comic_cover);
				holder.repostNameView = (TextView) convertView.findViewById(R.id.repost_name);
				holder.repostContentView = (TextView) convertView.findViewById(R.id.repost_content);
				holder.replyIcon = (ImageView)convertView.findViewById(R.id.image_reply);
				holder.weiboLayout = (RelativeLayout)convertView.findViewById(R.id.weibo_layout);
				holder.weiboContentView = (TextView) convertView.findViewById(R.id.weibo_content);
				holder.verifiedIcon = (ImageView) convertView.findViewById(R.id.item_icon_v);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try{
				//名字
				holder.nameView.setText(CommonUtils.formatUserName(notice.screenname));
				//时间差显示
				if(!CommonUtils.isEmpty(notice.createtime)){
					holder.timeView.setText(CommonUtils.formatTimeAgo(notice.createtime));
				}
				showUserTypeIcon(notice.usertype,holder.verifiedIcon);
				//整个item
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(notice.blogdata != null && notice.blogdata.id != null){					
							clickedPosition = position;
							Intent intent = new Intent(RingPraiseActivity.this, NewWeiboDetailActivity.class);
							intent.putExtra("id", notice.blogdata.id);
							startActivityForResult(intent, 22);
						}
					}
				});

				// An idtype of "1" means the praise was on a blog post; any other value is treated
				// as praise on a reply.
				holder.contentView.setText(notice.idtype.equals("1") ? getString(R.string.ring_praise_your_blog) : getString(R.string.ring_praise_your_reply));
				//回复按钮
				holder.replyIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openReply(position);
					}
				});
				//头像
				imageLoader.displayImage(notice.profileimageurl, holder.avatarView, avatarOptions,null);
				holder.avatarView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(parent.getContext(),TalentDetailActivity.class);
						intent.putExtra("userid", notice.userid);
						startActivity(intent);
					}
				});
				//喜欢了评论之后才有weiboContentView
				if(notice.idtype.equals("1")){
					holder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
					holder.weiboContentView.setVisibility(View.GONE);
				}else{
					holder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
					holder.weiboContentView.setVisibility(View.VISIBLE);
					holder.weiboContentView.setText(notice.replydata.content);
				}
				//原博文
				if(notice.blogdata != null){
					holder.replyIcon.setVisibility(View.VISIBLE);
					holder.repostNameView.setText("@"+notice.blogdata.screenname);
					holder.repostContentView.setText(notice.blogdata.content);
					if(notice.blogdata != null && notice.blogdata.picurls != null && notice.blogdata.picurls.size()>0){
						//图片
						imageLoader.displayImage(notice.blogdata.picurls.get(0).smallpictureurl, holder.coverView, coverOptions,null);
					}else{
						imageLoader.displayImage(notice.profileimageurl, holder.coverView, coverOptions,null);
					}
				}else{
					holder.replyIcon.setVisibility(View.GONE);
					holder.repostNameView.setText(getString(R.string.ring_blog_not_found_title));
					holder.repostContentView.setText(getString(R.string.ring_blog_not_found_content));
					imageLoader.displayImage("drawable://2130839517", holder.coverView, coverOptions,null);
				}	
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			public CircleImageView avatarView;

			public TextView nameView;
			public TextView timeView;
			public TextView contentView;
			public ImageView coverView;

			public TextView repostNameView;
			public TextView repostContentView;
			public ImageView replyIcon;
			public RelativeLayout weiboLayout;
			public TextView weiboContentView;
			public ImageView verifiedIcon;
		}
	}

	@NBSInstrumented
	class TopicSpan extends ClickableSpan implements View.OnClickListener{
		private TopicBean topic;
		private String topicName;
		public TopicSpan(TopicBean topic,String name){
			this.topic = topic;
			this.topicName = name;
		}

		public void updateDrawState(android.text.TextPaint ds){
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.bgColor = Color.parseColor("#ffffff");
		}
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(RingPraiseActivity.this,CommunityBlogActivity.class);
			intent.putExtra("type", "4");
			intent.putExtra("topicid", topic.topicid);
			intent.putExtra("title", topicName);
			startActivity(intent);
		}

	}

	@NBSInstrumented
	class AtSpan extends ClickableSpan implements View.OnClickListener {
		private AtBean at;

		public AtSpan(AtBean at){
			this.at = at;
		}

		public void updateDrawState(android.text.TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.bgColor = Color.parseColor("#ffffff");
		};

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(RingPraiseActivity.this,TalentDetailActivity.class);
			intent.putExtra("userid", at.userid);
			startActivity(intent);
		}
	}

	@NBSInstrumented
	class BookSpan extends ClickableSpan implements View.OnClickListener {
		private ExtendInfoBean bookInfo;

		public BookSpan(ExtendInfoBean book) {
			bookInfo = book;
		}

		public void updateDrawState(android.text.TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.bgColor = Color.parseColor("#ffffff");
		};

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(RingPraiseActivity.this,DiscussBookSearchActivity.class);
			intent.putExtra("bookName", bookInfo.name);
			startActivity(intent);
		}
	}

	/**
	 * Overlays a clickable span and a blue foreground span on each mention, topic and book range
	 * whose whole range lies in the first 80 characters. Offsets arrive as strings and are parsed
	 * with Integer.parseInt on each use. Each loop stops at the first range that starts after 80
	 * or ends past it. For example, a range with begin 78 and length 5 ends at 83 and stops the
	 * loop, so later ranges in that list get no spans.
	 */
	private SpannableString buildSpannableText(String content,List<AtBean> atItems, List<TopicBean> topicItems, List<ExtendInfoBean> closeBookItems) {
		SpannableString spannableString = new SpannableString(content);
		ClickableSpan clickspan = null;
		//@
		if (atItems != null) {
			for (int i=0; i<atItems.size()&&Integer.parseInt(atItems.get(i).beginindex)<=80; i++) {
				if ((Integer.parseInt(atItems.get(i).beginindex)+Integer.parseInt(atItems.get(i).length))>80) {
					break;
				}
				clickspan = new AtSpan(atItems.get(i));
				spannableString.setSpan(clickspan, Integer.parseInt(atItems.get(i).beginindex), Integer.parseInt(atItems.get(i).beginindex)
						+ Integer.parseInt(atItems.get(i).length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				int forecolor = Color.parseColor("#639dbb");  
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(forecolor);  
				spannableString.setSpan(foregroundColorSpan, Integer.parseInt(atItems.get(i).beginindex),Integer.parseInt(atItems.get(i).beginindex)+Integer.parseInt(atItems.get(i).length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		//#
		if (topicItems != null) {
			for (int i=0; i<topicItems.size()&&Integer.parseInt(topicItems.get(i).beginindex)<=80; i++) {
				if (Integer.parseInt(topicItems.get(i).beginindex)+Integer.parseInt(topicItems.get(i).length)>80) {
					break;
				}
				// The topic's display name is cut from the content using the same begin and length
				// as the span, so it matches the text that was made clickable.
				String name = content.substring(Integer.parseInt(topicItems.get(i).beginindex), Integer.parseInt(topicItems.get(i).beginindex)+Integer.parseInt(topicItems.get(i).length));
				clickspan = new TopicSpan(topicItems.get(i),name);
				spannableString.setSpan(clickspan, Integer.parseInt(topicItems.get(i).beginindex), Integer.parseInt(topicItems.get(i).beginindex)
						+ Integer.parseInt(topicItems.get(i).length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				int forecolor = Color.parseColor("#639dbb");  
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(forecolor);  
				spannableString.setSpan(foregroundColorSpan, Integer.parseInt(topicItems.get(i).beginindex),Integer.parseInt(topicItems.get(i).beginindex)+Integer.parseInt(topicItems.get(i).length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		//《》
		for (int i=0; i<closeBookItems.size()&&Integer.parseInt(closeBookItems.get(i).Index)<=80; i++) {
			if (Integer.parseInt(closeBookItems.get(i).Index)+Integer.parseInt(closeBookItems.get(i).Length)>80) {
				break;
			}
			clickspan = new BookSpan(closeBookItems.get(i));
			spannableString.setSpan(clickspan, Integer.parseInt(closeBookItems.get(i).Index), Integer.parseInt(closeBookItems.get(i).Index)
					+ Integer.parseInt(closeBookItems.get(i).Length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			int forecolor = Color.parseColor("#639dbb");  
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(forecolor);  
			spannableString.setSpan(foregroundColorSpan, Integer.parseInt(closeBookItems.get(i).Index),Integer.parseInt(closeBookItems.get(i).Index)+Integer.parseInt(closeBookItems.get(i).Length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/**
	 * Returns an empty list for null or empty content. Index and Length are stored as strings so
	 * that they can be read the same way as the offsets used in buildSpannableText.
	 */
	public ArrayList<ExtendInfoBean> parseBookTitles(String content) {
		ArrayList<ExtendInfoBean> enterpriseItems =  new ArrayList<ExtendInfoBean>();	
		if (!TextUtils.isEmpty(content)) {
			String mPattern = "《(.*?)》";
			Matcher m = Pattern.compile(mPattern).matcher(content);
			// The non-greedy pattern matches each 《...》 separately, and the stored name keeps both
			// brackets. For example, 《AB》 gives Length 4. Index is the match's own start, so a
			// title that appears twice gets the offset of each occurrence.
			while (m.find()) {
				String name = m.group();
				int index = m.start();
				int length = name.length();
				ExtendInfoBean book = new ExtendInfoBean();
				book.Index = index+"";
				book.Length = length+"";
				book.name = name;
				enterpriseItems.add(book);
			}
		}
		return enterpriseItems;
	}

	/**
	 * 回复
	 * @param position
	 */
	public void openReply(int position) {
		if (CommonUtils.isEmpty(AppConfig.UserInfo2.uid)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 20);
			Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
		}else {
			if (notices.get(position).blogdata == null) return;
			Intent intent = new Intent(this, BlogReplyActivity.class);
			intent.putExtra("blogid",notices.get(position).blogdata.id);
			intent.putExtra("bloguserid", notices.get(position).blogdata.userid);
			intent.putExtra("type", "1");
			intent.putExtra("typetagname", notices.get(position).screenname);
			intent.putExtra("typetagid", notices.get(position).userid);
			startActivity(intent);
		}	
	}
	
	/**
	 * Request 20 (login) clears the list and reloads page 1 so that the notices belong to the new
	 * user. Request 22 removes the opened row only when the detail screen reports isDelete, then
	 * resets clickedPosition so that a later result cannot remove a row twice.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 20) {
			adapter.clearNotices();	
			adapter.notifyDataSetChanged();
			pageNo = 1;
			loadNotices();	
		} else if (requestCode == 22){
			boolean isDelete = false;
			if(intent != null){
				isDelete = intent.getBooleanExtra("isDelete", false);
			}
			if (isDelete && clickedPosition != -1 && adapter != null) {
				adapter.removeNotice(clickedPosition);
				clickedPosition = -1;
				adapter.notifyDataSetChanged();			
			}
		}
	}
	
	/**
	 * The back key is consumed here; it finishes the activity and posts "106" instead of passing
	 * to the default handling.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			EventBus.getDefault().post("106");
			return true;
		} 
        return super.onKeyDown(keyCode, event);
    } 

}
