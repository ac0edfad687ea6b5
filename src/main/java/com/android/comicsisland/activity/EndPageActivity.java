/*
 * Shows the page that follows a chapter in the reader: a banner area, the chapter's praise count,
 * up to three chapter comments and a horizontal row of recommended books. onCreate reads the book,
 * chapter id and chapter name from the intent, builds the views, then requests recommendations and
 * banners. onResume requests the praise state, and only a successful praise response starts the
 * comment request, so both reload each time the page comes back into view. Banner data arrives in
 * onApiResult and fills the shared list l1, which the pager adapter, the dot listener, the tap
 * handler and the auto-scroll thread all index modulo its size. Comment rows call back into the
 * CommentActionListener methods here, and EventBus blog events either reload the comments or are
 * handed to the comment adapter.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.CommentAdapter;
import com.android.comicsisland.adapter.CoverAdapter;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.BookDetailExposure;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.PartDiscussInfo;
import com.android.comicsisland.bean.RecommendBean;
import com.android.comicsisland.bean.RemLikeBean;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.reader.comment.CommentActionListener;
import com.android.comicsisland.share.ShareHelper;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.MyViewPager;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.SpaceItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;


import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 阅读器尾页
 */
public class EndPageActivity extends BaseActivity implements View.OnClickListener
        , CommentActionListener, BaseRecyclerAdapter.OnItemClickListener{
    /**
     * Banners from the last non-empty ad response; onApiResult clears and refills it before
     * showBanners reads it, and the page listener and tap handler index it by page position modulo
     * its size.
     */
    List<BookShopBannerBean> l1 = new ArrayList<BookShopBannerBean>();
    /**
     * Banner image options: cached on disk but not in memory, scaled exactly to the view and
     * decoded as RGB_565 bitmaps.
     */
    private DisplayImageOptions options;
    private MhdBookBean bookBean;
    private String partId;
    private ImageView mBack;
    private TextView title;
    private String partName;
    private View bannerLayout;
    private MyViewPager viewPager;
    private ImageView topImage;
    private LinearLayout mPointLayout;
    /**
     * One dot per banner, created in showBanners and recoloured in DotPageListener.onPageSelected.
     */
    private ImageView[] pointArr;
    private RecyclerView commentList;
    private RelativeLayout noCommentLayout;
    private TextView discussMoreText;
    private ImageView discuss;
    private CommentAdapter discussAdapter;
    private TextView favourCount;
    /**
     * Chapter praise state from the server; stays null until loadPraiseState succeeds, and
     * favour_count clicks do nothing while it is null.
     */
    private PartDiscussInfo partDiscussInfo;
    private TextView updateText;
    private TextView shareText;
    private TextView bookstoreText;
    private RecyclerView hotList;
    private CoverAdapter hotAdapter;

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_end_page);
        // Registered here and unregistered in onDestroy, so blog events reach onEventMainThread
        // only while the activity exists.
        EventBus.getDefault().register(this);
        options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        partId = getIntent().getStringExtra("partId");
        partName = getIntent().getStringExtra("partName");
        bookBean = (MhdBookBean) getIntent().getSerializableExtra("mhdBookBean");
        // finish only schedules closing, so initViews, loadHotBooks and loadAds still run; the
        // null check in loadHotBooks and the try block around initViews keep a missing book from
        // throwing there.
        if(bookBean == null) {
            this.finish();
        }
        // Views and adapters must exist before the loaders run, since their callbacks write into
        // the adapters and layouts.
        initViews();
        loadHotBooks();
        loadAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so praise and, through its callback, comments are fetched again
        // when the user returns from another screen.
        loadPraiseState();
    }

    private void initViews() {
        try{
            mBack = (ImageView) findViewById(R.id.back);
            mBack.setOnClickListener(this);
            title = (TextView) findViewById(R.id.title);
            if(bookBean != null && !TextUtils.isEmpty(bookBean.progresstype)) {
                title.setText(TextUtils.equals(bookBean.progresstype,"0") ? "" : "");
            }
            bannerLayout = findViewById(R.id.banner_layout);

            updateText = (TextView) findViewById(R.id.update_text);
            shareText = (TextView) findViewById(R.id.share_textview);
            shareText.setOnClickListener(this);
            favourCount = (TextView) findViewById(R.id.favour_count);
            favourCount.setOnClickListener(this);
            bookstoreText = (TextView) findViewById(R.id.bookstore_textview);
            bookstoreText.setOnClickListener(this);

            // The update line is hidden when progresstype is "0" or there is no update detail;
            // otherwise it shows " - " followed by the detail.
            if(TextUtils.equals(bookBean.progresstype,"0") || TextUtils.isEmpty(bookBean.updatedetail)){
                updateText.setVisibility(View.GONE);
            } else{
                updateText.setVisibility(View.VISIBLE);
                updateText.setText(" - " + bookBean.updatedetail);
            }

            discuss = (ImageView) findViewById(R.id.page_discuss);
            discuss.setOnClickListener(this);
            noCommentLayout = (RelativeLayout) findViewById(R.id.not_reply);
            commentList = (RecyclerView) findViewById(R.id.endPage_recyclerView);
            // The comment list does not take nested scrolling itself and moves with its enclosing
            // scroll container.
            commentList.setNestedScrollingEnabled(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            commentList.setLayoutManager(layoutManager);
            commentList.setItemAnimator(new DefaultItemAnimator());
            discussMoreText = (TextView) findViewById(R.id.endPage_discuss_more);
            // The adapter is given this activity as its action listener, so taps inside a comment
            // row arrive at the CommentActionListener methods below.
            discussAdapter = new CommentAdapter(R.layout.layout_chapter_commit, bookBean.title,partId,EndPageActivity.this);
            discussAdapter.setOnItemClickListener(this);
            commentList.setAdapter(discussAdapter);
            hotList=(RecyclerView)findViewById(R.id.endpage_hotList);
            hotAdapter = new CoverAdapter(R.layout.layout_vertical_coverimg);
            hotList.setAdapter(hotAdapter);

            LinearLayoutManager manage = new LinearLayoutManager(EndPageActivity.this,LinearLayoutManager.HORIZONTAL,false);
            manage.setSmoothScrollbarEnabled(true);
            // Auto-measure lets the horizontal list size itself to its content.
            manage.setAutoMeasureEnabled(true);

            hotList.setLayoutManager(manage);
            hotList.setHasFixedSize(true);
            hotList.setNestedScrollingEnabled(false);
            hotList.addItemDecoration(new SpaceItemDecoration(12,0));
            hotAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void OnItemClick(View view, int i) {
                    // The adapter position is mapped to a data position before getItem; the raw
                    // adapter position is what goes into BookDetailExposure.
                    int mPosition = hotAdapter.getDataPosition(i);
                    String id = hotAdapter.getItem(mPosition).bookstore_id;
                    String big_id = hotAdapter.getItem(mPosition).getBigbook_id();
                    BookDetailExposure bookDetailExposure = new BookDetailExposure(big_id, id, "", i);
                    BookDetailActivity.start(EndPageActivity.this, bookDetailExposure);
                }
            });
            findViewById(R.id.comicread_endpage_weChatHao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toWeChatHaoActivity(v);
                }
            });
        }catch (Exception e){

        }
    }
    /**
     * Logs the tap, then opens WechatActivity from the tapped view's context with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public void toWeChatHaoActivity(View view) {
        Context context = view.getContext();
        MobclickAgent.onEvent(getApplicationContext(), "", "阅读器微信公众号");
        Intent intent = new Intent(context, WechatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void loadAds() {
        // Without a network no request is made and the banner area keeps its layout default.
        if (CommonUtils.isNetworkAvailable(EndPageActivity.this)) {
            // requestParams is shared with other requests of the base activity; clearing it first
            // keeps their parameters out of the ad request.
            requestParams.clear();
            requestParams.put("adgroupid", "160");
            requestParams.put("platformtype", String.valueOf(getPlatformType()));
            requestParams.put("maxtargetmethod", "99");
            // Request type 26 is the key onApiResult uses to route the response to the banner
            // branch.
            startRequest(AppConfig.baseUrl + AppConfig.adUrlPath, true, 26);
        }
    }

    /**
     * Called only from the success callback of loadPraiseState; a failed request leaves the list
     * as it was.
     */
    private void loadComments() {
        ApiClient.getPartDiscussList(getApplicationContext(), AppConfig.userInfo.uid, bookBean.storeBookId, partId, new ResponseCallback() {
            @Override
            public void onResponseSuc(String result) {
                showComments(result);
            }

            @Override
            public void onResponseFail(Throwable t, String msg) {
            }
        });
    }

    private void loadPraiseState() {
        // Praise state is loaded before comments so partDiscussInfo is set when showComments
        // builds the "more" text from discussnum; if this request fails, comments are not
        // requested either.
        ApiClient.getPartPraiseInfo(getApplicationContext(), AppConfig.userInfo.uid, bookBean.storeBookId, partId, new ResponseCallback() {
            @Override
            public void onResponseSuc(String result) {
                showPraiseState(result);
                loadComments();
            }

            @Override
            public void onResponseFail(Throwable t, String msg) {
            }
        });
    }

    private void updatePraise(String type) {
        // The type sent is the praise status before onClick flips it, and no callback is passed,
        // so the screen is updated locally without waiting for the server.
        ApiClient.praisePart(EndPageActivity.this, AppConfig.userInfo.uid, bookBean.storeBookId, partId, type, null);
    }

    /**
     * Requests recommendations by big book id, author and category; does nothing when the book is
     * missing.
     */
    public void loadHotBooks(){
        if (bookBean != null) {
            ApiClient.getRecommendBooks(EndPageActivity.this, bookBean.bigbook_id, bookBean.author, bookBean.majorCate, new ResponseCallback2(EndPageActivity.this) {
                @Override
                public void onResponseSuc(String result) {
                    showHotBooks(result);
                }

                @Override
                public void onResponseFail(Throwable t, String msg) {

                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onApiResult(String result, int apiType) {
        super.onApiResult(result, apiType);
        if ("200".equals(CommonUtils.getJsonValue(result, "code"))) {
            switch (apiType) {
                case 26:
                    try {
                        String info = CommonUtils.getJsonValue(result, "info");
                        List<BookShopBannerBean> banners = new ArrayList<BookShopBannerBean>();
                        // An info of two characters or fewer, such as [], is not parsed and leaves
                        // the list empty.
                        if (!TextUtils.isEmpty(info) && info.length() > 2) {
                            Type type = new TypeToken<List<BookShopBannerBean>>() {
                            }.getType();
                            Gson gson = new Gson();
                            banners = gson.fromJson(info, type);
                        }
                        // An empty result returns before touching l1, so any banners shown earlier
                        // stay as they are.
                        if (banners == null || banners.isEmpty()) {
                            return;
                        }
                        l1.clear();
                        l1.addAll(banners);
                        bannerLayout.setVisibility(View.VISIBLE);
                        showBanners();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 105:
                    try {
                        showHotBooks(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Image views for the pager, built once per showBanners call and reused by the adapter.
     */
    private List<View> pageViews = null;
    /**
     * Written on the main thread in onDestroy and read by the auto-scroll thread; volatile makes
     * the write visible to that thread.
     */
    private volatile boolean stopped = false;
    /**
     * Raw pager position, which keeps growing; the banner shown is currentPage % l1.size(), e.g. 7
     * with three banners is banner 1.
     */
    private int currentPage = 0;
    private AutoScrollThread autoScroll;

    /**
     * Uses a swiping pager with dots and auto-scroll when there is more than one banner, and a
     * single static image otherwise.
     */
    private void showBanners() {
        if (l1.size() > 1) {
            topImage = (ImageView) bannerLayout.findViewById(R.id.topimage);
            viewPager = (MyViewPager) bannerLayout.findViewById(R.id.viewpager);
            topImage.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            pageViews = new ArrayList<View>();

            pointArr = new ImageView[l1.size()];
            mPointLayout = (LinearLayout) bannerLayout.findViewById(R.id.layout_point);
            mPointLayout.removeAllViews();
            for (int i = 0; i < pointArr.length; i++) {
                pointArr[i] = new ImageView(EndPageActivity.this);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.CENTER;
                param.leftMargin = 8;
                pointArr[i].setLayoutParams(param);
                // Page 0 is the first page shown, so its dot starts white and the others half
                // transparent.
                if (i == 0) {
                    pointArr[i].setBackgroundResource(R.drawable.dot_white);
                } else {
                    pointArr[i].setBackgroundResource(R.drawable.dot_half_transparent);
                }
                mPointLayout.addView(pointArr[i]);
            }

            // With exactly two banners each view is built twice, so neighbouring pages never share
            // one view.
            for (int i = 0; i < (l1.size() == 2 ? 4 : l1.size()); i++) {
                // With three banners three views are built; with two, four views in banner order
                // 0, 1, 0, 1.
                ImageView imageView = new ImageView(EndPageActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageLoader.displayImage(l1.get(i % l1.size()).imageurl, imageView, options, null);
                pageViews.add(imageView);
            }
            viewPager.setAdapter(new ImagePagerAdapter());
            viewPager.setOnSingleTouchListener(
                    //点击当前轮播图查看图片详情
                    new MyViewPager.OnSingleTouchListener() {
                        @Override
                        public void onSingleTouch() {
                            if (l1.size() > 0) {
                                // Opens the banner under the current page, e.g. currentPage 5 with
                                // two banners opens banner 1.
                                openBanner(EndPageActivity.this, l1.get(currentPage % l1.size()),"146");
                            }
                        }
                    }
            );
            viewPager.setOnPageChangeListener(new DotPageListener());
            // The thread runs until onDestroy sets stopped.
            autoScroll = new AutoScrollThread();
            autoScroll.start();
        } else {
            topImage = (ImageView) bannerLayout.findViewById(R.id.topimage);
            viewPager = (MyViewPager) bannerLayout.findViewById(R.id.viewpager);
            topImage.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            // The info strip over the image is hidden when the banner has no title.
            if(TextUtils.isEmpty(l1.get(0).title)){
                bannerLayout.findViewById(R.id.layout_pointInfo).setVisibility(View.GONE);
            }
            imageLoader.displayImage(l1.get(0).imageurl, topImage, options, null);
            topImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Each click handler brackets its work between the trace engine's enter and
                    // exit calls.
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    if (l1.size() > 0) {
                        openBanner(EndPageActivity.this, l1.get(0),"146");
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    // 触发更新点赞数信息
    private void showPraiseState(String result) {
        // Parses the info object into partDiscussInfo only on code "200"; other responses keep the
        // previous state.
        if (result != null) {
            if (CommonUtils.getJsonValue(result, "code").equals("200")) {
                partDiscussInfo = JsonUtils.fromJson(CommonUtils.getJsonValue(result, "info"), PartDiscussInfo.class);
                refreshPraiseView();
            }
        }
    }

    private void refreshPraiseView() {
        // An empty count shows no number; otherwise NumberUtils formats it for display.
        favourCount.setText(TextUtils.isEmpty(partDiscussInfo.praisenum) ? "" : NumberUtils.formatCount(partDiscussInfo.praisenum));
        // Status "1" shows the pressed drawable; any other value shows the normal one.
        if (partDiscussInfo.praisestatus.equals("1")) {
            CommonUtils.setTextViewDrawable(EndPageActivity.this, favourCount, R.drawable.detail_good_pressed);
            favourCount.setTextColor(Color.parseColor(""));
        } else {
            CommonUtils.setTextViewDrawable(EndPageActivity.this, favourCount, R.drawable.detail_good_normal);
            favourCount.setTextColor(Color.parseColor(""));
        }
    }

    // 加载前三条评论
    private void showComments(String result) {
        if (result != null) {
            // The response can arrive after the user has left, so a finishing activity skips all
            // view updates.
            if (isFinishing()) {
                return;
            }
            try {
                if (CommonUtils.getJsonValue(result, "code").equals("200")) {
                    String rslt = CommonUtils.getJsonValue(result, "info");
                    // The comment list sits under "list" inside the info object.
                    List<BlogListBean> resultData = JsonUtils.fromJson(CommonUtils.getJsonValue(rslt, "list"), new TypeToken<List<BlogListBean>>(){}.getType());
                    // No comments, or no adapter, shows the empty placeholder and hides both the
                    // list and the "more" link.
                    if(resultData == null || resultData.isEmpty() || discussAdapter == null){
                        noCommentLayout.setVisibility(View.VISIBLE);
                        commentList.setVisibility(View.GONE);
                        discussMoreText.setVisibility(View.GONE);
                        return;
                    }
                    noCommentLayout.setVisibility(View.GONE);
                    commentList.setVisibility(View.VISIBLE);
                    // More than three comments counts as more, e.g. five comments show the first
                    // three plus the link carrying the total discussnum.
                    boolean hasMore = resultData.size() > 3;
                    discussMoreText.setVisibility(hasMore ? View.VISIBLE : View.GONE);
                    if (partDiscussInfo != null && hasMore) {
                        // subList is a view of the first three entries of the parsed list.
                        resultData = resultData.subList(0,3);
                        String more = discussMoreText.getResources().getString(R.string.more_page_all_discuss);
                        discussMoreText.setText(String.format(more, partDiscussInfo.discussnum));
                        // The link opens the full comment list for this chapter, the same screen
                        // openAllComments opens.
                        discussMoreText.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                NBSEventTraceEngine.onClickEventEnter(view, this);
                                Context context = view.getContext();
                                MobclickAgent.onEvent(context, "", "查看全部章评");
                                Intent intent = new Intent(context, MorePageDiscussActivity.class);
                                intent.putExtra("storeBookId", bookBean.storeBookId);
                                intent.putExtra("partNum", partId);
                                intent.putExtra("partName", partName);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    }
                    discussAdapter.setData(resultData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used by both the recommendation callback and request type 105; an empty or missing list
     * leaves the row's current data in place.
     */
    private void showHotBooks(String result){
        try{
            if (result != null && CommonUtils.getJsonValue(result, "code").equals("200")) {
                RemLikeBean model = JsonUtils.fromJson(CommonUtils.getJsonValue(result, "info"), RemLikeBean.class);
                if(model != null && model.getSubjectBigBooks()!=null && model.getSubjectBigBooks().size() > 0){
                    List<RecommendBean> hotBookList = model.getSubjectBigBooks();
                    hotAdapter.setData(hotBookList);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //重置评论数据
    private void resetComments() {
        // Hides the list and placeholder and clears the adapter, then reloads praise and through
        // it the comments, so the list reappears only once fresh data arrives.
        noCommentLayout.setVisibility(View.GONE);
        commentList.setVisibility(View.GONE);
        discussAdapter.clearData();
        loadPraiseState();
    }

    //---------------------------------------RecyclerView相关-----------------------------------------//
    //章评item列表点击事件
    @Override
    public void OnItemClick(View view, int i) {
        // Maps the adapter position to a data position and passes the comment to the adapter's
        // action listener; a null item or listener is ignored.
        int position = discussAdapter.getDataPosition(i);
        BlogListBean blogListBean = discussAdapter.getItem(position);
        CommentActionListener listener = discussAdapter.getCommentActionListener();
        if(blogListBean != null && listener != null){
            listener.openBlogDetail(partId, blogListBean);
        }
    }
    //---------------------------------------评论点击事件-----------------------------------------//
    @Override
    public void onDiscussTapped(String chapterId) {

    }

    //用户头像
    @Override
    public void openUserCenter(String partId, String userid) {
        // Uses the application context, which is why every screen started here carries
        // FLAG_ACTIVITY_NEW_TASK.
        Context applicationContext = getApplicationContext();
        MobclickAgent.onEvent(applicationContext, "", "查看章评个人中心");
        if (!CommonUtils.isNetworkAvailable(applicationContext)) {
            Toast.makeText(applicationContext, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(applicationContext, TalentDetailActivity.class);
            intent.putExtra("userid", userid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            applicationContext.startActivity(intent);
        }
    }

    //查看详情
    @Override
    public void openBlogDetail(String partId, BlogListBean blogListBean) {
        Context context = getApplicationContext();
        MobclickAgent.onEvent(context, "", "查看章评详情");
        if (!CommonUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else {
            // Comments with id "-1" are not opened.
            if (blogListBean == null || TextUtils.equals("-1", blogListBean.id)) {
            } else {
                Intent intent = new Intent(context, NewWeiboDetailActivity.class);
                intent.putExtra("",blogListBean.id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    //查看全部点评
    @Override
    public void openAllComments(String partId) {
        // Opens the full chapter comment list with the book id, chapter id and chapter name.
        Context context = getApplicationContext();
        MobclickAgent.onEvent(context, "", "查看全部章评");
        Intent intent = new Intent(context, MorePageDiscussActivity.class);
        intent.putExtra("storeBookId", bookBean.storeBookId);
        intent.putExtra("partNum", partId);
        intent.putExtra("partName", partName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 点赞
    @Override
    public boolean togglePraise(String praisebloguserid, boolean isLiked) {
        // Returns the like state after the tap: unchanged when offline or not logged in, otherwise
        // flipped, e.g. false becomes true, with the request sent without a callback.
        boolean result = isLiked;
        Context context = getApplicationContext();
        if (!CommonUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                Toast.makeText(context, context.getResources().getString(R.string.login_like), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                result = !isLiked ? true : false;
                ApiClient.praisePart(context, AppConfig.userInfo.uid, bookBean.storeBookId, praisebloguserid, result ? "" : "", null);
            }
        }
        return result;
    }

    @Override
    public boolean toggleBlogPraise(String partId, BlogListBean blogListBean) {
        Context context = getApplicationContext();
        MobclickAgent.onEvent(context, "", "");
        // Flips the comment's like state and count on the bean itself before the request, e.g.
        // ispraised "0" with count "7" becomes "1" with "8"; the return value is the new state.
        boolean result = blogListBean.isLiked();
        if (!CommonUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                Toast.makeText(context, context.getResources().getString(R.string.login_like), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                if (blogListBean.ispraised.equals("0")) {// 点赞
                    Toast.makeText(context, R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                    blogListBean.ispraised = "1";
                    int praisecount = NumberUtils.toInt(blogListBean.praisecount);
                    blogListBean.praisecount = String.valueOf(++praisecount);
                } else {// 取消点赞
                    Toast.makeText(context, R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                    blogListBean.ispraised = "0";
                    int praisecount = NumberUtils.toInt(blogListBean.praisecount);
                    blogListBean.praisecount = String.valueOf(--praisecount);
                }
                // The value sent is derived from the already flipped state: "0" now sends "1",
                // anything else sends "0".
                ApiClient.praiseBlog(context, "0", blogListBean.id, blogListBean.ispraised.equals("0") ? "1" : "0", blogListBean.userid, null);
                result = blogListBean.isLiked();
            }
        }
        return result;
    }

    @Override
    public boolean openBlogReply(String partId, BlogListBean blogListBean) {
        Context context = getApplicationContext();
        MobclickAgent.onEvent(context, "", "");
        if (!CommonUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                Toast.makeText(context, context.getResources().getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                if (TextUtils.equals("-1", blogListBean.id)) {
                } else {
                    Intent intent = new Intent(context, BlogReplyActivity.class);
                    intent.putExtra("blogid", blogListBean.id);
                    intent.putExtra("type", "0");
                    intent.putExtra("bloguserid", blogListBean.userid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
        // Returns false on every path; with network and login it opens the reply screen for any
        // comment whose id is not "-1".
        return false;
    }

    /**
     * Dispatches by view id; the early return in the favour branch calls onClickEventExit itself
     * so enter and exit stay paired.
     */
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share_textview:
                ShareHelper.shareBook(this, bookBean);
                break;
            case R.id.bookstore_textview:
                startActivity(new Intent(this, TabSelectActivity.class));
                // The bookstore tab is selected through a static setter on TabSelectActivity.
                TabSelectActivity.setCurrentTab(TabSelectActivity.TAB_BOOKSTORE);
                break;
            case R.id.page_discuss:
                MobclickAgent.onEvent(this, "", "");
                Intent intent = new Intent(this, BlogPageSendActivity.class);
                intent.putExtra("partNum", partId);
                intent.putExtra("storeId", bookBean.storeBookId);
                startActivity(intent);
                break;
            case R.id.favour_count:
                if (this.partDiscussInfo == null) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // Without a login the login screen is opened for result with request code 20, and
                // onActivityResult reloads the praise state.
                if (CommonUtils.isBlank(AppConfig.userInfo.uid)) {
                    startActivityForResult(new Intent(EndPageActivity.this, LoginActivity.class), 20);
                    Toast.makeText(this, getString(R.string.login_like), Toast.LENGTH_SHORT).show();
                } else {
                    updatePraise(this.partDiscussInfo.praisestatus);// praiseinfo.praisestatus==0
                    // 说明未赞过,暂未做异常处理
                    if (("0").equals(this.partDiscussInfo.praisestatus)) {
                        ToastUtils.show(this, getString(R.string.like_alread));
                        // An empty count counts as 0, e.g. "12" becomes 13 and status becomes "1".
                        int count = Integer.parseInt(TextUtils.isEmpty(this.partDiscussInfo.praisenum) ? "0"
                                : this.partDiscussInfo.praisenum) + 1;
                        this.partDiscussInfo.praisestatus = "1";
                        this.partDiscussInfo.praisenum = String.valueOf(count);
                    } else {
                        Toast.makeText(this, R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                        this.partDiscussInfo.praisestatus = "0";
                        // Undoing a praise sets status "0" and lowers the parsed count by one,
                        // e.g. "13" becomes 12.
                        int count = Integer.parseInt(this.partDiscussInfo.praisenum) - 1;
                        this.partDiscussInfo.praisenum = String.valueOf(count);
                    }
                    // Redraws the count and icon from the updated local state.
                    refreshPraiseView();
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 is the login started from the favour click; praise state reloads
        // whatever the result code.
        if (requestCode == 20) {
            loadPraiseState();
        }
    }

    /**
     * Event types 6 and 4 reload the whole comment section; other events are passed to the adapter
     * to update the list in place, unless the activity is finishing.
     */
    public void onEventMainThread(BlogEvent blogEvent) {
        if (blogEvent.type == 6 || blogEvent.type == 4) {
            resetComments();
        } else if (!this.isFinishing() && discussAdapter != null) {
            discussAdapter.onBlogEvent(blogEvent,commentList);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The auto-scroll loop checks this flag after each sleep, so it can post one more page
        // before it ends.
        stopped = true;
        EventBus.getDefault().unregister(this);
    }

    private class AutoScrollThread extends Thread {
        /**
         * Every 5 seconds advances currentPage and posts it as the message code to the main-thread
         * handler.
         */
        public void run() {
            while (!stopped) {
                try {
                    // 每隔5秒变化一次
                    sleep(5000L);
                    currentPage++;
                    // The pager can only be changed on the UI thread, so the page number goes
                    // through the handler instead of calling setCurrentItem here.
                    pageHandler.sendEmptyMessage(currentPage);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created when the activity is constructed, so it delivers messages on the main thread; the
     * message code is the page to show.
     */
    private final Handler pageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (viewPager != null) {
                viewPager.setCurrentItem(msg.what);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reports Integer.MAX_VALUE pages so swiping and auto-scroll never reach an end; each position
     * reuses one of the prebuilt views, and destroyItem leaves views attached.
     */
    class ImagePagerAdapter extends PagerAdapter {
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        public void finishUpdate(View container) {
        }

        public void destroyItem(View container, int position, Object object) {
        }

        public Object instantiateItem(View container, int position) {
            // Maps the endless position onto a prebuilt view, e.g. position 10 with three views
            // uses view 1.
            position = position % pageViews.size();
            // Adding a view that is already attached to the pager throws IllegalStateException,
            // which is swallowed so the existing view is returned.
            try {
                ((ViewPager) container).addView(pageViews.get(position));
            } catch (Exception e) {
            }
            return pageViews.get(position);
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    class DotPageListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onPageSelected(int position) {
            NBSEventTraceEngine.onPageSelectedEnter(position, this);
            // Keeping currentPage in step with swipes lets auto-scroll continue from the user's
            // page and lets taps open the banner on screen.
            currentPage = position;
            // Dots follow the banner count, not the view count, e.g. with two banners and four
            // views position 3 selects dot 1.
            int index = position % l1.size();
            for (int i = 0; i < l1.size(); i++) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                param.leftMargin = 8;
                param.gravity = Gravity.CENTER;
                pointArr[i].setLayoutParams(param);
                if (i == index) {
                    pointArr[index].getLayoutParams();
                    pointArr[index].setBackgroundResource(R.drawable.dot_white);
                } else {
                    pointArr[i].setBackgroundResource(R.drawable.dot_half_transparent);
                }
            }
            NBSEventTraceEngine.onPageSelectedExit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always finishes this activity and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
