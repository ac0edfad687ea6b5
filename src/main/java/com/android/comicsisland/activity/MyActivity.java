/*
 * Shows one of four lists (downloaded comics, collections, bookmarks and reading history) in an
 * ExpandableListView, and a bottom bar picks which one; the static whereFrom holds the choice as 0
 * to 3. Each getListN reads rows from its table through DatabaseOperator, appends them to the
 * matching shared list in MyConstants, and shows an empty-state tip or the list. A new
 * ElistAdapter built with the same index then draws that list. A tap on a group uses whereFrom to
 * pick the list: a download opens the book detail tab, and the other three start
 * ComicViewActivity. Download page callbacks go through mHandler, which reloads only the download
 * list.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.ElistAdapter;
import com.android.comicsisland.bean.BookMarkBean;
import com.android.comicsisland.bean.CollectionBean;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.bean.HistoryBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.downloadmamager.DownloadManager;
import com.android.comicsisland.listener.MyPorgressListener;
import com.android.comicsisland.tools.MyConstants;
import com.android.comicsisland.view.BottomBar;
import com.android.comicsisland.view.BottomBarOnClickListener;
import com.umeng.analytics.MobclickAgent;

public class MyActivity extends BaseActivity implements BottomBarOnClickListener,MyPorgressListener{
	/**
	 * Static reference to the current instance, set in init; the adapters and intents use it as
	 * their context, and it is also the object handed to DownloadManager as listener.
	 */
	public static MyActivity mContext;
	ExpandableListView exListView;
	public static ElistAdapter esa;
	/**
	 * Which list is shown: 0 downloads, 1 collections, 2 bookmarks, 3 history. Being static, it
	 * outlives the instance, so onResume reopens the last tab until onDestroy sets it back to 0.
	 */
	public static int whereFrom = 0;//记录当前位置
	private BottomBar bb;
	/**
	 * Bottom bar labels in whereFrom order: download, collection, bookmark, history.
	 */
	String[]bbTxt = {"下载","收藏","书签","历史"};
	public TextView tip;
	public static DatabaseOperator dbo;
	/**
	 * Group position of the last tapped row; onResume sets it back to 0.
	 */
	public static int listItem = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my);
		init();
	}

	public void init(){
		mContext = this;
		// The database has to be open before getList0 below queries it.
		dbo = DatabaseOperator.getInstance(this);
		dbo.openDatabase();
		tip = (TextView)findViewById(R.id.tip);
		exListView = (ExpandableListView)findViewById(R.id.expandableListView1);
		//默认加载下载信息
		MyConstants.downloadList.clear();
		getList0();
		bb = (BottomBar)findViewById(R.id.bottomBar);
		exListView.setGroupIndicator(null);
		// Mode 0 matches the starting whereFrom, so the first screen shows downloads.
		esa = new ElistAdapter(mContext,0,exListView);
		exListView.setAdapter(esa);
		exListView.setCacheColorHint(0);
		exListView.setDivider(null);
		exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPos, long id) {
				listItem = groupPos;
				switch (whereFrom) {
				case 0:
					// Downloads go to the book detail tab, not the reader; the id and name are
					// passed through TabSelectActivity's static fields.
					TabSelectActivity.BookId = MyConstants.downloadList.get(groupPos).getMID()+"";
					TabSelectActivity.BookName = MyConstants.downloadList.get(groupPos).getMNAME()+"";
					TabSelectActivity.setCurrentTabByTag(TabSelectActivity.TAB_TAG_VISIT_BOOKDETAIL);
					break;
				case 1:
					// The reader gets book, chapter, cover, chapter count, process type and page
					// in one bundle under the "readinfo" extra, and cases 1 to 3 fill the same
					// keys.
					Bundle addb = new Bundle();
					addb.putString("bookid",MyConstants.collectionList.get(groupPos).getMID()+"");
					addb.putString("partid",MyConstants.collectionList.get(groupPos).getCID()+"");
					addb.putString("bookname",MyConstants.collectionList.get(groupPos).getMNAME());
					addb.putString("partnum",MyConstants.collectionList.get(groupPos).getCNAME());
					addb.putString("coverurl",MyConstants.collectionList.get(groupPos).getLOGOURL());
					addb.putString("partnumber",MyConstants.collectionList.get(groupPos).getCNUM()+"");//章节数
					addb.putString("processtype",MyConstants.collectionList.get(groupPos).getPROCESSTYPE());
					// For collections and history the page comes from CLICKPID; for bookmarks it
					// comes from PID.
					addb.putInt("pagerPosition",MyConstants.collectionList.get(groupPos).getCLICKPID());
					Intent intent = new Intent();
					intent.putExtra("readinfo", addb);
					intent.setClass(mContext, ComicViewActivity.class);
					mContext.startActivity(intent);
					break;
				case 2:
					Bundle addb2 = new Bundle();
					addb2.putString("bookid",MyConstants.bookMarkList.get(groupPos).getMID()+"");
					addb2.putString("partid",MyConstants.bookMarkList.get(groupPos).getCID()+"");
					addb2.putString("bookname",MyConstants.bookMarkList.get(groupPos).getMNAME());
					addb2.putString("partnum",MyConstants.bookMarkList.get(groupPos).getCNAME());
					addb2.putString("coverurl",MyConstants.bookMarkList.get(groupPos).getLOGO_URL());
					String CNUM = MyConstants.bookMarkList.get(groupPos).getCNAME();
					// The first and last characters of the chapter name are dropped when they are not
					// digits. For example, "第12话" becomes "12", and "12" stays "12".
					addb2.putString("partnumber",CNUM.replaceAll("^\\D|\\D$", ""));//从书签点过来,取章节名去掉首尾非数字字符作为章节数
					addb2.putInt("pagerPosition",MyConstants.bookMarkList.get(groupPos).getPID());
					addb2.putString("processtype",MyConstants.bookMarkList.get(groupPos).getPROCESSTYPE());//当前漫画处理类型
					Intent intent2 = new Intent();
					intent2.putExtra("readinfo", addb2);
					intent2.setClass(mContext, ComicViewActivity.class);
					mContext.startActivity(intent2);
					break;
				case 3:
					Bundle addb3 = new Bundle();
					addb3.putString("bookid",MyConstants.historyList.get(groupPos).getMID()+"");
					addb3.putString("partid",MyConstants.historyList.get(groupPos).getCID()+"");
					addb3.putString("bookname",MyConstants.historyList.get(groupPos).getMNAME());
					addb3.putString("partnum",MyConstants.historyList.get(groupPos).getCNAME());
					addb3.putString("coverurl",MyConstants.historyList.get(groupPos).getLOGOURL());
					addb3.putString("partnumber",MyConstants.historyList.get(groupPos).getCNUM()+"");
					addb3.putString("processtype",MyConstants.historyList.get(groupPos).getPROCESSTYPE());
					addb3.putInt("pagerPosition",MyConstants.historyList.get(groupPos).getCLICKPID());
					Intent intent3 = new Intent();
					intent3.putExtra("readinfo", addb3);
					intent3.setClass(mContext, ComicViewActivity.class);
					mContext.startActivity(intent3);
					break;
				default:
					break;
				}
				return true;
			}
		});
		exListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other group, so at most one group stays expanded.
				for (int i = 0; i < esa.getGroupCount(); i++) {
					if (groupPosition != i) {
						exListView.collapseGroup(i);
					}
				}
				
			}
		});
	}

	//刷新适配器
	public static void refreshList(){
		// esa is null until init has run, so this must not be called before then.
		esa.notifyDataSetChanged();
	}
	//删除单条信息
	public void removeItem(int pos) {
		// Only collections (1) and history (3) delete rows; on the other tabs the data stays and
		// only the adapter is set again.
		switch (whereFrom) {
		case 1:
			// The delete matches on MID, so every row of that book in the table goes. The database
			// is changed before the list so that pos still points at the right bean.
			dbo.deleteData("MY_COLLECTION", "MID = "+MyConstants.collectionList.get(pos).getMID(), null);
			MyConstants.collectionList.remove(pos);
			esa.notifyDataSetChanged();
			break;
		case 3:
			dbo.deleteData("MY_HISTORY", "MID = "+MyConstants.historyList.get(pos).getMID(), null);
			MyConstants.historyList.remove(pos);
			esa.notifyDataSetChanged();
			break;
		}
		// Setting the adapter again makes the list rebuild all its rows from the changed data.
		exListView.setAdapter(esa);
	}
	//删除全部
	public void removeAllItem(){
		switch (whereFrom) {
		case 1:
			// The shared list is emptied together with its table, so the view and the database
			// stay in step.
			MyConstants.collectionList.clear();
			esa.notifyDataSetChanged();
			dbo.deleteData("MY_COLLECTION","", null);
			break;
		case 3:
			MyConstants.historyList.clear();
			esa.notifyDataSetChanged();
			dbo.deleteData("MY_HISTORY","", null);
			break;
		}
		exListView.setAdapter(esa);
	}
	public void getList0() {
		// The count is only logged and is not used.
		Log.d("test","DB Cont = "+dbo.getCount("BOOK_INFO","", null));
		// A takes one row per MID from BOOK_INFO. B counts the CIDs of each MID whose STATES is 7.
		// The left join keeps books with no such rows, COALESCE turns their count into 0, and the
		// newest ADDTIME comes first. Example: a book with three rows, two of them with STATES 7,
		// gets COUNT 2.
		Cursor c = dbo.queryBySql("SELECT A.MID, A.MNAME, A.CUR_UPDATE_CID, A.ICONURL, A.ADDTIME, A.PROCESSTYPE ,COALESCE(B.COUNT, 0) AS COUNT FROM (SELECT MID, MNAME, CUR_UPDATE_CID, ICONURL, ADDTIME, PROCESSTYPE FROM BOOK_INFO GROUP BY MID) A  LEFT JOIN (SELECT MID, COUNT(CID) AS COUNT FROM BOOK_INFO WHERE STATES == 7  GROUP BY MID ) B ON A.MID == B.MID ORDER BY  A.ADDTIME DESC", null);
		// After moveToFirst, the loop reads getCount() rows and steps with moveToNext; on an empty
		// cursor the loop body never runs.
		c.moveToFirst();
		// With no rows, the tip (no downloaded comics yet) is shown and the list hidden; otherwise
		// the other way round.
		if (c.getCount() <= 0) {
			tip.setVisibility(View.VISIBLE);
			tip.setText("还没下载漫画喔~");
			exListView.setVisibility(View.GONE);
		} else {
			exListView.setVisibility(View.VISIBLE);
			tip.setVisibility(View.GONE);
		}
		for (int i = 0; i < c.getCount(); i++) {
			DownloadBean bean = new DownloadBean();
			bean.setMID(c.getString(c.getColumnIndex("MID")));
			bean.setICON_RUL(c.getString(c.getColumnIndex("ICONURL")));
			bean.setMNAME(c.getString(c.getColumnIndex("MNAME")));
			bean.setCUR_UPDATE_CID(c.getString(c.getColumnIndex("CUR_UPDATE_CID")));
			// CID_TOTAL holds B's STATES-7 count, not the number of rows the book has.
			bean.setCID_TOTAL(c.getString(c.getColumnIndex("COUNT")));
			bean.setPROCESSTYPE(c.getString(c.getColumnIndex("PROCESSTYPE")));
			MyConstants.downloadList.add(bean);
			c.moveToNext();
		}
		c.close();
	}
	public void getList1() {
		// This loader opens the database again before reading; the others rely on the open done in
		// init.
		dbo.openDatabase();
		Log.d("test","DB Cont = "+dbo.getCount("MY_COLLECTION","", null));
		// Newest READTIME first, so position 0 is the most recently read collection.
		Cursor c = dbo.queryBySql("select * from MY_COLLECTION order by readtime desc", null);
		c.moveToFirst();
		if (c.getCount() <= 0) {
			tip.setVisibility(View.VISIBLE);
			tip.setText("还没收藏漫画喔~");
			exListView.setVisibility(View.GONE);
		} else {
			exListView.setVisibility(View.VISIBLE);
			tip.setVisibility(View.GONE);
		}
		for (int i = 0; i < c.getCount(); i++) {
			CollectionBean bean = new CollectionBean();
			// Columns are looked up by name, so these names must match the MY_COLLECTION schema;
			// getColumnIndex returns -1 for a name it can't find.
			bean.setMID(c.getInt(c.getColumnIndex("MID")));
			bean.setMNAME(c.getString(c.getColumnIndex("MNAME")));
			bean.setCID(c.getInt(c.getColumnIndex("CID")));
			bean.setCNAME(c.getString(c.getColumnIndex("CNAME")));
			bean.setAUTHOR(c.getString(c.getColumnIndex("AUTHOR")));
			bean.setCLICKPID(c.getInt(c.getColumnIndex("CLICKPID")));
			bean.setLOGOURL(c.getString(c.getColumnIndex("LOGOURL")));
			bean.setCATE(c.getInt(c.getColumnIndex("CATE")));
			bean.setREADMODE(c.getInt(c.getColumnIndex("READMODE")));
			bean.setREADWAY(c.getInt(c.getColumnIndex("READWAY")));
			bean.setLASTUPCID(c.getInt(c.getColumnIndex("LASTUPCID")));
			bean.setREADTIME(c.getString(c.getColumnIndex("READTIME")));
			bean.setLASTUPTIME(c.getString(c.getColumnIndex("LASTUPTIME")));
			bean.setUPFLAG(c.getInt(c.getColumnIndex("UPFLAG")));
			bean.setCNUM(c.getInt(c.getColumnIndex("CNUM")));
			bean.setPROCESSTYPE(c.getString(c.getColumnIndex("PROCESSTYPE")));
			bean.setScore(c.getString(c.getColumnIndex("SCORE")));
			bean.setUpdateNum(c.getString(c.getColumnIndex("UPDATEPARTNUM")));
			MyConstants.collectionList.add(bean);
			c.moveToNext();
		}
		c.close();
	}
	public void getList2() {
		Log.d("test","DB Cont = "+dbo.getCount("BOOK_MARK","", null));
		// Bookmarks are sorted by LASTUPTIME, not READTIME.
		Cursor c = dbo.queryBySql("select * from BOOK_MARK order by lastuptime desc", null);
		c.moveToFirst();
		if (c.getCount() <= 0) {
			tip.setVisibility(View.VISIBLE);
			tip.setText("还没添加过书签喔~");
			exListView.setVisibility(View.GONE);
		} else {
			exListView.setVisibility(View.VISIBLE);
			tip.setVisibility(View.GONE);
		}
		for (int i = 0; i < c.getCount(); i++) {
			BookMarkBean bean = new BookMarkBean();
			bean.setMID(c.getInt(c.getColumnIndex("MID")));
			bean.setMNAME(c.getString(c.getColumnIndex("MNAME")));
			bean.setCID(c.getInt(c.getColumnIndex("CID")));
			bean.setCNAME(c.getString(c.getColumnIndex("CNAME")));
			bean.setPID(c.getInt(c.getColumnIndex("PID")));
			bean.setCINDEX(c.getInt(c.getColumnIndex("CINDEX")));
			// The cover is read from COVERURL and stored as LOGO_URL, which the tap handler sends
			// as coverurl.
			bean.setLOGO_URL(c.getString(c.getColumnIndex("COVERURL")));
			bean.setLASTUPTIME(c.getString(c.getColumnIndex("LASTUPTIME")));
			bean.setPROCESSTYPE(c.getString(c.getColumnIndex("PROCESSTYPE")));
			MyConstants.bookMarkList.add(bean);
			c.moveToNext();
		}
		c.close();
	}
	public void getList3() {
		Log.d("test","DB Cont = "+dbo.getCount("MY_HISTORY","", null));
		// Newest READTIME first, as for collections.
		Cursor c = dbo.queryBySql("select * from MY_HISTORY order by readtime desc", null);
		c.moveToFirst();
		if (c.getCount() <= 0) {
			tip.setVisibility(View.VISIBLE);
			tip.setText("还没有留下足迹喔~");
			exListView.setVisibility(View.GONE);
		} else {
			exListView.setVisibility(View.VISIBLE);
			tip.setVisibility(View.GONE);
		}
		for (int i = 0; i < c.getCount(); i++) {
			HistoryBean bean = new HistoryBean();
			bean.setMID(c.getInt(c.getColumnIndex("MID")));
			bean.setMNAME(c.getString(c.getColumnIndex("MNAME")));
			bean.setCID(c.getInt(c.getColumnIndex("CID")));
			bean.setCNAME(c.getString(c.getColumnIndex("CNAME")));
			bean.setAUTHOR(c.getString(c.getColumnIndex("AUTHOR")));
			bean.setCLICKPID(c.getInt(c.getColumnIndex("CLICKPID")));
			bean.setLOGOURL(c.getString(c.getColumnIndex("LOGOURL")));
			bean.setREADMODE(c.getInt(c.getColumnIndex("READMODE")));
			bean.setREADWAY(c.getInt(c.getColumnIndex("READWAY")));
			bean.setLASTUPCID(c.getInt(c.getColumnIndex("LASTUPCID")));
			bean.setREADTIME(c.getString(c.getColumnIndex("READTIME")));
			bean.setLASTUPTIME(c.getString(c.getColumnIndex("LASTUPTIME")));
			bean.setUPFLAG(c.getInt(c.getColumnIndex("UPFLAG")));
			bean.setCNUM(c.getInt(c.getColumnIndex("CNUM")));
			bean.setPROCESSTYPE(c.getString(c.getColumnIndex("PROCESSTYPE")));
			MyConstants.historyList.add(bean);
			c.moveToNext();
		}
		c.close();
	}
	
	@Override
	public void onClick(int position) {
		switch (position) {
		case 0:
			whereFrom = 0;
			MyConstants.downloadList.clear();
			getList0();
			esa = new ElistAdapter(mContext,0,exListView);
			exListView.setAdapter(esa);
			break;
		case 1:
			whereFrom = 1;
			MyConstants.collectionList.clear();
			getList1();
			esa = new ElistAdapter(mContext,1,exListView);
			exListView.setAdapter(esa);
			break;
		case 2:
			whereFrom = 2;
			MyConstants.bookMarkList.clear();
			getList2();
			esa = new ElistAdapter(mContext,2,exListView);
			exListView.setAdapter(esa);
			break;
		case 3:
			whereFrom = 3;
			MyConstants.historyList.clear();
			getList3();
			esa = new ElistAdapter(mContext,3,exListView);
			exListView.setAdapter(esa);
			break;
		}
		
	}
	@Override
	public void onClick(String position, int pos) {
		
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);  
		// The listener is added on every resume and removed at pause, so download callbacks reach this activity.
		DownloadManager.getInstance(mContext).addListener(mContext);
		listItem = 0;
		// onPause removes all of the bar's views, so the bar is rebuilt from bbTxt on each resume,
		// with whereFrom as the selected item.
		bb.addItems(bbTxt,whereFrom);
		bb.setBottomBarOnClickListener(this,whereFrom);	
		// The current tab is reloaded from the database on every return, so changes saved while
		// away show up.
		switch (whereFrom) {
		case 0:
			whereFrom = 0;
			MyConstants.downloadList.clear();
			getList0();
			esa = new ElistAdapter(mContext,0,exListView);
			exListView.setAdapter(esa);
			break;
		case 1:
			whereFrom = 1;
			MyConstants.collectionList.clear();
			getList1();
			esa = new ElistAdapter(mContext,1,exListView);
			exListView.setAdapter(esa);
			break;
		case 2:
			whereFrom = 2;
			MyConstants.bookMarkList.clear();
			getList2();
			esa = new ElistAdapter(mContext,2,exListView);
			exListView.setAdapter(esa);
			break;
		case 3:
			whereFrom = 3;
			MyConstants.historyList.clear();
			getList3();
			esa = new ElistAdapter(mContext,3,exListView);
			exListView.setAdapter(esa);
			break;
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Pairs with addListener in onResume.
		DownloadManager.getInstance(mContext).removeListener(mContext);
		if(bb!=null){
			bb.removeAllViews();
		}
	}

	@Override
	public void Progress(int progressNumber, String progress, int code,
			String mID, String cID, int CIDindex) {
		
	}
	
	/**
	 * This Handler is created with the activity, so it runs on the main thread; getPageSuccess
	 * posts to it, so the list reload and adapter swap run there, whatever thread made the
	 * callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is not read; only the download tab (0) is reloaded, because only that tab
			// shows download counts.
			switch (whereFrom) {
			case 0:
				MyConstants.downloadList.clear();
				getList0();
				esa = new ElistAdapter(mContext,0,exListView);
				exListView.setAdapter(esa);
				break;
			}
		}
	};
	@Override
	public void getPageSuccess(String MID, String CID, String PID) {
		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessage(msg);
	}
	@Override
	public void getPageFail(String MID, String CID, String PID, Object obj) {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// whereFrom is static, so it is set back here; the next instance then starts on the
		// download tab.
		whereFrom = 0;
	}

}
