/*
 * Builds a community home screen: a header with a notice list and four entry tiles, placed above a
 * two-column waterfall list of posts that loads page by page. Loading is chained: onCreate
 * requests the notices, and their reply, whether accepted or refused, starts the first page of
 * posts. After that, scrolling to the end raises pageNo and asks for the next page. A praise
 * starts in the list adapter as a Handler message, passes through praiseCurrent, and is settled in
 * onRequestResult, which flips the post's praised flag and count. Every request shares the
 * requestType field and reuses it as its request id.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.adapter.DiscussListAdapter;
import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.waterfall.MultiColumnListView;
import com.android.comicsisland.waterfall.PLA_AbsListView;
import com.android.comicsisland.waterfall.PLA_AdapterView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the scroll and click callbacks of the waterfall list, and the EventBus string events
 * from the main thread.
 */
@NBSInstrumented
public class Community_Activity extends BaseActivity implements View.OnClickListener,
		PLA_AbsListView.OnScrollListener {
	private DiscussBookListBean bookList;
	private DisplayImageOptions imageOptions;
	private DisplayImageOptions bookOptions;
	/**
	 * Set just before each request and sent as its request id, which onRequestResult reads to
	 * decide how to parse the reply: 1 is the latest list, 2 the notices, 3 a praise.
	 */
	private int requestType;
	private int pageIndex = 0;
	private int lastVisibleItem = 0;
	/**
	 * One-based page number sent with each list request. It is raised by scrolling to the end and
	 * reset to 1 after a login attempt.
	 */
	private int pageNo = 1;

	/**Header**/
	private RelativeLayout newLayout;

	private View headerView;
	private LinearLayout layout1, layout2, layout4,layout3;

	/**Notice List**/
	private ListView noticeList;
	private NoticeAdapter noticeAdapter;

	/**Book List**/
	private LinkedList<DiscussBookListBean> bookItems = new LinkedList<DiscussBookListBean>(); // 瀑布流
	private MultiColumnListView staggeredGrid;
	private DiscussListAdapter listAdapter;
	/**
	 * Index in bookItems of the post whose praise request is in flight; it comes from the
	 * adapter's message.
	 */
	private int msgPosition = 0;
	/**
	 * Index in bookItems of the post last opened by a tap; the EventBus "2" event updates this
	 * one.
	 */
	private int clickedPosition = 0;
	/**
	 * Cleared when a page of posts comes back empty, which stops further paging; set again before
	 * reloading after a login attempt.
	 */
	private boolean hasMore = true;

	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_community_);
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.shdow)
				.showImageOnFail(R.drawable.shdow).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		bookOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_bookrack)
		.showImageForEmptyUri(R.drawable.loading_bookrack)
		.showImageOnFail(R.drawable.loading_bookrack).cacheInMemory(false)
		.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// The header has to be built before loadTopList, because the notice reply is written into
		// noticeAdapter.
		initHeader();
		loadTopList();
		EventBus.getDefault().register(this);
	}

	/**
	 * 初始化Header
	 * 
	 */
	private void initHeader() {
		headerView = LayoutInflater.from(this).inflate(
				R.layout.community_homepage_header, null);
		headerView.setFocusable(false);

		/**Notice List**/
		noticeList = (ListView) headerView.findViewById(R.id.noticelistView);
		
		newLayout = (RelativeLayout) headerView.findViewById(R.id.new_layout);
		newLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Community_Activity.this,
						CommunityComicActivity.class).putExtra("communityid",
						"6").putExtra("title", getString(R.string.comic_booklist)));
				MobclickAgent.onEvent(Community_Activity.this, "circle_new", getString(R.string.comic_booklist));
			}
		});

		noticeAdapter = new NoticeAdapter(this);
		noticeList.setAdapter(noticeAdapter);
		noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				if (null != noticeAdapter) {
					DiscussBookListBean item = (DiscussBookListBean) noticeAdapter.getItem(position);
					Intent intent = new Intent(Community_Activity.this,
							WallpaperDetailActivity.class);
					intent.putExtra("communityid", item.communityid);
					intent.putExtra("id", item.id);
					startActivity(intent);
				}
			}
		});

		/**Community List**/
		staggeredGrid = (MultiColumnListView) findViewById(R.id.staggeredGridView1);
		staggeredGrid.addHeaderView(headerView);
		staggeredGrid.setOnScrollListener(this);
		staggeredGrid.setOnItemClickListener(new BookItemClickListener());
		// Two columns share the screen width minus 40dp of margins. For example, 1080px wide at
		// density 3 gives (1080 - 120) / 2 = 480px per column.
		int itemWidth = (screenWidth - DensityUtils.dipToPx(this, 40.0F))/ 2;
		listAdapter = new DiscussListAdapter(this, itemWidth, screenHeight, bookOptions, bookItems);
		staggeredGrid.setAdapter(listAdapter);
		// The adapter reports praise taps through this handler, as messages with what = 1.
		listAdapter.setHandler(messageHandler);
		listAdapter.notifyDataSetChanged();
		layout1 = (LinearLayout) headerView.findViewById(R.id.layout_1);
		layout1.setOnClickListener(this);
		layout2 = (LinearLayout) headerView.findViewById(R.id.layout_2);
		layout2.setOnClickListener(this);
		layout3 = (LinearLayout) headerView.findViewById(R.id.layout_3);
		layout3.setOnClickListener(this);
		layout4 = (LinearLayout) headerView.findViewById(R.id.layout_4);
		layout4.setOnClickListener(this);
	}

	/**
	 * 加载最新数据
	 */
	private void loadLatestList() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		} else {
			// The id 1 tells onRequestResult to append the reply to the post list.
			requestType = 1;
			JSONObject param = new JSONObject();
			try {
				param.put("communityid", "0");
				param.put("pageno", pageNo);// 分页索引
				param.put("pagesize", "10");// 分页大小
				param.put("sort", "5");
				param.put("isgood", "1");
				param.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// requestParams is cleared because this request sends its values in the JSON object.
			requestParams.clear();
			startRequest("http://api.service.example/comic/getcommunitylist", param,false, requestType);
		}
	}
	
	/**
	 * 加载公告数据
	 */
	private void loadTopList() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		} else {
			// The id 2 sends the reply to the notice list, and whatever it holds, the chain then
			// goes on to loadLatestList.
			requestType = 2;
			JSONObject param = new JSONObject();
			try {
				param.put("communityid", "0");
				param.put("pageno", pageNo);// 分页索引
				param.put("pagesize", "10");// 分页大小
				param.put("sort", "1");
				param.put("isgood", "0");
				param.put("toptype", "2");
				param.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestParams.clear();
			startRequest("http://api.service.example/comic/getcommunitylist", param,false, requestType);
		}
	}
	
	/**
	 * 赞
	 */
	public void praiseCurrent() {
		// With no user id, the login screen opens instead, unless the name of the top activity
		// equals ".LoginDialogActivity". The request code 20 is matched in onActivityResult.
		String topActivity = getTopActivityName(this);
		if (CommonUtils.isEmpty(AppConfig.userInfo.uid)) {
			if (!CommonUtils.isEqual(topActivity, ".LoginDialogActivity")) {
				Intent intent = new Intent(this,LoginActivity.class);
				startActivityForResult(intent, 20);
				Toast.makeText(this,
						getString(R.string.login_like), Toast.LENGTH_SHORT).show();
			}
			return;
		} else {
			if (!CommonUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
				return;
			} else {
				requestType = 3;
				JSONObject param = new JSONObject();
				try {
					param.put("discussid", bookList.id);
					param.put("discusstype", "1");
					param.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
					// The current flag is sent as is, so "0" asks to add a praise and "1" asks to
					// remove it.
					param.put("praisetype", bookList.ispraised);// 0，点赞，1，取消点赞
				} catch (JSONException e) {
					e.printStackTrace();
				}
				requestParams.clear();
				startRequest("http://api.service.example/comic/praiseadd", param, false, requestType);
			}
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever the result code, a return from the login screen empties the list and reloads it
		// from page 1, so praised flags for the user are shown.
		if (requestCode == 20) {
			hasMore = true;
			listAdapter.clear();
			listAdapter.notifyDataSetChanged();
			pageNo = 1;
			loadLatestList();
		}
	}
	
	//onEvent
	public void onEventMainThread(String event) {
		if ("2".equals(event)) {// 点赞
			// Flips the flag of the post last opened and moves its count by one, for example "0"
			// with "5" becomes "1" with "6", or back again.
			if (bookItems.get(clickedPosition).ispraised.equals("0")) {
				bookItems.get(clickedPosition).ispraised = "1";
				int praisecount = Integer.parseInt(bookItems.get(clickedPosition).praisenum);
				praisecount = praisecount + 1;
				bookItems.get(clickedPosition).praisenum = String.valueOf(praisecount);
				listAdapter.notifyDataSetChanged();
			} else {
				bookItems.get(clickedPosition).ispraised = "0";
				int praisecount = Integer.parseInt(bookItems.get(clickedPosition).praisenum);
				praisecount = praisecount - 1;
				bookItems.get(clickedPosition).praisenum = String.valueOf(praisecount);
				listAdapter.notifyDataSetChanged();
			}
			
		}
	}
	
	/**
	 * 设置数据及刷新适配器
	 * 
	 * @param datas
	 */
	private void updateBookList(List<DiscussBookListBean> datas) {
		// New pages are appended through the adapter, which was built around bookItems.
		listAdapter.addData(datas);
		listAdapter.notifyDataSetChanged();
	}
	
	private void updateNoticeList(List<DiscussBookListBean> datas) {
		noticeAdapter.setData(datas);
		noticeAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onRequestResult(String s, int requestId) {
		// The reply is routed by the request id it was sent with: 1 appends posts, 2 fills the
		// notices and starts the post chain, and 3 settles a praise. Any exception inside is
		// printed and dropped.
		super.onRequestResult(s, requestId);
		try {
			if (s != null) {
				String code = CommonUtils.getJsonValue(s, "code");
				if ("200".equals(code)) {
					if (requestId == 1) {
						String info = CommonUtils.getJsonValue(s, "info");
						// An info of two characters or fewer, such as the empty array "[]", means
						// no more pages.
						if (info.length() > 2) {
							// This local hides the bookList field; only the praise branch below
							// reads the field.
							List<DiscussBookListBean> bookList = new ArrayList<DiscussBookListBean>();
							Type type = new TypeToken<ArrayList<DiscussBookListBean>>() {
							}.getType();
							Gson gson = new Gson();
							bookList = gson.fromJson(info, type);
							if (bookList != null && !bookList.isEmpty()) {
								updateBookList(bookList);
							}
						} else {
							hasMore = false;
						}
					} else if(requestId == 2) {
						String info = CommonUtils.getJsonValue(s, "info");
						if (info.length() > 2) {
							List<DiscussBookListBean> bookList = new ArrayList<DiscussBookListBean>();
							Type type = new TypeToken<ArrayList<DiscussBookListBean>>() {
							}.getType();
							Gson gson = new Gson();
							bookList = gson.fromJson(info, type);
							if (bookList != null && !bookList.isEmpty()) {
								updateNoticeList(bookList);
							}
						}
						loadLatestList();
					} else if (requestId == 3) {
						// The choice uses the flag the bean had before the request. "0" means the
						// praise was added, so the count at msgPosition goes up by one; otherwise
						// it goes down by one.
						if (bookList.ispraised.equals("0")) {
							Toast.makeText(this, R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
							bookItems.get(msgPosition).ispraised = "1";
							int praisecount = Integer.parseInt(bookItems.get(msgPosition).praisenum);
							praisecount = praisecount + 1;
							bookItems.get(msgPosition).praisenum = String.valueOf(praisecount);
							listAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(this, R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
							bookItems.get(msgPosition).ispraised = "0";
							int praisecount = Integer.parseInt(bookItems.get(msgPosition).praisenum);
							praisecount = praisecount - 1;
							bookItems.get(msgPosition).praisenum = String.valueOf(praisecount);
							listAdapter.notifyDataSetChanged();
						}
					}
				} else if (requestId == 2) {
					// The posts still load when the notices are refused.
					loadLatestList();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView arg0, int arg1) {
		// The header takes one row, so with 10 posts the last row is row 11. For example, first 3
		// plus 8 visible gives 11, which loads the next page.
		int lastIndex = listAdapter.getCount() + 1;
		if (lastVisibleItem == lastIndex && hasMore) {
			pageNo++;
			Log.e("------------------", "getListData");
			loadLatestList();			
		}
	}

	public void onScroll(PLA_AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stores the position just past the last visible row for onScrollStateChanged to compare.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	// 屏蔽返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling the base class, so it skips the base class's handling
		// of the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * 社区入口点击
	 */
	@Override
	public void onClick(View v) {
		// Each tile logs its own label under "circle_new" and opens a different community screen.
		switch (v.getId()) {
		case R.id.layout_1:
			MobclickAgent.onEvent(this, "circle_new",
					getResources().getString(R.string.community_index1));
			startActivity(new Intent(this, WallPaperActivity.class));
			break;
		case R.id.layout_2:
			MobclickAgent.onEvent(this, "circle_new",
					getResources().getString(R.string.community_index2));
			startActivity(new Intent(this, ComicDIYHomeActivity.class));
			break;
		case R.id.layout_3:
			MobclickAgent.onEvent(this, "circle_new",
					getResources().getString(R.string.community_index3));
			startActivity(new Intent(this, CommunityComicActivity.class));
			break;
		case R.id.layout_4:
			MobclickAgent.onEvent(this, "circle_new",
					getResources().getString(R.string.community_index4));
			startActivity(new Intent(this, CommunityActivity.class));
			break;
		}
	}
	
	/**
	 * 公告适配器
	 * 
	 */
	class NoticeAdapter extends BaseAdapter {
		private Context context;
		private List<DiscussBookListBean> items = new ArrayList<DiscussBookListBean>();

		public NoticeAdapter(Context context) {
			this.context = context;
		}

		public void setData(List<DiscussBookListBean> items) {
			// Replaces the list reference rather than copying the items.
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int i) {
			return items.get(i);
		}

		public long getItemId(int i) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup viewgroup) {
			DiscussBookListBean noticeItem = items.get(position);
			// Building the last notice row hides the loading indicator.
			if(position == items.size()-1){			
				dismissLoading();
			}
			NoticeHolder holder;
			if (convertView == null) {
				holder = new NoticeHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.community_home_notice_item, null);
				holder.noticeText = (TextView) convertView.findViewById(R.id.community_notice);
				convertView.setTag(holder);
			} else {
				holder = (NoticeHolder) convertView.getTag();
			}
			holder.noticeText.setText(noticeItem.title);
			return convertView;
		}

		class NoticeHolder {
			TextView noticeText;
		}
	}

	/**
	 * 处理列表项发来的点赞消息
	 */
	private final Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only what = 1 is handled: arg1 carries the post's index and obj carries the post,
			// which praiseCurrent then uses.
			switch (msg.what) {
			case 1:
				bookList = (DiscussBookListBean) msg.obj;
				msgPosition = msg.arg1;
				praiseCurrent();
				break;
			}
		}
	};
	
	/**
	 * book item clicklistener
	 */
	class BookItemClickListener implements
			PLA_AdapterView.OnItemClickListener {
		public void onItemClick(PLA_AdapterView<?> parent,
				View view, int position, long id) {
			try {
				// Position 0 is the header, so list position 1 maps to bookItems index 0.
				clickedPosition = position - 1;
				DiscussBookListBean item = (DiscussBookListBean) listAdapter.getItem(position-1);
				Intent intent = new Intent(Community_Activity.this,WallpaperDetailActivity.class);
				intent.putExtra("communityid", item.communityid);
				intent.putExtra("id", item.id);
				startActivity(intent);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}

}
