/*
 * Runs the full-screen comic image reader: launch extras name a book and a part, the book record
 * and table of contents come from the reader data manager (or the network), and each part's image
 * list is read from local storage first or else requested online and handed to the reader view.
 * The reader library calls back into the ReaderEventListener methods for page turns and chapter
 * boundaries. Those callbacks gate each part on local availability, permission and purchase, then
 * either load it, ask for login, or open a buy dialog. partList, bookInfo and pendingPart are
 * shared across these paths, and a pending part is resumed in onActivityResult after login or
 * purchase. Bars, popups and overlays are built lazily, and finish releases the reader, the
 * receivers and the data manager.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.analytics.AnalyticsManager;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ChapterDiscussBean;
import com.android.comicsisland.bean.ComicChapterBean;
import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.MhdCartoonImages;
import com.android.comicsisland.bean.MhdPartBean;
import com.android.comicsisland.bean.MhdTocBean;
import com.android.comicsisland.bean.MhdVipPartReadBean;
import com.android.comicsisland.bean.PartWaitReadBean;
import com.android.comicsisland.bean.ReadKeepState;
import com.android.comicsisland.bean.SourceConfigBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.story.DataState;
import com.android.comicsisland.common.AppManager;
import com.android.comicsisland.common.BaseApplication;
import com.android.comicsisland.common.LogFileUtil;
import com.android.comicsisland.database.CollectQuery;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.cache.BookDetailLoader;
import com.android.comicsisland.download.DownloadService;
import com.android.comicsisland.entitys.BalanceEntity;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.net.ActivityApiCallback;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.reader.AnimationEndListener;
import com.android.comicsisland.reader.ChapterPendingCallback;
import com.android.comicsisland.reader.DismissListener;
import com.android.comicsisland.reader.PartWaitReadCallback;
import com.android.comicsisland.reader.SeekBarChangeListener;
import com.android.comicsisland.reader.data.ChapterLoadCallback;
import com.android.comicsisland.reader.data.ChapterViewBinder;
import com.android.comicsisland.reader.data.ReaderDataFactory;
import com.android.comicsisland.reader.data.ReaderDataManager;
import com.android.comicsisland.reader.data.ReaderEventListener;
import com.android.comicsisland.service.ComicChapterCommitService;
import com.android.comicsisland.service.ComicCollectService;
import com.android.comicsisland.share.ShareHelper;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.BeanConvertUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DisplayUtils;
import com.android.comicsisland.utils.HttpDnsUtil;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ListUtil;
import com.android.comicsisland.utils.NetworkSettingUtil;
import com.android.comicsisland.utils.NumberParseUtil;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.PartListUtil;
import com.android.comicsisland.utils.PrefUtils;
import com.android.comicsisland.utils.PreferenceUtil;
import com.android.comicsisland.utils.ReadEventReporter;
import com.android.comicsisland.utils.ReadPacketUtil;
import com.android.comicsisland.utils.StatisticUtil;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.utils.UrlCheckUtil;
import com.android.comicsisland.utils.display.StatusBarHeightUtils;
import com.android.comicsisland.view.CollectionDialog;
import com.android.comicsisland.widget.DigitalClock;
import com.zenririo.comicsreader.bean.ChapterBean;
import com.zenririo.comicsreader.bean.PagerBean;
import com.zenririo.comicsreader.manager.ComicsReaderManager;
import com.zenririo.comicsreader.reader.setting.ChapterMode;
import com.zenririo.comicsreader.reader.setting.Habit;
import com.zenririo.comicsreader.reader.setting.LoadingStatus;
import com.zenririo.comicsreader.reader.setting.PagerType;
import com.zenririo.comicsreader.reader.setting.ReaderMode;
import com.zenririo.comicsreader.reader.setting.ScaleType;
import com.zenririo.comicsreader.reader.setting.Setting;
import com.zenririo.comicsreader.reader.setting.Status;
import com.zenririo.comicsreader.reader.view.ComicsReaderView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.peltario.txtreaderlib.util.ReaderSettings;
import com.peltario.txtreaderlib.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Activity that is also the reader view's event listener (page turns, chapter-boundary requests,
 * loading failures, discussion actions) and the read-packet listener, so most navigation starts in
 * the reader library and calls back into the methods below.
 */
@NBSInstrumented
public class ComicPicReadActivity extends AppCompatActivity implements View.OnClickListener, ReaderEventListener, ReadPacketUtil.PacketListener {
    private static final String TAG = ComicPicReadActivity.class.getSimpleName();
    public static final String EMPTY_TAG = "";
    public static final String EMPTY_LABEL = "";
    public static final String BOOK_ID_EXTRA = "bookId";
    public static final String READ_PART_ID_EXTRA = "readPartId";
    public static final String READ_PART_INDEX_EXTRA = "readPartIndex";

    /**
     * Time of the most recent launch through launchInternal or launchWithKey; being static it is
     * shared by every instance, and a new launch within 500 ms of it is dropped.
     */
    private static long lastLaunchTime = 0;
    public RelativeLayout rootView;
    public ComicsReaderView readerView;
    public ComicsReaderManager readerManager;
    public Setting readerSetting;
    public ReaderDataManager dataManager;
    /**
     * Opened in loadIntentData and queried for local images, local parts, collection state and
     * read records.
     */
    public DatabaseHelper readRecordManager;
    public CollectionDialog collectionDialog;

    private BroadcastReceiver batteryReceiver;
    private ContentObserver brightnessObserver;
    /**
     * Parts of the book as this screen holds them. jumpToPart reverses the list in place, several
     * paths set it to null so the next jumpToPart reloads it, and getPartAt reads it with
     * one-based positions.
     */
    private List<MhdPartBean> partList;
    private String storeBookId;
    private String bookId;
    private String chargeType;
    private MhdBookBean bookInfo;
    /**
     * Part the user tried to open when a login or purchase screen was started; onActivityResult
     * resumes loading it once that screen returns.
     */
    private PartWaitReadBean pendingPart;
    /**
     * Key from the launch intent that fetchPartImages copies onto the fake-pay part when that part
     * carries no key of its own.
     */
    private String chapterKey;
    private String fakePayKey;
    /**
     * Part id from the launch intent, set only when fake pay is on and chapterKey is non-empty.
     * Parts with this number skip the purchase checks in loadPartGuarded, and showChapter raises
     * the fake-pay dialog for them while they are not bought.
     */
    private String fakePayPartId;
    private View bottomNavView;
    private TextView partNameText;
    private TextView progressText;
    private TextView batteryText;
    private View portraitBottomNav;
    private View landscapeBottomNav;
    private TextView lightText;
    private TextView screenText;
    private TextView bookNameText;
    private SeekBar partSeekBar;
    private View topNavView;
    private TextView leftSlideText, rightSlideText, listModeText;
    private TextView portModeText;
    private TextView landModeText;
    private SeekBar lightSeekBar;
    private View loadView;
    private ProgressBar loadProgressBar;
    private TextView qualityHighText, qualityStandardText;
    private TextView qualityLowText, qualityNoChangeText;
    private PopupWindow helpPopup;
    private PopupWindow settingPopup;
    private PopupWindow qualityPopup;
    private View bottomTipView;
    private CheckBox rightCornerCheck;
    private TextView notFitModeText;
    /**
     * Refreshed from the collection table on every onResume; exitReader skips the collect dialog
     * when it is true, and exitAndCollect still updates the collection with the current part.
     */
    private boolean isCollected;
    /**
     * True only for launches through launchWithKey. It also changes exit: exitReader finishes
     * without saving a read record, openEndPage does not close the reader, and cancelling the
     * fake-pay or login screen closes it.
     */
    private boolean isSupportFakePay;
    /**
     * Set on the first request past the last part in list modes and cleared once a page before the
     * last is shown; a second request while it is set opens the end page.
     */
    private boolean reachedEnd;
    /**
     * Chapter index last passed to onPageChanged, kept to count forward part changes into
     * pageTurnCount.
     */
    private long lastChapterIndex;

    private String channelId;
    /**
     * Request codes for startActivityForResult. onActivityResult also acts on the literal codes 2
     * (purchase result carrying a balance) and 5 (login).
     */
    private final int REQUEST_CHAPTER_LIST = 1000;
    private final int REQUEST_MORE_SETTING = 1001;
    private final int REQUEST_FEEDBACK = 1002;
    private final int REQUEST_FAKE_PAY = 1003;
    private final int REQUEST_DOWNLOAD = 1004;

    /**
     * True until navigatePreviousPart has run once; it silences the no-earlier-part toast for the
     * automatic previous-part request made when the first part is displayed.
     */
    boolean atFirstPart = true;

    /**
     * Jumps the reader when the user releases the part seek bar; the progress it reads is the
     * one-based page that updateSeekProgress sets.
     */
    SeekBarChangeListener partSeekListener = new SeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (readerManager != null) {
                // The bar holds the one-based page of the part shown (0 at its far left is page 1); the reader takes a position in all the parts it holds.
                PagerBean page = readerManager.getCurrentPagerBean();
                int partStart = page == null ? 0 : readerManager.getComicsReaderView().getCurrentPagerIndex(readerManager.getSetting().getReaderMode()) - page.pagerIndex;
                // Example: the reader's overall position is 12 and the shown page has pagerIndex
                // 4, so partStart is 8; progress 1 jumps to 8, progress 5 to 12, and progress 0 is
                // raised to 1, so it also lands on 8.
                readerManager.setCurrentPager(partStart + Math.max(seekBar.getProgress(), 1) - 1);
                MobclickAgent.onEvent(getApplicationContext(), EMPTY_LABEL, "");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, so the no-title
        // and fullscreen settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_comicpicread);
        AppManager.getInstance().addActivity(this);
        // Registers for BlogEvent delivery to onEventMainThread; finish unregisters.
        EventBus.getDefault().register(this);
        // Order matters: loadIntentData sets storeBookId and bookId, which initViews needs for the
        // read config, and initViews creates dataManager, which loadBookData uses.
        loadIntentData();
        initViews();
        loadBookData();
        StatisticUtil.recordEvent(this, "1", "statistic_comic_read_start", getResources().getString(R.string.statistic_comic_read_start), System.currentTimeMillis());
        // Passing null clears any part callback the data manager still holds for the current user.
        registerPartCallback(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Starts read-packet timing for this book; onPause stops it and onDestroy stops all of it.
        ReadPacketUtil.scheduleReadPacket(this, AppConfig.UserInfo2.zhuishuId, AppConfig.UserInfo2.uid, storeBookId, true);
        ListUtil.applyReadSettings(this);
        // Re-read on every resume, so a collect made on another screen is seen when the reader
        // exits.
        isCollected = CollectQuery.isCollected(readRecordManager, storeBookId);
        if(!CommonUtils.isToday(SpUtils.getString(this,"readcomic_date",AppConfig.UserInfo2.uid,""))) { //每天只请求一次
            ApiClient.reportDailyTask(this, AppConfig.UserInfo2.uid, 3, new ResponseCallback2(this) {
                @Override
                public void onResponseSuc(String response) {
                }

                @Override
                public void onResponseFail(Throwable t, String errorCode) {
                }
            });
            // The date is stored as soon as the request is sent, whatever its outcome, so the
            // report goes out at most once a day per user even when it fails.
            SpUtils.putString(this,"readcomic_date",AppConfig.UserInfo2.uid,CommonUtils.today());
        }
    }

    public void loadIntentData() {
        Intent intent = getIntent();
        storeBookId = intent.getStringExtra("storeBookId");
        bookId = intent.getStringExtra("bookId");
        fakePayKey = intent.getStringExtra("key");
        isSupportFakePay = intent.getBooleanExtra("isSupportFakePay", false);
        chapterKey = intent.getStringExtra("chapterkey");
        if (isSupportFakePay && !TextUtils.isEmpty(chapterKey)) {
            fakePayPartId = getIntent().getStringExtra(READ_PART_ID_EXTRA);
        }
        readRecordManager = DatabaseHelper.getInstance(getApplicationContext());
        // Opened here, before initViews and loadBookData, because local image lookups and
        // collection checks query it.
        readRecordManager.open();
        // Written only while no start time is stored, so the first value is kept and later opens
        // leave it unchanged.
        long startTime = SpUtils.getLong(this, "com.android.comicsisland", "reader_packet_start_time", 0L);
        if (startTime == 0) {
            SpUtils.putLong(this, "com.android.comicsisland", "reader_packet_start_time", System.currentTimeMillis());
        }
        channelId = AppUtils.getChannel(this);
        // Read-start event; onDestroy sends the same call when reading ends.
        EventReporter.reportReadEvent(this, EMPTY_TAG, null, storeBookId);
    }

    public void initViews() {
        registerBrightnessObserver();
        ListUtil.initReadWindow(this);
        rootView = (RelativeLayout) findViewById(R.id.comicPicReader_rootView);
        loadView = findViewById(R.id.comicRead_loadView);
        loadProgressBar = (ProgressBar) loadView.findViewById(R.id.comicRead_progress);
        // The data manager is created before the setting because the per-book read config comes
        // from it; its source config is set below before any part is requested.
        dataManager = ReaderDataFactory.getManager(getApplicationContext());
        readerSetting = ListUtil.buildSetting(getApplicationContext(), dataManager.getReadConfig(storeBookId, bookId));
        SourceConfigBean config = PreferenceUtil.getSourceConfig(this);
        if (config != null && config.isLowQuality()) {
            ToastUtils.show(this, getResources().getString(R.string.read_config_low));
        }
        dataManager.setSourceConfig(config);
        ListUtil.applyReaderMode(this, readerSetting.getReaderMode());
        readerManager = ComicsReaderManager.getInstance(getApplicationContext());
        readerView = readerManager.getComicsReaderView();
        // A reader view with no parent is attached at index 0, which draws it beneath the root's
        // other children such as the loading view.
        if (readerView.getParent() == null) {
            rootView.addView(readerView, 0);
        } else { //上一个ReaderView未移除时重新获取
            readerManager.release();
            readerManager = ComicsReaderManager.getInstance(getApplicationContext());
            readerView = readerManager.getComicsReaderView();
            rootView.addView(readerView, 0);
        }
        // Night overlay state is restored from the saved preference each time the screen is
        // created.
        if (!PrefUtils.getBoolean(this, "isNightModel1712", false)) {
            hideNightOverlay();
        } else {
            showNightOverlay();
        }
    }

    /**
     * Chooses how to get the book and part list before opening readPartId. Online, it refetches
     * whatever is missing or stale and lets onBookLoaded and onTocLoaded end in jumpToPart;
     * offline with both cached, it calls jumpToPart directly.
     */
    public void loadBookData() {
        String readPartId = getIntent().getStringExtra(READ_PART_ID_EXTRA);
        bookInfo = bookInfo != null ? bookInfo : dataManager.getBook(storeBookId);
        // Parts are looked up under the book's oldMid first; with no cached book this lookup is
        // skipped.
        if(bookInfo != null && bookInfo.oldMid != null) {
            partList = dataManager.getPartList(storeBookId, bookInfo.oldMid);
        }
        // A cached list whose first part has no link cannot be read online, because
        // fetchPartImages requests images from part.link; when online, both book and list are
        // discarded and refetched. Offline the stale list is kept and read from local data.
        boolean needFetchToc = partList != null && !partList.isEmpty() && TextUtils.isEmpty(partList.get(0).link);
        if (needFetchToc && CommonUtils.isNetworkAvailable(this)) {
            // bookInfo is cleared so onBookLoaded accepts the freshly loaded book; it ignores
            // results while bookInfo is set.
            bookInfo = null;
            partList = null;
            dataManager.loadBook(storeBookId, new ChapterLoadCallback() {
                @Override
                public void onSuccess(Object result) {
                    bindBook((MhdBookBean) result);
                }

                public void bindBook(MhdBookBean book) {
                    onBookLoaded(book, bookId, readPartId);
                }
            });
            // Runs alongside the book load; onBookLoaded starts a second contents fetch with the
            // book's first source id once the book arrives.
            fetchToc(storeBookId, bookId, readPartId);
        } else {
            if (partList == null) {
                // Second lookup under bookId when the oldMid lookup found nothing or was skipped.
                partList = dataManager.getPartList(storeBookId, bookId);
            }
            // Being online is enough to refetch, so cached data is read directly only when offline
            // with both the book and the part list present.
            if (bookInfo == null || partList == null || CommonUtils.isNetworkAvailable(this)) {
                if (bookInfo == null) {
                    dataManager.loadBook(storeBookId, new ChapterLoadCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            bindBook((MhdBookBean) result);
                        }

                        public void bindBook(MhdBookBean book) {
                            onBookLoaded(book, bookId, readPartId);
                        }
                    });
                }
                if (partList == null || CommonUtils.isNetworkAvailable(this)) {
                    // Cleared so jumpToPart reloads the list from the data manager after the new
                    // contents are stored.
                    partList = null;
                    fetchToc(storeBookId, bookId, readPartId);
                }
            } else { //获取本地Book数据
                // Charge type is kept for the purchase data that showBuyDialog builds.
                chargeType = bookInfo.chargetype;
                jumpToPart(readPartId);
            }
        }
    }

    /**
     * Reverses partList in place and looks up readPartId in it; a part that is not found (index
     * -1) loads nothing. The reversal assumes the list is in the order the data manager returns
     * it, which is why the fetchToc paths clear partList before this runs.
     */
    public void jumpToPart(String readPartId) {
        if (dataManager != null) {
            if (partList == null) {
                partList = dataManager.getPartList(storeBookId, bookId);
            }
            Collections.reverse(partList);
            int readPartIndex = PartListUtil.indexOf(partList, readPartId);
            if (readPartIndex != -1) {
                loadPartWithoutGuard(partList.get(readPartIndex), readPartIndex, DataState.REFRESH);
            }
        }
    }

    /**
     * Fetches the images of a part that has passed the checks in loadPartGuarded, using the
     * current bookInfo.
     */
    public void loadPart(MhdPartBean nextPart, int requestPartIndex, DataState dataState) {
        fetchPartImages(bookInfo, nextPart, requestPartIndex, dataState, "0");
    }

    /**
     * Loads one part's images and shows it with the given DataState. Local images are used when
     * present; otherwise, online and with no request already in flight, the part's link is
     * requested, the response's image list is decrypted with the part key, and one page is built
     * per comma-separated URL before showChapter inserts it.
     */
    public void fetchPartImages(MhdBookBean bookInfo, MhdPartBean nextPart, int requestPartIndex, DataState dataState, String needRefresh) {
        if (isFinishing() || bookInfo == null || nextPart == null) {
            return;
        }
        if (dataManager != null) {
            // The read is recorded before any image loads, so it is stored even when the load
            // below fails or is skipped.
            dataManager.recordReadPart(AppConfig.UserInfo2.uid, bookInfo.storeBookId, nextPart.partnumber);
        }
        UserAccountBean userInfo = dataManager != null ? dataManager.getUserAccount(AppConfig.UserInfo2.uid) : null;
        // Monthly members reading a part with monthtype "0" that is not limited have the read
        // reported with the part number wrapped in a one-element JSON array.
        boolean isMonth = userInfo != null && TextUtils.equals(userInfo.ismonthly, "1");
        if (isMonth && TextUtils.equals(nextPart.monthtype, "0") && !nextPart.getIslimited()) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(nextPart.partnumber);
            ApiClient.reportMonthlyRead(this, AppConfig.UserInfo2.uid, bookInfo.storeBookId, jsonArray);
        }
        // Downloaded parts open from local storage without any network check.
        List<SourceReadBean> beans = CollectQuery.getLocalImages(readRecordManager, this, bookInfo.storeBookId, bookInfo.oldMid, nextPart.partnumber);
        if (beans != null && beans.size() > 0) {
            // partnumber is parsed as an int here, so a part number that is not numeric throws
            // NumberFormatException.
            showChapter(nextPart, Integer.parseInt(nextPart.partnumber), beans, dataState);
            // showLoading(true) fades the loading view only when it is visible, so for quiet
            // appends this is a no-op.
            showLoading(true);
        } else {
            if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
                ToastUtils.showCenter(this, getResources().getString(R.string.net_not_connect));
                return;
            } else if (isPartCached(nextPart.partnumber)) {
                return;
            }
            // Marks the part as requested under its index before the network call, so a second
            // call for the same part stops at isPartCached above.
            savePartIndex(nextPart.partnumber, requestPartIndex);
            // The loading screen appears only for REFRESH; APPEND and INSERT_TOP load quietly
            // while the user keeps reading.
            if (dataState == DataState.REFRESH) {
                showLoading();
            }
            boolean isFakePayNext = false;
            if (isSupportFakePay) {
                isFakePayNext = dataManager.isFakePayPart(storeBookId, bookId, nextPart.partnumber);
            }
            // The launch key is copied onto the fake-pay part only when the part has no key of its
            // own, so the decrypt step below has a key.
            if (TextUtils.isEmpty(nextPart.key)
                && isSupportFakePay && nextPart.partnumber.equals(fakePayPartId)) {
                nextPart.key = chapterKey;
            }
            // Captured for the failure handler, which clears the in-flight mark for this part.
            final String partNumber = nextPart.partnumber;
            // Book and part fields handed to the response callback along with the request.
            Map<String, String> params = new HashMap<>();
            params.put("book_id", bookInfo.storeBookId);
            params.put("book_name", bookInfo.title);
            params.put("part_id", nextPart.partnumber);
            params.put("part_name", nextPart.name);
            ApiClient.getChapterImages(this, nextPart.link, new ResponseCallback2(this,params) {
                @Override
                public void onResponseSuc(String responseBody) {
                    MhdCartoonImages images = JsonParser.parse(responseBody, MhdCartoonImages.class);
                    if (images != null && images.ok) {
                        // An empty decrypted result shows nothing and leaves the loading view as
                        // it was.
                        String temIncrypt = CommonUtils.decryptImages(nextPart.key,images.chapter.images);
                        if (!TextUtils.isEmpty(temIncrypt)) {
                            // Example: a decrypted text of three comma-separated URLs gives three
                            // pages, each with totalPager 3.
                            List<String> imageList = Arrays.asList(temIncrypt.split(","));
                            ChapterBean currentChapterData = BeanConvertUtil.convert(images, ChapterBean.class);
                            currentChapterData.chapterId = images.chapter.id;
                            currentChapterData.chapterName = images.chapter.title;
                            List<PagerBean> pagerList = new ArrayList<>();
                            List<SourceReadBean> sourceReadBeans = new ArrayList<>();
                            for (int i = 0; i < imageList.size(); i++) {
                                PagerBean pagerData = new PagerBean();
                                SourceReadBean sourceRead = new SourceReadBean();
                                sourceRead.imgurl = imageList.get(i);
                                pagerData.imgurl = imageList.get(i);
                                pagerData.totalPager = imageList.size();
                                // Pages are collected only while the converted bean has no pager
                                // list of its own.
                                if (currentChapterData.pagerList == null) {
                                    pagerList.add(pagerData);
                                    sourceReadBeans.add(sourceRead);
                                }
                            }
                            currentChapterData.pagerList = pagerList;
                            currentChapterData.totalPager = imageList.size();
                            // The part number becomes the chapter index, which getPartAt reads as
                            // a one-based position in partList.
                            currentChapterData.chapterIndex = Integer.parseInt(nextPart.partnumber);
                            MhdPartBean part = getPartAt(currentChapterData.chapterIndex);
                            showChapter(part, currentChapterData.chapterIndex, sourceReadBeans, dataState);
                            showLoading(true);
                        }
                    } else if (images != null && !TextUtils.isEmpty(images.message)) {
                        ToastUtils.showCenter(ComicPicReadActivity.this, images.message);
                    } else if (!TextUtils.isEmpty(responseBody)) {
                        ToastUtils.showCenter(ComicPicReadActivity.this, responseBody);
                    }
                }

                @Override
                public void onResponseFail(Throwable t, String errorCode) {
                    // Clears the in-flight mark so a later attempt is not blocked by isPartCached.
                    removeCachedPart(partNumber);
                    showLoading(false);
                    try {
                        // errorCode is read as a JSON body for its message field; failing that the
                        // raw text is shown, and any exception while parsing is swallowed.
                        String message = JsonUtils.getString(errorCode, "message");
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.showCenter(ComicPicReadActivity.this, message);
                        } else if (!TextUtils.isEmpty(errorCode)) {
                            ToastUtils.showCenter(ComicPicReadActivity.this, errorCode);
                        }
                    } catch (Exception ex) {}
                }
            });
        }
    }

    /**
     * Starts the reader fresh with one chapter at a page. showChapter calls it only for REFRESH
     * when the data manager holds no chapters; later chapters go through refreshChapter or
     * changeChapter.
     */
    public void startReaderAt(ChapterBean chapterBean, int pagerIndex) {
        if (dataManager.isRequesting(chapterBean.chapterId)) {
            Log.w(TAG, chapterBean.chapterName + " has loaded... maybe you should call refreshReader(ChapterBean)");
            return;
        }
        if (readerManager == null || chapterBean == null) {
            return;
        }
        dataManager.putPartIndex("" + chapterBean.chapterIndex, Integer.parseInt(chapterBean.chapterId));
        // Clamps the start page to the last one: with 20 pages a requested index of 25 becomes 19.
        if (pagerIndex >= chapterBean.totalPager) {
            pagerIndex = chapterBean.totalPager - 1;
        }
        ChapterViewBinder adapter = new ChapterViewBinder(
                getApplicationContext(),
                readerManager, this);
        // A chapter without pages does not start the reader.
        if (chapterBean.pagerList == null || chapterBean.pagerList.isEmpty()) {
            return;
        }
        readerManager.startReader(readerSetting, chapterBean, adapter, pagerIndex);
        reportPageShown(chapterBean, pagerIndex);
        onChapterShown(chapterBean);
    }

    /**
     * True while the data manager has a request for this part in flight, not when its content is
     * stored.
     */
    public boolean isPartCached(String partNumber) {
        return dataManager != null && dataManager.isRequesting(partNumber);
    }

    public void savePartIndex(String partId, int partIndex) {
        if (dataManager != null) {
            dataManager.putPartIndex(partId, partIndex);
        }
    }

    /**
     * Clears the in-flight mark for a part; called after a chapter is shown and after a failed
     * request.
     */
    public void removeCachedPart(String partId) {
        if (dataManager != null) {
            dataManager.removeRequest(partId);
        }
    }

    /**
     * Turns a part's image list into a reader chapter and places it by DataState: INSERT_TOP adds
     * it before the current chapter, APPEND after it, and REFRESH replaces the content (or starts
     * the reader if no chapter is held). Afterwards an unbought fake-pay part opens the fake-pay
     * dialog.
     */
    public void showChapter(MhdPartBean part, int partIndex, List<SourceReadBean> beans, DataState dataState) {
        if (isFinishing() || part == null || beans == null || beans.size() == 0) {
            return;
        }
        if (bottomTipView == null) { // 底部信息栏尚未加载
            initBottomInfoViews();
        }
        // Applies the bottom-tip visibility and the scale type for the current mode before the
        // chapter reaches the reader.
        refreshBottomTip();
        // Books without a clarity type are treated as "0", which showQualityPopup also uses to
        // hide the quality choices.
        String bookClarity = bookInfo != null && !TextUtils.isEmpty(bookInfo.claritytype) ? bookInfo.claritytype : "0";
        ComicChapterBean chapterData = ListUtil.toComicChapter(part, partIndex, getPartCount(), beans, bookClarity);
        // putChapter stores the chapter and returns the reader-side bean used below.
        ChapterBean chapterBean = dataManager.putChapter(chapterData);
        removeCachedPart(chapterBean.chapterId);
        if (dataState == DataState.INSERT_TOP) {
            changeChapter(chapterBean, ChapterMode.PREV_CHAPTER);
        } else if (dataState == DataState.REFRESH) {
            if (dataManager.getChapterCount() <= 0) {
                // The launch intent's page index is used only for the first chapter, so the reader
                // opens at the page the caller asked for.
                startReaderAt(chapterBean, getIntent().getIntExtra(READ_PART_INDEX_EXTRA, 0));
            } else {
                refreshChapter(chapterBean, 0);
            }
        } else if (dataState == DataState.APPEND) {
            changeChapter(chapterBean, ChapterMode.NEXT_CHAPTER);
        }
        boolean partFake = false;
        if (isSupportFakePay && part.partnumber.equals(fakePayPartId)) {
            partFake = true;
        }
        // The fake-pay dialog opens only for the launch's fake-pay part while its buy flag is not
        // "1"; its result arrives under REQUEST_FAKE_PAY.
        if (isSupportFakePay && partFake && !TextUtils.equals(part.buy, "1")) {
            MobclickAgent.onEvent(getApplicationContext(), EMPTY_LABEL, "假购买弹窗弹出");
            // Price is scaled to hundredths and rounded: a currentprice of "1.5" gives 150.
            int price = NumberParseUtil.round(NumberParseUtil.parseFloat(part.currentprice) * 100);
            ComicFakePayDialogActivity.launch(this, bookInfo.title + " " + part.name, String.valueOf(price), REQUEST_FAKE_PAY);
        }
    }

    /**
     * Reads partList with one-based positions, treating 0 as 1. Example with 10 parts: 0 and 1
     * give element 0, 5 gives element 4, 10 gives element 9, and 11 or -1 give null; an empty or
     * null list always gives null.
     */
    public MhdPartBean getPartAt(int partIndex) {
        return partList == null || partIndex < 0
            || partIndex > partList.size() || partList.size() == 0 ? null : (partIndex == 0 ? partList.get(partIndex) : partList.get(partIndex - 1));
    }

    public int getPartCount() {
        return partList == null ? 0 : partList.size();
    }

    /**
     * Replaces the reader's content with the chapter at a page, reports that page and schedules
     * the previous-part request through onChapterShown.
     */
    public void refreshChapter(ChapterBean chapterBean, int readPageIndex) {
        if (readerManager == null || chapterBean == null) {
            return;
        }
        // Empty chapters are cleared from the data manager before the new chapter replaces the
        // content.
        dataManager.clearEmptyChapters();
        readerManager.setChapter(chapterBean, readPageIndex);
        dataManager.putPartIndex(chapterBean.chapterId, chapterBean.chapterIndex);
        reportPageShown(chapterBean, readPageIndex);
        onChapterShown(chapterBean);
    }

    /**
     * Same as refreshChapter without onChapterShown, so no previous-part request follows; used
     * when a failed first page is reloaded under a new URL.
     */
    public void setChapterSilently(ChapterBean chapterBean, int readPageIndex) {
        if (readerManager == null || chapterBean == null) {
            return;
        }
        dataManager.clearEmptyChapters();
        readerManager.setChapter(chapterBean, readPageIndex);
        dataManager.putPartIndex(chapterBean.chapterId, chapterBean.chapterIndex);
        reportPageShown(chapterBean, readPageIndex);
    }

    /**
     * For chapters after index 0, waits 500 ms and then asks for the previous part with haveNext
     * true, which lets loadPartGuarded load it quietly above the current one without opening a buy
     * dialog.
     */
    public void onChapterShown(ChapterBean chapterBean) {
        if (chapterBean.chapterIndex > 0) {
            getWindow().getDecorView().postDelayed(new ChapterPendingCallback(chapterBean.chapterId, chapterBean.chapterIndex) {
                @Override
                public void onPending(String chapterId, int chapterIndex) {
                    onLoadPrevChapter(chapterId, chapterIndex, true);
                }
            }, 500);
        }
    }

    /**
     * Adds a chapter before or after the current one without resetting the reader; ListUtil
     * resolves the requested direction against the reader's setting first. Parts whose request is
     * still in flight are skipped.
     */
    public void changeChapter(ChapterBean chapterBean, ChapterMode changeMode) {
        if (dataManager.isRequesting(chapterBean.chapterId) || readerManager == null || chapterBean == null) {
            return;
        }
        ChapterMode executeChapterMode = ListUtil.resolveChapterMode(changeMode, readerManager.getSetting());
        dataManager.putPartIndex(chapterBean.chapterId, chapterBean.chapterIndex);
        readerManager.changeChapter(chapterBean, executeChapterMode, false);
    }

    /**
     * A tap in the middle first closes whatever dismissPopups finds open; otherwise it toggles the
     * bars, ignoring taps while they animate.
     */
    @Override
    public void onCenterClick() {
        if (dismissPopups()) {
            return;
        }
        if (isNavAnimating()) {
            return;
        }
        if (!isNavVisible()) {
            showNavBars();
        } else {
            hideNavBars(null);
        }
    }

    /**
     * Covers the window with a guide image until it is tapped; the stored flag keeps showNavBars
     * from showing it again.
     */
    private void showSettingGuide() {
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        final ImageView guideView = new ImageView(getApplicationContext());
        guideView.setBackgroundResource(R.drawable.read_setting_guide);
        guideView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT));
        decorView.addView(guideView);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guideView != null) {
                    decorView.removeView(guideView);
                }
                PrefUtils.putBoolean(ComicPicReadActivity.this, "has_show_readsetting_guideImage_1712", true);
            }
        });
    }

    /**
     * Called by the reader when it needs the part after prevPartIndex. getPartAt(prevPartIndex +
     * 1) yields the next part (current index 3 gives list element 3); an accessible part is turned
     * into an APPEND load and a turn event with status 0, otherwise status 1 is reported and false
     * is returned.
     */
    @Override
    public boolean onLoadNextChapter(String prevPartId, int prevPartIndex) {
        MhdPartBean nextPart = getPartAt(prevPartIndex + 1);
        if (nextPart != null) {
            if (isPartAccessible(nextPart)) {
                // At the last part the event carries the current part's name, since no further
                // part exists to name.
                if (prevPartIndex == (getPartCount() - 1)) {
                    EventReporter.reportChapterTurn(this, storeBookId, bookInfo.title, prevPartId, partList.get(prevPartIndex).name, String.valueOf(prevPartIndex + 1), EMPTY_LABEL, 0);
                } else {
                    EventReporter.reportChapterTurn(this, storeBookId, bookInfo.title, prevPartId, nextPart.name, String.valueOf(prevPartIndex + 1), EMPTY_LABEL, 0);
                }
                return loadNextChapter(prevPartId, prevPartIndex);
            } else {
                EventReporter.reportChapterTurn(this, storeBookId, bookInfo.title, prevPartId, nextPart.name, String.valueOf(prevPartIndex + 1), EMPTY_LABEL, 1);
            }
        }
        return false;
    }

    /**
     * Mirror of onLoadNextChapter for the part before nextPartIndex; haveNext is passed through so
     * automatic requests do not open the buy dialog.
     */
    @Override
    public boolean onLoadPrevChapter(String nextPartId, int nextPartIndex, boolean haveNext) {
        MhdPartBean nextPart = getPartAt(nextPartIndex - 1);
        if (nextPart != null) {
            if (isPartAccessible(nextPart)) {
                EventReporter.reportChapterTurn(this, storeBookId, bookInfo.title, nextPartId, nextPart.name, String.valueOf(nextPartIndex + 1), EMPTY_LABEL, 0);
                return loadPrevChapter(nextPartId, nextPartIndex, haveNext);
            } else {
                EventReporter.reportChapterTurn(this, storeBookId, bookInfo.title, nextPartId, nextPart.name, String.valueOf(nextPartIndex + 1), EMPTY_LABEL, 1);
            }
        }
        return false;
    }

    /**
     * Open popups and bars are closed first, so a page turn never happens beneath them.
     */
    @Override
    public void onNextPage() {
        dismissPopups();
        if (readerManager != null && readerManager.getSetting() != null && readerManager.getComicsReaderView() != null) {
            readerManager.onNextPager();
        }
    }

    @Override
    public void onPreviousPage() {
        dismissPopups();
        if (readerManager != null && readerManager.getSetting() != null && readerManager.getComicsReaderView() != null) {
            readerManager.onPreviousPager();
        }
    }

    /**
     * Returns true at once; the load itself is asynchronous and ends in changeChapter through
     * showChapter or tryLoadCachedPart.
     */
    @Override
    public boolean loadNextChapter(String prevPartId, int prevPartIndex) {
        navigateNextPart(prevPartId, prevPartIndex, DataState.APPEND);
        return true;
    }

    @Override
    public boolean loadPrevChapter(String nextPartId, int nextPartIndex, boolean haveNext) {
        navigatePreviousPart(nextPartId, nextPartIndex, DataState.INSERT_TOP, haveNext);
        return true;
    }

    /**
     * Bar button: moves from the shown page's part to the next one with REFRESH, which replaces
     * the content and shows the loading view.
     */
    public void gotoNextPart() {
        if (readerManager != null) {
            PagerBean pageData = readerManager.getCurrentPagerBean();
            if (pageData != null) {
                navigateNextPart(pageData.chapterId, pageData.chapterIndex, DataState.REFRESH);
            }
        }
    }

    /**
     * Bar button: moves to the previous part with REFRESH and haveNext false, so a purchase dialog
     * can open for it.
     */
    public void gotoPrevPart() {
        if (readerManager != null) {
            PagerBean pageData = readerManager.getCurrentPagerBean();
            if (pageData != null) {
                navigatePreviousPart(pageData.chapterId, pageData.chapterIndex, DataState.REFRESH, false);
            }
        }
    }

    /**
     * Handles the request beyond nextPartIndex. Example with 12 parts at index 12: in list mode
     * the first request only sets reachedEnd and a second opens the end page; in pager mode, or
     * with no reader setting, the end page opens at once.
     */
    public void navigateNextPart(String nextPartId, int nextPartIndex, DataState dataState) {
        dismissPopups();
        if (nextPartIndex == getPartCount()) {
            if (readerManager != null && readerManager.getSetting() != null
                    && readerManager.getSetting().getReaderMode() != ReaderMode.MODE_VIEWPAGER && !reachedEnd) {
                reachedEnd = true;
            } else {
                openEndPage();
            }
        } else {
            MhdPartBean nextPart = getPartAt(nextPartIndex + 1);
            if (nextPart != null) {
                loadPartWithoutGuard(nextPart, nextPartIndex + 1, dataState);
            }
        }
    }

    /**
     * Loads the part before prevPartIndex; at index 1 nothing earlier exists, so after the first
     * call a toast says so.
     */
    public void navigatePreviousPart(String prevPartId, int prevPartIndex, DataState dataState, boolean haveNext) {
        dismissPopups();
        if (prevPartIndex == 1) {
            // 首次进入时不提示
            if (!atFirstPart) {
                ToastUtils.show(this, getResources().getString(R.string.read_part_null_last));
            }
        } else {
            MhdPartBean prevPart = getPartAt(prevPartIndex - 1);
            if(prevPart != null) {
                loadPartGuarded(prevPart, prevPartIndex - 1, dataState, haveNext);
            }
        }
        // Cleared after any call, so only the first request at part 1 is silent.
        atFirstPart = false;
    }

    @Override
    public void onQualityClick(String prevPartId, String nextPartId, int nextPartIndex) {
        showQualityPopup();
    }

    /**
     * Forwards a page of the chapter to onPageChanged, passing the page's chapter id and name as
     * the first two arguments; an index beyond the page list is ignored.
     */
    public void reportPageShown(ChapterBean chapterBean, int pagerIndex) {
        if (chapterBean == null || chapterBean.pagerList == null || chapterBean.pagerList.size() <= pagerIndex) {
            return;
        }
        PagerBean pageData = chapterBean.pagerList.get(pagerIndex);
        onPageChanged(pageData.chapterId,
            pageData.chapterName,
            pageData.chapterIndex,
            pageData.pagerid,
            pageData.pagerIndex,
            chapterBean.pagerList.size());
    }

    /**
     * Updates the bottom info line for a newly shown page and, while the bars are fully visible,
     * the seek bar and title. It also counts forward part changes for exitReader.
     */
    @Override
    public void onPageChanged(String bookId, String bookName, int chapterIndex, String pagerId, int pagerIndex, int totalPager) {
        // Counts only increases: moving from part 3 to 4 adds one, 4 back to 3 adds none, and 3 to
        // 4 again adds one. The first display counts too, since lastChapterIndex starts at 0.
        if (lastChapterIndex < chapterIndex) {
            pageTurnCount++;
        }
        lastChapterIndex = chapterIndex;
        if (progressText != null) {
            // Example: pagerIndex 4 of 20 shows "5/20".
            progressText.setText((pagerIndex + 1) + "/" + totalPager);
        }
        if (partNameText != null) {
            partNameText.setText(bookName);
        }
        // Scrolling back before the last page clears reachedEnd, so the end page again needs two
        // requests.
        if (reachedEnd && pagerIndex < totalPager - 1) {
            reachedEnd = false;
        }
        // Hidden or moving bars skip the update; showNavBars syncs them from the current page when
        // it opens them.
        if (isNavAnimating() || !isNavVisible()) {
            return;
        }
        updateSeekProgress(pagerIndex, totalPager);
        setBookName(bookName);
    }

    /**
     * Reacts only to image load failures. The first argument is used as the chapter key. A remote
     * URL failure is reported; a first-level URL is switched once to the configured level, any
     * other URL is resolved through HTTP DNS, and the new URL is stored on the page and reloaded
     * on Wi-Fi.
     */
    @Override
    public void onLoadingStatusChanged(Status status, String bookId, String chapterId, int idx) {
        if (isFinishing() || dataManager == null || bookInfo == null || status == null || status.getStatus() != LoadingStatus.STATUS_LOADING_FAIL) {
            return;
        }
        ChapterBean chapterBean = dataManager.getChapter(bookId);
        if (chapterBean == null || chapterBean.pagerList == null || chapterBean.pagerList.size() <= idx) {
            return;
        }
        String currentUrl = chapterBean.pagerList.get(idx).imgurl;
        // Local files are not retried or reported.
        if (UrlCheckUtil.isLocal(currentUrl)) {
            return;
        }
        ComicChapterBean chapterData = dataManager.getComicChapter(bookId);
        String errorCode = status.getThrowable() == null ? "-1" : status.getThrowable().getMessage();
        reportImageError(bookId, chapterData.chapterName, idx + EMPTY_TAG, chapterBean.pagerList.get(idx).imgurl, errorCode);
        // hasChangeJpg marks that this page already switched level, so the level switch happens at
        // most once per page.
        if (PreferenceUtil.getUrlLevel(this, currentUrl) == 1 && !chapterData.urls.get(idx).hasChangeJpg) {
            SourceConfigBean config = dataManager.getSourceConfig(this);
            if (config != null) {
                currentUrl = HttpDnsUtil.resolve(PreferenceUtil.replaceLevel(this, currentUrl, config.level), true);
                chapterData.urls.get(idx).hasChangeJpg = true;
                dataManager.putChapter(chapterData);
            }
            // A failure on the first page reloads the whole chapter under the new URL instead of
            // reloading one image.
            if (idx == 0) {
                setChapterSilently(dataManager.getChapter(bookId), idx);
                return;
            }
        } else {
            currentUrl = HttpDnsUtil.resolve(currentUrl, true);
        }
        if (!TextUtils.isEmpty(currentUrl) && readerManager != null) {
            chapterBean.pagerList.get(idx).imgurl = currentUrl;
            // The page keeps its new URL off Wi-Fi, but the image is reloaded only on Wi-Fi.
            if (NetworkSettingUtil.isWifi(this)) {
                readerManager.reloadImage(bookId, chapterId, idx, currentUrl);
            }
        } else if (HttpDnsUtil.enabled) {
            String temErrorTitle = channelId + " >";
            LogFileUtil.writeError(this, temErrorTitle + (status.getThrowable() == null ? EMPTY_TAG : status.getThrowable().getMessage()), EMPTY_TAG,
                currentUrl, this.bookId, this.bookInfo.title, chapterBean.chapterId, idx + EMPTY_TAG);
        }
    }

    /**
     * Builds one parameter map for a failed image and sends it to both the remote and the local
     * reporter.
     */
    private void reportImageError(String partId, String partName, String pageId, String imageUrl, String errorCode) {
        Map<String, String> params = new HashMap<>();
        params.put("book_id", storeBookId);
        params.put("book_name", bookInfo.title);
        params.put("part_id", partId);
        params.put("part_name", partName);
        params.put("page_id", pageId);
        params.put("url", imageUrl);
        params.put("error_return", errorCode);
        params.put("api_type", "3");
        params.put("business_type", "1");
        params.put("error_type", "-1");
        ReadEventReporter.reportRemote(this, params);
        ReadEventReporter.reportLocal(this, params);
    }

    // 预加载回调
    @Override
    public void onPreload(PagerType type, Object pagerData, String bookId, int idx, int total) {
        if (dataManager != null) {
            dataManager.preload(bookId, total);
        }
    }

    @Override
    public ChapterDiscussBean getChapterDiscuss(String bookId) {
        return dataManager != null ? dataManager.getDiscuss(bookId) : null;
    }

    /**
     * Opens the comment composer for a part once the network is up and a user id is set; without a
     * user the login screen opens instead.
     */
    @Override
    public void onAddDiscuss(String partId) {
        MobclickAgent.onEvent(this, EMPTY_LABEL, "");
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(AppConfig.UserInfo2.uid)) {
            Toast.makeText(this, getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
            // onActivityResult has no branch for request code 20, so returning from this login
            // runs only its code-independent steps.
            startActivityForResult(new Intent(this, LoginActivity.class), 20);
        } else {
            Intent intent = new Intent(this, BlogPageSendActivity.class);
            intent.putExtra("partNum", partId);
            intent.putExtra("storeId", bookInfo.storeBookId);
            startActivityForResult(intent, REQUEST_FEEDBACK);
        }
    }

    /**
     * Opens the commenter's profile page; offline shows an error toast instead.
     */
    @Override
    public void onDiscussUserClick(String userId, String username) {
        MobclickAgent.onEvent(this, EMPTY_LABEL, "查看章评个人中心");
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, TalentDetailActivity.class);
            intent.putExtra("userid", userId);
            startActivity(intent);
        }
    }

    @Override
    public void onDiscussClick(String partId, BlogListBean blogData) {
        MobclickAgent.onEvent(this, EMPTY_LABEL, "查看章评详情");
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            return;
        } else if (blogData == null || TextUtils.equals("-1", blogData.id)) {
            return;
        }
        Intent intent = new Intent(this, NewWeiboDetailActivity.class);
        intent.putExtra("", blogData.id);
        startActivity(intent);
    }

    /**
     * Opens the full comment list for the part the reader shows, identified by its chapter index
     * and name.
     */
    @Override
    public void onShowAllDiscuss(String partId) {
        MobclickAgent.onEvent(this, EMPTY_LABEL, "查看全部章评");
        if (dataManager != null) {
            ComicChapterBean chapterData = dataManager.getComicChapter(partId);
            if (chapterData != null) {
                Intent intent = new Intent(this, MorePageDiscussActivity.class);
                intent.putExtra("storeBookId", storeBookId);
                intent.putExtra("partNum", chapterData.chapterIndex + EMPTY_TAG);
                intent.putExtra("partName", chapterData.chapterName);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns the like state the caller should show: flipped when the request is sent, unchanged
     * when offline or logged out. Example: isLiked false with network and a user id sends the like
     * and returns true.
     */
    @Override
    public boolean onChapterLike(String partId, boolean isLiked) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(AppConfig.UserInfo2.uid)) {
            Toast.makeText(this, getString(R.string.login_like), Toast.LENGTH_SHORT).show();
            startActivityForResult(new Intent(this, LoginActivity.class), 5);
        } else {
            isLiked = !isLiked;
            ApiClient.likeChapter(this, AppConfig.UserInfo2.uid, bookInfo.storeBookId, partId, isLiked ? EMPTY_LABEL : EMPTY_LABEL, null);
        }
        return isLiked;
    }

    /**
     * Toggles the praise on a comment locally first, then sends it, and returns the comment's
     * resulting liked state; offline or logged out nothing changes.
     */
    @Override
    public boolean onDiscussPraise(String partId, BlogListBean blogData) {
        MobclickAgent.onEvent(this, EMPTY_LABEL, "");
        boolean liked = blogData.isLiked();
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(AppConfig.UserInfo2.uid)) {
            Toast.makeText(this, getString(R.string.login_like), Toast.LENGTH_SHORT).show();
            startActivityForResult(new Intent(this, LoginActivity.class), 5);
        } else {
            // Example: ispraised "0" with praisecount "12" becomes "1" and "13"; undoing it
            // returns "0" and "12".
            if (blogData.ispraised.equals("0")) {
                Toast.makeText(this, R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                blogData.ispraised = "1";
                blogData.praisecount = String.valueOf(NumberUtils.toInt(blogData.praisecount) + 1);
            } else {
                Toast.makeText(this, R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                blogData.ispraised = "0";
                blogData.praisecount = String.valueOf(NumberUtils.toInt(blogData.praisecount) - 1);
            }
            // The flag sent is derived from the new state: "0" after praising, "1" after undoing.
            ApiClient.praiseBlog(this, "0", blogData.id, blogData.ispraised.equals("0") ? "1" : "0", blogData.userid, null);
            liked = blogData.isLiked();
        }
        return liked;
    }

    /**
     * Opens the reply screen for a comment (ids of "-1" excepted) and returns false whatever the
     * outcome.
     */
    @Override
    public boolean onDiscussReply(String partId, BlogListBean blogData) {
        MobclickAgent.onEvent(this, EMPTY_LABEL, "");
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(AppConfig.UserInfo2.uid)) {
            Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
            startActivityForResult(new Intent(this, LoginActivity.class), 5);
        } else if (!TextUtils.equals("-1", blogData.id)) {
            Intent intent = new Intent(this, BlogReplyActivity.class);
            intent.putExtra("blogid", blogData.id);
            intent.putExtra("type", "0");
            intent.putExtra("bloguserid", blogData.userid);
            startActivity(intent);
        }
        return false;
    }

    /**
     * Inflates the bottom info bar from its ViewStub and starts battery updates. A ViewStub can be
     * inflated only once, so showChapter calls this only while bottomTipView is still null.
     */
    public void initBottomInfoViews() {
        ((ViewStub) findViewById(R.id.viewStub_comicPicReader_bottomLay)).inflate();
        bottomTipView = findViewById(R.id.comicRead_bottomTipLay);
        batteryText = (TextView) findViewById(R.id.comicRead_bottomLay_powerInfo);
        progressText = (TextView) findViewById(R.id.comicRead_bottomLay_progress);
        partNameText = (TextView) findViewById(R.id.comicRead_bottomLay_partName);
        registerBatteryReceiver();
    }

    /**
     * Shows the top bar and the orientation's bottom bar with 300 ms slide-in animations. Each bar
     * is inflated from its ViewStub the first time it is needed; the bottom-bar views are looked
     * up again on every call so lightText, screenText and partSeekBar point at the bar of the
     * current orientation.
     */
    public void showNavBars() {
        if (topNavView == null) {
            ((ViewStub) findViewById(R.id.viewStub_comicPicReader_topNav)).inflate();
            topNavView = findViewById(R.id.comicRead_topNav);
            // A positive status bar height is set as top margin on the bar's inner layout so its
            // content sits below the status bar.
            int statusBarHeight = StatusBarHeightUtils.getStatusBarHeight(this);
            if (statusBarHeight > 0) {
                LinearLayout.LayoutParams temParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                temParams.setMargins(0, com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(statusBarHeight), 0, 0);
                topNavView.findViewById(R.id.ll_liuhai_ping).setLayoutParams(temParams);
            }
            bookNameText = (TextView) topNavView.findViewById(R.id.comicRead_topNav_bookName);
            topNavView.findViewById(R.id.comicRead_topNav_Back).setOnClickListener(this);
            topNavView.findViewById(R.id.comicRead_topNav_share).setOnClickListener(this);
            topNavView.findViewById(R.id.comicRead_topNav_feedBack).setOnClickListener(this);
            topNavView.findViewById(R.id.comicRead_topNav_readHelp).setOnClickListener(this);
            bookNameText.setOnClickListener(this);
        }
        if (AppUtils.isLandscape(this)) {
            if (landscapeBottomNav == null) {
                ((ViewStub) findViewById(R.id.viewStub_comicPicReader_bottomLandNav)).inflate();
                landscapeBottomNav = findViewById(R.id.comicRead_land_bottomNav);
                landscapeBottomNav.findViewById(R.id.comicRead_land_bottomNav_lastPart).setOnClickListener(this);
                landscapeBottomNav.findViewById(R.id.comicRead_land_bottomNav_nextPart).setOnClickListener(this);
                landscapeBottomNav.findViewById(R.id.comicRead_land_bottomNavTab_index).setOnClickListener(this);
                landscapeBottomNav.findViewById(R.id.comicRead_land_bottomNavTab_download).setOnClickListener(this);
                landscapeBottomNav.findViewById(R.id.comicRead_land_bottomNavTab_light).setOnClickListener(this);
                landscapeBottomNav.findViewById(R.id.comicRead_land_bottomNavTab_screen).setOnClickListener(this);
                landscapeBottomNav.findViewById(R.id.comicRead_land_bottomNavTab_setting).setOnClickListener(this);
            }
            lightText = (TextView) landscapeBottomNav.findViewById(R.id.comicRead_land_bottomNavTab_light);
            screenText = (TextView) landscapeBottomNav.findViewById(R.id.comicRead_land_bottomNavTab_screen);
            partSeekBar = (SeekBar) landscapeBottomNav.findViewById(R.id.comicRead_land_bottomNav_seekBarPart);
            partSeekBar.setOnSeekBarChangeListener(partSeekListener);
            bottomNavView = landscapeBottomNav;
        } else {
            if (portraitBottomNav == null) {
                ((ViewStub) findViewById(R.id.viewStub_comicPicReader_bottomNav)).inflate();
                portraitBottomNav = findViewById(R.id.comicRead_bottomNav);
                portraitBottomNav.findViewById(R.id.comicRead_bottomNav_lastPart).setOnClickListener(this);
                portraitBottomNav.findViewById(R.id.comicRead_bottomNav_nextPart).setOnClickListener(this);
                portraitBottomNav.findViewById(R.id.comicRead_bottomNavTab_index).setOnClickListener(this);
                portraitBottomNav.findViewById(R.id.comicRead_bottomNavTab_download).setOnClickListener(this);
                portraitBottomNav.findViewById(R.id.comicRead_bottomNavTab_light).setOnClickListener(this);
                portraitBottomNav.findViewById(R.id.comicRead_bottomNavTab_screen).setOnClickListener(this);
                portraitBottomNav.findViewById(R.id.comicRead_bottomNavTab_setting).setOnClickListener(this);
            }
            lightText = (TextView) portraitBottomNav.findViewById(R.id.comicRead_bottomNavTab_light);
            screenText = (TextView) portraitBottomNav.findViewById(R.id.comicRead_bottomNavTab_screen);
            partSeekBar = (SeekBar) portraitBottomNav.findViewById(R.id.comicRead_bottomNav_seekBarPart);
            partSeekBar.setOnSeekBarChangeListener(partSeekListener);
            bottomNavView = portraitBottomNav;
        }

        // The quality label, night button and seek bar are refreshed on every open because they
        // may have changed while the bars were hidden.
        updateQualityLabel(dataManager.getSourceConfig(this));
        if (!PrefUtils.getBoolean(this, "isNightModel1712", false)) {
            CommonUtils.setTopDrawable(this, lightText, R.drawable.icon_nightic_normal);
            lightText.setTextColor(getResources().getColor(R.color.whites));
        } else {
            CommonUtils.setTopDrawable(this, lightText, R.drawable.icon_nightic_click);
            lightText.setTextColor(getResources().getColor(R.color.red_e7370c));
        }
        if (readerManager != null && readerManager.getCurrentPagerBean() != null) {
            PagerBean pageData = readerManager.getCurrentPagerBean();
            setBookName(pageData.chapterName);
            updateSeekProgress(pageData.pagerIndex, pageData.totalPager);
        }
        topNavView.setVisibility(View.VISIBLE);
        bottomNavView.setVisibility(View.VISIBLE);
        TranslateAnimation topShowAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_show_topnav);
        topShowAnimation.setDuration(300);
        // fillAfter keeps the bars in their end position after the animation finishes.
        topShowAnimation.setFillAfter(true);
        topNavView.startAnimation(topShowAnimation);

        AnimationSet alphaBottomAnimation = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_bottom_to_top);
        alphaBottomAnimation.setDuration(300);
        alphaBottomAnimation.setFillAfter(true);
        bottomNavView.startAnimation(alphaBottomAnimation);
        // The guide image appears the first time the bars open, until it has been dismissed once.
        if (!PrefUtils.getBoolean(this, "has_show_readsetting_guideImage_1712", false)) {
            showSettingGuide();
        }
    }

    /**
     * Seek max is the page count and progress the one-based page: page index 4 of 20 gives
     * progress 5 and max 20, which partSeekListener maps back by subtracting 1.
     */
    public void updateSeekProgress(int pagerIndex, int maxProgress) {
        if (partSeekBar != null) {
            partSeekBar.setMax(maxProgress);
            partSeekBar.setProgress(pagerIndex + 1);
        }
    }

    public void setBookName(String bookName) {
        if (bookNameText != null) {
            bookNameText.setText(bookName);
        }
    }

    /**
     * Slides both bars out over 300 ms and sets them GONE when each animation ends. The caller's
     * listener goes to the bottom bar's end listener; callers such as openChapterList put their
     * follow-up work in its onEnd, so when no bottom bar has been inflated it is not used.
     */
    public void hideNavBars(final AnimationEndListener listener) {
        if (topNavView != null) {
            TranslateAnimation temAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.translate_hide_topnav);
            temAnimation.setDuration(300);
            temAnimation.setFillAfter(true);
            temAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onEnd(Animation animation) {
                    if (topNavView != null) {
                        // Clearing the animation lets isNavAnimating report false again after the
                        // bar has gone.
                        topNavView.setAnimation(null);
                        topNavView.setVisibility(View.GONE);
                    }
                }
            });
            topNavView.startAnimation(temAnimation);
        }
        if (bottomNavView != null) {
            AnimationSet alphaAnimation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.translate_top_to_bottom);
            alphaAnimation.setDuration(300);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new AnimationEndListener(listener) {
                @Override
                public void onEnd(Animation animation) {
                    if (bottomNavView != null) {
                        bottomNavView.setAnimation(null);
                        bottomNavView.setVisibility(View.GONE);
                    }
                }
            });
            bottomNavView.startAnimation(alphaAnimation);
        }
    }

    /**
     * True only when both bars exist, both carry an animation, and either animation has started
     * without ending.
     */
    public boolean isNavAnimating() {
        boolean animating = false;
        if (topNavView != null && bottomNavView != null) {
            Animation topNavAnimation = topNavView.getAnimation();
            Animation bottomNavAnimation = bottomNavView.getAnimation();
            if (topNavAnimation != null && bottomNavAnimation != null) {
                animating = (topNavAnimation.hasStarted() && !topNavAnimation.hasEnded())
                    || (bottomNavAnimation.hasStarted() && !bottomNavAnimation.hasEnded());
            }
        }
        return animating;
    }

    /**
     * True only when both bars exist and both are VISIBLE; onCenterClick, onPageChanged and
     * dismissPopups rely on it.
     */
    public boolean isNavVisible() {
        return topNavView != null && bottomNavView != null
            && topNavView.getVisibility() == View.VISIBLE && bottomNavView.getVisibility() == View.VISIBLE;
    }

    /**
     * Routes the bar, popup and top-bar buttons; most branches send an analytics event before
     * acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comicRead_bottomNav_lastPart:
            case R.id.comicRead_land_bottomNav_lastPart:
                MobclickAgent.onEvent(this, EMPTY_LABEL, "");
                gotoPrevPart();
                break;
            case R.id.comicRead_bottomNav_nextPart:
            case R.id.comicRead_land_bottomNav_nextPart:
                MobclickAgent.onEvent(this, EMPTY_LABEL, "");
                gotoNextPart();
                break;
            case R.id.comicRead_bottomNavTab_index:
            case R.id.comicRead_land_bottomNavTab_index:
                MobclickAgent.onEvent(this, EMPTY_LABEL, "");
                openChapterList();
                break;
            case R.id.comicRead_bottomNavTab_download:
            case R.id.comicRead_land_bottomNavTab_download:
                openDownload();
                break;
            case R.id.comicRead_bottomNavTab_light:
            case R.id.comicRead_land_bottomNavTab_light:
                MobclickAgent.onEvent(this, EMPTY_LABEL, "");
                toggleNightMode();
                break;
            case R.id.comicRead_bottomNavTab_screen:
            case R.id.comicRead_land_bottomNavTab_screen:
                MobclickAgent.onEvent(this, EMPTY_LABEL, "");
                showQualityPopup();
                break;
            case R.id.comicRead_bottomNavTab_setting:
            case R.id.comicRead_land_bottomNavTab_setting:
                MobclickAgent.onEvent(this, EMPTY_LABEL, "");
                showSettingPopup();
                break;
            case R.id.comicRead_quanlity_high:
                MobclickAgent.onEvent(this, EMPTY_LABEL, "");
                // The high, standard and low buttons ask for source levels 3, 2 and 1, and the
                // popup closes after the choice.
                changeImageQuality(PreferenceUtil.getSourceConfigByLevel(this, 3));
                if (qualityPopup != null && qualityPopup.isShowing()) {
                    qualityPopup.dismiss();
                }
                break;
            case R.id.comicRead_quanlity_standard:
                MobclickAgent.onEvent(this, EMPTY_LABEL, "");
                changeImageQuality(PreferenceUtil.getSourceConfigByLevel(this, 2));
                if (qualityPopup != null && qualityPopup.isShowing()) {
                    qualityPopup.dismiss();
                }
                break;
            case R.id.comicRead_quanlity_low:
                MobclickAgent.onEvent(this, EMPTY_LABEL, "");
                changeImageQuality(PreferenceUtil.getSourceConfigByLevel(this, 1));
                if (qualityPopup != null && qualityPopup.isShowing()) {
                    qualityPopup.dismiss();
                }
                break;
            case R.id.comicRead_landMode:
                // A tap on the orientation already in use does nothing and leaves the popup open.
                if (AppUtils.isLandscape(this)) {
                    return;
                }
                MobclickAgent.onEvent(this, EMPTY_LABEL, "");
                toggleOrientation();
                if (settingPopup != null && settingPopup.isShowing()) {
                    settingPopup.dismiss();
                }
                break;
            case R.id.comicRead_portMode:
                if (!AppUtils.isLandscape(this)) {
                    return;
                }
                MobclickAgent.onEvent(this, EMPTY_LABEL, "");
                toggleOrientation();
                if (settingPopup != null && settingPopup.isShowing()) {
                    settingPopup.dismiss();
                }
                break;
            // The right-slide button selects LEFT_HABIT and the left-slide button RIGHT_HABIT;
            // updateModeButtons highlights them with the same mapping.
            case R.id.comicRead_pageRightSlideMode:
                MobclickAgent.onEvent(this, EMPTY_LABEL, "");
                changeReadMode(ReaderMode.MODE_VIEWPAGER, Habit.LEFT_HABIT);
                break;
            case R.id.comicRead_pageLeftSlideMode:
                MobclickAgent.onEvent(this, EMPTY_LABEL, "");
                changeReadMode(ReaderMode.MODE_VIEWPAGER, Habit.RIGHT_HABIT);
                break;
            case R.id.comicRead_listSlideMode:
                MobclickAgent.onEvent(this, EMPTY_LABEL, "上下翻页切换");
                changeReadMode(ReaderMode.MODE_PORTRAIT_LIST, null);
                break;
            case R.id.comicRead_highImgSource:
                changeImageQuality(PreferenceUtil.getSourceConfigByLevel(this, 3));
                break;
            case R.id.comicRead_standardImgSource:
                changeImageQuality(PreferenceUtil.getSourceConfigByLevel(this, 2));
                break;
            case R.id.comicRead_lowImgSource:
                changeImageQuality(PreferenceUtil.getSourceConfigByLevel(this, 1));
                break;
            case R.id.comicRead_moreSetting:
                MobclickAgent.onEvent(this, EMPTY_LABEL, "更多设置点击");
                openMoreSetting();
                break;
            // Both the back button and the book title leave through exitReader.
            case R.id.comicRead_topNav_Back:
            case R.id.comicRead_topNav_bookName:
                exitReader();
                break;
            case R.id.comicRead_topNav_share:
                MobclickAgent.onEvent(this, EMPTY_LABEL, "");
                shareComic();
                break;
            case R.id.comicRead_topNav_feedBack:
                MobclickAgent.onEvent(this, EMPTY_LABEL, "");
                openFeedback();
                break;
            case R.id.comicRead_topNav_readHelp:
                showHelpOverlay();
                break;
        }
    }

    /**
     * Decides whether a part can be opened right now, checking in order: content already in the
     * data manager, a part ListUtil reports available for this book, then, only online, the
     * reading permission for the current user and monthly status. Offline with nothing local,
     * false.
     */
    public boolean isPartAccessible(MhdPartBean part) {
        boolean canAccess = false;
        if (part != null) {
            if (dataManager != null && dataManager.hasChapter(part.partnumber)) {
                canAccess = true;
            } else if (ListUtil.isPartAvailable(this, storeBookId, part.partnumber)) {
                canAccess = true;
            } else if (CommonUtils.isNetworkAvailable(this)) {
                UserAccountBean userInfo = dataManager != null ? dataManager.getUserAccount(AppConfig.UserInfo2.uid) : null;
                canAccess = ListUtil.canReadPart(this, AppConfig.UserInfo2.uid, (userInfo != null && TextUtils.equals(userInfo.ismonthly, "1")),
                    bookInfo.bigbook_id, bookId, part);
            }
        }
        return canAccess;
    }

    /**
     * Shows a part from stored data when possible and returns true if no request is needed.
     * REFRESH with stored content reopens it at page 0; a request in flight returns true and waits
     * for it; stored content with INSERT_TOP or APPEND is inserted before or after the current
     * chapter.
     */
    public boolean tryLoadCachedPart(MhdPartBean nextPart, DataState dataState) {
        if (nextPart == null || dataManager == null) {
            return false;
        }
        String partId = nextPart.partnumber;
        if (dataState == DataState.REFRESH && dataManager.hasChapter(partId)) {
            refreshChapter(dataManager.getChapter(partId), 0);
            return true;
        } else if (dataManager.isRequesting(partId)) {
            return true;
        } else if (dataManager.hasChapter(partId)) {
            if (dataState == DataState.INSERT_TOP) {
                changeChapter(dataManager.getChapter(partId), ChapterMode.PREV_CHAPTER);
                return true;
            } else if (dataState == DataState.APPEND) {
                changeChapter(dataManager.getChapter(partId), ChapterMode.NEXT_CHAPTER);
                return true;
            }
        }
        return false;
    }

    /**
     * Loads a part with haveNext false, so a purchase dialog may open for INSERT_TOP requests as
     * well.
     */
    public void loadPartWithoutGuard(MhdPartBean nextPart, int nextPartIndex, DataState dataState) {
        loadPartGuarded(nextPart, nextPartIndex, dataState, false);
    }

    /**
     * Main gate before a part is fetched: stored or in-flight parts go through tryLoadCachedPart,
     * the launch's fake-pay part loads directly, and other parts are checked for permission. A
     * denied part leads to login, an account refresh, or a buy dialog instead of a load.
     */
    public void loadPartGuarded(MhdPartBean nextPart, int nextPartIndex, DataState dataState, boolean haveNext) {
        if (isFinishing() || nextPart == null || nextPartIndex < 0 || tryLoadCachedPart(nextPart, dataState)) {
            return;
        }
        boolean isFakeNextPart = false;
        if (isSupportFakePay) {
            isFakeNextPart = dataManager.isFakePayPart(storeBookId, bookId, nextPart.partnumber);
        }
        boolean isAutoBuy = isSupportFakePay && nextPart.partnumber.equals(fakePayPartId);
        if (isAutoBuy) {
            loadPart(nextPart, nextPartIndex, dataState);
        } else {
            // A part found in local storage counts as free and loads without a permission check,
            // unless it has no key while online.
            boolean isFree = CollectQuery.hasLocalPart(readRecordManager, storeBookId, nextPart.partnumber);
            if (!isFree || (TextUtils.isEmpty(nextPart.key) && CommonUtils.isNetworkAvailable(this))) {
                if (!CommonUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                UserAccountBean userInfo = dataManager != null ? dataManager.getUserAccount(AppConfig.UserInfo2.uid) : null;
                boolean isMonth = (userInfo != null && TextUtils.equals(userInfo.ismonthly, "1")); // 是否是包月用户
                // A missing book or big-book id is handled like a denied permission.
                if (bookInfo == null || bookInfo.bigbook_id == null || !ListUtil.canReadPart(this, AppConfig.UserInfo2.uid, isMonth,
                    bookInfo.bigbook_id, bookId, nextPart)) {
                    // With no stored account the user either logs in (no user id) or has the
                    // account refreshed; the part is then reopened through the part callback,
                    // which refetches the contents and jumps to it.
                    if (userInfo == null) { //本地没有存储用户信息
                        if (TextUtils.isEmpty(AppConfig.UserInfo2.uid)) {
                            ToastUtils.show(this, getString(R.string.login_seeMoreComic));
                            // Saved so onActivityResult can resume this part after login (request
                            // code 5).
                            pendingPart = new PartWaitReadBean(nextPart.partnumber, nextPartIndex, dataState, false);
                            startActivityForResult(new Intent(this, LoginActivity.class), 5);
                        } else {
                            if (ReaderSettings.canRefreshAccount(this)) {
                                PartWaitReadBean partBean = new PartWaitReadBean(nextPart.partnumber, nextPartIndex, dataState);
                                registerPartCallback(new PartWaitReadCallback(partBean) {
                                    @Override
                                    public void onPartReady(PartWaitReadBean bean) {
                                        partList = null;
                                        fetchToc(storeBookId, bookId, bean.partId);
                                    }
                                });
                            }
                        }
                        return;
                    }
                    // Monthly-type parts need their buy flag set; non-monthly parts need it only
                    // for users whose monthly flag is "0".
                    if (TextUtils.equals(nextPart.monthtype, "1")) {
                        if (TextUtils.isEmpty(nextPart.buy) || TextUtils.equals(nextPart.buy, "0")) {
                            // Automatic previous-part requests (INSERT_TOP with haveNext) stop
                            // silently instead of opening a buy dialog.
                            if (dataState != DataState.INSERT_TOP || !haveNext) {
                                showBuyDialog(nextPart, nextPartIndex, dataState);
                            }
                            return;
                        }
                    } else if (TextUtils.equals(userInfo.ismonthly, "0") && TextUtils.equals(nextPart.buy, "0")) {
                        if (dataState != DataState.INSERT_TOP || !haveNext) {
                            showBuyDialog(nextPart, nextPartIndex, dataState);
                        }
                        return;
                    }
                }
                loadPart(nextPart, nextPartIndex, dataState);
            } else {
                loadPart(nextPart, nextPartIndex, dataState);
            }
        }
    }

    /**
     * Opens feedback for the current book and part once the bars have finished hiding.
     */
    public void openFeedback() {
        hideNavBars(new AnimationEndListener() {
            @Override
            public void onEnd(Animation animation) {
                if (!isFinishing() && readerManager != null && bookInfo != null) {
                    PagerBean pageData = readerManager.getCurrentPagerBean();
                    String partName = pageData == null ? EMPTY_TAG : pageData.chapterName;
                    MobclickAgent.onEvent(getApplicationContext(), "feedback", getString(R.string.read_portrait));
                    FeedBackActivity.start(ComicPicReadActivity.this, "read", bookInfo.title, null, partName);
                }
            }
        });
    }

    /**
     * Opens the chapter list after the bars hide; the chosen part and account come back under
     * REQUEST_CHAPTER_LIST.
     */
    public void openChapterList() {
        hideNavBars(new AnimationEndListener() {
            @Override
            public void onEnd(Animation animation) {
                if (!isFinishing() && readerManager != null) {
                    PagerBean pagerData = readerManager.getCurrentPagerBean();
                    String currentPartNumber = String.valueOf(pagerData == null ? "" : pagerData.chapterIndex);
                    Intent chapterIntent = new Intent(ComicPicReadActivity.this, ComicChapterListActivity.class);
                    // The requested orientation is passed on so the list can match the reader.
                    chapterIntent.putExtra("TAG", getRequestedOrientation());
                    chapterIntent.putExtra("storeBookId", storeBookId);
                    chapterIntent.putExtra("", currentPartNumber);
                    chapterIntent.putExtra("DATA", bookInfo);
                    startActivityForResult(chapterIntent, REQUEST_CHAPTER_LIST);
                    overridePendingTransition(R.anim.alpha_translate_right_to_left, R.anim.alpha_scale_to_smart);
                }
            }
        });
    }

    /**
     * Opens the download screen after the bars hide, passing the shown part's id; the contents are
     * reloaded when it returns under REQUEST_DOWNLOAD.
     */
    public void openDownload() {
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else {
            MobclickAgent.onEvent(this, EMPTY_LABEL, "");
            hideNavBars(new AnimationEndListener() {
                @Override
                public void onEnd(Animation animation) {
                    if (!isFinishing() && readerManager != null) {
                        PagerBean cbean = readerManager.getCurrentPagerBean();
                        String currentPartNumber = cbean == null ? "" : cbean.chapterId;
                        Intent intent = new Intent(ComicPicReadActivity.this, DownloadComicActivity.class);
                        intent.putExtra("bigBookBean", bookInfo);
                        intent.putExtra("partid", currentPartNumber);
                        intent.putExtra("bigbook_id", bookInfo.bigbook_id);
                        intent.putExtra("storeBookId", storeBookId);
                        startActivityForResult(intent, REQUEST_DOWNLOAD);
                        overridePendingTransition(R.anim.alpha_translate_right_to_left, R.anim.alpha_scale_to_smart);
                    }
                }
            });
        }
    }

    /**
     * Acts only while the setting popup is showing: the more-settings screen is started from its
     * dismiss listener, so it opens after the popup has closed.
     */
    public void openMoreSetting() {
        if (bookInfo != null && settingPopup != null && settingPopup.isShowing()) {
            settingPopup.setOnDismissListener(new DismissListener(getApplicationContext()) {
                @Override
                public void onDismissed(Context context) {
                    Intent intent = new Intent(ComicPicReadActivity.this, ReadMoreSettingActivity.class);
                    intent.putExtra("bigbookid", bookInfo.bigbook_id);
                    intent.putExtra("bigBookName", bookInfo.title);
                    startActivityForResult(intent, REQUEST_MORE_SETTING);
                }
            });
            settingPopup.dismiss();
        }
    }

    /**
     * After the bars hide, switches between portrait list and landscape list, saves the landscape
     * choice and applies the new mode to the screen and the setting.
     */
    public void toggleOrientation() {
        hideNavBars(new AnimationEndListener() {
            @Override
            public void onEnd(Animation animation) {
                if (readerSetting != null) {
                    boolean isLand = AppUtils.isLandscape(ComicPicReadActivity.this);
                    ReaderMode newReaderMode = null;
                    if (isLand) {
                        newReaderMode = ReaderMode.MODE_PORTRAIT_LIST;
                    } else {
                        newReaderMode = ReaderMode.MODE_LAND_LIST;
                    }
                    ListUtil.saveLandscape(getApplicationContext(), isLand);
                    ListUtil.applyReaderMode(ComicPicReadActivity.this, newReaderMode);
                    readerSetting.setReaderMode(newReaderMode);
                }
            }
        });
    }

    /**
     * Opens the end page for the last entry of partList. Outside fake pay the reader then saves
     * its record and closes through exitAndCollect(false).
     */
    public void openEndPage() {
        Intent in = new Intent(this, EndPageActivity.class);
        in.putExtra("partName", partList.get(partList.size() - 1).name);
        in.putExtra("partId", partList.get(partList.size() - 1).partnumber);
        in.putExtra("mhdBookBean", bookInfo);
        startActivity(in);
        if (!isSupportFakePay) {
            exitAndCollect(false);
        }
    }

    /**
     * Opens the purchase screen for a part and saves it in pendingPart. Nothing opens unless the
     * book, part list and stored account are all present. onActivityResult treats request code 2
     * as the purchase result, reading a balance from the returned data and resuming pendingPart.
     */
    public void showBuyDialog(MhdPartBean nextPart, int nextPartIndex, DataState dataState) {
        if (isNavVisible()) {
            hideNavBars(null);
        }
        UserAccountBean userInfo = dataManager != null ? dataManager.getUserAccount(AppConfig.UserInfo2.uid) : null;
        if (bookInfo != null && partList != null && userInfo != null) {
            pendingPart = new PartWaitReadBean(nextPart.partnumber, nextPartIndex, dataState);
            MhdVipPartReadBean payBean = new MhdVipPartReadBean(bookInfo.booklevel, partList, nextPart.name, null, nextPart.currentprice, userInfo.usingdeposit, userInfo.usingpresent,
                bookId, nextPart.partnumber, bookInfo.buytype, nextPart.monthtype, nextPart.sourceprice, false, null, bookInfo.bigbook_id, bookInfo.title, bookInfo.storeBookId);
            payBean.chargetype = chargeType;
            // A book without a discount flag is sent as "0".
            payBean.nodiscount = TextUtils.isEmpty(bookInfo.nodiscount) ? "0" : bookInfo.nodiscount;
            BuyPartDialogActivity.showWithOrderFlag(this, payBean, 2, "2");
        }
    }

    /**
     * Leaves the reader: fake-pay launches just finish, collected books save and finish, and for
     * other books a collect dialog appears once pageTurnCount reaches exitThreshold.
     */
    public void exitReader() {
        MobclickAgent.onEvent(this, "portrait_click", EMPTY_LABEL);
        if (isSupportFakePay) {
            finish();
        } else if (isCollected) {
            exitAndCollect(false);
        } else {
            String temdata = PreferenceUtil.getString(this, "show_dialog_day");
            int dialogShowDay = 0;
            if (!StringUtil.isEmpty(temdata)) {
                try {
                    dialogShowDay = Integer.parseInt(temdata);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Example with threshold 2: opening part 5 counts 1, so leaving there exits quietly;
            // reading on into part 6 makes it 2 and the dialog appears.
            if(pageTurnCount < exitThreshold) {
                exitAndCollect(false);
            } else {
                MobclickAgent.onEvent(this, "Reader_added", getResources().getString(R.string.comic_readbook_exit));
                collectionDialog = new CollectionDialog(this, getString(R.string.discuss_login_collection_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(ComicPicReadActivity.this, "Reader_added", getResources().getString(R.string.comic_readbook_confirm));
                        EventReporter.reportCollect(ComicPicReadActivity.this, EMPTY_TAG, null, storeBookId, EMPTY_LABEL);
                        collectionDialog.dismiss();
                        exitAndCollect(true);
                        if(getIntent().getBooleanExtra("isFromWeiboHome",false)){
                            MobclickAgent.onEvent(ComicPicReadActivity.this, "circle_tocomic", "圈子进入漫画详情阅读后收藏");
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(ComicPicReadActivity.this, "Reader_added", getResources().getString(R.string.comic_readbook_cancel));
                        EventReporter.reportCollect(ComicPicReadActivity.this, EMPTY_TAG, null, storeBookId, EMPTY_LABEL);
                        collectionDialog.dismiss();
                        exitAndCollect(false);
                    }
                });
                collectionDialog.show();
            }
        }
    }

    /**
     * Saves the read position and, when asked or when the book is already collected, the
     * collection with the current part, then finishes. The parameter shadows the field. Collecting
     * without a user id opens the login screen (code 5) and does not finish.
     */
    public void exitAndCollect(boolean isCollected) {
        int partIndex = 0;
        if (isCollected && TextUtils.isEmpty(AppConfig.UserInfo2.uid)) {
            ToastUtils.showRes(this, R.string.login_collection);
            startActivityForResult(new Intent(this, LoginActivity.class), 5);
        } else {
            if (readerManager != null && readerManager.getCurrentPagerBean() != null) {
                PagerBean currentPager = readerManager.getCurrentPagerBean();
                // getPartAt reads the chapter index as a one-based position, matching how
                // fetchPartImages built it from the part number.
                MhdPartBean partData = getPartAt(currentPager == null ? 0 : currentPager.chapterIndex);
                if (partData != null) {
                    CollectQuery.saveReadRecord(readRecordManager, bookInfo, partData, currentPager != null ? currentPager.pagerIndex : partIndex);
                    MhdTocBean tocBean = new MhdTocBean();
                    tocBean.bookPartList = partList;
                }
                if (isCollected || this.isCollected) {
                    ComicCollectService.startCollect(this, AppConfig.UserInfo2.uid, bookInfo, isCollected,
                        partData != null && !TextUtils.isEmpty(partData.partnumber) ? partData.partnumber : "1");
                    CollectQuery.updateCollectPart(readRecordManager, bookInfo, partData != null && !TextUtils.isEmpty(partData.partnumber) ? partData.partnumber : EMPTY_TAG);
                }
            }
            if (ReaderSettings.canStartDownload(this)) {
                DownloadService.start(this);
            }
            finish();
        }
    }

    /**
     * Shows the loading view at 10 percent, hiding the bars first so they are not left above it.
     */
    public void showLoading() {
        if (isNavVisible()) {
            hideNavBars(null);
        }
        loadProgressBar.setProgress(10);
        loadView.setVisibility(View.VISIBLE);
    }

    /**
     * Finishes the loading view only while it is visible: failure shows a toast and leaves the
     * view; success sets 90 percent, waits 800 ms, fades over 500 ms, sets 100 percent when the
     * fade starts and hides the view at its end.
     */
    public void showLoading(boolean connectSuc) {
        if (!isFinishing() && loadView != null && loadView.getVisibility() == View.VISIBLE) {
            if (!connectSuc) {
                ToastUtils.showRes(this, R.string.connect_error);
            } else {
                if (loadProgressBar != null) {
                    loadProgressBar.setProgress(90);
                }
                AnimationSet alphaAnimation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.alpha_1_to_0);
                alphaAnimation.setDuration(500);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setStartOffset(800);
                alphaAnimation.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onStart(Animation animation) {
                        if (loadProgressBar != null) {
                            loadProgressBar.setProgress(100);
                        }
                    }

                    @Override
                    public void onEnd(Animation animation) {
                        if (loadView != null) {
                            loadView.setAnimation(null);
                            loadView.setVisibility(View.GONE);
                        }
                    }
                });
                loadView.startAnimation(alphaAnimation);
            }
        }
    }

    /**
     * Shows a full-screen help popup whose image matches the reading mode; a tap on it closes it.
     */
    public void showHelpOverlay() {
        hideNavBars(null);
        View layout = getLayoutInflater().inflate(R.layout.layout_comicreader_help, null);
        int width = DisplayUtils.getScreenWidth(this);
        int height = DisplayUtils.getScreenHeight(this);
        helpPopup = new PopupWindow(layout, width, height);
        helpPopup.setBackgroundDrawable(null);
        helpPopup.setTouchable(true);
        helpPopup.setOutsideTouchable(false);
        if (!helpPopup.isShowing()) {
            ReaderMode currentMode = readerSetting == null ? ReaderMode.MODE_PORTRAIT_LIST : readerSetting.getReaderMode();
            Habit currentHabit = readerSetting == null ? Habit.LEFT_HABIT : readerSetting.getHabit();
            ImageView imageView = (ImageView) helpPopup.getContentView().findViewById(R.id.comicRead_helpImage);
            // List modes show the list help; pager mode shows the left or right help by habit,
            // with LEFT_HABIT as default.
            imageView.setImageResource(currentMode == ReaderMode.MODE_PORTRAIT_LIST
                || currentMode == ReaderMode.MODE_LAND_LIST ? R.drawable.listview
                : currentHabit == Habit.LEFT_HABIT ? R.drawable.leftview
                : R.drawable.rightview);
            helpPopup.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpPopup.dismiss();
                }
            });
            helpPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * ListUtil.toggleNightMode returns the new state; the button, saved preference and overlay are
     * set to match it.
     */
    private void toggleNightMode() {
        if (!ListUtil.toggleNightMode(this)) {
            CommonUtils.setTopDrawable(this, lightText, R.drawable.icon_nightic_normal);
            lightText.setTextColor(getResources().getColor(R.color.whites));
            PrefUtils.putBoolean(this, "isNightModel1712", false);
            hideNightOverlay();
        } else {
            CommonUtils.setTopDrawable(this, lightText, R.drawable.icon_nightic_click);
            lightText.setTextColor(getResources().getColor(R.color.red_e7370c));
            showNightOverlay();
            PrefUtils.putBoolean(this, "isNightModel1712", true);
        }
    }

    private View nightOverlay = null;

    /**
     * Covers the window with a single reusable night-colour view.
     */
    public void showNightOverlay() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        if (nightOverlay == null) {
            nightOverlay = new View(this);
            nightOverlay.setBackgroundColor(getResources().getColor(
                R.color.night_mode_bg));
        }
        try {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            // Adding the view while it already has a parent throws IllegalStateException, which is
            // caught and logged here.
            decorView.addView(nightOverlay, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the night view from the decor view; when it was never added there is nothing to
     * remove.
     */
    public void hideNightOverlay() {
        try {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.removeView(nightOverlay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new setting popup on each call: full width at the bottom in portrait, fixed width
     * at the right in landscape. It wires the mode buttons, brightness bar and bottom-tip switch
     * to the current state.
     */
    public void showSettingPopup() {
        if (isNavVisible()) {
            hideNavBars(null);
        }
        if (!AppUtils.isLandscape(this)) {
            int width = DisplayUtils.getScreenWidth(this);
            int height = getResources().getDimensionPixelSize(R.dimen.comicread_port_settingwindowHeight);
            View view = getLayoutInflater().inflate(R.layout.layout_comicread_setting, null);
            settingPopup = new PopupWindow(view, width, height);
        } else {
            int width = getResources().getDimensionPixelSize(R.dimen.comicread_land_settingwindowWidth);
            int height = DisplayUtils.getScreenHeight(this);
            View view = getLayoutInflater().inflate(R.layout.layout_land_comicread_setting, null);
            settingPopup = new PopupWindow(view, width, height);
        }
        settingPopup.setBackgroundDrawable(null);
        settingPopup.setTouchable(true);
        settingPopup.setOutsideTouchable(false);
        settingPopup.setAnimationStyle(R.style.bottomReverseTopAnimation);
        if (dataManager == null) {
            dataManager = ReaderDataFactory.getManager(getApplicationContext());
        }
        if (!settingPopup.isShowing()) {
            int screenWidth = DisplayUtils.getScreenWidth(this);
            int screenHeight = DisplayUtils.getScreenHeight(this);
            if (!AppUtils.isLandscape(this)) {
                settingPopup.setWidth(screenWidth);
            } else {
                settingPopup.setWidth(getResources().getDimensionPixelSize(R.dimen.comicread_land_settingwindowWidth));
            }
            View contentView = settingPopup.getContentView();
            lightSeekBar = (SeekBar) contentView.findViewById(R.id.comicRead_lightSeekBar);
            landModeText = (TextView) contentView.findViewById(R.id.comicRead_landMode);
            portModeText = (TextView) contentView.findViewById(R.id.comicRead_portMode);
            rightCornerCheck = (CheckBox) contentView.findViewById(R.id.comicRead_show_right_corner);
            listModeText = (TextView) contentView.findViewById(R.id.comicRead_listSlideMode);
            rightSlideText = (TextView) contentView.findViewById(R.id.comicRead_pageRightSlideMode);
            leftSlideText = (TextView) contentView.findViewById(R.id.comicRead_pageLeftSlideMode);
            notFitModeText = (TextView) contentView.findViewById(R.id.comicRead_not_fit_change_mode);
            contentView.findViewById(R.id.comicRead_moreSetting).setOnClickListener(this);
            landModeText.setOnClickListener(this);
            portModeText.setOnClickListener(this);
            listModeText.setOnClickListener(this);
            rightSlideText.setOnClickListener(this);
            leftSlideText.setOnClickListener(this);
            ReaderMode readerMode = readerSetting == null ? ReaderMode.MODE_PORTRAIT_LIST
                : readerSetting.getReaderMode();
            Habit habit = readerSetting == null ? Habit.LEFT_HABIT
                : readerSetting.getHabit();
            updateModeButtons(readerMode, habit);
            final List<String> lightHits = new ArrayList<>();
            // Brightness runs from 0 to 255; a saved value of 0 means none is saved, so the bar
            // shows the system brightness instead.
            lightSeekBar.setMax(255);
            int i = ListUtil.getSavedBrightness(this);
            lightSeekBar.setProgress(i == 0 ? ListUtil.getSystemBrightness(this) : i);
            lightSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // lightHits gets one entry on the first drag, so the analytics event is
                        // sent once per popup.
                        if (lightHits.isEmpty()) {
                            MobclickAgent.onEvent(getApplicationContext(), EMPTY_LABEL, "");
                            lightHits.add("hadMove");
                        }
                        ListUtil.setBrightness(ComicPicReadActivity.this, seekBar.getProgress(), true);
                    }
                }
            });
            if (AppUtils.isLandscape(this)) {
                ListUtil.setOptionStyle(landModeText, R.color.red_e7370c, R.drawable.shape_read_setting_selected_bg);
                ListUtil.setOptionStyle(portModeText, R.color.gray_80ffffff, R.drawable.shape_read_setting_bg);
            } else {
                ListUtil.setOptionStyle(portModeText, R.color.red_e7370c, R.drawable.shape_read_setting_selected_bg);
                ListUtil.setOptionStyle(landModeText, R.color.gray_80ffffff, R.drawable.shape_read_setting_bg);
            }
            // Toggling the switch saves the choice and applies it at once through
            // refreshBottomTip.
            rightCornerCheck.setChecked(ListUtil.isShowBottomTip(this));
            rightCornerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    MobclickAgent.onEvent(getApplicationContext(), EMPTY_LABEL, isChecked ? "" : "");
                    ListUtil.setShowBottomTip(buttonView.getContext(), isChecked);
                    refreshBottomTip();
                }
            });
            if (!AppUtils.isLandscape(this)) {
                settingPopup.showAtLocation(getWindow().getDecorView(),
                    Gravity.CENTER, 0, screenHeight - settingPopup.getHeight());
            } else {
                settingPopup.showAtLocation(getWindow().getDecorView(),
                    Gravity.RIGHT, 0, 0);
            }
        }
    }

    /**
     * Builds a new quality popup on each call, after closing other popups and the bars. Books with
     * clarity "0" see only the no-change notice; otherwise the current source level is
     * highlighted.
     */
    private void showQualityPopup() {
        dismissPopups();
        if (isNavVisible()) {
            hideNavBars(null);
        }
        String bookClarity = bookInfo != null && !TextUtils.isEmpty(bookInfo.claritytype) ? bookInfo.claritytype : "0";
        if (!AppUtils.isLandscape(this)) {
            int width = DisplayUtils.getScreenWidth(this);
            int height = getResources().getDimensionPixelSize(R.dimen.comicread_port_quanlitywindowHeight);
            View view = getLayoutInflater().inflate(R.layout.layout_comicread_port_quality, null);
            qualityPopup = new PopupWindow(view, width, height);
        } else {
            int width = getResources().getDimensionPixelSize(R.dimen.comicread_land_quanlitywindowWidth);
            int height = DisplayUtils.getScreenHeight(this);
            View view = getLayoutInflater().inflate(R.layout.layout_comicread_land_quality, null);
            qualityPopup = new PopupWindow(view, width, height);
        }
        qualityPopup.setBackgroundDrawable(null);
        qualityPopup.setTouchable(true);
        qualityPopup.setOutsideTouchable(false);
        qualityPopup.setAnimationStyle(R.style.bottomReverseTopAnimation);
        if (dataManager == null) {
            dataManager = ReaderDataFactory.getManager(getApplicationContext());
        }
        if (!qualityPopup.isShowing()) {
            int screenWidth = DisplayUtils.getScreenWidth(this);
            int screenHeight = DisplayUtils.getScreenHeight(this);
            if (!AppUtils.isLandscape(this)) {
                qualityPopup.setWidth(screenWidth);
            } else {
                qualityPopup.setWidth(getResources().getDimensionPixelSize(R.dimen.comicread_land_quanlitywindowWidth));
            }
            View contentView = qualityPopup.getContentView();
            qualityHighText = (TextView) contentView.findViewById(R.id.comicRead_quanlity_high);
            qualityStandardText = (TextView) contentView.findViewById(R.id.comicRead_quanlity_standard);
            qualityLowText = (TextView) contentView.findViewById(R.id.comicRead_quanlity_low);
            qualityNoChangeText = (TextView) contentView.findViewById(R.id.comicRead_quanlity_nochange);
            qualityHighText.setOnClickListener(this);
            qualityStandardText.setOnClickListener(this);
            qualityLowText.setOnClickListener(this);
            if (bookClarity.equals("0")) {
                qualityNoChangeText.setVisibility(View.VISIBLE);
                qualityHighText.setVisibility(View.GONE);
                qualityStandardText.setVisibility(View.GONE);
                qualityLowText.setVisibility(View.GONE);
            }
            // Anything that is neither low nor standard is highlighted as high.
            SourceConfigBean config = dataManager.getSourceConfig(this);
            if (config != null) {
                if (config.isLowQuality()) {
                    ListUtil.setOptionStyle(qualityLowText, R.color.red_e7370c,
                        R.drawable.shape_read_setting_selected_bg);
                } else if (config.isStanardQuality()) {
                    ListUtil.setOptionStyle(qualityStandardText, R.color.red_e7370c,
                        R.drawable.shape_read_setting_selected_bg);
                } else {
                    ListUtil.setOptionStyle(qualityHighText, R.color.red_e7370c,
                        R.drawable.shape_read_setting_selected_bg);
                }
            }
            if (!AppUtils.isLandscape(this)) {
                qualityPopup.showAtLocation(getWindow().getDecorView(),
                    Gravity.CENTER, 0, screenHeight - qualityPopup.getHeight());
            } else {
                qualityPopup.showAtLocation(getWindow().getDecorView(),
                    Gravity.RIGHT, 0, 0);
            }
        }
    }

    /**
     * Resets the three mode buttons and highlights one: list for either list mode, left-slide for
     * RIGHT_HABIT, right-slide otherwise.
     */
    public void updateModeButtons(ReaderMode readerMode, Habit habit) {
        ListUtil.setOptionStyle(listModeText, R.color.gray_80ffffff,
            R.drawable.shape_read_setting_bg);
        ListUtil.setOptionStyle(rightSlideText, R.color.gray_80ffffff,
            R.drawable.shape_read_setting_bg);
        ListUtil.setOptionStyle(leftSlideText, R.color.gray_80ffffff,
            R.drawable.shape_read_setting_bg);
        if (readerMode == ReaderMode.MODE_PORTRAIT_LIST
            || readerMode == ReaderMode.MODE_LAND_LIST) {
            ListUtil.setOptionStyle(listModeText, R.color.red_e7370c,
                R.drawable.shape_read_setting_selected_bg);
        } else if (habit == Habit.RIGHT_HABIT) {
            ListUtil.setOptionStyle(leftSlideText, R.color.red_e7370c,
                R.drawable.shape_read_setting_selected_bg);
        } else {
            ListUtil.setOptionStyle(rightSlideText, R.color.red_e7370c,
                R.drawable.shape_read_setting_selected_bg);
        }
    }

    /**
     * Applies a reading mode and habit to the setting and saves them. Pager mode is refused while
     * the landscape list mode is active, with a toast.
     */
    public void changeReadMode(ReaderMode mode, Habit habit) {
        if (readerSetting != null) {
            boolean isPagerMode = mode == ReaderMode.MODE_VIEWPAGER;
            if (isPagerMode) {
                boolean leftHabit = habit == Habit.LEFT_HABIT;
                if (readerSetting.getReaderMode() == ReaderMode.MODE_LAND_LIST) {
                    ToastUtils.show(this, getString(R.string.land_mode_not_turn_to_page));
                } else {
                    readerSetting.setReaderMode(mode);
                    readerSetting.setHabit(habit);
                    updateModeButtons(mode, habit);
                    ListUtil.savePagerMode(this, isPagerMode);
                    ListUtil.saveLeftHabit(this, leftHabit);
                    MobclickAgent.onEvent(this, "portrait_click",
                        leftHabit ? "" : "");
                    if (readerManager != null && readerManager.getSetting() != null) {
                        // Pager mode takes the scale type saved by ListUtil; refreshBottomTip
                        // later sets it again from the mode.
                        readerManager.getSetting().setScaleType(ListUtil.getScaleType(this));
                    }
                }
            } else {
                readerSetting.setReaderMode(mode);
                updateModeButtons(mode, habit);
                ListUtil.savePagerMode(this, isPagerMode);
            }
        }
    }

    /**
     * Shows the icon and label of the given level on the bottom bar's quality button; nothing
     * happens before that bar exists.
     */
    public void updateQualityLabel(SourceConfigBean config) {
        if (config == null || screenText == null) {
            return;
        }
        if (config.isLowQuality()) {
            CommonUtils.setTopDrawable(this, screenText, R.drawable.ic_imgsource_low);
            screenText.setText(getString(R.string.read_liuchang));
        } else if (config.isStanardQuality()) {
            CommonUtils.setTopDrawable(this, screenText, R.drawable.ic_imgsource_standard);
            screenText.setText(getString(R.string.read_biaoqing));
        } else {
            CommonUtils.setTopDrawable(this, screenText, R.drawable.ic_imgsource_high);
            screenText.setText(getString(R.string.read_gaochang));
        }
    }

    /**
     * Switches the image source level: with network it shows a toast, updates the label and data
     * manager config, then reloads the shown chapter at the current page.
     */
    public void changeImageQuality(SourceConfigBean config) {
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else if (config != null && readerManager != null && dataManager != null) {
            PagerBean pagerData = readerManager.getCurrentPagerBean();
            String chapterId = pagerData == null ? EMPTY_TAG : pagerData.chapterId;
            int pagerIndex = pagerData == null ? 0 : pagerData.pagerIndex;
            if (config.isLowQuality()) {
                ToastUtils.showPositioned(this, R.string.image_quality_1, 2, 0, 0);
            } else if (config.isStanardQuality()) {
                ToastUtils.showPositioned(this, R.string.image_quality_2, 2, 0, 0);
            } else {
                ToastUtils.showPositioned(this, R.string.image_quality_3, 2, 0, 0);
            }
            updateQualityLabel(config); // 更新画质文本
            dataManager.setSourceConfig(config);
            // The chapter is looked up by the shown page's chapter id and reopened at the same
            // page index.
            refreshChapter(dataManager.getChapter(chapterId), pagerIndex);
        }
    }

    /**
     * Shares the book with the shown part; the first entry of partList is passed as the latest
     * part number.
     */
    public void shareComic() {
        hideNavBars(null);
        if (bookInfo == null || readerManager == null || getPartCount() == 0) {
            return;
        }
        MobclickAgent.onEvent(getApplicationContext(), "share", getString(R.string.read_portrait));
        MobclickAgent.onEvent(getApplicationContext(), "share_comic", getString(R.string.shareWay_manhua));
        PagerBean pagerData = readerManager.getCurrentPagerBean();
        MhdPartBean currentPart = getPartAt(pagerData == null ? 0 : pagerData.chapterIndex);
        String latestPartNum = partList.get(0).partnumber;
        ShareHelper.share(this, bookInfo, currentPart, latestPartNum);
    }

    /**
     * Registers a battery receiver once and writes the charge percentage to the bottom bar. If
     * registration throws, the field is reset so a later call can retry.
     */
    public void registerBatteryReceiver() {
        if (batteryReceiver == null) {
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Intent.ACTION_BATTERY_CHANGED
                        .equals(intent.getAction())) {
                        int level = intent.getIntExtra("level", 0);
                        int scale = intent.getIntExtra("scale", 100);
                        if (batteryText != null) {
                            Log.i(ComicNewPortraitViewActivity.class.getSimpleName(),
                                "level=" + level);
                            // Percentage is level times 100 over scale: level 45 with scale 50
                            // shows 90%.
                            batteryText.setText(context
                                .getString(R.string.read_battery)
                                + (level * 100) / scale + "%");
                        }
                    }
                }
            };
            try {
                registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            } catch (Throwable e) {
                batteryReceiver = null;
            }
        }
    }

    /**
     * Watches the system screen brightness setting and passes changes to ListUtil; registration
     * errors reset the field so a later call can retry.
     */
    public void registerBrightnessObserver() {
        if (brightnessObserver == null) {
            brightnessObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    ListUtil.onSystemBrightnessChanged(ComicPicReadActivity.this);
                }
            };
            try {
                getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true,
                    brightnessObserver);
            } catch (Throwable e) {
                brightnessObserver = null;
            }

        }
    }

    public void unregisterBrightnessObserver() {
        try {
            if (brightnessObserver != null) {
                getContentResolver().unregisterContentObserver(brightnessObserver);
                brightnessObserver = null;
            }
        } catch (Throwable e) {
            brightnessObserver = null;
        }
    }

    /**
     * Unregisters the battery receiver and the clock's observer; any error is swallowed and the
     * receiver field cleared.
     */
    public void unregisterReceivers() {
        try {
            if (batteryReceiver != null) {
                unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            }
            ((DigitalClock) findViewById(R.id.comicRead_bottomLay_systemTime)).unegisterContentObserver();
        } catch (Throwable e) {
            batteryReceiver = null;
        }
    }

    /**
     * Sets or clears (with null) the data manager's part callback for the current user; account
     * refresh and login use it to reopen a part.
     */
    public void registerPartCallback(PartWaitReadCallback callback) {
        if (dataManager != null) {
            dataManager.setPartCallback(AppConfig.UserInfo2.uid, callback);
        }
    }

    /**
     * Stores the book and loads its contents from the first comic source, falling back to the
     * given id. The first book to arrive wins: once bookInfo is set, later results are ignored.
     */
    public void onBookLoaded(MhdBookBean book, final String comicssource, final String readPartId) {
        try {
            if (!isFinishing() && dataManager != null && book != null && bookInfo == null) {
                bookInfo = book;
                chargeType = bookInfo.chargetype;
                dataManager.setBook(bookInfo);
                String source = book.comicssource != null && !book.comicssource.isEmpty() ? book.comicssource.get(0)._id : comicssource; //取第一个源
                fetchToc(bookInfo.storeBookId, source, readPartId);
            }
        } catch (Exception ex) {}
    }

    /**
     * Asks the data manager for the contents; onTocLoaded receives them.
     */
    public void fetchToc(final String storeBookId, final String bookId, final String readPartId) {
        if (dataManager != null) {
            dataManager.loadToc(AppConfig.UserInfo2.uid, storeBookId, bookId, new ChapterLoadCallback() {
                @Override
                public void onSuccess(Object result) {
                    bindToc((MhdTocBean) result);
                }

                public void bindToc(MhdTocBean toc) {
                    onTocLoaded(toc, readPartId);
                }
            });
        }
    }

    /**
     * Stores the contents and opens readPartId unless a request for that part is already in
     * flight; a null id only stores them. Errors are swallowed.
     */
    public void onTocLoaded(MhdTocBean toc, String readPartId) {
        try {
            if (!isFinishing() && toc != null && toc.bookPartList != null && dataManager != null) {
                dataManager.setToc(toc);
                if (readPartId != null && !isPartCached(readPartId)) {
                    jumpToPart(readPartId);
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * Pauses read-packet timing and shows the packet popup; its button resets the timing and opens
     * the answer page.
     */
    @Override
    public void onStateUpdated(ReadKeepState state) {
        String tempUserUid = AppConfig.UserInfo2.uid;
        String tempZhuishuId = AppConfig.UserInfo2.zhuishuId;
        ReadPacketUtil.pauseReadKeep(this, tempUserUid);
        ReadPacketUtil.showRedPacketPopup(ComicPicReadActivity.this, tempZhuishuId, tempUserUid,
            storeBookId, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFinishing()) {
                        ReadPacketUtil.resetReadKeep(getApplicationContext(), AppConfig.UserInfo2.zhuishuId, AppConfig.UserInfo2.uid);
                        ReadPacketUtil.openAnswerPage(ComicPicReadActivity.this);
                    }
                }
            });
    }

    /**
     * Handles results from the download, purchase, chapter list, settings, fake-pay and login
     * screens; a part saved in pendingPart is resumed here. Exceptions anywhere in the handling
     * are swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // After downloads the contents are reloaded and partList rebuilt and reversed to match
            // jumpToPart's order.
            if (requestCode == REQUEST_DOWNLOAD) {
                if (dataManager != null) {
                    dataManager.loadToc(AppConfig.UserInfo2.uid, storeBookId, bookId, new ChapterLoadCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            bindToc((MhdTocBean) result);
                        }

                        public void bindToc(MhdTocBean toc) {
                            try {
                                dataManager.setToc(toc);
                                partList = dataManager.getPartList(storeBookId, bookId);
                                Collections.reverse(partList);
                            } catch (Exception ex) {}
                        }
                    });
                }
            } else {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Purchase result: the returned balance updates the stored account,
                    // pendingPart loads with its bought state, and the book detail is refetched so
                    // partList reflects the purchase.
                    if (requestCode == 2) {
                        BalanceEntity balance = data.getParcelableExtra("DATA");
                        UserAccountBean userInfo = dataManager != null ? dataManager.getUserAccount(AppConfig.UserInfo2.uid) : null;
                        if (balance != null) {
                            if (userInfo != null) {
                                userInfo.updateSelfBy(balance);
                            }
                            if (pendingPart != null) {
                                loadPartWithoutGuard(ListUtil.updateBoughtPart(partList, balance, pendingPart.partId),
                                    pendingPart.partIndex, pendingPart.state);
                                ApiClient.getBookDetail(this, storeBookId, EMPTY_LABEL, AppConfig.UserInfo2.uid,
                                    new ActivityApiCallback(this) {
                                        @Override
                                        public void onResponseSuc(String resultBody) {
                                            BookDetailLoader.saveDetail(ComicPicReadActivity.this, storeBookId, resultBody);
                                            partList = dataManager.reloadPartList(storeBookId, bookId);
                                        }

                                        @Override
                                        public void onResponseFail(Throwable t, String errorCode) {
                                            String errorBody = JsonUtils.getString(errorCode, "code_msg");
                                            if (!TextUtils.isEmpty(errorBody)) {
                                                // For "NOT_NEW_USER" the new-user time is cleared
                                                // and the detail fetched again through the refresh
                                                // call; other error codes are shown as a toast.
                                                if (errorBody.equals("NOT_NEW_USER")) {
                                                    if (AppConfig.UserInfo2 != null) {
                                                        AppConfig.UserInfo2.newusertime = EMPTY_TAG;
                                                    }
                                                    ApiClient.refreshBookDetail(ComicPicReadActivity.this, storeBookId, EMPTY_LABEL, AppConfig.UserInfo2.uid,
                                                        new ActivityApiCallback(ComicPicReadActivity.this) {
                                                            @Override
                                                            public void onResponseSuc(String responseBody) {
                                                                BookDetailLoader.saveDetail(ComicPicReadActivity.this, storeBookId, responseBody);
                                                            }

                                                            @Override
                                                            public void onResponseFail(Throwable t, String errorCode) {
                                                            }
                                                        });
                                                } else {
                                                    ToastUtils.show(ComicPicReadActivity.this,
                                                        JsonUtils.getString(errorCode, "code_msg"));
                                                }
                                            }
                                        }
                                    });
                            }
                            // Returning here skips the result-code-3 refresh and the login and
                            // fake-pay handling below.
                            return;
                        }
                    } else if (requestCode == REQUEST_CHAPTER_LIST) {
                        MhdPartBean part = (MhdPartBean) data.getSerializableExtra("DATA");
                        UserAccountBean userInfo = (UserAccountBean) data.getSerializableExtra("TAG");
                        if (part != null && dataManager != null) {
                            dataManager.setUserAccount(userInfo);
                            // A part not found in the current list triggers one reload of the list
                            // before the lookup is repeated.
                            int nextPartIndex = PartListUtil.indexOf(partList, part.partnumber);
                            if (nextPartIndex < 0 && dataManager != null) {
                                partList = dataManager.reloadPartList(storeBookId, bookId);
                                nextPartIndex = PartListUtil.indexOf(partList, part.partnumber);
                            }
                            loadPartWithoutGuard(part, nextPartIndex, DataState.REFRESH);
                        }
                    } else if (requestCode == REQUEST_MORE_SETTING) {
                        refreshBottomTip();
                    } else if (requestCode == REQUEST_FAKE_PAY) {
                        MobclickAgent.onEvent(getApplicationContext(), EMPTY_LABEL, "");
                        if (!isFinishing() && readerManager != null && dataManager != null && isSupportFakePay) {
                            PagerBean pageData = readerManager.getCurrentPagerBean();
                            String currentPartId = pageData == null ? EMPTY_TAG : pageData.chapterId;
                            // A confirmed fake payment is recorded for the part being read.
                            dataManager.setFakePaid(storeBookId, currentPartId, true);
                        }
                    }
                }
                // Result code 3 refetches and saves the book detail whatever the request code,
                // then reloads partList.
                if (resultCode == 3) {
                    ApiClient.getBookDetail(this, storeBookId, EMPTY_LABEL, AppConfig.UserInfo2.uid, new ActivityApiCallback(this) {
                        @Override
                        public void onResponseSuc(String resultBody) {
                            BookDetailLoader.saveDetail(ComicPicReadActivity.this, storeBookId, resultBody);
                            partList = dataManager.reloadPartList(storeBookId, bookId);
                        }

                        @Override
                        public void onResponseFail(Throwable t, String errorCode) {
                            String errorBody = JsonUtils.getString(errorCode, "code_msg");
                            if (!TextUtils.isEmpty(errorBody)) {
                                if (errorBody.equals("NOT_NEW_USER")) {
                                    if (AppConfig.UserInfo2 != null) {
                                        AppConfig.UserInfo2.newusertime = EMPTY_TAG;
                                    }
                                    ApiClient.refreshBookDetail(ComicPicReadActivity.this, storeBookId, EMPTY_LABEL, AppConfig.UserInfo2.uid, new ActivityApiCallback(ComicPicReadActivity.this) {
                                        @Override
                                        public void onResponseSuc(String responseBody) {
                                            BookDetailLoader.saveDetail(ComicPicReadActivity.this, storeBookId, responseBody);
                                        }

                                        @Override
                                        public void onResponseFail(Throwable t, String errorCode) {
                                        }
                                    });
                                } else {
                                    ToastUtils.show(ComicPicReadActivity.this, JsonUtils.getString(errorCode, "code_msg"));
                                }
                            }
                        }
                    });
                }
                // After a login with a part waiting, the part callback refetches the contents and
                // jumps to that part.
                if (requestCode == 5 && !isFinishing() && pendingPart != null) {
                    registerPartCallback(new PartWaitReadCallback(pendingPart) {
                        @Override
                        public void onPartReady(PartWaitReadBean partWaitRead) {
                            if (partWaitRead != null) {
                                partList = null;
                                fetchToc(storeBookId, bookId, partWaitRead.partId);
                            }
                        }
                    });
                } else {
                    // In fake-pay mode, cancelling the fake-pay or login screen closes the reader.
                    if (isSupportFakePay && resultCode != Activity.RESULT_OK) {
                        if (requestCode == REQUEST_FAKE_PAY) {
                            MobclickAgent.onEvent(getApplicationContext(), EMPTY_LABEL, "");
                            finish();
                            return;
                        } else if (requestCode == 5) {
                            finish();
                            return;
                        }
                    }
                    // Other results clear any part callback left in the data manager.
                    registerPartCallback(null);
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * Applies the saved bottom-tip visibility and sets the scale type by mode: FIT_CENTER in pager
     * mode, FIT_WIDTH otherwise.
     */
    public void refreshBottomTip() {
        if (bottomTipView != null) {
            bottomTipView.setVisibility(ListUtil.isShowBottomTip(this) ? View.VISIBLE
                : View.GONE);
        }

        if (readerManager != null && readerManager.getSetting() != null) {
            readerManager.getSetting().setScaleType(readerManager.getSetting().getReaderMode() == ReaderMode.MODE_VIEWPAGER
                ? ScaleType.FIT_CENTER : ScaleType.FIT_WIDTH);
        }
    }

    /**
     * Closes at most one thing per call, in this order: help popup, setting popup, quality popup,
     * then the bars if shown and not moving. Returns false when nothing was closed, which the back
     * key uses to decide on exiting.
     */
    public boolean dismissPopups() {
        boolean dismissed = true;
        if (helpPopup != null && helpPopup.isShowing()) {
            helpPopup.getContentView().setOnClickListener(null);
            helpPopup.setOnDismissListener(null);
            helpPopup.dismiss();
        } else if (settingPopup != null && settingPopup.isShowing()) {
            // The brightness listener is removed before dismissal so no further brightness changes
            // come from this popup.
            lightSeekBar.setOnSeekBarChangeListener(null);
            settingPopup.setOnDismissListener(null);
            settingPopup.dismiss();
        } else if (qualityPopup != null && qualityPopup.isShowing()) {
            qualityPopup.setOnDismissListener(null);
            qualityPopup.dismiss();
        } else if (isNavVisible() && !isNavAnimating()) {
            hideNavBars(null);
        } else {
            dismissed = false;
        }
        return dismissed;
    }

    /**
     * Back closes one popup or bar per press and exits when nothing is open; with volume paging
     * on, volume down and up turn pages and are consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyHandled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!dismissPopups()) {
                exitReader();
            }
        } else {
            if (ListUtil.isVolumeKeyPaging(this)) {
                dismissPopups();
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    onNextPage();
                    return keyHandled;
                }
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    onPreviousPage();
                    return keyHandled;
                }
            }
            // Other keys, and volume keys with paging off, go to the default handling.
            keyHandled = super.onKeyDown(keyCode, event);
        }
        return keyHandled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        ReadPacketUtil.stopReadKeep(this, AppConfig.UserInfo2.uid);
        // Pending analytics events are uploaded on Wi-Fi and saved locally otherwise; the shared
        // list is cleared either way.
        if (NetworkSettingUtil.isWifi(this)) {
            EventReporter.upload(BaseApplication.pendingEvents);
        } else {
            AnalyticsManager.getInstance().save(BaseApplication.pendingEvents);
        }
        BaseApplication.pendingEvents.clear();
    }

    /**
     * Records the reading end, unregisters from EventBus and the activity stack, releases the
     * reader and views, then finishes. Each path that leaves the reader goes through here.
     */
    @Override
    public void finish() {
        StatisticUtil.recordEvent(this, "2", "statistic_comic_read_end", getResources().getString(R.string.statistic_comic_read_end), System.currentTimeMillis());
        EventBus.getDefault().unregister(this);
        AppManager.getInstance().removeActivity(this);
        // Releasing the shared reader detaches its view, so the next reader instance can attach it
        // in initViews.
        if (readerManager != null) {
            readerManager.release();
        }
        releaseViews();
        super.finish();
    }

    /**
     * Sends the read event again for the end of reading and stops every read-packet timer and tip
     * popup.
     */
    @Override
    protected void onDestroy() {
        EventReporter.reportReadEvent(this, EMPTY_TAG, null, storeBookId);
        ReadPacketUtil.stopAllReadKeep(this);
        ReadPacketUtil.dismissTipPopup();
        super.onDestroy();
    }

    /**
     * Unregisters receivers and observers, drops listener and view references, and releases the
     * data manager. Afterwards dataManager is null, which the null checks elsewhere guard against.
     */
    public void releaseViews() {
        unregisterReceivers();
        unregisterBrightnessObserver();
        partSeekListener = null;
        ListUtil.releaseTextView(listModeText);
        ListUtil.releaseTextView(rightSlideText);
        ListUtil.releaseTextView(leftSlideText);
        ListUtil.releaseTextView(qualityHighText);
        ListUtil.releaseTextView(qualityStandardText);
        ListUtil.releaseTextView(qualityLowText);
        ListUtil.releaseTextView(bookNameText);
        ListUtil.releaseViewGroup((ViewGroup) topNavView);
        if (dataManager != null) {
            dataManager.release();
            dataManager = null;
        }
    }

    /**
     * EventBus delivers BlogEvent here on the main thread. Type 6 resubmits the named part when
     * the data manager holds it, type 11 reloads comments for a part of this book, and type 4
     * resubmits the part being shown.
     */
    public void onEventMainThread(BlogEvent event) {
        if (isFinishing() || event == null || dataManager == null) {
            return;
        }
        if (event.type == 6 && !TextUtils.isEmpty(event.value)) {
            String partNumber = event.value;
            if (dataManager.hasChapter(partNumber)) {
                ComicChapterCommitService.start(this, AppConfig.UserInfo2.uid, storeBookId, partNumber, true);
            }
        } else if (event.type == 11 && !TextUtils.isEmpty(event.value) && !TextUtils.isEmpty(event.extra)) {
            if (TextUtils.equals(storeBookId, event.value)) {
                refreshChapterComments(event.extra);
            }
        } else if (event.type == 4) {
            if (readerManager != null && dataManager != null) {
                PagerBean pagerData = readerManager.getCurrentPagerBean();
                String currentPart = pagerData == null ? "" : pagerData.chapterId;
                if (dataManager.hasChapter(currentPart)) {
                    ComicChapterCommitService.start(this, AppConfig.UserInfo2.uid, storeBookId, currentPart, true);
                }
            }
        }
    }

    /**
     * Reloads a part's comments, stores them and rebinds them on the reader's item view; the item
     * may come back as a View or as a ChapterViewBinder.Holder depending on the reader, and both
     * are bound.
     */
    public void refreshChapterComments(String partNumber) {
        if (isFinishing() || readerManager == null || dataManager == null) {
            return;
        }
        ChapterDiscussBean discuss = dataManager.loadDiscuss(partNumber);
        int position = dataManager.getChapterPosition(partNumber);
        if (discuss == null || position == -1) {
            return;
        }
        dataManager.putDiscuss(partNumber, discuss);
        Object itemView = readerManager.getItemView(partNumber, position);
        if (itemView != null && itemView instanceof View) {
            ChapterViewBinder.bindDiscuss(((View) itemView), partNumber, discuss, this);
        } else if (itemView != null && itemView instanceof ChapterViewBinder.Holder) {
            ChapterViewBinder.Holder holder = (ChapterViewBinder.Holder) itemView;
            ChapterViewBinder.bindDiscuss(holder.itemView, partNumber, discuss, this);
        }
    }

    /**
     * Forward part changes needed before exitReader offers the collect dialog.
     */
    private int exitThreshold = 2;
    private long pageTurnCount = 0;

    /**
     * Standard launch with a part list and no fake pay.
     */
    public static void launch(Context context, MhdBookBean book, String readPartId, int readPartIndex, List<MhdPartBean> partList) {
        launchInternal(context, book, readPartId, readPartIndex, partList, EMPTY_LABEL, false);
    }

    /**
     * Opens the reader at a part, ignoring a null context or book, an empty part id, or a call
     * within 500 ms of the last launch. Other reader and download screens are finished first, and
     * the book and part list are handed to the data manager before the activity starts.
     */
    public static void launchInternal(Context context, MhdBookBean book, String readPartId, int readPartIndex, List<MhdPartBean> partList,
                                      String key, boolean isFromWeiboHome) {
        if (context == null || book == null || TextUtils.isEmpty(readPartId)) {
            return;
        }
        // Example: a second launch 300 ms after the first is ignored; one 600 ms after goes
        // through.
        if (System.currentTimeMillis() - lastLaunchTime < 500 && System.currentTimeMillis() - lastLaunchTime > 0) { //防抖动
            return;
        }
        lastLaunchTime = System.currentTimeMillis();
        AppManager.getInstance().finishActivity(DownloadComicActivity.class);
        AppManager.getInstance().finishActivity(ComicPicReadActivity.class);
        Intent intent = new Intent(context, ComicPicReadActivity.class);
        ReaderDataManager dataManager = ReaderDataFactory.getManager(context);
        dataManager.setBook(book);
        dataManager.setPartList(partList);
        intent.putExtra("storeBookId", book.storeBookId);
        intent.putExtra(BOOK_ID_EXTRA, book.bigbook_id);
        intent.putExtra("isFromWeiboHome",isFromWeiboHome);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("key", key);
        }
        intent.putExtra(READ_PART_ID_EXTRA, readPartId);
        intent.putExtra(READ_PART_INDEX_EXTRA, readPartIndex);
        // From an activity the reader starts for a result under code 1; from any other context it
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 带章节key打开，开启假购买流程
     */
    public static void launchWithKey(Context context, MhdBookBean book, String readPartId, int readPartIndex, String chapterkey) {
        // Same checks, debounce and cleanup as launchInternal, but no part list is handed over and
        // no "key" extra is set; the isSupportFakePay and chapterkey extras turn on the fake-pay
        // path that loadIntentData reads.
        if (context == null || book == null || TextUtils.isEmpty(readPartId)) {
            return;
        }
        if (System.currentTimeMillis() - lastLaunchTime < 500 && System.currentTimeMillis() - lastLaunchTime > 0) {
            return;
        }
        lastLaunchTime = System.currentTimeMillis();
        AppManager.getInstance().finishActivity(DownloadComicActivity.class);
        AppManager.getInstance().finishActivity(ComicPicReadActivity.class);
        Intent intent = new Intent(context, ComicPicReadActivity.class);
        ReaderDataManager dataManager = ReaderDataFactory.getManager(context);
        dataManager.setBook(book);
        intent.putExtra("storeBookId", book.storeBookId);
        intent.putExtra(BOOK_ID_EXTRA, book.bigbook_id);
        intent.putExtra(READ_PART_ID_EXTRA, readPartId);
        intent.putExtra(READ_PART_INDEX_EXTRA, readPartIndex);
        intent.putExtra("isSupportFakePay", true);
        intent.putExtra("chapterkey", chapterkey);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
