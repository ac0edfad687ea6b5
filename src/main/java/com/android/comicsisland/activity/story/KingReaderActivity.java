/*
 * Runs a full-screen novel reader for one book. onCreate reads a StoryReadBean from the intent.
 * When the story or its part list is missing, it fetches them (fetchStoryInfo, onStoryLoaded,
 * fetchVolumes, openReadPart), relaunches itself with a complete bean and finishes this instance.
 * With a complete bean it builds a BookInfo, loads book, user, listener and loader state into the
 * static ReaderEngine, checks access to the requested chapter and shows a ReaderView. The view
 * calls back here for catalogue, share, download, chapter switching and chapter-range loading, and
 * paid chapters go through StoryPartPayActivity, whose results return in onActivityResult.
 * partOid, userAccount, autoBuyFlag and collected are shared by these paths, and onDestroy clears
 * the ReaderEngine statics that onCreate set.
 */
package com.android.comicsisland.activity.story;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.FeedBackActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.ReadKeepState;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.bean.story.StoryPartPayBean;
import com.android.comicsisland.bean.story.StoryPartPriceBean;
import com.android.comicsisland.bean.story.StoryPayResultBean;
import com.android.comicsisland.bean.story.StoryReadBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.database.loader.StoryChapterLoader;
import com.android.comicsisland.download.manager.DownloadManager;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.share.ShareHelper;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.story.db.StorageServiceImpl;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.android.comicsisland.story.util.ChangeModelUtils;
import com.android.comicsisland.story.util.ChapterDownloadUtil;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.PrefUtils;
import com.android.comicsisland.utils.ReadPacketUtil;
import com.android.comicsisland.utils.ReadTimeUtil;
import com.android.comicsisland.utils.StatisticUtil;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.CollectionDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.peltario.txtreaderlib.book.ReaderFileUtil;
import com.peltario.txtreaderlib.book.core.model.BookBuilder;
import com.peltario.txtreaderlib.book.core.model.BookInfo;
import com.peltario.txtreaderlib.book.core.model.ChapterInfo;
import com.peltario.txtreaderlib.book.core.model.ReaderListener;
import com.peltario.txtreaderlib.book.core.page.ReaderPage;
import com.peltario.txtreaderlib.util.ChapterPayChecker;
import com.peltario.txtreaderlib.util.ReaderSettings;
import com.peltario.txtreaderlib.util.ReaderTextUtil;
import com.peltario.txtreaderlib.util.ReaderToast;
import com.peltario.txtreaderlib.viewer.PageViewer;
import com.peltario.txtreaderlib.viewer.ReaderController;
import com.peltario.txtreaderlib.viewer.ReaderEngine;
import com.peltario.txtreaderlib.viewer.ReaderView;
import com.peltario.txtreaderlib.viewer.bookmark.BookUrlInfo;
import com.peltario.txtreaderlib.viewer.listener.ReaderFunctionListener;
import com.peltario.txtreaderlib.viewer.manager.AutoBuyManager;
import com.peltario.txtreaderlib.viewer.manager.ReaderConfig;
import com.peltario.txtreaderlib.viewer.manager.ReaderInit;
import com.peltario.txtreaderlib.viewer.presenter.ViewerPresenter;
import com.peltario.txtreaderlib.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the reader library's listener interfaces itself, so the ReaderView and ReaderEngine
 * send their user actions and chapter requests back to this activity.
 */
public class KingReaderActivity extends BaseActivity implements ReadPacketUtil.PacketListener, ReaderListener, ReaderFunctionListener {

	/**
	 * Preference key that onDayNightChanged writes with the negation of the isNightMode flag it
	 * receives.
	 */
	public static final String DAY_NIGHT_MODE_KEY = "story_day_night_mode";
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. REQUEST_PAY and
	 * REQUEST_DOWNLOAD_PAY share the pay-result handling there: the first reopens the paid
	 * chapter, the second starts a download of the returned parts.
	 */
	public static final int REQUEST_CATALOGUE = 101;
	public static final int REQUEST_PAY = 102;
	public static final int REQUEST_DOWNLOAD_PAY = 103;
	public static final int REQUEST_LOGIN = 100;

	private com.peltario.txtreaderlib.viewer.ReaderView readerView;
	private BookInfo bookInfo;
	private StoryBean story;
	private UserAccountBean userAccount;
	private DatabaseHelper dbManager;
	/**
	 * Chapter requested at launch, converted from bookInfo chapter index partOid-1; the delayed
	 * BUY_PAY message builds its pay bean from it.
	 */
	private StoryPartBean currentPart = null;
	private String readFilePath = null;
	private ReaderHandler handler;
	private String bookId;
	private String bookName;
	/**
	 * 1-based chapter order number, so the chapter index is partOid-1. buildPayBean overwrites it
	 * with the part being bought, so the REQUEST_PAY result handling refers to that part and not
	 * necessarily to the launch chapter.
	 */
	private int partOid;
	public DownloadManager downloadManager;
	public LoadingDialog loadingDialog;
	public CollectionDialog collectionDialog;
	/**
	 * Whether the story is in the user's local collection. It decides whether exit shows the
	 * collect dialog and whether collectStory updates the saved read position.
	 */
	public boolean collected;
	public static final String EXTRA_STORY_READ_BEAN = "storyReadBean";
	/**
	 * Static, so it is shared by every instance; openChapter uses it to show the login prompt at
	 * most once per 1000 ms.
	 */
	private static long lastPromptTime;
	/**
	 * Set true by onCatalogueRequest and to !isSwitchToAuto by openChapter; after a successful
	 * payment it picks tip code 109 (true) or 105 (false) for refreshChapter.
	 */
	public boolean autoBuyFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStatusBarEnabled(false);
		super.onCreate(savedInstanceState);
		ReaderInit.init(this);
		// Window features must be requested before any content is set, which here happens much
		// later in setContentView(readerView).
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dbManager = DatabaseHelper.getInstance(this);
		dbManager.open();
		handler = new ReaderHandler(this);
		// With no bean, bookInfo stays null and the check below finishes the activity.
		StoryReadBean readBean = getIntent().getParcelableExtra(EXTRA_STORY_READ_BEAN);
		boolean hasPay = false;
		if (readBean != null) {
			hasPay = readBean.hasPay;
			bookId = readBean.bid;
			bookName = readBean.bn;
			partOid = readBean.oid;
			userAccount = readBean.userAccount;

			// Three cases: story and parts both present lets setup continue here; a missing story
			// starts the full fetch chain; story present but parts missing fetches only the parts.
			if (readBean.story != null && readBean.partList != null) {
				story = readBean.story;
				bookInfo = BookBuilder.build(ChangeModelUtils.buildNBSBookInfo(readBean.story, readBean.partList));
				// Converts the 1-based partOid to a 0-based index, for example partOid 3 reads
				// chapter index 2.
				currentPart = ChangeModelUtils.changePartModel(bookInfo.getChapter(partOid-1));
			} else if (readBean.story == null) {
				// Returns without setting a content view; this instance stays blank until the
				// fetch chain relaunches the reader and finishes it, or a network error finishes
				// it.
				fetchStoryInfo(bookId,partOid);
				return;
			} else {
				story = readBean.story;
				fetchVolumes(bookId, partOid);
				return;
			}
		}
		if (bookInfo == null) {
			finish();
			return;
		}

		// ReaderEngine state is static and shared by the reader library; onDestroy resets each of
		// these values.
		ReaderEngine.setBookId(bookId);
		ReaderEngine.setBookName(bookName);
		ReaderEngine.setUid(AppConfig.userInfo.uid);
		ReaderEngine.setActivity((Activity) this);
		ReaderEngine.setContext(getApplicationContext());
		ReaderEngine.setReaderConfig(new StoryChapterLoader(dbManager, getApplicationContext()));
		ReaderEngine.setReaderListener((ReaderListener) this);
		ReaderEngine.setRootDir(StorageServiceImpl.getAppRootDir());

		readFilePath = ReaderEngine.getFileManager().getChapterPath(AppConfig.userInfo.uid, bookName, partOid);

		// The chapter path gets the 0-based index appended, for example partOid 3 appends "2".
		readFilePath = ReaderFileUtil.appendChapterIndex(readFilePath, String.valueOf(partOid - 1));
		// The URI-decoded path is kept only when decoding produced no U+FFFD replacement
		// character; otherwise the still-encoded path is used.
		String path = Uri.decode(readFilePath);
		int index = path.indexOf(0xFFFD);
		if (index == -1) {
			readFilePath = path;
		}
		ReaderEngine.setFilePath(readFilePath);

		// A signed-out user may open a chapter that is free or unknown, subject to the access
		// check; a paid chapter sends them to login and closes the reader. For a signed-in user
		// both branches run the same access check.
		if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
			if (currentPart == null || currentPart.isFree()) {
				boolean failed = checkChapterAccess(bookId, bookName, partOid, hasPay);
				if (failed) {
					finish();
					return;
				}
			} else {
				ToastUtils.showLongToast(this, R.string.needlogin);
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 5);
				finish();
				return;
			}
		} else {
			if (currentPart == null || currentPart.isFree()) {
				boolean failed = checkChapterAccess(bookId, bookName, partOid, hasPay);
				if (failed) {
					finish();
					return;
				}
			} else {
				boolean failed = checkChapterAccess(bookId, bookName, partOid, hasPay);
				if (failed) {
					finish();
					return;
				}
			}
		}

		// The view is created only after the access check passed. It receives the handler so that
		// the delayed BUY_PAY message can still open the pay screen.
		readerView = new ReaderView(this, handler, readFilePath);
		readerView.setBackgroundColor(Color.WHITE);
		readerView.setDrawingCacheBackgroundColor(Color.WHITE);
		readerView.setFunctionListener(this);
		setContentView(readerView);

		// buildPayBean reads userAccount, so until an account is set the pay bean carries empty
		// balance fields and verifyBalance true.
		requestUserAccount(AppConfig.userInfo.uid);

		//判断本书籍是否收藏
		collected = GlobalStoryApi.instance().getLocalService().isStoryCollectied(AppConfig.userInfo.uid, bookId);

		// Paired with the end record written in finish().
		StatisticUtil.record(this,"1","statistic_story_read_start",
				this.getResources().getString(R.string.statistic_story_read_start),System.currentTimeMillis());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stopTiming in onPause, so only foreground time is counted.
		ReadTimeUtil.startTiming(getApplicationContext(), "novel_read_time");
		// report reading at most once a day
		String time = SpUtils.getString(this,"readstory_date",AppConfig.userInfo.uid,"");
		boolean isToday = CommonUtils.isToday(time);
		if(!isToday){
			ApiClient.reportReadTask(this, AppConfig.userInfo.uid, 8, new ResponseCallback2(this) {
				@Override
				public void onResponseSuc(String result) {

				}

				@Override
				public void onResponseFail(Throwable error, String content) {
				}
			});
			SpUtils.putString(this,"readstory_date",AppConfig.userInfo.uid, CommonUtils.getToday());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ReadTimeUtil.stopTiming(getApplicationContext(), "novel_read_time");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Returns true only when the chapter is unavailable and there is no network. If it is
	 * unavailable but online, or available, unpaid and auto-buy is enabled, it posts BUY_PAY after
	 * 500 ms. That message runs after onCreate has returned and opens the pay screen for
	 * currentPart.
	 */
	public boolean checkChapterAccess(String bookId, String bookName, int oid, boolean hasPay) {
		boolean failed = false;
		if (!ChapterPayChecker.isChapterAvailable(getApplicationContext(), AppConfig.userInfo.uid, bookName, bookId, oid)) {
			if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
				ToastUtils.showToast(this, this.getResources().getString(R.string.detail_net_error));
				failed = true;
			} else {
				handler.sendEmptyMessageDelayed(ReaderHandler.BUY_PAY, 500);
			}
		} else if (!hasPay) {
			if (ReaderSettings.isAutoBuyEnabled(this)) {
				handler.sendEmptyMessageDelayed(ReaderHandler.BUY_PAY, 500);
			}
		}
		return failed;
	}

	@Override
	public void onExitRequest() {
		showExitDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onShareRequest() {
		// Sharing only happens when the presenter chain exists; the chapter vid is passed only for
		// a free current chapter and is null otherwise.
		if (bookInfo != null) {
			String vid = null;
			if (readerView != null && readerView.controller != null && readerView.controller.presenter != null) {
				ChapterInfo chapter = (ChapterInfo) readerView.controller.presenter.getCurrentChapter();
				if (chapter != null && chapter.isFree()) {
					vid = chapter.vid;
				}
				ShareHelper.share(this, bookInfo.bookId, bookInfo.bookName, vid, bookInfo.coverUrl, bookInfo.intro);
			}
		}
	}

	@Override
	public void onFeedbackRequest() {
		FeedBackActivity.start(KingReaderActivity.this, "detail", null, bookInfo == null ? "" : bookInfo.bookName, null);
	}

	@Override
	public void onCatalogueRequest() {
		autoBuyFlag = true;
		int oid = 1;
		String vid = null;
		if (readerView != null && readerView.controller != null && readerView.controller.presenter != null) {
			ChapterInfo chapter = readerView.controller.presenter.getCurrentChapter();
			if (chapter != null) {
				// indexText is parsed as a 0-based index and turned into a 1-based oid, for
				// example "4" gives 5. Unparsable text gives 0+1=1, and with no current chapter
				// the default 1 is kept.
				oid = NumberUtils.parseInt(chapter.indexText, 0) + 1;
				vid = chapter.vid;
			}
		}
		MobclickAgent.onEvent(getApplicationContext(), "novel_read_catalogue", getString(R.string.novel_read_catalogue));

		Intent intent = new Intent(KingReaderActivity.this, KReaderIndexActivity.class);
		intent.putExtra("", bookId);
		intent.putExtra("", vid);
		intent.putExtra("", oid);
		startActivityForResult(intent, REQUEST_CATALOGUE);
	}

	@Override
	public void onAutoBuyChanged(boolean isSwitchToAuto) {
		// A signed-out user cannot change auto-buy, so the switch is set back to its previous
		// state before the login screen opens.
		if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
			if (readerView != null)
				readerView.setAutoBuy(!isSwitchToAuto);
			ToastUtils.showLongToast(this, R.string.needlogin);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 5);
		} else {
			AutoBuyManager.getInstance().setAutoBuy(AppConfig.userInfo.uid, bookId, bookName, isSwitchToAuto);//记录用户购买决定
		}
	}

	@Override
	public void onDownloadRequest() {
		// Checks run in order: login, network, storage permission. Only when all pass is the
		// current page examined.
		if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
			ToastUtils.showLongToast(this, R.string.needlogin);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 5);
		} else if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.showLongToast(this, R.string.detail_net_error);
		} else if (ActivityCompat.checkSelfPermission(KingReaderActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(KingReaderActivity.this, getString(R.string.PERMISSION_WRITE_EXTERNAL_STORAGE), Toast.LENGTH_SHORT).show();
		} else {
			MobclickAgent.onEvent(getApplicationContext(), "novel_read_download", getString(R.string.novel_read_download));
			if (readerView != null && readerView.controller != null && readerView.controller.presenter != null) {
				ViewerPresenter presenter = (ViewerPresenter) readerView.controller.presenter;
				if (presenter != null) {
					ReaderPage readerPage = (ReaderPage) presenter.getCurrentPage();
					if (readerPage != null) {
						BookInfo bookInfo = readerPage.getBookInfo();
						ChapterInfo chapter = (ChapterInfo) readerPage.getChapter();
						if (chapter != null) {
							// Pay screen in download mode: isSupportAuto is false and the result
							// comes back as REQUEST_DOWNLOAD_PAY.
							StoryPartPayActivity.start(this, buildPayBean(ChangeModelUtils.changePartModel(chapter), false), REQUEST_DOWNLOAD_PAY);
						} else if (readerPage.isEnd()) {
							ReaderToast.show(KingReaderActivity.this, R.string.tips_end_of_file, 3000);
						} else if (bookInfo != null) {
							int oid = presenter.getChapterIndex();
							// With isOpenChapter false, this only merges forward chapter metadata
							// into bookInfo and opens no chapter. This bookInfo is the page's, not
							// the field.
							loadChapterRange(AppConfig.userInfo.uid, bookInfo, oid + 2, true, false, 1, false);
						}
					}
				}
			}
		}
	}

	@Override
	public void onSetupRequest() {
		MobclickAgent.onEvent(getApplicationContext(), "novel_read_setup", getString(R.string.novel_read_setup));
	}

	@Override
	public void onReadIdle() {
	}

	@Override
	public void onDayNightChanged(boolean isNightMode) {
		PrefUtils.putBoolean(KingReaderActivity.this, DAY_NIGHT_MODE_KEY, !isNightMode);
		MobclickAgent.onEvent(getApplicationContext(), "novel_read_lightordark", getString(R.string.novel_read_lightordark));
	}

	@Override
	public void onChapterSelected(ChapterInfo chapter, boolean isSwitchToAuto) {
		// Both selection and preload end in openChapter; preload always passes false, which makes
		// autoBuyFlag true.
		openChapter(chapter, isSwitchToAuto);
	}

	@Override
	public void onChapterPreload(ChapterInfo chapter, boolean b) {
		openChapter(chapter, false);
	}

	public void openChapter(ChapterInfo chapter, boolean isSwitchToAuto) {
		// Inverted here and read later in onActivityResult to choose the refresh tip code.
		autoBuyFlag = !isSwitchToAuto;
		// A paid chapter needs a signed-in user. Any chapter that passes the login and network
		// checks, free or not, is sent to the pay screen with auto-buy support, and the reader
		// waits for its result.
		boolean canNext = chapter.isFree();
		if (!canNext && TextUtils.isEmpty(AppConfig.userInfo.uid)) {//未登录
			if (System.currentTimeMillis() - lastPromptTime >= 1000) {//时间间隔
				lastPromptTime = System.currentTimeMillis();
				ToastUtils.showLongToast(this, R.string.needlogin_readmore);
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 5);
			}
		} else if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.showLongToast(this, R.string.detail_net_error);
		} else {
			if (readerView != null && readerView.controller != null && readerView.controller.presenter != null) {
				StoryPartPayActivity.start(this, buildPayBean(ChangeModelUtils.changePartModel(chapter), true), REQUEST_PAY);
			}
		}
	}

	@Override
	public void onStateUpdated(ReadKeepState readKeep) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if ((requestCode == REQUEST_PAY || requestCode == REQUEST_DOWNLOAD_PAY) && data != null) {
				StoryPayResultBean resultBean = (StoryPayResultBean) data.getParcelableExtra("DATA");
				// The pay result carries the new balance, which is merged into the cached account
				// when there is one.
				if (resultBean != null) {
					if (userAccount != null)
						userAccount.updateSelfBy(resultBean);
				}
				List<ChapterInfo> chapterInfos = null;
				if (resultBean != null) {
					chapterInfos = toChapterList(resultBean.parts);
				}
				// buildPayBean set partOid to the paid part, so this reopens that part unless the
				// reader already shows index partOid-1. With no presenter it always reopens.
				if (requestCode == REQUEST_PAY) {
					if (readerView != null && readerView.controller != null && readerView.controller.presenter != null) {
						ChapterInfo cp = (ChapterInfo) readerView.controller.presenter.getCurrentChapter();
						if (cp == null || cp.index != partOid - 1)
							refreshChapter(partOid, autoBuyFlag ? 109 : 105);
					} else {
						refreshChapter(partOid, !autoBuyFlag ? 105 : 109);
					}
				}
				// Before a download the story is collected with isExit false, so the reader stays
				// open. The DownloadManager is kept in a field so onDestroy can dismiss it.
				if (chapterInfos != null && resultBean != null && requestCode == REQUEST_DOWNLOAD_PAY) {
					if (!collected) {//还未收藏
						collected = true;
						collectStory(collected, false);
					}
					downloadManager = new DownloadManager(KingReaderActivity.this);
					downloadManager.setUid(AppConfig.userInfo.uid);
					downloadManager.setBookId(bookId);
					downloadManager.setBookName(bookName);
					downloadManager.setChapters(chapterInfos);
					downloadManager.setMessage(getResources().getString(R.string.chpater_downloading));
					downloadManager.start();
				}
				// Returning here skips the account reload at the end of the method.
				return;
			} else if (requestCode == REQUEST_CATALOGUE && data != null) {
				StoryPartBean part = data.getParcelableExtra("partBean");
				if (part != null) {
					if (bookInfo != null) {
						// If bookInfo lacks this chapter, the chapter count grows to fit and the
						// part is inserted. For example, part oid 12 with a count of 10 gives
						// index 11, and the count becomes 12.
						int oid = part.getOid() - 1;
						ChapterInfo cp = bookInfo.getChapter(oid);
						if (cp == null) {
							if (oid >= bookInfo.getChapterCount())
								bookInfo.setChapterCount(oid + 1);
							cp = ChangeModelUtils.changePartModel(part);
							bookInfo.setChapter(part.getOid() - 1, cp);
						}
					}
					// A paid part needs login; with auto-buy on the pay screen is opened;
					// otherwise only a chapter already available is opened with tip 109. In any
					// other case nothing happens.
					if (!part.isFree() && TextUtils.isEmpty(AppConfig.userInfo.uid)) {
						Intent intent = new Intent(this, LoginActivity.class);
						startActivityForResult(intent, 5);
					} else if (ReaderSettings.isAutoBuyEnabled(this)) {
						StoryPartPayActivity.start(this, buildPayBean(part, true), REQUEST_PAY);
					} else if (ChapterPayChecker.isChapterAvailable(getApplicationContext(), AppConfig.userInfo.uid, bookName, bookId, part.getOid())) {
						refreshChapter(part.getOid(), 109);
					}
				}
				return;
			}
		} else if (requestCode == REQUEST_PAY && readerView.controller.presenter != null) {
			ChapterInfo cp = (ChapterInfo) readerView.controller.presenter.getCurrentChapter();
			if (cp == null) {
				finish();
				return;
			}
			if (cp.index == partOid - 1) {
				finish();
				return;
			}
		}
		requestUserAccount(AppConfig.userInfo.uid);/*重新加载用户信息*/
		// Request code 5 is used for every login launch here; after a successful login the engine
		// gets the new uid.
		if (requestCode == 5 && !TextUtils.isEmpty(AppConfig.userInfo.uid)) {
			ReaderEngine.setUid(AppConfig.userInfo.uid);
		}
	}

	/**
	 * Builds the chapter path the same way as onCreate (path plus 0-based index) but without the
	 * URI decode step, then opens it with the given tip code.
	 */
	public void refreshChapter(int oid, int tip) {
		if (readerView != null && readerView.controller != null) {
			String uid = AppConfig.userInfo.uid;
			String url = ReaderEngine.getFileManager().getChapterPath(uid, bookName, oid);
			url = ReaderFileUtil.appendChapterIndex(url, String.valueOf(oid - 1));
			readerView.controller.openChapter(url, null, tip);
		}
	}

	public StoryPartPayBean buildPayBean(StoryPartBean partBean/*购买的章节*/, boolean isSupportAuto) {
		// This assignment changes which chapter the REQUEST_PAY result refreshes in
		// onActivityResult.
		partOid = partBean.getOid();
		StoryPartPayBean payBean = new StoryPartPayBean();
		payBean.isSupportAuto = isSupportAuto;
		payBean.amount = userAccount == null ? "" : userAccount.usingdeposit;
		payBean.present = userAccount == null ? "" : userAccount.usingpresent;
		payBean.ismonthly = userAccount == null ? "" : userAccount.ismonthly;
		// Without a cached account the balance fields are empty and verifyBalance asks the pay
		// screen to check the balance.
		payBean.verifyBalance = userAccount == null;

		payBean.bid = bookId;
		payBean.bn = bookName;

		payBean.partBean = partBean;
		payBean.partIdsSize = countRemainingParts(partBean.getOid());
		return payBean;
	}

	/**
	 * Counts chapters from oid to the last chapter inclusive, capped at 200. For example, 350
	 * chapters and oid 100 gives 251, capped to 200; oid 300 gives 51. Returns 1 when bookInfo is
	 * null or has no chapters.
	 */
	public int countRemainingParts(int oid) {
		int size = 1;
		if (bookInfo != null && bookInfo.getChapterCount() != 0) {
			size = bookInfo.getChapterCount() - (oid - 1);
			size = size > 200 ? 200 : size;
		}
		return size;
	}

	/**
	 * Returns null for a null list, which makes onActivityResult skip the download. Needs a
	 * non-null bookInfo field.
	 */
	public List<ChapterInfo> toChapterList(List<StoryPartPriceBean> list) {
		List<ChapterInfo> chapterInfos = null;
		if (list != null) {
			chapterInfos = new ArrayList<ChapterInfo>(list.size());
			for (int i = 0; i < list.size(); i++) {
				StoryPartPriceBean price = list.get(i);
				// coid is 1-based. An existing ChapterInfo in bookInfo is reused, so fileUrl is
				// also set on the shared object; only missing chapters get a fresh ChapterInfo.
				int oid = NumberUtils.toInt(price.coid) - 1;
				ChapterInfo chapterInfo = bookInfo.getChapter(oid);
				if (chapterInfo == null) {
					chapterInfo = new ChapterInfo(price.cid, oid, 0, price.cname);
				}
				chapterInfo.fileUrl = price.file;
				chapterInfos.add(chapterInfo);
			}
		}
		return chapterInfos;
	}

	@Override
	public BookInfo getBookInfo() {
		return bookInfo;
	}

	@Override
	public void loadChapters(String uid, BookInfo bookInfo, int oid, boolean isAfter, boolean isAutoBuyFlag, int refreshStatus) {
		// Same as loadChapterRange with isOpenChapter true, so the chapter at oid is opened once
		// the range is merged.
		loadChapterRange(uid, bookInfo, oid, isAfter, isAutoBuyFlag, refreshStatus, true);
	}

	@Override
	public void loadChapterRange(final String uid, final BookInfo bookInfo/*书籍信息*/, final int oid/*章节的序号*/, final boolean isAfter/*isForward*/,
								 final boolean isAutoBuyFlag/*自动购买或者 false*/, final int refreshStatus, final boolean isOpenChapter) {
		// Does nothing when loading backward from chapter 1 or forward from the last chapter.
		if (oid == 1 && !isAfter || oid == bookInfo.getChapterCount() && isAfter) return;
		int size;
		int startOID = oid;
		if (isAfter) {
			// Forward loads start at oid: with 500 chapters and oid 120, size is 380, capped to
			// 200. Backward loads end at oid: oid 50 gives size 50 starting at 1, oid 450 gives
			// size 200 starting at 251.
			size = bookInfo.getChapterCount() - oid;
			size = size >= 200 ? 200 : size;
		} else {
			size = oid < 200 ? oid : 200;
			startOID = oid - (size - 1);
		}
		// Offline, the range comes from the local database, and an empty result only shows a
		// toast. Online, a loading dialog is shown and mergeParts or the error path dismisses it.
		if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
			List<StoryPartBean> list = StoryCollectDbOperator.getStoryChaptersListByOID(dbManager, bookInfo.bookId, startOID, size);
			if (list != null && list.size() > 0) {
				mergeParts(oid, list, bookInfo, isAfter, isAutoBuyFlag, isOpenChapter);/*合并章节*/
			} else {
				ToastUtils.showShortToast(KingReaderActivity.this, getResources().getString(R.string.net_not_connect/*您的网络未连接*/));
			}
		} else {
			loadingDialog = new LoadingDialog(KingReaderActivity.this, false);
			loadingDialog.setMessage(R.string.read_loading);
			loadingDialog.show();
			GlobalStoryApi.instance().getService().getBookVolumes(bookInfo.bookId, startOID, size, new StoryRemoteCallBack() {
				@Override
				public void onSuccess(Object result) {
					mergeParts(oid, (List<StoryPartBean>) result, bookInfo, isAfter, isAutoBuyFlag, isOpenChapter);/*合并章节*/
				}

				@Override
				public void onError(StoryRemoteResult.Error error) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					ToastUtils.showToast(KingReaderActivity.this, getResources().getString(R.string.detail_net_error));
				}
			});
		}
	}

	@Override
	public void downloadChapters(String uid, String bookId, String bookName, List<ChapterInfo> chapters) {
		// Returns silently when offline; the chapters are neither downloaded nor queued.
		if (!CommonUtils.isNetworkAvailable(getApplicationContext()))
			return;
		ChapterDownloadUtil util = new ChapterDownloadUtil(getApplicationContext());
		util.setInital(uid, bookId, bookName, chapters);
		util.start();
	}

	@Override
	public byte[] loadChapterContent(ChapterInfo chapter, String url) {
		// Content is looked up by the chapter's fileUrl.
		return StorageServiceImpl.queryResourceItemContent(chapter.fileUrl, getApplicationContext());
	}

	public void mergeParts(int oid, List<StoryPartBean> list, BookInfo bookInfo, boolean isAfter,
						   boolean isAutoBuyFlag, boolean isOpenChapter) {
		if (list == null || bookInfo == null) return;
		// A chapter is replaced only when it is missing or its vid differs, so entries with the
		// same vid keep fields set earlier, such as fileUrl.
		for (int i = 0; i < list.size(); i++) {
			ChapterInfo cp = ChangeModelUtils.changePartModel(list.get(i));//封装章节信息
			ChapterInfo oldcp = bookInfo.getChapter(cp.index);//序号查找本地的,存在
			if (oldcp == null ||//不存在
					!TextUtils.equals(cp.vid, oldcp.vid))//存在但是不同
				bookInfo.setChapter(cp.index, cp);
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Opens chapter index oid-1 only when asked: forward loads go through onChapterPreload and
		// backward loads through onChapterSelected. Both end in openChapter.
		ChapterInfo cp1 = bookInfo.getChapter(oid - 1);
		if (isOpenChapter && cp1 != null) {
			if (isAfter) {
				onChapterPreload(cp1, isAutoBuyFlag);
			} else {
				onChapterSelected(cp1, isAutoBuyFlag);
			}
		}
	}

	public void showExitDialog() {
		// If not collected, the dialog's confirm button collects and exits and its other button
		// just closes. If already collected, the read position is updated and the reader exits.
		if (!collected) {
			collectionDialog = new CollectionDialog(KingReaderActivity.this, getString(R.string.discuss_login_collection_ok), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NBSEventTraceEngine.onClickEventEnter(view, this);
					EventReporter.report(KingReaderActivity.this, "", null, pageName, "");
					collectionDialog.dismiss();
					collectStory(true, true);
					NBSEventTraceEngine.onClickEventExit();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NBSEventTraceEngine.onClickEventEnter(view, this);
					EventReporter.report(KingReaderActivity.this, "", null, pageName, "");
					collectionDialog.dismiss();
					finish();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			collectionDialog.show();
		} else {
			collectStory(false, true);
		}
	}

	@Override
	public void finish() {
		// Runs on every finish call, including the early exits in onCreate and in the fetch
		// callbacks.
		StatisticUtil.record(this,"2","statistic_story_read_end",
				this.getResources().getString(R.string.statistic_story_read_end),System.currentTimeMillis());
		super.finish();
	}

	/**
	 * 收藏或更新story的oid
	 *
	 * @param isCollection 是否收藏
	 * @param isExit       是否退出
	 */
	public void collectStory(boolean isCollection, boolean isExit) {
		// Collecting needs login. In that case the login screen opens and the reader does not
		// close, even when isExit is true.
		if (isCollection && TextUtils.isEmpty(AppConfig.userInfo.uid)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 5);
			ToastUtils.showLongToast(this, R.string.login_collection);
		} else {
			if (readerView != null && readerView.controller != null && readerView.controller.presenter != null) {
				ChapterInfo chapter = readerView.controller.presenter.getCurrentChapter();
				if (chapter != null) {
					// The current chapter becomes the saved read position, with read_oid converted
					// back to 1-based.
					story.read_vid = NumberUtils.toInt(chapter.vid);
					story.read_vn = chapter.volumeName;
					story.read_oid = chapter.index + 1;
					if (isCollection) {
						collected = true;
						GlobalStoryApi.instance().init(this).getLocalService().collectStroy(AppConfig.userInfo.uid, story);
					} else if (collected) {
						GlobalStoryApi.instance().init(this).getLocalService().updateCollectStroy(AppConfig.userInfo.uid, story);
					}
					cacheChapter(readerView.controller, bookId, story.read_oid, collected);
				}
			}
			// The reader closes even when there was no current chapter and nothing was saved.
			if (isExit) {
				finish();
			}
		}
	}

	@Override
	protected void onRemoteCode(String resultString, int requestCode) {
		super.onRemoteCode(resultString, requestCode);
		if (resultString == null) return;
		// Only request code 10000000 is handled, and its result replaces the cached account.
		switch (requestCode) {
			case 10000000:
				parseUserAccount(resultString);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pending BUY_PAY messages are dropped so the pay screen cannot open after destruction.
		if (handler != null) {
			handler.removeMessages(ReaderHandler.REFRESH);
			handler.removeMessages(ReaderHandler.BUY_PAY);
			handler.removeCallbacks(null);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		// Dialogs still showing are dismissed before the window goes away.
		if (downloadManager != null && downloadManager.isShowing()) {
			downloadManager.dismiss();
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Each ReaderEngine static set in onCreate is reset. The block is wrapped so that a
		// failure while releasing the viewer or file manager still reaches super.onDestroy.
		try {
			if (readerView != null) {
				readerView.setFunctionListener(null);
				PageViewer gl = readerView.getKJViewer();
				if (gl != null) {
					gl.setStopped(true);
					gl.release(true);
				}
				readerView.setFunctionListener(null);
			}
			ReaderEngine.setFilePath(null);
			ReaderEngine.setReaderListener((ReaderListener) null);
			ReaderEngine.setUid(null);
			ReaderEngine.setBookId(null);
			ReaderEngine.setBookName(null);
			ReaderEngine.setActivity((Activity) null);
			ReaderEngine.setContext((Context) null);

			if (AutoBuyManager.getInstance() != null)
				AutoBuyManager.getInstance().clear();
			if (ReaderEngine.getFileManager() != null)
				ReaderEngine.getFileManager().release();
			ReaderEngine.setReaderConfig((ReaderConfig) null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void cacheChapter(ReaderController controller, String bid, int oid, boolean isCollection) {
		// Runs only when the controller is ready and the story is collected.
		if (controller != null && controller.presenter != null && controller.isReady("") && isCollection) {//缓冲剩余
			String url = ReaderEngine.getFileManager().getChapterPath(AppConfig.userInfo.uid, bookName, oid);
			url = ReaderFileUtil.appendChapterIndex(url, String.valueOf(oid - 1));
			if (!ReaderTextUtil.isEmpty(url)) {
				BookUrlInfo urlInfo = new BookUrlInfo(url);
				// bid must be numeric; Long.parseLong throws NumberFormatException otherwise.
				urlInfo.bookId = Long.parseLong(bid);
				// Stores the presenter's current read position for this chapter path and registers
				// it with AutoBuyManager.
				urlInfo.position = controller.presenter.getReadPosition();
				urlInfo.save();
				AutoBuyManager.getInstance().putUrlInfo(url, urlInfo);
			}
		}
	}

	private void parseUserAccount(String resultString) {
		try {
			String code = JsonParser.getString(resultString, "code");
			// userAccount is replaced only on code "200" with a parsed bean; otherwise the
			// previous account stays. Parse errors are printed and ignored.
			if ("200".equals(code)) {
				String info = JsonParser.getString(resultString, "info");
				UserAccountBean userInfoBean = JsonUtils.fromJson(info, UserAccountBean.class);
				if (userInfoBean != null) {
					userAccount = userInfoBean;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Static nested handler that holds the activity through a SoftReference, so a pending delayed
	 * message does not keep the activity strongly reachable. Messages for a collected activity are
	 * dropped.
	 */
	static class ReaderHandler extends Handler {
		public static final int REFRESH = 1;
		public static final int BUY_PAY = 102;

		SoftReference<KingReaderActivity> activityRef;

		public ReaderHandler(KingReaderActivity readActivity) {
			super();
			activityRef = new SoftReference<KingReaderActivity>(readActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			KingReaderActivity activity = activityRef.get();
			switch (msg.what) {
				case BUY_PAY:
					if (activity != null) {
						// Relies on currentPart, which onCreate sets only on the complete-bean
						// path; that is also the only path that posts BUY_PAY.
						StoryPartPayActivity.start(activity, activity.buildPayBean(activity.currentPart/*正在看的章节*/, true), REQUEST_PAY);
					}
					break;
			}
		}
	}

	public void fetchStoryInfo(String bookId, final int oid){
		// On failure the reader closes, because this instance has no content view yet.
		GlobalStoryApi.instance().getService().asyncStoryInfo(bookId, new StoryRemoteCallBack() {
			@Override
			public void onSuccess(Object result) {
					onStoryLoaded((StoryBean) result,oid);
			}

			@Override
			public void onError(StoryRemoteResult.Error error) {
				ToastUtils.showToast(KingReaderActivity.this, getResources().getString(R.string.detail_net_error));
				finish();
			}
		});
	}

	public void onStoryLoaded(StoryBean storyBean,int oid) {
		// Results that arrive after the activity started finishing are ignored.
		if (isFinishing() || storyBean == null) return;
		this.story = storyBean;
		fetchVolumes(storyBean.bid, oid);
	}

	public void fetchVolumes(String bookId, final int oid) {
		if (story == null || oid < 0) return;
		// Requests parts from oid forward, bounded by story.ibvo and capped at 200; for example
		// ibvo 80 and oid 10 gives 71.
		int size = story.ibvo - (oid - 1);
		size = size >= 200 ? 200 : size;
		GlobalStoryApi.instance().getService().getBookVolumes(bookId, oid, size, new StoryRemoteCallBack() {
			@Override
			public void onSuccess(Object result) {
				openReadPart((List<StoryPartBean>) result, oid);
			}

			@Override
			public void onError(StoryRemoteResult.Error error) {
				ToastUtils.showToast(KingReaderActivity.this, getResources().getString(R.string.detail_net_error));
				finish();
			}
		});
	}

	public void openReadPart(List<StoryPartBean> result, int oid){
		if (isFinishing() || result == null || oid < 0) return;

		StoryPartBean currentBean = null;
		// Looks for the part whose oid matches the requested one. If none matches, nothing further
		// happens.
		for (StoryPartBean partBean:result) {
			if (partBean != null && partBean.getOid() == oid) {
				currentBean = partBean;
				break;
			}
		}
		if(currentBean != null) {
			// Relaunches the reader with a complete bean and closes this instance, so setup runs
			// again on the onCreate path that has all data.
			start(KingReaderActivity.this,bookId, story, String.valueOf(currentBean.getVid()), currentBean.getOid(), userAccount, result);
			finish();
		}
	}

	public static void start(Context context, String bid, StoryBean storyBean, String cid, int oid, UserAccountBean userAccount, List<StoryPartBean> storyParts) {
		StoryReadBean readBean = new StoryReadBean();
		readBean.bid = bid;
		readBean.bn = storyBean.bn;
		readBean.cid = String.valueOf(cid);
		readBean.oid = oid;
		// The story is cloned, so the new reader's edits to read_oid and similar fields stay out
		// of the caller's object.
		readBean.story = storyBean.clone();
		readBean.partList = storyParts;
		readBean.userAccount = userAccount;

		Intent intent = new Intent(context, KingReaderActivity.class);
		intent.putExtra(EXTRA_STORY_READ_BEAN, readBean);
		// Callers that are activities receive a result under request code 6. Other contexts need
		// FLAG_ACTIVITY_NEW_TASK, because Android requires it when starting an activity outside an
		// activity context.
		if (context instanceof Activity) {
			((Activity)context).startActivityForResult(intent, 6);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
