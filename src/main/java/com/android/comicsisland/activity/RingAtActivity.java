/*
 * Shows a paged list of notices in which the user is mentioned, fetched from the server as JSON,
 * with a popup on the title that switches between two notice types ("3" and "4"). requestData
 * posts the current type and page; onResponse or onError then read the shared refreshMode and
 * pageNo fields to decide whether to replace or append rows, which spinner to close, and whether
 * to roll the page back. The entry points that change refreshMode and pageNo are the header and
 * footer pull listeners, reload and the login result. Each row shows the notice text cut to 80
 * characters, with clickable spans for mentions, topics and 《》 book titles, and a preview of the
 * original blog post. An EventBus string "4" triggers a full reload, and leaving the screen posts
 * "105".
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.view.CircleImageView;
import com.android.comicsisland.widget.PullToRefreshView;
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
 * Handles clicks on the title and back button itself, and receives header and footer pull events
 * from the PullToRefreshView.
 */
@NBSInstrumented
public class RingAtActivity extends BaseActivity implements OnClickListener,
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener{
	/***下拉刷新部分***/
	private PullToRefreshView refreshView;
	/**
	 * Holds the row index whose detail screen was opened with request code 22, so onActivityResult
	 * can remove that row if the detail screen reports a delete; -1 means no pending row.
	 */
	private int clickedPosition = -1;//点击的位置
	/**
	 * Tracks whether footerView is attached to the ListView, so the footer is never added or
	 * removed twice; initViews attaches it once at start.
	 */
	private boolean isAddFooter = false;
	private View footerView;
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions picOptions;
	// 2: 下拉刷新, 3: 上拉加载
	private int refreshMode = 1;
	/**
	 * 1-based page sent to the server. A footer pull increments it before the request, and failure
	 * paths decrement it when it is above 1, so a failed load of page 3 asks for page 3 again next
	 * time.
	 */
	private int pageNo = 1;
	private ListView listView;
	private Button backButton = null;//返回
	private PopupWindow window = null;
	private NoticeAdapter adapter;
	/**
	 * The same list object is handed to NoticeAdapter, so data.clear() here and
	 * adapter.clearItems() act on the same rows, and replyTo reads rows from it by position.
	 */
	private List<NoticeInfoBean> data = new ArrayList<NoticeInfoBean>();
	public DatabaseHelper manager;//数据库
	private TextView title;
	private DisplayImageOptions options;
	private String searchKey = "";
	/**
	 * Filter sent as "type" in each request: "3" goes with the all-messages title, "4" with the
	 * about-me title; only the popup tabs change it.
	 */
	private String type = "3";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring_discuss);
		manager = DatabaseHelper.getInstance(getApplicationContext());
		manager.open();
		// Cover images use picOptions; avatars fall back to the default icon both while loading
		// and on failure.
		picOptions = new ImageOptionsBuilder().build(R.drawable.loading_bookrack, true,ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		avatarOptions=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal).showImageOnFail(R.drawable.log_icon_normal)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Registered before the first request so a "4" event posted during loading is still
		// delivered; onDestroy unregisters.
		EventBus.getDefault().register(this);
		// initViews must run first because it finds listView and attaches the footer before
		// setAdapter, which older Android versions require for footers.
		initViews();
		adapter = new NoticeAdapter(data);
		listView.setAdapter(adapter);
		requestData();
	}

	@Override
	protected void onError(Throwable ex, String error, int statusCode,
			String response) {
		super.onError(ex, error, statusCode, response);
		// Only request code 27, the notice list, needs cleanup here.
		switch (statusCode) {
			case 27:
				// Blocks further footer loads after a failure; a header pull sets finish back to
				// false.
				refreshView.finish = true;
				if (refreshMode == 2) {
					refreshView.onHeaderRefreshComplete();
				} else if (refreshMode == 3) {
					refreshView.onFooterRefreshComplete();
					if (pageNo > 1) {
						// Example: a footer pull raised pageNo from 2 to 3, the request failed, so
						// pageNo returns to 2.
						pageNo--;
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the register call in onCreate so no events reach a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Analytics session tracking, paired with the onPause call.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	//初始化控件
	@SuppressLint("InflateParams")
	public void initViews() {
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.ring_all_message));
		title.setOnClickListener(this);
		backButton =  (Button)findViewById(R.id.back);
		backButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listview);
		// Inflated without a parent; addFooterView with isSelectable false keeps the footer from
		// being clicked as a row.
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss, null);
		listView.addFooterView(footerView, null, false);
		// Hidden until a short or empty page shows that the list has ended.
		footerView.setVisibility(View.GONE);
		isAddFooter = true;

		refreshView =  (PullToRefreshView)findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// Text shown under the pull header as the last update time.
		refreshView.setLastUpdated(new Date().toLocaleString());
	}

	/**
	 * EventBus calls this on the main thread for every posted String; only "4" acts, so other
	 * strings such as "105" are ignored here.
	 */
	public void onEventMainThread(String event) {
		if ("4".equals(event)) {
			reload();
		}
	}

	private void reload() {
		// Rows are cleared before the request so the old filter's items do not stay visible while
		// it runs. refreshMode is reset so the new first page is not treated as a footer load.
		refreshMode = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		pageNo = 1;
		requestData();
	}

	@Override
	public void onClick(View v) {
		// The enter and exit calls bracket the handler for the tracing agent and must stay paired.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch(v.getId()){
			case R.id.title:
				showFilterPopup();
				break;
			case R.id.back:
				finish();
				// Posted after finish, the same as the back key in onKeyDown, so both ways out
				// send the same signal.
				EventBus.getDefault().post("105");
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private void showFilterPopup() {
		// The popup and its listeners are built once and reused; later calls only show it again.
		if (window == null) {
			View popView = View.inflate(RingAtActivity.this,R.layout.pop_ring_discuss_title, null);
			final TextView allTab = (TextView) popView.findViewById(R.id.text1);
			final TextView selfTab = (TextView) popView.findViewById(R.id.text2);
			// The all tab starts highlighted because type can only change through this popup, so
			// it is still "3" when the popup is first built.
			allTab.setTextColor(Color.parseColor("#e1b33a"));
			allTab.setBackgroundResource(R.drawable.bg_search_checked);
			allTab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					NBSEventTraceEngine.onClickEventEnter(view, this);
					// A tap on the tab already selected only dismisses the popup. Example: with
					// type "4", tapping the all tab restores its highlight, sets the title,
					// switches type to "3" and reloads page 1.
					if (type.equals("4")) {
						allTab.setTextColor(Color.parseColor("#e1b33a"));
						allTab.setBackgroundResource(R.drawable.bg_search_checked);
						selfTab.setTextColor(Color.parseColor("#ffffff"));
						selfTab.setBackgroundResource(R.color.transparent);
						title.setText(getString(R.string.ring_all_message));
						type = "3";
						reload();
					}
					window.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});

			selfTab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					NBSEventTraceEngine.onClickEventEnter(view, this);
					// Mirror of the all tab: acts only when switching from "3" to "4".
					if (type.equals("3")) {
						selfTab.setTextColor(Color.parseColor("#e1b33a"));
						selfTab.setBackgroundResource(R.drawable.bg_search_checked);
						allTab.setTextColor(Color.parseColor("#ffffff"));
						allTab.setBackgroundResource(R.color.transparent);
						title.setText(getString(R.string.ring_about_self_message));
						type = "4";
						reload();
					}
					window.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			popView.setFocusable(true);
			popView.setFocusableInTouchMode(true);
			//初始化
			window = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			initPopupWindow(window);
		}
		// These window settings are applied on every show, not only when the popup is first built.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		window.isOutsideTouchable();
		window.update();
		// Drops the popup directly below the title at zero offset.
		window.showAsDropDown(title, 0, 0);
	}

	private void requestData() {
		// The offline branch repeats the onError cleanup, so the spinner is closed and pageNo
		// rolled back without a request.
		if (CommonUtils.isNetworkAvailable(this)) {
			JSONObject object=new JSONObject();
			try {
				object.put("type", type);
				object.put("pageno", pageNo);
				// Page size 20 matches the fewer-than-20 check in onResponse that detects the last
				// page.
				object.put("pagesize", "20");
				// An anonymous user sends an empty userid instead of null.
				object.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The body is sent as a JSON string, so stale form parameters from an earlier request
			// are cleared first.
			requestParams.clear();

			// Request code 27 routes the reply to the case 27 branches of onResponse and onError.
			requestPost(AppConfig.baseUrl + AppConfig.atNoticeListPath,
					NBSJSONObjectInstrumentation.toString(object), true, 27);
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			refreshView.finish = true;
			if (refreshMode == 2) {
				refreshView.onHeaderRefreshComplete();
			} else if (refreshMode == 3) {
				refreshView.onFooterRefreshComplete();
				if (pageNo > 1) {
					pageNo--;
				}
			}
		}
	}

	/**
	 * Closes the spinner matching refreshMode; mode 1, a plain or reload request, has no spinner
	 * to close. It leaves pageNo and refreshView.finish unchanged.
	 */
	private void completePendingRefresh() {
		if (refreshMode == 2) {
			refreshView.onHeaderRefreshComplete();
		} else if (refreshMode == 3) {
			refreshView.onFooterRefreshComplete();
		}
	}

	@Override
	protected void onResponse(String result, int statusCode) {
		super.onResponse(result, statusCode);
		// A null body only closes the spinner; pageNo is not rolled back on this path.
		if (result == null) {
			showMessage("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
			completePendingRefresh();
			return;
		}
		try {
			if ("200".equals(CommonUtils.getJsonValue(result, "code"))) {
				switch (statusCode) {
					case 27: {
						String info = CommonUtils.getJsonValue(result, "info");
						// A body of 2 characters or fewer, such as an empty array "[]", goes to
						// the end-of-list branch below.
						if (!CommonUtils.isEmpty(info) && info.length() > 2) {
							List<NoticeInfoBean> list = JsonUtils.fromJson(info, new TypeToken<ArrayList<NoticeInfoBean>>() {
							}.getType());
							if (list != null && !list.isEmpty()) {
								switch (refreshMode) {
									case 2:
										// A header pull replaces the rows, so they are cleared
										// before the new page is appended; a footer pull keeps
										// them.
										adapter.clearItems();
										refreshView.onHeaderRefreshComplete();
										break;
									case 3:
										refreshView.onFooterRefreshComplete();
										break;
								}
								adapter.appendItems(list);
								adapter.notifyDataSetChanged();
								if (refreshMode == 3) {
									// Example: 20 rows were loaded, and a footer load appends 20
									// more, so the count is 40. The selection goes to 40 - 20 = 20,
									// the first new row.
									listView.setSelection(adapter.getCount() - list.size());
								}
							} else {
								switch (refreshMode) {
									case 2:
										refreshView.onHeaderRefreshComplete();
										break;
									case 3:
										refreshView.onFooterRefreshComplete();
										break;
								}
							}
							// Fewer than 20 rows means the last page. Example: 13 rows shows the
							// footer and sets finish so no more footer loads start; exactly 20
							// removes the footer and allows the next page.
							if (list == null || list.size() == 0 || list.size() < 20) {
								if (!isAddFooter) {
									isAddFooter = true;
									listView.addFooterView(footerView, null, false);
								}
								footerView.setVisibility(View.VISIBLE);
								refreshView.finish = true;
							} else {
								footerView.setVisibility(View.GONE);
								// The footer is detached, not only hidden, while more pages may
								// follow.
								if (isAddFooter) {
									isAddFooter = false;
									listView.removeFooterView(footerView);
								}
								refreshView.finish = false;
							}


						}else{
							// An empty or missing info field is treated as the end of the list.
							if (!isAddFooter) {
								isAddFooter = true;
								listView.addFooterView(footerView, null, false);
							}
							footerView.setVisibility(View.VISIBLE);
							refreshView.finish = true;
							switch (refreshMode) {
								case 2:
									refreshView.onHeaderRefreshComplete();
									break;
								case 3:
									refreshView.onFooterRefreshComplete();
									break;
							}
						}

					}
					break;
				}
			} else {
				// Any code other than "200" is treated as a failed load, so a footer page is
				// rolled back as in onError.
				Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
				completePendingRefresh();
				if (refreshMode == 3 && pageNo > 1) {
					pageNo--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure closes the spinner but keeps pageNo and the rows as they were.
			completePendingRefresh();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// pageNo is raised before the request; every failure path lowers it again for footer
		// loads.
		refreshMode = 3;
		pageNo++;
		requestData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshMode = 2;
		pageNo = 1;
		// Resetting finish re-enables footer loading that an earlier last page or error had
		// blocked.
		refreshView.finish = false;
		requestData();
	}

	/**
	 * Wraps the activity's data list directly: the constructor's assignment shares the list, so
	 * the field initializer's list is discarded. Only appendItems notifies the view; clearItems,
	 * removeItem and addItemFirst leave notifyDataSetChanged to the caller.
	 */
	class NoticeAdapter extends BaseAdapter {
		private List<NoticeInfoBean> items = new ArrayList<NoticeInfoBean>();

		public NoticeAdapter(List<NoticeInfoBean> data) {
			items = data;
		}

		public void appendItems(List<NoticeInfoBean> list) {
			items.addAll(list);
			notifyDataSetChanged();
		}

		public void clearItems() {
			items.clear();
		}

		public void removeItem(int position) {
			items.remove(position);
		}

		public void addItemFirst(NoticeInfoBean item) {
			items.add(0, item);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int index) {
			// Returns null for an index outside the list instead of throwing.
			if (index >= 0 && index < items.size()) {
				return items.get(index);
			}
			return null;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final NoticeInfoBean notice = items.get(position);
			ViewHolder holder;
			// Row views are recycled; the ViewHolder stored as the tag saves repeated findViewById
			// calls, so every field must be reset on each bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(RingAtActivity.this, R.layout.ring_discuss_listview_item, null);
				holder.avatarView = (CircleImageView) convertView.findViewById(R.id.item_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
				holder.timeView = (TextView) convertView.findViewById(R.id.item_time);
				holder.contentView = (TextView) convertView.findViewById(R.id.item_content);
				holder.coverView = (ImageView) convertView.findViewById(R.id.comic_cover);
				holder.repostNameView = (TextView) convertView.findViewById(R.id.repost_name);
				holder.repostContentView = (TextView) convertView.findViewById(R.id.repost_content);
				holder.replyIcon = (ImageView) convertView
						.findViewById(R.id.image_reply);
				holder.verifiedIcon = (ImageView) convertView.findViewById(R.id.item_icon_v);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				holder.nameView.setText(CommonUtils.formatNickname(notice.screenname));
				if (!CommonUtils.isEmpty(notice.createtime)){
					holder.timeView.setText(CommonUtils.formatTime(notice.createtime));
				} else {
					holder.timeView.setText("");
				}
				//加V
				showVipIcon(notice.usertype, holder.verifiedIcon);
				//跳转微博详情页
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						if (notice.blogdata!= null && notice.blogdata.id!= null) {
							clickedPosition = position;
							Intent intent = new Intent(RingAtActivity.this,
									NewWeiboDetailActivity.class);
							intent.putExtra("id", notice.blogdata.id);
							startActivityForResult(intent, 22);
						}
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				// idtype "1" takes its text from the blog post; any other value takes it from the
				// reply, but taps still open the blog post by blogdata.id.
				if (notice.idtype.equals("1")) {
					if (notice.blogdata != null
							&& !CommonUtils.isEmpty(notice.blogdata.content)) {
						// Book title offsets are recomputed from the full text on each bind and
						// stored on the notice for buildSpannableText.
						notice.extendinfo = parseExtendInfo(notice.blogdata.content);
						holder.contentView.setVisibility(View.VISIBLE);
						holder.contentView.setClickable(true);
						// Example: 120 characters of content become the first 80 plus the details
						// marker; spans past character 80 are dropped in buildSpannableText, so
						// none cover the marker.
						if (notice.blogdata.content.length() > 80) {
							String reason = notice.blogdata.content.substring(0,80)+"…【详情】";
							holder.contentView.setText(buildSpannableText(reason, notice.blogdata.ats, notice.blogdata.topics, notice.extendinfo));
						} else {
							holder.contentView.setText(buildSpannableText(notice.blogdata.content, notice.blogdata.ats, notice.blogdata.topics, notice.extendinfo));
						}
						// LinkMovementMethod is needed for the ClickableSpans to receive taps.
						holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
					} else {
						holder.contentView.setVisibility(View.GONE);
					}
					// Taps on the text outside any span open the same blog detail as the row, and
					// record the row for possible removal.
					holder.contentView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							if (notice.blogdata!= null && notice.blogdata.id!= null) {
								clickedPosition = position;
								Intent intent = new Intent(RingAtActivity.this,NewWeiboDetailActivity.class);
								intent.putExtra("id", notice.blogdata.id);
								startActivityForResult(intent, 22);
							}
							NBSEventTraceEngine.onClickEventExit();
						}
					});

				} else {
					if (CommonUtils.isEmpty(notice.replydata.content)) {
						holder.contentView.setVisibility(View.GONE);
					} else {
						notice.extendinfo = parseExtendInfo(notice.replydata.content);
						holder.contentView.setVisibility(View.VISIBLE);
						holder.contentView.setClickable(true);
						if (notice.replydata.content.length() > 80) {
							String reason = notice.replydata.content.substring(0,80)+"…【详情】";
							holder.contentView.setText(buildSpannableText(reason,notice.replydata.ats,
									notice.replydata.topics,notice.extendinfo));
						} else {
							holder.contentView.setText(buildSpannableText(notice.replydata.content, notice.replydata.ats, notice.replydata.topics,notice.extendinfo));
						}
						holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
					}
					holder.contentView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							if (notice.blogdata!= null && notice.blogdata.id!= null) {
								clickedPosition = position;
								Intent intent = new Intent(RingAtActivity.this,NewWeiboDetailActivity.class);
								intent.putExtra("id", notice.blogdata.id);
								startActivityForResult(intent, 22);
							}
							NBSEventTraceEngine.onClickEventExit();
						}
					});
				}
				// The reply icon is hidden for every row.
				holder.replyIcon.setVisibility(View.GONE);
				//头像
				imageLoader.displayImage(notice.profileimageurl, holder.avatarView, avatarOptions,null);
				holder.avatarView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						Intent intent = new Intent(parent.getContext(),
								TalentDetailActivity.class);
						intent.putExtra("userid", notice.userid);
						startActivity(intent);
						NBSEventTraceEngine.onClickEventExit();

					}
				});
				//原微博部分
				if (notice.blogdata != null) {
					holder.repostNameView.setText( "@"+ notice.blogdata.screenname);
					holder.repostContentView.setText(notice.blogdata.content);
					// The cover shows the post's first small picture, or the notice author's
					// avatar when the post has none.
					if (notice.blogdata != null
							&& notice.blogdata.picurls != null
							&& notice.blogdata.picurls.size() > 0) {
						imageLoader.displayImage(
								notice.blogdata.picurls.get(0).smallpictureurl,
								holder.coverView, picOptions,null);
					} else {
						imageLoader.displayImage(notice.profileimageurl,
								holder.coverView, picOptions,null);
					}
				} else {
					// A missing blog post shows fixed not-found strings and a placeholder image.
					holder.repostNameView.setText(getString(R.string.ring_blog_not_found_title));
					holder.repostContentView
							.setText(getString(R.string.ring_blog_not_found_content));
					imageLoader.displayImage("drawable://2130839517",
							holder.coverView, picOptions,null);
				}

			} catch (Exception e) {
				// A bind error is printed and the row returned as far as it was filled, so a
				// recycled view may keep values from its previous row.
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
			public ImageView verifiedIcon;
		}



	}
	// 处理链接spannablestring：
	// 添加链接内容
	@NBSInstrumented
	class AtSpan extends ClickableSpan implements OnClickListener {
		private AtBean at;

		public AtSpan(AtBean b) {
			at = b;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Removes the default link underline and paints a white background; the text color
			// comes from the ForegroundColorSpan applied over the same range.
			ds.setUnderlineText(false);
			ds.bgColor=Color.parseColor("#ffffff");
		}

		@Override
		public void onClick(View widget) {
			NBSEventTraceEngine.onClickEventEnter(widget, this);
			Intent intent = new Intent(RingAtActivity.this,
					TalentDetailActivity.class);
			// Opens the mentioned user's profile by the at entry's userid.
			intent.putExtra("userid", at.userid);
			startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();

		}
	}

	//添加话题内容
	@NBSInstrumented
	class TopicSpan extends ClickableSpan implements OnClickListener {
		private TopicBean topic;
		/**
		 * The topic's text as cut from the content, passed on as the next screen's title.
		 */
		private String title;

		public TopicSpan(TopicBean topic , String title) {
			this.topic = topic;
			this.title = title;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.bgColor=Color.parseColor("#ffffff");
		}

		@Override
		public void onClick(View widget) {
			NBSEventTraceEngine.onClickEventEnter(widget, this);
			Intent intent = new Intent(RingAtActivity.this,CommunityBlogActivity.class);
			// Opens the blog list with type "4" for the tapped topic.
			intent.putExtra("type", "4");
			intent.putExtra("topicid", topic.topicid);
			intent.putExtra("title", title);
			startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();

		}
	}

	//添加书名的点击事件
	@NBSInstrumented
	class BookSpan extends ClickableSpan implements OnClickListener {
		private ExtendInfoBean extendInfo;

		public BookSpan(ExtendInfoBean b) {
			extendInfo = b;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.bgColor=Color.parseColor("#ffffff");

		}

		@Override
		public void onClick(View widget) {
			NBSEventTraceEngine.onClickEventEnter(widget, this);
			Intent intent = new Intent(RingAtActivity.this,DiscussBookSearchActivity.class);
			// The name includes the 《》 brackets, because parseExtendInfo stores the whole match.
			intent.putExtra("bookName", extendInfo.name);
			startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();

		}
	}

	/**
	 * Applies a clickable span and a colored span to each mention, topic and book title. Offsets
	 * are decimal strings and must lie within content; a bad value throws, and getView's catch
	 * leaves the row as far as it got. extendsInfoList must not be null, while the other two lists
	 * may be.
	 */
	private SpannableString buildSpannableText(String content,
											   List<AtBean> atTempList, List<TopicBean> topicTempList,
											   List<ExtendInfoBean> extendsInfoList) {
		SpannableString spannableString = new SpannableString(content);
		if (atTempList != null) {
			for (int i = 0; i < atTempList.size(); i++) {
				// The loop breaks instead of skipping, so once one entry starts or ends after
				// character 80 no later entry gets a span. Example: beginindex 70 and length 8
				// ends at 78 and is kept; length 12 ends at 82 and stops the loop.
				if (Integer.parseInt(atTempList.get(i).beginindex) > 80) {
					break;
				}
				if (Integer.parseInt(atTempList.get(i).beginindex)
						+ Integer.parseInt(atTempList.get(i).length) > 80) {
					break;
				}
				AtSpan atSpan = new AtSpan(atTempList.get(i));
				spannableString.setSpan(
						atSpan,
						Integer.parseInt(atTempList.get(i).beginindex),
						Integer.parseInt(atTempList.get(i).beginindex)
								+ Integer.parseInt(atTempList.get(i).length),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				int noticeColor = Color.parseColor("#639dbb");
				ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(
						noticeColor);
				spannableString.setSpan(
						foreColorSpan,
						Integer.parseInt(atTempList.get(i).beginindex),
						Integer.parseInt(atTempList.get(i).beginindex)
								+ Integer.parseInt(atTempList.get(i).length),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		if (topicTempList != null) {
			for (int i = 0; i < topicTempList.size(); i++) {
				if (Integer.parseInt(topicTempList.get(i).beginindex) > 80) {
					break;
				}
				if (Integer.parseInt(topicTempList.get(i).beginindex)
						+ Integer.parseInt(topicTempList.get(i).length) > 80) {
					break;
				}
				// The span keeps the topic's own text from content to use as the next screen's
				// title.
				TopicSpan topicSpan = new TopicSpan(topicTempList.get(i) ,
						content.substring(Integer.parseInt(topicTempList.get(i).beginindex), Integer.parseInt(topicTempList.get(i).beginindex)+Integer.parseInt(topicTempList.get(i).length)));
				spannableString.setSpan(
						topicSpan,
						Integer.parseInt(topicTempList.get(i).beginindex),
						Integer.parseInt(topicTempList.get(i).beginindex)
								+ Integer.parseInt(topicTempList.get(i).length),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				int hotcolor = Color.parseColor("#639dbb");
				ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(
						hotcolor);
				spannableString
						.setSpan(foreColorSpan,
								Integer.parseInt(topicTempList.get(i).beginindex),
								Integer.parseInt(topicTempList.get(i).beginindex)
										+ Integer.parseInt(topicTempList.get(i).length),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		for (int i = 0; i < extendsInfoList.size(); i++) {
			// Same 80-character limit and break rule as the mention and topic loops.
			if (Integer.parseInt(extendsInfoList.get(i).Index) > 80) {
				break;
			}
			if (Integer.parseInt(extendsInfoList.get(i).Index)
					+ Integer.parseInt(extendsInfoList.get(i).Length) > 80) {
				break;
			}
			BookSpan bookSpan = new BookSpan(extendsInfoList.get(i));
			spannableString.setSpan(
					bookSpan,
					Integer.parseInt(extendsInfoList.get(i).Index),
					Integer.parseInt(extendsInfoList.get(i).Index)
							+ Integer.parseInt(extendsInfoList.get(i).Length),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			int hotcolor = Color.parseColor("#639dbb");
			ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(
					hotcolor);
			spannableString.setSpan(foreColorSpan,
					Integer.parseInt(extendsInfoList.get(i).Index),
					Integer.parseInt(extendsInfoList.get(i).Index)
							+ Integer.parseInt(extendsInfoList.get(i).Length),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/**
	 * Returns a new list, empty for null or empty text, never null.
	 */
	public ArrayList<ExtendInfoBean> parseExtendInfo(String text) {
		ArrayList<ExtendInfoBean> extendsInfoList = new ArrayList<ExtendInfoBean>();
		if (!TextUtils.isEmpty(text)) {
			// The non-greedy group makes "《A》和《B》" yield two entries instead of one match spanning
			// both. Example: for "看《海贼》" the entry gets Index 1 and Length 4, brackets included.
			Pattern p = Pattern.compile("《(.*?)》");
			Matcher m = p.matcher(text);
			String name = "";
			while (m.find()) {
				name = m.group();
				// The index is the match's own start, so a title that appears twice gets each
				// occurrence's position. Offsets refer to the full content, which shares its first
				// 80 characters with the truncated text, so they also fit the truncated string.
				int index = m.start();
				int length = name.length();
				ExtendInfoBean extendInfo = new ExtendInfoBean();
				extendInfo.Index = index+"";
				extendInfo.Length = length+"";
				extendInfo.name = name;
				extendsInfoList.add(extendInfo);
			}
		}
		return extendsInfoList;
	}

	public void replyTo(final int position) {
		// An anonymous user is sent to login with request code 20, whose result reloads the list
		// in onActivityResult.
		if (CommonUtils.isEmpty(AppConfig.userInfo.uid)) {
			Intent intent4 = new Intent(this, LoginActivity.class);
			startActivityForResult(intent4, 20);
			Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, BlogReplyActivity.class);
			// Reads the row from data by position, so position must be in range and that row's
			// blogdata must not be null.
			intent.putExtra("blogid", data.get(position).id);
			intent.putExtra("bloguserid", data.get(position).blogdata.userid);
			intent.putExtra("type", "1");
			intent.putExtra("typetagname", data.get(position).screenname);
			intent.putExtra("typetagid", data.get(position).userid);
			startActivity(intent);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 20 reloads page 1 whatever the login result was.
		if (requestCode == 20) {// 登录
			adapter.clearItems();
			adapter.notifyDataSetChanged();
			pageNo = 1;
			requestData();
		} else if (requestCode == 22
				&& (data != null ? data.getBooleanExtra("isDelete", false): false)) {
			if (clickedPosition != -1 && adapter != null) {
				adapter.removeItem(clickedPosition);
				clickedPosition = -1;
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
			// Back is handled here and returns true, so the default back behavior does not also
			// run; the "105" post matches the back button.
			case KeyEvent.KEYCODE_BACK:
				finish();
				EventBus.getDefault().post("105");
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

}
