/*
 * Edit screen for the chapter rows of one book, picked by the MID extra. It lists every row in
 * PARTNUM order once, at creation, and wires the complete, delete, pause, download and select-all
 * buttons to listener objects that receive this activity. Those listeners can reach shared state
 * through the public fields dbHelper, checkAll and self and through the package-visible selected
 * list and adapter. While resumed, the activity is the download manager's progress listener and
 * forwards each update to handler7.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.comicsisland.adapter.DownloadAdapter3;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.callback.ProgressCallback;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.download.DownloadManager;
import com.android.comicsisland.tools.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagementEditActivity extends BaseActivity implements ProgressCallback {
	private ListView listView;
	private String bookId;
	/**
	 * Selected chapter entries kept for the listeners; the activity's own code never adds to it.
	 */
	List<ContentValues> selected = new ArrayList<ContentValues>();
	public DatabaseOperator dbHelper;
	DownloadAdapter3 adapter;
	public CheckBox checkAll;
	public DownloadManagementEditActivity self;
	@SuppressLint("HandlerLeak")
	private Handler handler7 = new DownloadManagementEditHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_management_edit);

		Intent intent = this.getIntent();
		bookId = intent.getStringExtra("MID");
		initViews();
		// The list is loaded only here, so returning to the screen does not reload it.
		loadParts();
	}

	@Override
	public void onResume() {
		super.onResume();
		DownloadManager.getInstance(self).setProgressListener(self);

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		DownloadManager.getInstance(self).clearProgressListener(self);

		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any code reading checkAll after destroy sees null.
		checkAll = null;
	}

	
	public void initViews() {
		self = this;
		// Resets the isTip/tip preference to false each time this screen is built.
		PrefsUtil.putValue(DownloadManagementEditActivity.this, "isTip","tip", false);

		Button finishBtn = (Button) findViewById(R.id.complete);
		finishBtn.setOnClickListener(new SaveAndFinishClickListener(this));
		Button deleteBtn = (Button) findViewById(R.id.delete);
		deleteBtn.setOnClickListener(new DeleteSelectedListener(this));
		Button pauseBtn = (Button) findViewById(R.id.pause);
		pauseBtn.setOnClickListener(new PauseClickListener(this));
		Button downloadBtn = (Button) findViewById(R.id.download);
		downloadBtn.setOnClickListener(new DownloadClickListener(this));

		// Opened here, before the adapter is built and before onCreate calls loadParts, which
		// queries it.
		dbHelper = DatabaseOperator
				.getInstance(DownloadManagementEditActivity.this);
		dbHelper.open();

		listView = (ListView) findViewById(R.id.listView1);
		// self is already set above, so the adapter receives this activity.
		adapter = new DownloadAdapter3(self,listView);
		listView.setAdapter(adapter);

		checkAll = (CheckBox)findViewById(R.id.checkBox);
		checkAll.setOnClickListener(new SelectAllListener(this));
	}

	
	public void loadParts() {
		List<DownloadBean> books = new ArrayList<DownloadBean>();
		String query = "select * from BOOK_INFO where MID = ?"
				+ " order by PARTNUM asc";
		Cursor cursor = dbHelper.rawQuery(query, new String[]{String.valueOf(bookId)});
		try {
		// An empty result leaves books empty, and the adapter still receives that empty list.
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

					// A NULL page column reads as 0.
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
			adapter.setDownloadList(books);
			adapter.notifyDataSetChanged();
		}
	}



	@Override
	public void onLoadSuccess(String msg, String u, String t) {	}

	@Override
	public void onProgressUpdate(int flag, final String mid, String cid, int len, int filesize) {
		Message msg2 = new Message();
		msg2.what = flag;
		
		// Same layout as the management screen: mid, cid, filesize, len.
		msg2.obj = new Object[]{mid,cid,filesize,len};
		
		handler7.sendMessage(msg2);

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onLoadSuccessWithData(String msg, String key, String type,
			Object obj) {
		
	}

}
