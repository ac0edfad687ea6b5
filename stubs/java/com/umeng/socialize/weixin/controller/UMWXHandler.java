// Stand-in for the Umeng social SDK's WeChat handler UMWXHandler: no WeChat client is reachable
// here, so its settings have no effect.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    /** Shares to the WeChat circle (true) or to a friend. */
    public void setToCircle(boolean toCircle) {
    }

    /** Adds the handler to the social SDK. */
    public void addToSocialSDK() {
    }
}
