/*
 * Shows one book's chapters, each with a grid of its parts, and lets the user pick parts to queue
 * for download. onCreate reads the saved order flag and the launch bundle, builds the views and
 * requests the chapter list. It also loads the parts already stored in the NOVEL_INFO table, and
 * the server reply reaches parseChapters through onDataLoaded. The chapter list, the stored list,
 * the selection list and the selected part count are shared by the click handlers and both
 * adapters, which colour each part as stored, selected or plain. Confirming the dialog writes one
 * row per selected part, starts the download service and clears the selection.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.NovelCharpterBean;
import com.android.comicsisland.bean.NovelPartBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.tools.PreferenceHelper;
import com.android.comicsisland.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@NBSInstrumented
public class NovelDownInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Created in initViews; parseChapters and the order toggle both use it, so it must exist
	 * before either runs.
	 */
	private NovelDownInfoActivity.ChapterAdapter chapterAdapter = null;
	/**
	 * Chapters from the server in display order. After the first successful parse the adapter
	 * holds this same list object, so reversing it in place reorders the screen.
	 */
	private List<NovelCharpterBean> chapters = null;
	/**
	 * Chapters with parts already in NOVEL_INFO for this book, refilled by loadDownloadedParts and
	 * extended with each confirmed selection. Entries are matched by chapterid and then by partid.
	 */
	private List<NovelCharpterBean> downloadedChapters = new ArrayList<NovelCharpterBean>();
	/**
	 * Chapters holding only the parts picked for download, each with its own part list; created by
	 * initSelectedList, which runs after initViews.
	 */
	private List<NovelCharpterBean> selectedChapters = null;
	/**
	 * Counts selected parts, not chapters: a chapter with three picked parts adds three.
	 */
	private int selectedCount = 0;
	private RelativeLayout orderByLayout = null;
	private Button orderByButton = null;
	private TextView orderByText = null;
	/**
	 * State of the select-all toggle; its label reads cancel while this is true.
	 */
	private boolean allSelected = false;
	private TextView sourceView = null;
	private TextView titleView = null;
	private Button backButton = null;
	private TextView downAllView = null;
	private TextView downSureView = null;
	private ListView chapterList = null;
	private TextView sizeView = null;
	private Intent intent = null;
	/**
	 * True shows the server order reversed; saved under "isDasc" on each toggle and read back in
	 * onCreate.
	 */
	private boolean ascending = false;
	/**
	 * Opened in onCreate and used by the confirm dialog to insert rows.
	 */
	public DatabaseHelper dbHelper;
	private TextView downManageView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novel_downinfo);
		dbHelper = DatabaseHelper.getInstance(this);
		dbHelper.open();
		// The saved order must be known before parseChapters decides whether to reverse the list.
		ascending = getBooleanValue("isDasc",false);
		// Runs before initViews, which shows bookName and sourceDisplayName, and before initData,
		// which needs bookId.
		readIntentExtras();
		// Creates chapterAdapter and sizeView, which later steps and the reply handler use.
		initViews();
		initData();
		loadDownloadedParts();
		// From here selectedChapters is non-null; adapter binding and clicks read it.
		initSelectedList();
		updateOrderByView();
	}

	@Override
	protected void onRestart(){
		super.onRestart();
		// Rereads the stored parts so the grids' stored colouring matches the table after
		// returning from another screen, such as download management.
		loadDownloadedParts();
		chapterAdapter.notifyDataSetChanged();
	}
	/**
	 * partVersion and sizeType are set by parseChapters from the reply; the fields after them come
	 * from the launch bundle.
	 */
	private String partVersion = null;
	private String sizeType = null;
	private String bigBookInfo = null;
	private String sourceName = null;
	private String subjectName = null;
	private String coverUrl = null;
	private String bookName = null;
	private String bookBrief = null;
	private String gradeScore = null;
	private String bookAuthor = null;
	private String bigBookId = null;
	private String keyName = null;
	private String bookId = null;
	private String progressType = null;
	private String updateMessage = null;
	private String updateDate = null;
	private String sourceDisplayName = null;
	
	/**
	 * Expects a bundle under "partinfo"; each string is null when its key is absent from that
	 * bundle.
	 */
	private void readIntentExtras() {
		intent = getIntent();
		Bundle b = intent.getBundleExtra("partinfo");
		bigBookInfo = b.getString("bigBookInfo");
		sourceName = b.getString("sourceName");
		subjectName = b.getString("subject_name");
		coverUrl = b.getString("coverurl");
		bookName = b.getString("bigbook_name");
		bookBrief = b.getString("bigbook_brief");
		gradeScore = b.getString("gradescore");
		bookAuthor = b.getString("bigbook_author");
		bigBookId = b.getString("bigbook_id");
		keyName = b.getString("key_name");
		bookId = b.getString("book_id");
		progressType = b.getString("progresstype");
		updateMessage = b.getString("updatemessage");
		updateDate = b.getString("updatedate");
		sourceDisplayName = b.getString("source_name");
	}

	/**
	 * chapters is replaced by an empty list in every case; the request runs only for a non-empty
	 * bookId, otherwise the list stays empty.
	 */
	private void initData() {
		chapters = new ArrayList<NovelCharpterBean>();
		if(!CommonUtils.isEmpty(bookId)){
			loadChapters();
		}
	}
	
	
	/**
	 * Without a network only a toast is shown and no request is made. requestParams is cleared
	 * first so parameters from an earlier call are not sent again; the reply comes back through
	 * onDataLoaded.
	 */
	public void loadChapters() {
		if(CommonUtils.isNetworkAvailable(NovelDownInfoActivity.this)){
			requestParams.clear();
			addParam("lightbookid",bookId);
			addParam("sort", "1");
			startRequest("http://comics.example/comic/lightchapterlist",true,-1);
		}else {
			Toast.makeText(NovelDownInfoActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void parseChapters(String result) {
		// Every failure (empty reply, a code other than "200", too-short info, or an empty parsed
		// list) ends in the same part_error toast and leaves chapters unchanged.
		if (!CommonUtils.isEmpty(result)) {
			String code = CommonUtils.getJsonValue(result, "code");
			if ("200".equals(code)) {
				String info = CommonUtils.getJsonValue(result, "info");
				partVersion =CommonUtils.getJsonValue(info, "partVersion");
				sizeType =CommonUtils.getJsonValue(info, "sizetype");
				// Needs more than two characters, so an empty JSON array "[]" is rejected here
				// before parsing.
				if (info != null && info.length() > 2) {
					List<NovelCharpterBean> charpterList = new ArrayList<NovelCharpterBean>();

					Type listType = new TypeToken<ArrayList<NovelCharpterBean>>() {
					}.getType();
					Gson gson = new Gson();
					// Gson builds the chapter beans, each carrying its partList.
					charpterList = NBSGsonInstrumentation.fromJson(gson, info, listType);
					if (charpterList != null && !charpterList.isEmpty()) {
						chapters.addAll(charpterList);
						// The list arrives in server order; it is reversed once here when the
						// reversed order is saved, and the toggle later reverses it again in
						// place.
						if(ascending){
							Collections.reverse(chapters);
						}
						// From here the adapter and the activity share one list object.
						chapterAdapter.setData(chapters);
						chapterAdapter.notifyDataSetChanged();
						// The raw reply is written as "partlist" under the configured download
						// path, in a folder named after bookId.
						CommonUtils.saveToFile(PreferenceHelper.getString(NovelDownInfoActivity.this, "DownloadPath", "path", "")+"/novel/"+bookId+"/" , "partlist",result);
					}else{
						Toast.makeText(NovelDownInfoActivity.this, R.string.part_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(NovelDownInfoActivity.this, R.string.part_error, Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(NovelDownInfoActivity.this, R.string.part_error, Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(NovelDownInfoActivity.this, R.string.part_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onDataLoaded(String result,int requestType) {
		super.onDataLoaded(result, requestType);
		super.onDataLoaded(result, requestType);
		// Parse exceptions are caught and only printed, so a malformed reply shows no toast and
		// leaves the list unchanged; an empty reply shows the connection error instead.
		if(!CommonUtils.isEmpty(result)){
			try {
				parseChapters(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(NovelDownInfoActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	//查询所有已下载的信息
	private void loadDownloadedParts() {
		// -----从数据库获取需要下载的目录
		downloadedChapters.clear();
		DatabaseHelper db = DatabaseHelper.getInstance(this);
		db.open();
		Cursor c = null;
		Cursor partCur = null;
		try {
			// -----从数据库获取需要下载的目录
			String sql = " select CID,CNAME,CHAPTERINDEX from NOVEL_INFO where MID == ?; ";
			// The outer query returns one row per stored part, and each row runs a part query for
			// its chapter, so a chapter with two stored parts is added twice, each entry holding
			// both parts.
			c = db.rawQuery(sql, new String[] { String.valueOf(bookId) });
			while (c.moveToNext()) {
				String chapterId = c.getString(c.getColumnIndex("CID"));
				String chaptername = c.getString(c.getColumnIndex("CNAME"));
				String chapterindex = c.getString(c.getColumnIndex("CHAPTERINDEX"));
				sql = " select PID,SOURCEPARTURL,PNAME,PARTINDEX from NOVEL_INFO where MID == ? and CID == ?; ";
				partCur = db.rawQuery(sql, new String[] { String.valueOf(bookId), String.valueOf(chapterId) });
				List<NovelPartBean> partList = new ArrayList<NovelPartBean>();
				NovelPartBean partBean = null;
				while (partCur.moveToNext()) {
					String partId = partCur.getString(partCur.getColumnIndex("PID"));
					String sourceparturl = partCur.getString(partCur.getColumnIndex("SOURCEPARTURL"));
					String partname = partCur.getString(partCur.getColumnIndex("PNAME"));
					String partindex = partCur.getString(partCur.getColumnIndex("PARTINDEX"));
					partBean = new NovelPartBean(partId, sourceparturl, partname, partindex);
					partList.add(partBean);
				}
				// Each chapter's part cursor is closed before the next row opens a new one.
				partCur.close();
				NovelCharpterBean charpterBean = new NovelCharpterBean(chapterId, chaptername, chapterindex, partList);
				downloadedChapters.add(charpterBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (partCur != null) {
				partCur.close();
			}
		}
	}

	private void initSelectedList() {
		selectedChapters = new ArrayList<NovelCharpterBean>();
	}

	/**
	 * Picks the button image and label from ascending; called at start and on each toggle.
	 */
	public void updateOrderByView(){
		if(ascending){
			orderByButton.setBackgroundResource(R.drawable.daoxu);
			orderByText.setText(getResources().getString(R.string.orderby_asc));
		}else {
			orderByButton.setBackgroundResource(R.drawable.shunxu);
			orderByText.setText(getResources().getString(R.string.orderby));
		}
	}

	private void initViews() {
		sourceView = (TextView) findViewById(R.id.book_source);
		sourceView.setText(getResources().getString(R.string.source_detial)+ sourceDisplayName);
		orderByButton = (Button)findViewById(R.id.btn_source_orderby);
		orderByText = (TextView)findViewById(R.id.text_source_orderby);
		orderByLayout = (RelativeLayout)findViewById(R.id.orderby);
		orderByLayout.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(bookName);
		downManageView = (TextView) findViewById(R.id.btn_downmang);
		downManageView.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		downAllView = (TextView) findViewById(R.id.downall);
		downAllView.setOnClickListener(this);
		chapterList = (ListView) findViewById(R.id.mListView);
		chapterAdapter = new ChapterAdapter(this);
		chapterList.setAdapter(chapterAdapter);
		sizeView = (TextView) findViewById(R.id.size);
		// sizeView must be found before this call, which writes into it; with zero selected it
		// shows the plain prompt.
		updateSelectedCount();
		downSureView = (TextView) findViewById(R.id.downsure);
		downSureView.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.orderby:
			// The flag is flipped, saved and the shared list reversed in place. Because the
			// adapter holds the same list after a parse, notifying it is enough to redraw.
			ascending = !ascending;
			updateOrderByView();
			putBooleanValue("isDasc", ascending);
			Collections.reverse(chapters);
			chapterAdapter.notifyDataSetChanged();
			break;

		case R.id.btn_downmang:
			// Opens the management screen with the book's id and name; onRestart reloads stored
			// parts when the user comes back.
			startActivity(new Intent(this, NovelDownloadManagementActivity.class).putExtra("MID", bookId).putExtra("NAME", bookName));
			break;

		case R.id.downsure:
			if(selectedChapters.isEmpty()){
				Toast.makeText(NovelDownInfoActivity.this, getString(R.string.select_down_null), Toast.LENGTH_SHORT).show();
				break;
			}else{
				// The message is formatted with selectedCount, the number of parts rather than
				// chapters.
				showDownloadConfirm(String.format(
						getString(R.string.down_select_part),
						selectedCount));
			}
			break;
		case R.id.downall:
			allSelected = !allSelected;
			if (allSelected) {
				// Selecting all rebuilds the selection from scratch: the ids of stored chapters
				// are gathered, then each server chapter contributes the parts not yet stored.
				selectedChapters.clear();
				selectedCount = 0;
				List<String> downedChaStrings = new ArrayList<String>();
				for (int i = 0; i < downloadedChapters.size(); i++) {
					downedChaStrings.add(downloadedChapters.get(i).chapterid);
				}
				for (int i = 0; i < chapters.size(); i++) {
					if (!downedChaStrings.contains(chapters.get(i).chapterid)) {
						// A chapter with nothing stored is added as a copy with its own partList,
						// so removals from this selection leave chapters untouched. Every one of
						// its parts is counted.
						selectedChapters.add(new NovelCharpterBean(chapters.get(i).chapterid,
								chapters.get(i).chaptername, chapters.get(i).chapterindex,
								new ArrayList<NovelPartBean>(chapters.get(i).partList)));
						selectedCount += chapters.get(i).partList.size();
					} else {
						// For a stored chapter only parts whose partid is absent from its stored
						// list are copied. Example: parts P1, P2 and P3 with P2 stored give a
						// selected copy holding P1 and P3, adding 2 to selectedCount.
						for (int m = 0; m < downloadedChapters.size(); m++) {
							if (downloadedChapters.get(m).chapterid
									.equals(chapters.get(i).chapterid)) {
								List<String> downedPartStrings = new ArrayList<String>();
								for (int n = 0; n < downloadedChapters.get(m).partList
										.size(); n++) {
									downedPartStrings.add(downloadedChapters
											.get(m).partList.get(n).partid);
								}
								List<NovelPartBean> parts = new ArrayList<NovelPartBean>();
								for (int n = 0; n < chapters.get(i).partList
										.size(); n++) {
									if (!downedPartStrings
											.contains(chapters.get(i).partList
													.get(n).partid)) {
										parts.add(new NovelPartBean(
												chapters.get(i).partList
														.get(n).partid,
												chapters.get(i).partList
														.get(n).lightfileurl,
												chapters.get(i).partList
														.get(n).partname,
												chapters.get(i).partList
														.get(n).partindex));
										selectedCount++;
									}
								}
								// The copy is added even when every part is stored, in which case
								// its part list is empty.
								NovelCharpterBean chapter = new NovelCharpterBean(
										chapters.get(i).chapterid, chapters.get(i).chaptername,
										chapters.get(i).chapterindex,
										parts);
								selectedChapters.add(chapter);
							}
						}
					}
				}
				if (selectedChapters.size() <= 0) {
					if(chapters.size()>0){
						Toast.makeText(this,
								getString(R.string.down_all_part),
								Toast.LENGTH_SHORT).show();
						// nothing left to select, so undo the toggle
						allSelected = allSelected ? false : true;
					}
					break;
				} else {
					// The button label switches to cancel while everything is selected.
					downAllView.setText(getString(R.string.cancle));
					updateSelectedCount();
				}
			} else {
				// Turning select-all off drops every selection, including parts picked one by one.
				selectedChapters.clear();
				selectedCount = 0;
				downAllView.setText(getString(R.string.selectall));
				updateSelectedCount();
			}
			chapterAdapter.notifyDataSetChanged();
			// The red confirm colour marks a non-empty selection; otherwise the plain colour is
			// restored.
			if (selectedChapters.size() > 0) {
				downSureView.setTextColor(getResources().getColor(
						R.color.down_red));
			} else {
				downSureView.setTextColor(getResources().getColor(
						R.color.down_write_suer));
			}
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Zero shows the plain prompt; otherwise the count is formatted into select_down_M, so five
	 * selected parts show that text with 5.
	 */
	private void updateSelectedCount() {
		sizeView.setText(selectedCount == 0 ? getString(R.string.select_down)
				: String.format(getString(R.string.select_down_M),
						selectedCount));
	}

	/**
	 * One row per chapter, with that chapter's part grid nested inside.
	 */
	class ChapterAdapter extends BaseAdapter {
		class ChapterViewHolder {
			private GridView gridView;
			private TextView titleView;
		}

		private Context context;
		/**
		 * Empty until setData is called, so rows appear only after a successful parse; this field
		 * shadows the activity's chapters.
		 */
		private List<NovelCharpterBean> chapters = new ArrayList<NovelCharpterBean>();

		public ChapterAdapter(Context context) {
			this.context = context;
		}

		public void setData(List<NovelCharpterBean> chapters) {
			this.chapters = chapters;
		}

		@Override
		public int getCount() {
			return chapters.size();
		}

		@Override
		public Object getItem(int i) {
			return chapters.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Item ids are not used; every row returns 0.
			return 0;
		}

		@Override
		public View getView(int i, View v, ViewGroup parent) {
			ChapterViewHolder holder = null;
			final NovelCharpterBean chapter = chapters.get(i);
			// A row is inflated and its holder tagged only when no recycled view is passed in;
			// otherwise the tagged holder is reused.
			if (v == null) {
				holder = new ChapterViewHolder();
				v = LayoutInflater
						.from(context)
						.inflate(
								R.layout.novel_detail_charpter_list_item,
								null);
				holder.gridView = (GridView) v.findViewById(R.id.mGridView);
				holder.titleView = (TextView) v
						.findViewById(R.id.charpter_name);
				v.setTag(holder);
			} else {
				holder = (ChapterViewHolder) v.getTag();
			}

			holder.titleView.setText(chapter.chaptername);
			if (chapter.partList != null && chapter.partList.size() > 0) {
				holder.gridView.setVisibility(View.VISIBLE);
				// A new PartAdapter is built on every bind and given the chapter's id, name and
				// index, so part clicks know which chapter they belong to.
				PartAdapter adapter = new PartAdapter(NovelDownInfoActivity.this);
				holder.gridView.setAdapter(adapter);
				adapter.setData(chapter.partList, chapter.chapterid, chapter.chaptername, chapter.chapterindex);
			} else {
				// Chapters with a null or empty part list hide the grid.
				holder.gridView.setVisibility(View.GONE);
			}
			return v;
		}
	}

	/**
	 * Grid of one chapter's parts; it reads the activity's stored and selected lists to colour and
	 * toggle each part.
	 */
	class PartAdapter extends BaseAdapter {
		class PartViewHolder {
			private TextView nameView;
		}

		/**
		 * The chapter's own part list from chapters. Clicks add new beans with the same fields to
		 * the selection instead of these objects.
		 */
		private List<NovelPartBean> partList = new ArrayList<NovelPartBean>();
		private Context context;
		private String chapterId;
		private String chapterName;
		private String chapterIndex;

		public PartAdapter(Context context) {
			this.context = context;
		}

		public void setData(List<NovelPartBean> partList, String chapterId, String chapterName, String chapterIndex) {
			this.partList = partList;
			this.chapterId = chapterId;
			this.chapterName = chapterName;
			this.chapterIndex = chapterIndex;
		}

		@Override
		public int getCount() {
			return partList.size();
		}

		@Override
		public Object getItem(int i) {
			return partList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			PartViewHolder holder = null;
			final NovelPartBean part = partList.get(position);

			if (v == null) {
				holder = new PartViewHolder();
				v = LayoutInflater.from(context).inflate(
						R.layout.source_part_gridview, null);
				holder.nameView = (TextView) v.findViewById(R.id.ivAppIcon);
				v.setTag(holder);
			} else {
				holder = (PartViewHolder) v.getTag();
			}

			holder.nameView.setText(part.partname);
			// Stored wins over selected: the selected list is checked only when the part is not
			// stored, and the plain style applies only when neither matches.
			boolean isDown = false;
			boolean hasSelected = false;
			for (int i = 0; i < downloadedChapters.size(); i++) {
				if ((downloadedChapters.get(i).chapterid).equals(chapterId)) {
					for (int j = 0; j < downloadedChapters.get(i).partList
							.size(); j++) {
						if ((downloadedChapters.get(i).partList.get(j).partid)
								.equals(part.partid)) {
							holder.nameView
									.setBackgroundResource(R.drawable.new_source_part_down_item);
							holder.nameView.setTextColor(Color
									.parseColor("#ffffff"));
							isDown = true;
						}
					}

				}
			}

			if (!isDown) {
				for (int i = 0; i < selectedChapters.size(); i++) {
					if ((selectedChapters.get(i).chapterid).equals(chapterId)) {
						for (int j = 0; j < selectedChapters.get(i).partList
								.size(); j++) {
							if ((selectedChapters.get(i).partList.get(j).partid)
									.equals(part.partid)) {
								holder.nameView
										.setBackgroundResource(R.drawable.new_down_part_down_item);
								holder.nameView.setTextColor(Color
										.parseColor("#ffffff"));
								hasSelected = true;
							}
						}

					}
				}
			}

			if (!isDown && !hasSelected) {
				holder.nameView
						.setBackgroundResource(R.drawable.source_part_gridview_item_selecter);
				ColorStateList csl = getResources()
						.getColorStateList(R.color.source_part_text_selector);
				holder.nameView.setTextColor(csl);
			}
			// Padding is set again after the background changes, since setting a background
			// drawable can reset a view's padding.
			holder.nameView
					.setPadding(
							(int) getResources().getDimension(
									R.dimen.source_part_left_margin), 0, 0, 0);

			holder.nameView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					TextView grid = (TextView) v;
					// Returns early when the clicked position is past the end of the current list.
					if (position + 1 > partList.size()) {
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					NovelPartBean pbean = partList.get(position);
					boolean isDownd = false;
					boolean isSuer = false;
					// A stored part only shows a toast and is left unchanged.
					for (int i = 0; i < downloadedChapters.size(); i++) {
						if ((downloadedChapters.get(i).chapterid)
								.equals(chapterId)) {
							for (int j = 0; j < downloadedChapters.get(i).partList
									.size(); j++) {
								if ((downloadedChapters.get(i).partList.get(j).partid)
										.equals(pbean.partid)) {
									Toast.makeText(
											context,
											getString(R.string.down_part),
											Toast.LENGTH_SHORT).show();
									isDownd = true;
								}
							}

						}
					}
					// A selected part is removed from its chapter's selected entry; the chapter
					// entry itself stays even when its list becomes empty.
					if (!isDownd) {
						for (int i = 0; i < selectedChapters.size(); i++) {
							if ((selectedChapters.get(i).chapterid)
									.equals(chapterId)) {
								for (int j = 0; j < selectedChapters.get(i).partList
										.size(); j++) {
									if ((selectedChapters.get(i).partList
											.get(j).partid)
											.equals(pbean.partid)) {
										selectedChapters.get(i).partList
												.remove(j);
										isSuer = true;
									}
								}

							}
						}
					}

					// The deselected style uses a fixed grey instead of the state-list colour used
					// when binding.
					if (isSuer) {
						selectedCount--;
						grid.setBackgroundResource(R.drawable.source_part_gridview_item_selecter);
						grid.setTextColor(Color.parseColor("#7a7878"));
						updateSelectedCount();
					}

					if (!isDownd && !isSuer) {
						// An unselected part is appended to an existing entry for its chapter, or
						// a new entry with a one-part list is added when none exists.
						boolean hasAdded = false;
						for (int i = 0; i < selectedChapters.size(); i++) {
							if ((selectedChapters.get(i).chapterid).equals(chapterId)) {
								selectedChapters.get(i).partList
										.add(new NovelPartBean(
												pbean.partid,
												pbean.lightfileurl,
												pbean.partname,
												pbean.partindex));
								hasAdded = true;
							}
						}
						List<NovelPartBean> partList = new ArrayList<NovelPartBean>();
						partList.add(new NovelPartBean(pbean.partid,
								pbean.lightfileurl ,pbean.partname,pbean.partindex));
						if (!hasAdded) {
							selectedChapters.add(new NovelCharpterBean(chapterId, chapterName, chapterIndex, partList));
						}
						// Each added part raises the count by one and refreshes the count label.
						selectedCount++;
						grid.setBackgroundResource(R.drawable.new_down_part_down_item);
						grid.setTextColor(Color.parseColor("#ffffff"));
						updateSelectedCount();
					}
					grid.setPadding((int) getResources().getDimension(
							R.dimen.source_part_left_margin), 0, 0, 0);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			return v;
		}
	}

	/**
	 * Reached from the confirm button only when the selection is non-empty. Cancelling just closes
	 * the dialog and keeps the selection.
	 */
	public void showDownloadConfirm(String msg) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(msg);
		b.setTitle(getString(R.string.app_name));
		b.setPositiveButton(getString(R.string.bookrack_sure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// Both lists get one entry per selected part: a full row for the NOVEL_INFO insert
				// and a MID, CID and PID triple for the service.
				List<ContentValues> valuesList = new ArrayList<ContentValues>();
				List<ContentValues> downinfo = new ArrayList<ContentValues>();
				for (int i = 0; i < selectedChapters.size(); i++) {
					for (int m = 0; m < selectedChapters.get(i).partList.size(); m++) {
						ContentValues values = new ContentValues();
						values.put("sourceparturl", selectedChapters.get(i).partList.get(m).lightfileurl);
						values.put("UPDATACNAME", updateMessage);
						values.put("MID", bookId);
						values.put("CID", selectedChapters.get(i).chapterid);
						values.put("PID", selectedChapters.get(i).partList.get(m).partid);
						values.put("ICONURL", coverUrl);
						values.put("MNAME", bookName);
						values.put("CNAME", selectedChapters.get(i).chaptername);
						values.put("PNAME", selectedChapters.get(i).partList.get(m).partname);
						// Holds the total number of chapters in the list, not a chapter id.
						values.put("CUR_UPDATE_CID", chapters.size());
						values.put("STATES", 1);
						values.put("PROCESSTYPE", progressType);
						values.put("LASTUPTIME", updateDate);
						values.put("AUTHOR", bookAuthor);
						values.put("CHAPTERINDEX", selectedChapters.get(i).chapterindex);
						values.put("PARTINDEX", selectedChapters.get(i).partList.get(m).partindex);
						valuesList.add(values);

						ContentValues infos = new ContentValues();
						infos.put("MID", bookId);
						infos.put("CID", selectedChapters.get(i).chapterid);
						infos.put("PID", selectedChapters.get(i).partList.get(m).partid);
						downinfo.add(infos);
					}

				}
				// Adding the selection to the stored list makes the grids draw these parts as
				// stored without querying the table again.
				downloadedChapters.addAll(selectedChapters);
				dbHelper.insertNovelInfo(valuesList);
				Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
				// setPackage makes this service intent explicit to this app's own package, which
				// Android requires for starting services since version 5.0.
				intent.setPackage(getPackageName());
				intent.putExtra("type", 17);
				// ContentValues is Parcelable, so the list can travel as a parcelable list extra.
				intent.putParcelableArrayListExtra("add_downtask",(ArrayList<? extends android.os.Parcelable>) downinfo);
				startService(intent);
				CommonUtils.showToast(NovelDownInfoActivity.this,R.string.addDownloadTaskSuc, Toast.LENGTH_LONG);
				// After queuing, the selection, count, select-all state, labels and confirm colour
				// are reset, and the grids are redrawn.
				selectedChapters.clear();
				selectedCount = 0;
				updateSelectedCount();
				allSelected = false;
				downAllView.setText(getString(R.string.selectall));
				chapterAdapter.setData(chapters);
				chapterAdapter.notifyDataSetChanged();
				downSureView.setTextColor(getResources().getColor(R.color.down_write_suer));
			}
		});
		b.setNegativeButton(getString(R.string.cancle),	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog ad = b.create();
		ad.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes this screen rather than using the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The lists are cleared and set to null, so any later callback that touches them would
		// find null.
		chapterAdapter=null;
		chapters.clear();
		chapters=null;
		downloadedChapters.clear();
		downloadedChapters=null;
		selectedChapters.clear();
		selectedChapters=null;
	}

	/**
	 * Orders chapters by chapterindex parsed as an int, so "3" sorts before "10" where string
	 * order would put "10" first; a non-numeric index throws NumberFormatException.
	 */
	private class ChapterComparator implements Comparator{  
	     public int compare(Object a,Object b){  
	      return compareByIndex((NovelCharpterBean)a, (NovelCharpterBean)b);  
	     }                                                                                                              
	     public int compareByIndex(NovelCharpterBean a, NovelCharpterBean b){
	    	 return Integer.parseInt(a.chapterindex) - Integer.parseInt(b.chapterindex);
	    	
	     }  
	    
	}
	
	
	
}
