/*
 * Shows the detail page of one big book: its cover, author, rating, brief and the list of sources
 * that carry it, with buttons to collect, read, share, add a desktop shortcut, give feedback and
 * discuss. onCreate takes the book id from a deep-link URI or an extra, builds the views, then
 * loadComicDetail tries cached detail and source JSON under the download path, falling back to
 * requestDetail and requestSources when a cache file is missing, unreadable or not a success
 * reply. Network replies arrive in onRequestError, where the fetchingSources flag decides whether
 * a reply is the detail or the source list; a detail reply chains into the source request.
 * onResume reads the local collection and history tables to set the collect label, the marked
 * source and whether the read button starts or continues reading. The sources list, read position
 * fields and bookInfo bundle are shared between these loading paths and the click handlers.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookDetailExposure;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ShortcutUtil;
import com.android.comicsisland.view.MarqueeText;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled from the first bean in bindBigBook and reused when building bundles for the part
     * list, reader, recommend, feedback and discuss screens.
     */
    public String bookName, author, subjectName, coverUrl, score, briefText, bookKey, keyName;
    private RatingBar ratingBar;
    private TextView authorView, subjectView, briefView, sourceCountView, discussCountView;
    private MarqueeText titleView;
    private Button collectButton, readButton, unfoldButton, backButton;
    private LinearLayout recommendLayout, desktopLayout, feedbackLayout, shareLayout;
    private ListView partListView;
    private ScrollView scrollView;
    private RelativeLayout listLayout, noComicLayout, discussLayout;
    /**
     * The activity's own copy of the loaded sources, appended to after each successful parse; the
     * click handlers index into this list, not into the adapter's list.
     */
    private ArrayList<SourceBean> sources = new ArrayList<SourceBean>();
    /**
     * bigBookInfo and sourceInfo keep the raw JSON last read or received, passed on to the part
     * list screen; currentSourceId is the MID of the source with LASTSELECT = 1, and the read*
     * fields hold the newest history row found in onResume.
     */
    private String bigBookInfo, sourceInfo, currentSourceId = "", readBookId, readPartId, readPageId, readPartName, readPartNumber;
    private DisplayImageOptions displayOptions;
    /**
     * fetchingSources is true only while a source request is pending, so the shared response
     * callback can tell the two request kinds apart; fromUri records that the page was opened from
     * a deep link.
     */
    private boolean briefCollapsed = true, inBookrack = false, fetchingSources = false, fromUri = false;
    /**
     * readState is 1 when the book has no history row (read opens the part list) and 2 when it has
     * one (read resumes in the reader).
     */
    private int readState = 1, discussCount;
    /**
     * Set by the read button before openReader uses it, so the reader gets the same source bundle
     * the part list screen would.
     */
    private Bundle bookInfo;
    String bigBookId = "";
    private SourceAdapter sourceAdapter;
    private TextView deliverView;
    public DatabaseOperator database;
    Float ratingValue;
    BookDetailActivity.RatingHandler ratingHandler = new RatingHandler();
    /**
     * Timestamps of the last accepted share and feedback clicks, used to drop repeat clicks within
     * 2000 ms; the share button uses lastRecommendClick.
     */
    private long lastRecommendClick = 0;
    private long lastFeedbackClick = 0;
    ImageView coverImage;

    public BookDetailActivity activity;

    /** Opens the detail of the big book a list shows (the exposure names it). */
    public static void start(Context context, BookDetailExposure exposure) {
        start(context, exposure, false);
    }

    /** The same; newTask starts it in a task of its own. */
    public static void start(Context context, BookDetailExposure exposure, boolean newTask) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("bigBookId", exposure.getBookId());
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so it is added in that case even when newTask is false.
        if (newTask || !(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Wraps the two ids in an exposure with an empty string and 0 for its other values; the intent
     * carries only the value returned by getBookId.
     */
    public static void start(Context context, String bigBookId, String storeBookId) {
        start(context, new BookDetailExposure(bigBookId, storeBookId, "", 0), false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bookdetail);

        // The database is opened here and used directly by the load, resume and click code, so it
        // must be ready before initViews and loadComicDetail run.
        database = DatabaseOperator.getInstance(getApplicationContext());
        database.open();

        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_bookrack).showImageOnFail(R.drawable.loading_bookrack)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

        activity = this;

        Intent intent = getIntent();

        // String.valueOf turns a missing URI into the text "null", which the next line checks for;
        // spaces are removed before the id is cut out.
        String UriStr = String.valueOf(intent.getData()).replaceAll(" ", "").trim();
        if (!UriStr.equals("null")) {
            fromUri = true;
            int parm_index = UriStr.indexOf("&id=");
            // Takes everything after the first "&id=": for "...?a=b&id=123" the index points at
            // "&", plus 4 skips the marker and the id is "123". With no marker indexOf gives -1
            // and the substring starts at index 3.
            bigBookId = UriStr.substring(parm_index + 4);

            MobclickAgent.onEvent(this, "inapp", getString(R.string.inapp_baidu));
        } else {
            bigBookId = intent.getStringExtra("bigBookId");
        }

        System.out.println("intent=bookName=================" + intent.getStringExtra("bigBookName"));
        System.out.println("intent=bigBookId================" + bigBookId);
        // The views must exist before loadComicDetail, since a cache hit binds data into them at
        // once.
        initViews();
        loadComicDetail();

    }

    /**
     * Shows the source list from the cached file when the book has rows in BOOK_INFO; returns true
     * when the list or the empty placeholder was shown, and false after handing off to
     * requestSources. A source array of length 2 or less, such as "[]", skips the parse and still
     * returns true with the list left unchanged.
     */
    public boolean loadLocalSources() {
        if (CommonUtils.isEmpty(bigBookId))
            return false;

        String sql = "select * from BOOK_INFO where BIGMID = ?";
        Cursor c = database.rawQuery(sql, new String[] { bigBookId });
        // No BOOK_INFO row for this big book means no downloaded copy, so the cache file is not
        // consulted.
        if (c.getCount() <= 0) {
            c.close();
            requestSources();
            return false;
        }
        c.close();

        // First tries "<base>/<id>big/<id>p.txt", then "<base>/<id>/<id>p.txt"; for id 42 that is
        // "<base>/42big/42p.txt" or "<base>/42/42p.txt".
        String fileName = PrefsUtil.getString(this, "DownloadPath", "path", "") + "/" + bigBookId + "big" + "/" + bigBookId + "p" + ".txt";
        File file = new File(fileName);
        if (!file.exists())
            fileName = PrefsUtil.getString(this, "DownloadPath", "path", "") + "/" + bigBookId + "/" + bigBookId + "p" + ".txt";

        // The file is read only when its canonical path lies under the download path; otherwise
        // json is null and the network is used.
        String json = isInsideDownloadPath(fileName) ? CommonUtils.readFileToString(fileName) : null;
        if (!CommonUtils.isEmpty(json)) {
            sourceInfo = json;
            if ("200".equals(CommonUtils.getJsonString(json, "code"))) {
                String info = CommonUtils.getJsonString(json, "info");
                String sourceList = CommonUtils.getJsonString(info, "comicssource");
                ArrayList<SourceBean> tmpSources = new ArrayList<SourceBean>();
                if (sourceList.length() > 2) {
                    Type type = new BookDetailSourceListTypeToken(BookDetailActivity.this).getType();
                    Gson gson = new Gson();
                    tmpSources = gson.fromJson(sourceList, type);

                    // An empty parsed list shows the no-comic layout and sends feedback; a null
                    // result goes to the network instead.
                    if (tmpSources == null || tmpSources.size() <= 0) {
                        if (tmpSources != null && tmpSources.size() == 0) {
                            listLayout.setVisibility(View.GONE);
                            noComicLayout.setVisibility(View.VISIBLE);
                            sendFeedback();
                            return true;
                        }
                        requestSources();
                        return false;
                    }
                    sourceCountView.setText(String.format(getString(R.string.source_text), tmpSources.size()));
                    sourceAdapter.setSources(tmpSources);
                    sources.addAll(tmpSources);
                    sourceAdapter.notifyDataSetChanged();
                }
            } else {
                requestSources();
                return false;
            }
        } else {
            requestSources();
            return false;
        }
        return true;
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. An
     * empty setting counts as "/". The separator is appended so that a base of "/sdcard/dl" does
     * not admit "/sdcard/dl2/x". Any IOException gives false.
     */
    private boolean isInsideDownloadPath(String fileName) {
        String base = PrefsUtil.getString(this, "DownloadPath", "path", "");
        try {
            String basePath = new File(base.length() == 0 ? "/" : base).getCanonicalPath();
            String filePath = new File(fileName).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posts a type 3 feedback record naming the big book id and name, so books with no source are
     * reported. The version stays empty if the package lookup fails, and nothing is sent while
     * offline.
     */
    private void sendFeedback() {
        PackageManager manager = getPackageManager();
        String version = "";
        try {
            version = manager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (CommonUtils.isNetworkAvailable(this)) {
            // params is the shared request parameter set, cleared so values from an earlier
            // request are not sent with this one.
            params.clear();
            JSONObject json = new JSONObject();
            try {
                json.put("feedtype", "3");
                json.put("content", "bigbookid:" + bigBookId + "|||bigbookname:" + bookName);
                json.put("version", version);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                // The whole JSON text is URL-encoded as UTF-8 before posting as the body string.
                String jsonStr = URLEncoder.encode(json.toString(), "utf-8");
                doPostString("http://api.example/comic/addfeedback", jsonStr, true, -1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the cached detail file "<base>/<id>big/<id>s.txt" (or "<base>/<id>/<id>s.txt"), binds
     * it and then loads sources locally; a missing file, a non-200 code, an empty list or any
     * exception switches to requestDetail. After an exception the method still returns true.
     */
    public boolean loadComicDetail() {

        String fileName = PrefsUtil.getString(this, "DownloadPath", "path", "") + "/" + bigBookId + "big" + "/" + bigBookId + "s" + ".txt";
        File file = new File(fileName);
        if (!file.exists())
            fileName = PrefsUtil.getString(this, "DownloadPath", "path", "") + "/" + bigBookId + "/" + bigBookId + "s" + ".txt";
        String json = isInsideDownloadPath(fileName) ? CommonUtils.readFileToString(fileName) : null;

        if (!CommonUtils.isEmpty(json)) {
            try {
                bigBookInfo = json;
                if (!"200".equals(CommonUtils.getJsonString(json, "code"))) {
                    requestDetail();
                    return false;
                }
                String info = CommonUtils.getJsonString(json, "info");
                String bookList = CommonUtils.getJsonString(info, "comicsdetail");
                ArrayList<BigBookBean> bigBookList = new ArrayList<BigBookBean>();
                // A detail array of two characters or fewer, such as "[]", is skipped, leaving the
                // views empty and no source load started.
                if (bookList.length() > 2) {
                    Type type = new BookDetailBookListTypeToken(BookDetailActivity.this).getType();
                    Gson gson = new Gson();
                    bigBookList = gson.fromJson(bookList, type);

                    if (bigBookList == null || bigBookList.size() <= 0) {
                        requestDetail();
                        return false;
                    }

                    bindBigBook(bigBookList);
                    loadLocalSources();
                }
            } catch (Exception e) {
                e.printStackTrace();
                requestDetail();
            }

        } else {
            requestDetail();
            return false;
        }
        return true;
    }

    /**
     * Only the first bean is shown; a null or empty list leaves every view and field unchanged.
     */
    public void bindBigBook(ArrayList<BigBookBean> mArrayList) {

        if (mArrayList != null && mArrayList.size() > 0) {
            BigBookBean bean = mArrayList.get(0);

            subjectName = bean.subject_name;
            coverUrl = bean.coverurl;
            bookName = bean.bigbook_name;
            briefText = bean.bigbook_brief;
            score = bean.gradescore;
            author = bean.bigbook_author;
            if (!CommonUtils.isEmpty(author)) {
                // Joins several authors with a full-width comma; the author click later splits on
                // that same comma and searches for the first name.
                author = author.replaceAll("@@", "，");
            }
            bookKey = bean.bigbook_id;
            keyName = bean.key_name;

            // Only the first comma-separated keyword is appended to the subject line; keyName must
            // not be null or split throws.
            String[] temp = keyName.split(",");

            subjectView.setText(getResources().getString(R.string.detail_kind) + subjectName + "，" + ((temp != null && temp.length > 0) ? temp[0] : ""));
            authorView.setText(author);
            // While searchCount is 0 the author is underlined as a link; while a search opened
            // from this page is still open, it is recolored instead, matching the author click,
            // which only searches when the count is 0.
            if (AppState.searchCount == 0)
                authorView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            else
                authorView.setTextColor(getResources().getColor(R.color.collection));

            // Missing score shows five stars; a non-numeric score makes parseFloat throw.
            if (!CommonUtils.isEmpty(bean.gradescore))
                ratingBar.setRating(Float.parseFloat(bean.gradescore));
            else
                ratingBar.setRating(5);
            briefView.setText(briefText);
            titleView.setText(bookName);
            imageLoader.displayImage(mArrayList.get(0).coverurl, coverImage, displayOptions, null);
            discussCountView.setText(String.format(getString(R.string.dscuss_count_bookdetial), bean.discusscount));

            String discusscount = bean.discusscount;
            // An empty discuss count counts as 0 so parseInt does not fail on it.
            if (CommonUtils.isEmpty(discusscount))
                discusscount = "0";
            discussCount = Integer.parseInt(discusscount);

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Undoes the increment made when the author search was opened, never going below 0, so the
        // author link works again after returning.
        if (AppState.searchCount != 0)
            AppState.searchCount--;
        sourceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        // Runs three queries each time the page returns to the front, because the part list,
        // reader or a removal can change the collection and history tables while this page is
        // hidden.
        Cursor cursor = null;
        try {
            String sql = "select MID from MY_COLLECTION where BIGMID = ? and LASTSELECT = 1";
            cursor = database.rawQuery(sql, new String[] { bigBookId });
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The source stored with LASTSELECT = 1 becomes the one the adapter marks in the
                // list.
                currentSourceId = cursor.getString(cursor.getColumnIndex("MID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        try {
            String sql = "select * from MY_COLLECTION where BIGMID = ?";
            cursor = database.rawQuery(sql, new String[] { bigBookId });
            // This only ever sets inBookrack to true; it becomes false only through its initial
            // value or the collect button.
            if (cursor.getCount() > 0) {
                inBookrack = true;
                collectButton.setTextColor(getResources().getColor(R.color.collection));
                collectButton.setText(getString(R.string.move_book));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        try {
            // Newest history row first, so a book read from several sources resumes from the
            // source read most recently.
            String sql = "select * from MY_HISTORY where BIGMID = ? order by READTIME desc";
            cursor = database.rawQuery(sql, new String[] { bigBookId });
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                readButton.setText(getString(R.string.continue_read2));
                readState = 2;
                readBookId = cursor.getString(cursor.getColumnIndex("MID"));
                readPartId = cursor.getString(cursor.getColumnIndex("CID"));
                readPageId = cursor.getString(cursor.getColumnIndex("CLICKPID"));
                readPartName = cursor.getString(cursor.getColumnIndex("CNAME"));
                readPartNumber = cursor.getString(cursor.getColumnIndex("CNUM"));
            } else {
                readButton.setText(getString(R.string.start_read2));
                readState = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    /**
     * Binds every view and click listener; the adapter is created and attached here, so it must
     * run before any load that fills it.
     */
    public void initViews() {

        discussLayout = (RelativeLayout) findViewById(R.id.layout_discuss);
        discussLayout.setOnClickListener(this);

        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        discussCountView = (TextView) findViewById(R.id.text_discuss);
        sourceCountView = (TextView) findViewById(R.id.book_source);

        recommendLayout = (LinearLayout) findViewById(R.id.layout_1);
        recommendLayout.setOnClickListener(this);
        desktopLayout = (LinearLayout) findViewById(R.id.layout_2);
        desktopLayout.setOnClickListener(this);
        feedbackLayout = (LinearLayout) findViewById(R.id.layout_3);
        feedbackLayout.setOnClickListener(this);
        shareLayout = (LinearLayout) findViewById(R.id.layout_4);
        shareLayout.setOnClickListener(this);
        readButton = (Button) findViewById(R.id.btn_readbook);
        readButton.setOnClickListener(this);

        backButton = (Button) findViewById(R.id.back_detail);
        backButton.setOnClickListener(this);
        sourceAdapter = new SourceAdapter(BookDetailActivity.this);

        scrollView = (ScrollView) findViewById(R.id.mainlist);

        partListView = (ListView) findViewById(R.id.partlistView);
        // The list inside the scroll view is made non-focusable and the scroll view is asked to
        // reset child focus.
        partListView.setFocusable(false);

        collectButton = (Button) findViewById(R.id.collectbtn);
        collectButton.setOnClickListener(this);

        titleView = (MarqueeText) findViewById(R.id.title);

        coverImage = (ImageView) findViewById(R.id.sItemIcon);
        coverImage.setBackgroundResource(R.drawable.loading_bookrack);
        authorView = (TextView) findViewById(R.id.author);
        authorView.setOnClickListener(this);
        subjectView = (TextView) findViewById(R.id.sub);
        briefView = (TextView) findViewById(R.id.briefup);
        briefView.setOnClickListener(this);
        unfoldButton = (Button) findViewById(R.id.unfoldbtn_old);
        unfoldButton.setOnClickListener(this);

        partListView.setAdapter(sourceAdapter);
        scrollView.requestChildFocus(null, null);

        partListView.setOnItemClickListener(new SourceItemClickListener());

        listLayout = (RelativeLayout) findViewById(R.id.listview_layout);
        noComicLayout = (RelativeLayout) findViewById(R.id.layout_no_comic);

        deliverView = (TextView) findViewById(R.id.deliver);
        deliverView.setOnClickListener(this);
    }

    /**
     * Asks for the big book detail; the reply reaches onRequestError with fetchingSources false.
     * Offline only a toast is shown.
     */
    public void requestDetail() {

        if (CommonUtils.isNetworkAvailable(this)) {
            params.clear();
            putParam("bigbookid", bigBookId);
            getRequest("http://api.example/comic/comicsdetail_v2", true, -1);
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void requestSources() {

        if (CommonUtils.isNetworkAvailable(this)) {
            // Set before the request so the reply is parsed as a source list; onRequestError
            // clears it only for a 200 reply.
            fetchingSources = true;
            params.clear();
            putParam("bigbookid", bigBookId);
            getRequest("http://api.example/comic/bigbooksource_v3", true, -1);
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onRequestError(String json, int requestIndex) {
        super.onRequestError(json, requestIndex);
        {
            if (json == null) {
                showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
            }
            if (fetchingSources) {
                sourceInfo = json;
            } else {
                bigBookInfo = json;
            }
            if ("200".equals(CommonUtils.getJsonString(json, "code"))) {
                if (fetchingSources) {
                    fetchingSources = false;
                    String info = CommonUtils.getJsonString(json, "info");
                    String sourceList = CommonUtils.getJsonString(info, "comicssource");
                    ArrayList<SourceBean> tmpSources = new ArrayList<SourceBean>();
                    // A missing or "[]" source list shows the toast and stops; an empty parsed
                    // list shows the no-comic layout and sends feedback.
                    if (!TextUtils.isEmpty(sourceList) && sourceList.length() > 2) {
                        Type type = new BookDetailSourceListAltTypeToken(BookDetailActivity.this).getType();
                        Gson gson = new Gson();
                        tmpSources = gson.fromJson(sourceList, type);

                        if (tmpSources == null || tmpSources.size() <= 0) {
                            if (tmpSources != null && tmpSources.size() == 0) {
                                listLayout.setVisibility(View.GONE);
                                noComicLayout.setVisibility(View.VISIBLE);
                                sendFeedback();
                            } else {
                                showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
                            }
                            return;
                        }

                        sourceCountView.setText(String.format(getString(R.string.source_text), tmpSources.size()));

                        sourceAdapter.setSources(tmpSources);

                        sources.addAll(tmpSources);
                        sourceAdapter.notifyDataSetChanged();
                    } else {
                        showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
                        return;
                    }
                } else {
                    String info = CommonUtils.getJsonString(json, "info");
                    String bookList = CommonUtils.getJsonString(info, "comicsdetail");
                    ArrayList<BigBookBean> bigBookList = new ArrayList<BigBookBean>();
                    // After a detail reply is bound, the source list is requested, so the two
                    // requests always run one after the other and the flag is never shared by two
                    // pending requests.
                    if (bookList != null && (bookList.length() > 2)) {

                        Type type = new BookDetailBookListTypeToken(BookDetailActivity.this).getType();
                        Gson gson = new Gson();
                        bigBookList = gson.fromJson(bookList, type);

                        if (bigBookList == null || bigBookList.size() <= 0) {
                            showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
                            return;
                        }

                        bindBigBook(bigBookList);
                        requestSources();
                    }
                }
            }
        }
    }

    /**
     * Holds the list passed to setSources by reference and draws one row per source, marking the
     * row whose book id equals currentSourceId.
     */
    class SourceAdapter extends BaseAdapter {
        private List<SourceBean> sources = new ArrayList<SourceBean>();
        private Context context;

        public SourceAdapter(Context context) {
            this.context = context;
        }

        public void setSources(List<SourceBean> sources) {
            this.sources = sources;
        }

        @Override
        public int getCount() {
            return sources.size();
        }

        @Override
        public Object getItem(int position) {
            return sources.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SourceViewHolder holder;
            SourceBean source = sources.get(position);
            // Drawing the last row is reported to the activity through onLastItemShown.
            if (position == sources.size() - 1) {
                BookDetailActivity.this.onLastItemShown();
            }
            if (convertView == null) {
                holder = new SourceViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.detail_part_grid_item, null);
                holder.sourceNameView = (TextView) convertView.findViewById(R.id.source_name);
                holder.markView = (TextView) convertView.findViewById(R.id.source_mark);
                holder.updateTimeView = (TextView) convertView.findViewById(R.id.source_updatetime);
                holder.updatePartView = (TextView) convertView.findViewById(R.id.source_updatepart);
                convertView.setTag(holder);
            } else {
                holder = (SourceViewHolder) convertView.getTag();
            }
            holder.sourceNameView.setText(source.source_name);
            holder.updateTimeView.setText(source.updatedate);

            // progresstype 0 selects the finished text, any other number the updating text; a
            // non-numeric value makes parseInt throw.
            int type = Integer.parseInt(source.progresstype);
            String typeText = (type == 0) ? getString(R.string.detial_updata_end) : getString(R.string.detial_updata);
            holder.updatePartView.setText(typeText + source.updatemessage);
            // The mark is shown only for the source chosen last time; currentSourceId starts as ""
            // so no row is marked before onResume finds a choice.
            if (currentSourceId == source.book_id || currentSourceId.equals(source.book_id))
                holder.markView.setVisibility(View.VISIBLE);
            else
                holder.markView.setVisibility(View.GONE);
            return convertView;
        }

        class SourceViewHolder {
            TextView sourceNameView;
            TextView markView;
            TextView updateTimeView;
            TextView updatePartView;
        }
    }

    /**
     * Stamps the current time onto the history row of readBookId, reads back its part version and
     * source part URL, and starts the reader at the saved page. readPageId must be numeric or
     * parseInt throws.
     */
    public void openReader(String updateMessage) {
        ContentValues values = new ContentValues();
        values.put("cid", readPartId);
        values.put("cname", readPartName);
        values.put("readtime", CommonUtils.formatDateTime(new Date()));
        values.put("clickpid", readPageId);
        database.update("MY_HISTORY", values, "mid=?", new String[] { readBookId });

        // With no matching history row both values stay empty strings.
        String sql = "select * from MY_HISTORY where MID = " + readBookId;
        Cursor c = database.rawQuery(sql, null);

        String partVersion = "";
        String sourcePartUrl = "";
        if (c.getCount() > 0) {
            c.moveToFirst();
            partVersion = c.getString(c.getColumnIndex("PARTVERSION"));
            sourcePartUrl = c.getString(c.getColumnIndex("SOURCEPARTURL"));
        }
        c.close();

        Bundle b = new Bundle();
        b.putString("bigbookid", bookKey);
        b.putString("updatacname", updateMessage);
        b.putString("partversion", partVersion);
        b.putString("sourceparturl", sourcePartUrl);
        b.putString("bookid", readBookId);
        b.putString("partid", readPartId);
        b.putString("bookname", bookName);
        b.putString("partnum", readPartName);
        b.putString("partnumber", readPartNumber);
        int i = Integer.parseInt(readPageId);
        b.putInt("pagerPosition", i);

        b.putString("isFromDetail", "1");

        b.putString("detail", "detail");
        Intent intent = new Intent();
        intent.putExtra("readinfo", b);
        intent.putExtra("bookinfo", bookInfo);
        intent.setClass(this, ComicViewActivity.class);
        startActivity(intent);
    }

    /**
     * Asks before reading over a metered connection; on Wi-Fi it shows nothing, so callers call it
     * only off Wi-Fi. Choosing continue hands updateMessage to the confirm listener.
     */
    public void confirmNetworkAndRead(String updateMessage) {
        if (!CommonUtils.isWifiConnected(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.readnet));

            builder.setTitle(getResources().getString(R.string.app_name));

            builder.setPositiveButton(getResources().getString(R.string.continue_go), new BookDetailConfirmListener(this, updateMessage));

            builder.setNegativeButton(getResources().getString(R.string.continue_not), new CancelDialogListener(this));

            builder.create().show();
        }
    }

    /**
     * Runs the refresh task on a plain background thread, off the UI thread.
     */
    private void refreshSourcesAsync(String bigbookid) {
        new Thread(new BookDetailFetchTask(this, bigbookid)).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_detail:
                // A page opened from a deep link has no app screen beneath it, so the main tab
                // screen is started before finishing.
                if (fromUri) {
                    Intent intent = new Intent(this, TabSelectActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }

                break;
            case R.id.deliver:
                Intent intents = new Intent(this, DeliverDetailsActivity.class);
                intents.putExtra("bigbookid", bookKey);
                startActivity(intents);
                break;
            case R.id.author:
                if (CommonUtils.isNetworkAvailable(activity)) {
                    // Only one author search may be open at a time; the count is raised here and
                    // lowered again in onRestart.
                    if (!CommonUtils.isEmpty(author) && AppState.searchCount == 0) {
                        String[] name = author.split("，");
                        if (name.length > 0) {
                            AppState.searchCount++;
                            Intent intent = new Intent(BookDetailActivity.this, ResultSearchActivity.class);
                            intent.putExtra("keyword", name[0]);
                            intent.putExtra("tittle", name[0]);
                            startActivity(intent);
                        }
                    }
                } else {
                    showText(getString(R.string.netWrong));
                }

                break;
            // Adding needs at least one loaded source and a network connection; removing also
            // requires both.
            case R.id.collectbtn:
                // The flag flips only after the source and network checks pass, so the label and
                // the stored state stay in agreement.
                if (!inBookrack) {
                    MobclickAgent.onEvent(this, "detail_click", getString(R.string.umeng_add_bookrack));
                } else {
                    MobclickAgent.onEvent(this, "detail_click", getString(R.string.umeng_remove_bookrack));
                }
                if (!CommonUtils.isEmpty(bigBookId) && sources != null && !sources.isEmpty()) {
                    if (!CommonUtils.isNetworkAvailable(activity)) {
                        Toast toast = Toast.makeText(activity, R.string.detail_net_error, Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        inBookrack = !inBookrack;
                        if (inBookrack) {
                            // The first source becomes the stored MID, with LASTSELECT 0, so no
                            // row is marked until a source is picked.
                            SourceBean source = sources.get(0);
                            ContentValues values = new ContentValues();
                            values.put("bigmid", bigBookId);
                            values.put("bigmname", bookName);
                            values.put("lastselect", 0);

                            values.put("mid", source.book_id);
                            values.put("mname", bookName);
                            values.put("cid", "0");
                            values.put("cname", "0");
                            values.put("cnum", 0);
                            values.put("author", author);
                            values.put("score", score);
                            values.put("logourl", coverUrl);
                            values.put("processtype", "0");
                            values.put("readtime", CommonUtils.formatDateTime(new Date()));
                            values.put("LASTUPTIME", source.updatedate);
                            values.put("upflag", 0);
                            values.put("cate", 1);
                            values.put("pageurl", "null");
                            values.put("lastupcid", source.totalpart);
                            values.put("first", 1);
                            database.insert("MY_COLLECTION", values);
                            // Subscribes to push messages under the source book id; removal
                            // unsubscribes every loaded source.
                            MiPushClient.subscribe(BookDetailActivity.this, source.book_id, null);
                            collectButton.setTextColor(getResources().getColor(R.color.collection));
                            collectButton.setText(getString(R.string.move_book));
                            Toast.makeText(BookDetailActivity.this, R.string.add_bookrack, Toast.LENGTH_SHORT).show();
                        } else {
                            for (int i = 0; i < sources.size(); i++) {
                                MiPushClient.unsubscribe(BookDetailActivity.this, sources.get(i).book_id, null);
                            }
                            // Removal deletes the book's history, collection and bookmark rows
                            // together, so the read button shows start reading again on next
                            // resume.
                            database.delete("MY_HISTORY", "BIGMID=?", new String[] { bigBookId });
                            database.delete("MY_COLLECTION", "BIGMID=?", new String[] { bigBookId });
                            database.delete("BOOK_MARK", "BIGMID=?", new String[] { bigBookId });
                            collectButton.setTextColor(getResources().getColor(R.color.collection_blue));
                            collectButton.setText(getString(R.string.add_book));
                            Toast.makeText(BookDetailActivity.this, R.string.remove_bookrack, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                break;
            case R.id.btn_readbook:
                SourceBean source = new SourceBean();
                if (sources != null && !sources.isEmpty()) {
                    int i = 0;
                    // Picks the source whose id matches the last read book; the loop keeps the
                    // last match and falls back to index 0 when none match.
                    for (int j = 0; j < sources.size(); j++) {
                        source = sources.get(j);
                        if (source.book_id.equals(readBookId))
                            i = j;
                    }

                    source = sources.get(i);
                    Bundle bun = new Bundle();
                    bun.putString("bigBookInfo", bigBookInfo);
                    bun.putString("sourceName", sourceInfo);
                    bun.putInt("position", 0);

                    bun.putString("subject_name", subjectName);
                    bun.putString("coverurl", coverUrl);
                    bun.putString("bigbook_name", bookName);
                    bun.putString("bigbook_brief", briefText);
                    bun.putString("gradescore", score);
                    bun.putString("bigbook_author", author);
                    bun.putString("bigbook_id", bookKey);
                    bun.putString("key_name", keyName);

                    bun.putString("book_id", source.book_id);
                    bun.putString("progresstype", source.progresstype);
                    bun.putString("updatemessage", source.updatemessage);
                    bun.putString("updatedate", source.updatedate);
                    bun.putString("source_name", source.source_name);
                    bun.putString("totalpart", source.totalpart);
                    bookInfo = bun;

                    // With no history the part list opens, and a book in the bookrack first has
                    // every source's LASTSELECT cleared and the chosen one set to 1.
                    if (readState == 1) {
                        if (inBookrack) {
                            ContentValues values = new ContentValues();
                            values.put("lastselect", 0);
                            database.update("MY_COLLECTION", values, "BIGMID=?", new String[] { bigBookId });

                            values = new ContentValues();
                            values.put("lastselect", 1);
                            database.update("MY_COLLECTION", values, "MID=?", new String[] { source.book_id });
                        }
                        Intent intent = new Intent(this, SourcePartActivity.class);
                        intent.putExtra("bookinfo", bun);
                        startActivity(intent);
                    } else {
                        MobclickAgent.onEventBegin(this, "open_duration");
                        MobclickAgent.onEvent(this, "detail_click", getString(R.string.umeng_read));
                        String sql = "select * from BOOK_INFO where MID = " + readBookId + " and CID = " + readPartId;
                        Cursor c = database.rawQuery(sql, null);
                        // Offline, reading resumes only when the part is already in BOOK_INFO; on
                        // Wi-Fi it always opens; on mobile data a stored part opens at once and
                        // anything else asks first.
                        if (!CommonUtils.isNetworkAvailable(activity)) {
                            if (c.getCount() > 0) {
                                openReader(source.updatemessage);
                            } else {
                                Toast toast = Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } else {
                            if (CommonUtils.isWifiConnected(activity))
                                openReader(source.updatemessage);
                            else {
                                if (c.getCount() > 0)
                                    openReader(source.updatemessage);
                                else
                                    confirmNetworkAndRead(source.updatemessage);
                            }
                        }
                        c.close();

                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            case R.id.briefup:
                briefView.setText(briefText);
                // falls through to toggle the brief
            case R.id.unfoldbtn_old:
                // Expanding removes the ellipsis and the single-line limit; collapsing restores
                // two lines with an end ellipsis.
                if (briefCollapsed) {
                    briefCollapsed = false;
                    briefView.setEllipsize(null);
                    briefView.setSingleLine(briefCollapsed);
                    unfoldButton.setBackgroundResource(R.drawable.desc_up);
                } else {
                    briefCollapsed = true;
                    briefView.setMaxLines(2);
                    briefView.setEllipsize(TextUtils.TruncateAt.END);
                    unfoldButton.setBackgroundResource(R.drawable.desc_down);
                }
                break;
            case R.id.layout_1:
                MobclickAgent.onEvent(this, "detail_click", getString(R.string.recommend));
                Intent intent = new Intent(BookDetailActivity.this, RecommendActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing recommend screen in the task,
                // clearing the screens above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("bigBookId", bigBookId);
                intent.putExtra("bigbook_name", bookName);
                intent.putExtra("bigbook_author", author);
                intent.putExtra("subject_name", subjectName);
                startActivity(intent);
                break;
            case R.id.layout_2:// 添加到桌面
                MobclickAgent.onEvent(this, "addToDeskTop", getString(R.string.um_addtodesk));
                // Shortcuts are checked by book name; an existing one only shows a toast.
                boolean isExist = ShortcutUtil.hasShortcut(this, bookName);
                if (isExist) {
                    Toast.makeText(this, getString(R.string.addtodesk_exist), Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(String.format(getString(R.string.addtodesk_toast), bookName));
                    builder.setTitle(getResources().getString(R.string.app_name));
                    builder.setPositiveButton(getResources().getString(R.string.bookrack_sure), new AddToDeskListener(this));
                    builder.setNegativeButton(getResources().getString(R.string.cancle), new CloseDialogListener(this));
                    builder.create().show();
                }
                break;
            case R.id.layout_3:
                long nowfeedback = System.currentTimeMillis();
                // Drops a click within 2000 ms of the last accepted one: a click at 1000 ms then
                // 2500 ms gives 1500, so the second is ignored.
                if (nowfeedback - lastFeedbackClick < 2000) {
                    return;
                }
                lastFeedbackClick = nowfeedback;
                MobclickAgent.onEvent(this, "feedback", getString(R.string.activity_more));
                Intent intent2 = new Intent(this, FeedBackActivity.class);
                intent2.putExtra("from", "detail");
                intent2.putExtra("bigbookid", bigBookId);
                intent2.putExtra("bigbookname", bookName);
                startActivity(intent2);
                break;
            case R.id.layout_4:
                long nowshare = System.currentTimeMillis();
                if (nowshare - lastRecommendClick < 2000) {
                    return;
                }
                lastRecommendClick = nowshare;
                MobclickAgent.onEvent(this, "share", getString(R.string.umeng_bookdetial));
                // 分享
                if (!CommonUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                Bitmap bmp = null;
                // Uses the cover already shown when there is one, and otherwise loads it from
                // coverUrl.
                Drawable drawable = coverImage.getDrawable();
                if (drawable != null)
                    bmp = ((BitmapDrawable) drawable).getBitmap();
                else
                    bmp = CommonUtils.loadBitmap(coverUrl);
                String path = "";
                // Without an SD card the picture path stays empty; the share screen reads these
                // three preferences.
                if (CommonUtils.isSdCardAvailable()) {
                    path = CommonUtils.saveBitmap(bmp, CommonUtils.getSdCardPath() + "/VisitActivity/share", 30);
                }
                putPreferenceString("sharepicurl", path);
                putPreferenceString("sharerenrenpicurl", coverUrl);
                putPreferenceString("sharecontent", String.format(getResources().getString(R.string.sharecomicsbook), titleView.getText()));
                Intent intent1 = new Intent(this, ShareDialogActivity.class);
                intent1.putExtra("from", "BookDetailActivity");
                startActivity(intent1);
                break;
            case R.id.layout_discuss:
                MobclickAgent.onEvent(this, "discuss", getString(R.string.discuss_umeng_detial));
                if (!CommonUtils.isNetworkAvailable(this) || CommonUtils.isEmpty(bookName) || CommonUtils.isEmpty(bigBookId)) {
                    showText(getString(R.string.netWrong));
                } else {
                    Intent intentdiscuss = new Intent(this, DiscussActivity.class);
                    intentdiscuss.putExtra("bookname", bookName);
                    intentdiscuss.putExtra("bigbookid", bigBookId);
                    // Request code 50 is matched in onActivityResult to refresh sources after the
                    // discussion screen closes.
                    startActivityForResult(intentdiscuss, 50);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Message what 1 sets the rating bar from the ratingValue field and the discuss count from
     * arg1; ratingValue must be set before such a message is sent, or unboxing it throws.
     */
    @SuppressLint("HandlerLeak")
    class RatingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:

                    int discountCount = msg.arg1;
                    ratingBar.setRating(ratingValue);

                    discussCountView.setText(String.format(getString(R.string.dscuss_count_bookdetial), discountCount));
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Opens the part list for the tapped source; when the book is in the bookrack, the tapped
     * source becomes the only one with LASTSELECT 1, so it is marked next time.
     */
    private class SourceItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            SourceBean source = new SourceBean();
            source = sources.get(position);

            if (inBookrack) {
                ContentValues values = new ContentValues();
                values.put("lastselect", 0);
                database.update("MY_COLLECTION", values, "BIGMID=?", new String[] { bigBookId });

                values = new ContentValues();
                values.put("lastselect", 1);
                database.update("MY_COLLECTION", values, "MID=?", new String[] { source.book_id });
            }

            Bundle bun = new Bundle();
            bun.putString("bigBookInfo", bigBookInfo);
            bun.putString("sourceName", sourceInfo);
            // Unlike the read button, which always sends 0, this passes the tapped row's position.
            bun.putInt("position", position);

            bun.putString("subject_name", subjectName);
            bun.putString("coverurl", coverUrl);
            bun.putString("bigbook_name", bookName);
            bun.putString("bigbook_brief", briefText);
            bun.putString("gradescore", score);
            bun.putString("bigbook_author", author);
            bun.putString("bigbook_id", bookKey);
            bun.putString("key_name", keyName);

            bun.putString("book_id", source.book_id);
            bun.putString("progresstype", source.progresstype);
            bun.putString("updatemessage", source.updatemessage);
            bun.putString("updatedate", source.updatedate);
            bun.putString("source_name", source.source_name);
            bun.putString("totalpart", source.totalpart);

            Intent intent = new Intent(BookDetailActivity.this, SourcePartActivity.class);
            intent.putExtra("bookinfo", bun);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly, without the deep-link route to the tab screen that the back
        // button takes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Orders parts by number from highest to lowest; a null or empty number counts as 0. Comparing
     * "3" with "10" gives 3 < 10 and returns 1, so part 10 comes first, by numeric and not text
     * order.
     */
    public class PartNumberComparator implements Comparator {
        public int compare(Object lhs, Object rhs) {
            return comparePartNumber((PartInfoBean) lhs, (PartInfoBean) rhs);
        }

        public int comparePartNumber(PartInfoBean bl, PartInfoBean br) {
            int res = 0;
            int n1 = 0;
            if (bl.getPartnumber() != null && !"".equals(bl.getPartnumber()))
                n1 = Integer.parseInt(bl.getPartnumber());
            int n2 = 0;
            if (br.getPartnumber() != null && !"".equals(br.getPartnumber()))
                n2 = Integer.parseInt(br.getPartnumber());

            if (n1 > n2)
                res = -1;
            else if (n1 < n2)
                res = 1;
            return res;
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; after the discussion screen, sources are refreshed in
        // the background only when online and the book has rows in BOOK_INFO.
        if (requestCode == 50) {
            if (CommonUtils.isNetworkAvailable(this) && !CommonUtils.isEmpty(bigBookId)) {
                String sql = "select * from BOOK_INFO where BIGMID = ?";
                Cursor c = database.rawQuery(sql, new String[] { bigBookId });
                if (c.getCount() > 0) {
                    refreshSourcesAsync(bigBookId);
                }
                c.close();
            }
        }
    }
}
