/*
 * Activity that takes all its behaviour from the social library's WXCallbackActivity, adding
 * nothing.
 */
package com.android.comicsisland.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
