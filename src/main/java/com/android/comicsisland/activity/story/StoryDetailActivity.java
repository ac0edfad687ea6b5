/*
 * Shows one story's detail screen: a collapsing header with cover, blurred background, author and
 * read count, and three tabbed pages (intro, catalogue, comments) that receive the loaded
 * StoryBean. onCreate only builds views and tabs. onResume fetches the story through
 * GlobalStoryApi while `story` is null; on success it fills the header, hands the bean to every
 * fragment and requests the user account, whose reply drives the VIP button through updateVipView,
 * requestVipConfig and updateVipButton. The catalogue fragment reports parts back through
 * onPartsLoaded, and collecting and reading both refuse to proceed until `partList` and
 * `firstPart` are set. Collection state lives in the local store and is re-read on every resume.
 */
package com.android.comicsisland.activity.story;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.FeedBackActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.PostBookDiscussActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.adapter.StoryPagerAdapter;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.BookDetailExposure;
import com.android.comicsisland.bean.ConfigBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipConfigBean;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.bean.story.StoryReadBean;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.fragment.StoryTabFragment;
import com.android.comicsisland.fragment.story.CatalogueFragment;
import com.android.comicsisland.fragment.story.CommentFragment;
import com.android.comicsisland.fragment.story.IntroFragment;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.story.db.StorageServiceImpl;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.BitmapUtils3;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.share.ShareHelper;
import com.android.comicsisland.widget.DrawableCenterTextView;
import com.android.comicsisland.prefs.SpUtils;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class StoryDetailActivity extends BaseActivity implements
        AppBarLayout.OnOffsetChangedListener, TabLayout.OnTabSelectedListener, View.OnClickListener, CatalogueFragment.CatalogueListener {
    /**
     * Intent key for the story id; start fills it from the exposure's book id and loadStoryInfo
     * reads it back.
     */
    public static String STORY_ID_EXTRA = "story_id";
    private ImageView shareButton;
    private ImageView feedBackButton;
    private ImageView discussButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private CollapsingToolbarLayout toolbarLayout;
    private TextView titleView;
    private View topView;
    private AppBarLayout appBarLayout;

    public DrawableCenterTextView collectionButton;
    public DrawableCenterTextView startReadButton;

    public ImageView headBgImage;
    public RatingBar ratingBar;
    public TextView readCountView;
    public TextView authorView;
    public TextView bookNameView;
    public ImageView coverImage;
    public TextView vipView;
    /**
     * Null until the first successful load, and onResume keeps retrying while it is null; title
     * switching, collecting, discussing, sharing and reading all depend on it.
     */
    public StoryBean story;
    /**
     * Set only by handleUserInfo after a "200" reply; drives the VIP button and is handed to the
     * reader.
     */
    public UserAccountBean userAccount;
    /**
     * Cached by updateVipButton whenever it receives a non-null config, so later updateVipView
     * calls skip the network request.
     */
    private VipConfigBean vipConfig;
    /**
     * Value of the "TAG" extra; initViews uses it to pick the starting tab.
     */
    private String openTag;
    /**
     * Replaced by the intent extra in loadStoryInfo, which yields null when the extra is absent;
     * onResume skips the collection lookup for an empty or null id.
     */
    public String storyId = "40115";
    /**
     * Set only when the catalogue's first part has oid 1; collecting with sync and starting to
     * read both require it.
     */
    private StoryPartBean firstPart;
    /**
     * Latest part list reported by the catalogue fragment; null or empty means parts are still
     * loading.
     */
    List<StoryPartBean> partList;

    /**
     * Time of the last accepted start-reading tap, used for the 500 ms debounce in startReading.
     */
    private long lastReadTime;
    /**
     * From the "from_push" extra (default false); when true, finish first opens TabSelectActivity
     * if it is not already on the stack.
     */
    private boolean fromPush;

    /**
     * With a null exposure, no id extra is added, so loadStoryInfo reads a null story id.
     */
    public static void start(Context context, BookDetailExposure exposure) {
        Intent starter = new Intent(context, StoryDetailActivity.class);
        if (exposure != null) {
            starter.putExtra(STORY_ID_EXTRA, exposure.getBookId());
            starter.putExtra("exposure_object", exposure);
        }
        context.startActivity(starter);
    }

    /**
     * Compared with the "TAG" extra; a match opens the comments tab (index 2) with the discuss
     * button visible.
     */
    public static final String TAG_DISCUSS = "discuss";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data loading is left to onResume; only the views and tabs are set up here.
        setContentView(R.layout.activity_story_detail);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only while no story is held, so a failed or offline attempt is retried on the next
        // resume; a resume before the callback arrives can start a second request.
        if (null == story) {
            loadStoryInfo();
        }

        if (!TextUtils.isEmpty(storyId)) {
            // Local collection state is shown immediately without syncing; refreshCollectionState
            // then sets the start-read label and may update the stored copy.
            boolean collected = GlobalStoryApi.instance().getLocalService()
                    .isStoryCollectied(AppConfig.userInfo.uid, storyId);
            updateCollectionState(collected, false);
            refreshCollectionState();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void initViews() {
        MobclickAgent.onEvent(getApplicationContext(), "novel_detail", getString(R.string.novel_detail));
        // Read once here; finish consults it when the screen closes.
        fromPush = getIntent().getBooleanExtra("from_push",false);
        shareButton = (ImageView) findViewById(R.id.stroyDetail_share);
        feedBackButton = (ImageView) findViewById(R.id.stroyDetail_feedBack);
        discussButton = (ImageView) findViewById(R.id.stroyDetail_discuss);
        topView = findViewById(R.id.id_stickynavlayout_topview);
        titleView = (TextView) findViewById(R.id.stroyDetail_title);
        tabLayout = (TabLayout) findViewById(R.id.stroyDetail_tabBar);
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.stroyDetail_toolbarLayout);
        appBarLayout = (AppBarLayout) findViewById(R.id.stroyDetail_appBarlayout);
        collectionButton = (DrawableCenterTextView) findViewById(R.id.stroyDetail_collection);
        startReadButton = (DrawableCenterTextView) findViewById(R.id.stroyDetail_startRead);
        readCountView = (TextView) findViewById(R.id.storyDetail_smailHeadViewReadCount);
        vipView = (TextView) findViewById(R.id.storyDetail_smailHeadViewOpenVip);
        authorView = (TextView) findViewById(R.id.storyDetail_smailHeadViewAuthor);
        bookNameView = (TextView) findViewById(R.id.storyDetail_smailHeadViewBookName);
        headBgImage = (ImageView) findViewById(R.id.storyDetail_smailHeadViewImgBg);
        ratingBar = (RatingBar) findViewById(R.id.storyDetail_smailHeadViewStar);
        coverImage = (ImageView) findViewById(R.id.storyDetail_smailHeadViewCover);

        Toolbar toolbar = (Toolbar) findViewById(R.id.stroyDetail_toolbar);
        // An empty toolbar title leaves titleView as the only title, which onOffsetChanged shows
        // and clears.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Share, feedback, discuss, collection and VIP clicks all route through onClick; app bar
        // scrolling goes to onOffsetChanged.
        shareButton.setOnClickListener(this);
        feedBackButton.setOnClickListener(this);
        discussButton.setOnClickListener(this);
        appBarLayout.addOnOffsetChangedListener(this);
        collectionButton.setOnClickListener(this);
        vipView.setOnClickListener(this);

        // One empty page title per fragment, in the same order as the fragments below.
        String[] strings = { "", "", ""};
        // Order is fixed: index 0 intro, 1 catalogue, 2 comments; refreshFragments casts index 1
        // to CatalogueFragment and onTabSelected treats index 2 as the comments tab.
        fragments.add(new IntroFragment());
        fragments.add(new CatalogueFragment());
        fragments.add(new CommentFragment());

        viewPager.setAdapter(new StoryPagerAdapter(getSupportFragmentManager(), fragments, strings));

        // A limit equal to the page count keeps all three pages alive, so the catalogue can load
        // and report parts even while another tab is showing.
        viewPager.setOffscreenPageLimit(fragments.size());

        // The pager updates the tab bar on swipes and onTabSelected moves the pager on taps,
        // keeping the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(this);

        openTag = getIntent().getStringExtra("TAG");
        // The catalogue tab is the default start; the discuss tag opens comments and shows the
        // discuss button.
        if (TextUtils.equals(openTag,TAG_DISCUSS)) {
            viewPager.setCurrentItem(2);
            discussButton.setVisibility(View.VISIBLE);
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    public void loadStoryInfo() {
        // Overwrites the default id each time a load is attempted.
        storyId = getIntent().getStringExtra(STORY_ID_EXTRA);
        // Kept so reportExposure can send the exposure event once the story arrives.
        exposure = (BookDetailExposure) getIntent().getSerializableExtra("exposure_object");
        // Offline only shows a toast; story stays null, so the next resume tries again.
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showText(this, this.getResources().getString(R.string.net_not_connect));
        } else {
            GlobalStoryApi.instance().getService().asyncStoryInfo(storyId, new StoryRemoteCallBack() {
                @Override
                public void onSuccess(Object storyBean) {
                    onStoryReceived((StoryBean) storyBean);
                }

                // Skips all UI work if the activity is already finishing. showStoryHead runs
                // before refreshFragments so `story` is set by the time the user-account reply
                // reaches updateVipView, which does nothing while story is null.
                public void onStoryReceived(StoryBean bean) {
                    if (!isFinishing()) {
                        onStoryLoaded(bean);
                        showStoryHead(bean);
                        refreshFragments(bean);
                        reportExposure(bean);
                    }
                }

                @Override
                public void onError(StoryRemoteResult.Error error) {
                    // Only a toast; story stays null and is retried on the next resume.
                    ToastUtils.showText(StoryDetailActivity.this, getResources().getString(R.string.net_not_connect));
                }
            });
        }
    }

    public void onStoryLoaded(StoryBean bean) {

    }

    /**
     * Starts the user-account request (and, through it, the VIP button) and gives the bean to
     * every fragment. The visible fragment, if prepared and still marked first-resume, gets
     * firstResumeVisible exactly once because the flag is cleared first. When the visible page is
     * not the catalogue, the catalogue is told to load anyway, so parts arrive and onPartsLoaded
     * fires even if the user opened on the comments tab.
     */
    public void refreshFragments(StoryBean bean) {
        requestUserAccount();
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setData(bean);
        }
        int curIndex = viewPager.getCurrentItem();
        StoryTabFragment<StoryBean> currentFragment = fragments.get(curIndex);
        if (currentFragment.isFirstResume() && currentFragment.isPrepared()) {
            currentFragment.setFirstResume(false);
            currentFragment.firstResumeVisible();
        }

        if (!(currentFragment instanceof CatalogueFragment)) {
            // The cast relies on initViews placing CatalogueFragment at index 1.
            CatalogueFragment catalogueFragment = (CatalogueFragment) fragments.get(1);
            if (catalogueFragment.isPrepared()) {
                catalogueFragment.loadCatalogue();
            }
        }
    }

    private void showStoryHead(StoryBean bean) {
        // Setting the field here enables title switching, collecting and the VIP logic.
        story = bean;
        {
            // The rating is always 4.5; it is not taken from the bean.
            ratingBar.setRating(4.5f);
            // The read count comes from bean.lvct through NumberUtils.formatCount and is inserted
            // into the totile_read format.
            readCountView.setText(String.format(getString(R.string.totile_read),
                    NumberUtils.formatCount(bean.lvct)));
            // The author line is formatted from bean.au and bean.bt.
            authorView.setText(String.format(getString(R.string.bookdetial_author), bean.au, bean.bt));
            bookNameView.setText(bean.bn);

            // RGB_565 uses 2 bytes per pixel instead of 4, and power-of-two downsampling shrinks
            // the bitmap further; loading_bookrack shows until the cover arrives.
            DisplayImageOptions options = new ImageOptionsBuilder().build(
                    R.drawable.loading_bookrack, false,
                    ImageScaleType.IN_SAMPLE_POWER_OF_2,
                    Bitmap.Config.RGB_565);
            ImageLoader.getInstance().displayImage(bean.fm,
                    coverImage, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            try {
                                // The blurred cover becomes both the header background and the
                                // collapsing toolbar's scrim. Any Throwable, including an
                                // OutOfMemoryError, is swallowed, so a failed blur leaves the
                                // header unchanged.
                                Bitmap b = BitmapUtils3.blur(loadedImage, 100);
                                if (null != b) {
                                    headBgImage.setImageBitmap(b);
                                    Drawable drawable = new BitmapDrawable(view.getContext().getResources(), b);
                                    toolbarLayout.setContentScrim(drawable);
                                }
                            } catch (Throwable e) {

                            }
                        }
                    });
        }
    }

    /**
     * Does nothing before the story loads. Free stories hide the VIP view. Without a cached config
     * it requests one and returns; that reply calls updateVipButton with the stored userAccount,
     * which handleUserInfo saved before calling here.
     */
    public void updateVipView(UserAccountBean user) {
        if (story != null && vipView!= null) {
            if (story.isFree()) {
                vipView.setVisibility(View.GONE);
                return;
            } else {
                if (vipConfig == null) {
                    requestVipConfig();
                    return;
                }
                updateVipButton(user, vipConfig);
            }
        }
    }

    /**
     * Failures are ignored, so the VIP view keeps whatever state it had.
     */
    public void requestVipConfig() {
        ApiClient.requestConfig(this, new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String result) {
                handleVipConfigResponse(result);
            }

            @Override
            public void onResponseFail(Throwable error, String content) {
            }
        });
    }

    /**
     * A null config hides the view. The discount is shown times ten, so 0.5 becomes "5.0", and the
     * discount text is applied only when 0 < dis < 1; otherwise the text set earlier or in the
     * layout remains. Monthly members ("1") get a plain transparent label with a 1 dp left
     * padding: the discount tip, or the already-bought text when the story is VIP-free.
     * Non-members see the not-bought text for VIP-free stories and the discount tip otherwise.
     */
    public void updateVipButton(UserAccountBean user, VipConfigBean vipConfigBean) {
        if (vipConfigBean != null) {
            vipConfig = vipConfigBean;
            double dis = vipConfig.getVipDiscount();
            String disNum = String.valueOf(dis * 10);
            if (user != null && TextUtils.equals("1", user.ismonthly)) {
                vipView.setVisibility(View.VISIBLE);
                if (!story.isVipFree()) {
                    if (dis > 0 && dis < 1) {
                        disNum = String.format(getString(R.string.vip_buy_tip), disNum);
                        vipView.setText(disNum);
                    }
                } else {
                    vipView.setText(getString(R.string.vip_buy_alreay));
                }
                vipView.setBackgroundResource(android.R.color.transparent);
                vipView.setCompoundDrawables(null, null, null, null);
                ViewGroup.LayoutParams layoutParams = vipView.getLayoutParams();
                vipView.setPadding(DensityUtils.dip2px(this, 1f), 0, 0, 0);
                // Setting the same params again requests a new layout after the padding change.
                vipView.setLayoutParams(layoutParams);
            } else if (story.isVipFree()) {
                vipView.setText(getString(R.string.vip_not_buy));
                vipView.setVisibility(View.VISIBLE);
            } else {
                if (dis > 0 && dis < 1) {
                    disNum = String.format(getString(R.string.vip_not_buy_tip), disNum);
                    vipView.setText(disNum);
                }
                vipView.setVisibility(View.VISIBLE);
            }
        } else {
            vipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Enter and exit of the click trace bracket the whole dispatch, so exit must stay after
        // the switch.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.stroyDetail_back:
                finish();
                break;
            case R.id.stroyDetail_feedBack:
                openFeedBack();
                break;
            case R.id.stroyDetail_share:
                // Can run before the story loads, in which case ShareHelper receives null.
                ShareHelper.shareStory(this, story);
                break;
            case R.id.stroyDetail_collection:
                onCollectionClick();
                break;
            case R.id.stroyDetail_startRead:
                startReading();
                break;
            case R.id.stroyDetail_discuss:
                openDiscuss();
                break;
            case R.id.storyDetail_smailHeadViewOpenVip:
                // Falls through to default, which only breaks, so no other action runs.
                openVipOrder();
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (topView != null && story != null) {
            boolean haveTitle = !TextUtils.isEmpty(titleView.getText().toString());

            if (offset <= -(topView.getHeight() / 2)) {
                if (!haveTitle) {
                    setTitleText(story.bn,
                            R.drawable.bookdetial_share_no_bg_up, -1,
                            R.drawable.detial_feedback_no_bg, -1);
                }
            } else {
                if (haveTitle) {
                    setTitleText("",
                            R.drawable.bookdetial_share_no_bg,
                            R.drawable.shap_bookdetial_share_bg,
                            R.drawable.detial_feedback_no_bg,
                            R.drawable.shap_bookdetial_share_bg);
                }
            }
        }
    }

    /**
     * Only the title text is applied here; an empty title is what onOffsetChanged reads as the
     * expanded state.
     */
    public void setTitleText(String title, int shareResId, int shareBgResId, int feedbackResId, int feedbackBgResId) {
        titleView.setText(title);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // Compares the tab position with the pager's current child view count, so a tab whose page
        // view does not exist yet is not forwarded.
        if (viewPager != null && position < viewPager.getChildCount()) {
            viewPager.setCurrentItem(position);

            // The discuss button shows only on the comments tab.
            discussButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);

            // Sends one analytics event per tab selection, keyed by position.
            if (position == 0) {
                MobclickAgent.onEvent(getApplicationContext(), "novel_introduce", getString(R.string.novel_introduce));
            } else if (position == 1) {
                MobclickAgent.onEvent(getApplicationContext(), "novel_catalogue", getString(R.string.novel_catalogue));
            } else if (position == 2) {
                MobclickAgent.onEvent(getApplicationContext(), "novel_comment", getString(R.string.novel_comment));
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    protected void onRemoteCode(String result, int type) {
        super.onRemoteCode(result, type);
        if (result == null) {
            return;
        }

        switch (type) {
            case 10000000:
                handleUserInfo(result);
                break;
        }
    }

    /**
     * Proceeds only when "code" is "200", then parses "info" into the account, stores it and
     * refreshes the VIP view. Parse errors are printed and the previous account is kept.
     */
    private void handleUserInfo(String result) {
        try {
            String stateCode = com.android.comicsisland.net.JsonParser.getValue(result, "code");
            if ("200".equals(stateCode)) {
                String info = com.android.comicsisland.net.JsonParser.getValue(result, "info");
                UserAccountBean user = JsonUtils.fromJson(info, UserAccountBean.class);
                if (user != null) {
                    userAccount = user;
                    updateVipView(userAccount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the first config entry whose key is "vipbuymutilchapters", parses its content as a
     * VipConfigBean and passes it with the current account to updateVipButton, which caches it.
     * With no match nothing changes and vipConfig stays null, so the next updateVipView requests
     * the config again.
     */
    private void handleVipConfigResponse(String result) {
        try {
            String stateCode = CommonUtils.getJsonValue(result, "code");
            if ("200".equals(stateCode)) {
                String info = CommonUtils.getJsonValue(result, "info");
                List<ConfigBean> list=JsonParser.parseList(info, new TypeToken<List<ConfigBean>>() {}.getType());
                ConfigBean configBean = null;
                if (null != list && list.size() >0) {
                    for (ConfigBean bean : list) {
                        if ("vipbuymutilchapters".equals(bean.getKey())) {
                            configBean = bean;
                            break;
                        }
                    }
                    if (null != configBean) {
                        VipConfigBean config = JsonParser.parseObject(configBean.getContent(), VipConfigBean.class);
                        updateVipButton(userAccount,config);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not logged in: opens login with request code 5, and onActivityResult then re-fetches the
     * account. Story not loaded: shows a loading toast. Otherwise flips the locally stored state
     * with syncing on.
     */
    public void onCollectionClick() {
        // 未登录
        if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 5);
            ToastUtils.show(this, R.string.login_collection);
        } else if (TextUtils.isEmpty(storyId) || null == story) { // 无id，未加载详情
            ToastUtils.show(this, R.string.loading);
        } else {
            boolean collected = GlobalStoryApi.instance().getLocalService()
                    .isStoryCollectied(AppConfig.userInfo.uid, storyId);
            updateCollectionState(!collected, true);
        }
    }

    /**
     * 更新收藏按钮的状态
     */
    public void updateCollectionState(boolean collected, boolean sync) {
        if (collectionButton != null) {
            if (collected) {
                Drawable drawable = getResources().getDrawable(
                        R.drawable.bookdetial_collection);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectionButton.setCompoundDrawables(drawable, null, null, null); // 设置左图标
                collectionButton.setCompoundDrawablePadding(DensityUtils.dip2px(this, 7f));
                collectionButton.setText(getString(R.string.collection_ed));
                if (sync) {
                    if (null == partList || partList.size() <=0 || firstPart == null) {
                        ToastUtils.show(this, getString(R.string.toast_storydetail_is_loading));
                        updateCollectionState(false, false);
                        return;
                    }

                    if (firstPart != null) {
                        // A newly collected story records the first part as its read position.
                        story.read_vid = firstPart.getVid();
                        story.read_vn = firstPart.getVn();
                        story.read_oid = firstPart.getOid();

                        MobclickAgent.onEvent(getApplicationContext(), "novel_like", getString(R.string.novel_like));
                        GlobalStoryApi.instance().getLocalService().collectStroy(AppConfig.userInfo.uid, story);
                    }
                }
            } else {
                Drawable drawable = getResources().getDrawable(
                        R.drawable.bookdetial_uncollection);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectionButton.setCompoundDrawables(drawable, null, null, null); // 设置左图标
                collectionButton.setCompoundDrawablePadding(DensityUtils.dip2px(this, 7f));
                collectionButton.setText(getString(R.string.tab_collection));
                if (sync) {
                    GlobalStoryApi.instance().getLocalService().deleteCollectStory(storyId);
                    GlobalStoryApi.instance().getLocalService().deleteFileLastBookmark(storyId);
                    if(story!=null) {
                        File delFile = new File(StorageServiceImpl.getFullChapterKocFilePath(AppConfig.userInfo.uid, story.bn));
                        File delSingleFile = new File(StorageServiceImpl.getSingleChapterKocDirectory(AppConfig.userInfo.uid, story.bn));
                        File delFile2 = new File(StorageServiceImpl.getFullChapterKocFilePath("1234", story.bn));
                        File delSingleFile2 = new File(StorageServiceImpl.getSingleChapterKocDirectory("1234", story.bn));
                        SpUtils.deleteFile(delFile);
                        SpUtils.deleteFile(delSingleFile);
                        SpUtils.deleteFile(delFile2);
                        SpUtils.deleteFile(delSingleFile2);
                    }
                    refreshCollectionState();
                }
            }
        }
    }

    /**
     * 刷新收藏及上次阅读状态
     */
    public void refreshCollectionState() {
        StoryBean fromDb = GlobalStoryApi.instance().getLocalService().queryCollectStroy(AppConfig.userInfo.uid, storyId);
        boolean readed = fromDb != null && !TextUtils.isEmpty(String.valueOf(fromDb.read_vid));

        if (null != startReadButton) {
            CharSequence newStatus = getResources().getString(
                    readed ? R.string.umeng_read : R.string.start_read);
            startReadButton.setText(newStatus);
        }

        if (readed && null != story) {
            if (fromDb.ibvo < story.ibvo) {
                fromDb.updateSelf(story);
                GlobalStoryApi.instance().init(this).getLocalService().updateCollectStroy(AppConfig.userInfo.uid, fromDb);
            }
        }
    }

    /**
     * 意见反馈
     */
    public void openFeedBack() {
        MobclickAgent.onEvent(getApplicationContext(), "novel_feedback", getString(R.string.novel_feedback));
        // Passes "detail" as the source and the book name, or an empty string before the story
        // loads.
        FeedBackActivity.start(this, "detail", null, null == story ? "" : story.bn, null);
    }

    /**
     * 发表讨论
     */
    public void openDiscuss() {
        // Checks the network first, then login (request code 5). It opens the post screen only
        // once the story is loaded, using REQUEST_DISCUSS's value 1 as the request code.
        if (!CommonUtils.isNetworkAvailable(this)) {
            this.showToast(getString(R.string.netWrong));
        } else if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 5);
            ToastUtils.show(this, R.string.login_home_ring);
        } else {
            if (null != story) {
                Intent intent = new Intent(this, PostBookDiscussActivity.class);
                intent.putExtra(PostBookDiscussActivity.bookNameKey, story.bn);
                intent.putExtra(PostBookDiscussActivity.bookIdKey, story.bid);
                intent.putExtra(PostBookDiscussActivity.coverUrlKey, story.fm);
                intent.putExtra(PostBookDiscussActivity.fromKey, StoryDetailActivity.class.getSimpleName());
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * 开通VIP
     */
    public void openVipOrder() {
        // Monthly members ("1") get no action. Others open the order screen with their balance and
        // order flag "3" (request code 3). Without an account it either asks for login or fetches
        // the account, and the user must tap again after the reply arrives.
        if (null != userAccount) {
            if (!TextUtils.equals("1", userAccount.ismonthly)) { // 未开通月票
                Intent intent = new Intent(this, OrderVipActivity.class);
                intent.putExtra("overdaodan", userAccount.usingdeposit);// 余额
                intent.putExtra("orderFlag", "3");
                startActivityForResult(intent, 3);
            }
        } else { // 用户信息还未拉取成功
            if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 5);
            } else {
                requestUserAccount();
            }
        }
    }

    private void requestUserAccount() {
        // Uses the uid from AppConfig; failures are ignored and leave userAccount as it was.
        ApiClient.requestUserInfo(this, AppConfig.userInfo.uid, new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String result) {
                handleUserInfo(result);
            }

            @Override
            public void onResponseFail(Throwable error, String content) {
            }
        });
    }

    /**
     * 开始阅读
     */
    public void startReading() {
        // Refuses until the story and its parts are loaded. Taps are debounced: lastReadTime
        // starts at 0, so the first tap passes. With an accepted tap at t=1000, a tap at t=1300 is
        // ignored and one at t=1600 passes (600 >= 500).
        if (null == story || null == firstPart || null == partList ||
                partList.size() == 0) {
            ToastUtils.showText(this, getResources().getString(R.string.loading));
        } else {
            if (System.currentTimeMillis() - lastReadTime >= 500) { // 防止重复点击
                lastReadTime = System.currentTimeMillis();
                MobclickAgent.onEvent(getApplicationContext(), "novel_read", getString(R.string.novel_read));
                // A collected story resumes from its stored read position; otherwise reading
                // starts at the first part.
                StoryBean collected = GlobalStoryApi.instance().getLocalService().queryCollectStroy(AppConfig.userInfo.uid, storyId);
                int vid = null != collected ? collected.read_vid : firstPart.getVid();
                int oid = null != collected ? collected.read_oid : firstPart.getOid();
                StoryReadBean bean = new StoryReadBean();
                bean.bid = storyId;
                bean.bn = story.bn;
                bean.cid = String.valueOf(vid);
                bean.oid = oid;
                bean.story = story.clone();
                // The parts handed to the reader are read from the local database by story id and
                // oid, not taken from partList.
                bean.partList = StoryCollectDbOperator.getStoryChaptersListByOID(GlobalStoryApi.instance().getDbo(),storyId,oid,100);
                bean.userAccount = userAccount;

                // Request code 6; the result comes back through onActivityResult, which re-fetches
                // the account.
                Intent intent = new Intent(this, KingReaderActivity.class);
                intent.putExtra("storyReadBean", bean);
                startActivityForResult(intent, 6);
            }
        }
    }

    @Override
    public void onPartsLoaded(List<StoryPartBean> partBeans) {
        partList = partBeans;
        if (null != partBeans && partBeans.size() > 0 &&
                partBeans.get(0).getOid() == 1) {
            firstPart = partBeans.get(0);
        }
    }

    /**
     * Capacity 3, filled in the fixed order of initViews.
     */
    private List<StoryTabFragment<StoryBean>> fragments = new ArrayList<StoryTabFragment<StoryBean>>(3);

    /**
     * Matches the request code openDiscuss passes when opening the post screen.
     */
    public static final int REQUEST_DISCUSS = 1;
    /**
     * Null when the screen was started without an exposure; reportExposure then sends nothing.
     */
    private BookDetailExposure exposure;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Forwards the result only to the fragment on the visible page, for example the comments
        // tab after posting. It then always re-fetches the account, so VIP and member state
        // reflect a login (code 5) or VIP order (code 3).
        super.onActivityResult(requestCode, resultCode, data);

        if (fragments != null && viewPager.getCurrentItem() < fragments.size()) {
            fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode,
                    data);
        }

        // 重新获取vip按钮状态
        requestUserAccount();
    }

    /**
     * Sends the detail exposure with an empty first argument, the exposure's position, keyword,
     * navigation path and index, and the loaded book's id and name.
     */
    private void reportExposure(StoryBean book) {
        if (exposure != null && book != null) {
            EventReporter.reportDetailExposure(this, "", exposure.getPosId(), book.bid, book.bn, exposure.getSearchKeyWord(), exposure.getNavigationPath(), exposure.getIndex());
        }
    }
    public void openTabSelect() {
        // Launches TabSelectActivity only if it is not already on the activity stack, so no second
        // copy is started.
        if (!ActivityStackUtils.isInStack(TabSelectActivity.class)) {
            Intent intent = new Intent(this, TabSelectActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        // A screen opened from a push starts the main tab screen before closing.
        if (fromPush) {
            openTabSelect();
        }
        super.finish();
    }

}
