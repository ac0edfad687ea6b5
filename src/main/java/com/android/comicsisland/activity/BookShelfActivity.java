/*
 * Hosts a two-mode book shelf (comics or novels), each with three paged tabs: history, collection
 * and download. A radio group and a ViewPager are kept in step both ways, and a popup rebuilds the
 * fragment list when the shelf type changes. At startup the activity posts locally stored book ids
 * and update times to the server, then writes the returned update data back into the local tables
 * and triggers a fragment refresh. It also requests the app version and handles sign-in responses.
 * On each resume it checks the novel tables to decide whether the comic/novel switch is shown.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.bean.UpdataComicBean;
import com.android.comicsisland.bean.VersionInfoBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.download.DownloadCacheUtils;
import com.android.comicsisland.fragment.ComicCollectionFragment;
import com.android.comicsisland.fragment.ComicDownloadFragment;
import com.android.comicsisland.fragment.ComicHistoryFragment;
import com.android.comicsisland.fragment.NovelCollectionFragment;
import com.android.comicsisland.fragment.NovelDownloadFragment;
import com.android.comicsisland.fragment.NovelHistoryFragment;
import com.android.comicsisland.fragment.TabPagerAdapter;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.listener.TabSwitcher;
import com.android.comicsisland.tools.PreferenceHelper;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.HttpPostUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.UpdateUtils;
import com.android.comicsisland.view.CheckResultDialog;
import com.android.comicsisland.view.GetDaodanDialog;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class BookShelfActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
    public static final String PACKAGE_NAME = "com.android.comicsisland";
	/**
	 * Tab history索引
	 */
	public static final int TAB_HISTORY_INDEX = 0;
	/**
	 * Tab collection索引
	 */
	public static final int TAB_COLLECTION_INDEX = 1;

    /**
     * Tab0
     */
    public static String HISTORY_TAB = "history";
    /**
     * Tab1
     */
    public static String COLLECTION_TAB = "collection";

    /**
     * Tab2
     */
    public static String DOWN_TAB = "down";
    private RadioGroup tabGroup;
    private RadioButton historyButton;
    private RadioButton collectionButton;
    private RadioButton downButton;
    private DatabaseHelper dbHelper;

    public Button changeButton;
    public RelativeLayout rootView;
    public View changeClickView;
    private PopupWindow changePopup;
    private View changePopupView;
    private ImageView comicImage;
    private ImageView novelImage;
    /**
     * Shelf mode: 0 means comic fragments, any other value means novel fragments. It is read by
     * showChangePopup to highlight the current mode and is passed to setupFragments.
     */
    private int shelfType = 0;

	private TabPagerAdapter pagerAdapter = null;
	public ViewPager viewPager;
    public Button cleanButton;
    public Button editorButton;
    /**
     * Holds the three current tab fragments. The list is cleared and refilled in place by
     * setupFragments, so its order must match TAB_HISTORY_INDEX, TAB_COLLECTION_INDEX and download
     * index 2.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Set by a fragment through setPageCallback. BookUpdateCallback calls refresh on it after
     * writing update data, and skips the call while it is null.
     */
    public TabSwitcher pageCallback;


    /**
     * These flags are only ever set to true in this class, so once any novel data is seen the
     * switch button stays visible for the rest of the activity's life.
     */
    public boolean hasNovelHistory = false;
    public boolean hasNovelCollection = false;
    public boolean hasNovelInfo = false;

    /**
     * Time the entry ad was last launched, read once in onCreate. An empty value means it has
     * never run, which makes VersionCallback launch the ad immediately.
     */
    private String adExeTime = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshelf);
        // EventBus registration is paired with the unregister in onDestroy. Without it, this
        // activity would stay registered after it is destroyed.
        de.greenrobot.event.EventBus.getDefault().register(this);
        // The database must be opened before initViews and the upload methods, because those
        // methods query it right away.
        dbHelper = DatabaseHelper.getInstance(this);
        dbHelper.open();
        adExeTime = PreferenceHelper.getString(this, "com.android.comicsisland", "adExeTime", "");
        initViews();
        uploadHistoryUpdates();
		checkAppVersion();
		uploadBookUpdates();

		// Forces the collection tab after the initial setup. selectTab only calls setChecked when
		// the button is not already checked.
		selectTab(COLLECTION_TAB); //设置当前显示收藏界面
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus 2 refuses to register a class that has no onEvent methods. This empty handler makes
     * the register call in onCreate succeed, and any String event posted to it is ignored.
     */
    public void onEventMainThread(String event) {
    }

    @Override
    protected void handleSignResponse(String response,int type){
        super.handleSignResponse(response,type);
        if (response == null) {
            showToast("亲！服务器出问题了，请稍后再试！", 0);
        } else if(type ==1){
            handleVersionResponse(response);
        }else{
            try {
                // Only a "200" code is acted on. Any parsing failure in this block, including a
                // null present value reaching the string switch, is caught and printed.
                if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
                    String info = CommonUtils.getJsonValue(response, "info");
                    LogUtils.log("shelflog","info===签到============"+info);
                    String present = CommonUtils.getJsonValue(info, "present");
                    String days = CommonUtils.getJsonValue(info, "days");
                    saveString("login_check", CommonUtils.getCurrentTime());
                    // Maps present to a result: "0" gives 2, "-1" gives 1, "-2" gives 0. Any other
                    // value, for example "5", stays at -1. Only that case reaches the default
                    // branch that shows the dialogs, while cases 0 to 2 do nothing.
                    int resultType = -1;
                    switch (present){
                        case "0":
                            resultType = 2;
                            break;
                        case "-1":
                            resultType = 1;
                            break;
                        case "-2":
                            resultType = 0;
                            break;
                    }
                    switch (resultType){
                        case 0:
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                        default:
                            final CheckResultDialog dialog = new CheckResultDialog(this);
                            final String present_result = present;
                            final String days_result = days;
                            // Tapping the check dialog closes it and opens the second dialog with
                            // the same present and days strings. The strings are copied to final
                            // locals so the anonymous listener can capture them.
                            dialog.setOnCheckClickListener(new  View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    dialog.dismiss();
                                    final GetDaodanDialog getDaodanDialog = new GetDaodanDialog(BookShelfActivity.this,present_result,days_result);
                                    getDaodanDialog.show();
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });
                            dialog.show();
                            break;
                    }
                    // When the stored sign-in date for the current user's uid is not recent, the
                    // sign count is reset to 1.
                    if(!CommonUtils.isRecentTime(PreferenceHelper.getString(this, "sign_in_date", AppConfig.currentUser.uid, ""))){
                        saveInt("signtimes",1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the info object into a version bean, stores it in the inherited versionInfo field and
     * asks the base class to show version dialog type 1. Non-200 codes and null responses are
     * ignored.
     */
    private void handleVersionResponse(String response){
        try {
            if (response != null) {
                if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
                    String infoString = CommonUtils.getJsonValue(response, "info");
                    VersionInfoBean ver = (VersionInfoBean) CommonUtils.parseJson(infoString,VersionInfoBean.class);
                    versionInfo = ver;
                    showVersionDialog(1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	private void initViews() {
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        changeClickView = (View) findViewById(R.id.btnChange_clickView);
		changeButton = (Button) findViewById(R.id.btnChange);
        cleanButton = (Button) findViewById(R.id.cleanBook);
        editorButton = (Button) findViewById(R.id.bookShelfEditor);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
		historyButton = (RadioButton) findViewById(R.id.btnHistory);
		collectionButton = (RadioButton) findViewById(R.id.btnCollection);
        downButton = (RadioButton) findViewById(R.id.btnDown);
		tabGroup.setOnCheckedChangeListener(this);
		// Starts in comic mode. setupFragments also needs viewPager, tabGroup and
		// collectionButton, which are all assigned above, so this call must stay last.
		setupFragments(0);
	}

	/**
	 * When the novel collection table has any rows, sets hasNovelCollection and, once per install,
	 * overlays a full-screen hint image that removes itself on tap. The preference flag is written
	 * immediately, so later calls from onResume skip the overlay.
	 */
	public void checkNovelHint(){
        Cursor cursor = null;
        try {
            cursor = dbHelper.rawQuery("select * from NOVEL_COLLECTION ", null);
            // rawQuery returning null would throw here. That case is caught, and the finally block
            // still closes any cursor that was opened.
            if (cursor.getCount() > 0) {
                hasNovelCollection = true;
                SharedPreferences setPreferences = this.getSharedPreferences("com.android.comicsisland",MODE_PRIVATE);
                if (!setPreferences.getBoolean("hasShowNovelHint", false)) {
                    final ImageView hintView = new ImageView(this);
                    RelativeLayout.LayoutParams mBeackPreViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    hintView.setLayoutParams(mBeackPreViewParams);
                    hintView.setBackgroundResource(R.drawable.novel_hint_image);
                    rootView.addView(hintView);
                    hintView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);
                            rootView.removeView(hintView);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                    SharedPreferences.Editor editor = this.getSharedPreferences("com.android.comicsisland", MODE_PRIVATE).edit();
                    editor.putBoolean("hasShowNovelHint", true);
                    editor.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if (cursor != null) {
                cursor.close();
            }
        }
    }

	/**
	 * Rebuilds the three fragments for the chosen mode and attaches a fresh adapter to the same
	 * ViewPager. The order of the add calls defines the page indices used by the tab listener and
	 * by onCheckedChanged.
	 */
	public void setupFragments(int type) {
        fragments.clear();
		if(type == 0) {
            fragments.add(new ComicHistoryFragment());
            fragments.add(new ComicCollectionFragment());
            fragments.add(new ComicDownloadFragment());
        }else{
            fragments.add(new NovelHistoryFragment());
            fragments.add(new NovelCollectionFragment());
            fragments.add(new NovelDownloadFragment());
        }
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), viewPager, fragments);
		pagerAdapter.setPageChangeListener(tabChangeListener);
		pagerAdapter.notifyDataSetChanged();
        // Calling the handler directly moves the pager to page 1 even when collectionButton is
        // already checked. In that case setChecked(true) below would not fire the listener, and
        // the rebuilt pager would not be repositioned.
        onCheckedChanged(tabGroup, R.id.btnCollection);
        collectionButton.setChecked(true);
	}

    /**
     * Syncs swipes back to the radio buttons. Page 2 is the download tab. Any other index is
     * ignored.
     */
    PageChangeListener tabChangeListener = new PageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case TAB_HISTORY_INDEX:
                    selectTab(HISTORY_TAB);
                    break;
                case TAB_COLLECTION_INDEX:
                    selectTab(COLLECTION_TAB);
                    break;
                case 2:
                    selectTab(DOWN_TAB);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.btnHistory:
                viewPager.setCurrentItem(0);
                MobclickAgent.onEvent(this, "bookshelf", getResources().getString(R.string.tab_history));
                break;
            case R.id.btnCollection:
                viewPager.setCurrentItem(1);
                MobclickAgent.onEvent(this, "bookshelf", getResources().getString(R.string.tab_collection));
                break;
            case R.id.btnDown:
                viewPager.setCurrentItem(2);
                MobclickAgent.onEvent(this, "bookshelf", getResources().getString(R.string.tab_download));
                break;
        }
    }

	/**
	 * The isChecked guards call setChecked only when the selection really changes. When a swipe
	 * already moved the pager, the radio listener then only re-requests the page the pager is
	 * already on. Unknown tags are ignored.
	 */
	public void selectTab(String tag) {
		if (HISTORY_TAB.equals(tag)) {
			if (!historyButton.isChecked()) {
                historyButton.setChecked(true);
			}
		} else if (COLLECTION_TAB.equals(tag)) {
			if (!collectionButton.isChecked()) {
                collectionButton.setChecked(true);
			}
        }else if (DOWN_TAB.equals(tag)) {
            if (!downButton.isChecked()) {
                downButton.setChecked(true);
            }
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键首次按下时不在此处处理
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Both checks must run before the visibility test below, because they set the three flags
        // it reads. The click listener is attached only when the switch area is made visible.
        checkNovelStatus();
        checkNovelHint();
        if(hasNovelHistory||hasNovelCollection||hasNovelInfo){
            changeButton.setVisibility(View.VISIBLE);
            changeClickView.setVisibility(View.VISIBLE);
            changeClickView.setOnClickListener(this);
        }else{
            changeButton.setVisibility(View.INVISIBLE);
            changeClickView.setVisibility(View.INVISIBLE);
        }
	}

    /**
     * Runs only when a network is available. It sends every distinct (mid, lastuptime) pair in
     * BOOK_INFO as a JSON array of {updatetime, bookid}. For example, rows (12, "t1") and (12,
     * "t1") produce a single entry. An empty table sends nothing.
     */
    public void uploadBookUpdates() {
        if(CommonUtils.isNetworkAvailable(this)){
            Cursor cursor = null;
            JSONArray jsonArray = new JSONArray();
            try {
                cursor = dbHelper.rawQuery("select DISTINCT mid,lastuptime from BOOK_INFO", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        JSONObject json = new JSONObject();
                        json.put("updatetime", cursor.getString(1));
                        json.put("bookid", cursor.getString(0));
                        jsonArray.put(json);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (jsonArray.length() > 0) {
                try {
                    HttpPostUtils.post("http://comic-server.example/comic/comicsupdateinfo_sb", NBSJSONArrayInstrumentation.toString(jsonArray), new BookInfoCallback());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
	}

    /**
     * Builds the same {updatetime, bookid} array from history and collection, without a network
     * check. UNION drops exact duplicate rows, so a mid with equal times in both tables is sent
     * once. If the two times differ, the mid is sent twice.
     */
    public void uploadHistoryUpdates(){
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = null;
        try{
            cursor = dbHelper.rawQuery("select mid,lastuptime from MY_HISTORY union select mid,lastuptime from MY_COLLECTION", null);
            if(cursor!=null) {
                while(cursor.moveToNext()){
                    JSONObject json = new JSONObject();
                    json.put("updatetime", cursor.getString(1));
                    json.put("bookid", cursor.getString(0));
                    jsonArray.put(json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if(jsonArray.length()>0){
            try {
                HttpPostUtils.post("http://comic-server.example/comic/comicsupdateinfo_sb", NBSJSONArrayInstrumentation.toString(jsonArray), new BookUpdateCallback());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the history/collection upload reply. Each returned book becomes one row of values
     * with UPFLAG "1". The same list is saved to both MY_HISTORY and MY_COLLECTION, and then the
     * registered fragment is asked to refresh. Any failure is caught and discarded.
     */
    public class BookUpdateCallback implements HttpPostUtils.Callback{
        @Override
        public void onResponse(String response) {
            try {
                if ("200".equals(JsonUtils.getString(response, "code"))) {
                    String data = JsonUtils.getString(response, "info");
                    String books = JsonUtils.getString(data, "books");
                    List<ContentValues> cvs = new ArrayList<>();
                    List<UpdataComicBean> bookList = JsonUtils.parseList(books, new TypeToken<List<UpdataComicBean>>() {
                    }.getType());
                    if (bookList != null) {
                        for (int j = 0; j < bookList.size(); j++) {
                            ContentValues values = new ContentValues();
                            values.put("MID", bookList.get(j).bookid);
                            values.put("LASTUPTIME", bookList.get(j).updatetime);
                            values.put("PROCESSTYPE", bookList.get(j).progresstype);
                            values.put("SCORE", bookList.get(j).gradescore);
                            values.put("UPDATAPARTNAME", bookList.get(j).lastpartname);
                            values.put("UPFLAG","1");
                            cvs.add(values);
                        }
                        // The same ContentValues list is written to both tables. How rows are
                        // matched to existing MIDs depends on saveValues.
                        dbHelper.saveValues(cvs,"MY_HISTORY");
                        dbHelper.saveValues(cvs,"MY_COLLECTION");
                        if(pageCallback !=null){
                            pageCallback.refresh();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

	public void checkAppVersion(){
        if(CommonUtils.isNetworkAvailable(this)) {
            // requestParams is inherited and shared. It is cleared so parameters left over from an
            // earlier request are not sent. Type 1 routes the reply to handleVersionResponse
            // through handleSignResponse.
            requestParams.clear();
            try {
                startRequest("http://comic-server.example/comic_v2/appversion", true, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

    /**
     * Version reply handler that ends in the entry-ad decision. The ad launches only when no
     * update is available and the FirstEnter/isFirst preference is false. It then launches when
     * adExeTime is empty or when isRecentTime reports it is not recent.
     */
    public class VersionCallback implements HttpPostUtils.Callback {
        private boolean updateAvailable;

        @Override
        public void onResponse(String response) {
            // A reply that arrives after the activity started finishing is dropped, so no UI or
            // activity is started from a closing screen.
            if(isFinishing()){
                return;
            }
            try {
                if ("200".equals(JsonUtils.getString(response, "code"))) {
                    String data = JsonUtils.getString(response, "info");
                    String version = JsonUtils.getString(data, "versionInfo");
                    final VersionInfoBean versionInfo = JsonUtils.parseObject(version, VersionInfoBean.class);
                    // checkUpdate and goToEnterAd touch UI and start activities, so the decision
                    // runs on the main thread.
                    BookShelfActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateAvailable = UpdateUtils.checkUpdate(BookShelfActivity.this, versionInfo, 1);
                            if (!updateAvailable&&!PreferenceHelper.getBoolean(BookShelfActivity.this, "FirstEnter", "isFirst", Boolean.valueOf(false))) {
                                if(!TextUtils.isEmpty(adExeTime)){
                                    if(!CommonUtils.isRecentTime(adExeTime)) {
                                        goToEnterAd();
                                    }
                                }else{
                                    goToEnterAd();//首次弹
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The timestamp is stored before the ad activity starts, so the next recent-time check sees
     * this launch. The in-memory adExeTime field is not updated.
     */
    private void goToEnterAd(){
        PreferenceHelper.putString(this, "com.android.comicsisland", "adExeTime", CommonUtils.getCurrentTime());
        Intent adIntent = new Intent(BookShelfActivity.this, EnterAppAdActivity.class);
        BookShelfActivity.this.startActivity(adIntent);
    }

    /**
     * Handles the BOOK_INFO upload reply. It saves each returned bookid with its updatetime, then
     * scans every BOOK_INFO row and collects BIGMID for rows whose MID was in the reply. Both id
     * lists are then passed to the cover download. A missing books list throws inside the try and
     * is printed.
     */
    public class BookInfoCallback implements HttpPostUtils.Callback {

        @Override
        public void onResponse(String response) {
            try {
                if(isFinishing()){
                    return;
                }
                if ("200".equals(JsonUtils.getString(response, "code"))) {
                    String data = JsonUtils.getString(response, "info");
                    String books = JsonUtils.getString(data, "books");
                    List<ContentValues> cvs = new ArrayList<>();
                    List<UpdataComicBean> bookList = JsonUtils.parseList(books, new TypeToken<List<UpdataComicBean>>() {
                    }.getType());
                    List<String> ids = new ArrayList<>();
                    List<String> bigIds = new ArrayList<>();
                    // ids keeps the order of the reply. bigIds follows cursor order and may hold
                    // fewer entries, because only MIDs that exist in the table are matched.
                    for (int i = 0; i < bookList.size(); i++) {
                        ContentValues values = new ContentValues();
                        values.put("MID", bookList.get(i).bookid);
                        values.put("LASTUPTIME", bookList.get(i).updatetime);
                        cvs.add(values);
                        ids.add(bookList.get(i).bookid);
                    }
                    dbHelper.saveValues(cvs, "BOOK_INFO");
                    Cursor cursor = dbHelper.rawQuery("select BIGMID, MID from BOOK_INFO", null);
                    while (cursor.moveToNext()) {
                        // ids.contains is a linear search, so this loop costs rows times returned
                        // books.
                        if (ids.contains(cursor.getString(cursor.getColumnIndex("MID")))) {
                            bigIds.add(cursor.getString(cursor.getColumnIndex("BIGMID")));
                        }
                    }
                    cursor.close();
                    downloadCovers(bigIds, ids);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }


    /**
     * The argument is cast to TabSwitcher. Null clears the callback, and any other type throws
     * ClassCastException.
     */
    public void setPageCallback(Object obj) {
        this.pageCallback = (TabSwitcher) obj;
    }

    public void clearPageCallback() {
        this.pageCallback = null;
    }

    /**
     * Runs on a new background thread so cover fetching stays off the UI thread. For big id "42"
     * it passes "<DownloadPath>/42big" and "42p". For book id "7" it passes "<DownloadPath>/7" and
     * "7". Ids whose icon path is empty are skipped.
     */
    private void downloadCovers(final List<String> bigIds, final List<String> bookIds) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < bigIds.size(); i++) {
                    final String iconPath = DownloadCacheUtils.getBigIconPath(BookShelfActivity.this, bigIds.get(i));
                    if (!TextUtils.isEmpty(iconPath)) {
                        // The base directory is read from preferences on every iteration. An unset
                        // path yields "" and a leading "/" in the first argument.
                        CommonUtils.saveImage(PreferenceHelper.getString(BookShelfActivity.this, "DownloadPath", "path", "") + "/" + bigIds.get(i) + "big", bigIds.get(i) + "p", iconPath);
                    }
                }
                for (int j = 0; j < bookIds.size(); j++) {
                    final String iconPath = DownloadCacheUtils.getIconPath(BookShelfActivity.this, bookIds.get(j));
                    if (!TextUtils.isEmpty(iconPath)) {
                        CommonUtils.saveImage(PreferenceHelper.getString(BookShelfActivity.this, "DownloadPath", "path", "") + "/" + bookIds.get(j), bookIds.get(j), iconPath);
                    }
                }
            }
        }).start();
    }





    /**
     * Sets hasNovelHistory and hasNovelInfo when their tables have any rows. It never clears them,
     * and both cursors are closed in finally even when a query throws.
     */
    private void checkNovelStatus() {
        Cursor historyCursor=null,collectionCursor = null;
        try {
            historyCursor = dbHelper.rawQuery("select *  from NOVEL_HISTORY", null);
            collectionCursor = dbHelper.rawQuery("select *  from NOVEL_INFO", null);
            if (historyCursor != null&&historyCursor.getCount()>0) {
                hasNovelHistory = true;
            }
            if(collectionCursor!=null&&collectionCursor.getCount()>0){
                hasNovelInfo = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (historyCursor != null) {
                historyCursor.close();
            }
            if(collectionCursor!=null){
                collectionCursor.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.btnChange_clickView:
                showChangePopup();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    //切换漫画小说
    private void showChangePopup(){
        // The popup and its view are created once and reused. The images and their listeners are
        // looked up and reassigned on every call, so the highlighted mode always matches the
        // current shelfType.
        if(changePopup == null){
            changePopupView = View.inflate(this, R.layout.pop_bookshelp_changebtn, null);
            changePopupView.setFocusable(true);
            changePopupView.setFocusableInTouchMode(true);
            changePopup = new PopupWindow(changePopupView, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            fixPopupAnchor(changePopup);
        }
        comicImage = (ImageView) changePopupView.findViewById(R.id.image_comic);
        novelImage = (ImageView) changePopupView.findViewById(R.id.image_novel);
        if(shelfType == 0){
            comicImage.setBackgroundResource(R.drawable.comics_shelfbtn_pressed);
            novelImage.setBackgroundResource(R.drawable.novel_shelfbtn_normal);
        }else{
            comicImage.setBackgroundResource(R.drawable.comics_shelfbtn_normal);
            novelImage.setBackgroundResource(R.drawable.novel_shelfbtn_pressed);
        }
        comicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Tapping the mode already shown only closes the event trace, and the popup stays
                // open. Switching modes rebuilds the fragments and then dismisses the popup.
                if(shelfType == 0){
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }else{
                    Toast.makeText(BookShelfActivity.this,getString(R.string.toast_to_comic),Toast.LENGTH_SHORT).show();
                    shelfType = 0;
                    setupFragments(shelfType);
                    changePopup.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }

            }
        });
        novelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if(shelfType == 1){
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }else{
                    Toast.makeText(BookShelfActivity.this,getString(R.string.toast_to_novel),Toast.LENGTH_SHORT).show();
                    shelfType = 1;
                    setupFragments(shelfType);
                    changePopup.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }

            }
        });
        // A background drawable is set so the popup can be dismissed with back and by touches
        // outside it on older platform versions. The popup is shown below the title view.
        changePopup.setBackgroundDrawable(new ColorDrawable(0));
        changePopup.setFocusable(true);
        changePopup.setOutsideTouchable(false);
        changePopup.isOutsideTouchable();
        changePopup.update();
        changePopup.showAsDropDown(findViewById(R.id.title));
    }


    @Override
    public void fixPopupAnchor(final PopupWindow popup) {
        if (Build.VERSION.SDK_INT < 14) {
            try {
                final Field f = PopupWindow.class.getDeclaredField("mAnchor");
                f.setAccessible(true);
                Field g = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                g.setAccessible(true);
                final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) g.get(popup);
                g.set(popup, new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        try {
                            WeakReference<View> mAnchor = (WeakReference<View>)
                                    f.get(popup);
                            if (mAnchor != null && mAnchor.get() != null)
                                originalListener.onScrollChanged();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
