/*
 * Shows a paged list or grid of comics fetched from a server, with tabs that pick a sort order, a
 * refresh button and a popup panel of eight filter categories. Every comics request is a JSON body
 * built from the filters stored through getLocalString/setLocalString plus sort, pageno and
 * pagesize, posted with exePostQuery; the reply comes back in finishQuery, which appends books to
 * bookModels and updates both adapters and the footer. The ifSearchSort flag sends the next reply
 * to the branch that fills Constant.myCxData with the filter options, and the popup is opened only
 * after that data is stored, because building the popup reads it. Starting a new query resets
 * pageNo to 1 and clears bookModels together, while scrolling to the end raises pageNo so the next
 * page is appended.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BookGridItemAdapter;
import com.android.comicsisland.adapter.BookListItemAdapter;
import com.android.comicsisland.bean.ScoreBean;
import com.android.comicsisland.bean.SortPublicBean;
import com.android.comicsisland.bean.SubjectBean;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.utils.Constant;
import com.android.comicsisland.utils.Utils;
import com.android.comicsisland.widget.LoadStateView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitActivity extends BaseActivity implements OnClickListener,
		OnScrollListener {

	/**
	 * Message flags handled in handleCustomMessage to refresh the list or show and hide the
	 * loading view.
	 */
	private static final int REFRESH_LIST = 0x10001;
	private static final int SHOW_LOAD_STATE_VIEW = 0x10003;
	private static final int HIDE_LOAD_STATE_VIEW = 0x10004;
	private static final String TAG = VisitActivity.class.getName();
	/**
	 * Opened once in onCreate; being static, it is held by the class rather than by one activity
	 * instance.
	 */
	public static DatabaseOperator dbo;
	private BookGridItemAdapter gridAdapter;
	private BookListItemAdapter listAdapter;
	private ListView listView;
	private ListView listViewSort2;
	private ScrollView listViewSort3;
	private View footer;
	private TextView tvMoreCategory;
	private ProgressBar progBar;
	private ImageView hotline, newline, scoreline, letterline, sortline;
	private GridView gridView;
	/**
	 * True while the grid is showing and the list is hidden; flipped by the view-switch button in
	 * onClick.
	 */
	private boolean gridFlag = false;
	private RelativeLayout visitsorts1, visitsorts2, visitsorts3, visitsorts4,
			visitsorts5;
	private Button viewFlag, viewFlagOld;
	/**
	 * Holds every page loaded so far for the current sort and filters; each new query clears it at
	 * the same time as pageNo is set back to 1.
	 */
	private ArrayList<VisitBookModel> bookModels = new ArrayList<VisitBookModel>(); // stored
																					// the
																					// book
																					// data
	private int lastItem = 0;
	/**
	 * One-based page number sent as pageno; the scroll listeners increment it and every new query
	 * resets it to 1.
	 */
	public int pageNo = 1;
	/**
	 * Sent as pagesize, and also used in finishQuery to tell the first page from later ones: after
	 * one page of 21 books bookModels.size() is 21, so adapters are set, while after a second page
	 * it is 42 and they are only notified.
	 */
	private int pageSize = 21;
	/**
	 * Sort code sent with each request: "0" to "3" for the four tabs visitsorts1 to visitsorts4.
	 */
	private String sort = "0";
	/**
	 * Tracks whether the popup is open; changPopState flips it and the popup's dismiss listener
	 * sets it back to false.
	 */
	private boolean isOpenPop = false;
	public static final String KEY = "key";
	/**
	 * al keeps exactly one label, the currently highlighted filter category, and il keeps that
	 * category's pair of images; line1Click resets them before recording the new category.
	 */
	public final ArrayList<TextView> al = new ArrayList<TextView>();
	public final ArrayList<ImageView> il = new ArrayList<ImageView>();
	/**
	 * The eight chips of the selected-filters row, in category order, so category i sits at index
	 * i - 1; both lists are filled once when the popup is first built.
	 */
	public final ArrayList<TextView> sortchoicedTV = new ArrayList<TextView>();
	public final ArrayList<RelativeLayout> sortchoicedLayout = new ArrayList<RelativeLayout>();
	ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	/**
	 * True only between searchSortType and its reply, so finishQuery parses that reply as filter
	 * option lists instead of comics.
	 */
	private boolean ifSearchSort = false;
	/**
	 * Fixed option labels for the area category; an option's id is its index in this array as a
	 * string, so the first entry is id "0".
	 */
	private String[] areaString = new String[] { "日本", "韩国", "美国", "欧洲", "其他" };
	private String[] progressString = new String[] { "已完结", "连载中" };
	private String[] sizeString = new String[] { "长篇", "短篇", "四格", "单幅" };
	/**
	 * Used for both the book-name and author categories, where each letter serves as id and label
	 * alike.
	 */
	private String[] letterString = new String[] { "a", "b", "c", "d", "e",
			"f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r",
			"s", "t", "u", "v", "w", "x", "y", "z" };
	private String[] updateString = new String[] { "今日", "本周", "本月", "本季度",
			"本年" };
	private ArrayList<SortPublicBean> sortChoiceData = new ArrayList<SortPublicBean>();
	/**
	 * Maps a category number "1" to "8" to its request field name; replaced by CreateData in
	 * onCreate before the first search reads it.
	 */
	private Map<String, String> mapLine1Str = new HashMap<String, String>();
	private View popupView = null;
	/**
	 * Created lazily on the first popAwindow call and reused for every later opening.
	 */
	private PopupWindow window;
	private RelativeLayout titleLayout, line1Subject, line1Area, line1Score,
			line1progresstype, line1sizetype, line1letterbn, line1letterau,
			line1update, isVis, line3;
	private ImageView arrow, cselected1, cselected2, cselected3, cselected4,
			cselected5, cselected6, cselected7, cselected8, line1subjt,
			line1subx, line1areajt, line1areax, line1scorejt, line1scorex,
			line1progresstypejt, line1progresstypex, line1sizetypejt,
			line1sizetypex, line1letterbnjt, line1letterbnx, line1letteraujt,
			line1letteraux, line1updatejt, line1updatex;
	private TextView textView1, textView2, textView3, textView4, textView5,
			textView61, textView62, textView71, textView72, textView8, emptynum,
			sortchoice1name, sortchoice2name, sortchoice3name,
			sortchoice4name, sortchoice5name, sortchoice6name,
			sortchoice7name, sortchoice8name;
	/**
	 * Category whose options are currently listed in the popup; delSortChoice rebuilds the list
	 * from it after removing a chip.
	 */
	private String sorttypeflag = "1";// default select popwindow line1type
	private SortAdapter sortAdapter;
	/** 下载状态列表视图 */
	private LoadStateView loadStateView;
	/** 复写ListView的onClick监听器 */
	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
		// Tapping an option in the popup list stores it, shows its chip and reloads page 1 with
		// every stored filter. The list position is saved under the category number and the option
		// id under the field name, so tapping position 2 of the area list saves "2" under "2" and
		// the option's sortid under "area". When offline, only the highlight changes and nothing
		// is stored.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ifSearchSort = false;
			SortPublicBean spub = (SortPublicBean) parent
					.getItemAtPosition(position);
			String sorttype = spub.type;
			// selectItem makes getView mark this row, and invalidating forces every visible row to
			// be redrawn with the new mark.
			sortAdapter.setSelectItem(position);
			sortAdapter.notifyDataSetInvalidated();
			if (Utils.isConnect(VisitActivity.this)) {
				reqParam.clear();
				JSONObject param = new JSONObject();
				try {
					// Two keys per category: the position lets popAwindow and SortAdapter restore
					// the selection, and the id is what gets sent to the server.
					setLocalString(sorttype, "" + position);
					setLocalString(mapLine1Str.get(sorttype), spub.sortid);
					// Collects the stored id of each of categories 1 to 8 into the request under
					// its field name; categories with nothing stored are left out.
					for (int i = 1; i < 9; i++) {
						String sortType = mapLine1Str.get("" + i);
						String sortId = getLocalString(sortType, null);
						if (sortId != null) {
							param.put(sortType, sortId);
						}
					}
					param.put("sort", sort);
					// Reset before sending so the reply replaces the list instead of being
					// appended to it.
					pageNo = 1;
					bookModels.clear();
					param.put("pageno", pageNo + "");
					param.put("pagesize", pageSize + "");
					Log.i(TAG, "jsonstr======" + param.toString());
					// Makes the selected-filters row visible, since at least one filter is now
					// stored.
					line3.setVisibility(View.VISIBLE);
					Log.i(TAG, "sorttype==" + sorttype + "position===" + position);
					// Shows the chip for the tapped category, labelled with the option's name;
					// only the branch whose number matches runs.
					if (sorttype == "1" || "1".equals(sorttype)) {
						line2Click(sortchoice1name, sortchoice1, spub.sortname);
					}
					if (sorttype == "2" || "2".equals(sorttype)) {
						line2Click(sortchoice2name, sortchoice2, spub.sortname);
					}
					if (sorttype == "3" || "3".equals(sorttype)) {
						line2Click(sortchoice3name, sortchoice3, spub.sortname);
					}
					if (sorttype == "4" || "4".equals(sorttype)) {
						line2Click(sortchoice4name, sortchoice4, spub.sortname);
					}
					if (sorttype == "5" || "5".equals(sorttype)) {
						line2Click(sortchoice5name, sortchoice5, spub.sortname);
					}
					if (sorttype == "6" || "6".equals(sorttype)) {
						line2Click(sortchoice6name, sortchoice6, spub.sortname);
					}
					if (sorttype == "7" || "7".equals(sorttype)) {
						line2Click(sortchoice7name, sortchoice7, spub.sortname);
					}
					if (sorttype == "8" || "8".equals(sorttype)) {
						line2Click(sortchoice8name, sortchoice8, spub.sortname);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Posts the filtered query with the loading dialog shown.
				exePostQuery("http://203.0.113.1/comic/comicslist", param, true, -1);
			}
		}
	};
	/**
	 * Remembers the last tab chosen so the refresh button can repeat the same sort; the filter tab
	 * does not change it.
	 */
	public int whereFrom = 1;// (1:热门，2：最新,3,分数，4，A~Z)
	private Button refresh;
	private RelativeLayout sortchoice1, sortchoice2, sortchoice3, sortchoice4,
			sortchoice5, sortchoice6, sortchoice7, sortchoice8, visitbg;
	Context mContext;
	// 动画
	private Animation left_in;
	private Animation left_out;
	private Animation right_out;
	private Animation right_in;
	private DisplayImageOptions options; // 图片下载和加载配置信息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit);
		// 初始化ImageLoader配置
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.rc_item_bg)
				.showImageForEmptyUri(R.drawable.rc_item_bg1)
				.showImageOnFail(R.drawable.rc_item_bg1).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// The database must be open and mapLine1Str filled before startSearch runs, since the
		// request loop reads mapLine1Str; initView comes first too, because finishQuery updates
		// its views.
		mContext = VisitActivity.this;
		dbo = DatabaseOperator.getInstance(this);
		dbo.open();
		prepareAnim();
		mapLine1Str = CreateData();
		initView();
		sort = "0";// default sort = 0
		startSearch(sort, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the start and end of this screen's session to the analytics agent.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void prepareAnim() {
		left_in = AnimationUtils.loadAnimation(this, R.anim.left_in);
		left_out = AnimationUtils.loadAnimation(this, R.anim.left_out);
		right_in = AnimationUtils.loadAnimation(this, R.anim.right_in);
		right_out = AnimationUtils.loadAnimation(this, R.anim.right_out);
	}

	/**
	 * Builds and posts a comics request from the stored filters and the given sort, doing nothing
	 * when offline. It does not touch pageNo or bookModels: callers starting a new query reset
	 * both first, while the scroll listeners only raise pageNo so the reply is appended.
	 */
	public void startSearch(String sort, boolean showdialog) {
		if (Utils.isConnect(this)) {
			ifSearchSort = false;
			reqParam.clear();
			JSONObject param = new JSONObject();
			try {
				for (int i = 1; i < 9; i++) {
					String sortType = mapLine1Str.get("" + i);
					String sortId = getLocalString(sortType, null);
					if (sortId != null) {
						param.put(sortType, sortId);
					}
				}
				param.put("sort", sort);
				param.put("pageno", pageNo + "");
				param.put("pagesize", pageSize + "");
				Log.i(TAG, "jsonstr======" + param.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			exePostQuery("http://203.0.113.1/comic/comicslist", param, showdialog, -1);
		}
	}

	@Override
	/**执行返回方法*/
	protected void finishQuery(String result,int flag) {
		// A null result means no reply arrived; the method shows a message and returns before any
		// other step.
		super.finishQuery(result,flag);
		if (result == null) {
			showMsg("亲！服务器出问题了，请稍后再试！", 0);
			return;
		}
		Log.i(TAG, result + "");
		loadStateView.stopLoad(); // 当前更新完毕，停止启动loading...
		String code = Utils.getJsonStr(result, "code");
		// Only code "200" is handled; any other code leaves the screen as it was apart from
		// stopping the loading view.
		if ("200".equals(code)) {
			// Filter-options reply: categories 1 (subjects) and 3 (scores) come from the server
			// and the other six are built from the fixed arrays. Each list is stored in
			// Constant.myCxData under its category number, and the popup is opened only
			// afterwards, because popAwindow and SortAdapter read these lists.
			if (ifSearchSort) {
				ifSearchSort = false;
				String info = Utils.getJsonStr(result, "info");
				String subjectList = Utils.getJsonStr(info, "subjectList");
				String scoreList = Utils.getJsonStr(info, "scoreList");
				Type listTypesub = new TypeToken<ArrayList<SubjectBean>>() {
				}.getType();
				Type listTypescore = new TypeToken<ArrayList<ScoreBean>>() {
				}.getType();
				Gson gson = new Gson();
				ArrayList<SubjectBean> sublist = gson.fromJson(subjectList,
						listTypesub);
				ArrayList<SortPublicBean> sortPulicList = new ArrayList<SortPublicBean>();
				for (SubjectBean sub : sublist) {
					SortPublicBean spb = new SortPublicBean();
					spb.type = "1";
					spb.sortid = sub.subject_id;
					spb.sortname = sub.subject_name;
					sortPulicList.add(spb);
				}
				Constant.myCxData.put("1", sortPulicList);
				ArrayList<ScoreBean> sclist = gson.fromJson(scoreList,
						listTypescore);
				sortPulicList = new ArrayList<SortPublicBean>();
				for (ScoreBean sub : sclist) {
					SortPublicBean spb = new SortPublicBean();
					spb.type = "3";
					spb.sortid = sub.score_id;
					spb.sortname = sub.score_name;
					sortPulicList.add(spb);
				}
				Constant.myCxData.put("3", sortPulicList);
				sortPulicList = new ArrayList<SortPublicBean>();
				int i;
				// Ids for fixed options are their array index, so area option 3 gets sortid "3"
				// and label areaString[3].
				for (i = 0; i < 5; i++) {
					SortPublicBean spb = new SortPublicBean();
					spb.type = "2";
					spb.sortid = i + "";
					spb.sortname = areaString[i];
					sortPulicList.add(spb);
				}
				Constant.myCxData.put("2", sortPulicList);
				sortPulicList = new ArrayList<SortPublicBean>();
				for (i = 0; i < 2; i++) {
					SortPublicBean spb = new SortPublicBean();
					spb.type = "4";
					spb.sortid = i + "";
					spb.sortname = progressString[i];
					sortPulicList.add(spb);
				}
				Constant.myCxData.put("4", sortPulicList);
				sortPulicList = new ArrayList<SortPublicBean>();
				for (i = 0; i < 4; i++) {
					SortPublicBean spb = new SortPublicBean();
					spb.type = "5";
					spb.sortid = i + "";
					spb.sortname = sizeString[i];
					sortPulicList.add(spb);
				}
				Constant.myCxData.put("5", sortPulicList);
				sortPulicList = new ArrayList<SortPublicBean>();
				for (i = 0; i < 26; i++) {
					SortPublicBean spb = new SortPublicBean();
					spb.type = "6";
					spb.sortid = letterString[i];
					spb.sortname = letterString[i];
					sortPulicList.add(spb);
				}
				Constant.myCxData.put("6", sortPulicList);
				sortPulicList = new ArrayList<SortPublicBean>();
				for (i = 0; i < 26; i++) {
					SortPublicBean spb = new SortPublicBean();
					spb.type = "7";
					spb.sortid = letterString[i];
					spb.sortname = letterString[i];
					sortPulicList.add(spb);
				}
				Constant.myCxData.put("7", sortPulicList);
				sortPulicList = new ArrayList<SortPublicBean>();
				for (i = 0; i < 5; i++) {
					SortPublicBean spb = new SortPublicBean();
					spb.type = "8";
					spb.sortid = i + "";
					spb.sortname = updateString[i];
					sortPulicList.add(spb);
				}
				Constant.myCxData.put("8", sortPulicList);
				// Opens the popup anchored to the main background now that every option list is in
				// place.
				changPopState(visitbg);
				return;
			}
			// Removing the footer before adding it back keeps a single footer at the end of the
			// list.
			listView.removeFooterView(footer);
			// The tab handlers hide the grid while in grid mode, and it is shown again here once
			// fresh data arrives.
			if (gridView.getVisibility() == android.view.View.INVISIBLE) {
				gridView.setVisibility(android.view.View.VISIBLE);
			}
			String info = Utils.getJsonStr(result, "info");
			String comicsList = Utils.getJsonStr(info, "comicsList");
			Log.i(TAG, "comicsList====" + comicsList.length());
			// A comics list string of 5 characters or fewer is treated as having no books.
			if (comicsList.length() > 5) {
				emptynum.setVisibility(View.GONE);
				Type listType = new TypeToken<ArrayList<VisitBookModel>>() {
				}.getType();

				Gson gson = new Gson();
				ArrayList<VisitBookModel> bookModel = gson.fromJson(
						comicsList, listType);
				listView.addFooterView(footer);
				// The new page is appended to the books already shown for this query.
				this.bookModels.addAll(bookModel);
				// Footer state is chosen from the total book count: 10 or fewer shows the finished
				// text with status 3, and more shows the loading text and spinner with status 2.
				if (bookModels.size() <= 10) {
					progBar.setVisibility(View.GONE);
					tvMoreCategory.setText("已经加载全部漫画");
					gridAdapter.setFooterViewStatus(3);
				} else {
					progBar.setVisibility(View.VISIBLE);
					tvMoreCategory.setText("加载中...");
					gridAdapter.setFooterViewStatus(2);
					if (bookModel.size() == 0 || bookModel == null) {
						progBar.setVisibility(View.GONE);
						tvMoreCategory.setText("已经加载全部漫画");
						gridAdapter.setFooterViewStatus(3);
					}
				}
				// Both adapters receive the whole accumulated list, not just the new page.
				listAdapter.addBookList(bookModels);
				gridAdapter.addBookList(bookModels);
				listView.requestLayout();
				gridAdapter.setFootreViewEnable(true);
				// For the first page (at most pageSize books, e.g. 21) the adapters are attached,
				// and for later pages the attached adapters are only notified.
				if (bookModels.size() <= pageSize) {
					listView.setAdapter(listAdapter);
					gridView.setAdapter(gridAdapter);
				} else {
					listAdapter.notifyDataSetChanged();
					gridAdapter.notifyDataSetChanged();
				}
			} else {
				// An empty page after earlier pages shows the finished footer; an empty first page
				// shows the empty-result text.
				if (bookModels.size() != 0 && comicsList.length() <= 5) {
					listView.addFooterView(footer);
					progBar.setVisibility(View.GONE);
					tvMoreCategory.setText("已经加载全部漫画");
					Log.i(TAG, "bookModels.size===" + bookModels.size());
					gridAdapter.setFooterViewStatus(3);
				} else if (bookModels.size() == 0) {
					emptynum.setVisibility(View.VISIBLE);
				}
			}
			// Resets the arrow to its closed look once the popup has been created.
			if (window != null) {
				arrow.setBackgroundResource(R.drawable.sort_down);
			}
		}
	}

	public void initView() {
		visitbg = (RelativeLayout) findViewById(R.id.mainbg);
		titleLayout = (RelativeLayout) findViewById(R.id.visittitle);
		// Draws the title bar above its sibling views, such as the list and grid.
		titleLayout.bringToFront();
		// Inflated once and reused: finishQuery and the tab handlers remove and re-add this same
		// footer view.
		footer = LayoutInflater.from(this).inflate(
				R.layout.sort_list_footer_view, null);
		tvMoreCategory = (TextView) footer.findViewById(R.id.tvMoreCategory);
		progBar = (ProgressBar) footer.findViewById(R.id.progBar);
		listView = (ListView) findViewById(R.id.listView1);
		gridView = (GridView) findViewById(R.id.girdView1);
		emptynum = (TextView) findViewById(R.id.emptynum);
		refresh = (Button) findViewById(R.id.refresh);
		refresh.setOnClickListener(this);
		viewFlag = (Button) findViewById(R.id.viewflag);
		viewFlagOld = (Button) findViewById(R.id.viewflag_old);
		viewFlag.setOnClickListener(this);
		visitsorts1 = (RelativeLayout) findViewById(R.id.visitsorts1);
		visitsorts1.setOnClickListener(this);
		visitsorts2 = (RelativeLayout) findViewById(R.id.visitsorts2);
		visitsorts2.setOnClickListener(this);
		visitsorts3 = (RelativeLayout) findViewById(R.id.visitsorts3);
		visitsorts3.setOnClickListener(this);
		visitsorts4 = (RelativeLayout) findViewById(R.id.visitsorts4);
		visitsorts4.setOnClickListener(this);
		visitsorts5 = (RelativeLayout) findViewById(R.id.visitsorts5);
		// The filter tab underlines only itself and requests the option lists; the popup opens
		// when that reply reaches finishQuery.
		visitsorts5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hotline.setVisibility(android.view.View.GONE);
				newline.setVisibility(android.view.View.GONE);
				scoreline.setVisibility(android.view.View.GONE);
				letterline.setVisibility(android.view.View.GONE);
				sortline.setVisibility(android.view.View.VISIBLE);
				searchSortType();
			}
		});
		hotline = (ImageView) findViewById(R.id.hotline);
		hotline.setVisibility(android.view.View.VISIBLE);
		newline = (ImageView) findViewById(R.id.newline);
		scoreline = (ImageView) findViewById(R.id.scoreline);
		letterline = (ImageView) findViewById(R.id.letterline);
		sortline = (ImageView) findViewById(R.id.sortline);
		arrow = (ImageView) findViewById(R.id.sortjt);
		listAdapter = new BookListItemAdapter(this, options, imageLoader);
		gridAdapter = new BookGridItemAdapter(this, options, imageLoader);
		// Clicks on the grid's footer go to this activity's onClick.
		gridAdapter.setOnFooterViewClickListener(this);

		loadStateView = (LoadStateView) findViewById(R.id.downloadStatusBox);
		loadStateView.setOnReloadClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footer);
		gridView.setAdapter(gridAdapter);
		// Loads the next page when the grid stops scrolling with its last item visible.
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					Log.i(TAG, "gridView scrolling the last data");
					pageNo++;
					startSearch(sort, false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		gridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the chosen book through TabSelectActivity's static fields, then switches
				// to the book-detail tab; grid positions index bookModels directly.
				TabSelectActivity.BookId = bookModels.get(position).book_id;
				TabSelectActivity.BookName = bookModels.get(position).book_name;
				TabSelectActivity
						.setCurrentTabByTag(TabSelectActivity.TAB_TAG_VISIT_BOOKDETAIL);

			}
		});
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions past the last book belong to the footer row and are ignored; with 21
				// books, a tap on position 21 does nothing.
				if (position <= bookModels.size() - 1) {
					TabSelectActivity.BookId = bookModels.get(position).book_id;
					TabSelectActivity.BookName = bookModels.get(position).book_name;
					TabSelectActivity
							.setCurrentTabByTag(TabSelectActivity.TAB_TAG_VISIT_BOOKDETAIL);
				}
			}
		});

	}

	/**
	 * Sets ifSearchSort before the GET so finishQuery parses the reply as filter option lists; the
	 * lists are fetched again on every click of the filter tab.
	 */
	public void searchSortType() {
		if (Utils.isConnect(this)) {
			ifSearchSort = true;
			reqParam.clear();
			exeGetQuery("http://203.0.113.1/comic/sorttypelist", true, -1);
		}
	}

	/**
	 * Flips isOpenPop, then opens the popup and turns the arrow up, or turns the arrow down and
	 * dismisses the popup if it exists.
	 */
	public void changPopState(View v) {
		isOpenPop = !isOpenPop;
		if (isOpenPop) {
			arrow.setBackgroundResource(R.drawable.sort_up);
			popAwindow(v);
		} else {
			arrow.setBackgroundResource(R.drawable.sort_down);
			if (window != null) {
				window.dismiss();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void popAwindow(View parent) {
		if (window == null) {
			LayoutInflater lay = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = lay.inflate(R.layout.visitsort, null);
			// Tapping this area of the popup closes it.
			isVis = (RelativeLayout) popupView.findViewById(R.id.is_vis);
			isVis.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (window != null) {
						window.dismiss();
					}
				}
			});
			line3 = (RelativeLayout) popupView.findViewById(R.id.line3);
			listViewSort2 = (ListView) popupView.findViewById(R.id.sort2); // 列表布局1
			listViewSort3 = (ScrollView) popupView.findViewById(R.id.sort3); // 列表布局2
			textView1 = (TextView) popupView.findViewById(R.id.textview1);
			textView1.setTextColor(Constant.COLORSORTSELECT);
			textView2 = (TextView) popupView.findViewById(R.id.textview2);
			textView3 = (TextView) popupView.findViewById(R.id.textview3);
			textView4 = (TextView) popupView.findViewById(R.id.textview4);
			textView5 = (TextView) popupView.findViewById(R.id.textview5);
			textView61 = (TextView) popupView.findViewById(R.id.textview61);
			textView62 = (TextView) popupView.findViewById(R.id.textview62);
			textView71 = (TextView) popupView.findViewById(R.id.textview71);
			textView72 = (TextView) popupView.findViewById(R.id.textview72);
			textView8 = (TextView) popupView.findViewById(R.id.textview8);
			line1subjt = (ImageView) popupView.findViewById(R.id.line1subjt);
			line1subx = (ImageView) popupView.findViewById(R.id.line1subx);
			line1areajt = (ImageView) popupView.findViewById(R.id.line1areajt);
			line1areax = (ImageView) popupView.findViewById(R.id.line1areax);
			line1scorejt = (ImageView) popupView.findViewById(R.id.line1scorejt);
			line1scorex = (ImageView) popupView.findViewById(R.id.line1scorex);
			line1progresstypejt = (ImageView) popupView
					.findViewById(R.id.line1progresstypejt);
			line1progresstypex = (ImageView) popupView
					.findViewById(R.id.line1progresstypex);
			line1sizetypejt = (ImageView) popupView
					.findViewById(R.id.line1sizetypejt);
			line1sizetypex = (ImageView) popupView
					.findViewById(R.id.line1sizetypex);
			line1letterbnjt = (ImageView) popupView
					.findViewById(R.id.line1letterbnjt);
			line1letterbnx = (ImageView) popupView
					.findViewById(R.id.line1letterbnx);
			line1letteraujt = (ImageView) popupView
					.findViewById(R.id.line1letteraujt);
			line1letteraux = (ImageView) popupView
					.findViewById(R.id.line1letteraux);
			line1updatejt = (ImageView) popupView
					.findViewById(R.id.line1updatejt);
			line1updatex = (ImageView) popupView
					.findViewById(R.id.line1updatex);
			sortchoice1 = (RelativeLayout) popupView
					.findViewById(R.id.sortchoice1);
			// Chips are added in category order so that index i - 1 matches category i in
			// popAwindow and delSortChoice.
			sortchoicedLayout.add(sortchoice1);
			sortchoice2 = (RelativeLayout) popupView
					.findViewById(R.id.sortchoice2);
			sortchoicedLayout.add(sortchoice2);
			sortchoice3 = (RelativeLayout) popupView
					.findViewById(R.id.sortchoice3);
			sortchoicedLayout.add(sortchoice3);
			sortchoice4 = (RelativeLayout) popupView
					.findViewById(R.id.sortchoice4);
			sortchoicedLayout.add(sortchoice4);
			sortchoice5 = (RelativeLayout) popupView
					.findViewById(R.id.sortchoice5);
			sortchoicedLayout.add(sortchoice5);
			sortchoice6 = (RelativeLayout) popupView
					.findViewById(R.id.sortchoice6);
			sortchoicedLayout.add(sortchoice6);
			sortchoice7 = (RelativeLayout) popupView
					.findViewById(R.id.sortchoice7);
			sortchoicedLayout.add(sortchoice7);
			sortchoice8 = (RelativeLayout) popupView
					.findViewById(R.id.sortchoice8);
			sortchoicedLayout.add(sortchoice8);
			sortchoice1name = (TextView) popupView
					.findViewById(R.id.sortchoice1name);
			sortchoicedTV.add(sortchoice1name);
			sortchoice2name = (TextView) popupView
					.findViewById(R.id.sortchoice2name);
			sortchoicedTV.add(sortchoice2name);
			sortchoice3name = (TextView) popupView
					.findViewById(R.id.sortchoice3name);
			sortchoicedTV.add(sortchoice3name);
			sortchoice4name = (TextView) popupView
					.findViewById(R.id.sortchoice4name);
			sortchoicedTV.add(sortchoice4name);
			sortchoice5name = (TextView) popupView
					.findViewById(R.id.sortchoice5name);
			sortchoicedTV.add(sortchoice5name);
			sortchoice6name = (TextView) popupView
					.findViewById(R.id.sortchoice6name);
			sortchoicedTV.add(sortchoice6name);
			sortchoice7name = (TextView) popupView
					.findViewById(R.id.sortchoice7name);
			sortchoicedTV.add(sortchoice7name);
			sortchoice8name = (TextView) popupView
					.findViewById(R.id.sortchoice8name);
			sortchoicedTV.add(sortchoice8name);
			cselected1 = (ImageView) popupView.findViewById(R.id.cselected1);
			cselected1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each remove button passes its category number and its chip index, which is
					// one less.
					delSortChoice("1", 0);
				}
			});
			cselected2 = (ImageView) popupView.findViewById(R.id.cselected2);
			cselected2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delSortChoice("2", 1);
				}
			});
			cselected3 = (ImageView) popupView.findViewById(R.id.cselected3);
			cselected3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delSortChoice("3", 2);
				}
			});
			cselected4 = (ImageView) popupView.findViewById(R.id.cselected4);
			cselected4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delSortChoice("4", 3);
				}
			});
			cselected5 = (ImageView) popupView.findViewById(R.id.cselected5);
			cselected5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delSortChoice("5", 4);
				}
			});
			cselected6 = (ImageView) popupView.findViewById(R.id.cselected6);
			cselected6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delSortChoice("6", 5);
				}
			});
			cselected7 = (ImageView) popupView.findViewById(R.id.cselected7);
			cselected7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delSortChoice("7", 6);
				}
			});
			cselected8 = (ImageView) popupView.findViewById(R.id.cselected8);
			cselected8.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delSortChoice("8", 7);
				}
			});
			// Subject starts as the highlighted category, so al and il are never empty when a
			// category handler first reads index 0 and 1.
			al.add(textView1);
			il.add(line1subjt);
			il.add(line1subx);
			line1Subject = (RelativeLayout) popupView
					.findViewById(R.id.line1subject);
			line1Subject.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same steps as line1Click with category "1": unhighlight the previous
					// category, highlight subject and list its options in a fresh adapter.
					textView62.setTextColor(Constant.COLORSORT);
					textView72.setTextColor(Constant.COLORSORT);
					sorttypeflag = "1";
					al.get(0).setTextColor(Constant.COLORSORT);
					il.get(0).setVisibility(android.view.View.GONE);
					il.get(1).setVisibility(android.view.View.VISIBLE);
					textView1.setTextColor(Constant.COLORSORTSELECT);
					al.clear();
					il.clear();
					al.add(textView1);
					il.add(line1subjt);
					il.add(line1subx);
					line1subjt.setVisibility(android.view.View.VISIBLE);
					line1subx.setVisibility(android.view.View.GONE);
					sortAdapter = new SortAdapter(VisitActivity.this);
					sortAdapter.ifchangeType(true);
					sortAdapter.addSortList(Constant.myCxData.get("1"));
					sortAdapter.setType("1");
					listViewSort2.setAdapter(sortAdapter);
					listViewSort2.setItemsCanFocus(false);
					listViewSort2.setDividerHeight(0);
				}
			});
			line1Area = (RelativeLayout) popupView.findViewById(R.id.line1area);
			line1Area.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sorttypeflag = "2";
					// line1Click does not read sorttypeflag, so setting it before or after the
					// call gives the same result.
					line1Click(textView2, line1areajt, line1areax, "2");
				}
			});
			line1Score = (RelativeLayout) popupView
					.findViewById(R.id.line1score);
			line1Score.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					line1Click(textView3, line1scorejt, line1scorex, "3");
					sorttypeflag = "3";
				}
			});
			line1progresstype = (RelativeLayout) popupView
					.findViewById(R.id.line1progresstype);
			line1progresstype.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					line1Click(textView4, line1progresstypejt,
							line1progresstypex, "4");
					sorttypeflag = "4";
				}
			});

			line1sizetype = (RelativeLayout) popupView
					.findViewById(R.id.line1sizetype);
			line1sizetype.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					line1Click(textView5, line1sizetypejt, line1sizetypex, "5");
					sorttypeflag = "5";
				}
			});
			line1letterbn = (RelativeLayout) popupView
					.findViewById(R.id.line1letterbn);
			line1letterbn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					line1Click(textView61, line1letterbnjt, line1letterbnx, "6");
					sorttypeflag = "6";
				}
			});
			line1letterau = (RelativeLayout) popupView
					.findViewById(R.id.line1letterau);
			line1letterau.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					line1Click(textView71, line1letteraujt, line1letteraux, "7");
					sorttypeflag = "7";
				}
			});
			line1update = (RelativeLayout) popupView
					.findViewById(R.id.line1update);
			line1update.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					line1Click(textView8, line1updatejt, line1updatex, "8");
					sorttypeflag = "8";
				}
			});
			// Initial option list is the subject list; the adapter's type stays "1", so the stored
			// subject position is marked.
			sortAdapter = new SortAdapter(this);
			sortAdapter.addSortList(Constant.myCxData.get("1"));
			sortAdapter.setCount(areaString.length);
			listViewSort2.setAdapter(sortAdapter);
			listViewSort2.setItemsCanFocus(false);
			listViewSort2.setDividerHeight(0);
			// Taps on options go to listClickListener.
			listViewSort2.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listViewSort2.setOnItemClickListener(listClickListener);
			Animation translate = AnimationUtils.loadAnimation(this,
					R.anim.translate);
			popupView.setAnimation(translate);
			// Popup width and height come from dimension resources.
			int x = (int) getResources().getDimension(R.dimen.pop_x);
			int y = (int) getResources().getDimension(R.dimen.pop_y);
			window = new PopupWindow(popupView, x, y); // 这里代表popwindow 的长和宽
		}
		// The chip row stays hidden unless some category has a stored position. For example, a
		// stored "3" under "2" parses to index 3 and shows the area chip labelled with
		// myCxData.get("2").get(3).sortname.
		line3.setVisibility(android.view.View.GONE);
		for (int i = 1; i < 9; i++) {
			String pos = getLocalString(i + "", null);
			if (pos != null) {
				int index = Integer.parseInt(pos);
				line3.setVisibility(android.view.View.VISIBLE);
				SortPublicBean spub = Constant.myCxData.get(i + "").get(index);
				Log.i(TAG, "pos===" + pos + "sortname===" + spub.sortname);
				line2Click(sortchoicedTV.get(i - 1),
						sortchoicedLayout.get(i - 1), spub.sortname);
			}
		}
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shdow));// 设置背景图片
		// Focusable, so the popup takes key events such as back, while touches outside it are not
		// treated as outside touches.
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		// Keeps isOpenPop and the arrow in step when the popup is closed some other way than
		// changPopState, such as back or the close area.
		window.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				isOpenPop = false;
				arrow.setBackgroundResource(R.drawable.sort_down);
			}
		});
		window.update();
		window.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 300,
				(int) getResources().getDimension(R.dimen.pop_layout_y));
	}

	/**
	 * Removes a category's filter if its chip is showing, then rebuilds the option list for the
	 * category currently shown (sorttypeflag, which may differ from the one removed) and reloads
	 * page 1 with the remaining filters. The reload runs even when the chip was already hidden.
	 */
	public void delSortChoice(String sorttype, int index) {
		if (sortchoicedLayout.get(index).getVisibility() == android.view.View.VISIBLE) {
			// Writes null under both keys; the request loops and popAwindow treat a null read as
			// no filter for that category.
			setLocalString(sorttype, null);
			setLocalString(mapLine1Str.get(sorttype), null);
			sortchoicedLayout.get(index).setVisibility(
					android.view.View.GONE);
		}
		reqParam.clear();
		JSONObject param = new JSONObject();
		ifSearchSort = false;
		sortAdapter = new SortAdapter(this);
		sortAdapter.ifchangeType(true);
		Log.i(TAG, "flag===" + sorttypeflag);
		sortAdapter.addSortList(Constant.myCxData.get(sorttypeflag));
		sortAdapter.setType(sorttypeflag);
		listViewSort2.setAdapter(sortAdapter);
		listViewSort2.setItemsCanFocus(false);
		listViewSort2.setDividerHeight(0);
		int sortchoicenum = 0;
		try {
			for (int i = 1; i < 9; i++) {
				String sortType = mapLine1Str.get("" + i);
				String sortId = getLocalString(sortType, null);
				if (sortId != null) {
					param.put(sortType, sortId);
					sortchoicenum++;
				}
			}
			// Hides the chip row once no category has a stored filter.
			if (sortchoicenum == 0) {
				line3.setVisibility(android.view.View.GONE);
			}
			param.put("sort", sort);
			pageNo = 1;
			bookModels.clear();
			param.put("pageno", pageNo + "");
			param.put("pagesize", pageSize + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		exePostQuery("http://203.0.113.1/comic/comicslist", param, true, -1);

	}

	/**
	 * Shows a chip and sets its label to the chosen option's name.
	 */
	public void line2Click(TextView textView, RelativeLayout layout, String sortName) {
		layout.setVisibility(android.view.View.VISIBLE);
		textView.setText(sortName);
	}

	/**
	 * Moves the highlight to category n: textView62 and textView72 are the second labels of
	 * categories 6 and 7 and are lit only for their own category. The previous category recorded
	 * in al and il is reset before the new label and image pair are recorded, so both lists must
	 * already hold an entry. A fresh adapter then lists category n's options from
	 * Constant.myCxData.
	 */
	public void line1Click(TextView textView, ImageView jt, ImageView xian,
			String n) {
		if (n == "6" || "6".equals(n)) {
			textView62.setTextColor(Constant.COLORSORTSELECT);
		} else {
			textView62.setTextColor(Constant.COLORSORT);
		}
		if (n == "7" || "7".equals(n)) {
			textView72.setTextColor(Constant.COLORSORTSELECT);
		} else {
			textView72.setTextColor(Constant.COLORSORT);
		}
		al.get(0).setTextColor(Constant.COLORSORT);
		il.get(0).setVisibility(android.view.View.GONE);
		il.get(1).setVisibility(android.view.View.VISIBLE);
		textView.setTextColor(Constant.COLORSORTSELECT);
		al.clear();
		il.clear();
		al.add(textView);
		il.add(jt);
		il.add(xian);
		jt.setVisibility(android.view.View.VISIBLE);
		xian.setVisibility(android.view.View.GONE);
		sortAdapter = new SortAdapter(this);
		sortAdapter.ifchangeType(true);
		sortAdapter.addSortList(Constant.myCxData.get(n));
		sortAdapter.setType(n);
		listViewSort2.setAdapter(sortAdapter);
		listViewSort2.setItemsCanFocus(false);
		listViewSort2.setDividerHeight(0);
	}

	/**
	 * The field name returned for a category is both the request key and the storage key for the
	 * chosen option's id, while the category number itself is the storage key for the list
	 * position.
	 */
	public Map<String, String> CreateData() {
		Map<String, String> m1 = new HashMap<String, String>();
		m1.put("1", "subject");
		m1.put("2", "area");
		m1.put("3", "score");
		m1.put("4", "progresstype");
		m1.put("5", "sizetype");
		m1.put("6", "book");
		m1.put("7", "author");
		m1.put("8", "update");
		return m1;
	}

	/**
	 * Each sort tab underlines itself, removes the footer, sets its sort code, resets paging and
	 * reloads with the dialog shown; in grid mode the grid is hidden until the reply arrives.
	 * Refresh repeats the request for the tab recorded in whereFrom.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viewflag:
			gridFlag = !gridFlag;
			if (gridFlag == true) {
				viewFlagOld.setBackgroundResource(R.drawable.changeview1);
				listView.setVisibility(android.view.View.GONE);
				gridView.setVisibility(android.view.View.VISIBLE);
			} else {
				viewFlagOld.setBackgroundResource(R.drawable.changeview2);
				listView.setVisibility(android.view.View.VISIBLE);
				gridView.setVisibility(android.view.View.GONE);
			}
			break;
		case R.id.visitsorts1:
			whereFrom = 1;// 热门
			hotline.setVisibility(android.view.View.VISIBLE);
			newline.setVisibility(android.view.View.GONE);
			scoreline.setVisibility(android.view.View.GONE);
			letterline.setVisibility(android.view.View.GONE);
			sortline.setVisibility(android.view.View.GONE);
			// Only the hot tab also scrolls the list back to the top.
			listView.setSelectionAfterHeaderView();
			listView.removeFooterView(footer);
			sort = "0";
			pageNo = 1;
			bookModels.clear();
			if (gridFlag) {
				gridView.setVisibility(android.view.View.INVISIBLE);
			}

			startSearch(sort, true);
			break;
		case R.id.visitsorts2:
			whereFrom = 2;// 最新
			hotline.setVisibility(android.view.View.GONE);
			newline.setVisibility(android.view.View.VISIBLE);
			scoreline.setVisibility(android.view.View.GONE);
			letterline.setVisibility(android.view.View.GONE);
			sortline.setVisibility(android.view.View.GONE);
			listView.removeFooterView(footer);
			sort = "1";
			pageNo = 1;
			bookModels.clear();

			if (gridFlag) {
				gridView.setVisibility(android.view.View.INVISIBLE);
			}
			startSearch(sort, true);
			break;
		case R.id.visitsorts3:
			whereFrom = 3;// 高分
			hotline.setVisibility(android.view.View.GONE);
			newline.setVisibility(android.view.View.GONE);
			scoreline.setVisibility(android.view.View.VISIBLE);
			letterline.setVisibility(android.view.View.GONE);
			sortline.setVisibility(android.view.View.GONE);
			listView.removeFooterView(footer);
			sort = "2";
			pageNo = 1;
			bookModels.clear();
			if (gridFlag) {
				gridView.setVisibility(android.view.View.INVISIBLE);
			}
			startSearch(sort, true);
			break;
		case R.id.visitsorts4:
			whereFrom = 4;// A~Z
			hotline.setVisibility(android.view.View.GONE);
			newline.setVisibility(android.view.View.GONE);
			scoreline.setVisibility(android.view.View.GONE);
			letterline.setVisibility(android.view.View.VISIBLE);
			sortline.setVisibility(android.view.View.GONE);
			listView.removeFooterView(footer);
			sort = "3";
			pageNo = 1;
			bookModels.clear();
			if (gridFlag) {
				gridView.setVisibility(android.view.View.INVISIBLE);
			}
			startSearch(sort, true);
			break;
		case R.id.refresh:
			switch (whereFrom) {
			case 1:// 热门
				listView.removeFooterView(footer);
				sort = "0";
				pageNo = 1;
				bookModels.clear();
				startSearch(sort, true);
				break;
			case 2:// 最新
				listView.removeFooterView(footer);
				sort = "1";
				pageNo = 1;
				bookModels.clear();
				startSearch(sort, true);
				break;
			case 3:// 高分
				listView.removeFooterView(footer);
				sort = "2";
				pageNo = 1;
				bookModels.clear();
				startSearch(sort, true);
				break;
			case 4:// A~Z
				listView.removeFooterView(footer);
				sort = "3";
				pageNo = 1;
				bookModels.clear();
				startSearch(sort, true);
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * REFRESH_LIST redraws the list and shows the empty state when the adapter has no rows; the
	 * other two flags start or stop the loading view.
	 */
	@Override
	protected void handleCustomMessage(int flag) {
		switch (flag) {
		case REFRESH_LIST:
			// 刷新列表
			listAdapter.notifyDataSetChanged();
			loadStateView.stopLoad();
			if (listAdapter.getCount() == 0) {
				loadStateView.showEmpty();
			}
			break;
		case SHOW_LOAD_STATE_VIEW:

			loadStateView.startLoad();
			break;
		case HIDE_LOAD_STATE_VIEW:
			loadStateView.stopLoad();
			break;
		default:
			break;
		}

	}

	/**
	 * Example: with first visible row 15 and 7 rows visible, lastItem is 21.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 设置可见的最后一条item
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * The footer row comes after the adapter's rows, so its position equals the adapter's count;
	 * with 21 adapter rows, lastItem reaches 21 once the footer is on screen, and when scrolling
	 * stops the next page is requested.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 最后一条可见的时候，就需加载更多数据
		if (lastItem == listAdapter.getCount()
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			Log.i("StateChanged", "lastItem:" + lastItem + "  getCount"
					+ listAdapter.getCount());

			pageNo++;
			startSearch(sort, false);
		}
	}

	/**
	 * Lists one category's options and marks a row when it was just tapped (selectItem) or when
	 * its position is the one stored under the category number in type.
	 */
	public class SortAdapter extends BaseAdapter {
		private ArrayList<SortPublicBean> sortsPubList = new ArrayList<SortPublicBean>();
		private Context mContext;
		private LayoutInflater mInflater;
		private String type = "1";
		private int count = 0;
		private boolean changeType = false;
		final boolean[] ifSelect = new boolean[1];

		public SortAdapter(Context context) {
			mInflater = LayoutInflater.from(mContext = context);
		}

		/**
		 * -1 means no row has been tapped in this adapter; listClickListener sets it.
		 */
		private int selectItem = -1;

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		/**
		 * Keeps the given list object as its data rather than copying it.
		 */
		public void addSortList(ArrayList<SortPublicBean> data) {
			this.sortsPubList = data;
		}

		public void ifchangeType(boolean data) {
			this.changeType = data;
		}

		public void setCount(int data) {
			this.count = data;
		}

		public void setType(String data) {
			this.type = data;
		}

		@Override
		public int getCount() {
			return sortsPubList.size();
		}

		@Override
		public Object getItem(int position) {
			return sortsPubList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: a newly inflated row stores its two child views in its tag, and a
			// reused row reads them back instead of searching again.
			SortHolderView holder = new SortHolderView();
			SortPublicBean spb = sortsPubList.get(position);
			if (convertView == null) {
				holder = new SortHolderView();
				mInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.sortchoice_item, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.sortchoicename);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.cselected);
				convertView.setTag(holder);
			} else {
				holder = (SortHolderView) convertView.getTag();
			}
			// Reads the stored position for this adapter's category; -1 when none is stored, which
			// matches no row.
			int selected = -1;
			if (getLocalString(type, null) != null) {
				selected = Integer.parseInt(getLocalString(type, null));
			}
			if (position == selectItem) {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.textView.setTextColor(Constant.COLORSORTSELECT);
			} else if (position == selected) {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.textView.setTextColor(Constant.COLORSORTSELECT);
			} else {
				holder.imageView.setVisibility(View.GONE);
				holder.textView.setTextColor(Constant.COLORSORT);
			}

			holder.textView.setText(spb.sortname);
			return convertView;
		}
	}

	/**
	 * Caches a row's label and check image so reused rows skip findViewById.
	 */
	static class SortHolderView {
		public TextView textView;
		public ImageView imageView;
	}

}
