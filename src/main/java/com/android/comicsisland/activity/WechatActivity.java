/*
 * Shows a page that helps the user follow the app's WeChat account. Tapping the button copies the
 * app name to the clipboard and checks that WeChat is installed. If it is, the button closes
 * follow task "2009" for the current user and opens WeChat's launcher screen. Closing the page
 * reports an event, and when the page was opened from a push, it opens the home tab screen if that
 * screen is not already in the stack.
 */
package com.android.comicsisland.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppInstallUtils;
import com.android.comicsisland.utils.FollowUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/***
 *
 *  微信公众号
 */
@NBSInstrumented
public class WechatActivity extends BaseActivity implements View.OnClickListener {
    /** 标记是否点击了微信。*/
    private boolean wechatClicked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat);
        RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.title_bar);
        TextView title_tv = (TextView) rl.findViewById(R.id.title);
        title_tv.setText(getString(R.string.wechat_name));
        // The extra defaults to false when absent, and finish reads this field to decide whether
        // to open the home screen.
        fromPush = getIntent().getBooleanExtra("from_push", false);

        final TextView button = (TextView) this.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                try {
                    // This is set before any check, so the report in finish counts the tap even
                    // when WeChat is missing or fails to start.
                    wechatClicked = true;
                    MobclickAgent.onEvent(getApplicationContext(), "", "微信公众号跳转");
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The name is copied before the install check, so the clipboard holds it even
                    // when the early return below is taken.
                    cm.setText(getString(R.string.app_name));// 设置剪贴板的内容
                    ToastUtils.show(WechatActivity.this, getString(R.string.to_wechat_toast));
                    if (!AppInstallUtils.isWeixinInstalled(WechatActivity.this)) {
                        ToastUtils.show(WechatActivity.this, R.string.install_weixin);
                        // The trace exit is called here as well as at the end, so each
                        // onClickEventEnter stays paired with exactly one exit on every path.
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    // The task is finished only while it is still unfinished, which keeps repeated
                    // taps from finishing it twice, and the uid is read from the shared
                    // AppConfig.userInfo.
                    boolean flag = FollowUtils.isTaskUnfinished(WechatActivity.this, AppConfig.userInfo.uid, "2009");
                    if (flag) {
                        FollowUtils.finishTask(WechatActivity.this, AppConfig.userInfo.uid, "2009");
                    }

                    Intent intent = new Intent();
                    // The explicit component targets WeChat's launcher activity, and
                    // FLAG_ACTIVITY_NEW_TASK starts it in its own task; if starting throws, the
                    // catch below prints the trace and the page stays open.
                    ComponentName cmp = new ComponentName("com.tencent.mm",
                            "com.tencent.mm.ui.LauncherUI");
                    intent.setAction("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // 事件统计
        EventReporter.report(this, "", null, wechatClicked ? "" : "");
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Only the back view is handled, and it closes the page through the overridden finish;
        // other ids do nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void finish() {

        // 事件统计
        EventReporter.report(this, "", null, wechatClicked ? "" : "");

        // A page opened from a push may have nothing behind it, so the home screen is started
        // before super.finish ends this one.
        if (fromPush) {
            navigateToTabSelect();
        }
        super.finish();
    }

    /**
     * 回到应用首页。
     */
    public void navigateToTabSelect() {
        // The check keeps a second TabSelectActivity from being started when one already exists in
        // the stack.
        if (!ActivityStackUtils.isInStack(TabSelectActivity.class)) {
            startActivity(new Intent(this, TabSelectActivity.class));
        }
    }
}
