/*
 * Shows the downloaded chapters of one comic in a list that can be filtered to all, finished or
 * unfinished rows of the BOOK_INFO table. The comic's id and name arrive as intent extras. Each
 * filter runs one SQL query through queryBooks, which builds beans and hands them to the adapter.
 * filterState remembers the chosen filter, so onResume and download callbacks reload the same
 * view. While resumed, the activity is registered with the download observer registry; its
 * callbacks become handler messages that either reload the list or update one adapter row, and a
 * button opens a popup with storage figures for the download folder.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.comicsisland.R;
import com.android.comicsisland.adapter.DownloadAdapter;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.download.DownloadObserverRegistry;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.listener.DownloadCallback;
import com.android.comicsisland.tools.PreferenceHelper;
import com.android.comicsisland.tools.StorageInfo;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.StorageUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own radio-group listener and as the download callback that the observer registry
 * notifies.
 */
public class DownloadManagementActivity_old extends BaseActivity implements RadioGroup.OnCheckedChangeListener,DownloadCallback {

    public DownloadAdapter adapter;
    private ListView listView;
    public DatabaseHelper bookDb;// 数据库
    /**
     * Set to this in initViews, which onCreate calls, so it is non-null before onResume registers
     * it as an observer.
     */
    public DownloadManagementActivity_old self;
    private RadioGroup filterGroup;
    private RadioButton allRadio, finishedRadio, downloadingRadio;
    /**
     * 0 means all, 1 finished, 2 unfinished; onResume, the handler and onCheckedChanged all read
     * it to pick the matching query.
     */
    private int filterState = 0;
    private TextView titleView;
    /**
     * Bound as the only parameter of every BOOK_INFO query and passed on to the edit screen.
     */
    private String mid;// 连环画的id
    private String bookName;
    /**
     * Built lazily on the first tap of the check-space button and reused afterwards.
     */
    private PopupWindow popupWindow;
    boolean flag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_management);
        bookDb = DatabaseHelper.getInstance(DownloadManagementActivity_old.this);
        // The database is opened before initViews and before onResume runs its first query.
        bookDb.open();
        Intent intent=getIntent();
        mid=intent.getStringExtra("MID");
        bookName=intent.getStringExtra("NAME");
        // initViews needs the extras read above, because the edit button forwards mid and
        // bookName.
        initViews();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only redraws the current list; onResume, which follows a restart, reruns the query.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Loads the list for the filter held in filterState.
        if (filterState == 1) loadFinishedBooks(); else if (filterState == 2) loadUnfinishedBooks(); else loadAllBooks();
        refreshCounts();
        // Registered here and removed in onPause, so callbacks only arrive while the activity is
        // in the foreground.
        DownloadObserverRegistry.getInstance(self).addObserver((Object) self);// 注册监听
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        DownloadObserverRegistry.getInstance(self).removeObserver(self);// 取消监听
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDownloadExtra(String downTag,String mid, String cid, Object object){

    }

    @Override
    public void onDownloadPaused(String mid, String cid, String reason){

    }

    /**
     * May be called off the main thread, so the values are packed into a message instead of
     * touching views here.
     */
    @Override
    public void onDownloadStateChanged(int what, String mid, String cid, int pos, int count) {
        Message msg = new Message();
        msg.what = what;
        // Order is mid, cid, count, pos; handleMessage reads indices 2 and 3 in that same order.
        Object[] value = new Object[] { mid,cid,count,pos};
        msg.obj = value;
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Assumes every message comes from onDownloadStateChanged with a four-element array; a
            // message without one would fail here.
            Object[] msgObj =  (Object[])msg.obj;
            String mid = msgObj[0].toString();
            String cid = msgObj[1].toString();
            // The boxed ints are turned back into numbers by parsing their string form.
            int count =  Integer.parseInt(msgObj[2].toString());
            int pos =  Integer.parseInt(msgObj[3].toString());

            switch (msg.what) {
            // Code 0 redoes the counts and reruns the query for the current filter, so rows can
            // move between filters.
            case 0:
                refreshCounts();
                switch (filterState) {
                case 0:
                    loadAllBooks();
                    break;
                case 1:
                    loadFinishedBooks();
                    break;
                case 2:
                    loadUnfinishedBooks();
                    break;
                }
                break;

            // Codes 1 to 3 only update the single row for mid and cid in the adapter, without a
            // new query.
            case 1:
                if (adapter != null)
                    adapter.updateState(mid,cid,msg.what, count, pos);
                    break;
            case 2:
                if (adapter != null)
                    adapter.updateState(mid,cid,msg.what, count, pos);
                break;
            case 3:
                if (adapter != null)
                    adapter.updateState(mid,cid,msg.what, count, pos);
                break;
            }
        };
    };

    public void initViews() {
        self = this;
        filterGroup = (RadioGroup) findViewById(R.id.down_radiogroup);
        allRadio = (RadioButton) findViewById(R.id.down_all);
        finishedRadio = (RadioButton) findViewById(R.id.down_finish);
        downloadingRadio = (RadioButton) findViewById(R.id.down_ing);
        filterGroup.setOnCheckedChangeListener(self);
        titleView = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.listView1);
        // The adapter gets the ListView so it can update rows in place.
        adapter = new DownloadAdapter(self, 0, listView);
        listView.setAdapter(adapter);

        Button editButton = (Button) findViewById(R.id.edit_download);
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Hands the same comic id and name to the edit screen.
                Intent intent=new Intent(DownloadManagementActivity_old.this, DownloadManagementEditActivity.class);
                intent.putExtra("MID",mid);
                intent.putExtra("NAME",bookName);
                startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        Button backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        final Button checkButton = (Button) findViewById(R.id.check_space);
        checkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // First tap builds and shows the popup; later taps toggle it between shown and
                // dismissed.
                if (popupWindow == null) {
                    View popupView = getLayoutInflater().inflate(R.layout.popupmenu, null);
                    // The popup is square, 250dp on each side, taken from the dimension resource.
                    popupWindow = new PopupWindow(popupView, (int) getResources().getDimension(R.dimen.px_250dp), (int) getResources().getDimension(R.dimen.px_250dp));
                    configurePopup(popupWindow);
                    popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottombar_null));
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.showAsDropDown(checkButton, 0, 0);

                    // The download folder comes from preferences and is created if missing, so its
                    // size can be measured.
                    String downloadPath = PreferenceHelper.getString(self, "DownloadPath", "path", "");
                    File p = new File(downloadPath);
                    if (!p.exists()) {
                        p.mkdirs();
                    }
                    StorageInfo.getDirSize(p);

                    TextView mSize = (TextView) popupView.findViewById(R.id.mSize);
                    // Fills the format string with the folder size, the free and total space of
                    // the storage the folder lives on, and the internal space.
                    mSize.setText(String.format(
                            getResources().getString(R.string.sdcard_info),
                            StorageInfo.getDirSize(p),
                            StorageInfo.getAvailableSpace(resolveStoragePath()),
                            StorageInfo.getTotalSpace(resolveStoragePath()),
                            StorageInfo.getInternalSpace()));

                    popupView.setOnTouchListener(new View.OnTouchListener(){
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            // Any touch inside the popup dismisses it; returning false lets the
                            // event continue to other handlers.
                            if(!popupWindow.isShowing()) return false;
                            popupWindow.dismiss();
                            return false;
                        }
                    });

                } else if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(checkButton, 0, 0);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Picks the storage root holding the download folder: the SD card path if the download path
     * starts with it, otherwise the external storage path. For example, an SD card at
     * /storage/sdcard1 and a download path of /storage/sdcard1/comics gives the SD card path.
     */
    private String resolveStoragePath() {
        String path = "";
        try {
            String downloadPath = PreferenceHelper.getString(this, "DownloadPath", "path", "");
            String phonePath = Environment.getExternalStorageDirectory().getPath();
            String sdCardPath = StorageUtil.getSdCardPath(this);
            path = phonePath;
            if (!CommonUtils.isEmpty(sdCardPath) && downloadPath.startsWith(sdCardPath))
                path = sdCardPath;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading the paths yields an empty string.
            path = "";
        }
        return path;
    }

    // 加载全部连环画
    public void loadAllBooks() {
        queryBooks("select * from BOOK_INFO where MID = ? order by PARTNUM asc");
    }

    // 加载已下载完成的连环画
    public void loadFinishedBooks() {
        // STATES 7 splits the rows: the finished filter takes exactly those rows and the
        // unfinished filter takes every other row.
        queryBooks("select * from BOOK_INFO where MID = ? and STATES == 7 order by PARTNUM asc");
    }

    // 加载未下载完成的连环画
    public void loadUnfinishedBooks() {
        queryBooks("select * from BOOK_INFO where MID = ? and STATES <> 7 order by PARTNUM asc");
    }

    /**
     * Runs the given query for mid, turns each row into a DownloadBean in PARTNUM order and gives
     * the list to the adapter.
     */
    private void queryBooks(String sql) {
        List<DownloadBean> list = new ArrayList<DownloadBean>();
        DownloadBean bean = null;
        Cursor cursor = bookDb.query(sql, new String[] { mid });
        try {
            cursor.moveToFirst();
            int len = cursor.getCount();
            // Walks the rows by the cursor's count, advancing after each bean; on an empty result
            // the loop does not run.
            for (int i = 0; i < len; i++) {
                bean = new DownloadBean();
                bean.setBIGBOOKID(cursor.getString(cursor.getColumnIndex("BIGMID")));
                bean.setMID(cursor.getString(cursor.getColumnIndex("MID")));
                bean.setMNAME(cursor.getString(cursor.getColumnIndex("MNAME")));
                bean.setCID(cursor.getString(cursor.getColumnIndex("CID")));
                bean.setCSIZE(cursor.getString(cursor.getColumnIndex("CSIZE")));
                bean.setCNAME(cursor.getString(cursor.getColumnIndex("CNAME")));
                bean.setSTATUS(cursor.getString(cursor.getColumnIndex("STATES")));
                bean.setPOS(cursor.getString(cursor.getColumnIndex("CURCSIZE")));
                bean.setPOSTXT(cursor.getString(cursor.getColumnIndex("CURCSIZETXT")));
                bean.setICON_RUL(cursor.getString(cursor.getColumnIndex("ICONURL")));
                bean.setCUR_UPDATE_CID(cursor.getString(cursor.getColumnIndex("CUR_UPDATE_CID")));
                bean.setCNUM(cursor.getInt(cursor.getColumnIndex("PARTNUM")));
                // Page counts are read as ints and stored as strings by concatenation.
                bean.currpage=cursor.getInt(cursor.getColumnIndex("CURRPAGE"))+"";
                bean.PAGESUM = cursor.getInt(cursor.getColumnIndex("TOTALPAGE"))+"";
                list.add(bean);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (adapter != null) {
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }
        // 刷新UI

        if (list.size() > 0) {
            titleView.setText(getString(R.string.title_down)+bookName);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.down_all:
            // Loads first and then stores the filter, so later reloads use the same choice.
            loadAllBooks();
            filterState = 0;
            break;
        case R.id.down_finish:
            loadFinishedBooks();
            filterState = 1;
            break;
        case R.id.down_ing:
            loadUnfinishedBooks();
            filterState = 2;
            break;
        default:
            // Unknown ids leave the list and filterState unchanged.
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes the three row counts into the radio labels, using the same conditions on STATES as
     * the three list queries.
     */
    public void refreshCounts() {
        // The counts are only written when the runtime class name equals this exact string.
        if (self.getClass().getName().equals("com.android.comicsisland.activity.DownloadManagementActivity")) {
            Cursor allCursor = bookDb.query("select * from BOOK_INFO where MID = ?", new String[] { mid });
            Cursor finishedCursor = bookDb.query("select * from BOOK_INFO where MID = ? and STATES == 7", new String[] { mid });
            Cursor downingCursor = bookDb.query("select * from BOOK_INFO where MID = ? and STATES <> 7", new String[] { mid });
            try {
                String all = String.format(getResources().getString(R.string.down_all), allCursor.getCount());
                String finish = String.format(getResources().getString(R.string.down_comp), finishedCursor.getCount());
                String ing = String.format(getResources().getString(R.string.down_ing), downingCursor.getCount());
                allRadio.setText(all);
                finishedRadio.setText(finish);
                downloadingRadio.setText(ing);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each cursor is closed in finally, even when formatting the labels throws.
                if (allCursor != null)
                    allCursor.close();
                if (finishedCursor != null)
                    finishedCursor.close();
                if (downingCursor != null)
                    downingCursor.close();
            }
        }
    }
}
