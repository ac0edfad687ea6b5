/*
 * Shows every downloaded comic as an editable shelf list and runs batch select, pause, start and
 * delete actions on it. loadBooks reads the BOOK_INFO table once per book and fills downloadBeans,
 * and BookAdapter draws each bean with a status-specific row. selectedMids is shared by the row
 * checkboxes, the select-all toggle and the batch buttons, and it is the only input the batch
 * actions read. Pause and start send MID/CID lists to the download service through an Intent.
 * Progress callbacks from DownloadManager, registered only between onResume and onPause, are
 * turned into Handler messages.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.callback.ProgressCallback;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.download.DownloadManager;
import com.android.comicsisland.utils.StorageUtils;
import com.android.comicsisland.tools.PrefsUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类描述：编辑书架
 */
public class DeleteBookActivity extends BaseActivity implements View.OnClickListener,ProgressCallback{
	/**
	 * Opened in onCreate before loadBooks runs, because every query in this class goes through it.
	 */
	public DatabaseOperator dbHelper;
	/**
	 * Holds one bean per distinct MID, in the order produced by loadBooks; the adapter reads it by
	 * position.
	 */
	public List<DownloadBean> downloadBeans = new ArrayList<DownloadBean>(10);
	/**
	 * MIDs picked for the next batch action; it is a List, so remove(Object) drops only the first
	 * matching entry.
	 */
	public List<String> selectedMids = new ArrayList<String>();
	private Button backButton = null;
	private TextView completeView = null;
	TextView selectAllView = null;
	private TextView deleteAllView = null;
	private TextView pauseAllView = null;
	private TextView startAllView = null;
	private ListView listView = null;
	DeleteBookActivity.BookAdapter adapter = null;
	/**
	 * Reused by both pause and start; each action clears it before adding MID/CID pairs, so it
	 * never mixes two requests.
	 */
	List<ContentValues> taskList = new ArrayList<ContentValues>();
	private DisplayImageOptions displayOptions;
	/**
	 * Posts UI updates from download callbacks as messages with what set to 0; the handler is
	 * built with this activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler4 = new DeleteBookHandler(DeleteBookActivity.this);
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deletebook);
        // The image options below reuse one placeholder for loading and for failure, and they
        // cache covers on disc.
        dbHelper = DatabaseOperator.getInstance(DeleteBookActivity.this);
        dbHelper.open();
        displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_bookrack)
		.showImageOnFail(R.drawable.loading_bookrack)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
        // initViews must come first, since loadBooks sets listView visibility. With a null
        // listView that call throws, the catch swallows it, and the list stays empty.
        initViews();
        loadBooks();
        adapter.notifyDataSetChanged();
    }
	
	private void initViews(){
		backButton = (Button) findViewById(R.id.delete_back);
		backButton.setOnClickListener(this);
		completeView= (TextView) findViewById(R.id.delete_complete);
		completeView.setOnClickListener(this);
		selectAllView= (TextView) findViewById(R.id.selectall);
		selectAllView.setOnClickListener(this);
		deleteAllView= (TextView) findViewById(R.id.deleteall);
		deleteAllView.setOnClickListener(this);
		pauseAllView= (TextView) findViewById(R.id.pauseall);
		pauseAllView.setOnClickListener(this);
		startAllView = (TextView) findViewById(R.id.startall);
		startAllView.setOnClickListener(this);
		listView= (ListView) findViewById(R.id.delete_listview);
		adapter = new BookAdapter();
		listView.setAdapter(adapter);
		// Row taps go to a separate listener that is given this activity.
		listView.setOnItemClickListener(new DeleteBookItemClickListener(DeleteBookActivity.this));
	}
	
	/**
	 * Replaces selectedMids with every distinct MID in BOOK_INFO, which selects the whole shelf.
	 * On a query error the list may be left empty or partly filled.
	 */
	public void loadMids(){
		Cursor cursor = null;
		try{
			// DISTINCT keeps one entry per book even though BOOK_INFO holds one row per chapter.
			cursor =  dbHelper.rawQuery("select distinct MID from " + "BOOK_INFO", null);
			cursor.moveToFirst();
			selectedMids.clear();
			if(cursor.getCount()>0){
				for (int i = 0; i < cursor.getCount(); i++) {
					selectedMids.add(cursor.getString(cursor.getColumnIndex("MID")));
					cursor.moveToNext();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (cursor != null){
				cursor.close();
			}
		}
	}
	
	/**
	 * Rebuilds downloadBeans from the database. Status is chosen in order: complete ("7"), then
	 * downloading ("2"), then paused ("5"), and otherwise failed ("6").
	 */
	public void loadBooks(){
		downloadBeans.clear();
		Cursor cursor = null;
		Cursor cursor1 = null;
		Cursor cursor2 = null;
		try {
			// Subquery A counts all chapter rows per MID as TOTCOUNT; subquery B counts rows in
			// state 7. COALESCE makes COUNT 0 for books with no finished chapter, and newest
			// ADDTIME comes first.
			cursor = dbHelper.rawQuery("SELECT A.TOTCOUNT, A.BIGMID, A.MID, A.MNAME, A.CUR_UPDATE_CID, A.ICONURL, A.ADDTIME, A.PROCESSTYPE ,COALESCE(B.COUNT, 0) AS COUNT FROM (SELECT COUNT(MID) AS TOTCOUNT,BIGMID, MID, MNAME, CUR_UPDATE_CID, ICONURL, ADDTIME, PROCESSTYPE FROM " + "BOOK_INFO" +" GROUP BY MID) A  LEFT JOIN (SELECT MID, COUNT(CID) AS COUNT FROM " + "BOOK_INFO" +" WHERE STATES == 7  GROUP BY MID ) B ON A.MID == B.MID ORDER BY  A.ADDTIME DESC", null);
			cursor.moveToFirst();
			// With no books the list is hidden, so nothing but the empty layout shows.
			if(cursor.getCount()<=0){
				listView.setVisibility(View.GONE);
			}else{
				listView.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < cursor.getCount(); i++) {
				// 状态：2 下载中，5 已暂停，6 缓存失败，7 已完成
				String status = "6";
				DownloadBean downloadBean = new DownloadBean();
				downloadBean.setBIGBOOKID(cursor.getString(cursor.getColumnIndex("BIGMID")));
				downloadBean.setMID(cursor.getString(cursor.getColumnIndex("MID")));
				// Compared as strings. For example, TOTCOUNT "10" and COUNT "10" mark the book
				// complete, while "10" and "4" fall through to the other checks.
				if(cursor.getString(cursor.getColumnIndex("TOTCOUNT")).equals(cursor.getString(cursor.getColumnIndex("COUNT")))){
					status = "7";
					// Only finished books get a size line, measured on the folder named by the MID
					// under the saved download path.
					String path = PrefsUtil.getPreferenceString(DeleteBookActivity.this, "DownloadPath", "path", "")+"/"+cursor.getString(cursor.getColumnIndex("MID"));
					downloadBean.setPOSTXT(StorageUtils.formatSize(new File(path)));
				}
				// AND binds tighter than OR, so this matches rows of this MID in state 1 or in
				// state 2.
				String sql = "select * from " + "BOOK_INFO" + " where MID = "
						+ cursor.getString(cursor.getColumnIndex("MID"))+" and STATES ==1"+
						" or  MID = "+cursor.getString(cursor.getColumnIndex("MID"))+" and STATES ==2";
				if (cursor1 != null){
					cursor1.close();
				}
				// The previous cursor1 was closed just above, so each pass keeps at most one open;
				// finally closes the last.
				cursor1 = dbHelper.rawQuery(sql, null);
				if (cursor1.getCount() > 0) {
					status = "2";
				}
				// The paused check runs only when neither the complete nor the downloading case
				// matched, so a book with rows in both state 2 and state 5 shows as downloading.
				if (status.equals("6")) {
					String sql2 = "select * from " + "BOOK_INFO" + " where MID = "
							+ cursor.getString(cursor.getColumnIndex("MID"))+" and STATES ==3"+
							" or  MID = "+cursor.getString(cursor.getColumnIndex("MID"))+" and STATES ==5";
					if (cursor2 != null){
						cursor2.close();
					}
					cursor2 = dbHelper.rawQuery(sql2, null);
					if (cursor2.getCount() > 0) {
						status = "5";
					}
				}
				// When no downloading or paused row matches, COUNT is less than TOTCOUNT and the
				// status stays "6".
				downloadBean.setSTATUS(status);
				downloadBean.setICON_RUL(cursor.getString(cursor.getColumnIndex("ICONURL")));
				downloadBean.setMNAME(cursor.getString(cursor.getColumnIndex("MNAME")));
				downloadBean.setCUR_UPDATE_CID(cursor.getString(cursor.getColumnIndex("CUR_UPDATE_CID")));
				// CID_TOTAL holds the finished-chapter count, which getView uses as the progress
				// numerator.
				downloadBean.setCID_TOTAL(cursor.getString(cursor.getColumnIndex("COUNT")));
				downloadBean.setPROCESSTYPE(cursor.getString(cursor.getColumnIndex("PROCESSTYPE")));
				downloadBean.setTOTCOUNT(cursor.getString(cursor.getColumnIndex("TOTCOUNT")));
				downloadBeans.add(downloadBean);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
			if (cursor1 != null){
				cursor1.close();
			}
			if (cursor2 != null){
				cursor2.close();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The listener is set only while visible and cleared in onPause, so callbacks reach
		// handler4 only when the screen is in front.
		DownloadManager.getInstance(DeleteBookActivity.this).setProgressListener(DeleteBookActivity.this);
		MobclickAgent.onResume(DeleteBookActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		DownloadManager.getInstance(DeleteBookActivity.this).clearProgressListener(DeleteBookActivity.this);
		MobclickAgent.onPause(DeleteBookActivity.this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the selection and drops the adapter before finishing. Returning true
		// consumes the key so the default back handling does not run as well.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			selectedMids.clear();
			adapter = null;
			DeleteBookActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Renders each DownloadBean and attaches per-row listeners that get this adapter, the bean
	 * and, where needed, its position.
	 */
	public class BookAdapter extends BaseAdapter{
	
	    final DeleteBookActivity activity = DeleteBookActivity.this;
		private LayoutInflater inflater = null;
		public BookAdapter() {
			inflater = LayoutInflater.from(DeleteBookActivity.this);
		}
		@Override
		public int getCount() {
			return downloadBeans.size();
		}

		@Override
		public Object getItem(int arg0) {
			return downloadBeans.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			final DownloadBean downloadBean = downloadBeans.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_deletebook_item, null);
				holder.goButton = (Button) convertView.findViewById(R.id.btn_goto);
				holder.downBg = (ImageView) convertView.findViewById(R.id.down_bg);
				holder.undownBg = (ImageView) convertView.findViewById(R.id.undown_bg);
				holder.downStatus = (ImageView) convertView.findViewById(R.id.down_status);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				holder.nameView = (TextView) convertView.findViewById(R.id.down_name);
				holder.totalView = (TextView) convertView.findViewById(R.id.down_totle);
				holder.alreadyView = (TextView) convertView.findViewById(R.id.down_already);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_delete_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Cover loading is left to the imageLoader with the options built in onCreate.
			imageLoader.displayImage(downloadBean.getICON_RUL(),holder.downBg,displayOptions,null);
			if(downloadBean.getMNAME()==null|| "".equals(downloadBean.getMNAME()))
			holder.nameView.setText( "");
			else
			holder.nameView.setText(downloadBean.getMNAME());
			// A status outside 2, 5, 6 and 7 matches no branch, so a recycled row would keep the
			// previous row's status views.
			if (downloadBean.getSTATUS().equals("2")) {
				holder.totalView.setText("下载中");
				holder.undownBg.setVisibility(View.VISIBLE);
				holder.downStatus.setVisibility(View.VISIBLE);
				holder.downStatus.setBackgroundResource(R.drawable.downing);
				holder.progressBar.setVisibility(View.VISIBLE);
				// Integer percent of finished chapters, with zero guarding against division by
				// zero. For example, 3 of 8 gives 300/8 = 37, and 0 of 0 gives 0.
				int down=Integer.parseInt(downloadBean.getTOTCOUNT())==0?0:(Integer.parseInt(downloadBean.getCID_TOTAL())*100/Integer.parseInt(downloadBean.getTOTCOUNT()));
				holder.progressBar.setProgress(down);
				holder.alreadyView.setText("已下载"+ down + "%");
				holder.goButton.setBackgroundResource(R.drawable.down_pause_blue);
				holder.goButton.setOnClickListener(new PauseDownloadClickListener(this, downloadBean,position));
			}else if (downloadBean.getSTATUS().equals("5")) {
				holder.totalView.setText("已暂停");
				holder.undownBg.setVisibility(View.VISIBLE);
				holder.downStatus.setVisibility(View.VISIBLE);
				holder.downStatus.setBackgroundResource(R.drawable.down_pause);
				holder.progressBar.setVisibility(View.VISIBLE);
				int down=Integer.parseInt(downloadBean.getTOTCOUNT())==0?0:(Integer.parseInt(downloadBean.getCID_TOTAL())*100/Integer.parseInt(downloadBean.getTOTCOUNT()));
				holder.progressBar.setProgress(down);
				holder.alreadyView.setText("已下载"+ down + "%");
				holder.goButton.setBackgroundResource(R.drawable.down_start_blue);
				holder.goButton.setOnClickListener(new StartDownloadClickListener(this, downloadBean,position));
			} else if (downloadBean.getSTATUS().equals("6")) {
				holder.totalView.setText("缓存失败");
				holder.undownBg.setVisibility(View.VISIBLE);
				holder.downStatus.setVisibility(View.VISIBLE);
				holder.downStatus.setBackgroundResource(R.drawable.down_fail);
				holder.progressBar.setVisibility(View.VISIBLE);
				int down=Integer.parseInt(downloadBean.getTOTCOUNT())==0?0:(Integer.parseInt(downloadBean.getCID_TOTAL())*100/Integer.parseInt(downloadBean.getTOTCOUNT()));
				holder.progressBar.setProgress(down);
				holder.alreadyView.setText("已下载"+ down + "%");
				holder.goButton.setBackgroundResource(R.drawable.down_start_blue);
				holder.goButton.setOnClickListener(new RetryDownloadClickListener(this, downloadBean,position));
			} else if (downloadBean.getSTATUS().equals("7")) {
				holder.totalView.setText("总下载数"+downloadBean.getTOTCOUNT()+"个");
				// Finished books hide the overlay and progress bar and show disk usage instead of
				// a percent.
				holder.undownBg.setVisibility(View.GONE);
				holder.downStatus.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				int down=Integer.parseInt(downloadBean.getTOTCOUNT())==0?0:(Integer.parseInt(downloadBean.getCID_TOTAL())*100/Integer.parseInt(downloadBean.getTOTCOUNT()));
				holder.progressBar.setProgress(down);
				holder.alreadyView.setText("占用空间：" +downloadBean.getPOSTXT());
				holder.goButton.setBackgroundResource(R.drawable.down_goto);
				holder.goButton.setOnClickListener(new OpenDownloadManagerClickListener(this, downloadBean));
			}
			// The checkbox mirrors the bean's selectStates, where 1 means selected, so recycled
			// rows show the right check.
			if(downloadBeans.get(position).getSelectStates()==1){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}
			// The listener gets the bean, so toggling updates that bean's selection.
			holder.checkBox.setOnClickListener(new BookCheckClickListener(this,downloadBean));
			return convertView;
		}
		
		class ViewHolder {
			Button goButton = null;
			ImageView downBg = null;
			ImageView undownBg = null;
			ImageView downStatus = null;
			ProgressBar progressBar = null;
			TextView nameView = null;
			TextView totalView = null;
			TextView alreadyView = null;
			CheckBox checkBox = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		Cursor cursor = null;
		switch (v.getId()) {
		case R.id.delete_back:
			selectedMids.clear();
			adapter = null;
			this.finish();
			break;
		case R.id.delete_complete:
			selectedMids.clear();
			adapter = null;
			this.finish();
			break;
		case R.id.selectall:
			// The label doubles as the toggle state: if it currently reads cancel, every row is
			// deselected; otherwise every row is selected.
			if(selectAllView.getText().equals(getString(R.string.cancel_selectall))){
				selectAllView.setText(getResources().getString(R.string.selectall));
				for (int i = 0; i < downloadBeans.size(); i++) {
					downloadBeans.get(i).setSelectStates(0);
					selectedMids.remove(downloadBeans.get(i).getMID());
				}
			}else{
				selectAllView.setText(getResources().getString(R.string.cancel_selectall));
				// Adds each MID without checking whether it is already in selectedMids, so one
				// picked earlier by its checkbox ends up listed twice.
				for (int i = 0; i < downloadBeans.size(); i++) {
					downloadBeans.get(i).setSelectStates(1);
					selectedMids.add(downloadBeans.get(i).getMID());
				}
			}
			adapter.notifyDataSetChanged();
			break;
        case R.id.pauseall:
        	// Only rows in state 1 or 2 are collected, so books already paused or finished add
        	// nothing.
        	if(selectedMids!=null&&selectedMids.size()>0){
        		taskList.clear();
        		try{
        			for (int i = 0; i < selectedMids.size(); i++) {
        				if (cursor != null){
        					cursor.close();
        				}
        				// AND binds before OR, so this selects this MID's rows in state 1 and in
        				// state 2.
        				cursor =  dbHelper.rawQuery("select * from " + "BOOK_INFO" + " where MID = "
        						+ selectedMids.get(i)+" and "+"STATES = 1"+" or "+"MID = "
        						+ selectedMids.get(i)+" and "+"STATES = 2", null);
        				cursor.moveToFirst();
        				for (int l = 0; l < cursor.getCount(); l++) {
        					ContentValues contentValues = new ContentValues();
        					contentValues.put("MID",selectedMids.get(i));
        					contentValues.put("CID", cursor.getString(cursor.getColumnIndex("CID")));
        					taskList.add(contentValues);
        					cursor.moveToNext();
        				}
        			}
        			// If every selected book had nothing running, only a toast is shown and the
        			// selection is kept.
        			if(taskList.size()==0){
        				Toast.makeText(this,"当前没有可暂停漫画",Toast.LENGTH_SHORT).show();
        			}else{
        				// An explicit package makes this action-based Intent resolve only inside
        				// this app; type 13 goes with the pause_list extra.
        				Intent intent = new Intent("com.android.comicsisland.download.DownloadService");  
        			    intent.putExtra("type", 13);  
        			    // The cast holds because taskList is created as an ArrayList, and
        			    // ContentValues is Parcelable.
        			    intent.putParcelableArrayListExtra("pause_list", (ArrayList<? extends Parcelable>) taskList);
        			    intent.setPackage(this.getPackageName());
        			    this.startService(intent);
        			    
        			    //更新列表
        			    for (int i = 0; i < taskList.size(); i++) {
        			    	// The local list is updated without re-querying: every book whose MID
        			    	// appears in taskList is marked paused.
        			    	for (int k = 0; k < downloadBeans.size(); k++) {
        			    		if(downloadBeans.get(k).getMID()==(taskList.get(i).getAsString("MID"))||downloadBeans.get(k).getMID().equals(taskList.get(i).getAsString("MID"))){
        			    			downloadBeans.get(k).STATUS = "5";
        			    		}
							}
        			    }
        			    
        			    // After a batch action succeeds, the selection, the checkboxes and the
        			    // select-all label are all reset.
        			    selectedMids.clear();
        			    for (int i = 0; i < downloadBeans.size(); i++) {
        			    	downloadBeans.get(i).setSelectStates(0);
						}
        			    selectAllView.setText(getResources().getString(R.string.selectall));
        			    adapter.notifyDataSetChanged();
        			}
    			}catch(Exception e){
    				e.printStackTrace();
    			}finally{
    				if (cursor != null){
    					cursor.close();
    				}
    			}
        	}else{
        		Toast.makeText(this, R.string.select_pause,Toast.LENGTH_SHORT).show();
        	}
        	break;
        // Deletion only opens a confirm dialog; the work is done by the listeners, which are given
        // this activity.
        case R.id.deleteall:
        	if(selectedMids!=null&&selectedMids.size()>0){
        		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
                 builder.setTitle(getResources().getString(R.string.delete));
                 builder.setMessage(getResources().getString(R.string.sure_delete));
                 builder.setPositiveButton(getResources().getString(R.string.bookrack_sure), new ConfirmDeleteListener(this));
                 builder.setNegativeButton(getResources().getString(R.string.cancle), new CancelSelectListener(this));
                 builder.show();
        	}else{
        		Toast.makeText(this, R.string.select_delete,Toast.LENGTH_SHORT).show();
        	}
        	break;
        case R.id.startall:
        	// Every row of the chosen books not yet in state 7 is queued, which covers paused,
        	// failed and running chapters.
        	if(selectedMids!=null&&selectedMids.size()>0){
        		taskList.clear();
        		try{
        			for (int i = 0; i < selectedMids.size(); i++) {
        				if (cursor != null){
        					cursor.close();
        				}
        				cursor =  dbHelper.rawQuery("select * from " + "BOOK_INFO" + " where MID = "
        						+ selectedMids.get(i)+" and "+"STATES <> 7", null);
        				cursor.moveToFirst();
        				for (int l = 0; l < cursor.getCount(); l++) {
        					ContentValues contentValues = new ContentValues();
        					contentValues.put("MID",selectedMids.get(i));
        					contentValues.put("CID", cursor.getString(cursor.getColumnIndex("CID")));
        					taskList.add(contentValues);
        					cursor.moveToNext();
        				}
        			}
        			if(taskList.size()==0){
        				Toast.makeText(this,"当前没有可下载漫画",Toast.LENGTH_SHORT).show();
        			}else{
        				// Same service route as pause, but with type 6 and the list under
        				// add_downtask.
        				Intent intent = new Intent("com.android.comicsisland.download.DownloadService");  
        			    intent.putExtra("type", 6);  
        			    intent.putParcelableArrayListExtra("add_downtask", (ArrayList<? extends Parcelable>) taskList);
        			    intent.setPackage(this.getPackageName());
        			    this.startService(intent);
        			    
        			    //更新列表
        			    for (int i = 0; i < taskList.size(); i++) {
        			    	// Matching books are marked downloading locally, ahead of any
        			    	// confirmation from the service.
        			    	for (int k = 0; k < downloadBeans.size(); k++) {
        			    		if(downloadBeans.get(k).getMID()==(taskList.get(i).getAsString("MID"))||downloadBeans.get(k).getMID().equals(taskList.get(i).getAsString("MID"))){
        			    			downloadBeans.get(k).STATUS = "2";
        			    		}
							}
        			    }
        			    
        			    selectedMids.clear();
        			    for (int i = 0; i < downloadBeans.size(); i++) {
        			    	downloadBeans.get(i).setSelectStates(0);
						}
        			    selectAllView.setText(getResources().getString(R.string.selectall));
        			    adapter.notifyDataSetChanged();
        			}
    			}catch(Exception e){
    				e.printStackTrace();
    			}finally{
    				if (cursor != null){
    					cursor.close();
    				}
    			}
        	}else{
        		Toast.makeText(this, R.string.select_start,Toast.LENGTH_SHORT).show();
        	}
        	break;
		default:
			break;
		}
		
	}

	/**
	 * Only what == 0 triggers a refresh; other progress codes are ignored, and the ids and sizes
	 * are not used here.
	 */
	@Override
	public void onProgressUpdate(int what, String mid, String cid,
			int totalLength, int downSize) {
		if(what==0){
			Message msg = new Message();
			msg.what = 0;
			handler4.sendMessage(msg);
		}
	}

	/**
	 * Every load success triggers the same refresh message, whatever the url or type.
	 */
	@Override
	public void onLoadSuccess(String url, String type, String responseJson) {
		Message msg = new Message();
		msg.what = 0;
		handler4.sendMessage(msg);
	}

	@Override
	public void onLoadSuccessWithData(String url, String type,
			String responseJson, Object data) {
		
	}
	
	/**
	 * Also resets the select-all label, since removing one MID means the shelf is no longer fully
	 * selected.
	 */
	public void removeMid(String mid){
		selectedMids.remove(mid);
		selectAllView.setText(getString(R.string.selectall));
	}
}
