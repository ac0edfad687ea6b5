/*
 * Lists the chapter rows of one book, whose MID and name come from the launching intent, with a
 * radio filter for all, finished (STATES 7) and unfinished rows. filterType remembers the chosen
 * filter, so onResume reloads the same view and then refreshes the three counts on the radio
 * labels. The edit, back and more buttons get listener objects that receive this activity. While
 * resumed, the activity is the download manager's progress listener and forwards every update to
 * handler6 as a message.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.android.comicsisland.adapter.DownloadAdapter;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.callback.ProgressCallback;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.download.DownloadManager;
import com.android.comicsisland.utils.CommonUtils;

import com.android.comicsisland.tools.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/*-
 * 下载管理
 */
public class DownloadManagementActivity extends BaseActivity  implements OnCheckedChangeListener,ProgressCallback{
	private RadioGroup radioGroup;
	private RadioButton allRadio;
	private RadioButton finishRadio;
	private RadioButton ingRadio;
	private ListView listView;
	private TextView titleView;
	String bookName, bookId;
	/**
	 * Assigned in initViews. onResume and onPause use it, which works because onCreate always runs
	 * initViews first.
	 */
	public DownloadManagementActivity self;
	public DatabaseOperator dbHelper;
	/**
	 * 0 means all, 1 finished and 2 unfinished. It is set in onCheckedChanged and read in
	 * onResume.
	 */
	int filterType = 0;
	public DownloadAdapter adapter;
	boolean pending = false;
	PopupWindow popupWindow;
	@SuppressLint("HandlerLeak")
	private Handler handler6 = new DownloadManagementHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_management);

		// Opened before initViews and before any load, since every query goes through dbHelper.
		dbHelper = DatabaseOperator.getInstance(DownloadManagementActivity.this);
		dbHelper.open();

		Intent intent = this.getIntent();
		// bookId filters every query, while bookName is only used in the title.
		bookId = intent.getStringExtra("MID");
		bookName = intent.getStringExtra("NAME");

		initViews();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onResume follows and reloads the list, so this only redraws the current rows sooner.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (filterType == 1) {
			loadFinished();
		} else if (filterType == 2) {
			loadUnfinished();
		} else {
			loadAll();
		}
		updateCounts();
		DownloadManager.getInstance(self).setProgressListener(self);

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		DownloadManager.getInstance(self).clearProgressListener(self);

		MobclickAgent.onPause(this);
	}






	public void initViews() {
		self = this;
		radioGroup = (RadioGroup)findViewById(R.id.down_radiogroup);
		allRadio = (RadioButton)findViewById(R.id.down_all);
		finishRadio = (RadioButton)findViewById(R.id.down_finish);
		ingRadio = (RadioButton)findViewById(R.id.down_ing);
		radioGroup.setOnCheckedChangeListener(this);
		titleView = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.listView1);
		// The adapter also gets the ListView, and its rows are set by loadBooks.
		adapter = new DownloadAdapter(DownloadManagementActivity.this, 0,listView);
		listView.setAdapter(adapter);

		Button editBtn = (Button) findViewById(R.id.edit_download);
		editBtn.setOnClickListener(new EditButtonClickListener(this));

		Button backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new FinishClickListener(this));

		//更多按钮
		final Button moreBtn = (Button) findViewById(R.id.check_space);
		moreBtn.setOnClickListener(new MenuButtonClickListener(this,moreBtn));
	}

	/**
	 * Picks the storage root that matches the saved download path. If the stored path starts with
	 * the SD card path, that SD path is returned; for example, stored /sd1/comics with SD path
	 * /sd1 returns /sd1. If the SD path is empty or does not match, the external storage directory
	 * is returned, and any exception yields an empty string.
	 */
	final String getDownloadPath() {
		String path = "";
		String filesDir = "";
		try
		{
			path = PrefsUtil.getString(DownloadManagementActivity.this,"DownloadPath","path","");
			filesDir = Environment.getExternalStorageDirectory().getPath();
			String sdpath = CommonUtils.getSdCardPath();
			if (CommonUtils.isEmpty(sdpath) || !path.startsWith(sdpath)) {
				return filesDir;
			}
			return sdpath;
		}catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}



	/**
	 * All rows of the book, in PARTNUM order.
	 */
	public void loadAll() {
		String sql = "select * from BOOK_INFO where MID = ? order by PARTNUM asc";
		loadBooks(sql);
	}

	public void loadFinished() {
		String sql = "select * from BOOK_INFO where MID = ? and STATES == 7 order by PARTNUM asc";
		loadBooks(sql);
	}

	public void loadUnfinished() {
		String sql = "select * from BOOK_INFO where MID = ? and STATES <> 7 order by PARTNUM asc";
	    loadBooks(sql);
	}

	/**
	 * The query must have exactly one ? placeholder, which is bound to bookId.
	 */
	private void loadBooks(String sql) {
		List<DownloadBean> books = new ArrayList<DownloadBean>();
		Cursor cursor = dbHelper.rawQuery(sql, new String[]{String.valueOf(bookId)});
		try {
		// When moveToFirst is false there are no rows, and the adapter still receives an empty
		// list.
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				    DownloadBean item = new DownloadBean();
					item.setMID((cursor.getString(cursor.getColumnIndex("MID"))));
					item.setMNAME((cursor.getString(cursor.getColumnIndex("MNAME"))));					
					item.setCID(cursor.getString(cursor.getColumnIndex("CID")));
					item.setCSIZE(cursor.getString(cursor.getColumnIndex("CSIZE")));					
					item.setCNAME(cursor.getString(cursor.getColumnIndex("CNAME")));			
					item.setSTATUS(cursor.getString(cursor.getColumnIndex("STATES")));
					item.setPOS(cursor.getString(cursor.getColumnIndex("CURCSIZE")));
					item.setPOSTXT(cursor.getString(cursor.getColumnIndex("CURCSIZETXT")));
					item.setICON_RUL(cursor.getString(cursor.getColumnIndex("ICONURL")));
					item.setCUR_UPDATE_CID(cursor.getString(cursor.getColumnIndex("CUR_UPDATE_CID")));

					item.setCNUM(cursor.getInt(cursor.getColumnIndex("PARTNUM")));

					// The page counters are read as ints and turned into strings, so a NULL column
					// becomes "0".
					item.currpage = cursor.getInt(cursor.getColumnIndex("CURRPAGE"))+"";
					item.PAGESUM = cursor.getInt(cursor.getColumnIndex("TOTALPAGE"))+"";

				books.add(item);
				cursor.moveToNext();

			}
		}
	}
		 catch (Exception e) {
			e.printStackTrace();			
		}
	
	finally
	{
		 if (cursor != null) {
				cursor.close();
			}
	}
		if (adapter != null) {
			adapter.setDownloads(books);
			adapter.notifyDataSetChanged();
		}
		// The title only changes when rows exist, so a filter with no rows keeps the earlier
		// title.
		if (books.size()>0) {
			titleView.setText(getString(R.string.title_down)+bookName);
		}
	
	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		// Each case loads before storing filterType, and loadBooks has already notified the
		// adapter.
		case R.id.down_all:
			loadAll();
			filterType = 0;
			adapter.notifyDataSetChanged();
			break;
		case R.id.down_finish:
			loadFinished();
			filterType = 1;
			adapter.notifyDataSetChanged();
			break;
		case R.id.down_ing:
			loadUnfinished();
			filterType = 2;
			adapter.notifyDataSetChanged();
			break;
		default:		
			break;
		}
		
	}
	@Override
	public void onLoadSuccess(String msg, String u, String t) {
	}


	@Override
	public void onProgressUpdate(int flag, String mid, String cid, int len, int filesize) {
		// Every flag is forwarded, and msg.what carries it for the handler.
		Message msg2 = new Message();
		msg2.what = flag;
		
		// filesize comes before len in this array, the reverse of the parameter order, so the
		// handler must unpack mid, cid, filesize, len.
		msg2.obj = new Object[]{mid,cid,filesize,len};
		
		handler6.sendMessage(msg2);

	}


	@Override
	public void onLoadSuccessWithData(String msg, String key, String type,
			Object obj) {
		
	}
	
	public void updateCounts(){
		// The name check is true only when the running instance is exactly this class, so a
		// subclass skips the count refresh.
		if (self.getClass().getName().equals("com.android.comicsisland.activity.DownloadManagementActivity")) {
			String sql1 = "select * from BOOK_INFO where MID = ?";
			String sql2 = "select * from BOOK_INFO where MID = ? and STATES == 7";
			String sql3 = "select * from BOOK_INFO where MID = ? and STATES <> 7";
			Cursor cursor1 = dbHelper.rawQuery(sql1, new String[]{String.valueOf(bookId)});
			Cursor cursor2 = dbHelper.rawQuery(sql2, new String[]{String.valueOf(bookId)});
			Cursor cursor3 = dbHelper.rawQuery(sql3, new String[]{String.valueOf(bookId)});
			try {
				// Each label is a format resource filled with its cursor's row count. A row with
				// NULL STATES counts in "all" but in neither of the other two.
				String strAll = String.format((getResources().getString(R.string.down_all)), cursor1.getCount());
				String strFinish = String.format((getResources().getString(R.string.down_comp)), cursor2.getCount());
				String strIng = String.format((getResources().getString(R.string.down_ing)), cursor3.getCount());
				allRadio.setText(strAll);
				finishRadio.setText(strFinish);
				ingRadio.setText(strIng);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// All three cursors are closed even if formatting throws.
				if (cursor1 != null) {
					cursor1.close();
				}
				if (cursor2 != null) {
					cursor2.close();
				}
				if (cursor3 != null) {
					cursor3.close();
				}
			}
		}
	}

}
