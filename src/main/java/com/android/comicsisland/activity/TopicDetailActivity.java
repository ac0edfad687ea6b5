/*
 * Shows the items of one special topic in a paged list and, once the list is exhausted, a footer
 * of recommended books, with an optional share screen. onCreate reads the topic id and title from
 * the intent, builds the views and adapters, then sends the first page request and reads the share
 * settings. Both network requests go through the inherited request helpers, and handleResponse
 * picks its parser from the requestType field set by whichever request was sent last. A page
 * shorter than pageSize, or a missing body, sets loadingMore to true, which stops the scroll
 * listener from asking for more. A short page also triggers the recommendation request, whose
 * result fills either the footer grid or a single-book row.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.TopicDetailBean;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.common.AppManager;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.widget.MyGridView;
import com.android.comicsisland.widget.RoundedImageView;
import com.android.comicsisland.widget.TipTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.zxinsight.mlink.annotation.MLinkRouter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门专题详情
 */

@MLinkRouter(keys = { "SpecialDetail" })
public class TopicDetailActivity extends BaseActivity {

	// Starts with the intent title and is overwritten by the first item's title on each list
	// response, unless the screen came from a push.
	private TextView titleView;

	private Button backButton;

	private TopicAdapter topicAdapter;

	private ListView listView;

	private RecommendAdapter recommendAdapter;

	// Collects every parsed page in arrival order, alongside the adapter's own copy.
	public ArrayList<TopicDetailBean> topicList = new ArrayList<TopicDetailBean>();

	// Page number sent by loadTopicList. It starts at 1 and the scroll listener increments it
	// before each further load.
	public int pageNo = 1;
	// A response holding fewer items than this is taken as the last page.
	public int pageSize = 20;
	// Set from the first item of a list response and used by share() for the thumbnail. share()
	// replaces it with a fixed default address when it is empty.
	public String coverUrl;
	public String description;
	public String topicName;

	// Topic id sent as "specialid" in the list request and as "special" in the recommendation
	// body, and appended to the share link as albumid.
	private String keyword;

	private String title;

	private DisplayImageOptions imageOptions;

	// True blocks further page loads from the scroll listener. It is set on a short page, an empty
	// info block or a non-200 code, and cleared after a full page.
	private boolean loadingMore = false;

	// Page number and size placed in the recommendation request body.
	public int detailPageNo = 1;
	public int detailPageSize = 100;

	// 1 while a topic-list request is the latest sent, 2 for a recommendation request. A single
	// field is shared, so each response is parsed by the type of the most recent request.
	private int requestType;

	private MyGridView gridView;

	// Inflated once and added as the list footer. It holds both the recommendation grid and the
	// single-book row.
	private View footerView;

	private ImageView footerIcon;

	private ImageView endIcon;

	private ImageView hotIcon;

	private TextView authorText;

	private TextView partText;

	// When this equals "MainActivity", both back paths open TabSelectActivity before finishing.
	private String adSource;

	private RelativeLayout gridLayout;

	private RelativeLayout bookItemLayout;

	// Set only when both push extras are non-empty. It makes finish() open the tab screen and
	// keeps the push title from being replaced by response data.
	private boolean fromPush = false;

	private boolean pendingRequest = false;

	private String shareTitle;

	private String shareDescription;

	private String shareUrl;

	private String shareWeibo;

	private String shareWeixin;

	private String shareExtra;

	private String shareQq;

	// Read from the intent only on the non-push path. When true, the share button is shown and
	// rows may render HTML descriptions in a WebView.
	private boolean isTopicDetail = false;
	private TextView footerTitle;
	private TextView recommendText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		// Loading, empty and failed images all show the same placeholder, and images are cached in
		// memory and on disk. RGB_565 stores two bytes per pixel instead of four.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_bookrack)
				.showImageForEmptyUri(R.drawable.loading_bookrack)
				.showImageOnFail(R.drawable.loading_bookrack)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		Intent intent = getIntent();
		String key = intent.getStringExtra("keyword_push");
		String ttt = intent.getStringExtra("tittle_push");
		// Both push extras must be non-empty to take the push path. Otherwise the plain "keyword"
		// and "tittle" extras are used and isTopicDetail is read.
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(ttt)) {
			fromPush = true;
			keyword = key;
			title = ttt;
			// Records an analytics event for a topic opened from a push.
			MobclickAgent.onEvent(TopicDetailActivity.this,"circle_new",getResources().getString(R.string.push_topic_detail));
		} else {
			keyword = intent.getStringExtra("keyword");
			title = intent.getStringExtra("tittle");
			isTopicDetail = intent.getBooleanExtra("isTopicDetail", false);
		}
		adSource = intent.getStringExtra("ad");
		// Views and adapters are built before the first request, because the response handler
		// writes to titleView, the adapters and the footer views.
		initViews();
		loadTopicList();
		loadShareInfo();
	}

	// Reads a JSON share config from a file, takes its "albumshare" object for the title and link,
	// and builds shareUrl with an albumid query. Example: shareurl "u", parameters ["albumid"] and
	// keyword "12" give "u?albumid=12". A missing or empty parameter list gives the same result.
	public void loadShareInfo() {
		// The base directory comes from the "DownloadPath" preference, with "" as its default, so
		// the file path is relative when that preference is unset.
		String shareConfig = CommonUtils.readFile(SpUtils.getString(TopicDetailActivity.this, "DownloadPath", "path", "") + "/change/comicShareCP.txt");
		String albumShare = CommonUtils.getJsonValue(shareConfig, "albumshare");
		shareTitle = CommonUtils.getJsonValue(albumShare, "sharetitle");
		shareUrl = CommonUtils.getJsonValue(albumShare, "shareurl");
		String catxml = CommonUtils.getJsonValue(albumShare, "publicsharecontent");
		if (!TextUtils.isEmpty(catxml)) {
			shareWeibo = CommonUtils.getJsonValue(catxml, "weibo");
			shareWeixin = CommonUtils.getJsonValue(catxml, "weixin");
			shareQq = CommonUtils.getJsonValue(catxml, "qq");
		}
		catxml = CommonUtils.getJsonValue(albumShare, "parameters");
		if (!TextUtils.isEmpty(catxml)) {
			// "parameters" is parsed as a JSON string array. The only name acted on is "albumid".
			List<String> parameters = JsonUtils.fromJson(catxml,
					new TypeToken<List<String>>() {
					}.getType());
			if (parameters != null && parameters.size() > 0) {
				StringBuffer sb = new StringBuffer();
				if (parameters.contains("albumid")) {
					sb.append("albumid=").append(keyword);
				}
				shareUrl = shareUrl + "?" + sb.toString();
			} else {
				shareUrl = shareUrl + "?albumid=" + keyword;
			}

		} else {
			shareUrl = shareUrl + "?albumid=" + keyword;
		}
	}

	@Override
	public void finish() {
		// When opened from a push, the tab screen is started first, so closing this screen lands
		// on it.
		if (fromPush) {
			Intent intent = new Intent(this, TabSelectActivity.class);
			startActivity(intent);
		}
		super.finish();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.result_title);
		titleView.setText(title);
		backButton = (Button) findViewById(R.id.search_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// For ad source "MainActivity", the tab screen opens before finish(). finish()
				// then also applies the push rule.
				if ("MainActivity".equals(adSource)) {
					Intent intent = new Intent(TopicDetailActivity.this,
							TabSelectActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		ImageView share = (ImageView) findViewById(R.id.right_share);
		// 专题详情才显示分享button
		if (isTopicDetail) {
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					share();
				}
			});
		} else {
			share.setVisibility(View.GONE);
		}
		listView = (ListView) findViewById(R.id.topic_list);
		// Inflated with no parent. Once added as a footer, it counts in the list's getCount() even
		// though it is not an adapter item.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.topic_list_footer_view, null);

		gridView = (MyGridView) footerView.findViewById(R.id.mGridView);
		footerIcon = (ImageView) footerView.findViewById(R.id.sItemIcon);
		footerTitle = (TextView) footerView.findViewById(R.id.sItemTitle);
		endIcon = (ImageView) footerView.findViewById(R.id.search_end);
		hotIcon = (ImageView) footerView.findViewById(R.id.search_hot);
		authorText = (TextView) footerView.findViewById(R.id.sItemAuthor);
		partText = (TextView) footerView.findViewById(R.id.sItemPart);
		recommendText = (TextView) footerView.findViewById(R.id.recommend_text);
		gridLayout = (RelativeLayout) footerView.findViewById(R.id.layout_gridview);
		bookItemLayout = (RelativeLayout) footerView.findViewById(R.id.bookitembg);
		recommendAdapter = new RecommendAdapter();
		gridView.setAdapter(recommendAdapter);
		// Opens book detail with the bigbook_id of the tapped grid cell.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (recommendAdapter != null) {
					String bigBookId = recommendAdapter.getBook(position).bigbook_id;
					Intent intent = new Intent(TopicDetailActivity.this,
							BookDetailActivity.class);
					intent.putExtra("bigBookId", bigBookId);
					startActivity(intent);
				}
			}
		});
		// The footer is added before setAdapter. Before API 19, ListView throws if addFooterView
		// is called after setAdapter.
		listView.addFooterView(footerView);
		topicAdapter = new TopicAdapter();
		listView.setAdapter(topicAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checked only when scrolling stops. The last position is the footer, so with 20
				// items and a footer (count 21), reaching position 20 requests page 2, unless
				// loadingMore is true.
				if (scrollState == SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& !loadingMore) {
						pageNo += 1;
						loadTopicList();
					}
				}
			}

		});

		// Copies the tapped topic into a banner bean. Target method "9" is routed here by a
		// "id|kind" argument, and every other method goes to openBanner. getTopic returns null for
		// the footer position, and the exception that follows is caught, so such a tap does
		// nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					TopicDetailBean topic = topicAdapter.getTopic(position);
					BookShopBannerBean bean = new BookShopBannerBean();
					bean.targetargument = topic.targetargument;
					bean.targetmethod = topic.targetmethod;
					bean.title = topic.title;
					bean.cornermark = "";
					bean.name = "";
					bean.description = topic.description;
					if (topic != null) {
						if (topic.targetmethod.equals("9")) {
							// split takes a regex, so the pipe is escaped. An argument such as
							// "35|2" gives ["35", "2"].
							String[] targets = topic.targetargument.split("\\|");
							// Arguments that do not split into exactly two parts, or whose kind is
							// neither "3" nor "2", do nothing.
							if (targets.length == 2) {
								// Kind "3" opens a booklist by id. With an empty id, it clears all
								// activities and opens the tab screen with tag "2" and flag 4.
								if (targets[1].equals("3")) {
									if (!CommonUtils.isEmpty(targets[0])) {
										startActivity(new Intent(
												TopicDetailActivity.this,
												BooklistDetailActivity.class)
												.putExtra("keyword", targets[0])
												.putExtra("tittle",
														topic.title));
									} else {
										AppManager.getInstance().finishAllActivities();
										Intent intent = new Intent(
												TopicDetailActivity.this,
												TabSelectActivity.class);
										intent.putExtra("tag", "2");
										intent.putExtra("flag", 4);
										startActivity(intent);
										finish();
									}
								} else if (targets[1].equals("2")) {
									// Kind "2" opens another instance of this screen in
									// topic-detail mode for that id. With an empty id, it opens
									// the topic tab screen.
									if (!CommonUtils.isEmpty(targets[0])) {
										startActivity(new Intent(
												TopicDetailActivity.this,
												TopicDetailActivity.class)
												.putExtra("keyword", targets[0])
												.putExtra("tittle",
														topic.title).putExtra(
														"isTopicDetail", true));
									} else {
										Intent intent = new Intent(
												TopicDetailActivity.this,
												TabTopicActivity.class);
										startActivity(intent);
									}
								}
							}
						} else {
							openBanner(TopicDetailActivity.this,bean,null);
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * 请求专题列表
	 */
	private void loadTopicList() {
		// Nothing is sent while offline. requestType is set before sending so the reply is parsed
		// as a topic page. The shared parameter map is cleared because both request types reuse
		// it.
		if (CommonUtils.isNetworkAvailable(TopicDetailActivity.this)) {
			requestType = 1;
			requestParams.clear();
			requestParams.put("specialid", keyword);
			requestParams.put("pageno", "" + pageNo);
			requestParams.put("pagesize", "" + pageSize);
			sendRequest(AppConfig.HOST + AppConfig.SPECIAL_DETAIL_URL, true, -1);
		}
	}

	/**
	 * 请求专题相关的推荐漫画
	 */
	private void loadRecommendBooks() {
		// Sends the recommendation request as a JSON POST body rather than through requestParams.
		// A JSONException during a put is printed, and the partly built body is still sent.
		if (CommonUtils.isNetworkAvailable(TopicDetailActivity.this)) {
			requestType = 2;
			requestParams.clear();
			JSONObject postbody = new JSONObject();
			try {
				postbody.put("apptype", 6);
				postbody.put("channel", ChannelUtils.getChannel(this));
				postbody.put("appversionno",
						AppUtils.getVersionName(TopicDetailActivity.this));
				postbody.put("pageno", detailPageNo);
				postbody.put("pagesize", detailPageSize);
				postbody.put("sort", "4");
				postbody.put("special", keyword);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				sendJsonRequest(AppConfig.HOST + AppConfig.SPECIAL_COMICS_URL,
						postbody.toString(), false, -1);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	protected void handleResponse(final String result, int id) {
		super.handleResponse(result, id);
		// A null result means the request failed. The user sees a toast, and loadingMore is left
		// unchanged.
		if (result == null) {
			showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
			return;
		} else {
			try {
				String catxml = CommonUtils.getJsonValue(result, "code");
				// Only code "200" is parsed. Any other code stops paging and shows the error
				// toast.
				if ("200".equals(catxml)) {
					ArrayList<TopicDetailBean> bookList = null;
					if (requestType == 1) {
						catxml = CommonUtils.getJsonValue(result, "info");
						// A value of two characters or fewer, such as "{}" or "[]", counts as
						// empty. An empty "info" stops paging without asking for recommendations.
						if (!TextUtils.isEmpty(catxml) && catxml.length() > 2) {
							catxml = CommonUtils.getJsonValue(catxml,
									"specialdescription");
							if (!TextUtils.isEmpty(catxml)
									&& catxml.length() > 2) {
								// "specialdescription" holds the page of items, parsed with Gson
								// into TopicDetailBean objects.
								Type type = new TypeToken<ArrayList<TopicDetailBean>>() {
								}.getType();
								Gson gson = new Gson();
								bookList = gson.fromJson(catxml, type);

								// Unless the screen came from a push, the first item supplies the
								// title bar text, the cover used for sharing and the share
								// description.
								if (!fromPush) {
									TopicDetailBean topic = bookList.get(0);
									// 名字
									title = topic.title;
									titleView.setText(title);
									// 热门专题图片
									coverUrl = topic.coverurl;
									// 热门专题描述
									description = topic.description;
								}

								if (bookList != null && !bookList.isEmpty()
										&& topicAdapter != null) {
									topicAdapter.addTopics(bookList);
									topicAdapter.notifyDataSetChanged();
									topicList.addAll(bookList);
								}
							}
							// A full page keeps paging open. With pageSize 20, a second page of 7
							// items sets loadingMore and sends the recommendation request, so the
							// footer is filled only after the list ends.
							if (bookList != null && pageSize <= bookList.size()) {
								loadingMore = false;
							} else {
								loadingMore = true;
								loadRecommendBooks();
							}
						} else {
							loadingMore = true;
						}
					} else if (requestType == 2) {
						// Recommendation replies carry the books under info.comicsList. A parse
						// failure leaves the empty list, and the method returns without touching
						// the footer.
						catxml = CommonUtils.getJsonValue(result, "info");
						catxml = CommonUtils.getJsonValue(catxml, "comicsList");
						Type type = new TypeToken<ArrayList<VisitBookModel>>() {
						}.getType();
						Gson gson = new Gson();
						ArrayList<VisitBookModel> books = new ArrayList<VisitBookModel>();
						try {
							books = gson.fromJson(catxml,
									type);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						if (books == null || books.isEmpty()
								|| topicAdapter == null) {
							return;
						} else {
							// Two or more books fill the grid and hide the single-book row.
							// Exactly one book fills the single row instead, and the grid is
							// hidden.
							if (books.size() > 1) {
								gridLayout.setVisibility(View.VISIBLE);
								recommendText.setVisibility(View.GONE);
								bookItemLayout.setVisibility(View.GONE);
								recommendAdapter.addBooks(books);
								recommendAdapter.notifyDataSetChanged();
							} else {
								gridLayout.setVisibility(View.GONE);
								recommendText.setVisibility(View.VISIBLE);
								bookItemLayout.setVisibility(View.VISIBLE);
								final VisitBookModel book = books.get(0);
								bookItemLayout.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										Intent intent = new Intent(TopicDetailActivity.this, BookDetailActivity.class);
										intent.putExtra("bigBookId", book.bigbook_id);
										startActivity(intent);
									}
								});
								imageLoader.displayImage(book.coverurl, footerIcon,
										imageOptions, null);
								footerTitle.setText(book.bigbook_name);
								// progresstype "0" shows the end marker and "1" hides it. Any
								// other value leaves the marker's visibility as it was.
								if ("1".equals(book.progresstype)) {
									endIcon.setVisibility(View.GONE);
								} else if ("0".equals(book.progresstype)) {
									endIcon.setVisibility(View.VISIBLE);
								}

								String author = book.bigbook_author;
								if (book.bigbook_author != null) {
									// "@@" separators between author names become two spaces for
									// display.
									author = book.bigbook_author
											.replaceAll("@@", "  ");
								}
								authorText
										.setText(getString(R.string.detail_author)
												+ author);
								partText.setText(String.format(getString(R.string.totile_read), book.bigbookview));
							}
						}
					}
				} else {
					loadingMore = true;
					showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back press, not auto-repeats. It applies the same ad-source rule
		// as the back button and pauses WebView timers before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if ("MainActivity".equals(adSource)) {
				startActivity(new Intent(TopicDetailActivity.this,
						TabSelectActivity.class));
			}
			if (topicAdapter != null) {
				topicAdapter.setPaused();
			}
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Builds a thumbnail from the cover and opens the share dialog with the title, description and
	// the link built by loadShareInfo. It returns early with a toast when offline.
	private void share() {
		MobclickAgent.onEvent(TopicDetailActivity.this,"share",getString(R.string.umeng_bookdetial));
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(TopicDetailActivity.this,
							R.string.detail_net_error, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Bitmap bitmap = null;
		try {
			if (!TextUtils.isEmpty(coverUrl)) {
				// Loads the cover synchronously on the calling thread. Any failure while loading
				// or scaling leaves bitmap null, and the share still proceeds.
				bitmap = imageLoader.loadImageSync(
						coverUrl, (DisplayImageOptions) null);
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				Matrix matrix = new Matrix();
				// Scales to exactly 80×70 pixels, whatever the aspect ratio. A 160×140 cover uses
				// factors 0.5 and 0.5.
				float scaleW = (float) (80.0 / w);
				float scaleH = (float) (70.0 / h);
				matrix.postScale(scaleW, scaleH);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			} else {
				coverUrl = "http://comics.example/book/logo/logo3.jpg";
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		String imagePath = "";
		// With no SD card, imagePath stays empty and only the icon URL identifies the image.
		if (CommonUtils.hasSdCard()) {
			imagePath = CommonUtils.saveBitmap(bitmap, CommonUtils.getSdCardPath()
					+ "/VisitActivity/share", 30);
		}
		Intent intent = new Intent(TopicDetailActivity.this,
				ShareDialogNewActivity.class);
		intent.putExtra("shareCallNick", "");
		intent.putExtra("shareIconUrl", coverUrl);
		intent.putExtra("shareIconPath", imagePath);
		intent.putExtra("shareTitle", title);
		intent.putExtra("shareContent", description);
		// The per-platform texts are always empty. The dialog receives only the common title and
		// content.
		intent.putExtra("shareWxContent", "");
		intent.putExtra("shareQqContent", "");
		intent.putExtra("shareWbContent", "");
		intent.putExtra("shareUrl", shareUrl);
		startActivity(intent);
	}

	// Row views cached in the convertView tag, so recycled rows skip findViewById.
	class TopicViewHolder {
		public ImageView coverImage;
		public TextView titleView;
		public WebView webView;
	}

	class TopicAdapter extends BaseAdapter {

		/**
		 * Topics in the order the pages were added, with no duplicate check.
		 */
		private List<TopicDetailBean> topics = new ArrayList<TopicDetailBean>();

		/**
		 * Once set, newly inflated rows pause WebView timers. WebView.pauseTimers acts on every
		 * WebView in the process, not just one.
		 */
		private boolean paused;

		public void addTopics(List<TopicDetailBean> list) {
			topics.addAll(list);
		}

		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public Object getItem(int arg0) {
			return getTopic(arg0);
		}

		public TopicDetailBean getTopic(int arg0) {
			// Returns null past the end, such as at the footer position, instead of throwing.
			return arg0 >= topics.size() ? null : topics.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicViewHolder holder = null;
			TopicDetailBean topic = topics.get(position);
			if (convertView == null) {
				holder = new TopicViewHolder();
				convertView = View.inflate(TopicDetailActivity.this,
						R.layout.topic_toplist_item, null);
				holder.coverImage = (ImageView) convertView
						.findViewById(R.id.imageview);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.textview);
				holder.webView = (WebView) convertView
						.findViewById(R.id.webview);
				// Applied only when a row is first inflated. Recycled rows keep the timer state
				// from their creation.
				if (paused) {
					holder.webView.pauseTimers();
				} else {
					holder.webView.resumeTimers();
				}
				WebSettings settings = holder.webView.getSettings();
				if (settings != null) {
					// JavaScript is enabled for the HTML descriptions. SINGLE_COLUMN fits content
					// to the view width.
					settings.setJavaScriptEnabled(true);
					settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				}
				convertView.setTag(holder);
			} else {
				holder = (TopicViewHolder) convertView.getTag();
			}
			// In topic-detail mode, a non-empty descriptionweb is shown as HTML. Otherwise a plain
			// description is shown as text, and rows with neither hide both views.
			if (isTopicDetail) {
				if (!CommonUtils.isEmpty(topic.descriptionweb)) {
					try {
						holder.titleView.setVisibility(View.GONE);
						holder.webView.setVisibility(View.VISIBLE);
						// A null base URL loads the HTML as local data with no origin to resolve
						// relative links against.
						holder.webView
								.loadDataWithBaseURL(null,
										topic.descriptionweb, "text/html",
										"utf-8", null);
						// A new listener is attached on every bind, so a recycled WebView reports
						// the position it currently shows.
						holder.webView.setOnTouchListener(new WebTouchListener(
								holder.webView, listView, position));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (!CommonUtils.isEmpty(topic.description)) {
						holder.webView.setVisibility(View.GONE);
						holder.titleView.setVisibility(View.VISIBLE);
						holder.titleView.setText(topic.description);
					} else {
						holder.titleView.setVisibility(View.GONE);
						holder.webView.setVisibility(View.GONE);
					}
				}
			} else {
				if (!CommonUtils.isEmpty(topic.description)) {
					holder.webView.setVisibility(View.GONE);
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(topic.description);
				} else {
					holder.titleView.setVisibility(View.GONE);
					holder.webView.setVisibility(View.GONE);
				}
			}
			imageLoader.displayImage(topic.coverurl, holder.coverImage,
					imageOptions, null);
			return convertView;
		}

		/**
		 * notifyDataSetChanged rebinds the visible rows. The pause itself reaches only rows
		 * inflated after this call.
		 */
		public void setPaused() {
			paused = true;
			notifyDataSetChanged();
		}
	}

	class RecommendViewHolder {
		public RoundedImageView coverImage;
		public TextView titleView;

		public TipTextView updateView;
	}

	class RecommendAdapter extends BaseAdapter {

		/**
		 * Books appended by addBooks. getBook does no bounds check, unlike getTopic.
		 */
		private List<VisitBookModel> books = new ArrayList<VisitBookModel>();

		public void addBooks(List<VisitBookModel> books) {
			this.books.addAll(books);
		}

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return getBook(position);
		}

		public VisitBookModel getBook(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecommendViewHolder holder;
			VisitBookModel book = books.get(position);
			if (convertView == null) {
				holder = new RecommendViewHolder();
				convertView = View.inflate(TopicDetailActivity.this,R.layout.topic_recommend_grid_item, null);
				holder.coverImage = (RoundedImageView) convertView.findViewById(R.id.image);
				holder.updateView = (TipTextView) convertView.findViewById(R.id.text_update);
				holder.titleView = (TextView) convertView.findViewById(R.id.text);
				// Three cover columns share the screen width minus 30dp, at an aspect of 1.2 high
				// per 1 wide. At 1080 px and density 3, (1080 − 90) / 3 gives 330 px wide and 396
				// high.
				int widthh = (screenWidth - DensityUtils.dip2px(TopicDetailActivity.this, 30.0F)) / 3;
				RelativeLayout.LayoutParams coverimageParams = (RelativeLayout.LayoutParams) holder.coverImage.getLayoutParams();
				coverimageParams.width = widthh;
				coverimageParams.height = (int) (widthh * 1.2);
				holder.coverImage.setLayoutParams(coverimageParams);
				convertView.setTag(holder);
			} else {
				holder = (RecommendViewHolder) convertView.getTag();
			}
			holder.titleView.setText(book.bigbook_name);
			imageLoader.displayImage(book.coverurl, holder.coverImage,imageOptions, null);
			// An empty superscript makes the badge INVISIBLE rather than GONE, so it still takes
			// its layout space.
			if (!TextUtils.isEmpty(book.superscript)) {
				holder.updateView.setVisibility(View.VISIBLE);
				holder.updateView.setText(book.superscript);
			} else {
				holder.updateView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * 单击WebView时触发所在列表项的点击
	 */
	public class WebTouchListener implements
			View.OnTouchListener {

		/**
		 * The list that owns the row. clickItem casts it to ListView, so it must be one.
		 */
		private ViewGroup container;
		private int position;
		private WebView webView;

		public WebTouchListener(WebView webView, ViewGroup container,
				int position) {
			this.container = container;
			this.position = position;
			this.webView = webView;
		}

		/**
		 * Detects a single tap on the WebView and turns it into a list item click. The simple
		 * listener's default returns are false, so the detector's result leaves each touch to the
		 * WebView as well.
		 */
		private GestureDetector gestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						clickItem();
						return super.onSingleTapUp(e);
					}

				});

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}

		/**
		 * Fires the list's item-click listener with the WebView as the clicked view and an id of
		 * 0, so a tap on HTML content behaves like a tap on the row.
		 */
		public void clickItem() {
			((ListView) container).performItemClick(webView, position, 0);
		}
	}
}
