/*
 * Shows one comic chapter as a vertically scrolling list of page images in a full-screen landscape
 * reader, turned by taps, volume keys and a pop-up menu. Pages come either from downloaded files
 * listed in the PAGE_INFO table or from a network request answered in onResponse. Both paths fill
 * the shared pages list, and bindPageAdapter then rebuilds the list. The list has a header and a
 * footer, so pagePosition counts list rows: 0 is the header, 1 to n are the pages and n+1 is the
 * footer. loadNextPart and loadPrevPart switch chapters, record the new chapter in MY_HISTORY and
 * reload the pages.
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
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.android.comicsisland.widget.TapImageView;
import com.android.comicsisland.sensor.ShakeListener;
import com.android.comicsisland.sensor.ShakeDetector;
import com.android.comicsisland.tools.BrightnessHelper;
import com.android.comicsisland.tools.NetworkState;
import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.view.PrestReadDialog;
import com.android.comicsisland.widget.BlankView;
import com.android.comicsisland.widget.LandReadListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ComicLandscapeViewActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {

	/**
	 * Table name used by every MY_HISTORY read and update in this class; PartAdapter keeps its own
	 * copy of the same name.
	 */
	static String historyTable = "MY_HISTORY";

	/**
	 * Comma-separated IDs of the distinct chapters counted in readCount, for example "12,34,56";
	 * loaded from MY_COLLECTION.READPART and written back in onStop.
	 */
	private String readPartIds;

	private PrestReadDialog prestReadDialog;

	/**
	 * Number of distinct chapters reached through loadNextPart; the pre-read dialog appears when
	 * it reaches 5, and counting stops once it reaches 6.
	 */
	private int readCount = 0;

	public DatabaseOperator dbHelper;
	/** 最后点击的序号 */
	int pagePosition = 0;
	/** 作品名 */
	String bookName;
	/** 章节名 */
	String partNum;
	/** 封面地址 */
	String coverUrl;
	/**
	 * Copied into the UPDATACNAME column of the BOOK_INFO rows that the pre-read dialog queues.
	 */
	String updateCname;
	/**
	 * Copied into the BIGMID column of queued BOOK_INFO rows.
	 */
	String bigBookId;

	/** 作品版本 */
	String partVersion="";
	/**
	 * Sent as the parturl request parameter only when partVersion is "3"; also saved to MY_HISTORY
	 * with the reading position.
	 */
	String sourcePartUrl="";
	/**
	 * Replaced from the chapter info on each chapter switch and passed to loadBookPages as its
	 * last argument.
	 */
	public String mSourceUrl;
	protected Handler handler;

	/**
	 * Read again from the "shake" preference on each onResume; a ShakeDetector is created only
	 * while it is true.
	 */
	private boolean shakeEnabled = true;
	private ShakeDetector shakeDetector = null;

	private WebView loadingWebView;
	private TextView loadText;
	ProgressBar loadProgress;
	/**
	 * Loading overlay placed on top of readInfoLayout; releaseLoadingView removes it and clears it
	 * and its child view fields.
	 */
	View loadingView2;

	/** 休眠时间 */
	private int screenOffTimeBackup = 0;

	TextView systemInfoText;

	private RelativeLayout landscapeLayout, shareLayout, lightLayout, savePicLayout, leftLayout;
	private SeekBar pageSeekBar;
	private GridView partGrid;
	private RelativeLayout partBgLayout, upLayout, feedbackLayout = null;

	private LinearLayout downLayout;
	private ImageView backButton;
	private TextView bookNameText;
	/** 左侧分段目录弹出显示 */
	PopupWindow partPopup;
	/**
	 * Dismissed and cleared in onDestroy together with partPopup.
	 */
	PopupWindow secondaryPopup;

	TextView progressView;

	/** 页数 */
	TextView progressText;

	LinearLayout systemInfoLayout;

	/** 章节号 */
	String partNumber;
	/** 当前章节ID */
	String partId;
	/** 作品ID */
	String bookId;
	/**
	 * Copied into the PROCESSTYPE column of the BOOK_INFO rows that the pre-read dialog queues.
	 */
	String processType;

	/**
	 * Root container: the loading overlay and the menu view are added to it and removed from it,
	 * and this activity handles its touches.
	 */
	RelativeLayout readInfoLayout;

	/** 上下段头 */
	private View headerView, footerView;

	/** 漫画内容列表 */
	LandReadListView readList;

	private Intent intent;
	/**
	 * Chapter list rebuilt from BOOK_INFO when the chapter popup is opened without a network
	 * connection.
	 */
	private List<PartInfoBean> partList = new ArrayList<PartInfoBean>();
	/** 上次浏览记录（恢复用） */
	private String positionKey = "STATE_POSITION";

	/**
	 * Screen size captured once in onCreate; tap zones, scroll distances and popup size are all
	 * derived from these two values.
	 */
	private int screenWidth3 = 0;
	private int screenHeight3 = 0;

	private TapImageView tapImageView;
	/**
	 * Adapter for the chapter grid, created when showPartPopup first builds its popup.
	 */
	public PartAdapter partAdapter;

	private SensorManager sensorManager;
	private Sensor sensor;
	private ShakeListener shakeListener;
	/**
	 * Receives ad-timer messages and orientation messages; the same instance is handed to
	 * ShakeListener.
	 */
	ReadHandler readHandler;
	/**
	 * When it equals "detail", the extra bookinfo bundle is loaded; any non-empty value makes the
	 * back key open SourcePartActivity.
	 */
	String detail;
	Bundle bookInfo;
	BookShopBannerBean adBean;
	RelativeLayout adLayout;
	/**
	 * Shared with PageAdapter; each element's imgurl is what a row displays. It is cleared and
	 * refilled on every chapter load.
	 */
	List<SourceReadBean> pages = new ArrayList<SourceReadBean>();
	DisplayImageOptions imageOptions;
	/**
	 * Read from the "volume" preference in onCreate; when false, the volume keys fall through to
	 * the system.
	 */
	private boolean volumeKeyEnabled;

	WindowManager.LayoutParams windowParams;
	/**
	 * True when the "isCheck" preference selects system brightness instead of the saved manual
	 * level.
	 */
	boolean brightnessAuto = false;
	int brightness;
	CheckBox brightnessCheck = null;
	long lastTouchTime = 0L;
	long lastClickTime = 0L;

	private BroadcastReceiver batteryReceiver;

	/** 菜单显示状态 */
	View menuView = null;
	/**
	 * Toggled by changLandscapePopState and cleared by hideReadMenu, onScroll and chapter
	 * switches.
	 */
	boolean menuShow = false;
	String partName = "";
	public boolean dirty = false;
	public boolean paused = false;
	/** 自动滚动分页 */
	public boolean autoScrolling = false;
	/**
	 * Cleared at the end of bindPageAdapter.
	 */
	public boolean loading = false;

	/** 当前章节页数 */
	public int pageTotal = 0;
	int scrollPosition = 0;

	int pageOffset, offset;
	/** Battery level, written by BatteryChangeReceiver (pageOffset holds the scale). */
	int lastIndex;

	/**
	 * Set in onResume when the "isTip" preference is true. The preference is cleared at the same
	 * time, and onPause writes it back as true, so the flag survives pausing.
	 */
	private boolean tipShown = false;
	/**
	 * Set by showFirstReadTip so that the first menu inflation highlights the brightness item
	 * once.
	 */
	private boolean lightHighlighted = false;
	TextView lightText = null;
	private ImageView lightIcon = null;

	/**
	 * Scheduled by showAd; cancelled and set to null in onStop or when showTime reaches 30, and
	 * ReadHandler null-checks it.
	 */
	Timer adTimer = new Timer();
	TimerTask adTask = new BatteryRefreshTask(this);
	/**
	 * Attached to the page seek bar each time the menu is shown.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new ProgressSeekListener(this);

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.comic_view);

		// The handler is created first because ShakeListener is constructed with it.
		readHandler=new ReadHandler();
		sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shakeListener = new ShakeListener(readHandler);
		// Pages decode with one byte per pixel (ALPHA_8), are stretched exactly to the view size,
		// and are cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.transparent) // 设置图片下载期间显示的图片
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		        .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.bitmapConfig(Bitmap.Config.ALPHA_8)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		dbHelper = DatabaseOperator.getInstance(getApplicationContext());
		dbHelper.open();
		// Saves the current system screen-off timeout, then sets 300000 ms (five minutes) while
		// reading; onWindowFocusChanged restores the saved value when focus is lost.
		screenOffTimeBackup = CommonUtils.getScreenOffTimeout(this);
		CommonUtils.setScreenOffTimeout(this, 300000);
		volumeKeyEnabled = getPreferenceBoolean("volume", true);
		screenWidth3 = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight3 = getWindowManager().getDefaultDisplay().getHeight();

		applyBrightness();
		// initViews runs before readIntentExtras, so its first list selection and its "1/0"
		// progress text use pagePosition 0 and pageTotal 0.
		initViews();
		readIntentExtras();
		// A saved instance state replaces the intent's position with the first visible row stored
		// by onSaveInstanceState.
		if(bundle!=null){
			pagePosition = bundle.getInt(positionKey);
		}
		// Depends on the book, chapter and version fields that readIntentExtras has just set.
		loadBookPages(bookId,partId,partVersion,sourcePartUrl,mSourceUrl);
		//进行广告展示
		scheduleAdPopup(bookId, 30000L);
		// Restores readCount and readPartIds so that the chapter counting in loadNextPart
		// continues across sessions.
		loadReadProgress();
	}

	/**
	 * Opens the menu on the very first launch with the brightness item highlighted, then clears
	 * the "firstread" preference so later launches skip it.
	 */
	public void showFirstReadTip(){
		if(readInfoLayout!=null&&getPreferenceBoolean("firstread",true)){
			lightHighlighted=true;
			changLandscapePopState(readInfoLayout);
			putPreferenceBoolean("firstread", false);
		}
	}

	//进行广告弹出
	private void scheduleAdPopup(String bookid,long milis){
		// Does nothing without a book ID. Ad state lives as JSON in readadjson.txt under the saved
		// download path; a missing key raises JSONException and leaves the remaining fields at
		// their defaults.
		if(!TextUtils.isEmpty(bookid)) {
			adBean = new BookShopBannerBean();
			String readStr = CommonUtils.readFile(PrefsUtil.getString(this, "DownloadPath", "path", "") + "/" + "readadjson" + ".txt");
			if (!TextUtils.isEmpty(readStr)) {
				try {
					JSONObject jsonObjects = new JSONObject(readStr);
					adBean.isFistStart = TextUtils.isEmpty(jsonObjects.getString("isFistStart")) ? 0 : Integer.parseInt(jsonObjects.getString("isFistStart"));
					adBean.showTime = TextUtils.isEmpty(jsonObjects.getString("showTime")) ? 0 : Integer.parseInt(jsonObjects.getString("showTime"));
					adBean.isDelete = TextUtils.isEmpty(jsonObjects.getString("isDelete")) ? 0 : Integer.parseInt(jsonObjects.getString("isDelete"));
					adBean.deleteTime = jsonObjects.getString("deleteTime");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A deleteTime from a day other than today resets the dismissed flag and the show
			// counter, so a closed banner can return on a later day.
			if (!TextUtils.isEmpty(adBean.deleteTime) && !CommonUtils.isToday(adBean.deleteTime)){
				adBean.deleteTime = null;
				adBean.isDelete = 0;
				adBean.showTime = 0;
			}
			// A request is queued only when the banner was not dismissed, has shown fewer than 30
			// counts and the network is up; LoadAdRunnable runs after milis (30000 from onCreate)
			// and uses the params set here.
			if (adBean.isDelete != 1 && adBean.showTime < 30 && CommonUtils.isNetworkAvailable(this)) {
				params.clear();
				putParam("bookid", bookid);
				new Handler().postDelayed(new LoadAdRunnable(this), milis);
			}
		}
	}

	/**
	 * Serialises the current ad counters to readadjson.txt, which scheduleAdPopup reads back;
	 * called when the banner appears, on stop, and when showTime reaches 30.
	 */
	void saveAdState(BookShopBannerBean adbean){
		String path = PrefsUtil.getString(this, "DownloadPath", "path", "");
		String filename = "readadjson";
		JSONObject json = new JSONObject();
		try {
			json.put("isFistStart", adBean.isFistStart);
			json.put("showTime", adBean.showTime);
			json.put("isDelete", adBean.isDelete);
			json.put("deleteTime", adBean.deleteTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CommonUtils.saveToFile(path, filename, json.toString());
	}

	//展示广告
	private void showAd(final List<BookShopBannerBean> results){
		// Runs adTask every 60 seconds after a first 60-second delay. Only the first banner's
		// image and title are shown; parseAdResponse guarantees the list is non-empty.
		adTimer.schedule(adTask, 60000, 60000);
		adLayout=(RelativeLayout)findViewById(R.id.ad_layout);
		ImageView bookIcon=(ImageView)findViewById(R.id.icon);
		TextView content=(TextView)findViewById(R.id.content);
		Button cancle=(Button)findViewById(R.id.cancle);
		adLayout.setVisibility(View.VISIBLE);
		imageLoader.displayImage(results.get(0).imageurl, bookIcon,(DisplayImageOptions) null);
		content.setText(results.get(0).title);
		cancle.setOnClickListener(new ClearHistoryClickListener(this));
		adLayout.setOnClickListener(new AdClickListener(this, results));
		saveAdState(adBean);
	}

	/**
	 * Acts only on code "200" with info.adlistjson holding a JSON array of banners; an empty or
	 * missing list shows nothing, and any exception is only printed.
	 */
	private void parseAdResponse(String result) {
		try {
			String code = CommonUtils.getJsonValue(result, "code");
			if ("200".equals(code)) {
				String info = CommonUtils.getJsonValue(result, "info");
				String adImgJson = CommonUtils.getJsonValue(info, "adlistjson");
				if (!TextUtils.isEmpty(adImgJson)) {
					Type type = new TypeToken<List<BookShopBannerBean>>() {}.getType();
					Gson gson = new Gson();
					List<BookShopBannerBean> resultsTemp = gson.fromJson(adImgJson, type);
					if(resultsTemp == null || resultsTemp.isEmpty()){
						return;
					}
					showAd(resultsTemp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Auto mode applies the system brightness (0 to 255) as a fraction; manual mode uses the saved
	 * "lightprogress" string, or 30/255 when none is saved. A level of 0 becomes 10 in both modes,
	 * so the window value is never 0. For example, a saved "128" gives 128/255 ≈ 0.50.
	 */
	private void applyBrightness() {
		windowParams = getWindow().getAttributes();
		brightnessAuto = getPreferenceBoolean("isCheck", true);
		if(brightnessAuto){
			brightness = BrightnessHelper.getInstance(this).getBrightness();
			if(brightness == 0){
				windowParams.screenBrightness = 10f / 255.0f;
				getWindow().setAttributes(windowParams);
			}else{
				float lightsProgress = brightness / 255.0f;
				windowParams.screenBrightness = lightsProgress;
				getWindow().setAttributes(windowParams);
			}
		}else{
			String previousLight = getPreferenceString("lightprogress","");
			if (previousLight == ""||"".equals(previousLight)) {
				windowParams.screenBrightness = 30f / 255.0f;
				getWindow().setAttributes(windowParams);
			}else{
				int geted = Integer.parseInt(previousLight);
				if(geted == 0){
					geted = 10;
				}
				float lightsProgress = geted/255f;
				windowParams.screenBrightness = lightsProgress;
				getWindow().setAttributes(windowParams);
			}
		}
	}

	/**
	 * All reading context comes from the "readinfo" bundle; without it the fields keep their
	 * defaults, with partVersion and sourcePartUrl empty and the other strings null.
	 */
	private void readIntentExtras() {
		intent = getIntent();
		Bundle bookInfo = intent.getBundleExtra("readinfo");
		if (bookInfo != null) {
			bigBookId = bookInfo.getString("bigbookid");
			updateCname = bookInfo.getString("updatacname");
			mSourceUrl = bookInfo.getString("msourceparturl");
			partVersion = bookInfo.getString("partversion");
			sourcePartUrl = bookInfo.getString("sourceparturl");
			bookId = bookInfo.getString("bookid");
			partId = bookInfo.getString("partid");
			bookName = bookInfo.getString("bookname");
			partNum = bookInfo.getString("partnum");
			coverUrl = bookInfo.getString("coverurl");
			partNumber = bookInfo.getString("partnumber");
			processType = bookInfo.getString("processtype");
			// Adds 1 to turn the zero-based page index into a list row, because row 0 is the
			// header; pagerPosition 4 gives row 5, the fifth page.
			pagePosition=bookInfo.getInt("pagerPosition",0)+1;
			partName = partNum;
			detail = bookInfo.getString("detail");
			// Only the exact value "detail" loads the extra bookinfo bundle that the back key
			// later forwards.
			if(!TextUtils.isEmpty(detail)&&detail.equals("detail")){
				this.bookInfo = intent.getBundleExtra("bookinfo");
			}
		}
	}

	/**
	 * Turns a list row into a 1-based page number, mapping the header row 0 to page 1 and the
	 * footer row n+1 to page n. With 20 pages, rows 0, 7 and 21 give 1, 7 and 20.
	 */
	final int getCurrentPage() {
		int c = pagePosition == 0 ? 1 : pagePosition;
		return c == (pages.size() + 1) ? pages.size() : c;
	}

	/**
	 * Turns a list row into a zero-based index into pages: row 0 gives 0, row 7 gives 6, and
	 * footer row 21 with 20 pages gives 19. With no pages and row 0 it returns -1.
	 */
	final int getPrevPageIndex() {
		int c = (pagePosition - 1) == -1 ? 0 : (pagePosition - 1);
		int len = pages.size();
		return c == len ? len - 1 : c;
	}

	/** 加载loading视图 */
	public void initLoadingView(){
		// The overlay fills readInfoLayout; a WebView plays an animated GIF from the assets, and
		// the progress bar runs from 0 to 1000, starting at 10.
		loadingView2 = getLayoutInflater().inflate(R.layout.read_loading, null);
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		loadingView2.setLayoutParams(ll);
		loadingWebView = (WebView) loadingView2.findViewById(R.id.gif1);
		loadingWebView.setBackgroundColor(Color.TRANSPARENT);
		loadingWebView.loadDataWithBaseURL(null, "<center><img src='file:///android_asset/gif2.gif'></center>", "text/html", "utf-8", null);
		loadProgress = (ProgressBar) loadingView2.findViewById(R.id.progressb);
		loadProgress.setMax(1000);
		loadProgress.setProgress(10);
		loadText = (TextView) loadingView2.findViewById(R.id.text_action);
		try {
			SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.load_read));
			// Colours characters 16 to 18 of the load_read string and makes the text open the book
			// detail; a shorter string throws, and the catch leaves the text unset.
			builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.feedback_red)), 16, 19, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			loadText.setText(builder);
			loadText.setOnClickListener(new BookDetailClickListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 初始化view（横屏） */
	public void initViews() {
		// The loading overlay is built first and added last in this method, so it sits above the
		// other children of readInfoLayout.
		initLoadingView();
		readInfoLayout = (RelativeLayout)findViewById(R.id.readinfo);
		readInfoLayout.setOnTouchListener(this);
		progressView = (TextView) findViewById(R.id.progress);
		progressText = (TextView) findViewById(R.id.textprogress);
		progressText.setText(getCurrentPage() + "/" + pageTotal);
		systemInfoLayout = (LinearLayout) findViewById(R.id.systeminfo_layout);
		systemInfoLayout.setBackgroundColor(Color.argb(205, 0, 0, 0));
		systemInfoLayout.setVisibility(View.VISIBLE);
		systemInfoText = (TextView) findViewById(R.id.systeminfo5);
		// These views mark the chapter start and end; they join the list only in bindPageAdapter.
		footerView = new BlankView(this, getResources().getString(R.string.read_part_end));
		headerView = new BlankView(this, getResources().getString(R.string.read_part_start));
		readList = (LandReadListView) findViewById(R.id.landlist);
		readList.setVerticalScrollBarEnabled(false);
		readList.setDividerHeight(10);
		readList.setSelection(pagePosition);
		readList.setCacheColorHint(0);
		readList.setSelector(R.color.transparent);
		readList.setOnScrollListener(new ListScrollListener(this));
		// onTouch returns false, so the list still handles its own scrolling.
		readList.setOnTouchListener(this);
		showFirstReadTip();
		readInfoLayout.addView(loadingView2);
	}

	/**
	 * The chapter list is in descending part-number order, as findPartIndex assumes. Index 0 is
	 * therefore the newest chapter, and the next chapter sits at the lower index. Without a list,
	 * a network toast is shown instead.
	 */
	final void loadNextPart() {
		if(AppState.partInfoList!=null&&AppState.partInfoList.size()>0){
			//check if has more parts next
			if(!TextUtils.isEmpty(partNumber)){
				if(partNumber.equals(AppState.partInfoList.get(0).getPartnumber())){
					Toast.makeText(this, R.string.read_part_null, Toast.LENGTH_SHORT).show();
				}else{
					int pas=findPartIndex(partNumber,1);
					if(pas!=-1){
						PartInfoBean pib = AppState.partInfoList.get(pas);
						// The new chapter is written to MY_HISTORY before the pages reload;
						// Integer.parseInt expects numeric part IDs and numbers.
						ContentValues initialValues = new ContentValues();
						initialValues.put("cid", Integer.parseInt(pib.getPart_id()));
						initialValues.put("cname", pib.getName());
						initialValues.put("readtime", CommonUtils.formatDate(new Date()));
						initialValues.put("cnum", Integer.parseInt(pib.getPartnumber()));
						initialValues.put("partversion",partVersion);
						initialValues.put("sourceparturl",pib.getSourceparturl());
						dbHelper.update(historyTable, initialValues, "mid=?", new String[]{bookId});
						partNumber = pib.getPartnumber();
						partName = pib.getName();
						partNum = pib.getName();
						mSourceUrl = pib.getMsourceparturl();
						sourcePartUrl = pib.getSourceparturl();
						// Closes the menu and restores the status bar before reloading, so the new
						// chapter opens without an overlay.
						menuShow = false;
						readInfoLayout.removeView(menuView);
						systemInfoLayout.setVisibility(View.VISIBLE);
						refreshAdVisibility();
						// Row 0 makes bindPageAdapter select row 1, the first page of the new
						// chapter.
						pagePosition = 0;
						AppState.menuHidden = true;
						loadBookPages(bookId,pib.getPart_id(),partVersion,sourcePartUrl,pib.getMsourceparturl());
						// Appends each new chapter ID once. Wrapping the list in commas stops "3"
						// from matching inside "13" or "34": ",12,34," does not contain ",3,". The
						// fifth distinct chapter opens the dialog, and a false "readpreset"
						// preference turns counting off.
						if(readCount<6){
							if(getPreferenceBoolean("readpreset", true)){
								if(!TextUtils.isEmpty(readPartIds)){
									if((","+readPartIds+",").indexOf(","+pib.getPart_id()+",")==-1){
										readCount++;
										readPartIds=readPartIds+","+pib.getPart_id();
									}
								}else{
									readCount++;
									readPartIds=pib.getPart_id();
								}
								if(readCount==5){
									showPrestReadDialog();
								}
							}
						}
					}
				}
			}
		}else{
			Toast.makeText(this, R.string.read_part_net, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Takes READCOUNT and READPART from the first MY_COLLECTION row for the book; without a row
	 * both keep their defaults. Exceptions are only printed, and the cursor is always closed.
	 */
	private void loadReadProgress() {
		Cursor rs = null;
		try {
			rs = this.dbHelper.rawQuery("select * from MY_COLLECTION where MID = ?", new String[]{bookId});
			if (rs.getCount() > 0) {
				rs.moveToFirst();
				readCount = rs.getInt(rs.getColumnIndex("READCOUNT"));
				readPartIds = rs.getString(rs.getColumnIndex("READPART"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		}
	}

	/**
	 * From the header row it loads the previous chapter directly; from row 1 it moves onto the
	 * header and then loads it; from any other row it steps one row up.
	 */
	private void pageUp() {
		if (pagePosition == 0) {
			loadPrevPart();
		} else if (pagePosition == 1) {
			autoScrolling = true;
			pagePosition--;
			readList.setSelection(pagePosition);
			loadPrevPart();
		} else {
			autoScrolling = true;
			pagePosition--;
			readList.setSelection(pagePosition);
		}
	}

	/**
	 * From the last page row n it moves onto the footer and loads the next chapter; past row n it
	 * only loads the next chapter; otherwise it steps one row down.
	 */
	private void pageDown() {
		if (pagePosition == pages.size()) {
			autoScrolling = true;
			pagePosition++;
			readList.setSelection(pagePosition);
			loadNextPart();
		} else if (pagePosition > pages.size()) {
			loadNextPart();
		} else {
			autoScrolling = true;
			pagePosition++;
			readList.setSelection(pagePosition);
		}
	}

	/**
	 * The last list element is the oldest chapter, so matching it shows the "no previous chapter"
	 * toast; the previous chapter sits at the higher index.
	 */
	final void loadPrevPart() {
		if(AppState.partInfoList!=null&&AppState.partInfoList.size()>0){
			if(!TextUtils.isEmpty(partNumber)){
				if(partNumber.equals(AppState.partInfoList.get(AppState.partInfoList.size()-1).getPartnumber())){
					Toast.makeText(this, R.string.read_part_null_last, Toast.LENGTH_SHORT).show();
				}else{
					int pas=findPartIndex(partNumber,0);
					if(pas!=-1){
						PartInfoBean pib = AppState.partInfoList.get(pas);
						ContentValues initialValues = new ContentValues();
						initialValues.put("cid", Integer.parseInt(pib.getPart_id()));
						initialValues.put("cname", pib.getName());
						initialValues.put("readtime", CommonUtils.formatDate(new Date()));
						initialValues.put("cnum", Integer.parseInt(pib.getPartnumber()));
						initialValues.put("partversion",partVersion);
						initialValues.put("sourceparturl",pib.getSourceparturl());
						dbHelper.update(historyTable, initialValues, "mid=?", new String[]{bookId});
						partNumber = pib.getPartnumber();
						partName = pib.getName();
						partNum = pib.getName();
						mSourceUrl = pib.getMsourceparturl();
						sourcePartUrl = pib.getSourceparturl();
						menuShow = false;
						readInfoLayout.removeView(menuView);
						systemInfoLayout.setVisibility(View.VISIBLE);
						refreshAdVisibility();
						// -1 tells bindPageAdapter to open the previous chapter at its last page,
						// so reading backwards continues smoothly.
						pagePosition = -1;
						AppState.menuHidden = true;
						loadBookPages(bookId,pib.getPart_id(),partVersion,sourcePartUrl,pib.getMsourceparturl());
					}
				}
			}
		}else{
			Toast.makeText(this, R.string.read_part_null_last, Toast.LENGTH_SHORT).show();
		}
	}

	/** 在章节列表中二分查找章节号，model为0时返回后一项，否则返回前一项 */
	private int findPartIndex(String partNumber,int model) {
		// Binary search over the descending list; parseInt normalises the number, so "007" matches
		// "7". With numbers [10,9,8], searching 9 finds index 1 and returns 2 (part 8) for model 0
		// or 0 (part 10) otherwise, and -1 when nothing matches. Callers check the list ends
		// before calling.
		String pn=String.valueOf(Integer.parseInt(partNumber));
		int begin = 0;
		int end = AppState.partInfoList.size()-1;
		while(begin <= end){
			int middle = (begin + end)/2;
			String placeValue = AppState.partInfoList.get(middle).getPartnumber();
			if(pn.equals(placeValue)){
				if(model==0){
					return middle+1;
				}else{
					return middle-1;
				}
			} else if(Integer.parseInt(pn)>Integer.parseInt(placeValue)){
				end = middle -1;
			}else{
				begin = middle +1;
			}
		}
		return -1;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the first visible row; onCreate reads it back into pagePosition.
		outState.putInt(positionKey, readList.getFirstVisiblePosition());
	}

	@Override
	public void onResume() {
		// Registers the accelerometer listener at UI rate; onPause unregisters it, and onResume
		// registers it again.
		sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_UI);
		shakeEnabled = getPreferenceBoolean("shake", true);
		if (shakeEnabled) {
			shakeDetector = new ShakeDetector(this);
			shakeDetector.setListener(new ShakeShareListener(this));
		}
		// A new battery receiver is registered on every resume and unregistered in onPause.
		batteryReceiver=new BatteryChangeReceiver(this);
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if(PrefsUtil.getBoolean(this, "isTip", "tip", false)){
			tipShown = true;
			PrefsUtil.putBoolean(this, "isTip", "tip", false);
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void loadBookPages(String bookId,String partId,String partVersion,String sourcePartUrl,String msourceUrl){
		// When getDownloadedPath returns a directory, the pages are the PAGE_INFO rows for the
		// chapter in PID order, pointing at files in that directory. Otherwise the pages are
		// requested over the network, or a toast is shown when offline.
		String dirPath = getDownloadedPath(bookId, partId);
		if(dirPath!=null){
			pages.clear();
			File dirFile = new File(dirPath);
			// A missing or empty directory shows a toast and starts a network request, but the
			// code still continues below. The list is bound from the database rows first and
			// replaced if the response arrives.
			if(!dirFile.exists()||(dirFile.exists()&&dirFile.listFiles().length==0)){
				CommonUtils.showToast(this,R.string.fileNotExist,Toast.LENGTH_SHORT);
				if(CommonUtils.isNetworkAvailable(this)){
					params.clear();
					// Sets bookId and partId before the request, so the history writes in onStop
					// target the requested chapter.
					this.bookId=bookId;
					this.partId=partId;
					putParam("bookid", bookId);
					putParam("partid", partId);
					// partVersion "3" sends sourcePartUrl as parturl; any other or empty version
					// sends "1", and a non-numeric version throws NumberFormatException.
					if(!TextUtils.isEmpty(partVersion)){
						if(Integer.parseInt(partVersion)==3){
							putParam("parturl", sourcePartUrl);
							putParam("partVersion","3");
						}else{
							putParam("partVersion","1");
						}
					}else{
						putParam("partVersion","1");
					}
					getRequest("http://api.reader.example/comic/comicsread_v3",false,-1);
				}
			}
			Cursor cursor = dbHelper.rawQuery("select PAGEURL from PAGE_INFO"+" where MID = ? and CID = ? order by PID", new String[]{bookId, partId});
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				String pageurl = cursor.getString(cursor.getColumnIndex("PAGEURL"));
				String pageLoc = pageurl.substring(pageurl.lastIndexOf("/")+ 1);
				SourceReadBean pp = new SourceReadBean();
				pp.imgurl = "file://" + dirPath +"/"+ pageLoc;
				pages.add(pp);
				cursor.moveToNext();
			}
			cursor.close();
			this.partId=partId;
			pageTotal = pages.size();
			// AppState.pageCount mirrors pageTotal; the tap, key and seek-bar logic compare
			// against it.
			AppState.pageCount = pageTotal;
			int currentPage = getCurrentPage();
			progressText.setText(currentPage + "/" + pageTotal);
			bindPageAdapter();
			// Returning here skips the network branch below.
			return;
		}
		if (CommonUtils.isNetworkAvailable(this)) {
			params.clear();
			this.bookId=bookId;
			this.partId=partId;
			putParam("bookid", bookId);
			putParam("partid", partId);
			if(!TextUtils.isEmpty(partVersion)){
				if(Integer.parseInt(partVersion)==3){
					putParam("parturl", sourcePartUrl);
					putParam("partVersion","3");
				}else{
					putParam("partVersion","1");
				}
			}else{
				putParam("partVersion","1");
			}
			getRequest("http://api.reader.example/comic/comicsread_v3",false,-1);
		}else{
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResponse(String result, int requestCode) {
		// Request code 13 is the ad request; every other code is handled as a page-list reply. A
		// null result shows a fixed server-error toast, and any code other than "200" shows the
		// server's code_msg.
		super.onResponse(result, requestCode);
		// Resets the shared loading state before any response is handled.
		AppState.loadingState = 0;
		// 13：广告数据
		if (requestCode == 13) {
			parseAdResponse(result);
		} else if (result == null) {
			showToast("\u4eb2\uff01\u670d\u52a1\u5668\u51fa\u95ee\u9898\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT);
		} else {
			try {
				if ("200".equals(CommonUtils.getJsonValue(result, "code"))) {
					String info = CommonUtils.getJsonValue(result, "info");
					if (TextUtils.isEmpty(info)) {
						showText(getString(R.string.connect_error));
					} else {
						Type type = new TypeToken<List<SourceReadBean>>() {}.getType();
						List<SourceReadBean> resultsTemp = new Gson().fromJson(info, type);
						if (resultsTemp != null && !resultsTemp.isEmpty()) {
							pages.clear();
							pages.addAll(resultsTemp);
							if (pages != null && !pages.isEmpty()) {
								pageTotal = pages.size();
							}
							pageTotal = pages.size();
							AppState.pageCount = pages.size();
							if (pages.size() > 0) {
								// The first page's URL is published to AppState before the list is
								// rebound.
								AppState.firstPageUrl = pages.get(0).imgurl;
								int currentPage = getCurrentPage();
								progressText.setText(currentPage + "/" + pages.size());
								bindPageAdapter();
							} else {
								Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
							}
						} else {
							showText(getString(R.string.connect_error));
						}
					}
				} else {
					showToast(CommonUtils.getJsonValue(result, "code_msg"), Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				showToast("\u4eb2\uff01\u670d\u52a1\u5668\u51fa\u95ee\u9898\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Header and footer are added only while the list has no adapter yet, so repeated binds do not
	 * stack them; older ListView versions also need them before setAdapter. Each bind installs a
	 * new PageAdapter.
	 */
	public void bindPageAdapter() {
		if(!readList.isShown() || readList.getVisibility() != View.VISIBLE){
			readList.setVisibility(View.VISIBLE);
			if(readList.getAdapter() == null){
				readList.addFooterView(footerView);
				readList.addHeaderView(headerView);
			}
		}
		readList.setAdapter(new PageAdapter());
		// Row 0 selects row 1, the first page. -1, set by loadPrevPart, selects row n, the last
		// page, and updates the progress text. Any other row is selected as it is.
		if (pagePosition != -1){
			if(pagePosition == 0){
				readList.setSelection(1);
			}else{
				readList.setSelection(pagePosition);
			}
		}else{
			pagePosition = pages.size();
			int currentPage=pagePosition;
			progressText.setText(currentPage+"/"+pageTotal);
			readList.setSelection(pagePosition);
		}
		loading = false;
	}

	/**
	 * Toggles the menu: showing it hides the status bar, and hiding it removes the menu view. Both
	 * branches then recompute banner visibility.
	 */
	public void changLandscapePopState(View viewRoot){
		menuShow = !menuShow;
		if(menuShow){
			showReadMenu(readInfoLayout);
			systemInfoLayout.setVisibility(View.INVISIBLE);
		}else{
			AppState.menuHidden = true;
			systemInfoLayout.setVisibility(View.VISIBLE);
			if(menuView!=null){
				menuView.setVisibility(View.GONE);
				readInfoLayout.removeView(menuView);
			}
		}
		refreshAdVisibility();
	}

	/**
	 * 调整底部广告的显示和隐藏
	 */
	public void refreshAdVisibility(){
		// The banner shows only when the menu has been built and is not visible; before the menu
		// first opens, menuView is null and the banner is hidden.
		if(adLayout!=null){
			if (menuView != null && menuView.getVisibility()!=View.VISIBLE) {
				adLayout.setVisibility(View.VISIBLE);
			}else{
				adLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The dialog is built on first use and reused afterwards.
	 */
	final void showPrestReadDialog(){
		if(prestReadDialog==null){
			prestReadDialog = new PrestReadDialog(this, getString(R.string.prest_read), getString(R.string.prest_read_message), new PrestReadClickListener());
		}
		prestReadDialog.show();
	}

	/**
	 * Handles confirmation of the pre-read dialog by queueing chapters for download.
	 */
	class PrestReadClickListener implements View.OnClickListener {
	    final ComicLandscapeViewActivity activity = ComicLandscapeViewActivity.this;

		private PrestReadClickListener() {
		}

		@Override
		public void onClick(View viewRoot) {
			// The dialog closes first, then the queue is built from the database and the shared
			// chapter list.
			prestReadDialog.dismiss();
			//获得已下载总列表
			Cursor rs = null;
			// Chapter IDs already in BOOK_INFO for this book, so that existing chapters are not
			// queued twice.
			List<String> oldIds=new ArrayList<String>();
			try {
				rs = dbHelper.rawQuery("select * from BOOK_INFO where mid=?", new String[]{ComicLandscapeViewActivity.this.bookId});
				while(rs.moveToNext()){
					oldIds.add(rs.getString(rs.getColumnIndex("CID")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			}
			// Keeps the last index whose part ID equals the current chapter. With -1 nothing is
			// inserted, but the download thread below still starts.
			int startIndex=-1;
			for(int i=0;i<AppState.partInfoList.size();i++){
				if(partId.equals(AppState.partInfoList.get(i).getPart_id())){
					startIndex=i;
				}
			}
			if(startIndex>=0){
				List<PartInfoBean> addLsit=new ArrayList<PartInfoBean>();
				//选出当前章节之前尚未加入下载列表的章节
				for(int i=0;i<startIndex;i++){
					if(!oldIds.contains(AppState.partInfoList.get(i).getPart_id())){
						addLsit.add(AppState.partInfoList.get(i));
					}
				}
				//添加
				List<ContentValues> infos = new ArrayList<ContentValues>();
				// Reverse iteration inserts the selected chapters from oldest to newest;
				// CUR_UPDATE_CID receives the size of the chapter list.
				for(int k=addLsit.size()-1;k>=0;k--){
					ContentValues initval = new ContentValues();
					initval.put("partversion",partVersion);
					initval.put("sourceparturl",addLsit.get(k).getSourceparturl());
					initval.put("BIGMID", bigBookId);
					initval.put("BIGMNAME", bookName);
					initval.put("UPDATACNAME", updateCname);
					initval.put("MID", bookId);
					initval.put("CID", addLsit.get(k).getPart_id());
					initval.put("ICONURL", coverUrl);
					initval.put("MNAME", bookName);
					initval.put("CNAME", addLsit.get(k).getName());
					initval.put("PARTNUM", addLsit.get(k).getPart_num());
					initval.put("CUR_UPDATE_CID",AppState.partInfoList.size());
					initval.put("STATES", 3);
					initval.put("CSIZE", addLsit.get(k).getPartsize());
					initval.put("CURCSIZE", 0);
					initval.put("CURCSIZETXT", 0);
					initval.put("PROCESSTYPE", processType);
					infos.add(initval);
				}
				dbHelper.insertAll("BOOK_INFO", infos);
			}
			// The download thread starts whether or not any rows were inserted.
			Thread MyDownloadThread = new Thread(new DownloadRunnable(this));
			MyDownloadThread.start();
		}
	}

	/**
	 * menuView is inflated once and reused. Removing it before adding avoids the
	 * IllegalStateException for a view that already has a parent. Listeners are wired only on the
	 * first inflation.
	 */
	private void showReadMenu(View viewRoot) {
		readInfoLayout.removeView(menuView);
		if (menuView == null) {
			//菜单布局
			readInfoLayout.removeView(menuView);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			menuView = inflater.inflate(R.layout.readmenu_landbottom, null);

			RelativeLayout predictedRead = (RelativeLayout) menuView.findViewById(R.id.predictedreadlayout);
			predictedRead.setOnClickListener(new PreReadClickListener(this));
			upLayout = (RelativeLayout) menuView.findViewById(R.id.uplayout);
			upLayout.setBackgroundColor(Color.argb(205, 0, 0, 0));
			downLayout = (LinearLayout) menuView.findViewById(R.id.downlayout);
			downLayout.setBackgroundColor(Color.argb(205, 0, 0, 0));
			feedbackLayout=(RelativeLayout)menuView.findViewById(R.id.feedbacklayout);
			feedbackLayout.setOnClickListener(new FeedbackClickListener(this));

			pageSeekBar = (SeekBar) menuView.findViewById(R.id.seekBar);
			landscapeLayout = (RelativeLayout)menuView.findViewById(R.id.landscapelayout);
			landscapeLayout.setOnClickListener(new PortraitClickListener(this));
			shareLayout = (RelativeLayout)menuView.findViewById(R.id.sharelayout);
			shareLayout.setOnClickListener(new ShareClickListener(this));
			lightLayout = (RelativeLayout) menuView.findViewById(R.id.lightlayout);
			// The brightness label and icon are looked up only when a first-read highlight is
			// pending at the first inflation; otherwise they stay null and the colour block below
			// is skipped.
			if(lightHighlighted){
				lightText = (TextView) menuView.findViewById(R.id.light);
				lightIcon = (ImageView) menuView.findViewById(R.id.icon3);
			}
			lightLayout.setOnClickListener(new BrightnessClickListener(this));
			savePicLayout = (RelativeLayout) menuView.findViewById(R.id.savepiclayout);
			savePicLayout.setOnClickListener(new SaveImageClickListener(this));

			leftLayout = (RelativeLayout) menuView.findViewById(R.id.leftlayout);
			leftLayout.setOnClickListener(new ShowLeftViewClickListener(this));

			backButton = (ImageView) menuView.findViewById(R.id.back);
			backButton.setOnClickListener(new BackClickListener(this));
			bookNameText = (TextView) menuView.findViewById(R.id.bookname);
			bookNameText.setOnClickListener(new ChapterManageClickListener(this));
			bookNameText.setText(bookName + "  " + partName);
		}
		if(lightText != null){
			// The highlight shows once and then resets, so the next time the menu opens the item
			// is plain white.
			if(lightHighlighted){
				lightText.setTextColor(Color.parseColor("#06B4CD"));
				lightIcon.setBackgroundResource(R.drawable.btn_read_light_pressed);
				lightHighlighted = false;
			}else{
				lightText.setTextColor(Color.parseColor("#ffffff"));
				lightIcon.setBackgroundResource(R.drawable.read_light_icon);
			}
		}
		bookNameText.setText(bookName + "  " + partName);
		// The seek bar spans 0 to the page count, with the thumb on the current page.
		pageSeekBar.setMax(Integer.valueOf(AppState.pageCount));
		pageSeekBar.setProgress(getCurrentPage());
		pageSeekBar.setOnSeekBarChangeListener(seekBarListener);
		// Marks the menu as open; every hiding path sets this back to true.
		AppState.menuHidden = false;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		menuView.setLayoutParams(params);
		menuView.setVisibility(View.VISIBLE);
		readInfoLayout.addView(menuView, params);
	}

	/**
	 * Subtracts 1 to turn the row into a page index, so it needs a page row from 1 to n; on the
	 * header row the index is -1 and get throws. The image goes to CurrentImageListener.
	 */
	public void loadCurrentImage() {
		String urlcurrentImage = pages.get(pagePosition - 1).imgurl;
		String requester = pages.get(pagePosition - 1).referer;
		imageLoader.loadImage(urlcurrentImage, imageOptions, new CurrentImageListener(this));
	}

	@Override
	public void onPause() {
		// Undoes the shake and battery registrations made in onResume.
		super.onPause();
		sensorManager.unregisterListener(shakeListener);
		if (shakeDetector != null){
			shakeDetector.unregister();
		}
		MobclickAgent.onPause(this);
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that exception is swallowed here.
		try{
			unregisterReceiver(batteryReceiver);
		}catch(Exception ex){
		}
		if(tipShown){
			PrefsUtil.putBoolean(this, "isTip", "tip", true);
		}
	}

	/*
	 * 释放loadingview
	 */
	final void releaseLoadingView(){
		// The null check on loadingView2 makes later calls do nothing. Loading about:blank drops
		// the GIF page before the WebView reference is cleared.
		if(loadingView2!=null){
			readInfoLayout.removeView(loadingView2);
			loadingView2.removeCallbacks(null);
			loadingView2 = null;
			loadingWebView.loadUrl("about:blank");
			loadingWebView.stopLoading();
			loadingWebView = null;
			loadProgress = null;
			loadText = null;
		}
	}

	@Override
	public void onDestroy() {
		// Detaches the page adapter and dismisses both popups so that no window outlives the
		// activity.
		super.onDestroy();
		releaseLoadingView();
		readList.setAdapter(null);
		readList.removeAllViewsInLayout();
		if (partPopup != null) {
			partPopup.dismiss();
			partPopup = null;
		}
		if (secondaryPopup != null) {
			secondaryPopup.dismiss();
			secondaryPopup = null;
		}
	}

	@Override
	protected void onStop() {
		// Saves the ad counters and stops the ad timer and task; the fields are set to null so
		// ReadHandler's null checks skip them.
		if(adBean!=null){
			saveAdState(adBean);
		}
		if(adTimer!=null){
			adTimer.cancel();
			adTimer=null;
		}
		if(adTask!=null){
			adTask.cancel();
			adTask=null;
		}
		if(batteryReceiver.isOrderedBroadcast()){
			unregisterReceiver(batteryReceiver);
		}
		super.onStop();
		// Saves the zero-based page index and its image URL to the MY_HISTORY row for this book
		// and chapter, as the back key also does.
		int position = getPrevPageIndex();
		if(position == -2){
			position = 0;
		}
		String pageLink="";
		if(pages!=null&&pages.size()>0){
			pageLink = pages.get(position).imgurl;
		}
		ContentValues values = new ContentValues();
		values.put("clickpid", position);
		values.put("pageurl", pageLink);
		values.put("partversion",partVersion);
		values.put("sourceparturl",sourcePartUrl);
		dbHelper.update(historyTable, values, "mid=? and cid=?", new String[]{bookId,partId});
		// Writes the chapter counters only when at least one chapter has been counted.
		if(!TextUtils.isEmpty(readPartIds)){
			ContentValues values2 = new ContentValues();
			values2.put("READPART", readPartIds);
			values2.put("READCOUNT", readCount);
			dbHelper.update("MY_COLLECTION", values2, "mid=?", new String[]{bookId});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}

	/**
	 * Returns the external storage path with a trailing slash.
	 */
	public String getSdcardPath(){
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	/**
	 * Reads 4096-byte chunks until read returns -1, closes both streams and returns every byte; if
	 * a read throws, the exception propagates before the streams are closed.
	 */
	public static byte[] readStreamBytes(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read = 0;
		while (true) {
			read = in.read(buffer);
			if (read == -1)
				break;
			out.write(buffer, 0, read);
		}
		out.close();
		in.close();
		return out.toByteArray();
	}

	/**
	 * 左侧分段显示程序
	 */
	public void showPartPopup(View parent, PopupWindow popup, int x, int y, int width, int height) {
		// Builds the popup only when given null; the width and height arguments are replaced by
		// 53.1% and 60% of the screen, so 1280x720 gives 679x432. It anchors below bookNameText,
		// so the menu must already have been built.
		if (popup == null) {
			String sql =  "select mid,cid,cname from MY_HISTORY where mid=?";
			Cursor rs = dbHelper.rawQuery(sql, new String[]{bookId});
			partAdapter = new PartAdapter(this);

			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View contentView = layoutInflater.inflate(R.layout.popuppart, null);
			partBgLayout = (RelativeLayout)contentView.findViewById(R.id.partbg);
			height = (int)(screenHeight3*0.6);
			width = (int)(screenWidth3*0.531);
			ViewGroup.LayoutParams lp = partBgLayout.getLayoutParams();
			lp.width = width;
			lp.height = height;
			contentView.setLayoutParams(lp);
			partGrid = (GridView)contentView.findViewById(R.id.partchoice);
			partBgLayout.setBackgroundColor(Color.argb(205, 0, 0, 0));
			//无网络时从本地读取章节列表
			if(!CommonUtils.isNetworkAvailable(this)){
				// Offline, the grid lists the downloaded chapters from BOOK_INFO; online, it uses
				// the shared AppState.partInfoList.
				partList.clear();
				String partSql="select * from BOOK_INFO where mid=?";
				Cursor partRs=dbHelper.rawQuery(partSql, new String[]{bookId});
				while(partRs.moveToNext()){
					PartInfoBean pib=new PartInfoBean();
					pib.setPart_id(partRs.getString(partRs.getColumnIndex("CID")));
					pib.setPartnumber(partRs.getString(partRs.getColumnIndex("PARTNUM")));
					pib.setName(partRs.getString(partRs.getColumnIndex("CNAME")));
					pib.setPartsize(partRs.getString(partRs.getColumnIndex("CSIZE")));
					partList.add(pib);
				}
				partRs.close();
				partAdapter.setParts(partList);
			}else{
				partAdapter.setParts(AppState.partInfoList);
			}
			rs.close();

			contentView.setFocusable(true);
			contentView.setFocusableInTouchMode(true);

			popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			registerPopupWindow(popup);
		}
		// partGrid refers to the grid of the most recently built popup.
		partGrid.setAdapter(partAdapter);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.shdow));
		popup.setFocusable(true);
		popup.setOutsideTouchable(false);
		popup.isOutsideTouchable();
		popup.setOnDismissListener(new PopupDismissListener(this));
		popup.update();
		popup.showAsDropDown(bookNameText, 5, 2);
		// Stored so that onDestroy can dismiss it.
		this.partPopup = popup;
	}

	/**
	 * Grid of chapter buttons; each button opens its chapter through PartClickListener.
	 */
	class PartAdapter extends BaseAdapter {

	    final ComicLandscapeViewActivity activity = ComicLandscapeViewActivity.this;
		private List<PartInfoBean> parts = new ArrayList<PartInfoBean>();
		private final String historyTableName;
		private Context context;

		public PartAdapter(Context context) {
			historyTableName = "MY_HISTORY";
			this.context = context;
		}

		/**
		 * Keeps the given list itself, not a copy, so later changes to it show on the next layout.
		 */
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
			// Every item ID is 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows show different chapters, so the listener, text and view ID are set
			// again on every call; the button's ID becomes the position.
			PartInfoBean part = parts.get(position);
			String partName = part.getName();
			PartViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.poppartchoice, null);
				holder = new PartViewHolder();
				holder.partButton = (Button) convertView.findViewById(R.id.ivAppIcon);
				convertView.setTag(holder);
			}else{
				holder = (PartViewHolder) convertView.getTag();
			}
			holder.partButton.setOnClickListener(new PartClickListener(this,part,partName));
			holder.partButton.setText(partName);
			holder.partButton.setId(position);
			return convertView;
		}

		class PartViewHolder {
			Button partButton;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true lets the gesture detector keep receiving the later events of the gesture.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent startMotion, MotionEvent currentMotion, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent startMotion, MotionEvent currentMotion,
			float dx, float dy) {
		// Any scroll closes an open menu, restores the status bar and shows the raw row number
		// against AppState.pageCount.
		if(menuShow){
			menuShow = !menuShow;
			AppState.menuHidden = true;
			readInfoLayout.removeView(menuView);
			systemInfoLayout.setVisibility(View.VISIBLE);
			progressText.setText(pagePosition+"/"+AppState.pageCount);
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false leaves each touch to the touched view.
		return false;
	}

	/**
	 * position is a zero-based index into pages; the listener gets the failure text, refresh
	 * button and page-number view for that row.
	 */
	public void loadPageImage(int position, ImageView image, TextView pageNo, TextView failText,Button refreshbutton) {
		imageLoader.displayImage(pages.get(position).imgurl, image, imageOptions, new ImageLoadListener(this,failText,refreshbutton,pageNo,position), new ImageProgressListener(this));
	}

	/** 页适配类 */
	class PageAdapter extends BaseAdapter {
	    /**
	     * Row count equals the page count; the list adds the header and footer rows itself.
	     */
	    final ComicLandscapeViewActivity activity = ComicLandscapeViewActivity.this;
		@Override
		public int getCount() {
			// Returns the page count, so an empty pages list gives a list holding only the header
			// and footer.
			return pages.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a view holder; each bind wraps the image in a new TapImageView for single
			// taps, and the refresh button reloads this position.
			final PageViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_list_image, parent, false);
				holder = new PageViewHolder();
				holder.pageNo = (TextView) convertView.findViewById(R.id.pageNo);
				holder.failText = (TextView) convertView.findViewById(R.id.failLoad);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.refreshButton = (Button) convertView.findViewById(R.id.refresh);
				convertView.setTag(holder);
			} else {
				holder = (PageViewHolder) convertView.getTag();
			}
			holder.pageNo.setText(String.valueOf(position + 1));
			tapImageView = new TapImageView(holder.image);
			tapImageView.setOnSingleTapListener(new TouchListener(this));
			holder.refreshButton.setOnClickListener(new ItemClickListener(this,position,holder));
			loadPageImage(position, holder.image, holder.pageNo, holder.failText,holder.refreshButton);
			return convertView;
		}

		class PageViewHolder {
			public ImageView image;
			public TextView pageNo;
			public TextView failText;
			public Button refreshButton;

			private PageViewHolder() {
			}
		}
	}

	/**
	 * Handles message 1, the ad show counter, and message 888, which carries the device angle in
	 * arg1.
	 */
	@SuppressLint("HandlerLeak")
	class ReadHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case 1:
					// 广告显示计时
					if (adBean != null) {
						// At 30 the banner is hidden and cleared, its state saved and the timer
						// stopped; scheduleAdPopup makes no request while showTime is 30 or more.
						adBean.showTime++;
						if (adBean.showTime >= 30 && adLayout != null) {
							adLayout.setVisibility(View.GONE);
							adLayout = null;
							saveAdState(adBean);
							if (adTimer != null) {
								adTimer.cancel();
								adTimer = null;
							}
							if (adTask != null) {
								adTask.cancel();
								adTask = null;
							}
						}
					}
					break;
				case 888: {
					// 根据传感器角度切换横屏方向
					int angle = message.arg1;
					// An angle of 90 selects reverse landscape and 270 selects landscape; 0, 180
					// and the boundary values such as 135 leave the orientation unchanged.
					if (angle > 45 && angle < 135) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					} else if (angle > 225 && angle < 315) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					break;
				}
				default:
					break;
			}
			super.handleMessage(message);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/** 按点击位置翻页或切换菜单：上部向上翻，中部切换菜单，左右两侧向下翻 */
	public void handleTapZone(MotionEvent event) {
		// On a 1280x720 screen, y ≤ 230 is the top zone, which scrolls up 480 px. x from 436 to
		// 842 with y > 250 toggles the menu. x < 416 or x > 862 with y > 250 scrolls down 480 px.
		// Taps in the 10 px gaps only refresh the progress text.
		float y = 0.0F;
		float x;
		// With several pointers, x and y stay 0, which falls into the top zone.
		if (event.getPointerCount() == 1) {
			x = event.getRawX();
			y = event.getRawY();
		} else {
			x = 0.0F;
		}
		if (y <= screenHeight3 / 3 - 10) {
			hideReadMenu();
			if (getCurrentPage() == 1) {
				loadPrevPart();
			} else {
				readList.smoothScrollBy(-(screenHeight3 / 3 * 2), 350);
			}
		} else if (x >= screenWidth3 / 3 + 10 && x < screenWidth3 / 3 * 2 - 10 && y > screenHeight3 / 3 + 10) {
			autoScrolling = false;
			changLandscapePopState(readInfoLayout);
		} else if (y > screenHeight3 / 3 + 10 && x < screenWidth3 / 3 - 10
				|| y > screenHeight3 / 3 + 10 && x > screenWidth3 / 3 * 2 + 10) {
			hideReadMenu();
			if (getCurrentPage() != AppState.pageCount) {
				readList.smoothScrollBy(screenHeight3 / 3 * 2, 350);
			} else {
				loadNextPart();
			}
		}
		progressText.setText(pagePosition + "/" + pageTotal);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Returns true for the handled keys; when volume keys are disabled, it returns false so
		// the system changes the volume.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:{
				// Saves the reading position exactly as onStop does before leaving.
				int position = getPrevPageIndex();
				if(position == -2){
					position = 0;
				}
				String pageLink="";
				if(pages!=null&&!pages.isEmpty()){
					pageLink = pages.get(position).imgurl;
				}
				ContentValues values = new ContentValues();
				values.put("clickpid", position);
				values.put("pageurl", pageLink);
				values.put("partversion",partVersion);
				values.put("sourceparturl",sourcePartUrl);
				dbHelper.update(historyTable, values, "mid=? and cid=?", new String[]{bookId,partId});
				// Frees cached page bitmaps before finishing.
				imageLoader.clearMemoryCache();
				if(!TextUtils.isEmpty(detail)){
					Intent intent = new Intent(this, SourcePartActivity.class);
					intent.putExtra("bookinfo", bookInfo);
					startActivity(intent);
				}
				ComicLandscapeViewActivity.this.finish();
				if(NetworkState.networkType.equals("wifi")){
					Intent bindintent = new Intent("com.android.comicsisland.download.DownloadService");
					bindintent.putExtra("type", 5);
					bindintent.setPackage(getPackageName());
					startService(bindintent);
				}
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_UP: {
				if(!volumeKeyEnabled){
					return false;
				}
				hideReadMenu();
				systemInfoLayout.setVisibility(View.VISIBLE);
				refreshAdVisibility();
				if(getCurrentPage() == 1){
					loadPrevPart();
				}else{
					// Scrolls almost a full screen with a 15 px overlap: 720 px high gives 705 px.
					readList.smoothScrollBy(-screenHeight3+15, 350);
				}
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				if(!volumeKeyEnabled){
					return false;
				}
				hideReadMenu();
				systemInfoLayout.setVisibility(View.VISIBLE);
				refreshAdVisibility();
				if(getCurrentPage()!=AppState.pageCount){
					readList.smoothScrollBy(screenHeight3-15, 350);
				}else{
					loadNextPart();
				}
				break;
			}
			case KeyEvent.KEYCODE_MENU: {
				changLandscapePopState(readInfoLayout);
				break;
			}
			default:
				return super.onKeyDown(keyCode, keyEvent);
		}
		return true;
	}

	/**
	 * Does nothing when the menu is absent or hidden; banner visibility is left to callers, which
	 * call refreshAdVisibility themselves.
	 */
	public void hideReadMenu() {
		if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
			menuShow = false;
			AppState.menuHidden = true;
			menuView.setVisibility(View.GONE);
			readInfoLayout.removeView(menuView);
			if (systemInfoLayout != null
					&& systemInfoLayout.getVisibility() != View.VISIBLE) {
				systemInfoLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Losing focus restores the screen-off timeout that onCreate saved.
		super.onWindowFocusChanged(hasFocus);
		if(!hasFocus){
			CommonUtils.setScreenOffTimeout(this, screenOffTimeBackup);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
