/*
 * Lists the stored chapters and parts of one novel, whose MID arrives as the "MID" intent extra,
 * and lets the user select rows to delete or to queue for download. loadData reads the rows from
 * the NOVEL_INFO table into DownloadBean objects held by the adapter, and each bean's select state
 * (1 selected, 0 not) drives both actions. Both delete and download are handed to the download
 * service as intents carrying ContentValues with MID, CID and PID. While resumed the activity is
 * DownloadManager's progress listener, and callbacks reach the adapter through the handler.
 * initViews must run before loadData, because it opens the database and creates the adapter that
 * loadData fills.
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

import com.android.comicsisland.adapter.NovelDownloadEditAdapter;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.download.DownloadManager;
import com.android.comicsisland.listener.DownloadListener;
import com.android.comicsisland.tools.PreferenceHelper;
import com.android.comicsisland.view.CommonDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NovelDownloadManagementEditActivity extends BaseActivity implements DownloadListener{

	public DatabaseHelper dataManager ;
	private ListView listView ;
	private NovelDownloadEditAdapter adapter;
	public CheckBox selectAllBox;
	/**
	 * Set to this in initViews; onResume and onPause register and clear with it, so it must be set
	 * before the first onResume, which onCreate ensures.
	 */
	public NovelDownloadManagementEditActivity activity;
	private CommonDialog confirmDialog;
	private String downloadMid;
	/**
	 * Rows sent in the most recent download request; cleared at the start of each download click
	 * and when the screen is completed.
	 */
	private List<ContentValues> pendingValues = new ArrayList<ContentValues>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.download_management_edit);
		// If the extra is missing this stays null, and String.valueOf in loadData turns it into
		// the text "null" as the query argument.
		downloadMid = getIntent().getStringExtra("MID");
		initViews();
		loadData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Registering here and clearing in onPause means progress callbacks only arrive while the
        // screen is in the foreground.
        DownloadManager.getInstance(activity).setProgressListener(activity);
        MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
        DownloadManager.getInstance(activity).clearProgressListener(activity);
        MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		selectAllBox = null;
	}
	
	public void initViews(){
	    activity = this;
	    PreferenceHelper.save(this, "isTip", "tip", false);
		findViewById(R.id.pause).setVisibility(View.GONE);
		((Button)findViewById(R.id.complete)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dropping the adapter reference makes the handler skip any progress messages that
				// arrive after this point.
				if(adapter != null){
					adapter.notifyDataSetChanged();
					pendingValues.clear();
					adapter = null;
				}
				finish();
			}
		});
		
		((Button)findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only checks whether at least one row is selected; the actual collection happens
				// after the user confirms.
				boolean isSelect = false;
				for (int i = 0; i < adapter.list.size(); i++) {
					if (adapter.list.get(i).getSelectStates() == 1) {
						isSelect = true;
						break;
					}
				}
				if (isSelect) {
					confirmDialog = new CommonDialog(NovelDownloadManagementEditActivity.this, getString(R.string.sure_select),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Selected beans are removed through the iterator, since
									// removing from the list directly while iterating it would
									// fail; with five rows of which two are selected, two
									// ContentValues are sent and three rows remain shown.
									ArrayList<ContentValues> list = new ArrayList<ContentValues>();
									Iterator<DownloadBean> iter = adapter.list.iterator();
									while (iter.hasNext()) {
										DownloadBean downloadBean = iter.next();
										if (downloadBean.getSelectStates() == 1) {
											ContentValues values = new ContentValues();
											values.put("MID", downloadBean.getMID());
											values.put("CID", downloadBean.getCID());
											values.put("PID", downloadBean.PID);
											list.add(values);
											iter.remove();
										}
									}
									// setPackage keeps the implicit service intent inside this
									// app; type 21 goes with the "delete_list" extra.
									Intent intent1 = new Intent("com.android.comicsisland.download.DownloadService");
									intent1.setPackage(getPackageName());
									intent1.putExtra("type", 21);
									intent1.putParcelableArrayListExtra("delete_list", list);
									startService(intent1);
									adapter.notifyDataSetChanged();
									confirmDialog.cancel();
								}
							});
					confirmDialog.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder (activity);   
				    builder.setMessage(getResources().getString(R.string.select_delete_null))   
				         .setCancelable(false)   
				         .setPositiveButton(getResources().getString(R.string.know), new DialogInterface.OnClickListener() {   
				             public void onClick(DialogInterface dialog, int id) {   
				                  dialog.cancel();   
				             }   
				         });   
				    builder.create().show();  
				}
			}
		});
		
		((Button)findViewById(R.id.download)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (adapter != null) {
					boolean isSelect = false;
					for (int i = 0; i < adapter.list.size(); i++) {
						if (adapter.list.get(i).getSelectStates() == 1) {
							isSelect = true;
							break;
						}
					}
					if(isSelect){
						// Rows that are selected and whose status is not "7" are queued and marked
						// "1" locally so the list reflects the request at once; with three
						// selected rows, one of them at "7", two entries are sent. The selection
						// itself is left as it was.
						pendingValues.clear();
						for (int i = 0; i < adapter.list.size(); i++) {
							if ((adapter.list.get(i).getSelectStates() == 1) && !adapter.list.get(i).getSTATUS().equals("7")) {
								String mid = adapter.list.get(i).getMID();
								String cid = adapter.list.get(i).getCID();
								String PID = adapter.list.get(i).PID;
								ContentValues values = new ContentValues();
								values.put("MID", mid);
								values.put("CID", cid);
								values.put("PID", PID);
								pendingValues.add(values);
								adapter.list.get(i).setSTATUS("1");
							}
						}
						Intent intent1 = new Intent("com.android.comicsisland.download.DownloadService");
		                intent1.setPackage(getPackageName());
		                intent1.putExtra("type", 17);
						// The cast holds because pendingValues is always created as an ArrayList;
						// type 17 goes with the "add_downtask" extra.
						intent1.putParcelableArrayListExtra("add_downtask",(ArrayList<ContentValues>) pendingValues);
						startService(intent1);
						adapter.notifyDataSetChanged();
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder (activity);   
				        builder.setMessage(getResources().getString(R.string.select_down_null))   
				             .setCancelable(false)   
				             .setPositiveButton(getResources().getString(R.string.know), new DialogInterface.OnClickListener() {   
				                 public void onClick(DialogInterface dialog, int id) {   
				                      dialog.cancel();   
				                 }   
				             });   
				        builder.create().show();  
					}
				}
			}
		});
		// The helper is opened here once, before loadData issues its query.
		dataManager = DatabaseHelper.getInstance(this);
		dataManager.open();
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new NovelDownloadEditAdapter(activity, listView);
		listView.setAdapter(adapter);
		selectAllBox = (CheckBox) findViewById(R.id.checkBox);
		selectAllBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Sets every row's select state to match the checkbox, then redraws;
					// exceptions are only printed so a failed toggle leaves the screen running.
					if (selectAllBox.isChecked()) {
						for (int i = 0; i < adapter.list.size(); i++) {
							adapter.list.get(i).setSelectStates(1);
						}
						adapter.notifyDataSetChanged();
					} else {
						for (int i = 0; i < adapter.list.size(); i++) {
							adapter.list.get(i).setSelectStates(0);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}
	
	public void loadData(){
       List<DownloadBean> downloadList = new ArrayList<DownloadBean>();
       // Rows come back ordered by chapterindex, then partindex, both ascending, so parts of one
       // chapter stay together.
       String comicBookDownloadResult = "select * from NOVEL_INFO where MID = ? order by chapterindex,partindex asc  ";
       Cursor cursor = dataManager.rawQuery(comicBookDownloadResult, new String[]{String.valueOf(downloadMid)});
       try {
	          // The loop runs getCount times after moveToFirst, so an empty result sets an empty
	          // list; if a column read throws, the rows read so far are still used and the cursor
	          // is closed in finally.
	          cursor.moveToFirst();
		      for(int k = 0; k<cursor.getCount(); k++){
		         DownloadBean downloadBean = new DownloadBean();
		         downloadBean.setMID(cursor.getString(cursor.getColumnIndex("MID")));
		         downloadBean.setMNAME(cursor.getString(cursor.getColumnIndex("MNAME")));
			     downloadBean.setCID(cursor.getString(cursor.getColumnIndex("CID")));
			     downloadBean.setCNAME(cursor.getString(cursor.getColumnIndex("CNAME")));
			     downloadBean.setSTATUS(cursor.getString(cursor.getColumnIndex("STATES")));
			     downloadBean.setICON_RUL(cursor.getString(cursor.getColumnIndex("ICONURL")));
			     downloadBean.PNAME = cursor.getString(cursor.getColumnIndex("PNAME"));
				 downloadBean.PID = cursor.getString(cursor.getColumnIndex("PID"));
				 downloadBean.LASTUPTIME = cursor.getString(cursor.getColumnIndex("LASTUPTIME"));
				 downloadList.add(downloadBean);
		         cursor.moveToNext();
		      }
       }catch (Exception e) {
           e.printStackTrace();
       } finally {
          if (cursor != null) {
              cursor.close();
          }
      }
       if (adapter != null) {
    	   adapter.setData(downloadList);
		   adapter.notifyDataSetChanged();
       }
	}
	
	@Override  
    public boolean onKeyDown(int keyCode,KeyEvent event){  
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:  
                finish();
                return true;
        }  
        // Only back is handled here; every other key goes on to the default handling.
        return super.onKeyDown(keyCode, event);  
    }

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Object[] objs = (Object[]) msg.obj;
			String mid = objs[0].toString();
			String cid = objs[1].toString();
			String chapterid = objs[2].toString();
			int pageNum = Integer.parseInt(objs[3].toString());
			switch(msg.what){
				case 0:
					if(adapter!=null){
						adapter.updateDownloadState(mid, cid, chapterid,msg.what, pageNum);
					}
					break;
				case 1:
					if(adapter!=null){
						adapter.updateDownloadState(mid, cid, chapterid,msg.what, pageNum);
					}
					break;
				case 2:
					if(adapter!=null){
						adapter.updateDownloadState(mid, cid, chapterid,msg.what, pageNum);
					}
					break;
				case 3:
					if(adapter!=null){
						adapter.updateDownloadState(mid, cid, chapterid,msg.what, pageNum);
					}
					break;
			}
		};
	};


	// Forwards download progress to the UI thread through the handler.
	@Override
	public void onDownloadStateChanged(int status, String mId, String cid, String chapterid, int pageNum) {
		// The status becomes the message's what, which the handler uses to choose whether to
		// update the adapter.
		Message message = new Message();
		message.what = status;
		Object[] objects = new Object[]{mId, cid, chapterid, pageNum};
		message.obj = objects;
		handler.sendMessage(message);
	}
}
