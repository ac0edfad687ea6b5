/*
 * Shows one row per downloaded book, built from the BOOK_INFO table, and lets the user close the
 * screen or open the delete screen. loadDownloads runs on every resume. It groups chapter rows by
 * MID, derives a status string for each book from their STATES values and gives the list to the
 * adapter. While resumed, the activity is the download manager's progress listener, and a progress
 * callback with flag 0 is passed on as a message to handler5 instead of being handled inline.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.DownloadAdapter2;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.callback.ProgressCallback;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.download.DownloadManager;
import com.android.comicsisland.utils.StorageUtils;
import com.android.comicsisland.tools.PrefsUtil;
import com.umeng.analytics.MobclickAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLoadActivity extends BaseActivity implements OnClickListener,ProgressCallback {
	private Button backButton = null;
	private TextView deleteButton = null;
	public DatabaseOperator dbHelper;
	private ListView listView = null;
	private TextView tipView = null;
	DownloadAdapter2 adapter = null;
	private DisplayImageOptions imageOptions;
	/**
	 * Created together with the activity and given the instance, so messages posted from
	 * onProgressUpdate are processed by this handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler5 = new DownLoadHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);

		// The shared database helper is opened here, before initViews, because the adapter built
		// there receives dbHelper.
		dbHelper = DatabaseOperator.getInstance(DownLoadActivity.this);
		dbHelper.open();
		// Cover images use one placeholder for loading, an empty URI and a failure, are cached in
		// memory only and are decoded as RGB_565.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_bookrack) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.loading_bookrack)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.loading_bookrack) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(false) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 构建完成
		initViews();
	}

	private void initViews() {

		backButton = (Button) findViewById(R.id.download_back);
		backButton.setOnClickListener(this);
		deleteButton = (TextView) findViewById(R.id.download_delete);
		deleteButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.down_listview);
		tipView = (TextView) findViewById(R.id.down_tip);

		// imageLoader comes from BaseActivity. The adapter starts empty and is filled by
		// loadDownloads.
		adapter = new DownloadAdapter2(DownLoadActivity.this,imageLoader,imageOptions,dbHelper);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new DownloadItemClickListener(this));
	}

	/**
	 * Rebuilds the whole book list from scratch. The adapter update sits after the try block, so
	 * after an exception the rows read so far are still pushed to the adapter.
	 */
	public void loadDownloads(){
		List<DownloadBean> downs = new ArrayList<DownloadBean>(10);
		// Subquery A counts all chapter rows per MID as TOTCOUNT, and subquery B counts the rows
		// with STATES 7. The LEFT JOIN with COALESCE gives COUNT 0 to books with no such rows, and
		// the newest ADDTIME comes first.
		String query = "SELECT A.TOTCOUNT, A.MID, A.MNAME, A.CUR_UPDATE_CID, A.ICONURL, A.ADDTIME, A.PROCESSTYPE ,COALESCE(B.COUNT, 0) AS COUNT "
				+ "FROM "
				+ "(SELECT COUNT(MID) AS TOTCOUNT, MID, MNAME, CUR_UPDATE_CID, ICONURL, ADDTIME, PROCESSTYPE FROM BOOK_INFO GROUP BY MID) A "
				+ " LEFT JOIN "
				+ "(SELECT MID, COUNT(CID) AS COUNT FROM BOOK_INFO WHERE STATES == 7  GROUP BY MID ) B ON A.MID == B.MID ORDER BY  A.ADDTIME DESC";
		Cursor cursor = dbHelper.rawQuery(query, null);
		try {
			cursor.moveToFirst();
			// The tip and the list swap visibility before any row is read, so an empty table shows
			// only the tip.
			if (cursor.getCount()<=0) {//没有缓存书籍
				tipView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				listView.setVisibility(View.VISIBLE);
				tipView.setVisibility(View.GONE);
			}
			for (int i = 0; i < cursor.getCount(); i++) {
				// The status starts as "6" and is then overridden in order: "7", then "2", then
				// "5" only if it is still "6".
				String flag = "6";
				DownloadBean item = new DownloadBean();
				item.setMID(cursor.getString(cursor.getColumnIndex("MID")));
				String togcount = cursor.getString(cursor.getColumnIndex("TOTCOUNT"));
				String d = cursor.getString(cursor.getColumnIndex("COUNT"));
				// Both counts are compared as strings, so equal numbers match: TOTCOUNT 5 with
				// COUNT 5 gives "7", while COUNT 3 keeps "6".
				if(togcount.equals(d))
				{
					flag = "7";
				}
				if(flag.equals("7"))
				{
					// The size text comes from the directory at the stored download path plus "/"
					// plus MID; for example, base path /x and MID 12 give /x/12.
					String filePath = PrefsUtil.getString(DownLoadActivity.this, "DownloadPath", "path", "")+"/"+ cursor.getString(cursor.getColumnIndex("MID"));
					item.setPOSTXT(StorageUtils.formatSize(new File(filePath)));//获取缓存目录的大小写进去
				}

				String mid = String.valueOf(cursor.getString(cursor.getColumnIndex("MID")));
				// AND binds tighter than OR, so this matches rows of this MID with STATES 1 or 2,
				// which is why mid is bound twice.
				String sql_start = "select * from BOOK_INFO where MID = ? and STATES ==1 or  MID = ? and STATES ==2";
				Cursor cursor_start = dbHelper.rawQuery(sql_start, new String[]{mid, mid});
				// Any such row makes the book "2".
				if (cursor_start.getCount()>0) {
					//缓存中
					flag = "2";
				}
				cursor_start.close();

				// A book still at "6" is checked for rows with STATES 3 or 5, which give "5";
				// otherwise it stays "6".
				if(flag.equals("6"))
				{
					//继续检查是否是等待中
					String sql_waite_start = "select * from BOOK_INFO where MID = ? and STATES ==3 or  MID = ? and STATES ==5";
					Cursor cursor_waite_start = dbHelper.rawQuery(sql_waite_start, new String[]{mid, mid});
					if (cursor_waite_start.getCount()>0) {
						//为等待中
						flag = "5";
					}
					cursor_waite_start.close();
				}

				item.setSTATUS(flag);
				item.setICON_RUL(cursor.getString(cursor.getColumnIndex("ICONURL")));
				item.setMNAME(cursor.getString(cursor.getColumnIndex("MNAME")));
				item.setCUR_UPDATE_CID(cursor.getString(cursor.getColumnIndex("CUR_UPDATE_CID")));
				// CID_TOTAL receives the count of STATES 7 rows, not the total, which goes to
				// TOTCOUNT.
				item.setCID_TOTAL(cursor.getString(cursor.getColumnIndex("COUNT")));
				item.setPROCESSTYPE(cursor.getString(cursor.getColumnIndex("PROCESSTYPE")));
				item.setTOTCOUNT(cursor.getString(cursor.getColumnIndex("TOTCOUNT")));
				downs.add(item);

				// The loop runs getCount times and advances the cursor by hand after each row.
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}

		if (adapter != null) {
			adapter.setItems(downs);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadDownloads();
		// Registered on every resume and cleared in onPause, so callbacks only arrive while this
		// screen is in front.
		DownloadManager.getInstance(DownLoadActivity.this).setProgressListener(this);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		DownloadManager.getInstance(DownLoadActivity.this).clearProgressListener(DownLoadActivity.this);
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.download_back:
			finish();
			break;
		case R.id.download_delete:
			startActivity(new Intent(DownLoadActivity.this, DeleteBookActivity.class));
			break;
		}	
	}

	@Override
	public void onLoadSuccess(String msg, String u, String t) {

	}

	@Override
	public void onProgressUpdate(int flag, String mid, String cid, int len, int filesize) {
		// Only flag 0 is forwarded as message 0, and every other flag is ignored here.
		if (flag == 0) {
			Message msg2 = new Message();
			msg2.what = 0;
			handler5.sendMessage(msg2);
		}
	}

	@Override
	public void onLoadSuccessWithData(String msg, String key, String type,
			Object obj) {

	}
}
