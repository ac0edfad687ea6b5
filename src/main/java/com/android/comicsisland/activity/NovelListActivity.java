/*
 * Shows a paged list of books fetched from a remote endpoint twenty at a time, appending each page
 * and opening NovelDetailActivity with the tapped book's id. Scrolling feeds onScroll and
 * onScrollStateChanged, which request the next page once the last row is on screen. pageNo,
 * loading and noMoreData are shared between loadBooks, onResponse and the scroll callbacks:
 * loading blocks overlapping requests, and noMoreData stops paging after a short page.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.bean.LightBookListBean;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.widget.RoundedImageView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NovelListActivity extends BaseActivity implements AbsListView.OnScrollListener{

	private Button backButton;
	private ListView listView;
	private BookAdapter adapter;
	/**
	 * One past the last visible position, compared with the adapter's count to detect that the
	 * list end is showing.
	 */
	private int lastVisibleIndex = 0;
	/**
	 * Starts at 1 and is incremented before each further request.
	 */
	private int pageNo = 1;
	private boolean noMoreData = false;
	private boolean loading = false;
	private DisplayImageOptions displayOptions;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_novel_list);
		ImageOptionsBuilder builder = new ImageOptionsBuilder();
		displayOptions = builder.build(R.drawable.loading_bookrack, true,
				ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		initViews();
		loadBooks();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.listview);
		adapter = new BookAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter != null) {
					String bookId = adapter.getBook(position).id;
					Intent intent = new Intent(NovelListActivity.this,NovelDetailActivity.class);
					intent.putExtra("lightbookId", bookId);
					startActivity(intent);
				}
			}
		});
	}

	private void loadBooks() {
		// Without a network nothing is sent and loading stays false, so a later scroll can retry.
		if (CommonUtils.isNetworkAvailable(this)) {
			JSONObject params = new JSONObject();
			try {
				params.put("pageno", pageNo);
				params.put("pagesize", 20);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Set before sending so scroll events during the request cannot trigger a second one;
			// onResponse clears it.
			loading = true;
			sendRequest("http://api.novel.example/comic/lightbooklist", params, false, -1);
		}
	}
	
	@Override
	protected void onResponse(String data, int requestType) {
		super.onResponse(data, requestType);
		loading = false;
		// Only responses whose code is "200" are used, and info must be longer than two
		// characters, so a value such as "[]" adds nothing.
		if ("200".equals(CommonUtils.getJsonValue(data, "code"))) { 
			String info = CommonUtils.getJsonValue(data, "info");
			if (!TextUtils.isEmpty(info) && info.length() > 2) {
				List<LightBookListBean> books = JsonUtils.fromJson(info, new TypeToken<ArrayList<LightBookListBean>>() {}.getType());
				if (books != null && !books.isEmpty() && adapter != null) {
					adapter.addBooks(books);
					adapter.notifyDataSetChanged();
				}
				// A full page of 20 keeps paging open; a page of 7 marks the end and stops further
				// requests.
				if (books != null && books.size() < 20) {
					noMoreData = true;
				}
			}
		}	
	}

	/**
	 * Holds every book loaded so far across pages; item ids are simply list positions.
	 */
	class BookAdapter extends BaseAdapter {

		private List<LightBookListBean> books = new ArrayList<LightBookListBean>();

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return getBook(position);
		}
		
		public LightBookListBean getBook(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			LightBookListBean bean = books.get(position);
			// Rows are recycled: a new row is inflated only when no convertView is given, and its
			// views are cached in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(NovelListActivity.this,
						R.layout.history_listview_item, null);
				holder.coverView = (RoundedImageView) convertView
						.findViewById(R.id.imageView);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.bookName);
				holder.readView = (TextView) convertView
						.findViewById(R.id.readPart);
				holder.updateView = (TextView) convertView
						.findViewById(R.id.updataPart);
				holder.deleteView = (ImageView) convertView
						.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameView.setText(bean.name);
			imageLoader.displayImage(bean.coverurl, holder.coverView,
					displayOptions, null);
			// The row layout's delete icon is always hidden in this list.
			holder.deleteView.setVisibility(View.GONE);
			holder.readView.setText(bean.author);
			holder.updateView.setText(bean.lastchaptername);
			return convertView;
		}

		class ViewHolder {
			public ImageView coverView;
			public TextView nameView;
			public TextView readView;
			public TextView updateView;
			public ImageView deleteView;
		}

		private void addBooks(List<LightBookListBean> books) {
			this.books.addAll(books);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With firstVisibleItem 10 and visibleItemCount 8 this is 18, which equals getCount when
		// the last of 18 rows is showing.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;	
	}

	// Loads the next page once the last item is visible and more data may exist.
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount();
		if(lastVisibleIndex == itemsLastIndex && !noMoreData && !loading
				&& CommonUtils.isNetworkAvailable(this)){
			pageNo ++;
			loadBooks();
		}
	}
}
