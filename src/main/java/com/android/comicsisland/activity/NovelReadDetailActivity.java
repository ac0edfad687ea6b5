/*
 * Shows one part of a light novel as a scrolling list of text, separator and image rows, and moves
 * to the next or previous part or chapter when the reader drags past either end of the list.
 * onCreate reads the book, chapter and part ids from the launching intent, then tries a cached
 * chapter list on disk and requests it from the network only when no cache is found. parseChapters
 * finds the current chapter and part, then loads that part from a cached file or by a request
 * whose reply arrives in onRequestResult with tag 2. onTouch works out the drag direction from the
 * down and up Y values and calls scrollToNextPart or scrollToPrevPart, which walk the chapter and
 * part indices and restore them when the new part can't be loaded. A bottom popup changes colors,
 * text size and line spacing, which are saved as preferences when it closes; leaving the screen
 * saves read history and may offer to add the book to the collection.
 */
package com.android.comicsisland.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.CommonAdapter;
import com.android.comicsisland.bean.NovelCharpterBean;
import com.android.comicsisland.bean.NovelContentBean;
import com.android.comicsisland.bean.NovelDetailBean;
import com.android.comicsisland.bean.NovelPartBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.tools.PreferenceHelper;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.view.CollectionDialog;
import com.common.util.log.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NovelReadDetailActivity extends BaseActivity implements OnClickListener, OnTouchListener, OnScrollListener {
    /**
     * onTouch sets DIRECTION_TO_UPPER when the finger moves down the screen (upY greater than
     * downY), which leads back toward earlier content. It sets DIRECTION_TO_LOWER when the finger
     * moves up.
     */
    private static final int DIRECTION_TO_UPPER = 1;
    private static final int DIRECTION_TO_LOWER = -1;

    public Context context;
    public DatabaseHelper dbHelper;
    private BroadcastReceiver batteryReceiver;
    private ImageView backImage, rightImage;
    private ContentAdapter contentAdapter;
    private ListView listView;
    /**
     * Every chapter of the book as parsed by parseChapters, in server order; each entry carries
     * its own partList, which both scroll methods index into.
     */
    List<NovelCharpterBean> chapters = new ArrayList<NovelCharpterBean>();
    /**
     * Points at the current chapter's own partList once parseChapters finds the chapter, not at a
     * copy.
     */
    List<NovelPartBean> parts = new ArrayList<NovelPartBean>();
    /**
     * Entries of the part on screen; each load swaps in a new list from Gson before handing it to
     * the adapter.
     */
    List<NovelContentBean> contents = new ArrayList<NovelContentBean>();
    List<String> keys = new ArrayList<String>();

    /**
     * One past the index of the last visible row, kept by onScroll; scrollToNextPart compares it
     * with the adapter count to make sure the list end is really in view.
     */
    private int visibleEnd = 0;
    /**
     * partIndex and chapterIndex are positions in chapters and in a chapter's partList. partPos
     * and chapterPos mirror them: scrollToNextPart walks with the index pair and scrollToPrevPart
     * with the pos pair, and each method sets the other pair to match.
     */
    private int partIndex = 0, chapterIndex = 0;
    private int partPos = 0, chapterPos = 0;
    private String partId = "", bookId = "", chapterId = "", intentBookName = "", chapterName = "";
    private String bookName;
    private String batteryText;
    /**
     * readMode 0, 1 or 2 picks the background and text colors; textSize is in sp, and the popup
     * keeps it between 16 and 28.
     */
    private int readMode = 0, textSize = 18;
    private float lineSpacing = 1.2f;
    /**
     * isLocal is true when the current part was read from disk, so ContentAdapter loads its images
     * as local files. scrollDown is true when the last drag moved the finger downward.
     */
    private boolean isLocal = false, atFirstChapter = false, scrollDown = false;
    private int scrollDirection = 0;
    /**
     * onScroll sets atTop once the last row is visible and clears it when the first row is at the
     * top. It sets atBottom when both are true at once, that is when the whole part fits on
     * screen. loadingPrevious makes a newly loaded part open at its last row instead of its first.
     */
    private boolean atTop = false, atBottom = false, loadingPrevious = false;
    private String progressPercent = "0%";
    private RelativeLayout mainLayout;
    private TextView titleTextView, titleView, chapterView, pageNumView, powerText;
    private LinearLayout titleLayout;
    private DisplayImageOptions imageOptions;
    private BottomSettingPopup settingPopup;
    private float downY, upY;

    /**
     * Preferences are read before initViews because initViews picks the background from readMode.
     * initViews also copies the ids from the intent, which loadLocalPartList needs for its file
     * path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lightnovel_readdetail_layout);
        context = this;
        dbHelper = DatabaseHelper.getInstance(getApplicationContext());
        dbHelper.open();
        this.textSize = readIntPreference("novelReadSize", 18);
        this.readMode = readIntPreference("novelReadModel", 0);
        this.lineSpacing = readFloatPreference("novelReadSpace", 1.2f);
        bookName = getIntent().getStringExtra("bookname");
        initViews();
        // A readable cached chapter list skips the network; the request is sent only when that
        // fails and a book id exists.
        if (!loadLocalPartList()) {
            if (!CommonUtils.isEmpty(bookId)) {
                requestChapterList();
            }
        }
        // The handler is built here on the main thread, so progress messages from the scroll
        // worker thread are handled where views may be touched.
        pageHandler = new PageHandler();
        pageUpdateRunnable = new PageUpdateRunnable();
    }

    /**
     * requestBookDetail sets this to 1; tag -1 replies are parsed as book detail while it is 1,
     * and as the chapter list otherwise.
     */
    private int requestType;

    /**
     * Asks for the chapter list of bookId with sort 1; the reply comes back with tag -1. When
     * offline it does nothing, and the screen stays empty.
     */
    private void requestChapterList() {
        if (CommonUtils.isNetworkAvailable(context)) {
            requestParams.clear();
            addParam("lightbookid", bookId);
            addParam("sort", "1");
            startRequest("http://novel-api.example/comic/lightchapterlist", true, -1);
        }
    }

    /**
     * Replies arrive here by tag: -1 is the chapter list or the book detail, depending on
     * requestType, and 2 is one part's content. Parse errors are caught and printed, so a bad
     * reply leaves the screen as it was.
     */
    @Override
    protected void onRequestResult(String data, int tag) {
        super.onRequestResult(data, tag);
        switch (tag) {
            case -1:
                try {
                    if (CommonUtils.isEmpty(data)) {
                        return;
                    }
                    // Only replies whose code field is "200" are used; any other code is ignored
                    // without a message.
                    if ("200".equals(CommonUtils.getJsonValue(data, "code"))) {
                        if (requestType == 1) {
                            String stringInfo = CommonUtils.getJsonValue(data, "info");
                            // A value of two characters or fewer, such as an empty object or
                            // array, is skipped.
                            if (stringInfo != null && stringInfo.length() > 2) {
                                Gson gson = new Gson();
                                NovelDetailBean bean = gson.fromJson(stringInfo, NovelDetailBean.class);
                                if (bean != null) {
                                    detailBean = bean;
                                    // saveCollection builds the NOVEL_COLLECTION row from the
                                    // detailBean just assigned, so the assignment has to come
                                    // first.
                                    saveCollection();
                                } else {
                                    showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
                                }
                            }
                        } else {
                            // Cache the chapter list so it can be read offline
                            CommonUtils.saveFile(PreferenceHelper.getString(NovelReadDetailActivity.this, "DownloadPath", "path", "") + "/novel/" + bookId
                                            + "/", "partlist", data);
                            // The raw reply is written under the book's download folder, which
                            // loadLocalPartList reads on the next visit, and then it is parsed
                            // just as a cached copy would be.
                            parseChapters(data);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The part content reply is a bare JSON array of NovelContentBean, with no code or
            // info wrapper, so the whole body is parsed.
            case 2:
                try {
                    if (!CommonUtils.isEmpty(data)) {
                        String info = data;
                        if (info.length() > 2) {
                            try {
                                Type novelContentList = new TypeToken<ArrayList<NovelContentBean>>() {
                                }.getType();
                                Gson gson = new Gson();
                                contents.clear();
                                contents = gson.fromJson(data, novelContentList);
                                contentAdapter.cleanList();
                                contentAdapter.addList(contents);
                                contentAdapter.notifyDataSetChanged();
                                // When moving back a part, the reader lands on the part's last row
                                // so reading continues upward; otherwise the list starts at the
                                // top.
                                if (loadingPrevious) {
                                    contentAdapter.notifyDataSetInvalidated();
                                    listView.setSelection(contentAdapter.getCount() - 1);
                                } else {
                                    contentAdapter.notifyDataSetInvalidated();
                                    listView.setSelection(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Parses the info array into chapters, finds the chapter whose chapterid equals chapterId, and
     * then the part whose partid equals partId. It records both positions, fills the header and
     * loads that part. If the chapter is not found, nothing is shown. If the chapter is found but
     * the part is not, only chapterName and parts change. A JsonSyntaxException from Gson goes up
     * to the caller, so loadLocalPartList can report failure.
     */
    private void parseChapters(String data) {
        String stringInfo = CommonUtils.getJsonValue(data, "info");
        if (stringInfo != null) {
            if (stringInfo.length() > 2) {
                List<NovelCharpterBean> charpterList = new ArrayList<NovelCharpterBean>();
                Type listType = new TypeToken<ArrayList<NovelCharpterBean>>() {
                }.getType();
                Gson gson = new Gson();
                charpterList = gson.fromJson(stringInfo, listType);
                // An empty or null array keeps the previous chapters and parts untouched.
                if (charpterList != null && !charpterList.isEmpty()) {
                    chapters.clear();
                    parts.clear();
                    chapters.addAll(charpterList);
                    int chapterSize = chapters.size();
                    // The loop variable hides the field of the same name, so the field is written
                    // with this. when the match is found.
                    for (int chapterIndex = 0; chapterIndex < chapterSize; chapterIndex++) {
                        NovelCharpterBean chapterBean = chapters.get(chapterIndex);
                        if (chapterId.equals(chapterBean.chapterid)) {
                            this.chapterIndex = chapterIndex;
                            this.chapterPos = this.chapterIndex;
                            chapterName = chapterBean.chaptername;
                            parts = chapterBean.partList;
                            int partSize = parts.size();
                            for (int partIndex = 0; partIndex < partSize; partIndex++) {
                                NovelPartBean partBean = parts.get(partIndex);
                                if (partId.equals(partBean.partid)) {
                                    this.partIndex = partIndex;
                                    this.partPos = this.partIndex;
                                    String partfileurl = partBean.lightfileurl;
                                    String partname = partBean.partname;
                                    titleView.setText(bookName);
                                    chapterView.setText(partname);
                                    pageNumView.setText(this.progressPercent);
                                    // The cached part file wins; the network is used only when no
                                    // cache is found and a connection is present.
                                    if (!loadLocalContent()) {
                                        if (CommonUtils.isNetworkAvailable(context)) {
                                            loadPartContent(partfileurl);
                                        }
                                    }
                                    return;
                                }
                            }
                            return;
                        }
                    }
                }
            } else {
                // A two-character or shorter info value gets the same connection-error toast as a
                // missing one.
                Toast.makeText(context, R.string.connect_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, R.string.connect_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reads the current part from the download folder, laid out as
     * novel/bookId/chapterId/partId/partId.txt, so callers must set chapterId and partId before
     * calling. It returns true after filling the adapter, or false with isLocal cleared when the
     * file is missing, too short or not valid JSON. When it returns false, the caller falls back
     * to the network.
     */
    public boolean loadLocalContent() {
        String partPath = PreferenceHelper.getString(NovelReadDetailActivity.this, "DownloadPath", "path", "")
                + "/novel/" + bookId + "/" + chapterId + "/" + partId + "/" + partId + ".txt";
        String localJsonData = CommonUtils.readFile(partPath);
        try {
            if (CommonUtils.isEmpty(localJsonData) || localJsonData.length() <= 2) {
                isLocal = false;
                return false;
            }
            Type novelContentList = new TypeToken<ArrayList<NovelContentBean>>() {
            }.getType();
            Gson gson = new Gson();
            contents.clear();
            // The list is replaced, not refilled, so contents holds whatever Gson built for this
            // file.
            contents = gson.fromJson(localJsonData, novelContentList);
            isLocal = true;
            contentAdapter.cleanList();
            contentAdapter.addList(contents);
            contentAdapter.notifyDataSetChanged();
            if (loadingPrevious) {
                contentAdapter.notifyDataSetInvalidated();
                listView.setSelection(contentAdapter.getCount() - 1);
            } else {
                contentAdapter.notifyDataSetInvalidated();
                listView.setSelection(0);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            isLocal = false;
            return false;
        }
        return true;
    }

    /**
     * Returns true whenever the cached partlist.txt has content and parses without a
     * JsonSyntaxException, even if parseChapters finds no matching chapter. In that case onCreate
     * sends no network request.
     */
    public boolean loadLocalPartList() {
        String localJsonData = CommonUtils.readFile(PreferenceHelper.getString(NovelReadDetailActivity.this, "DownloadPath", "path", "")
                + "/novel/" + bookId + "/partlist.txt");
        try {
            if (CommonUtils.isEmpty(localJsonData) || localJsonData.length() <= 2) {
                return false;
            }
            parseChapters(localJsonData);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Records the current chapter id, part id, chapter name and time on the NOVEL_HISTORY row
     * whose mid equals bookId. It is an update with that where clause, not an insert.
     */
    private void saveReadHistory() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("cid", this.chapterId);
        contentValues.put("pid", this.partId);
        contentValues.put("cname", chapterName);
        contentValues.put("readtime", CommonUtils.formatDate(new Date()));
        dbHelper.update("NOVEL_HISTORY", contentValues, "mid=?", new String[]{bookId});
    }

    /**
     * Fetches a part's content file from its URL; the reply is handled under tag 2 in
     * onRequestResult. When offline nothing happens, so callers check the network first to show a
     * message.
     */
    private void loadPartContent(String lightfileurl) {
        if (CommonUtils.isNetworkAvailable(context)) {
            requestParams.clear();
            startRequest(lightfileurl, true, 2);
        }
    }

    /**
     * Binds the views, registers the battery receiver, copies the ids from the intent, and sets up
     * the adapter, image options, settings popup and background.
     */
    private void initViews() {
        backImage = (ImageView) findViewById(R.id.back_lightnovel_img);
        rightImage = (ImageView) findViewById(R.id.right_lightnovel_img);
        titleTextView = (TextView) findViewById(R.id.title_lightnovel_tv);
        listView = (ListView) findViewById(R.id.lightnovel_listview);
        titleLayout = (LinearLayout) findViewById(R.id.lightnovel_title_layout);
        mainLayout = (RelativeLayout) findViewById(R.id.lightnovel_main_layout);

        titleView = (TextView) findViewById(R.id.lightnovel_item_title);
        titleView.setText(bookName);
        chapterView = (TextView) findViewById(R.id.lightnovel_item_charpter);
        pageNumView = (TextView) findViewById(R.id.lightnovel_item_page_num);
        powerText = (TextView) findViewById(R.id.lightnovel_item_foot_power);
        if (batteryReceiver == null) {
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                        int level = intent.getIntExtra("level", 0);
                        int scale = intent.getIntExtra("scale", 100);
                        // Multiplying before dividing keeps integer precision: level 9 with scale
                        // 10 gives 9*100/10 = 90%, where 9/10*100 would give 0%.
                        batteryText = getString(R.string.read_battery) + level * 100 / scale + "%";
                        powerText.setText(batteryText);
                    }
                }
            };
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        backImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnTouchListener(this);
        Intent intent = getIntent();
        // Intent ids are copied here, so initViews must run before anything that builds a cache
        // path or a request from them.
        bookId = intent.getStringExtra("MID");
        chapterId = intent.getStringExtra("CID");
        partId = intent.getStringExtra("PID");
        intentBookName = intent.getStringExtra("bookname");
        titleTextView.setText(intentBookName);
        LogUtil.debug("intentBookId=" + bookId + "  | intentChapterId=" + chapterId + " | intentPartId=" + partId);
        contentAdapter = new ContentAdapter();
        listView.setAdapter(contentAdapter);
        imageOptions = new ImageOptionsBuilder().createOptions(R.drawable.loading_bookrack, true,
                ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.RGB_565);
        settingPopup = new BottomSettingPopup(context, null);
        addPopupWindow(settingPopup);
        settingPopup.setOutsideTouchable(true);
        settingPopup.setFocusable(true);
        // Closing the popup by any route also hides the title bar shown with it.
        settingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleLayout.setVisibility(View.GONE);
            }
        });
        // A readMode outside 0 to 2 leaves the layout's default background.
        switch (this.readMode) {
            case 0:
                mainLayout.setBackgroundColor(getResources().getColor(R.color.C24));
                break;
            case 1:
                mainLayout.setBackgroundColor(getResources().getColor(R.color.C22));
                break;
            case 2:
                mainLayout.setBackgroundColor(getResources().getColor(R.color.C20));
                break;
        }
    }

    /**
     * Only the back image has a case: it saves history and finishes without the collection dialog
     * that the back key may show.
     */
    @Override
    public void onClick(View v) {
        if (contentAdapter == null) {
            LogUtil.error("轻小说adapter为null");
            return;
        }
        switch (v.getId()) {
            case R.id.back_lightnovel_img:
                saveReadHistory();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered again on each resume because onPause unregisters it.
        if (batteryReceiver != null) {
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws, so the call is guarded to keep
        // onPause from failing.
        try {
            if (batteryReceiver != null) {
                unregisterReceiver(batteryReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each time scrolling stops, a worker thread posts the latest progressPercent to pageHandler,
     * which writes it to pageNumView on the main thread.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            new Thread(pageUpdateRunnable).start();
        }
    }

    /**
     * Keeps visibleEnd, atTop, atBottom and progressPercent current for the touch and page-update
     * code; progressPercent is only recomputed while the list has rows.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleEnd = firstVisibleItem + visibleItemCount;
        if (firstVisibleItem == 0) {
            atTop = false;
        }
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            atTop = true;
        }
        if (firstVisibleItem == 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
            atBottom = true;
        }
        if (totalItemCount > 0) {
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                progressPercent = "100%";
            } else if (firstVisibleItem == 0) {
                progressPercent = "0%";
            } else {
                // For rows in the middle, the value is the middle visible row as a share of the
                // total; the division by 2 is integer. For example, first 10, visible 4 and total
                // 40 give (10 + 2) * 100 / 40 = 30%.
                progressPercent = (firstVisibleItem + visibleItemCount / 2) * 100 / totalItemCount + "%";
            }
        }
    }

    /**
     * A tap in the screen center toggles the title bar and popup, and a drag that ends at an edge
     * of the list turns the page. The result of the activity's own onTouchEvent, or of the scroll
     * helper, tells the list whether the touch was consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motion) {
        boolean motionEvent = super.onTouchEvent(motion);
        float moveUp = motion.getY();
        float moveLeft = motion.getX();
        // Central area of the screen that toggles the title bar and the settings popup
        float leftAbscissa = (float) (screenWidth * 0.40);
        float rightAbscissa = (float) (screenWidth * 0.60);
        float upOrdinate = (float) (screenHeight * 0.45);
        float downOrdinate = (float) (screenHeight * 0.55);
        switch (motion.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = motion.getY();
                // Any touch while the title bar is shown hides it and the popup, even outside the
                // center box.
                if (titleLayout.getVisibility() == View.VISIBLE) {
                    titleLayout.setVisibility(View.GONE);
                    settingPopup.dismiss();
                } else {
                    if ((moveLeft > leftAbscissa) && (moveUp > upOrdinate) && (moveLeft < rightAbscissa) && (moveUp < downOrdinate)) {
                        titleLayout.setVisibility(View.VISIBLE);
                        settingPopup.showAtLocation((View) findViewById(R.id.novel_popupwindow_layout),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                upY = motion.getY();
                // Equal down and up Y values change neither flag, so a tap keeps the direction of
                // the previous drag.
                if (downY - upY > 0) {
                    scrollDown = false;
                    scrollDirection = DIRECTION_TO_LOWER;
                } else if (upY - downY > 0) {
                    scrollDown = true;
                    scrollDirection = DIRECTION_TO_UPPER;
                }
                // When the whole part fits on screen, both ends are visible, so only the direction
                // decides between the previous and next part.
                if (atBottom) {
                    if (scrollDirection == DIRECTION_TO_UPPER) {
                        motionEvent = scrollToPrevPart(motion);
                    } else if (scrollDirection == DIRECTION_TO_LOWER) {
                        motionEvent = scrollToNextPart(motion);
                    }
                } else {
                    if (!atTop) {
                        if (scrollDown) {
                            motionEvent = scrollToPrevPart(motion);
                        }
                    }
                    if (atTop) {
                        if (!scrollDown) {
                            motionEvent = scrollToNextPart(motion);
                        }
                    }
                }
                break;
        }
        return motionEvent;
    }

    /**
     * Only acts when the last row is visible and visibleEnd equals the adapter count. It saves the
     * current ids and indices, advances partIndex, and walks forward through chapters until a
     * valid part is found or the book ends. If that part is neither cached nor reachable,
     * everything saved is put back. Exceptions are swallowed, and the activity's own touch result
     * is returned.
     */
    private boolean scrollToNextPart(MotionEvent event) {
        try {
            if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                int adapterCount = contentAdapter.getCount();
                if (visibleEnd == adapterCount) {
                    loadingPrevious = false;
                    atFirstChapter = false;
                    String prevPartId = partId, prevChapterId = chapterId, prevChapterName = chapterName;
                    int prevPartIndex = partIndex, prevChapterIndex = this.chapterIndex, prevChapterPos = this.chapterPos;
                    boolean prevLocal = isLocal;
                    // Example: chapter 0 has 3 parts and part 2 is shown, so partIndex becomes 3.
                    // At i = 0, 3 is not below 3, so partIndex goes to 0 and chapterId moves to
                    // chapter 1. At i = 1, part 0 of that chapter is loaded.
                    partIndex++;
                    partPos = partIndex;
                    int size = chapters.size();
                    for (int i = this.chapterIndex; i < size; i++) {
                        NovelCharpterBean chapterBean = chapters.get(i);
                        int partSize = chapterBean.partList.size();
                        if (partIndex < partSize) {
                            if (partPos < partSize) {
                                NovelPartBean partBean = chapterBean.partList.get(partPos);
                                String partfileurl = partBean.lightfileurl;
                                String partname = partBean.partname;
                                partId = partBean.partid;
                                // When the network path is taken, the list is emptied and the
                                // header updated right away, while the rows arrive later through
                                // onRequestResult.
                                if (!loadLocalContent()) {
                                    if (CommonUtils.isNetworkAvailable(context)) {
                                        contentAdapter.cleanList();
                                        loadPartContent(partfileurl);
                                    } else {
                                        showMessage(getString(R.string.lightnovel_unconnect_getcontent));
                                        isLocal = prevLocal;
                                        partIndex = prevPartIndex;
                                        partPos = partIndex;
                                        partId = prevPartId;
                                        chapterId = prevChapterId;
                                        chapterName = prevChapterName;
                                        this.chapterIndex = prevChapterIndex;
                                        this.chapterPos = prevChapterPos;
                                        return super.onTouchEvent(event);
                                    }
                                }
                                titleView.setText(bookName);
                                chapterView.setText(partname);
                                // A new part opens at its top row, so progress restarts at 0%.
                                progressPercent = "0%";
                                pageNumView.setText(this.progressPercent);
                                return super.onTouchEvent(event);
                            }
                        } else {
                            // Past the last part of the last chapter, the index steps back to the
                            // last valid part and an end-of-book message is shown.
                            if (partIndex == partSize && this.chapterIndex == size - 1) {
                                partIndex--;
                                partPos = partIndex;
                                showMessage(getString(R.string.lightnovel_totheendpage));
                                return super.onTouchEvent(event);
                            }
                            partIndex = 0;
                            partPos = partIndex;
                            // chapterId and chapterName move to the next chapter before the loop
                            // reaches it, because loadLocalContent builds its path from chapterId.
                            if (i < size - 1) {
                                chapterBean = chapters.get(i + 1);
                                chapterId = chapterBean.chapterid;
                                this.chapterIndex++;
                                this.chapterPos = this.chapterIndex;
                                chapterName = chapterBean.chaptername;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only acts when the first row is visible, and sets loadingPrevious so the loaded part opens
     * at its last row. It steps partPos back within the chapter, or sets it to -1 to signal that
     * the previous chapter is needed. Each branch restores the saved ids when neither cache nor
     * network can supply the part. Exceptions are swallowed.
     */
    private boolean scrollToPrevPart(MotionEvent event) {
        try {
            if (listView.getFirstVisiblePosition() == 0) {
                loadingPrevious = true;
                String prevPartId = partId, prevChapterId = chapterId, prevChapterName = chapterName;
                boolean prevLocal = isLocal;
                if (partPos > 0) {
                    partPos--;
                    partIndex = partPos;
                } else {
                    partPos = -1;
                }
                // The first pass starts at chapterPos; later passes run only through continue,
                // which skips a previous chapter with no parts.
                for (int chapterIndex = chapterPos; chapterIndex >= 0; chapterIndex--) {
                    NovelCharpterBean chapterBean = chapters.get(chapterIndex);
                    NovelPartBean partBean;
                    if (partPos >= 0) {
                        if (partPos < 0) {
                            continue;
                        }
                        partBean = chapterBean.partList.get(partPos);
                        String partfileurl = partBean.lightfileurl;
                        String partname = partBean.partname;
                        // When atFirstChapter is set and part 0 of chapter 0 has been reached, it
                        // returns without loading anything.
                        if (this.atFirstChapter) {
                            if (partPos == 0) {
                                if (this.chapterPos == 0) {
                                    partIndex = partPos;
                                    return super.onTouchEvent(event);
                                }
                            }
                        }
                        partId = partBean.partid;
                        if (!loadLocalContent()) {
                            if (CommonUtils.isNetworkAvailable(context)) {
                                contentAdapter.cleanList();
                                loadPartContent(partfileurl);
                            } else {
                                showMessage(getString(R.string.lightnovel_unconnect_getcontent));
                                isLocal = prevLocal;
                                // Undoing the earlier decrement puts partIndex and partPos back on
                                // the part still on screen.
                                partIndex++;
                                partPos = partIndex;
                                partId = prevPartId;
                                return super.onTouchEvent(event);
                            }
                        }
                        titleView.setText(bookName);
                        chapterView.setText(partname);
                        // A previous part is shown from its end, so progress starts at 100%.
                        progressPercent = "100%";
                        pageNumView.setText(this.progressPercent);
                        return super.onTouchEvent(event);
                    } else if (partPos < 0) {
                        // Before chapter 0 there is nothing to load, so the position is pinned to
                        // the first part and a first-page message is shown.
                        if (this.chapterPos == 0) {
                            partPos = 0;
                            partIndex = 0;
                            showMessage(getString(R.string.lightnovel_tothefistpage));
                            return super.onTouchEvent(event);
                        }
                        // Example: at chapter 2, part 0, partPos became -1. Here chapter 1's last
                        // part is chosen (size 5 gives partPos 4), and chapterPos becomes 1.
                        chapterBean = chapters.get(chapterIndex - 1);
                        partPos = chapterBean.partList.size() - 1;
                        partIndex = partPos;
                        chapterId = chapterBean.chapterid;
                        chapterName = chapterBean.chaptername;
                        this.chapterPos--;
                        this.chapterIndex = this.chapterPos;
                        if (partPos < 0) {
                            continue;
                        }
                        partBean = chapterBean.partList.get(partPos);
                        String partfileurl = partBean.lightfileurl;
                        String partname = partBean.partname;
                        partId = partBean.partid;
                        if (!loadLocalContent()) {
                            if (CommonUtils.isNetworkAvailable(context)) {
                                contentAdapter.cleanList();
                                loadPartContent(partfileurl);
                            } else {
                                showMessage(getString(R.string.lightnovel_unconnect_getcontent));
                                isLocal = prevLocal;
                                // Going back to a previous chapter starts only from part 0, so
                                // restoring sets both part positions to 0 and moves chapterPos
                                // forward again.
                                partIndex = 0;
                                partPos = 0;
                                partId = prevPartId;
                                chapterId = prevChapterId;
                                chapterName = prevChapterName;
                                this.chapterPos++;
                                this.chapterIndex = this.chapterPos;
                                return super.onTouchEvent(event);
                            }
                        }
                        titleView.setText(bookName);
                        chapterView.setText(partname);
                        progressPercent = "100%";
                        pageNumView.setText(this.progressPercent);
                        return super.onTouchEvent(event);
                    }
                }
            }
        } catch (Exception e) {
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves history and ends in finish or the collection dialog; other keys keep their
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveReadHistory();
            if (isCollected()) {
                finish();
            } else {
                showExitDialog();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        // Asks whether to add the book to the collection before leaving, logging an analytics
        // event for the exit, for confirm and for cancel. Both buttons finish the activity.
        MobclickAgent.onEvent(this, "Reader_added", this.getResources().getString(R.string.light_novel_readbook_exit));
        collectionDialog = new CollectionDialog(NovelReadDetailActivity.this, getString(R.string.discuss_login_collection_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This only starts the book-detail request; the NOVEL_COLLECTION row is
                        // inserted later in onRequestResult, when a reply with requestType 1 is
                        // handled.
                        requestBookDetail();
                        MobclickAgent.onEvent(NovelReadDetailActivity.this, "Reader_added", NovelReadDetailActivity.this.getResources().getString(R.string.light_novel_readbook_confirm));
                        collectionDialog.dismiss();
                        finish();
                    }
                }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(NovelReadDetailActivity.this, "Reader_added", NovelReadDetailActivity.this.getResources().getString(R.string.light_novel_readbook_cancel));
                collectionDialog.dismiss();
                finish();
            }
        });
        collectionDialog.show();
    }

    /**
     * True when NOVEL_COLLECTION holds any row whose MID equals bookId. A failed query counts as
     * not collected, and the cursor is closed in every case.
     */
    private boolean isCollected() {
        String sql = "select * from NOVEL_COLLECTION where MID = ?";
        Cursor cur = null;
        try {
            cur = dbHelper.rawQuery(sql, new String[]{bookId});
            if (cur.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return false;
    }

    /**
     * Inserts a collection row from detailBean with reading-progress fields set to zero or "0",
     * then shows a toast. It runs only after a successful book-detail reply has replaced
     * detailBean.
     */
    private void saveCollection() {
        MobclickAgent.onEvent(this, "story", getString(R.string.umeng_novel_collect));
        ContentValues values = new ContentValues();
        values.put("UPDATAPARTNAME", detailBean.lastchaptername);
        values.put("lastselect", 0);
        values.put("mid", detailBean.id);
        values.put("mname", detailBean.name);
        values.put("cid", "0");
        values.put("cname", "0");
        values.put("cnum", 0);
        values.put("author", detailBean.author);
        values.put("score", detailBean.score);
        values.put("logourl", detailBean.coverurl);
        values.put("processtype", "0");
        values.put("readtime", CommonUtils.formatDate(new Date()));
        values.put("LASTUPTIME", detailBean.updatetime);
        values.put("upflag", 0);
        values.put("cate", 1);
        values.put("pageurl", "null");
        values.put("lastupcid", detailBean.totalchapter);
        values.put("first", 1);
        dbHelper.insert("NOVEL_COLLECTION", values);
        Toast.makeText(NovelReadDetailActivity.this, R.string.novel_collect_toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts as an empty bean and is replaced when a book-detail reply is parsed.
     */
    private NovelDetailBean detailBean = new NovelDetailBean();
    private CollectionDialog collectionDialog;
    private PageHandler pageHandler;
    private PageUpdateRunnable pageUpdateRunnable;

    /**
     * Binds each NovelContentBean to one row, showing any of its text, separator and image that
     * are not null. The reading settings from the activity fields are applied on each bind, so
     * calling notifyDataSetChanged is enough to apply new settings.
     */
    class ContentAdapter extends CommonAdapter<NovelContentBean> {
        @Override
        public int getContentView() {
            return R.layout.lightnovel_listview_item;
        }

        @Override
        public void addList(List<NovelContentBean> list) {
            super.addList(list);
        }

        @Override
        public void initView(final View view, int pos, ViewGroup parent) {
            try {
                NovelContentBean bean = (NovelContentBean) getItem(pos);
                ImageView image = (ImageView) getView(view, R.id.lightnovel_item_imagesource);
                TextView contentText = (TextView) getView(view, R.id.lightnovel_item_text);
                TextView separatorText = (TextView) getView(view, R.id.lightnovel_item_separator);
                // All three views start hidden, so a row shows only the pieces its own bean
                // carries.
                contentText.setVisibility(View.GONE);
                separatorText.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
                if (bean.text != null) {
                    contentText.setVisibility(View.VISIBLE);
                    // Two full-width spaces are put in front of each paragraph as an indent.
                    contentText.setText("　　" + bean.text);
                    contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    contentText.setLineSpacing(0.0f, lineSpacing);
                }
                if (bean.separator != null) {
                    separatorText.setVisibility(View.VISIBLE);
                    separatorText.setText(bean.separator);
                    separatorText.setLineSpacing(0.0f, lineSpacing);
                    separatorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }
                if (bean.imagesource != null) {
                    image.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageParams.gravity = Gravity.CENTER;
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    image.setLayoutParams(imageParams);
                    if (isLocal) {
                        imageLoader.displayImage("file://" + bean.imagesource, image, imageOptions, null);
                    } else {
                        imageLoader.displayImage(bean.imagesource, image, imageOptions, null);
                    }
                }
                // Header views are recolored on every bind; only the body text color differs
                // between modes, while the header stays C25 in all three.
                switch (readMode) {
                    case 0:
                        titleView.setTextColor(getResources().getColor(R.color.C25));
                        chapterView.setTextColor(getResources().getColor(R.color.C25));
                        pageNumView.setTextColor(getResources().getColor(R.color.C25));
                        powerText.setTextColor(getResources().getColor(R.color.C25));
                        contentText.setTextColor(getResources().getColor(R.color.C25));
                        separatorText.setTextColor(getResources().getColor(R.color.C25));
                        break;
                    case 1:
                        titleView.setTextColor(getResources().getColor(R.color.C25));
                        chapterView.setTextColor(getResources().getColor(R.color.C25));
                        pageNumView.setTextColor(getResources().getColor(R.color.C25));
                        powerText.setTextColor(getResources().getColor(R.color.C25));
                        contentText.setTextColor(getResources().getColor(R.color.C23));
                        separatorText.setTextColor(getResources().getColor(R.color.C23));
                        break;
                    case 2:
                        titleView.setTextColor(getResources().getColor(R.color.C25));
                        chapterView.setTextColor(getResources().getColor(R.color.C25));
                        pageNumView.setTextColor(getResources().getColor(R.color.C25));
                        powerText.setTextColor(getResources().getColor(R.color.C25));
                        contentText.setTextColor(getResources().getColor(R.color.C21));
                        separatorText.setTextColor(getResources().getColor(R.color.C21));
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets requestType to 1 before checking the network, then asks for book info with tag -1, so
     * the reply is parsed as book detail and saved to the collection.
     */
    public void requestBookDetail() {
        requestType = 1;
        if (CommonUtils.isNetworkAvailable(NovelReadDetailActivity.this)) {
            if (!CommonUtils.isEmpty(bookId)) {
                requestParams.clear();
                addParam("lightbookid", bookId);
                startRequest("http://novel-api.example/comic/lightbookinfo", true, -1);
            }
        } else {
            Toast.makeText(NovelReadDetailActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bottom menu with a first level of two entries: one opens the color-mode row and the other
     * opens the text-size row. Touching above the menu closes it and saves the settings.
     */
    class BottomSettingPopup extends PopupWindow implements OnClickListener {
        /**
         * Field initializers run after the PopupWindow super constructor and before the
         * constructor body, so the layouts exist when the listeners are attached below.
         */
        private View rootView = ((LayoutInflater) NovelReadDetailActivity.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.lightnovel_bottom_setting_layout, null);
        private LinearLayout bottomSettingLayout = (LinearLayout) rootView
                .findViewById(R.id.lightnovel_bottom_setting), modelLayout = (LinearLayout) rootView
                .findViewById(R.id.lightnovel_bottom_model), leftToolLayout = (LinearLayout) rootView
                .findViewById(R.id.left_bottom_tool), middleToolLayout = (LinearLayout) rootView
                .findViewById(R.id.middle_bottom_tool), rightToolLayout = (LinearLayout) rootView
                .findViewById(R.id.right_bottom_tool), leftSettingLayout = (LinearLayout) rootView
                .findViewById(R.id.left_bottom_setting), rightSettingLayout = (LinearLayout) rootView
                .findViewById(R.id.right_bottom_setting), textLayout = (LinearLayout) rootView
                .findViewById(R.id.lightnovel_bottom_text), leftTextLayout = (LinearLayout) rootView
                .findViewById(R.id.left_bottom_text), rightTextLayout = (LinearLayout) rootView
                .findViewById(R.id.right_bottom_text);

        public BottomSettingPopup(Context context, AttributeSet attrs) {
            super(context, attrs);
            leftSettingLayout.setOnClickListener(this);
            rightSettingLayout.setOnClickListener(this);
            leftToolLayout.setOnClickListener(this);
            middleToolLayout.setOnClickListener(this);
            rightToolLayout.setOnClickListener(this);
            leftTextLayout.setOnClickListener(this);
            rightTextLayout.setOnClickListener(this);
            this.setContentView(rootView);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setFocusable(true);
            // A fully transparent background keeps the area above the menu see-through.
            this.setBackgroundDrawable(new ColorDrawable(0));
            // Returns true for every touch, so the root view consumes them all. On ACTION_UP above
            // the menu, it resets the menu levels, saves the three settings as preferences and
            // dismisses the popup.
            rootView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (event.getY() < bottomSettingLayout.getTop()) {
                            titleLayout.setVisibility(View.GONE);
                            bottomSettingLayout.setVisibility(View.VISIBLE);
                            modelLayout.setVisibility(View.GONE);
                            textLayout.setVisibility(View.GONE);
                            saveIntPreference("novelReadSize", textSize);
                            saveIntPreference("novelReadModel", readMode);
                            saveFloatPreference("novelReadSpace", lineSpacing);
                            // A touch in the top-left corner acts as the back button
                            if (event.getX() < 180) {
                                if (event.getY() < 120) {
                                    saveReadHistory();
                                    if (isCollected()) {
                                        finish();
                                    } else {
                                        MobclickAgent.onEvent(NovelReadDetailActivity.this, "Reader_added", NovelReadDetailActivity.this.getResources().getString(R.string.light_novel_readbook_exit));
                                        collectionDialog = new CollectionDialog(NovelReadDetailActivity.this, getString(R.string.discuss_login_collection_ok),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        requestBookDetail();
                                                        MobclickAgent.onEvent(NovelReadDetailActivity.this, "Reader_added", NovelReadDetailActivity.this.getResources().getString(R.string.light_novel_readbook_confirm));
                                                        collectionDialog.dismiss();
                                                        finish();
                                                    }
                                                }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                MobclickAgent.onEvent(NovelReadDetailActivity.this, "Reader_added", NovelReadDetailActivity.this.getResources().getString(R.string.light_novel_readbook_cancel));
                                                collectionDialog.dismiss();
                                                finish();
                                            }
                                        });
                                        collectionDialog.show();
                                    }
                                }
                            }
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }

        /**
         * Color buttons set readMode and the background; text buttons change textSize by 1 between
         * 16 and 28, and lineSpacing by 0.1 while it stays within its limits. Each change calls
         * notifyDataSetChanged so initView rebinds the rows.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_bottom_setting:
                    bottomSettingLayout.setVisibility(View.GONE);
                    modelLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.right_bottom_setting:
                    bottomSettingLayout.setVisibility(View.GONE);
                    textLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.left_bottom_tool:
                    readMode = 0;
                    mainLayout.setBackgroundColor(getResources().getColor(R.color.C24));
                    contentAdapter.notifyDataSetChanged();
                    break;
                case R.id.middle_bottom_tool:
                    readMode = 1;
                    mainLayout.setBackgroundColor(getResources().getColor(R.color.C22));
                    contentAdapter.notifyDataSetChanged();
                    break;
                case R.id.right_bottom_tool:
                    readMode = 2;
                    mainLayout.setBackgroundColor(getResources().getColor(R.color.C20));
                    contentAdapter.notifyDataSetChanged();
                    break;
                case R.id.left_bottom_text:
                    if (16 == textSize) {
                        return;
                    }
                    textSize--;
                    if (lineSpacing > 1.0f) {
                        lineSpacing -= 0.1f;
                    }
                    contentAdapter.notifyDataSetChanged();
                    break;
                case R.id.right_bottom_text:
                    if (28 == textSize) {
                        return;
                    }
                    // Example: from 18 sp and 1.2, pressing larger twice gives 20 sp and a line
                    // spacing of about 1.4, since float steps are not exact.
                    textSize++;
                    if (lineSpacing < 1.5f) {
                        lineSpacing += 0.1f;
                    }
                    contentAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on a new worker thread and hands the current progressPercent to pageHandler inside a
     * Bundle under "page"; pageHandler must already exist, which onCreate ensures.
     */
    class PageUpdateRunnable implements Runnable {
        @Override
        public void run() {
            Message message = new Message();
            Bundle data = new Bundle();
            data.putString("page", progressPercent);
            message.setData(data);
            pageHandler.sendMessage(message);
        }
    }

    /**
     * The no-argument constructor binds to the looper of the creating thread, which is the main
     * thread in onCreate, so handleMessage can update pageNumView.
     */
    class PageHandler extends Handler {
        public PageHandler() {
        }

        public PageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Bundle data = message.getData();
            progressPercent = data.getString("page");
            pageNumView.setText(progressPercent);
        }
    }
}
