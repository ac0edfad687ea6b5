/*
 * Shows one game's details: a swipeable promotion banner, a header with icon, name, description
 * and a download/install/open button, and a paged comment list inside a pull-to-refresh view.
 * onCreate reads the intent extras and then calls loadGameDetail. parseResponse chooses its parse
 * path from the shared requestType field. The detail reply (1) sends the top-comments request (3),
 * whose reply sends the normal comment request (2), so the three run one after another. Download
 * progress arrives as broadcasts that DownloadReceiver turns into messages for DownloadHandler,
 * which updates the shared task db and the button. pageno and mode record which page is loading
 * and which refresh gesture is waiting to end.
 */
package com.android.comicsisland.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.GameCenterListBean;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.download.DownloadCallback;
import com.android.comicsisland.download.DownloadManager;
import com.android.comicsisland.service.DownloadGameService;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.CircleImageView;
import com.android.comicsisland.widget.MyViewPager;
import com.android.comicsisland.widget.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.android.comicsisland.utils.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that listens for its own button clicks and for both pull-to-refresh gestures; initViews
 * wires it to the four buttons and to the PullToRefreshView.
 */
@NBSInstrumented
public class GameDetailsActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener {
    private ImageView d_image;
    private TextView name_tv;
    private ListView listview;
    private CommentAdapter commentAdapter;
    private ProgressBar d_progressbar;
    private TextView d_proportion_tv;
    private ImageView d_stop_bt;
    private Button unfoldbtn_old;
    private Button back_game_detail_bt;
    private TextView comment_game_detail;
    private DisplayImageOptions imageOptions;

    private DownloadManager downloadManager;
    /**
     * Download task for this game. It is null while no task exists. loadGameDetail looks it up,
     * onDownloadClick creates it, and DownloadHandler and onDestroy clear it again.
     */
    private GameCenterListBean db;
    private Context context;
    private Context appContext;
    /**
     * Adapter position of the comment row last tapped, or -1 until a row is tapped;
     * onEventMainThread uses it to update that comment's reply count.
     */
    private int selectedPosition = -1;
    /**
     * Created in onCreate on the main thread, so handleMessage runs there; DownloadReceiver sends
     * it UPDATE_PROGRESS and onResume sends it UPDATE_STATUS.
     */
    public Handler downloadHandler;
    private DownloadReceiver receiver;
    private DisplayImageOptions loadingImageOptions;
    private String progressText;
    /**
     * Package size in megabytes as text, shown with an "M" suffix; it comes from the "size" extra,
     * the detail reply, or the task's file length.
     */
    public String size;
    private String totalSizeText;
    /**
     * True while the description is collapsed; toggleBriefText flips it.
     */
    private boolean brief = true;
    private File dir;
    private View mHeaderView;
    private TextView brief_tv;
    private View footView;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Records whether footView is currently attached to the ListView, so parseResponse never adds
     * or removes it twice; initViews attaches it and sets this to true.
     */
    private boolean footViewState = false;
    private boolean isBackToDownloadList = false;
    /**
     * Comment page to request. Header refresh and the ITEMCREATE event reset it to 1, and footer
     * refresh advances it by one.
     */
    private int pageno=1;
    /**
     * parseResponse reads this to choose which PullToRefreshView completion call to make; the
     * first load (1) makes neither call.
     */
    private int mode=1;//1:第一次进入加载，2：刷新，3：加载
    /**
     * Message code 0; onDestroy removes pending messages by this number only, so queued progress
     * updates are dropped.
     */
    private final int UPDATE_PROGRESS = 0;
    private final int UPDATE_STATUS = 1;

    /**
     * Tells parseResponse which request the next reply belongs to: 1 detail, 2 normal comments, 3
     * top comments. It must be set before each request is sent.
     */
    private int requestType = 1;
    /**
     * Package name of the game, from the "packagename" extra, later replaced by the detail reply
     * or by the task's package name when empty.
     */
    public String packageName;
    public String imageUrl;
    public String appName;
    private String TAG = "GameDetailsActivity";

    /**
     * Scratch value holding a parsed reply count, shared by getView and onEventMainThread.
     */
    private int reply;

    /**
     * Value of the "ad" extra; when it is "MainActivity", leaving this screen also opens
     * TabSelectActivity.
     */
    public String fromSource;

    /**
     * APK download address. readIntentExtras may set it to null, so every check tests both null
     * and empty.
     */
    private String apkUrl = "";

    /**
     * From the "from_push" extra; finish() uses it to reopen the main tab screen when that screen
     * is not running.
     */
    private boolean fromPush;

    /**
     * EventBus string codes; onEventMainThread compares incoming messages with String.valueOf of
     * these, that is "4" and "5".
     */
    private final int ITEMCREATE = 4;
    private final int COMMENTNUMCHANGE = 5;

    /**
     * One image view per banner page, which BannerAdapter hands out by position modulo its size.
     */
    private List<View>bannerViewItem=null;
    /**
     * Loop counter shared by both loops in initBanner.
     */
    int i=0;
    /**
     * Promotion image addresses parsed from the detail reply; one dot and at least one banner page
     * per entry.
     */
    String[] imageUrls;
    private MyViewPager viewpager;
    private ImageView[] dotitems;
    private AutoScrollThread autoScrollThread;
    public String appId;
    /**
     * Label prefix for the download analytics event sent by reportGameDownload.
     */
    public String statisticsParam = "gamedetail";

    // 统计游戏下载次数
    private void reportGameDownload(String gameId, String param) {
        // The event label joins the two arguments with a colon, for example "gamedetail:123" for
        // game id 123.
        MobclickAgent.onEvent(this, "gamecenter_download", param + ":" + gameId);
    }

    /**
     * Order matters. initViews must run before the adapter is set, because it finds the ListView
     * and adds the header and footer. readIntentExtras must run before loadGameDetail, because the
     * request and task lookup use appId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_item);
        ViewUtils.inject(this);
        EventBus.getDefault().register(this);
        context = this;
        appContext = getApplicationContext();
        // Shared helper opened here; the field is declared further down the class.
        databaseHelper = DatabaseHelper.getInstance(GameDetailsActivity.this);
        databaseHelper.open();
        receiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("gamecenter_apk_download");
        registerReceiver(receiver, filter);
        initImageOptions();
        // The download manager comes from the download service's static accessor, using the
        // application context so it does not hold this activity.
        downloadManager = DownloadGameService.getDownloadManager(appContext);
        downloadHandler = new DownloadHandler();
        initViews();
        commentAdapter = new CommentAdapter();
        listview.setAdapter(commentAdapter);

        readIntentExtras();
        loadGameDetail();
    }

    /**
     * Handles download messages on the main thread: progress updates redraw the bar, and status
     * updates choose the button image from install state, task state and the file on disk.
     */
    class DownloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS:              //更新下载进度
                    // Progress is copied into db only when the broadcast id matches this game's
                    // task, but the bar is redrawn from db in either case.
                    if (null != db) {
                        if (msg.getData().getString("id").equals(db.getId())) {
                            db.setProgress(msg.getData().getInt("progress", 0));
                            db.setFileLength(msg.getData().getInt("length", 0));
                        }
                        updateDownloadProgress(db);
                    }
                    break;
                case UPDATE_STATUS:                 //更新下载状态
                    // When neither the intent nor the detail reply supplied a package name, the
                    // task's own package name is used.
                    if ("".equals(packageName)|| packageName==null) {
                        if(null!=db){
                            packageName = db.getPackagename();
                        }
                    }
                    if (AppUtils.isAppInstalled(GameDetailsActivity.this, packageName)) {//已安装
                        if(null==size){
                            if(null!=db){
                                // Size is derived from the task's byte count when nothing set it:
                                // 5242880 bytes / 1024 / 1024 = 5.0, shown as "5.00M".
                                size = String.format("%.2f", Double.parseDouble(""+1.0*db.getFileLength()/1024/1024));
                            }
                        }
                        d_proportion_tv.setText(size+"M");
                        d_stop_bt.setBackgroundResource(R.drawable.game_status_open);
                        d_progressbar.setVisibility(View.GONE);
                    } else {    //未安装
                        // With no task there is nothing to resume, so the button shows install,
                        // the bar is hidden and handling stops here.
                        if(null==db){
                            d_stop_bt.setBackgroundResource(R.drawable.game_install);
                            if(null!=size){
                                d_proportion_tv.setText(size+"M");
                            }
                            d_progressbar.setVisibility(View.GONE);
                            return;
                        }
                        // When no URL came from the intent or the detail reply, the task's Android
                        // download URL is used, so the file name can be derived below.
                        if(TextUtils.isEmpty(apkUrl)){
                            LogUtils.d("apkUrl = " + apkUrl);
                            if(null!=db.getDownloadurls()&&db.getDownloadurls().getAndroid()!=null){
                                apkUrl = db.getDownloadurls().getAndroid();
                            }
                        }
                        // A finished download keeps the install image only while AppUtils still
                        // finds the APK. Otherwise the task is removed and db is cleared, so the
                        // next click in onDownloadClick creates a fresh task.
                        if (db.getState() == HttpHandler.State.SUCCESS) {
                            if (AppUtils.isApkExists(AppUtils.getFileName(apkUrl))) {
                                d_stop_bt.setBackgroundResource(R.drawable.game_install);
                                if(null!=size){
                                    d_proportion_tv.setText(size+"M");
                                }
                                d_progressbar.setVisibility(View.GONE);
                            } else {
                                downloadManager.removeTask(db);
                                db = null;
                                d_stop_bt.setBackgroundResource(R.drawable.game_install);
                                if(null!=size){
                                    d_proportion_tv.setText(size + "M");
                                }
                                d_progressbar.setVisibility(View.GONE);
                            }
                        } else {
                            // For unfinished tasks, a URL that yields no file name leaves the
                            // button untouched. A missing partial file drops the task, and an
                            // existing one shows the bar and current progress.
                            String tempPath = AppUtils.getFileName(apkUrl);
                            if(TextUtils.isEmpty(tempPath)){
                                return;
                            }
                            if (!AppUtils.isApkExists(tempPath)){
                                downloadManager.removeTask(db);
                                db = null;
                                d_stop_bt.setBackgroundResource(R.drawable.game_install);
                                if(null!=size){
                                    d_proportion_tv.setText(size+"M");
                                }
                                d_progressbar.setVisibility(View.GONE);
                            }else{
                                d_progressbar.setVisibility(View.VISIBLE);
                                updateDownloadProgress(db);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Posts the normal comment request for pageno. The page size of 20 matches the size check in
     * parseResponse that decides whether more pages may exist, and an unknown user id is sent as
     * an empty string.
     */
    private void loadComments(){
        if(CommonUtils.isNetworkAvailable(this)){
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("communityid", "5");
                jsonObject.put("pageno",pageno);
                jsonObject.put("pagesize", "20");
                jsonObject.put("communityvalue", appId);
                jsonObject.put("sort", "1");
                jsonObject.put("isgood", "0");
                jsonObject.put("userid", (null==AppConfig.userInfo.uid)?"":AppConfig.userInfo.uid);
            }catch (JSONException e){
                e.printStackTrace();
            }
            // The inherited parameter map is cleared because this request carries its data as
            // JSON.
            requestParams.clear();
            requestType=2;
            requestWithJson(AppConfig.baseUrl + AppConfig.commentListUrl, jsonObject, false, -1);
        }else{
            Toast.makeText(context, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same request as loadComments plus toptype "1". Setting requestType to 3 makes its reply
     * start loadComments for the same page, so pinned comments are added to the list first.
     */
    private void loadTopComments(){
        if(CommonUtils.isNetworkAvailable(this)){
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("communityid", "5");
                jsonObject.put("pageno",pageno);
                jsonObject.put("pagesize", "20");
                jsonObject.put("communityvalue", appId);
                jsonObject.put("sort", "1");
                jsonObject.put("isgood", "0");
                jsonObject.put("userid",(null==AppConfig.userInfo.uid)?"":AppConfig.userInfo.uid);
                jsonObject.put("toptype","1");
            }catch (JSONException e){
                e.printStackTrace();
            }
            requestParams.clear();
            requestType=3;
            requestWithJson(AppConfig.baseUrl + AppConfig.commentListUrl, jsonObject, false, -1);
        }else{
            Toast.makeText(context, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the game details by id. It also looks up any existing download task at once, so db
     * may already be set when the reply arrives; parseResponse checks db to decide whether to show
     * the static size.
     */
    private void loadGameDetail(){
        requestParams.clear();
        requestParams.put("id", "" + appId);
        requestType=1;
        requestWithParams(AppConfig.baseUrl + AppConfig.gameDetailUrl, true, -1);
        db = downloadManager.findTask(appId);
    }

    /**
     * List adapter over the comment beans; positions here are adapter positions, not counting the
     * ListView header.
     */
    class CommentAdapter extends BaseAdapter {
        private List<DiscussBookListBean> items = new ArrayList<DiscussBookListBean>();
        public void clearItems() {
            items.clear();
        }
        public void removeAt(int position) {
            items.remove(position);
        }
        public void addFirst(DiscussBookListBean temp) {
            items.add(0, temp);
        }
        public void addAllItems(List<DiscussBookListBean> books) {
            items.addAll(books);
        }
        @Override
        public int getCount() {
            return items.size();
        }
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            final DiscussBookListBean item = items.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.gamecenter_listview_item, null);
                viewHolder.avatarImage = (CircleImageView) convertView.findViewById(R.id.item_icon);
                viewHolder.nameText = (TextView)convertView.findViewById(R.id.item_name);
                viewHolder.timeText = (TextView)convertView.findViewById(R.id.item_time);
                viewHolder.titleText = (TextView)convertView.findViewById(R.id.item_title);
                viewHolder.contentText = (TextView)convertView.findViewById(R.id.item_content);
                viewHolder.contentText.setMaxLines(3);
                viewHolder.discussIcon = (ImageView) convertView.findViewById(R.id.discuss);
                viewHolder.levelIcon = (ImageView)convertView.findViewById(R.id.image_level);
                viewHolder.commentNumberLayout = (LinearLayout)convertView.findViewById(R.id.comment_number_layout);
                viewHolder.commentNumberLayout2 = (LinearLayout)convertView.findViewById(R.id.comment_number_layout2);
                viewHolder.countText = (TextView)convertView.findViewById(R.id.discuss_count);
                viewHolder.countIcon = (ImageView)convertView.findViewById(R.id.discuss2);
                viewHolder.topIcon = (ImageView)convertView.findViewById(R.id.istop);
                viewHolder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.layout);
                viewHolder.imageLayout1 = (LinearLayout)convertView.findViewById(R.id.image_layout1);
                viewHolder.imageLayout2 = (LinearLayout)convertView.findViewById(R.id.image_layout2);
                viewHolder.image1 = (ImageView)convertView.findViewById(R.id.image1);
                viewHolder.image2 = (ImageView)convertView.findViewById(R.id.image2);
                viewHolder.image3 = (ImageView)convertView.findViewById(R.id.image3);
                viewHolder.image4 = (ImageView)convertView.findViewById(R.id.image4);
                viewHolder.image5 = (ImageView)convertView.findViewById(R.id.image5);
                viewHolder.image6 = (ImageView)convertView.findViewById(R.id.image6);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The listener is replaced on every bind, so a recycled row opens the comment it
            // currently shows.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // Remembered so a later COMMENTNUMCHANGE event can increase this comment's
                    // reply count.
                    selectedPosition = position;
                    Intent intent = new Intent(context, CommentDetailActivity.class);
                    intent.putExtra("communityid","5");
                    intent.putExtra("id", item.id);
                    startActivity(intent);
                    MobclickAgent.onEvent(GameDetailsActivity.this, "gamecenter", getString(R.string.comment_detail));
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            viewHolder.commentNumberLayout2.setVisibility(View.VISIBLE);
            viewHolder.commentNumberLayout.setVisibility(View.GONE);
            viewHolder.titleText.setVisibility(View.GONE);
            // Only an istop value of "1" shows the pinned icon.
            if ("1".equals(item.istop)) {
                viewHolder.topIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.topIcon.setVisibility(View.GONE);
            }
            viewHolder.nameText.setText(CommonUtils.formatScreenName(item.screenname));
            // replycount must hold integer text; Integer.parseInt throws on anything else. A count
            // above zero selects the red color and icon.
            reply = Integer.parseInt(item.replycount.toString().trim());
            if (reply > 0) {
                viewHolder.countText.setTextColor(getResources().getColor(R.color.new_text_color5));
                viewHolder.countIcon.setBackgroundResource(R.drawable.comment_number_red);
            } else {
                viewHolder.countText.setTextColor(getResources().getColor(R.color.scoredesc));
                viewHolder.countIcon.setBackgroundResource(R.drawable.comment_number);
            }
            viewHolder.countText.setText(item.replycount);
            // The time is formatted only when createtime is present.
            if(!CommonUtils.isEmpty(item.createtime))
                viewHolder.timeText.setText(CommonUtils.formatTime(item.createtime));
            viewHolder.contentText.setText(item.content);
            if(CommonUtils.isEmpty(item.content)) {
                viewHolder.contentText.setVisibility(View.GONE);
            } else {
                viewHolder.contentText.setVisibility(View.VISIBLE);
            }
            imageLoader.displayImage(item.profileimageurl,
                    viewHolder.avatarImage,loadingImageOptions, null);
            // Only level strings "1" through "9" change the level icon.
            if (item.userlevel != null) {
                if (item.userlevel.equals("1")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.level1);
                } else if(item.userlevel.equals("2")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.level2);
                } else if(item.userlevel.equals("3")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.level3);
                } else if(item.userlevel.equals("4")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.level4);
                } else if(item.userlevel.equals("5")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.level5);
                } else if(item.userlevel.equals("6")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.level6);
                } else if(item.userlevel.equals("7")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.level7);
                } else if(item.userlevel.equals("8")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.level8);
                } else if(item.userlevel.equals("9")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.level9);
                }
            }

            // Each picture is a square one third of the width left after 80dp: screenWidth 1080 at
            // density 3 gives (1080 - 240) / 3 = 280 px.
            int imageWidth = (screenWidth - DensityUtils.dpToPx(context, 80.0F)) / 3;
            // One LayoutParams object is resized and then applied to all six picture views.
            ViewGroup.LayoutParams params = viewHolder.image1.getLayoutParams();
            params.height = imageWidth;
            params.width = imageWidth;
            viewHolder.image1.setLayoutParams(params);
            viewHolder.image2.setLayoutParams(params);
            viewHolder.image3.setLayoutParams(params);
            viewHolder.image4.setLayoutParams(params);
            viewHolder.image5.setLayoutParams(params);
            viewHolder.image6.setLayoutParams(params);
            // 加载评论列表图片
            if (item.picurls != null) {
                // One to three pictures use the first row only, four to six use both rows. Unused
                // slots are INVISIBLE so the filled ones keep their grid places, and zero or more
                // than six pictures hide both rows.
                switch (item.picurls.size()) {
                    case 1:
                        viewHolder.imageLayout1.setVisibility(View.VISIBLE);
                        viewHolder.imageLayout2.setVisibility(View.GONE);
                        viewHolder.image1.setVisibility(View.VISIBLE);
                        viewHolder.image2.setVisibility(View.INVISIBLE);
                        viewHolder.image3.setVisibility(View.INVISIBLE);
                        imageLoader.displayImage(item.picurls.get(0).smallpicture, viewHolder.image1, imageOptions, null);
                        break;
                    case 2:
                        viewHolder.imageLayout1.setVisibility(View.VISIBLE);
                        viewHolder.imageLayout2.setVisibility(View.GONE);
                        viewHolder.image1.setVisibility(View.VISIBLE);
                        viewHolder.image2.setVisibility(View.VISIBLE);
                        viewHolder.image3.setVisibility(View.INVISIBLE);
                        imageLoader.displayImage(item.picurls.get(0).smallpicture, viewHolder.image1, imageOptions, null);
                        imageLoader.displayImage(item.picurls.get(1).smallpicture, viewHolder.image2, imageOptions, null);
                        break;
                    case 3:
                        viewHolder.imageLayout1.setVisibility(View.VISIBLE);
                        viewHolder.imageLayout2.setVisibility(View.GONE);
                        viewHolder.image1.setVisibility(View.VISIBLE);
                        viewHolder.image2.setVisibility(View.VISIBLE);
                        viewHolder.image3.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(item.picurls.get(0).smallpicture, viewHolder.image1, imageOptions, null);
                        imageLoader.displayImage(item.picurls.get(1).smallpicture, viewHolder.image2, imageOptions, null);
                        imageLoader.displayImage(item.picurls.get(2).smallpicture, viewHolder.image3, imageOptions, null);
                        break;
                    case 4:
                        viewHolder.imageLayout1.setVisibility(View.VISIBLE);
                        viewHolder.imageLayout2.setVisibility(View.VISIBLE);
                        viewHolder.image1.setVisibility(View.VISIBLE);
                        viewHolder.image2.setVisibility(View.VISIBLE);
                        viewHolder.image3.setVisibility(View.VISIBLE);
                        viewHolder.image4.setVisibility(View.VISIBLE);
                        viewHolder.image5.setVisibility(View.INVISIBLE);
                        viewHolder.image6.setVisibility(View.INVISIBLE);
                        imageLoader.displayImage(item.picurls.get(0).smallpicture, viewHolder.image1, imageOptions, null);
                        imageLoader.displayImage(item.picurls.get(1).smallpicture, viewHolder.image2, imageOptions, null);
                        imageLoader.displayImage(item.picurls.get(2).smallpicture, viewHolder.image3, imageOptions, null);
                        imageLoader.displayImage(item.picurls.get(3).smallpicture, viewHolder.image4, imageOptions, null);
                        break;
                    case 5:
                        viewHolder.imageLayout1.setVisibility(View.VISIBLE);
                        viewHolder.imageLayout2.setVisibility(View.VISIBLE);
                        viewHolder.image1.setVisibility(View.VISIBLE);
                        viewHolder.image2.setVisibility(View.VISIBLE);
                        viewHolder.image3.setVisibility(View.VISIBLE);
                        viewHolder.image4.setVisibility(View.VISIBLE);
                        viewHolder.image5.setVisibility(View.VISIBLE);
                        viewHolder.image6.setVisibility(View.INVISIBLE);
                        imageLoader.displayImage(item.picurls.get(0).smallpicture, viewHolder.image1, imageOptions, null);
                        imageLoader.displayImage(item.picurls.get(1).smallpicture, viewHolder.image2, imageOptions, null);
                        imageLoader.displayImage(item.picurls.get(2).smallpicture, viewHolder.image3, imageOptions, null);
                        imageLoader.displayImage(item.picurls.get(3).smallpicture, viewHolder.image4, imageOptions, null);
                        imageLoader.displayImage(item.picurls.get(4).smallpicture, viewHolder.image5, imageOptions, null);
                        break;
                    case 6:
                        viewHolder.imageLayout1.setVisibility(View.VISIBLE);
                        viewHolder.imageLayout2.setVisibility(View.VISIBLE);
                        viewHolder.image1.setVisibility(View.VISIBLE);
                        viewHolder.image2.setVisibility(View.VISIBLE);
                        viewHolder.image3.setVisibility(View.VISIBLE);
                        viewHolder.image4.setVisibility(View.VISIBLE);
                        viewHolder.image5.setVisibility(View.VISIBLE);
                        viewHolder.image6.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(item.picurls.get(0).smallpicture, viewHolder.image1, imageOptions, null);
                        imageLoader.displayImage(item.picurls.get(1).smallpicture, viewHolder.image2, imageOptions, null);
                        imageLoader.displayImage(item.picurls.get(2).smallpicture, viewHolder.image3, imageOptions, null);
                        imageLoader.displayImage(item.picurls.get(3).smallpicture, viewHolder.image4, imageOptions, null);
                        imageLoader.displayImage(item.picurls.get(4).smallpicture, viewHolder.image5, imageOptions, null);
                        imageLoader.displayImage(item.picurls.get(5).smallpicture, viewHolder.image6, imageOptions, null);
                        break;
                    default:
                        viewHolder.imageLayout1.setVisibility(View.GONE);
                        viewHolder.imageLayout2.setVisibility(View.GONE);
                }
            } else {
                viewHolder.imageLayout1.setVisibility(View.GONE);
                viewHolder.imageLayout2.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Caches the child views found once per inflated row so later binds skip findViewById.
         */
        class ViewHolder
        {
            public CircleImageView avatarImage;// 头像
            public TextView nameText;// 名字
            public TextView timeText;// 时间
            public TextView titleText;// 标题
            public TextView contentText;// 内容
            public ImageView extraImage;
            public ImageView discussIcon;// 评论图标
            public ImageView levelIcon;// 等级图标
            public TextView countText;// 评论数
            public ImageView countIcon;// 评论数据图标
            public LinearLayout imageLayout1;// 图片布局1
            public LinearLayout imageLayout2;
            public ImageView topIcon;// 置顶图标
            public RelativeLayout itemLayout;// 列表项布局
            public ImageView image1;// 图片1
            public ImageView image2;
            public ImageView image3;
            public ImageView image4;
            public ImageView image5;
            public ImageView image6;
            public LinearLayout commentNumberLayout;// 评论数布局
            public LinearLayout commentNumberLayout2;
        }
    }

    @Override
    protected void onResponse(String matrix, int nullMatrix) {
        super.onResponse(matrix, nullMatrix);
        parseResponse(matrix, 1);
    }

    /**
     * Every exception is caught and only printed, so a malformed reply leaves the screen as it was
     * and also stops the request chain, because the next load call is never reached.
     */
    private void parseResponse(String matrix, int nullMatrix) {
        try {
            if (matrix!=null) {
                // 服务端返回数据正常
                String code = CommonUtils.getJsonValue(matrix, "code");
                // Only code "200" is processed; any other code ends the chain without changing the
                // screen.
                if ("200".equals(code)) {
                    if(requestType==1){
                        //解析游戏信息
                        String gameInfo = CommonUtils.getJsonValue(matrix, "info");
                        // Two characters or fewer, such as {} or [], counts as no game data.
                        if(gameInfo.length()>2){
                            GameCenterListBean gameCenterListBean = JsonUtils.fromJson(gameInfo, GameCenterListBean.class);
                            if(null!=gameCenterListBean){
                                // Each detail reply builds a new banner and starts another
                                // AutoScrollThread.
                                imageUrls = AppUtils.parseImageUrls(gameCenterListBean.promotionimage.trim().toString());
                                initBanner();
                                imageLoader.displayImage(gameCenterListBean.imageurl, d_image, loadingImageOptions, null);
                                // The static size is shown only without a task, so a task's
                                // progress text is not overwritten.
                                if(db==null){
                                    d_proportion_tv.setText(gameCenterListBean.size + "M");
                                }
                                name_tv.setText(gameCenterListBean.name+"");
                                brief_tv.setText(gameCenterListBean.description+"");
                                size = gameCenterListBean.size;
                                packageName = gameCenterListBean.packagename;
                                // An intent URL takes priority. When neither source gives one the
                                // activity finishes, but the rest of this call, including
                                // loadTopComments, still runs.
                                if ("".equals(apkUrl) || apkUrl == null) {
                                    apkUrl = gameCenterListBean.getDownloadurls().getAndroid();
                                    if ("".equals(apkUrl) || apkUrl == null) {
                                        LogUtils.e("apkUrl = " + apkUrl);
                                        finish();
                                    }
                                }
                                appName = gameCenterListBean.name;
                                imageUrl = gameCenterListBean.getImageurl();
                            }
                        }
                        // Top comments load after every detail reply, even when the info was
                        // empty.
                        loadTopComments();
                    }else if(requestType == 2){
                        //解析评论列表信息
                        String info=CommonUtils.getJsonValue(matrix, "info");
                        if(!CommonUtils.isEmpty(info) && info.length()>2){
                            List<DiscussBookListBean> resultList = new ArrayList<DiscussBookListBean>();
                            Type resultTypt = new TypeToken<ArrayList<DiscussBookListBean>>() {}.getType();
                            Gson gson = new Gson();
                            resultList = gson.fromJson(info, resultTypt);
                            // An empty page only ends whichever refresh gesture is active.
                            if (resultList == null || resultList.isEmpty()) {
                                // 无数据
                                if (mode == 2) {
                                    mPullToRefreshView.onHeaderRefreshComplete();
                                } else if (mode == 3) {
                                    mPullToRefreshView.onFooterRefreshComplete();
                                }
                            } else {
                                // 有数据
                                if (mode == 2)
                                {
                                    // 头部刷新
                                    mPullToRefreshView.onHeaderRefreshComplete();
                                } else if (mode == 3)
                                {
                                    // 底部刷新
                                    mPullToRefreshView.onFooterRefreshComplete();
                                }
                                // Results are appended; header refresh and ITEMCREATE clear the
                                // adapter beforehand, so only footer loads add to earlier pages.
                                commentAdapter.addAllItems(resultList);
                                commentAdapter.notifyDataSetChanged();
                                // Also ends the header gesture, whatever the mode.
                                mPullToRefreshView.onHeaderRefreshComplete();
                            }
                            // A full page of 20 means more may follow: the footer is hidden and
                            // detached, and finish is cleared so footer refresh works. A short
                            // page, say 7 items, attaches the visible footer and sets finish to
                            // true.
                            if(resultList!=null && resultList.size()!=0 && resultList.size()>=20){
                                footView.setVisibility(View.GONE);
                                if(footViewState){
                                    footViewState = false;
                                    listview.removeFooterView(footView);
                                }
                                mPullToRefreshView.finish = false;
                            }else{
                                if(!footViewState){
                                    footViewState = true;
                                    listview.addFooterView(footView,null,false);
                                }
                                footView.setVisibility(View.VISIBLE);
                                mPullToRefreshView.finish = true;
                            }
                        }else{
                            // No info at all is treated like the last page: footer shown, finish
                            // set and the active gesture ended.
                            if(!footViewState){
                                footViewState = true;
                                listview.addFooterView(footView,null,false);
                            }
                            footView.setVisibility(View.VISIBLE);
                            mPullToRefreshView.finish = true;
                            if (mode == 2)
                            {
                                mPullToRefreshView.onHeaderRefreshComplete();
                            } else if (mode == 3)
                            {
                                mPullToRefreshView.onFooterRefreshComplete();
                            }
                        }
                    }else if(requestType == 3){
                        // Parses pinned comments into the adapter, then always requests the normal
                        // comments for the same page.
                        String info=CommonUtils.getJsonValue(matrix, "info");
                        if(!CommonUtils.isEmpty(info) && info.length()>2){
                            List<DiscussBookListBean> resultList = new ArrayList<DiscussBookListBean>();
                            Type resultTypt = new TypeToken<ArrayList<DiscussBookListBean>>() {
                            }.getType();
                            Gson gson = new Gson();
                            resultList = gson.fromJson(info, resultTypt);
                            if (resultList == null || resultList.isEmpty()) {
                                // 无数据
                                if (mode == 2) {
                                    mPullToRefreshView.onHeaderRefreshComplete();
                                    // After an empty pinned list during header refresh, mode drops
                                    // to 1, so the following normal-list reply takes the
                                    // first-load path.
                                    mode = 1;
                                } else if (mode == 3) {
                                    mPullToRefreshView.onFooterRefreshComplete();
                                }
                            } else {
                                commentAdapter.addAllItems(resultList);
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                        loadComments();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds two image option sets. loadingImageOptions shows the placeholder icon while loading
     * and on failure, for avatars, the game icon and banners; imageOptions shows nothing, for
     * comment pictures. Both cache to disk and decode as RGB_565, two bytes per pixel.
     */
    private void initImageOptions() {
        loadingImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(null)
                .showImageOnFail(null).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // This directory is also the target of the path built in onDownloadClick and the folder
        // searched when installing.
        dir = new File("/sdcard/manhuadao/gamecenter/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Game info and download controls live in a header view added to the ListView, so they scroll
     * with the comments. The back and comment buttons come from the activity layout itself.
     */
    private void initViews(){
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.activity_head_game_detail, null);
        d_image = (ImageView)mHeaderView.findViewById(R.id.sItemIcon);
        name_tv = (TextView)mHeaderView.findViewById(R.id.game_title_tv);
        d_progressbar = (ProgressBar) mHeaderView.findViewById(R.id.download_pb);
        d_proportion_tv = (TextView) mHeaderView.findViewById(R.id.download_progress_tv);
        d_stop_bt = (ImageView)mHeaderView.findViewById(R.id.download_stop_bt);
        back_game_detail_bt = (Button) findViewById(R.id.back_game_detail_bt);
        comment_game_detail = (TextView) findViewById(R.id.comment_game_detail);
        unfoldbtn_old = (Button) mHeaderView.findViewById(R.id.unfoldbtn_old);
        brief_tv = (TextView) mHeaderView.findViewById(R.id.briefup);
        d_stop_bt.setOnClickListener(this);
        back_game_detail_bt.setOnClickListener(this);
        comment_game_detail.setOnClickListener(this);
        unfoldbtn_old.setOnClickListener(this);

        listview = (ListView)findViewById(R.id.listview);
        listview.addHeaderView(mHeaderView,null,false);
        footView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss,null);
        // The footer starts attached but hidden, and footViewState is set to match.
        listview.addFooterView(footView,null,false);
        footView.setVisibility(View.GONE);
        footViewState = true;

        mPullToRefreshView = (PullToRefreshView)findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // The last-updated label starts at the current time in the device's locale format.
        mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
        listview.setOnItemClickListener(new DiscussItemClickListener());
    }

    /**
     * Missing string extras become null and missing booleans false; apkUrl and size can be
     * replaced later by the detail reply.
     */
    private void readIntentExtras(){
        Intent intent = getIntent();
        apkUrl = intent.getStringExtra("apkUrl");
        LogUtils.d("apkUrl=" + apkUrl);
        size = intent.getStringExtra("size");
        appName = intent.getStringExtra("appName");
        imageUrl = intent.getStringExtra("imageurl");
        appId = intent.getStringExtra("appId");
        packageName= intent.getStringExtra("packagename");
        fromSource= intent.getStringExtra("ad");
        isBackToDownloadList = intent.getBooleanExtra("back", false);
        fromPush = intent.getBooleanExtra("from_push", false);
    }

    /**
     * Creates the indicator dots, the page views, the adapter and the auto-scroll thread. The
     * pager height keeps a 240-to-800 ratio of the screen height: 1920 * 240 / 800 = 576 px. With
     * fewer than two images, swiping is turned off.
     */
    private void initBanner(){
        bannerViewItem=new ArrayList<View>();
        dotitems=new ImageView[imageUrls.length];
        viewpager=(MyViewPager)findViewById(R.id.viewpager);
        ViewGroup.LayoutParams layoutParams=viewpager.getLayoutParams();
        layoutParams.height=screenHeight*240/800;
        if(imageUrls.length<2){
            viewpager.setScrollble(false);
        }
        // The first dot starts selected at 20x20 px; the others are 12x12 px with an 8 px left
        // margin.
        for(i=0;i<dotitems.length;i++){
            dotitems[i]=new ImageView(context);
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(12, 12);
            viewParams.gravity=Gravity.CENTER;
            viewParams.leftMargin=8;
            dotitems[i].setLayoutParams(viewParams);
            if(i==0){
                ViewGroup.LayoutParams params=dotitems[i].getLayoutParams();
                params.width=20;
                params.height=20;
                dotitems[i].setLayoutParams(params);
                dotitems[i].setBackgroundResource(R.drawable.dot_selected);
            }else{
                dotitems[i].setBackgroundResource(R.drawable.dot_normal);
            }
        }
        // with exactly two pictures each view is built twice, so neighbouring pages never share one view
        for(i=0;i<(imageUrls.length==2?4:imageUrls.length);i++){
            ImageView imageView=new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The modulo maps the duplicated pages back to real addresses: with two URLs, i = 0..3
            // loads URLs 0, 1, 0, 1.
            imageLoader.displayImage(imageUrls[i%imageUrls.length],imageView,loadingImageOptions,null);
            bannerViewItem.add(imageView);
        }
        viewpager.setAdapter(new BannerAdapter());
        viewpager.setOnPageChangeListener(new GameDetailsActivity.BannerPageChangeListener());
        autoScrollThread=new AutoScrollThread();
        autoScrollThread.start();
    }

    /**
     * AutoScrollThread increases this every five seconds, and onPageSelected overwrites it with
     * the selected page.
     */
    private int imageSelectIndex=0;
    /**
     * Loop condition of AutoScrollThread; onDestroy sets it to true to end the loop.
     */
    private boolean isstop=false;
    /**
     * Sleeps 5000 ms per pass and then increases imageSelectIndex; an interrupt is printed and the
     * loop continues.
     */
    private class AutoScrollThread extends Thread{
        @Override
        public void run() {
            while(!isstop){
                try {
                    Thread.sleep(5000);
                    imageSelectIndex++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Updates the dots when a page is selected; the other two callbacks do nothing.
     */
    @NBSInstrumented
    class BannerPageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            NBSEventTraceEngine.onPageSelectedEnter(position, this);
            imageSelectIndex=position;
            // Pages are endless, so the dot comes from the position modulo the dot count: with two
            // images, position 5 uses view 5 % 4 = 1, which shows URL 1, and dot 5 % 2 = 1.
            int index=position%dotitems.length;
            for(int i=0;i<dotitems.length;i++){
                // Every dot is reset to 12x12 first, then only the selected one grows to 20x20
                // with the selected image.
                LinearLayout.LayoutParams viewParams =new LinearLayout.LayoutParams(12, 12);
                viewParams.leftMargin=8;
                viewParams.gravity=Gravity.CENTER;
                dotitems[i].setLayoutParams(viewParams);
                if(i==index){
                    ViewGroup.LayoutParams params=dotitems[i].getLayoutParams();
                    params.width=20;
                    params.height=20;
                    dotitems[i].setLayoutParams(params);
                    dotitems[i].setBackgroundResource(R.drawable.dot_selected);
                }else{
                    dotitems[i].setBackgroundResource(R.drawable.dot_normal);
                }
            }
            NBSEventTraceEngine.onPageSelectedExit();
        }
    }
    /**
     * An endless pager over a small, fixed set of views. destroyItem does nothing, so each view
     * stays attached once added.
     */
    class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages allow endless swiping, and an empty list yields no pages.
            return bannerViewItem.isEmpty() ? 0 : Integer.MAX_VALUE;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Position 7 with three views selects view 1. A view already in the pager makes
            // addView throw; the catch ignores this and the same view is returned.
            int mPosition = position%bannerViewItem.size();
            try {
                ((ViewPager) container).addView(bannerViewItem.get(mPosition));
            }catch(Exception e){
            }
            return bannerViewItem.get(mPosition);
        }
        @Override
        public void finishUpdate(View container) {
        }
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * Sends UPDATE_STATUS so the button reflects installs and downloads that changed while this
     * screen was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        downloadHandler.sendEmptyMessage(UPDATE_STATUS);
        // 当页面跳转回到详情页时页面刷新
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume for session timing.
        MobclickAgent.onPause(this);
    }

    /**
     * Acts on the button from the current state. An installed app counts as SUCCESS. Otherwise a
     * task is created if none exists, and the switch then uses that task's state. An empty URL is
     * only logged.
     */
    private void onDownloadClick(){
        if (apkUrl != null && !"".equals(apkUrl)) {
            HttpHandler.State state = null;
            if (AppUtils.isAppInstalled(this, packageName)) {
                state = HttpHandler.State.SUCCESS;
            } else {
                if (null == db ) {
                    // The target path is the directory created in initImageOptions plus the file
                    // name taken from the URL.
                    db = downloadManager.createTask(
                            appId,
                            apkUrl,
                            appName,
                            packageName,
                            imageUrl,
                            "/sdcard/manhuadao/gamecenter/" + AppUtils.getFileName(apkUrl),
                            true, false, null);
                    d_progressbar.setProgress(0);
                    d_progressbar.setVisibility(View.VISIBLE);
                    ToastUtils.showToast(context, "已开始下载，请稍后~");
                    com.android.comicsisland.utils.LogUtils.logEvent("点击统计","开始统计游戏安装次数");
                    // The download analytics event is sent only when a new task is created, not on
                    // resume.
                    reportGameDownload(db.id, statisticsParam);
                }
                state = db.getState();
            }

            switch (state) {
                case SUCCESS:
                    MobclickAgent.onEvent(this, "gamecenter", getString(R.string.success));
                    // Launches the installed app, or else installs the APK from the game directory
                    // using the file name taken from the URL.
                    if ((packageName == null || "".equals(packageName)) && null != db) {
                        packageName = db.getPackagename();
                    }
                    if (AppUtils.isAppInstalled(this, packageName)) {
                        AppUtils.launchApp(GameDetailsActivity.this, packageName);
                    } else {
                        String tempPath = AppUtils.getFileName(apkUrl);
                        File apkFile = new File(dir, tempPath);
                        AppUtils.installApk(apkFile, context);

                    }
                    break;
                // Cancelled and failed downloads resume with a new callback and are marked LOADING
                // at once; a DbException from the manager is only logged.
                case CANCELLED:
                    try {
                        downloadManager.resumeTask(db, new DownloadCallback());
                        db.setState(HttpHandler.State.LOADING);
                    } catch (DbException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                    break;
                case FAILURE:
                    try {
                        downloadManager.resumeTask(db, new DownloadCallback());
                        db.setState(HttpHandler.State.LOADING);
                    } catch (DbException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                    break;
                // Clicking a waiting task only marks it LOADING. A loading task is paused and
                // marked CANCELLED, so repeated clicks alternate between pause and resume. STARTED
                // matches no case, so a click then does nothing.
                case WAITING:
                    db.setState(HttpHandler.State.LOADING);
                    break;
                case LOADING:
                    downloadManager.pauseTask(db);
                    db.setState(HttpHandler.State.CANCELLED);
                    MobclickAgent.onEvent(this, "gamecenter", getString(R.string.stop));
                    break;
            }
        }else {
            LogUtils.e("apkUrl = " + apkUrl);
        }
    }

    /**
     * Draws percent, text and button image from the task. Percent uses long math: 3145728 of
     * 10485760 bytes gives 3145728 * 100 / 10485760 = 30, without the int overflow that files
     * above about 21 MB would cause, and the text reads "3.00M/10.00M".
     */
    public void updateDownloadProgress(GameCenterListBean LineBook) {
        if (LineBook.getFileLength() > 0) {
            d_progressbar.setProgress((int) (LineBook.getProgress() * 100L / LineBook.getFileLength()));
        } else {
            d_progressbar.setProgress(0);
        }
        progressText = String.format("%.2f", Double.parseDouble("" +1.0*LineBook.getProgress()/1024/1024));
        totalSizeText = String.format("%.2f", Double.parseDouble("" +1.0*LineBook.getFileLength()/1024/1024));
        if (null != progressText && !"".equals(progressText)) {
            d_proportion_tv.setText(progressText+"M/"+totalSizeText+"M");
        }
        d_stop_bt.setVisibility(View.VISIBLE);
        HttpHandler.State state = LineBook.getState();
        // Waiting, started, loading and failed tasks show the stop image, and cancelled shows
        // resume. Success hides the bar and shows open or install from the install check.
        switch (state) {
            case WAITING:
                d_stop_bt.setBackgroundResource(R.drawable.game_status_stop);
                break;
            case STARTED:
                d_stop_bt.setBackgroundResource(R.drawable.game_status_stop);
                break;
            case LOADING:
                d_stop_bt.setBackgroundResource(R.drawable.game_status_stop);
                break;
            case CANCELLED:
                d_stop_bt.setBackgroundResource(R.drawable.game_status_resume);
                break;
            case SUCCESS:
                d_progressbar.setVisibility(View.GONE);
                // Without a package name, success only logs and leaves the image unchanged.
                if (null == packageName || "".equals(packageName)) {
                    Log.e(TAG, "packagename is null");
                } else {
                    if (AppUtils.isAppInstalled(this, packageName)) {
                        d_stop_bt.setBackgroundResource(R.drawable.game_status_open);
                    } else {
                        d_stop_bt.setBackgroundResource(R.drawable.game_install);
                    }
                }
                break;
            case FAILURE:
                d_stop_bt.setBackgroundResource(R.drawable.game_status_stop);
                break;
        }
    }


    /**
     * Singleton database helper, opened in onCreate.
     */
    private DatabaseHelper databaseHelper;

    /**
     * Expanding removes the ellipsis and passes brief, now false, to turn single-line mode off.
     * Collapsing limits the text to two lines with an ellipsis at the end.
     */
    public void toggleBriefText(){
        if(brief){
            brief = false;
            brief_tv.setEllipsize(null);
            brief_tv.setSingleLine(brief);
            unfoldbtn_old.setBackgroundResource(R.drawable.desc_up);
        } else {
            brief = true;
            brief_tv.setMaxLines(2);
            brief_tv.setEllipsize(TextUtils.TruncateAt.END);
            unfoldbtn_old.setBackgroundResource(R.drawable.desc_down);
        }
    }

    /**
     * Copies id, progress and length from the download broadcast into a message for
     * downloadHandler; missing numbers become 0.
     */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("gamecenter_apk_download".equals(intent.getAction())) {
                String id = intent.getStringExtra("id");
                int progress = intent.getIntExtra("progress", 0);
                int length = intent.getIntExtra("length", 0);

                Message message = new Message();
                message.what = UPDATE_PROGRESS;
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putInt("progress", progress);
                bundle.putInt("length", length);
                message.setData(bundle);
                downloadHandler.sendMessage(message);
            }
        }
    }

    /**
     * The back key may open the main tab screen and the download list, both if both flags apply,
     * then finishes; the key is still passed to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if("MainActivity".equals(fromSource)){
                startActivity(new Intent(this, TabSelectActivity.class));
            }
            if(isBackToDownloadList){
                startActivity(new Intent(this, DownloadListActivity.class));
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        mode=3;
        pageno+=1;
        loadComments();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mode=2;
        pageno=1;
        commentAdapter.clearItems();
        commentAdapter.notifyDataSetChanged();
        mPullToRefreshView.finish=false;
        loadTopComments();
    }

    /**
     * The download button needs a network connection; the back button does the same as the back
     * key, and the comment button opens GameCommentActivity for this game.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch(v.getId()){
            case R.id.download_stop_bt:
                if(CommonUtils.isNetworkAvailable(context)){
                    onDownloadClick();
                    MobclickAgent.onEvent(this, "gamecenter", getString(R.string.download_btn));
                }else{
                    ToastUtils.showToast(context,"网络未连接，请检查网络");
                }
                break;
            case R.id.unfoldbtn_old:
                toggleBriefText();
                break;
            case R.id.back_game_detail_bt:
                if("MainActivity".equals(fromSource)){
                    startActivity(new Intent(this, TabSelectActivity.class));
                }
                if(isBackToDownloadList){
                    startActivity(new Intent(this, DownloadListActivity.class));
                }
                finish();
                break;
            case R.id.comment_game_detail:
                Intent intent=new Intent(this,GameCommentActivity.class);
                intent.putExtra("appId",appId);
                startActivity(intent);
                MobclickAgent.onEvent(this, "gamecenter", getString(R.string.comment));
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * EventBus calls this on the main thread for String events. "4" reloads the comments from the
     * first page without changing mode.
     */
    public void onEventMainThread(String msg)
    {
        if(String.valueOf(ITEMCREATE).equals(msg)) {
            commentAdapter.clearItems();
            commentAdapter.notifyDataSetChanged();
            pageno=1;
            loadTopComments();
        }
        // "5" increases the remembered comment's count, for example "3" to "4", and repaints only
        // that row's count rather than the whole list.
        if(String.valueOf(COMMENTNUMCHANGE).equals(msg) && listview != null && commentAdapter != null){
            DiscussBookListBean item= (DiscussBookListBean)commentAdapter.getItem(selectedPosition);
            if(!TextUtils.isEmpty(item.replycount)){
                item.replycount=""+(Integer.parseInt(item.replycount)+1);
            }
            View view = null;
            try {
                // getChildAt returns null for an index outside the visible children, so the method
                // returns early; the bean already holds the new count for the row's next bind.
                view = listview.getChildAt(selectedPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(view==null){
                return;
            }
            TextView countText = (TextView)view.findViewById(R.id.discuss_count);
            ImageView countIcon = (ImageView)view.findViewById(R.id.discuss2);
            reply = Integer.parseInt(item.replycount.toString().trim());
            if (reply>0) {
                countText.setTextColor(getResources().getColor(R.color.new_text_color5));
                countIcon.setBackgroundResource(R.drawable.comment_number_red);
            } else {
                countText.setTextColor(getResources().getColor(R.color.scoredesc));
                countIcon.setBackgroundResource(R.drawable.comment_number);
            }
            countText.setText(item.replycount);
        }
    }

    /**
     * Undoes the EventBus and receiver registrations from onCreate. The adapter is set to null,
     * which the COMMENTNUMCHANGE branch checks for.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
        downloadHandler.removeMessages(0);
        // stops the banner thread
        isstop = true;
        if (commentAdapter != null)
        {
            commentAdapter.clearItems();
            commentAdapter = null;
        }
        db = null;
    }

    public void returnToMain()
    {
        if (!ActivityStackUtils
                .isActivityRunning(TabSelectActivity.class))
        {
            startActivity(new Intent(this, TabSelectActivity.class));
        }
    }

    @Override
    public void finish()
    {
        if (fromPush)
        {
            returnToMain();
        }
        super.finish();
    }

    /**
     * Opens DiscussDetailActivity with no extras for a tapped list item; the header and footer
     * were added as not selectable.
     */
    @NBSInstrumented
    class  DiscussItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            NBSEventTraceEngine.onItemClickEnter(view, i, this);
            startActivity(new Intent(GameDetailsActivity.this,DiscussDetailActivity.class));
            NBSEventTraceEngine.onItemClickExit();
        }
    }
}
