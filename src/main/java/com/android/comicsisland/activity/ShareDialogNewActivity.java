/*
 * Shows a share sheet that reads texts, links, image sources and flags from the launching intent,
 * lists the share platforms, and sends the chosen one to the AppInstallUtils share helpers.
 * onCreate copies the extras into fields and starts the share SDK before initViews. initViews
 * builds the platform list only after the popup is first laid out, so the adapter can size items
 * to the popup width. A tap goes through shareToPlatform, which checks that the client app is
 * installed, logs an analytics event, and then picks picture, image, landscape-hub or link
 * sharing. Share outcomes come back through platformListener, while cancel taps, the back key and
 * saving to the album set a result and close the dialog.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.comicsisland.adapter.SharePlatformAdapter;
import com.android.comicsisland.bean.SharePlatform;
import com.android.comicsisland.common.BaseApplication;
import com.android.comicsisland.utils.AppInstallUtils;
import com.android.comicsisland.utils.ConfigStore;
import com.android.comicsisland.utils.PrefUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.HorizontalListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享弹窗
 */
@NBSInstrumented
public class ShareDialogNewActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Root of the sheet; its measured width is passed to the adapter once layout has happened.
     */
    private LinearLayout popupLayout;
    private HorizontalListView shareListView;
    private SharePlatformAdapter shareAdapter;

    private DisplayImageOptions displayOptions;
    private ArrayList<Boolean> boolFlags;
    /**
     * When true an image is shared instead of a link; together with shareFromH5 it selects which
     * share helper runs.
     */
    private boolean sharePicModel;
    /**
     * Set only when tag matches the ViewPic class name; for every other caller it stays null.
     */
    private Bitmap shareBitmap;
    private String tag;
    private String event;
    private String eventName;
    private String picUrl;
    private String picReferer;
    private String shareIconUrl;
    private String shareIconPath;
    private String shareTitle;
    private String hongbaoUrl;
    private String shareContent;
    private String shareWxContent;
    private String shareQqContent;
    private String shareWbContent;
    private String shareCallNick;
    private String shareUrl;
    /**
     * The value "check_share" turns on the extra click and success reports to AppInstallUtils.
     */
    private String from;
    private boolean shareFromH5;
    /**
     * Controls whether the save-to-album row is shown at all.
     */
    private boolean savePicToLocal;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog_new);
        shareCallNick = getIntent().getStringExtra("shareCallNick");
        shareIconUrl = getIntent().getStringExtra("shareIconUrl");
        shareIconPath = getIntent().getStringExtra("shareIconPath");
        hongbaoUrl = getIntent().getStringExtra("hongbaoUrl");
        shareTitle = getIntent().getStringExtra("shareTitle");
        shareContent = getIntent().getStringExtra("shareContent");
        shareWxContent = getIntent().getStringExtra("shareWxContent");
        shareQqContent = getIntent().getStringExtra("shareQqContent");
        shareWbContent = getIntent().getStringExtra("shareWbContent");
        savePicToLocal = getIntent().getBooleanExtra("savePicToLocal", false);
        sharePicModel = getIntent().getBooleanExtra("sharePicModel", false);
        shareUrl = getIntent().getStringExtra("shareUrl");
        event = getIntent().getStringExtra("event");
        eventName = getIntent().getStringExtra("eventName");
        tag = getIntent().getStringExtra("tag");
        picUrl = getIntent().getStringExtra("picurl");
        picReferer = getIntent().getStringExtra("picReferer");
        from = getIntent().getStringExtra("from");
        shareFromH5 = getIntent().getBooleanExtra("shareFromH5",false);

        // A null or empty icon URL is replaced by a fixed default, so every share call below
        // receives a non-empty icon URL.
        shareIconUrl = !TextUtils.isEmpty(shareIconUrl)?shareIconUrl:"http://cdn.example/book/logo/logo3.jpg";
        boolFlags = ConfigStore.loadFlags(this);
        //查看漫画图片
        if(ViewPic.class.getSimpleName().equals(tag)) {
            shareBitmap = ((BaseApplication) getApplication()).getSharedBitmap();
        }
        // A failure to start the SDK is only printed, so the dialog still opens.
        try{
            ShareSDK.initSDK(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs last because the views read savePicToLocal, sharePicModel and shareFromH5, which
        // are set above.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so the analytics library can time this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void initViews(){
        // Tapping the empty area outside the sheet acts exactly like the cancel button.
        findViewById(R.id.empty_view).setOnClickListener(cancelClickListener);
        findViewById(R.id.tv_cancel).setOnClickListener(cancelClickListener);

        LinearLayout saveLocalLayout = (LinearLayout)findViewById(R.id.ll_save_local);
        saveLocalLayout.setVisibility(savePicToLocal?View.VISIBLE:View.GONE);
        saveLocalLayout.setOnClickListener(this);
        popupLayout = (LinearLayout)findViewById(R.id.popup_report_share);
        shareListView = (HorizontalListView)findViewById(R.id.share);
        // getWidth() returns 0 before the first layout pass, so the adapter is created inside this
        // callback; the listener removes itself first so later layouts do not rebuild the list.
        popupLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                popupLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The second argument is true only for a picture share that came from H5, letting
                // the helper return a different platform set.
                List<SharePlatform> shareDatas = AppInstallUtils.getSharePlatforms(ShareDialogNewActivity.this,sharePicModel&&shareFromH5);
                shareAdapter = new SharePlatformAdapter(shareDatas,popupLayout.getWidth());
                shareListView.setAdapter(shareAdapter);
            }
        });
        shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // The click is reported only for "check_share"; the share itself goes ahead either
                // way.
                if(TextUtils.equals("check_share", from)){
                    AppInstallUtils.reportShareClick(ShareDialogNewActivity.this, shareAdapter.getPlatform(position).getPlatformIdent());
                }
                shareToPlatform(shareAdapter.getPlatform(position).getPlatformIdent());
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        //当前是否为夜间模式
        boolean isNight = PrefUtils.getBoolean(this,"isNightModel1712",false);
        findViewById(R.id.share_night_mode_bg).setVisibility(isNight?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v){
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Only the save row uses this listener, so every other id falls to the empty default.
        switch (v.getId()){
            case R.id.ll_save_local:
                saveImageToAlbum();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    View.OnClickListener cancelClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Logs the cancel and returns RESULT_CANCELED before closing.
            MobclickAgent.onEvent(v.getContext(),"share_new",getString(R.string.cancel));
            setResult(Activity.RESULT_CANCELED);
            finish();
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    /**
     * Example: "WechatMoments" without the client installed shows a toast and returns before any
     * analytics or share call; identifiers other than the Wechat and QQ ones skip this install
     * check.
     */
    private void shareToPlatform(String platformIdent){
        if("Wechat".equals(platformIdent) || "WechatMoments".equals(platformIdent)){
            if(!AppInstallUtils.isWechatInstalled(getApplicationContext())){
                ToastUtils.showToast(this,"请先安装微信客户端后再分享");
                return;
            }
        }else if("QQ".equals(platformIdent) || "QZone".equals(platformIdent)){
            if(!AppInstallUtils.isAppInstalled(this,"com.tencent.mobileqq")){
                ToastUtils.showToast(this,"请先安装QQ客户端后再分享");
                return;
            }
        }

        if(!TextUtils.isEmpty(event) && !TextUtils.isEmpty(eventName)){
            // Looks up a string resource named "share_" plus the identifier, such as "share_QQ";
            // getIdentifier returns 0 when none exists, and then no channel event is logged.
            int resId = this.getResources().getIdentifier("share_"+platformIdent, "string", getAppPackageName());
            if(resId!=0){
                MobclickAgent.onEvent(this,event+"_channel",getString(resId));
            }
        }

        // Picture from H5 uses sharePicture, or the full share call for a missing weibo client;
        // picture from elsewhere uses shareImage with the held bitmap; a link share goes to the
        // landscape hub in landscape and to share with false in portrait.
        if(sharePicModel){
            if(shareFromH5){
                // Without the weibo client a bare picture share is not used; the full share call
                // is made with the picture flag set to true instead.
                if("SinaWeibo".equals(platformIdent) && !AppInstallUtils.isAppInstalled(this,"com.sina.weibo")){
                    AppInstallUtils.share(this, platformIdent, shareTitle, shareUrl,
                            shareIconUrl, shareIconPath, shareContent, shareWbContent, shareWxContent, shareQqContent, true, platformListener);
                }else {
                    AppInstallUtils.sharePicture(this, platformIdent, shareIconPath,shareIconUrl, true, platformListener);
                }
            }else {
                AppInstallUtils.shareImage(this, tag, platformIdent, shareTitle, shareContent, shareBitmap, shareIconUrl, shareIconPath, platformListener);
            }
        }else{
            // In landscape the share is handed to LandscapeShareHubActivity, and this dialog then
            // finishes.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                openLandscapeHub(platformIdent);
            }else {
                AppInstallUtils.share(this, platformIdent, shareTitle, shareUrl,
                         shareIconUrl, shareIconPath, shareContent, shareWbContent, shareWxContent, shareQqContent, false, platformListener);
            }
        }
    }

    /**
     * Starts as RESULT_CANCELED and becomes RESULT_OK only after an image is inserted into the
     * media store, so failed or cancelled loads return the initial value.
     */
    int resultCode = Activity.RESULT_CANCELED;
    /**
     * 保存到本地
     */
    public void saveImageToAlbum(){
        MobclickAgent.onEvent(this,"share_new",getString(R.string.savepic));
        // The toast appears before the save has happened; in the download case the save finishes
        // only when loading ends.
        Toast.makeText(this, getString(R.string.save_to_photo), Toast.LENGTH_SHORT).show();
        // The viewer path saves the held bitmap at once; any other caller first downloads picUrl
        // through the image loader.
        if(ViewPic.class.getSimpleName().equals(tag)){
            MediaStore.Images.Media.insertImage(getContentResolver(), shareBitmap, "ComicIsland", "测试");
            resultCode = Activity.RESULT_OK;
            setResult(resultCode,new Intent());
            finish();
        }else {
            // Every terminal callback sets the result and finishes, so the dialog stays open only
            // while loading is in progress.
            imageLoader.loadImage(picUrl, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    setResult(resultCode,new Intent());
                    finish();
                }
                @Override
                public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                    MediaStore.Images.Media.insertImage(getContentResolver(), loadedImage, "ComicIsland", "测试");
                    resultCode = Activity.RESULT_OK;
                    setResult(resultCode,new Intent());
                    finish();
                }
                @Override
                public void onLoadingCancelled(String s, View view) {
                    setResult(resultCode,new Intent());
                    finish();
                }
                public void onLoadingEventLog(String s) {
                }
            });
        }
    }

    /**
     * 横屏跳转
     */
    public void openLandscapeHub(String platform){
        // Forwards the texts, link, icon, flags and chosen platform, so the hub can carry out the
        // share on its own.
        Intent intent = new Intent(ShareDialogNewActivity.this,LandscapeShareHubActivity.class);
        intent.putExtra("shareCallNick", shareCallNick);
        intent.putExtra("shareIconUrl", shareIconUrl);
        intent.putExtra("shareIconPath", shareIconPath);
        intent.putExtra("shareTitle", shareTitle);
        intent.putExtra("shareContent", shareContent);
        intent.putExtra("shareWxContent", shareWxContent);
        intent.putExtra("shareQqContent", shareQqContent);
        intent.putExtra("shareWbContent", shareWbContent);
        intent.putExtra("shareUrl", shareUrl);
        intent.putExtra("savePicToLocal",savePicToLocal);
        intent.putExtra("sharePicModel", sharePicModel);
        intent.putExtra("platform",platform);
        intent.putExtra("event", event);
        intent.putExtra("eventName",eventName);
        intent.putExtra("from",from);
        ShareDialogNewActivity.this.startActivity(intent);
        // Closing here leaves only the hub on screen, so the user does not come back to this
        // sheet.
        finish();
    }

    /**
     * Receives share outcomes from the SDK; each branch ends in either finish() or
     * AppInstallUtils.showShareResult with a matching result code.
     */
    PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            if(TextUtils.equals("check_share", from)){
                AppInstallUtils.reportShareSuccess(ShareDialogNewActivity.this, platform);
            }
            // A picture share from H5 to QQ just closes the dialog without the success message;
            // every other success goes through showShareResult with RESULT_OK.
            if(sharePicModel && shareFromH5 && TextUtils.equals("QQ", platform.getName())){
                finish();
            }else {
                AppInstallUtils.showShareResult(ShareDialogNewActivity.this,R.string.share_succ,Activity.RESULT_OK);
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // String.valueOf turns a null message into the text "null" before it is logged.
            Log.e("-----onError-------",String.valueOf(throwable.getMessage()));
            // For action code 9 the SDK cookies and cache are cleared and authorization starts
            // again, with no failure reported; any other code is logged with platform, action and
            // message and then reported as a failure.
            if (i == 9) {
                ShareSDK.removeCookieOnAuthorize(true);
                ShareSDK.deleteCache();
                platform.authorize();
            }else{
                Log.e(ShareDialogNewActivity.class.getSimpleName(), "platform="+platform.getName()+"\naction="+i+" error="+throwable.getMessage());
                AppInstallUtils.showShareResult(ShareDialogNewActivity.this, R.string.share_fail,Activity.RESULT_CANCELED);
            }
        }

        @Override
        public void onCancel(Platform platform, int i) {
            // A cancelled share is reported with RESULT_CANCELED, the same code used for failures.
            AppInstallUtils.showShareResult(ShareDialogNewActivity.this, R.string.share_cancel,Activity.RESULT_CANCELED);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from any activity started from this screen closes the dialog, whatever the
        // request or result code.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the bitmap that the application held for the picture viewer; any exception is
        // only printed, so super.onDestroy still runs.
        try{
            BaseApplication baseApplication = (BaseApplication)getApplication();
            if(baseApplication != null){
                baseApplication.releaseSharedBitmap();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels and closes the dialog and is consumed; other keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
