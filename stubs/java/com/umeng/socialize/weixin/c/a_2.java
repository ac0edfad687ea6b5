// Stand-in for the Umeng social SDK's WeChat callback activity (WXCallbackActivity) under its
// obfuscated name com.umeng.socialize.weixin.c.a_2: no WeChat client answers here, so it closes.
package com.umeng.socialize.weixin.c;

import android.app.Activity;
import android.os.Bundle;

public class a_2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
