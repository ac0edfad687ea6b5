/*
 * Lists the downloaded parts of one novel, taken from the "MID" extra, by reading the NOVEL_INFO
 * table. A radio group filters the list to all rows, finished rows (STATES 7) or unfinished rows,
 * and each button shows its count. While resumed, the screen is registered with DownloadManager as
 * progress listener. onDownloadUpdate turns each callback into a Message for eventHandler, which
 * either updates one row's progress (what 1, 2 or 3) or, on 0, recounts and reruns the current
 * filter. filterMode is the shared state that picks which query onResume and the handler rerun.
 * The check-space button toggles a popup with download folder and storage sizes.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.comicsisland.adapter.DownloadAdapter;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.download.DownloadManager;
import com.android.comicsisland.listener.DownloadListener;
import com.android.comicsisland.tools.PreferenceHelper;
import com.android.comicsisland.tools.StorageInfo;
import com.android.comicsisland.utils.StorageUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 小说下载主页面
 */
public class NovelDownloadManagementActivity extends BaseActivity implements
RadioGroup.OnCheckedChangeListener,DownloadListener {
	private RadioGroup radioGroup;// 切换按钮组
	private RadioButton allRadio;// 全部
	private RadioButton downloadingRadio;// 下载中
	private RadioButton finishedRadio;// 已完成
	/**
	 * 下载数据库
	 */
	public DatabaseHelper downloadDb;
	private TextView titleView;
	/**
	 * 列表
	 */
	private ListView listView;
	public DownloadAdapter adapter;
	/**
	 * 0 = all, 1 = finished, 2 = unfinished; onResume and eventHandler use it to pick the query to
	 * rerun.
	 */
	private int filterMode = 0;
	private PopupWindow sdcardPopup;
	private String novelId;
	private String novelName;
	/**
	 * Set to this in initViews. Used as context, as the DownloadManager listener and for the class
	 * check in refreshCounts.
	 */
	public NovelDownloadManagementActivity activity;
	boolean pendingRefresh = false;

	/**
	 * msg.obj must be the four-element Object[] built in onDownloadUpdate: novel id, chapter id,
	 * status and a percent that parseInt can read.
	 */
	@SuppressLint("HandlerLeak")
	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object[] objs = (Object[]) msg.obj;
			String mId = objs[0].toString();
			String cId = objs[1].toString();
			String STATUS = objs[2].toString();
			int downPro = Integer.parseInt(objs[3].toString());
			switch (msg.what) {
			case 1:
				if (adapter != null)
					adapter.updateProgress(mId, cId, STATUS, msg.what, downPro);
				break;
			case 2:
				if (adapter != null)
					adapter.updateProgress(mId, cId, STATUS, msg.what, downPro);
				break;
			// Code 0 changes which rows exist or match a filter, so the counts and the current
			// filtered list are both reloaded.
			case 0:
				refreshCounts();
				if (filterMode == 0) {
					loadAll();
				} else if (filterMode == 1) {
					loadFinished();
				} else if (filterMode == 2) {
					loadUnfinished();
				}
				break;
			case 3:
				if (adapter != null)
					adapter.updateProgress(mId, cId, STATUS, msg.what, downPro);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_management);
		// The helper is opened once here and shared by every query in this screen.
		downloadDb = DatabaseHelper.getInstance(this);
		downloadDb.open();
		Intent intent = getIntent();
		novelId = intent.getStringExtra("MID");
		novelName = intent.getStringExtra("NAME");
		initViews();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The current filter is rerun on every resume, so changes made on the edit screen show on
		// return.
		if (filterMode == 1) {
			loadFinished();
		} else if (filterMode == 2) {
			loadUnfinished();
		} else {
			loadAll();
		}
		refreshCounts();
		// Registered here and cleared in onPause, so progress callbacks arrive only while the
		// screen is in front.
		DownloadManager.getInstance(activity)
		.setProgressListener((Object) activity);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		DownloadManager.getInstance(activity)
		.clearProgressListener(activity);
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		activity = this;
		radioGroup = (RadioGroup) findViewById(R.id.down_radiogroup);
		allRadio = (RadioButton) findViewById(R.id.down_all);
		finishedRadio = (RadioButton) findViewById(R.id.down_finish);
		downloadingRadio = (RadioButton) findViewById(R.id.down_ing);
		radioGroup.setOnCheckedChangeListener(this);
		titleView = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new DownloadAdapter(activity, 0, listView);
		listView.setAdapter(adapter);
		((Button) findViewById(R.id.edit_download))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NovelDownloadManagementActivity.this,
						NovelDownloadManagementEditActivity.class);
				// The edit screen gets the same novel id and name.
				intent.putExtra("MID", novelId);
				intent.putExtra("NAME", novelName);
				startActivity(intent);
			}
		});
		((Button) findViewById(R.id.back))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final Button checkSpaceLayout = (Button) findViewById(R.id.check_space);
		checkSpaceLayout
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built and shown on the first tap; later taps only toggle it.
				if (sdcardPopup == null) {
					LayoutInflater mLayoutInflater = getLayoutInflater();
					View popupWindow = mLayoutInflater.inflate(
							R.layout.popupmenu, null);
					sdcardPopup = new PopupWindow(
							popupWindow,
							(int) getResources()
							.getDimension(
									R.dimen.px_250dp),
									(int) getResources()
									.getDimension(
											R.dimen.px_250dp));
					initPopupWindow(sdcardPopup);
					sdcardPopup.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bottombar_null));
					sdcardPopup.setOutsideTouchable(true);
					sdcardPopup.showAsDropDown(checkSpaceLayout, 0, 0);
					// The download folder comes from the "DownloadPath"/"path" preference. It is
					// created if missing so its size can be measured.
					String mStorageStr = PreferenceHelper
							.getString(activity,
									"DownloadPath", "path",
									"");
					File downFile = new File(mStorageStr);
					if (!downFile.exists()) {
						downFile.mkdirs();
					}
					StorageInfo.getFileSize(downFile);
					TextView sdcard = (TextView) popupWindow
							.findViewById(R.id.mSize);
					String mString = getResources()
							.getString(R.string.sdcard_info);
					// Fills sdcard_info with four values: the folder size, the total and available
					// size of the storage holding it, and the internal available size.
					sdcard.setText(String
							.format(mString,
									StorageInfo
									.getFileSize(downFile),
									StorageInfo
									.getTotalSize(getStoragePath()),
									StorageInfo
									.getAvailableSize(getStoragePath()),
									StorageInfo
									.getInternalAvailableSize()));
					popupWindow
					.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (sdcardPopup.isShowing()) {
								sdcardPopup.dismiss();
							}
							return false;
						}
					});

				} else {
					if (sdcardPopup.isShowing()) {
						sdcardPopup.dismiss();
					} else {
						sdcardPopup.showAsDropDown(checkSpaceLayout, 0,
								0);
					}
				}
			}
		});
	}

	/**
	 * 返回下载路径所在存储的根路径
	 */
	private String getStoragePath() {
		// Returns the SD card root when the saved download path starts with the SD card path, and
		// the external storage directory otherwise. Any exception returns "".
		String filepath = "";
		try {
			String pathString = PreferenceHelper
					.getString(NovelDownloadManagementActivity.this,
							"DownloadPath", "path", "");
			String defaultPath = Environment.getExternalStorageDirectory()
					.getPath();
			String sdpath = StorageUtil.getSdCardPath(NovelDownloadManagementActivity.this);
			if (!CommonUtils.isEmpty(sdpath) && pathString.startsWith(sdpath)) {
				//SD卡可用
				filepath = sdpath;
			}  else {
				filepath = defaultPath;
			}
		} catch (Exception e) {
			e.printStackTrace();
			filepath = "";
		}
		return filepath;
	}

	/**
	 * 读取全部小说
	 */
	public void loadAll() {
		// Rows come in chapterindex then partindex order; novelId is bound to the single ? by
		// queryDownloads.
		String baseSql = "select * from NOVEL_INFO where MID = ?"
				+ " order by chapterindex,partindex asc  ";
		queryDownloads(baseSql);
	}

	/**
	 * 读取已完成小说
	 */
	public void loadFinished() {
		String baseSql = "select * from NOVEL_INFO where MID = ?"
				+ " and STATES == 7 order by chapterindex,partindex asc  ";
		queryDownloads(baseSql);
	}

	/**
	 * 读取未完成小说
	 */
	public void loadUnfinished() {
		String baseSql = "select * from NOVEL_INFO where MID = ?"
				+ " and STATES <> 7 order by chapterindex,partindex asc  ";
		queryDownloads(baseSql);
	}

	/**
	 * 读取方法
	 * @param sql
	 */
	private void queryDownloads(String sql) {
		List<DownloadBean> list = new ArrayList<DownloadBean>();
		// Each query passed in must have exactly one placeholder, for the novel id.
		Cursor downloadCursor = downloadDb.rawQuery(sql, new String[] { novelId });
		try {
			downloadCursor.moveToFirst();
			// Walks the cursor by count from the first row. An exception stops the walk, and the
			// rows read so far are still shown.
			for (int i = 0; i < downloadCursor.getCount(); i++) {
				DownloadBean downloadInfo = new DownloadBean();
				downloadInfo.setMID(downloadCursor.getString(downloadCursor.getColumnIndex("MID")));
				downloadInfo.setMNAME(downloadCursor.getString(downloadCursor.getColumnIndex("MNAME")));
				downloadInfo.setCID(downloadCursor.getString(downloadCursor.getColumnIndex("CID")));
				downloadInfo.setCNAME(downloadCursor.getString(downloadCursor.getColumnIndex("CNAME")));
				downloadInfo.setSTATUS(downloadCursor.getString(downloadCursor.getColumnIndex("STATES")));
				downloadInfo.setICON_RUL(downloadCursor.getString(downloadCursor.getColumnIndex("ICONURL")));
				downloadInfo.PNAME = downloadCursor.getString(downloadCursor.getColumnIndex("PNAME"));
				downloadInfo.PID = downloadCursor.getString(downloadCursor.getColumnIndex("PID"));
				downloadInfo.LASTUPTIME = downloadCursor.getString(downloadCursor.getColumnIndex("LASTUPTIME"));
				downloadInfo.AUTHOR = downloadCursor.getString(downloadCursor.getColumnIndex("AUTHOR"));
				downloadInfo.UPDATACNAME = downloadCursor.getString(downloadCursor.getColumnIndex("UPDATACNAME"));
				// a novel part is one text: the shared download row shows it as one page, done once finished
				downloadInfo.PAGESUM = "1";
				// A novel part counts as one page, so a finished part reads 1 of 1 and any other
				// reads 0 of 1.
				downloadInfo.currpage = "7".equals(downloadInfo.getSTATUS()) ? "1" : "0";
				list.add(downloadInfo);
				downloadCursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (downloadCursor != null) {
				downloadCursor.close();
			}
		}
		if(adapter != null){
			adapter.setDownloads(list);
			adapter.notifyDataSetChanged();
		}

		// The title changes only when rows exist; an empty result keeps the earlier title.
		if (list.size() > 0) {
			titleView.setText(getString(R.string.title_down)+novelName);
		}
	}
	/**
	 * 刷新数量统计
	 */
	public void refreshCounts() {
		// Runs only when the runtime class is exactly this one, so a subclass instance leaves the
		// radio labels untouched.
		if (activity.getClass().getName()
				.equals("com.android.comicsisland.activity.NovelDownloadManagementActivity")) {
			// Three separate queries mirror the three filters; only their row counts are used, and
			// all three cursors are closed in finally.
			Cursor all = downloadDb.rawQuery("select * from NOVEL_INFO where MID = ?", new String[] { novelId });
			Cursor finish = downloadDb.rawQuery("select * from NOVEL_INFO where MID = ? and STATES == 7", new String[] { novelId });
			Cursor ing = downloadDb.rawQuery("select * from NOVEL_INFO where MID = ? and STATES <> 7", new String[] { novelId });
			try {
				String mStringAll = String.format(getResources().getString(R.string.down_all), all.getCount());
				String finishDown = String.format(getResources().getString(R.string.down_comp), finish.getCount());
				String downing = String.format(getResources().getString(R.string.down_ing), ing.getCount());
				allRadio.setText(mStringAll);
				finishedRadio.setText(finishDown);
				downloadingRadio.setText(downing);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (all != null) {
					all.close();
				}
				if (finish != null) {
					finish.close();
				}
				if (ing != null) {
					ing.close();
				}
			}
		}
	}

	/**
	 * 物理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back-key event finishes the screen and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 选中状态变化
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		// The list is loaded first and the mode recorded after, so that onResume and eventHandler
		// rerun the same filter later.
		case R.id.down_all:
			loadAll();
			filterMode = 0;
			adapter.notifyDataSetChanged();
			break;
		case R.id.down_finish:
			loadFinished();
			filterMode = 1;
			adapter.notifyDataSetChanged();
			break;
		case R.id.down_ing:
			loadUnfinished();
			filterMode = 2;
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onDownloadUpdate(int k, String mID, String cID, String status,
			int downLoadPrecent) {
		// Packs the values in the order handleMessage reads them and sends them through
		// eventHandler, so views are changed on the thread that created the handler.
		Message msg = new Message();
		msg.what = k;
		msg.obj = new Object[] { mID, cID, status, downLoadPrecent };
		eventHandler.sendMessage(msg);
	}
}
