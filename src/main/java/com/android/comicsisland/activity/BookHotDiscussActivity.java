/*
 * Shows a paged list of discussion posts for one book, whose id, name, cover and source come from
 * the launching intent. onCreate builds the RecyclerView, binds per-view click listeners, requests
 * page 1 and, when a user id exists, requests the user's role functions. Responses come back
 * through onRequestResult by action id: 27 appends posts and decides whether more pages exist, and
 * 30 may enable deletion in the more-functions screen. Scrolling to the last row while idle
 * requests the next page. Returning from login (request code 20) or a "refresh_topic_detail_list"
 * event clears the list and reloads from page 1.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.adapter.DiscussItemWrapper;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.UiUtils;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.HeaderFooterRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.ListItem;
import com.quadelia.hfrecyleviewlib.utils.LayoutManagerHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 帖子和讨论列表
 */
@NBSInstrumented
public class BookHotDiscussActivity extends BaseActivity implements View.OnClickListener,BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Holds one DiscussItemWrapper per post plus a single footer view. The child listeners read an
     * adapter position from the clicked view's tag and look the wrapper up here.
     */
    private HeaderFooterRecyclerAdapter adapter;

    /**
     * Starts at 1, is incremented by the scroll listener before each next-page request and is
     * reset to 1 by reloadList; it is sent as "pageno".
     */
    private int pageNo = 1;//当前页码
    private Button backButton = null;

    private List<BlogListBean> blogList = new ArrayList<>();//帖子列表
    /**
     * Taken from the "bigbookId" extra in onCreate, so it can be null. The post button refuses to
     * open a posting screen while it is empty.
     */
    private String bigbookId = "";

	private RecyclerView recyclerView;
    private int scrollState;//列表滚动状态
	/**
	 * Updated on every scroll. The scroll-state callback compares it with the adapter's last index
	 * to decide when to load the next page.
	 */
	private int lastVisiblePosition = 0;//最后可见位置

    /**
     * Set once a page returns fewer than 20 posts. It blocks further page requests until
     * reloadList clears it.
     */
    private boolean noMoreData = false;//是否没有更多数据
	/**
	 * Becomes true only when the role-function response has an entry with functiontype "4". It is
	 * passed to the more-functions screen.
	 */
	private boolean canDeleteWeibo = false;//是否可以删除微博
	/**
	 * Opened in onCreate from the application context.
	 */
	public DatabaseHelper userDataManager;
	private View footerView;

	private DisplayImageOptions coverImageOptions;

	private DisplayImageOptions avatarImageOptions;

	/**
	 * The post button. Its icon and its target screen both depend on whether "from" equals the
	 * book-detail source name.
	 */
	private ImageView discussButton;//发帖按钮

    private String bigbookName = "";//bigbook名
    private String coverUrl = "";//bigbook封面

    //讨论来源
    private String from;

    //打开用户信息
	View.OnClickListener openUserListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// The adapter puts the item position in the view tag. A non-Integer tag would throw
			// ClassCastException here.
			int position=(Integer) v.getTag();
			DiscussItemWrapper wrapper = (DiscussItemWrapper) adapter.getItem(position);
			if(wrapper==null){
				NBSEventTraceEngine.onClickEventExit();
			}else{
				BlogListBean item = (BlogListBean) wrapper.getData();
            	// Rows whose id is "-1" are ignored by every child listener.
            	if(item.id.equals("-1")) {
            		NBSEventTraceEngine.onClickEventExit();
            		return;
            	}
            	// Opens the poster's profile using only fields already in the row bean. No request
            	// is made here.
            	Intent intent=new Intent(BookHotDiscussActivity.this, TalentDetailActivity.class);
			    intent.putExtra("headurl", item.profileimageurl);
			    intent.putExtra("username", item.screenname);
			    intent.putExtra("level", item.userlevel);
			    intent.putExtra("userid", item.userid);
			    startActivity(intent);
			    NBSEventTraceEngine.onClickEventExit();
			}
		}
	};
	//点赞/取消点赞
	View.OnClickListener praiseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			try {

				// Exits before any state change when offline, so the local count is never changed
				// without a matching request.
				if (!CommonUtils.isNetworkAvailable(BookHotDiscussActivity.this)) {
					Toast.makeText(BookHotDiscussActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				int position=(Integer) v.getTag();
				DiscussItemWrapper wrapper = (DiscussItemWrapper) adapter.getItem(position);
				if(wrapper==null){
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				BlogListBean bean=(BlogListBean) wrapper.getData();
            	if(bean.id.equals("-1")) {
            		NBSEventTraceEngine.onClickEventExit();
            		return;
            	}
				// Anonymous users are sent to login with request code 20. onActivityResult reloads
				// the list and the roles for that code.
				if(CommonUtils.isEmpty(AppConfig.userInfo.uid)) {
					startActivityForResult(new Intent(BookHotDiscussActivity.this, LoginActivity.class), 20);
					Toast.makeText(BookHotDiscussActivity.this, getString(R.string.login_like),Toast.LENGTH_SHORT).show();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				int tempCount;
				// Updates the bean first, without waiting for the server. For example, ispraised
				// "0" with praisecount "5" becomes "1" and "6". A non-numeric count throws, and
				// the outer catch swallows it.
				if(bean.ispraised.equals("0")){
					Toast.makeText(BookHotDiscussActivity.this, R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
					bean.ispraised = "1";
					tempCount = Integer.parseInt(bean.praisecount)+1;
					bean.praisecount = String.valueOf(tempCount);
				}else{
					Toast.makeText(BookHotDiscussActivity.this, R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
					bean.ispraised = "0";
					tempCount = Integer.parseInt(bean.praisecount)-1;
					bean.praisecount = String.valueOf(tempCount);
				}
				// Same tag as position. It redraws just this row with the updated count.
				int p=(int) v.getTag();
				adapter.notifyItemChanged(p);

				if (CommonUtils.isNetworkAvailable(BookHotDiscussActivity.this)) {
					JSONObject obj = new JSONObject();
					try {
						obj.put("userid", AppConfig.userInfo.uid == null ? "" :AppConfig.userInfo.uid);
						obj.put("praisetype", "0");
						obj.put("praisetagid", bean.id);
						// Computed after the toggle, so a new like sends isdelete "0" and an
						// unlike sends "1".
						obj.put("isdelete", bean.ispraised.equals("0")?"1":"0");
						obj.put("bloguserid", bean.userid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// requestParams is shared with the other requests, so it is cleared. Action id
					// -1 makes onRequestResult fall through to its default case, and the response
					// is ignored.
					requestParams.clear();
					submitJson(AppConfig.baseUrl+AppConfig.praiseUrl, NBSJSONObjectInstrumentation.toString(obj), false, -1);
				} else {
					Toast.makeText(BookHotDiscussActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	//回复事件
	View.OnClickListener replyListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			int position=(Integer) v.getTag();
			DiscussItemWrapper wrapper = (DiscussItemWrapper) adapter.getItem(position);
            if (wrapper == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
        	BlogListBean item = (BlogListBean) wrapper.getData();
        	if(item.id.equals("-1")){
        		NBSEventTraceEngine.onClickEventExit();
        		return ;
        	}
        	if(CommonUtils.isEmpty(AppConfig.userInfo.uid)) {
				startActivityForResult(new Intent(BookHotDiscussActivity.this, LoginActivity.class), 20);
				Toast.makeText(BookHotDiscussActivity.this, getString(R.string.needlogin),Toast.LENGTH_SHORT).show();
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
        	Intent intent = new Intent(BookHotDiscussActivity.this,BlogReplyActivity.class);
          	intent.putExtra("blogid", item.id);
          	// Fixed type "0", the same value the like request sends as praisetype.
          	intent.putExtra("type","0");
          	intent.putExtra("bloguserid",item.userid);
          	startActivity(intent);
        	NBSEventTraceEngine.onClickEventExit();
        }
    };
	//更多功能
	View.OnClickListener moreListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			int position=(Integer) v.getTag();
			DiscussItemWrapper wrapper = (DiscussItemWrapper) adapter.getItem(position);
            if (wrapper == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
        	BlogListBean item = (BlogListBean) wrapper.getData();
        	if(item.id.equals("-1")){
        		NBSEventTraceEngine.onClickEventExit();
        		return ;
        	}
        	if(CommonUtils.isEmpty(AppConfig.userInfo.uid)) {
				startActivityForResult(new Intent(BookHotDiscussActivity.this, LoginActivity.class), 20);
				Toast.makeText(BookHotDiscussActivity.this, getString(R.string.needlogin),Toast.LENGTH_SHORT).show();
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
        	Intent intent = new Intent(BookHotDiscussActivity.this,WeiboListMoreFunctionActivity.class);
        	// The permission decided by parseRoleFunctions. If that response has not arrived yet,
        	// false is passed.
        	intent.putExtra("canDeleteWeibo", canDeleteWeibo);
        	Bundle bundle = new Bundle();
        	// The whole bean goes through a Bundle as a Serializable.
        	bundle.putSerializable("bean",item);
 			intent.putExtra("bundle", bundle);
        	startActivity(intent);
        	NBSEventTraceEngine.onClickEventExit();
        }
    };
	//跳转到帖子详情
	View.OnClickListener discussListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Acts only when UiUtils.currentTab is ".TabSelectActivity", which onResume sets. If
			// another screen changes it, clicks here do nothing.
			if(CommonUtils.isSameTab(UiUtils.currentTab,".TabSelectActivity")){
				String discussId = "";
				Intent intent = new Intent(BookHotDiscussActivity.this,NewWeiboDetailActivity.class);

				// The discuss-count view needs login and holds an Integer position. It opens the
				// detail with "from_discuss" set.
				if (v.getId() == R.id.discuss_count) {
					if(checkLoginAndPrompt()){
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					//跳转讨论
					int position=(Integer) v.getTag();
					DiscussItemWrapper wrapper = (DiscussItemWrapper) adapter.getItem(position);
					if(wrapper==null){
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					BlogListBean item = (BlogListBean) wrapper.getData();
					discussId = item.id;
					if(item.id.equals("-1")){
						NBSEventTraceEngine.onClickEventExit();
						return ;
					}
					intent.putExtra("from_discuss",true);
				} else {
					// The other views bound to this listener hold the post id as a String tag. The
					// comment-number layout needs login and sets "from_discuss"; item content
					// needs neither.
					discussId = (String)v.getTag();

					if(v.getId() == R.id.comment_number_layout){
						if(checkLoginAndPrompt()){
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						intent.putExtra("from_discuss",true);
					}

				}
				intent.putExtra("id", discussId);
				startActivity(intent);

			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * EventBus calls this on the main thread for any posted String. Only
	 * "refresh_topic_detail_list" triggers a full reload.
	 */
	public void onEventMainThread(String info) {
		if ("refresh_topic_detail_list".equals(info)) {
			reloadList();
		}
	}

	//刷新对应的帖子项
	public void onEventMainThread(BlogEvent bean) {
		if (bean != null && recyclerView != null && adapter != null) {

			UiUtils.refreshBlogItem(bean, recyclerView, adapter);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_hotdiscuss);
		// The shared helper is opened here and is not closed by this screen.
		userDataManager = DatabaseHelper.getInstance(getApplicationContext());
		userDataManager.open();
		// Book covers and avatars get separate options. Avatars show a placeholder both while
		// loading and on failure, and are cached on disk.
		coverImageOptions = new ImageOptionsBuilder().configure(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		avatarImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.log_icon_normal)
				.showImageOnFail(R.drawable.log_icon_normal)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Registered before the first request so refresh events are never missed, and unregistered
		// in onDestroy.
		EventBus.getDefault().register(this);
		// Any missing extra arrives as null. A null "from" simply fails the equality checks, so
		// the plain-post path is used.
		bigbookId = getIntent().getStringExtra("bigbookId");
        bigbookName = getIntent().getStringExtra("bigbookname");
        coverUrl = getIntent().getStringExtra("coverurl");
        from = getIntent().getStringExtra("from");
		// Must run before bindItemListeners and loadDiscussList, because both use the adapter
		// created here.
		initViews();

		bindItemListeners();

		loadDiscussList();


        // Roles are requested only for a known user. requestRoleFunctions still checks for an
        // empty uid and for network access.
        if (AppConfig.userInfo.uid != null) {
            requestRoleFunctions();
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the onPause call for the analytics session.
		MobclickAgent.onResume(this);
		// Claims the current tab on every resume, which enables discussListener.
		UiUtils.currentTab=".TabSelectActivity";
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

    /**
     * 初始化界面
     */
    public void initViews() {
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		discussButton = (ImageView) findViewById(R.id.discuss);
		discussButton.setVisibility(View.VISIBLE);
		discussButton.setOnClickListener(this);
        //按来源切换发帖按钮图标
        if(TextUtils.equals(from,PostBookDiscussActivity.bookDetailActivityName)){
            discussButton.setImageResource(R.drawable.bookdetail_comic_discuss);
        }
        // Inflated without a parent, then added as the adapter footer. It stays hidden until a
        // page shows there is nothing more to load.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss, null);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager=new LinearLayoutManager(BookHotDiscussActivity.this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter = new HeaderFooterRecyclerAdapter();
		recyclerView.setAdapter(adapter);
		adapter.addFooterView(footerView);
		recyclerView.addOnScrollListener(scrollListener);
		// Hidden right after it is added, so an empty list shows no footer while page 1 is
		// loading.
		adapter.getFooterView().setVisibility(View.GONE);

    }

	private void bindItemListeners() {
		// Row-level clicks go to OnItemClick. Each child view id gets its own listener, and three
		// ids share discussListener.
		adapter.setItemClickListener(this);
		adapter.setChildClickListener(R.id.item_icon, openUserListener);
		adapter.setChildClickListener(R.id.item_content, discussListener);
		adapter.setChildClickListener(R.id.favour_count, praiseListener);
		adapter.setChildClickListener(R.id.discuss_count, discussListener);
		adapter.setChildClickListener(R.id.comment_number_layout, discussListener);
		adapter.setChildClickListener(R.id.clickView_more, moreListener);

	}
	/**
	 * Returns true after starting login (request code 20) when no user id exists. Callers abort on
	 * true.
	 */
	private boolean checkLoginAndPrompt() {
		if(CommonUtils.isEmpty(AppConfig.userInfo.uid)){
			startActivityForResult(new Intent(BookHotDiscussActivity.this, LoginActivity.class), 20);
			Toast.makeText(BookHotDiscussActivity.this, getString(R.string.needlogin),Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	/**
	 * 获取角色权限
	 */
	private void requestRoleFunctions() {
		// Silently skipped when offline or logged out. The next chance to run is onActivityResult
		// after login.
		if (!CommonUtils.isNetworkAvailable(this)) {
			return;
		}
		if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
			return;
		}
		requestParams.clear();
		requestParams.put("userid", AppConfig.userInfo.uid);
		// Action id 30 routes the response to parseRoleFunctions.
		sendParamsRequest(AppConfig.baseUrl + AppConfig.roleFunctionsUrl, true, 30);
	}

    //刷新数据
	private void reloadList() {
		// Clears the rows and resets paging before fetching page 1 again. Without resetting
		// noMoreData, the scroll listener would stop paging after a reload.
		adapter.clear();
		pageNo = 1;
		lastVisiblePosition = 0;
		noMoreData = false;
		loadDiscussList();
	}

    @Override
    public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back: {
                finish();
            }
            break;
            case R.id.discuss: {
				// Posting needs network access and a book id. Either failure shows the same
				// network-error toast.
				if (CommonUtils.isNetworkAvailable(BookHotDiscussActivity.this) && !CommonUtils.isEmpty(bigbookId)) {
	                //按来源跳转到发漫画帖或发普通帖页面
	                if(TextUtils.equals(from,PostBookDiscussActivity.bookDetailActivityName)){
	                    Intent postIntent = new Intent(BookHotDiscussActivity.this, PostComicDiscussActivity.class);
	                    postIntent.putExtra(PostComicDiscussActivity.bookNameExtra,bigbookName);
	                    postIntent.putExtra(PostComicDiscussActivity.bookIdExtra,bigbookId);
	                    postIntent.putExtra(PostComicDiscussActivity.fromExtra,PostComicDiscussActivity.bookDetailSourceName);
	                    postIntent.putExtra(PostComicDiscussActivity.coverUrlExtra,coverUrl);
	                    postIntent.putExtra(PostComicDiscussActivity.superscriptExtra,"");
	                    startActivity(postIntent);
	                }else{
	                    Intent intent = new Intent(BookHotDiscussActivity.this, PostBookDiscussActivity.class);
	                    intent.putExtra(PostBookDiscussActivity.bookIdKey, bigbookId);
	                    intent.putExtra(PostBookDiscussActivity.fromKey,from);
	                    intent.putExtra(PostBookDiscussActivity.bookNameKey,bigbookName);
	                    intent.putExtra(PostBookDiscussActivity.coverUrlKey,coverUrl);
	                    intent.putExtra(PostBookDiscussActivity.superscriptKey, "");
	                    startActivity(intent);
	                }
				} else {
					showToast(getString(R.string.netWrong));
				}
            }
            break;
        }
		NBSEventTraceEngine.onClickEventExit();
    }

    //获取讨论列表
    private void loadDiscussList() {
        // Does nothing when offline. pageNo has already been increased by the scroll listener, so
        // that page number is skipped.
        if (CommonUtils.isNetworkAvailable(BookHotDiscussActivity.this)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", "10");
                obj.put("pageno", pageNo);
                // The page size of 20 must match the "< 20" test in parseDiscussList that detects
                // the last page.
                obj.put("pagesize", "20");
                obj.put("userid", AppConfig.userInfo.uid == null ? "" :AppConfig.userInfo.uid);
                obj.put("bigbookid", bigbookId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestParams.clear();
            // Action id 27 routes the response to parseDiscussList.
            requestJson(AppConfig.baseUrl+AppConfig.discussListUrl, NBSJSONObjectInstrumentation.toString(obj), true, 27);
        }
    }



	@Override
    protected void onRequestResult(String response, int actionId) {
        super.onRequestResult(response, actionId);
		// A null response shows an error for any action id, including the like request.
		if(response == null){
			showMessage("亲！服务器出问题了，请稍后再试！",0);
			return;
		}
        switch (actionId) {
            case 27:
                try {
                    parseDiscussList(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 30:
                try {
                    parseRoleFunctions(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

	private void parseRoleFunctions(String result) {
		try {
			// Only a "200" code is handled. The "info" array is scanned for any entry with
			// functiontype "4".
			if (result != null && JsonUtils.getString(result, "code").equals("200")) {
				String content = JsonUtils.getString(result, "info");

				List<RoleFunctionBean> roleFunctionBeans = JsonUtils.parseList(content, new TypeToken<ArrayList<RoleFunctionBean>>() {}.getType());
				if (roleFunctionBeans != null && roleFunctionBeans.size() > 0) {
					for (int i = 0; i < roleFunctionBeans.size(); i++) {
						if ("4".equals(roleFunctionBeans.get(i).functiontype)) {
							canDeleteWeibo = true;
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void parseDiscussList(String result){
        try {
            // The response must have code "200". Other codes leave the list and footer unchanged.
            if (result != null && CommonUtils.getJsonValue(result, "code").equals("200")) {
                String content = CommonUtils.getJsonValue(result, "info");
                String list = CommonUtils.getJsonValue(content, "list");
                List<BlogListBean> tempList = new ArrayList<>();
                // Skips parsing when "list" is empty or no longer than two characters, such as an
                // empty JSON array. The posts then stay empty.
                if(!TextUtils.isEmpty(list)&&list.length()>2){
                    tempList.addAll(JsonUtils.parseList(list, new TypeToken<ArrayList<BlogListBean>>(){}.getType()));
                }

                if(tempList!=null&&!tempList.isEmpty()&&adapter!=null){
					List<ListItem> objectList = new ArrayList<>();

					for (int i = 0; i < tempList.size(); i++) {
						// Each post is wrapped with the shared image options and four empty
						// strings before being appended.
						DiscussItemWrapper wrapper = new DiscussItemWrapper(
								avatarImageOptions,
								coverImageOptions,
								"",
								"",
								"",
								"");
						wrapper.setData(tempList.get(i));
						objectList.add(wrapper);
					}

					// Appends to the existing rows, so pages accumulate until reloadList clears
					// the adapter.
					adapter.addAll(objectList);

				}else{
                    // An empty page shows the footer straight away. The size test below also marks
                    // that there is no more data.
                    adapter.getFooterView().setVisibility(View.VISIBLE);
                }
                // For example, 20 posts keep the footer hidden and paging on, while 13 posts show
                // the footer and set noMoreData.
                if(tempList==null||tempList.size()<20){
                    //没有更多数据时显示底部视图
                    adapter.getFooterView().setVisibility(View.VISIBLE);
                    noMoreData = true;
                }else{
                    adapter.getFooterView().setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	@Override
	public void OnItemClick(View view, int position) {
		// Converts the adapter position to a data index, so header or footer offsets do not shift
		// the lookup. Unlike the child listeners, it has no null or "-1" guard.
		int realPosition = adapter.getRealPosition(position);
		DiscussItemWrapper borrowItemWrapper = (DiscussItemWrapper) adapter.getItem(realPosition);
		BlogListBean viewItem = (BlogListBean) borrowItemWrapper.getData();
		Intent wintent = new Intent(BookHotDiscussActivity.this,NewWeiboDetailActivity.class);
		wintent.putExtra("id", viewItem.id);
		startActivity(wintent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 20 is used by every login redirect. The list and roles are refreshed whatever the
		// result code, so a cancelled login also reloads.
		if(requestCode==20){
			reloadList();
			requestRoleFunctions();
		}
	}

	//列表滚动监听
	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Stores the last visible adapter position, footer included, for the idle check below.
			lastVisiblePosition = LayoutManagerHelper.getLastVisiblePosition(recyclerView);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			scrollState = newState;
			// getItemCount includes the footer, so this fires when the footer row is the last one
			// visible.
			int lastItem = adapter.getItemCount() - 1;
			//滑到最后一项时加载下一页
			if (newState == RecyclerView.SCROLL_STATE_IDLE && (recyclerView.getLayoutManager().getChildCount() > 0) &&
					lastVisiblePosition == lastItem) {
				// Requests the next page only while more data may exist. An idle state repeated at
				// the bottom sends another request each time.
				if (!noMoreData) {
					pageNo++;
					loadDiscussList();
				}
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// The back key always finishes this screen and consumes the event. Other keys use the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
