/*
 * Shows the chapter list of one novel from a single source, each chapter with a grid of its parts,
 * and lets the user open a part for reading, flip the list order, switch to downloaded chapters
 * only, or go to the download screen. onCreate reads the book's bundle, builds the views, asks the
 * server for the chapter list and loads downloaded chapters from the local NOVEL_INFO table. The
 * server reply fills chapterList and the table fills allChapterList. ChapterAdapter shows one of
 * the two lists and gives each row a PartAdapter, which highlights parts found in allChapterList.
 * Tapping a part runs savePartProgress, which writes NOVEL_HISTORY and NOVEL_COLLECTION before
 * openReadDetail starts the reader.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.NovelCharpterBean;
import com.android.comicsisland.bean.NovelPartBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 多源列表
 * 
 */
@NBSInstrumented
public class NovelSourcePartActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Chapters from the server reply. The list is reversed in place whenever the order flag
	 * changes, and the adapter shows it when not in downloaded-only mode.
	 */
	private List<NovelCharpterBean> chapterList = null;// 章节列表
	/**
	 * Rebuilt from NOVEL_INFO rows with STATES = 7 by every loadPartsFromDb call. PartAdapter
	 * scans it to decide which parts to draw as downloaded.
	 */
	private List<NovelCharpterBean> allChapterList = null;// 所有已经下载的章节列表
	private List<String> spareList = null;
	public DatabaseHelper database;
	private TextView titleView, bookSourceView,orderByTextView,downloadTextView;
	private Button backButton, downloadButton,orderByButton,sourceDownloadButton;
	private ListView chapterListView;
	private ChapterAdapter chapterAdapter;
	private RelativeLayout orderByLayout,downLayout;
	private String spareText, spareTextOne, spareTextTwo;
	private String bigBookInfo;
	private String sourceName;
	/**
	 * Stays -1 only when the intent has no "bookinfo" bundle. With a bundle that lacks the key,
	 * Bundle.getInt gives 0. It is passed on unchanged to the download screen.
	 */
	private int position = -1;
	private String fromSource;
	/**
	 * Book data copied from the intent bundle. partJson instead holds the raw text of the last
	 * chapter-list reply, which the download button forwards.
	 */
	private String subjectName, brief, coverUrl, bookName, author, bigBookId,
			score, keyName, bookId, updateMessage, updateDate, sourceSiteName,
			partJson, progressType,totalPart;
	/**
	 * Row count of NOVEL_HISTORY for this book from the last savePartProgress. A count above zero
	 * means update the row, zero means insert one.
	 */
	private int historyCount = 0;
	private boolean descending = false;// 列表是否倒序展示
	private boolean selectAllMode = false;// 是否只显示已下载章节
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_novel_sourcepart);
		// The database must be open before loadPartsFromDb and any part tap query it.
		database = DatabaseHelper.getInstance(this);
		database.open();
		readIntentExtras();
		// Both ids come from the bundle, so a missing bundle leaves them null and the screen is
		// closed.
		if(CommonUtils.isEmpty(bigBookId)||CommonUtils.isEmpty(bookId)){
			finish();
		}
		// Views and the adapter are built before initData and refreshOrderLabel, which touch
		// chapterAdapter, orderByButton and orderByTextView.
		initViews();
		initData();
		// Fills allChapterList before any part grid is drawn, since PartAdapter.getView iterates
		// it.
		loadPartsFromDb(bookId);
		refreshOrderLabel();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads downloaded parts so highlights include rows written while this screen was
		// hidden.
		loadPartsFromDb(bookId);
		// Another screen may have changed "isDasc". chapterList is reversed only when the stored
		// value differs from the current flag, so list order and flag stay matched.
		boolean dasc = getBooleanPreference("isDasc",false);
		if(descending != dasc){
			descending = dasc;
			Collections.reverse(chapterList);
			refreshOrderLabel();
		}
		chapterAdapter.notifyDataSetChanged();
	}

	private void readIntentExtras() {
		// Every field below is read from this one bundle. Without it they all stay null.
		Bundle bookInfo = getIntent().getBundleExtra("bookinfo");
		if (bookInfo != null) {
			bigBookInfo = bookInfo.getString("bigBookInfo");
			sourceName = bookInfo.getString("sourceName");
			position = bookInfo.getInt("position");
			fromSource = bookInfo.getString("from");
			subjectName = bookInfo.getString("subject_name");
			coverUrl = bookInfo.getString("coverurl");
			bookName = bookInfo.getString("bigbook_name");
			brief = bookInfo.getString("bigbook_brief");
			score = bookInfo.getString("gradescore");
			author = bookInfo.getString("bigbook_author");
			bigBookId = bookInfo.getString("bigbook_id");
			keyName = bookInfo.getString("key_name");
			bookId = bookInfo.getString("book_id");
			progressType = bookInfo.getString("progresstype");
			updateMessage = bookInfo.getString("updatemessage");
			updateDate = bookInfo.getString("updatedate");
			sourceSiteName = bookInfo.getString("source_name");
			totalPart = bookInfo.getString("totalpart");
		}
	}

	/**记录阅读进度并打开阅读页*/
	private void savePartProgress(NovelCharpterBean chapterInfo, int position) {
		// position is the index of the tapped cell in this chapter's partList, not the row in the
		// chapter list.
		String cid = chapterInfo.chapterid;
		String pid = chapterInfo.partList.get(position).partid;
		//判断是否缓存了
		boolean canReadable = false;//是否已缓存，可离线阅读
		Cursor cur = null;
		try {
			// A NOVEL_INFO row with STATES = 7 for this book, chapter and part counts as cached,
			// so the part can be read offline.
			cur = database.query(
					"select * from NOVEL_INFO where MID = ? and CID = ? and PID = ? and STATES = 7",
					new String[] { bookId, cid, pid });
			if (cur.getCount() > 0) {
				canReadable = true;
			}else{
				// Not cached and no network: a toast is shown and the method returns before any
				// history is written or the reader opens.
				if (!CommonUtils.isNetworkAvailable(this)) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.detail_net_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		Cursor historyCur = null;
		try {
			historyCur = database.query(
					"select * from NOVEL_HISTORY where mid = ?", new String[] { bookId });
			historyCount = historyCur.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (historyCur != null) {
				historyCur.close();
			}
		}
		// NOVEL_HISTORY keeps its rows by mid. If rows exist they get the new chapter, part and
		// read time. Otherwise a full row with the book's details is inserted.
		if (historyCount > 0) {
			ContentValues values = new ContentValues();
			values.put("cid", cid);
			values.put("pid", pid);
			values.put("cname", chapterInfo.chaptername);
			values.put("UPDATAPARTNAME", updateMessage);
			values.put("readtime", CommonUtils.formatDate(new Date()));
			database.update("NOVEL_HISTORY", values, "mid=?",
					new String[] { bookId });
		} else {
			ContentValues values = new ContentValues();
			values.put("UPDATAPARTNAME", updateMessage);
			values.put("mid", bookId);
			values.put("mname", bookName);
			values.put("cid", cid);
			values.put("pid", pid);
			values.put("cname", chapterInfo.chaptername);
			values.put("cnum", totalPart);
			values.put("author", author);
			values.put("score", score);
			values.put("logourl", coverUrl);
			values.put("readtime", CommonUtils.formatDate(new Date()));
			values.put("LASTUPTIME", updateDate);
			values.put("processtype", progressType);
			values.put("upflag", 0);
			values.put("pageurl", "nulll");
			values.put("lastupcid",  chapterList.size());
			database.insert("NOVEL_HISTORY", values);
		}
		//同时更新收藏
		try {
			cur = database.query(
					"select * from NOVEL_COLLECTION where MID = ?", new String[] { bookId });
			// The collection is only touched when this book is already in it.
			if (cur.getCount() > 0) {
				// Clears the lastselect flag on every collection row that has it, then sets it on
				// this book's row, so afterwards this book holds the mark.
				ContentValues reset = new ContentValues();
				reset.put("lastselect", 0);
				database.update("NOVEL_COLLECTION", reset, "lastselect=?", new String[] { "1" });
				ContentValues values = new ContentValues();
				values.put("UPDATAPARTNAME", updateMessage);
				values.put("mid", bookId);
				values.put("lastselect", 1);
				values.put("mname", bookName);
				values.put("cid", cid);
				values.put("CLICKPID", pid);
				values.put("pname", chapterInfo.partList.get(position).partname);
				values.put("cname", chapterInfo.chaptername);
				values.put("cnum", totalPart);
				values.put("author", author);
				values.put("score", score);
				values.put("logourl", coverUrl);
				values.put("processtype", progressType);
				values.put("readtime", CommonUtils.formatDate(new Date()));
				values.put("LASTUPTIME", updateDate);
				values.put("upflag", 0);
				values.put("cate", 1);
				values.put("pageurl", "null");
				values.put("lastupcid", totalPart);
				values.put("first", 1);
				database.update("NOVEL_COLLECTION", values, "MID=?", new String[] { bookId });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		// Reached whether or not the collection update failed. Only the no-network case above
		// skips opening.
		openReadDetail(chapterInfo, canReadable,pid);
	}

	/***open read activity**/
	public void openReadDetail(final NovelCharpterBean chapterInfo,boolean canReadable,final String pid){
		// The dialog appears only when a network is available, it is not Wi-Fi, and the part is
		// not cached. For example, a cached part on mobile data opens at once, and any part on
		// Wi-Fi also opens at once.
		if(!CommonUtils.isWifi(this)&&CommonUtils.isNetworkAvailable(NovelSourcePartActivity.this)&&!canReadable){
			AlertDialog.Builder builder = new AlertDialog.Builder(NovelSourcePartActivity.this);
			builder.setMessage(getResources().getString(R.string.readnet));
			builder.setTitle(getResources().getString(R.string.app_name));
	
			builder.setPositiveButton(getResources().getString(R.string.continue_go), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Both branches send the same four extras: book id, chapter id, part id and
					// book name.
					Intent intent = new Intent(NovelSourcePartActivity.this,NovelReadDetailActivity.class);
					intent.putExtra("MID", bookId);
					intent.putExtra("CID", chapterInfo.chapterid);
					intent.putExtra("PID", pid);
					intent.putExtra("bookname", bookName);
					startActivity(intent);
				}
			});
	
			builder.setNegativeButton(getResources().getString(R.string.continue_not), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining only closes the dialog. History and collection were already
					// updated by savePartProgress.
					dialog.dismiss();
				}
			});
	
			builder.create().show();
		}else{
			Intent intent = new Intent(NovelSourcePartActivity.this,NovelReadDetailActivity.class);
			intent.putExtra("MID", bookId);
			intent.putExtra("CID", chapterInfo.chapterid);
			intent.putExtra("PID", pid);
			intent.putExtra("bookname", bookName);
			startActivity(intent);
		}
	
	}
	
	private void initData() {
		// A new empty list each call. The reply handler appends to it.
		chapterList = new ArrayList<NovelCharpterBean>();
		// The stored order is read before the request, so the reply handler can reverse the new
		// data to match.
		descending = getBooleanPreference("isDasc", false);
		if (!CommonUtils.isEmpty(bookId)) {
			// No request is made when bookId is empty. The list stays empty.
			requestChapterList();
		}
	}

	/**
	 * 获取章节信息
	 */
	public void requestChapterList() {
		if (CommonUtils.isNetworkAvailable(this)) {
			// The request parameters are shared through the base activity, so they are cleared
			// before this request's two are added.
			requestParams.clear();
			addRequestParam("lightbookid", bookId);
			addRequestParam("sort", "1");
			startRequest("http://comic-api.example/comic/lightchapterlist", true, -1);
		} else {
			Toast.makeText(this, R.string.detail_net_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void handleChapterResponse(String jsonStr, int flag) {
		super.handleChapterResponse(jsonStr, flag);
		if (!CommonUtils.isEmpty(jsonStr)) {
			// The raw reply is kept even when the code is not "200", so the download button's
			// check sees only whether some reply text arrived.
			partJson = jsonStr;
			String code = CommonUtils.getJsonValue(jsonStr, "code");// 返回码
			if ("200".equals(code)) {// 成功
				String info = CommonUtils.getJsonValue(jsonStr, "info");
				if (info != null) {
					// Length 2 covers an empty JSON array: "[]" has length 2 and is treated as no
					// data, which shows the error toast.
					if (info.length() > 2) {// 有值
						try {
							List<NovelCharpterBean> currList = JsonUtils.fromJson(info,
									new TypeToken<ArrayList<NovelCharpterBean>>() {
											}.getType());
							if (currList != null && !currList.isEmpty()) {
								// Appends to whatever chapterList already holds. A second reply
								// adds its chapters after the first.
								chapterList.addAll(currList);
								// Reverses the whole list after adding. With descending set,
								// server order [1, 2, 3] becomes [3, 2, 1].
								if(descending){
									Collections.reverse(chapterList);
								}
								// Points the adapter at chapterList whatever selectAllMode is.
								chapterAdapter.setChapters(chapterList);
							    chapterAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(this,
									R.string.connect_error,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this,
								R.string.connect_error,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this,
							R.string.connect_error,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this,
						R.string.connect_error,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this,
					R.string.connect_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		orderByTextView = (TextView) findViewById(R.id.text_source_orderby);
		downloadTextView = (TextView) findViewById(R.id.text_source_download);
		orderByButton = (Button) findViewById(R.id.btn_source_orderby);
		sourceDownloadButton  = (Button) findViewById(R.id.btn_source_download);
		orderByLayout = (RelativeLayout) findViewById(R.id.orderby);
		orderByLayout.setOnClickListener(this);
		
		downLayout = (RelativeLayout) findViewById(R.id.down);
		downLayout.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(bookName);
		bookSourceView = (TextView) findViewById(R.id.book_source);
		bookSourceView.setText(getResources().getString(R.string.source_detial)+sourceSiteName);
		backButton = (Button) findViewById(R.id.back); // 返回
		backButton.setOnClickListener(this);
		downloadButton = (Button) findViewById(R.id.btn_down); // 下载
		downloadButton.setOnClickListener(this);
		chapterListView = (ListView) findViewById(R.id.mListView);
		// The adapter starts with its own empty list until a reply or the downloaded-only toggle
		// hands it one.
		chapterAdapter = new ChapterAdapter(this);
		chapterListView.setAdapter(chapterAdapter);
	}

	
	
	@Override
	public void onClick(View v) {
		// Every path ends with onClickEventExit. The early returns call it themselves before
		// leaving.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.btn_down:
			// 友盟统计
			MobclickAgent.onEvent(NovelSourcePartActivity.this,"source_part",getString(R.string.tab_download));
			if (!CommonUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, R.string.detail_net_error,
						Toast.LENGTH_SHORT).show();
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// Blocks only when all three are empty. Any one non-empty value lets the download
			// screen open.
			if (CommonUtils.isEmpty(bigBookId)
					&& CommonUtils.isEmpty(bookId)
					&& CommonUtils.isEmpty(partJson)) {
				Toast.makeText(this,
						R.string.part_error,
						Toast.LENGTH_SHORT).show();
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// Repeats the incoming keys plus partJson under the "partinfo" extra. totalpart is not
			// forwarded.
			Bundle bundle = new Bundle();
			bundle.putString("bigBookInfo", bigBookInfo);
			bundle.putString("sourceName", sourceName);
			bundle.putInt("position", position);
			bundle.putString("partJson", partJson);
			bundle.putString("subject_name", subjectName);
			bundle.putString("coverurl", coverUrl);
			bundle.putString("bigbook_name", bookName);
			bundle.putString("bigbook_brief", brief);
			bundle.putString("gradescore", score);
			bundle.putString("bigbook_author", author);
			bundle.putString("bigbook_id", bigBookId);
			bundle.putString("key_name", keyName);
			bundle.putString("book_id", bookId);
			bundle.putString("progresstype", progressType);
			bundle.putString("updatemessage", updateMessage);
			bundle.putString("updatedate", updateDate);
			bundle.putString("source_name", sourceSiteName);
			Intent intent = new Intent(this, NovelDownInfoActivity.class);
			intent.putExtra("partinfo", bundle);
			startActivity(intent);
			break;
		case R.id.orderby:
			MobclickAgent.onEvent(NovelSourcePartActivity.this,"source_part",getString(R.string.orderby));
			// Flips the flag, updates the label, saves it to "isDasc" and reverses chapterList in
			// place. allChapterList is not reversed here.
			descending = !descending;
			refreshOrderLabel();
			putBooleanPreference("isDasc", descending);
			Collections.reverse(chapterList);
			chapterAdapter.notifyDataSetChanged();
			break;
		case R.id.down :
			// 切换显示已下载章节与全部章节
			selectAllMode = !selectAllMode;
			if(selectAllMode){
				downloadTextView.setText(getString(R.string.down_select_all));
				sourceDownloadButton.setBackgroundResource(R.drawable.down_all);
				loadPartsFromDb(bookId);
				// The fresh list arrives in table order, so it is reversed here to match the
				// current order flag.
				if(descending){
					Collections.reverse(allChapterList);
				}
				chapterAdapter.setChapters(allChapterList);
				chapterAdapter.notifyDataSetChanged();
			}else{
				downloadTextView.setText(getString(R.string.download));
				sourceDownloadButton.setBackgroundResource(R.drawable.btn_down_already);
				// Back to the server list, which the order toggle has kept in the current order.
				chapterAdapter.setChapters(chapterList);
				chapterAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	
	/**
	 * 从数据库读取小说章节信息
	 */
	private void loadPartsFromDb(String mid) {
		// New lists on every call. An adapter still holding the previous allChapterList keeps
		// showing it until setChapters is called again.
		allChapterList = new ArrayList<NovelCharpterBean>();
		spareList = new ArrayList<String>();
		Cursor cur = null;
		Cursor cursor = null;
		try {
			// group by CID yields one row per chapter that has at least one stored part with
			// STATES = 7.
			cursor = database.query(
					"select * from NOVEL_INFO where MID = ? and STATES = 7  group by CID",
					new String[] { mid });
			while (cursor.moveToNext()) {
				String cid = cursor.getString(cursor.getColumnIndex("CID"));
				String cname = cursor.getString(cursor.getColumnIndex("CNAME"));
				String cchapindex = cursor.getString(cursor
						.getColumnIndex("CHAPTERINDEX"));
				// One inner cursor is reused per chapter. The previous one is closed before the
				// next query replaces it.
				if (cur != null) {
					cur.close();
				}
				// This inner query has no STATES filter, so a chapter's part list holds every
				// stored part of that chapter.
				cur = database.query(
						" select PID,SOURCEPARTURL,PNAME,PARTINDEX from NOVEL_INFO where MID == ? and CID == ?; ",
						new String[] { mid, cid });
				List<NovelPartBean> partlist = new ArrayList<NovelPartBean>();
				while (cur.moveToNext()) {
					String pid = cur.getString(cur.getColumnIndex("PID"));
					String pSourcePartUrl = cur.getString(cur
							.getColumnIndex("SOURCEPARTURL"));
					String pName = cur.getString(cur.getColumnIndex("PNAME"));
					String pIndex = cur.getString(cur.getColumnIndex("PARTINDEX"));
					NovelPartBean part = new NovelPartBean(pid, pSourcePartUrl,
							pName,pIndex);
					partlist.add(part);
				}
				NovelCharpterBean chapter = new NovelCharpterBean(cid,
						cname,cchapindex, partlist);
				allChapterList.add(chapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cur != null) {
				cur.close();
			}
		}
	}

	public void refreshOrderLabel() {
		// Button image and label text follow the flag. Called after every change to descending.
		if (descending) {
			orderByButton.setBackgroundResource(R.drawable.daoxu);
			orderByTextView.setText(getResources().getString(R.string.orderby_asc));
		} else {
			orderByButton.setBackgroundResource(R.drawable.shunxu);
			orderByTextView.setText(getResources().getString(R.string.orderby));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Back only closes the screen. Other keys reach the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	      finish();
	      return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Reports the pause to the analytics library.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * Shows whichever list setChapters last received. It keeps the same list object, so in-place
	 * reversal in the activity shows after notifyDataSetChanged.
	 */
	class ChapterAdapter extends BaseAdapter {
		private Context context;
		private List<NovelCharpterBean> chapters = new ArrayList<NovelCharpterBean>();

		public ChapterAdapter(Context context) {
			this.context = context;
		}

		public void setChapters(List<NovelCharpterBean> chapters) {
			this.chapters = chapters;
		}

		@Override
		public int getCount() {
			return chapters.size();
		}

		@Override
		public Object getItem(int position) {
			return chapters.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the list has no stable ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChapterViewHolder viewHolder = null;
			// Held in a final local so the grid's click listener opens parts of this row's
			// chapter.
			final NovelCharpterBean chapter = chapters.get(position);
			if (convertView == null) {
				viewHolder = new ChapterViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.novel_detail_charpter_list_item, null);
				viewHolder.partGrid = (GridView) convertView
						.findViewById(R.id.mGridView);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.charpter_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ChapterViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(chapter.chaptername);

			if (chapter.partList != null && chapter.partList.size() > 0) {
				viewHolder.partGrid.setVisibility(View.VISIBLE);
				// A new PartAdapter and listener are set on every bind, so a recycled row never
				// keeps the previous chapter's parts or click target.
				PartAdapter partAdapter = new PartAdapter(
						NovelSourcePartActivity.this);
				viewHolder.partGrid.setAdapter(partAdapter);
				viewHolder.partGrid
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								NBSEventTraceEngine.onItemClickEnter(arg1, position, this);
								// Here position is the cell index in the grid, which matches the
								// index into chapter.partList.
								savePartProgress(chapter, position);
								NBSEventTraceEngine.onItemClickExit();
							}

						});
				// The part list is the chapter bean's own list, and cid is what getView compares
				// against allChapterList.
				partAdapter.setParts(chapter.partList, chapter.chapterid);
			} else {
				viewHolder.partGrid.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ChapterViewHolder {
			private GridView partGrid;
			private TextView nameView;
		}
	}

	/**
	 * One instance per chapter row. It shows that chapter's parts and marks those found among
	 * downloaded chapters.
	 */
	class PartAdapter extends BaseAdapter {
		private Context context;
		private List<NovelPartBean> parts = new ArrayList<NovelPartBean>();
		private String chapterId;

		public PartAdapter(Context context) {
			this.context = context;
		}

		public void setParts(List<NovelPartBean> parts, String cid) {
			this.parts = parts;
			this.chapterId = cid;
		}

		@Override
		public int getCount() {
			return parts.size();
		}

		@Override
		public Object getItem(int position) {
			return parts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PartViewHolder viewHolder = null;
			NovelPartBean part = parts.get(position);
			if (convertView == null) {
				viewHolder = new PartViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.source_part_gridview, null);
				viewHolder.markView = (ImageView) convertView
						.findViewById(R.id.img_mark);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.ivAppIcon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PartViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(part.partname);
			// The default background and text colors are set on every bind, because a recycled
			// cell may still carry the downloaded style.
			viewHolder.nameView
					.setBackgroundResource(R.drawable.source_part_gridview_item_selecter);
			ColorStateList colorStateList = getResources().getColorStateList(
					R.color.source_part_text_selector);
			viewHolder.nameView.setTextColor(colorStateList);
			// 已下载的节高亮显示
			for (int i = 0; i < allChapterList.size(); i++) {
				if (allChapterList.get(i).chapterid.equals(chapterId)) {
					for (int j = 0; j < allChapterList.get(i).partList.size(); j++) {
						if (allChapterList.get(i).partList.get(j).partid
								.equals(part.partid)) {
							viewHolder.nameView
									.setBackgroundResource(R.drawable.source_part_gridview_item_selecter_down);
							viewHolder.nameView.setTextColor(getResources()
									.getColor(R.color.whites));
						}
					}
				}
			}
			// The left padding is set after the background resource is applied, so the dimension
			// value is what the cell ends up using.
			viewHolder.nameView.setPadding((int) getResources().getDimension(
					R.dimen.source_part_left_margin), 0, 0, 0);
			return convertView;
		}

		class PartViewHolder {
			private ImageView markView;
			private TextView nameView;
		}
	}

}
