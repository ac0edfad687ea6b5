/*
 * Lists topics for the signed-in user in pages of 20 with endless scrolling. requestTopics posts
 * the current page number and sets isLoading. The base class returns the reply to onRequestResult
 * under action id 104, which clears isLoading and passes the JSON to parseTopics. parseTopics
 * appends items to the adapter and sets noMoreData and shows the footer when a page holds fewer
 * than 20. The scroll listener tracks the last visible position, and when the scroll state changes
 * near the end it increments pageNo and requests the next page.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.comicsisland.adapter.TopicListAdapter;
import com.android.comicsisland.bean.RecommendTopicBean;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.AppConfig;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * 点赞 话题页
 */
@NBSInstrumented
public class FavourTopicActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton = null;     // 标题栏返回按钮
	private TextView titleView;
	private DisplayImageOptions imageOptions;
	private RecyclerView recyclerView;
	private View footerView;
	/**
	 * Counts from 1. It is incremented before each further request and decremented when a request
	 * cannot be sent.
	 */
	private int pageNo = 1;                 // 话题列表页码
	/**
	 * Once set it is never cleared here, so paging stops for the rest of this screen's life.
	 */
	private boolean noMoreData = false;  // 话题列表是否已无更多数据
	/**
	 * Set just before a POST and cleared in onRequestResult, blocking duplicate page requests
	 * while one is in flight.
	 */
	private boolean isLoading = false;
	/**
	 * Updated on every scroll event and read when the scroll state changes.
	 */
	private int lastVisiblePosition = 0;
	private TopicListAdapter topicAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_book_hotdiscuss);
		imageOptions = new ImageOptionsBuilder().createOptions(R.drawable.loading_bookrack);
		initViews();
		requestTopics();
	}


	public void initViews() {
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("");
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf, null);
		footerView.findViewById(R.id.rootView).setBackgroundColor(Color.parseColor(""));
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		topicAdapter = new TopicListAdapter(R.layout.weibo_topiclist_item, imageOptions);
		topicAdapter.setListFooter(footerView);
		// The footer stays hidden until a short page shows the list has ended.
		topicAdapter.getListFooter().setVisibility(View.GONE);
		topicAdapter.setOnItemClickListener(new com.quadelia.hfrecyleviewlib.BaseViewHolder.OnItemClickListener() {
			@Override
			public void OnItemClick(View v, int position) {
				// The adapter position is mapped to a data index first, and a null item opens
				// nothing.
				if(topicAdapter.getItem(topicAdapter.getDataPosition(position)) != null) {
					String topicId = topicAdapter.getItem(topicAdapter.getDataPosition(position)).id;
					String title = topicAdapter.getItem(topicAdapter.getDataPosition(position)).content;
					Intent intent = new Intent(FavourTopicActivity.this, CommunityBlogActivity.class);
					intent.putExtra("title",title);
					intent.putExtra("topicid",topicId);
					startActivity(intent);
				}
			}
		});
		recyclerView.setAdapter(topicAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addOnScrollListener(scrollListener);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			lastVisiblePosition = com.quadelia.hfrecyleviewlib.utils.LayoutManagerHelper.findLastVisibleItemPosition(recyclerView);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// Example: with 40 rows in the adapter, proloadPos is 36, so the next page is
			// requested once row 36 or later has been visible.
			int proloadPos = topicAdapter.getItemCount()-1 - 3;   //提前加载更多的item位置
			// With no laid-out children no load is triggered.
			if (recyclerView.getLayoutManager().getChildCount() > 0) {
				//状态改变时判断是否加载数据
				if ((lastVisiblePosition >= proloadPos) && !noMoreData && !isLoading) {
					pageNo++;
					requestTopics();
				}
			}
		}
	};

	/**
	 * 请求话题列表数据
	 *
	 */
	public void requestTopics() {
		// The else branch undoes the scroll listener's increment so the next attempt asks for the
		// same page; on the first call from onCreate it leaves pageNo at 0.
		if (CommonUtils.isNetworkAvailable(FavourTopicActivity.this) && AppConfig.userInfo.uid != null) {
			requestParams.clear();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("type", "5");
				jsonObject.put("pageno", pageNo);
				// Must match the 20 used in parseTopics to detect the last page.
				jsonObject.put("pagesize", "20");
				jsonObject.put("userid", AppConfig.userInfo.uid);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// isLoading is only set when a request is actually sent.
			isLoading = true;
			postJsonRequest(AppConfig.SERVER_URL + AppConfig.TOPIC_LIST_URL, jsonObject.toString(), true, 104);
		} else {
			pageNo--;
			ToastUtils.show(FavourTopicActivity.this, getString(R.string.net_not_connect));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onRequestResult(String result, int actionId) {
		super.onRequestResult(result, actionId);
		// Cleared for every action id and for a null result, so a failed request does not block
		// later page loads.
		isLoading = false;
		if (result == null) {
			showMessage("亲！服务器出问题了，请稍后再试！", 0);
		} else if (actionId == 104) {
			try {
				parseTopics(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void parseTopics(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				if ("200".equals(JsonUtils.getJsonValue(result, "code"))) {
					List<RecommendTopicBean> topicList = JsonUtils.fromJson(CommonUtils.getJsonField(result, "info"),
							new TypeToken<ArrayList<RecommendTopicBean>>() {}.getType());
					if (topicList != null && !topicList.isEmpty()) {
						topicAdapter.addData(topicList);
					}
					// A page shorter than the page size marks the end: for example, 13 items are
					// appended, then noMoreData is set and the footer is shown.
					if (topicList == null || topicList.size() == 0 || topicList.size() < 20) {
						noMoreData = true;
						topicAdapter.getListFooter().setVisibility(View.VISIBLE);
					} else {
						topicAdapter.getListFooter().setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 监听返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen directly and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
