/*
 * Lets the user select chapters of one comic, identified by the "MID" intent extra, and delete,
 * pause or start their downloads in bulk. initViews wires the buttons, opens the database and
 * creates the list adapter. loadDownloads then reads that comic's rows from BOOK_INFO into the
 * adapter, so onCreate must call the two in that order. Each bulk action collects the MID and CID
 * of the selected beans into ContentValues and sends them to DownloadService in an intent whose
 * "type" extra chooses the action. Progress arrives through the DownloadCallback methods while the
 * activity is resumed, and a Handler relays it to the adapter.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.comicsisland.R;
import com.android.comicsisland.adapter.DownloadEditAdapter;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.download.DownloadObserverRegistry;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.p.DownloadCallback;
import com.android.comicsisland.tools.PreferenceHelper;
import com.android.comicsisland.view.CommonDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadManagementEditActivity_old extends BaseActivity implements DownloadCallback {
	public CheckBox selectAllCheckBox;

	private ListView listView;
	private DownloadEditAdapter adapter;

	/**
	 * Reused by the download button, which clears it, refills it with MID/CID pairs and passes it
	 * to the service; it must stay an ArrayList because that button casts it to one for
	 * putParcelableArrayListExtra.
	 */
	private List<ContentValues> downloadValues = new ArrayList<>();
	public DatabaseHelper dbManager;
	private CommonDialog dialog;
	Button pauseButton, downloadButton;
	/**
	 * Self-reference assigned in initViews; onResume and onPause register it with the observer
	 * registry, so it has to be set before the first onResume, which running initViews from
	 * onCreate ensures.
	 */
	public DownloadManagementEditActivity_old activity;
	/**
	 * Comic id from the launching intent; the only query filters on it, so every listed row
	 * belongs to this one comic.
	 */
	private String mid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_management_edit);
		mid = getIntent().getStringExtra("MID");
		initViews();
		loadDownloads();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and removing in onPause means status callbacks reach this screen only
		// while it is in the foreground.
		DownloadObserverRegistry.getInstance(activity).addObserver((Object) activity);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		DownloadObserverRegistry.getInstance(activity).removeObserver(activity);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		selectAllCheckBox = null;
	}

	/** 初始化控件 */
	public void initViews() {
		// Must run first, because the dialogs below and the adapter use activity as their context.
		activity = this;
		PreferenceHelper.save(this, "isTip", "tip", false);
		// 完成按钮
		((Button) findViewById(R.id.complete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// The adapter is set to null only here, right before the screen closes.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					downloadValues.clear();
					adapter = null;
				}
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// 删除按钮
		Button deleteButton = (Button) findViewById(R.id.delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// flag only decides between the confirm dialog and the nothing-selected notice; no
				// bean is removed until the dialog's confirm button runs.
				boolean flag = false;
				for (int i = 0; i < adapter.downloadList.size(); i++) {
					if (adapter.downloadList.get(i).getSelectStates() == 1) {
						flag = true;
						break;
					}
				}
				if (flag) {
					dialog = new CommonDialog(DownloadManagementEditActivity_old.this,
							getString(R.string.sure_select), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							ArrayList<ContentValues> dlist = new ArrayList<>();
							// An Iterator lets selected beans be removed while walking the list
							// without a ConcurrentModificationException. Example: with three
							// chapters where the second and third are selected, dlist gets two
							// MID/CID entries and the list keeps only the first.
							Iterator<DownloadBean> iter = adapter.downloadList.iterator();
							DownloadBean downloadBean;
							while (iter.hasNext()) {
								downloadBean = iter.next();
								if (downloadBean.getSelectStates() == 1) {
									ContentValues cv = new ContentValues();
									cv.put("MID", downloadBean.getMID());
									cv.put("CID", downloadBean.getCID());
									dlist.add(cv);
									iter.remove();
								}
							}
							// Type 14 carries the delete_list extra; the beans were already
							// removed locally, so notifyDataSetChanged shows the shorter list at
							// once.
							Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
							intent.setPackage(DownloadManagementEditActivity_old.this.getPackageName());
							intent.putExtra("type", 14);
							intent.putParcelableArrayListExtra("delete_list", dlist);
							startService(intent);
							adapter.notifyDataSetChanged();
							dialog.cancel();
							NBSEventTraceEngine.onClickEventExit();
						}
					});
					dialog.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(getResources().getString(R.string.select_delete_null))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.know),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		pauseButton = (Button) findViewById(R.id.pause);
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Unlike delete, pause guards against a null adapter or list and then does
				// nothing.
				if (adapter != null && adapter.downloadList != null) {
					boolean flag = false;
					for (int i = 0; i < adapter.downloadList.size(); i++) {
						if (adapter.downloadList.get(i).getSelectStates() == 1) {
							flag = true;
							break;
						}
					}
					if (flag) {
						// 暂停选中
						dialog = new CommonDialog(DownloadManagementEditActivity_old.this,
								getString(R.string.sure_pause), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								ArrayList<ContentValues> dlist = new ArrayList<>();
								for (int i = 0; i < adapter.downloadList.size(); i++) {
									if (adapter.downloadList.get(i).getSelectStates() == 1) {
										// Selected beans whose status is "7" are left out of the
										// request and keep their status; every other selected bean
										// is sent and set to "5" locally, so its row changes
										// before any callback arrives.
										if (!adapter.downloadList.get(i).getSTATUS().equals("7")) {
											ContentValues cv = new ContentValues();
											cv.put("MID",
													adapter.downloadList.get(i).getMID());
											cv.put("CID",
													adapter.downloadList.get(i).getCID());
											dlist.add(cv);
											adapter.downloadList.get(i).setSTATUS("5");
										}
									}
								}
								Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
								intent.setPackage(DownloadManagementEditActivity_old.this.getPackageName());
								// Type 13 carries pause_list; the intent is still sent with an
								// empty list when every selected bean has status "7".
								intent.putExtra("type", 13);
								intent.putParcelableArrayListExtra("pause_list", dlist);
								startService(intent);
								adapter.notifyDataSetChanged();
								dialog.cancel();
								NBSEventTraceEngine.onClickEventExit();
							}
						});
						dialog.show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(getResources().getString(R.string.select_pause))
								.setCancelable(false)
								.setPositiveButton(getResources().getString(R.string.know),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		downloadButton = (Button) findViewById(R.id.download);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if (adapter != null) {
					boolean flag = false;
					for (int i = 0; i < adapter.downloadList.size(); i++) {
						if (adapter.downloadList.get(i).getSelectStates() == 1) {
							flag = true;
							break;
						}
					}
					if (flag) {
						// Cleared first so pairs from an earlier click are not sent again.
						downloadValues.clear();
						for (int i = 0; i < adapter.downloadList.size(); i++) {
							if (adapter.downloadList.get(i).getSelectStates() == 1) {
								if (!adapter.downloadList.get(i).getSTATUS().equals("7")) {
									String MID = adapter.downloadList.get(i).getMID();
									String CID = adapter.downloadList.get(i).getCID();
									ContentValues cv = new ContentValues();
									cv.put("MID", MID);
									cv.put("CID", CID);
									downloadValues.add(cv);

									// Same skip rule as pause, but the local status becomes "2".
									adapter.downloadList.get(i).setSTATUS("2");
								}
							}
						}
						Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
						intent.setPackage(DownloadManagementEditActivity_old.this.getPackageName());
						// Type 6 carries add_downtask; unlike delete and pause, this action starts
						// without a confirmation dialog.
						intent.putExtra("type", 6);
						intent.putParcelableArrayListExtra("add_downtask", (ArrayList<ContentValues>) downloadValues);
						startService(intent);
						adapter.notifyDataSetChanged();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(getResources().getString(R.string.select_down_null))
								.setCancelable(false)
								.setPositiveButton(getResources().getString(R.string.know),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		// Opened here because loadDownloads queries it right after initViews returns.
		dbManager = DatabaseHelper.getInstance(this);
		dbManager.open();

		listView = (ListView) findViewById(R.id.listView1);
		// Created before loadDownloads runs, so its null check there passes and the rows reach the
		// list.
		adapter = new DownloadEditAdapter(activity, listView);
		listView.setAdapter(adapter);

		selectAllCheckBox = (CheckBox) findViewById(R.id.checkBox);
		selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				try {
					// isChecked already holds the new state when the click listener runs, so
					// checking sets every bean to select state 1 and unchecking sets every bean to
					// 0.
					if (selectAllCheckBox.isChecked()) {
						for (int i = 0; i < adapter.downloadList.size(); i++) {
							adapter.downloadList.get(i).setSelectStates(1);
						}
						adapter.notifyDataSetChanged();
					} else {
						for (int i = 0; i < adapter.downloadList.size(); i++) {
							adapter.downloadList.get(i).setSelectStates(0);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	/**
	 * 数据库中获取下载列表
	 */
	public void loadDownloads() {
		//漫画下载表加载
		DownloadBean mdownloadBean;
		List<DownloadBean> downloadBeans = new ArrayList<>();
		// Rows come back in ascending PARTNUM order, so chapters are listed by part number.
		// String.valueOf turns a missing extra into the text "null" rather than a null argument.
		Cursor cursor = dbManager.rawQuery("select * from BOOK_INFO where MID = ? order by PARTNUM asc",
				new String[]{String.valueOf(mid)});
		try {
			// With no rows, getCount is 0, so the loop is skipped and the adapter receives an
			// empty list.
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				mdownloadBean = new DownloadBean();
				mdownloadBean.setMID(cursor.getString(cursor
						.getColumnIndex("MID")));
				mdownloadBean.setMNAME(cursor.getString(cursor
						.getColumnIndex("MNAME")));
				mdownloadBean.setCID(cursor.getString(cursor
						.getColumnIndex("CID")));
				mdownloadBean.setCSIZE(cursor.getString(cursor
						.getColumnIndex("CSIZE")));
				mdownloadBean.setCNAME(cursor.getString(cursor
						.getColumnIndex("CNAME")));
				// The STATES column feeds STATUS, the value the pause and download buttons compare
				// with "7" and overwrite.
				mdownloadBean.setSTATUS(cursor.getString(cursor
						.getColumnIndex("STATES")));
				mdownloadBean.setPOS(cursor.getString(cursor
						.getColumnIndex("CURCSIZE")));
				mdownloadBean.setPOSTXT(cursor.getString(cursor
						.getColumnIndex("CURCSIZETXT")));
				mdownloadBean.setICON_RUL(cursor.getString(cursor
						.getColumnIndex("ICONURL")));
				mdownloadBean.setCUR_UPDATE_CID(cursor.getString(cursor
						.getColumnIndex("CUR_UPDATE_CID")));
				mdownloadBean.setCNUM(cursor.getInt(cursor
						.getColumnIndex("PARTNUM")));

				// Page counts are read as ints and stored as their decimal text.
				mdownloadBean.currpage = cursor.getInt(cursor.getColumnIndex("CURRPAGE")) + "";
				mdownloadBean.PAGESUM = cursor.getInt(cursor.getColumnIndex("TOTALPAGE")) + "";

				downloadBeans.add(mdownloadBean);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			// An exception partway through keeps the beans built so far, and that partial list
			// still reaches the adapter below.
			ex.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
		}

		// The adapter exists only after initViews, so calling this earlier would load rows but
		// never show them.
		if (adapter != null) {
			adapter.setData(downloadBeans);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 下载任务消息接收
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created as a field on the thread that constructs the activity, so
			// these messages are handled there. The Object[] built in onDownloadStatusChanged
			// holds boxed ints, which toString and parseInt turn back into numbers.
			Object[] aryobj = (Object[]) msg.obj;
			String mid = aryobj[0].toString();
			String cid = aryobj[1].toString();
			int alltasks = Integer.parseInt(aryobj[2].toString());
			int curpos = Integer.parseInt(aryobj[3].toString());
			// Cases 0 to 3 make the same adapter call and pass msg.what through as the status
			// code; any other value is ignored.
			switch (msg.what) {
				case 0:
					if (adapter != null) {
						adapter.updateStatus(mid, cid, msg.what, alltasks, curpos);
					}
					break;
				case 1:
					if (adapter != null) {
						adapter.updateStatus(mid, cid, msg.what, alltasks, curpos);
					}
					break;
				case 2:
					if (adapter != null) {
						adapter.updateStatus(mid, cid, msg.what, alltasks, curpos);
					}
					break;
				case 3:
					if (adapter != null) {
						adapter.updateStatus(mid, cid, msg.what, alltasks, curpos);
					}
					break;
			}
		}
	};

	@Override
	public void onDownloadStatusChanged(int what, String mid, String cid, int alltasks, int curpos) {
		// This runs on whatever thread the registry notifies from. Packing the values into a
		// Message defers the adapter update to handleMessage, on the thread that owns
		// messageHandler.
		Message msg = new Message();
		msg.what = what;
		msg.obj = new Object[] { mid, cid, alltasks, curpos };
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onDownloadError(String mid, String cid, String error) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; other keys go to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFileStatus(String mode, String fileid, String fileurl, Object object) {

	}
}
