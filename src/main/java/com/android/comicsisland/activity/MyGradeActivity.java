/*
 * Shows the user's grade page: each time the screen resumes, it requests the grade record for the
 * id from the launch intent, parses the JSON reply, and fills the level labels, experience text,
 * progress bar and experience-task list. parseGrade writes the parsed strings into fields that
 * refreshViews then reads, so refreshViews must run after those assignments. Clicks leave the
 * screen, open the VIP order screen or open the task center. Parse and display exceptions are
 * caught and printed, which stops the update at the failing step.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.adapter.ExpConfigAdapter;
import com.android.comicsisland.bean.ExpConfigBean;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的等级页面
 */
@NBSInstrumented
public class MyGradeActivity extends BaseActivity implements View.OnClickListener {
    
    /** 返回 */
    private Button backButton;
    
    /** 开启VIP */
    private TextView openVipView;
    
    /** 经验值进度条 */
    private ProgressBar gradeProgress;
    
    /** 去任务中心 */
    private TextView taskCenterView;
    
    /** 当前等级 */
    private TextView currentGradeView;
    
    /** 下一等级 */
    private TextView nextGradeView;
    
    /** 经验值 */
    private TextView expValueView;
    
    /** 经验任务*/
    private RecyclerView expConfigList;
    
    /** 完成福利中心任务的提示文本 */
    private TextView dailyTaskView;
    
    /** 用户等级 */
    private String level;
    
    /** 下个等级所需经验 */
    private String nextLevelExp;
    
    /** 下个等级等级 */
    private String nextLevel;
    
    /** 用户等级经验 */
    private String expValue;
    
    /** 是否VIP */
    private String isVip;
    
    /**
     * Read from the "user_id" extra; requestGrade skips the request when it is null or empty, and
     * otherwise parses it as an int.
     */
    private String userId;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViews looks up its views, and findViews must run
        // before bindClicks attaches listeners; the first request is left to onResume, which
        // follows onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_grade);
        MobclickAgent.onEvent(this, "", "");//友盟代码
        loadUserId();
        findViews();
        bindClicks();
    }
    
    private void loadUserId() {
        userId = getIntent().getStringExtra("user_id");
    }
    
    private void bindClicks() {
        backButton.setOnClickListener(this);
        openVipView.setOnClickListener(this);
        taskCenterView.setOnClickListener(this);
    }

    private void findViews() {
        backButton = (Button) findViewById(R.id.bt_back);
        openVipView = (TextView) findViewById(R.id.tv_openvip);
        gradeProgress = (ProgressBar) findViewById(R.id.pb_process);
        taskCenterView = (TextView) findViewById(R.id.tv_goto_taskcenter);
        currentGradeView = (TextView) findViewById(R.id.tv_current_grade);
        nextGradeView = (TextView) findViewById(R.id.tv_next_grade);
        expValueView = (TextView) findViewById(R.id.tv_expvalue);
        expConfigList = (RecyclerView) findViewById(R.id.rlv_expconfiglist);
        dailyTaskView = (TextView) findViewById(R.id.tv_daily_complete_task);
    }
    
    @Override
    public void onClick(View v) {
        // Each click is bracketed by the trace engine's enter and exit calls, so it is recorded as
        // one event.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.tv_openvip:
                // The flag is true only when the server's IsVip value is exactly the string
                // "true"; before any reply arrives, isVip is null and the flag is false.
                OrderVipActivity.start(this, "7", TextUtils.equals("true", isVip));
                break;
            case R.id.tv_goto_taskcenter:
                startActivity(new Intent(this, TaskCenterActivity.class));
                break;
            default:break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here rather than in onCreate reloads the grade whenever the screen returns to
        // the foreground, such as coming back from the task center.
        requestGrade();
    }

    private void requestGrade() {
        // Without an id, nothing is requested and the views keep their layout defaults.
        if(TextUtils.isEmpty(userId)) {
            return;
        }
        ApiClient.getUserGrade(this, Integer.parseInt(userId), new ResponseCallback() {
            @Override
            public void onResponseSuc(String msg) {
                parseGrade(msg);
            }
            
            // Failures are ignored, so the views keep whatever an earlier successful reply set.
            @Override
            public void onResponseFail(Throwable error, String msg) {
            
            }
        });
    }
    
    /**
     * Only a reply whose code is "200" and whose info object is non-empty is used. The task list
     * is shown as soon as it parses into at least one entry; a missing or empty list leaves the
     * RecyclerView as it was. An exception while parsing the list also skips the field reads and
     * the refreshViews call that follow.
     */
    private void parseGrade(String msg) {
        try {
            if ("200".equals(CommonUtils.getJsonValue(msg, "code"))) {
                String info = CommonUtils.getJsonValue(msg, "info");
                if (!CommonUtils.isNullOrEmpty(info)) {
                    level = CommonUtils.getJsonValue(info, "level");
                    String expconfiglist = CommonUtils.getJsonValue(info, "expconfiglist");
                    if (!TextUtils.isEmpty(expconfiglist)) {
                        // The anonymous TypeToken subclass keeps the generic type
                        // ArrayList<ExpConfigBean> at runtime, so the parser can build typed
                        // elements.
                        Type expConfigType = new TypeToken<ArrayList<ExpConfigBean>>() {
                        }.getType();
                        List<ExpConfigBean> expConfigBeanList = JsonUtils.parseList(expconfiglist, expConfigType);
                        if (expConfigBeanList != null && expConfigBeanList.size() > 0) {
                            showExpConfigs(expConfigBeanList);
                        }
                    }
                    isVip = CommonUtils.getJsonValue(info, "IsVip");
                    nextLevelExp = CommonUtils.getJsonValue(info, "nextlevelexp");
                    nextLevel = CommonUtils.getJsonValue(info, "nextlevel");
                    expValue = CommonUtils.getJsonValue(info, "expvalue");
                    // refreshViews reads the four fields just assigned plus level, so it must come
                    // after them.
                    refreshViews();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void showExpConfigs(List<ExpConfigBean> expConfigBeanList) {
        // The fixed hint under the list is numbered one past the task count: with 3 tasks it
        // starts with "4.".
        dailyTaskView.setText((expConfigBeanList.size() + 1) + ".完成福利中心的相关经验任务");
        // A new adapter and layout manager are set on every successful reply, replacing the
        // previous list rather than appending to it.
        ExpConfigAdapter adapter = new ExpConfigAdapter(R.layout.item_layout_expconfiglist);
        adapter.setData(expConfigBeanList);
        expConfigList.setLayoutManager(new LinearLayoutManager(this));
        expConfigList.setNestedScrollingEnabled(false);
        expConfigList.setAdapter(adapter);
    }
    
    private void refreshViews() {
        try {
            // The literal text "null" counts as a missing value and becomes empty, so the check
            // below skips the progress update.
            if (expValue.equals("null")) {
                expValue = "";
            }
            if (nextLevelExp.equals("null")) {
                nextLevelExp = "";
            }
            // Progress is current over required experience, scaled to 0–100 and capped at 100. For
            // example, 450/1000 gives 0.45 and a progress of 45, while 1200/1000 gives 100. A
            // required value of 0 gives Infinity or NaN, neither of which is below 1, so the bar
            // also shows 100.
            if (!TextUtils.isEmpty(expValue) && !TextUtils.isEmpty(nextLevelExp)) {
                expValueView.setText(expValue + "/" + nextLevelExp);
                // Values are parsed as int and then widened to double, so the division keeps its
                // fraction. A non-integer value throws here after the text is already set, and the
                // catch skips the level and VIP updates below.
                double expvalue = Integer.parseInt(expValue);
                double nextLevelValue = Integer.parseInt(nextLevelExp);
                double progress = expvalue / nextLevelValue;
                if (progress < 1) {
                    gradeProgress.setProgress((int) (progress*100));
                } else {
                    gradeProgress.setProgress(100);
                }
            }
            if (!TextUtils.isEmpty(level)) {
                currentGradeView.setText("" + level);
                // Below level 20, the next-level label is level + 1, so 7 shows 8; from 20 up it
                // shows LvMAX.
                if (Integer.parseInt(level) < 20) {
                    nextGradeView.setText("" + (Integer.parseInt(level) + 1));
                } else {
                    nextGradeView.setText("LvMAX");
                }
            }
            if (TextUtils.equals("true", isVip)) {
                openVipView.setText("");
            } else {
                openVipView.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
