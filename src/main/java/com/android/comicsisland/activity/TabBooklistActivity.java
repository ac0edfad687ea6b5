/*
 * Shows a header of promotional banners above a two-column list of booklists, loading both from
 * the server one after the other. onCreate builds image options and views, then requestBanners
 * sets requestType to 1. The shared onResponse callback reads requestType to decide how to parse
 * each reply, and after the banner reply it calls requestBooklists, which sets requestType to 2
 * and fills the adapter. With more than one banner the header becomes an endlessly paging
 * ViewPager that a background thread advances every five seconds through bannerHandler and the
 * shared bannerPosition. With one banner it shows a single tappable image.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BooklistAdapter;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.TabBooklistBean;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.NetworkSettingUtil;
import com.android.comicsisland.waterfall.MultiColumnListView;
import com.android.comicsisland.waterfall.PLA_AbsListView;
import com.android.comicsisland.widget.MyViewPager;
import com.android.comicsisland.widget.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class TabBooklistActivity extends BaseActivity implements View.OnClickListener,PLA_AbsListView.OnScrollListener,PullToRefreshView.OnHeaderRefreshListener {

	private ImageView backButton;
	private TextView titleView,subTitleView;
	private LinearLayout pointLayout;
	/**
	 * One dot per banner, indexed like banners; it is built only when there are at least two
	 * banners, so code touching it runs only in that case.
	 */
	private ImageView[] pointViews;
	private ImageView topImageView;

	private View headerView;
	private MultiColumnListView booklistView;
	private BooklistAdapter booklistAdapter;
	private DisplayImageOptions bannerImageOptions,bookrackImageOptions;
	/**
	 * Set to 1 before the banner request and 2 before the booklist request; onResponse branches on
	 * it rather than on its type argument, so a reply is parsed according to whichever request was
	 * started last.
	 */
	private int requestType;
	
	/**
	 * Accumulates parsed banners; showBanners reads banners.get(0) and so expects at least one
	 * entry.
	 */
	List<BookShopBannerBean> banners = new ArrayList<BookShopBannerBean>();
	/**
	 * Page views for the pager: four when there are two banners, otherwise one per banner.
	 */
	private List<View> bannerViews = null;
	
	
	private MyViewPager bannerPager;
	
	/**
	 * Volatile because the auto-scroll thread polls it while onDestroy sets it on the main thread;
	 * the thread leaves its loop once it sees true.
	 */
	private volatile boolean destroyed = false;
	private boolean fromPush;
	/**
	 * Last page index selected in the pager, not reduced modulo the banner count; written on the
	 * main thread and read by the auto-scroll thread, hence volatile.
	 */
	private volatile int bannerPosition = 0;
	
	private AutoScrollThread autoScrollThread;
	
	/**
	 * Created with the activity on the main thread and bound to that thread's looper, so the
	 * background thread moves the pager only through it; msg.what carries the target page index.
	 */
	private final Handler bannerHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (bannerPager != null)
				bannerPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.fragment_tabtopic_booklist);
		// Banners show plain white while loading, for an empty URL and on failure; both option
		// sets cache in memory and on disc and decode to RGB_565, which uses half the memory per
		// pixel of ARGB_8888.
		bannerImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.color.whites)
				.showImageForEmptyUri(R.color.whites).showImageOnFail(R.color.whites).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		bookrackImageOptions = (new DisplayImageOptions.Builder()).showImageOnLoading(
				R.drawable.loading_bookrack).showImageForEmptyUri(R.drawable.loading_bookrack)
				.showImageOnFail(R.drawable.loading_bookrack).cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		initViews();
		// Only the banner request starts here; the booklist request follows from its reply.
		requestBanners();
	}

	private void initViews() {
		if(getIntent() != null){
			// Remembered so finish can open the tab screen when the launching intent set
			// from_push.
			fromPush = getIntent().getBooleanExtra("from_push", false);
		}
		titleView = (TextView)findViewById(R.id.title);
		titleView.setText(this.getString(R.string.fragment_topic));
		backButton = (ImageView)findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		
		// Inflated without a parent so it can be added as a list header; showBanners later sizes
		// and fills it.
		headerView = LayoutInflater.from(this).inflate(R.layout.bookshop_viewpager, null);
		headerView.setFocusable(false);
		booklistView = (MultiColumnListView)findViewById(R.id.staggeredGridView1);
		booklistView.addHeaderView(headerView);
		booklistView.setOnScrollListener(this);
		
		subTitleView = (TextView)headerView.findViewById(R.id.sub);
		
		// Width of one of the two columns: the screen width minus a 36 dip margin, halved. For a
		// 1080 px screen where dip2px returns 108, each column is (1080-108)/2 = 486 px.
		int pWidth = (screenWidth-DensityUtils.dip2px(TabBooklistActivity.this,36.0F))/2;
		this.booklistAdapter = new BooklistAdapter(TabBooklistActivity.this, pWidth,this.imageLoader,bookrackImageOptions);
		booklistView.setAdapter(booklistAdapter);
		booklistAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Does nothing when offline, so neither banners nor booklists load until a request is started
	 * again.
	 */
	private void requestBanners() {
		if (CommonUtils.isNetworkAvailable(this)) {
			requestType = 1;
			this.requestParams.clear();
			requestParams.put("adgroupid", "58");
			requestParams.put("platformtype", getPlatformType()+"");
			requestParams.put("maxtargetmethod", "99");
			this.requestData(AppConfig.BASE_URL+AppConfig.AD_PATH, true, -1);
		}
	}
	
	private void requestBooklists(){
		if (CommonUtils.isNetworkAvailable(this)) {
			requestType = 2;
			this.requestParams.clear();
			requestParams.put("retype", "3");
			this.requestData(AppConfig.BASE_URL+AppConfig.SPECIAL_LIST_PATH, false, -1);
		}
	}

	/**
	 * The type argument is ignored; the branch is chosen by requestType.
	 */
	@Override
	protected void onResponse(final String json, int type) {
		super.onResponse(json, type);
		if (json == null) {
			showToast("\u4eb2\uff01\u670d\u52a1\u5668\u51fa\u95ee\u9898\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT);
		} else {
			try {
				// A reply is used only when its code field equals "200"; with any other code
				// nothing further happens, including the follow-up booklist request.
				if ("200".equals(CommonUtils.getJsonValue(json, "code"))) {
					if(requestType == 1){
						String subcribeStr = CommonUtils.getJsonValue(json, "info");
						List<BookShopBannerBean> temp = new ArrayList<BookShopBannerBean>();
						// The length check skips short values such as an empty JSON array "[]".
						if (!TextUtils.isEmpty(subcribeStr) && subcribeStr.length() > 2) {
							Type type1 = new TypeToken<ArrayList<BookShopBannerBean>>() {}.getType();
							Gson gson = new Gson();
							temp = gson.fromJson(subcribeStr, type1);
							if(null != temp && !temp.isEmpty()){
								// Appended rather than replaced, so banners from every banner
								// reply add up.
								banners.addAll(temp);
								showBanners();
							}
						}
						// the booklists are loaded once the banner request has finished
						requestBooklists();
					}else if(requestType == 2){
						String subcribeStr1 = CommonUtils.getJsonValue(json, "info");
						if (!TextUtils.isEmpty(subcribeStr1) && subcribeStr1.length() > 2) {
							// The booklists sit one level deeper, under info.specials.
							String subcribeStr = CommonUtils.getJsonValue(subcribeStr1, "specials");
							if (!TextUtils.isEmpty(subcribeStr) && subcribeStr.length() > 2) {
								Type type1 = new TypeToken<ArrayList<TabBooklistBean>>() {}.getType();
								Gson gson = new Gson();
								List<TabBooklistBean> temp = gson.fromJson(subcribeStr, type1);
								if(null != temp && !temp.isEmpty() && booklistAdapter != null){
									// Replaced wholesale, so a repeated booklist request does not
									// duplicate entries; an empty or missing list keeps the
									// previous items.
									booklistAdapter.clearItems();
									booklistAdapter.addItems(temp);
									booklistAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// If parsing the banner reply throws, the booklists are still requested so the
				// list below the header still loads.
				if (requestType == 1) {
					requestBooklists();
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session timing is paired between onResume and onPause.
		MobclickAgent.onResume(this);
	};


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	@Override
	public void onStop() {
		super.onStop();
	}
	

	private void showBanners() {
		// The header height is the banner height (240/800 of the screen height) plus 10 dip; on a
		// 1920 px tall screen the banner is 1920*240/800 = 576 px.
		headerView.setLayoutParams(new PLA_AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,screenHeight*240/800+DensityUtils.dip2px(this, 10.0F)));
		
		
		// Two or more banners get the sliding pager with dots, and exactly one gets a static
		// image; the else branch reads banners.get(0), so this is called only with a non-empty
		// list.
		if(banners.size() > 1){
			topImageView = (ImageView)headerView.findViewById(R.id.topimage);
			bannerPager = (MyViewPager)headerView.findViewById(R.id.viewpager);
			topImageView.setVisibility(View.GONE);
			bannerPager.setVisibility(View.VISIBLE);
			bannerViews = new ArrayList<View>();
			pointViews = new ImageView[banners.size()];
			
			bannerPager.getLayoutParams().height = screenHeight*240/800;
			
			pointLayout = (LinearLayout)headerView.findViewById(R.id.layout_point);
			// Dots are 12x12 px with an 8 px left margin; the first starts selected at 20x20 and
			// its title is shown, matching page 0.
			for (int i = 0; i < pointViews.length; i++) {
				pointViews[i] = new ImageView(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(12,12);
				layoutParams.gravity = Gravity.CENTER;
				layoutParams.leftMargin = 8;
				pointViews[i].setLayoutParams(layoutParams);
				if (i == 0) {
					subTitleView.setText(banners.get(0).title);
					ViewGroup.LayoutParams params = pointViews[i].getLayoutParams();
					params.width = 20;
					params.height = 20;
					pointViews[i].setLayoutParams(params);
					pointViews[i].setBackgroundResource(R.drawable.dot_selected);
				} else
					pointViews[i].setBackgroundResource(R.drawable.dot_normal);
				pointLayout.addView(pointViews[i]);
			}
			
			// With exactly two banners each view is built twice, so neighbouring pages never share
			// one view.
			for (int i = 0; i < (banners.size() == 2 ? 4 : banners.size()); i++) {
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				try {
					// i % banners.size() maps the extra views back onto banners: with two banners,
					// views 0 to 3 show banners 0, 1, 0, 1.
					this.imageLoader.displayImage(banners.get(i % banners.size()).imageurl, imageView, bannerImageOptions, null);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				bannerViews.add(imageView);
			}
			bannerPager.setAdapter(new BannerPagerAdapter());
			bannerPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {

				@Override
				public void onSingleTouch() {
					if(banners.size() > 0){
						// bannerPosition counts pages without wrapping, so it is reduced modulo
						// the banner count; page 7 with three banners opens banner 1.
						openBanner(TabBooklistActivity.this, banners.get(bannerPosition%banners.size()),"58");
						MobclickAgent.onEvent(TabBooklistActivity.this, "bookshop_click", String.format(TabBooklistActivity.this.getString(R.string.bookshop_umeng_point), bannerPosition%banners.size()));
					}
				}
			});
			bannerPager.setOnPageChangeListener(new BooklistPageChangeListener());
			
			// The thread runs until onDestroy sets destroyed.
			autoScrollThread = new AutoScrollThread();
			autoScrollThread.start();
		}else{
			topImageView = (ImageView)headerView.findViewById(R.id.topimage);
			bannerPager = (MyViewPager)headerView.findViewById(R.id.viewpager);
			topImageView.setVisibility(View.VISIBLE);
			bannerPager.setVisibility(View.GONE);
			topImageView.getLayoutParams().height = screenHeight*240/800;
			subTitleView.setText(banners.get(0).title);
			// Without a title the strip holding the dots and the title is hidden entirely.
			if(TextUtils.isEmpty(banners.get(0).title)){
				headerView.findViewById(R.id.layout_pointInfo).setVisibility(View.GONE);
			}
			try {
				this.imageLoader.displayImage(banners.get(0).imageurl, topImageView, bannerImageOptions, null);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			topImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(banners.size() > 0){
						openBanner(TabBooklistActivity.this, banners.get(0),"58");
						MobclickAgent.onEvent(TabBooklistActivity.this, "bookshop_click", String.format(TabBooklistActivity.this.getString(R.string.bookshop_umeng_point), 0));
					}
				}
			});
		}
		booklistView.setFocusable(false);
	}
	
	class BooklistPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Stored before the reduction so the auto-scroll thread advances from the real page
			// index, for example from 9 to 10, rather than jumping back toward 0.
			bannerPosition = position;
			position =  position%banners.size();
			subTitleView.setText(banners.get(position).title);
			// Every dot is reset to 12x12 before the selected one is enlarged to 20x20, so the
			// previously selected dot shrinks back.
			for (int i = 0; i < banners.size(); i++) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(12,12);
				layoutParams.leftMargin=8;
				layoutParams.gravity=Gravity.CENTER;
				pointViews[i].setLayoutParams(layoutParams);
				if(i == position){
					ViewGroup.LayoutParams params = pointViews[i].getLayoutParams();
					params.width = 20;
					params.height = 20;
					pointViews[i].setLayoutParams(params);
					pointViews[i].setBackgroundResource(R.drawable.dot_selected);
				}else{
					pointViews[i].setBackgroundResource(R.drawable.dot_normal);
				}
			}
		}
	}
	
	class BannerPagerAdapter extends PagerAdapter {
		// effectively endless so the banners can wrap around
		@Override
		public int getCount() {
			// The modulo in instantiateItem maps any page index onto bannerViews, so paging
			// forward never runs out.
			return Integer.MAX_VALUE;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		/**
		 * Leaves pages attached, so each view stays in the pager once added and is reused when its
		 * index comes round again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			
		}
		@Override
		public Object instantiateItem(View container, int position) {
			// With four views, page 6 reuses view 2.
			position = position % bannerViews.size();
			try {
				((ViewPager) container).addView(bannerViews.get(position));
			} catch (Exception e) {
				// the view may already have a parent
			}
			return bannerViews.get(position);
		}
		@Override
		public void finishUpdate(View container) {
			
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}
	
	// advances the banner every five seconds until the activity is destroyed
	private class AutoScrollThread extends Thread {

		@Override
		public void run() {
			// Sleeps first, so the first automatic move comes five seconds after the thread
			// starts; an interrupt only skips one step, and the loop continues until destroyed is
			// true.
			while (!destroyed) {
				try {
					sleep(5000);
					// Asks for the page after the last selected one; onPageSelected then updates
					// bannerPosition.
					bannerHandler.sendEmptyMessage(bannerPosition + 1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets the auto-scroll thread leave its loop after its current sleep.
		destroyed = true;
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; in initViews the only view given this listener is the back
		// button.
		switch (v.getId()) {
		case R.id.repeat:
			requestBooklists();
			break;
		case R.id.back:
			this.finish();
			break;
		case R.id.checkConnected:
			NetworkSettingUtil.openNetworkSettings(this);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	
	class BooklistItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
			MobclickAgent.onEvent(TabBooklistActivity.this, "booklist", TabBooklistActivity.this.getResources().getString(R.string.bookstore_book_list));
			// Looks up the booklist at the clicked index and opens its detail screen with type
			// "2", the booklist id as keyword and its name under the "tittle" key.
			TabBooklistBean temp = (TabBooklistBean)TabBooklistActivity.this.booklistAdapter.getItem(index);
			Intent bookDetailIntent = new Intent(TabBooklistActivity.this, BooklistDetailActivity.class);
			bookDetailIntent.putExtra("type", "2");
			bookDetailIntent.putExtra("keyword", temp.specialid);
			bookDetailIntent.putExtra("tittle", temp.name);
			startActivity(bookDetailIntent);
			// Only the first 20 positions get a per-position analytics event.
			if(index < 20){
				MobclickAgent.onEvent(TabBooklistActivity.this, "booklist", TabBooklistActivity.this.getString(R.string.bookstore_book_list)+index);
			}
		}
		
	}

	public void startTabSelectActivity() {
		// Starts the tab screen only when it is not already in the activity stack, so finishing
		// does not stack a second copy.
		if(!ActivityStackUtils.containsActivity(TabSelectActivity.class)){
			Intent intent = new Intent(this, TabSelectActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void finish() {
		// When the activity was launched with from_push set, the tab screen is started before this
		// one closes.
		if(fromPush){
			startTabSelectActivity();
		}
		super.finish();
	}

}
