/*
 * Lets the user pick one comic from their collection as the subject of a new discussion post,
 * shown as a sheet at the bottom of the screen. onCreate opens the database and builds the views,
 * then loadBooks fills bookList from MY_COLLECTION and copies it into the adapter. A tap remembers
 * the book in selectedBook and starts PublishtopicActivity for a result. When that screen returns
 * a post bean, onActivityResult stamps the remembered book onto it, hands it back to the caller
 * with result code 222 and closes.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.SelectBookBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DiscussSelectActivity extends BaseActivity implements
		OnClickListener {

	private ListView listView;
	public DatabaseOperator dbHelper;
	private BookListAdapter adapter;
	private Button backButton;
	private DisplayImageOptions imageOptions;
	/**
	 * Rows read from the database, in the same order the adapter shows them, so a click position
	 * indexes straight into this list.
	 */
	private List<SelectBookBean> bookList = new ArrayList<SelectBookBean>();
	/**
	 * Holds the tapped book between starting the publish screen and receiving its result.
	 */
	private DiscussBookListBean selectedBook = new DiscussBookListBean();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss_select);
		// Height is 557/800 of the screen height in integer math, e.g. a screenHeight of 1600
		// gives 1114 pixels; with bottom gravity the list sits over the lower part of the screen.
		getWindow().setLayout( LayoutParams.MATCH_PARENT,((screenHeight*557)/800));
		this.getWindow().setGravity(Gravity.BOTTOM);
		dbHelper = DatabaseOperator.getInstance(this);
		dbHelper.open();

		// Covers are cached on disc, decoded as RGB_565 and scaled exactly; the bookrack
		// placeholder shows both while loading and when loading fails.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_bookrack)
				.showImageOnFail(R.drawable.loading_bookrack).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// initViews must run first, because loadBooks hands its rows to the adapter that initViews
		// creates.
		initViews();
		loadBooks(); // 加载所有漫画
	}

	/**
	 * Reads distinct BIGMID, LOGOURL, MNAME triples from the collection, most recently read first,
	 * and appends them to the adapter; an empty table just leaves the list empty.
	 */
	private void loadBooks() {
		bookList.clear();
		Cursor cursor = dbHelper
				.rawQuery(
						"select distinct BIGMID, LOGOURL, MNAME from MY_COLLECTION order by readtime desc",
						null);
		while (cursor.moveToNext()) {
			String bigbookid = cursor.getString(cursor
					.getColumnIndex("BIGMID"));
			String coverurl = cursor.getString(cursor
					.getColumnIndex("LOGOURL"));
			String bookname = cursor.getString(cursor
					.getColumnIndex("MNAME"));

			SelectBookBean book = new SelectBookBean();
			book.bigbookid = bigbookid;
			book.coverurl = coverurl;
			book.bookname = bookname;

			bookList.add(book);
		}
		cursor.close();
		// The adapter copies the rows into its own list with addAll rather than sharing bookList.
		adapter.addBooks(bookList);
		adapter.notifyDataSetChanged();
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

	public void initViews() {
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new BookListAdapter();
		listView.setAdapter(adapter);
		listView.setDivider(getResources().getDrawable(
				R.drawable.community_list_line));
		listView.setOnItemClickListener(new BookClickListener());
	}

	/**
	 * Only back is consumed, closing the screen; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Keeps its own list of beans; clear and removeBook change only this copy, not bookList.
	 */
	class BookListAdapter extends BaseAdapter {
		private List<SelectBookBean> books = new ArrayList<SelectBookBean>();

		public void clear() {
			books.clear();
		}

		public void removeBook(int position) {
			books.remove(position);
		}

		public void addBooks(List<SelectBookBean> list) {
			books.addAll(list);
		}

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse the ViewHolder stored in the view tag, so findViewById runs only
		 * when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final SelectBookBean bookBean = books.get(position);
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = View.inflate(DiscussSelectActivity.this,
						R.layout.select_listview_item, null);

				holder.icon = (ImageView) convertView
						.findViewById(R.id.item_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_name);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cover loads asynchronously through the inherited imageLoader, using this
			// screen's display options.
			imageLoader.displayImage(bookBean.coverurl, holder.icon,
					imageOptions, null);
			holder.name.setText(bookBean.bookname);

			return convertView;
		}

		class ViewHolder {
			public ImageView icon;
			public TextView name;
		}
	}

	class BookClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MobclickAgent.onEvent(DiscussSelectActivity.this,
					"community",
					getString(R.string.umeng_click_select));
			// All three fields are saved because the publish screen receives only bigbookid, while
			// the bean returned later also needs the name and cover.
			selectedBook.bigbookid = bookList.get(position).bigbookid;
			selectedBook.bookname = bookList.get(position).bookname;
			selectedBook.coverurl = bookList.get(position).coverurl;
			Intent intent = new Intent(DiscussSelectActivity.this,
					PublishtopicActivity.class);
			intent.putExtra("bigbookid", bookList.get(position).bigbookid);
			intent.putExtra("from", 1);
			startActivityForResult(intent, 111);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 111 with a non-null "listBean" extra closes this screen; any other
		// result leaves the picker open.
		if (resultCode == 111) {
			DiscussBookListBean bean = (DiscussBookListBean) data
					.getSerializableExtra("listBean");
			if (bean != null) {
				bean.bigbookid = selectedBook.bigbookid;
				bean.bookname = selectedBook.bookname;
				bean.coverurl = selectedBook.coverurl;
				Intent intent = new Intent();
				intent.putExtra("listBean", bean);
				// The caller receives the completed bean under "listBean" with result code 222.
				setResult(222, intent);
				finish();
			}
		}
	}
}
