/*
 * Shows a pull-to-refresh list of community posts, fetched 20 at a time from the server by type
 * and, when present, by topic id. loadBlogList sends request 27, and onRequestSuccess parses the
 * reply. Depending on refreshMode, it replaces or appends rows in blogList, then updates the
 * footer and the page counter. BlogAdapter draws each post with one of three bodies: a picture
 * grid through PicGridAdapter, a book card, or a missing-forward notice. Praise, follow and
 * counter changes edit blogList at once and then call the server. clickedPosition links row taps
 * to later EventBus events and activity results.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.common.AppManager;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.FollowUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.view.CircleImageView;
import com.android.comicsisland.widget.PullToRefreshView;
import com.android.comicsisland.widget.PullToRefreshView.OnFooterRefreshListener;
import com.android.comicsisland.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.google.gson.reflect.TypeToken;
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
 * Acts as its own click, header-refresh and footer-refresh listener, so the back and upload
 * buttons and both pull directions all call back here; refreshMode and pageNo together decide how
 * each list response is applied.
 */
public class CommunityBlogActivity_old extends BaseActivity implements OnClickListener,
		OnFooterRefreshListener, OnHeaderRefreshListener {
	private TextView titleView;
	private PullToRefreshView refreshView;
	private ListView listView;
	private BlogAdapter adapter;
	private View footerView;
	private DisplayImageOptions avatarOptions,picOptions,defaultOptions;
	private ImageView uploadButton;
	/**
	 * Index in blogList of the row last opened for detail, reply or repost; events "101"/"102" and
	 * a delete result from request code 22 act on this row, and -1 means no row is pending.
	 */
	private int clickedPosition = -1;
	private RelativeLayout draftNoticeLayout;
	/**
	 * Tracks whether footerView is attached to listView so it is never added or removed twice;
	 * initViews attaches it and sets this to true.
	 */
	private boolean footerAdded = false;
	private int refreshMode = 1; // 刷新模式 1:首次刷新 2:顶部刷新 3:底部刷新
	/**
	 * One-based page sent as "pageno"; a footer pull raises it before the request, and failure
	 * paths lower it back.
	 */
	private int pageNo = 1;
	private Button backButton = null;
	/**
	 * The same list object is handed to BlogAdapter, so rows edited here by position are what the
	 * adapter draws.
	 */
	private List<BlogListBean> blogList = new ArrayList<BlogListBean>();
	public DatabaseHelper databaseHelper;
	private String placeholderText = "";
	/**
	 * blogType is sent as the request's "type", topicId filters the list only when non-empty, and
	 * title fills the header text.
	 */
	private String blogType = "", topicId = "", title = "";
	/**
	 * Set to 1 by each online loadBlogList call; list responses (index 27) are only processed
	 * while it is 1.
	 */
	private int loadingState;
	/**
	 * True only when the activity was opened from a push message with non-empty content; it makes
	 * leaving rebuild the tab screen.
	 */
	private Boolean fromPush = false;
	/**
	 * 防止快速重复点击
	 */
	private long lastClickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_blog);
		// The shared helper is opened here, before any view is built.
		databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		databaseHelper.open();
		picOptions = new ImageOptionsBuilder().build(R.drawable.loading_bookrack, true,
				ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.log_icon_normal)
				.showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Registration lets onEventMainThread receive String events; onDestroy removes it.
		EventBus.getDefault().register(this);
		// A push message carries JSON content from which topicid and title are read; without one,
		// both come straight from intent extras.
		MiPushMessage miPushMessage = (MiPushMessage) getIntent()
				.getSerializableExtra("key_message");
		if (miPushMessage != null) {
			String content = miPushMessage.getContent();
			if (!TextUtils.isEmpty(content)) {
				try {
					// Set before parsing, so even if reading the JSON throws, back still routes to
					// the tab screen.
					fromPush = true;
					topicId = JsonUtils.getValue(content, "topicid");
					title = JsonUtils.getValue(content, "title");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			topicId = getIntent().getStringExtra("topicid");
			title = getIntent().getStringExtra("title");
		}
		// A missing "type" extra falls back to "4".
		blogType = null == getIntent().getStringExtra("type") ? "4" : getIntent()
				.getStringExtra("type");
		// initViews must follow reading title because it sets the header text, and must precede
		// setAdapter because it finds listView and adds its footer.
		initViews();
		adapter = new BlogAdapter(blogList);
		listView.setAdapter(adapter);
		// The first load runs with refreshMode 1, so its success neither clears rows nor ends a
		// header or footer animation.
		loadBlogList();
	}

	@Override
	protected void onRequestFailure(Throwable error, String content, int index, String detail) {
		super.onRequestFailure(error, content, index, detail);
		// Only a failed list request (index 27) is handled here: the pull view is marked finished
		// and the refresh state is rolled back.
		if (loadingState == 1 && index == 27) {
			refreshView.finish = true;
			completeFailedRefresh();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the bus no longer delivers to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// onResume and onPause report the page session to Umeng analytics in matching pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@SuppressLint("InflateParams")
	public void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
		draftNoticeLayout = (RelativeLayout) findViewById(R.id.draft_notice_layout);
		// Opens the discussion home screen with flag 1 and posts "11"; this activity receives that
		// event and hides the notice.
		draftNoticeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommunityBlogActivity_old.this,
						NewMyDiscussHomeActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
				EventBus.getDefault().post("11");
			}
		});
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		uploadButton = (ImageView) findViewById(R.id.btnUpload);
		uploadButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		// The footer is inflated without a parent and added as a non-selectable view, hidden until
		// a page comes back short.
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss, null);
		listView.addFooterView(footerView, null, false);
		footerView.setVisibility(View.GONE);
		footerAdded = true;
		refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// The last-updated label starts at the current time in the default locale format.
		refreshView.setLastUpdated((new Date()).toLocaleString());
	}

	/**
	 * EventBus calls this on the main thread for each posted String: "4" reloads, "10" and "11"
	 * show and hide the draft notice, "101" and "102" bump counters.
	 */
	public void onEventMainThread(String type) {
		if ("4".equals(type)) {
			reload();
		}

		if ("10".equals(type)) {
			draftNoticeLayout.setVisibility(View.VISIBLE);
		}

		if ("11".equals(type)) {
			draftNoticeLayout.setVisibility(View.GONE);
		}

		// 转发
		if ("101".equals(type)) {
			// Adds one to the forward count of the row recorded in clickedPosition, so "7" becomes
			// "8"; the repost tap must have set clickedPosition first.
			blogList.get(clickedPosition).forwardcount = ""
					+ (Integer.valueOf(blogList.get(clickedPosition).forwardcount) + 1);
			adapter.notifyDataSetChanged();
		}

		// 回复、评论
		if ("102".equals(type)) {
			// Same as above for the reply count, recorded by the discuss, detail or grid taps.
			blogList.get(clickedPosition).replycount = ""
					+ (Integer.valueOf(blogList.get(clickedPosition).replycount) + 1);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Empties the shared list and redraws before fetching page 1; refreshMode is left unchanged,
	 * so the response appends as on first load.
	 */
	private void reload() {
		blogList.clear();
		adapter.notifyDataSetChanged();
		pageNo = 1;
		loadBlogList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// When opened from a push, every activity is finished and the tab screen is started
			// with flag "hot" before this one finishes.
			if(fromPush){
				Intent intent = new Intent(this,
						TabSelectActivity.class);
				intent.putExtra("flag", "hot");
				AppManager.getInstance().finishAllActivities();
				startActivity(intent);
			}
			this.finish();
			break;
		case R.id.btnUpload:
			// A tap within one second of the last accepted tap is ignored; for example, taps at 0
			// ms and 600 ms open one screen, and lastClickTime only moves on accepted taps.
			long curClickTime = System.currentTimeMillis();
			if ((curClickTime - lastClickTime) < 1000) {
				return;
			} else {
				lastClickTime = curClickTime;
			}
			MobclickAgent.onEvent(this, "weibo",
					getResources().getString(R.string.umeng_weibo_home_notice_send));
			Intent intent = new Intent(this, BlogNoticeSendActivity.class);
			intent.putExtra("topicid", topicId);
			intent.putExtra("title", title);
			// Without a uid, login opens with request code 20, and onActivityResult reloads the
			// list on return; the prepared intent is then unused.
			if (CommonUtils.isEmpty(AppConfig.userInfo.uid)) {
				startActivityForResult(new Intent(this, LoginActivity.class), 20);
				Toast.makeText(this,
						getString(R.string.login_posted),
						Toast.LENGTH_SHORT).show();
			} else {
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 帖子列表
	 */
	private void loadBlogList() {
		// Offline, no request is made and only the refresh state is undone in the else branch.
		if (CommonUtils.isNetworkAvailable(this)) {
			loadingState = 1;
			JSONObject commentJSONObject = new JSONObject();
			try {
				// "pagesize" is 20, the same number onRequestSuccess compares a page against to
				// decide whether more pages exist.
				commentJSONObject.put("type", blogType);
				commentJSONObject.put("pageno", pageNo);
				commentJSONObject.put("pagesize", "20");
				commentJSONObject.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
				if (!CommonUtils.isEmpty(topicId)) {
					commentJSONObject.put("topicid", topicId);
				}
			} catch (JSONException ev) {
				ev.printStackTrace();
			}
			// The inherited requestParams is cleared before each request, and index 27 tags the
			// reply as a list load for the callbacks.
			requestParams.clear();
			startRequest(AppConfig.serverUrl + AppConfig.blogListUrl, commentJSONObject.toString(), false,
					27);
		} else {
			Toast.makeText(this, R.string.detail_net_error,
					Toast.LENGTH_SHORT).show();
			// Ends whichever pull animation is running and marks the view finished.
			refreshView.finish = true;
			if (refreshMode == 2) {
				refreshView.onHeaderRefreshComplete();
			} else if (refreshMode == 3) {
				refreshView.onFooterRefreshComplete();
				if (pageNo > 1) {
					// onFooterRefresh already raised pageNo, so a failed attempt at page 3 returns
					// it to 2 and the next pull retries page 3.
					pageNo--;
				}
			}
		}
	}

	@Override
	protected void onRequestSuccess(String json, int index) {
		super.onRequestSuccess(json, index);
		// A null body shows a server error, and for the list request ends the pull and rolls back
		// the page.
		if (json == null) {
			showMessage("亲！服务器出问题了，请稍后再试！", 0);
			if (index == 27) {
				completeFailedRefresh();
			}
		} else {
			try {
				String code = CommonUtils.getJsonValue(json, "code");
				// Only code "200" is processed; any other code shows the network error and, for
				// the list request, undoes the refresh.
				if ("200".equals(code)) {
					if (loadingState == 1 && index == 27) {
						String info = CommonUtils.getJsonValue(json, "info");
						String blogListString = CommonUtils.getJsonValue(info, "list");
						// A string of two characters or fewer, such as "[]", counts as no data and
						// falls through to the end-of-list branch.
						if (!CommonUtils.isEmpty(blogListString)
								&& blogListString.length() > 2) {
							Type userListType = new TypeToken<ArrayList<BlogListBean>>() {
							}.getType();
							List<BlogListBean> blog = JsonUtils.parseList(
									blogListString, userListType);
							if (blog != null && !blog.isEmpty()) {
								// A header pull replaces all rows, a footer pull appends, and the
								// first load (mode 1) appends to the empty list.
								if (refreshMode == 2) {
									adapter.clearItems();
									refreshView.onHeaderRefreshComplete();
								} else if (refreshMode == 3) {
									refreshView.onFooterRefreshComplete();
								}
								adapter.appendItems(blog);
								adapter.notifyDataSetChanged();
								if (refreshMode == 3) {
									// This moves the list to the start of the newly appended page.
									// For example, 20 existing rows plus 20 new ones give 40 - 20
									// = 20.
									listView.setSelection(adapter.getCount()
											- blog.size());
								}
							} else {
								if (refreshMode == 2) {
									refreshView.onHeaderRefreshComplete();
								} else if (refreshMode == 3) {
									refreshView.onFooterRefreshComplete();
								}
							}
							// A page shorter than 20 means the end: 13 rows shows the footer and
							// sets finish to true. Exactly 20 removes the footer and clears
							// finish, so another footer pull can load more.
							if (blog == null || blog.size() == 0 || blog.size() < 20) {
								if (!footerAdded) {
									footerAdded = true;
									listView.addFooterView(footerView, null,
											false);
								}
								footerView.setVisibility(View.VISIBLE);
								refreshView.finish = true;
							} else {
								footerView.setVisibility(View.GONE);
								if (footerAdded) {
									footerAdded = false;
									listView.removeFooterView(footerView);
								}
								refreshView.finish = false;
							}
						} else {
							// An empty list string is handled like a short page: footer shown,
							// view finished, and any running animation ended.
							if (!footerAdded) {
								footerAdded = true;
								listView.addFooterView(footerView, null, false);
							}
							footerView.setVisibility(View.VISIBLE);
							refreshView.finish = true;
							if (refreshMode == 2) {

								refreshView.onHeaderRefreshComplete();
							} else if (refreshMode == 3) {
								refreshView.onFooterRefreshComplete();
							}
						}
					}
				} else {
					Toast.makeText(this, R.string.detail_net_error,
							Toast.LENGTH_SHORT).show();
					if (index == 27) {
						completeFailedRefresh();
					}
				}
			} catch (Exception e) {
				// Any parse or view error is printed and swallowed, leaving the pull animation as
				// it was.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page is raised before the request; completeFailedRefresh and the offline branch
		// lower it again on failure.
		refreshMode = 3;
		pageNo++;
		loadBlogList();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Restarting at page 1 clears finish so footer paging can resume after an earlier short
		// page.
		refreshMode = 2;
		pageNo = 1;
		refreshView.finish = false;
		loadBlogList();
	}

	private void completeFailedRefresh() {
		// Used by failure paths: a header pull just ends, while a footer pull ends and steps
		// pageNo back, never below 1.
		if (refreshMode == 2) {
			refreshView.onHeaderRefreshComplete();
		} else if (refreshMode == 3) {
			refreshView.onFooterRefreshComplete();
			if (pageNo > 1) {
				pageNo--;
			}
		}
	}

	/**
	 * Draws blogList rows; because it holds the activity's own list, position arguments here match
	 * those used on blogList elsewhere.
	 */
	class BlogAdapter extends BaseAdapter {
		private List<BlogListBean> items = new ArrayList<BlogListBean>();

		public BlogAdapter(List<BlogListBean> items) {
			// Keeps the caller's list rather than copying it, replacing the empty list from the
			// field initializer.
			this.items = items;
		}

		/**
		 * Notifies by itself; onRequestSuccess notifies again right after.
		 */
		public void appendItems(List<BlogListBean> items) {
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		/**
		 * Does not notify; callers call notifyDataSetChanged themselves.
		 */
		public void clearItems() {
			this.items.clear();
		}

		/**
		 * Later rows shift down by one, so stored positions after this index then point one row
		 * further on.
		 */
		public void removeItem(int position) {
			items.remove(position);
		}

		public void addItem(BlogListBean item) {
			items.add(0, item);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			if (position < 0 || position >= items.size())
				return null;
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final BlogListBean blog = items.get(position);
			ViewHolder holder;
			// Rows are recycled through a ViewHolder in the tag; every bind below resets
			// visibilities so a reused row shows none of its old post.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CommunityBlogActivity_old.this,
						R.layout.community_weibo_listview_item, null);
				holder.icon = (CircleImageView) convertView.findViewById(R.id.item_icon);
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				holder.time = (TextView) convertView.findViewById(R.id.item_time);
				holder.content = (TextView) convertView.findViewById(R.id.item_content);
				holder.favourLayout = (LinearLayout) convertView.findViewById(R.id.favour_layout);
				holder.discussLayout = (LinearLayout) convertView
						.findViewById(R.id.discuss_layout);
				holder.repostLayout = (LinearLayout) convertView.findViewById(R.id.repost_layout);
				holder.favourImage = (ImageView) convertView.findViewById(R.id.favour);
				holder.discussImage = (ImageView) convertView.findViewById(R.id.discuss);
				holder.favourCount = (TextView) convertView.findViewById(R.id.favour_count);
				holder.discussCount = (TextView) convertView.findViewById(R.id.discuss_count);
				holder.repostCount = (TextView) convertView.findViewById(R.id.repost_count);
				holder.levelImage = (ImageView) convertView.findViewById(R.id.image_level);
				holder.weiboLayout = (RelativeLayout) convertView.findViewById(R.id.weibo_layout);
				holder.weiboContent = (TextView) convertView.findViewById(R.id.weibo_content);
				holder.gridView = (GridView) convertView.findViewById(R.id.mGridView);
				holder.comicLayout = (RelativeLayout) convertView
						.findViewById(R.id.comic_layout);
				holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.delete_layout);
				holder.comicImage = (ImageView) convertView.findViewById(R.id.comic_item_img);
				holder.collectButton = (ImageView) convertView.findViewById(R.id.btn_collect);
				holder.bookName = (TextView) convertView.findViewById(R.id.book_name);
				holder.bookType = (TextView) convertView.findViewById(R.id.book_type);
				holder.bookRating = (RatingBar) convertView.findViewById(R.id.book_level);
				holder.concernImage = (ImageView) convertView.findViewById(R.id.image_concern);
				holder.vImage = (ImageView) convertView.findViewById(R.id.item_v);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Hidden first, then shown below only when isfollow is "0".
			holder.concernImage.setVisibility(View.GONE);
			holder.name.setText(CommonUtils.formatScreenName(blog.screenname));
			if (!CommonUtils.isEmpty(blog.createtime)) {
				holder.time.setText(CommonUtils.formatTime(blog.createtime));
			}

			setUserTypeIcon(blog.usertype, holder.vImage);

			// Tapping the row records its position and opens the detail with code 22, so a delete
			// reported back can remove this row.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(CommunityBlogActivity_old.this, "weibo",
							getResources().getString(R.string.umeng_weibo_bloglist_to_detail));
					clickedPosition = position;
					Intent intent = new Intent(CommunityBlogActivity_old.this,
							NewWeiboDetailActivity.class);
					intent.putExtra("id",
							blog.id);
					startActivityForResult(intent, 22);
				}
			});

			// "0" shows the add-follow icon; "1", null or any other value hides it.
			if (blog.isfollow != null && blog.isfollow.equals("0")) {
				holder.concernImage.setVisibility(View.VISIBLE);
				holder.concernImage.setBackgroundResource(R.drawable.person_add_concern);
			} else {
				holder.concernImage.setVisibility(View.GONE);
			}

			holder.concernImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows with id "-1" ignore the tap; otherwise isfollow is passed as isDelete,
					// so "0" follows and "1" unfollows.
					if (blog.id.equals("-1")) {
						return;
					} else {
						toggleFollow(blog.userid,
								blog.isfollow, position);
					}
				}
			});

			if (CommonUtils.isEmpty(blog.content)) {
				holder.content.setVisibility(View.GONE);
			} else {
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setClickable(true);
				// Posts flagged havelink "1" get link formatting; others have extend info parsed
				// out of the content first, and the movement method makes the resulting spans
				// tappable.
				if (blog.havelink != null && "1".equals(blog.havelink)) {
					holder.content.setText(formatLinkContent(blog.content, blog.ats, blog.topics));
				} else {
					ArrayList<ExtendInfoBean> extendInfoList = parseExtendInfo(blog.content);
					holder.content.setText(formatContent(blog.content,
							blog.ats, blog.topics, extendInfoList, null));
				}
				holder.content.setMovementMethod(LinkMovementMethod.getInstance());
			}

			// Because the content view is set clickable, it takes its own taps, so it repeats the
			// row's open-detail action.
			holder.content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(CommunityBlogActivity_old.this, "weibo",
							getResources().getString(R.string.umeng_weibo_bloglist_to_detail));
					clickedPosition = position;
					Intent intent = new Intent(CommunityBlogActivity_old.this,
							NewWeiboDetailActivity.class);
					intent.putExtra("id",
							blog.id);
					startActivityForResult(intent, 22);
				}
			});

			imageLoader.displayImage(blog.profileimageurl, holder.icon, avatarOptions, null);
			// The avatar opens the poster's profile screen with the avatar url, name, level and
			// user id.
			holder.icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(parent.getContext(), TalentDetailActivity.class);
					intent.putExtra("headurl", blog.profileimageurl);
					intent.putExtra("username", blog.screenname);
					intent.putExtra("level", blog.userlevel);
					intent.putExtra("userid", blog.userid);
					startActivity(intent);
				}
			});

			// 设置级别图标
			if (blog.userlevel != null) {
				// Levels "1" to "9" map to level1 to level9 and "10" to the manager icon.
				if (blog.userlevel.equals("1")) {
					holder.levelImage.setBackgroundResource(R.drawable.level1);
				} else if (blog.userlevel.equals("2")) {
					holder.levelImage.setBackgroundResource(R.drawable.level2);
				} else if (blog.userlevel.equals("3")) {
					holder.levelImage.setBackgroundResource(R.drawable.level3);
				} else if (blog.userlevel.equals("4")) {
					holder.levelImage.setBackgroundResource(R.drawable.level4);
				} else if (blog.userlevel.equals("5")) {
					holder.levelImage.setBackgroundResource(R.drawable.level5);
				} else if (blog.userlevel.equals("6")) {
					holder.levelImage.setBackgroundResource(R.drawable.level6);
				} else if (blog.userlevel.equals("7")) {
					holder.levelImage.setBackgroundResource(R.drawable.level7);
				} else if (blog.userlevel.equals("8")) {
					holder.levelImage.setBackgroundResource(R.drawable.level8);
				} else if (blog.userlevel.equals("9")) {
					holder.levelImage.setBackgroundResource(R.drawable.level9);
				} else if (blog.userlevel.equals("10")) {
					holder.levelImage.setBackgroundResource(R.drawable.manager);
				}
			}

			// Praised rows get the filled heart and the #e7370c count color; all others get the
			// plain heart and grey.
			if (blog.ispraised.equals("1")) {
				holder.favourImage.setBackgroundResource(R.drawable.heart_pressed_2);
				holder.favourCount.setTextColor(Color.parseColor("#e7370c"));
			} else {
				holder.favourImage.setBackgroundResource(R.drawable.heart_normal_2);
				holder.favourCount.setTextColor(Color.parseColor("#999999"));
			}

			// Each counter shows its number unless it is null or "0", in which case a label string
			// is shown instead.
			if (blog.praisecount != null && !blog.praisecount.equals("0")) {
				holder.favourCount.setText(blog.praisecount);
			} else {
				holder.favourCount.setText(getString(R.string.bloglist_praise));
			}
			if (blog.forwardcount != null && !blog.forwardcount.equals("0")) {
				holder.repostCount.setText(blog.forwardcount);
			} else {
				holder.repostCount.setText(getString(R.string.bloglist_repost));
			}
			if (blog.replycount != null && !blog.replycount.equals("0")) {
				holder.discussCount.setText(blog.replycount);
			} else {
				holder.discussCount.setText(getString(R.string.bloglist_reply));
			}
			holder.favourLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(CommunityBlogActivity_old.this, "weibo",
							getResources().getString(R.string.umeng_weibo_bloglist_praise));
					// ispraised is passed as isDelete, so an unpraised row ("0") is praised and a
					// praised row ("1") is unpraised.
					togglePraise(blog.ispraised, blog.id,
							position, blog.userid);
				}
			});

			// 点击评论按钮
			holder.discussLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Recorded so the reply event "102" can bump this row's reply count.
					clickedPosition = position;
					MobclickAgent.onEvent(CommunityBlogActivity_old.this, "weibo",
							getResources().getString(R.string.umeng_weibo_bloglist_reply));
					openReply(position);
				}
			});

			// 点击转发按钮
			holder.repostLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A forward whose original is missing cannot be reposted, so the tap is
					// ignored.
					if (blog.type.equals("3") && blog.forwardinfo == null) {
						return;
					} else {
						clickedPosition = position;
						Intent intent = new Intent(CommunityBlogActivity_old.this,
								RePostDiscussActivity.class);
						MobclickAgent.onEvent(CommunityBlogActivity_old.this, "weibo",
								getResources().getString(R.string.umeng_weibo_bloglist_repost));
						if (blog.type.equals("3")) {
							// For a forward, the original's author, text and cover (first small
							// picture, else its avatar) are sent, with this post's text, ats and
							// poster as the repost prefix.
							intent.putExtra("author", blog.forwardinfo.screenname);
							intent.putExtra("repost_content",
									CommonUtils.isEmpty(blog.forwardinfo.content) ? ""
											: blog.forwardinfo.content);
							intent.putExtra(
									"coverurl",
									blog.forwardinfo.picurls != null
											&& blog.forwardinfo.picurls.size() > 0 ? blog.forwardinfo.picurls
											.get(0).smallpictureurl : blog.forwardinfo.profileimageurl);
							Bundle bundle = new Bundle();
							bundle.putSerializable("ats", blog.ats);
							intent.putExtra("mBundle", bundle);
							intent.putExtra("repostContent", blog.content);
							intent.putExtra("atid", blog.userid);
							intent.putExtra("atscreenname", blog.screenname);
							intent.putExtra("repostBean", blog.forwardinfo);
						} else {
							intent.putExtra("author", blog.screenname);
							intent.putExtra("repost_content", (CommonUtils.isEmpty(blog.content) ? ""
									: blog.content));
							intent.putExtra(
									"coverurl",
									blog.picurls != null && blog.picurls.size() > 0 ? blog.picurls
											.get(0).smallpictureurl : blog.profileimageurl);
							// For a plain post, a BlogItemBean is filled from the row's fields and
							// passed as the repost target.
							BlogItemBean blogItemBean = new BlogItemBean();
							blogItemBean.typetagid = blog.typetagid;
							blogItemBean.id = blog.id;
							blogItemBean.userlevel = blog.userlevel;
							blogItemBean.forwardsourceid = blog.forwardsourceid;
							if (blog.picurls != null) {
								blogItemBean.picurls = blog.picurls;
							}
							blogItemBean.forwardcount = blog.forwardcount;
							blogItemBean.score = blog.score;
							if (blog.bookinfo != null) {
								blogItemBean.bookinfo = blog.bookinfo;
							}
							if (blog.ats != null) {
								blogItemBean.ats = blog.ats;
							}
							blogItemBean.goodtype = blog.goodtype;
							blogItemBean.createtime = blog.createtime;
							blogItemBean.replycount = blog.replycount;
							blogItemBean.praisecount = blog.praisecount;
							blogItemBean.userid = blog.userid;
							if (blog.topics != null) {
								blogItemBean.topics = blog.topics;
							}
							intent.putExtra("repostBean", blogItemBean);
						}
						startActivity(intent);
					}
				}
			});

			// This local blogType shadows the field of the same name. 1 is a picture post, 2 a
			// book post, 3 and 4 are forwards of those, 5 a forward whose original is null, and 0
			// anything else.
			int blogType = 0;// 返回数据种类
			if (blog.type.equals("1")) {
				blogType = 1;
			} else if (blog.type.equals("2")
					&& blog.bookinfo != null) {
				blogType = 2;
			} else if (blog.type.equals("3")
					&& blog.forwardinfo != null) {
				if (blog.forwardinfo.type.equals("1")) {
					blogType = 3;
				} else if (blog.forwardinfo.type
						.equals("2")) {
					blogType = 4;
				}
			} else if (blog.type.equals("3")
					&& blog.forwardinfo == null) {
				blogType = 5;
			}

			// Holds the data the body draws: a copy for types 1 and 2, the forwarded post for 3
			// and 4, and an empty bean for 0 and 5.
			BlogItemBean blogItemData = new BlogItemBean();
			holder.weiboContent.setVisibility(View.GONE);
			if (blogType == 1 || blogType == 2) {
				blogItemData.typetagid = blog.typetagid;
				blogItemData.id = blog.id;
				blogItemData.userlevel = blog.userlevel;
				blogItemData.forwardsourceid = blog.forwardsourceid;
				if (blog.picurls != null) {
					blogItemData.picurls = blog.picurls;
				}
				blogItemData.forwardcount = blog.forwardcount;
				blogItemData.score = blog.score;
				if (blog.bookinfo != null) {
					blogItemData.bookinfo = blog.bookinfo;
				}
				if (blog.ats != null) {
					blogItemData.ats = blog.ats;
				}
				blogItemData.goodtype = blog.goodtype;
				blogItemData.createtime = blog.createtime;
				blogItemData.replycount = blog.replycount;
				blogItemData.praisecount = blog.praisecount;
				blogItemData.userid = blog.userid;
				if (blog.topics != null) {
					blogItemData.topics = blog.topics;
				}
			} else if (blogType == 3 || blogType == 4) {
				// From here on the grid or book card shows the forwarded post, and the quoted text
				// appears above it.
				blogItemData = blog.forwardinfo;
				if (!CommonUtils.isEmpty(blogItemData.content)) {
					holder.weiboContent.setVisibility(View.VISIBLE);
					holder.weiboContent.setText("@" + blogItemData.screenname + ":"
							+ blogItemData.content);
					// The name length tells formatAtContent how much of the "@name:" prefix is the
					// mention; for "abc" it is 3.
					holder.weiboContent.setText(formatAtContent("@" + blogItemData.screenname + ":"
							+ blogItemData.content, blogItemData.screenname.length(),
							blogItemData.userid));
					holder.weiboContent.setMovementMethod(LinkMovementMethod.getInstance());
					holder.weiboContent.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(CommunityBlogActivity_old.this, "weibo",
									getResources().getString(R.string.umeng_weibo_bloglist_to_detail));
							clickedPosition = position;
							Intent intent = new Intent(CommunityBlogActivity_old.this,
									NewWeiboDetailActivity.class);
							intent.putExtra("id",
									blog.id);
							startActivityForResult(intent, 22);
						}
					});
				}
			}
			
			// Own posts get a white body and forwarded ones #f8f8f8, so quoted content stands
			// apart.
			if (blogType == 1 || blogType == 3) {
				holder.gridView.setVisibility(View.VISIBLE);
				holder.comicLayout.setVisibility(View.GONE);
				holder.deleteLayout.setVisibility(View.GONE);
				if (blogType == 1) {
					holder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
				} else {
					holder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
				}

				if (blogItemData.picurls != null && blogItemData.picurls.size() > 0) {
					ArrayList<WeiboPicUrlBean> pics = new ArrayList<WeiboPicUrlBean>();
					pics.addAll(blogItemData.picurls);
					boolean showMore = false;
					// At most nine pictures are shown; for 12, three are dropped and showMore
					// lights the overlay on the ninth cell.
					while (pics.size() > 9) {
						pics.remove(9);
						showMore = true;
					}
					int picSum = pics.size();
					int blankSpace = DensityUtils.dip2px(CommunityBlogActivity_old.this, 20);
					// Cells are a third of the screen width minus the 20 dp gap. If screenWidth is
					// 1080 and dip2px(20) returns 60, itemHeight is 340, and 5 pictures give two
					// rows: 680 plus the 10 dp margin.
					int itemHeight = (screenWidth - blankSpace) / 3;
					int mBottomMargin = 0;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.gridView
							.getLayoutParams();
					if (picSum > 6) {
						mBottomMargin = DensityUtils.dip2px(CommunityBlogActivity_old.this, 15);
						params.height = itemHeight * 3 + mBottomMargin;
					} else if (picSum > 3) {
						mBottomMargin = DensityUtils.dip2px(CommunityBlogActivity_old.this, 10);
						params.height = itemHeight * 2 + mBottomMargin;
					} else {
						mBottomMargin = DensityUtils.dip2px(CommunityBlogActivity_old.this, 5);
						params.height = itemHeight + mBottomMargin;
					}
					holder.gridView.setLayoutParams(params);
					// A new grid adapter is made on every bind, given the post id, the overflow
					// flag and the row position for its more-overlay tap.
					PicGridAdapter adapter = new PicGridAdapter(blog.id, showMore,
							position);
					holder.gridView.setAdapter(adapter);
					List<WeiboPicUrlBean> list = new ArrayList<WeiboPicUrlBean>();
					// Counts 1, 4 and 7 get two "-2" placeholders and 2, 5 and 8 get one, so rows
					// fill out in threes; 4 pictures become 6 cells.
					switch (picSum) {
						case 1 :
						case 4 :
						case 7 :
							list.addAll(pics);
							list.add(new WeiboPicUrlBean("-2"));
							list.add(new WeiboPicUrlBean("-2"));
							adapter.addList(list);
							break;
						case 2 :
						case 5 :
						case 8 :
							list.addAll(pics);
							list.add(new WeiboPicUrlBean("-2"));
							adapter.addList(list);
							break;
						default :
							adapter.addList(pics);
							break;
					}
					holder.gridView
							.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> gridParent, View itemView,
										int picIndex, long id) {
									// Indexes at or past the real picture count are placeholder
									// cells and open the detail; real cells open the preview with
									// the full list and the tapped index.
									if (picIndex >= (blog.type.equals("3") ? blog.forwardinfo.picurls
											.size() : blog.picurls.size())) {
										MobclickAgent.onEvent(CommunityBlogActivity_old.this, "weibo",
												getResources().getString(R.string.umeng_weibo_bloglist_to_detail));
										clickedPosition = position;
										Intent intent = new Intent(CommunityBlogActivity_old.this,
												NewWeiboDetailActivity.class);
										intent.putExtra("id", blog.id);
										startActivityForResult(intent, 22);
									} else {
										Intent intent = new Intent(CommunityBlogActivity_old.this,
												BlogImagePreviewActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable(
												"picurls",
												blog.type.equals("3") ? blog.forwardinfo.picurls
														: blog.picurls);
										intent.putExtra("mBundle", bundle);
										intent.putExtra("position", picIndex);
										startActivity(intent);
									}
								}
							});
				} else {
					holder.gridView.setVisibility(View.GONE);
				}
			} else if (blogType == 2 || blogType == 4) {
				// The book card replaces the grid, and the tap opens the book using the forwarded
				// or own bookinfo id to match the shown card.
				holder.gridView.setVisibility(View.GONE);
				holder.comicLayout.setVisibility(View.VISIBLE);
				holder.deleteLayout.setVisibility(View.GONE);
				if (blogType == 2) {
					holder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
				} else {
					holder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
				}
				holder.comicLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CommunityBlogActivity_old.this,
								BookDetailActivity.class);
						intent.putExtra(
								"bigBookId",
								blog.type.equals("3") ? blog.forwardinfo.bookinfo.id
										: blog.bookinfo.id);
						startActivity(intent);
					}
				});
				holder.bookName.setText(blogItemData.bookinfo.bookname);
				holder.bookType.setText(blogItemData.bookinfo.author);

				// The score is halved for the rating bar, so "8.6" gives 4.3; an empty score
				// leaves the bar as it was.
				if (!TextUtils.isEmpty(blogItemData.score)) {
					float score = Float.parseFloat(blogItemData.score);
					holder.bookRating.setRating(score / 2.0f);
				}
				imageLoader.displayImage(blogItemData.bookinfo.coverurl,
						holder.comicImage, picOptions, null);
				holder.collectButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						collectBook(blog.type.equals("3") ? blog.forwardinfo.bookinfo.id
								: blog.bookinfo.id);
					}
				});
			} else if (blogType == 5) {
				// Type 5 shows only the deleted-original layout.
				holder.deleteLayout.setVisibility(View.VISIBLE);
				holder.gridView.setVisibility(View.GONE);
				holder.comicLayout.setVisibility(View.GONE);
				holder.weiboContent.setVisibility(View.GONE);
			} else {
				// Type 0 hides every body view, leaving just the header and text.
				holder.deleteLayout.setVisibility(View.GONE);
				holder.gridView.setVisibility(View.GONE);
				holder.comicLayout.setVisibility(View.GONE);
				holder.weiboContent.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Caches a row's child views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			public CircleImageView icon;
			public TextView name;
			public TextView time;
			public TextView content;
			public LinearLayout favourLayout;
			public LinearLayout discussLayout;
			public LinearLayout repostLayout;
			public ImageView favourImage;
			public ImageView discussImage;
			public TextView favourCount;
			public TextView discussCount;
			public TextView repostCount;
			public ImageView levelImage;
			public RelativeLayout weiboLayout;
			public RelativeLayout comicLayout;
			public RelativeLayout deleteLayout;
			public GridView gridView;
			public TextView weiboContent;
			public ImageView vImage;
			public ImageView comicImage;
			public ImageView collectButton;
			public TextView bookName;
			public TextView bookType;
			public RatingBar bookRating;
			public ImageView concernImage;
		}

	}

	/**
	 * Fills one post's picture grid; cells whose bean id is "-2" are padding, and the ninth cell
	 * can carry the more overlay.
	 */
	class PicGridAdapter extends BaseListAdapter<WeiboPicUrlBean> {
		private boolean showMore;
		private String blogId;
		private int blogPosition;

		/**
		 * Stores the post id, overflow flag and row position for the more-overlay tap.
		 */
		public PicGridAdapter(String blogId, boolean showMore, int position) {
			this.blogId = blogId;
			this.showMore = showMore;
			blogPosition = position;
		}

		@Override
		public int getContentView() {
			return R.layout.blog_ninepic_girdview_item;
		}

		@Override
		public void initView(View view, int position, ViewGroup viewGroup) {
			final WeiboPicUrlBean bean = (WeiboPicUrlBean) getItem(position);
			final ImageView image = (ImageView) getView(view, R.id.image);
			ImageView mark = (ImageView) getView(view, R.id.mark);
			ImageView more = (ImageView) getView(view, R.id.more);
			// Position 8 is the ninth cell, the only one that can show the more overlay, and only
			// when pictures were trimmed.
			if (position == 8) {
				if (showMore) {
					more.setVisibility(View.VISIBLE);
				} else {
					more.setVisibility(View.GONE);
				}
			} else {
				more.setVisibility(View.GONE);
			}

			more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(CommunityBlogActivity_old.this, "weibo",
							getResources().getString(R.string.umeng_weibo_bloglist_to_detail));
					// Records the owning row so a delete result from the detail screen can remove
					// it.
					clickedPosition = blogPosition;
					Intent intent = new Intent(CommunityBlogActivity_old.this,
							NewWeiboDetailActivity.class);
					intent.putExtra("id", blogId);
					startActivityForResult(intent, 22);
				}
			});
			int blankSpace = DensityUtils.dip2px(CommunityBlogActivity_old.this, 20);
			// Uses the same per-cell height as the grid sizing in getView, so three cells fill a
			// row of the computed grid height.
			int temp = (screenWidth - blankSpace) / 3;

			RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) image
					.getLayoutParams();
			imageParams.height = temp;
			image.setLayoutParams(imageParams);

			// Placeholders are made INVISIBLE, not GONE, so they keep their cell's space; real
			// pictures with ".gif" anywhere in the lowercased url show the gif mark.
			if (!bean.blogid.equals("-2")) {
				if (bean.smallpictureurl.toLowerCase().indexOf(".gif") != -1) {
					mark.setVisibility(View.VISIBLE);
				} else {
					mark.setVisibility(View.GONE);
				}
				imageLoader.displayImage(bean.smallpictureurl, image, picOptions, null);
			} else {
				image.setVisibility(View.INVISIBLE);
				mark.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 关注、取消关注
	 */
	public void toggleFollow(final String followUserId, final String isDelete,
			final int position) {
		// Needs a logged-in uid; without one it opens login (code 20) unless the running activity
		// name contains ".LoginDialogActivity", and sends nothing.
		String nameString = getRunningActivityName(this);
		if (CommonUtils.isEmpty(AppConfig.userInfo.uid)) {
			if (!CommonUtils.containsText(nameString, ".LoginDialogActivity")) {
				startActivityForResult(new Intent(this, LoginActivity.class), 20);
				Toast.makeText(this,
						getString(R.string.login_attention),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// The row is updated only when the network is available, before the request is sent.
			// isDelete "0" means follow and "1" means unfollow.
			if (isDelete.equals("0") && position != -1 && CommonUtils.isNetworkAvailable(this)) {
				// Records the follow locally under the current user's uid before the server call.
				FollowUtils.recordFollow(getApplicationContext(), AppConfig.userInfo.uid);
				Toast.makeText(this, R.string.user_add_follow,
						Toast.LENGTH_SHORT).show();
				blogList.get(position).isfollow = "1";
				adapter.notifyDataSetChanged();
			} else if (isDelete.equals("1") && position != -1 && CommonUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, R.string.user_remove_follow,
						Toast.LENGTH_SHORT).show();
				blogList.get(position).isfollow = "0";
				adapter.notifyDataSetChanged();
			}
			// Sent with index -1, which onRequestSuccess does not act on, so its reply changes no
			// rows.
			if (CommonUtils.isNetworkAvailable(this)) {
				JSONObject commentJSONObject = new JSONObject();
				try {
					commentJSONObject.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
					commentJSONObject.put("followuserid", followUserId);
					commentJSONObject.put("isdelete", isDelete);
				} catch (JSONException ev) {
					ev.printStackTrace();
				}
				requestParams.clear();
				submitRequest(AppConfig.serverUrl + AppConfig.followUrl, commentJSONObject.toString(), false,
						-1);
				MobclickAgent.onEvent(this, "weibo",
						getResources().getString(R.string.umeng_weibo_bloglist_concern));
				if (isDelete.equals("0")) {
					// After a follow, every post by that user is marked followed, not just the
					// tapped row.
					markFollowed(followUserId);
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.detail_net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 设置已关注
	 */
	private void markFollowed(String uid){
		// Only rows whose viewType is "0" are checked, and those with a matching userid get
		// isfollow "1".
		int blogSum = blogList.size();
		for (int i = 0; i < blogSum; i++) {
			if (blogList.get(i).viewType
					.equals("0")) {
				if (blogList.get(i).userid.equals(uid)) {
					blogList.get(i).isfollow = "1";
				}
			}
		}
	}
	
	/**
	 * 点赞、取消点赞
	 * @param isDelete 要操作的类型 0：点赞 1：取消
	 * @param praisetagid 点赞标记id
	 * @param position 位置
	 * @param blogUserId 微博用户Id
	 */
	public void togglePraise(final String isDelete, final String praisetagid,
			final int position, final String blogUserId) {
		String nameString = getRunningActivityName(this);
		// Same login gate as toggleFollow, with the like prompt.
		if (CommonUtils.isEmpty(AppConfig.userInfo.uid)) {
			if (!CommonUtils.containsText(nameString, ".LoginDialogActivity")) {
				startActivityForResult(new Intent(this, LoginActivity.class), 20);
				Toast.makeText(this, getString(R.string.login_like),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (isDelete.equals("0")) {
				Toast.makeText(this, R.string.zan_sucess_msg, Toast.LENGTH_SHORT)
						.show();
				blogList.get(position).ispraised = "1";
				// A null count is treated as 0, so "5" becomes "6" and null becomes "1".
				int praisecount = Integer.parseInt(blogList.get(position).praisecount == null ? "0"
						: blogList.get(position).praisecount) + 1;
				blogList.get(position).praisecount = String
						.valueOf(praisecount);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.zan_cancle_msg,
						Toast.LENGTH_SHORT).show();
				blogList.get(position).ispraised = "0";
				// Unpraising drops the count by one, so "6" becomes "5".
				int praisecount = Integer.parseInt(blogList.get(position).praisecount) - 1;
				blogList.get(position).praisecount = String
						.valueOf(praisecount);
				adapter.notifyDataSetChanged();
			}
			// The row has already changed above; offline, only an error is shown and no request is
			// sent.
			if (CommonUtils.isNetworkAvailable(this)) {
				JSONObject commentJSONObject = new JSONObject();
				try {
					commentJSONObject.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
					commentJSONObject.put("praisetype", "0");
					commentJSONObject.put("praisetagid", praisetagid);
					commentJSONObject.put("isdelete", isDelete);
					commentJSONObject.put("bloguserid", blogUserId);
				} catch (JSONException ev) {
					ev.printStackTrace();
				}
				requestParams.clear();
				submitRequest(AppConfig.serverUrl + AppConfig.praiseUrl,
						commentJSONObject.toString(), false, -1);
			} else {
				Toast.makeText(this, R.string.detail_net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 打开回复页
	 */
	public void openReply(int position) {
		String nameString = getRunningActivityName(this);
		// Same login gate; when logged in, opens the reply screen for the row's post and poster
		// with type "0" and request code 21.
		if (CommonUtils.isEmpty(AppConfig.userInfo.uid)) {
			if (!CommonUtils.containsText(nameString, ".LoginDialogActivity")) {
				startActivityForResult(new Intent(this, LoginActivity.class), 20);
				Toast.makeText(this, getString(R.string.login_reply),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent intent = new Intent(this, BlogReplyActivity.class);
			intent.putExtra("blogid", blogList.get(position).id);
			intent.putExtra("type", "0");
			intent.putExtra("bloguserid", blogList.get(position).userid);
			startActivityForResult(intent, 21);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 20 (back from login) reloads page 1 so rows reflect the new user's praise and
		// follow state; code 22 (back from detail) may remove a row.
		if (requestCode == 20) {
			adapter.clearItems();
			adapter.notifyDataSetChanged();
			pageNo = 1;
			loadBlogList();
		} else if (requestCode == 22) {
			boolean isDelete = false;
			// A null result intent counts as not deleted.
			isDelete = null != data ? data.getBooleanExtra("isDelete", false)
					: false;
			if (isDelete) {
				// The recorded row is removed and clickedPosition cleared, so a later result
				// cannot remove a second row.
				if (clickedPosition != -1 && adapter != null) {
					adapter.removeItem(clickedPosition);
					clickedPosition = -1;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the back button: from a push it clears all activities and opens the
		// tab screen, then finishes and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(fromPush){
				Intent intent = new Intent(this,
						TabSelectActivity.class);
				intent.putExtra("flag", "hot");
				AppManager.getInstance().finishAllActivities();
				startActivity(intent);
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
