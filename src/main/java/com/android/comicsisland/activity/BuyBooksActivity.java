/*
 * Shows the signed-in user's paid books as an endlessly loading list. onCreate loads page 0
 * through loadBooks, and handleResponse appends each returned page to the adapter. onScroll
 * records the last visible row, and onScrollStateChanged asks for the next page when scrolling
 * stops on the final row. A page shorter than pageSize sets noMoreData and ends further loading;
 * tapping a row opens BookDetailActivity for that book's id.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.BuyBooksBean;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class BuyBooksActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener{
	
	private TextView titleView;
	private ListView listView;
	private BookListAdapter adapter;
	private DisplayImageOptions imageOptions;
	/**
	 * Never read; paging starts from pageIndex's initial value of 0.
	 */
	private final int firstPage = 0;
	private final int pageSize = 20;
	/**
	 * Zero-based page number sent to the server; it rises by one per scroll-triggered load.
	 */
	private int pageIndex = 0;
    /**
     * Index of the last row on screen, kept by onScroll for the end-of-list check.
     */
    private int lastVisibleItem = 0;
    /**
     * Set once a page returns fewer than pageSize rows; an empty or failed page does not set it.
     */
    private boolean noMoreData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_books);
     	// RGB_565 cover bitmaps use half the memory of ARGB_8888, at the cost of alpha.
     	imageOptions = new ImageOptionsBuilder().build(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY,Bitmap.Config.RGB_565);
		initViews();
		loadBooks();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.pay_books));
		listView = (ListView) findViewById(R.id.listView);
		listView.setDivider(null);
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter = new BookListAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				BuyBooksBean book = adapter.getItem(position);
				startActivity(new Intent(BuyBooksActivity.this,BookDetailActivity.class).putExtra("bigBookId", book.id));
				NBSEventTraceEngine.onItemClickExit();
			}
		});
	}
	
	private void loadBooks() {
		if (CommonUtils.isNetworkAvailable(this)) {
			JSONObject obj = new JSONObject();
			try {
				// The uid is parsed to an int; a non-numeric uid throws, is caught below, and no
				// request is sent.
				obj.put("userid",Integer.parseInt(AppConfig.user.uid));
				obj.put("pagesize",pageSize);
				obj.put("pageindex",pageIndex);
				requestData(AppConfig.PAY_BOOKS_URL,!(obj instanceof JSONObject) ? obj.toString() : NBSJSONObjectInstrumentation.toString(obj), true,0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Offline, the increment made by onScrollStateChanged is undone, so the next scroll to
			// the end asks for the same page again; an offline first load leaves it at -1, and the
			// next scroll brings it back to 0.
			pageIndex--;
		}
	}
	
	@Override
	protected void handleResponse(String t, int type) {
		super.handleResponse(t, type);
		try {
			if ("200".equals(CommonUtils.getJsonValue(t, "code"))) {
				String booklist = CommonUtils.getJsonValue(t, "info");
				List<BuyBooksBean> list = JsonUtils.fromJson(booklist, new TypeToken<ArrayList<BuyBooksBean>>() {}.getType());
				// Rows are only appended, never replaced, so a repeated response for the same page
				// would duplicate rows.
				if(list != null && !list.isEmpty()){
					if (adapter != null) {
						adapter.addList(list);
					}
					if(list.size() < pageSize){
						noMoreData = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class BookListAdapter extends BaseListAdapter<BuyBooksBean> {
		@Override
		public int getContentView() {
			return R.layout.history_listview_item;
		}

		@Override
		public void initView(View view, int position, ViewGroup parent) {
			BuyBooksBean book = getItem(position);
			TextView name = (TextView) getView(view, R.id.bookName);
			TextView readPart = (TextView) getView(view, R.id.readPart);
			TextView updataPart = (TextView) getView(view, R.id.updataPart);
			ImageView imageView = (ImageView) getView(view, R.id.imageView);
			// The row layout is shared with the history list, so its delete button is hidden here.
			ImageView deleteButton = (ImageView) getView(view, R.id.delete); 
			deleteButton.setVisibility(View.GONE);
			name.setText(book.name);
			readPart.setText(getString(R.string.detail_author) + book.author);
			updataPart.setText(getString(R.string.detial_updata) + book.lastpartname);
			imageLoader.displayImage(book.coverurl, imageView, imageOptions, null);
		}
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: 20 rows give a last index of 19; onScroll with firstVisibleItem 10 and 10
        // visible sets lastVisibleItem to 19, so the next idle state loads page 1.
        int itemsLastIndex = adapter.getCount() - 1;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !noMoreData && itemsLastIndex == lastVisibleItem) {
        	pageIndex++;
        	loadBooks();
        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        // Example: rows 5 to 14 on screen give 5+10-1 = 14.
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}
}
