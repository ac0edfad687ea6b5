/*
 * Shows a paged list of video albums, fetched either by category or by search keyword, and opens
 * the player for a tapped album. onCreate reads the category extra and calls loadAlbums, while
 * typing in the search box switches to search mode and calls searchAlbums. Both send their request
 * through the base class's requestData, and onResponse fills AlbumAdapter. Scroll callbacks track
 * the last visible position, and coming to rest at the end raises pageNo and repeats whichever
 * request matches categoryMode. The fields pageNo, noMoreData, refreshing and categoryMode are the
 * state these paths share.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.IqiyiAlbumBean;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@NBSInstrumented
public class VideoListActivity extends BaseActivity implements  OnClickListener,OnScrollListener{

	
	
	private ImageView backButton;
	private ListView listView;
	private EditText searchInput;
	
	private AlbumAdapter adapter;
	/**
	 * Built once in onCreate and reused for every row's cover image, with a loading placeholder
	 * and RGB_565 bitmaps.
	 */
	private DisplayImageOptions displayOptions;
	//当前页数
	private int pageNo = 1;
	//列表中最后可见项
	private int lastVisibleIndex = 0;
	//是否已无更多数据
	private boolean noMoreData = false;
	/**
	 * Last search text, kept so that paging in search mode repeats the same query.
	 */
	private String keyword = "";
	private String category;
	//点击控件时，手指移下并上移触发的移动事件
	private int touchDownY,touchMoveY;
	/**
	 * When true, the next successful response replaces the adapter's list and scrolls to the top.
	 * onResponse clears it after any success once the adapter exists.
	 */
	private boolean refreshing = false;
	//是否是分类模式,否则是搜索模式。
	private boolean categoryMode = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iqiyi_video_list);
		// The options must exist before initViews creates the adapter whose rows use them.
		displayOptions = new ImageOptionsBuilder().build(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		initViews();
		// A missing "targetargument" extra falls back to "top". loadAlbums sends any value other
		// than "album" to the top-list branch.
		category = getIntent().getStringExtra("targetargument") == null ? "top"
				: getIntent().getStringExtra("targetargument");
		loadAlbums();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.input);
		listView = (ListView) findViewById(R.id.listView);
		listView.setDivider(null);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int order,
					long id) {
				
				try {
					IqiyiAlbumBean albumBean = adapter.getItem(order);
					Intent toVideo = new Intent(VideoListActivity.this, VideoViewActivity.class);
					// Opens the player with the album's last tvId, as a string. Any exception
					// here, such as from an empty tvIds list, is caught and nothing opens.
					toVideo.putExtra("tvId", albumBean.tvIds.get(albumBean.tvIds.size() - 1) + "");
					startActivity(toVideo);
				} catch (Exception e) {
					
				}
				
			}
		});
		adapter = new AlbumAdapter();
		listView.setAdapter(adapter);
		//搜索框内容改变时执行搜索
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Clearing the box neither leaves search mode nor reloads the category list,
				// because only non-empty text sends a request.
				if(s!=null && !CommonUtils.isEmpty(s.toString())) {
					// Any non-empty text change restarts at page 1 in search mode, and the next response
					// replaces the list instead of appending to it.
					refreshing = true;
					categoryMode = false;
					noMoreData = false;
					pageNo = 1;
					if(!CommonUtils.isEmpty(s.toString()))
					searchAlbums(keyword = s.toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	//友盟统计
		public void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
		}

		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 	加载指定分类的视频列表
	 */
	public void loadAlbums() {
		// With no network nothing is sent, and pageNo stays at whatever value the caller set.
		if (CommonUtils.isNetworkAvailable(this)) {
			// requestParams belongs to the base class and is reused across requests, so it is
			// cleared before each fill.
			requestParams.clear();
			if(category.equals("album")){
				requestParams.put("apiKey", "YOUR_API_KEY");
				requestParams.put("categoryId", "4");
				requestParams.put("pageNo", pageNo + "");
				// This page size must match the 20 that onResponse checks to detect the last page.
				requestParams.put("pageSize", "20");
				
				requestData(AppConfig.ALBUM_LIST_URL, true, 109);
			}else{
				requestParams.put("apiKey", "YOUR_API_KEY");
				requestParams.put("topType", "4");
				requestParams.put("categoryId", "4");
				requestParams.put("limit", "50");
				// The top list arrives in one request of up to 50 items, so paging is switched off
				// before the request is sent.
				noMoreData = true;
				requestData(AppConfig.TOP_LIST_URL, true, 109);
			}
		}
	}
	
	/**
	 * 根据关键词搜索视频
	 */
public void searchAlbums(String keyword) {
		
		if(CommonUtils.isNetworkAvailable(this)){
			requestParams.clear();
			requestParams.put("apiKey", "YOUR_API_KEY");
			requestParams.put("keyWord", keyword);
			requestParams.put("pageNo", pageNo + "");
			requestParams.put("pageSize", "20");
			requestData(AppConfig.SEARCH_URL, true, 109);
		}
	}
	
	/**
	 * 请求返回
	 */
	@Override
	protected void onResponse(String response, int requestCode) {
		super.onResponse(response, requestCode);
		if (response == null) {
			showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
			return;
		}
		try {
			// Only a "code" equal to this value counts as success. Any other code leaves the list
			// and the paging state untouched.
			if ("A00000".equals(CommonUtils.getJsonValue(response, "code"))) {
				
				List<IqiyiAlbumBean> albumBeans = JsonUtils.fromJson(CommonUtils.getJsonValue(response, "data"), 
						new TypeToken<ArrayList<IqiyiAlbumBean>>(){}.getType());
				if(adapter!=null){
					if(refreshing){
						adapter.setList(albumBeans);
						adapter.notifyDataSetChanged();
						listView.setSelection(0);
					}else{
						adapter.addList(albumBeans);
					}
					refreshing = false;
				}
				// A page shorter than the 20 requested marks the end. For example, pages of 20, 20
				// and then 7 items stop paging after the third page. A null list also ends paging.
				if(albumBeans==null||albumBeans.size()<20){
					noMoreData = true;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class AlbumAdapter extends BaseListAdapter<IqiyiAlbumBean>{

		@Override
		public int getContentView() {
			return R.layout.iqiyi_videolist_item;
		}

		@Override
		public void initView(View convertView, int position, ViewGroup parent) {
			try {
				TextView albumName = (TextView) getView(convertView, R.id.albumName);
				ImageView albumImage = (ImageView) getView(convertView, R.id.albumImage);
				TextView albumType = (TextView) getView(convertView, R.id.albumType);
				TextView albumTime = (TextView) getView(convertView, R.id.albumTime);
				TextView playCount = (TextView) getView(convertView, R.id.playCnt);
				IqiyiAlbumBean albumBean = getItem(position);
				imageLoader.displayImage(albumBean.picUrl, albumImage, displayOptions, null);
				albumName.setText(albumBean.albumName);
				albumType.setText(albumBean.albumType);
				playCount.setText(albumBean.playcnt);
				SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
				timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				// timeLength holds seconds: for example, "125" becomes 125000 ms and shows as
				// "02:05". UTC keeps the local time-zone offset out of the result. A non-numeric
				// value throws, and the catch leaves this row's time text unset.
				albumTime.setText(timeFormat.format(Long.valueOf(Integer.parseInt(albumBean.timeLength)*1000)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * 监听触摸事件。当手指移动超过一定值时，提下键盘。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			touchDownY = (int)ev.getY();
			
			break;
		case MotionEvent.ACTION_MOVE:
			touchMoveY = (int)ev.getY();
			// The distance is measured from the last ACTION_DOWN, so a drag of more than 20 pixels
			// up or down hides the keyboard. The event is still dispatched as usual.
			if(Math.abs(touchMoveY - touchDownY)>20)//手指移动超过20个像素
				KeyboardUtils.hideKeyboard(searchInput,this);
			break;
		case MotionEvent.ACTION_UP:
			
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 翻页
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// This holds the item count, not an index. It is compared with the one-past-last
			// visible position that onScroll records.
			int itemsLastIndex = adapter.getCount();
			// The next page loads only when the list comes to rest with its final item visible.
			// For example, with 20 items, a first visible position of 12 and 8 visible rows give
			// 20, so pageNo becomes 2. noMoreData stops further requests once the end is reached.
			if (lastVisibleIndex == itemsLastIndex
					&& !noMoreData) {
					pageNo++;
					if(categoryMode)
					loadAlbums();
					else searchAlbums(keyword);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This is one past the last visible position, not the index of the last visible item.
		lastVisibleIndex = firstVisibleItem+visibleItemCount;
	}
}
