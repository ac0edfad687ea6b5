/*
 * Shows one community topic screen: it reads the topic id from the launching intent, fetches the
 * topic header and the two most recent posts, and hosts an update tab and a hot tab whose
 * fragments sit in a ViewPager kept in step with a RadioGroup. The shared fields topicId,
 * topicInfo and isConcerned feed the header, the follow buttons and the post button. Whenever the
 * follow state was toggled, hasConcernChanged makes each exit path (back key, back buttons, paused
 * topic) post BlogEvent(7) before finishing. Topic info loads once in onCreate and again after
 * login or topic editing results, while the recent-post strip reloads on every onResume and on
 * pull-to-refresh.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.BookDetailExposure;
import com.android.comicsisland.bean.TopicInfoBean;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.fragment.HotBlogFragment;
import com.android.comicsisland.fragment.RecordPagerAdapter;
import com.android.comicsisland.fragment.UpdateBlogFragment;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.view.StickyNestedRefreshLayout;
import com.android.comicsisland.widget.ComicRefreshView;
import com.android.comicsisland.widget.StickyNavLayout;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CommunityBlogActivity extends BaseActivity implements OnClickListener,
        RadioGroup.OnCheckedChangeListener,PageChangeListener{

    /**
     * Intent key whose value is kept in fromWhere and passed to EventReporter.reportTopicDetail.
     */
    public static final String EXTRA_FROM_WHERE = "from_where";
    /**
     * Tab keys understood by selectTab; any other string leaves the tabs unchanged.
     */
    public static final String TAB_UPDATE = "update";
    public static final String TAB_HOT = "hot";

    private static final int TOPIC_DATA_REQUEST_CODE = 11;
    /**
     * Request code for TopicDataActivity, matched in onActivityResult to merge the edited
     * description and cover.
     */
    private int topicDataRequestCode = 100;

    private RelativeLayout titleBar;

    private RelativeLayout topView;

    private ImageView topicIcon;
    private TextView iconPlaceholder;
    private TextView topicName;
    private TextView titleTop;
    private TextView topicCount;
    private TextView topicComic;
    private ImageView concernButton;
    private ImageView concernButtonTop;
    private ImageView moreButton;
    private TextView topicBrief;
    private RelativeLayout bottomLayout;

    private StickyNestedRefreshLayout refreshLayout;
    private StickyNavLayout stickyNavLayout;

    private RadioGroup tabGroup;
    public RadioButton updateTab;
    public RadioButton hotTab;
    public ViewPager viewPager;

    private DisplayImageOptions displayOptions;
    /**
     * Follow state as shown on the buttons; set from iscollected in showTopicInfo and flipped by
     * toggleConcern.
     */
    private boolean isConcerned;
    /**
     * Pixel threshold for the compact title bar: it is visible once the sticky layout reports a
     * height of at least this value. It starts at 150dp, and showTopicInfo lowers it to 93dp when
     * the topic has no description.
     */
    private int titleShowHeight;
    /**
     * Set on the first follow toggle and never cleared, so every later exit announces the change
     * with BlogEvent(7).
     */
    private boolean hasConcernChanged;
    /**
     * Null until the first successful topic load; the more button and topic edit results are
     * ignored while it is null.
     */
    private TopicInfoBean topicInfo;

    private RelativeLayout recentBlogLayout;
    private TextView blogText1;
    private TextView blogText2;

    /**
     * Time of the last accepted tap on the post bar, used for a one-second debounce.
     */
    private long lastClickTime = 0;

    /**
     * Index 0 is the update list and index 1 the hot list; onCheckedChanged and onPageSelected
     * rely on this order.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Stays empty unless the intent carries a topicid extra; it is sent to every topic request and
     * appended to the refresh broadcast.
     */
    public String topicId = "";
    public String topicTitle = "";
    public String currentFilter="0";
    private String fromWhere;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_blog_new);

        // Offline: tell the user and close the screen.
        boolean connected = CommonUtils.isNetworkAvailable(this);
        if (!connected) {
            ToastUtils.showMessageRes(this, R.string.net_not_connect);
            this.finish();
        }

        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        MobclickAgent.onEvent(this, "", "");

        displayOptions = new ImageOptionsBuilder()
                .build(R.color.whites);
        // Initial threshold; showTopicInfo resets it once the topic's description is known.
        titleShowHeight = DensityUtils.dip2px(this, 150);
        Intent intent = getIntent();
        if (intent != null) {
            // Only a present extra replaces the empty default id.
            if(intent.getStringExtra("topicid")!=null){
                topicId=getIntent().getStringExtra("topicid");
            }
            fromWhere = intent.getStringExtra(EXTRA_FROM_WHERE);
        }

        fromPush = intent.getBooleanExtra("from_push", false);
        // The update fragment is added first so that it is page 0, matching rbtn_update.
        fragments.add(new UpdateBlogFragment());
        fragments.add(new HotBlogFragment());
        initViews();
        // Only the topic header is requested here; the post strip is loaded by onResume, which
        // follows onCreate.
        loadTopicInfo();
    }

    /**
     * Binds the header, compact title bar, post bar and tab views, and wires the scroll and
     * refresh listeners and the pager.
     */
    private void initViews() {
        titleBar = (RelativeLayout) findViewById(R.id.top_title);
        topView = (RelativeLayout) findViewById(R.id.top_view);
        topicIcon = (ImageView) findViewById(R.id.icon);
        iconPlaceholder = (TextView) findViewById(R.id.icon_no_url);
        topicName = (TextView) findViewById(R.id.topic_name);
        titleTop = (TextView) findViewById(R.id.title_top);
        topicCount = (TextView) findViewById(R.id.topic_count);
        topicComic = (TextView) findViewById(R.id.topic_comic);
        concernButton = (ImageView) findViewById(R.id.image_concern);
        concernButton.setOnClickListener(this);
        concernButtonTop = (ImageView) findViewById(R.id.image_concern_top);
        concernButtonTop.setOnClickListener(this);
        moreButton = (ImageView) findViewById(R.id.top_more);
        moreButton.setOnClickListener(this);
        topicBrief = (TextView) findViewById(R.id.topic_brief);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        bottomLayout.setOnClickListener(this);
        recentBlogLayout = (RelativeLayout) findViewById(R.id.up_layout);
        blogText1 = (TextView) findViewById(R.id.top_text1);
        blogText2 = (TextView) findViewById(R.id.top_text2);
        refreshLayout = (StickyNestedRefreshLayout) findViewById(R.id.topic_refreshLayout);
        refreshLayout.setPullView(new ComicRefreshView(this));
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setNestedScrollingEnabled(false);
        stickyNavLayout = (StickyNavLayout) findViewById(R.id.mStickyNavLayout);
        // For example, on a 2x density screen the 150dp threshold is 300px, so a reported height
        // of 320 shows the compact bar and 280 hides it.
        stickyNavLayout.setOnSizeChangeListener(new StickyNavLayout.OnSizeChangeListener() {
            @Override
            public void onChange(int height) {
                if (height >= titleShowHeight) {
                    titleBar.setVisibility(View.VISIBLE);
                } else {
                    titleBar.setVisibility(View.GONE);
                }
            }
        });
        // The refresh layout's intercept flag is set to the inverse of the sticky layout's
        // topScroller state, so only one of the two handles the drag at a time.
        stickyNavLayout.setOnCanTopScrollerListener(new StickyNavLayout.OnCanTopScrollerListener() {
            @Override
            public void canTopScroller(boolean topScroller) {
                if (topScroller) {
                    refreshLayout.setIsIntercept(false);
                } else {
                    refreshLayout.setIsIntercept(true);
                }

            }
        });
        stickyNavLayout.setIndicatorExtraHeight(DensityUtils.dip2px(this, 40));
        tabGroup = (RadioGroup) findViewById(R.id.id_stickynavlayout_indicator);
        updateTab = (RadioButton) findViewById(R.id.rbtn_update);
        hotTab = (RadioButton) findViewById(R.id.rbtn_hot);
        tabGroup.setOnCheckedChangeListener(this);
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        // The adapter forwards page changes to this activity, so swiping reaches onPageSelected
        // and updates the radio tabs.
        RecordPagerAdapter pagerAdapter = new RecordPagerAdapter(getSupportFragmentManager(), viewPager, fragments);
        pagerAdapter.setPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * 下拉刷新监听
     */
    public StickyNestedRefreshLayout.OnRefreshListener refreshListener = new StickyNestedRefreshLayout.OnRefreshListener() {

        // When offline, the pull is cancelled without a reload. Otherwise the spinner closes at
        // once, and the string event, suffixed with topicId, tells listeners which topic to
        // reload. The recent-post strip is then requested again; the topic header is not.
        @Override
        public void onRefresh() {
            if (!CommonUtils.isNetworkAvailable(CommunityBlogActivity.this)) {
                refreshLayout.froceRefreshToState(false);
                return;
            }
            refreshLayout.refreshFinish();
            EventBus.getDefault().post("refresh_community_blog"+topicId);
            loadBlogList();

        }
    };

    /**
     * Accepts only a response whose code is "200", parses its info object into topicInfo and
     * redraws the header. A failed request leaves the header unchanged.
     */
    private void loadTopicInfo() {
        ApiClient.getTopicInfo(this, topicId, new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String result) {
                String code = CommonUtils.getJsonValue(result, "code");
                if ("200".equals(code)) {
                    String infoJson = JsonUtils.getString(result, "info");
                    topicInfo = JsonUtils.parseObject(infoJson, TopicInfoBean.class);
                    if (topicInfo != null) {
                        showTopicInfo(topicInfo);
                    }
                }
            }

            @Override
            public void onResponseFail(Throwable throwable, String s) {
            }
        });

    }

    /**
     * Requests this topic's posts for the recent-post strip; the result is handled by
     * showBlogList.
     */
    private void loadBlogList(){
        ApiClient.getTopicBlogs(this, topicId, new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String result) {
                showBlogList(result);
            }

            @Override
            public void onResponseFail(Throwable throwable, String s) {

            }
        });
    }

    /**
     * Fills the strip with the first one or two posts of the response. When the result is null or
     * its code is not "200", the method returns without touching the strip's visibility. A list
     * that is empty or has two characters or fewer hides the strip.
     */
    private void showBlogList(String result){
        try {
            if(result==null || !CommonUtils.getJsonValue(result, "code").equals("200"))
                    return;
            String info = CommonUtils.getJsonValue(result, "info");
            String blogListJson = CommonUtils.getJsonValue(info, "list");
            // For example, "[]" has length 2 and is treated as an empty list.
            if(TextUtils.isEmpty(blogListJson) || blogListJson.length()<=2){
                recentBlogLayout.setVisibility(View.GONE);
                return;
            }
            List<BlogListBean> blogList = JsonUtils.parseList(blogListJson,
                    new TypeToken<ArrayList<BlogListBean>>(){}.getType());
            if(blogList==null || blogList.isEmpty()){
                recentBlogLayout.setVisibility(View.GONE);
                return;
            }
            recentBlogLayout.setVisibility(View.VISIBLE);
            // Both lines are hidden before refilling, so a one-post result after a two-post result
            // does not leave a stale second line.
            blogText1.setVisibility(View.GONE);
            blogText2.setVisibility(View.GONE);
            if(blogList.size() >= 1) {
                blogText1.setVisibility(View.VISIBLE);
                blogText1.setText(blogList.get(0).content);
                // The id is copied into a final local, so each listener opens the post from this
                // load even after later reloads.
                final String firstBlogId = blogList.get(0).id;
                blogText1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        startActivity(new Intent(CommunityBlogActivity.this, NewWeiboDetailActivity.class)
                                .putExtra("", firstBlogId));
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
            if(blogList.size() >= 2) {
                blogText2.setVisibility(View.VISIBLE);
                blogText2.setText(blogList.get(1).content);
                final String secondBlogId = blogList.get(1).id;
                blogText2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        startActivity(new Intent(CommunityBlogActivity.this, NewWeiboDetailActivity.class)
                                .putExtra("", secondBlogId));
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the header from info and closes the screen unless ispause is exactly "0". It is called
     * again after topic edits, so every branch sets its view state both ways. Any exception stops
     * the remaining steps and is only printed.
     */
    private void showTopicInfo(final TopicInfoBean info) {
        try {
            if(info.ispause == null || !info.ispause.equals("0")){
                ToastUtils.showMessage(this, getString(R.string.toast_topic_is_pause));
                if(hasConcernChanged)
                    EventBus.getDefault().post(new BlogEvent(7));
                this.finish();
            }
            topicTitle=info.content;
            // With no cover URL, the second character of the topic name is shown in the
            // placeholder instead of an image.
            if(!TextUtils.isEmpty(info.coverurl)){
                iconPlaceholder.setVisibility(View.GONE);
                imageLoader.displayImage(info.coverurl, topicIcon,displayOptions,null);
            }else{
                iconPlaceholder.setVisibility(View.VISIBLE);
                iconPlaceholder.setText(String.valueOf(info.content.charAt(1)));
            }
            topicName.setText(info.content);
            titleTop.setText(info.content);
            // Both counts go through NumberUtils.formatCount before being placed into the string
            // resource.
            topicCount.setText(String.format(getString(R.string.blogcount_and_readcount),
                    NumberUtils.formatCount(info.blogcount),NumberUtils.formatCount(info.totalreadcount)));
            // A null or "0" bigbookid means no linked comic, so the link is hidden; otherwise
            // tapping it opens that book's detail.
            if(info.bigbookid == null || info.bigbookid.equals("0")){
                topicComic.setVisibility(View.GONE);
            }else{
                topicComic.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        MobclickAgent.onEvent(CommunityBlogActivity.this, "",
                                getResources().getString(R.string.umeng_htxqkmh));
                        BookDetailExposure bookDetailExposurebean=new BookDetailExposure(info.bigbookid,
                                info.bookstore_id, "", 0);
                        BookDetailActivity.start(CommunityBlogActivity.this,bookDetailExposurebean,true);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
            // Only "1" counts as followed; null or any other value shows the follow icons.
            if(info.iscollected != null && info.iscollected.equals("1")){
                concernButton.setBackgroundResource(R.drawable.topic_remove_concern);
                concernButtonTop.setBackgroundResource(R.drawable.topic_remove_concern2);
                isConcerned=true;
            }else{
                concernButton.setBackgroundResource(R.drawable.topic_add_concern);
                concernButtonTop.setBackgroundResource(R.drawable.topic_add_concern2);
                isConcerned=false;
            }
            // In both branches the title threshold is the header height minus 40dp: 133/93dp
            // without a description and 190/150dp with one.
            if(TextUtils.isEmpty(info.discription)){
                ViewGroup.LayoutParams container = topView.getLayoutParams();
                container.height = DensityUtils.dip2px(this, 133);
                topView.setLayoutParams(container);
                titleShowHeight = DensityUtils.dip2px(this, 93);
                topicBrief.setVisibility(View.GONE);
            }else{
                ViewGroup.LayoutParams container = topView.getLayoutParams();
                container.height = DensityUtils.dip2px(this, 190);
                topView.setLayoutParams(container);
                titleShowHeight = DensityUtils.dip2px(this, 150);
                topicBrief.setText(info.discription);
                topicBrief.setVisibility(View.VISIBLE);
            }
            // Reports the view with the source screen from fromWhere and the current follow state.
            EventReporter.reportTopicDetail(this,"",fromWhere,topicId,topicTitle,isConcerned==true?"":"");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Reports the daily read task at most once per calendar day per uid, using a date stored under
     * readweibo_date. The date is saved right after the request is sent, not in its callback, so a
     * failed report is not retried that day. The strip reloads on every resume, so posts made on
     * another screen show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        String readDate = SpUtils.getString(this,
                "readweibo_date",AppConfig.UserInfo2.uid,"");
        if (!CommonUtils.isToday(readDate)) {
            ApiClient.reportDailyTask(CommunityBlogActivity.this,
                    AppConfig.UserInfo2.uid,9,new ResponseCallback2(this) {
                        @Override
                        public void onResponseSuc(String s) {
                        }
                        @Override
                        public void onResponseFail(Throwable throwable, String s) {
                        }
                    });
            SpUtils.
                    putString(this,"readweibo_date",AppConfig.UserInfo2.uid, CommonUtils.getCurrentDate());
        }

        loadBlogList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The first back press posts the follow change if needed and finishes, returning false.
     * Repeated presses and other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (hasConcernChanged) {
                EventBus.getDefault().post(new BlogEvent(7));
            }
            this.finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Header and compact-title-bar controls share cases. Every early return calls onClickEventExit
     * so that each enter call stays paired with an exit call.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back:
            case R.id.back_top:
                if(hasConcernChanged)
                    EventBus.getDefault().post(new BlogEvent(7));
                this.finish();
                break;
            case R.id.right_more:
            case R.id.top_more:
                // Opening the topic data screen needs loaded topic info to pass along.
                if(topicInfo == null){
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                Intent intent = new Intent(this, TopicDataActivity.class);
                intent.putExtra("TopicInfoBean", topicInfo);
                startActivityForResult(intent,topicDataRequestCode);
                break;
            case R.id.image_concern:
            case R.id.image_concern_top:
                // Users who are not logged in are sent to login with request code 20; its result
                // triggers a topic reload, which refreshes the follow state.
                if (CommonUtils.isEmpty(AppConfig.UserInfo2.uid)) {
                    startActivityForResult(new Intent(CommunityBlogActivity.this,
                            LoginActivity.class), 20);
                    Toast.makeText(CommunityBlogActivity.this,
                            getString(R.string.login_concern_topic),
                            Toast.LENGTH_SHORT).show();
                } else {
                    toggleConcern();
                }
                break;
            case R.id.bottom_layout:
                // Taps less than 1000 ms after the last accepted one are dropped without updating
                // lastClickTime. For example, with taps at 5000, 5600 and 6100 ms, the second is
                // dropped and the third passes because 6100 minus 5000 is 1100.
                long currentTime = System.currentTimeMillis();
                if(currentTime - lastClickTime<1000){
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                lastClickTime = currentTime;
                Intent it = new Intent(this, BlogNoticeSendActivity.class);
                it.putExtra("topicid", topicId);
                it.putExtra("title", topicTitle);
                if (CommonUtils.isEmpty(AppConfig.UserInfo2.uid)) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 20);
                    Toast.makeText(this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(it);
                    MobclickAgent.onEvent(CommunityBlogActivity.this, "",
                            getResources().getString(R.string.umeng_htxqftdj));
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 更改关注和取消关注状态
     */
    private void toggleConcern() {
        if (CommonUtils.isNetworkAvailable(this)) {
            ApiClient.concernTopic(this, AppConfig.UserInfo2.uid, topicId,
                    "",	isConcerned ?  "":"", new
                    ResponseCallback2(this) {
                        @Override
                        public void onResponseSuc(String s) {

                        }

                        @Override
                        public void onResponseFail(Throwable throwable, String s) {

                        }
                    });
            if (isConcerned) {
                concernButton.setBackgroundResource(R.drawable.topic_add_concern);
                concernButtonTop.setBackgroundResource(R.drawable.topic_add_concern2);
                ToastUtils.showMessage(this,getString(R.string.remove_topic_success));
            } else {
                concernButton.setBackgroundResource(R.drawable.topic_remove_concern);
                concernButtonTop.setBackgroundResource(R.drawable.topic_remove_concern2);
                ToastUtils.showMessage(this,getString(R.string.collect_topic_success));
            }
            isConcerned = !isConcerned;
            hasConcernChanged = true;
        } else {
            Toast.makeText(this, R.string.detail_net_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration done in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers BlogEvent posts here on the main thread; the handler does nothing with
     * them.
     */
    public void onEventMainThread(BlogEvent event) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 20 (login) reloads the topic whatever the result code. A topic edit result
        // copies only the extras that are present into topicInfo and redraws the header.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 20){
            loadTopicInfo();
        }else if(requestCode==topicDataRequestCode){
            if(data==null || topicInfo==null){
                return;
            }else{
                if(data.getStringExtra("description")!=null){
                    topicInfo.discription = data.getStringExtra("description");
                }
                if(data.getStringExtra("coverurl")!=null){
                    topicInfo.coverurl = data.getStringExtra("coverurl");
                }
                showTopicInfo(topicInfo);
            }
        }
    }

    /**
     * A tab is checked only when it is not already checked. Checking it fires onCheckedChanged,
     * which moves the pager, so the guard keeps a swipe from starting a second round of updates.
     */
    public void selectTab(String tab) {
        switch (tab) {
            case TAB_UPDATE:
                if (!updateTab.isChecked()) {
                    updateTab.setChecked(true);
                }
                break;
            case TAB_HOT:
                if (!hotTab.isChecked()) {
                    hotTab.setChecked(true);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Page index 0 maps to case 1 (update) and index 1 to case 2 (hot).
        switch (arg0+1) {
            case 1:
                selectTab(TAB_UPDATE);
                break;
            case 2:
                selectTab(TAB_HOT);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Moves the pager to match the checked tab; together with onPageSelected this keeps tabs
        // and pages in step in both directions.
        switch (checkedId) {
            case R.id.rbtn_update:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rbtn_hot:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Starts the main tab screen only when it is not already on the activity stack, so no second
     * copy is created.
     */
    public void openTabSelectIfNeeded() {
        if (!ActivityStackUtils.isActivityExist(TabSelectActivity.class)) {
            startActivity(new Intent(this, TabSelectActivity.class));
        }
    }

    @Override
    public void finish() {
        // Each close path runs through here, so a screen opened from a push always checks for the
        // main tab screen before closing.
        if (fromPush) {
            openTabSelectIfNeeded();
        }
        super.finish();
    }

}
