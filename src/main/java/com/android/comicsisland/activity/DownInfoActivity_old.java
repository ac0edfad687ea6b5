/*
 * Shows a comic's chapters in a grid so the user can pick chapters to download. Priced chapters
 * are held behind login and purchase checks. Picked chapters are written to the local database and
 * handed to a download service. onCreate reads book, source, chapter and account data from the
 * launching Intent, then fills partList from the passed chapter bean, a cached JSON file on disk,
 * or a network request whose reply comes back through onRequestResult. downloadedIds and
 * selectedParts decide how each grid cell looks, and selectedCount and selectedSize change with
 * every selection. Login and purchase results arrive as string events, which mark chapters bought
 * and refresh the account.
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipPartReadBean;
import com.android.comicsisland.cache.DownloadCacheUtils;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.event.DownloadEvent;
import com.android.comicsisland.tools.PreferenceHelper;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the back, sort, select-all and confirm views all go through
 * the one onClick switch further down.
 */
@NBSInstrumented
public class DownInfoActivity_old extends BaseActivity implements View.OnClickListener {

	private String sourceName;
	private String subjectName;
	private String sourcePrice;
	private String coverUrl;
	private String bookName;
	private String bookBrief;
	private String gradeScore;
	private String bookAuthor;
	private String bookId;
	private String keyName;
	private String updateMessage;
	private String updateDate;
	private String sourceBookId;
	/**
	 * The value "1" exempts the whole book from the purchase checks run on cell taps and on
	 * confirm.
	 */
	private String isLimited;
	/**
	 * The value "0" makes the purchase dialog use the whole-book price fields instead of the
	 * chapter's own. An empty value skips purchase checks on confirm.
	 */
	private String buyType;
	private String currentPrice;
	private String progressType;
	public DatabaseHelper dbHelper;
	private TextView sourceView;
	private Button orderByButton;
	private TextView orderByText;
	private TextView titleView;
	private Button backButton;
	private TextView downAllButton;
	private GridView gridView;
	private PartGridAdapter partAdapter;
	private TextView sizeView;
	private TextView downSureButton;
	private TextView downManageView;
	private BigBookBean bigBook;
	private SourceBean source;
	private String sourceLabel;
	private BookPartBean bookPart;

	/**
	 * This is the list in display order; it is reversed in place when ascending. After setParts
	 * the adapter holds this same list, so reversing it and calling notifyDataSetChanged reorders
	 * the grid.
	 */
	private List<PartInfoBean> partList = null;
	/**
	 * Holds the CIDs of chapters already in BOOK_INFO for sourceBookId, plus chapters queued
	 * during this session. Cells with these ids show as downloaded and cannot be selected.
	 */
	private List<String> downloadedIds = null;
	/**
	 * Membership is checked with contains, so it depends on PartInfoBean equality, not on grid
	 * position.
	 */
	private List<PartInfoBean> selectedParts = null;
	/**
	 * Holds the chapter the last purchase dialog was opened for, so a part_pay_success event knows
	 * which chapter to mark as bought.
	 */
	private PartInfoBean currentPart;
	private String partVersion;
	private String sizeType;
	/**
	 * Holds the raw chapter-list response, read either from the disk file or from the network
	 * reply, and parsed by loadPartList.
	 */
	private String cachedJson = null;
	private UserAccountBean userAccount;

	/**
	 * When true, the loaded list is reversed before display. The value is read from
	 * isPartOrderSequence and saved as the part_order setting.
	 */
	private boolean ascending;
	/**
	 * selectedCount moves in step with selectedParts, and selectedSize is the sum of their chapter
	 * sizes, both updated on each toggle.
	 */
	private int selectedCount = 0;
	private boolean allSelected;
	private float selectedSize = 0;

	/**
	 * onRequestResult uses this code to tell account replies apart from the chapter-list reply,
	 * which is posted with -1.
	 */
	public final int userInfoRequestCode = 1000;

	private Intent intent;
	private RelativeLayout orderByLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order of steps matters: sourceBookId must be read from the Intent before
		// checkDownloadFile runs, and initViews must create partAdapter before loadPartList writes
		// into it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downinfo);
		
		// 1. 注册EventBus
		EventBus.getDefault().register(this);

		dbHelper = DatabaseHelper.getInstance(this);
		dbHelper.open();

		// 2. 初始化排序
		ascending = isPartOrderSequence();

		// 3. 接收传递的信息
		readIntentExtras();
		
		// Runs before the chapter list loads, so a cache file for a book with no download rows is
		// deleted rather than read.
		checkDownloadFile(sourceBookId);

		// 4. 初始化页面
		initViews();

		// 5. 初始化章节
		initPartList();
		// getView reads downloadedIds, so it has to be filled before the grid first lays out its
		// cells.
		loadDownloadedIds();

		// 6. 初始化已选列表
		initSelectedList();
		selectedSize = 0;
		updateOrderByView();

	}

	/**
	 * If BOOK_INFO has no row with this MID, deletes the cached chapter file at
	 * DownloadPath/id/id.txt. loadPartList then finds no file and falls back to a network request.
	 * The path is built from the sourceBookId field, which onCreate also passes in as mid.
	 */
	private void checkDownloadFile(String mid) {
		Cursor cursor = null;
		try {
			cursor = this.dbHelper.rawQuery(
					"select * from BOOK_INFO where MID = ?", new String[] { mid });
			if (cursor.getCount() <= 0) {
				// 查询不到该漫画
				String filePath = PreferenceHelper.getString(this, "DownloadPath", "path", "");
				filePath += "/" + sourceBookId + "/" + sourceBookId + ".txt";
				CommonUtils.deleteFile(filePath);
			} 

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Rereads BOOK_INFO when the screen comes back, so cells reflect rows that changed while it
	 * was stopped.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		loadDownloadedIds();
		partAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 接收传递过来的信息
	 */
	private void readIntentExtras() {
		intent = getIntent();

		bigBook = intent.getParcelableExtra("bigBookBean");
		
		source = (SourceBean) intent.getSerializableExtra("sourceBean");

		bookPart = intent.getParcelableExtra("bookPartBean");
		
		userAccount = (UserAccountBean) intent
				.getSerializableExtra("userAccountBean");

		// With no book bean, the price, title and id fields stay null.
		if (bigBook != null) {
			// 是否接受支付
			isLimited = bigBook.islimited;
			// 是否全本购买
			buyType = bigBook.buytype;
			// 全本购买价格
			currentPrice = bigBook.currentprice;
			// 全本源站价格
			sourcePrice = bigBook.sourceprice;
			
			
			subjectName = bigBook.subject_name;
			coverUrl = bigBook.coverurl;
			bookName = bigBook.bigbook_name;
			bookBrief = bigBook.bigbook_brief;
			gradeScore = bigBook.gradescore;
			bookAuthor = bigBook.bigbook_author;
			bookId = bigBook.bigbook_id;
			keyName = bigBook.key_name;
			progressType = bigBook.progresstype;
		}

		// sourceBookId comes only from the source bean. It keys the database queries, the cache
		// file path and the network request.
		if (source != null) {
			sourceName = source.source_name;
			sourceBookId = source.book_id;
			updateMessage = source.updatemessage;
			updateDate = source.updatedate;
			sourceLabel = source.source_name;
		}

		// 登陆状态下 且没有获取到账户信息 重新请求
		if (!TextUtils.isEmpty(AppConfig.loginUser.uid) && userAccount == null) {
			requestUserAccount(AppConfig.loginUser.uid);
		}
	}

	private void initPartList() {
		partList = new ArrayList<PartInfoBean>();
		loadPartList();
	}

	/**
	 * Posts the book id and user id (an empty string when logged out) with request code -1, so
	 * onRequestResult sends the reply to loadPartList. When offline it only shows a toast, and the
	 * list stays empty.
	 */
	public void requestPartList() {

		if (CommonUtils.isNetworkAvailable(this)) {
			// 请求数据
			requestParams.clear();
			JSONObject obj = new JSONObject();
			try {
				obj.put("bookid", sourceBookId);
				obj.put("userid", TextUtils.isEmpty(AppConfig.loginUser.uid) ? "" : AppConfig.loginUser.uid);
				postRequest("http://api.comics.example/comic_v2/partlistbybook_v4",
						NBSJSONObjectInstrumentation.toString(obj), false, -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadPartList() {
		if (bookPart != null && bookPart.bookPartList != null) {
			partVersion = bookPart.partVersion;
			sizeType = bookPart.sizetype;
			partList.clear();
			partList.addAll(bookPart.bookPartList);
			// When ascending, the incoming order is flipped. For example, chapters arriving as
			// 3,2,1 are shown as 1,2,3.
			if (ascending) {
				Collections.reverse(partList);
			}
			partAdapter.setParts(partList);
			partAdapter.notifyDataSetChanged();
			return;
		}

		if (CommonUtils.isEmpty(cachedJson)) {

			String jsonPath = PreferenceHelper.getString(this, "DownloadPath", "path", "")
					+ "/" + sourceBookId + "/" + sourceBookId + ".txt";
			String fileJson = CommonUtils.readFile(jsonPath);
			if (CommonUtils.isEmpty(fileJson)) {
				requestPartList();
				return;
			}
			cachedJson = fileJson;

		}

		if (CommonUtils.isEmpty(cachedJson)) {

			return;
		}

		String code = CommonUtils.getJsonValue(cachedJson, "code");

		// Any code other than "200" returns early and leaves the current list unchanged.
		if (!"200".equals(code)) {

			return;
		}

		String json = CommonUtils.getJsonValue(cachedJson, "info");
		
		partVersion = CommonUtils.getJsonValue(json, "partVersion");
		sizeType = CommonUtils.getJsonValue(json, "sizetype");

		String partListJson = CommonUtils.getJsonValue(json, "bookPartList");
		// A value shorter than six characters is treated as having no chapters. That covers "[]"
		// (two characters) and "null" (four).
		if (partListJson == null || partListJson.length() <= 5) {
			return;
		}
		ArrayList<PartInfoBean> partInfoList = new ArrayList<PartInfoBean>();
		// The TypeToken subclass keeps the generic element type, so Gson builds PartInfoBean
		// objects rather than maps.
		Type type = new TypeToken<ArrayList<PartInfoBean>>() {
		}.getType();
		Gson gson = new Gson();
		partInfoList = (ArrayList<PartInfoBean>) NBSGsonInstrumentation.fromJson(gson,
				partListJson, type);
		// An empty or failed parse returns before clearing, so the chapters already on screen are
		// kept.
		if (partInfoList == null || partInfoList.isEmpty()) {
			return;
		}
		partList.clear();
		partList.addAll(partInfoList);
		if (ascending) {
			Collections.reverse(partList);
		}
		partAdapter.setParts(partList);
		partAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onRequestResult(String str, int reqcode) {
		super.onRequestResult(str, reqcode);

		if (reqcode == userInfoRequestCode) {
			parseUserAccount(str);
		} else {
			if (!CommonUtils.isEmpty(str)) {
				cachedJson = str;
				try {
					loadPartList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this, R.string.connect_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds a new list on every call instead of appending, so repeated calls from onRestart don't
	 * add duplicates.
	 */
	private void loadDownloadedIds() {
		downloadedIds = new ArrayList<String>();
		DatabaseHelper helper = DatabaseHelper.getInstance(this);
		helper.open();
		Cursor cursor = null;
		try {
			// SQLite accepts == as equality, so this selects every CID stored for the current
			// book.
			String sql = " select CID from BOOK_INFO where MID == ?; ";
			cursor = helper.rawQuery(sql, new String[] { sourceBookId });
			while (cursor.moveToNext()) {
				String partId = cursor.getString(cursor
						.getColumnIndex("CID"));
				downloadedIds.add(partId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void initSelectedList() {
		selectedParts = new ArrayList<PartInfoBean>();
	}

	/**
	 * sizeView is assigned just before updateSelectedCount because that method writes to it. The
	 * adapter starts with an empty list until loadPartList supplies chapters.
	 */
	private void initViews() {
		// 初始化下载源
		sourceView = (TextView) this.findViewById(R.id.book_source);
		sourceView.setText(getResources().getString(R.string.source_detial)+sourceLabel);
		orderByButton = (Button) this.findViewById(R.id.btn_source_orderby);
		orderByText = (TextView) this.findViewById(R.id.text_source_orderby);
		orderByLayout = (RelativeLayout) this.findViewById(R.id.orderby);
		orderByLayout.setOnClickListener(this);
		// 初始化标题
		titleView = (TextView) this.findViewById(R.id.title);
		titleView.setText(bookName);

		downManageView = (TextView) this.findViewById(R.id.btn_downmang);
		downManageView.setOnClickListener(this);
		// 初始化返回键
		backButton = (Button) this.findViewById(R.id.back);
		backButton.setOnClickListener(this);

		// 初始化全选
		downAllButton = (TextView) this.findViewById(R.id.downall);
		downAllButton.setOnClickListener(this);
		// 初始化章节列表
		gridView = (GridView) this.findViewById(R.id.girdView);
		partAdapter = new PartGridAdapter(this);
		gridView.setAdapter(partAdapter);
		// 初始化已选择的章节数
		sizeView = (TextView) this.findViewById(R.id.size);
		updateSelectedCount();

		// 初始化完成按钮
		downSureButton = (TextView) this.findViewById(R.id.downsure);
		downSureButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Compares chapter numbers as integers, so "2" sorts before "10", which a string comparison
	 * would reverse.
	 */
	private class PartNumberComparator implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			PartInfoBean part0 = (PartInfoBean) arg0;
			PartInfoBean part1 = (PartInfoBean) arg1;
			return Integer.parseInt(part0.getPartnumber()) - Integer.parseInt(part1.getPartnumber());
		}
	}

	class PartGridAdapter extends BaseAdapter {

		private List<PartInfoBean> parts = new ArrayList<PartInfoBean>();

		private Context context;

		public PartGridAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Stores the caller's list itself, not a copy, so later in-place changes to partList show
		 * after a notify.
		 */
		public void setParts(List<PartInfoBean> parts) {
			this.parts = parts;
		}

		@Override
		public int getCount() {
			return parts != null ? parts.size() : 0;
		}

		/**
		 * Returns null for an empty list or a position past the end.
		 */
		@Override
		public Object getItem(int position) {
			int size = getCount();
			if (size > 0 && position < size) {
				return parts.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cells are recycled through GridItemHolder. Every branch below sets the icon, background
		 * and text colour again, so no state carries over from the chapter a reused view last
		 * showed.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final PartInfoBean part = (PartInfoBean)getItem(position);

			GridItemHolder holder = null;
			if (convertView == null) {
				holder = new GridItemHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.bookdetail_part_gridview, null);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.bookdetail_part);
				holder.nameView = (TextView) convertView.findViewById(R.id.ivAppIcon);
				convertView.setTag(holder);
			} else {
				holder = (GridItemHolder) convertView.getTag();
			}

			String partName = part.getName();

			holder.nameView.setText(partName);

			// A chapter with no price gets no icon. A priced chapter with monthtype "1" gets a
			// lock or unlock icon depending on buy. Any other priced chapter gets the progress
			// icon.
			if (TextUtils.isEmpty(part.currentprice)) {
				holder.nameView.setCompoundDrawables(null, null, null, null);
			} else if (TextUtils.equals(part.monthtype, "1")) {
				Drawable drawable;
				if (TextUtils.equals(part.buy, "1")) {
					// 已购买
					drawable = getResources().getDrawable(R.drawable.vip_unlock);
				} else {
					// 未购买
					drawable = getResources().getDrawable(R.drawable.vip_lock);
				}
				// setCompoundDrawables draws only within bounds already set on the drawable, so
				// the bounds are sized to its minimum width and height first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.nameView.setCompoundDrawables(null, null, drawable, null);
				holder.nameView.setCompoundDrawablePadding(DensityUtils
						.dip2px(parent.getContext(), 10));
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.part_vip_progress);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.nameView.setCompoundDrawables(null, null, drawable, null);
				holder.nameView.setCompoundDrawablePadding(DensityUtils
						.dip2px(parent.getContext(), 10));
			}

			// The downloaded state wins over the selected state, so a chapter queued while still
			// selected shows as downloaded.
			if (downloadedIds.contains(part.getPart_id())) {
				holder.layout.setBackgroundResource(R.drawable.new_source_part_down_item);
				holder.nameView.setTextColor(Color.parseColor("#ffffff"));
			} else if (selectedParts.contains(part)) {
				holder.layout.setBackgroundResource(R.drawable.new_down_part_down_item);
				holder.nameView.setTextColor(Color.parseColor("#ffffff"));
			} else {
				holder.layout.setBackgroundResource(R.drawable.source_part_gridview_item_selecter);
				ColorStateList csl = getResources().getColorStateList(R.color.source_part_text_selector);
				holder.nameView.setTextColor(csl);
			}

			// A new listener is attached on every bind so it captures this position's chapter
			// rather than the one the recycled view last showed.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 NBSEventTraceEngine.onClickEventEnter(v, this);
						currentPart = part;

						// 从服务器拿到价格
						String currentprice;
						String sourceprice;
						String name;
						// With whole-book buying, the dialog shows the book price and a name
						// ending in the all-chapters label. Otherwise it uses the chapter's own
						// prices and name.
						if (TextUtils.equals(buyType, "0")) {
							currentprice = currentPrice;
							sourceprice = sourcePrice;
							name = bookName + " "
									+ getString(R.string.all_part);
						} else {
							currentprice = part.currentprice;
							sourceprice = part.sourceprice;
							name = bookName + " " + part.getName();
						}

						// The checks apply only to chapters with a price when neither the book nor
						// the chapter is limited. A logged-out user is sent to login. A missing
						// account is requested again. An unbought chapter opens the purchase
						// dialog. Each of these returns without changing the selection.
						if (!TextUtils.isEmpty(part.currentprice)
								&& !TextUtils.equals(isLimited, "1")
								&& !TextUtils.equals(part.islimited, "1")) {
							if (TextUtils.isEmpty(AppConfig.loginUser.uid)) {
								// 未登录
								Intent intent = new Intent(
										DownInfoActivity_old.this,
										LoginActivity.class);
								startActivity(intent);
								NBSEventTraceEngine.onClickEventExit();
								return;
							} else if (userAccount == null) {
								// 已登录，但没有用户信息
								requestUserAccount(AppConfig.loginUser.uid);
								ToastUtils
										.show(DownInfoActivity_old.this,
												getString(R.string.toast_userinfo));
								NBSEventTraceEngine.onClickEventExit();
								return;
							} else if (!TextUtils.equals(part.buy, "1")) {
								// 没有购买
								if (TextUtils.equals(part.monthtype, "1")) {
									// vip章节
									VipPartReadBean bean = new VipPartReadBean(
											"", partList, name, null,
											currentprice,
											userAccount.usingamount,
											userAccount.present, sourceBookId,
											part.getPart_id(), buyType,
											sourceprice, false, null,
											bookId);
									bean.closewait = true;
									showPurchaseDialog(bean);
									NBSEventTraceEngine.onClickEventExit();
									return;
								} else if (TextUtils.equals(part.monthtype,
										"0")
										&& !TextUtils.equals(
												userAccount.ismonthly, "1")) {
									// 普通章节（非包月）
									VipPartReadBean bean = new VipPartReadBean(
											"", partList, name, null,
											currentprice,
											userAccount.usingamount,
											userAccount.present, sourceBookId,
											part.getPart_id(), buyType,
											currentprice, true, null,
											bookId);
									bean.closewait = true;
									showPurchaseDialog(bean);
									NBSEventTraceEngine.onClickEventExit();
									return;
								}
							}
						}
					RelativeLayout layout = (RelativeLayout)v;
					TextView nameView = (TextView)layout.findViewById(R.id.ivAppIcon);
					// Reads the chapter from parts at this cell's position. This is the same
					// object as part, since both come from the list this cell was bound to.
					PartInfoBean checkedPart = parts.get(position);
					if (downloadedIds.contains(checkedPart.getPart_id())) {
						Toast.makeText(context, getString(R.string.down_part), Toast.LENGTH_SHORT).show();
					} else if (selectedParts.contains(checkedPart)) {
						selectedParts.remove(checkedPart);
						selectedCount--;
						// selectedSize goes through Float.toString so the total is added in its
						// short decimal form. For example 0.3f is added as 0.3 rather than as
						// 0.300000011920928955078125.
						BigDecimal a = new BigDecimal(checkedPart.getPartsize());
						BigDecimal b = new BigDecimal(Float.toString(selectedSize));
						selectedSize = b.subtract(a).floatValue();
						layout.setBackgroundResource(R.drawable.source_part_gridview_item_selecter);
						nameView.setTextColor(Color.parseColor("#7a7878"));
						updateSelectedCount();

					} else {
						selectedParts.add(checkedPart);
						selectedCount++;
						BigDecimal a = new BigDecimal(checkedPart.getPartsize());
						BigDecimal b = new BigDecimal(Float.toString(selectedSize));
						selectedSize = b.add(a).floatValue();
						layout.setBackgroundResource(R.drawable.new_down_part_down_item);
						nameView.setTextColor(Color.parseColor("#ffffff"));
						updateSelectedCount();
					}

					// The confirm button turns red whenever at least one chapter is selected.
					if (selectedParts.size() > 0) {
						downSureButton.setTextColor(getResources().getColor(R.color.down_red));
					} else {
						downSureButton.setTextColor(getResources().getColor(R.color.down_write_suer));
					}
					 NBSEventTraceEngine.onClickEventExit();
				}

			});

			return convertView;
		}

		class GridItemHolder {
			private TextView nameView;
			private RelativeLayout layout;
		}
	}

	/**
	 * EventBus delivers String events to this method on the main thread. Every event refreshes the
	 * grid, and log_success also fetches the account of the user who just logged in.
	 */
	public void onEventMainThread(String event) {
		if ("log_success".equals(event)) {
			// 请求用户信息
			requestUserAccount(AppConfig.loginUser.uid);
		}
		// 刷新界面
		if (partAdapter != null) {
			partAdapter.notifyDataSetChanged();
		}

		// A single-chapter purchase marks only currentPart as bought in memory. A whole-book
		// purchase marks every chapter. Both then reload the account so its balance is current.
		if ("part_pay_success".equals(event)) {
			// 单章购买
			if (currentPart != null) {
				currentPart.buy = "1";
				// 刷新界面
				if (partAdapter != null) {
					partAdapter.notifyDataSetChanged();
				}
				requestUserAccount(AppConfig.loginUser.uid);
			}
		} else if ("all_part_pay_success".equals(event)) {
			// 全本购买
			if (partList != null && !partList.isEmpty()) {
				for (PartInfoBean part : partList) {
					part.buy = "1";
				}

				if (partAdapter != null) {
					partAdapter.notifyDataSetChanged();
				}
				requestUserAccount(AppConfig.loginUser.uid);
			}
		}
	};

	/**
	 * Posts the user id as an integer, and the reply is routed by userInfoRequestCode. When
	 * offline or given an empty id, it only shows a toast.
	 */
	public void requestUserAccount(String userId) {

		if (CommonUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(userId)) {
			requestParams.clear();
			JSONObject obj = new JSONObject();
			try {
				obj.put("userid", Integer.parseInt(userId));
				postRequest("http://pay.comics.example/User/GetUserAccountInfo",
						NBSJSONObjectInstrumentation.toString(obj), true, userInfoRequestCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * userAccount is replaced only when the code is "200" and info is non-empty. Otherwise the
	 * previous value, which may be null, is kept.
	 */
	public void parseUserAccount(String json) {
		if (TextUtils.isEmpty(json)) {
			return;
		}

		try {
			if ("200".equals(JsonUtils.getJsonString(json, "code"))) {
				// 请求成功
				String jsonInfo = JsonUtils.getJsonString(json, "info");
				if (!TextUtils.isEmpty(jsonInfo)) {
					userAccount = JsonUtils.fromJson(jsonInfo,
							UserAccountBean.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		  NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.orderby:
				// Flips the order, saves it, and reverses partList in place. Selections survive
				// because they are held as objects, not positions.
				ascending = !ascending;
				updateOrderByView();
				saveSetting("part_order", ascending ? "sequence" : "reverse");
				Collections.reverse(partList);
				partAdapter.notifyDataSetChanged();
				break;
			case R.id.downsure:
				if (selectedParts.isEmpty()) {
					Toast.makeText(this, getString(R.string.select_down_null),
							Toast.LENGTH_SHORT).show();
					 NBSEventTraceEngine.onClickEventExit();
					return;
				}

				// Purchase checks run only when buyType is non-empty. With no buyType the confirm
				// dialog is shown directly.
				if (!TextUtils.isEmpty(buyType)) {

					if (userAccount != null) {
						// 已登录且请求到用户信息
						for (PartInfoBean part : selectedParts) {
							currentPart = part;// 保存购买信息为当前章节

							// 从服务器拿到价格
							String currentprice;
							String sourceprice;
							String name;
							if (TextUtils.equals(buyType, "0")) {
								currentprice = currentPrice;
								sourceprice = sourcePrice;
								name = bookName + " "
										+ getString(R.string.all_part);
							} else {
								currentprice = part.currentprice;
								sourceprice = part.sourceprice;
								name = bookName + " " + part.getName();
							}

							if (!TextUtils.isEmpty(part.currentprice)// 有价格
									&& !TextUtils.equals(isLimited, "1")// 没限制
									&& !TextUtils.equals(part.islimited, "1")
									&& !TextUtils.equals(part.buy, "1")// 没有购买过
							) {
								if (TextUtils.equals(part.monthtype, "1")) {
									// vip章节
									VipPartReadBean bean = new VipPartReadBean(
											"", partList, name, null,
											currentprice,
											userAccount.usingamount,
											userAccount.present,
											sourceBookId,
											part.getPart_id(), buyType,
											sourceprice, false, null,
											bookId);
									bean.closewait = true;
									showPurchaseDialog(bean);
									 NBSEventTraceEngine.onClickEventExit();
									return;
								} else if (TextUtils.equals(part.monthtype, "0")
										&& !TextUtils.equals(userAccount.ismonthly, "1")) {
									// 普通章节（非包月）
									VipPartReadBean bean = new VipPartReadBean(
											"", partList, name, null,
											currentprice,
											userAccount.usingamount,
											userAccount.present,
											sourceBookId,
											part.getPart_id(), buyType,
											currentprice, true, null,
											bookId);
									bean.closewait = true;
									showPurchaseDialog(bean);
									 NBSEventTraceEngine.onClickEventExit();
									return;
								}
							}
						}

					} else {
						// 暂未请求到用户信息
						if (TextUtils.isEmpty(AppConfig.loginUser.uid)) {
							// 未登录
							Intent intent = new Intent(DownInfoActivity_old.this,
									LoginActivity.class);
							startActivity(intent);
							 NBSEventTraceEngine.onClickEventExit();
							return;
						}
					}
				}

				// The confirm message is filled in with the number of selected chapters.
				showDownloadConfirm(String.format(
						getString(R.string.down_select_part),
						selectedParts.size()));
				break;
			case R.id.downall:
				if (allSelected == false) {
					allSelected = true;
				} else {
					allSelected = false;
				}
				// Rebuilds the selection from scratch with every chapter not yet downloaded. For
				// example, 10 chapters with 3 downloaded gives 7 selected and selectedCount 7.
				if (allSelected) {
					selectedParts.clear();
					selectedCount = 0;
					selectedSize = 0;
					for (int i = 0; i < partList.size(); i++) {
						PartInfoBean part = partList.get(i);
						if (!downloadedIds.contains(part.getPart_id())) {
							selectedParts.add(part);
							selectedCount++;
							BigDecimal a = new BigDecimal(part.getPartsize());
							BigDecimal b = new BigDecimal(Float.toString(selectedSize));
							selectedSize = b.add(a).floatValue();
						}
					}
					if (selectedParts.size() > 0) {
						downAllButton.setText(getString(R.string.cancle));
						updateSelectedCount();
					} else {
						// If every chapter is already downloaded, it shows a toast and flips
						// allSelected back so the next tap tries again. The break also skips the
						// grid refresh.
						if (partList.size() > 0) {
							Toast.makeText(this,
									getString(R.string.down_all_part),
									Toast.LENGTH_SHORT).show();
							allSelected = !allSelected;
						}
						break;
					}
				} else {
					selectedParts.clear();
					selectedCount = 0;
					selectedSize = 0;
					downAllButton.setText(getString(R.string.selectall));
					updateSelectedCount();
				}
				partAdapter.notifyDataSetChanged();

				if (selectedParts.size() > 0) {
					downSureButton.setTextColor(getResources().getColor(
							R.color.down_red));
				} else {
					downSureButton.setTextColor(getResources().getColor(
							R.color.down_write_suer));
				}

				break;

		}
		 NBSEventTraceEngine.onClickEventExit();

	}

	/**
	 * Ascending shows the daoxu drawable with the orderby_asc text; otherwise it shows shunxu with
	 * orderby.
	 */
	public void updateOrderByView() {
		if (ascending) {
			orderByButton.setBackgroundResource(R.drawable.daoxu);
			orderByText.setText(getResources().getString(R.string.orderby_asc));
		} else {
			orderByButton.setBackgroundResource(R.drawable.shunxu);
			orderByText.setText(getResources().getString(R.string.orderby));
		}
	}

	/**
	 * A count of zero shows the plain prompt; any other count is formatted into select_down_M.
	 */
	private void updateSelectedCount() {
		sizeView.setText(selectedCount == 0 ? getString(R.string.select_down)
				: String.format(getString(R.string.select_down_M),
						selectedCount));

	}

	/**
	 * The positive button records the book, moves the push subscription to this source, inserts
	 * one BOOK_INFO row per chapter, starts the download service, writes cache files on a
	 * background thread, and resets the selection.
	 */
	public void showDownloadConfirm(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(getString(R.string.app_name));

		builder.setPositiveButton(getString(R.string.bookrack_sure),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						updateBookRecord(bookId, false);
						Cursor cursor = null;
						try {
							// Only the first collection row for this book is read. Its MID topic
							// is unsubscribed before sourceBookId is subscribed.
							cursor = dbHelper.rawQuery(
									"select MID from MY_COLLECTION where BIGMID = ?",
									new String[] { bookId });
							if (cursor.getCount() > 0) {
								cursor.moveToNext();
								String mid = cursor.getString(cursor
										.getColumnIndex("MID"));
								MiPushClient.unsubscribe(
										DownInfoActivity_old.this, mid, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
						MiPushClient.subscribe(DownInfoActivity_old.this,
								sourceBookId, null);

						List<ContentValues> list = new ArrayList<ContentValues>();
						List<ContentValues> downloadTaskList = new ArrayList<ContentValues>();
						// Sorting by chapter number puts rows and tasks in chapter order, whatever
						// order the chapters were tapped in or shown in the grid.
						Collections.sort(selectedParts, new PartNumberComparator());
						for (int i = 0; i < selectedParts.size(); i++) {
							PartInfoBean part = selectedParts.get(i);

							ContentValues cv = new ContentValues();
							cv.put("buytype",
									buyType);
							cv.put("price",
									part.currentprice);
							cv.put("monthtype",
									part.monthtype);
							cv.put("partversion",
									partVersion);
							cv.put("sizetype",
									sizeType);
							cv.put("sourceparturl",
									part.getSourceparturl());
							// 保存的是Bigbook Name，CID Name 是章节名称
							cv.put("BIGMID", bookId);
							cv.put("BIGMNAME",
									bookName);

							cv.put("UPDATACNAME", updateMessage);
							cv.put("MID",
									sourceBookId);
							cv.put("CID", part.getPart_id());
							cv.put("ICONURL",
									coverUrl);
							cv.put("MNAME", bookName);
							cv.put("CNAME", part.getName());
							cv.put("PARTNUM",
									part.getPartnumber());
							// Every row stores the total number of chapters in the list, not this
							// chapter's index.
							cv.put("CUR_UPDATE_CID",
									partList.size());
							// New rows start in state 1 with zero downloaded size.
							cv.put("STATES",
									1);
							cv.put("CSIZE", part.getPartsize());
							cv.put("CURCSIZE", 0);
							cv.put("CURCSIZETXT", 0);
							cv.put("PROCESSTYPE",
									progressType);
							cv.put("LASTUPTIME",
									updateDate);

							list.add(cv);

							// The chapter is added to downloadedIds right away, so after the
							// refresh its cell shows as downloaded and cannot be selected again.
							downloadedIds.add(part.getPart_id());
							ContentValues downloadTask = new ContentValues();// 创建下载List
							downloadTask.put("MID",
									sourceBookId);
							downloadTask.put("CID",
									part.getPart_id());
							downloadTaskList.add(downloadTask);
						}

						// 写入数据库
						dbHelper.insertDownloadParts(list);
						Intent serviceIntent = new Intent(
								"com.android.comicsisland.download.DownloadService");
						serviceIntent.putExtra("type", 6);
						// Setting the package makes the action-based service Intent explicit,
						// which Android 5.0 and later require for startService.
						serviceIntent.setPackage(getPackageName());
						serviceIntent.putParcelableArrayListExtra(
								"add_downtask",
								(ArrayList<ContentValues>) downloadTaskList);
						startService(serviceIntent);

						CommonUtils.showToast(DownInfoActivity_old.this,
								R.string.addDownloadTaskSuc,
								Toast.LENGTH_LONG);

						// The cache directory is DownloadPath followed by "/" + bookId + "big".
						String dir = PreferenceHelper.getString(DownInfoActivity_old.this,
								"DownloadPath", "path", "")
								+ "/" + bookId + "big";
						//写入文件
						final String finalDir = dir;
						// The cache-file writes run off the main thread. The DownloadEvent is
						// posted only after all three files are written.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// 把bookrequest和partrequest写入文件
								CommonUtils.writeFile(finalDir, bookId + "s", DownloadCacheUtils.getBookJson(DownInfoActivity_old.this,bookId));

								String partjson = DownloadCacheUtils.getPartJson(DownInfoActivity_old.this,bookId);
								CommonUtils.writeFile(finalDir, bookId + "p", partjson);

								String dir2 = PreferenceHelper.getString(DownInfoActivity_old.this,
										"DownloadPath", "path", "")
										+ "/" + cacheKey;
								String postjson = DownloadCacheUtils.getPostJson(DownInfoActivity_old.this,cacheKey);
								CommonUtils.writeFile(dir2, cacheKey, postjson);
								EventBus.getDefault().post(
										new DownloadEvent(cacheKey, "downbook"));
							}
						}).start();
						//重置选中状态
						selectedCount = 0;
						selectedParts.clear();
						partAdapter.setParts(partList);
						partAdapter.notifyDataSetChanged();
						selectedSize = 0;
						downSureButton.setTextColor(getResources().getColor(
								R.color.down_write_suer));
					}

				});
		builder.setNegativeButton(getString(R.string.cancle),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly instead of passing the key on to the superclass.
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
		// Unregisters from EventBus before the lists are nulled, so a late event cannot reach a
		// handler whose lists are gone.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		partAdapter = null;
		partList.clear();
		partList = null;
		downloadedIds.clear();
		downloadedIds = null;
		selectedParts.clear();
		selectedParts = null;
	}

}
