/*
 * Shows a comic as one vertically scrolling list of page images, loading a chapter at a time into
 * a shared PartListAdapter. Intent extras and BookCache supply the book and its chapter list,
 * checkInitialPart requests the starting chapter, and scrolling to either list edge calls
 * loadAdjacentPart, which picks the neighbouring chapter and passes it to checkAndOpenPart. That
 * method tries downloaded pages first, then checks network, login, book access and pricing before
 * it requests pages through ApiClient or opens the purchase dialog. Page sets from both sources
 * end in handlePartResponse, which tags each page with its chapter index so onItemShow can show
 * progress. Taps on the middle third of the screen toggle navigation bars that are inflated on
 * first use, and the help, brightness and settings popups close on a tap or on Back.
 */
package com.android.comicsisland.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.PartListAdapter;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.ComicReadBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceConfigBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipPartReadBean;
import com.android.comicsisland.database.CollectQuery;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.reader.DismissListener;
import com.android.comicsisland.reader.SeekBarChangeListener;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppInstallUtils;
import com.android.comicsisland.utils.BookAccessUtils;
import com.android.comicsisland.utils.BookCache;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DisplayUtils;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.PartListUtil;
import com.android.comicsisland.utils.PreferenceUtil;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.quadelia.hfrecyleviewlib.OnItemShowListener;
import com.quadelia.hfrecyleviewlib.ScrollEdgeListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 漫画阅读页
 */
@NBSInstrumented
public class ComicNewPortraitViewActivity extends BaseActivity implements OnClickListener, OnItemShowListener {

  //控件
  private View topNavView,
               bottomNavView,
               bottomTipView;
  private TextView powerInfoText, progressText, partNameText;
  private SeekBar partSeekBar;
  private RecyclerView recyclerView;
  /**
   * Opened in loadIntentData and handed to CollectQuery to look up downloaded pages of a chapter.
   */
  public DatabaseHelper databaseHelper;

  //IntentData
  private String bigBookId,
                 bookId,
                 chargeType;
  /**
   * Taken from the readinfo bundle, or from BookCache by bigBookId when the bundle has none; while
   * it is null, checkInitialPart loads nothing.
   */
  private BigBookBean bigBookBean;
  /**
   * Chapter list from the cached BookPartBean; its positions are the partIndexForList values used
   * by partScrollPositions, the adapter and every page item.
   */
  private List<PartInfoBean> partList;

  //Widget
  private UserAccountBean accountBean;
  private SourceConfigBean sourceConfig;
  /**
   * Holds the chapter list and a flat list of pages from every loaded chapter, between a header
   * and a footer loading view.
   */
  private PartListAdapter partAdapter;

  //普通变量
  private boolean isDescending;
  /**
   * Largest finger travel, in pixels, that still counts as a tap in touchListener.
   */
  private int touchSlop;
  /**
   * Pixel height of the header loading view; the list scrolls past it once the first chapter is
   * added.
   */
  private int loadingViewHeight;
  /**
   * Read once in loadIntentData; used for the tap bands, the adapter width and the popup sizes.
   */
  private int screenWidth,
                   screenHeight;
  /**
   * One slot per entry of partList, at the same index; a value of 0 is read by handlePartResponse
   * as a chapter not yet loaded.
   */
  private int[] partScrollPositions;
  /**
   * Chapter the reader is on; feedback, download, sharing and the end page read it.
   */
  private PartInfoBean currentPart;
  /**
   * Created and registered only once, in registerBatteryReceiver, and unregistered in onDestroy.
   */
  private BroadcastReceiver batteryReceiver;
  private PopupWindow imagePopup,
                      lightPopup,
                      settingPopup;

  //滚动监听
  ScrollEdgeListener scrollListener = new ScrollEdgeListener() {
    @Override
    public void onScrolledToEnd() {
      // true asks for the chapter after the last loaded page, false for the one before the first
      // loaded page.
      loadAdjacentPart(true);
    }

    @Override
    public void onScrolledToTop() {
      loadAdjacentPart(false);
    }
  };
  //SeekBar进度滚动监听
  SeekBarChangeListener seekBarListener = new SeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }
  };
  //点击屏幕显示/隐藏导航栏
  OnTouchListener touchListener = new OnTouchListener() {
    // downY is saved on ACTION_DOWN and compared with the ACTION_UP position to tell a tap from a
    // scroll.
    private float upY,
                  downY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          downY = event.getY();
          break;
        case MotionEvent.ACTION_UP:
          //触屏处非支持滑动区域
          upY = event.getY();
          // Counts as a tap only when the finger moved less than touchSlop vertically; with a slop
          // of 24, down at 500 and up at 510 gives 10, a tap.
          if (Math.abs(upY - downY) < touchSlop) {
            //点中漫画中间区域
            if (!(upY < screenHeight / 3) && !(upY >= screenHeight * 2 / 3)) {
              // An open popup takes the tap: it closes and the navigation bars keep their state.
              if (dismissPopups()) {
                //Popups瞬时消失,不做其它处理
                return true;
              } else if (!isNavAnimating()) {
                //不是Nav动画过程中
                if (!isNavShowing()) {
                  showNavigation();
                } else {
                  hideNavigation();
                }
              }
            }
          }
          break;
      }
      // Returning false leaves the event to the RecyclerView, so scrolling and flinging still
      // work.
      return false;
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ////隐藏StatusBar
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // requestWindowFeature has to run before setContentView, or Android throws when the feature is
    // requested.
    setContentView(R.layout.activity_comic_new_portrait_view);
    //黑色背景
    getWindow().getDecorView().setBackgroundColor(Color.BLACK);
    // Registered before anything loads so that chapter choices sent as EventMessage reach
    // onEventMainThread on the main thread.
    EventBus.getDefault().register(ComicNewPortraitViewActivity.this);

    // Order matters: initViews needs partList and screenWidth from loadIntentData, and
    // checkInitialPart needs the adapter and partScrollPositions built by both.
    loadIntentData();
    initViews();
    checkInitialPart();
  }

  /**
   * //IntentData接收
   */
  public void loadIntentData() {
    // Book ids travel in a nested bundle under "readinfo", while the starting chapter is a
    // separate top level extra read in checkInitialPart.
    Bundle bundle = getIntent().getBundleExtra("readinfo");
    bigBookId = bundle.getString("bigbookid");
    bookId = bundle.getString("bookid");
    //BigBookBean
    bigBookBean = bundle.getParcelable("bigBookBean");
    if (bigBookBean == null) {
      bigBookBean = BookCache.getBigBook(getApplicationContext(), bigBookId);
    }
    //BookPartBean
    BookPartBean bookPartBean = BookCache.getBookPart(getApplicationContext(), bookId);
    // Without a cached BookPartBean, partList and partScrollPositions stay null and chargeType
    // stays unset, but the setup below still runs.
    if (bookPartBean != null) {
      chargeType = bigBookBean == null ? null : bigBookBean.chargetype;
      partList = bookPartBean.bookPartList;
      // This return also skips the source config, screen sizes, touch slop and database setup
      // below, which keep their default values.
      if (partList == null) {
        return;
      }
      // Sized to the chapter count so that a chapter's list index also indexes its saved position.
      partScrollPositions = new int[partList.size()];
      for (PartInfoBean part : partList) {
        part.bookId = bookId;
      }
    }

    sourceConfig = PreferenceUtil.getSourceConfig(this);
    screenWidth = DisplayUtils.getScreenWidth(getApplicationContext());
    screenHeight = DisplayUtils.getScreenHeight(getApplicationContext());
    // Scaled touch slop from ViewConfiguration, in pixels for this device's density.
    touchSlop = ViewConfiguration.get(getApplicationContext()).getScaledTouchSlop();
    databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
    databaseHelper.open();
  }

  /**
   * 初始化View组件
   */
  public void initViews() {
    // Same layout as the header view; handlePartResponse scrolls by this height to move the header
    // out of sight.
    loadingViewHeight = getResources().getDimensionPixelSize(R.dimen.comicread_loadingViewHeight);
    // Header and footer are inflated separately because one View can have only one parent.
    View headerView = getLayoutInflater().inflate(R.layout.layout_comicread_list_loading, null);
    View footerView = getLayoutInflater().inflate(R.layout.layout_comicread_list_loading, null);
    //RecyclerView
    recyclerView = (RecyclerView) findViewById(R.id.support_recyclerview);
    partAdapter = new PartListAdapter(R.layout.layout_comicread_list_item, screenWidth);
    partAdapter.addHeaderView(headerView);
    partAdapter.addFooterView(footerView);
    // Kept invisible until the first chapter's pages arrive, so an empty list shows no bottom
    // loading row.
    partAdapter.getFooterView().setVisibility(View.INVISIBLE);
    partAdapter.setSourceConfig(sourceConfig);
    partAdapter.setPartList(partList);
    //列表Item监听
    partAdapter.setOnItemListener(ComicNewPortraitViewActivity.this);
    recyclerView.setAdapter(partAdapter);
    //列表Item点击显示/隐藏Nav
    recyclerView.setOnTouchListener(touchListener);
    //列表滚动监听
    recyclerView.addOnScrollListener(scrollListener);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // Records the chapter list order once; updateFooterState uses it to decide which end of the
    // list is the last chapter.
    isDescending = PartListUtil.isDescending(partAdapter.getPartList());
  }

  /**
   * 检查是否有合法的初始章节
   */
  public void checkInitialPart() {
    if (bigBookBean != null) {
      // Nothing loads unless this extra is present and its part id exists in partList; the list
      // index found is what later page tags and saved positions use.
      currentPart = (PartInfoBean) getIntent().getParcelableExtra("partinfobean");
      if (currentPart != null) {
        int partIndex = PartListUtil.indexOfPart(partList, currentPart.getPart_id());
        if (partIndex != -1) {
          requestPartData(bigBookBean, currentPart, partIndex, "0");
        }
      }
    }
  }


  /**
   * 请求阅读章节数据
   *
   * @param bigBookBean  bigBookBean
   * @param partInfoBean partInfoBean
   * @param partIndexForList partIndexForList
   */
  public void requestPartData(BigBookBean bigBookBean, PartInfoBean partInfoBean, final int partIndexForList, String sourceIndex) {
    // Asks the server for one chapter's pages with the user id, the book ids, the part id and the
    // book's buy and month types; sourceIndex is not sent.
    ApiClient.requestPartRead(getApplicationContext(),
        AppConfig.userInfo.uid,
        bigBookBean.bigbook_id,
        bigBookBean.source.book_id,
        partInfoBean.getPart_id(),
        bigBookBean.buytype,
        partInfoBean.monthtype,
        "", new ResponseCallback() {
      @Override
      public void onResponseSuc(String result) {
        handlePartResponse(result, partIndexForList);
        // Both callbacks reset the scroll listener's load state once a response, good or bad, has
        // arrived.
        scrollListener.resetLoadState();
      }

      @Override
      public void onResponseFail(Throwable pThrowable, String pString) {
        scrollListener.resetLoadState();
      }
    });
  }

  /**
   * 处理请求下来的阅读响应结果
   *
   * @param pString pString
   * @param partIndexForList partIndexForList
   */
  public void handlePartResponse(String pString, int partIndexForList) {
    // Only code "200" is handled; any other code returns without a message or change.
    String code = CommonUtils.getJsonValue(pString, "code");
    if ("200".equals(code)) {
      String info = CommonUtils.getJsonValue(pString, "info");
      ComicReadBean pageList = JsonParser.fromJson(info, ComicReadBean.class);
      // A 200 reply whose info has no pages shows the connection error toast and changes nothing.
      if (pageList != null && pageList.pages != null && pageList.pages.size() != 0) {
        // The bottom status bar (battery, progress, chapter name) is inflated on the first chapter
        // that has pages, and only once.
        if (bottomTipView == null) {
          initBottomTip();
        }

        PartInfoBean partInfoBean = partAdapter.getPartList().get(partIndexForList);
        int currentCount = partAdapter.getDataCount();
        int headerCount = partAdapter.getFooterView() != null ? 1 : 0;
        // Each page gets its chapter's list index and its 0 based position in that chapter; a 20
        // page chapter at list index 3 yields pages tagged 3/0 to 3/19.
        for (int i = 0; i < pageList.pages.size(); i++) {
          pageList.pages.get(i).partIndexForList = partIndexForList;
          pageList.pages.get(i).index = i;
        }
        // An empty adapter means this is the first chapter shown, so its pages are added and it
        // becomes the current chapter.
        if (currentCount == 0) {
          //首次加载章节
          currentPart = partInfoBean;
          partScrollPositions[partIndexForList] = 0;
          partAdapter.addData(pageList.pages);
          // Scrolls by the header height only when the adapter reports a footer view, so the first
          // page starts at the top of the screen.
          recyclerView.scrollBy(0, headerCount != 0 ? loadingViewHeight : 0);
          // The footer becomes visible now that pages exist beneath it.
          partAdapter.getFooterView().setVisibility(View.VISIBLE);
        } else {
          //下/上章节
          int pos = partScrollPositions[partIndexForList];
          //By this criteria,we know whether this part loaded
          if (pos != 0) {
            //Part exist before,jump to scroll position
            currentPart = partInfoBean;
            // A nonzero saved position is taken as a chapter already in the list: it becomes
            // current and the list jumps there.
            recyclerView.scrollToPosition(pos);
          } else {
            //未加载过的章节,暂不处理
            for (int i = 0; i < partScrollPositions.length; i++) {
            }
          }
        }
      } else {
        showToast(getString(R.string.connect_error));
      }
    }
  }

  /**
   * 列表Item回调,更新阅读进度和章节名
   *
   * @param adapter adapter
   * @param pos pos
   */
  @Override
  public void onItemShow(BaseViewHolder adapter, int pos) {
    // Shows the visible page as a 1 based number over the chapter's page total, so index 4 in a 20
    // page chapter reads "5/20", and shows the chapter name.
    String tag = partAdapter.getItem(pos).index + "";
    int partIndexForList = partAdapter.getItem(pos).partIndexForList;
    PartInfoBean partInfoBean = partAdapter.getPart(partIndexForList);
    if (partInfoBean != null) {
      if (progressText != null) {
        progressText.setText((Integer.parseInt(tag) + 1) + "/" + partInfoBean.getTotalpage());
      }
      if (partNameText != null) {
        partNameText.setText(partInfoBean.getName());
      }

    }
  }

  /**
   * 加载前/后一章
   *
   * @param pullUp pullUp
   */
  public void loadAdjacentPart(boolean pullUp) {
    // With no pages loaded there is no edge chapter to start from, so the load state is reset and
    // nothing else happens.
    if (partAdapter == null || partAdapter.getDataCount() == 0) {
      scrollListener.resetLoadState();
      return;
    }

    //Calculate the part index that should be loaded next time
    int itemNum = pullUp ? partAdapter.getDataCount() - 1 : 0;
    // The edge item is the last page when pulling up and the first page otherwise; its tag names
    // the chapter now at that edge.
    int partIndexForList = partAdapter.getItem(itemNum).partIndexForList;
    PartInfoBean partInfoBean = partAdapter.getPart(partIndexForList);
    if (partInfoBean == null) {
      scrollListener.resetLoadState();
      return;
    }

    // PartListUtil looks for the neighbour by chapter number in the given direction; after this,
    // updateFooterState runs with the edge chapter's index whether or not a neighbour was found.
    int currentPartIndex = PartListUtil.findAdjacentIndex(partAdapter.getPartList(), partInfoBean.getPartnumber(), pullUp);
    // No neighbour, or an index past the list end, counts as no more chapters in that direction.
    if (currentPartIndex == -1 || currentPartIndex >= partAdapter.getPartList().size()) {
      //No more
      scrollListener.resetLoadState();
    } else {
      // The neighbour is passed with its list index, which becomes its pages' partIndexForList.
      checkAndOpenPart(partAdapter.getPartList().get(currentPartIndex), currentPartIndex);
    }

    //more header or footer
    updateFooterState(partIndexForList, pullUp);
  }

  /**
   * 检查章节阅读权限并弹框提示
   *
   * @param partInfoBean partInfoBean
   */
  public void checkAndOpenPart(PartInfoBean partInfoBean, int partIndexForList) {
    // A chapter with downloaded pages opens offline, skipping the network, login and payment
    // checks below.
    if (partInfoBean == null || tryReadLocalPart(bookId, partInfoBean.getPart_id(), databaseHelper)) {
      return;
    }
    //网络检测
    if (!CommonUtils.isNetworkAvailable(this)) {
      // Without network the chapter is not opened and the load state is left as it is.
      Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
      return;
    }
    //登录-并刷新userInfo
    if (accountBean == null) {
      // Without an account bean nothing opens on this call: an empty uid starts login, otherwise
      // the account is requested and the user is told to wait.
      if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
        //未登录
        Intent intent = new Intent(this, LoginActivity.class);
        // LoginActivity is started for a result with request code 5.
        startActivityForResult(intent, 5);
      } else {
        //已登录
        Toast.makeText(this, R.string.waitloaingUserinfo, Toast.LENGTH_SHORT).show();
        requestUserAccount(AppConfig.userInfo.uid);
        return;
      }
      return;
    }
    //检测书籍收费类型
    if (!BookAccessUtils.canRead(this, bigBookId)) {
      // Returning here skips the pricing rules below: an empty price or islimited "1" reads at
      // once; monthtype "1" buys when buy is empty or "0" and reads otherwise; any other chapter
      // buys only when the account's ismonthly and the chapter's buy are both "0".
      return;
    }
    //是否可阅读
    if (TextUtils.isEmpty(partInfoBean.currentprice) || TextUtils.equals(partInfoBean.islimited, "1")) {
      //不需要支付
      requestPart(partInfoBean, partIndexForList);
    } else if (TextUtils.equals(partInfoBean.monthtype, "1")) {
      //包月
      if (TextUtils.isEmpty(partInfoBean.buy) || TextUtils.equals(partInfoBean.buy, "0")) {
        //未包月部分，走购买的逻辑
        buyPart(partInfoBean);
      } else {
        //已包月部分，走阅读请求
        requestPart(partInfoBean, partIndexForList);
      }
    } else {
      // For example, a priced chapter with monthtype "0" and buy "0" opens the purchase dialog for
      // a user whose ismonthly is "0", but is requested directly for a user whose ismonthly is
      // "1".
      if (TextUtils.equals(accountBean.ismonthly, "0") && TextUtils.equals(partInfoBean.buy, "0")) {
        //不包月&未购买部分，走购买的逻辑
        buyPart(partInfoBean);
      } else {
        //其它情况，走阅读请求
        requestPart(partInfoBean, partIndexForList);
      }
    }
  }

  /**
   * Shows the chapter from its downloaded pages, when it was downloaded.
   */
  private boolean tryReadLocalPart(String bookId, String partId, DatabaseHelper databaseHelper) {
    // Returns false when no downloaded pages are found for this book and part, so checkAndOpenPart
    // goes on to the network path.
    ComicReadBean localPart = new ComicReadBean();
    localPart.pages = CollectQuery.getLocalImages(databaseHelper, this, bookId, null, partId);
    if (localPart.pages.isEmpty()) {
      return false;
    }
    // Wraps the local pages in the same JSON shape as a server reply, {"code":"200","info":...},
    // so they are tagged and added by the same code path; the index comes from partList.
    handlePartResponse("{\"code\":\"200\",\"info\":" + JsonParser.toJson(localPart) + "}",
        PartListUtil.indexOfPart(partList, partId));
    // The load state is reset here because no network callback will do it for a local read.
    scrollListener.resetLoadState();
    return true;
  }

  /**
   * 阅读请求
   *
   * @param partInfoBean partInfoBean
   */
  public void requestPart(PartInfoBean partInfoBean, int partIndexForList) {
    // Sends source index "0" for every chapter opened through checkAndOpenPart.
    requestPartData(bigBookBean, partInfoBean, partIndexForList, "0");
  }

  public void updateFooterState(int partIndexForList, boolean pullUp) {
    // With a descending list, list index 0 pulled up is the final chapter: the header shows the
    // no-more text and the end page opens, while the last index only updates the footer text.
    if (isDescending) {
      if (partIndexForList == 0 && pullUp) {
        //Item01 forbit loading more
        showNoMoreHeader();
        // openEndPage finishes this activity, so reading stops once the final chapter has been
        // pulled past.
        openEndPage();
      } else if (partIndexForList == partAdapter.getPartList().size() - 1) {
        //Item08 forbit loading more
        showNoMoreFooter();
      }
    } else {
      // With an ascending list the roles swap: index 0 updates the footer text, and the last index
      // pulled up updates the header and opens the end page.
      if (partIndexForList == 0) {
        showNoMoreFooter();
      } else if (partIndexForList == partAdapter.getPartList().size() - 1 && pullUp) {
        showNoMoreHeader();
        openEndPage();
      }
    }
  }

  /**
   * 初始化底部状态栏
   */
  public void initBottomTip() {
    //BatteryInfo
    ((ViewStub) findViewById(R.id.viewStub_comicRead_bottomLay)).inflate();
    // These views live in a ViewStub layout and exist only after the inflate above.
    bottomTipView = findViewById(R.id.comicRead_bottomTipLay);
    powerInfoText = (TextView) findViewById(R.id.comicRead_bottomLay_powerInfo);
    progressText = (TextView) findViewById(R.id.comicRead_bottomLay_progress);
    partNameText = (TextView) findViewById(R.id.comicRead_bottomLay_partName);
    // Battery updates start only once the bottom bar exists, since the receiver writes into
    // powerInfoText.
    registerBatteryReceiver();
  }

  /**
   * 显示NavigationBar
   */
  public void showNavigation() {
    //topNav
    if (topNavView == null) {
      ((ViewStub) findViewById(R.id.viewStub_comicRead_topNav)).inflate();
      // The null checks make each ViewStub inflate only once; after the first time, later calls
      // only reuse the stored views.
      topNavView = findViewById(R.id.comicRead_topNav);
      topNavView.findViewById(R.id.comicRead_topNav_Back).setOnClickListener(this);
      topNavView.findViewById(R.id.comicRead_topNav_share).setOnClickListener(this);
      topNavView.findViewById(R.id.comicRead_topNav_feedBack).setOnClickListener(this);
      topNavView.findViewById(R.id.comicRead_topNav_readHelp).setOnClickListener(this);
    }
    //bottomNav
    if (bottomNavView == null) {
      ((ViewStub) findViewById(R.id.viewStub_comicRead_bottomNav)).inflate();
      bottomNavView = findViewById(R.id.comicRead_bottomNav);
      partSeekBar = (SeekBar) bottomNavView.findViewById(R.id.comicRead_bottomNav_seekBarPart);
      partSeekBar.setOnSeekBarChangeListener(seekBarListener);
      bottomNavView.findViewById(R.id.comicRead_bottomNav_lastPart).setOnClickListener(this);
      bottomNavView.findViewById(R.id.comicRead_bottomNav_nextPart).setOnClickListener(this);
      bottomNavView.findViewById(R.id.comicRead_bottomNavTab_index).setOnClickListener(this);
      bottomNavView.findViewById(R.id.comicRead_bottomNavTab_download).setOnClickListener(this);
      bottomNavView.findViewById(R.id.comicRead_bottomNavTab_light).setOnClickListener(this);
      bottomNavView.findViewById(R.id.comicRead_bottomNavTab_screen).setOnClickListener(this);
      bottomNavView.findViewById(R.id.comicRead_bottomNavTab_setting).setOnClickListener(this);
    }
    //TopNav
    topNavView.setVisibility(View.VISIBLE);
    TranslateAnimation topTA = (TranslateAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_show_topnav);
    // setFillAfter keeps the views at the animation's end position instead of snapping back when
    // the 300 ms animation finishes.
    topTA.setDuration(300);
    topTA.setFillAfter(true);
    topNavView.startAnimation(topTA);
    //BottomNav
    bottomNavView.setVisibility(View.VISIBLE);
    // Bottom bar slides in with an AnimationSet from its own resource, over the same 300 ms.
    AnimationSet bottomAS = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_bottom_to_top);
    bottomAS.setDuration(300);
    bottomAS.setFillAfter(true);
    bottomNavView.startAnimation(bottomAS);
  }

  /**
   * 隐藏NavigationBar
   */
  public void hideNavigation() {
    if (topNavView != null) {
      // The bars stay VISIBLE until the hide animation ends, so isNavShowing still reports true
      // while they slide out.
      TranslateAnimation topTA = (TranslateAnimation) AnimationUtils.loadAnimation(ComicNewPortraitViewActivity.this, R.anim.translate_hide_topnav);
      topTA.setDuration(300);
      topTA.setFillAfter(true);
      topTA.setAnimationListener(new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        // Visibility switches to GONE only after the slide out finishes; doing it earlier would
        // cut the animation short.
        @Override
        public void onAnimationEnd(Animation animation) {
          //Do Not touch the logic sequence
          topNavView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      topNavView.startAnimation(topTA);
    }
    if (bottomNavView != null) {
      AnimationSet bottomAS = (AnimationSet) AnimationUtils.loadAnimation(ComicNewPortraitViewActivity.this, R.anim.translate_top_to_bottom);
      bottomAS.setDuration(300);
      bottomAS.setFillAfter(true);
      bottomAS.setAnimationListener(new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          //Do Not touch the logic sequence
          bottomNavView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      bottomNavView.startAnimation(bottomAS);
    }
  }

  /**
   * 判断Nav是否处于动画阶段
   *
   * @return return
   */
  public boolean isNavAnimating() {
    // Needs both bars to exist and carry an animation; true while either has started and not yet
    // ended, which makes touchListener ignore taps mid slide.
    if (topNavView != null && bottomNavView != null && topNavView.getAnimation() != null && bottomNavView.getAnimation() != null) {
      Animation topAnimation = topNavView.getAnimation(),
                   bottomAnimation = bottomNavView.getAnimation();
      return ((topAnimation.hasStarted() && !topAnimation.hasEnded()) || (bottomAnimation.hasStarted() && !bottomAnimation.hasEnded()));
    }
    return false;
  }

  /**
   * 判断Nav是否显示
   *
   * @return return
   */
  public boolean isNavShowing() {
    // True only when both bars exist and are VISIBLE.
    return topNavView != null && bottomNavView != null && topNavView.getVisibility() == View.VISIBLE && bottomNavView.getVisibility() == View.VISIBLE;

  }

  @Override
  public void onClick(View v) {
    // The trace engine's enter and exit calls bracket the whole switch so the click is timed as
    // one event.
    NBSEventTraceEngine.onClickEventEnter(v, this);
    switch (v.getId()) {
      case R.id.comicRead_bottomNavTab_index:
        //目录
        openChapterList();
        break;
      case R.id.comicRead_bottomNavTab_download:
        //下载
        openDownload();
        break;
      case R.id.comicRead_bottomNavTab_light:
        //亮度
        showLightPopup();
        break;
      case R.id.comicRead_bottomNavTab_screen:
        //横/竖
        openScreenMode();
        break;
      case R.id.comicRead_bottomNavTab_setting:
        showSettingPopup();
        break;

      // Button in the settings popup; the popups register this activity as their click listener,
      // so their ids arrive here as well.
      case R.id.comicRead_moreSetting:
        //更多设置
        openMoreSetting();
        break;
      case R.id.comicRead_topNav_Back:
        goBack();
        break;
      case R.id.comicRead_topNav_share:
        shareBook();
        break;
      case R.id.comicRead_topNav_feedBack:
        openFeedBack();
        break;
      case R.id.comicRead_topNav_readHelp:
        //阅读帮助
        showImagePopup();
        break;
    }
    NBSEventTraceEngine.onClickEventExit();
  }


  /**
   * 阅读反馈
   */
  public void openFeedBack() {
    // Each menu action closes the bars first so they are not left on screen behind the new screen.
    hideNavigation();
    MobclickAgent.onEvent(getApplicationContext(), "feedback", getString(R.string.read_portrait));
    Intent intent = new Intent(this, FeedBackActivity.class);
    intent.putExtra("from", "read");
    intent.putExtra("bookid", this.bookId);
    intent.putExtra("bookname", bigBookBean.bigbook_name);
    intent.putExtra("partnum", currentPart == null ? "" : currentPart.getName());
    startActivity(intent);

  }

  /**
   * 打开目录列表
   */
  public void openChapterList() {
    hideNavigation();
    Intent intent = new Intent(this, ComicChapterListActivity.class);
    intent.putExtra("TAG", 1);
    intent.putExtra("", bigBookId);
    intent.putExtra("DATA", bigBookBean);
    // The chapter list uses request code 1; a chosen chapter comes back as an EventMessage handled
    // in onEventMainThread.
    startActivityForResult(intent, 1);
    overridePendingTransition(R.anim.alpha_translate_right_to_left, R.anim.alpha_scale_to_smart);
  }

  /**
   * 打开下载界面
   */
  public void openDownload() {
    // Download screen opens only with network, otherwise a toast explains why.
    if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
      Toast.makeText(ComicNewPortraitViewActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
      return;
    }
    Intent downloadIntent = new Intent(ComicNewPortraitViewActivity.this, DownloadComicActivity.class);
    downloadIntent.putExtra("bigBookBean", bigBookBean);
    downloadIntent.putExtra("chargetype", bigBookBean == null ? null : bigBookBean.chargetype);
    downloadIntent.putExtra("partid", currentPart != null ? currentPart.getPart_id() : null);
    downloadIntent.putExtra("bigbook_id", bigBookId);
    // Passes the current chapter id when there is one, null otherwise.
    startActivityForResult(downloadIntent, 1);
    overridePendingTransition(R.anim.alpha_translate_right_to_left, R.anim.alpha_scale_to_smart);
  }

  /**
   * 打开更多设置
   */
  public void openMoreSetting() {
    // The settings screen opens only after the popup has finished closing, through the dismiss
    // listener set here.
    if (settingPopup != null && settingPopup.isShowing()) {
      settingPopup.setOnDismissListener(new DismissListener(getApplicationContext()) {
        @Override
        public void onDismissed(Context context) {
          Intent intent = new Intent(context, ReadMoreSettingActivity.class);
          intent.putExtra("bigbookid", bigBookId);
          intent.putExtra("bigBookName", bigBookBean.bigbook_name);
          // DismissListener is built with the application context, and starting an activity from a
          // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        }
      });
      settingPopup.dismiss();
    }
  }

  /**
   * 打开横竖屏功能
   */
  public void openScreenMode() {

  }

  /**
   * 打开评价界面
   */
  public void openEndPage() {
    // Opens the end page for this book with the current chapter id, then closes the reader.
    Intent intent = new Intent(this, EndPageActivity.class);
    intent.putExtra("DATA", bigBookId);
    intent.putExtra("partId", currentPart.getPart_id());
    startActivity(intent);
    finish();
  }

  /**
   * 章节购买
   */
  public void buyPart(PartInfoBean baseReadInfoBean) {
    // Fills the purchase data from the book, the chapter and the account's deposit and present
    // balances.
    VipPartReadBean readInfo = new VipPartReadBean(bigBookBean.booklevel,
                                                              AppConfig.buyChannel,
                                                              baseReadInfoBean.getName(),
                                                              null,
                                                              baseReadInfoBean.currentprice,
                                                              accountBean.usingdeposit,
                                                              accountBean.usingpresent,
                                                              bookId,
                                                              baseReadInfoBean.getPart_id(),
                                                              bigBookBean.buytype,
                                                              baseReadInfoBean.monthtype,
                                                              baseReadInfoBean.sourceprice,
                                                              false,
                                                              null,
        bigBookId,
        bigBookBean.bigbook_name);
    // chargeType is the book's chargetype stored in loadIntentData.
    readInfo.chargetype = chargeType;
    // The dialog is shown with this activity and the value 2.
    BuyPartDialogActivity.show(this, readInfo, 2);
  }

  /**
   * 结束阅读
   */
  public void goBack() {
    finish();
  }

  /**
   * 显示阅读帮助图
   */
  public void showImagePopup() {
    hideNavigation();
    if (imagePopup == null) {
      ImageView imageView = new ImageView(ComicNewPortraitViewActivity.this);
      imageView.setImageResource(R.drawable.listview);
      // Help image fills the whole screen and is created once, then reused.
      imagePopup = new PopupWindow(imageView, screenWidth, screenHeight);
      imagePopup.setBackgroundDrawable(null);
      imagePopup.setTouchable(true);
      imagePopup.setOutsideTouchable(true);
    }
    if (!imagePopup.isShowing()) {
      // The content click listener is set again on every show; a tap anywhere on the image closes
      // it.
      imagePopup.getContentView().setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View arg0) {
          NBSEventTraceEngine.onClickEventEnter(arg0, this);
          imagePopup.dismiss();
          NBSEventTraceEngine.onClickEventExit();
        }
      });
      // Shown centred on the window's decor view.
      imagePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
  }


  /**
   * 显示亮度设置窗口
   */
  public void showLightPopup() {
    hideNavigation();
    if (lightPopup == null) {
      // The brightness popup is built once at full screen width and a fixed height from resources.
      int LightHeight = getResources().getDimensionPixelSize(R.dimen.comicread_lightSettingwindowHeight);
      LayoutInflater inflater = getLayoutInflater();
      View view = inflater.inflate(R.layout.layout_comicread_lightsetting, null);
      lightPopup = new PopupWindow(view, screenWidth, LightHeight);
      lightPopup.setBackgroundDrawable(null);
      lightPopup.setTouchable(true);
      lightPopup.setOutsideTouchable(true);
      lightPopup.setAnimationStyle(R.style.bottomReverseTopAnimation);

    }
    if (!lightPopup.isShowing()) {
      View view = lightPopup.getContentView();
      view.findViewById(R.id.comicRead_systemLight).setOnClickListener(this);
      view.findViewById(R.id.comicRead_nightLight).setOnClickListener(this);

      SeekBar seekBar = (SeekBar) view.findViewById(R.id.comicRead_lightSeekBar);
      seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
      });
      MobclickAgent.onEvent(getApplicationContext(), "portrait_click", "");
      // Each opening also sends an analytics event before the popup is placed.
      lightPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, screenHeight - lightPopup.getHeight());
    }
  }

  /**
   * 显示阅读设置窗口
   */

  public void showSettingPopup() {
    hideNavigation();
    if (settingPopup == null) {
      int height = getResources().getDimensionPixelSize(R.dimen.comicread_settingwindowHeight);

      LayoutInflater inflater = getLayoutInflater();
      View view = inflater.inflate(R.layout.layout_comicread_setting, null);

      // The settings popup is built once, like the brightness popup, at full width and a height
      // from resources.
      settingPopup = new PopupWindow(view, screenWidth, height);
      settingPopup.setBackgroundDrawable(null);
      settingPopup.setTouchable(true);
      settingPopup.setOutsideTouchable(true);
      settingPopup.setAnimationStyle(R.style.bottomReverseTopAnimation);
    }

    if (!settingPopup.isShowing()) {
      View view = settingPopup.getContentView();
      view.findViewById(R.id.comicRead_moreSetting).setOnClickListener(this);
      view.findViewById(R.id.comicRead_listSlideMode).setOnClickListener(this);
      view.findViewById(R.id.comicRead_pageRightSlideMode).setOnClickListener(this);
      view.findViewById(R.id.comicRead_pageLeftSlideMode).setOnClickListener(this);
      view.findViewById(R.id.comicRead_highImgSource).setOnClickListener(this);
      view.findViewById(R.id.comicRead_standardImgSource).setOnClickListener(this);
      view.findViewById(R.id.comicRead_lowImgSource).setOnClickListener(this);
      // Click listeners on its option buttons are attached again each time it opens.
      settingPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, screenHeight - settingPopup.getHeight());
    }
  }

  /**
   * 分享的漫画书籍
   */
  public void shareBook() {
    hideNavigation();
    MobclickAgent.onEvent(getApplicationContext(), "share", getString(R.string.read_portrait));
    MobclickAgent.onEvent(getApplicationContext(), "share_comic", getString(R.string.shareWay_manhua));
    // Share settings come from a JSON file inside the download folder saved in preferences;
    // bookshare holds the title, url, parameters and per platform texts.
    String filepath = SpUtils.getString(this, "DownloadPath", "path", "") + "/change/comicShareCP.txt";
    String shareConfig = CommonUtils.readFile(filepath);
    String shareBook = CommonUtils.getJsonValue(shareConfig, "bookshare");
    String sharetitl = CommonUtils.getJsonValue(shareBook, "sharetitle");
    String shareurl = CommonUtils.getJsonValue(shareBook, "shareurl");
    String sharecontent = bigBookBean.bigbook_brief;
    String publicshareco = CommonUtils.getJsonValue(shareBook, "publicsharecontent");
    String weibo = null;
    String weixin = null;
    String qq = null;
    // Per platform texts are read only when publicsharecontent is present; otherwise all three
    // stay null.
    if (!TextUtils.isEmpty(publicshareco)) {
      weibo = CommonUtils.getJsonValue(publicshareco, "weibo");
      weixin = CommonUtils.getJsonValue(publicshareco, "weixin");
      qq = CommonUtils.getJsonValue(publicshareco, "qq");
    }

    String pPamerters = "";
    // parameters lists which query keys to append to shareurl; without it the book id is appended
    // straight to shareurl.
    String para = CommonUtils.getJsonValue(shareBook, "parameters");
    if (!TextUtils.isEmpty(para)) {
      Type type = new TypeToken<List<String>>() {}.getType();
      List<String> list = JsonUtils.parseList(para, type);
      if (list != null && list.size() > 0) {
        StringBuffer stringBuilder = new StringBuffer();
        if (list.contains("bigbookid")) {
          stringBuilder.append("bigbookid=");
          stringBuilder.append(bigBookId);
          stringBuilder.append("&");
        }
        if (list.contains("bookid")) {
          stringBuilder.append("bookid=");
          stringBuilder.append(bookId);
          stringBuilder.append("&");
        }
        if (list.contains("partid")) {
          boolean reverse = PartListUtil.isDescending(partList);
          // Fallback chapter is the last list entry when PartListUtil.isDescending reports a
          // descending list, otherwise the first.
          PartInfoBean parlistbean1 = partList.get(reverse ? partList.size() - 1 : 0);
          // The current chapter's id is shared only when it has neither monthtype nor
          // currentprice; otherwise the fallback chapter's id is used.
          boolean isFinishedPart = TextUtils.isEmpty(currentPart.monthtype) && TextUtils.isEmpty(currentPart.currentprice);
          stringBuilder.append("partid=");
          stringBuilder.append(isFinishedPart ? currentPart.getPart_id() : parlistbean1.getPart_id());
          stringBuilder.append("&");
        }
        // Drops the trailing "&": with keys bookid and partid this gives shareurl + "?bookid=" +
        // bookId + "&partid=" + the chosen id.
        pPamerters = shareurl + "?" + stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString();
      } else {
        pPamerters = shareurl + "" + bigBookId;
      }
    } else {
      pPamerters = shareurl + "" + bigBookId;
    }
    // Default title formats the book name into a string resource; it is used only when the config
    // has no sharetitle.
    String title = String.format(getResources().getString(R.string.sharecomicsbookChart_title), bigBookBean.bigbook_name);
    AppInstallUtils.share(ComicNewPortraitViewActivity.this, 1, (!TextUtils.isEmpty(sharetitl) ? this.formatShareTitle(sharetitl, bigBookBean.bigbook_name) : title),
        bigBookBean.coverurl, pPamerters, sharecontent, weibo, weixin, qq,
        "");
  }

  /**
   * 格式化分享的标题
   *
   * @param title     title
   * @param bookName bookName
   */
  public String formatShareTitle(String title, String bookName) {
    // Returns null for an empty title; the replace step runs only when bookName is not empty.
    if (TextUtils.isEmpty(title)) {
      return null;
    }

    if (!TextUtils.isEmpty(bookName)) {
      title = title.replace("", "" + bookName + "");
    }
    return title;
  }

  /**
   * Puts the no-more text into the footer's loading label.
   */
  public void showNoMoreFooter() {
    if (partAdapter != null && partAdapter.getFooterView() != null) {
      TextView text = (TextView) partAdapter.getFooterView().findViewById(R.id.comicRead_listLoadText);
      text.setText(getString(R.string.notFindLastPart));
    }
  }

  /**
   * Puts the same no-more text into the header's loading label.
   */
  public void showNoMoreHeader() {
    if (partAdapter != null && partAdapter.getHeaderView() != null) {
      TextView text = (TextView) partAdapter.getHeaderView().findViewById(R.id.comicRead_listLoadText);
      text.setText(getString(R.string.notFindLastPart));
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back closes an open popup first and is consumed; only with no popup open does default
    // handling take place.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (dismissPopups()) {
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * 取消所有Popup页面展现
   */
  public boolean dismissPopups() {
    // Closes at most one popup per call, checking the help, brightness and settings popups in that
    // order, and reports whether one was closed.
    if (imagePopup != null && imagePopup.isShowing()) {
      imagePopup.dismiss();
      return true;
    }
    if (lightPopup != null && lightPopup.isShowing()) {
      lightPopup.dismiss();
      return true;
    }
    if (settingPopup != null && settingPopup.isShowing()) {
      // Clearing the listener stops a pending openMoreSetting launch when the settings popup is
      // closed by Back or by a tap instead.
      settingPopup.setOnDismissListener(null);
      settingPopup.dismiss();
      return true;
    }
    return false;
  }

  /**
   * 注册监听电量广播
   */
  public void registerBatteryReceiver() {
    // The null check keeps the receiver from being registered more than once.
    if (batteryReceiver == null) {
      batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // loaded current battery level
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Percent is level * 100 / scale in integer math: level 57 of scale 100 shows 57%,
            // level 3 of scale 4 shows 75%; a missing scale counts as 100.
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (powerInfoText != null) {
              Log.i(ComicNewPortraitViewActivity.class.getSimpleName(), "level=" + level);
              powerInfoText.setText(context.getString(R.string.read_battery) + (level * 100 / scale) + "%");
            }

          }
        }
      };
      // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level is delivered right
      // after registration.
      registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
  }

  /**
   * 注销监听电量广播
   */
  public void unregisterBatteryReceiver() {
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
    // the catch absorbs that.
    try {
      if (batteryReceiver != null) {
        unregisterReceiver(batteryReceiver);
      }
    } catch (Exception e) {

    }
  }

  @Override
  protected void onDestroy() {
    // The battery receiver and the EventBus registration are released before the activity is torn
    // down.
    unregisterBatteryReceiver();
    EventBus.getDefault().unregister(ComicNewPortraitViewActivity.this);
    super.onDestroy();
  }

  public void onEventMainThread(EventMessage msg) {
    // Acts only on type 1 messages from the chapter list screen whose data parses as a
    // PartInfoBean.
    if (ComicChapterListActivity.class.getSimpleName().equals(msg.className) && 1 == msg.type) {
      PartInfoBean partInfoBean = null;
      partInfoBean = JsonUtils.parseObject(msg.data, PartInfoBean.class);
      if (partInfoBean != null) {
        int partIndexForList = PartListUtil.indexOfPart(partList, partInfoBean.getPart_id());
        // The chapter must exist in partList; the parsed bean, not the list entry, goes through
        // the access and pricing checks.
        if (partIndexForList != -1) {
          checkAndOpenPart(partInfoBean, partIndexForList);
        }
      }
    }
  }
}
