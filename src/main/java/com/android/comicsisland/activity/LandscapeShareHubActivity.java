/*
 * Starts a share as soon as it is created. It hands AppInstallUtils.share the platform, title,
 * link, icon link and path, and the general, Weibo, WeChat and QQ texts from the launching intent,
 * with itself as the result listener. A complete, an error or a cancel each just finishes the
 * activity, so the screen lasts only as long as the share.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.os.Bundle;

import com.android.comicsisland.utils.AppInstallUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * Shares from a landscape screen: takes the share that the share panel passed on, with the chosen
 * "platform", shares it and closes once the platform has answered.
 */
public class LandscapeShareHubActivity extends Activity implements PlatformActionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An extra that the intent lacks reaches share as null, since getStringExtra returns null
        // for an absent key.
        AppInstallUtils.share(this, getIntent().getStringExtra("platform"), getIntent().getStringExtra("shareTitle"),
                getIntent().getStringExtra("shareUrl"), getIntent().getStringExtra("shareIconUrl"),
                getIntent().getStringExtra("shareIconPath"), getIntent().getStringExtra("shareContent"),
                getIntent().getStringExtra("shareWbContent"), getIntent().getStringExtra("shareWxContent"),
                getIntent().getStringExtra("shareQqContent"), false, this);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        finish();
    }

    @Override
    public void onError(Platform platform, int action, Throwable error) {
        finish();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        finish();
    }
}
