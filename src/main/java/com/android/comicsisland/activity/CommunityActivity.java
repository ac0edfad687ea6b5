/*
 * Builds the community screen: a list whose header shows two featured discussion tiles and an
 * optional banner, and whose rows show discussions for the books the user has collected. onCreate
 * sets up the views first, then fires the banner and featured-discussion requests and reads
 * collected book ids from the local MY_COLLECTION table. Those ids are posted twenty at a time.
 * Each reply comes back through onRequestError with its numeric tag (11, 12 or 22), is parsed with
 * Gson and appended to lists that the adapter reads. Scrolling to the bottom while fewer rows than
 * ids are loaded requests the next page, and at the end the footer switches to an all-loaded or
 * no-collection view.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.bean.BookRackDiscussBean;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.CommunityDiscussBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区发现
 *
 */
public class CommunityActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	
	private DisplayImageOptions coverOptions;
	private DisplayImageOptions loadingLandOptions;
	/**
	 * Filled from the ad reply; a banner tap opens only the first entry.
	 */
	private ArrayList<BookShopBannerBean> bannerList = new ArrayList<>();//讨论区广告
	private List<CommunityDiscussBean> discussList = new ArrayList<>();
	/**
	 * Time of the last banner tap in milliseconds, used by the debounce in onClick.
	 */
	private Long lastClickTime = 0L;
	/**
	 * Index of the lowest visible list row, with the header counted as 0; updated on every scroll
	 * callback.
	 */
	private int lastVisibleIndex = 0;
	/**
	 * Zero-based page of collectedBookIds last requested; each page covers twenty ids.
	 */
	private int pageNo = 0;
	private View footerView;
	private TextView moreCategoryText;
	private ProgressBar loadingProgress;
	private DisplayImageOptions loadingAdOptions;
	/**
	 * Book ids from the local collection in descending read time; this order decides which books
	 * fall on each page.
	 */
	private List<String> collectedBookIds = new ArrayList<>();
	private DatabaseOperator databaseOperator;
	/**
	 * Footer shown instead of footerView when the user has no collected books.
	 */
	private View noCollectView;
	/**
	 * Rows accumulated from all book-rack pages; the adapter reads this list directly, so every
	 * change must be followed by notifyDataSetChanged.
	 */
	private List<BookRackDiscussBean> bookRackDiscussList = new ArrayList<>();
	private ImageView discussImage, discussImageBook, discussImageAd;
	private TextView discussText, discussBookText;
	private TextView discussContent, discussContentBook;
	private RelativeLayout discussLayout;
	private View headerView;
	private RelativeLayout adLayout;
	private ListView listView;
	private RelativeLayout imageLayout,imageLayoutBook;
	private Button backButton,centerButton;
	private CommunityActivity.CommunityAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);
		databaseOperator = DatabaseOperator.getInstance(this);
		// The three option sets differ only in their placeholder drawable: coverOptions is for row
		// covers, loadingLandOptions for the two featured tiles and loadingAdOptions for the
		// banner; all cache in memory and on disc and decode as RGB_565.
		coverOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_bookrack)
				.showImageForEmptyUri(R.drawable.loading_bookrack)
				.showImageOnFail(R.drawable.loading_bookrack)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();//构建完成

		loadingLandOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_land)
				.showImageForEmptyUri(R.drawable.loading_land)
				.showImageOnFail(R.drawable.loading_land)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();//构建完成
		loadingAdOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_ad_normal)
				.showImageForEmptyUri(R.drawable.loading_ad_normal)
				.showImageOnFail(R.drawable.loading_ad_normal)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();//构建完成
		// initViews must run before the loads, because loadBookRackDiscuss and the reply handlers
		// use listView, footerView and loadingProgress, which it creates.
		initViews();
		loadAd();
		// Collected ids are read before loadBookRackDiscuss because that call slices this list
		// into its first page.
		loadCollectedIds();
		loadCommunity();
		loadBookRackDiscuss(pageNo);
	}
	

	/**
	 * Rebuilds collectedBookIds from rows flagged FIRST = 1, newest read time first, taking each
	 * row's BIGMID column; clearing first keeps a second call from duplicating ids.
	 */
	private void loadCollectedIds() {
		collectedBookIds.clear();
		String sql = "select * from MY_COLLECTION where FIRST = 1 order by readtime desc";
		Cursor cursor = databaseOperator.rawQuery(sql, (String[]) null);
		while (cursor.moveToNext()) {
			String bookid = cursor.getString(cursor.getColumnIndex("BIGMID"));
			collectedBookIds.add(bookid);
		}
		cursor.close();
	}

	/**
	 * Posts one page of ids, twenty per page, under the key bigBookids with tag 22. Example with
	 * 45 ids: page 0 sends 0–19, page 1 sends 20–39, page 2 sends 40–44, and page 3 gets start 60
	 * and end 45, so nothing is sent and the footer shows the all-loaded text.
	 */
	private void loadBookRackDiscuss(int pageNo){
		JSONObject discussInfo = new JSONObject();
		JSONArray array = new JSONArray();
		// end is clamped to the list size so the last, partial page does not read past it.
		int end = (pageNo + 1) * 20 <= collectedBookIds.size() ? (pageNo + 1) * 20 : collectedBookIds.size();
		for (int i = pageNo * 20; i < end; i++) {
			array.put(collectedBookIds.get(i));
		}
		try {
			discussInfo.put("bigBookids", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty slice means either every id has been sent or there are no collected books; in
		// the second case the loading footer is swapped for noCollectView.
		if (array.length() > 0) {
			doPostString("http://comics.example/comic/bookrackdiscuss", discussInfo.toString(), false, 22);
		}else {
			loadingProgress.setVisibility(View.GONE);
			if(collectedBookIds.size()>0){
			moreCategoryText.setText(getResources().getString(R.string.load_all));
			}else{
				listView.removeFooterView(footerView);
				listView.addFooterView(noCollectView);
			}
		}
	}
	
	// 加载广告
	private void loadAd() {
		// The shared params map is cleared first so values from an earlier request are not sent
		// with this one; tag 11 routes the reply to the banner case of onRequestError. Without a
		// network only a toast is shown and the banner stays hidden.
		if (CommonUtils.isNetworkAvailable(this)) {
			this.params.clear();
			params.put("adgroupid", "8");
			params.put("platformtype", String.valueOf(getPlatformType()));
			getRequest("http://comics.example/comic/getproad", true, 11);
		} else {
			Toast.makeText(CommunityActivity.this, R.string.detail_net_error,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	// 获取社区置顶推荐列表
	private void loadCommunity() {
		// This request sends no parameters, hence the clear; tag 12 routes the reply to the
		// featured-discussion case.
		if (CommonUtils.isNetworkAvailable(this)) {
			this.params.clear();
			getRequest("http://comics.example/comic/getcommunity", true, 12);
		} else {
			Toast.makeText(CommunityActivity.this, R.string.detail_net_error,Toast.LENGTH_SHORT).show();
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onRequestError(String result, int type) {
		super.onRequestError(result, type);
		if (result == null) {
			showToast("亲！服务器出问题了，请稍后再试！", 0);
		}else{
			String code = CommonUtils.getJsonValue(result, "code");
			if ("200".equals(code)) {
				String info;
				switch (type) {
				case 11: // 广告
					try {
						info = CommonUtils.getJsonValue(result, "info");
						// The banner entries sit in adlistjson inside info, while the length check
						// is made on info itself.
						String adListJson = CommonUtils.getJsonValue(info, "adlistjson");
						ArrayList<BookShopBannerBean> list = new ArrayList<BookShopBannerBean>();
						if (info.length() > 2) {
							Type type2 = new CommunityBannerListToken(
									this).getType();
							list = (ArrayList<BookShopBannerBean>) new Gson()
									.fromJson(adListJson, type2);
							if (list == null || list.isEmpty()) {
								adLayout.setVisibility(View.GONE);
							} else {
								// Entries are appended, not replaced, so the banner tap reads the
								// first entry of everything received.
								bannerList.addAll(list);
								adLayout.setVisibility(View.VISIBLE);
								displayAdImage(list,discussImageAd,loadingAdOptions);
							}
						}
					} catch (Exception e) {
						System.out.println("oh shit 解析出错========="
								+ e);
					}
					break;
				case 12:
					try {
						info = CommonUtils.getJsonValue(result, "info");
						ArrayList<CommunityDiscussBean> list = new ArrayList<CommunityDiscussBean>();
						if (info.length() > 2) {
							Type type3 = new CommunityDiscussListToken(
									this).getType();
							list = (ArrayList<CommunityDiscussBean>) new Gson()
									.fromJson(info, type3);
							if (list == null || list.isEmpty()) {
							} else {
								discussList.addAll(list);
								// Only the first two entries are shown, one in each header tile.
								bindTopDiscuss(list);
							}
						}
					} catch (Exception e) {
						System.out.println("oh shit 解析出错========="
								+ e);
					}
					break;
				case 22:
					try {
						info = CommonUtils.getJsonValue(result, "info");
						if (!TextUtils.isEmpty(info)&&info.length()>2) {
							ArrayList<BookRackDiscussBean> list = new ArrayList<BookRackDiscussBean>();
							Type type2 = new BookRackDiscussListToken(this).getType();
							list = (ArrayList<BookRackDiscussBean>) new Gson().fromJson(info, type2);
							if (list == null || list.isEmpty()) {
							} else {
								// Each page's rows are appended, so row order follows page order.
								bookRackDiscussList.addAll(list);
								adapter.notifyDataSetChanged();
								// Paging is finished once there is one row per collected id; the
								// spinner is then hidden and the footer shows the all-loaded text,
								// or noCollectView when there are no ids.
								if (bookRackDiscussList.size()==collectedBookIds.size()) {
									loadingProgress.setVisibility(View.GONE);
									if(collectedBookIds.size()>0){
									moreCategoryText.setText(getResources().getString(R.string.load_all));
									}else{
										listView.removeFooterView(footerView);
										listView.addFooterView(noCollectView);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}
	
    
    /**绑定置顶推荐项**/
    private void bindTopDiscuss(ArrayList<CommunityDiscussBean> list){
		// The first entry fills the left tile and the second fills the book tile, each with cover,
		// title and discussion count; a null entry leaves that tile's placeholders.
		if (list.get(0)!=null) {
			imageLoader.displayImage(list.get(0).coverurl, discussImage, loadingLandOptions, null);
			discussText.setText(list.get(0).title);
			discussContent.setText(list.get(0).discusscount);
		}
		if (list.get(1)!=null) {
			imageLoader.displayImage(list.get(1).coverurl, discussImageBook, loadingLandOptions, null);
			discussBookText.setText(list.get(1).title);
			discussContentBook.setText(list.get(1).discusscount);
		}
    	
    }
	
	/**绑定banner广告图片**/
	private void displayAdImage(ArrayList<BookShopBannerBean> bannerList,ImageView imageView,DisplayImageOptions options){
		// Only the first banner is shown; a null or empty list, or a missing image view, leaves
		// the placeholder as it is.
		if (bannerList == null || bannerList.isEmpty() ||imageView == null) {
			return;
		}
		String imageUrl = bannerList.get(0).imageurl;
		imageLoader.displayImage(imageUrl, imageView,options, null);
	}

	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can time each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Sizes the header from screenWidth with integer arithmetic. If screenWidth is 1080 and dip2px
	 * returns 30 and 60, each featured tile is (1080 − 60 − 60) / 2 = 480, times 128 = 61440,
	 * divided by 210 = 292 px high, and the banner is (1080 − 60) × 98 / 444 = 225 px high.
	 */
	private void initHeaderView() {//根据屏幕宽度等比例计算高度
		int imageLayoutY = DensityUtils.dip2px(this, 10); 
		int imageLayoutP = DensityUtils.dip2px(this, 20); 
		int listHeight = (screenWidth-imageLayoutY*2-imageLayoutP)/2*128/210;
		int listHeightBook = (screenWidth-imageLayoutY*2)*98/444;
		headerView = LayoutInflater.from(this).inflate(R.layout.community_listview_head, null);
		headerView.findViewById(R.id.text_layout).setOnClickListener(this);
		headerView.findViewById(R.id.text_layout_book).setOnClickListener(this);
		imageLayout = (RelativeLayout) headerView.findViewById(R.id.imag_layout);//置顶讨论帖
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, listHeight);
		// Outer edges get imageLayoutY and inner edges get half of it, so the gap between the two
		// tiles equals imageLayoutY.
		layoutParams.setMargins(imageLayoutY, 0,imageLayoutY/2, DensityUtils.dip2px(this, 5));
		imageLayout.setLayoutParams(layoutParams);
		imageLayoutBook = (RelativeLayout) headerView.findViewById(R.id.imag_layout_book);//置顶讨论帖
		RelativeLayout.LayoutParams paramsBook = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, listHeight);
		paramsBook.setMargins(imageLayoutY/2, 0, imageLayoutY, DensityUtils.dip2px(this, 5));
		imageLayoutBook.setLayoutParams(paramsBook);
		adLayout = (RelativeLayout) headerView.findViewById(R.id.layout_ad);
		RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, listHeightBook);
		adLayoutParams.addRule(RelativeLayout.BELOW,R.id.layout);
		adLayoutParams.setMargins(imageLayoutY, DensityUtils.dip2px(this, 5), imageLayoutY, 0);
		adLayout.setLayoutParams(adLayoutParams);
		adLayout.setOnClickListener(this);//广告条幅
		// The banner stays hidden until the ad reply brings at least one entry.
		adLayout.setVisibility(View.GONE);
		discussLayout = (RelativeLayout) headerView.findViewById(R.id.bookrack_discuss);//置顶讨论帖
		discussImage = (ImageView) headerView.findViewById(R.id.image_discuss);
		discussImageBook = (ImageView) headerView.findViewById(R.id.image_discuss_book);
		discussImageAd = (ImageView) headerView.findViewById(R.id.image_discuss_ad);
		discussContent = (TextView) headerView.findViewById(R.id.text_discuss_content);
		discussContentBook = (TextView) headerView.findViewById(R.id.text_discuss_content_book);
		discussText = ((TextView) headerView.findViewById(R.id.text_discuss));
		RelativeLayout.LayoutParams discussParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		discussParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.imag_layout);
		discussParams.addRule(RelativeLayout.BELOW, R.id.imag_layout);
		discussText.setLayoutParams(discussParams);
		discussBookText = ((TextView) headerView.findViewById(R.id.text_discuss_book));
		RelativeLayout.LayoutParams discussBookParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		discussBookParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.image_discuss_book);
		discussBookParams.leftMargin = imageLayoutY;
		discussBookParams.addRule(RelativeLayout.BELOW, R.id.imag_layout_book);
		discussBookText.setLayoutParams(discussBookParams);
		// The header is added as non-selectable, so the first book row sits at list position 1;
		// this is why the item listener subtracts one.
		listView.addHeaderView(headerView, null, false);
	}
	
	public void initViews() {
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		centerButton = (Button)findViewById(R.id.btn_center);
		centerButton.setOnClickListener(this);
		footerView = LayoutInflater.from(this).inflate(R.layout.sort_list_footer_view, null);
		moreCategoryText = (TextView) footerView.findViewById(R.id.tvMoreCategory);
		loadingProgress = (ProgressBar) footerView.findViewById(R.id.progBar);
		noCollectView = LayoutInflater.from(this).inflate(R.layout.no_collect_footer_view, null);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnScrollListener(this);
		listView.setDividerHeight(0);
		// The header is added here, before setAdapter is called on the list.
		initHeaderView();
		listView.addFooterView(footerView, null, false);
		listView.setOnItemClickListener(new DiscussItemClickListener());
		adapter = new CommunityActivity.CommunityAdapter(this);
		listView.setAdapter(adapter);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_center:
			startActivity(new Intent(this, MoreActivity.class));
			break;
		case R.id.text_layout:
			startActivity(new Intent(this, DiscussAreaActivity.class));
			MobclickAgent.onEvent(this, "community", getString(R.string.umeng_click_discuss));
			break;
		case R.id.text_layout_book:
			startActivity(new Intent(this, DiscussBookActivity.class));
			MobclickAgent.onEvent(this, "community", getString(R.string.umeng_click_book));
			break;
		case R.id.layout_ad:
			MobclickAgent.onEvent(this, "community", getString(R.string.recommend_community));
			// A tap counts only if more than a second has passed since the previous banner tap.
			// Ignored taps still move lastClickTime, so steady tapping stays ignored: with taps
			// 800 ms and 1700 ms after a handled one, both are dropped, because 1700 − 800 is only
			// 900.
			Long now = System.currentTimeMillis();
			// ignore repeated clicks within one second
			if (now - lastClickTime < 1000) {
				lastClickTime = now;
				break;
			}
			lastClickTime = now;
			handleBannerClick(this,bannerList.get(0));
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging is checked only when scrolling stops, so each stop can fire at most one page
		// request.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			int ic = adapter.getCount();
			// lastVisibleIndex counts the header as position 0, so it reaches getCount() once the
			// last book row or the footer is the bottom visible row. The size check stops paging once every
			// collected id has a row.
			if (lastVisibleIndex >= ic && bookRackDiscussList.size()<collectedBookIds.size()) {
				pageNo++;
				loadBookRackDiscuss(pageNo);
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// For example, a first visible item of 3 with 8 rows visible gives 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	private class DiscussItemClickListener
			implements AdapterView.OnItemClickListener
	{
		private DiscussItemClickListener()
		{
		}

		public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3)
		{
			MobclickAgent.onEvent(CommunityActivity.this, "community", getString(R.string.collection_community));
			// skip the list header
			position -= 1;
			// After the shift, a position equal to the row count is the footer, and this check
			// ignores it.
			if (position < bookRackDiscussList.size())
			{
				String bookName = bookRackDiscussList.get(position).name;
				String bigBookId = bookRackDiscussList.get(position).id;
				// An empty name or id shows the same message as a missing network, and nothing is
				// opened.
				if ((!CommonUtils.isNetworkAvailable(CommunityActivity.this)) || (TextUtils.isEmpty(bookName)) || (TextUtils.isEmpty(bigBookId)))
				{
					showText(CommunityActivity.this.getString(R.string.netWrong));
					return;
				}
				Intent intent = new Intent(CommunityActivity.this, DiscussActivity.class);
				intent.putExtra("bookname", bookName);
				intent.putExtra("bigbookid", bigBookId);
				CommunityActivity.this.startActivity(intent);
			}
		}
	}
	
	// 社区讨论
	public class CommunityAdapter extends BaseAdapter {

		private Context context;

		public CommunityAdapter(Context context) {
			this.context = context;
		}

		public void refresh() {
		}

		@Override
		public int getCount() {
			// Counts book rows only; ListView wraps the adapter to add the header and footer
			// positions.
			return bookRackDiscussList.size();
		}

		@Override
		public Object getItem(int position) {
			return bookRackDiscussList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookRackDiscussBean bookRackDiscussBean = bookRackDiscussList.get(position);
			ViewHolder viewHolder;
			// Rows are recycled: a layout is inflated only when no convertView is offered, and its
			// child views are cached in a ViewHolder tag so reuse skips the lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.community_list_item, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
				viewHolder.bookName = (TextView) convertView.findViewById(R.id.bookname);
				viewHolder.reply = (TextView) convertView.findViewById(R.id.reply);
				viewHolder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(bookRackDiscussBean.coverurl, viewHolder.imageView,coverOptions, null);
			viewHolder.bookName.setText(bookRackDiscussBean.name);
			viewHolder.reply.setText(bookRackDiscussBean.discusscount);
			// A book with no discussion title shows a placeholder string instead of a blank line.
			if (TextUtils.isEmpty(bookRackDiscussBean.title)) {
				viewHolder.content.setText(getString(R.string.community_discuss_null));
			}else {
				viewHolder.content.setText(bookRackDiscussBean.title);
			}
			return convertView;
		}

		class ViewHolder {
			public ImageView imageView;
			public TextView bookName;
			public TextView reply;
			public TextView content;
		}
	}
}
