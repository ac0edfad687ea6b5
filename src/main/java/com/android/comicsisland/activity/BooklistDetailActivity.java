/*
 * Shows one book-list page: a header with the list's cover, owner avatar, collect count and
 * synopsis, and below it the comics in the list, each with a button that adds it to or removes it
 * from the local bookshelf. onCreate reads the list id and title from the intent, builds the
 * views, then sends request tag 1 for the list detail. The tag 1 response binds the header and
 * then sends request tag 2 for the comics, whose response fills BookListAdapter. Each bookshelf
 * change updates the MY_COLLECTION table through the shared DatabaseHelper and posts the string
 * "1" on EventBus. Leaving the page can also start TabSelectActivity when the page was opened from
 * a push or a home-page ad.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookDetailExposure;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.ComicssourceBean;
import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.TopicDetailBean;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.common.AppManager;
import com.android.comicsisland.database.CollectStore;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.loader.BookDetailLoader;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.FollowUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.MarqueeText;
import com.android.comicsisland.widget.RoundedImageView;
import com.android.comicsisland.widget.TipTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.peltario.txtreaderlib.util.ReaderTextUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书单详情页
 */
@NBSInstrumented
public class BooklistDetailActivity extends BaseActivity {
	/**
	 * Holds this activity; the row buttons' listener uses it for the network check and for toasts.
	 */
	private Context context;
	/**
	 * Shared helper opened in onCreate; every bookshelf query, insert, update and delete in this
	 * class goes through it.
	 */
	public DatabaseHelper database;

	private ListView topicListView;
	/**
	 * Created once in initViews; it only gets rows from the tag 2 response through addItems.
	 */
	private BookListAdapter adapter;

	private View headerView;
	/**
	 * Built lazily on the first tap of showButton and reused after that.
	 */
	private PopupWindow popupWindow;
	private ImageView coverView;
	private ImageView avatarView;
	private ImageView vIconView;
	private ImageView showButton;
	private TextView upNameView;
	private TextView collectionCountView;
	private TextView bookCountView;
	private TextView synopsisView;
	private TextView collectionStarView;
	private Button searchBackButton;
	private MarqueeText titleText;

	private DisplayImageOptions imageOptions;
	private DisplayImageOptions avatarOptions;
	
	/**
	 * The list id, sent as "specialid" for the detail and as "special" for the comics.
	 */
	private String keyword;
	private String title;
	private String adSource;		// 广告来源
	/**
	 * Measured once after the header's first layout; used to push the header off screen when the
	 * list has no description.
	 */
	private int headerHeight;
	private String from = "";
	private String showInfo = "";
	/**
	 * True only when both push extras are non-empty; finish() then makes sure the home activity is
	 * running.
	 */
	private boolean fromPush = false;

	/**
	 * Parsed from "specialdescription"; only its first element is kept in topicDetail and bound to
	 * the header.
	 */
	private ArrayList<TopicDetailBean> topicDetails;
	private TopicDetailBean topicDetail;
	/**
	 * Gson type token for topicDetails.
	 */
	private Type listType;

	/**
	 * Order matters: initViews must run before loadTopicDetail, because the response handlers
	 * write into the header views and the adapter that initViews creates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booklist_detail);
		context = this;
		// 数据库初始化
		database = DatabaseHelper.getInstance(getApplicationContext());
		database.open();

		// 图片加载配置
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_bookrack)
				.showImageForEmptyUri(R.drawable.loading_bookrack)
				.showImageOnFail(R.drawable.loading_bookrack).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_cat)
				.showImageForEmptyUri(R.drawable.load_cat)
				.showImageOnFail(R.drawable.load_cat).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 接收上个页面传递的数据
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		showInfo = intent.getStringExtra("showinfo");
		String keyword_push = intent.getStringExtra("keyword_push");
		String tittle_push = intent.getStringExtra("tittle_push");
		// Both push extras must be non-empty; if only one is present, the regular "keyword" and
		// "tittle" extras are used for both values instead.
		if (!TextUtils.isEmpty(keyword_push) && !TextUtils.isEmpty(tittle_push)) {
			// 来源于推送
			fromPush = true;
			keyword = keyword_push;
			title = tittle_push;
			// 统计推送标题点击次数
			MobclickAgent.onEvent(this,
					"app_push",
					getResources().getString(R.string.push_topic_detail));
		} else {
			keyword = intent.getStringExtra("keyword");
			title = intent.getStringExtra("tittle");
		}
		// Read on every launch, push or not; the back button and back key compare it with
		// "MainActivity".
		adSource = intent.getStringExtra("ad");
		initViews();
		loadTopicDetail();
	}
	
	/**
	 * 返回首页，若首页已存在，只返回
	 */
	public void returnToTabSelect(){
		//判断首页存不存在，不存在才启动
		if(!ActivityStackUtils.isActivityRunning(TabSelectActivity.class)){
			Intent intent = new Intent(BooklistDetailActivity.this, TabSelectActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * Every exit path ends here, including the back button and the back key, so a page opened from
	 * a push always checks for the home activity before closing.
	 */
	@Override
	public void finish() {
		if (fromPush) {
			//返回首页，若不存在则启动
			returnToTabSelect();
		}
		super.finish();
	}
	/**
	 * 显示Vip提示
	 */
	private void showVipPopup() {
		// The popup text is set only when it is first built, and only if showInfo is non-empty;
		// otherwise the layout's own text stays.
		if (popupWindow == null) {
			View view = View.inflate(this, R.layout.pop_textview, null);
			popupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			setupPopupWindow(popupWindow);
			TextView vipshow = (TextView) view.findViewById(R.id.vipshow);
			if (!TextUtils.isEmpty(showInfo)) {
				vipshow.setText(String.format(getString(R.string.vip_days), showInfo));
			}
		}
		// A background plus outside-touchable lets a tap outside the popup dismiss it. These
		// settings are applied again on every show.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.isOutsideTouchable();
		popupWindow.update();
		// Drops down under the title bar, spanning the full width.
		popupWindow.showAsDropDown(findViewById(R.id.title_layout));
	}


	// 初始化View
	private void initViews() {
		// 显示Vip提示按钮
		showButton = (ImageView) findViewById(R.id.show);
		showButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showVipPopup();
			}
		});
		// The button is made visible only when the caller passed from = "MoreActivity"; otherwise
		// it keeps its layout visibility.
		if (!TextUtils.isEmpty(from) && from.equals("MoreActivity")) {
			showButton.setVisibility(View.VISIBLE);
		}
		// 返回键
		titleText = (MarqueeText) findViewById(R.id.result_title);
		titleText.setText(title);
		searchBackButton = (Button) findViewById(R.id.search_back);
		searchBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//如果是从首页广告进入的书单详情页，点击返回，需跳转到首页
				if("MainActivity".equals(adSource)){
					Intent intent = new Intent(BooklistDetailActivity.this, TabSelectActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});

		headerView = LayoutInflater.from(BooklistDetailActivity.this)
				.inflate(R.layout.topic_booklist_item, null);
		coverView = (ImageView) headerView
				.findViewById(R.id.book_detail_show_iv);
		avatarView = (ImageView) headerView.findViewById(R.id.head_photo_iv);
		vIconView = (ImageView) headerView.findViewById(R.id.is_v_iv);
		upNameView = (TextView) headerView.findViewById(R.id.up_name_tv);
		collectionCountView = (TextView) headerView
				.findViewById(R.id.collection_number_tv);
		bookCountView = (TextView) headerView
				.findViewById(R.id.book_number_tv);
		synopsisView = (TextView) headerView
				.findViewById(R.id.book_detail_show_tv);
		collectionStarView = (TextView) headerView
				.findViewById(R.id.collection_star_iv);
		// The header's height is only known after layout. The listener removes itself so
		// headerHeight is captured once, from the first layout.
		ViewTreeObserver vto = headerView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				headerView.getViewTreeObserver().removeGlobalOnLayoutListener(
						this); // 这句话必须加上
				headerHeight = headerView.getHeight();

			}
		});
		topicListView = (ListView) findViewById(R.id.topic_list);
		// The header goes in before setAdapter, which older platform ListView versions require.
		topicListView.addHeaderView(headerView);
		adapter = new BookListAdapter();
		topicListView.setAdapter(adapter);
		topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position,
					long id) {
				// The header takes list position 0, so adapter index = position - 1. For example,
				// tapping position 3 opens adapter item 2, and position 0 (the header) is ignored.
				if(adapter != null && position > 0){
					try {
						String mid = adapter.getItemAt(position - 1).bigbook_id;
						// The exposure label is "书单详情" alone when the title is empty, otherwise
						// the title + "$__$书单详情". The unadjusted list position is passed.
						BookDetailExposure bookDetailExposure = new BookDetailExposure(mid,adapter.getItemAt(position - 1).bookstore_id, ReaderTextUtil.isEmpty(title)?"书单详情":(title+"$__$书单详情"), position);
						BookDetailActivity.start(BooklistDetailActivity.this, bookDetailExposure);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}

		});
	}
	
	/**
	 * 只请求专题详情
	 */
	private void loadTopicDetail(){
		// Offline, nothing is sent and nothing is shown. The response comes back to handleResponse
		// with method 1.
		if (CommonUtils.isNetworkAvailable(this)) {
			requestParams.clear();
			requestParams.put("specialid", keyword);
			startRequest(AppConfig.HOST + AppConfig.URL_SPECIAL_DETAIL, true, 1);
		} 
	}
	/**
	 * 只请求专题漫画列表
	 */
	private void loadTopicComics(){
		// Requests only page 1 with pagesize 100 and sort "4" as a POST; nothing here asks for
		// later pages. The response arrives with method 2.
		if (CommonUtils.isNetworkAvailable(this)) {
			requestParams.clear();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("pageno", "1");
				jsonObject.put("pagesize", "100");
				jsonObject.put("sort", "4");
				jsonObject.put("special", keyword);
				jsonObject.put("apptype", 6);
				jsonObject.put("channel", ChannelUtils.getChannel(this));
				jsonObject.put("appversionno", AppUtils.getVersionName(this));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				startPostRequest(AppConfig.HOST
						+ AppConfig.URL_SPECIAL_COMICS, (jsonObject instanceof JSONObject == false ? jsonObject.toString():NBSJSONObjectInstrumentation.toString(jsonObject))
						,false, 2);
			} catch(Exception e) {
				e.printStackTrace();
			}

		} 
	}

	@Override
	protected void handleResponse(String result, int method) {
		// Routes on the tag given to the request: 1 for list detail, 2 for comics, 3 for a
		// bookshelf toggle by bigbook id, 5 for comic sources. A null result or a code other than
		// "200" shows the server-error message. Any exception, including parse failures, is only
		// printed.
		super.handleResponse(result, method);
		if (result == null) {
			showMessage("亲！服务器出问题了，请稍后再试！", 0);
		} else {
			try {
				if ("200".equals(CommonUtils.getJsonValue(result, "code"))) {
					if (method == 1) {
						String type_info_jiemi = CommonUtils.getJsonValue(result, "info");
						// The length > 2 test also skips a two-character value such as "{}" or
						// "[]", not just an empty one.
						if (!TextUtils.isEmpty(type_info_jiemi) && type_info_jiemi.length() > 2) {
							String special_info = CommonUtils.getJsonValue(type_info_jiemi, "specialdescription");
							if (!TextUtils.isEmpty(special_info) && special_info.length() > 2) {
								listType = new TypeToken<ArrayList<TopicDetailBean>>() {
								}.getType();
								Gson gson = new Gson();
								topicDetails = gson.fromJson(special_info, listType);
								// An empty array makes get(0) throw. The outer catch absorbs it,
								// and loadTopicComics below is then skipped.
								topicDetail = topicDetails.get(0);
								bindTopicHeader();
							} else {
								// With no description, the header is shifted up by its measured
								// height plus 10 and hidden, and the list's own -10 top padding
								// closes the gap. If layout has not run yet, headerHeight is 0 and
								// only the 10 is applied.
								headerView.setPadding(0,
										(headerHeight + 10) * -1, 0, 0);
								headerView.setVisibility(View.GONE);
								topicListView.setPadding(0, -10, 0, 0);
							}
						}
						// Runs after the detail branch whether or not a description was found, so
						// a successful tag 1 response is followed by the tag 2 request.
						loadTopicComics();
					} else if (method == 2) {
						//解析获取书单列表数据
						String info = CommonUtils.getJsonValue(result, "info");
						String comicsList = CommonUtils.getJsonValue(info, "comicsList");
						List<VisitBookModel> rets = new ArrayList<VisitBookModel>();
						Type jsonType = new TypeToken<ArrayList<VisitBookModel>>() {
						}.getType();
						Gson gson = new Gson();
						// Gson returns null for a null comicsList, which the check below handles
						// by leaving the list unchanged.
						rets = gson.fromJson(comicsList, jsonType);
						if (rets != null && !rets.isEmpty()) {
							int bookCount = rets.size();
							if (bookCount > 0) {
								// The count shows the size of this response only. Because addItems
								// appends, a later response would add rows while the count
								// reflects only that response.
								bookCountView.setText(bookCount + getString(R.string.have_booklist_count));
								// 绑定数据
								adapter.addItems(rets);
								adapter.notifyDataSetChanged();
							}
						}
					} else if (method == 3) {
						// Copies the first BigBookBean into the bigBookId and related fields, then
						// toggles. If the book is already shelved it is removed and synced with
						// "0". Otherwise the sources are requested with tag 5 and synced with "1";
						// the actual save waits for the tag 5 response.
						String info_json = CommonUtils.getJsonValue(result, "info");
						String comicsdetail=CommonUtils.getJsonValue(info_json,"comicsdetail");
						ArrayList<BigBookBean> booklist = new ArrayList<BigBookBean>();
						if (comicsdetail != null && comicsdetail.length() > 2) {
							Type jsonType = new TypeToken<ArrayList<BigBookBean>>() {
							}.getType();
							Gson gson = new Gson();
							booklist = gson.fromJson(comicsdetail, jsonType);
							BigBookBean bigbookLine = booklist.get(0);
							if (booklist != null && booklist.size() > 0) {
								bigBookId = bigbookLine.bigbook_id;
								coverUrl = bigbookLine.coverurl;
								bookName = bigbookLine.bigbook_name;
								superscript = bigbookLine.superscript;
								gradeScore = bigbookLine.gradescore;
								author = bigbookLine.bigbook_author;
								communitySectionId = bigbookLine.communitysectionid;
							} else {
								showMessage("亲！服务器出问题了，请稍后再试！", 0);
							}
						}
						// If comicsdetail was too short, bigBookId keeps its earlier value, which
						// is null before any tag 3 response.
						if (isInBookrack(bigBookId)) {
							removeFromBookrack();
							syncCollect(bigBookId, "0");
						} else {
							requestBookDetail(bigBookId,  AppConfig.HOST
									+ AppConfig.URL_COMICS_SOURCE, 5);
							syncCollect(bigBookId, "1");
						}
					} else if (method == 5) {
						// saveToBookrack reads the fields filled by the method 3 branch, so this
						// branch relies on a tag 3 response having been handled first.
						String info_json = CommonUtils.getJsonValue(result, "info");
						String comicsdetail=CommonUtils.getJsonValue(info_json,"comicssource");
						ArrayList<SourceBean> rets = new ArrayList<SourceBean>();
						if (!TextUtils.isEmpty(comicsdetail)
								&& comicsdetail.length() > 2) {
							Type jsonType = new TypeToken<ArrayList<SourceBean>>() {
							}.getType();
							Gson gson = new Gson();
							rets = gson.fromJson(comicsdetail, jsonType);
							saveToBookrack(rets);
							// Notification flags are cleared only after a successful save.
							clearNotifyFlags();
						} else {
							showMessage("亲！服务器出问题了，请稍后再试！", 0);
						}
					}
				} else {
					showMessage("亲！服务器出问题了，请稍后再试！", 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 如果有通知标志,则将通知标志清楚
	 */
	public void clearNotifyFlags() {
		// 每次更新收藏,清除推送标志
		if (FollowUtils.hasFlag(this, AppConfig.userInfo.uid, "2004")) {
			FollowUtils.removeFlag(this, AppConfig.userInfo.uid, "2004");
		}
		if (FollowUtils.hasFlag(this, AppConfig.userInfo.uid, "1004")) {
			FollowUtils.removeFlag(this, AppConfig.userInfo.uid, "1004");
		}
	}

	/**
	 * Filled by the method 3 branch and read by saveToBookrack; they carry state between the tag 3
	 * and tag 5 responses.
	 */
	private String bigBookId;
	private String coverUrl;
	private String bookName;
	private String superscript;
	private String gradeScore;
	private String author;
	private String communitySectionId;

	/**
	 * 保存数据到书架
	 * 
	 * @param my_collection_list
	 */
	private void saveToBookrack(ArrayList<SourceBean> my_collection_list) {
		// A null or empty list inserts nothing, shows no toast and posts no event.
		if (my_collection_list != null && my_collection_list.size() > 0) {
			// Only the first source supplies the row's mid, update message, update time and
			// lastupcid.
			SourceBean model = my_collection_list.get(0);
			ContentValues values = new ContentValues();
			values.put("communitysectionid", communitySectionId);
			values.put("UPDATAPARTNAME", model.updatemessage);
			values.put("bigmid", bigBookId);
			values.put("bigmname", bookName);
			values.put("lastselect", 0);
			values.put("mid", model.book_id);
			values.put("mname", bookName);
			values.put("superscript", superscript);
			values.put("cid", "0");
			values.put("cname", "0");
			values.put("cnum", 0);
			values.put("author", author);
			values.put("score", gradeScore);
			values.put("logourl", coverUrl);
			values.put("processtype", "0");
			values.put("readtime", CommonUtils.formatDate(new Date()));
			values.put("LASTUPTIME", model.updatedate);
			values.put("upflag", 0);
			values.put("cate", 1);
			values.put("pageurl", "null");
			values.put("lastupcid", model.totalpart);
			values.put("first", 1);
			// Bigmid and the other book fields come from the tag 3 response, not from this source
			// list.
			database.insert("MY_COLLECTION", values);
			// 收藏成功提示
			Toast.makeText(BooklistDetailActivity.this,
					R.string.add_bookrack,
					Toast.LENGTH_SHORT).show();
			// The same "1" event that removeFromBookrack and the adapter's insert thread post
			// after a bookshelf change.
			EventBus.getDefault().post("1");
		}
	}

	/**
	 * 从书架删除目录
	 * 
	 */
	private void removeFromBookrack() {
		// Marks the SYNC_INFO row TYPE 1, deletes the collection row, and deletes BOOK_MARK rows
		// only when MY_HISTORY has no row for the book, so bookmarks survive for books that have
		// reading history.
		ContentValues values = new ContentValues();
		values.put("TYPE", 1);
		database.update("SYNC_INFO", values,
				"BIGMID = ?", new String[]{bigBookId});
		database.delete("MY_COLLECTION",
				"BIGMID=?", new String[]{bigBookId});
		Cursor mycursor = null;
		try
		{
			String sql = "select * from MY_HISTORY where BIGMID = ?";
			mycursor = database.rawQuery(sql, new String[]{bigBookId});
			if (mycursor.getCount() <= 0) {
				database.delete("BOOK_MARK",
						"BIGMID=?", new String[]{bigBookId});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed in finally, even when the query throws.
			if (mycursor != null) {
				mycursor.close();
			}
		}
		showToast(R.string.remove_bookrack);
		// 通知更新书架
		EventBus.getDefault().post("1");
	}
	
	/**
	 * Needs both topicDetail and the adapter. The header is made visible again because an earlier
	 * response may have hidden it.
	 */
	private void bindTopicHeader() {
		if (topicDetail != null && adapter != null) {
			headerView.setVisibility(View.VISIBLE);
			// Null options leave the cover to the loader's defaults, unlike the rows, which use
			// imageOptions.
			imageLoader.displayImage(topicDetail.coverurl, coverView, (DisplayImageOptions) null);
			if (coverView != null && topicDetail != null) {
				// With targetmethod "9", targetargument is "id|type" and must split into exactly
				// two parts, or the tap does nothing. For example, "55|3" opens another copy of
				// this page for list 55, and "55|2" opens TopicDetailActivity. With an empty id,
				// type 3 clears all activities and opens TabSelectActivity with tag "2" and flag
				// 4, while type 2 opens TabTopicActivity. Any other targetmethod goes to
				// handleBannerClick with the model built below.
				coverView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						BookShopBannerBean model = new BookShopBannerBean();
						model.targetargument = topicDetail.targetargument;
						model.targetmethod = topicDetail.targetmethod;
						model.title = topicDetail.title;
						model.cornermark = "";
						model.name = "";
						model.description = topicDetail.description;
						if (topicDetail != null) {
							// 定向到Native
							if(topicDetail.targetmethod.equals("9")){
								String[] targets=topicDetail.targetargument.split("\\|");
								if(targets.length==2){
									if (targets[1].equals("3")) {// 书单详情
										if (!CommonUtils.isEmpty(targets[0])) {
											startActivity(new Intent(
													BooklistDetailActivity.this,
													BooklistDetailActivity.class)
													.putExtra("keyword", targets[0])
													.putExtra("tittle", topicDetail.title));
										} else {
											//无书单id时跳转书城
											AppManager.getInstance().finishAllActivity();
											startActivity(new Intent(
													BooklistDetailActivity.this,
													TabSelectActivity.class).putExtra("tag", "2").putExtra("flag", 4));
											finish();
										}
									} else if (targets[1].equals("2")) {// 专题详情
										if (!CommonUtils.isEmpty(targets[0])) {
											startActivity(new Intent(BooklistDetailActivity.this,
													TopicDetailActivity.class)
													.putExtra("keyword", targets[0])
													.putExtra("tittle", topicDetail.title)
													.putExtra("isTopicDetail", true)
													);
										} else {
											startActivity(new Intent(BooklistDetailActivity.this,
													TabTopicActivity.class));
										}
									} 
								}
							}else{
								handleBannerClick(BooklistDetailActivity.this, model, null);
							}
						}
					}
				});
			}
			imageLoader.displayImage(topicDetail.profileimageurl, avatarView, avatarOptions, null);
			// The user type decides what vIconView shows, through setUserTypeIcon.
			setUserTypeIcon(topicDetail.usertype, vIconView);
			upNameView.setText(topicDetail.screenname);
			if (null != topicDetail.collectcount && !TextUtils.isEmpty(topicDetail.collectcount)) {
				// A non-numeric count throws here. The exception reaches handleResponse's catch,
				// and the comics request is then not sent.
				int collectcount = Integer.parseInt(topicDetail.collectcount);
				if(collectcount > 9999){
					// Integer division first: 123456 / 1000 = 123, then 123 / 10.0 = 12.3,
					// followed by the have_collect_count_wan text. Counts up to 9999 are shown
					// whole.
					collectionCountView.setText(Math.round(collectcount/1000) / 10.0 +getString(R.string.have_collect_count_wan));
				}else{
					collectionCountView.setText(collectcount+getString(R.string.have_collect_count));
				}
			}
			if (null != topicDetail.description && !TextUtils.isEmpty(topicDetail.description)) {
				Drawable introBtnImg = getResources().getDrawable(R.drawable.icon_intro);
				introBtnImg.setBounds(0, 0, introBtnImg.getIntrinsicWidth(), introBtnImg.getIntrinsicHeight());  
				SpannableString ss = new SpannableString(getString(R.string.brief_synopsis));  
				// The icon replaces the first three characters of brief_synopsis, so that string
				// must be at least three characters long.
				ss.setSpan(new ImageSpan(introBtnImg,ImageSpan.ALIGN_BASELINE),0,3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
				synopsisView.setText(ss);
				synopsisView.append(" " + topicDetail.description);
			}
		}
	}

	/**
	 * True when at least one MY_COLLECTION row has this BIGMID. A query failure is logged and
	 * counts as not shelved. getView calls this for every row it binds.
	 */
	private boolean isInBookrack(String bigbook_id) {
		String sql = "select * from MY_COLLECTION where BIGMID = ?";
		boolean flag = false;
		Cursor mycursor = null;
		try {
			mycursor = database.rawQuery(sql, new String[]{bigbook_id});
			int count = mycursor.getCount();
			if (count > 0) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mycursor != null) {
				mycursor.close();
			}
		}
		return flag;
	}
	
	/**
	 * 按bigbookid请求漫画信息，tag为5时附带应用信息
	 */
	public void requestBookDetail(String bigbookid, String url, int tag){
		// Unlike the list loads, being offline here shows the network-error toast.
		if (CommonUtils.isNetworkAvailable(this)) {
			requestParams.clear();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("bigbookid", bigbookid);
				// Only tag 5 adds app type, channel and version; other tags send just the bigbook
				// id.
				if (tag == 5) {
					jsonObject.put("apptype", "6");
					jsonObject.put("channel",ChannelUtils.getChannel(BooklistDetailActivity.this));
					jsonObject.put("appversion",AppUtils.getVersionName(this));
				}
				startPostRequest(url, (jsonObject instanceof JSONObject == false ? jsonObject.toString():NBSJSONObjectInstrumentation.toString(jsonObject))
						,true, tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(BooklistDetailActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Rows are only ever appended; nothing in this class removes or replaces them. Item ids are
	 * plain positions.
	 */
	class BookListAdapter extends BaseAdapter {

		private List<VisitBookModel> bookList = new ArrayList<VisitBookModel>();

		public Object getItem(int position) {
			return getItemAt(position);
		}

		public void addItems(List<VisitBookModel> rets) {
			bookList.addAll(rets);
		}

		public int getCount() {
			return bookList.size();
		}

		public VisitBookModel getItemAt(int position) {
			return bookList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the holder pattern: a recycled row reuses its cached views, so every field below is
		 * set again on each bind to overwrite the previous book's values.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			VisitBookModel historyModel = bookList.get(position);
			BookViewHolder holder = null;
			if (view == null) {
				holder = new BookViewHolder();
				view = View.inflate(BooklistDetailActivity.this, R.layout.item_booklist, null);
				holder.coverView = (RoundedImageView)view.findViewById(R.id.book_cover);
				// The same text_update view is also stored as superscriptView below.
				holder.updateTipView = (TipTextView) view.findViewById(R.id.text_update);
				holder.titleView = (TextView) view.findViewById(R.id.book_title);
				holder.authorView = (TextView)view.findViewById(R.id.book_author);
				holder.popularityView = (TextView)view.findViewById(R.id.book_popularity);
				holder.stateView = (TextView)view.findViewById(R.id.book_state);
				holder.synopsisView = (TextView)view.findViewById(R.id.book_synopsis);
				holder.bookShowLayout = (LinearLayout) view.findViewById(R.id.book_show_ll);
				holder.bookShowView = (TextView)view.findViewById(R.id.book_show);
				holder.addFavoriteButton = (Button)view.findViewById(R.id.add_favorite);
				holder.superscriptView = (TipTextView) view.findViewById(R.id.text_update);
				view.setTag(holder);
			}else{
				holder = (BookViewHolder)view.getTag();
			}
			
			holder.titleView.setText(historyModel.bigbook_name);
			holder.popularityView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(historyModel.superscript)) {
				holder.superscriptView.setVisibility(View.VISIBLE);
				holder.superscriptView.setText(historyModel.superscript);
			} else {
				// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
				// shift.
				holder.superscriptView.setVisibility(View.INVISIBLE);
			}
			holder.authorView.setText(historyModel.bigbook_author);
			if ("0".equals(historyModel.progresstype)){
				holder.stateView.setText(getString(R.string.book_updata_end));
				holder.stateView.setTextColor(0xff639dbb);
			}else if ("1".equals(historyModel.progresstype)){
				holder.stateView.setText(getString(R.string.book_updata_to)+historyModel.lastpartname);
				holder.stateView.setTextColor(0xffe7370c);
			}
			if(!TextUtils.isEmpty(historyModel.brief)){
				holder.synopsisView.setText(getString(R.string.brief_synopsis)+ historyModel.brief);
			}else{
				holder.synopsisView.setText("");
			}
			final String bigbook_id = historyModel.bigbook_id;
			final String bookstore_id = historyModel.bookstore_id;
			// The button image is read from the database on every bind, so it follows changes made
			// elsewhere once the row is redrawn.
			if(isInBookrack(bigbook_id)){
				holder.addFavoriteButton.setBackgroundResource(R.drawable.but_collect);
			}else{
				holder.addFavoriteButton.setBackgroundResource(R.drawable.but_collect_);
			}
			// Captured as final so the click listener updates this row's button, not whichever row
			// the holder is later reused for.
			final BookViewHolder itemHolder=holder;
			holder.addFavoriteButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The network check runs first, then the login check. Without a uid it
							// opens LoginActivity with request code 5 and changes nothing.
							if (!CommonUtils.isNetworkAvailable(context)) {
								Toast.makeText(context,
										R.string.detail_net_error,
										Toast.LENGTH_SHORT).show();
								return;
							}
							//未登录不能收藏
							if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
								startActivityForResult(new Intent(
										BooklistDetailActivity.this,
										LoginActivity.class), 5);
								ToastUtils.show(BooklistDetailActivity.this,
										R.string.login_collection);
								return;
							}
							/* 已在书架则删除，否则添加到书架 */
							if (isInBookrack(bigbook_id)) {
								/* 从书架删除 */
								syncCollect(bigbook_id, "0");
								CollectStore.deleteCollection(database, bigbook_id);
								ToastUtils.show(BooklistDetailActivity.this,
										R.string.remove_bookrack);
								itemHolder.addFavoriteButton
										.setBackgroundResource(R.drawable.but_collect_);
							} else {
								
								// Adding syncs "1" at once, then loads the book detail by
								// bookstore_id on a separate thread. The toast and button change
								// below happen right away, before that thread inserts anything.
								syncCollect(bigbook_id, "1");

								new Thread(new Runnable() {
									public void run() {
										ContentValues ve = null;
										String data = CommonUtils.getJsonValue(BookDetailLoader.loadBookDetail(BooklistDetailActivity.this, bookstore_id), "info");
										
										MhdBookBean bookInfoBean = new MhdBookBean();
										// ve is built only when the loaded info is non-empty and
										// parses. Otherwise nothing is inserted and no event is
										// posted.
										if (data != null && !data.isEmpty()) {
											bookInfoBean = JsonUtils.fromJson(data, MhdBookBean.class);;
											if (bookInfoBean != null) {
												ve = new ContentValues();
												ve.put("mid", bookstore_id);
												ve.put("bigmid", bigbook_id);
												ve.put("bigmname", bookInfoBean.title);
												ve.put("lastselect", 0);
												ve.put("mname", bookInfoBean.title);
												String superscript = bookInfoBean.superscript;
												if (superscript == null) {
													superscript = "";
												}
												ve.put("superscript", superscript);
												ve.put("cid", 0);
												ve.put("cname", "");
												ve.put("cnum", 0);
												ve.put("author", bookInfoBean.author);
												ve.put("score", bookInfoBean.gradescore);
												ve.put("logourl", bookInfoBean.cover);
												ve.put("processtype", bookInfoBean.progresstype);
												ve.put("upflag", 0);
												ve.put("cate", 1);
												ve.put("pageurl", "");
												ve.put("first", 1);
												ve.put("CLICKPID", 0);
											}
										}
										List<ComicssourceBean> comicssourceList = bookInfoBean != null ? bookInfoBean.comicssource : null;
										// When the source list is null or empty, the row is still inserted,
										// but without update name, update time and chapter count.
										if (comicssourceList != null && !comicssourceList.isEmpty()) {
											// With sources present but no parsed book, the thread
											// stops without inserting.
											if (ve == null) {
												return;
											}
											// The first source supplies the update name, update
											// time and chapter count.
											ve.put(
													"UPDATAPARTNAME",
													comicssourceList.get(0).updatemessage);
											ve.put("LASTUPTIME", comicssourceList.get(0).updated);
											
											ve.put(
													"lastupcid",
													comicssourceList.get(0).chaptersCount);
										}
										// The insert and the "1" event both happen on this
										// background thread.
										if (ve != null) {
											database.insert(
													"MY_COLLECTION",
													ve);
											// 通知更新书架
											EventBus.getDefault().post("1");
										}
									}
								}).start();
								// 收藏成功提示
								ToastUtils.show(BooklistDetailActivity.this,
										R.string.add_bookrack);
								itemHolder.addFavoriteButton
										.setBackgroundResource(R.drawable.but_collect);
								
							}
						}
					});
			// Row covers use imageOptions, with the loading_bookrack image for loading, empty and
			// failed states.
			imageLoader.displayImage(historyModel.coverurl, holder.coverView, imageOptions, null);
			// The review strip is shown only when bestdiscuss is non-empty, and hidden otherwise
			// so recycled rows drop it.
			if (!TextUtils.isEmpty(historyModel.bestdiscuss)) {
				holder.bookShowLayout.setVisibility(View.VISIBLE);
				holder.bookShowView.setText(historyModel.bestdiscuss);
			} else {
				holder.bookShowLayout.setVisibility(View.GONE);
			}
			
			return view;
		}
	}
	/**
	 * One holder per row view, stored with setTag and read back in getView.
	 */
	class BookViewHolder {

		public RoundedImageView coverView;
		public TipTextView updateTipView;
		public TextView titleView;
		public TextView authorView;
		public TextView popularityView;
		public TextView stateView;
		public TextView synopsisView;
		public TextView bookShowView;
		public Button addFavoriteButton;
		public TipTextView superscriptView;
		public LinearLayout bookShowLayout;
	}
	/**
	 * Handles only the first back press (repeat count 0): it starts TabSelectActivity when opened
	 * from a home-page ad, then finishes, returning false. Repeated back events and all other keys
	 * go to the superclass.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event)  { 
		boolean flag=false;
		if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) { 
			//如果是从首页广告进入的书单详情页，点击返回，需跳转到首页
			if("MainActivity".equals(adSource)){
				Intent intent = new Intent(BooklistDetailActivity.this, TabSelectActivity.class);
				startActivity(intent);
			}
			finish();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}  
		return flag;
	}  
}
