/*
 * Shows the detail page of one light novel. The book id comes from the launching intent, or from a
 * push message's content when that extra is empty, and fetchDetail requests the book's detail from
 * the server. onResponse parses the reply into a NovelDetailBean, and showDetail and setupTabs
 * then fill the header views and build three tabbed fragments. Each onResume reads the local
 * collection and reading-history tables, setting isCollected, readState and the history fields
 * that onClick relies on. The tab radio buttons and the ViewPager drive each other: a swipe
 * reaches selectTab, and a checked radio reaches setCurrentItem.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.NovelDetailBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.fragment.NovelChapterFragment;
import com.android.comicsisland.fragment.ActivityFragment;
import com.android.comicsisland.fragment.TabPagerAdapter;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.tools.PreferenceHelper;
import com.android.comicsisland.utils.ShortcutUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.view.MarqueeText;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushMessage;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小说详情页
 */
@NBSInstrumented
public class NovelDetailActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, PageChangeListener {
    /**
     * Keys accepted by selectTab, one for each tab; onPageSelected passes the matching key for
     * page index 0, 1 or 2.
     */
    public static String chapterTabKey = "charpter", recommendTabKey = "recommend", activityTabKey = "activity";
    /**
     * Copied from the parsed bean by showDetail; they stay null until a detail reply or a cached
     * detail has been parsed.
     */
    public String coverUrl, bookName, briefText, score;
    public String author, bigBookId;
    private Bundle bookInfoBundle;
    /**
     * Raw JSON of the last detail reply, or of the cached file, forwarded whole under
     * "bigBookInfo" to the reading and download screens.
     */
    private String bookInfoJson;
    private String partJson;
    /**
     * Shared database helper, opened in onCreate and used for every collection, history and
     * chapter query on this page.
     */
    public DatabaseHelper dbManager;

    private LinearLayout firstLayout, secondLayout, thirdLayout, fourthLayout;
    private Button backButton, unfoldButton;
    private ImageView coverView, readButton, collectButton, downloadButton;
    private MarqueeText titleView;
    private TextView authorView, updateView, briefView, deliverView, bestDiscussView;
    /**
     * Filled only when onResume finds a NOVEL_HISTORY row for this book; startReading builds its
     * history update and reader intent from them.
     */
    private String historyBookId, historyChapterId, historyPartId, historyChapterName, historyChapterNum;
    private RatingBar ratingBar, secondRatingBar;
    private RadioGroup tabGroup;
    private RadioButton chapterRadio, recommendRadio, activityRadio;
    private DisplayImageOptions imageOptions;
    private Bitmap coverBitmap;
    private String adGroupId, adSource;
    private Boolean pendingFlag = false;

    /**
     * 三个fragment共用一个ViewPager（见setupTabs、selectTab和onPageSelected）
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private NovelChapterFragment chapterFragment = null;
    private RecommendFragment recommendFragment = null;
    private ActivityFragment activityFragment = null;
    public ViewPager viewPager;

    /**
     * Key for every database query, request and forwarded bundle on this page; it starts empty,
     * and fetchDetail does nothing while it is empty.
     */
    private String lightBookId = "";
    /**
     * isCollected mirrors whether NOVEL_COLLECTION holds a row for this book and is flipped by the
     * collect button. fromMain is set false in onCreate, and no shown code changes it.
     */
    private boolean isCollected, fromMain;
    /**
     * 1 means start reading and 2 means continue reading; onResume sets it from the history table,
     * and the read button branches on it.
     */
    private int readState;
    /**
     * Starts as an empty bean, so onClick can read its fields before any detail has arrived; it is
     * replaced once a reply parses.
     */
    private NovelDetailBean bookDetail = new NovelDetailBean();
    public NovelDetailActivity selfActivity;
    /**
     * Times in milliseconds of the last accepted share and feedback clicks, used for a 2000 ms
     * debounce.
     */
    private long lastShareClickTime = 0, lastFeedbackClickTime = 0;
    /**
     * True while the brief text is collapsed to two lines; toggleDescription flips it.
     */
    private boolean descCollapsed = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noveldetail);

        // Default state before onResume reads the database: not collected and in start-reading
        // mode.
        isCollected = false;
        readState = 1;
        fromMain = false;

        // The helper is opened once here and kept for the whole life of the activity.
        dbManager = DatabaseHelper.getInstance(getApplicationContext());
        dbManager.open();

        // Shows a placeholder while the cover loads and if it fails, caches on disc, and decodes
        // as RGB_565, which takes 2 bytes per pixel instead of 4.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_bookrack)
                .showImageOnFail(R.drawable.loading_bookrack).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        this.selfActivity = this;

        Intent intent = getIntent();
        adSource = intent.getStringExtra("ad");
        lightBookId = getIntent().getStringExtra("lightbookId");

        // When the intent carries no id, the push message's content is used as the book id
        // instead.
        if (TextUtils.isEmpty(lightBookId)) {
            MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
            if (message != null) {
                lightBookId = message.getContent();
            }
        }

        // Views must be bound before fetchDetail, because the reply path through showDetail writes
        // into them.
        initViews();
        fetchDetail();
    }

    /**
     * 反馈
     */
    private void sendFeedback() {
        // The version name is sent with the feedback; it stays empty if the package lookup fails.
        PackageManager pm = this.getPackageManager();
        String versionName = "";
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Without a network connection, nothing is sent and no message is shown.
        if (CommonUtils.isNetworkAvailable(this)) {
            // requestParams belongs to the base class and is shared by every request; clearing it
            // keeps parameters from an earlier request out of this post.
            requestParams.clear();

            JSONObject json = new JSONObject();
            try {
                json.put("feedtype", "3");
                // Packs id and name into one field, joined by "|||"; for example id 42 and name X
                // give "lightbookId:42|||bigbookname:X".
                json.put("content", "lightbookId:" + lightBookId + "|||" + "bigbookname:" + bookName);
                json.put("version", versionName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String body = null;
            try {
                // The JSON is turned into text through a tracing wrapper, then URL-encoded as
                // UTF-8 to form the post body.
                body = URLEncoder.encode(json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString(), "utf-8");
                startPostRequest("http://comicapi.example/comic/addfeedback", body, false, -1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载小说详情
     */
    public boolean loadCachedDetail() {
        // Reads <DownloadPath>/<id>novel/<id>s.txt; for example, id 42 reads
        // ".../42novel/42s.txt".
        String detail = CommonUtils.readFile(PreferenceHelper.getString(this, "DownloadPath", "path", "") + "/" + lightBookId + "novel" + "/" + lightBookId + "s.txt");

        if (!CommonUtils.isEmpty(detail)) {
            try {
                // Kept before the code check, so the cached text is stored even when it is then
                // rejected.
                bookInfoJson = detail;
                // A non-"200" code, an empty file or a null bean leads to fetchDetail and a false
                // return. When info is too short, no view changes, yet the method still returns
                // true.
                if ("200".equals(CommonUtils.getJsonValue(detail, "code"))) {
                    String info = CommonUtils.getJsonValue(detail, "info");
                    // An info value of two characters or fewer, such as "{}", is treated as having
                    // no data.
                    if (info.length() > 2) {
                        NovelDetailBean bigBookInfo = new NovelDetailBean();
                        Gson gson = new Gson();
                        bigBookInfo = NBSGsonInstrumentation.fromJson(gson, info, NovelDetailBean.class);
                        if (null == bigBookInfo) {
                            fetchDetail();
                            return false;
                        }
                        bookDetail = bigBookInfo;
                        adGroupId = bigBookInfo.adgroupid;
                        showDetail(bigBookInfo);
                        setupTabs();
                    }
                } else {
                    fetchDetail();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                fetchDetail();
            }
            return true;
        } else {
            fetchDetail();
            return false;
        }
    }

    /**
     * Copies bean fields into the public fields and the header views; a null bean changes nothing.
     */
    public void showDetail(NovelDetailBean bigBookInfo) {
        if (null != bigBookInfo) {
            coverUrl = bigBookInfo.coverurl;
            bookName = bigBookInfo.name;
            briefText = bigBookInfo.description;
            score = bigBookInfo.score;
            author = bigBookInfo.author;

            if (!CommonUtils.isEmpty(author)) {
                // "@@" separators become full-width commas, so "A@@B" shows as "A，B". The author
                // click splits on that same comma.
                author = author.replaceAll("@@", "，");
            }

            bigBookId = bigBookInfo.id;
            authorView.setText(author);
            // The author link is underlined only while no author search is open, the same
            // condition that gates the author click.
            if (AppConfig.authorSearchCount == 0) {
                authorView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
            briefView.setText(briefText);

            // The best-comment view is shown only when the text is non-empty, and it keeps its
            // layout visibility otherwise.
            if (null != bigBookInfo.bestdiscuss && !"".equals(bigBookInfo.bestdiscuss)) {
                bestDiscussView.setVisibility(View.VISIBLE);
                bestDiscussView.setText(bigBookInfo.bestdiscuss);
            }

            // A progresstype of "0" shows the finished label; any other value shows the update
            // time.
            if ("0".equals(bigBookInfo.progresstype)) {
                updateView.setText("已完结");
            } else {
                updateView.setText(bigBookInfo.updatetime);
            }

            titleView.setText(bookName);
            imageLoader.displayImage(bigBookInfo.coverurl, coverView, imageOptions, null);
            // Float.parseFloat throws on a null or non-numeric score; both callers catch
            // exceptions, so the code after this line is then skipped.
            secondRatingBar.setRating(Float.parseFloat(bigBookInfo.score));

            // Loads the cover synchronously and keeps the bitmap for the desktop shortcut icon and
            // the share image.
            coverBitmap = imageLoader.loadImageSync(bigBookInfo.coverurl, (DisplayImageOptions) null);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        //从作者搜索页返回时计数减一
        if (AppConfig.authorSearchCount != 0) {
            // The counter is raised when an author search opens and lowered here on return, which
            // re-enables the author link. It never drops below 0.
            AppConfig.authorSearchCount--;
        }
    }

    @Override
    protected void onResume() {
        // Runs each time the page comes to the front, so changes made on other screens show up in
        // the collect icon and the read button.
        Cursor collectCursor = null, readCursor = null;

        try {
            String sql = "select * from NOVEL_COLLECTION where MID = ?";
            collectCursor = dbManager.rawQuery(sql, new String[]{String.valueOf(lightBookId)});

            // Only the found case is handled; when no row exists, isCollected and the icon keep
            // their current values.
            if (collectCursor.getCount() > 0) {
                isCollected = true;
                collectButton.setBackgroundResource(R.drawable.collect_add);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (collectCursor != null) {
                collectCursor.close();
            }
        }

        try {
            // Newest READTIME first, so moveToFirst picks the latest reading record.
            String sql1 = "select * from NOVEL_HISTORY where MID = ? order by READTIME desc";
            readCursor = dbManager.rawQuery(sql1, new String[]{String.valueOf(lightBookId)});

            if (readCursor.getCount() > 0) {
                readCursor.moveToFirst();
                readButton.setBackgroundResource(R.drawable.img_continue_read);
                // Switches the read button to its continue branch, which uses the history fields
                // read below.
                readState = 2;

                historyBookId = readCursor.getString(readCursor.getColumnIndex("MID"));
                historyChapterId = readCursor.getString(readCursor.getColumnIndex("CID"));
                historyPartId = readCursor.getString(readCursor.getColumnIndex("PID"));
                historyChapterName = readCursor.getString(readCursor.getColumnIndex("CNAME"));
                historyChapterNum = readCursor.getString(readCursor.getColumnIndex("CNUM"));
            } else {
                readButton.setBackgroundResource(R.drawable.img_start_read);
                readState = 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (readCursor != null) {
                readCursor.close();
            }
        }

        // The database checks run before the base class's onResume and the analytics call.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void initViews() {
        // Binds the header views and makes this activity their click handler. layout_1 has no case
        // in onClick, so its clicks reach the default branch.
        firstLayout = (LinearLayout) findViewById(R.id.layout_1);
        firstLayout.setOnClickListener(this);
        secondLayout = (LinearLayout) findViewById(R.id.layout_2);
        secondLayout.setOnClickListener(this);
        thirdLayout = (LinearLayout) findViewById(R.id.layout_3);
        thirdLayout.setOnClickListener(this);
        fourthLayout = (LinearLayout) findViewById(R.id.layout_4);
        fourthLayout.setOnClickListener(this);

        readButton = (ImageView) findViewById(R.id.btn_readbook2);
        readButton.setOnClickListener(this);

        backButton = (Button) findViewById(R.id.back_detail2);
        backButton.setOnClickListener(this);

        deliverView = (TextView) findViewById(R.id.toudi);
        deliverView.setOnClickListener(this);

        ratingBar = (RatingBar) findViewById(R.id.ratingbar_head);
        secondRatingBar = (RatingBar) findViewById(R.id.ratingbar_head2);

        collectButton = (ImageView) findViewById(R.id.collet_the_book2);
        collectButton.setOnClickListener(this);

        bestDiscussView = (TextView) findViewById(R.id.briefup_title);

        downloadButton = (ImageView) findViewById(R.id.download_book_btn2);
        downloadButton.setOnClickListener(this);

        titleView = (MarqueeText) findViewById(R.id.title2);
        coverView = (ImageView) findViewById(R.id.sItemIcon2);
        authorView = (TextView) findViewById(R.id.author2);
        authorView.setOnClickListener(this);
        updateView = (TextView) findViewById(R.id.sub2);

        briefView = (TextView) findViewById(R.id.briefup);
        briefView.setOnClickListener(this);
        unfoldButton = (Button) findViewById(R.id.unfoldbtn_old);
        unfoldButton.setOnClickListener(this);

    }

    /**
     * Must run after a detail has parsed, because the fragment arguments need bookName, author,
     * bigBookId and adGroupId.
     */
    private void setupTabs() {
        chapterFragment = new NovelChapterFragment();
        recommendFragment = new RecommendFragment();
        activityFragment = new ActivityFragment();

        // List order sets the page index: 0 is chapters, 1 is recommend and 2 is activity.
        // onCheckedChanged and onPageSelected use the same numbering.
        fragments.add(chapterFragment);
        fragments.add(recommendFragment);
        fragments.add(activityFragment);

        tabGroup = (RadioGroup) findViewById(R.id.id_stickynavlayout_indicator);
        chapterRadio = (RadioButton) findViewById(R.id.bar_charpter);
        recommendRadio = (RadioButton) findViewById(R.id.bar_recommend);
        activityRadio = (RadioButton) findViewById(R.id.bar_activity);

        // Checked before the listener is attached at the next step, so no onCheckedChanged runs
        // while viewPager is still unset.
        chapterRadio.setChecked(true);
        Bundle b1 = new Bundle();
        // The recommend tab receives the light book id under "bigBookId", while the activity tab
        // receives the server's own bigbook id.
        b1.putString("bigBookId", lightBookId);
        b1.putString("bigbook_name", bookName);
        b1.putString("bigbook_author", author);
        recommendFragment.setArguments(b1);

        Bundle b = new Bundle();
        b.putString("bigbook_id", bigBookId);
        b.putString("adgroupid", adGroupId);
        activityFragment.setArguments(b);

        tabGroup.setOnCheckedChangeListener(this);

        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        // The adapter receives the pager, the fragment list and this activity as page listener, so
        // swipes come back through onPageSelected.
        TabPagerAdapter fragmentAdapter = new TabPagerAdapter(getSupportFragmentManager(), viewPager, fragments);
        fragmentAdapter.setPageChangeListener(this);
        viewPager.setAdapter(fragmentAdapter);
    }

    /**
     * Offline, it shows a toast; online with an empty id, it does nothing. Otherwise the reply
     * arrives in onResponse.
     */
    public void fetchDetail() {
        if (CommonUtils.isNetworkAvailable(this)) {
            if (!CommonUtils.isEmpty(lightBookId)) {
                // Clears leftover parameters on the shared base-class list before this request's
                // single parameter is added.
                requestParams.clear();

                addParam("lightbookid", lightBookId);
                startRequest("http://comicapi.example/comic/lightbookinfo", true, -1);
            }
        } else {
            Toast.makeText(NovelDetailActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResponse(String response, int taskCode) {
        super.onResponse(response, taskCode);

        try {
            if (null == response) {
                showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
            }

            String bigBookInfoJson = response;
            // The raw reply is stored before any checks, so the forwarded "bigBookInfo" is always
            // the latest reply.
            bookInfoJson = bigBookInfoJson;
            if ("200".equals(CommonUtils.getJsonValue(bigBookInfoJson, "code"))) {
                String info = CommonUtils.getJsonValue(bigBookInfoJson, "info");
                if (null != info && info.length() > 2) {
                    NovelDetailBean bigBookInfo = new NovelDetailBean();
                    Gson gson = new Gson();
                    bigBookInfo = NBSGsonInstrumentation.fromJson(gson, info, NovelDetailBean.class);
                    if (bigBookInfo != null) {
                        // The ad group id must be set before setupTabs, which passes it to the
                        // activity fragment.
                        adGroupId = bigBookInfo.adgroupid;

                        bookDetail = bigBookInfo;
                        showDetail(bigBookInfo);
                        setupTabs();
                    } else {
                        showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps the current time on this book's history row, then opens the reader at the stored part
     * and chapter; it relies on onResume having filled the history fields.
     */
    public void startReading(String updateMessage) {
        ContentValues values = new ContentValues();
        values.put("cid", historyChapterId);
        values.put("cname", historyChapterName);
        // A fresh READTIME puts this row first in onResume's newest-first history query.
        values.put("readtime", CommonUtils.formatDate(new Date()));
        values.put("pid", historyPartId);
        values.put("UPDATAPARTNAME", updateMessage);
        this.dbManager.update("NOVEL_HISTORY", values, "mid=?", new String[]{historyBookId});

        Intent intent = new Intent(this, NovelReadDetailActivity.class);
        intent.putExtra("MID", historyBookId);
        intent.putExtra("CID", historyChapterId);
        intent.putExtra("PID", historyPartId);
        intent.putExtra("bookname", bookName);
        startActivity(intent);
    }

    /**
     * Asks for confirmation before reading over a non-Wi-Fi connection; on Wi-Fi it does nothing.
     * Its one caller invokes it only when not on Wi-Fi.
     */
    public void promptNetworkThenRead(final String updateMessage) {
        if (!CommonUtils.isWifi(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.readnet));
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setPositiveButton(getResources().getString(R.string.continue_go), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startReading(updateMessage);
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.continue_not), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void onClick(View v) {
        // Opens a click trace; every early return below closes it before leaving, as the end of
        // the method does.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            // No break here: tapping the brief text resets its text and then falls through to the
            // same toggle as the unfold button.
            case R.id.briefup:
                briefView.setText(briefText);
            case R.id.unfoldbtn_old://简介展开
                toggleDescription();

                break;
            case R.id.layout_2://加到桌面
                MobclickAgent.onEvent(this, "addToDeskTop", getString(R.string.um_addtodesk));
                // Shortcuts are matched by book name; if one already exists, a toast is shown and
                // no dialog opens.
                if (ShortcutUtil.hasShortcut(this, bookName)) {
                    Toast.makeText(this, getString(R.string.addtodesk_exist), Toast.LENGTH_SHORT).show();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(String.format(getString(R.string.addtodesk_toast), bookName));
                builder.setTitle(getResources().getString(R.string.app_name));
                //点击确定按钮
                builder.setPositiveButton(getResources().getString(R.string.bookrack_sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds the shortcut icon from the cover bitmap loaded in showDetail,
                        // with the book name as label and the light book id as key.
                        ShortcutUtil.addShortcut(NovelDetailActivity.this, new android.graphics.drawable.BitmapDrawable(getResources(), coverBitmap), bookName, lightBookId);
                        Toast.makeText(NovelDetailActivity.this, getString(R.string.addtodesk_already), Toast.LENGTH_SHORT).show();
                    }
                });
                //点击取消按钮
                builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //退出当前dialog窗体
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.layout_3:
                long lcurrent = System.currentTimeMillis();
                // Clicks within 2000 ms of the last accepted one are ignored; for example, clicks
                // at t=1000, 2500 and 3000 open feedback at 1000 and 3000 only.
                if (lcurrent - lastFeedbackClickTime >= 2000) {
                    lastFeedbackClickTime = lcurrent;

                    MobclickAgent.onEvent(this, "feedback", getString(R.string.activity_more));
                    Intent intent3 = new Intent(this, FeedBackActivity.class);
                    intent3.putExtra("from", "detail");
                    intent3.putExtra("bigbookid", lightBookId);
                    intent3.putExtra("bigbookname", bookName);
                    this.startActivity(intent3);
                }
                break;
            case R.id.layout_4:
                long current = System.currentTimeMillis();
                // Same 2000 ms debounce as feedback, with its own timestamp.
                if (current - lastShareClickTime >= 2000) {
                    lastShareClickTime = current;
                    MobclickAgent.onEvent(this, "share", getString(R.string.umeng_bookdetial));

                    if (!CommonUtils.isNetworkAvailable(this)) {
                        Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }

                    coverView.getDrawable();
                    Bitmap b = coverBitmap;
                    String imgPath = "";
                    // The share image path stays empty when no SD card is available; the cover URL
                    // is still saved for the share screen.
                    if (CommonUtils.isSdcardAvailable()) {
                        imgPath = CommonUtils.saveBitmap(b, CommonUtils.getSdcardPath() + "/VisitActivity/share", 30);
                    }

                    // The share screen reads its picture, picture URL and text from these saved
                    // settings.
                    saveSetting("sharepicurl", imgPath);
                    saveSetting("sharerenrenpicurl", coverUrl);
                    saveSetting("sharecontent", String.format(getResources().getString(R.string.sharecomicsbook), titleView.getText()));

                    Intent share = new Intent(this, ShareDialogActivity.class);
                    share.putExtra("from", "BookDetailActivity");
                    this.startActivity(share);
                }
                break;
            // This deliver path passes the server's bigbook id, while the toudi case below passes
            // the light book id.
            case R.id.deliver:
                MobclickAgent.onEvent(this, "bookdetial_new", getString(R.string.deliver));
                Intent intent = new Intent(this, DeliverDetailsActivity.class);
                intent.putExtra("bigbookid", bigBookId);
                startActivity(intent);
                break;
            case R.id.back_detail2:
                MobclickAgent.onEvent(this, "bookdetial_new", getString(R.string.back_up));
                if (fromMain) {
                    startActivity(new Intent(this, TabSelectActivity.class));
                }

                // When opened from the main screen's ad, the tab screen is started before
                // finishing, as the back key does in onKeyDown.
                if ("MainActivity".equals(adSource)) {
                    startActivity(new Intent(this, TabSelectActivity.class));
                }

                finish();
                break;
            case R.id.collet_the_book2:
                //如果收藏时传过来的lightbookId为空则不做执行
                if (CommonUtils.isEmpty(lightBookId)) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // Flipped before branching, so the new value decides between insert and delete.
                // onResume has already set it to true when a row exists.
                isCollected = !isCollected;//点击收藏按钮改变其收藏状态:若此时是已收藏则点击退出收藏，否则相反

                if (isCollected) {
                    MobclickAgent.onEvent(this, "story", getString(R.string.umeng_novel_collect));
                    ContentValues values = new ContentValues();
                    // A new collection row starts with chapter fields "0", lastselect 0, the
                    // current time, and lastupcid holding the book's total chapter count.
                    values.put("UPDATAPARTNAME", bookDetail.lastchaptername);
                    values.put("lastselect", 0);
                    values.put("mid", lightBookId);
                    values.put("mname", bookDetail.name);
                    values.put("cid", "0");
                    values.put("cname", "0");
                    values.put("cnum", 0);
                    values.put("author", author);
                    values.put("score", score);
                    values.put("logourl", coverUrl);
                    values.put("processtype", "0");
                    values.put("readtime", CommonUtils.formatDate(new Date()));
                    values.put("LASTUPTIME", bookDetail.updatetime);
                    values.put("upflag", 0);
                    values.put("cate", 1);
                    values.put("pageurl", "null");
                    values.put("lastupcid", bookDetail.totalchapter);
                    values.put("first", 1);
                    this.dbManager.insert("NOVEL_COLLECTION", values);
                    collectButton.setBackgroundResource(R.drawable.collect_add);
                    Toast.makeText(this, R.string.novel_collect_toast, Toast.LENGTH_SHORT).show();
                } else {
                    // Removes every collection row for this book id.
                    this.dbManager.delete("NOVEL_COLLECTION", "MID=?", new String[]{lightBookId});
                    collectButton.setBackgroundResource(R.drawable.favor_unadd);
                    Toast.makeText(this, R.string.remove_bookrack, Toast.LENGTH_SHORT).show();
                }
                // Broadcasts a string event on the default bus, so subscribed screens can react to
                // the collection change.
                EventBus.getDefault().post("12");
                break;
            case R.id.toudi:
                Intent deliver = new Intent(this, DeliverDetailsActivity.class);
                deliver.putExtra("bigbookid", lightBookId);
                startActivity(deliver);
                MobclickAgent.onEvent(this, "bookdetial_new", getString(R.string.deliver));
                break;
            case R.id.author2:
                MobclickAgent.onEvent(this, "bookdetial_new", getString(R.string.authorname));

                if (CommonUtils.isNetworkAvailable(this.selfActivity)) {
                    // Searches only while no author search is open; the counter goes up here and
                    // down in onRestart. For "A，B", the search keyword is "A".
                    if (!CommonUtils.isEmpty(author) && AppConfig.authorSearchCount == 0) {
                        String[] arr = author.split("，");
                        if (arr.length > 0) {
                            AppConfig.authorSearchCount++;
                            Intent searchIntent = new Intent(this, ResultSearchActivity.class);
                            searchIntent.putExtra("keyword", arr[0]);
                            searchIntent.putExtra("tittle", arr[0]);
                            NovelDetailActivity.this.startActivity(searchIntent);
                        }
                    }
                } else {
                    showShortToast(getString(R.string.netWrong));
                }
                break;
            case R.id.download_book_btn2:
                MobclickAgent.onEvent(this, "story", getString(R.string.umeng_novel_download));
                startDownload();
                break;
            case R.id.btn_readbook2:
                MobclickAgent.onEvent(this, "story", getString(R.string.umeng_novel_read_or_continue));
                try{
                    // A local bundle shadows the field; it is copied into the field once it is
                    // filled.
                    Bundle bookInfoBundle = new Bundle();
                bookInfoBundle.putString("bigBookInfo", bookInfoJson);
                bookInfoBundle.putInt("position", 0);
                bookInfoBundle.putString("coverurl", this.coverUrl);//封面地址
                bookInfoBundle.putString("bigbook_name", this.bookName);//书名
                bookInfoBundle.putString("bigbook_brief", this.briefText);//简介
                bookInfoBundle.putString("gradescore", this.score);//评分
                bookInfoBundle.putString("bigbook_author", this.author);//作者
                bookInfoBundle.putString("bigbook_id", this.bigBookId);//bigbook ID
                bookInfoBundle.putString("book_id", this.lightBookId);//lightbook ID
                bookInfoBundle.putString("progresstype", this.bookDetail.progresstype);
                bookInfoBundle.putString("updatemessage", this.bookDetail.lastchaptername);//更新内容
                bookInfoBundle.putString("updatedate", this.bookDetail.updatetime);//更新日期
                bookInfoBundle.putString("totalpart", this.bookDetail.totalchapter);//总章节数

                this.bookInfoBundle = bookInfoBundle;
                if (readState == 1) {//开始阅读
                    MobclickAgent.onEvent(this, "detail_click", getString(R.string.start_read2));

                    // Clears lastselect on every collection row first, then sets it on this book,
                    // so this book is the only one marked. Reversing the two updates would clear
                    // this book as well.
                    if (isCollected) {
                        ContentValues values1 = new ContentValues();
                        values1.put("lastselect", 0);
                        dbManager.update("NOVEL_COLLECTION", values1, "lastselect=?", new String[]{"1"});

                        ContentValues values2 = new ContentValues();
                        values2.put("lastselect", 1);
                        this.dbManager.update("NOVEL_COLLECTION", values2, "MID=?", new String[]{lightBookId});
                    }

                    // Start mode opens the source and part picker with the full book bundle, not
                    // the reader.
                    Intent intent4 = new Intent(NovelDetailActivity.this, NovelSourcePartActivity.class);
                    intent4.putExtra("bookinfo", bookInfoBundle);
                    startActivity(intent4);
                } else {
                    MobclickAgent.onEventBegin(this, "open_duration");
                    MobclickAgent.onEvent(this, "detail_click", getString(R.string.umeng_read));
                    // Looks for a locally stored copy of the last read chapter, which decides
                    // whether reading can go ahead without a download.
                    String sql3 = "select * from NOVEL_INFO where MID = ? and CID = ?";
                    Cursor chartCursor = this.dbManager.rawQuery(sql3, new String[]{String.valueOf(this.historyBookId), String.valueOf(this.historyChapterId)});

                    // Online on Wi-Fi: read. Online on mobile data: read if the chapter is stored,
                    // otherwise ask. Offline: read if it is stored, otherwise show the network
                    // toast.
                    if (CommonUtils.isNetworkAvailable(this.selfActivity)) {
                        if (CommonUtils.isWifi(this.selfActivity)) {
                            startReading(bookDetail.lastchaptername);
                        } else {
                            if (chartCursor.getCount() > 0) {
                                startReading(bookDetail.lastchaptername);
                            } else {
                                promptNetworkThenRead(bookDetail.lastchaptername);
                            }
                        }
                    } else {
                        if (chartCursor.getCount() > 0) {
                            startReading(bookDetail.lastchaptername);
                        } else {
                            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                    chartCursor.close();
                }}catch(Exception e){
                	e.printStackTrace();
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // Checks the network first, then the book id, and shows a different toast for each
        // failure.
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (CommonUtils.isEmpty(lightBookId)) {
            Toast.makeText(this, R.string.part_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Carries the same keys as the read bundle, plus partJson and without totalpart.
        Bundle partinfo = new Bundle();
        partinfo.putString("bigBookInfo", bookInfoJson);
        partinfo.putInt("position", 0);
        partinfo.putString("partJson", partJson);
        partinfo.putString("coverurl", this.coverUrl);
        partinfo.putString("bigbook_name", this.bookName);
        partinfo.putString("bigbook_brief", this.briefText);
        partinfo.putString("gradescore", this.score);
        partinfo.putString("bigbook_author", this.author);
        partinfo.putString("bigbook_id", this.bigBookId);
        partinfo.putString("book_id", this.lightBookId);
        partinfo.putString("progresstype", this.bookDetail.progresstype);
        partinfo.putString("updatemessage", this.bookDetail.lastchaptername);
        partinfo.putString("updatedate", this.bookDetail.updatetime);
        Intent intent1 = new Intent(this, NovelDownInfoActivity.class);
        intent1.putExtra("partinfo", partinfo);
        startActivity(intent1);
    }

    /**
     * 简介的展开闭合
     */
    private void toggleDescription() {
        // Expanding removes the ellipsis and turns off single-line mode, because descCollapsed is
        // already false when passed. Collapsing limits the text to 2 lines with an end ellipsis.
        if (descCollapsed) {
            descCollapsed = false;
            briefView.setEllipsize(null);
            briefView.setSingleLine(descCollapsed);
            unfoldButton.setBackgroundResource(R.drawable.desc_up);
        } else {
            descCollapsed = true;
            briefView.setMaxLines(2);
            briefView.setEllipsize(TextUtils.TruncateAt.END);
            unfoldButton.setBackgroundResource(R.drawable.desc_down);
        }
    }

    /**
     * Same keys as the read button's bundle, except that "bigbook_id" holds the light book id
     * instead of the server's bigbook id.
     */
    public Bundle buildBookBundle() {
        Bundle b = new Bundle();
        b.putString("bigBookInfo", this.bookInfoJson);
        b.putInt("position", 0);
        b.putString("coverurl", this.coverUrl);//封面地址
        b.putString("bigbook_name", this.bookName);//书名
        b.putString("bigbook_brief", this.briefText);//简介
        b.putString("gradescore", this.score);//评分
        b.putString("bigbook_author", this.author);//作者
        b.putString("bigbook_id", lightBookId);
        b.putString("book_id", this.lightBookId);//lightbook ID
        b.putString("progresstype", this.bookDetail.progresstype);
        b.putString("updatemessage", this.bookDetail.lastchaptername);//更新内容
        b.putString("updatedate", this.bookDetail.updatetime);//更新日期
        b.putString("totalpart", bookDetail.totalchapter);//总章节数
        return b;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed: after an optional relaunch of the tab screen, the page
        // finishes and true stops default handling. Other keys go to the base class.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if ("MainActivity".equals(adSource)) {
                    startActivity(new Intent(this, TabSelectActivity.class));
                }

                finish();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    public void closePage() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Turns page index 0 to 2 into cases 1 to 3; other positions are ignored.
        switch (position + 1) {
            case 1:
                selectTab(chapterTabKey);
                MobclickAgent.onEvent(this, "bookdetial_new_2", getString(R.string.bookdetail_new_charpter));
                break;
            case 2:
                selectTab(recommendTabKey);
                MobclickAgent.onEvent(this, "bookdetial_new_2", getString(R.string.bookdetail_new_recommend));
                break;
            case 3:
                selectTab(activityTabKey);
                MobclickAgent.onEvent(this, "bookdetial_new_2", getString(R.string.bookdetail_new_activity));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 选择Tab
     */
    public void selectTab(String tabKey) {
        // The reference check matches the static keys directly, and equals covers other strings
        // with the same text. A radio is checked only when it is not checked yet, so the round
        // trip through onCheckedChanged stops there.
        if (tabKey == recommendTabKey || tabKey.equals(recommendTabKey)) {
            if (!recommendRadio.isChecked()) {
                MobclickAgent.onEvent(this, "story", getString(R.string.umeng_novel_tab_recommend));
                recommendRadio.setChecked(true);
            }
        } else if (tabKey == activityTabKey || tabKey.equals(activityTabKey)) {
            if (!activityRadio.isChecked()) {
                MobclickAgent.onEvent(this, "story", getString(R.string.umeng_novel_tab_activity));
                activityRadio.setChecked(true);
            }
        } else if (tabKey == chapterTabKey || tabKey.equals(chapterTabKey)) {
            if (!chapterRadio.isChecked()) {
                MobclickAgent.onEvent(this, "story", getString(R.string.umeng_novel_tab_charpter));
                chapterRadio.setChecked(true);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each radio id to its page index, in the order setupTabs added the fragments; other
        // ids leave the pager unchanged.
        if (checkedId == R.id.bar_charpter) {
            viewPager.setCurrentItem(0);
        } else if (checkedId == R.id.bar_recommend) {
            viewPager.setCurrentItem(1);
        } else if (checkedId == R.id.bar_activity) {
            viewPager.setCurrentItem(2);
        }
    }

}
