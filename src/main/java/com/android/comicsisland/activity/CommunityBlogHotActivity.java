/*
 * Shows the community's hot blog feed: a banner carousel in the list header above pages of blog
 * rows from the server. onCreate fills the list from a cached first-page response, then requests
 * banners (actionId 26); when that request ends, unless its body is null, blog page one is
 * requested (actionId 27) and parsed by parseBlogs, which clears or appends rows by refreshMode.
 * The activity and BlogListAdapter share one blogList, and row handlers store clickedPosition so
 * later events and detail results update that row. Follow and praise change the row locally, then
 * post with actionId -1.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.remote.ComicsRemoteApi;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.RecommendUserBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.FollowUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NetworkSettingUtil;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.BlogContentUtils;
import com.android.comicsisland.view.CircleImageView;
import com.android.comicsisland.widget.MyViewPager;
import com.android.comicsisland.widget.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own PullToRefreshView listener for both header and footer pulls, and as the click
 * listener for the repeat and network-settings buttons handled in onClick.
 */
@NBSInstrumented
public class CommunityBlogHotActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    private Context context;
    private ViewGroup rootView;
    private LinearLayout pointLayout;
    private TextView titleView;
    private ImageView uploadButton;
    private RelativeLayout draftNoticeLayout;
    private ListView listView;
    private View headerView;
    private View footerView;
    private PullToRefreshView refreshView;
    private DisplayImageOptions bannerOptions;
    private DisplayImageOptions itemImageOptions;
    private MyViewPager bannerPager;
    private ImageView topImage;
    /**
     * One dot per banner, built in setupBanner; onPageSelected highlights the dot at page position
     * modulo banners.size().
     */
    private ImageView[] bannerDots;
    private BlogListAdapter blogAdapter;

    /**
     * Stays null unless setupBanner runs with more than one banner; BannerPagerAdapter reads it
     * for every page it creates.
     */
    private List<View> bannerViews = null;
    /**
     * Each successfully parsed banner response is appended with addAll; nothing in this class
     * clears the list, and setupBanner reads it as a whole.
     */
    List<BookShopBannerBean> banners = new ArrayList<BookShopBannerBean>();
    /**
     * Set by onDestroy; AutoScrollThread checks it once per loop, so the thread ends at most one
     * sleep period after destruction.
     */
    private boolean isDestroyed = false;
    private AutoScrollThread autoScrollThread;
    /**
     * Holds a ViewPager page position, not a banner index: it grows without bound as pages
     * advance, and readers take it modulo banners.size() to pick a banner.
     */
    private int bannerIndex = 0;
    /**
     * requestBlogs, onRequestError and parseBlogs read this to decide which refresh indicator to
     * complete and whether to clear, cache or scroll; it keeps its last value until the next pull
     * sets it again.
     */
    private int refreshMode = 1; // 1初始化 2刷新 3加载更多 
    /**
     * True while footerView is attached to listView, so parseBlogs adds or removes the footer at
     * most once per state change instead of attaching it twice.
     */
    private boolean footerShown = false;
    /**
     * The last request type started. Failures are routed by actionId, not by this value.
     */
    private int requestType; // 1博客、2轮播图、5关注、6点赞
    /**
     * Page sent as pageno; header refresh and the post-login reload reset it to 1, and footer
     * refresh increments it before each request.
     */
    private int pageNo = 1;
    /**
     * The same list instance is handed to BlogListAdapter, so the adapter's clear, remove and
     * append calls change what blogList.get(position) returns here.
     */
    private List<BlogListBean> blogList = new ArrayList<BlogListBean>();
    /**
     * Adapter row index of the last blog the user acted on; -1 means none. onEventMainThread and
     * the request-code-22 result update or remove the row at this index.
     */
    private int clickedPosition = -1;
    private String lastFollowState;
    /**
     * Written from collectBook's background thread with the first source's book_id.
     */
    private String bookId = null;
    /**
     * Starts false; onHeaderRefresh, onFooterRefresh and the login result do nothing while it is
     * false.
     */
    private boolean bannerLoaded = false;
    private Button backButton = null;
    /**
     * Created during field initialisation in onCreate's thread, so its messages run on the main
     * thread; each empty message from AutoScrollThread advances the pager by one page.
     */
    private final Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // bannerPager is null until setupBanner runs, so ticks arriving before banners are
            // shown are ignored. Example: bannerIndex 4 becomes 5 and page 5 is shown, after which
            // onPageSelected writes 5 back into bannerIndex.
            if (bannerPager != null) {
                bannerIndex++;
                bannerPager.setCurrentItem(bannerIndex);
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Order matters: initViews must run before loadCachedBlogs because parseBlogs touches
     * listView, footerView, refreshView and blogAdapter, and the database and EventBus are set up
     * before any row or event can reach them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_blog);
        context = this;
        // bannerOptions is reused beyond banners: comic covers, recommended-user avatars and grid
        // pictures are all displayed with it.
        bannerOptions = new ImageOptionsBuilder().createOptions(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        // Used only for blog author avatars, showing the same placeholder while loading and on
        // failure, with disc caching on.
        itemImageOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.log_icon_normal)
        .showImageOnFail(R.drawable.log_icon_normal)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        // The helper is opened once here and used by collectBook both on the UI thread and on its
        // worker thread.
        dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
        dbHelper.open();
        // Registering makes onEventMainThread receive String events, including the ones this
        // activity posts itself; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Builds the list, header and footer first so the cached parse below has views to fill.
        initViews();
        loadCachedBlogs();
        requestBanners();
        
        
    }
    
  //初始化VIEW
    private void initViews() {
    	// Wires the title bar, the draft notice, the list with its banner header and footer, and
    	// the pull-to-refresh listeners; nothing here loads data.
    	titleView = (TextView) findViewById(R.id.title);
    	titleView.setText("热点");
    	backButton = (Button) findViewById(R.id.back);
    	backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
    	uploadButton = (ImageView) findViewById(R.id.btnUpload);
    	uploadButton.setVisibility(View.GONE);
    	draftNoticeLayout = (RelativeLayout) findViewById(R.id.draft_notice_layout);
    	//去草稿箱
    	draftNoticeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Opens the discussion home with flag 1, then posts "11", which this activity's
				// own onEventMainThread receives and uses to hide the notice.
				Intent in = new Intent(CommunityBlogHotActivity.this,NewMyDiscussHomeActivity.class);
				in.putExtra("flag",1);
				startActivity(in);
				EventBus.getDefault().post("11");
				NBSEventTraceEngine.onClickEventExit();
			}
		});
    	rootView = (ViewGroup) findViewById(R.id.rootView);
    	// The header layout holds topimage, viewpager and the dot layout that setupBanner fills
    	// once banners arrive.
    	headerView = LayoutInflater.from(this).inflate(R.layout.wallpaper_viewpager, null);
    	headerView.setFocusable(false);
    	listView = (ListView) findViewById(R.id.listview);
    	// The header takes list position 0, so adapter row n sits at list position n + 1; header
    	// and footer are added before setAdapter, as older platform versions require.
    	listView.addHeaderView(headerView);
    	footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss, null);
    	// Passing false makes the footer unselectable so taps on it don't count as item clicks.
    	listView.addFooterView(footerView, null, false);
    	blogAdapter = new BlogListAdapter(blogList);
    	listView.setAdapter(blogAdapter);
    	// Attached but hidden; footerShown is set to match so parseBlogs knows it is already in
    	// the list.
    	footerView.setVisibility(View.GONE);
    	footerShown = true;
    	refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
    	refreshView.setOnHeaderRefreshListener(this);
    	refreshView.setOnFooterRefreshListener(this);
    	// Stamps the pull header with the current time in the device's locale format.
    	refreshView.setLastUpdated(new Date().toLocaleString());
    };

    /**
     * Receives String events on the main thread; the value picks the action and unknown values are
     * ignored.
     */
    public void onEventMainThread(String updateid) {
        if ("10".equals(updateid)) {//草稿未发
            draftNoticeLayout.setVisibility(View.VISIBLE);
        }
        if ("11".equals(updateid)) {//草稿已发
            draftNoticeLayout.setVisibility(View.GONE);
        }
        if ("101".equals(updateid)) {//转发成功
        	// Counts are stored as decimal strings, so each is parsed, incremented and written
        	// back. Example: forwardcount "4" at clickedPosition becomes "5". The index comes from
        	// the repost or reply click that set clickedPosition.
        	blogList.get(clickedPosition).forwardcount = String.valueOf(Integer.parseInt(blogList.get(clickedPosition).forwardcount) + 1);
        	blogAdapter.notifyDataSetChanged();
        }
        if ("102".equals(updateid)) {//评论成功
        	// Same pattern for replies: replycount "0" becomes "1", and the row then shows the
        	// number instead of the label.
        	blogList.get(clickedPosition).replycount = String.valueOf(Integer.parseInt(blogList.get(clickedPosition).replycount) + 1);
        	blogAdapter.notifyDataSetChanged();
        }
    }

    /** 载入本地缓存 */
    private void loadCachedBlogs() {
    	// parseBlogs writes first-page responses into this directory under the base name
    	// weiboHotjson, so this reads the last saved first page.
    	String filePath = Environment.getExternalStorageDirectory()+"/VisitActivity/weiboHotjson.txt";
        String cacheFileConent = CommonUtils.readFile(filePath);
		if (!CommonUtils.isEmpty(cacheFileConent)) {
			// Only a cached body whose code is "200" is parsed; refreshMode is still 1 here, so
			// parseBlogs clears the list, writes the body back to the cache and completes the
			// header indicator.
			if (("200").equals(CommonUtils.getJsonValue(cacheFileConent, "code"))) {
				parseBlogs(cacheFileConent);
			}
		}
    }

    /**
     * Requests the carousel entries; the blog list is requested only after this request ends, from
     * the success or failure handler.
     */
    private void requestBanners() {
        if (CommonUtils.isNetworkAvailable(CommunityBlogHotActivity.this)) {
            requestType = 2;
            // requestParams is shared by every request of this activity, so it is cleared before
            // this request's fields are added.
            requestParams.clear();
            requestParams.put("adgroupid", "65");
            requestParams.put("platformtype", String.valueOf(getPlatformType()));
            requestParams.put("maxtargetmethod", "99");
            // actionId 26 routes both the response and a failure into the case 26 branches of
            // onRequestSuccess and onRequestError.
            requestData(AppConfig.SERVER_URL + AppConfig.BANNER_PATH, true, 26);
        } else {
            // When offline only a toast appears: no banner request completes, so bannerLoaded
            // stays false and no blog page is requested.
            Toast.makeText(CommunityBlogHotActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
        
    }

    /**
     * Requests one page of hot blogs as a JSON body; the response goes to parseBlogs through
     * actionId 27.
     */
    private void requestBlogs() {
    	if (CommonUtils.isNetworkAvailable(CommunityBlogHotActivity.this)) {
    		requestType = 1;
    		JSONObject jsonObject = new JSONObject();     	
    		try {
    			jsonObject.put("pageno", pageNo); //当前页码
    			jsonObject.put("pagesize", "20");  //一页请求的数量
                // An empty string stands for a guest user, so the same request works before login.
                jsonObject.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);  //用户ID，没登陆时传""
                jsonObject.put("type", "2");  //2热点
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		requestParams.clear();
    		// The toString branch is taken for any JSONObject; requestParams is cleared because
    		// the data travels in the JSON body, not in the form fields.
    		requestJson(AppConfig.SERVER_URL + AppConfig.BLOG_LIST_PATH,
    				jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jsonObject) : jsonObject.toString(), false, 27);
    	} else {
    		// Offline: marks the refresh view finished and closes whichever indicator was pulled;
    		// refreshMode 1 has no indicator to close.
    		refreshView.finish = true;
    		if (refreshMode == 2) {   //刷新
    			refreshView.onHeaderRefreshComplete();
    		} else if (refreshMode == 3) {  //加载更多
    			refreshView.onFooterRefreshComplete();
    		}
    	}
    }

    /**
     * Mirrors onRequestSuccess so that every blog or banner request ends by releasing the UI.
     */
    @Override  //请求失败后操作
    protected void onRequestError(Throwable error, String content, int actionId, String type) {
    	super.onRequestError(error, content, actionId, type);
		// Failures are dispatched by actionId (26 for banners, 27 for blogs), matching the
		// success handler.
		switch (actionId) {
		// A failed page load only closes the pulled indicator; existing rows stay as they were.
		case 27:  //刷新或加载更多
			refreshView.finish = true;
			if (refreshMode == 2) {   //刷新
				refreshView.onHeaderRefreshComplete();
			} else if (refreshMode == 3) {  //加载更多
				refreshView.onFooterRefreshComplete();
			}
			break;
		// A failed banner request still unlocks pulls and starts the first blog page, so the feed
		// loads without a carousel.
		case 26:
			bannerLoaded = true;
			requestBlogs();
			break;
		}
    }

    /**
     * Dispatches by actionId: 26 is the banner response, 27 a blog page; follow and praise posts
     * use -1 and fall through to default.
     */
    @Override  //请求成功后的操作
    protected void onRequestSuccess(String resultJson, int actionId) {
    	super.onRequestSuccess(resultJson, actionId);
		// A null body returns before the switch, so for a banner request bannerLoaded stays false
		// and no blog page is requested.
		if (resultJson == null) {
			showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
			return;
		}
    	switch (actionId) {
    	// Banners are shown only for code "200" with a parseable, non-empty info list; the blog
    	// request below runs either way.
    	case 26:
    		if (("200").equals(CommonUtils.getJsonValue(resultJson, "code"))) {
    			try {
    				String bannerInfo = CommonUtils.getJsonValue(resultJson, "info");
    				List<BookShopBannerBean> bannersList = new ArrayList<BookShopBannerBean>();
    				// Lengths of 2 or less, such as "[]", are treated as no banners and skipped.
    				if (!TextUtils.isEmpty(bannerInfo) && bannerInfo.length() > 2) {
    					Type type = new TypeToken<ArrayList<BookShopBannerBean>>() {}.getType();
    					Gson gson = new Gson(); 
    					// The condition is true for any non-null Gson, so the instrumented
    					// fromJson runs; both branches parse into the same list type.
    					bannersList = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, bannerInfo, type) : gson.fromJson(bannerInfo, type);
    					// An empty or null list leaves the header as first inflated, and
    					// setupBanner is never called, so banners.get(0) there always has an
    					// element.
    					if (bannersList != null && !bannersList.isEmpty()) { //字符串能解析成轮播图且不为空才显示
    						banners.addAll(bannersList);
    						setupBanner();
    					}
    				}
    			} catch (Exception e) {
    				
    			}
    		}
    		// bannerLoaded becomes true only after a banner request completes, whatever its code,
    		// parse result or failure. Header refresh, footer refresh and the post-login reload are all
    		// ignored until then.
    		bannerLoaded = true;
    		requestBlogs();
    		break;
    	// Blog pages share one parser with the cached first page.
    	case 27:
    		parseBlogs(resultJson);
    		break;
    	default:
    		break;
    	}
    };

    /**
     * Reads info.list as blog rows and info.recommendlist.recommenduserlist as a recommended-user
     * block, then updates the adapter according to refreshMode; exceptions are swallowed, so a
     * malformed body skips whatever steps follow the failure.
     */
    private void parseBlogs(String json) {
		if (json != null) {
			try {
				// Each getJsonValue reads one level, so a missing level gives an empty or null
				// string and the length checks below treat it as absent.
				String info = CommonUtils.getJsonValue(json, "info");
				String list = CommonUtils.getJsonValue(info, "list");
				String recommenduserlist = CommonUtils.getJsonValue(info,
						"recommendlist");
				String recommenduserlists = CommonUtils.getJsonValue(
						recommenduserlist, "recommenduserlist");
				List<BlogListBean> weibo = new ArrayList<BlogListBean>();
				// Neither blogs nor recommendations (each 2 characters or fewer, e.g. "[]"): the
				// footer is shown, indicators close and the method returns, so a refresh that
				// finds nothing keeps the old rows.
				if (TextUtils.isEmpty(list) || list.length() <= 2) {
					if (TextUtils.isEmpty(recommenduserlists)
							|| recommenduserlists.length() <= 2) {
						if (!footerShown) {
							footerShown = true;
							listView.addFooterView(footerView, null, false);
						}
						footerView.setVisibility(View.VISIBLE);
						refreshView.finish = true;
						if (refreshMode == 2) {   //刷新
							refreshView.onHeaderRefreshComplete();  //刷新成功后，listview头部恢复原状
						} else if (refreshMode == 3) {  //加载更多
							refreshView.onFooterRefreshComplete();
						}
						return;
					}
				}
				// JsonUtils turns the list string into BlogListBean rows, appended in server
				// order.
				if (!TextUtils.isEmpty(list) && list.length() > 2) {
				Type typeList = new TypeToken<ArrayList<BlogListBean>>() {
				}.getType();
				weibo.addAll(JsonUtils.fromJson(list, typeList));

				}
				// The recommended users become a single extra row whose viewType is "1", added
				// after this page's blogs; BlogListAdapter renders it as an inner list.
				if (!TextUtils.isEmpty(recommenduserlists)
						&& recommenduserlists.length() > 2) {
					Type typeList = new TypeToken<ArrayList<RecommendUserBean>>() {
					}.getType();
					List<RecommendUserBean> users = JsonUtils.fromJson(recommenduserlists, typeList);
					//插入一条viewType为1的微博，用来给列表显示推荐关注
					BlogListBean bean = new BlogListBean("1", users);
					weibo.add(bean);
				}
				// Reached when the strings were long enough yet produced no rows; handled like the
				// empty case above.
				if (weibo == null || weibo.isEmpty()) {
					if (!footerShown) {
						footerShown = true;
						listView.addFooterView(footerView, null, false);
					}
					footerView.setVisibility(View.VISIBLE);
					refreshView.finish = true;
					if (refreshMode == 2) {   //刷新
						refreshView.onHeaderRefreshComplete();  //刷新成功后，listview头部恢复原状
					} else if (refreshMode == 3) {  //加载更多
						refreshView.onFooterRefreshComplete();
					}
					return;
				}
				// Guards against a parse before initViews has created the adapter.
				if (blogAdapter == null) {
					return;
				}
				// A header refresh clears the old rows before the new page is appended, so
				// refreshed data replaces rather than duplicates.
				if (refreshMode == 2) {  //刷新
					blogAdapter.clearBlogs();
					refreshView.onHeaderRefreshComplete();  //刷新成功后，listview头部恢复原状
				} else if (refreshMode == 3) {   //加载更多
					refreshView.onFooterRefreshComplete();
				}
				// First load: the raw body is saved as the next launch's cache, and cached rows
				// shown earlier are cleared so the fresh page 1 replaces them.
				if (refreshMode == 1) {  //刚进页面
					String filePath = Environment
							.getExternalStorageDirectory()
							+ "/VisitActivity/";
					String fileNameHot = "weiboHotjson";
					CommonUtils.saveFile(filePath, fileNameHot, json);
					blogAdapter.clearBlogs();
					refreshView.onHeaderRefreshComplete();
				}
				// Appending goes into the shared blogList; notifyDataSetChanged redraws the
				// visible rows.
				blogAdapter.appendBlogs(weibo);
				blogAdapter.notifyDataSetChanged();
				if (refreshMode == 3) {
					// Scrolls to the first new row: count after append minus the new rows gives
					// its adapter index, and +1 skips the header. Example: 20 old + 20 new gives
					// 40 - 20 + 1 = 21.
					listView.setSelection(blogAdapter.getCount() - weibo.size() + 1);
				}
				if (weibo == null || weibo.size() == 0) {
					if (!footerShown) {
						footerShown = true;
						listView.addFooterView(footerView, null, false);
					}
					footerView.setVisibility(View.VISIBLE);
					refreshView.finish = true;
				} else {
					// A page with rows hides and detaches the footer and clears finish, so another
					// pull-up can request the next page.
					footerView.setVisibility(View.GONE);
					if (footerShown) {
						footerShown = false;
						listView.removeFooterView(footerView);
					}

					refreshView.finish = false;
				}
			} catch (Exception e) {
				
			}

		}
	}


    //轮播图
    private void setupBanner() {
        // The header is a fifth of the screen height plus 10dp. Example: screenHeight 1920 gives
        // 1920 * 200 / 1000 = 384 pixels, plus 10dp.
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight * 200 / 1000 + DensityUtils.dip2px(this, 10)));
        // Two or more banners use the looping pager with dots and auto-scroll; a single banner
        // uses the static topimage.
        if (banners.size() > 1) {
            topImage = (ImageView) headerView.findViewById(R.id.topimage);
            bannerPager = (MyViewPager) headerView.findViewById(R.id.viewpager);
            topImage.setVisibility(View.GONE);
            bannerPager.setVisibility(View.VISIBLE);
            bannerViews = new ArrayList<View>();
            // The first dot starts highlighted because the pager opens on page 0.
            bannerDots = new ImageView[banners.size()];
            bannerPager.getLayoutParams().height = screenHeight * 200 / 1000;
            pointLayout = (LinearLayout) headerView.findViewById(R.id.layout_point);
            LinearLayout.LayoutParams layoutParams = null;
            // Each dot gets its own centred LayoutParams with an 8-pixel left margin;
            // onPageSelected rebuilds them the same way.
            for (int i = 0; i < bannerDots.length; ++i) {
                bannerDots[i] = new ImageView(this);
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.leftMargin = 8;
                bannerDots[i].setLayoutParams(layoutParams);
                if (i == 0) {
                    bannerDots[i].setBackgroundResource(R.drawable.dot_white);
                } else {
                    bannerDots[i].setBackgroundResource(R.drawable.dot_half_transparent);
                }
                pointLayout.addView(bannerDots[i]);
            }
            // With exactly two banners each view is built twice, so neighbouring pages never share
            // one view.
            for (int i = 0; i < (banners.size() == 2 ? 4 : banners.size()); i++) {
            	ImageView imageView = new ImageView(this);
            	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // i % size maps the duplicated views back to their banners. Example: two banners A
                // and B give views A, B, A, B; three banners give three views.
                imageLoader.displayImage(banners.get(i % banners.size()).imageurl, imageView, bannerOptions, null);
                bannerViews.add(imageView);
            }
            // The adapter reports Integer.MAX_VALUE pages and picks a view by position modulo the
            // view count, so swiping never reaches an end.
            bannerPager.setAdapter(new BannerPagerAdapter());
            // A tap opens the banner for the current page. bannerIndex % banners.size() matches
            // the view shown, because the view count (4 for two banners, otherwise the banner
            // count) is a multiple of the banner count.
            bannerPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {

                @Override
                public void onSingleTouch() {
                    if (banners.size() > 0) {
                        handleBannerClick(CommunityBlogHotActivity.this, banners.get(bannerIndex % banners.size()), "");
                    }
                }
            });
            bannerPager.setOnPageChangeListener(new BannerPageChangeListener());
            // One scrolling thread is started each time this branch runs; each sends one tick
            // every five seconds until isDestroyed is set.
            autoScrollThread = new AutoScrollThread();
            autoScrollThread.start();
        } else {
            // Single-banner branch: the pager is hidden, and the image takes the same
            // fifth-of-screen height.
            topImage = (ImageView) headerView.findViewById(R.id.topimage);
            bannerPager = (MyViewPager) headerView.findViewById(R.id.viewpager);
            topImage.setVisibility(View.VISIBLE);
            bannerPager.setVisibility(View.GONE);
            topImage.getLayoutParams().height = screenHeight * 200 / 1000;
            // The info strip is hidden when the banner has no title.
            if (TextUtils.isEmpty(banners.get(0).title)) {
                headerView.findViewById(R.id.layout_pointInfo).setVisibility(View.GONE);
            }
            imageLoader.displayImage(banners.get(0).imageurl, topImage, bannerOptions, null);
            topImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (banners.size() > 0) {
                        handleBannerClick(CommunityBlogHotActivity.this, banners.get(0), "");
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
        // Keeps the list from taking focus when the header is rebuilt.
        listView.setFocusable(false);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Unregistering before super stops further events; setting isDestroyed lets AutoScrollThread
     * leave its loop after its current sleep.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        isDestroyed = true;
    }
    
    /**
     * Opened in onCreate; collectBook reads MY_COLLECTION and inserts MY_COLLECTION and SYNC_INFO
     * rows through it.
     */
    public DatabaseHelper dbHelper;
    
    /**
     * Adds a comic to the bookshelf: if MY_COLLECTION has no row for this BIGMID, a worker thread
     * fetches details and sources, inserts the row, then back on the UI thread inserts SYNC_INFO
     * and calls syncCollect. Empty ids are ignored.
     */
    private void collectBook(final String bigBookId) {
        Cursor c = null;
        if (!TextUtils.isEmpty(bigBookId)) {
            try {
                // The id is bound as a query argument; a count of zero means the comic is not
                // collected yet.
                c = dbHelper.rawQuery("select * from MY_COLLECTION" + " where BIGMID = ?", new String[] {bigBookId});
                if (c != null && c.getCount() <= 0) { //判断这个漫画是否已经收藏了
                    ToastUtils.show(CommunityBlogHotActivity.this,getString(R.string.add_collection_ing));
                    // The remote calls and the first insert run on this new thread; toasts and the
                    // SYNC_INFO insert go back through runOnUiThread. The cursor is closed in
                    // finally, which the thread never reads.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            //获取漫画详情信息用于入数据库
                            String bigBookJson = ComicsRemoteApi.getComicDetail(CommunityBlogHotActivity.this, bigBookId);
                            String sourceInfoJson = ComicsRemoteApi.getComicSource(CommunityBlogHotActivity.this, bigBookId);
                            // The detail sits at info.comicsdetail; when it is empty,
                            // initialValues stays null and nothing is inserted.
                            String comDetail = CommonUtils.getJsonValue(CommonUtils.getJsonValue(bigBookJson, "info"), "comicsdetail");
                            List<BigBookBean> bigList = new ArrayList<BigBookBean>();
                            ContentValues initialValues = null;
                            if (comDetail != null && !comDetail.isEmpty()) {
                                Type type = new TypeToken<ArrayList<BigBookBean>>() {
                                }.getType();
                                bigList = JsonUtils.fromJson(comDetail, type);
                                // Only the first detail entry is used. The fixed values (cid "0",
                                // cnum 0, first 1 and so on) mark a comic added without a chapter
                                // read.
                                if (bigList != null && bigList.size() > 0) {
                                    initialValues = new ContentValues();
                                    initialValues.put("communitysectionid", bigList.get(0).communitysectionid);
                                    initialValues.put("bigmid", bigList.get(0).bigbook_id);
                                    initialValues.put("bigmname", bigList.get(0).bigbook_name);
                                    initialValues.put("lastselect", 0);
                                    initialValues.put("mname", bigList.get(0).bigbook_name);
                                    initialValues.put("cid", "0");
                                    initialValues.put("cname", "0");
                                    initialValues.put("cnum", 0);
                                    initialValues.put("author", bigList.get(0).bigbook_author);
                                    initialValues.put("score", bigList.get(0).gradescore);
                                    initialValues.put("logourl", bigList.get(0).coverurl);
                                    initialValues.put("processtype", bigList.get(0).progresstype);
                                    initialValues.put("readtime", CommonUtils.getCurrentTime());
                                    initialValues.put("upflag", 0);
                                    initialValues.put("cate", 1);
                                    initialValues.put("pageurl", "");
                                    initialValues.put("first", 1);
                                    initialValues.put("CLICKPID", 0);
                                }
                            }
                            // Sources sit at info.comicssource and go through the same 2-character
                            // check as other lists.
                            String sourceInfo = CommonUtils.getJsonValue(CommonUtils.getJsonValue(sourceInfoJson, "info"), "comicssource");
                            List<SourceBean> bookSource = new ArrayList<SourceBean>();
                            String sourceBookId = null;
                            if (!TextUtils.isEmpty(sourceInfo) && sourceInfo.length() > 2) {
                                Type type = new TypeToken<ArrayList<SourceBean>>() {
                                }.getType();
                                bookSource = JsonUtils.fromJson(sourceInfo, type);
                                if (bookSource != null && !bookSource.isEmpty()) {
                                    if (initialValues != null) {
                                        // sourceBookId is assigned only when a source list comes
                                        // back for this comic. Both the MY_COLLECTION mid and the
                                        // SYNC_INFO MID read it.
                                        sourceBookId = bookSource.get(0).book_id;
                                        bookId = sourceBookId;
                                        initialValues.put("UPDATAPARTNAME", bookSource.get(0).updatemessage);
                                        initialValues.put("mid", sourceBookId);
                                        initialValues.put("LASTUPTIME", bookSource.get(0).updatedate);
                                        initialValues.put("lastupcid", bookSource.get(0).updatemessage);
                                    }else{
                                   	 // A source list came back but no detail row was built, so the
                                   	 // thread stops here: nothing is inserted and no "1" event is
                                   	 // posted.
                                   	 return;
                                   }
                                }
                            }
                            // When no source list arrived, the row is still inserted without mid,
                            // and syncBookId is null.
                            if (initialValues != null) {
                            	final String syncBookId = sourceBookId;
                            	// insert returning a positive row id counts as success; the
                            	// SYNC_INFO row, the sync call and the toast then run on the UI
                            	// thread.
                            	if(dbHelper.insert("MY_COLLECTION", initialValues) > 0){
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ContentValues syncInitialValues = new ContentValues();
											syncInitialValues.put("BIGMID", bigBookId);
											syncInitialValues.put("CID", "0");
											syncInitialValues.put("TYPE", 0);
											syncInitialValues.put("PAGEINDEX", "0");
											syncInitialValues.put("LASTREADTIME", CommonUtils.getCurrentTime());
											syncInitialValues.put("MID", syncBookId);
											syncInitialValues.put("CNAME", "");
											dbHelper.insert("SYNC_INFO", syncInitialValues);
											// 同步该漫画
											syncCollect(
													bigBookId,
													"1");
											ToastUtils.show(CommunityBlogHotActivity.this,getString(R.string.add_bookrack));
										}
									});

								}else{
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ToastUtils.show(CommunityBlogHotActivity.this,getString(R.string.add_shelf_fail));
										}
									});
								}
                                // "1" is posted after any insert attempt, successful or not, from
                                // the worker thread.
                                EventBus.getDefault().post("1");
                            }
                        }
                    }).start();
                }else if (c != null && c.getCount() > 0) {
                    ToastUtils.show(CommunityBlogHotActivity.this,getString(R.string.collection_added));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
        }
    }

    /**
     * 正则匹配漫画名
     * @param text 需要匹配的字符串
     * @return ArrayList<ExtendInfoBean> 返回的漫画名字数组
     */
    public ArrayList<ExtendInfoBean> parseExtendInfo(String text) {
		// Returns an empty list for empty or null text, so callers can pass the result to
		// contentSpan without a null check.
		ArrayList<ExtendInfoBean> extendInfoList = new ArrayList<ExtendInfoBean>();
    	if (!TextUtils.isEmpty(text)) {
			// The lazy group stops at the first closing bracket, so each 《…》 title is its own
			// match, brackets included. Example: in "看《海贼王》和《火影》" the matches are "《海贼王》" at 1
			// with length 5 and "《火影》" at 7 with length 4.
			String regex = "《(.*?)》";
			Pattern p = Pattern.compile(regex); // 正则表达式
			Matcher m = p.matcher(text); // 操作的字符串
			while (m.find()) {
				String value = m.group();
				
				// start() gives this match's own position, so each occurrence of a repeated title
				// gets its own Index.
				int Index = m.start();

				// Length counts the brackets too, and both numbers are stored as strings on the
				// bean.
				int Length = value.length();
				
				ExtendInfoBean info = new ExtendInfoBean();
				info.Index = "" + Index;
				info.Length = "" + Length;
				info.name = value;
				extendInfoList.add(info);
			}
		
		}
    	return extendInfoList;
    
    }

    /**
     * Opens the repost screen with extras describing what is being reposted: for a forwarded blog
     * (type "3") the original post is used, otherwise the blog itself.
     */
    private void repostBlog(BlogListBean blog) {
    	// A forwarded blog whose original is gone has nothing to repost, so the method returns
    	// before the analytics event and the intent.
    	if (blog.type.equals("3") && blog.forwardinfo == null) {  //原微博为空时不转发
    		return;
    	}
        Intent intent = new Intent(CommunityBlogHotActivity.this, RePostDiscussActivity.class);  //到转发页面
        MobclickAgent.onEvent(this, "weibo", getResources().getString(R.string.umeng_weibo_bloglist_repost));
        // Author, quoted content and cover come from the original post, while repostContent, atid
        // and atscreenname carry the forwarding blog's own text and author so the new repost can
        // quote the whole chain.
        if(blog.type.equals("3")){   //转发的是一条转发微博
        	intent.putExtra("author", blog.forwardinfo.screenname);
        	intent.putExtra("repost_content", CommonUtils.isEmpty(blog.forwardinfo.content) ? "" : blog.forwardinfo.content);
        	// The cover is the first picture's small URL when pictures exist, otherwise the
        	// author's avatar.
        	String headerUrl = blog.forwardinfo.picurls != null && blog.forwardinfo.picurls.size() > 0 ? blog.forwardinfo.picurls.get(0).smallpictureurl : blog.forwardinfo.profileimageurl;
        	intent.putExtra("coverurl", headerUrl);
        	Bundle bundle = new Bundle();
            bundle.putSerializable("ats", blog.ats);   //@的好友
            intent.putExtra("mBundle", bundle);

        	intent.putExtra("repostContent", blog.content);
        	intent.putExtra("atid", blog.userid);
        	intent.putExtra("atscreenname", blog.screenname);
        	intent.putExtra("repostBean", blog.forwardinfo);
        }else{    //转发的是非转发微博
        	
        	// For a plain blog, the author, content and cover come from the blog itself, using the
        	// same cover rule as above.
        	intent.putExtra("author", blog.screenname);
        	intent.putExtra("repost_content", CommonUtils.isEmpty(blog.content) ? "" : blog.content); 
        	String headerUrl = blog.picurls != null && blog.picurls.size() > 0 ? blog.picurls.get(0).smallpictureurl : blog.profileimageurl;
        	intent.putExtra("coverurl", headerUrl);
        	
        	// A BlogItemBean is built field by field because the repost screen takes that type;
        	// list fields are shared references, copied only when non-null.
        	BlogItemBean repostBeans = new BlogItemBean();
			repostBeans.typetagid = blog.typetagid;
			repostBeans.id = blog.id;
			repostBeans.userlevel = blog.userlevel;
			repostBeans.forwardsourceid = blog.forwardsourceid;
			if (blog.picurls != null) {
				repostBeans.picurls = blog.picurls;
			}
			repostBeans.forwardcount = blog.forwardcount;
			repostBeans.score = blog.score;
			if (blog.bookinfo != null) {
				repostBeans.bookinfo = blog.bookinfo;
			}
			if (blog.ats != null) {
				repostBeans.ats = blog.ats;
			}
			repostBeans.goodtype = blog.goodtype;
			repostBeans.createtime = blog.createtime;
			repostBeans.replycount = blog.replycount;
			repostBeans.praisecount = blog.praisecount;
			repostBeans.userid = blog.userid;
			repostBeans.type = blog.type;
			repostBeans.content = blog.content;
			if (blog.topics != null) {
				repostBeans.topics = blog.topics;
			}
        	intent.putExtra("repostBean", repostBeans);
        	
        }
        startActivity(intent);  //到转发页面
    }

    /** 关注用户 */
    //isdelete 0为关注 1为取消关注
    public void followUser(final String uid, final String isdelete, final int position) {
    	// Guests are sent to login with request code 20, whose result reloads the feed; no follow
    	// request is sent in that case.
    	if (CommonUtils.isEmpty(AppConfig.userInfo.uid)) {
			startActivityForResult(new Intent(
					CommunityBlogHotActivity.this,
					LoginActivity.class), 20);
			Toast.makeText(CommunityBlogHotActivity.this,
					getString(R.string.login_attention), Toast.LENGTH_SHORT).show();
		} else {
			// A real row position (not -1) is updated before the network call, so the icon changes
			// at once. The recommended-user list passes -1 and updates its own bean instead.
			if (isdelete.equals("0")&&position!=-1) {
				FollowUtils.notifyFollowChanged(CommunityBlogHotActivity.this.getApplicationContext(), AppConfig.userInfo.uid);
				Toast.makeText(CommunityBlogHotActivity.this,
						R.string.user_add_follow, Toast.LENGTH_SHORT).show();
				blogList.get(position).isfollow = "1";
				blogAdapter.notifyDataSetChanged();
			} else if(isdelete.equals("1")&&position!=-1){
				Toast.makeText(CommunityBlogHotActivity.this,
						R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
				blogList.get(position).isfollow = "0";
				blogAdapter.notifyDataSetChanged();
			}
			// requestType records the last request; actionId -1 means neither the success nor the
			// failure handler acts on the response. Offline, the local change above stays and only
			// the error toast appears.
			if (CommonUtils.isNetworkAvailable(CommunityBlogHotActivity.this)) {
				// requestType records the last request. actionId -1 means neither the success nor
				// the failure handler acts on the response.
				requestType = 5;
				JSONObject json = new JSONObject();
				try {
					json.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid); //用户的id
					json.put("followuserid", uid);  //被关注者的id
					json.put("isdelete", isdelete);  // 0为关注 1为取消关注
				} catch (JSONException e) {
					e.printStackTrace();
				}
				requestParams.clear();
				postJson(AppConfig.SERVER_URL + AppConfig.FOLLOW_PATH,
						json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString(),
						false, -1);
				MobclickAgent.onEvent(this, "weibo", getResources().getString(R.string.umeng_weibo_bloglist_concern));
				if(isdelete.equals("0")){
					// After a follow, every blog row by the same user is marked followed, not just
					// the tapped one.
					markFollowed(uid);
					blogAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(CommunityBlogHotActivity.this,
						R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			}
			// "100" is posted after any logged-in attempt, online or not; this activity's own
			// handler ignores that value.
			EventBus.getDefault().post("100");

		}
    }
    
    /**
     * Sets isfollow to "1" on blog rows (viewType "0") whose userid equals uid; recommendation
     * rows are skipped.
     */
    private void markFollowed(String uid){
		int length = blogList.size();
		for (int i = 0; i < length; i++) {
			// viewType and userid are compared with equals on the row's value, so each blog row is
			// expected to carry both.
			if(blogList.get(i).viewType.equals("0")
				&&blogList.get(i).userid.equals(uid)){
				blogList.get(i).isfollow = "1";
			}
		}
	}

    /** 点赞 */
    public void praiseBlog(final String isdelete, final String id, final int position, final String bloguserid) {
    	// As with follow, guests go to login with request code 20 and nothing is sent.
    	if (CommonUtils.isEmpty(AppConfig.userInfo.uid)) {
			startActivityForResult(new Intent(CommunityBlogHotActivity.this, LoginActivity.class),
					20);
			Toast.makeText(CommunityBlogHotActivity.this,
					getString(R.string.login_like), Toast.LENGTH_SHORT).show();
		} else {
			// The caller passes the row's current ispraised, so "0" means the blog is not yet
			// praised and this tap praises it. Example: praisecount "7" becomes "8" and ispraised
			// "1".
			if(isdelete.equals("0")){
				Toast.makeText(CommunityBlogHotActivity.this,
						R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
				blogList.get(position).ispraised = "1";
				int getPraise = Integer.parseInt(blogList.get(position).praisecount);
				getPraise++;
				blogList.get(position).praisecount = String.valueOf(getPraise);
				blogAdapter.notifyDataSetChanged();
			}else{
				Toast.makeText(CommunityBlogHotActivity.this,
						R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
				blogList.get(position).ispraised = "0";
				int getPraise = Integer.parseInt(blogList.get(position).praisecount);
				getPraise--;
				blogList.get(position).praisecount = String.valueOf(getPraise);
				blogAdapter.notifyDataSetChanged();
			}
			
			// The server call follows the local change; when offline the local count stays changed
			// and only the error toast appears.
			if (CommonUtils.isNetworkAvailable(CommunityBlogHotActivity.this)) {
				requestType = 6;
				JSONObject json = new JSONObject();
				try {
					json.put("userid",AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
					json.put("praisetype", "0");  //0:点赞微博
					json.put("praisetagid", id);  //点赞的微博id
					json.put("isdelete", isdelete);  // 0点赞  1取消点赞
					json.put("bloguserid", bloguserid); //该微博发布者id
				} catch (JSONException e) {
					e.printStackTrace();
				}
				requestParams.clear();
				postJson(AppConfig.SERVER_URL + AppConfig.PRAISE_PATH,
						json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString(),
						false, -1);
			} else {
				Toast.makeText(CommunityBlogHotActivity.this,
						R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			}

		} 
    }

    /**
     * Guests go to login unless the top activity is already a login dialog, so a second login
     * screen isn't stacked on top.
     */
    public void onReplyClick(int position) {
    	String name = getTopActivityName(CommunityBlogHotActivity.this);
        if (CommonUtils.isEmpty(AppConfig.userInfo.uid)) { //登录
        	// getTopActivityName and containsString compare by substring, so any activity name
        	// containing ".LoginDialogActivity" suppresses the login screen.
        	if (!CommonUtils.containsString(name, ".LoginDialogActivity")) {
        		startActivityForResult(new Intent(CommunityBlogHotActivity.this, LoginActivity.class),
                		20);
                Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
			}
        } else {
	        // With at least one reply, the detail screen opens with a prepared WeiboDetailBean;
	        // with none, the reply composer opens directly under request code 21.
	        if (blogList.get(position).replycount != null && Integer.parseInt(blogList.get(position).replycount) > 0) {
	        	Intent intent = new Intent(CommunityBlogHotActivity.this, NewWeiboDetailActivity.class);
	        	intent.putExtra("WeiboDetailBean", toDetailBean(blogList.get(position)));
	        	intent.putExtra("id", blogList.get(position).id);
	            this.startActivity(intent);
			}else{
	            // The composer receives the blog id, type "0" and the blog author's id.
	            Intent intent = new Intent(CommunityBlogHotActivity.this, BlogReplyActivity.class);
	            intent.putExtra("blogid", blogList.get(position).id);
	            intent.putExtra("type", "0");
	            intent.putExtra("bloguserid", blogList.get(position).userid);
	            startActivityForResult(intent, 21);
			}
        }
    }

	/**
	 * Copies the list row into the bean the detail screen expects; list and object fields are
	 * assigned by reference, so both beans share them.
	 */
	public WeiboDetailBean toDetailBean(BlogListBean blogList) {
    	WeiboDetailBean replyList = new WeiboDetailBean();
		replyList.id = blogList.id;
		replyList.typetagid = blogList.typetagid;
		replyList.forwardinfo = blogList.forwardinfo;
		replyList.isfollow = blogList.isfollow;
		replyList.userlevel = blogList.userlevel;
		replyList.picurls = blogList.picurls;
		replyList.forwardcount = blogList.forwardcount;
		replyList.score = blogList.score;
		replyList.ats = blogList.ats;
		replyList.toptype = blogList.toptype;
		replyList.goodtype = blogList.goodtype;
		replyList.ispraised = blogList.ispraised;
		replyList.content = blogList.content;
		replyList.createtime = blogList.createtime;
		replyList.replycount = blogList.replycount;
		replyList.type = blogList.type;
		replyList.praisecount = blogList.praisecount;
		replyList.userid = blogList.userid;
		replyList.topics = blogList.topics;
		replyList.screenname = blogList.screenname;
		replyList.profileimageurl = blogList.profileimageurl;
		replyList.bookinfo = blogList.bookinfo;
		replyList.forwardsourceid = blogList.forwardsourceid;
		replyList.usertype = blogList.usertype;
		replyList.extendinfo = blogList.extendinfo;
		return replyList;
	}

    /**
     * Ignored until bannerLoaded; otherwise it clears finish, resets to page 1 and sets
     * refreshMode 2 so parseBlogs replaces the rows.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        if (bannerLoaded) {
            refreshView.finish = false;
            refreshMode = 2;
            pageNo = 1;
            requestBlogs();
        }
    }

    /**
     * Also ignored until bannerLoaded. pageNo rises before the request, e.g. 2 becomes 3, and
     * refreshMode 3 makes parseBlogs append and scroll to the new rows.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (bannerLoaded) {
            refreshMode = 3;
            pageNo++;
            requestBlogs();
        }
    }

    /**
     * Handles the retry and network-settings buttons; their listener registration is not made in
     * initViews.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
        // Retry re-requests banners, which in turn starts the blog request once they finish.
        case R.id.repeat:
        	requestBanners();
            break;
        case R.id.checkConnected:
            NetworkSettingUtil.openNetworkSettings(CommunityBlogHotActivity.this);
        	break;
        default:
        	break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Request code 20 is the login screen and 22 a blog detail screen; no other code is handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After login the rows are cleared at once and page 1 is requested, because follow and
        // praise states depend on the user id sent with the request.
        if (requestCode == 20) { //从登录页返回后刷新
            // refreshMode keeps its last value here, so parseBlogs handles the response as an
            // initial load, refresh or load-more depending on the previous pull.
            if (bannerLoaded) {
                blogAdapter.clearBlogs();
                blogAdapter.notifyDataSetChanged();
                pageNo = 1;
                requestBlogs();
            }
        } else if (requestCode == 22) {  //从详情回来后
        	// The detail screen reports a deletion with the boolean extra isDelete; a missing
        	// intent counts as false.
        	boolean isDelete = data != null ? data.getBooleanExtra("isDelete", false) : false;
        	if (isDelete&&clickedPosition!=-1&&blogAdapter!=null) {
				blogAdapter.removeBlogAt(clickedPosition);
				clickedPosition = -1;
				blogAdapter.notifyDataSetChanged();
			}
        }
    }

    /**
     * Adapter over the activity's blogList with two row types: "0" for a blog and "1" for a block
     * of recommended users.
     */
    class BlogListAdapter extends BaseAdapter { 

        /**
         * The initial empty list is replaced in the constructor, so the adapter and the activity
         * share one list.
         */
        private List<BlogListBean> blogs = new ArrayList<BlogListBean>();

        public BlogListAdapter(List<BlogListBean> blogs) {
            this.blogs = blogs;

        }
        
        @Override
        public Object getItem(int position) {
            return getBlogAt(position);
        }

        public void clearBlogs() {
            this.blogs.clear();
        }

        public void removeBlogAt(int position) {
            this.blogs.remove(position);
        }

        public void insertBlogFirst(BlogListBean blog) {
            this.blogs.add(0, blog);
        }

        public void appendBlogs(List<BlogListBean> blogs) {
            this.blogs.addAll(blogs);
            
        }

        @Override
        public int getCount() {
            return blogs.size();
        }

        public BlogListBean getBlogAt(int position) {
            return blogs.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }

		/**
		 * viewType "0" and "1" become types 0 and 1; an empty viewType gives -1, which ListView
		 * treats as a type it does not recycle.
		 */
		@Override
		public int getItemViewType(int position) {
			BlogListBean blog = getBlogAt(position);
			if (!TextUtils.isEmpty(blog.viewType)) {
				return Integer.parseInt(blog.viewType);
			}
			return -1;
		}

		/**
		 * Must match the number of distinct non-negative types that getItemViewType returns, here
		 * 0 and 1.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Builds or reuses a view per row type and binds it; any exception is printed and the
		 * convertView as it stands is returned.
		 */
		@Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            try {
            	BlogViewHolder holder = null;
            	int type = getItemViewType(position);
            	final BlogListBean blog = blogs.get(position);
            	RecommendListHolder recommendListHolder = null;
				// A new view gets a fresh holder stored as its tag; a recycled view of the same
				// type reuses the holder from its tag.
				if (convertView == null) {
					switch (type) {
					case 0:
						holder = new BlogViewHolder();  //type为0显示微博
						convertView = View.inflate(CommunityBlogHotActivity.this,R.layout.community_weibo_listview_item, null);
						holder.icon = (CircleImageView) convertView.findViewById(R.id.item_icon);//个人头像
						holder.nameView = (TextView) convertView.findViewById(R.id.item_name);  //名字
						holder.timeView = (TextView) convertView.findViewById(R.id.item_time); //时间
						holder.contentView = (TextView) convertView.findViewById(R.id.item_content);  //内容
						holder.favourLayout = (LinearLayout) convertView.findViewById(R.id.favour_layout);
						holder.discussLayout = (LinearLayout) convertView.findViewById(R.id.discuss_layout);
						holder.repostLayout = (LinearLayout) convertView.findViewById(R.id.repost_layout);
						holder.favourIcon = (ImageView) convertView.findViewById(R.id.favour);
						holder.discussIcon = (ImageView) convertView.findViewById(R.id.discuss);
						holder.favourCount = (TextView) convertView.findViewById(R.id.favour_count);
						holder.discussCount = (TextView) convertView.findViewById(R.id.discuss_count);
						holder.repostCount = (TextView) convertView.findViewById(R.id.repost_count);
						holder.levelIcon = (ImageView) convertView.findViewById(R.id.image_level);
						holder.weiboLayout = (RelativeLayout) convertView.findViewById(R.id.weibo_layout);
						holder.weiboContent = (TextView) convertView.findViewById(R.id.weibo_content);  //被转发微博内容;
						holder.gridView = (GridView) convertView.findViewById(R.id.mGridView);
						holder.comicLayout =  (RelativeLayout) convertView.findViewById(R.id.comic_layout);
						holder.deleteLayout =  (RelativeLayout) convertView.findViewById(R.id.delete_layout);
						holder.comicImage =  (ImageView) convertView.findViewById(R.id.comic_item_img);
						holder.collectButton = (ImageView) convertView.findViewById(R.id.btn_collect);
						holder.bookNameView = (TextView) convertView.findViewById(R.id.book_name);
						holder.bookTypeView = (TextView) convertView.findViewById(R.id.book_type);
						holder.ratingBar = (RatingBar) convertView.findViewById(R.id.book_level);
						holder.concernIcon = (ImageView) convertView.findViewById(R.id.image_concern);
						holder.vIcon = (ImageView) convertView.findViewById(R.id.item_v);
						convertView.setTag(holder);
						break;
					case 1:
						recommendListHolder = new RecommendListHolder();
						//type为1显示推荐关注人
						convertView = View.inflate(CommunityBlogHotActivity.this,R.layout.community_weibo_recommenduser_list, null);
						recommendListHolder.recommendList = (ListView) convertView.findViewById(R.id.mlistview);
						convertView.setTag(recommendListHolder);
						break;
					default:
						break;
					}
				}else{
					// ListView recycles only views of the same type, so the tag's holder class
					// matches the type here.
					switch (type) {
					case 0:
						holder = (BlogViewHolder) convertView.getTag();
						break;
					case 1:
						recommendListHolder = (RecommendListHolder) convertView.getTag();
						break;
					default:
						break;
					}
				}
				// Type 0 binds a blog row; type 1 binds the recommended-user block; other types
				// are left unbound.
				switch (type) {
				case 0:	
		            holder.nameView.setText(CommonUtils.formatScreenName(blog.screenname)); //用户名
		            if (!CommonUtils.isEmpty(blog.createtime)) {
		                holder.timeView.setText(CommonUtils.formatTime(blog.createtime));
		            }
		            showUserTypeIcon(blog.usertype, holder.vIcon);		    
		            // Tapping the row stores its position and opens the detail with request code
		            // 22, so a deletion there can remove this row.
		            convertView.setOnClickListener(new View.OnClickListener() { //进入微博详情

		                @Override
		                public void onClick(View v) {
		                	NBSEventTraceEngine.onClickEventEnter(v, this);
		                	clickedPosition = position;
		                	MobclickAgent.onEvent(CommunityBlogHotActivity.this, "weibo", getResources().getString(R.string.umeng_weibo_bloglist_to_detail));
		                    Intent intent = new Intent(CommunityBlogHotActivity.this, NewWeiboDetailActivity.class);
		                    intent.putExtra("id", blog.id);
		                    startActivityForResult(intent, 22);
		                    NBSEventTraceEngine.onClickEventExit();
		                }
		            });
		            lastFollowState = blog.isfollow;//当前关注状态
					// The follow icon appears only when isfollow is "0"; followed users and a null
					// value hide it.
					if (blog.isfollow != null&&blog.isfollow.equals("0")) {
						holder.concernIcon.setVisibility(View.VISIBLE);
						holder.concernIcon.setBackgroundResource(R.drawable.person_add_concern);
					} else {      
						holder.concernIcon.setVisibility(View.GONE);
					}
					
					holder.concernIcon.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								// The row's isfollow is passed as isdelete; since the icon shows
								// only for "0", a tap requests a follow.
								followUser(blog.userid,blog.isfollow,position);
								NBSEventTraceEngine.onClickEventExit();
						}
					});
		           // Empty content hides the text view instead of leaving an empty line.
		           if (CommonUtils.isEmpty(blog.content)) {
		               holder.contentView.setVisibility(View.GONE);
		           } else {
		               holder.contentView.setVisibility(View.VISIBLE);
		               holder.contentView.setClickable(true);
		               // havelink "1" makes contentSpan receive extracted links; otherwise it
		               // receives the 《…》 comic titles found by parseExtendInfo.
		               if (blog.havelink != null&&"1".equals(blog.havelink)) {  //havelink为1表示有链接
		            	   holder.contentView.setText(BlogContentUtils.contentSpan(blog.content, blog.ats, blog.topics, null, BlogContentUtils.extractLinks(blog.content)));
		               } else {
		            	   ArrayList<ExtendInfoBean> extendInfos =	parseExtendInfo(blog.content);  //存储微博里掺杂的漫画信息
		            	   holder.contentView.setText(BlogContentUtils.contentSpan(blog.content, blog.ats, blog.topics, extendInfos, null));
		               }
		               // LinkMovementMethod makes the spans clickable; the view's own click
		               // listener below still opens the detail screen.
		               holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
		           }
		           holder.contentView.setOnClickListener(new View.OnClickListener() {

		               @Override
		               public void onClick(View v) {
		            	   NBSEventTraceEngine.onClickEventEnter(v, this);
		            	   MobclickAgent.onEvent(CommunityBlogHotActivity.this, "weibo", getResources().getString(R.string.umeng_weibo_bloglist_to_detail));
		            	   clickedPosition = position;
		            	   Intent intent = new Intent(CommunityBlogHotActivity.this, NewWeiboDetailActivity.class);
		            	   intent.putExtra("id", blog.id);
		            	   startActivityForResult(intent, 22);
		            	   NBSEventTraceEngine.onClickEventExit();
		               }
		           });

					// Avatar loads with itemImageOptions, showing the placeholder while loading or
					// on failure.
					imageLoader.displayImage(blog.profileimageurl, holder.icon, itemImageOptions, null);//微博头像
		           holder.icon.setOnClickListener(new View.OnClickListener() {  //头像点击事件

		               @Override
		               public void onClick(View v) {
		                   NBSEventTraceEngine.onClickEventEnter(v, this);
		                   Intent intent = new Intent(parent.getContext(), TalentDetailActivity.class);
		                   intent.putExtra("headurl", blog.profileimageurl);
		                   intent.putExtra("username", blog.screenname);
		                   intent.putExtra("level", blog.userlevel);
		                   intent.putExtra("userid", blog.userid);
		                   intent.putExtra("isfollow", blog.isfollow);
		                   startActivity(intent);
		                   NBSEventTraceEngine.onClickEventExit();
		               }
		           });
		           // Levels "1" to "9" pick the matching badge and "10" the manager badge; any
		           // other value leaves the badge background untouched.
		           if (blog.userlevel != null) {  //用户级别
		               if (blog.userlevel.equals("1")) {
		               	holder.levelIcon.setBackgroundResource(R.drawable.level1);
		               } else if (blog.userlevel.equals("2")) {
		               	holder.levelIcon.setBackgroundResource(R.drawable.level2);
		               } else if (blog.userlevel.equals("3")) {
		               	holder.levelIcon.setBackgroundResource(R.drawable.level3);
		               } else if (blog.userlevel.equals("4")) {
		               	holder.levelIcon.setBackgroundResource(R.drawable.level4);
		               } else if (blog.userlevel.equals("5")) {
		               	holder.levelIcon.setBackgroundResource(R.drawable.level5);
		               } else if (blog.userlevel.equals("6")) {
		               	holder.levelIcon.setBackgroundResource(R.drawable.level6);
		               } else if (blog.userlevel.equals("7")) {
		               	holder.levelIcon.setBackgroundResource(R.drawable.level7);
		               } else if (blog.userlevel.equals("8")) {
		               	holder.levelIcon.setBackgroundResource(R.drawable.level8);
		               } else if (blog.userlevel.equals("9")) {
		               	holder.levelIcon.setBackgroundResource(R.drawable.level9);
		               } else if (blog.userlevel.equals("10")) {
		               	holder.levelIcon.setBackgroundResource(R.drawable.manager);
		               }
		           }

		           // ispraised "1" shows the filled heart and a red count; anything else shows the
		           // empty heart and a grey count.
		           if (blog.ispraised.equals("1")) { //是否点赞
		               holder.favourIcon.setBackgroundResource(R.drawable.heart_pressed_2);
		               holder.favourCount.setTextColor(Color.parseColor("#e7370c"));
		           } else {
		               holder.favourIcon.setBackgroundResource(R.drawable.heart_normal_2);
		               holder.favourCount.setTextColor(Color.parseColor("#999999"));
		           }

		           // A null or "0" count shows its label text instead of a number; replies use a
		           // fixed "评论" text.
		           if (blog.praisecount != null && !blog.praisecount.equals("0")) {
		               holder.favourCount.setText(blog.praisecount);
		           } else {
		               holder.favourCount.setText(getString(R.string.bloglist_praise));
		           }
		           if (blog.forwardcount != null && !blog.forwardcount.equals("0")) {
		               holder.repostCount.setText(blog.forwardcount);
		           } else {
		               holder.repostCount.setText(getString(R.string.bloglist_repost));
		           }
		           if (blog.replycount != null && !blog.replycount.equals("0")) {
		               holder.discussCount.setText(blog.replycount);
		           } else {
		               holder.discussCount.setText("评论");
		           }
		           // The current ispraised is passed as isdelete, so a praised row is un-praised
		           // and vice versa.
		           holder.favourLayout.setOnClickListener(new View.OnClickListener() {
		               @Override
		               public void onClick(View v) {
		            	   NBSEventTraceEngine.onClickEventEnter(v, this);
		            	   MobclickAgent.onEvent(CommunityBlogHotActivity.this, "weibo", getResources().getString(R.string.umeng_weibo_bloglist_praise));
		            	   praiseBlog(blog.ispraised, blog.id, position, blog.userid);
		            	   NBSEventTraceEngine.onClickEventExit();
		               }
		           });

		           // Stores the position first so a successful reply, reported as event "102",
		           // increments this row's count.
		           holder.discussLayout.setOnClickListener(new View.OnClickListener() {
		               @Override
		               public void onClick(View v) {
		            	   NBSEventTraceEngine.onClickEventEnter(v, this);
		            	   MobclickAgent.onEvent(CommunityBlogHotActivity.this, "weibo", getResources().getString(R.string.umeng_weibo_bloglist_reply));
		            	   clickedPosition = position;
		            	   // onReplyClick reads the row from blogList at the same position.
		            	   onReplyClick(position);
		            	   NBSEventTraceEngine.onClickEventExit();
		               }
		           });

		           // Storing the position lets event "101" after a repost increment this row's
		           // forward count.
		           holder.repostLayout.setOnClickListener(new View.OnClickListener() {
		               @Override
		               public void onClick(View v) {
		            	   NBSEventTraceEngine.onClickEventEnter(v, this);
		            	   clickedPosition = position;
		            	   repostBlog(blog);
		            	   NBSEventTraceEngine.onClickEventExit();
		               }
		           });

		           // itemType: 0 plain text, 1 picture blog, 2 comic blog with bookinfo, 3 forward
		           // of a picture blog, 4 forward of a comic blog, 5 forward whose original is
		           // gone. A forward whose original has another type stays 0.
		           int itemType = 0;
		           if (blog.type.equals("1")) {  //1图文微博
		               itemType = 1;
		           } else if (blog.type.equals("2") && blog.bookinfo != null) { //2漫画微博
		               itemType = 2;
		           } else if (blog.type.equals("3") && blog.forwardinfo != null ) { //3被转发的微博
		               if (blog.forwardinfo.type.equals("1")) {
		               	itemType = 3;
		               } else if (blog.forwardinfo.type.equals("2")) {
		               	itemType = 4;
		               }
		           } else if(blog.type.equals("3") && blog.forwardinfo == null){  //转发的原微博为空
		        	   itemType = 5;
		           }
		           // For 1 and 2 the blog's own fields are copied in, without content or
		           // screenname; for 3 and 4 the forwarded original is used directly.
		           BlogItemBean repostBean = new BlogItemBean();
		           if (itemType == 1|| itemType == 2) {  //微博或漫画
		               repostBean.typetagid = blog.typetagid;
		               repostBean.id = blog.id;
		               repostBean.userlevel = blog.userlevel;
		               repostBean.forwardsourceid = blog.forwardsourceid;
		               if (blog.picurls != null) {
		               repostBean.picurls = blog.picurls;
		               }
		               repostBean.forwardcount = blog.forwardcount;
		               repostBean.score = blog.score;
		               if (blog.bookinfo != null) {
		               repostBean.bookinfo = blog.bookinfo;
		               }
		               if (blog.ats != null) {  //@的作者
		               repostBean.ats = blog.ats;
		               }
		               repostBean.goodtype = blog.goodtype;
		               repostBean.createtime = blog.createtime;
		               repostBean.replycount = blog.replycount;
		               repostBean.praisecount = blog.praisecount;
		               repostBean.userid = blog.userid;
		               if (blog.topics != null) {
		               repostBean.topics = blog.topics;
		               }
		           } else if (itemType == 3|| itemType == 4) {
		               // Forwarded rows render the original's pictures or comic, while the row's
		               // own text stays in contentView above.
		               repostBean = blog.forwardinfo;  // 本微博是转发的微博，而非源微博。
		           }
		           // Each branch sets the visibility of the grid, comic card, deleted notice and
		           // quoted text, because a recycled view may carry another row's layout.
		           switch (itemType) {  //显示微博、漫画页面
		           // A forward whose original is gone shows only the deleted notice.
		           case 5:
		        	   holder.deleteLayout.setVisibility(View.VISIBLE);
		        	   holder.gridView.setVisibility(View.GONE);
		        	   holder.comicLayout.setVisibility(View.GONE);
		        	   holder.weiboContent.setVisibility(View.GONE);
		        	   break;
		           // A plain text blog hides every attachment area.
		           case 0:
		        	   holder.deleteLayout.setVisibility(View.GONE);
		        	   holder.gridView.setVisibility(View.GONE);
		        	   holder.comicLayout.setVisibility(View.GONE);
		        	   holder.weiboContent.setVisibility(View.GONE);
		        	   break;
		           // Picture blogs and forwards of picture blogs share the grid layout.
		           case 1: //1为图文微博
		           case 3:
					holder.gridView.setVisibility(View.VISIBLE);
					holder.comicLayout.setVisibility(View.GONE);
					holder.deleteLayout.setVisibility(View.GONE);
		               // An own post sits on white, a forwarded original on light grey.
		               if (itemType == 1) {
		                   holder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		               } else {  //转发微博用灰色底
		            	   holder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
		               }
		               // Quoted text is shown only when repostBean has content, i.e. for forwards.
		               if (!CommonUtils.isEmpty(repostBean.content)) { //转发微博文字部分
		                   holder.weiboContent.setVisibility(View.VISIBLE);
		                   // Prefixes "@name:" and passes the name's length and user id so atSpan
		                   // can make the name a link to that user.
		                   holder.weiboContent.setText(BlogContentUtils.atSpan("@"+ repostBean.screenname+":"+repostBean.content, repostBean.screenname.length(), repostBean.userid));
		                   holder.weiboContent.setMovementMethod(LinkMovementMethod.getInstance());
		               } else {
		            	   holder.weiboContent.setVisibility(View.GONE);
		               }
		               holder.weiboContent.setOnClickListener(new View.OnClickListener() {
		                   @Override
		                   public void onClick(View v) {
		                	   NBSEventTraceEngine.onClickEventEnter(v, this);
		                	   MobclickAgent.onEvent(CommunityBlogHotActivity.this, "weibo", getResources().getString(R.string.umeng_weibo_bloglist_to_detail));
		                	   clickedPosition = position;
		                       Intent intent = new Intent(CommunityBlogHotActivity.this, NewWeiboDetailActivity.class);
		                       intent.putExtra("id", blog.id);
		                       startActivityForResult(intent, 22);
		                       NBSEventTraceEngine.onClickEventExit();
		                   }
		               });
		               // Without pictures the grid is hidden; otherwise it is sized and filled
		               // below.
		               if (repostBean.picurls != null && repostBean.picurls.size() > 0) {  //微博图片的gridview
		            	   ArrayList<WeiboPicUrlBean> picList = new ArrayList<WeiboPicUrlBean>();
		            	   picList.addAll(repostBean.picurls);
		            	   boolean flag = false;
		                   // At most nine pictures are shown; flag records the cut so the ninth
		                   // cell shows the "more" marker. Example: 12 pictures become 9 with flag
		                   // true.
		                   while(picList.size() > 9){
		                       picList.remove(9);
		                       flag = true;
		                   }
		               	int size = picList.size();
		               	// Each cell is a third of the screen width minus 20dp, and the grid takes
		               	// one, two or three rows plus 5dp of spacing per row. Example: 5 pictures
		               	// give 2 rows, 2 cells plus 10dp.
		               	int gridHeight = (screenWidth- DensityUtils.dip2px(CommunityBlogHotActivity.this, 20)) / 3;
		               	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.gridView.getLayoutParams();
		               	// More than 6 pictures need three rows, 4 to 6 need two, and 1 to 3 one.
		               	if (size > 6) {
		               		layoutParams.height = gridHeight * 3 + DensityUtils.dip2px(CommunityBlogHotActivity.this, 15);
		               	} else if (size > 3) {
		               		layoutParams.height = gridHeight * 2 + DensityUtils.dip2px(CommunityBlogHotActivity.this, 10);
		               	} else {
		               		layoutParams.height = gridHeight + DensityUtils.dip2px(CommunityBlogHotActivity.this, 5);
		               	}
		               	holder.gridView.setLayoutParams(layoutParams);
		               	// The adapter gets the blog id, the cut flag and the row position so the
		               	// "more" cell can open the detail and set clickedPosition.
		               	WeiboPicAdapter adapter = new WeiboPicAdapter(blog.id, flag, position);
		               	holder.gridView.setAdapter(adapter);
		               	List<WeiboPicUrlBean> gridDatas = new ArrayList<WeiboPicUrlBean>();
		               	// Placeholders with blog id "-2" fill the last row to three cells: 1, 4
		               	// and 7 pictures get two, and 2, 5 and 8 get one (next branch); 3, 6 and 9
		               	// need none.
		               	if (size == 1 || size == 4 || size == 7) {
		               		gridDatas.addAll(picList);
		               		gridDatas.add(new WeiboPicUrlBean("-2"));
		               		gridDatas.add(new WeiboPicUrlBean("-2"));
		               		adapter.addList(gridDatas);
		               	} else if (size == 2 || size == 5 || size == 8) {
		               		// One placeholder completes a row that has two real pictures.
		               		gridDatas.addAll(picList);
		               		gridDatas.add(new WeiboPicUrlBean("-2"));
		               		adapter.addList(gridDatas);
		               	} else {
		               		adapter.addList(picList);
		               	}
		               	// picIndex counts cells in the grid, placeholders included.
		               	holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		               		@Override
		               		public void onItemClick(AdapterView<?> gridParent, View itemView, int picIndex, long id) {
		               			NBSEventTraceEngine.onItemClickEnter(itemView, picIndex, this);
		               			// An index at or past the real picture count is a placeholder cell
		               			// and opens the detail; a real picture opens the preview.
		               			if (picIndex >= (blog.type.equals("3") ? blog.forwardinfo.picurls.size() : blog.picurls.size())) {
		               				MobclickAgent.onEvent(CommunityBlogHotActivity.this, "weibo", getResources().getString(R.string.umeng_weibo_bloglist_to_detail));
		               				clickedPosition = position;
		               				Intent intent = new Intent(CommunityBlogHotActivity.this, NewWeiboDetailActivity.class);
		               				intent.putExtra("id", blog.id);
		               				startActivityForResult(intent, 22);
		               			} else {
		               				// The preview receives the full picture list, not the
		               				// nine-picture cut, and starts at the tapped index.
		               				Intent intent = new Intent(CommunityBlogHotActivity.this, BlogImagePreviewActivity.class);
		               				Bundle bundle = new Bundle();
		               				bundle.putSerializable("picurls", blog.type.equals("3") ? blog.forwardinfo.picurls : blog.picurls);
		               				intent.putExtra("mBundle", bundle);
		               				intent.putExtra("position", picIndex);
		               				startActivity(intent);
		               			}
		               			NBSEventTraceEngine.onItemClickExit();
		               		}
		               	});
		               } else {
		            	   holder.gridView.setVisibility(View.GONE);
		               }
		               break;
		           // Comic blogs and forwards of comic blogs share the comic card, with the same
		           // white or grey background rule as pictures.
		           case 2:
		           case 4:
		        	   holder.gridView.setVisibility(View.GONE);
		        	   holder.comicLayout.setVisibility(View.VISIBLE);
		        	   holder.deleteLayout.setVisibility(View.GONE);
		               if (itemType == 2) {
		            	   holder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		               } else {
		            	   holder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
		               }
		               if (!CommonUtils.isEmpty(repostBean.content)) {
		                   holder.weiboContent.setVisibility(View.VISIBLE);
		                   holder.weiboContent.setText(BlogContentUtils.atSpan("@"+ repostBean.screenname+":"+repostBean.content, repostBean.screenname.length(), repostBean.userid));
		                   holder.weiboContent.setMovementMethod(LinkMovementMethod.getInstance());
		               } else {
		            	   holder.weiboContent.setVisibility(View.GONE);
		               }
		               holder.weiboContent.setOnClickListener(new View.OnClickListener() {
		                   @Override
		                   public void onClick(View v) {
		                	   NBSEventTraceEngine.onClickEventEnter(v, this);
		                	   MobclickAgent.onEvent(CommunityBlogHotActivity.this, "weibo", getResources().getString(R.string.umeng_weibo_bloglist_to_detail));
		                	   clickedPosition = position;
		                	   Intent intent = new Intent(CommunityBlogHotActivity.this, NewWeiboDetailActivity.class);
		                	   intent.putExtra("id", blog.id);
		                	   startActivityForResult(intent, 22);
		                	   NBSEventTraceEngine.onClickEventExit();
		                   }
		               });
		               // The card opens the book detail for the original's comic when the row is a
		               // forward, otherwise for the row's own comic.
		               holder.comicLayout.setOnClickListener(new View.OnClickListener() { //漫画点击事件
		                   @Override
		                   public void onClick(View v) {
		                       NBSEventTraceEngine.onClickEventEnter(v, this);
		                       Intent intent = new Intent(CommunityBlogHotActivity.this, BookDetailActivity.class);
		                       // Types 2 and 4 exist only when the matching bookinfo is non-null,
		                       // so the id is present here.
		                       intent.putExtra("bigBookId",blog.type.equals("3") ? blog.forwardinfo.bookinfo.id : blog.bookinfo.id);  //漫画id
		                       startActivity(intent);
		                       NBSEventTraceEngine.onClickEventExit();
		                   }
		               });
		               holder.bookNameView.setText(repostBean.bookinfo.bookname);
		               holder.bookTypeView.setText(repostBean.bookinfo.author);
		               if (!TextUtils.isEmpty(repostBean.score)) {
		            	   // Scores are halved to fit the star rating. Example: "8.6" gives 4.3
		            	   // stars. An empty score leaves the bar as it was.
		            	   holder.ratingBar.setRating(Float.parseFloat(repostBean.score)/2f);
		               }
		               // Covers reuse bannerOptions.
		               imageLoader.displayImage(repostBean.bookinfo.coverurl,holder.comicImage, bannerOptions, null);
		               holder.collectButton.setOnClickListener(new View.OnClickListener() {  //收藏漫画
		                   @Override
		                   public void onClick(View v) {
		                   	NBSEventTraceEngine.onClickEventEnter(v, this);
		                   	// Collects the same comic the card displays, using the same forward
		                   	// rule.
		                   	collectBook(blog.type.equals("3") ? blog.forwardinfo.bookinfo.id : blog.bookinfo.id);
		                   	NBSEventTraceEngine.onClickEventExit();
		                   }
		               });
		               break;
		           }
		           break;
				// The recommended-user row gets a new adapter each time it is bound, filled from
				// the row's recommenduserlist when present.
				case 1:
					RecommendUserAdapter userAdapter = new RecommendUserAdapter();
					recommendListHolder.recommendList.setAdapter(userAdapter);
					if (blog.recommenduserlist != null) {
						userAdapter.addList(blog.recommenduserlist);
					}
					// The inner position parameter shadows the outer one and indexes
					// recommenduserlist, not blogList.
					recommendListHolder.recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							NBSEventTraceEngine.onItemClickEnter(view, position, this);
							// Opens the tapped user's profile by id.
							if (blog.recommenduserlist != null) {
								Intent intent = new Intent(
										CommunityBlogHotActivity.this,
										TalentDetailActivity.class);
								intent.putExtra("userid",
										blog.recommenduserlist.get(position).id);
								startActivity(intent);
							}
							NBSEventTraceEngine.onItemClickExit();
						}
					});
					break;
				default:
					break;
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holds the inner list of a recommendation row, cached through setTag.
         */
        class RecommendListHolder{
        	public ListView recommendList;
        }
        
        /**
         * Caches every view of a blog row so a recycled row skips findViewById.
         */
        class BlogViewHolder{
            public CircleImageView icon;
            public TextView nameView;
            public TextView timeView;
            public TextView contentView;
            public LinearLayout favourLayout;
            public LinearLayout discussLayout;
            public LinearLayout repostLayout;
            public ImageView favourIcon;
            public ImageView discussIcon;
            public TextView favourCount;
            public TextView discussCount;
            public TextView repostCount;
            public ImageView levelIcon;
            public RelativeLayout weiboLayout;
            public RelativeLayout comicLayout;
            public RelativeLayout deleteLayout;
            public GridView gridView;
            public TextView weiboContent;
            public ImageView vIcon;
            public ImageView comicImage;
            public ImageView collectButton;
            public TextView bookNameView;
            public TextView bookTypeView;
            public RatingBar ratingBar;
            public ImageView concernIcon;
            
        }
    }
    
    /**
     * Binds each recommended user: avatar, name, signature, badge and a follow toggle that changes
     * its own bean.
     */
    class RecommendUserAdapter extends BaseListAdapter<RecommendUserBean>{
    	

		/**
		 * Layout inflated for each user row.
		 */
		@Override
		public int getContentView() {
			return R.layout.listview_talent;
		}

		/**
		 * Called per row to bind the user at position.
		 */
		@Override
		public void initView(View convertView, int position,final ViewGroup parent) {
			final RecommendUserBean user = getItem(position);
			TextView name = (TextView) getView(convertView, R.id.item_name);
			TextView content = (TextView) getView(convertView, R.id.item_content);
			ImageView headerIcon = (ImageView) getView(convertView, R.id.item_icon);
			ImageView vIcon = (ImageView) getView(convertView, R.id.item_icon_v);
			ImageView isFollow = (ImageView) getView(convertView, R.id.item_add);
			showUserTypeIcon(user.usertype,vIcon);
			// "1" shows the followed image; null or any other value shows the follow image.
			if (user.isfollow!= null&&user.isfollow.equals("1")) {
				isFollow.setBackgroundResource(R.drawable.attention_presses);
			} else {
				isFollow.setBackgroundResource(R.drawable.attention_normal);
			}
			imageLoader.displayImage(user.profileimageurl, headerIcon, bannerOptions, null);  //头像
			name.setText(user.screenname);  //用户名
			content.setText(CommonUtils.isEmpty(user.signature) ? "" : user.signature);
			// The toggle decides from the bean's current isfollow: "1" unfollows and anything else
			// follows.
			isFollow.setOnClickListener(new View.OnClickListener() { //关注
				
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// Guests go to login with request code 20 before any change.
					if (user.isfollow!= null&&user.isfollow.equals("1")) {
						if (CommonUtils.isEmpty(AppConfig.userInfo.uid)) {
			      			startActivityForResult(new Intent(CommunityBlogHotActivity.this,
			                             LoginActivity.class),20);
			              	Toast.makeText(CommunityBlogHotActivity.this,
			    				getString(R.string.login_attention), Toast.LENGTH_SHORT).show();
			      		} else {
			                Toast.makeText(CommunityBlogHotActivity.this,
			    				R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
			                // Position -1 keeps followUser from touching blogList rows by index
			                // and from showing its own toast, so only this toast appears.
			                followUser(user.id,"1",-1);
			                user.isfollow = "0";
			                notifyDataSetChanged();
			      		}
					}else{
						// Same login check for the follow branch, but without a toast.
						if (CommonUtils.isEmpty(AppConfig.userInfo.uid)) {
			      			startActivityForResult(new Intent(CommunityBlogHotActivity.this,
			                             LoginActivity.class),20);
			      		} else {
			                Toast.makeText(CommunityBlogHotActivity.this,
			    				R.string.user_add_follow, Toast.LENGTH_SHORT).show();
			                // followUser with "0" still marks every blog row by this user as
			                // followed.
			                followUser(user.id,"0",-1);
			                user.isfollow = "1";
			                notifyDataSetChanged();
			      		}
						
					}
					NBSEventTraceEngine.onClickEventExit();
					
				}
			});
			
		}
    }

    /**
     * Keeps bannerIndex and the dots in step with the page the pager shows.
     */
    @NBSInstrumented
    class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Scroll state changes need no handling.
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

        /**
         * Runs for automatic ticks and manual swipes alike; storing position in bannerIndex makes
         * the next tick continue from here.
         */
        @Override
        public void onPageSelected(int position) {
            NBSEventTraceEngine.onPageSelectedEnter(position, this);
            bannerIndex = position;
            // Maps the page to its banner. Example: 3 banners and page 7 give dot 1.
            int index = position % banners.size();
            for (int i = 0; i < banners.size(); i++) {
                // Each dot's LayoutParams is rebuilt with the same margin and gravity as in
                // setupBanner.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = 8;
                layoutParams.gravity = Gravity.CENTER;
                bannerDots[i].setLayoutParams(layoutParams);
                        if (i == index) {
                            bannerDots[i].getLayoutParams();
                            bannerDots[i].setBackgroundResource(R.drawable.dot_white);
                        } else {
                            bannerDots[i].setBackgroundResource(R.drawable.dot_half_transparent);
                        }
            }
            NBSEventTraceEngine.onPageSelectedExit();
        }
    }

    /**
     * Background timer for the carousel; it never touches views itself.
     */
    private class AutoScrollThread extends Thread {

        @Override
        public void run() {
            // Stops once onDestroy sets isDestroyed; an interrupt is printed and the loop
            // continues.
            while (!isDestroyed) {
                try {
                    Thread.sleep(5000);
                    // bannerIndex is shared with onPageSelected. A manual swipe overwrites it, so
                    // automatic scrolling continues from the page the user chose.
                    // Only a tick is sent. bannerIndex is advanced and setCurrentItem run on the
                    // main thread through bannerHandler, not on this worker thread.
                    bannerHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Serves an unbounded carousel over bannerViews by position modulo the view count.
     */
    class BannerPagerAdapter extends PagerAdapter {

        /**
         * Integer.MAX_VALUE pages stand for an endless carousel.
         */
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        /**
         * instantiateItem returns the view itself, so identity is the right comparison.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Left empty, so pages are never removed and the same view instances stay attached and get
         * reused.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        /**
         * Returns the view for position modulo the number of views.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            // Example: 4 views and page 9 give view 1.
            int index = position % bannerViews.size();
            // A view that still has a parent throws on addView; the exception is ignored and the
            // attached instance is returned as is.
            try {
                ((ViewPager) container).addView(bannerViews.get(index));
            } catch (Exception ignored) {}
            return bannerViews.get(index);
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }
    }

    /**
     * Fills one blog's picture grid, including "-2" placeholder cells, and can show a "more"
     * marker on the ninth cell.
     */
    class WeiboPicAdapter extends com.android.comicsisland.adapter.BaseListAdapter<WeiboPicUrlBean> {
    	
    	private String blogId;  //微博id
    	/**
    	 * True when the blog had more than nine pictures.
    	 */
    	private boolean showMore;
    	/**
    	 * Row index in the blog list, written to clickedPosition when "more" is tapped.
    	 */
    	private int position;
    	
    	/**
    	 * Stores only the data needed by the "more" cell; the cells themselves are supplied
    	 * through addList.
    	 */
    	public WeiboPicAdapter(String blogId, boolean showMore, int position) {
			this.blogId = blogId;
			this.showMore = showMore;
			this.position = position;
		}
    	
		@Override
		public int getContentView() {
			return R.layout.blog_ninepic_girdview_item;
		}

		/**
		 * Sets each cell to the same height that getView used for the grid rows.
		 */
		@Override
		public void initView(View view, int position, ViewGroup parent) {
			WeiboPicUrlBean bean = getItem(position);
			ImageView img = (ImageView) getView(view, R.id.image);
			ImageView mark = (ImageView) getView(view, R.id.mark);
			ImageView more = (ImageView) getView(view, R.id.more);
			// Cell height is a third of the screen width minus 20dp, matching the grid height
			// computed in getView.
			int gridHeight = (screenWidth- DensityUtils.dip2px(CommunityBlogHotActivity.this, 20)) / 3;
			RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
			imgParams.height = gridHeight;
			img.setLayoutParams(imgParams);
			// Index 8 is the ninth cell, which is the last real picture whenever showMore is true.
			if (position == 8 && showMore) {
				more.setVisibility(View.VISIBLE);
			} else {
				more.setVisibility(View.GONE);
			}
			// "more" opens the blog detail under request code 22, so a deletion there can remove
			// the row.
			more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					MobclickAgent.onEvent(CommunityBlogHotActivity.this, "weibo", getResources().getString(R.string.umeng_weibo_bloglist_to_detail));
					clickedPosition = WeiboPicAdapter.this.position;
					Intent intent = new Intent(CommunityBlogHotActivity.this,NewWeiboDetailActivity.class);
	                intent.putExtra("id", blogId);
	                startActivityForResult(intent,
	                        22);
	                NBSEventTraceEngine.onClickEventExit();
				}
			});
			// Placeholders have blog id "-2"; real pictures are loaded and marked when their URL
			// contains ".gif", in any letter case.
			if (!bean.blogid.equals("-2")) {
				String gifFile = bean.smallpictureurl;
				if (gifFile.toLowerCase().indexOf(".gif") != -1) {
					mark.setVisibility(View.VISIBLE);
				} else {
					mark.setVisibility(View.GONE);
				}
				imageLoader.displayImage(bean.smallpictureurl, img, bannerOptions, null);
			} else {
				// Placeholders keep their space but show nothing, so the grid's last row stays
				// aligned.
				img.setVisibility(View.INVISIBLE);
				mark.setVisibility(View.INVISIBLE);
			}
			
		}
    	
    }
}
