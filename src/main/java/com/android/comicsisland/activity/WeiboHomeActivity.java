package com.android.comicsisland.activity;

/**
 * A user's weibo home page; red-packet reading tips are not shown over it (ReadPacketUtil).
 */
public class WeiboHomeActivity extends BaseActivity {
}
