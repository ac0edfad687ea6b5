/*
 * Hosts the bookshelf screen, with collection, download and history pages in a ViewPager kept in
 * step with a RadioGroup, and keeps the local book tables up to date from the server. onCreate
 * opens the shared DatabaseHelper, builds the views, sends BOOK_INFO update times to the server,
 * and then either runs the one-time merge of store ids into MY_COLLECTION, BOOK_INFO and
 * MY_HISTORY or, once a merge response has set the preference flag, asks for new chapter counts.
 * Server replies arrive in callbacks that write rows back through batch updates or inserts. Most
 * replies then refresh the attached presenter, while the collection merge posts an EventBus string
 * instead.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.comicsisland.R;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.ComicsExtendinfo;
import com.android.comicsisland.bean.ComicssourceBean;
import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.UpdataComicBean;
import com.android.comicsisland.bean.VersionInfoBean;
import com.android.comicsisland.bookshelf.BookShelfPresenter;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.database.CollectStore;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.executor.TaskExecutor;
import com.android.comicsisland.fragment.CollectionFragment;
import com.android.comicsisland.fragment.DownloadFragment;
import com.android.comicsisland.fragment.HistoryFragment;
import com.android.comicsisland.fragment.RecordPagerAdapter;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.cache.BookDetailLoader;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.HttpUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.display.StatusBarHeightUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both click and checked-change listener; the checked-change role keeps the pager and the radio
 * buttons pointing at the same page.
 */
public class BookShelfActivity2 extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Used as the preferences file name when showEnterAppAd stores the device id.
     */
    public static final String PACKAGE_NAME = "com.android.comicsisland";

    public ViewPager viewPager;
    /**
     * Filled in onCreate in the order collection, download, history, so indexes 0, 1 and 2 match
     * the pager positions used by onCheckedChanged and pageListener.
     */
    public List<Fragment> fragments = new ArrayList<>();

    /**
     * Static, so it is shared by every instance of this activity and keeps the last checked page
     * index (0 to 2) after this one is gone.
     */
    public static int currentTab = 0;
    /**
     * Keys accepted by selectTab; any other string leaves the checked tab as it is.
     */
    public static String TAB_COLLECTION = "collection";
    public static String TAB_DOWNLOAD = "download";
    public static String TAB_HISTORY = "history";

    public static final int DEFAULT_TAB_INDEX = 0;
    private RadioGroup tabGroup;
    private RadioButton collectionTab;
    private RadioButton downloadTab;
    private RadioButton historyTab;

    public ImageView editButton;
    public ImageView changeButton;
    public ImageView searchButton;
    /**
     * Set from outside through setPresenter and cleared by clearPresenter, so each refresh call
     * checks it for null first.
     */
    public BookShelfPresenter presenter;

    /**
     * Opened in onCreate and then shared by the merge methods, the update callbacks and the
     * executor task.
     */
    private DatabaseHelper database;
    /**
     * Snapshot of (bigbookid, totalpart) pairs read by refreshUpdateStatus, which its response
     * callback compares against server counts; it is appended to and never cleared.
     */
    private List<UpdataComicBean> localComics = new ArrayList<>();
    private List<UpdataComicBean> cachedComics = new ArrayList<>();

    /**
     * The fragments must exist before initViews hands the list to the pager adapter, and the views
     * must be bound before selectTab checks a radio button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookshelf2);
        setPageId(34524);
        EventBus.getDefault().register(this);

        fragments.add(new CollectionFragment());
        fragments.add(new DownloadFragment());
        fragments.add(new HistoryFragment());

        /**
         * 相关数据初始化
         */
        database = DatabaseHelper.getInstance(this);
        // Opened before any query below; syncBookUpdateTimes and the merge methods read tables
        // straight away.
        database.open();

        initViews();
        // Returns at once when there is no network, and sends nothing when BOOK_INFO has no rows.
        syncBookUpdateTimes();
        // Checking the collection button fires onCheckedChanged, which moves the pager to page 0
        // and records currentTab as 0.
        selectTab(TAB_COLLECTION);
        // Only on API level 23 and above is the placeholder view above the content shown and sized
        // to the status bar height; on older versions it is hidden.
        if (Build.VERSION.SDK_INT > 22) {
            LinearLayout.LayoutParams linearParams = null;
            View view = this.findViewById(R.id.bookself2_status_bar_view);
            int height = StatusBarHeightUtils.getStatusBarHeight(this);
            // A height of zero or less keeps the layout's own params, but the view is still made
            // visible.
            if (height > 0) {
                linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, height));
                view.setLayoutParams(linearParams);
            }
            view.setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.bookself2_status_bar_view).setVisibility(View.GONE);
        }
        // Runs last, after the views exist, because refreshUpdateStatus may call
        // presenter.refresh.
        checkDatabaseMerge();
    }

    /**
     * Preference key that stays false until one of the merge callbacks gets a response with code
     * "200".
     */
    public static final String has_add_mergedb_storeid = "has_add_mergedb_storeid_1801";

    /**
     * Until the flag is set, the three merges run on every onCreate and refreshUpdateStatus is
     * skipped; after that only the refresh runs. A failed request leaves the flag false, so the
     * merge is tried again the next time the screen is created.
     */
    private void checkDatabaseMerge() {
        if (!getBooleanPref(has_add_mergedb_storeid, false)) {
            mergeCollectionTable();
            mergeBookInfoTable();
            mergeHistoryTable();
        } else {
            refreshUpdateStatus();
        }
    }

    /**
     * Sends the BIGMID of every collection row to the server and rebuilds MY_COLLECTION from the
     * store ids and book details that come back. The cursor is closed in finally before the reply
     * arrives, so the callback uses only the reply itself.
     */
    private void mergeCollectionTable() {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select *  from MY_COLLECTION", null);
            List<Integer> bid = new ArrayList<>();
            List<Integer> mBid = new ArrayList<>();
            while (cursor.moveToNext()) {
                int bigId = cursor.getInt(cursor.getColumnIndex("BIGMID"));
                int mid = cursor.getInt(cursor.getColumnIndex("MID"));
                bid.add(bigId);
                mBid.add(mid);
            }
            if (!bid.isEmpty()) {
                // The request carries the full list of ids in one call; an empty table sends no
                // request and leaves the flag unset.
                ApiClient.comicsExtendinfo(this, bid, 2, new ResponseCallback2(this) {
                    @Override
                    public void onResponseSuc(String result) {
                        String code = CommonUtils.getJsonValue(result, "code");
                        // Any code other than "200" returns without touching the table or the
                        // flag.
                        if (TextUtils.equals(code, "200")) {
                            String info = CommonUtils.getJsonValue(result, "info");
                            ComicsExtendinfo bean = JsonUtils.<ComicsExtendinfo>fromJson(info, ComicsExtendinfo.class);
                            if (bean != null && bean.list != null) {
                                // The table is cleared here, on the callback thread, before the
                                // executor task inserts the new rows. Entries that are later
                                // skipped are therefore not present in MY_COLLECTION after the
                                // rebuild.
                                database.deleteTable("MY_COLLECTION");
                                // Fetching details and writing rows per book runs on the shared
                                // executor rather than in the response callback.
                                TaskExecutor.getExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < bean.list.size(); i++) {
                                            ContentValues values = null;
                                            // Entries with an empty store id or the id "0" are
                                            // skipped entirely, so no row is written for them.
                                            if (!TextUtils.isEmpty(bean.list.get(i).store_bookid) && !TextUtils.equals(bean.list.get(i).store_bookid, "0")) {
                                                // The fetched detail JSON is cached by saveDetail,
                                                // and its "info" member is then parsed as an
                                                // MhdBookBean.
                                                String suc = BookDetailLoader.loadDetail(getApplicationContext(), bean.list.get(i).store_bookid);
                                                BookDetailLoader.saveDetail(getApplicationContext(), bean.list.get(i).store_bookid, suc);
                                                String ins = CommonUtils.getJsonValue(suc, "info");
                                                MhdBookBean info = new MhdBookBean();
                                                if (ins != null && !ins.isEmpty()) {
                                                    info = JsonUtils.fromJson(ins, MhdBookBean.class);
                                                    if (info != null) {
                                                        values = new ContentValues();
                                                        values.put("CLOUDREADPARTNUM", "0");// 云阅读部数
                                                        values.put("newprocesstype", TextUtils.isEmpty(info.progresstype) ? "" : info.progresstype);
                                                        values.put("mid", bean.list.get(i).store_bookid);// 作品id
                                                        values.put("bigmid", bean.list.get(i).bigbookid);
                                                        values.put("bigmname", info.title);
                                                        values.put("lastselect", 0);
                                                        values.put("mname", info.title);// 作品名称
                                                        values.put("superscript", info.superscript == null ? "" : info.superscript);// 作品角标
                                                        values.put("cid", 0);
                                                        values.put("cname", "");
                                                        values.put("cnum", 0);
                                                        values.put("author", info.author);// 作者
                                                        values.put("score", info.gradescore);// 分数
                                                        values.put("logourl", info.cover);// 图片url
                                                        values.put("processtype", info.progresstype);
                                                        // A stored read time of "0" is replaced with the
                                                        // current time, formatted by CommonUtils.formatDate,
                                                        // so the row never carries "0" as its read time.
                                                        String time = CollectStore.getReadTime(database, bean.list.get(i).bigbookid);
                                                        if (time.equals("0")) {
                                                            time = CommonUtils.formatDate(new Date());
                                                        }
                                                        values.put("readtime", time);
                                                        values.put("upflag", 0);
                                                        values.put("cate", 1);
                                                        values.put("pageurl", "");
                                                        values.put("first", 1);
                                                        values.put("CLICKPID", 0);
                                                    }
                                                }
                                                // Update name, time and chapter count come from the
                                                // first comicssource entry only; with no sources
                                                // those three columns are not put at all.
                                                List<ComicssourceBean> bookInfo = info != null ? info.comicssource : null;
                                                if (bookInfo != null && !bookInfo.isEmpty()) {
                                                    if (values == null) {
                                                        continue;
                                                    }
                                                    values.put("UPDATAPARTNAME", bookInfo.get(0).updatemessage);// 更新部名称
                                                    values.put("LASTUPTIME", bookInfo.get(0).updated);// 最近更新时间戳
                                                    values.put("lastupcid", bookInfo.get(0).chaptersCount);// 最近更新部数
                                                }
                                                // values stays null when the detail had no "info" or
                                                // failed to parse, and that book is skipped.
                                                if (values == null)
                                                    continue;
                                                database.insert("MY_COLLECTION", values);
                                                // The refresh event is posted only when the row just
                                                // inserted belongs to the last list entry. For a
                                                // 3-entry list it is posted after inserting index 2,
                                                // and not at all if index 2 was skipped.
                                                if (i == bean.list.size() - 1) {
                                                    EventBus.getDefault().post("refresh_collect_shelf");
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                            // Set on any "200" reply, even when the body had no usable list.
                            putBooleanPref(has_add_mergedb_storeid, true);
                        }
                    }

                    @Override
                    public void onResponseFail(Throwable e, String txt) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Sends the BIGMIDs from MY_HISTORY and writes the returned store id and old book id back onto
     * each matching history row.
     */
    private void mergeHistoryTable() {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select BIGMID from MY_HISTORY ", null);
            List<Integer> bid = new ArrayList<>();
            while (cursor.moveToNext()) {
                int c = cursor.getInt(cursor.getColumnIndex("BIGMID"));
                bid.add(c);
            }
            if (!bid.isEmpty()) {
                ApiClient.comicsExtendinfo(this, bid, 2, new ResponseCallback2(this) {
                    @Override
                    public void onResponseSuc(String result) {
                        String code = CommonUtils.getJsonValue(result, "code");
                        if (TextUtils.equals(code, "200")) {
                            String info = CommonUtils.getJsonValue(result, "info");
                            ComicsExtendinfo bean = JsonUtils.<ComicsExtendinfo>fromJson(info, ComicsExtendinfo.class);
                            if (bean != null && bean.list != null) {
                                for (int i = 0; i < bean.list.size(); i++) {
                                    ContentValues historyValue = new ContentValues();
                                    historyValue.put("MID", bean.list.get(i).store_bookid);
                                    historyValue.put("OLDMID", bean.list.get(i).bookid);
                                    // Matches rows by BIGMID as a string. For example, a reply
                                    // entry with bigbookid 12, store_bookid "345" and bookid 6
                                    // sets MID to "345" and OLDMID to 6 on every MY_HISTORY row
                                    // whose BIGMID is "12".
                                    database.update("MY_HISTORY", historyValue, "BIGMID=?", new String[]{bean.list.get(i).bigbookid + ""});
                                }
                            }
                            // Any one of the three merges reaching this point is enough for
                            // checkDatabaseMerge to take the refresh path next time.
                            putBooleanPref(has_add_mergedb_storeid, true);
                        }
                    }

                    @Override
                    public void onResponseFail(Throwable e, String txt) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Same flow as mergeHistoryTable but for BOOK_INFO: collect the BIGMIDs, request the extended
     * info, and update MID and OLDMID by BIGMID.
     */
    private void mergeBookInfoTable() {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select BIGMID from BOOK_INFO ", null);
            List<Integer> bid = new ArrayList<>();
            while (cursor.moveToNext()) {
                int c = cursor.getInt(cursor.getColumnIndex("BIGMID"));
                bid.add(c);
            }
            if (!bid.isEmpty()) {
                ApiClient.comicsExtendinfo(this, bid, 2, new ResponseCallback2(this) {
                    @Override
                    public void onResponseSuc(String result) {
                        String code = CommonUtils.getJsonValue(result, "code");
                        if (code.equals("200")) {
                            String info = CommonUtils.getJsonValue(result, "info");
                            ComicsExtendinfo bean = JsonUtils.<ComicsExtendinfo>fromJson(info, ComicsExtendinfo.class);
                            if (bean != null && bean.list != null) {
                                for (int i = 0; i < bean.list.size(); i++) {
                                    ContentValues historyValue = new ContentValues();
                                    historyValue.put("MID", bean.list.get(i).store_bookid);
                                    historyValue.put("OLDMID", bean.list.get(i).bookid);
                                    // Rows whose BIGMID is missing from the reply keep their old
                                    // MID and OLDMID.
                                    database.update("BOOK_INFO", historyValue, "BIGMID=?", new String[]{bean.list.get(i).bigbookid + ""});
                                }
                            }
                            putBooleanPref(has_add_mergedb_storeid, true);
                        }
                    }

                    @Override
                    public void onResponseFail(Throwable e, String txt) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * super is not called, so nothing from the superclass is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so EventBus drops its reference to this activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives String events on the main thread, including "refresh_collect_shelf" from
     * mergeCollectionTable. The body is empty, so here they have no effect, but the method gives
     * register() a handler to find.
     */
    public void onEventMainThread(String event) {
    }

    /**
     * 处理版本请求
     */
    private void handleVersionInfo(String result) {
        try {
            if (result != null) {
                String code = CommonUtils.getJsonValue(result, "code");
                if ("200".equals(code)) {
                    // Stores the parsed info in versionInfo and only then calls checkVersion(1).
                    // Any exception, including one from parsing, is printed and swallowed.
                    versionInfo = (VersionInfoBean) CommonUtils.fromJson(CommonUtils.getJsonValue(result, "info"), VersionInfoBean.class);
                    checkVersion(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        editButton = (ImageView) this.findViewById(R.id.bookShelfEditor);
        changeButton = (ImageView) findViewById(R.id.bookShelf_change);
        searchButton = (ImageView) findViewById(R.id.bookShelfSearch);
        // The search button is the only view given a click listener here; it logs the event and
        // opens SearchActivity with the argument "0".
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(BookShelfActivity2.this, "",getResources().getString(R.string.event_bookshelf_to_search));
                SearchActivity.start(BookShelfActivity2.this,"0");
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
        collectionTab = (RadioButton) findViewById(R.id.btnCollection);
        downloadTab = (RadioButton) findViewById(R.id.btnDown);
        historyTab = (RadioButton) findViewById(R.id.btnHistory);
        tabGroup.setOnCheckedChangeListener(this);
        // The adapter gets the pager and the fragment list. Page changes come back through
        // pageListener, which moves the radio selection to match.
        RecordPagerAdapter adapter = new RecordPagerAdapter(getSupportFragmentManager(), viewPager, fragments);
        adapter.setOnPageChangeListener(pageListener);
    }


    /**
     * Tapping a tab sets the pager page and currentTab. When the page changes, onPageSelected
     * calls selectTab, which finds the button already checked and does nothing, so the two
     * listeners do not loop.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.btnHistory:
                // Position 2 is the history fragment because of the order fragments were added in
                // onCreate.
                viewPager.setCurrentItem(2);
                MobclickAgent.onEvent(this, "", getResources().getString(R.string.tab_history));
                EventReporter.report(this,"",null,"");
                currentTab = 2;
                break;
            case R.id.btnCollection:
                viewPager.setCurrentItem(0);
                MobclickAgent.onEvent(this, "", getResources().getString(R.string.tab_collection));
                EventReporter.report(this,"",null,"");
                currentTab = 0;
                break;
            case R.id.btnDown:
                viewPager.setCurrentItem(1);
                MobclickAgent.onEvent(this, "",getResources().getString(R.string.tab_download));
                EventReporter.report(this,"",null,"");
                currentTab = 1;
                break;
        }
    }

    /**
     * Maps a swiped page position back to a tab key; positions outside 0 to 2 are ignored.
     */
    PageChangeListener pageListener = new PageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    selectTab(TAB_COLLECTION);
                    break;
                case 1:
                    selectTab(TAB_DOWNLOAD);
                    break;
                case 2:
                    selectTab(TAB_HISTORY);
                    break;
            }
        }


        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

    };

    /**
     * The isChecked guard means setChecked, and with it onCheckedChanged, fires only on a real
     * change. Without it, a swipe would log the tab event a second time.
     */
    public void selectTab(String tabId) {
        if (TAB_DOWNLOAD.equals(tabId)) {
            if (!downloadTab.isChecked())
                downloadTab.setChecked(true);
        } else if (TAB_COLLECTION.equals(tabId)) {
            if (!collectionTab.isChecked())
                collectionTab.setChecked(true);
        } else if (TAB_HISTORY.equals(tabId)) {
            if (!historyTab.isChecked())
                historyTab.setChecked(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back key-down, with repeat count 0, returns false without reaching super;
        // repeated back events and every other key go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
            return false;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 上传本地书籍的更新时间,获取服务器上的更新
     */
    public void syncBookUpdateTimes() {
        // With no network the method returns before reading the database, so no request is made.
        if (!CommonUtils.isNetworkAvailable(this)) {
            return;
        }
        JSONObject object;
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = null;
        try {
            /** 本地数据库查询 */
            cursor = database.rawQuery("select DISTINCT mid,lastuptime from BOOK_INFO", null);
            // Builds one JSON object per distinct (mid, lastuptime) pair. Column 0 is mid and
            // column 1 is lastuptime, as ordered in the select. For example, a row with mid "88"
            // and lastuptime "1500" becomes {"updatetime":"1500","bookid":"88"}.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    object = new JSONObject();
                    object.put("updatetime", cursor.getString(1));
                    object.put("bookid", cursor.getString(0));
                    jsonArray.put(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An empty array means no request; otherwise the whole array is posted in one body and the
        // reply goes to BookInfoCallback.
        if (jsonArray.length() > 0) {
            try {
                HttpUtils.post(AppConfig.BASE_URL + AppConfig.UPDATE_TIME_PATH, jsonArray.toString(), new BookInfoCallback());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 批量查询历史和收藏书籍的更新
     */
    public void refreshUpdateStatus() {
        // Reads every history and collection book with its last known chapter count, asks the
        // server for current counts, and flags the books that have grown. The UNION removes only
        // identical (BIGMID, LASTUPCID) pairs, so one book with different counts in the two tables
        // appears twice.
        Cursor cursor = null;
        List<Integer> bid = new ArrayList<>();
        try {
            String querySql = "select BIGMID,LASTUPCID from MY_HISTORY union select BIGMID,LASTUPCID from MY_COLLECTION";
            cursor = database.rawQuery(querySql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("BIGMID"));
                    int totalPart = cursor.getInt(cursor.getColumnIndex("LASTUPCID"));
                    bid.add(id);
                    // Ids and counts are kept as strings in UpdataComicBean and parsed back to int
                    // in the callback.
                    localComics.add(new UpdataComicBean(id + "", totalPart + ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!bid.isEmpty()) {
            try {
                ApiClient.fetchUpdateInfo(this, bid, new ResponseCallback2(this) {
                    @Override
                    public void onResponseSuc(String suc) {
                        try {
                            // Only code "200" is handled. A non-numeric count makes
                            // Integer.parseInt throw; that is caught below, and then nothing from
                            // the reply is written.
                            if ("200".equals(JsonUtils.getField(suc, "code"))) {
                                Type listType = new TypeToken<List<UpdataComicBean>>() {
                                }.getType();
                                List<UpdataComicBean> beans = JsonUtils.fromJson(JsonUtils.getField(JsonUtils.getField(suc, "info"), "list"), listType);
                                List<ContentValues> values = new ArrayList<>();
                                if (beans != null) {
                                    String mid, count, time;
                                    for (int i = 0; i < beans.size(); i++) {
                                        mid = beans.get(i).bigbookid;
                                        count = beans.get(i).totalpart;
                                        time = beans.get(i).updatedate;
                                        // Each server entry is compared with every local entry
                                        // that has the same bigbookid, so a book listed twice
                                        // locally can add two ContentValues.
                                        for (int j = 0; j < localComics.size(); j++) {
                                            if (mid.equals(localComics.get(j).bigbookid)) {
                                                // Local counts below zero are skipped, so such books
                                                // are never flagged.
                                                if (Integer.parseInt(localComics.get(j).totalpart) >= 0) {
                                                    // For example, a local totalpart of 10 and a server
                                                    // count of 12 gives num 2, and the row is flagged
                                                    // with UPFLAG "1". A server count of 10 or less
                                                    // gives num 0 or less, and nothing is written.
                                                    int num = Integer.parseInt(count) - Integer.parseInt(localComics.get(j).totalpart);
                                                    if (num > 0) {
                                                        ContentValues ins = new ContentValues();
                                                        ins.put("LASTUPCID", beans.get(i).totalpart);
                                                        ins.put("BIGMID", beans.get(i).bigbookid);
                                                        ins.put("LASTUPTIME", time);
                                                        ins.put("UPDATAPARTNAME", beans.get(i).lastpartname);
                                                        ins.put("UPFLAG", "1");
                                                        ins.put("MID", beans.get(i).bookstore_id);
                                                        values.add(ins);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The same list goes to both tables; batchUpdate gets only
                                    // ContentValues and the table name, so the row matching
                                    // happens inside DatabaseHelper. An empty list is still
                                    // passed, and the presenter is refreshed either way.
                                    database.batchUpdate(values, "MY_HISTORY");
                                    database.batchUpdate(values, "MY_COLLECTION");
                                    if (presenter != null)
                                        presenter.refresh();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponseFail(Throwable e, String txt) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the reply to syncBookUpdateTimes: it stores the returned update times in BOOK_INFO,
     * then copies cached downloads for the affected books.
     */
    public class BookInfoCallback implements HttpUtils.HttpCallback {

        @Override
        public void onResponse(String result) {

            Type listType;
            try {
                // Skipped while the activity is finishing, so the database and file work do not
                // start after the screen is closing.
                if (!isFinishing() && "200".equals(JsonUtils.getField(result, "code"))) {
                    listType = new TypeToken<List<UpdataComicBean>>() {
                    }.getType();
                    List<UpdataComicBean> beans = JsonUtils.fromJson(JsonUtils.getField(JsonUtils.getField(result, "info"), "books"), listType);
                    if (beans != null) {
                        List<ContentValues> values = new ArrayList<>();
                        List<String> ids = new ArrayList<>();
                        List<String> localIds = new ArrayList<>();
                        for (int i = 0; i < beans.size(); i++) {
                            ContentValues ins = new ContentValues();
                            ins.put("MID", beans.get(i).bookid);
                            ins.put("LASTUPTIME", beans.get(i).updatetime);
                            values.add(ins);
                            ids.add(beans.get(i).bookid);
                        }
                        // Each row carries only MID and LASTUPTIME from the "books" array in
                        // "info".
                        database.batchInsert(values, "BOOK_INFO");
                        // Collects the BIGMID of every BOOK_INFO row whose MID is among the
                        // returned ids, so the copy step gets both the local ids and the store
                        // ids.
                        Cursor cursor = database.rawQuery("select BIGMID, MID from BOOK_INFO", null);
                        while (cursor.moveToNext()) {
                            if (!ids.contains(cursor.getString(cursor.getColumnIndex("MID"))))
                                continue;
                            localIds.add(cursor.getString(cursor.getColumnIndex("BIGMID")));
                        }
                        cursor.close();

                        // Both lists are handed off and not changed after this call, because the
                        // copy thread reads them later.
                        copyDownloadedFiles(localIds, ids);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes server book details into both MY_HISTORY and MY_COLLECTION, flagging each as updated,
     * then refreshes the presenter. Unlike BookInfoCallback, it runs even while the activity is
     * finishing, and exceptions are dropped without logging.
     */
    public class BookUpdateCallback implements HttpUtils.HttpCallback {

        @Override
        public void onResponse(String result) {
            Type listType;
            try {
                if ("200".equals(JsonUtils.getField(result, "code"))) {
                    listType = new TypeToken<List<UpdataComicBean>>() {
                    }.getType();
                    List<UpdataComicBean> beans = JsonUtils.fromJson(JsonUtils.getField(JsonUtils.getField(result, "info"), "books"), listType);
                    List<ContentValues> values = new ArrayList<>();
                    if (beans != null) {
                        for (int i = 0; i < beans.size(); i++) {
                            ContentValues ins = new ContentValues();
                            ins.put("MID", beans.get(i).bookid);
                            ins.put("LASTUPTIME", beans.get(i).updatetime);
                            // Progress type and score are written along with the update time and
                            // name; every row gets UPFLAG "1".
                            ins.put("PROCESSTYPE", beans.get(i).progresstype);
                            ins.put("SCORE", beans.get(i).gradescore);
                            ins.put("UPDATAPARTNAME", beans.get(i).lastpartname);
                            ins.put("UPFLAG", "1");
                            values.add(ins);
                        }
                        database.batchInsert(values, "MY_HISTORY");
                        database.batchInsert(values, "MY_COLLECTION");
                        if (presenter != null)
                            presenter.refresh();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 复制已下载书籍
     */
    private void copyDownloadedFiles(List<String> localIds, List<String> storeIds) {
        // Runs on a new plain thread. For each id with a non-empty cached entry, it writes the
        // content under the download path from preferences, using "<path>/<id>" as the first
        // argument and the id as the second. Local ids are handled first, then store ids.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < localIds.size(); i++) {
                    String downloads = BookDetailLoader.readCache(BookShelfActivity2.this, localIds.get(i));
                    if (!TextUtils.isEmpty(downloads)) {
                        // For example, with a download path of "/data/books" and id "42", the call
                        // is saveFile("/data/books/42", "42", content).
                        CommonUtils.saveFile(SpUtils.getString(BookShelfActivity2.this, "DownloadPath", "path", "") + "/" + localIds.get(i) + "", localIds.get(i) + "", downloads);
                    }
                }
                for (int i = 0; i < storeIds.size(); i++) {
                    String downloads = BookDetailLoader.readCache(BookShelfActivity2.this, storeIds.get(i));
                    if (!TextUtils.isEmpty(downloads)) {
                        CommonUtils.saveFile(SpUtils.getString(BookShelfActivity2.this, "DownloadPath", "path", "") + "/" + storeIds.get(i), storeIds.get(i), downloads);
                    }
                }
            }
        }).start();
    }

    /**
     * Success passes the raw reply to handleVersionInfo; failure is ignored.
     */
    public void requestVersionInfo() {
        ApiClient.fetchVersionInfo(this, new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String result) {
                handleVersionInfo(result);
            }

            @Override
            public void onResponseFail(Throwable e, String txt) {

            }
        });
    }

    /**
     * 显示进入app 广告
     */
    private void showEnterAppAd() {
        // Stores the device id in the preferences file named by PACKAGE_NAME before the ad screen
        // starts.
        SpUtils.putString(this, PACKAGE_NAME, "", CommonUtils.getDeviceId());
        startActivity(new Intent(this, EnterAppAdActivity.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the cleanBook view is handled, and it opens DownLoadActivity; any other id does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cleanBook:
                startActivity(new Intent(BookShelfActivity2.this, DownLoadActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The cast throws ClassCastException if anything other than a BookShelfPresenter is passed.
     */
    public void setPresenter(Object o) {
        presenter = (BookShelfPresenter) o;
    }

    /**
     * After this, the update callbacks skip their presenter.refresh calls.
     */
    public void clearPresenter() {
        presenter = null;
    }
    /**
     * Any exception thrown by the default back handling is caught and ignored, so pressing back
     * never crashes the app here.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {

        }
    }
}
