/*
 * Shows one user's profile page. The header holds the avatar, background image, counts, and follow
 * and chat controls, and below it is a paged list of that user's blog posts. onCreate reads the
 * target user id from the intent and binds the views, then sends the user-info request and the
 * first blog-list request. The responses reach applyUserInfo and showBlogList, which fill the
 * header and hand list items to the adapter. followState, the "1"/"0" follow flag, has to stay in
 * step with followButton and the toolbar follow icon, and onCreateOptionsMenu, applyUserInfo and
 * toggleFollow each redraw them. When viewers open their own page, tapping the background leads
 * through a permission check to the picture selector, and the chosen image is uploaded and saved
 * as the new background.
 */
package com.android.comicsisland.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BlogListItem;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.RoleListBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.UserTalentInfoBean;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.config.FeatureConfig;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.net.RequestParams;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.FollowUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.PermissionUtil;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.utils.UiUtils;
import com.android.comicsisland.view.IOSDialog;
import com.android.comicsisland.view.TalentDetailViewBuilder;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.HeaderFooterRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.ListItem;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.arvin.pictureselector.entities.ImageEntity;

/**
 * The activity is its own click listener, IOSDialog listener and list-item listener. The header
 * buttons, the background dialog and whole-row taps in the blog list therefore all arrive at
 * methods of this class.
 */
@NBSInstrumented
public class TalentDetailActivity extends BaseActivity implements View.OnClickListener, IOSDialog.OnEventListener, com.quadelia.hfrecyleviewlib.BaseViewHolder.OnItemClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, so it comes first. With the
        // platform title bar removed, the layout's Toolbar serves as the action bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent_detail);
        // EventBus rejects a second registration of the same subscriber, so the check guards a
        // repeated onCreate path. The matching unregister happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The picture selector is a shared singleton. This configuration allows cropping, turns
        // off its built-in camera entry, limits the choice to one image and sets the status bar
        // colour, and it applies to the later showSelector and showTakePhotoAndCrop calls.
        net.arvin.pictureselector.utils.PSConfigUtil.getInstance().setCanCrop(true).setCanTakePhoto(false).setMaxCount(1).setStatusBarColor(R.color.ps_colorPrimaryDark);

        // Avatar options: a placeholder while loading and on failure, disk caching, and RGB_565
        // decoding, which uses 2 bytes per pixel instead of the 4 of ARGB_8888. The same options
        // object is passed to every BlogListItem.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Background options use a different placeholder. They are given to each BlogListItem and
        // are used again when the newly uploaded background is shown.
        backgroundOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.talent_top_back)
                .showImageOnFail(R.drawable.talent_top_back)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The order matters. readIntentExtras sets the user ids that both requests send, and
        // bindViews creates the adapter before bindAdapterListeners attaches to it and before a
        // blog-list response can call adapter.setItems.
        readIntentExtras();
        bindViews();
        loadUserInfo();
        bindAdapterListeners();
        loadBlogList();
        // While the header is pulled down, the background moves at half the pull distance, offset
        // by the scroll parallax. Example: an offset of 200 gives headerOffset 100, and with
        // parallaxOffset 50 the translationY is 50. The toolbar fades as the pull grows: percent
        // 0.4 gives alpha 0.6, and any percent of 1 or more gives 0.
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderPulling(com.scwang.smartrefresh.layout.api.RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {
                headerOffset = offset / 2;
                parallaxImage.setTranslationY(headerOffset - parallaxOffset);
                toolbar.setAlpha(1 - Math.min(percent, 1));
            }

            // Releasing repeats the same calculation, so the image and the toolbar follow the
            // header back as it springs closed.
            @Override
            public void onHeaderReleasing(com.scwang.smartrefresh.layout.api.RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {
                headerOffset = offset / 2;
                parallaxImage.setTranslationY(headerOffset - parallaxOffset);
                toolbar.setAlpha(1 - Math.min(percent, 1));
            }

        });
        // Scrolling the page drives the background parallax and switches between the toolbar and
        // the separate topView.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // 170dp converted to pixels. On a 3x-density screen this is 510px.
            private int scrollThreshold = DensityUtils.dpToPx(TalentDetailActivity.this, 170);
            private int lastScrollY = 0;

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Parallax is updated only while the previous scroll position was below the
                // threshold. scrollY is clamped first, so with a 510px threshold a jump to 600
                // leaves parallaxOffset at 510 and translationY at headerOffset minus 510.
                if (lastScrollY < scrollThreshold) {
                    scrollY = Math.min(scrollThreshold, scrollY);
                    parallaxOffset = scrollY > scrollThreshold ? scrollThreshold : scrollY;
                    // While inside the parallax range, the toolbar gets a white background in
                    // place of the transparent one set at the end of onCreate.
                    toolbar.setBackgroundColor(getResources().getColor(R.color.white));
                    parallaxImage.setTranslationY(headerOffset - parallaxOffset);
                }
                lastScrollY = scrollY;
                // canScrollUp is false only when the view is scrolled fully to the top. In that
                // position the toolbar is hidden and topView is shown; in every other position it
                // is the other way round.
                if (!com.scwang.smartrefresh.layout.util.ScrollBoundaryUtil.canScrollUp(scrollView)) {
                    toolbar.setVisibility(View.GONE);
                    findViewById(R.id.topView).setVisibility(View.VISIBLE);
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    findViewById(R.id.topView).setVisibility(View.GONE);
                }
            }
        });
        // The toolbar starts transparent so the background image shows through it until the first
        // scroll.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        // Analytics event recorded each time the page is created.
        MobclickAgent.onEvent(this, "gerenzy", "");
        // The role list is fetched only for a logged-in viewer. shareListener uses it to match a
        // post's topics against the viewer's roles.
        if (AppConfig.userInfo.uid != null) {
            loadRoleList();
        }
    }

    /**
     * loginUserId is a snapshot of the global uid, refreshed later in onResume. targetUserId is
     * null when the caller passed no "userid" extra. fromPush is read by finish.
     */
    private void readIntentExtras() {
        loginUserId = AppConfig.userInfo.uid;
        targetUserId = getIntent().getStringExtra("userid");
        fromPush = getIntent().getBooleanExtra("from_push", false);
    }

    private void bindViews() {
        parallaxImage = (ImageView) findViewById(R.id.parallax);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        privateChatView = (TextView) findViewById(R.id.private_chat);
        // The chat entry appears only when the chat feature flag is on. onCreateOptionsMenu and
        // applyUserInfo may hide it again for the viewer's own profile.
        privateChatView.setVisibility(FeatureConfig.chatEnabled ? View.VISIBLE : View.GONE);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        nameView = (TextView) findViewById(R.id.tvName);
        followButton = (TextView) findViewById(R.id.follow);
        followsView = (TextView) findViewById(R.id.follows);
        fansView = (TextView) findViewById(R.id.fans);
        signatureView = (TextView) findViewById(R.id.signature);
        dynamicView = findViewById(R.id.tv_dynamic);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        genderIcon = (ImageView) findViewById(R.id.iv_gender);
        vipIcon = (ImageView) findViewById(R.id.iv_vip);
        userTypeIcon = (ImageView) findViewById(R.id.user_typeV);
        emptyView = findViewById(R.id.mView);
        levelView = (TextView) findViewById(R.id.iv_level);
        avatarView = (ImageView) findViewById(R.id.avatar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        footerView = (ClassicsFooter) findViewById(R.id.footer);
        // Installing the toolbar as the support action bar routes onCreateOptionsMenu into it and
        // replaces the title text with the custom title view.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.back_normal);
        toolbar.inflateMenu(R.menu.talent_toolbar_menu);
        toolbar.getMenu().findItem(R.id.item_mail).setVisible(FeatureConfig.chatEnabled);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Menu items repeat the header buttons. The mail item goes through the same checks as the
        // chat button, and the follow item behaves exactly like the follow button in onClick.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.item_mail) {
                    startPrivateChat2();
                } else if (id == R.id.item_follow) {
                    // With no logged-in user, the login screen opens with request code 20. When it
                    // returns OK, onActivityResult reloads the role list.
                    if (TextUtils.isEmpty(loginUserId)) {
                        Toast.makeText(TalentDetailActivity.this, getString(R.string.login_attention), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(TalentDetailActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 20);
                    } else {
                        // On the viewer's own profile, the follow control becomes an entry to
                        // profile editing instead of a follow toggle.
                        if (loginUserId.equals(targetUserId)) {
                            startActivity(new Intent(TalentDetailActivity.this, UserInfoEditActivity.class));
                        } else {
                            toggleFollow();
                        }
                    }
                }
                return true;
            }
        });
        followButton.setOnClickListener(this);
        privateChatView.setOnClickListener(this);
        findViewById(R.id.followView).setOnClickListener(this);
        findViewById(R.id.fansView).setOnClickListener(this);
        findViewById(R.id.imgClickView).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        // The builder view holds the works, collection and topic sections. It is attached to the
        // header but stays hidden until bindUserInfo fills it with data.
        LinearLayout headView = (LinearLayout) findViewById(R.id.head_view);
        userInfoBuilder = new TalentDetailViewBuilder(this);
        userInfoBuilder.setOrientation(LinearLayout.VERTICAL);
        userInfoBuilder
                .initWorksView()
                .initCollectView()
                .initTopicView();

        headView.addView(userInfoBuilder);
        userInfoBuilder.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new HeaderFooterRecyclerAdapter();
        recyclerView.setAdapter(adapter);
        // Nested scrolling is turned off so the outer NestedScrollView scrolls the header and the
        // list as one piece.
        recyclerView.setNestedScrollingEnabled(false);
        // pageIndex starts at 1, so the first load-more asks for page 2. The footer's loading
        // state is closed at once instead of when the response arrives.
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                pageIndex++;
                loadBlogList();
                refreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * Requests the current pageIndex of posts by the target user. Without network, the
     * dynamic-section header is hidden and nothing is requested. A failed request shows the empty
     * view.
     */
    private void loadBlogList() {
        if (CommonUtils.isNetworkAvailable(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("targetuserid", targetUserId);
            ApiClient.getBlogList(this, pageIndex, "", params, new ResponseCallback2(this) {
                @Override
                public void onResponseSuc(String response) {
                    showBlogList(response);
                }

                @Override
                public void onResponseFail(Throwable throwable, String strResponse) {
                    findViewById(R.id.mView).setVisibility(View.VISIBLE);
                }
            });
        } else {
            dynamicView.setVisibility(View.GONE);
        }
    }

    /**
     * Taps on the post text, the comment count and the comment layout open the post detail through
     * discussListener. The like count toggles a like and the more button opens the share and more
     * menu. A tap elsewhere on a row goes to OnItemClick.
     */
    private void bindAdapterListeners() {
        adapter.setItemClickListener(this);
        adapter.setChildClickListener(R.id.item_content, discussListener);
        adapter.setChildClickListener(R.id.weibo_content, discussListener);
        adapter.setChildClickListener(R.id.favour_count, praiseListener);
        adapter.setChildClickListener(R.id.discuss_count, discussListener);
        adapter.setChildClickListener(R.id.comment_number_layout, discussListener);
        adapter.setChildClickListener(R.id.clickView_more, shareListener);
    }


    /**
     * Returns true, after starting login (request code 20) and showing a toast, when no user is
     * logged in, and the caller then stops. It returns false when a uid is present.
     */
    private boolean requireLogin() {
        if (CommonUtils.isEmpty(AppConfig.userInfo.uid)) {
            startActivityForResult(new Intent(TalentDetailActivity.this, LoginActivity.class),
                    20);
            Toast.makeText(TalentDetailActivity.this, getString(R.string.needlogin),
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * The checks run in a fixed order: login, then the blacklist preference, then the
     * missing-phone-binding preference, which needs network before it opens the binding screen,
     * and finally the chat SDK. screenName stays null until the user-info response has been
     * applied.
     */
    private void startPrivateChat2() {
        if (CommonUtils.isEmpty(loginUserId)) {
            startActivityForResult(new Intent(TalentDetailActivity.this, LoginActivity.class),
                    20);
            Toast.makeText(TalentDetailActivity.this, getString(R.string.login_rong_discuss),
                    Toast.LENGTH_SHORT).show();
        } else if (getBooleanPref("isBlackUser", false)) {
            com.android.comicsisland.utils.ToastUtils.showToast(this, getString(R.string.black_user_can_not_chat));
        } else if (getBooleanPref("has_not_mobile_identity", false)) {
            if (!CommonUtils.isNetworkAvailable(this)) {
                com.android.comicsisland.utils.ToastUtils.showToast(this, getString(R.string.net_not_connect));
            } else {
                ToastUtils.showToast(this, getString(R.string.chat_should_bind_phone_before));
                Intent intent = new Intent(this, BindPhoneActivity.class);
                // The stored login token is forwarded so the binding screen can act for the
                // current account. isFromChat tells it where the request came from.
                intent.putExtra("logintoken", getStringPref("logintoken", ""));
                intent.putExtra("isFromChat", true);
                startActivity(intent);
            }
        } else {
            // The chat SDK instance is checked for null, and any exception it throws is only
            // logged, so a chat failure leaves the page open.
            try {
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(this, targetUserId, screenName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until user info has set followState. The current state goes to followUser as
     * the cancel flag: "1" means following, so the follow is cancelled, and "0" adds it. The local
     * state and the icons then flip at once, without waiting for the server. "1" becomes "0" with
     * follow_bg and focus2, and "0" becomes "1" with private_bg and focus1, matching how
     * applyUserInfo draws each state.
     */
    private void toggleFollow() {
        if (followState != null) {
            followUser(targetUserId, followState);
            if ("1".equals(followState)) {
                MobclickAgent.onEvent(this, "weibo", getResources().getString(R.string.umeng_talent_detail_user_add_follow));
                followState = "0";
                followButton.setVisibility(View.VISIBLE);
                followButton.setText("");
                followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.follow_bg));
                followMenuItem.setIcon(R.drawable.focus2);
                privateChatView.setVisibility(FeatureConfig.chatEnabled ? View.VISIBLE : View.GONE);
            } else {
                MobclickAgent.onEvent(this, "weibo", getResources().getString(R.string.umeng_talent_detail_user_remove_follow));
                followState = "1";
                followButton.setText("");
                followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.private_bg));
                followMenuItem.setIcon(R.drawable.focus1);
                privateChatView.setVisibility(FeatureConfig.chatEnabled ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * This may run before or after the user-info response. Both paths set the follow icon, and for
     * that reason applyUserInfo null-checks the menu items. On the viewer's own profile the follow
     * item shows the edit icon and chat is hidden. With no viewer, the follow and chat buttons are
     * made visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.talent_toolbar_menu, menu);
        followMenuItem = menu.findItem(R.id.item_follow);
        mailMenuItem = menu.findItem(R.id.item_mail);
        mailMenuItem.setVisible(FeatureConfig.chatEnabled);
        if (!TextUtils.isEmpty(loginUserId)) {
            if (!loginUserId.equals(targetUserId)) {
                if ("1".equals(followState)) {
                    followMenuItem.setIcon(R.drawable.focus1);
                } else {
                    followMenuItem.setIcon(R.drawable.focus2);
                }
            } else {
                privateChatView.setVisibility(View.GONE);
                mailMenuItem.setVisible(false);
                followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.private_bg));
                followButton.setText("");
                followMenuItem.setIcon(R.drawable.edit);
            }
        } else {
            findViewById(R.id.follow).setVisibility(View.VISIBLE);
            findViewById(R.id.private_chat).setVisibility(View.VISIBLE);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only a response whose code is "200" is applied. Parse errors and request failures are
     * swallowed, so the header keeps its placeholders and the section builder stays hidden.
     */
    private void loadUserInfo() {
        ApiClient.getUserInfo(this, targetUserId, loginUserId,
                new ResponseCallback2(this) {
                    @Override
                    public void onResponseSuc(String str) {
                        try {
                            String code = CommonUtils.getStringValue(str, "code");
                            if ("200".equals(code)) {
                                String info = CommonUtils.getStringValue(str, "info");
                                applyUserInfo(info);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onResponseFail(Throwable throwable, String strResponse) {

                    }
                }
        );
    }

    /**
     * Turns one page of the blog-list response into adapter items. A null response shows the empty
     * view, and a missing "code" makes equals throw, which the catch below only logs.
     */
    private void showBlogList(String strResponse) {
        if (strResponse == null) {
            dynamicView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        try {
            String code = CommonUtils.getStringValue(strResponse, "code");
            if (code.equals("200")) {
                dynamicView.setVisibility(View.VISIBLE);
                String info = CommonUtils.getStringValue(strResponse, "info");
                String newlist = CommonUtils.getStringValue(info, "list");
                footerView.setVisibility(View.VISIBLE);
                List<BlogListBean> list = new ArrayList<BlogListBean>();
                // A list string of 2 characters or fewer, such as "[]", is not parsed, so the list
                // stays empty.
                if (!TextUtils.isEmpty(newlist) && newlist.length() > 2) {
                    list.addAll(JsonUtils.fromJsonList(newlist, new TypeToken<ArrayList<BlogListBean>>() {
                    }.getType()));
                }
                // An empty page stops load-more, hides the footer and shows the empty view.
                // Otherwise each bean is wrapped in a BlogListItem that shares the two image
                // option sets, and the new items are passed to adapter.setItems.
                if (list.isEmpty() || adapter == null) {
                    refreshLayout.setLoadmoreFinished(true);
                    footerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    List<ListItem> items = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        BlogListItem item = new BlogListItem(avatarOptions, backgroundOptions);
                        item.setData(list.get(i));
                        item.setShowDivider(true);
                        items.add(item);
                    }
                    adapter.setItems(items);
                }
                // A page of fewer than 20 posts is taken as the last one. Seven posts end
                // load-more, while exactly 20 keep it enabled. An empty page has already been
                // handled above.
                if (list.size() < 20 && list.size() > 0) {
                    refreshLayout.setLoadmoreFinished(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the profile fields into activity fields that later taps read. screenName is used for
     * chat and the fans-list titles, profileImageUrl for other screens, and followState for
     * toggling. It then draws the header.
     */
    private void applyUserInfo(String info) {
        if (!CommonUtils.isEmpty(info)) {
            UserTalentInfoBean infoBean = JsonUtils.fromJson(info, UserTalentInfoBean.class);
            if (infoBean != null) {
                signature = infoBean.signature;
                userLevel = infoBean.userlevel;
                profileImageUrl = infoBean.profileimageurl;
                screenName = infoBean.screenname;
                followState = infoBean.isfollow;
                followCount = infoBean.followcount;
                fansCount = infoBean.fanscount;
                userType = infoBean.usertype;
                backgroundUrl = infoBean.backgroundurl;
                gender = infoBean.gender;
                isMonthly = infoBean.ismonthly;

                titleView.setText(screenName);
                // The name is capped at the screen width minus 4 × 16dp minus 130dp. With a 1080px
                // screen at 3x density: 1080 − 192 = 888, then 888 − 390 = 498px.
                int width = screenWidth - com.quadelia.hfrecyleviewlib.utils.DensityUtils.dp2px(16.0F) * 4;
                nameView.setMaxWidth(width - com.quadelia.hfrecyleviewlib.utils.DensityUtils.dp2px(130.0F));
                nameView.setText(screenName);
                if (!TextUtils.isEmpty(profileImageUrl)) {
                    imageLoader.displayImage(profileImageUrl, avatarView, avatarOptions, null);
                }
                if (!TextUtils.isEmpty(backgroundUrl)) {
                    // The background is loaded without display options, so it gets the image
                    // loader's defaults and no placeholder.
                    imageLoader.displayImage(backgroundUrl, parallaxImage, (DisplayImageOptions) null);
                }
                // Missing counts are shown as "0" instead of an empty field.
                if (!TextUtils.isEmpty(followCount)) {
                    followsView.setText(followCount);
                } else {
                    followsView.setText("0");
                }
                if (!TextUtils.isEmpty(fansCount)) {
                    fansView.setText(fansCount);
                } else {
                    fansView.setText("0");
                }
                // The literal text "null" counts as no signature, and the layout's default text is
                // kept.
                if (!TextUtils.isEmpty(signature) && !"null".equals(signature)) {
                    signatureView.setText(signature);
                }
                // Only gender 1 gets the male label. Every other value, unset included, gets the
                // other label.
                if (gender == 1) {
                    genderIcon.setBackgroundResource(R.drawable.label_male);
                } else {
                    genderIcon.setBackgroundResource(R.drawable.label_fmale);
                }

                UiUtils.setUserTypeIcon(userType, userTypeIcon);
                UiUtils.setLevelIcon(infoBean.userlevel, levelView);
                // Appending "" turns the level into display text whatever its field type.
                levelView.setText(infoBean.userlevel + "");

                if (isMonthly) {
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }
                // Draws the follow controls for the current viewer, using the same states as
                // toggleFollow. The menu items may not exist yet, hence the null checks.
                if (!TextUtils.isEmpty(loginUserId)) {
                    if (!loginUserId.equals(targetUserId)) {
                        if ("1".equals(followState)) {
                            followButton.setText("");
                            followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.private_bg));
                            if (followMenuItem != null) {
                                followMenuItem.setIcon(R.drawable.focus1);
                            }
                        } else {
                            followButton.setText("");
                            followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.follow_bg));
                            if (followMenuItem != null) {
                                followMenuItem.setIcon(R.drawable.focus2);
                            }
                        }
                    } else {
                        privateChatView.setVisibility(View.GONE);
                        followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.private_bg));
                        followButton.setText("");
                        if (followMenuItem != null){
                            followMenuItem.setIcon(R.drawable.edit);
                        }
                        if (mailMenuItem != null){
                            mailMenuItem.setVisible(false);
                        }
                    }
                } else {
                    findViewById(R.id.follow).setVisibility(View.VISIBLE);
                    findViewById(R.id.private_chat).setVisibility(View.VISIBLE);
                }
            }
            bindUserInfo(infoBean);
        }
    }

    /**
     * Shows the header sections and fills the works, collection and topic parts from the bean. The
     * builder's update calls chain in that order.
     */
    private void bindUserInfo(UserTalentInfoBean bean) {
        userInfoBuilder.setVisibility(View.VISIBLE);
        userInfoBuilder
                .initData(bean)
                .updateWorksView()
                .updateCollectView()
                .updateTopicView();
    }

    /**
     * canNavigate is re-armed, allowing one navigation per visit to this screen. On the viewer's
     * own profile, the avatar, name and signature are reread from the global user info, so edits
     * made in the editing screen appear on return. loginUserId is refreshed last, so the
     * own-profile check above still uses the previous value.
     */
    @Override
    public void onResume() {
        canNavigate = true;
        super.onResume();
        if (!TextUtils.isEmpty(loginUserId) && loginUserId.equals(targetUserId)) {
            if (!TextUtils.isEmpty(AppConfig.userInfo.profileimageurl)) {
                imageLoader.displayImage(AppConfig.userInfo.profileimageurl, avatarView, avatarOptions, null);
            }
            nameView.setText(AppConfig.userInfo.screenname);
            signatureView.setText(AppConfig.userInfo.signatures);
        }
        MobclickAgent.onResume(this);
        loginUserId = AppConfig.userInfo.uid;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press goes through finish, which may open the main tabs for a push
        // launch, and the key is consumed here. Repeated key events fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private TalentDetailViewBuilder userInfoBuilder;
    /**
     * Set to true in onResume and cleared after opening the fans or follow list, so quick repeated
     * taps open one screen, not several.
     */
    public boolean canNavigate;
    private TextView followsView;
    private TextView followButton;
    private ImageView parallaxImage;
    private SmartRefreshLayout refreshLayout;
    private Toolbar toolbar;
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions backgroundOptions;
    private View emptyView;
    private NestedScrollView scrollView;

    /**
     * headerOffset comes from the refresh header pull and parallaxOffset from scrolling. Every
     * parallax update sets translationY to headerOffset − parallaxOffset, so both must be kept
     * current.
     */
    private int headerOffset = 0;
    private int parallaxOffset = 0;
    /**
     * The toolbar menu's follow and mail items. They are null until onCreateOptionsMenu runs.
     */
    MenuItem followMenuItem;
    MenuItem mailMenuItem;

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.level_layout:
                if (canNavigate) {
                    Intent intent = new Intent(this, RankDetailActivity.class);
                    intent.putExtra("userid", targetUserId);
                    intent.putExtra("headurl", profileImageUrl);
                    startActivity(intent);
                    canNavigate = false;
                }
                break;
            // Only the profile's owner gets the background dialog. Its first action leads to the
            // camera path and its second to the album, as handled in onActionItemClick.
            case R.id.imgClickView:
                if (!TextUtils.isEmpty(loginUserId) && loginUserId.equals(targetUserId)) {
                    IOSDialog dialog = new IOSDialog(this, Gravity.BOTTOM);
                    dialog.setTitle("自定义背景图,装饰你的个人主页");
                    dialog.setTitleColor(getResources().getColor(R.color.C9));
                    dialog.addAction("");
                    dialog.addAction("从相册中选取");
                    dialog.setEventListener(this);
                    dialog.show();
                }
                break;
            // Opens the list of people this user follows. The title is built from screenName,
            // which is null until user info has loaded.
            case R.id.followView:
                if (canNavigate) {
                    openFansList("attention", screenName + getString(R.string.user_attention));
                    canNavigate = false;
                }
                break;
            case R.id.fansView:
                if (canNavigate) {
                    openFansList("fans", screenName + getString(R.string.user_fans));
                    canNavigate = false;
                }
                break;
            // Same flow as the toolbar follow item: login if needed, profile editing on the
            // viewer's own page, otherwise a follow toggle.
            case R.id.follow:
                if (TextUtils.isEmpty(loginUserId)) {
                    Toast.makeText(TalentDetailActivity.this, getString(R.string.login_attention), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(TalentDetailActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 20);
                } else {
                    if (loginUserId.equals(targetUserId)) {
                        startActivity(new Intent(this, UserInfoEditActivity.class));
                    } else {
                        toggleFollow();
                    }
                }
                break;
            case R.id.private_chat:
                startPrivateChat2();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Action index 0 goes to the camera after a camera-permission check. Every other index goes to
     * the album after a storage-permission check.
     */
    @Override
    public void onActionItemClick(IOSDialog dialog, IOSDialog.ActionItem actionItem,
            int actionIndex) {
        if (actionIndex == 0) {
            checkCameraPermission();
        } else {
            checkStoragePermission();
        }
    }

    /**
     * If the permission is missing, the answer arrives later in onRequestPermissionsResult with
     * code 101, which then opens the album. Otherwise the album opens at once.
     */
    private void checkStoragePermission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!PermissionUtil.hasPermission(this, permissions[0])) {
            PermissionUtil.requestPermissions(this, permissions,
                    PERMISSION_REQUEST_STORAGE);
        } else {
            openGallery();
        }
    }

    private void openGallery() {
        net.arvin.pictureselector.utils.PSConfigUtil.getInstance().showSelector(this, REQUEST_CODE_GALLERY);
    }

    /**
     * Same pattern for the camera. A missing permission is requested with code 100, and the camera
     * opens from onRequestPermissionsResult once it is granted.
     */
    private void checkCameraPermission() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        if (!PermissionUtil.hasPermission(this, permissions[0])) {
            PermissionUtil.requestPermissions(this, permissions,
                    PERMISSION_REQUEST_CAMERA);
        } else {
            openCamera();
        }
    }

    /**
     * These request codes tell the two permission answers apart in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 100;
    private static final int PERMISSION_REQUEST_STORAGE = 101;

    /**
     * For each request code, the selector opens at the first granted entry that matches the wanted
     * permission. If none matches, a toast explains what is needed. An empty permissions array, as
     * when the request is interrupted, matches neither branch and nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CAMERA && permissions.length > 0) {
            boolean isOk = false;
            final int count = permissions.length;
            for (int i = 0; i < count; i++) {
                isOk = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (isOk && Manifest.permission.CAMERA.equals(permissions[i])) {
                    openCamera();
                    return;
                }
            }
            Toast.makeText(this, getString(R.string.PERMISSION_CAMERA), Toast.LENGTH_SHORT).show();
            return;
        }

        if (requestCode == PERMISSION_REQUEST_STORAGE && permissions.length > 0) {
            boolean isOk = false;
            int count = permissions.length;
            for (int i = 0; i < count; i++) {
                isOk = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (isOk && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                    openGallery();
                    return;
                }
            }
            Toast.makeText(this, getString(R.string.PERMISSION_WRITE_EXTERNAL_STORAGE),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void openCamera() {
        net.arvin.pictureselector.utils.PSConfigUtil.getInstance().showTakePhotoAndCrop(this, REQUEST_CODE_CAMERA);
    }

    /**
     * Result codes for the camera and album selector. They are kept apart from code 20, which
     * marks a return from login.
     */
    public static final int REQUEST_CODE_CAMERA = 1000;
    public static final int REQUEST_CODE_GALLERY = 1001;
    /**
     * Counts consecutive failed uploads of the current background. It is reset on success and
     * after the third failure.
     */
    private int uploadFailCount = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of every kind are ignored, including a login screen closed
        // without logging in.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
            case REQUEST_CODE_GALLERY:
                // The camera and the album both return the selection list under "key2". Only the
                // first path is used, and only when external storage is mounted and the file
                // exists.
                final List<ImageEntity> pathList = data.getParcelableArrayListExtra("key2");
                String status = Environment.getExternalStorageState();
                if (status.equals(Environment.MEDIA_MOUNTED)) {
                    File dir = new File(pathList.get(0).getPath());
                    if (dir.exists()) {
                        uploadBackground(pathList.get(0).getPath());
                    }
                }
                break;
            case 20:
                // After a successful login the role list is fetched again, so shareListener can
                // match topics for the new user.
                loadRoleList();
                break;
        }
    }

    /**
     * Uploads the chosen image as the profile background. The request key is the app key prefix
     * followed by the uid, then encoded. Success shows and saves the new URL, and failure retries
     * the whole method.
     */
    private void uploadBackground(final String imagePath) {
        final String key = AppConfig.keyPrefix + AppConfig.userInfo.uid;
        String keyValue = CommonUtils.encode(key.getBytes());
        final RequestParams aryParams = new RequestParams();
        try {
            // shrink files above 1 MB before upload
            File file = new File(imagePath);
            // Files over 1 MB (1,048,576 bytes) are decoded and saved again under a sibling path,
            // and that copy is uploaded. "_" is inserted at the last dot only when that dot lies
            // after the last slash. For "/a.b/pic" the dot at index 2 comes before the slash at
            // index 4, so -1 is passed.
            if (file.length() > 1024 * 1024) {
                Bitmap bitmap = CommonUtils.decodeFile(imagePath);
                String resizeImagePath = CommonUtils.insertAt(imagePath, "_", imagePath.lastIndexOf(".") > imagePath.lastIndexOf("/") ? imagePath.lastIndexOf(".") : -1);
                CommonUtils.saveBitmap(bitmap, resizeImagePath);
                file = new File(resizeImagePath);
            }
            aryParams.put("key", keyValue);
            aryParams.put("userid", AppConfig.userInfo.uid);
            aryParams.put("image", file);
            showLoading();
            ApiClient.uploadImage(this, keyValue, file, null, null,
                    new ResponseCallback2(this) {

                        // On code "200" the failure count is reset, and the "bigpicture" URL from
                        // "info" is shown on the parallax image and saved to the profile. Other
                        // codes close the loading view and change nothing.
                        @Override
                        public void onResponseSuc(String str) {
                            dismissLoading();
                            try {
                                String code = JsonUtils.getString(str, "code");
                                if ("200".equals(code)) {
                                    uploadFailCount = 0;
                                    String info = JsonUtils.getString(str, "info");
                                    bigPictureUrl = JsonUtils.getString(info, "bigpicture");
                                    imageLoader.displayImage(bigPictureUrl, parallaxImage, backgroundOptions, null);
                                    saveBackgroundUrl(bigPictureUrl);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponseFail(Throwable throwable, String strResponse) {
                            // Up to three attempts in total. Failures one and two call
                            // uploadBackground again, resizing again if needed. The third failure
                            // shows a toast and resets the count.
                            uploadFailCount++;
                            dismissLoading();
                            if (uploadFailCount >= 3) {
                                uploadFailCount = 0;
                                ToastUtils.show(TalentDetailActivity.this, getString(R.string.post_fail));
                            } else {
                                uploadBackground(imagePath);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String bigPictureUrl;

    /**
     * Saves the uploaded background URL to the profile through updateUserInfo with the stored
     * login token. Both the success and the failure responses are ignored.
     */
    private void saveBackgroundUrl(String bigPictureUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("backgroundurl", bigPictureUrl);
        ApiClient.updateUserInfo(this, getStringPref("logintoken", ""),
                AppConfig.userInfo.uid, params, new ResponseCallback2(this) {
                    @Override
                    public void onResponseSuc(String str) {

                    }

                    @Override
                    public void onResponseFail(Throwable throwable, String strResponse) {

                    }
                }
        );
    }

    @Override
    public void onCancelItemClick(IOSDialog dialog) {

    }

    View.OnClickListener openDetailListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            BlogListItem listItem = (BlogListItem) adapter.getItem((Integer) v.getTag());
            if (listItem == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            BlogListBean dynamicInfoList = (BlogListBean) listItem.getData();
            if (dynamicInfoList.id.equals("-1")) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            Intent intent = new Intent(TalentDetailActivity.this, TalentDetailActivity.class);
            intent.putExtra("headurl", dynamicInfoList.profileimageurl);
            intent.putExtra("username", dynamicInfoList.screenname);
            intent.putExtra("level", dynamicInfoList.userlevel);
            intent.putExtra("userid", dynamicInfoList.userid);
            startActivity(intent);
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    /**
     * The view's tag holds the adapter position of the post. Placeholder entries with id "-1"
     * ignore taps. Any exception, for example a praisecount that is not a number, is caught, so
     * the row stays unchanged.
     */
    View.OnClickListener praiseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            try {
                if (!CommonUtils.isNetworkAvailable(TalentDetailActivity.this)) {
                    Toast.makeText(TalentDetailActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show(); //无网络
                } else {
                    BlogListItem listItem = (BlogListItem) adapter.getItem((Integer) v.getTag());
                    if (listItem == null) {
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    BlogListBean dynamicInfoList = (BlogListBean) listItem.getData();
                    if (dynamicInfoList.id.equals("-1")) {
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    if (CommonUtils.isEmpty(AppConfig.userInfo.uid)) {
                        Intent intent = new Intent(TalentDetailActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 20);
                        Toast.makeText(TalentDetailActivity.this, getString(R.string.login_like),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The like is toggled locally before the request is sent. Going from "0"
                        // to "1" adds one to the count, so "5" becomes "6", and going back
                        // subtracts one. notifyItemChanged redraws that row.
                        if (dynamicInfoList.ispraised.equals("0")) {
                            Toast.makeText(TalentDetailActivity.this, R.string.zan_sucess_msg,
                                    Toast.LENGTH_SHORT).show(); //赞成功
                            dynamicInfoList.ispraised = "1";
                            dynamicInfoList.praisecount =
                                    (Integer.parseInt(dynamicInfoList.praisecount) + 1)
                                            + "";
                        } else {
                            Toast.makeText(TalentDetailActivity.this, R.string.zan_cancle_msg,
                                    Toast.LENGTH_SHORT).show(); //赞已取消
                            dynamicInfoList.ispraised = "0";
                            dynamicInfoList.praisecount =
                                    (Integer.parseInt(dynamicInfoList.praisecount) - 1)
                                            + "";
                        }

                        int position = (Integer) v.getTag();
                        adapter.notifyItemChanged(position);
                        // The flag is computed from the updated state. A post that is now liked
                        // sends "0", and one that is now unliked sends "1". The server's answer is
                        // ignored, so the local change stands either way.
                        ApiClient.praiseBlog(TalentDetailActivity.this, "0", dynamicInfoList.id,
                                dynamicInfoList.ispraised.equals("0") ? "1" : "0",
                                dynamicInfoList.userid, new ResponseCallback2(TalentDetailActivity.this) {

                                    @Override
                                    public void onResponseSuc(String str) {
                                    }

                                    @Override
                                    public void onResponseFail(Throwable t, String strRes) {

                                    }
                                });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };


    View.OnClickListener replyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            BlogListItem listItem = (BlogListItem) adapter.getItem((Integer) v.getTag());
            if (listItem == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            BlogListBean dynamicInfoList = (BlogListBean) listItem.getData();
            if (dynamicInfoList.id.equals("-1")) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            if (CommonUtils.isEmpty(AppConfig.userInfo.uid)) {
                Intent intent = new Intent(TalentDetailActivity.this, LoginActivity.class);
                startActivityForResult(intent, 20);
                Toast.makeText(TalentDetailActivity.this, getString(R.string.login_reply),
                        Toast.LENGTH_SHORT).show();
            } else {
                //回复
                Intent intent = new Intent(TalentDetailActivity.this, BlogReplyActivity.class);
                intent.putExtra("blogid", dynamicInfoList.id);
                intent.putExtra("type", "0");
                intent.putExtra("bloguserid", dynamicInfoList.userid);
                startActivity(intent);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    /**
     * Builds the topic lists the more-function screen needs, then requires login before opening
     * it. The post bean travels inside a Bundle under "bean".
     */
    View.OnClickListener shareListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            BlogListItem listItem = (BlogListItem) adapter.getItem((Integer) v.getTag());
            if (listItem == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            BlogListBean dynamicInfoList = (BlogListBean) listItem.getData();
            if (dynamicInfoList.id.equals("-1")) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            ArrayList<TopicBean> removeTopics = new ArrayList<>();
            ArrayList<TopicBean> topTopics = new ArrayList<>();
            // Each pair of role and post topic is checked. A post topic whose id matches a role's
            // topicid goes into removeTopics once, named by the part of content it covers.
            // beginindex "3" with length "4" gives content.substring(3, 7). If the matching role
            // has roletype "1", the topic is also added to topTopics. An empty roleList, before
            // the role list has loaded or when logged out, leaves both lists empty.
            if (dynamicInfoList.topics != null) {
                for (int j = 0; j < roleList.size(); j++) {
                    for (int i = 0; i < dynamicInfoList.topics.size(); i++) {
                        boolean isAdded = false;
                        for (int k = 0; k < removeTopics.size(); k++) {
                            if (removeTopics.get(k).topicid
                                    .equals(dynamicInfoList.topics.get(i).topicid)) {
                                isAdded = true;
                            }
                        }
                        if (!isAdded && roleList.get(j).topicid.equals(
                                dynamicInfoList.topics.get(i).topicid)) {
                            int startIndex =
                                    Integer.parseInt(dynamicInfoList.topics.get(i).beginindex);
                            int l =
                                    startIndex
                                            + Integer
                                            .parseInt(dynamicInfoList.topics.get(i).length);
                            String topicCarrotName = dynamicInfoList.content.substring(
                                    startIndex, l);
                            TopicBean topicBean =
                                    new TopicBean(dynamicInfoList.topics.get(i).topicid,
                                            topicCarrotName);
                            removeTopics.add(topicBean);
                            if (roleList.get(j).roletype.equals("1")) {
                                TopicBean topTopicBean =
                                        new TopicBean(dynamicInfoList.topics.get(i).topicid,
                                                dynamicInfoList.content.substring(startIndex, l));
                                topTopics.add(topTopicBean);
                            }
                        }
                    }
                }
            }
            // topTopics entries whose id appears in the post's topontopic array are marked isTop,
            // so the next screen can show them as already pinned.
            if (dynamicInfoList.topontopic != null) {
                if (!topTopics.isEmpty()) {
                    for (int i = 0; i < topTopics.size(); i++) {
                        for (int j = 0; j < dynamicInfoList.topontopic.length; j++) {
                            if (topTopics.get(i).topicid
                                    .equals(dynamicInfoList.topontopic[j])) {
                                topTopics.get(i).isTop = true;
                            }
                        }
                    }
                }
            }
            if (CommonUtils.isEmpty(AppConfig.userInfo.uid)) {
                Intent intent = new Intent(TalentDetailActivity.this, LoginActivity.class);
                startActivityForResult(intent, 20);
                Toast.makeText(TalentDetailActivity.this, getString(R.string.login_share),
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(TalentDetailActivity.this, WeiboListMoreFunctionActivity.class);
                intent.putExtra("canDeleteWeibo", canDeleteWeibo);
                // Empty lists are left out of the intent, so the receiving screen must handle a
                // missing extra.
                if (!removeTopics.isEmpty()) {
                    intent.putExtra("removeTopics", removeTopics);
                }
                if (!topTopics.isEmpty()) {
                    intent.putExtra("topTopics", topTopics);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", dynamicInfoList);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    /**
     * Every route opens the post detail screen. From the comment count, login is required, the
     * post id is read through the tagged position, and from_discuss is set. From the other views
     * the tag already holds the id string. The comment layout also requires login and sets
     * from_discuss, while the two content views open without a login check.
     */
    View.OnClickListener discussListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Intent intent = new Intent(TalentDetailActivity.this, NewWeiboDetailActivity.class);
            String bq = "";
            if (v.getId() == R.id.discuss_count) {
                if (requireLogin()) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                BlogListItem listItem = (BlogListItem) adapter.getItem((Integer) v.getTag());
                if (listItem == null) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                BlogListBean dynamicInfoList = (BlogListBean) listItem.getData();
                if (dynamicInfoList.id.equals("-1")) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                bq = dynamicInfoList.id;
                intent.putExtra("from_discuss", true);
            } else {
                bq = (String) v.getTag();
                if (v.getId() == R.id.comment_number_layout) {
                    if (requireLogin()) {
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    intent.putExtra("from_discuss", true);
                }
            }
            intent.putExtra("", bq);
            startActivity(intent);
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    public String userType;
    public String targetUserId;
    public String loginUserId;
    private HeaderFooterRecyclerAdapter adapter;
    private int pageIndex = 1;

    private TextView fansView;
    private TextView titleView;
    private TextView nameView;
    private TextView signatureView;

    public String signature;
    public String userLevel;
    public String profileImageUrl;
    public String screenName;
    /**
     * "1" means the viewer follows this user and "0" means not, matching followUser's flag. It is
     * null until the user-info response has been applied, and while it is null toggleFollow does
     * nothing.
     */
    public String followState;
    public String followCount;
    public String fansCount;
    private int gender;
    private ClassicsFooter footerView;
    private boolean canDeleteWeibo = false;
    private ImageView avatarView;
    /**
     * Values of the follow flag passed to followUser: FLAG_OFF adds a follow and FLAG_ON cancels
     * one.
     */
    public  static final String FLAG_ON = "1";
    public  static final String FLAG_OFF = "0";
    private View dynamicView;
    private RecyclerView recyclerView;
    private ImageView genderIcon;
    private TextView levelView;
    private ImageView userTypeIcon;
    private String backgroundUrl;
    private boolean isMonthly;
    private ImageView vipIcon;
    private TextView privateChatView;
    /**
     * Filled by parseRoleList and read only by shareListener. It stays empty until a role-list
     * response with at least one entry arrives.
     */
    private List<RoleListBean> roleList = new ArrayList<>();

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so events stop reaching this finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers onEventMainThread on the UI thread. The change a BlogEvent carries is
     * applied to the matching list rows, and the guard skips it before the list exists.
     */
    public void onEventMainThread(BlogEvent dynamicNumEvent) {
        if (dynamicNumEvent != null) {
            if (recyclerView != null && adapter != null) {
                UiUtils.refreshBlogItems(dynamicNumEvent, recyclerView, adapter);
            }
        }
    }

    @Override
    public void OnItemClick(View itemView, int position) {
        // The raw position includes header rows, and getRealPosition converts it to the item index
        // before the post is looked up.
        BlogListItem listItem =
                (BlogListItem) adapter.getItem(adapter.getRealPosition(position));
        BlogListBean dynamicInfoList = (BlogListBean) listItem.getData();
        final Intent intent = new Intent(this, NewWeiboDetailActivity.class);
        intent.putExtra("", dynamicInfoList.id);
        startActivity(intent);
    }

    /**
     * A "0" flag records the follow through FollowUtils and shows the added toast. A "1" flag
     * shows the removed toast. The request is sent for any flag and its response is ignored. The
     * string "100" is then posted on EventBus for other subscribers.
     */
    public void followUser(String targetuserid, String cancel) {
        if (FLAG_OFF.equals(cancel)) {
            FollowUtils.addFollow(getApplicationContext(), AppConfig.userInfo.uid);
            Toast.makeText(this, R.string.user_add_follow, Toast.LENGTH_SHORT)
                    .show();
        } else if (FLAG_ON.equals(cancel)) {
            Toast.makeText(this, R.string.user_remove_follow, Toast.LENGTH_SHORT)
                    .show();
        }
        ApiClient.followUser(this, targetuserid, cancel, new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String strResponse) {
            }

            @Override
            public void onResponseFail(Throwable throwable, String strResponse) {

            }
        });
        EventBus.getDefault().post("100");
    }

    /**
     * from chooses which list FansAndFollowActivity shows: "attention" for the people this user
     * follows, "fans" for their followers.
     */
    private void openFansList(String from, String title) {
        Intent intent = new Intent(this, FansAndFollowActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("title", title);
        intent.putExtra("", targetUserId);
        startActivity(intent);
    }

    /**
     * Fetches the logged-in user's roles. Failures are ignored, so roleList keeps its previous
     * contents.
     */
    public void loadRoleList() {
        ApiClient.getRoleList(this,
                new ResponseCallback2(this) {

                    @Override
                    public void onResponseSuc(String str) {
                        parseRoleList(str);
                    }

                    @Override
                    public void onResponseFail(Throwable throwable, String strResponse) {

                    }
                }
        );
    }

    /**
     * roleList is replaced only when a "200" response parses to a non-empty list. Empty, "[]" or
     * failed responses leave the earlier roles in place, and exceptions are logged.
     */
    private void parseRoleList(String strResponse) {
        try {
            if (strResponse == null) {
                return;
            }
            String code = CommonUtils.getStringValue(strResponse, "code");
            if (code.equals("200")) {
                String info = CommonUtils.getStringValue(strResponse, "info");
                String newlist = CommonUtils.getStringValue(info, "rolelist");
                if (!TextUtils.isEmpty(newlist) && newlist.length() > 2) {
                    List<RoleListBean> dynamicInfoLists = JsonUtils.fromJsonList(newlist,
                            new TypeToken<ArrayList<RoleListBean>>() {
                            }.getType());
                    if (dynamicInfoLists != null && !dynamicInfoLists.isEmpty()) {
                        roleList.clear();
                        roleList.addAll(dynamicInfoLists);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // A screen opened from a push notification may be the only one in the task. Before
        // closing, it starts the tab screen so that leaving the page lands in the main screen.
        if (fromPush) {
            returnToTabSelect();
        }
        super.finish();
    }

    public void returnToTabSelect() {
        // The tab screen is started only if it is not already open, which avoids stacking a second
        // copy of it.
        if (!ActivityStackUtils.isOpen(TabSelectActivity.class)) {
            startActivity(new Intent(this, TabSelectActivity.class));
        }
    }

}
