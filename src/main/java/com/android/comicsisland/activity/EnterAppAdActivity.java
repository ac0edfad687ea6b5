/*
 * Shows a dialog-style entry advertisement. onCreate prepares the window and views, and initViews
 * sets up image options and click targets before sending one GET request. The base class returns
 * the reply to onRequestResult under action id 26, and parseAdResponse stores the banner list in
 * adList and displays the first image. A reply without usable data closes the screen. Tapping the
 * background or cancel closes it, while tapping the image opens the first banner through
 * openBanner and then closes.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.widget.RoundedImageView;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class EnterAppAdActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Ad group and target-method values sent as query parameters on every ad request.
     */
    private static final String AD_GROUP_ID = "68";
    private static final String MAX_TARGET_METHOD = "99";
    
    private DisplayImageOptions imageOptions;
    private RoundedImageView adImageView;
    private RelativeLayout backgroundLayout;
    
    /**
     * Filled only by parseAdResponse, and onClick reads element 0, so tapping the image does
     * nothing until a non-empty list has arrived.
     */
    private List<BookShopBannerBean> adList = new ArrayList<BookShopBannerBean>();
    
    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the platform rejects
        // window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setFinishOnTouchOutside exists from API 11, but the strict comparison means API 11
        // itself skips this call.
        if (Build.VERSION.SDK_INT > 11) {
            setFinishOnTouchOutside(true);
        }
        setContentView(R.layout.activity_enter_ad);
        initViews();
    }
    
    private void initViews() {
        // Transparent placeholders keep the ad area empty while loading or after a failure, and
        // RGB_565 uses half the bytes per pixel of ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.color.transparent)
                .showImageOnFail(R.color.transparent).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        adImageView = (RoundedImageView) findViewById(R.id.iv_enter_ad);
        adImageView.setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_bg);
        backgroundLayout.setOnClickListener(this);
        requestAd();
    }
    
    /**
     * 请求广告图
     */
    private void requestAd() {
        // With no network nothing is sent, and the screen stays open until the user closes it.
        if(CommonUtils.isNetworkAvailable(EnterAppAdActivity.this)) {
            // Clearing the shared parameter map drops entries left by any earlier request before
            // the three ad parameters are added.
            requestParams.clear();
            requestParams.put("adgroupid", AD_GROUP_ID);
            requestParams.put("platformtype", String.valueOf(getPlatformType()));
            requestParams.put("maxtargetmethod", MAX_TARGET_METHOD);
            startGetRequest(AppConfig.SERVER_URL + AppConfig.ENTER_APP_AD_URL, false, 26);
        }
    }
    
    @Override
    protected void onRequestResult(String result, int actionId) {
        LogUtils.debug("result", result);
        super.onRequestResult(result, actionId);
        // 26 matches the action id passed to startGetRequest in requestAd.
        if (actionId == 26) {
            parseAdResponse(result);
        }
    }
    
    /**
     * 解析请求返回的广告数据
     */
    private void parseAdResponse(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                if ("200".equals(CommonUtils.getJsonField(result, "code"))) {
                    String info = CommonUtils.getJsonField(result, "info");
                    // Requires more than two characters, so an empty string or an empty JSON array
                    // "[]" (length 2) finishes the screen without parsing.
                    if(info.length() > 2){
                        List<BookShopBannerBean> data = JsonUtils.fromJson(info, new TypeToken<ArrayList<BookShopBannerBean>>() {}.getType());
                        if (data != null && !data.isEmpty()) {
                            // The background only becomes visible once there is an ad to show.
                            backgroundLayout.setVisibility(View.VISIBLE);
                            adList.addAll(data);
                            imageLoader.displayImage(data.get(0).imageurl, adImageView, imageOptions, null);
                        } else  {
                            finish();
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } catch (Exception e) {
                // A parsing exception is only printed, and the screen stays open without an image.
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击外部消失
            case R.id.rl_bg:
                finish();
                break;
            case R.id.iv_enter_ad:
                // Ignores taps made before any ad data was stored.
                if (adList != null && !adList.isEmpty()) {
                    openBanner(this, adList.get(0), null);
                    finish();
                }
                break;
            case R.id.iv_cancel:
                finish();
                break;
        }
    }
}
