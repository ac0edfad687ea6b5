/*
 * Serves as a pass-through target for push notifications. It reads the JSON "message" extra, and
 * when that has a "targetmethod" value it hands the method, "targetargument", "storeBookId" and
 * "title" to PushActionRouter. It sets no layout and always finishes in onCreate, whether or not
 * routing happened.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;

import com.android.comicsisland.push.PushActionRouter;
import com.android.comicsisland.utils.JsonUtils;

/**
 * 功能简述:
 * 处理推送action跳转逻辑界面
 * 功能详述:
 * 处理推送action跳转逻辑界面
 */
public class PushJumpActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra("message");
        if(message!=null){
            String targetMethod = JsonUtils.getParam(message,"targetmethod");
            if(targetMethod!=null){
                String targetargument = JsonUtils.getParam(message,"targetargument");
                String title = JsonUtils.getParam(message,"title");
                String storeBookId = JsonUtils.getParam(message,"storeBookId");
                PushActionRouter.getInstance().route(PushJumpActivity.this,targetMethod,targetargument,storeBookId,title);
            }
        }
        finish();
    }

}
