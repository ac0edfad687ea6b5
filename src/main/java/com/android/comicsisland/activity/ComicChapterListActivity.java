/*
 * Shows the chapter list of one book and hands the chapter the user picks back to the calling
 * activity through setResult. onCreate fixes the screen orientation from the "TAG" extra and wires
 * the views. It then reads the book from the intent, and loadBook builds the adapter and loads the
 * table of contents, first from BookCache and then from the network. Every arrival of toc JSON
 * ends in showToc, which parses it into tocBean, refills the adapter in the current sort order and
 * scrolls to the chapter matching comicId. The sort toggle and the part popup both assume that
 * isAscending matches the current order of chapterAdapter.items, so the two must change together.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.comicsisland.adapter.PartListAdapter3;
import com.android.comicsisland.adapter.PopupPartAdapter;
import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.MhdPartBean;
import com.android.comicsisland.bean.MhdTocBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.cache.BookDetailLoader;
import com.android.comicsisland.database.AutoBuyHelper;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.net.ActivityApiCallback;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.BookCache;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ListUtil;
import com.android.comicsisland.utils.PartListUtil;
import com.android.comicsisland.utils.PreferenceUtil;
import com.android.comicsisland.utils.ToastUtils;
import com.quadelia.hfrecyleviewlib.HFRecyclerAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.List;

@NBSInstrumented
public class ComicChapterListActivity extends BaseActivity implements
		View.OnClickListener ,HFRecyclerAdapter.OnItemClickListener{

	private ImageView backButton;
	private TextView titleView;
	private TextView sortButton;
	private TextView directorButton;
	private TextView updateInfoView;

	public static final int REQUEST_TAG = 1;

	/**
	 * Filled by parseUserAccount after any activity result, and returned under "TAG" with the
	 * chosen chapter; stays null until an account response parses.
	 */
	private UserAccountBean userAccount;

	/**
	 * Taken from the "TAG" extra with default 1; 1 selects portrait and any other value landscape.
	 */
	private int orientation;
	/**
	 * True when items keep the server order and false when they are reversed; it also picks the
	 * sort icon and is persisted as "isDasc".
	 */
	private boolean isAscending = true;
	private DatabaseHelper dbHelper;
	private String storeBookId;// 服务器返回的id
	private String comicId;// 数据库的id
	/**
	 * Read from the "DATA" extra; when it is null, loadBook does nothing, so no adapter or toc is
	 * set up.
	 */
	private MhdBookBean bookBean;
	/**
	 * Last successfully parsed table of contents; null until showToc succeeds, which is why the
	 * part button checks it.
	 */
	private MhdTocBean tocBean;

	/**
	 * Created in setupBook; the null checks below cover clicks and toc results that arrive before
	 * a book is set up.
	 */
	private LinearLayoutManager layoutManager;
	private RecyclerView chapterList;
	private PartListAdapter3 chapterAdapter;
	private PopupPartAdapter partAdapter;

	/**
	 * Built lazily on the first showPartPopup with data and reused afterwards.
	 */
	private PopupWindow partPopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_comic_chapterlist);
		dbHelper = DatabaseHelper.getInstance(getApplicationContext());
		// The database must be open before initViews, which may look up the comic id through it.
		dbHelper.open();
		orientation = getIntent().getIntExtra("TAG", 1);
		int requestedOrientation = getRequestedOrientation();
		// The orientation is requested only when the wanted one differs from the one already
		// requested.
		if (orientation != requestedOrientation) {
			if (orientation == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		// initViews reads the intent extras, including bookBean, which loadBook depends on, so it
		// must run first.
		initViews();
		loadBook();
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// This runs after onCreate, so the saved storeBookId replaces the one initViews read from
		// the intent.
		storeBookId = inState.getString("storeBookId");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("storeBookId", storeBookId);
	}

	public void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.title_activity_comic_chapterlist));
		sortButton = (TextView) findViewById(R.id.comicChapters_partSort);
		directorButton = (TextView) findViewById(R.id.comicChapters_partDirector);
		sortButton.setOnClickListener(this);
		directorButton.setOnClickListener(this);
		updateInfoView = (TextView) findViewById(R.id.comicChapters_updatainfo);
		chapterList = (RecyclerView) findViewById(R.id.comicChapters_List);

		// Descending order results when either preference says so: isAscending ends true only if
		// "mhzjdxxs" reads true and "isDasc", read with default true, is true as well.
		boolean isDsc = PreferenceUtil.getBoolean(this, "mhzjdxxs");
		if (!getBooleanPreference("isDasc", true)) {
			isDsc = false;
		}
		isAscending = isDsc;

		updateSortIcon(isAscending);

		storeBookId = getIntent().getStringExtra("storeBookId");
		comicId = getIntent().getStringExtra("cid");
		bookBean = (MhdBookBean) getIntent().getSerializableExtra("DATA");
		// Without a "cid" extra, the comic id is looked up in the database by storeBookId and
		// turned into a string.
		if (TextUtils.isEmpty(comicId)) {
			comicId = String
					.valueOf(AutoBuyHelper.queryComicId(dbHelper, storeBookId));
		}
	}

	public void loadBook() {
		if (bookBean != null) {
			setupBook(bookBean);
			// This uses the book's own storeBookId, not the field read from the intent.
			loadChaptersById(bookBean.storeBookId);
		}
	}

	/**
	 * A cached toc is shown at once through handleResult as type 10005; the network request still
	 * follows to refresh it.
	 */
	public void loadChaptersById(String storeBookId) {
		String json = BookCache.getToc(getApplicationContext(), storeBookId);
		if (!TextUtils.isEmpty(json)) {
			handleResult(json, 10005);
		}
		checkAndRequestToc(storeBookId);
	}

	/**
	 * Nothing is requested while offline, and an id of "0" only shows the sold-out toast.
	 */
	public void checkAndRequestToc(String bookId) {
		if (CommonUtils.isNetworkAvailable(this)) {
			if (TextUtils.equals("0", bookId)) {
				ToastUtils.showToast(this, getResources().getString(
						R.string.comicSoldOut));
			} else {
				requestToc(bookId);
			}
		}
	}

	/**
	 * On success a non-empty "info" is shown and the whole response is stored by BookDetailLoader.
	 * A failure whose code_msg is NOT_NEW_USER clears newusertime and retries with
	 * requestBookTocForOldUser. Any other non-empty code_msg is shown as a toast, and an empty one
	 * is ignored.
	 */
	private void requestToc(String cid) {

		// A final copy is needed so the anonymous callbacks can use the id.
		final String bookId = cid;
		ApiClient.requestBookToc(ComicChapterListActivity.this, cid, "", AppConfig.userInfo.uid,
				new ActivityApiCallback(ComicChapterListActivity.this) {
					@Override
					public void onResponseSuc(String msg) {
						String info = JsonUtils.getValue(msg, "info");
						if (!TextUtils.isEmpty(info)) {
							showToc(info);
							BookDetailLoader.saveBookToc(ComicChapterListActivity.this,
									bookId, msg);
						}
					}

					@Override
					public void onResponseFail(Throwable e, String msg) {
						String code = JsonUtils.getValue(msg, "code_msg");
						if (!TextUtils.isEmpty(code)) {
							if (code.equals("NOT_NEW_USER")) {
								if (AppConfig.userInfo != null) {
									AppConfig.userInfo.newusertime = "";
								}
								ApiClient
										.requestBookTocForOldUser(ComicChapterListActivity.this,
												bookId, "",
												AppConfig.userInfo.uid,
												new ActivityApiCallback(
														ComicChapterListActivity.this) {
													@Override
													public void onResponseSuc(
															String msg) {
														String info = JsonUtils
																.getValue(msg, "info");
														showToc(info);
														BookDetailLoader
																.saveBookToc(ComicChapterListActivity.this,
																		bookId,
																		msg);
													}

													@Override
													public void onResponseFail(
															Throwable e,
															String msg) {

													}

												});
							} else {
								ToastUtils.showToast(
										ComicChapterListActivity.this,
										JsonUtils.getValue(
												msg,
												"code_msg"));
							}
						}

					}
				});

	}

	/**
	 * Only responses whose code is "200" are handled; for types 10004 and 10005 the info is shown
	 * and the full response is written to BookCache under the storeBookId field.
	 */
	@Override
	protected void handleResult(String msg, int type) {
		super.handleResult(msg, type);
		String code = CommonUtils.getJsonValue(msg, "code");
		if ("200".equals(code)) {
			String info = CommonUtils.getJsonValue(msg, "info");
			switch (type) {
				case 10004:
				case 10005:
					showToc(info);
					BookCache.saveToc(getApplicationContext(), storeBookId, msg);
					break;
			}
		}
	}

	/**
	 * If parsing returns null, tocBean and the list stay as they were. The scroll to comicId needs
	 * both the adapter and the layout manager from setupBook, and it is skipped when indexOf gives
	 * -1.
	 */
	private void showToc(String info) {
		MhdTocBean result = JsonUtils.parseObject(info, MhdTocBean.class);
		if (result != null) {
			tocBean = result;

			refreshChapterList();
			if (layoutManager != null) {
				int location = PartListUtil.indexOf(chapterAdapter.items, comicId);
				if (location != -1) {
					layoutManager.scrollToPosition(location);
				}
			}

		}
	}

	/**
	 * Requires a non-null tocBean. The adapter is refilled in server order and then reversed in
	 * place when descending, so the displayed order agrees with isAscending.
	 */
	public void refreshChapterList() {
		if (tocBean.bookPartList != null) {
			chapterAdapter.setData(tocBean.bookPartList);
			if (!isAscending) {
				Collections.reverse(chapterAdapter.items);
				chapterAdapter.notifyDataSetChanged();
			}

			if (directorButton != null) {
				// The part button appears only for long lists: 101 chapters show it and 100 hide
				// it.
				if (tocBean.bookPartList.size() > 100) {
					directorButton.setVisibility(View.VISIBLE);
				} else {
					directorButton.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * Builds the adapter and layout manager that showToc and the click handlers need, then fills
	 * the update line from progresstype and updatedetail.
	 */
	public void setupBook(MhdBookBean book) {

		chapterAdapter = new PartListAdapter3(R.layout.part_list_item,
				book, comicId);
		chapterAdapter.setOnItemClickListener(this);
		chapterList.setAdapter(chapterAdapter);

		layoutManager = new LinearLayoutManager(this);
		chapterList.setLayoutManager(layoutManager);


		// A progresstype of "0" shows the finished text; otherwise the weekly update text is shown
		// when updatedetail is present.
		if (TextUtils.equals(book.progresstype, "0")) {
			updateInfoView.setText(getString(R.string.book_updata_end));
		} else {
			if (!TextUtils.isEmpty(book.updatedetail)) {
				try {
					String text = String.format(getString(R.string.updata_week),
							book.updatedetail);
					SpannableStringBuilder style = new SpannableStringBuilder(
							text);
					// The text after the first "|" is colored; with no "|", indexOf gives -1, so
					// the span starts at 0 and covers the whole text.
					style.setSpan(
							new ForegroundColorSpan(Color
									.parseColor("#e7370c")), text.indexOf("|") + 1,
							text.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					updateInfoView.setText(style);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				updateInfoView.setText(getString(R.string.bookdetial_update));
			}
		}

	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.back:
				finish();
				overridePendingTransition(0,
						R.anim.alpha_translate_left_to_right);
				break;
			case R.id.comicChapters_partSort:
				MobclickAgent.onEvent(ComicChapterListActivity.this,"bookdetial_new_2",getString(R.string.bookdetail_new_charpter_detail));
				// Sorting reverses the loaded items in place instead of reloading them, then flips
				// isAscending, updates the icon and persists the new direction to "isDasc".
				if (chapterAdapter != null) {
					Collections.reverse(chapterAdapter.items);
					chapterAdapter.notifyDataSetChanged();
					isAscending = !isAscending;
					updateSortIcon(isAscending);
					putBooleanPreference("isDasc",
							isAscending);
				}
				break;
			case R.id.comicChapters_partDirector:
				// Null is passed before a toc has loaded, and showPartPopup then shows the no_part
				// toast.
				showPartPopup(tocBean != null ? tocBean.bookPartList
						: null);
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Ascending shows the shunxu drawable with the orderby text; descending shows daoxu with
	 * orderby_asc.
	 */
	private void updateSortIcon(boolean isAscending) {
		if (sortButton != null) {
			String txt = getString(R.string.orderby);
			Drawable drawable = getResources().getDrawable(
					R.drawable.shunxu);
			if (!isAscending) {
				drawable = getResources().getDrawable(
						R.drawable.daoxu);
				txt = getString(R.string.orderby_asc);
			}
			sortButton.setText(txt);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			sortButton
					.setCompoundDrawables(null, null, drawable, null);
			sortButton.setCompoundDrawablePadding(DensityUtils.dip2px(
					this, 4.0F));
		}
	}

	/**
	 * Only the first call with data builds the popup and passes the list to partAdapter; later
	 * calls reuse that popup and the list it was built with. Null or empty data only shows the
	 * no_part toast.
	 */
	public void showPartPopup(List<MhdPartBean> data) {
		if (data != null && !data.isEmpty()) {
			if (partPopup == null) {

				View contentView = View.inflate(this,
						R.layout.popup_part_list, null);
				contentView
						.setLayoutParams(new RecyclerView.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 45.0F)));

				RecyclerView list = (RecyclerView) contentView
						.findViewById(R.id.partRecycle);
				partPopup = new PopupWindow(contentView,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				partAdapter = new PopupPartAdapter(
						R.layout.popup_part_item);
				list.setAdapter(partAdapter);
				list.setLayoutManager(new LinearLayoutManager(this,
						LinearLayoutManager.HORIZONTAL, false));
				partAdapter.setPartList(data);
				partAdapter.setOnItemClickListener(new HFRecyclerAdapter.OnItemClickListener() {
					@Override
					public void OnItemClick(View view, int position) {
						if (partAdapter != null && chapterAdapter != null) {
							if (layoutManager != null) {
								PopupPartAdapter.PopupPartItem parts = partAdapter
										.getItem(position);
								// startPosition counts from 1. In ascending order a part starting
								// at 1 scrolls to 0. In descending order, with 250 chapters and
								// startPosition 101, the list scrolls to 250 - 101 = 149.
								int size = chapterAdapter.getDataCount();
								if (parts != null && parts.startPosition <= size) {
									if (!isAscending) {
										int pos = size - parts.startPosition;
										// In descending order only 0..size-1 scroll; startPosition
										// equal to size gives 0, the top of the list.
										if (pos >= 0 && pos < size) {
											layoutManager.scrollToPosition(pos);
										}
									} else {
										layoutManager
												.scrollToPosition(parts.startPosition - 1);
									}
								}
								// The popup closes after every tap, including taps that did not
								// scroll.
								if (partPopup != null)
									partPopup.dismiss();
							}

						}
					}
				});
			}

			// The transparent background, together with focusable and outside-touchable, lets a
			// touch outside the popup or the back key close it.
			partPopup.setBackgroundDrawable(new ColorDrawable(0));
			partPopup.setFocusable(true);
			partPopup.setOutsideTouchable(true);
			partPopup.isOutsideTouchable();

			partPopup.update();
			// The popup opens directly below the part button.
			partPopup.showAsDropDown(directorButton);
		} else {
			ToastUtils.showToast(this,
					getString(R.string.no_part));
		}
	}

	/**
	 * The adapter position is mapped to a data index before the part is read. A login is needed
	 * only when the part is not unlocked, has a non-empty currentprice, and neither the book nor
	 * the part is limited. In that case an empty uid shows a toast and opens LoginActivity with
	 * request code 5, and this screen stays open. Otherwise the part and userAccount are returned
	 * with RESULT_OK.
	 */
	@Override
	public void OnItemClick(View view, int position) {
		int truePosition = chapterAdapter.getDataPosition(position);
		MhdPartBean part = chapterAdapter.getItem(truePosition);
		if (
				ListUtil.isPartUnlocked(
						ComicChapterListActivity.this, bookBean.storeBookId,
						storeBookId, part.partnumber)
						|| TextUtils
						.isEmpty(part.currentprice)
						|| bookBean.getIslimited()
						|| part.getIslimited()) {
			//不需要登录
		} else {
			if (TextUtils.isEmpty(AppConfig.userInfo
					.uid)) {
				ToastUtils.showToast(ComicChapterListActivity.this,
						getString(R.string.login_seeMoreComic));
				startActivityForResult(new Intent(ComicChapterListActivity.this, LoginActivity.class), 5);
				return;
			}
		}

		Intent intent = new Intent();
		intent.putExtra("DATA", part);
		intent.putExtra("TAG", userAccount);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(0, R.anim.alpha_translate_left_to_right);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// super receives the orientation taken from the "TAG" extra instead of the one the system
		// reports.
		newConfig.orientation = orientation;
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Every result, whatever its request or result code, reloads the account and, when storeBookId
	 * is set, the toc.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		requestUserInfo();
		if (!TextUtils.isEmpty(storeBookId)) {
			checkAndRequestToc(storeBookId);
		}
	}

	/**
	 * Only responses whose code is "200" are parsed; failures leave userAccount as it was.
	 */
	public void requestUserInfo() {
		ApiClient.requestUserAccount(ComicChapterListActivity.this, AppConfig.userInfo.uid,
				new ResponseCallback2(ComicChapterListActivity.this) {
					@Override
					public void onResponseSuc(String msg) {
						String code = CommonUtils.getJsonValue(msg, "code");
						if ("200".equals(code)) {
							String info = CommonUtils.getJsonValue(msg, "info");
							parseUserAccount(info);
						}
					}

					@Override
					public void onResponseFail(Throwable e,
											   String response) {
					}
				});
	}

	@SuppressWarnings("unchecked")
	private void parseUserAccount(String info) {
		try {
			// Parsing is skipped once the activity is finishing, and a null parse keeps the
			// previous account.
			if (!this.isFinishing()) {
				UserAccountBean account = JsonUtils.parseObject(info, UserAccountBean.class);
				if (account != null) {
					userAccount = (UserAccountBean) account;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leaves the way the back button does, with no result set, so the caller
		// receives RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.alpha_translate_left_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
