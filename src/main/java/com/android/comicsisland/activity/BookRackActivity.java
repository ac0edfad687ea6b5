/*
 * Builds the shelf from two sources: the adverts kept in NetworkState.advertList and the
 * MY_COLLECTION rows with FIRST = 1. Both are copied into the shared NetworkState.collectionList,
 * which BookRackLongClickListener reads by grid position. onCreate opens the database, wires the
 * views, checks BOOK_INFO for cut-off downloads and missing source folders, and asks for adverts
 * when online. onResume and each advert reply rebuild the list through refreshList, which then
 * asks for recommendations until a non-empty list has arrived. Server replies come back in
 * onRequestError, told apart by the request index. The shelf counts as empty when the list holds
 * no more entries than there are adverts.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BookrackAdapter;
import com.android.comicsisland.adapter.NoBookGridAdapter;
import com.android.comicsisland.adapter.OtherSeeGridAdapter;
import com.android.comicsisland.adapter.RecommendGridAdapter;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.CollectionBean;
import com.android.comicsisland.bean.GetproadBean;
import com.android.comicsisland.bean.RecommendBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.tools.NetworkState;
import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The bookshelf tab: the collected comics (with the adverts placed before them), read newest
 * first; with an empty shelf, the way to add books and books the reader may like. The bell lists
 * the collected comics that have new chapters. On opening it offers to go on with downloads that
 * were cut off.
 */
public class BookRackActivity extends BaseActivity {
	private static final String GETPROAD_URL = "http://api.example/comic/getproad";
	private static final String RECOMMEND_URL = "http://api.example/comic/gltj_v2";
	/**
	 * Request indexes are passed to getRequest and handed back to onRequestError, where they tell
	 * the advert reply from the recommendation reply.
	 */
	private static final int REQUEST_ADVERTS = 1;
	private static final int REQUEST_RECOMMEND = 2;
	/**
	 * The column count of the shelf grid, passed to BookrackAdapter together with the screen
	 * width.
	 */
	private static final int COLUMN_COUNT = 3;
	/** The grid adapters' layout mode: portrait. */
	private static final int LAYOUT_PORTRAIT = 0;

	/**
	 * Both fields hold the same DatabaseHelper, because onCreate assigns dbHelper from database;
	 * the download code and BookRackLongClickListener go through dbHelper.
	 */
	public DatabaseHelper database;
	public DatabaseHelper dbHelper;
	public int selectedPosition;
	/**
	 * Both recommendation adapters are handed this one list, and it is always cleared and refilled
	 * in place, never reassigned.
	 */
	public ArrayList<RecommendBean> recommendList = new ArrayList<RecommendBean>();
	/**
	 * Created once in initViews and reused on every bell tap; its text is rebuilt from the current
	 * shelf each time.
	 */
	public PopupWindow popupWindow;
	public Button bellButton;
	public View emptyView;
	public GridView gridView;
	public View sortBar;
	public View loadingView;
	public View toolbarLayout;
	public View addBookButton;

	private View interestBar;
	private View otherSeeBar;
	private BookrackAdapter bookrackAdapter;
	private RecommendGridAdapter interestAdapter;
	private OtherSeeGridAdapter otherSeeAdapter;
	private TextView bellText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookrack);
		database = DatabaseHelper.getInstance(this);
		// The database must be open before initViews, refreshList and the BOOK_INFO queries below,
		// because they all read through it.
		database.open();
		dbHelper = database;
		initViews();
		// When unfinished downloads exist, this shows a dialog that keeps its cursor open until
		// one of the dialog's exits closes it.
		restoreDownloads();
		downloadMissingSources();
		if (CommonUtils.isNetworkConnected(this)) {
			// Adverts are only requested when online; offline, the shelf shows whatever
			// NetworkState.advertList still holds.
			getRequest(GETPROAD_URL, false, REQUEST_ADVERTS);
		}
	}

	private void initViews() {
		int screenWidth = getScreenWidth();
		DisplayImageOptions coverOptions = new ImageOptionsBuilder().build(R.drawable.loading_bookrack);
		bellButton = (Button) findViewById(R.id.btn_bell);
		emptyView = findViewById(R.id.layout_empty);
		gridView = (GridView) findViewById(R.id.bookrack_gridview);
		sortBar = findViewById(R.id.bookrack_sort_bar);
		loadingView = findViewById(R.id.bookrack_loading);
		toolbarLayout = findViewById(R.id.toolbar_layout);
		addBookButton = findViewById(R.id.bookrack_add_book);
		interestBar = findViewById(R.id.bookrack_interest_bar);
		otherSeeBar = findViewById(R.id.bookrack_othersee_bar);

		bookrackAdapter = new BookrackAdapter(this, 0, COLUMN_COUNT, screenWidth, imageLoader, coverOptions);
		gridView.setAdapter(bookrackAdapter);
		// Long presses go to BookRackLongClickListener, which looks up NetworkState.collectionList
		// by the pressed position.
		gridView.setOnItemClickListener(new BookRackItemClickListener2(this));
		gridView.setOnItemLongClickListener(new BookRackLongClickListener(this));

		GridView noBookGrid = (GridView) findViewById(R.id.bookrack_nobook_gridview);
		noBookGrid.setAdapter(new NoBookGridAdapter(this, LAYOUT_PORTRAIT, screenWidth));
		noBookGrid.setOnItemClickListener(new BookRackTabClickListener(this));

		// Both recommendation grids share recommendList; showRecommendations decides which of
		// their bars is visible.
		interestAdapter = new RecommendGridAdapter(this, LAYOUT_PORTRAIT, screenWidth, imageLoader, coverOptions,
				recommendList);
		GridView interestGrid = (GridView) findViewById(R.id.bookrack_interest_gridview);
		interestGrid.setAdapter(interestAdapter);
		interestGrid.setOnItemClickListener(new RecommendItemClickListener(this));

		otherSeeAdapter = new OtherSeeGridAdapter(this, LAYOUT_PORTRAIT, screenWidth, imageLoader, coverOptions,
				recommendList);
		GridView otherSeeGrid = (GridView) findViewById(R.id.bookrack_othersee_gridview);
		otherSeeGrid.setAdapter(otherSeeAdapter);
		otherSeeGrid.setOnItemClickListener(new BookRackItemClickListener(this));

		addBookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add-book button switches the host to the search tab.
				TabSelectActivity.selectTab(TabSelectActivity.searchTag);
			}
		});

		// The bell popup's content is a plain padded TextView; touches on it go to
		// PopupDismissTouchListener.
		bellText = new TextView(this);
		bellText.setBackgroundColor(Color.WHITE);
		bellText.setPadding(24, 24, 24, 24);
		bellText.setOnTouchListener(new PopupDismissTouchListener(this));
		popupWindow = new PopupWindow(bellText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that, with setOutsideTouchable, a touch outside the
		// popup closes it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new BellPopupDismissListener(this));
		bellButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap is recorded under the "isClick" preference. The text is then rebuilt
				// from the current collection list, so it matches the latest refreshList.
				putPreferenceBoolean("isClick", true);
				bellText.setText(updatedBooks());
				popupWindow.showAsDropDown(bellButton);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading again on every resume brings in changes made to MY_COLLECTION while another
		// screen was in front.
		refreshList();
	}

	/** Reads the shelf again (adverts first, then the collection, newest read first) and shows it. */
	public void refreshList() {
		// The shared list is cleared and refilled, so the adverts always come before the collected
		// books.
		NetworkState.collectionList.clear();
		for (GetproadBean advert : NetworkState.advertList) {
			// Each advert is packed into a CollectionBean with MID 0; loadRecommendations and
			// updatedBooks skip MID 0. The advert's target method, title, corner mark, target
			// argument and image URL are carried in CNAME, MNAME, AUTHOR, LASTSELECT and
			// updateNum.
			CollectionBean bean = new CollectionBean();
			bean.MID = 0;
			bean.CNAME = advert.targetmethod;
			bean.MNAME = advert.title;
			bean.AUTHOR = advert.cornermark;
			bean.LASTSELECT = advert.targetargument;
			bean.updateNum = advert.imageurl;
			NetworkState.collectionList.add(bean);
		}
		// Only rows with FIRST = 1 are shown, and ordering by readtime descending puts the book
		// read last first.
		Cursor cursor = database.rawQuery("select * from MY_COLLECTION where FIRST = 1 order by readtime desc", null);
		try {
			while (cursor.moveToNext()) {
				CollectionBean bean = new CollectionBean();
				bean.setMID(cursor.getInt(cursor.getColumnIndex("MID")));
				bean.setMNAME(cursor.getString(cursor.getColumnIndex("MNAME")));
				bean.setCID(cursor.getInt(cursor.getColumnIndex("CID")));
				bean.setCNAME(cursor.getString(cursor.getColumnIndex("CNAME")));
				bean.setAUTHOR(cursor.getString(cursor.getColumnIndex("AUTHOR")));
				bean.setLOGOURL(cursor.getString(cursor.getColumnIndex("LOGOURL")));
				bean.setCNUM(cursor.getInt(cursor.getColumnIndex("CNUM")));
				bean.setPROCESSTYPE(cursor.getString(cursor.getColumnIndex("PROCESSTYPE")));
				bean.setScore(cursor.getString(cursor.getColumnIndex("SCORE")));
				bean.setUpdateNum(cursor.getString(cursor.getColumnIndex("UPDATEPARTNUM")));
				bean.setBIGMID(cursor.getInt(cursor.getColumnIndex("BIGMID")));
				bean.setFIRST(cursor.getInt(cursor.getColumnIndex("FIRST")));
				NetworkState.collectionList.add(bean);
			}
		} finally {
			// Closing the cursor in finally releases it even if a column lookup throws partway
			// through.
			cursor.close();
		}
		loadingView.setVisibility(View.GONE);
		// Empty means no collected book. For example, 2 adverts and no rows gives 2 == 2, so the
		// empty layout, toolbar and add button show while the grid and sort bar hide.
		boolean empty = NetworkState.collectionList.size() == NetworkState.advertList.size();
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		gridView.setVisibility(empty ? View.GONE : View.VISIBLE);
		sortBar.setVisibility(empty ? View.GONE : View.VISIBLE);
		toolbarLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
		addBookButton.setVisibility(empty ? View.VISIBLE : View.GONE);
		bookrackAdapter.notifyDataSetChanged();
		loadRecommendations();
	}

	/** Asks for books like the one read last (or for any books, with an empty shelf). */
	private void loadRecommendations() {
		// Once a non-empty list has arrived, or while offline, only the bars are refreshed and no
		// request goes out; an empty reply leaves the list empty, so the next refresh asks again.
		if (!recommendList.isEmpty() || !CommonUtils.isNetworkConnected(this)) {
			showRecommendations();
			return;
		}
		String bigBookId = "";
		// Because of the readtime order, the first non-advert entry is the book read last. With
		// only adverts, the loop finds nothing and bigBookId keeps its initial value.
		for (CollectionBean bean : NetworkState.collectionList) {
			if (bean.MID != 0) {
				bigBookId = String.valueOf(bean.getBIGMID());
				break;
			}
		}
		putParam("bigbookid", bigBookId);
		getRequest(RECOMMEND_URL, false, REQUEST_RECOMMEND);
	}

	private void showRecommendations() {
		// With an empty shelf and 6 recommendations, the interest bar is VISIBLE and the other-see
		// bar GONE; with books on the shelf, it is the reverse. Both bars stay hidden while
		// recommendList is empty.
		boolean empty = NetworkState.collectionList.size() == NetworkState.advertList.size();
		interestBar.setVisibility(empty && !recommendList.isEmpty() ? View.VISIBLE : View.GONE);
		otherSeeBar.setVisibility(!empty && !recommendList.isEmpty() ? View.VISIBLE : View.GONE);
		interestAdapter.notifyDataSetChanged();
		otherSeeAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onRequestError(String result, int index) {
		super.onRequestError(result, index);
		// Both requests are answered here. A null result, or any code other than "200", is dropped
		// and nothing on screen changes.
		if (result == null || !"200".equals(CommonUtils.getJsonString(result, "code"))) {
			return;
		}
		String info = CommonUtils.getJsonString(result, "info");
		try {
			// The advert lists are rebuilt from scratch: advertList and adList are cleared and
			// refilled together with only the adverts not marked deleted in ADVERT_INFO.
			// refreshList then puts them ahead of the books.
			if (index == REQUEST_ADVERTS) {
				List<GetproadBean> adverts = new Gson().fromJson(CommonUtils.getJsonString(info, "adlistjson"),
						new GetproadListToken(this).getType());
				NetworkState.advertList.clear();
				NetworkState.adList.clear();
				if (adverts != null) {
					for (GetproadBean advert : adverts) {
						if (!isAdvertDeleted(advert.id)) {
							NetworkState.advertList.add(advert);
							NetworkState.adList.add(advert);
						}
					}
				}
				refreshList();
			} else if (index == REQUEST_RECOMMEND) {
				List<RecommendBean> books = new Gson().fromJson(CommonUtils.getJsonString(info, "topBigBooks"),
						new RecommendListToken(this).getType());
				// Cleared and refilled in place; a null list from Gson leaves it empty.
				recommendList.clear();
				if (books != null) {
					recommendList.addAll(books);
				}
				showRecommendations();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Whether the user removed this advert from the shelf. */
	private boolean isAdvertDeleted(String advertId) {
		// String.valueOf turns a null id into the text "null", so rawQuery never gets a null bind
		// argument.
		Cursor cursor = database.rawQuery("select ISDELETE from ADVERT_INFO where ADID = ?", new String[] { String.valueOf(advertId) });
		try {
			// An advert counts as deleted only when its row exists and ISDELETE is 1. A missing
			// row, or any read error, keeps it on the shelf.
			return cursor.moveToFirst() && cursor.getInt(0) == 1;
		} catch (Exception e) {
			return false;
		} finally {
			cursor.close();
		}
	}

	/** The names of the collected comics with new chapters, one a line. */
	private String updatedBooks() {
		StringBuilder names = new StringBuilder();
		for (CollectionBean bean : NetworkState.collectionList) {
			// Adverts are skipped, since their updateNum holds an image URL. A book with updateNum
			// "3" is listed, while one with "0", empty or null is not.
			if (bean.MID != 0 && !TextUtils.isEmpty(bean.updateNum) && !"0".equals(bean.updateNum)) {
				names.append(bean.MNAME).append('\n');
			}
		}
		// trim drops the newline after the last name; when no book qualifies, the
		// bookrack_no_update text is shown instead.
		return names.length() == 0 ? getString(R.string.bookrack_no_update) : names.toString().trim();
	}

	/** Offers to go on with the chapter downloads that were running or waiting when the app stopped. */
	private void restoreDownloads() {
		// The cursor stays open while the dialog is up. Confirming hands it to
		// BookInfoRestoreListener, while the cancel button (CloseCursorListener) and cancelling
		// the dialog close it.
		final Cursor cursor = dbHelper.rawQuery("select * from BOOK_INFO where STATES in (3, 4, 5, 6)", null);
		// With no matching rows, the cursor is closed at once and no dialog appears.
		if (cursor.getCount() <= 0) {
			cursor.close();
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.bookrack_down)
				.setPositiveButton(R.string.bookrack_sure, new BookInfoRestoreListener(this, cursor))
				.setNegativeButton(R.string.cancle, new CloseCursorListener(this, cursor))
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cursor.close();
					}
				})
				.show();
	}

	/** Fetches again the saved source lists of downloaded books whose folder is gone. */
	private void downloadMissingSources() {
		// Needs both a saved download folder and a network connection; without either, nothing is
		// checked.
		String downloadPath = PrefsUtil.getString(this, "DownloadPath", "path", "");
		if (TextUtils.isEmpty(downloadPath) || !CommonUtils.isNetworkConnected(this)) {
			return;
		}
		List<String> bookIds = new ArrayList<String>();
		List<String> comicIds = new ArrayList<String>();
		Cursor cursor = dbHelper.rawQuery("select distinct MID from BOOK_INFO", null);
		try {
			while (cursor.moveToNext()) {
				String mid = cursor.getString(0);
				// A comic's source is missing when no entry named after its MID exists in the
				// download folder; for example, MID 123 needs <path>/123.
				if (!new File(downloadPath + "/" + mid).exists()) {
					comicIds.add(mid);
				}
			}
		} finally {
			cursor.close();
		}
		// Books are checked by the BIGMID of collected comics that have BOOK_INFO rows, with a
		// "big" suffix; for example, BIGMID 45 needs <path>/45big.
		cursor = database.rawQuery("select distinct BIGMID from MY_COLLECTION where MID in (select MID from BOOK_INFO)", null);
		try {
			while (cursor.moveToNext()) {
				String bigMid = cursor.getString(0);
				if (!new File(downloadPath + "/" + bigMid + "big").exists()) {
					bookIds.add(bigMid);
				}
			}
		} finally {
			cursor.close();
		}
		if (!bookIds.isEmpty() || !comicIds.isEmpty()) {
			// BookRackDownloadTask runs on a new thread and is started only when at least one list
			// holds an id.
			new Thread(new BookRackDownloadTask(this, bookIds, comicIds)).start();
		}
	}

	/** Opens what an advert on the shelf points at. */
	public void getproadMethod(GetproadBean getproadBean) {
		// The advert's fields are copied into a banner bean so that handleBannerClick opens it the
		// same way it opens a shop banner.
		BookShopBannerBean content = new BookShopBannerBean();
		content.title = getproadBean.title;
		content.cornermark = getproadBean.cornermark;
		content.targetmethod = getproadBean.targetmethod;
		content.targetargument = getproadBean.targetargument;
		handleBannerClick(this, content);
	}

	/** Opens a book's detail page, or says the network is missing. */
	public void openBookDetail(String bigBookId, String bigBookName) {
		// Offline, a long toast built from the net_error format with the book name is shown, and
		// no screen opens.
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this, String.format(getString(R.string.net_error), bigBookName), Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, BookDetailActivity.class);
		intent.putExtra("bigBookId", bigBookId);
		startActivity(intent);
	}

	/**
	 * Passes straight to openBookDetail, so both names behave alike.
	 */
	public void openBook(String bigBookId, String bigBookName) {
		openBookDetail(bigBookId, bigBookName);
	}
}
