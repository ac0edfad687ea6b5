/*
 * Shows a paged list of novels for a category or a special topic, chosen from the launching
 * intent, and opens a book's detail screen when a row is tapped. onCreate reads the extras through
 * initViews and requests the first page of 10. Later pages are requested from the scroll callbacks
 * when the last row is visible and no request is pending. Both load paths feed showBooks, which
 * appends to the adapter and sets noMoreData once a short or empty page arrives. The page counter
 * is shared by the scroll handler and the failure paths, which step it back so the same page is
 * asked for again.
 */
package com.android.comicsisland.activity.story;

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

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.bean.BookDetailExposure;
import com.android.comicsisland.bean.NovelTopicListBean;
import com.android.comicsisland.bean.story.CateGoryBookBean;
import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.android.comicsisland.common.ActivityStackUtils;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the list's scroll listener itself, so it can track the last visible row and start
 * loading the next page.
 */
public class NovelMoreListActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	private TextView titleView;
	private Button backButton;
	private ListView listView;
	/**
	 * One past the index of the last row on screen, as computed in onScroll; it equals the adapter
	 * count when the list is scrolled to the bottom.
	 */
	private int lastVisibleItem = 0;
	/**
	 * Number of the page last requested; raised before each scroll-triggered load and lowered
	 * again when that load fails.
	 */
	private int page = 1;
	/**
	 * Stops further paging once a page returned fewer than 10 books or none.
	 */
	private boolean noMoreData = false;
	/**
	 * Blocks a second request while one is in flight; cleared in every callback.
	 */
	private boolean isLoading = false;
	private String categoryId;
	private String title;
	private String specialId;
	private DisplayImageOptions displayOptions;
	private BookListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_novel_list);

		// Cover images are decoded as RGB_565 and scaled exactly, with loading_bookrack shown
		// until they arrive.
		displayOptions = new ImageOptionsBuilder().build(
				R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY,
				Bitmap.Config.RGB_565);
		// initViews must run first, because it reads categoryId and specialId from the intent, and
		// those decide the branch below.
		initViews();
		// A non-empty category id wins; otherwise the special-topic path is used, and it issues no
		// request if specialId is empty too.
		if (!TextUtils.isEmpty(categoryId)) {
			loadBooksByCategory(categoryId, 1, 10);
		} else {
			loadSpecialBooks(specialId, 1, 10);
		}

		// Read after the first request is issued; finish consults it to decide whether to reopen
		// the home tabs.
		fromPush = getIntent().getBooleanExtra("from_push", false);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.listview);
		adapter = new BookListAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (adapter != null) {
					// The tapped position indexes the adapter's book list directly, since the list
					// has no header rows.
					String bid = String.valueOf(adapter.getBook(position).bid);
					// The origin joins fixed labels with $__$ and, when present, the screen title;
					// it travels with the book id and position to the detail screen.
					String origin = "书城$__$推荐$__$小说";
					if (title != null) {
						origin += ("$__$" + title + "");
					}
					BookDetailExposure detailExposure = new BookDetailExposure(
							bid, origin, position);
					StoryDetailActivity.start(NovelMoreListActivity.this,
							detailExposure);
				}
			}
		});

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		categoryId = intent.getStringExtra("");
		specialId = intent.getStringExtra("specialId");
		// TextView.setText accepts a null title and then leaves the title view empty.
		titleView.setText(title);
	}

	private void loadBooksByCategory(String categoryId, int sort, int count) {
		// Without a network no request is made, but the page counter is still stepped back so the
		// next scroll asks for the same page.
		if (CommonUtils.isNetworkAvailable(this)) {
			isLoading = true;
			GlobalStoryApi.instance().init(NovelMoreListActivity.this)
					.getService()
					.getBooksByCategory(categoryId, 0, sort, count, new StoryRemoteCallBack() {

								@Override
								public void onSuccess(Object result) {
									// Cleared before handling the result so a later scroll can
									// request more.
									isLoading = false;
									onBooksReceived((CateGoryBookBean) result);
								}

								@Override
								public void onError(StoryRemoteResult.Error error) {
									isLoading = false;
									// Undoes the increment made in onScrollStateChanged, so the
									// failed page is retried on the next scroll.
									page--;
									showToast(R.string.net_error);
								}

								public void onBooksReceived(CateGoryBookBean result) {
									// A null result is ignored and leaves noMoreData unchanged, so
									// paging can resume.
									if (result != null) {
										List<StoryCategoryBookBean> books = result.data;
										showBooks(books);
									}
								}
							});
		} else {
			page--;
			showToast(R.string.net_error);
		}
	}

	private void loadSpecialBooks(String specialId, int page, int count) {
		// With an empty specialId nothing is requested and isLoading stays false.
		if (!TextUtils.isEmpty(specialId)) {
			isLoading = true;
			ApiClient.request(NovelMoreListActivity.this, specialId,
					page, count, new ResponseCallback() {

						@Override
						public void onResponseSuc(String response) {
							isLoading = false;
							List<StoryCategoryBookBean> books = parseBooks(response);
							showBooks(books);
						}

						@Override
						public void onResponseFail(Throwable error,
								String content) {
							isLoading = false;
							// The page parameter shadows the field, so the field is named through
							// NovelMoreListActivity.this to step it back.
							NovelMoreListActivity.this.page--;
							showToast(R.string.net_error);
						}
					});
		}
	}

	/**
	 * Turns the raw response into book beans. Only a code of "200" is accepted; the info member is
	 * then parsed as a list of topic beans, and each is converted with makeCategory. Any other
	 * code, or a missing or empty list, gives null, which showBooks treats as the end of data.
	 */
	public List<StoryCategoryBookBean> parseBooks(String jsonString) {
		String code = CommonUtils.getJsonString(jsonString, "code");
		if ("200".equals(code)) {
			String info = CommonUtils.getJsonString(jsonString, "info");
			Type typeOfSrc = new TypeToken<List<NovelTopicListBean>>() {
			}.getType();
			List<NovelTopicListBean> lists = JsonParser.parse(info, typeOfSrc);
			if (lists != null && lists.size() > 0) {
				List<StoryCategoryBookBean> books = new ArrayList<StoryCategoryBookBean>(
						lists.size());
				for (int i = 0; i < lists.size(); i++) {
					books.add(lists.get(i).makeCategory());
				}
				return books;
			}
		}
		return null;
	}

	/**
	 * Appends a page and decides whether paging ends, assuming pages of 10 to match the count both
	 * loaders pass. For example, 7 books are shown and set noMoreData, while 10 books leave it
	 * false so another page may be fetched.
	 */
	public void showBooks(List<StoryCategoryBookBean> books) {
		if (books != null && books.size() > 0) {
			adapter.addBooks(books);
			adapter.notifyDataSetChanged();
			if (books.size() < 10 && books.size() > 0) {
				noMoreData = true;
			}
		} else {
			noMoreData = true;
		}
	}

	@Override
	protected void showMessage(String str, int duration) {
		super.showMessage(str, duration);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with row 5 first and 6 rows visible, lastVisibleItem becomes 11, which
		// equals the count when the list holds 11 rows.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int count = adapter.getCount();
		// Runs on any scroll-state change, but loads only when the last row is on screen, more
		// data may exist and no load is running.
		if (lastVisibleItem == count && !noMoreData && !isLoading) {
			// Raised before the request; the failure paths lower it again.
			page++;
			if (!TextUtils.isEmpty(categoryId)) {
				loadBooksByCategory(categoryId, page, 10);
			} else {
				loadSpecialBooks(specialId, page, 10);
			}
		}
	}

	/**
	 * Holds the accumulated books in arrival order; rows reuse the history list item layout.
	 */
	class BookListAdapter extends BaseAdapter {
		private List<StoryCategoryBookBean> books = new ArrayList<StoryCategoryBookBean>();

		@Override
		public Object getItem(int position) {
			return getBook(position);
		}

		/**
		 * Appends without removing duplicates; the caller must call notifyDataSetChanged
		 * afterwards.
		 */
		private void addBooks(List<StoryCategoryBookBean> filterDateList) {
			books.addAll(filterDateList);
		}

		@Override
		public int getCount() {
			return books.size();
		}

		/**
		 * Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
		 */
		public StoryCategoryBookBean getBook(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			final StoryCategoryBookBean book = books.get(position);
			// Views are inflated once per recycled row and their children cached in the tag;
			// recycled rows only rebind text and image.
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = View.inflate(NovelMoreListActivity.this,
						R.layout.history_listview_item, null);
				holder.coverView = (RoundedImageView) convertView
						.findViewById(R.id.imageView);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.bookName);
				holder.readPartView = (TextView) convertView
						.findViewById(R.id.readPart);
				holder.updateView = (TextView) convertView
						.findViewById(R.id.updataPart);
				holder.deleteView = (ImageView) convertView
						.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			holder.nameView.setText(book.bn);
			imageLoader.displayImage(book.fm, holder.coverView,
					displayOptions, null);
			// The shared layout has a delete icon this list never uses, so it is hidden on every
			// bind.
			holder.deleteView.setVisibility(View.GONE);
			// Field au fills the readPart view and sm fills the update view.
			holder.readPartView.setText(book.au);
			holder.updateView.setText(book.sm);
			return convertView;
		}

		class ItemViewHolder {
			public TextView nameView;
			public TextView readPartView;
			public TextView updateView;
			public ImageView coverView;
			public ImageView deleteView;
		}
	}

	/**
	 * Starts the tab screen only when no instance of it is already on the activity stack, so
	 * closing a screen opened from a push lands on the tabs.
	 */
	public void returnToHome() {
		if (!ActivityStackUtils.exists(TabSelectActivity.class)) {
			Intent intent = new Intent(this, TabSelectActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void finish() {
		// Screens opened from a push first make sure the tab screen exists, then close as usual.
		if (fromPush) {
			returnToHome();
		}
		super.finish();
	}
}
