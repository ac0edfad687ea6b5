/*
 * Lists topics from the server in a single-column list with pull-to-refresh. onCreate builds image
 * options and views, then requestTopics asks the special-list endpoint with retype 2. onResponse
 * parses info.specials into TopBean items and appends them to TopicAdapter. pageType is 1 for the
 * first load and becomes 2 once the user pulls to refresh; after that, each reply replaces the
 * items and every outcome, including failure, calls onHeaderRefreshComplete. Tapping a row opens
 * its detail screen.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.bean.TopBean;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.NetworkSettingUtil;
import com.android.comicsisland.widget.PullToRefreshView;
import com.android.comicsisland.widget.RoundedImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TabTopicActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Stays 1 until the first pull-to-refresh, then 2 for the rest of the activity's life; nothing
	 * sets it back to 1.
	 */
	private int pageType=1;
	private ImageView backButton;
	private ListView listView;
	private ViewGroup rootView;
	private PullToRefreshView refreshView;
	
	private DisplayImageOptions displayOptions;
	private TopicAdapter adapter;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_tabtopic);
		displayOptions =
				(new DisplayImageOptions.Builder())
						.showImageOnLoading(R.color.whites)
						.showImageForEmptyUri(R.color.whites)
						.showImageOnFail(R.color.whites).cacheInMemory(true)
						.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
		initViews();
		requestTopics();
	}

	private void initViews() {
		backButton = (ImageView)findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rootView = (ViewGroup) findViewById(R.id.rootView);
		listView = (ListView) findViewById(R.id.mlistview);
		
		listView.setOnItemClickListener(new TopicItemClickListener());
		listView.setDividerHeight(0);
		listView.setOnScrollListener(this);
		
		adapter = new TopicAdapter();
		listView.setAdapter(adapter);
		
		refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.finish =true;
		refreshView.setUpdateVisible(false);
	}
	
	/**
	 * Offline during a refresh, the header refresh is ended at once because no reply will come;
	 * offline on the first load does nothing.
	 */
	private void requestTopics(){
		if (CommonUtils.isNetworkAvailable(this)) {
			this.requestParams.clear();
			// retype 2 selects topics here, while TabBooklistActivity sends 3 to the same path.
			this.requestParams.put("retype", 2 + "");
			this.requestData(AppConfig.BASE_URL + AppConfig.SPECIAL_LIST_PATH, false, -1);
		} else if (pageType == 2) {
			refreshView.onHeaderRefreshComplete();
		}
	}

	@Override
	protected void onResponse(final String json, int type) {
		super.onResponse(json, type);
		if (json == null) {
			showToast("\u4eb2\uff01\u670d\u52a1\u5668\u51fa\u95ee\u9898\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", 0);
			if (pageType == 2) {
				refreshView.onHeaderRefreshComplete();
			}
		} else {
			try {
				String subcribeStr1, subcribeStr;
				// Only a reply whose code is "200" is parsed.
				if ("200".equals(CommonUtils.getJsonValue(json, "code"))) {
					subcribeStr1 = CommonUtils.getJsonValue(json, "info");
					// The length checks skip short values such as "[]".
					if (!TextUtils.isEmpty(subcribeStr1) && subcribeStr1.length() > 2) {
						subcribeStr = CommonUtils.getJsonValue(subcribeStr1, "specials");
						if (!TextUtils.isEmpty(subcribeStr) && subcribeStr.length() > 2) {
							Type type1 = new TypeToken<ArrayList<TopBean>>() {}.getType();
							Gson gson = new Gson();
							List<TopBean> temp = gson.fromJson(subcribeStr, type1);
							if(null != temp && !temp.isEmpty() && adapter != null){
								// a pull-to-refresh replaces the current items
								if (pageType == 2) {
									adapter.clearItems();
									refreshView.onHeaderRefreshComplete();
								}
								// On the first load the items are appended to whatever the adapter
								// holds; nothing clears them while pageType is 1.
								adapter.appendItems(temp);
								adapter.notifyDataSetChanged();
							}else{
								// Each branch that reads specials ends the header refresh when
								// pageType is 2. A non-200 code, an empty info or an exception
								// ends it as well.
								if (pageType == 2) {
									refreshView.onHeaderRefreshComplete();
								}
							}
						} else {
							refreshView.finish = true;
							if (pageType == 2) {
								refreshView.onHeaderRefreshComplete();
							}
						}
					} else if (pageType == 2) {
						refreshView.onHeaderRefreshComplete();
					}
				} else if (pageType == 2) {
					refreshView.onHeaderRefreshComplete();
				}
			} catch (Exception e) {
				// Any parse failure shows the same toast as a null reply.
				e.printStackTrace();
				showToast("\u4eb2\uff01\u670d\u52a1\u5668\u51fa\u95ee\u9898\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", 0);
				if (pageType == 2) {
					refreshView.onHeaderRefreshComplete();
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.repeat:
			requestTopics();
			break;
		case R.id.checkConnected:
			NetworkSettingUtil.openNetworkSettings(this);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Switches into refresh mode for good, so this and every later reply clears the list
		// before adding the new items.
		pageType = 2;
		refreshView.finish =true;
		requestTopics();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	class TopicViewHolder{
		public RoundedImageView coverView;
		public TextView nameView;
	}
	
	class TopicAdapter extends BaseAdapter{

		/**
		 * Changed only through clearItems and appendItems, which do not notify the list
		 * themselves, so onResponse calls notifyDataSetChanged after them.
		 */
		private List<TopBean> topItems = new ArrayList<TopBean>();
		
		public void clearItems(){
			topItems.clear();
		}
		
		public void appendItems(List<TopBean> items){
			topItems.addAll(items);
		}

		@Override
		public int getCount() {
			return topItems.size();
		}

		@Override
		public Object getItem(int position) {
			return topItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopBean temp = topItems.get(position);
			TopicViewHolder holder;
			// Rows are inflated once and reused through the holder stored in the view's tag.
			if (convertView == null) {
				holder = new TopicViewHolder();
				convertView = View.inflate(TabTopicActivity.this,R.layout.listview_huodong_item, null);
				holder.coverView = (RoundedImageView) convertView.findViewById(R.id.imageview);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);

				convertView.setTag(holder);
			} else {
				holder = (TopicViewHolder) convertView.getTag();
			}
			holder.nameView.setText(temp.name);
			// The cover spans the screen minus a 30 dip margin at a 2.5:1 ratio: for a 1080 px
			// screen where dip2px returns 90, it is 990 x 396 px.
			int width = screenWidth-DensityUtils.dip2px(TabTopicActivity.this, 30.0F);
			ViewGroup.LayoutParams layoutParam = holder.coverView.getLayoutParams();
			layoutParam.width = width;
			layoutParam.height = (int) (width/2.5);
			holder.coverView.setLayoutParams(layoutParam);
			imageLoader.displayImage(temp.coverurl, holder.coverView, displayOptions, null);
			return convertView;
		}
		
		
	}
	
	class TopicItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
			MobclickAgent.onEvent(TabTopicActivity.this, "bookstore", TabTopicActivity.this.getResources().getString(R.string.bookstore_topic_list));
			// Opens the topic detail with type "2", the topic id as keyword, its name under the
			// "tittle" key and isTopicDetail set to true.
			TopBean temp = (TopBean)TabTopicActivity.this.adapter.getItem(index);
			Intent bookDetailIntent = new Intent(TabTopicActivity.this, TopicDetailActivity.class);
			bookDetailIntent.putExtra("type", "2");
			bookDetailIntent.putExtra("keyword", temp.specialid);
			bookDetailIntent.putExtra("tittle", temp.name);
			bookDetailIntent.putExtra("isTopicDetail",true)	;
			startActivity(bookDetailIntent);
			// Only the first 20 positions get a per-position analytics event.
			if (index < 20) {
				MobclickAgent.onEvent(TabTopicActivity.this, "special_20", TabTopicActivity.this.getString(R.string.bookstore_topic_list) + index);
			}
		}
		
	}

}
