/*
 * Shows the shop screen: a comic list whose header holds an endlessly paging banner carousel with
 * title text and page dots. Loading is chained: onCreate requests banners, and only a successful
 * banner parse in handleShopResponse calls loadBookList, so the book list is always fetched
 * second. Both requests come back through handleShopResponse, which uses the shared loadType field
 * to pick the payload shape; online results are saved to external storage and read back when there
 * is no network. Once banners are built, SlideshowThread advances currentPage every five seconds
 * and posts it to handler2 until onDestroy sets slideshowStopped.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BookShopListAdapter;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.BookShopBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.widget.HorizontalScrollListView;
import com.android.comicsisland.widget.MyViewPager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 书城
 */
public class BookShopActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Created in initViews and fed the accumulated bookList whenever a comic response parses.
	 */
	private BookShopListAdapter bookShopAdapter;
	/**
	 * onResume shows the toast image while this is true and then sets it back to true, so a false
	 * set by onActivityResult skips the image for exactly one resume.
	 */
	private boolean toastPending = true;
	private ImageView toastImage;
	
	/**
	 * 广告的ViewPager
	 */
	private View headerView;
	private LinearLayout pointLayout;
	private ImageView[] pointImages;
	MyViewPager viewPager;
	private DisplayImageOptions loadingOptions;
	private DisplayImageOptions bannerOptions;

	/**
	 * volatile because setSlideshowStopped writes it on the main thread while SlideshowThread
	 * reads it in its loop condition.
	 */
	private volatile boolean slideshowStopped = false;
	
	private TextView titleText;
	private Button bellButton;
	private Button centerButton;
	private HorizontalScrollListView listView;
	
	/**
	 * handleShopResponse parses by this value, so it is set before every request; the response itself
	 * carries no type.
	 */
	private int loadType;//1 漫画 2 banner
	
	/**
	 * Receives each page number from SlideshowThread as the message code.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler2 = new BookShopPageHandler(BookShopActivity.this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshop);
		// When the tab source is 1, BookShopToastActivity is opened on top of this screen.
		if(TabSelectActivity.fromSource == 1){
			startActivity(new Intent(BookShopActivity.this,BookShopToastActivity.class));
		}
		// 图片显示选项
		bannerOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.shdow)
				.showImageOnFail(R.drawable.shdow).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Used for list item images and handed to the adapter; unlike the banner options it also
		// caches in memory and covers empty URIs.
		loadingOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_bookrack)
				.showImageForEmptyUri(R.drawable.loading_bookrack)
				.showImageOnFail(R.drawable.loading_bookrack).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// initViews must run before loadBanners, because handleShopResponse uses bookShopAdapter,
		// headerView and titleText, and the offline path can call it at once.
		initViews();
		loadBanners();
	}
	/**
	 * 首先获得banner数据
	 */
	private void loadBanners(){
		if(CommonUtils.isNetworkAvailable(BookShopActivity.this)){
			loadType = 2;
			params.clear();
			params.put("adgroupid", "7");
			params.put("platformtype", String.valueOf(getPlatformType()));
			getRequest("http://api.example/comic/getproad", true,-1); 
		}else{
			// Offline, a previous online response is reparsed with handleType 2, which keeps the
			// empty-data toasts quiet and does not save the file again.
			String result = CommonUtils.readFile(Environment.getExternalStorageDirectory() + "/VisitActivity/pointjson.txt");
			loadType = 2;
			handleShopResponse(result, 2);
		}
	}
	
	/**
	 * Only called from the banner success branch, so no book list loads when banners come back
	 * empty or fail to parse.
	 */
	private void loadBookList(){
		if(CommonUtils.isNetworkAvailable(BookShopActivity.this)){
			loadType = 1;
			params.clear();
			params.put("platformtype", String.valueOf(getPlatformType()));
			getRequest("http://api.example/comic/getalbumlist", true,-1); 
    	}else{
    		String result = CommonUtils.readFile(Environment.getExternalStorageDirectory() + "/VisitActivity/bookshopjson.txt");
    		loadType = 1;
    		handleShopResponse(result, 2);
    	}
	}
	
	@Override
	protected void onRequestError(String errormessage, int requestCode) {
		super.onRequestError(errormessage, requestCode);
		// Whatever string arrives here is parsed as a response with handleType 1, the online mode
		// that shows toasts for empty data and caches the raw text.
		handleShopResponse(errormessage, 1);
	}
	
	/**
	 * handleType 1 means a network result and 2 means a cached file. A null result, a code other
	 * than "200" and any parse exception always toast, whatever the handleType.
	 */
	private void handleShopResponse(String result,int handleType) {
		if (result == null) {
			showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
		} else {
			String code = "0";
			// If getJsonValue yields null, "200".equals(null) is false and the code falls through
			// to the toast.
			code = CommonUtils.getJsonValue(result, "code");
			if ("200".equals(code)) {
				//代表此时是请求漫画数据
				if(loadType ==1){
					try{                        
						String comicList = CommonUtils.getJsonValue(result, "info");
						List<BookShopBean> infoList = new ArrayList<BookShopBean>();
						// A length of 2 or less is treated as empty; for example "[]" has length 2
						// and goes to the else branch.
						if (comicList.length() > 2) {
							Type type = new BookShopListToken(BookShopActivity.this).getType();
							Gson gson = new Gson();
							infoList = gson.fromJson(comicList, type);
							if (infoList == null ||infoList.isEmpty()) {
								if(handleType == 1){
									showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
								}
								return;
							} else {
								// bookList grows by every parsed batch, and the whole accumulated
								// list is handed to the adapter.
								bookList.addAll(infoList);
								bookShopAdapter.addBooks(bookList);
								bookShopAdapter.notifyDataSetChanged();
								if (handleType == 1) {
									// Caches the raw response for the offline branch of
									// loadBookList.
									CommonUtils.saveFile(Environment.getExternalStorageDirectory()+ "/VisitActivity/", "bookshopjson", result);
								}
							}
						}else{
							if(handleType == 1){
								showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
					}
				}else if(loadType ==2){//请求Banner数据
					try{
						String data = CommonUtils.getJsonValue(result, "info");
						// Banner data is nested: info is an object whose adlistjson field holds
						// the list. The length check below tests info, not adlistjson.
						String adsStr = CommonUtils.getJsonValue(data, "adlistjson");
						List<BookShopBannerBean> infoList = new ArrayList<BookShopBannerBean>();
						if (data.length() > 2) {
							Type type = new BookShopBannerListToken(BookShopActivity.this).getType();
							Gson gson = new Gson();
							infoList = gson.fromJson(adsStr, type);
							if (infoList == null ||infoList.isEmpty()) {
								if(handleType == 1){
									showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
								}
								return;
							} else {
								bannerList.addAll(infoList);
								// The isEmpty check above guarantees initBanners a non-empty
								// bannerList, which its modulo arithmetic and first-title lookup
								// rely on.
								initBanners();
								loadBookList();
								if(handleType == 1){
									CommonUtils.saveFile(Environment.getExternalStorageDirectory()+ "/VisitActivity/", "pointjson", result);
								}
							}
						}else{
							if(handleType == 1){
								showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
					}
				}
			} else {
				showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
			}
		}
    }
	
	private void initViews() {
		toastImage = (ImageView) findViewById(R.id.image_toast);
		bellButton = (Button) findViewById(R.id.btn_bell);
		bellButton.setOnClickListener(this);
		centerButton = (Button) findViewById(R.id.btn_center);
		centerButton.setOnClickListener(this);
		listView = (HorizontalScrollListView)findViewById(R.id.listview);
		listView.setDividerHeight(0);
		// Inflated without a parent; initBanners later gives it list-item layout params sized to
		// the carousel.
		headerView = LayoutInflater.from(BookShopActivity.this).inflate(R.layout.bookshop_viewpager, null);
		titleText = (TextView) headerView.findViewById(R.id.sub);
		listView.addHeaderView(headerView);
		// screenWidth, screenHeight and imageLoader are inherited from BaseActivity.
		bookShopAdapter = new BookShopListAdapter(BookShopActivity.this,screenWidth,screenHeight,imageLoader,loadingOptions);
		listView.setAdapter(bookShopAdapter);
	}

	/**
	 * Any value other than VISIBLE hides the image with GONE, so INVISIBLE also removes it from
	 * layout.
	 */
	public void setToastVisibility(int visibility){
		if(visibility==View.VISIBLE){
			toastImage.setVisibility(View.VISIBLE);
		}else{
			toastImage.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	/**
	 * 动态创建横幅
	 * 
	 */
	private void initBanners() {
		// 添加自定义View
		bannerViews = new ArrayList<View>();
		// One dot per banner, not per pager view; with two banners there are two dots but four
		// views.
		pointImages = new ImageView[bannerList.size()];
		// The pager height is 240/800 of the screen height, multiplied first to keep integer
		// precision. For example, 1280 px gives 1280*240/800 = 384 px. The header adds 10 dp on
		// top of that.
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, screenHeight*240/800+DensityUtils.dip2px(this, 10.0F)));
		viewPager = (MyViewPager) headerView.findViewById(R.id.viewpager);
		viewPager.getLayoutParams().height = screenHeight*240/800;
		pointLayout = (LinearLayout) findViewById(R.id.layout_point);
		for (int i = 0; i < pointImages.length; i++) {
			pointImages[i] = new ImageView(this);
			pointImages[i].setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			if (i == 0) {
				titleText.setText(bannerList.get(0).title);
				pointImages[i].setBackgroundResource(R.drawable.point_selected);
			} else {
				pointImages[i].setBackgroundResource(R.drawable.point_normal);
			}
			pointLayout.addView(pointImages[i]);
		}
		// With exactly two banners each view is built twice, so neighbouring pages never share one view.
		for (int i = 0; i < (bannerList.size() == 2 ? 4 : bannerList.size()); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// i % size maps the four views built for two banners onto banners 0, 1, 0, 1.
			imageLoader.displayImage(bannerList.get(i % bannerList.size()).imageurl, imageView, bannerOptions, null);
			bannerViews.add(imageView);
		}
		viewPager.setAdapter(new BannerPagerAdapter());
		viewPager.setOnSingleTouchListener(new BookShopBannerTouchListener(this));
		viewPager.setOnPageChangeListener(new BannerPageChangeListener());
		// A new thread is started on every call, and this runs once per successful banner parse.
		slideshowThread = new SlideshowThread();
		slideshowThread.start();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onResume() {
		super.onResume();
		if(toastPending){
			toastImage.setVisibility(View.VISIBLE);
		}
		toastPending = true;
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The thread sees the flag only after its current five-second sleep ends, so it can post
		// one more page after this.
		setSlideshowStopped(true);
		super.onDestroy();
	}

	public void setSlideshowStopped(boolean flag) {
		slideshowStopped = flag;
	}
	
	/**
	 * Views are never removed (destroyItem is empty), so each banner view stays attached to the
	 * pager once added.
	 */
	class BannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A near-endless count lets the banners page forever; positions wrap modulo the view
			// count. initBanners runs only for a non-empty list, so the divisor is never zero.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Maps the virtual position onto a real view. For example, position 7 with four views
			// gives view 3.
			position = position % bannerViews.size();
			// Adding a view that already has a parent throws IllegalStateException in Android;
			// that is swallowed here, and the attached view is returned as is.
			try {
				((ViewPager) container).addView(bannerViews.get(position));
			} catch (Exception e) {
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

	class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Shares the lock with SlideshowThread, so after a swipe the next automatic step
			// continues from the swiped page.
			synchronized (BookShopActivity.this) {
				currentPage = position;
			}
			// The title and dots use the banner count, not the view count. For example, page 5
			// with two banners selects banner 1.
			position = position % bannerList.size();
			titleText.setText(bannerList.get(position).title);
			for (int i = 0; i < bannerList.size(); i++) {
				if (i == position) {
					pointImages[i].setBackgroundResource(R.drawable.point_selected);
				} else {
					pointImages[i].setBackgroundResource(R.drawable.point_normal);
				}
			}
		}

	}
	
	PopupWindow actionPopup;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 铃铛
		case R.id.btn_bell:
			toastImage.setVisibility(View.GONE);
			// Request code 77 is matched in onActivityResult to suppress the toast image on the
			// next resume.
			startActivityForResult(new Intent(BookShopActivity.this,CommunityActivity.class), 77);
			MobclickAgent.onEvent(this, "community",getString(R.string.boobshop_community));
			break;
		case R.id.btn_center:
			startActivity(new Intent(BookShopActivity.this, MoreActivity.class));
			break;
		default:
			break;
		}
	}
	
	List<BookShopBean> bookList = new ArrayList<BookShopBean>();
	List<BookShopBannerBean> bannerList = new ArrayList<BookShopBannerBean>();
	volatile int currentPage = 0;
	List<View> bannerViews = null;
	private SlideshowThread slideshowThread;
	
	/**
	 * Every five seconds it increments currentPage under the activity lock and sends the new value
	 * to handler2. An interrupt is only logged; the loop ends only through slideshowStopped.
	 */
	private class SlideshowThread extends Thread {
		@Override
		public void run() {
			while (!slideshowStopped) {
				try {
					Thread.sleep(5000);
					int page;
					synchronized (BookShopActivity.this) {
						currentPage = currentPage + 1; // 让图片循环播放
						page = currentPage;
					}
					handler2.sendEmptyMessage(page);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The popup is built once and reused on later calls. The dismiss listener is set again on
	 * every show.
	 */
	private void showActionPopup() {
		if (actionPopup == null) {
			View view = getLayoutInflater().inflate(R.layout.pop_action, null);
			TextView tv = (TextView) view.findViewById(R.id.action_text);
			//设置红色
			try{
				SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.bookract_action));
				ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.feedback_red));
				// The red span covers characters 8 to 12. If the string is shorter, setSpan throws
				// and the catch leaves the text unset.
				builder.setSpan(redSpan, 8, 12, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				tv.setText(builder);
			}catch(Exception e){}
			actionPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable together with setOutsideTouchable lets a tap outside the popup
			// dismiss it.
			actionPopup.setBackgroundDrawable(new BitmapDrawable());
			actionPopup.setFocusable(true);
			actionPopup.setTouchable(true);
			actionPopup.setOutsideTouchable(true);
			actionPopup.showAsDropDown(bellButton, 0, 0);
			view.setOnTouchListener(new BookShopTouchDismissListener(this));
		} else {
			actionPopup.showAsDropDown(bellButton, 0, 0);
		}
		actionPopup.setOnDismissListener(new BookShopPopupDismissListener(this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 77 is the request code used when the bell button opens CommunityActivity.
		if(requestCode==77){
			toastPending = false;
		}
	}
}
