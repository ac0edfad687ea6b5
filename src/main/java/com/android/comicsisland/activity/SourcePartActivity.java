/*
 * Shows the parts of one book from one source as a grid, where the user can open a part, reverse
 * the order, or show only downloaded parts. The part list comes from a saved JSON file when
 * BOOK_INFO already has rows for the book, and from the network otherwise. Both paths parse code,
 * info and bookPartList into allParts, which feeds PartGridAdapter. onResume reads MY_HISTORY into
 * currentPartId and its page; these drive the grid's marker, the first scroll and the page the
 * reader opens at. Tapping a part writes MY_HISTORY and MY_COLLECTION, then opens
 * ComicViewActivity, sometimes after a mobile-data prompt.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.tools.PrefsUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 多图源选集view
 *
 */
public class SourcePartActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Opened in onCreate; every query and write in this activity goes through it.
	 */
	public DatabaseOperator database;
	private TextView updateOrderByText;
	private TextView downText ;
	private Button orderByButton;
	private Button downIconButton;
	private Button backButton;
	private Button downButton;
	private RelativeLayout orderByLayout;
	private RelativeLayout downLayout;
	private TextView titleView;
	private TextView bookSourceView;
	private GridView partGridView;
	private PartGridAdapter partAdapter;
	
	/**
	 * Loaded part list in display order; an order change reverses it in place instead of sorting
	 * it again.
	 */
	private List<PartInfoBean> allParts = null;
	/**
	 * Downloaded parts only, rebuilt from BOOK_INFO rows with STATES = 7 by loadDownloadedParts
	 * and shown while allSelected is true.
	 */
	private List<PartInfoBean> selectedParts = null;

	private String bigBookInfo;
	private String sourceName;
	private String keyName;
	private String bookId;
	private String bookName;
	private String subjectName;
	private String coverUrl;
	private String bookBrief;
	private String gradeScore;
	private String bookAuthor;
	private String bigBookId;
	private String processType;
	private String updateMessage;
	private String updateDate;
	private String sourceDisplayName;
	private String totalPartCount;
	/**
	 * Passed from the extras to DownInfoActivity unchanged; stays -1 when no bundle arrived.
	 */
	private int position=-1;
	/**
	 * Row count for this book in MY_HISTORY from the last onResume; above zero makes
	 * recordPartRead update the row instead of inserting one.
	 */
	private int historyCount=0;
	/**
	 * Id of the part last read according to MY_HISTORY, or "-1" when there is none; each part's id
	 * is compared against it for the marker, the scroll and the resume page.
	 */
	private String currentPartId;
	/**
	 * Page inside the current part, kept as the clickpid text and parsed with Integer.parseInt in
	 * openComicView.
	 */
	private String currentPartPosition;
	/**
	 * Raw part-list text from the file or the network, forwarded to the reader and to the download
	 * screen.
	 */
	private String partJson = null;
	private String partVersion;
	/**
	 * Index of the last-read part in allParts, set by locateCurrentPart and then lowered for
	 * scrolling.
	 */
	private int currentIndex = 0;

	private String fromPage;
	/**
	 * True when the grid shows the loaded order reversed; saved under the preference key "isDasc".
	 */
	private boolean isDesc = false;
	/**
	 * True while the grid shows only downloaded parts.
	 */
	private boolean allSelected = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sourcepart);
		// The database is opened before any step that queries it, including the history read in
		// onResume.
		database = DatabaseOperator.getInstance(this);
		database.open();
		loadExtras();
		// Both ids key every query and the network request, so when either is empty an error toast
		// is shown and finish() is called.
		if (CommonUtils.isEmpty(bigBookId)||CommonUtils.isEmpty(bookId)) {
			Toast.makeText(this, R.string.part_error, Toast.LENGTH_SHORT).show();
			finish();
		}
		
		// initViews must come before initData because loading the list uses partAdapter and
		// partGridView. loadDownloadedParts fills downloadedPartIds, which getView reads for every
		// cell.
		initViews();
		initData();
		loadDownloadedParts(bookId);
		updateOrderByView();
	}
	private List<String> downloadedPartIds = null;

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return from another screen, downloads may have changed. The stored order may also
		// differ from isDesc; for example, with isDesc false and the preference true, allParts is
		// reversed and the button is redrawn.
		loadDownloadedParts(bookId);
		boolean isDASC = getPreferenceBoolean("isDasc", false);
		if (isDesc!=isDASC) {
			isDesc=isDASC;
			Collections.reverse(allParts);
			updateOrderByView();
		}
		partAdapter.notifyDataSetChanged();
	}
	
	private void loadExtras() {
		// Copies the "bookinfo" bundle into fields. Without the bundle every field stays null, and
		// onCreate then finishes.
		Intent intent = getIntent();
		Bundle bundleExtra = intent.getBundleExtra("bookinfo");
		if (bundleExtra!=null) {
			bigBookInfo=bundleExtra.getString("bigBookInfo");
			sourceName=bundleExtra.getString("sourceName");
			position=bundleExtra.getInt("position");
			fromPage=bundleExtra.getString("from");
			subjectName=bundleExtra.getString("subject_name");
			coverUrl=bundleExtra.getString("coverurl");
			bookName=bundleExtra.getString("bigbook_name");
			bookBrief=bundleExtra.getString("bigbook_brief");
			gradeScore=bundleExtra.getString("gradescore");
			bookAuthor=bundleExtra.getString("bigbook_author");
			bigBookId=bundleExtra.getString("bigbook_id");
			keyName=bundleExtra.getString("key_name");
			bookId=bundleExtra.getString("book_id");
			processType=bundleExtra.getString("progresstype");
			updateMessage=bundleExtra.getString("updatemessage");
			updateDate=bundleExtra.getString("updatedate");
			sourceDisplayName=bundleExtra.getString("source_name");
			totalPartCount=bundleExtra.getString("totalpart");
		}
	}
	
	private void recordPartRead(final PartInfoBean part) {
		// Runs on a grid tap. It first sets isdown when BOOK_INFO has a STATES = 7 row for this
		// book and part. Without such a row and with no network, it shows a toast and returns
		// before recording anything; otherwise it records the read and hands off to
		// openPartOrConfirm.
		boolean isdown=false;
		Cursor cursor = null;
		try {
			String sql = "select * from BOOK_INFO where MID = ? and CID = ? and STATES = 7";
			cursor = database.rawQuery(sql,new String[]{bookId, String.valueOf(part.getPart_id())});
			// A downloaded part can be read offline and skips the mobile-data prompt later.
			if (cursor.getCount()>0) {
				isdown=true;
			}else{
				if (CommonUtils.isNetworkAvailable(this)) {
					isdown=false;
				}else{
					Toast.makeText(this, this.getResources().getString(R.string.detail_net_error), Toast.LENGTH_SHORT).show();
					// The return still runs the finally block below, so the cursor is closed.
					return;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (cursor != null) {
				cursor.close();
			}
		}

		// Subscribes to a push topic named by bookId only when the current topic list lacks it, so
		// a repeat tap does not subscribe again.
		List<String> twoSet = MiPushClient.getAllTopic(this);
		if(!twoSet.contains(bookId))
			MiPushClient.subscribe(this,bookId, null);
		/*读更新MY_HISTORY */
		if (historyCount>0) {
			ContentValues values = new ContentValues();
			values.put("cid", part.getPart_id());
			values.put("cname", part.getName());
			values.put("readtime",CommonUtils.formatDate(new Date()));
			// The saved page in AppState.readPagePosition is kept only when the tapped part is the
			// part already in history; for example, history cid "12" tapped again keeps the page,
			// while tapping "13" stores 0.
			if (currentPartId==part.getPart_id()||currentPartId.equals(part.getPart_id())) {
				values.put("clickpid",AppState.readPagePosition);
			}else{
				values.put("clickpid",0);
			}
			database.update("MY_HISTORY", values, "mid=?", new String[]{bookId});
		}else{
			// First read of this book: a full history row is inserted, and lastupcid holds the
			// number of parts loaded.
			ContentValues values = new ContentValues();
			values.put("bigmid", bigBookId);
			values.put("bigmname", bookName);
			values.put("mid", bookId);
			values.put("mname", bookName);
			values.put("cid", part.getPart_id());
			values.put("cname", part.getName());
			values.put("cnum", part.getPartnumber());
			values.put("author",bookAuthor);
			values.put("score",gradeScore);
			values.put("logourl",coverUrl);
			values.put("readtime",CommonUtils.formatDate(new Date()));
			values.put("LASTUPTIME",updateDate);
			values.put("processtype",processType);
			values.put("upflag",0);
			values.put("pageurl","nulll");
			values.put("lastupcid",allParts.size());
			database.insert("MY_HISTORY", values);
		}
		
		// Clears FIRST for every collection row of this big book, then sets it on this book's row,
		// so the last-opened source carries the flag. Swapping the two updates would clear the
		// flag just set.
		ContentValues values2 = new ContentValues();
		values2.put("FIRST",0);
		database.update("MY_COLLECTION", values2,"bigmid=?", new String[]{bigBookId});
		ContentValues values3 = new ContentValues();
		values3.put("FIRST",1);
		database.update("MY_COLLECTION", values3,"mid=?", new String[]{bookId});
		Cursor cursor2 = null;
		try {
			String sql = "select * from MY_COLLECTION where MID = ?";
			cursor2 = database.rawQuery(sql,new String[]{bookId});
			// When the book has no collection row yet, one is inserted with first and lastselect
			// at 1. Here lastupcid comes from totalPartCount in the extras, not from the loaded
			// list.
			if (cursor2.getCount()<=0) {
				ContentValues values = new ContentValues();
				values.put("bigmid", bigBookId);
				values.put("bigmname", bookName);
				values.put("mid", bookId);
				values.put("lastselect",1);
				values.put("mname", bookName);
				values.put("cid", part.getPart_id());
				values.put("cname", part.getName());
				values.put("cnum", part.getPartnumber());
				values.put("author",bookAuthor);
				values.put("score", gradeScore);
				values.put("logourl", coverUrl);
				values.put("processtype", processType);
				values.put("readtime", CommonUtils.formatDate(new Date()));
				values.put("LASTUPTIME", updateDate);
				values.put("upflag", 0);
				values.put("cate", 1);
			    values.put("pageurl", "null");
			    values.put("lastupcid", totalPartCount);
			    values.put("first", 1);
			    database.insert("MY_COLLECTION", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor2 != null)
				cursor2.close();
		}
		
		openPartOrConfirm(part,isdown);
	}
	public void openPartOrConfirm(PartInfoBean part ,boolean isdown) {
		// The prompt appears only on a connected non-Wi-Fi network for a part that is not
		// downloaded. Its buttons get ConfirmPartListener with the part and
		// DismissPartDialogListener; every other case opens the part at once.
		if (!CommonUtils.isWifiConnected(this) && CommonUtils.isNetworkAvailable(this)&&!isdown) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.readnet));
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setPositiveButton(getResources().getString(R.string.continue_go),new ConfirmPartListener(SourcePartActivity.this, part));
			builder.setNegativeButton(getResources().getString(R.string.continue_not),new DismissPartDialogListener(SourcePartActivity.this));
			builder.create().show();
		}else{
			openComicView(part);
		}
	}
	
	void openComicView(PartInfoBean part){
		// Resumes at currentPartPosition only for the part already in history; for example, with
		// history part "30" at page "7", tapping 30 opens page 7 and tapping 31 opens page 0.
		int pagerPosition = 0;
		if (currentPartId==part.getPart_id()||currentPartId.equals(part.getPart_id())) {
			pagerPosition = Integer.parseInt(currentPartPosition);
		}else{
			pagerPosition = 0;
		}
		Bundle bundle = new Bundle();
		// The cast needs allParts to be an ArrayList, which initData creates.
		ArrayList<PartInfoBean> list1 = (ArrayList<PartInfoBean>) allParts;
		bundle.putParcelableArrayList("allpart", list1);
		bundle.putString("bigbookid", bigBookId);
		bundle.putString("updatacname", updateMessage);
		bundle.putString("msourceparturl", part.getMsourceparturl());
		bundle.putString("partversion", partVersion);
		bundle.putString("sourceparturl", part.getSourceparturl());
		bundle.putString("partJson", partJson);
		bundle.putString("bookid", bookId);
		bundle.putString("partid", part.getPart_id());
		bundle.putString("bookname", bookName);
		bundle.putString("partnum", part.getName());
		bundle.putString("coverurl", coverUrl);
		bundle.putString("partnumber", part.getPartnumber());
		bundle.putString("processtype", processType);
		bundle.putInt("pagerPosition", pagerPosition);
		Intent intent = new Intent();
		// The reader receives everything under the single bundle key "readinfo".
		intent.putExtra("readinfo", bundle);
		intent.setClass(SourcePartActivity.this, ComicViewActivity.class);
		startActivity(intent);
	}
	
	private void initData() {
		// allParts must exist before loadPartList appends to it. isDesc is read first so the
		// loaded list is reversed once when needed.
		allParts = new ArrayList<PartInfoBean>();
		isDesc = getPreferenceBoolean("isDasc", false);
		
		loadPartList();
	}

	// 加载选集列表信息
	private void loadPartList() {
		// The saved file is tried only when BOOK_INFO has at least one row for this book. Any
		// missing or malformed piece of the file falls back to requestPartList.
		Cursor cursor = null;
		if (!CommonUtils.isEmpty(bookId)) {
			try {
				String sql = "select * from BOOK_INFO where MID = ?";
				cursor = database.rawQuery(sql,new String[]{bookId});
				// With no rows the list goes straight to the network; the finally block still
				// closes the cursor after the return.
				if (cursor.getCount()<=0) {
					requestPartList();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (cursor != null)
					cursor.close();
			}
			// 本地文件
			String filePath = PrefsUtil.getPreferenceString(this, "DownloadPath", "path", "") + "/" + bookId + "/" + bookId + ".txt";
			// Path is the DownloadPath preference, then bookId as a folder and bookId.txt as the
			// file, e.g. <path>/123/123.txt.
			String readFileToString = CommonUtils.readFileToString(filePath);
			if (!CommonUtils.isEmpty(readFileToString)) {
				partJson = readFileToString;
				// Expected shape: code "200", with partVersion and bookPartList inside info.
				String jsonValue = CommonUtils.getJsonValue(readFileToString, "code");
				if ("200".equals(jsonValue)) {
					String jsonValue2 = CommonUtils.getJsonValue(readFileToString, "info");
					partVersion = CommonUtils.getJsonValue(jsonValue2, "partVersion");
					String jsonValue3 = CommonUtils.getJsonValue(jsonValue2, "bookPartList");
					if (jsonValue3!=null) {
						// A list text of five characters or fewer, such as "[]", counts as empty
						// and triggers a network request.
						if(jsonValue3.length()>5){
							List<PartInfoBean> list = new ArrayList<PartInfoBean>();
							Gson json = new Gson();
							Type type=new PartInfoListTypeToken(this).getType();
							list = json.fromJson(jsonValue3, type);
							if (list!=null&&!list.isEmpty()) {
								allParts.addAll(list);
								// Reversal happens after the append, so the whole loaded list is
								// flipped once for descending order.
								if(isDesc){
									Collections.reverse(allParts);
								}
								partAdapter.setParts(allParts);
								partAdapter.notifyDataSetChanged();
								try {
									locateCurrentPart();
									// Scrolls so the last-read part sits about eight cells below
									// the top; for example, index 20 becomes setSelection(12), and
									// at 8 or less there is no scroll.
									if (currentIndex>8) {
										currentIndex-=8;
										partGridView.setSelection(currentIndex);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else{
								requestPartList();
							}
						}else{
							requestPartList();
						}
					}else{
						requestPartList();
					}
				}else{
					requestPartList();
				}
			}else{
				requestPartList();
			}
		}
	}
	
	// 请求网络选集列表
	public void requestPartList() {
		// Clears the shared params before adding bookid, so keys from an earlier request are not
		// sent. onRequestError below parses a response text of the same shape as the saved file.
		if (CommonUtils.isNetworkAvailable(this)) {
			params.clear();
			putParam("bookid", bookId);
			getRequest("http://api.example/comic/downloadcomicsview_v3", true, -1);
		} else {
			Toast.makeText(this, R.string.detail_net_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onRequestError(String result, int id) {
		super.onRequestError(result, id);
		if (!CommonUtils.isEmpty(result)) {
			partJson = result;
			String jsonValue = CommonUtils.getJsonValue(result, "code");
			if ("200".equals(jsonValue)) {
				String jsonValue2 = CommonUtils.getJsonValue(result, "info");
				partVersion = CommonUtils.getJsonValue(jsonValue2, "partVersion");
				String jsonValue3 = CommonUtils.getJsonValue(jsonValue2, "bookPartList");
				if (jsonValue3!=null) {
					if(jsonValue3.length()>5){
						List<PartInfoBean> list = new ArrayList<PartInfoBean>();
						Gson json = new Gson();
						Type type=new PartInfoListTypeToken2(this).getType();
						list = json.fromJson(jsonValue3, type);
						if (list!=null&&!list.isEmpty()) {
							allParts.addAll(list);
							if(isDesc){
								Collections.reverse(allParts);
							}
							partAdapter.setParts(allParts);
							partAdapter.notifyDataSetChanged();
							try {
								locateCurrentPart();
								if (currentIndex>8) {
									currentIndex-=8;
									partGridView.setSelection(currentIndex);
								}
							} catch (Exception e) {
							}
						}else{
							Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void locateCurrentPart() {
		// Scans the whole list and keeps the last match. When no part matches, currentIndex keeps
		// its previous value, 0 at first, so the scroll step does nothing.
		if(allParts!=null&&!allParts.isEmpty()){
			for (int i = 0; i < allParts.size(); i++) {
				if (currentPartId==allParts.get(i).getPart_id()||currentPartId.equals(allParts.get(i).getPart_id())) {
					currentIndex=i;
				}
			}
		}
	}

	private void initViews() {
		// The title and source labels use fields from loadExtras, so this must run after it.
		updateOrderByText = (TextView) findViewById(R.id.text_source_orderby);
		downText = (TextView) findViewById(R.id.text_source_download);
		orderByButton= (Button) findViewById(R.id.btn_source_orderby);
		downIconButton= (Button) findViewById(R.id.btn_source_download);
		orderByLayout = (RelativeLayout) findViewById(R.id.orderby);
		orderByLayout.setOnClickListener(this);
		downLayout = (RelativeLayout) findViewById(R.id.down);
		downLayout.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(bookName);
		bookSourceView = (TextView) findViewById(R.id.book_source);
		bookSourceView.setText(getResources().getString(R.string.source_detial)+sourceDisplayName);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		downButton = (Button) findViewById(R.id.btn_down);
		downButton.setOnClickListener(this);
		partGridView = (GridView) findViewById(R.id.girdView);
		partAdapter = new PartGridAdapter(SourcePartActivity.this);
		partGridView.setAdapter(partAdapter);
        partGridView.setOnItemClickListener(new PartClickListener());
	}
	

        private class PartClickListener implements
                        android.widget.AdapterView.OnItemClickListener {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                        PartInfoBean part = new PartInfoBean();
                        // getItem reads the adapter's current list, so in downloaded-only mode the
                        // position maps into selectedParts, not allParts.
                        part = (PartInfoBean) partAdapter.getItem(position);
                        recordPartRead(part);
                }
        }


	@Override
	public void onResume() {
		// History is read before super.onResume on every return, so currentPartId is set before a
		// tap can compare against it. Column 1 is cid and column 4 is clickpid in the select list,
		// and only the first row is used.
		Cursor cursor = null;
		try {
			String sql = "select mid,cid,cname,cnum,clickpid from MY_HISTORY where mid=?";
			cursor = database.rawQuery(sql,new String[]{bookId});
			historyCount = cursor.getCount();
			if (historyCount > 0) {
				cursor.moveToFirst();
				currentPartId = cursor.getString(1);
				currentPartPosition = cursor.getString(4);
			}else{
				// With no history, "-1" is used as the id so the comparisons below still have a
				// value.
				currentPartId = "-1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_down: // 下载
			// The download screen needs the network. The error toast shows only when bigBookId,
			// bookId and partJson are all empty.
			if (!CommonUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, R.string.detail_net_error,Toast.LENGTH_SHORT).show();
				return;
			}else{
				if(CommonUtils.isEmpty(bigBookId)&&CommonUtils.isEmpty(bookId)&&CommonUtils.isEmpty(partJson)){
					Toast.makeText(this, R.string.part_error, Toast.LENGTH_SHORT).show();
					return;
				}else{
					Bundle partInfo = new Bundle();
					partInfo.putString("bigBookInfo", bigBookInfo);
					partInfo.putString("sourceName", sourceName);
					partInfo.putInt("position", position);
					partInfo.putString("partJson", partJson);
					partInfo.putString("subject_name", subjectName);
					partInfo.putString("coverurl", coverUrl);
					partInfo.putString("bigbook_name", bookName);
					partInfo.putString("bigbook_brief", bookBrief);
					partInfo.putString("gradescore", gradeScore);
					partInfo.putString("bigbook_author", bookAuthor);
					partInfo.putString("bigbook_id", bigBookId);
					partInfo.putString("key_name",keyName);
					partInfo.putString("book_id",bookId);
					partInfo.putString("progresstype", processType);
					partInfo.putString("updatemessage", updateMessage);
					partInfo.putString("updatedate", updateDate);
					partInfo.putString("source_name",sourceDisplayName);
					Intent intent = new Intent(this, DownInfoActivity.class);
					// Forwards the extras plus partJson under "partinfo", using the same keys that
					// loadExtras reads.
					intent.putExtra("partinfo", partInfo);
					startActivity(intent);
				}
			}
			break;
		case R.id.orderby: // 排序
			// Flips the order, saves it, and reverses allParts in place. In downloaded-only mode
			// selectedParts is rebuilt in query order, so it is reversed separately when isDesc is
			// true.
			isDesc=!isDesc;
			updateOrderByView();
			putPreferenceBoolean("isDasc", isDesc);
			Collections.reverse(allParts);
			if (allSelected) {
				loadDownloadedParts(bookId);
				if (isDesc) {
					Collections.reverse(selectedParts);
				}
				partAdapter.setParts(selectedParts);
			}
			partAdapter.notifyDataSetChanged();
			break;
		case R.id.down: // 切换已下载列表
			// Each switch to downloaded-only mode reloads selectedParts from the database, so new
			// downloads appear.
			allSelected=!allSelected;
			if (allSelected) {
				downText.setText(getString(R.string.down_select_all));
				downText.setTextColor(getResources().getColor(R.color.more_text_blue));
				downIconButton.setBackgroundResource(R.drawable.down_all);
				loadDownloadedParts(bookId);
				if (isDesc) {
					Collections.reverse(selectedParts);
				}
				partAdapter.setParts(selectedParts);
				partAdapter.notifyDataSetChanged();
			}else{
				downText.setText(getString(R.string.download));
				downText.setTextColor(getResources().getColor(R.color.bookdetail_item_text));
				downIconButton.setBackgroundResource(R.drawable.btn_down_already);
				partAdapter.setParts(allParts);
				partAdapter.notifyDataSetChanged();
			}
			break;
		} 
	}
	
	/**
	 * Keeps a reference to whichever list setParts gives it, so reversing allParts in place shows
	 * after notifyDataSetChanged without another setParts call.
	 */
	class PartGridAdapter extends BaseAdapter{
		private Context context;
		private List<PartInfoBean> parts = new ArrayList<PartInfoBean>();
		
		public PartGridAdapter(Context context) {
			this.context = context;
		}
		public void setParts(List<PartInfoBean> parts) {
			this.parts = parts;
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
			// Rows are recycled through the holder in the view tag. Downloaded parts get the
			// download background and white text, and the marker shows only on the history part.
			final PartInfoBean part = parts.get(position);
			PartViewHolder holder = null;
			if (convertView == null) {
				holder = new PartViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.source_part_gridview, null);
				holder.markView = (ImageView) convertView.findViewById(R.id.img_mark);
				holder.nameView = (TextView) convertView.findViewById(R.id.ivAppIcon);
				convertView.setTag(holder);
			} else {
				holder = (PartViewHolder) convertView.getTag();
			}
			String name = part.getName();
			holder.nameView.setText(name);
			if (downloadedPartIds.contains(part.getPart_id())){
				holder.nameView.setBackgroundResource(R.drawable.source_part_gridview_item_selecter_down);
				holder.nameView.setTextColor(getResources().getColor(R.color.whites));
			}else{
				holder.nameView.setBackgroundResource(R.drawable.source_part_gridview_item_selecter);
				holder.nameView.setTextColor(getResources().getColor(R.drawable.source_part_text_selector));
			}
			holder.nameView.setPadding((int)getResources().getDimension(R.dimen.source_part_left_margin), 0,0,0);
			if (currentPartId==part.getPart_id()||currentPartId.equals(part.getPart_id())) {
				holder.markView.setVisibility(View.VISIBLE);
			}else{
				holder.markView.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class PartViewHolder {
			private ImageView markView;
			private TextView nameView;
		}
		
		
	}

	// 加载下载选集信息
	private void loadDownloadedParts(String bookId) {
		// Replaces both lists on every call. PARTNUM fills both partnumber and part_num, and rows
		// keep the query's order because there is no ORDER BY.
		selectedParts = new ArrayList<PartInfoBean>();
		downloadedPartIds=new ArrayList<String>();
		String sql = "select * from BOOK_INFO where MID = ? and STATES = 7";
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(bookId)});
		try {
			while (cursor.moveToNext()) {
				PartInfoBean partInfo = new PartInfoBean();
                partInfo.setPart_id(cursor.getString(cursor.getColumnIndex("CID")));
                partInfo.setPartnumber(cursor.getString(cursor.getColumnIndex("PARTNUM")));
                partInfo.setPartsize(cursor.getString(cursor.getColumnIndex("CSIZE")));
                partInfo.setName(cursor.getString(cursor.getColumnIndex("CNAME")));
                partInfo.setPart_num(cursor.getString(cursor.getColumnIndex("PARTNUM")));
				selectedParts.add(partInfo);
				downloadedPartIds.add(cursor.getString(cursor.getColumnIndex("CID")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	public void updateOrderByView() {
		// When isDesc is true the control shows the ascending icon and label in blue; otherwise it
		// shows the default label and color.
		if (isDesc) {
			orderByButton.setBackgroundResource(R.drawable.btn_orderby_asc);
			updateOrderByText.setText(getResources().getString(R.string.orderby_asc));
			updateOrderByText.setTextColor(getResources().getColor(R.color.more_text_blue));
		}else {
			orderByButton.setBackgroundResource(R.drawable.btn_orderby_desc);
			updateOrderByText.setText(getResources().getString(R.string.orderby));
			updateOrderByText.setTextColor(getResources().getColor(R.color.bookdetail_item_text));
		}
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and simply finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// Analytics is paused after the platform pause, matching the resume call in onResume.
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
