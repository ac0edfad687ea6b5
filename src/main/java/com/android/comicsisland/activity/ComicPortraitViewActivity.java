/*
 * Shows one comic part as swipeable portrait pages and moves between parts. Pages come either from
 * a download folder listed in the PAGE_INFO table or from a network page-list request whose reply
 * reaches onRequestError. Both paths fill pageList and call setupPager, which puts a
 * ReadPagerAdapter over that same list. Taps, volume keys and pull gestures change pagePosition
 * and, at either end of a part, step through AppState.chapterList, which is ordered by descending
 * part number. The reading position goes to MY_HISTORY on back and on stop, and the state of an
 * optional ad banner is read from and written to a file under the download path.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.sensor.ShakeDetector;
import com.android.comicsisland.tools.BrightnessHelper;
import com.android.comicsisland.tools.NetworkState;
import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.view.PrestReadDialog;
import com.android.comicsisland.viewpager.PullToRefreshBase;
import com.android.comicsisland.viewpager.PullToRefreshViewPager;
import com.android.comicsisland.viewpager.ReadViewPager;
import com.android.comicsisland.viewpager.TouchImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pull-to-refresh listener for its own pager, so a pull past either end of the current
 * part reaches onPullDownToRefresh or onPullUpToRefresh and may switch parts.
 */
public class ComicPortraitViewActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ReadViewPager> {
    public int pageMode = 1;
    /**
     * True when the "lhhabit" preference is "left". In this mode setupPager reverses pageList once
     * per load, while pagePosition still counts from the first page, so pager index = size -
     * (pagePosition + 1); with 10 pages, logical page 2 sits at pager index 7.
     */
    boolean leftHandMode = false;
    /**
     * Shared database singleton; onCreate opens it before loadPages queries PAGE_INFO, and every
     * history, collection and download write goes through it.
     */
    public DatabaseOperator dbHelper;

    String bookName;
    String partNum;
    String bookId;
    private ImageView backButton;
    private TextView bookNameText;
    public PartListAdapter partAdapter;
    private GridView partGrid;
    private RelativeLayout partBg;
    String bigBookId;
    /**当前指向章节*/
    String partNumber;
    /**
     * Number of distinct parts entered through loadNextPart, seeded from MY_COLLECTION.READCOUNT
     * by loadReadRecord and written back in onStop; counting stops once it reaches 6, and the
     * prediction dialog opens when it becomes exactly 5.
     */
    private int readCount = 0;
    /**在线阅读图片列表*/
    List<SourceReadBean> pageList = new ArrayList<SourceReadBean>();
    /**
     * Copied into the PROCESSTYPE column of every row that PartDownloadListener queues.
     */
    String processType;
    String updateCName;
    /**图片位置*/
    private final String positionStateKey = "STATE_POSITION";
    public String msourcePartUrl;
    /**
     * Version string from the intent. When non-empty it is parsed as an int: 3 sends the source
     * part URL with partVersion "3" in the page-list request, and any other number or an empty
     * string sends "1". It is also stored with each history and download row.
     */
    String partVersion = "";
    String sourcePartUrl = "";
    String partId;
    /**
     * Read from the "shake" preference on each onResume; only when it is true is a ShakeDetector
     * created.
     */
    private boolean shakeEnabled = true;
    private ShakeDetector shakeDetector = null;
    long lastShakeTime = 0L;
    /**
     * Screen-off timeout in effect before onCreate raises it to five minutes; onWindowFocusChanged
     * puts it back when the window loses focus.
     */
    private int originalScreenSetting = 0;
    /**
     * The refreshable view inside pullRefreshPager; releaseViews clears its adapter and listener
     * and sets this field to null.
     */
    ReadViewPager viewPager;
    private Intent intent;
    RelativeLayout readInfoLayout;
    /**
     * From the "isCheck" preference, default true; it makes applyBrightness use BrightnessHelper's
     * value instead of the stored "lightprogress" value.
     */
    boolean autoBrightness = false;
    WindowManager.LayoutParams windowParams;
    String coverUrl;//封面URL
    private TextView loadingText3;
    RelativeLayout adLayout;
    /**
     * Ad counters for this book (isFistStart, showTime, isDelete, deleteTime), loaded in
     * showAdBanner and saved by saveAdState.
     */
    BookShopBannerBean adBanner;

    public ReadPagerAdapter pageAdapter;

    private PrestReadDialog prestReadDialog;
    /**
     * Comma-separated part ids already counted in readCount, e.g. "5,7,8"; loaded from
     * MY_COLLECTION.READPART and written back in onStop only when non-empty.
     */
    private String readPartIds;
    private SeekBar seekBar;
    CheckBox checkBox = null;
    int brightness;

    RelativeLayout systemInfoLayout = null;

    DisplayImageOptions portraitPageOptions;

    /**
     * Page count of the current part, set each time pageList is filled and mirrored into
     * AppState.pageTotal, which the menu's seek bar and progress text read.
     */
    public int pageCount = 0;
    String currentPartName = "";
    /**
     * Rebuilt from the book's BOOK_INFO rows when showPartPopup runs offline; online the popup
     * lists AppState.chapterList instead.
     */
    private List<PartInfoBean> partList = new ArrayList<PartInfoBean>();
    private boolean volumeKeyEnabled;//音量键翻页
    private WebView wvLoading;
    View loadingView3;
    ProgressBar pb;
    TextView leftModelText;
    private RelativeLayout headLayout;
    private RelativeLayout ShareLayout;
    private RelativeLayout pageSLayout;
    private RelativeLayout landscapeLayout;
    private RelativeLayout lightLayout;
    private RelativeLayout feedbackLayout = null;
    String detail;
    /**
     * When true, the next menu inflation looks up the brightness entry, and showReadMenu
     * highlights it once and then clears this flag.
     */
    private boolean showFirstReadTip = false;
    /**
     * Set when onResume consumes the "isTip" preference; onPause writes that preference back as
     * true, so the tip flag survives leaving the screen.
     */
    private boolean showTip = false;
    /**
     * Reading-history table with rows matched by mid and cid; it is updated on part switches, on
     * back and on stop.
     */
    private String historyTable = "MY_HISTORY";
    /**
     * Fetched only when "detail" is non-empty, and handed to SourcePartActivity when the back key
     * closes the reader.
     */
    Bundle bookInfoBundle;

    private PullToRefreshViewPager pullRefreshPager;
    /**
     * Registered in initViews or onResume only while null, and unregistered then nulled in
     * onPause, so at most one registration exists between a resume and the next pause.
     */
    private BroadcastReceiver batteryReceiver;
    TextView systemInfoText;
    TextView pageProgressText;
    TextView progressText;

    /**
     * Last popup built by showPartPopup; onDestroy dismisses it and clears the field.
     */
    PopupWindow partPopup;
    /**
     * From the "fitXY" preference; when true every page image is stretched with FIT_XY.
     */
    private boolean fitXY = false;
    /**
     * Display size in pixels captured in onCreate and refilled from DisplayMetrics by
     * handleTapNavigation when either value is 0; the tap zones are built from thirds of the width
     * and tenths of the height.
     */
    private int screenHeight4 = 0;
    private int screenWidth4 = 0;
    long lastSaveTime = 0L;
    /**
     * Logical page index in the current part, counted from the first page in both hand modes.
     * loadPrevPart sets it to -1 to mean the last page, which setupPager resolves to size - 1;
     * onStop and the back key treat a remaining -1 as 0.
     */
    int pagePosition = 0;
    View menuView = null;
    /**
     * True while the read menu is attached to readInfoLayout; changPopState and
     * handleTapNavigation flip it.
     */
    boolean menuShown = false;

    public boolean isBlocked = false;
    public boolean isScrolling = false;
    /**
     * Set true by tap and volume page turns, and false when a central tap toggles the menu.
     */
    public boolean isPageChanging = false;
    public boolean isDirty = false;
    /** Set while a part chosen from the seek bar loads, so page changes do not close the menu. */
    public boolean isLoadingPart = false;
    /** Battery level and scale, written by BatteryReceiver. */
    int lastPosition, pendingPosition;

    TextView lightText = null;
    private ImageView lightIcon = null;

    AdHandler adHandler;
    /**
     * Runs RefreshTimerTask every 60 seconds once showAdBanners schedules it. onStop and AdHandler
     * at showTime 30 cancel both timer and task and set the fields to null, because a cancelled
     * java.util.Timer cannot schedule again.
     */
    Timer adTimer = new Timer();
    TimerTask adTimerTask = new RefreshTimerTask(this);
    /**
     * Attached to the pager in initViews and detached in releaseViews.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);
    private SeekBar.OnSeekBarChangeListener ProgressListener = new ProgressSeekListener2(this);

    /**
     * Builds the reader in a fixed order. Brightness comes first, then the intent extras, the
     * views and the pages. loadPages needs bookId and partId from readIntentExtras, and it writes
     * progressText, which exists only after initViews. The ad lookup is delayed 30 seconds, and
     * loadReadRecord uses the book id taken from the extras.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉采用自己标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.comic_view_port);
        // A restored position is applied first, but readIntentExtras below replaces pagePosition
        // with the "pagerPosition" extra, default 0, whenever a "readinfo" bundle is present.
        if(savedInstanceState != null){
            pagePosition = savedInstanceState.getInt(positionStateKey);
        }
        // Shared by every page view and by loadCurrentPageImage: the shdow drawable stands in
        // while loading, on failure and for an empty URI, and images are cached on disc and
        // decoded at the exact target size.
        portraitPageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.shdow)
                .showImageOnFail(R.drawable.shdow)
                .showImageForEmptyUri(R.drawable.shdow).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ALPHA_8).imageScaleType(ImageScaleType.EXACTLY)
                .build();
        // The database must be open before loadPages and loadReadRecord run their queries below.
        dbHelper = DatabaseOperator.getInstance(getApplicationContext());
        dbHelper.open();
        // Raw display pixels feed the tap zones in handleTapNavigation and the popup size in
        // showPartPopup.
        screenWidth4 = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight4 = getWindowManager().getDefaultDisplay().getHeight();
        adHandler = new AdHandler();
        fitXY = getPreferenceBoolean("fitXY",false);
        String leftHandHabit = getPreferenceString("lhhabit", "");
        if(leftHandHabit.equals("left")||"left"==leftHandHabit){
            leftHandMode = true;
        }
        // Keeps the device's own timeout so it can be restored, then holds the screen on for 5 *
        // 60 * 1000 = 300000 ms while reading.
        originalScreenSetting = CommonUtils.getScreenOffTimeout(this);
        CommonUtils.setScreenOffTimeout(this, 5 *  60 * 1000);
        volumeKeyEnabled = getPreferenceBoolean("volume", true);
        applyBrightness();
        readIntentExtras();
        initViews();
        // Must follow initViews, because both load paths write the page progress into
        // progressText.
        loadPages(bookId, partId, partVersion, sourcePartUrl, msourcePartUrl);
        // The ad lookup waits 30000 ms, so the banner cannot appear during the first half minute
        // of reading.
        showAdBanner(bookId,30000L);
        loadReadRecord();
    }

    /**
     * Opens the read menu automatically on the first read only, because the "firstread" preference
     * defaults to true and is cleared right after. The showFirstReadTip flag makes that first menu
     * highlight the brightness entry.
     */
    public void showFirstReadTip(){

        if (readInfoLayout!=null) {
            boolean firstRead = getPreferenceBoolean("firstread",true);
            if (firstRead) {
                showFirstReadTip = true;
                changPopState(readInfoLayout);
                putPreferenceBoolean("firstread", false);
            }
        }
    }

    /**读取本地广告推荐是否需要加载图片*/
    private void showAdBanner(String bigBookId, long millis) {

        // Without a book id no ad is looked up.
        if(TextUtils.isEmpty(bigBookId)){
            return;
        }

        // A fresh bean per call starts every counter at 0 and deleteTime at null, and these
        // defaults stand when the saved file is missing or empty.
        this.adBanner= new BookShopBannerBean();
        String path = PrefsUtil.getString(this, "DownloadPath", "path", "");
        String adStr = CommonUtils.readFile(path+"/readadjson.txt");
        if(!TextUtils.isEmpty(adStr)){
            try {
                JSONObject adJson = new JSONObject(adStr);
                // Each numeric value maps an empty string to 0 and otherwise parses it.
                // JSONObject.getString throws JSONException for a missing key, and the catch then
                // leaves that field and all later ones at their defaults.
                this.adBanner.isFistStart=TextUtils.isEmpty(adJson.getString("isFistStart"))?0:Integer.parseInt(adJson.getString("isFistStart"));
                this.adBanner.showTime=TextUtils.isEmpty(adJson.getString("showTime"))?0:Integer.parseInt(adJson.getString("showTime"));
                this.adBanner.isDelete=TextUtils.isEmpty(adJson.getString("isDelete"))?0:Integer.parseInt(adJson.getString("isDelete"));
                this.adBanner.deleteTime=adJson.getString("deleteTime");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // When CommonUtils.isDateValid rejects a stored deleteTime, the deletion flag and the show
        // count are reset, which makes the banner eligible again.
        if (!TextUtils.isEmpty(adBanner.deleteTime)&&!CommonUtils.isDateValid(adBanner.deleteTime)){
            adBanner.deleteTime=null;
            adBanner.isDelete=0;
            adBanner.showTime=0;
        }

        // No request is made when the banner was deleted, when it has already reached 30 ticks, or
        // when the device is offline; a count of 29 still proceeds, and 30 stops.
        if(this.adBanner.isDelete==1||this.adBanner.showTime>=30||!CommonUtils.isNetworkAvailable(this)){
            return;
        }
        // params is the base class's shared request-parameter map, cleared here so parameters from
        // a page request do not travel with the ad request.
        params.clear();
        putParam("bookid",bigBookId);

        // onCreate calls this method on the main thread, so the new Handler uses the main looper
        // and AdLoadRunnable runs on the UI thread after the delay.
        new Handler().postDelayed(new AdLoadRunnable(this), millis);
    }

    /**
     * Window brightness is a fraction of 255. The automatic path uses BrightnessHelper's value,
     * and the manual path uses the "lightprogress" preference. A value of 0 becomes 10, giving
     * 10/255 ≈ 0.039, "128" gives about 0.502, and a missing manual value gives 30/255 ≈ 0.118.
     * Any exception, such as a non-numeric preference, is printed and leaves the window as it was.
     */
    private void applyBrightness() {
        try{
            autoBrightness = getPreferenceBoolean("isCheck",true);
            windowParams = getWindow().getAttributes();
            if(autoBrightness){
                brightness = BrightnessHelper.getInstance(this).getBrightness();
                if(brightness ==0){
                    windowParams.screenBrightness = 10 / 255.0f;
                    getWindow().setAttributes(windowParams);
                }else{
                    windowParams.screenBrightness = brightness / 255.0f;
                    getWindow().setAttributes(windowParams);
                }
            }else{
                String brightness = getPreferenceString("lightprogress", "");
                if(brightness!=""&&!"".equals(brightness)){
                    int a = Integer.parseInt(brightness);
                    if(a == 0){
                        a = 10;
                    }
                    windowParams.screenBrightness = (a)/255.0f;
                    getWindow().setAttributes(windowParams);
                }else{
                    windowParams.screenBrightness = 30 /255.0f;
                    getWindow().setAttributes(windowParams);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Copies the launch parameters from the "readinfo" bundle; without that bundle every field
     * keeps its default, such as an empty partVersion and a null bookId. The "bookinfo" bundle is
     * fetched only when "detail" is non-empty.
     */
    private void readIntentExtras() {
        intent = getIntent();
        Bundle readinfo = intent.getBundleExtra("readinfo");
        if (readinfo != null) {
            bigBookId = readinfo.getString("bigbookid");
            updateCName = readinfo.getString("updatacname");
            msourcePartUrl = readinfo.getString("msourceparturl");
            partVersion = readinfo.getString("partversion");
            sourcePartUrl = readinfo.getString("sourceparturl");
            bookId = readinfo.getString("bookid");
            partId = readinfo.getString("partid");
            bookName = readinfo.getString("bookname");
            partNum = readinfo.getString("partnum");
            coverUrl  = readinfo.getString("coverurl");
            partNumber = readinfo.getString("partnumber");
            processType = readinfo.getString("processtype");
            pagePosition = readinfo.getInt("pagerPosition",0);
            currentPartName = partNum;
            detail = readinfo.getString("detail");
            if (!TextUtils.isEmpty(detail)){
                bookInfoBundle = intent.getBundleExtra("bookinfo");
            }
        }
    }

    /**
     * Wires the pager and overlay views. The loading view is inflated first because it is added to
     * readInfoLayout at the end.
     */
    public void initViews() {

        initLoadingView();
        pullRefreshPager = (PullToRefreshViewPager) findViewById(R.id.pull_to_refresh_viewpager);
        pullRefreshPager.setOnRefreshListener(this);
        viewPager = pullRefreshPager.getRefreshableView();
        // Keeps three pages on each side of the current one alive, so nearby pages are not
        // inflated again on every turn.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(pageChangeListener);
        readInfoLayout = (RelativeLayout) findViewById(R.id.readinfo);
        systemInfoLayout = (RelativeLayout) findViewById(R.id.systeminfo_layout);
        systemInfoText = (TextView) findViewById(R.id.systeminfo5);
        // Uses the same null guard as onResume. ACTION_BATTERY_CHANGED is a sticky broadcast, so
        // the receiver gets the current battery state right after registering.
        if (batteryReceiver==null){
            batteryReceiver = new BatteryReceiver(this);
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryReceiver, filter);
        }
        progressText = (TextView) findViewById(R.id.textprogress);
        pageProgressText = (TextView) findViewById(R.id.progress);
        // On a first read this opens the menu before the loading view is added, so the loading
        // view becomes the later child of readInfoLayout.
        showFirstReadTip();
        readInfoLayout.addView(loadingView3);
    }

    /**
     * Builds the full-screen loading overlay: a WebView showing the GIF asset, a progress bar out
     * of 1000 that starts at 10 (1%), and a text whose characters 16 to 18 are coloured red and
     * which opens the book detail on click.
     */
    private void initLoadingView() {
        loadingView3 = this.getLayoutInflater().inflate(R.layout.read_loading, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingView3.setLayoutParams(params);
        wvLoading = (WebView) loadingView3.findViewById(R.id.gif1);
        wvLoading.setBackgroundColor(Color.TRANSPARENT);
        wvLoading.loadDataWithBaseURL(null, "<center><img src='file:///android_asset/gif2.gif'></center>", "text/html", "utf-8", null);

        pb = (ProgressBar)loadingView3.findViewById(R.id.progressb);
        pb.setMax(1000);
        pb.setProgress(10);
        loadingText3 = (TextView) loadingView3.findViewById(R.id.text_action);

        try {
            SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.load_read));
            ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.feedback_red));
            // setSpan throws IndexOutOfBoundsException if the load_read string is shorter than 19
            // characters; the catch then leaves the text unset and the click listener unattached.
            builder.setSpan(redSpan, 16, 19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            loadingText3.setText(builder);
            loadingText3.setOnClickListener(new BookDetailClickListener2(this));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the pager's current item under positionStateKey for onCreate to read back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        int pos = viewPager.getCurrentItem();
        savedInstanceState.putInt(positionStateKey,pos);
    }

    @Override
    public void onResume() {
        // A new ShakeDetector is created on every resume while shaking is enabled, and onPause
        // unregisters it.
        shakeEnabled = getPreferenceBoolean("shake", true);
        if (shakeEnabled) {
            shakeDetector = new ShakeDetector(this);
            shakeDetector.setListener(new ComicPortraitShakeListener(this));
        }
        if (batteryReceiver==null){
            batteryReceiver = new BatteryReceiver(this);
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        // The "isTip" preference is consumed: it is reset to false here and remembered in showTip,
        // which onPause turns back into true.
        boolean showT = PrefsUtil.getBoolean(this, "isTip", "tip", false);
        if (showT) {
            showTip = true;
            PrefsUtil.putBoolean(this, "isTip", "tip", false);
        }
        super.onResume();
        MobclickAgent.onResume(this);
    }


    /**
     * Fills pageList for one part and shows it. With a download folder, the page files come from
     * the PAGE_INFO rows for the book and part, ordered by PID. Without a folder, a page-list
     * request goes out and onRequestError handles the reply; offline, only a toast appears.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadPages(String bookId, String partId,String partVersion,String sourcePartUrl,String extraInfo) {
        String partFolder = getDownloadedPath(bookId, partId);
        if (partFolder != null) {
            pageList.clear();
            File file = new File(partFolder);
            // A folder that is missing or empty also starts a network request, but the method
            // still lists PAGE_INFO rows and sets up the pager; a successful reply later replaces
            // pageList.
            if(!file.exists()||file.exists()&&file.listFiles().length==0){//找不到下载的章节获取是不是被删除了或下载不全，重新从网络获取
                CommonUtils.showToast(this, R.string.fileNotExist, Toast.LENGTH_SHORT);
                if(CommonUtils.isNetworkAvailable(this)){
                    params.clear();
                    this.bookId=bookId;
                    this.partId = partId;
                    putParam("bookid", bookId);
                    putParam("partid", partId);
                    if(!TextUtils.isEmpty(partVersion)){
                        // partVersion must be numeric when non-empty, since it is parsed here;
                        // only 3 adds the source part URL to the request.
                        if(Integer.parseInt(partVersion)==3){
                            putParam("parturl", sourcePartUrl);
                            putParam("partVersion", "3");
                        }else{
                            putParam("partVersion", "1");
                        }
                    }else{
                        putParam("partVersion", "1");
                    }
                    // Request id -1 is handled by onRequestError as a page-list reply, because
                    // only id 13 is treated there as an ad reply.
                    getRequest("http://api.example/comic/comicsread_v3", false, -1);
                }
            }

            Cursor mCursor = dbHelper.rawQuery("select PAGEURL,PID from PAGE_INFO where MID = ?" +
                                        " and CID = ? order by PID", new String[]{bookId, partId});
            // On an empty cursor moveToFirst leaves isAfterLast true, so the loop is skipped and
            // pageCount becomes 0.
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                String p = mCursor.getString(mCursor.getColumnIndex("PAGEURL"));
                String fn = p.substring(p.lastIndexOf("/") + 1);
                SourceReadBean pb = new SourceReadBean();
                pb.imgurl = "file://" + partFolder + "/" + fn;
                pageList.add(pb);
                mCursor.moveToNext();
            }
            mCursor.close();
            this.partId = partId;
            pageCount = pageList.size();
            // pagePosition may still be -1 after loadPrevPart, and the text then reads "0/"
            // followed by the count.
            progressText.setText((pagePosition + 1) + "/" + pageCount);
            AppState.pageTotal = pageCount;
            setupPager();
        } else {
            if(CommonUtils.isNetworkAvailable(this)){
                params.clear();
                this.bookId=bookId;
                this.partId=partId;
                putParam("bookid", bookId);
                putParam("partid", partId);
                if(!TextUtils.isEmpty(partVersion)){
                    if(Integer.parseInt(partVersion)==3){
                        putParam("parturl", sourcePartUrl);
                        putParam("partVersion", "3");
                    }else{
                        putParam("partVersion", "1");
                    }
                }else{
                    putParam("partVersion", "1");
                }
                getRequest("http://api.example/comic/comicsread_v3", false, -1);
            }else{
                Toast.makeText(ComicPortraitViewActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Accepts only code "200", takes info.adlistjson and parses it with Gson into banners. A null
     * or empty list shows nothing, and any exception is printed and ignored.
     */
    private void parseAdResponse(String response) {
        try {
            if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
                String info = CommonUtils.getJsonValue(response, "info");
                String adlistjson = CommonUtils.getJsonValue(info, "adlistjson");
                if(!TextUtils.isEmpty(adlistjson)){
                    Type type = new BannerListToken(this).getType();
                    Gson gson = new Gson();
                    List<BookShopBannerBean> tmp = gson.fromJson(adlistjson, type);
                    if(tmp == null||tmp.isEmpty()){
                        return;
                    }else{
                        showAdBanners(tmp);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the four counters of this.adBanner into JSON and writes it with
     * CommonUtils.writeFile under the "DownloadPath" preference, where showAdBanner reads its
     * counters on a later visit.
     */
    void saveAdState(BookShopBannerBean adBanner2) {
        JSONObject adJson = new JSONObject();
        try {
            adJson.put("isFistStart", this.adBanner.isFistStart);
            adJson.put("showTime", this.adBanner.showTime);
            adJson.put("isDelete", this.adBanner.isDelete);
            adJson.put("deleteTime", this.adBanner.deleteTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /**保存Json*/
        String path = PrefsUtil.getString(this, "DownloadPath", "path", "");
        CommonUtils.writeFile(path, "readadjson", adJson.toString());
    }

    /**
     * Only the first banner in the list is displayed. The timer first runs after 60 s and then
     * every 60 s, and the counters are saved immediately so the current show count persists.
     */
    private void showAdBanners(final List<BookShopBannerBean> tmp) {
        adTimer.schedule(adTimerTask, 60000L, 60000L);
        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        ImageView adImage = (ImageView) findViewById(R.id.icon);
        TextView adText = (TextView) findViewById(R.id.content);
        Button cancle = (Button) findViewById(R.id.cancle);
        adLayout.setVisibility(View.VISIBLE);
        imageLoader.displayImage(tmp.get(0).imageurl, adImage, (DisplayImageOptions) null);
        adText.setText(tmp.get(0).title);

        cancle.setOnClickListener(new CloseAdBannerClickListener(ComicPortraitViewActivity.this));
        adLayout.setOnClickListener(new AdBannerClickListener(ComicPortraitViewActivity.this,tmp));
        saveAdState(adBanner);
    }

    /**
     * Receives replies by request id: 13 is an ad list, and any other id is a page list. A
     * page-list reply needs code "200" and a non-empty info array; it then replaces pageList,
     * updates the counts and AppState.firstImageUrl, and calls setupPager. A null reply, a non-200
     * code, an empty list or a parse exception each end in a message instead of new pages.
     */
    @Override
    protected void onRequestError(String e,int requestId) {
        super.onRequestError(e, requestId);
        AppState.requestFlag = 0;
        if (requestId == 13) {
            parseAdResponse(e);

        } else {
            if(e==null){
                showToast("亲！服务器出问题了，请稍后再试！", 0);
                return;
            }
            try {
                if ("200".equals(CommonUtils.getJsonValue(e, "code"))) {
                    String info2 = CommonUtils.getJsonValue(e, "info");
                    if (TextUtils.isEmpty(info2)) {
                        showText(getString(R.string.connect_error));
                        return;
                    }
                    Type type = new SourceReadListToken2(this).getType();
                    Gson gson = new Gson();
                    // SourceReadListToken2 supplies the generic list type Gson needs to build
                    // SourceReadBean elements.
                    List<SourceReadBean> tmp = gson.fromJson(info2, type);
                    if (tmp == null||tmp.isEmpty()) {
                        showText(getString(R.string.connect_error));
                    } else {
                        pageList.clear();
                        pageList.addAll(tmp);
                        if (pageList != null && !pageList.isEmpty()) {
                            pageCount = pageList.size();
                            progressText.setText((pagePosition + 1) + "/" + pageCount);
                        }
                        AppState.pageTotal = pageCount;
                        if (pageList.size() > 0) {
                            AppState.firstImageUrl = pageList.get(0).imgurl;
                            setupPager();
                        } else {
                            Toast.makeText(ComicPortraitViewActivity.this, R.string.image_null, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    showToast(CommonUtils.getJsonValue(e, "code_msg"),0);
                }
            } catch (Exception e1) {
                showToast("亲！服务器出问题了，请稍后再试！", 0);
            }
        }

    }

    /**
     * Installs a new ReadPagerAdapter over pageList and jumps to the page for pagePosition. In
     * left-hand mode the list is reversed in place first, so this must run once per freshly filled
     * list; a second call without refilling would reverse it back. With 10 pages, pagePosition 2
     * maps to index 7 in left-hand mode and to index 2 otherwise.
     */
    public void setupPager() {
        int mPosition = 0;
        if (viewPager != null) {
            viewPager.setVisibility(View.VISIBLE);
            if(leftHandMode){
                reverseLeftHandPages();
                // A pagePosition of -1 becomes size - 1 while mPosition stays 0, which after the
                // reversal is the part's last page; in right-hand mode both become size - 1.
                if(pagePosition!=-1){
                    mPosition = pageList.size() - (pagePosition + 1);
                }else{
                    pagePosition = pageList.size() - 1;
                }
            }else{
                if(pagePosition!=-1){
                    mPosition = pagePosition;
                }else{
                    pagePosition = pageList.size() - 1;
                    mPosition = pageList.size() - 1;
                }
            }

            pageAdapter = new ReadPagerAdapter(pageList);
            viewPager.setAdapter(pageAdapter);
            viewPager.setCurrentItem(mPosition);
        }
    }

    /**
     * Loads READCOUNT and READPART from the book's MY_COLLECTION row. With no row, readCount stays
     * 0 and readPartIds stays null, so onStop writes nothing back to MY_COLLECTION.
     */
    private void loadReadRecord() {
        Cursor cursor = null;
        try {
            String mSQL = "select * from MY_COLLECTION where MID = ?";
            cursor = dbHelper.rawQuery(mSQL, new String[]{this.bookId});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                readCount = cursor.getInt(cursor.getColumnIndex("READCOUNT"));
                readPartIds = cursor.getString(cursor.getColumnIndex("READPART"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Moves to the part with the next higher part number. chapterList descends, so its first entry
     * is the latest part, and findPartIndex with 1 returns the index just before the current one.
     * With numbers [12, 11, 10] and current "11" the result is index 0, part 12. A current number
     * missing from the list yields -1, and nothing happens.
     */
    private void loadNextPart() {
        if(AppState.chapterList==null||AppState.chapterList.size()<=0){
            Toast.makeText(this, R.string.read_part_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if(!TextUtils.isEmpty(partNumber)){
            if(partNumber.equals(AppState.chapterList.get(0).getPartnumber())){
                Toast.makeText(this, R.string.read_part_null, Toast.LENGTH_SHORT).show();
            }else{
                int position = findPartIndex(partNumber,1);
                if(position!=-1){
                    PartInfoBean pib = AppState.chapterList.get(position);

                    // The history row for the whole book, matched on mid only, is pointed at the
                    // new part with the current time before its pages load.
                    ContentValues mContentValues = new ContentValues();
                    mContentValues.put("cid", Integer.parseInt(pib.getPart_id()));
                    mContentValues.put("cname", pib.getName());
                    mContentValues.put("readtime",CommonUtils.formatDate(new Date()));
                    mContentValues.put("cnum", pib.getPartnumber());
                    mContentValues.put("partversion", partVersion);
                    mContentValues.put("sourceparturl", pib.getSourceparturl());
                    dbHelper.update(historyTable, mContentValues, "mid=?", new String[]{bookId});

                    partNumber = pib.getPartnumber();
                    currentPartName = pib.getName();
                    partNum = pib.getName();
                    msourcePartUrl = pib.getMsourceparturl();
                    sourcePartUrl = pib.getSourceparturl();
                    // Closes the menu, shows the system-info bar and starts the new part at its
                    // first page.
                    menuShown = false;
                    readInfoLayout.removeView(menuView);
                    systemInfoLayout.setVisibility(View.VISIBLE);
                    pagePosition = 0;
                    AppState.menuHidden = true;
                    sourcePartUrl = pib.getSourceparturl();
                    loadPages(bookId, pib.getPart_id(), partVersion, sourcePartUrl, pib.getMsourceparturl());

                    // Counts each newly entered part while readCount is below 6 and "readpreset"
                    // is on. Ids are wrapped in commas so only whole ids match: with readPartIds
                    // "5,7", id "7" finds ",7," and is skipped, while id "8" raises the count and
                    // gives "5,7,8". The prediction dialog opens when the count becomes exactly 5.
                    if (readCount < 6 && getPreferenceBoolean("readpreset",true)) {
                        if (!TextUtils.isEmpty(readPartIds)) {
                            if (("," + readPartIds + ",").indexOf("," + pib.getPart_id() + ",") == -1) {
                                readCount++;
                                readPartIds = readPartIds + "," + pib.getPart_id();
                            }
                        } else {
                            readCount++;
                            readPartIds = pib.getPart_id();
                        }
                        if (readCount == 5) {
                            showPrestReadDialog();
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors loadNextPart toward lower part numbers. The list's last entry is the first part,
     * findPartIndex with 0 returns the following index, and pagePosition -1 makes setupPager open
     * the new part at its last page. readCount is not touched.
     */
    private void loadPrevPart() {
        if(AppState.chapterList==null||AppState.chapterList.size()<=0){
            Toast.makeText(this, R.string.read_part_null_last, Toast.LENGTH_SHORT).show();
            return;
        }
        if(!TextUtils.isEmpty(partNumber)){
            if(partNumber.equals(AppState.chapterList.get(AppState.chapterList.size() - 1).getPartnumber())){
                Toast.makeText(this, R.string.read_part_null_last, Toast.LENGTH_SHORT).show();
            }else{
                int position = findPartIndex(partNumber,0);
                if(position!=-1){
                    PartInfoBean pib = AppState.chapterList.get(position);
                    ContentValues mContentValues = new ContentValues();
                    mContentValues.put("cid", Integer.parseInt(pib.getPart_id()));
                    mContentValues.put("cname", pib.getName());
                    mContentValues.put("readtime",CommonUtils.formatDate(new Date()));
                    mContentValues.put("cnum", Integer.parseInt(pib.getPartnumber()));
                    mContentValues.put("partversion", partVersion);
                    mContentValues.put("sourceparturl", pib.getSourceparturl());
                    dbHelper.update(historyTable, mContentValues, "mid=?", new String[]{bookId});

                    partNumber = pib.getPartnumber();
                    currentPartName = pib.getName();
                    partNum = pib.getName();
                    msourcePartUrl = pib.getMsourceparturl();
                    sourcePartUrl = pib.getSourceparturl();
                    menuShown = false;

                    if(menuView!=null){
                        readInfoLayout.removeView(menuView);
                        systemInfoLayout.setVisibility(View.VISIBLE);
                    }

                    pagePosition = -1;
                    AppState.menuHidden = true;
                    sourcePartUrl = pib.getSourceparturl();
                    loadPages(bookId, pib.getPart_id(), partVersion, sourcePartUrl, pib.getMsourceparturl());
                }
            }
        }
    }

    //章节按编号降序排列，二分查找；v为0取下一个位置，否则取上一个
    private int findPartIndex(String partNumber,int v) {
        // Binary search over AppState.chapterList, whose part numbers descend, so a larger target
        // moves end down; every part number must parse as an int. With [12, 11, 10, 9] and target
        // "10", mid 1 holds 11 and 10 > 11 is false, so start becomes 2; mid 2 matches, giving 1
        // for v=1 and 3 for v=0. A match at index 0 with v=1 gives -1, and a match at the last
        // index with v=0 gives the list size; the callers' end checks rule out both.
        int start = 0;
        int end = AppState.chapterList.size() - 1;
        int mid = 0;
        int index = -1;
        while ((start <= end)) {
            mid = (start + end)/2;
            if(partNumber.equals(AppState.chapterList.get(mid).getPartnumber())){
                index = (v==0)?(mid + 1):(mid -1);
                break;
            }else if(Integer.parseInt(partNumber) > Integer.parseInt(AppState.chapterList.get(mid).getPartnumber()))
                end = mid - 1;
            else
                start = mid + 1;
        }
        return index;
    }

    /**
     * Releases what onResume acquired: the shake detector, the analytics session and the battery
     * receiver. The "isTip" flag is written back when this visit consumed it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (shakeDetector != null) {
            shakeDetector.unregister();
        }
        MobclickAgent.onPause(this);
        if (showTip) {
            PrefsUtil.putBoolean(this, "isTip", "tip",true);
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. The catch absorbs it.
            if(batteryReceiver!=null){
                // Nulling the field lets the next onResume register a fresh receiver.
                unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tears down the loading overlay, then the pager and layout, and finally the chapter popup,
     * after the base class has been destroyed.
     */
    @Override
    public  void onDestroy() {
        super.onDestroy();
        releaseLoadingView();
        releaseViews();

        if (partPopup != null) {
            partPopup.dismiss();
            partPopup = null;
        }

    }

    /**
     * Detaches the listener and adapter from the pager and empties its layout. Because the first
     * block sets viewPager to null, the second block fetches the refreshable view again from
     * pullRefreshPager before clearing it and emptying readInfoLayout.
     */
    private void releaseViews() {
        if(pageAdapter!=null){
            pageAdapter = null;
        }

        if(viewPager!=null){
            viewPager.setOnPageChangeListener(null);
            viewPager.setAdapter(null);
            viewPager.removeAllViewsInLayout();
            viewPager = null;
        }

        if(readInfoLayout !=null){
            viewPager = pullRefreshPager.getRefreshableView();
            viewPager.setOnPageChangeListener(null);
            viewPager.setAdapter(null);
            viewPager.removeAllViewsInLayout();
            viewPager = null;
            readInfoLayout.removeAllViewsInLayout();
        }

        if(leftModelText!=null){
            leftModelText.setOnClickListener(null);
        }
    }

    /**
     * Persists state each time the activity leaves the screen. It saves the ad counters and stops
     * both timers, then writes the reading position to the book's MY_HISTORY row for the current
     * part. It writes READPART and READCOUNT to MY_COLLECTION only when some part id was recorded.
     */
    @Override
    protected void onStop() {
        if(adBanner!=null){
            saveAdState(adBanner);
        }
        if (adTimer!=null) {
            adTimer.cancel();
            adTimer = null;
        }
        if (adTimerTask!=null) {
            adTimerTask.cancel();
            adTimerTask = null;
        }
        super.onStop();
        String pageImg = "";
        if(pagePosition==-1){
            pagePosition = 0;
        }
        // The stored page URL is the logical page's image, mapped through the reversed list in
        // left-hand mode, so 10 pages at pagePosition 2 give list index 7. A position past the end
        // stores the literal "123" instead.
        if (pageList!=null&&!pageList.isEmpty()) {
            if (pagePosition >= pageList.size()) {
                pageImg = "123";
            } else {
                pageImg = pageList.get(leftHandMode ? pageList.size() - (pagePosition + 1) : pagePosition).imgurl;
            }
        }
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("clickpid", pagePosition);
        mContentValues.put("pageurl", pageImg);
        mContentValues.put("partversion", partVersion);
        mContentValues.put("sourceparturl", sourcePartUrl);
        dbHelper.update(historyTable, mContentValues, "mid=? and cid=?", new String[] { bookId,partId });

        if (!TextUtils.isEmpty(readPartIds)) {
            ContentValues mContentValues_collection = new ContentValues();
            mContentValues_collection.put("READPART", readPartIds);
            mContentValues_collection.put("READCOUNT", readCount);
            dbHelper.update("MY_COLLECTION", mContentValues_collection, "mid=?", new String[]{bookId});
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Toggles the read menu. Showing goes through showReadMenu; hiding marks AppState.menuHidden,
     * sets the menu GONE, brings back the system-info bar and detaches the menu. The ad banner's
     * visibility is updated either way.
     */
    public void changPopState(View imageView2) {
        menuShown = !menuShown;
        if (menuShown) {
            showReadMenu(readInfoLayout);
        } else {
            AppState.menuHidden = true;
            if(menuView!=null){
                menuView.setVisibility(View.GONE);
                systemInfoLayout.setVisibility(View.VISIBLE);
                readInfoLayout.removeView(menuView);
            }
        }
        updateAdVisibility();
    }

    /**
     * Hides the ad while the menu is visible or before a menu has ever been built, and shows it
     * otherwise, for example after changPopState has set the menu GONE.
     */
    public void updateAdVisibility() {
        if(adLayout !=null){
            if(menuView==null||menuView.getVisibility()==View.VISIBLE){
                adLayout.setVisibility(View.GONE);
            }
            else {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The dialog is built on first use and kept, so its confirm handler, PartDownloadListener, is
     * created only once.
     */
    final void showPrestReadDialog() {

        if(prestReadDialog==null){
            prestReadDialog = new PrestReadDialog(this, getString(R.string.prest_read),
                    getString(R.string.prest_read_message), new PartDownloadListener());
        }
        prestReadDialog.show();
    }

    /**
     * Inflates the menu once and caches it in menuView; later calls only refresh the header,
     * progress and seek bar and attach it again. It is removed first so it is never added twice,
     * since adding a view that already has a parent throws IllegalStateException.
     */
    private void showReadMenu(View view) {
        readInfoLayout.removeView(this.menuView);
        if (menuView == null) {
            readInfoLayout.removeView(this.menuView);
            if (systemInfoLayout != null) {
                systemInfoLayout.setVisibility(View.VISIBLE);
            }
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            menuView = inflater.inflate(R.layout.readmenu_porbottom, null);

            headLayout = (RelativeLayout) menuView.findViewById(R.id.headlayout);
            headLayout.setBackgroundColor(Color.argb(205, 0, 0, 0));
            seekBar = (SeekBar)menuView.findViewById(R.id.seekBar);
            feedbackLayout = (RelativeLayout) menuView.findViewById(R.id.feedbacklayout);
            feedbackLayout.setOnClickListener(new FeedbackClickListener2(this));
            RelativeLayout prestReadLayout = (RelativeLayout) menuView.findViewById(R.id.predictedreadlayout);
            prestReadLayout.setOnClickListener(new PrestReadClickListener(this));
            landscapeLayout = (RelativeLayout) menuView.findViewById(R.id.landscapelayout);
            landscapeLayout.setOnClickListener(new LandscapeSwitchClickListener(this));
            ShareLayout = (RelativeLayout) menuView.findViewById(R.id.sharelayout);
            ShareLayout.setOnClickListener(new ShareClickListener2(this));
            lightLayout = (RelativeLayout) menuView.findViewById(R.id.lightlayout);
            // The brightness entry is looked up only when the first-read tip is pending at
            // inflation; otherwise lightText stays null and the highlight block below is skipped
            // on every later call.
            if(showFirstReadTip){
                lightText = (TextView)menuView.findViewById(R.id.light);
                lightIcon = (ImageView)menuView.findViewById(R.id.icon3);
            }

            lightLayout.setOnClickListener(new BrightnessDialogClickListener(this));
            pageSLayout = (RelativeLayout) menuView.findViewById(R.id.savepiclayout);
            pageSLayout.setOnClickListener(new SaveImageClickListener2(this));
            leftModelText = (TextView) menuView.findViewById(R.id.left_model);
            if(leftHandMode){
                leftModelText.setText(getString(R.string.right_hand_model));
            }else{
                leftModelText.setText(getString(R.string.left_hand_model));
            }
            leftModelText.setOnClickListener(new HandHabitClickListener(this));
            // A view holds a single set animation, so the head_in animation set below replaces
            // this bottom_in one.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            menuView.setAnimation(animation);
            backButton = (ImageView) menuView.findViewById(R.id.back);
            backButton.setOnClickListener(new BackClickListener2(this));
            bookNameText = (TextView) menuView.findViewById(R.id.bookname);
            bookNameText.setOnClickListener(new ChapterManageClickListener2(this));

            bookNameText.setText(bookName + "  " + currentPartName);
            Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.head_in);
            menuView.setAnimation(animation2);

        }
        if(lightText!=null){
            if(showFirstReadTip){
                lightText.setTextColor(Color.parseColor("#06B4CD"));
                lightIcon.setBackgroundResource(R.drawable.btn_read_light_pressed);
                showFirstReadTip = false;
            }else{
                lightText.setTextColor(Color.parseColor("#ffffff"));
                lightIcon.setBackgroundResource(R.drawable.read_light_icon);
            }
        }

        bookNameText.setText(bookName + "  " + currentPartName);
        progressText.setText((pagePosition + 1) + "/" + AppState.pageTotal);
        // The seek bar spans the page total with the current page counted from 1: page index 2 of
        // 20 gives max 20 and progress 3.
        seekBar.setMax(AppState.pageTotal);
        seekBar.setProgress(pagePosition+1);
        seekBar.setOnSeekBarChangeListener(ProgressListener);
        // A page turn that closed the menu skipped the bar's sync until it is shown again.
        AppState.skipSeekSync = false;
        AppState.menuHidden = false;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        menuView.setLayoutParams(params);
        menuView.setVisibility(View.VISIBLE);
        systemInfoLayout.setVisibility(View.GONE);
        readInfoLayout.addView(menuView, params);
    }

    /**
     * Loads the current page's image into memory through CurrentImageListener. It checks the
     * "lhhabit" preference directly instead of leftHandMode and, when that is "left", maps through
     * the reversed list at index size - (pagePosition + 1). pagePosition must be a valid index
     * here, not -1.
     */
    public void loadCurrentPageImage() {
        String imgurl = pageList.get(pagePosition).imgurl;
        String referer = pageList.get(pagePosition).referer;
        if (getPreferenceString("lhhabit", "").equals("left") || "left" == getPreferenceString("lhhabit", "")) {
            int size = pageList.size();
            imgurl = pageList.get(size - (pagePosition + 1)).imgurl;
            referer = pageList.get(size - (pagePosition + 1)).referer;
        }
        imageLoader.loadImage(imgurl, portraitPageOptions, new CurrentImageListener(this));
    }

    /**
     * Builds the chapter popup only when the passed popup is null, sized to 53.1% of the screen
     * width and 60% of its height (573 by 1152 on a 1080 by 1920 display). Offline it lists the
     * book's BOOK_INFO rows, and online it lists AppState.chapterList. A non-null popup reuses
     * partGrid and partAdapter from the last build. The result is shown below bookNameText and
     * kept in partPopup.
     */
    public void showPartPopup(View anchor, PopupWindow popup, int left, int top, int right, int bottom) {
        if (popup == null) {
            String sql = "select mid,cid,cname from MY_HISTORY where mid="
                    + TabSelectActivity.currentTab;

            Cursor mCursor = dbHelper.rawQuery(sql, null);

            partAdapter = new PartListAdapter(this);

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.popuppart_port, null);
            partBg = (RelativeLayout) view.findViewById(R.id.partbg);
            int partHeight = (int) (screenHeight4 * 0.6);
            int partWidth = (int) (screenWidth4 * 0.531);
            ViewGroup.LayoutParams layoutParams = partBg.getLayoutParams();
            layoutParams.width = partWidth;
            layoutParams.height = partHeight;
            view.setLayoutParams(layoutParams);
            partGrid = (GridView) view.findViewById(R.id.partchoice);
            partBg.setBackgroundColor(Color.argb(205, 0, 0, 0));
            boolean isNetAble = CommonUtils.isNetworkAvailable(ComicPortraitViewActivity.this);
            if(!isNetAble){
                partList.clear();
                String sql2 = "select * from BOOK_INFO where mid=?";
                Cursor mCursor2 = dbHelper.rawQuery(sql2, new String[]{bookId});
                while (mCursor2.moveToNext()) {
                    PartInfoBean pib = new PartInfoBean();
                    pib.setPart_id(mCursor2.getString(mCursor2.getColumnIndex("CID")));
                    pib.setPartnumber(mCursor2.getString(mCursor2.getColumnIndex("PARTNUM")));
                    pib.setName(mCursor2.getString(mCursor2.getColumnIndex("CNAME")));
                    pib.setPartsize(mCursor2.getString(mCursor2.getColumnIndex("CSIZE")));
                    partList.add(pib);
                }
                mCursor2.close();
                partAdapter.setParts(partList);
            }else{
                partAdapter.setParts(AppState.chapterList);
            }

            mCursor.close();

            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            popup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            fixPopupWindow(popup);
        }
        partGrid.setAdapter(partAdapter);
        Drawable drawable=getResources().getDrawable(R.drawable.shdow);
        popup.setBackgroundDrawable(drawable);
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        popup.isOutsideTouchable();
        popup.setOnDismissListener(new PopupDismissListener2(this));
        popup.update();
        popup.showAsDropDown(bookNameText,5,2);
        partPopup = popup;
    }

    /**
     * Splits the screen into thirds across and tenths down, with 15-pixel dead bands between
     * zones. On 1080 by 1920 (third 360, tenth 192) the first zone is x < 345, or x < 705 with y <
     * 561; the menu zone is 375 < x < 705 with 591 < y < 1329; the last zone is x > 735, or x >
     * 375 with y > 1359. The first zone turns back and the last turns forward in right-hand mode,
     * and left-hand mode swaps them. Zones apply only in portrait, and the method returns true in
     * every case.
     */
    public boolean handleTapNavigation(MotionEvent motionEvent) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if(screenWidth4 == 0||screenHeight4 == 0){
            screenWidth4 = dm.widthPixels;
            screenHeight4 = dm.heightPixels;
        }
        // While the menu is open, a tap anywhere only closes it and turns no page.
        if(menuShown){
            menuShown = !menuShown;
            AppState.menuHidden = true;
            readInfoLayout.removeView(menuView);
            systemInfoLayout.setVisibility(View.VISIBLE);
            updateAdVisibility();
            return true;
        }

        float x = 0.0f;
        float y = 0.0f;
        // With more than one pointer x and y stay 0, which falls in the first zone.
        if(motionEvent.getPointerCount() == 1){
            x = motionEvent.getX();
            y = motionEvent.getY();
        }
        if(this.leftHandMode){
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                    getPreferenceString("orientation", "") == "portrait" ||  "portrait".equals(getPreferenceString("orientation", ""))) {
                if (x < ((screenWidth4 / 3) -15)||((x < ((screenWidth4 / 3)*2)-15)&&(y < ((screenHeight4 / 10)*3)-15))) {
                    if(pagePosition < pageList.size() -1){
                        isPageChanging = true;
                        pagePosition = pagePosition + 1;
                        if(viewPager!=null){
                            viewPager.setCurrentItem(pageList.size() - (pagePosition + 1),true);
                        }
                    }else{
                        loadNextPart();
                    }
                } else if (x > ((screenWidth4 / 3)+15)  && x < ((screenWidth4 / 3)*2)-15&&(y > ((screenHeight4 / 10)*3)+15)&&(y < ((screenHeight4 / 10)*7)-15)) {
                    isPageChanging = false;
                    changPopState(this.readInfoLayout);
                } else if ((x > ((screenWidth4 / 3)*2)+15)||((x > ((screenWidth4 / 3)+15) && (y > ((screenHeight4 / 10)*7)+15))) ) {
                    if (pagePosition > 0) {
                        isPageChanging = true;
                        pagePosition = pagePosition - 1;
                        if(viewPager!=null){
                            viewPager.setCurrentItem(pageList.size() - (pagePosition + 1),true);
                        }
                    }else{
                        loadPrevPart();
                    }
                }

            }
        }else{
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                    getPreferenceString("orientation", "") == "portrait" ||  "portrait".equals(getPreferenceString("orientation", ""))) {
                if (x < ((screenWidth4 / 3) -15)||((x < ((screenWidth4 / 3)*2)-15)&&(y < ((screenHeight4 / 10)*3)-15))) {
                    if (pagePosition > 0) {
                        isPageChanging = true;
                        pagePosition = pagePosition - 1;
                        if(viewPager!=null){
                            viewPager.setCurrentItem(pagePosition,true);
                        }
                    }else{
                        loadPrevPart();
                    }
                } else if (x > ((screenWidth4 / 3)+15)  && x < ((screenWidth4 / 3)*2)-15&&(y > ((screenHeight4 / 10)*3)+15)&&(y < ((screenHeight4 / 10)*7)-15)) {
                    isPageChanging = false;
                    changPopState(this.readInfoLayout);
                } else if ((x > ((screenWidth4 / 3)*2)+15)||((x > ((screenWidth4 / 3)+15) && (y > ((screenHeight4 / 10)*7)+15))) ) {
                    if(pagePosition < pageList.size() -1){
                        isPageChanging = true;
                        pagePosition = pagePosition + 1;
                        if(viewPager!=null){
                            viewPager.setCurrentItem(pagePosition,true);
                        }
                    }else{
                        loadNextPart();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Reverses pageList in place; ReadPagerAdapter holds this same list object, so it reads the
     * new order directly.
     */
    public void reverseLeftHandPages(){
        Collections.reverse(pageList);
    }

    /**
     * Performs the same in-place reversal, so calling it after reverseLeftHandPages puts the list
     * back in reading order.
     */
    public void restorePageOrder(){
        Collections.reverse(pageList);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the menu, back and volume keys; every other key returns true and so gets no default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                changPopState(this.readInfoLayout);
                return true;
            // Back saves the same position data as onStop, with "00" as the page URL when no page
            // applies. It then clears the image memory cache, opens SourcePartActivity when the
            // reader was opened with a detail, and finishes. On wifi it also starts the download
            // service with type 5; setPackage makes that intent explicit, which startService
            // requires on newer Android versions.
            case KeyEvent.KEYCODE_BACK:
                if (pagePosition == -1) {
                    pagePosition = 0;
                }
                String pageImg = "00";
                if (pageList!=null && !pageList.isEmpty()) {
                    if (pagePosition >= pageList.size()) {
                        pageImg = "00";
                    } else {
                        pageImg = pageList.get(leftHandMode ? pageList.size() - (pagePosition + 1) : pagePosition).imgurl;
                    }

                }
                ContentValues mContentValues = new ContentValues();
                mContentValues.put("clickpid", pagePosition);
                mContentValues.put("pageurl", pageImg);
                mContentValues.put("partversion", partVersion);
                mContentValues.put("sourceparturl", sourcePartUrl);
                dbHelper.update(historyTable, mContentValues, "mid=? and cid=?", new String[] { bookId,partId });
                imageLoader.clearMemoryCache();
                if(!TextUtils.isEmpty(detail)){
                    Intent intent = new Intent(this, SourcePartActivity.class);
                    intent.putExtra("bookinfo", bookInfoBundle);
                    startActivity(intent);
                }
                finish();
                if (NetworkState.networkType.equals("wifi")) {
                    Intent download = new Intent("com.android.comicsisland.download.DownloadService");
                    download.putExtra("type", 5);
                    download.setPackage(getPackageName());
                    startService(download);
                }
                return true;
            // Volume up turns back one page, using the reversed pager index in left-hand mode, or
            // loads the previous part from the first page. With volume paging off it returns
            // false, so the system changes the volume instead.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if(volumeKeyEnabled){
                    updateAdVisibility();
                    if(pagePosition > 0){
                        isPageChanging = true;
                        pagePosition = pagePosition - 1;
                        viewPager.setCurrentItem(leftHandMode ? pageList.size() - (pagePosition + 1) : pagePosition,true);
                    }else{
                        loadPrevPart();
                    }
                    return true;
                }
                return false;
            // Volume down turns forward one page, or loads the next part from the last page; with
            // volume paging off it also returns false.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(volumeKeyEnabled){
                    updateAdVisibility();
                    if(pagePosition < pageList.size() - 1){
                        isPageChanging = true;
                        pagePosition = pagePosition + 1;
                        viewPager.setCurrentItem(leftHandMode ? pageList.size() - (pagePosition + 1) : pagePosition,true);
                    }else{
                        loadNextPart();
                    }
                    return true;
                }
                return false;
            default:
                return true;
        }
    }

    /**
     * Restores the device's original screen-off timeout whenever the window loses focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            CommonUtils.setScreenOffTimeout(this, originalScreenSetting);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * In right-hand mode, a pull down on page 0 loads the previous part. In left-hand mode it
     * loads the next part when the last logical page, shown at pager index 0, is current.
     * onRefreshComplete runs in every case so the pull header resets.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ReadViewPager> refreshView) {
        if(pagePosition == pageList.size()-1&&"left".equals(getPreferenceString("lhhabit", ""))){
            loadNextPart();
        }

        if(pagePosition == 0&&!"left".equals(getPreferenceString("lhhabit", ""))){
            loadPrevPart();
        }

        pullRefreshPager.onRefreshComplete();
    }

    /**
     * Mirrors the pull down: in left-hand mode page 0 loads the previous part, and in right-hand
     * mode the last page loads the next one.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ReadViewPager> refreshView) {
        if(pagePosition == 0&&"left".equals(getPreferenceString("lhhabit", ""))){
            loadPrevPart();
        }

        if(pagePosition == pageList.size()-1&&!"left".equals(getPreferenceString("lhhabit", ""))){
            loadNextPart();
        }

        pullRefreshPager.onRefreshComplete();
    }

    /**
     * Runs its body only while loadingView3 is set and then clears that field, so a second call
     * does nothing. The WebView is pointed at about:blank before loading stops.
     */
    final void releaseLoadingView() {
        if (loadingView3 != null) {
            readInfoLayout.removeView(loadingView3);
            loadingView3.removeCallbacks(null);
            loadingView3 = null;
            wvLoading.loadUrl("about:blank");
            wvLoading.stopLoading();
            wvLoading = null;
            pb = null;
            loadingText3 = null;
        }
    }

    /**
     * Confirm handler of the prediction dialog. It queues for download every part that comes
     * before the current one in chapterList and has no BOOK_INFO row yet; these entries have
     * higher part numbers, and they are inserted from the highest index down, which is ascending
     * part order. With [12, 11, 10, 9], current 10 and nothing downloaded, rows for 11 and then 12
     * are added. The download thread starts whether or not rows were added.
     */
    class PartDownloadListener implements View.OnClickListener{
        final ComicPortraitViewActivity activity = ComicPortraitViewActivity.this;

        private PartDownloadListener() {
        }

        @Override
        public void onClick(View v) {
            prestReadDialog.dismiss();
            Cursor cursor = null;
            List<String> cid = new ArrayList<String>();
            try {
                String mSQL = "select * from BOOK_INFO where mid=?";
                cursor = dbHelper.rawQuery(mSQL, new String[]{bookId});
                while (cursor.moveToNext()) {
                    cid.add(cursor.getString(cursor.getColumnIndex("CID")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                if(cursor!=null){
                    cursor.close();
                }
            }
            // If partId appears more than once, the last match wins; with no match position stays
            // -1 and the inserts are skipped.
            int position = -1;
            for (int i=0;i<AppState.chapterList.size();i++) {
                if(partId.equals(AppState.chapterList.get(i).getPart_id())){
                    position = i;
                }
            }
            if(position>=0){
                List<PartInfoBean> totalPartsList = new ArrayList<PartInfoBean>();
                for (int i=0;i<position ; i++) {
                    if(!cid.contains(AppState.chapterList.get(i).getPart_id())){
                        totalPartsList.add(AppState.chapterList.get(i));
                    }
                }
                ArrayList<ContentValues> partsList = new ArrayList<ContentValues>();
                for(int j = totalPartsList.size()-1; j>=0;j--){
                    ContentValues mContentValues = new ContentValues();
                    mContentValues.put("partversion", partVersion);
                    mContentValues.put("sourceparturl", totalPartsList.get(j).getSourceparturl());
                    mContentValues.put("BIGMID", bigBookId);
                    mContentValues.put("BIGMNAME", bookName);
                    mContentValues.put("UPDATACNAME", updateCName);
                    mContentValues.put("MID", bookId);
                    mContentValues.put("CID", totalPartsList.get(j).getPart_id());
                    mContentValues.put("ICONURL", coverUrl);
                    mContentValues.put("MNAME", bookName);
                    mContentValues.put("CNAME", totalPartsList.get(j).getName());
                    mContentValues.put("PARTNUM", totalPartsList.get(j).getPart_num());
                    mContentValues.put("CUR_UPDATE_CID", AppState.chapterList.size());
                    mContentValues.put("STATES", 3);
                    mContentValues.put("CSIZE", totalPartsList.get(j).getPartsize());
                    mContentValues.put("CURCSIZE", 0);
                    mContentValues.put("CURCSIZETXT", 0);
                    mContentValues.put("PROCESSTYPE", processType);
                    partsList.add(mContentValues);
                }
                dbHelper.insertAll("BOOK_INFO", partsList);
            }
            new Thread(new DownloadStartRunnable2(this)).start();
        }
    }

    /**
     * Page adapter bound directly to pageList, which it holds by reference, so a reversal or
     * refill of that list is what it reads. getItemPosition returns POSITION_NONE, so any data
     * change rebuilds every page.
     */
    class ReadPagerAdapter extends PagerAdapter {

        final ComicPortraitViewActivity activity = ComicPortraitViewActivity.this;
        List<SourceReadBean> pages;

        private LayoutInflater inflater;

        public void setPages(List<SourceReadBean> pages) {
            this.pages = pages;
        }

        public ReadPagerAdapter(List<SourceReadBean> pages) {
            this.pages = pages;
            this.inflater = ComicPortraitViewActivity.this.getLayoutInflater();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return pages != null && pages.size() > 0 ? pages.size() : 0;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        /**
         * Inflates one page per position. Its label is the page number counted from 1, computed as
         * size - position in left-hand mode (pager index 0 of 10 shows "10") and as position + 1
         * otherwise. The retry button starts visible and goes to the load and retry listeners
         * together with the progress bar and failure text.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.read_viewpager_item, container, false);
            TouchImageView img = (TouchImageView) view.findViewById(R.id.image);
            final TextView desc = (TextView) view.findViewById(R.id.text);
            final TextView txt = (TextView) view.findViewById(R.id.fail_text);
            final Button btn = (Button) view.findViewById(R.id.refresh);
            btn.setVisibility(View.VISIBLE);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            if (fitXY) {
                img.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            if(leftHandMode){
                desc.setText("" + (pages.size() - position) );
            }else{
                desc.setText("" + (position + 1) );
            }

            loadPageImage(position,img,btn,txt,progressBar);

            img.setOnDoubleTapListener(new GestureTapListener(this));
            btn.setOnClickListener(new ImageRetryClickListener(this,position,img,btn,txt,progressBar));

            container.addView(view);
            return view;
        }

        /**
         * Pages that leave the offscreen window of three on each side are removed from the
         * container here.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Uses the pager position directly as the list index, since pageList is already in display
         * order.
         */
        public void loadPageImage(int position,ImageView iv, final Button btn, final TextView txt, final ProgressBar progressBar) {
            imageLoader.displayImage(pages.get(position).imgurl, iv, portraitPageOptions,
                    new PageLoadListener(this, progressBar, txt, btn),
                    new DownloadProgressListener(this));
        }
    }

    /**
     * Message 1 adds one to adBanner.showTime. At 30 it hides the banner, sets adLayout to null so
     * this block runs only once, saves the counters and stops the timer. Other message ids are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    class AdHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (adBanner != null) {
                        adBanner.showTime = adBanner.showTime + 1;
                        if (adBanner.showTime >= 30) {
                            if (adLayout != null ) {
                                adLayout.setVisibility(View.GONE);
                                adLayout = null;
                                saveAdState(adBanner);
                                if (adTimer!=null) {
                                    adTimer.cancel();
                                    adTimer = null;
                                }
                                if (adTimerTask!=null) {
                                    adTimerTask.cancel();
                                    adTimerTask = null;
                                }
                            }

                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * List adapter for the chapter popup grid. setParts swaps in the given list by reference, and
     * that list must not be null, since getCount reads its size.
     */
    class PartListAdapter extends BaseAdapter {

        final ComicPortraitViewActivity activity = ComicPortraitViewActivity.this;

        private static final String HISTORY_TABLE = "MY_HISTORY";

        private List<PartInfoBean> parts = new ArrayList<PartInfoBean>();

        private Context context;

        public PartListAdapter(Context context) {
            this.context = context;
        }

        public void setParts(List<PartInfoBean> parts) {
            this.parts = parts;
        }

        @Override
        public int getCount() {
            return parts.size();
        }

        @Override
        public Object getItem(int position) {
            return parts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses the row view and its holder when one is supplied. Each bind attaches a new
         * PartSelectClickListener for that row's part and sets the button's id to the position,
         * replacing the id from the layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PartInfoBean pb = parts.get(position);
            String partName = pb.getName();
            PartViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.poppartchoice, null);
                holder = new PartViewHolder();
                holder.button = (Button) convertView.findViewById(R.id.ivAppIcon);
                convertView.setTag(holder);
            } else {
                holder = (PartViewHolder) convertView.getTag();
            }
            holder.button.setOnClickListener(new PartSelectClickListener(this,pb,partName));
            holder.button.setText(partName);
            holder.button.setId(position);

            return convertView;
        }

        /**
         * Holds the row's button so reused rows skip findViewById.
         */
        class PartViewHolder {

            Button button;
        }
    }

}
