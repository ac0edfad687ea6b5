/*
 * Shows the shared download list MyConstants.dAllList as rows with a chapter name, a progress bar,
 * a size/status line and a state button. Each row's STATUS string selects the button icon and what
 * a click does: pause, re-queue through DownloadManager, or, for a finished chapter, record it in
 * MY_HISTORY and open ComicViewActivity. Click handlers change the shared list entry's status and
 * then call DownloadManagementActivity.refreshListView. updateView lets a progress callback rebind
 * one visible row in place by list index and CID, using the list view that the constructor stored.
 */
package com.android.comicsisland.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.ComicViewActivity;
import com.android.comicsisland.activity.DownloadManagementActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.downloadmamager.DownloadManager;
import com.android.comicsisland.tools.MyConstants;
import com.android.comicsisland.utils.Constant;
import com.android.comicsisland.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {
	/**
	 * Set by each constructor call and read by updateView to map a list index to an on-screen
	 * child, so the adapter built most recently decides which list updateView works on.
	 */
	public static ListView listview;
	int whereFrom;
	/**
	 * These three statics are reassigned on every getView call, so they hold the views of the row
	 * bound most recently, and the click handlers below reach btn and progress through them.
	 */
	public static ImageView btn;
	public static ProgressBar seekBar;
	public static TextView progress;
	/**
	 * Status of the row bound last; each getView call overwrites it.
	 */
	public int states;
	private Context context;
	/**
	 * Opened when the adapter is built and used by the completed-row click handler to read and
	 * write MY_HISTORY.
	 */
	public static DatabaseOperator dbo;
	
	public ListViewAdapter(Context context, int WF, ListView listview) {
		super();
		this.context = context;
		this.whereFrom = WF;
		ListViewAdapter.listview = listview;
		dbo = DatabaseOperator.getInstance(context);
		dbo.open();
	}

	@Override
	public int getCount() {
		// The row count comes straight from the shared MyConstants.dAllList, so rows follow that
		// list rather than a copy held here.
		return MyConstants.dAllList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, and getItemId always 0; rows are read by position from MyConstants.dAllList
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The MID+CID tag is set only when a row view is first inflated; a recycled view keeps
			// the tag of the row it was inflated for.
			convertView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.download_management_list_style, null);
			//设置tag
			convertView.setTag(MyConstants.dAllList.get(pos).getMID()+MyConstants.dAllList.get(pos).getCID());
		}
		TextView txt = (TextView) convertView.findViewById(R.id.port_txt);
		progress = (TextView) convertView.findViewById(R.id.progress);
		btn = (ImageView) convertView.findViewById(R.id.download_state);
		seekBar = (ProgressBar) convertView.findViewById(R.id.seekBar1);
		txt.setText(MyConstants.dAllList.get(pos).getCNAME());
		// POS must parse as an integer and CSIZE as a float, or getView throws
		// NumberFormatException.
		seekBar.setProgress(Integer.parseInt(MyConstants.dAllList.get(pos).getPOS()));
		float cSizef = Float.parseFloat(MyConstants.dAllList.get(pos).getCSIZE());
		// Two decimals: a CSIZE of "12.345" gives "12.35", so with a POSTXT of "3.1" a downloading
		// row reads "3.1M /12.35M  下载中".
		final String cSize = String.format("%.2f", cSizef);
		final String curCSize = MyConstants.dAllList.get(pos).getPOSTXT();		
		
		// Status codes: 1 and 2 are downloading, 3 and 5 paused, 4 and 6 failed, 7 complete. Going
		// by the log tags, 1, 3 and 4 are the url stage and 2, 5 and 6 the page stage. Any other
		// value leaves the button and text as the recycled view had them.
		states = Integer.parseInt(MyConstants.dAllList.get(pos).getSTATUS());
		switch (states) {
		case 1:
			btn.setImageResource(R.drawable.d_suspand);
			progress.setText(curCSize+"M /"+cSize+"M  下载中");
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("test", "url下载中");
					String MID = MyConstants.dAllList.get(pos).getMID();
					String CID = MyConstants.dAllList.get(pos).getCID();
					// Pausing a url-stage download moves status 1 to 3, so the stage is kept and a
					// resume restores 1. The row text changes at once, before the activity
					// refresh.
					DownloadManager.getInstance(context).pauseDownload(MID, CID);
					MyConstants.dAllList.get(pos).setSTATUS("3");
					btn.setImageResource(R.drawable.d_download);
					progress.setText(curCSize+"M /"+cSize+"M  暂停");
					DownloadManagementActivity.refreshListView();
				}
			});;
			break;
		case 2:
			btn.setImageResource(R.drawable.d_suspand);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("test", "Page下载中");
					String MID = MyConstants.dAllList.get(pos).getMID();
					String CID = MyConstants.dAllList.get(pos).getCID();
					DownloadManager.getInstance(context).pauseDownload(MID, CID);
					// A page-stage pause moves 2 to 5, the status whose resume handler returns it
					// to 2.
					MyConstants.dAllList.get(pos).setSTATUS("5");
					btn.setImageResource(R.drawable.d_download);
					progress.setText(curCSize+"M /"+cSize+"M  暂停");
					DownloadManagementActivity.refreshListView();
				}
			});;
			progress.setText(curCSize+"M /"+cSize+"M  下载中");
			break;
		case 3:
			btn.setImageResource(R.drawable.d_download);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("test", "url暂停");
					// Resume re-queues the chapter as a one-element list of MID/CID values, the
					// form every resume handler here passes to addTask.
					List<ContentValues> list = new ArrayList<ContentValues>();
					ContentValues ctl = new ContentValues();
					ctl.put("MID", MyConstants.dAllList.get(pos).getMID());
					ctl.put("CID", MyConstants.dAllList.get(pos).getCID());
					list.add(ctl);
					DownloadManager.getInstance(context).addTask(list, context);
					MyConstants.dAllList.get(pos).setSTATUS("1");
					btn.setImageResource(R.drawable.d_suspand);
					progress.setText(curCSize+"M /"+cSize+"M  下载中");
					DownloadManagementActivity.refreshListView();
				}
			});;
			progress.setText(curCSize+"M /"+cSize+"M  暂停");
			break;
		case 4:
			btn.setImageResource(R.drawable.d_download);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("test", "url失败");
					// A failed url-stage row restarts the same way as a paused one and goes back
					// to status 1.
					List<ContentValues> list = new ArrayList<ContentValues>();
					ContentValues ctl = new ContentValues();
					ctl.put("MID", MyConstants.dAllList.get(pos).getMID());
					ctl.put("CID", MyConstants.dAllList.get(pos).getCID());
					list.add(ctl);
					DownloadManager.getInstance(context).addTask(list, context);
					MyConstants.dAllList.get(pos).setSTATUS("1");
					btn.setImageResource(R.drawable.d_suspand);
					progress.setText(curCSize+"M /"+cSize+"M  下载中");
					DownloadManagementActivity.refreshListView();
				}
			});;
			progress.setText(curCSize+"M /"+cSize+"M  失败");
			break;
		case 5:
			btn.setImageResource(R.drawable.d_download);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("test", "page暂停");
					List<ContentValues> list = new ArrayList<ContentValues>();
					ContentValues ctl = new ContentValues();
					ctl.put("MID", MyConstants.dAllList.get(pos).getMID());
					ctl.put("CID", MyConstants.dAllList.get(pos).getCID());
					list.add(ctl);
					DownloadManager.getInstance(context).addTask(list, context);
					// Page-stage rows, status 5 or 6, resume to status 2 rather than 1.
					MyConstants.dAllList.get(pos).setSTATUS("2");
					btn.setImageResource(R.drawable.d_suspand);
					progress.setText(curCSize+"M /"+cSize+"M  下载中");
					DownloadManagementActivity.refreshListView();
				}
			});;
			progress.setText(curCSize+"M /"+cSize+"M  暂停");
			break;
		case 6:
			btn.setImageResource(R.drawable.d_download);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("test", "page失败");
					List<ContentValues> list = new ArrayList<ContentValues>();
					ContentValues ctl = new ContentValues();
					ctl.put("MID", MyConstants.dAllList.get(pos).getMID());
					ctl.put("CID", MyConstants.dAllList.get(pos).getCID());
					list.add(ctl);
					DownloadManager.getInstance(context).addTask(list, context);
					MyConstants.dAllList.get(pos).setSTATUS("2");
					btn.setImageResource(R.drawable.d_suspand);
					progress.setText(curCSize+"M /"+cSize+"M  下载中");	
					DownloadManagementActivity.refreshListView();
				}
			});;
			progress.setText(curCSize+"M /"+cSize+"M  失败");
			break;
		case 7:
			// A completed row's button records the chapter in MY_HISTORY and opens it in
			// ComicViewActivity.
			btn.setImageResource(R.drawable.d_stop);

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//添加到浏览数据库里面
					String sql="select mid,cid,cname,cnum,clickpid from MY_HISTORY where mid=?";
					// Looks up this comic's history by mid. A hit is updated in place; a miss
					// inserts a new row.
					Cursor cs=dbo.rawQuery(sql, new String[] { MyConstants.dAllList.get(pos).getMID() });
					int readnumss=cs.getCount();
					cs.moveToFirst();
					// Page the reader opens at; it stays 0 unless the stored history is for this
					// same chapter.
					int readpidp=0;
					try {
					if (readnumss>0){
						ContentValues cv=new ContentValues();
						cv.put("cid",Integer.parseInt(MyConstants.dAllList.get(pos).CID));
						cv.put("cname",MyConstants.dAllList.get(pos).CNAME);
						cv.put("readtime",Utils.toLocalDate(new Date()));
						// cnum drops the first and last characters of CNAME and parses the rest,
						// so a name "a12b" gives 12; a middle that is not an integer throws
						// NumberFormatException.
						cv.put("cnum",Integer.parseInt(MyConstants.dAllList.get(pos).CNAME.substring(1, MyConstants.dAllList.get(pos).CNAME.length()-1)));
						Constant.currentPage=0;
						// If this is the chapter last read, the reader resumes at the stored
						// CLICKPID. A different chapter starts at page 0, and CLICKPID is reset in
						// the row.
						if (cs.getString(cs.getColumnIndex("CID"))==MyConstants.dAllList.get(pos).getCID()||cs.getString(cs.getColumnIndex("CID")).equals(MyConstants.dAllList.get(pos).getCID())){
							// 本地以前看到的pid
							readpidp = Integer.parseInt(cs.getString(cs.getColumnIndex("CLICKPID")));
						}else{
							readpidp=0;
							cv.put("CLICKPID", 0);
						}
						dbo.update("MY_HISTORY", cv, "mid=?", new String[] { MyConstants.dAllList.get(pos).MID});
						
						cs.close();
					}else{
			   		ContentValues cv = new ContentValues();
					cv.put("mid",
							Integer.parseInt(MyConstants.dAllList.get(pos).MID));
					cv.put("mname",
							MyConstants.dAllList.get(pos).MNAME);
					cv.put("cid",
							Integer.parseInt(MyConstants.dAllList.get(pos).CID));
					cv.put("cname",  
							MyConstants.dAllList.get(pos).CNAME);
					cv.put("cnum",  
							Integer.parseInt(MyConstants.dAllList.get(pos).CNAME.substring(1, MyConstants.dAllList.get(pos).CNAME.length()-1)));
					cv.put("readtime", Utils.toLocalDate(new Date()));
					// New history rows start with upflag 0 and the literal text "null" as pageurl.
					cv.put("upflag",0);
					cv.put("pageurl","null");
					dbo.insert("MY_HISTORY",cv);
					}					
					} finally {
						// The finally block closes the cursor even when a parse above throws.
						cs.close();
					}
					DownloadBean bean =MyConstants.dAllList.get(pos);
					
					Bundle addb = new Bundle();
					addb.putString("bookid",bean.getMID());
					addb.putString("partid",bean.getCID());
					addb.putString("bookname",bean.getMNAME());
					addb.putString("partnum",bean.getCNAME());
					addb.putString("coverurl",bean.getICON_RUL());
					addb.putString("partnumber",bean.getCNAME().substring(1, MyConstants.dAllList.get(pos).getCNAME().length()-1)); 
					// readpidp carries the resume page into the reader as pagerPosition.
					addb.putInt("pagerPosition", readpidp);
					
					Intent intent = new Intent();
					// The reader gets all values nested in one Bundle under the key readinfo.
					intent.putExtra("readinfo", addb);
					intent.setClass(context, ComicViewActivity.class);
					context.startActivity(intent);		
				}

			});
			progress.setText(curCSize+"M /"+cSize+"M  完成");
			break;
		default:
			break;
		}
		
		return convertView;
	}
	
	public void updateView(int itemIndex, String CID) {
		// ListView holds children only for visible rows, so the index is shifted by the first
		// visible position: index 12 with first visible 10 is child 2. Rows above the screen give
		// a negative offset and are skipped, and rows below it make getChildAt return null.
		int visiblePosition = listview.getFirstVisiblePosition();	                           
		if (itemIndex - visiblePosition >= 0) {
			View view = listview.getChildAt(itemIndex - visiblePosition);                     
			if (view != null) {
				// The CID check stops a stale index from repainting a different chapter if the
				// list changed since the caller took the index. Rebinding through getView updates
				// the row in place without a full data-set change.
				if (itemIndex < MyConstants.dAllList.size()&& MyConstants.dAllList.get(itemIndex).getCID().equals(CID)) {
					getView(itemIndex, view, listview);
				}
			}
		}
	}
}
