/*
 * Runs the launch screen: asks for missing runtime permissions, sets up the database and startup
 * services, then shows a default image, a remote advert or a configured banner before moving on.
 * Timed transitions go through the handler: showSplash and showAdImage post delayed messages that
 * lead to openHelp on first launch or to openNextScreen, and the skip button posts the fallback
 * message at once. initApp runs from onCreate only when no permission request was issued;
 * otherwise it runs from onRequestPermissionsResult. releaseResources clears pending messages and
 * nulls the handler on finish and destroy, and each place that posts checks the handler for null
 * first.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.analytics.PageTracker;
import com.android.comicsisland.analytics.StatisticsManager;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.User;
import com.android.comicsisland.helper.ChatHelper;
import com.android.comicsisland.database.CollectStore;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.db.UserLoader;
import com.android.comicsisland.download.DownloadService;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.push.PushHelper;
import com.android.comicsisland.service.ConfigUpdateService;
import com.android.comicsisland.service.SkinTabService;
import com.android.comicsisland.service.UserFreeTimeService;
import com.android.comicsisland.service.WelcomeAdvertService;
import com.android.comicsisland.story.db.StorageServiceImpl;
import com.android.comicsisland.utils.AdUtils;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppInitUtils;
import com.android.comicsisland.utils.ConfigStore;
import com.android.comicsisland.utils.ImageUtils;
import com.android.comicsisland.utils.ListUtil;
import com.android.comicsisland.utils.PermissionUtil;
import com.android.comicsisland.utils.SessionTracker;
import com.android.comicsisland.utils.StartupUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.peltario.advert.AdEvent;
import com.peltario.advert.model.AdBean;
import com.peltario.txtreaderlib.util.ReaderSettings;
import com.zxinsight.mlink.annotation.MLinkDefaultRouter;

import java.util.List;

/**
 * 欢迎界面
 */
@MLinkDefaultRouter
@NBSInstrumented
public class SplashActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for the handler; main and fallback both lead to openNextScreen. Fallback is
     * sent when setup throws or the skip button is pressed, help only after a first-launch splash.
     */
    private final static int MSG_ENTER_MAIN = 1;
    private final static int MSG_ENTER_HELP = 2;
    private final static int MSG_ENTER_MAIN_FALLBACK = 3;


    public DatabaseHelper database;

    private ImageView headImage, passButton, adLable;

    /**
     * Configured splash banner read in initApp; it is set to null when the remote advert path is
     * taken, so onAdClick then handles the click as an advert click.
     */
    private BookShopBannerBean bannerBean;
    /**
     * First advert from the advert request; it stays null unless an advert list with at least one
     * entry arrived, which is what onAdClick tests.
     */
    private AdBean adBean;
    private RelativeLayout bottomLayout;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_ENTER_MAIN:
                case MSG_ENTER_MAIN_FALLBACK:
                    openNextScreen();
                    break;
                case MSG_ENTER_HELP:
                    openHelp();
                    break;

                default:
                    break;
            }

        }

    };

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        // checkPermissions returns true only when it has issued a request; initApp is then
        // deferred to onRequestPermissionsResult, so it runs once on either path.
        if (!checkPermissions()) {
            initApp();
        }
        // These steps run on every create, whether or not permissions were requested, unlike
        // initApp.
        StorageServiceImpl.initRootDir();//初始化缓存的根目录
        StartupUtils.init(this, false, true);
        ConfigStore.initialize(getApplicationContext());
        // When automatic download is enabled, the download service starts 5 seconds later through
        // a separate Handler, so clearing the activity's handler in releaseResources does not
        // cancel it.
        if (ReaderSettings.isAutoDownload(this)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DownloadService.start(getApplicationContext());
                }
            }, 5000);
        }

    }


    /**
     * Sets up views and services and picks the splash content. Views are looked up here, not in
     * onCreate, so headImage stays null until this runs and showSplash and showAdImage do nothing
     * before then.
     */
    public void initApp() {
        try {
            setPageId(34515);
            OnlineConfigAgent.getInstance().updateOnlineConfig(this);
            database = DatabaseHelper.getInstance(this);
            database.upgrade();//更新数据库
            headImage = (ImageView) findViewById(R.id.head_welcome_img);
            passButton = (ImageView) findViewById(R.id.pass);
            adLable = (ImageView) findViewById(R.id.adLable);
            passButton.setOnClickListener(this);
            headImage.setOnClickListener(this);
            bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout_id);

            SpUtils.put(this, "", "", false);
            // First-launch flag, true when never stored; showSplash sends the help message instead
            // of the main one when it is true.
            boolean flag = SpUtils.get(this, "FirstEnter", "isFirst1806", true);
            bannerBean = ConfigStore.getSplashBanner(this);
            loadUserInfo();
            // Choice order: first launch or no banner shows the default image for 2000 ms; else,
            // when both settings allow adverts, a remote advert is requested; else a banner with
            // an image URL shows for 4000 ms; else the default image. A returning user with a
            // banner but adverts disabled sees the banner for 4 seconds.
            if (flag || bannerBean == null) {//第一次进入显示默认图
                showSplash(flag, 2000L);
                // The default image has no banner behind it, so clicks on it are turned off.
                headImage.setClickable(false);
            } else {
                passButton.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                if (ReaderSettings.isAllowed(this) && AdUtils.isAdEnabled(this)) {
                    // Clearing the banner keeps onAdClick from opening it while the advert path is
                    // active.
                    bannerBean = null;
                    loadAdvert();
                } else if (!TextUtils.isEmpty(bannerBean.imageurl) && ReaderSettings.isAllowed(this)) {
                    // The corner label shows only when the banner's corner mark equals the
                    // recommend string resource.
                    adLable.setVisibility(TextUtils.equals(bannerBean.cornermark, getString(R.string.recommend_str)) ? View.VISIBLE : View.GONE);
                    showAdImage(bannerBean.imageurl, 4000, false);
                } else {
                    adLable.setVisibility(View.GONE);
                    // flag is always false in this branch, since true was handled above, so this
                    // leads to the main screen rather than help.
                    showSplash(flag, 2000L);
                }
            }
            AppInitUtils.init(this);
            //配置更新，每次启动应用都更新
            ConfigUpdateService.start(this);
            SkinTabService.start(this);
            // The same reader setting that gates adverts also turns statistics and page tracking
            // on or off.
            boolean isStatistics = ReaderSettings.isAllowed(this);
            StatisticsManager.getInstance().setEnabled(isStatistics);
            PageTracker.getInstance().setEnabled(isStatistics, this);
        } catch (Exception e) {
            // On any exception during setup the fallback is sent only if no main or help message
            // is pending, so the splash is still left but navigation is not queued twice.
            if (handler != null && !handler.hasMessages(MSG_ENTER_MAIN) && !handler.hasMessages(MSG_ENTER_HELP)) {
                handler.sendEmptyMessage(MSG_ENTER_MAIN_FALLBACK);
            }
        }
    }

    /**
     * Shows the bundled loading image and schedules the next screen after time milliseconds: help
     * when flag is true, main otherwise. Nothing happens if headImage was never set or the handler
     * was released.
     */
    public void showSplash(boolean flag, long time) {
        if (handler!=null && headImage!=null) {
            passButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            ImageUtils.setImage(headImage, R.drawable.loading);
            handler.sendEmptyMessageDelayed(flag ? MSG_ENTER_HELP : MSG_ENTER_MAIN, time);
        }
    }

    /**
     * Loads imageUrl into the head image and schedules the main screen after time milliseconds
     * whether or not the load succeeds; isAdvert only chooses which analytics events are sent.
     */
    public void showAdImage(String imageUrl, long time, final boolean isAdvert) {
        if (handler!=null && headImage!=null) {
            if (isAdvert) {
                MobclickAgent.onEvent(getApplicationContext(), "advert_dk_splash", getResources().getString(R.string.advert_dk_splash_show));
            } else {
                MobclickAgent.onEvent(getApplicationContext(), "splash_screen", getResources().getString(R.string.main_umeng_ad_show));
            }

            ImageUtils.displayImage(ImageLoader.getInstance(), imageUrl, headImage, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    if (isAdvert) {
                        MobclickAgent.onEvent(getApplicationContext(), "advert_dk_splash", getResources().getString(R.string.advert_dk_splash_show_error));
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    try {

                        // The bitmap is set on the loaded view explicitly; any error while doing
                        // so is caught and, for adverts, reported as a display error.
                        if (view != null && (view instanceof ImageView)) {
                            ((ImageView) view).setImageBitmap(loadedImage);
                        }
                        if (isAdvert) {
                            MobclickAgent.onEvent(getApplicationContext(), "advert_dk_splash", getResources().getString(R.string.advert_dk_splash_show_suc));
                        }
                    } catch (Throwable t) {
                        if (isAdvert) {
                            MobclickAgent.onEvent(getApplicationContext(), "advert_dk_splash", getResources().getString(R.string.advert_dk_splash_show_error));
                        }
                    }
                }
            }, "");
            // The delay runs from the load request, not from the moment the image appears.
            handler.sendEmptyMessageDelayed(MSG_ENTER_MAIN, time);
        }
    }


    /**
     * Restores a stored user with a non-empty uid into AppConfig and starts the per-user services,
     * then requests user info from the server with that uid, or an empty value when none is set;
     * both response callbacks ignore the result.
     */
    private void loadUserInfo() {
        User user = UserLoader.loadUser(database);
        if (user != null && !TextUtils.isEmpty(user.uid)) {
            AppConfig.setUser(user);
            UserFreeTimeService.start(this, AppConfig.user.uid);
            ChatHelper.init(getApplicationContext());
            PushHelper.bindUser(getApplicationContext(), AppConfig.user.uid);
            CollectStore.update(database, "0");
        }
        ApiClient.requestUserInfo(this, TextUtils.isEmpty(AppConfig.user.uid) ? "" : AppConfig.user.uid, new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String str) {

            }

            @Override
            public void onResponseFail(Throwable t, String str) {

            }
        });
    }

    /**
     * Requests splash adverts asynchronously. With at least one advert, the first is reported as
     * shown and displayed for 3000 ms; an empty or null list or a failure falls back to the
     * default image for 2000 ms. Callbacks do nothing once the activity is finishing, so a late
     * response cannot restart the splash flow.
     */
    public void loadAdvert() {
        MobclickAgent.onEvent(getApplicationContext(), "advert_dk_splash", getResources().getString(R.string.advert_dk_splash));
        AdUtils.loadSplashAds(getApplicationContext(), new com.peltario.advert.callback.AdCallback<List<AdBean>>() {
            @Override
            public void onSuccess(List<AdBean> adBeans) {
                MobclickAgent.onEvent(getApplicationContext(), "advert_dk_splash", getResources().getString(R.string.advert_dk_splash_suc));
                if (!isFinishing()) {
                    if (adBeans != null && adBeans.size() > 0) {
                        adBean = adBeans.get(0);
                        AdUtils.report(adBean, AdEvent.SHOW, true, null);
                        showAdImage(adBean.getCoverUrl(), 3000L, true);//加载成功后，在展示图
                    } else {
                        showSplash(false, 2000L);
                    }
                }
            }

            @Override
            public void onFailure(com.peltario.advert.callback.AdRequest.RequestException requestException) {
                MobclickAgent.onEvent(getApplicationContext(), "advert_dk_splash", getString(R.string.advert_dk_splash_error));
                if (!isFinishing()) {
                    showSplash(false, 2000L);
                }
            }
        });
    }

    /**
     * Called from both finish and onDestroy, so it runs twice on a normal exit; the null check
     * lets the second call skip the handler part.
     */
    public void releaseResources() {

        if (handler != null) {
            handler.removeMessages(MSG_ENTER_MAIN);
            handler.removeMessages(MSG_ENTER_HELP);
            handler.removeMessages(MSG_ENTER_MAIN_FALLBACK);
            handler.removeCallbacks(null);
            handler = null;
        }
        ListUtil.release(passButton);
        ListUtil.release(headImage);
    }


    /**
     * First-launch destination; the isFinishing check keeps a second queued message from opening
     * help again after finish.
     */
    public void openHelp() {
        if (!isFinishing()) {
            Intent intent = new Intent(SplashActivity.this, HelpActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens the update screen when collection rows lack a bigmid and the updatabigbook preference
     * is still false; otherwise, or if the query fails, opens the tab screen with from set to 0.
     * The finally block also closes the cursor when an exception comes after the query.
     */
    public void openNextScreen() {

        if (!isFinishing()) {
            Cursor cursor = null;
            boolean isUpdate = getBooleanPref("updatabigbook", false);
            try {
                cursor = database.rawQuery("select mid from MY_COLLECTION where bigmid is null", null);
                // For example, 3 collected items without bigmid and the preference still false
                // open the update screen; the same items with the preference true open the tab
                // screen.
                if (cursor.getCount() > 0 && !isUpdate) {
                    Intent intent = new Intent(this, UpdataBookActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashActivity.this, TabSelectActivity.class);
                    intent.putExtra("from", 0);
                    startActivity(intent);
                }
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            } catch (Exception e) {
                // Any query failure, including database being null because initApp stopped before
                // setting it, still leads to the tab screen.
                Intent intent = new Intent(SplashActivity.this, TabSelectActivity.class);
                intent.putExtra("from", 0);
                startActivity(intent);
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
            SpUtils.put(this, "", "", true);
            // finish also releases the handler, so messages still queued are dropped after
            // navigating.
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.head_welcome_img: {
                onAdClick();
                break;
            }
            case R.id.pass://跳过广告
            {
                if (handler != null) {
                    // Skipping posts the fallback at once; the delayed message already queued is
                    // removed when openNextScreen calls finish.
                    handler.sendEmptyMessage(MSG_ENTER_MAIN_FALLBACK);
                }
                break;
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Opens the tab screen and then the clicked content, for a banner whose target method is not
     * "7" or for a loaded advert. Since bannerBean is cleared before any advert can load, at most
     * one branch applies; exceptions are swallowed, leaving the splash running.
     */
    public void onAdClick() {

        try {
            if (bannerBean != null && !"7".equals(bannerBean.targetmethod))
            {
                EventReporter.reportClick(SplashActivity.this, "", null, bannerBean.title, bannerBean.id);
                Intent intent = new Intent(SplashActivity.this, TabSelectActivity.class);
                startActivity(intent);
                openBanner(this, bannerBean, "MainActivity");
                MobclickAgent.onEvent(this, "loading_click", getString(R.string.main_umeng_ad_click));
                finish();
            }
            if (adBean != null) {
                EventReporter.reportAdClick(SplashActivity.this, "", null, adBean.getTitle());
                MobclickAgent.onEvent(getApplicationContext(), "advert_dk_splash", getString(R.string.advert_dk_splash_click));
                AdUtils.report(adBean, AdEvent.CLICK, true, null);
                Intent intent = new Intent(SplashActivity.this, TabSelectActivity.class);
                startActivity(intent);
                AdUtils.openAd(this, adBean);
                finish();
            }
        } catch (Exception e) {

        }

    }


    //申请权限
    public boolean checkPermissions() {
        // Runtime permission requests exist from API 23; below that, when all four are granted, or
        // when the check throws, this returns false and onCreate runs initApp directly.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            try {
                final String[] permission = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.READ_PHONE_STATE};

                String[] request = PermissionUtil.filterNotGranted(this, permission);
                if (request != null && request.length > 0) {
                    // Request code 1 is not checked in the result callback; any outcome, granted
                    // or denied, leads to initApp.
                    requestPermissions(request, 1);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        initApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Started on every resume, not just on the first create.
        WelcomeAdvertService.start(this);
        SessionTracker.getInstance().track(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        releaseResources();
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the splash is left only through the timed messages, the skip button
        // or a click on the image.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


}
