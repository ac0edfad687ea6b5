/*
 * Shows an endlessly scrolling list of novels for either a category or a special topic, whichever
 * id the launch intent supplies; the category wins when both are set. onCreate loads the first
 * page of 10, and the scroll listener loads the next page once the last row is visible, guarded by
 * isLoading and noMoreData. Both loaders append results to the adapter's list, and a failed load
 * rolls pageIndex back so the same page is requested on the next scroll. Tapping a row opens the
 * story detail screen for that book's id.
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

import com.android.comicsisland.activity.story.StoryDetailActivity;
import com.android.comicsisland.bean.NovelTopicListBean;
import com.android.comicsisland.bean.story.CateGoryBookBean;
import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.widget.RoundedImageView;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 小说更多列表界面
 */
public class NovelMoreListActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	private TextView titleView;
	private Button backButton;
	private ListView listView;
	private BookAdapter adapter;
	private DisplayImageOptions imageOptions;
	/**
	 * One past the index of the last visible row, as set in onScroll; it equals the adapter count
	 * when the bottom row is showing.
	 */
	private int lastVisibleItem = 0;
	/**
	 * 1-based number of the last page requested; it is incremented before a paged load and
	 * decremented when that load fails.
	 */
	private int pageIndex = 1;
	/**
	 * Set once a non-empty page returns fewer than 10 books and never reset, so paging stops for
	 * the rest of this screen.
	 */
	private boolean noMoreData = false;
	private boolean isLoading = false;
	/** 标题 */
	private String title;
	private String categoryId;
	private String specialId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_novel_list);
		ImageOptionsBuilder optionsBuilder = new ImageOptionsBuilder();
		// RGB_565 bitmaps take two bytes per pixel, half of what ARGB_8888 needs.
		imageOptions = optionsBuilder.build(R.drawable.loading_bookrack, true,ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		// initViews must run first because it reads categoryId and specialId from the intent; the
		// first load asks for page 1 (start index 1 for topics) with 10 items.
		initViews();
		if(!TextUtils.isEmpty(categoryId)){
			loadCategoryBooks(categoryId, 1, 10);
		}else{
			loadSpecialBooks(specialId, 1, 10);
		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				NovelMoreListActivity.this.finish();
				NBSEventTraceEngine.onClickEventExit();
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
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				// The position indexes the adapter's own list, and the book's bid is passed to the
				// detail screen as a string.
				if (adapter != null) {
					String novelid = adapter.getBook(position).bid + "";
					Intent intent = new Intent(NovelMoreListActivity.this,
							StoryDetailActivity.class);
					intent.putExtra(StoryDetailActivity.STORY_ID_EXTRA, novelid);
					startActivity(intent);
				}
				NBSEventTraceEngine.onItemClickExit();
			}
		});

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		categoryId = intent.getStringExtra("");
		specialId = intent.getStringExtra("specialId");
		titleView.setText(title);
	}

	private void loadCategoryBooks(final String categoryId, int page, int count) {
		// When offline, no request is made and pageIndex is rolled back at once, so the next
		// bottom scroll retries the same page.
		if(CommonUtils.isNetworkAvailable(this)){
			isLoading = true;
			GlobalStoryApi.instance().init(this).getService()
			.getBooksByCategory(categoryId, 0, page, count, new StoryRemoteCallBack() {
				@Override
				public void onSuccess(final Object data) {
					isLoading = false;
					// The result is cast to CateGoryBookBean; a null result shows nothing and
					// keeps pageIndex, so the next bottom scroll asks for the following page.
					handleBooks((CateGoryBookBean) data);
				}

				public void handleBooks(CateGoryBookBean data) {
					if (data != null) {
						showBooks(data.data);
					}
				}

				@Override
				public void onError(StoryRemoteResult.Error error) {
					isLoading = false;
					pageIndex--;
					showToast(R.string.net_error);
				}
			});
		} else {
			pageIndex--;
			showToast(R.string.net_error);
		}
	}

	/**
	 * Topic books are paged by 1-based start index rather than page number; an empty specialId
	 * returns without touching isLoading and leaves pageIndex at whatever the caller set.
	 */
	private void loadSpecialBooks(final String specialId, int startIndex, int count) {
		if (TextUtils.isEmpty(specialId)) {
			return;
		}
		isLoading = true;
		ApiClient.getTopicBooks(this, specialId, startIndex, count, new ResponseCallback() {
			@Override
			public void onResponseSuc(String msg) {
				isLoading = false;
				List<StoryCategoryBookBean> books = parseBooks(msg);
				showBooks(books);
			}

			@Override
			public void onResponseFail(Throwable error, String msg) {
				isLoading = false;
				pageIndex--;
				showToast(R.string.net_error);
			}
		});
	}

	/**
	 * Converts the info array of NovelTopicListBean entries into StoryCategoryBookBean rows via
	 * makeCategory, keeping their order, so both loaders feed the same adapter type. Returns null
	 * rather than an empty list when the code is not "200" or nothing parses.
	 */
	public List<StoryCategoryBookBean> parseBooks(String jsonData) {
		if ("200".equals(CommonUtils.getJsonValue(jsonData, "code"))) {
			String data = CommonUtils.getJsonValue(jsonData, "info");
			Type type = new TypeToken<List<NovelTopicListBean>>() {
			}.getType();
			List<NovelTopicListBean> books = JsonParser.parseList(data,
					type);
			if (books != null && books.size() > 0) {
				List<StoryCategoryBookBean> cateBooks = new ArrayList<StoryCategoryBookBean>(
						books.size());
				for (int i = 0; i < books.size(); i++) {
					cateBooks.add(books.get(i).makeCategory());
				}
				return cateBooks;
			}
		}
		return null;
	}

	public void showBooks(List<StoryCategoryBookBean> books) {
		if (books != null && books.size() > 0) {
			adapter.addBooks(books);
			adapter.notifyDataSetChanged();
			// A full page of 10 leaves paging open, while a short page such as 7 books marks the
			// end. A null or empty page changes nothing, so noMoreData stays false.
			if (books.size() < 10 && books.size() > 0) {
				noMoreData = true;
			}
		}
	}

	@Override
	protected void onLoadResult(String data, int code) {
		super.onLoadResult(data, code);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// For example, with rows 20–29 visible, this is 20 + 10 = 30.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount();
		// Paging fires on any scroll state change while the last row is visible, if more data may
		// exist and no load is running; with 30 rows shown and pageIndex 3, page 4 is requested.
		if (lastVisibleItem == itemsLastIndex && !noMoreData && !isLoading) { // 滚动到底部
			pageIndex++;
			if(!TextUtils.isEmpty(categoryId)){
				loadCategoryBooks(categoryId, pageIndex, 10);
			}else{
				// Page numbers map to 1-based start indexes: page 4 starts at (4 - 1) * 10 + 1 =
				// 31.
				loadSpecialBooks(specialId, (pageIndex - 1) * 10 + 1, 10);
			}
		}
	}

	class BookAdapter extends BaseAdapter {

		private List<StoryCategoryBookBean> books = new ArrayList<StoryCategoryBookBean>();

		@Override
		public Object getItem(int item) {
			return getBook(item);
		}

		private void addBooks(List<StoryCategoryBookBean> books) {
			this.books.addAll(books);
		}

		@Override
		public int getCount() {
			return books.size();
		}

		public StoryCategoryBookBean getBook(int item) {
			return books.get(item);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StoryCategoryBookBean book = books.get(position);
			ViewHolder viewHolder;
			// A row is inflated and its views cached in a ViewHolder tag only when convertView is
			// null; otherwise the cached holder is reused and every field below is rebound, so no
			// old book's data stays visible.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(NovelMoreListActivity.this,
						R.layout.history_listview_item, null);
				viewHolder.cover = (RoundedImageView) convertView
						.findViewById(R.id.imageView);
				viewHolder.bookName = (TextView) convertView
						.findViewById(R.id.bookName);
				viewHolder.readPart = (TextView) convertView
						.findViewById(R.id.readPart);
				viewHolder.updatePart = (TextView) convertView
						.findViewById(R.id.updataPart);
				viewHolder.deleteButton = (ImageView) convertView
						.findViewById(R.id.delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.bookName.setText(book.bn);
			imageLoader.displayImage(
					book.fm,
					viewHolder.cover, imageOptions,null);
			// The shared history row layout is reused with its delete icon hidden; readPart shows
			// au, updatePart shows sm, and the cover loads from fm with the screen's image
			// options.
			viewHolder.deleteButton.setVisibility(View.GONE);
			viewHolder.readPart.setText(book.au);
			viewHolder.updatePart.setText(book.sm);
			return convertView;
		}

		class ViewHolder {
			public TextView bookName;
			public ImageView cover;
			public ImageView deleteButton;
			public TextView readPart;
			public TextView updatePart;
		}
	}
}
