/*
 * Shows a paged list of hot topics that the user can pull down to reload or pull up to extend, and
 * opens CommunityBlogActivity for a tapped topic. loadTopics posts a JSON request for the current
 * pageNo under request id 27. handleResponse or handleError then closes the header or footer
 * animation chosen by refreshMode and updates the footer view. Header refresh goes back to page 1
 * and replaces the rows, while footer refresh asks for the next page and appends it. A page of
 * fewer than 20 topics marks the end: the footer is shown and refreshView.finish is set true.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.HotTopicBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.widget.PullToRefreshView;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MoreTopicActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private ListView listView;
	private DisplayImageOptions defaultImageOptions;
	private DisplayImageOptions coverImageOptions;
	private TopicAdapter adapter;
	private View footerView;
	/**
	 * Tracks whether footerView is attached to listView, so the footer is added or removed only
	 * once.
	 */
	private boolean footerShown = false;
	private PullToRefreshView refreshView;
	/**
	 * Records which gesture started the pending load, so replies and errors close the matching
	 * refresh animation; mode 1, the initial load, closes none.
	 */
	private int refreshMode = 1;// 1 默认 2顶部 3加载

	private Button backButton = null;
	private TextView titleView;
	/**
	 * Page requested by loadTopics, starting at 1; footer refresh increments it and header refresh
	 * resets it.
	 */
	private int pageNo = 1;

	public DatabaseHelper sessionTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_topic);
		sessionTracker = DatabaseHelper.getInstance(this.getApplicationContext());
		sessionTracker.open();
        coverImageOptions = new ImageOptionsBuilder().create(R.drawable.loading_bookrack,true,ImageScaleType.EXACTLY,Bitmap.Config.RGB_565);
		defaultImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.log_icon_normal)
				.showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		initViews();
		// The adapter must exist before loadTopics, because the reply is added to it.
		adapter = new TopicAdapter();
		listView.setAdapter(adapter);
		loadTopics();
	}

    @Override
    protected void handleError(Throwable cause, String url, int id, String tips) {
        super.handleError(cause, url, id, tips);
        // Only the topic request is handled here: its pending refresh animation is closed, and
        // setting finish stops further footer loads.
        if (id == 27) {
            refreshView.finish = true;
            if (refreshMode == 2)
                refreshView.onHeaderRefreshComplete();
            else if (refreshMode == 3)
                refreshView.onFooterRefreshComplete();
        }
    }

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onResume() {
		{
			super.onResume();
			MobclickAgent.onResume(MoreTopicActivity.this);
		}
	}

	@Override
	public void onPause() {
		{
			super.onPause();
			MobclickAgent.onPause(MoreTopicActivity.this);
		}
	}

	@SuppressLint("InflateParams")
	public void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.ground_hot_topic));
		titleView.setCompoundDrawables(null, null, null, null);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.list_footer_view_discuss, null);
		// The footer starts attached but hidden, which is why footerShown is set true here.
		listView.addFooterView(footerView, null, false);
		footerView.setVisibility(View.GONE);
		footerShown = true;
		refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setLastUpdated(new Date().toLocaleString());
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private void loadTopics() {
		if (CommonUtils.isNetworkAvailable(MoreTopicActivity.this)) {
			JSONObject paramObject = new JSONObject();
			try {
				// This page size of 20 must match the 20 that handleResponse uses to detect the
				// last page.
				paramObject.put("type", "3");
				paramObject.put("pageno", pageNo);
				paramObject.put("pagesize", "20");
				// A user who is not signed in is sent with an empty user id.
				paramObject.put("userid", AppConfig.UserInfo2.uid==null?"":AppConfig.UserInfo2.uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestParams.clear();
			startRequest(AppConfig.baseUrl
                    +AppConfig.topicUrl, NBSJSONObjectInstrumentation.toString(paramObject),
					true, 27);
		} else {
			// Offline, nothing is requested, so the pending refresh animation is closed here and
			// finish stops further footer loads.
			Toast.makeText(this, R.string.detail_net_error,
					Toast.LENGTH_SHORT).show();
			refreshView.finish = true;
			if (refreshMode == 2)
				refreshView.onHeaderRefreshComplete();
			else if (refreshMode == 3)
				refreshView.onFooterRefreshComplete();
		}
	}

	@Override
	protected void handleResponse(String data, int id) {
		super.handleResponse(data, id);
		// A null reply only shows a server error toast.
		if (data == null) {
			showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
			return;
		}
		try {
			if ("200".equals(CommonUtils.getJsonValue(data, "code"))) {
				switch (id) {
				case 27:
					String info = CommonUtils.getJsonValue(data, "info");
					// An info value of two characters or fewer, such as an empty JSON array "[]",
					// counts as no results and goes to the end-of-list branch below.
					if (!CommonUtils.isEmpty(info)&&info.length()>2) {
						List<HotTopicBean> topics = JsonUtils.fromJson(info,
								new TypeToken<ArrayList<HotTopicBean>>() {
								}.getType());
						if (topics != null && !topics.isEmpty()) {
							// On header refresh the old rows are dropped before the new page is
							// added, so the list then holds only page 1.
							if (refreshMode == 2) {
								adapter.clearTopics();
								refreshView.onHeaderRefreshComplete();
							} else if (refreshMode == 3)
								refreshView.onFooterRefreshComplete();
							adapter.addTopics(topics);
							adapter.notifyDataSetChanged();
							// After a footer load, this jumps near the start of the appended rows.
							// With 20 rows before and 20 new ones, getCount() is 40 and the
							// selection is 40 - 20 + 1 = 21.
							if (refreshMode == 3) {
								listView.setSelection(adapter.getCount()
										- topics.size() + 1);
							}
						} else {
							if (refreshMode == 2)
								refreshView.onHeaderRefreshComplete();
							else if (refreshMode == 3)
								refreshView.onFooterRefreshComplete();
						}
						// A short page, for example 12 topics against the page size of 20, means
						// there are no more pages: the footer is attached and shown, and finish
						// stops footer loads. A full page of 20 removes the footer and allows the
						// next load.
						if (topics == null || topics.size() == 0
								|| topics.size() < 20) {
							if (!footerShown) {
								footerShown = true;
								listView.addFooterView(footerView, null, false);
							}
							footerView.setVisibility(View.VISIBLE);
							refreshView.finish = true;
						} else {
							footerView.setVisibility(View.GONE);
							if (footerShown) {
								footerShown = false;
								listView.removeFooterView(footerView);
							}
							refreshView.finish = false;
						}
					} else {
						if (!footerShown) {
							footerShown = true;
							listView.addFooterView(footerView, null, false);
						}
						footerView.setVisibility(View.VISIBLE);
						refreshView.finish = true;
						if (refreshMode == 2)
							refreshView.onHeaderRefreshComplete();
						else if (refreshMode == 3)
							refreshView.onFooterRefreshComplete();
					}
					break;
				}
			} else {
				// Any code other than 200 is reported as a network error and closes the pending
				// refresh.
				Toast.makeText(this, R.string.detail_net_error,
						Toast.LENGTH_SHORT).show();
				refreshView.finish = true;
				if (refreshMode == 2)
					refreshView.onHeaderRefreshComplete();
				else if (refreshMode == 3)
					refreshView.onFooterRefreshComplete();
			}
		} catch (Exception e) {
			// A failure while parsing ends like an error: finish is set and the pending refresh
			// animation is closed.
			e.printStackTrace();
			refreshView.finish = true;
			if (refreshMode == 2)
				refreshView.onHeaderRefreshComplete();
			else if (refreshMode == 3)
				refreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * Holds the topic rows. In this activity it is filled only through addTopics and emptied
	 * through clearTopics, and of these only addTopics notifies the list.
	 */
	class TopicAdapter extends BaseAdapter {

		private List<HotTopicBean> topics = new ArrayList<HotTopicBean>();

		public void addTopics(List<HotTopicBean> list) {
			this.topics.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * Does not notify the list; handleResponse notifies after it adds the new page.
		 */
		public void clearTopics() {
			this.topics.clear();
		}

		public void removeTopic(int index) {
			this.topics.remove(index);
		}

		/**
		 * Inserts at the front, so the new topic becomes row 0.
		 */
		public void addTopic(HotTopicBean topic) {
			this.topics.add(0, topic);
		}

		@Override
		public int getCount() {
			int count = 0;
			count = topics.size();
			return count;
		}

		/**
		 * Returns null for any position outside 0..getCount()-1 instead of throwing.
		 */
		@Override
		public Object getItem(int position) {
			int count = getCount();
			if (position >= 0 && position < count) {
				return topics.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reads the list directly, so position must be in range.
			final HotTopicBean topic = topics.get(position);
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(MoreTopicActivity.this,
						R.layout.blog_topic_list_item, null);
				holder.blankView = convertView.findViewById(R.id.blankView);
				holder.topicView = (TextView) convertView
						.findViewById(R.id.topic);
				holder.createTopicView = (TextView) convertView
						.findViewById(R.id.createTopic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// The listener is set on every bind, not only when the row is created, so a
				// recycled row opens the topic it shows now rather than the one it first held.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						NBSEventTraceEngine.onClickEventEnter(view, this);
						// Opens the blog list for this topic, passing its id and using its text as
						// the title.
						Intent intent = new Intent(MoreTopicActivity.this,
								CommunityBlogActivity.class);
						intent.putExtra("type", "4");
						intent.putExtra("topicid", topic.id);
						intent.putExtra("title", topic.content);
						startActivity(intent);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				holder.blankView.setVisibility(View.GONE);
				holder.topicView.setText(topic.content);
				// Fills the topic_join_count format string with the topic's blog count.
				holder.createTopicView.setText(String.format(
						getString(R.string.topic_join_count), topic.blogcount));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {
			public TextView topicView;
			public TextView createTopicView;
			public View blankView;
		}
	}

	/**
	 * Asks for the next page; handleResponse appends the result.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshMode = 3;
		pageNo++;
		loadTopics();
	}

	/**
	 * Starts over from page 1 and clears finish, so footer loads work again after the list had
	 * reached its end.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshMode = 2;
		pageNo = 1;
		refreshView.finish = false;
		loadTopics();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Any back key event, including repeats from a held key, finishes the screen and is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
