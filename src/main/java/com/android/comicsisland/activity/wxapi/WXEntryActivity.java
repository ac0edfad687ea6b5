package com.android.comicsisland.activity.wxapi;

import com.umeng.socialize.weixin.c.a_2;

/**
 * The WeChat SDK finds this callback activity by package and class name, so keep both unchanged.
 */
public class WXEntryActivity extends a_2{
}
