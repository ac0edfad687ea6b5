/*
 * Runs the task center screen: a seven-day sign-in strip, three server-driven task lists (daily,
 * activity, new-user) and the invite/share entry points. onCreate starts two chains. Sign history
 * draws the day strip and, if today is unsigned, sends a sign request whose gifts feed the award
 * dialogs. The task list is filtered by key into three adapters, then a status request merges
 * server status by task id and saves the combined list through FollowUtils. A task click reports
 * "start" (2), runs the task's action, or claims the reward (6). onResume, EventBus alarm events
 * and -101 error codes re-fetch status, and the static market fields time the app-store task
 * across activity instances.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.adapter.TaskListAdapter;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.AwardTaskInfoBean;
import com.android.comicsisland.bean.AwardTaskStatusInfoBean;
import com.android.comicsisland.bean.ExtraAwardTaskBean;
import com.android.comicsisland.bean.ExtraAwardTaskStatusBean;
import com.android.comicsisland.bean.SignHistoryBean;
import com.android.comicsisland.bean.SignSkusBean;
import com.android.comicsisland.broadcast.AlarmReceiver;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.service.AlarmManagerService;
import com.android.comicsisland.service.NotificationService2;
import com.android.comicsisland.common.HashUtils;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppInstallUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.FastClickUtils;
import com.android.comicsisland.utils.FollowUtils;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.SignBigGiftDialog;
import com.android.comicsisland.view.TaskAwardDialog;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.LineItemDecoration;
import com.quadelia.hfrecyleviewlib.utils.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.partner.task.PartnerTaskClient;
import com.umeng.stats.AnalyticsAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class TaskCenterActivityOld extends BaseActivity implements View.OnClickListener{
    /**
     * Request code handled in onActivityResult: on RESULT_OK it sends a sign call of type "2" and
     * shows the share-sign dialog when that call returns code 200.
     */
    private static final int REQUEST_SIGN_AWARD = 2;
    /**
     * Request code passed when the VIP order screen is opened for task 2005; on RESULT_OK,
     * onActivityResult routes it to completeShareTask.
     */
    private static final int REQUEST_SHARE_TASK = 3;
    /**
     * Request code used when opening the recharge screen for tasks 2006 and 1005; onActivityResult
     * has no case for it, so that result only reaches super.
     */
    private static final int REQUEST_RECHARGE = 4;

    /**浏览应用市场-任务**/
    private static String marketUid;
    /**
     * Time in milliseconds when the app-store task (2007) opened the market; 0 means no pending
     * visit. It is static together with marketUid so both survive if this activity is recreated
     * while the user is in the market. onResume submits the task once more than 30 seconds have
     * passed.
     */
    private static long marketVisitTime;

    /**
     * Badge for the unread award-message count, filled by showUnreadBadge.
     */
    private RelativeLayout unreadBadgeLayout;
    private TextView unreadBadgeText;

    /**
     * Sign history from the server: entries 0..6 map to the day 1..7 views. The strip is drawn
     * only when at least seven entries arrive, and updateSignDayView indexes it by signDayIndex -
     * 1.
     */
    private List<SignHistoryBean> signHistory = new ArrayList<>();
    /**
     * 1-based day that today's sign-in counts for. It starts at 1, and updateSignHistoryViews
     * rewrites it only when today is not yet signed. The value 7 sends the success dialog to the
     * big-gift dialog and lets parseSignGifts read a second gift.
     */
    private int signDayIndex = 1;
    private ImageView signLabelView;
    /**
     * Icon and label per sign-in day, bound in bindDayViews and switched between normal and
     * selected drawables.
     */
    private ImageView taskDay1Img, taskDay2Img, taskDay3Img, taskDay4Img, taskDay5Img, taskDay6Img, taskDay7Img;
    private TextView taskDay1Text, taskDay2Text, taskDay3Text, taskDay4Text, taskDay5Text, taskDay6Text, taskDay7Text;
    /**
     * Dialogs are kept as fields so onKeyDown can dismiss an open one on back instead of leaving
     * the screen.
     */
    private TaskAwardDialog taskFinishDialog, signAwardDialog;
    private SignBigGiftDialog signBigGiftDialog;
    /**
     * signGift1 holds the first sku from the sign response, signGift2 the second sku on day 7, and
     * signGift the first sku from the follow-up sign-info call. Each is quantity plus a unit
     * suffix.
     */
    private String signGift1 = "", signGift2 = "", signGift = "";
    /**
     * Set once a sign request returns code 200; returned to the caller as the "signSuccess" extra
     * when leaving by either back button.
     */
    private boolean signSucceeded = false;

    /**
     * Share tip text re-read from a downloaded config file on every resume; when it is empty, the
     * whole share block is hidden.
     */
    private String shareTipsText;
    private RelativeLayout shareRewardView;
    private TextView shareRuleText;
    private TextView goShareText;

    private RelativeLayout titleLayout;
    /**
     * Scroll offset in pixels (50dp) past which the collapsed title bar is shown.
     */
    private int scrollThreshold; //超过一定阀值则显示标题
    private RecyclerView dayTaskRecycler;
    private RecyclerView newUserTaskRecycler;
    private RecyclerView activityTaskRecycler;
    private TaskListAdapter dayTaskAdapter;
    private TaskListAdapter newUserTaskAdapter;
    private TaskListAdapter activityTaskAdapter;

    private ExtraAwardTaskBean pendingAwardTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_activity_task_center);

        // Registration lets onEventMainThread receive alarm events; it is balanced by unregister
        // in onDestroy.
        EventBus.getDefault().register(this);

        // Without a logged-in uid, the user is sent to the login screen and this activity
        // finishes.
        if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
            startActivity(new Intent(TaskCenterActivityOld.this, LoginActivity.class));
            finish();
        }

        // Converted once so the scroll listener compares pixels with pixels.
        scrollThreshold = DensityUtils.dp2px(50.0F);
        // Client used only by task 3001 on a background thread.
        requestClient = new PartnerTaskClient();

        initViews();
        // Day views must be bound before loadSignHistory, because its response writes the day
        // icons and the sign label.
        bindDayViews();
        // The sign-history response also triggers the automatic sign-in when today is unsigned.
        loadSignHistory();

        // Fetches the task definitions; their status is fetched only after they are parsed.
        loadTasks();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // App-store task check: a visit counts only after more than 30,000 ms. For example,
        // leaving at t and resuming at t + 45 s submits task 2007, while resuming at t + 10 s does
        // nothing and the check repeats on the next resume.
        if(marketVisitTime != 0 && System.currentTimeMillis()-marketVisitTime>30*1000){
            try{
                // Submits only for the same user who started the visit, so a user switch in
                // between does not credit the new account.
                if(marketUid!=null && marketUid.equals(AppConfig.userInfo.uid)){
                    // Skips submission when FollowUtils no longer holds task 2007 for this uid.
                    if(FollowUtils.hasTask(this,AppConfig.userInfo.uid,"2007")){
                        FollowUtils.submitTask(this, AppConfig.userInfo.uid, "2007", new ResponseCallback() {
                            @Override
                            public void onResponseSuc(String response) {
                                // Cleared only on success, so a failed submit is retried on the
                                // next resume.
                                marketVisitTime = 0;
                                refreshTasksIfLoaded();
                            }
                            @Override
                            public void onResponseFail(Throwable throwable, String rawContent) {}
                        });
                    }
                }
            }catch (Exception e){e.printStackTrace();}
        }
        // Refreshes status on every resume, for example after returning from a task's target
        // screen; this does nothing until a task list has loaded.
        refreshTasksIfLoaded();
        loadUnreadMessages(AppConfig.userInfo.uid);
        // Reads the nested JSON field freeparams.sharetips from a text file under the DownloadPath
        // preference directory; a missing file or field yields an empty tip.
        shareTipsText = CommonUtils.getJsonValue(CommonUtils.getJsonValue(CommonUtils.readFile(SpUtils.getString(this,"DownloadPath","path","") + "/change/comicShareCP.txt"), "freeparams"), "sharetips");
        if(TextUtils.isEmpty(shareTipsText)){
            findViewById(R.id.task_share_view).setVisibility(View.GONE);
        }else{
            findViewById(R.id.task_share_view).setVisibility(View.VISIBLE);
            shareRuleText.setText(shareTipsText);
        }
    }

    /**
     * Requests page 1 with 20 entries of award messages only to read the unread count; an empty
     * uid just hides the badge.
     */
    private void loadUnreadMessages(String uid) {
        if(TextUtils.isEmpty(uid)) {
            unreadBadgeLayout.setVisibility(View.GONE);
        } else {
            ApiClient.getAwardMessages(TaskCenterActivityOld.this, uid, 1, 20, new ResponseCallback2(TaskCenterActivityOld.this) {
                @Override
                public void onResponseSuc(String response) {
                    // The count is parsed from info.awardcount in the response body.
                    parseUnreadMessages(response);
                }

                @Override
                public void onResponseFail(Throwable throwable, String rawContent) {
                    throwable.printStackTrace();
                }
            });
        }
    }

    private void parseUnreadMessages(String response) {
        try{
            if(!TextUtils.isEmpty(response)) {
                String imessage = JsonUtils.getString(response, "info");
                if(!TextUtils.isEmpty(imessage)){
                    // A missing or non-numeric awardcount throws here; the catch below keeps the
                    // badge as it was.
                    int unReadMessageCount = Integer.parseInt(JsonUtils.getString(imessage, "awardcount"));
                    showUnreadBadge(unReadMessageCount);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showUnreadBadge(int unReadMessageCount) {
        // Caps the display at two digits: 150 shows "99+", 5 shows "5", and 0 or a negative count
        // hides the badge.
        if(unReadMessageCount > 99) {
            unreadBadgeLayout.setVisibility(View.VISIBLE);
            unreadBadgeText.setText("99+");
        } else {
            if(unReadMessageCount > 0) {
                unreadBadgeLayout.setVisibility(View.VISIBLE);
                unreadBadgeText.setText(unReadMessageCount + "");
            } else {
                unreadBadgeLayout.setVisibility(View.GONE);
            }
        }
    }


    public void initViews(){
        // Remembered so the overridden finish() can reopen the main tabs when this screen was
        // launched from a push.
        fromPush = getIntent().getBooleanExtra("from_push",false);

        ((ImageView)findViewById(R.id.back)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.back_white)).setOnClickListener(this);

        signLabelView = (ImageView) findViewById(R.id.task_sign_label);

        goShareText = (TextView)findViewById(R.id.taskCenter_goShare);
        goShareText.setOnClickListener(this);

        shareRewardView = (RelativeLayout) findViewById(R.id.share_reward_view);
        shareRewardView.setOnClickListener(this);
        shareRuleText = (TextView)findViewById(R.id.share_rule_tv_title);
        shareRuleText.setOnClickListener(this);

        unreadBadgeLayout = (RelativeLayout) findViewById(R.id.rl_notread_message_numbers);
        unreadBadgeText = (TextView) findViewById(R.id.tv_notread_message_numbers);

        ((TextView)findViewById(R.id.title)).setText("");
        titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
        titleLayout.setVisibility(View.GONE);
        ((NestedScrollView)findViewById(R.id.mNestedScrollView)).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > scrollThreshold) {
                    titleLayout.setVisibility(View.VISIBLE);
                } else {
                    titleLayout.setVisibility(View.GONE);
                }
            }
        });


        dayTaskRecycler = (RecyclerView) findViewById(R.id.signCenter_dayTaskRecyclerView);
        activityTaskRecycler = (RecyclerView) findViewById(R.id.signCenter_activityTaskRecyclerView);
        newUserTaskRecycler = (RecyclerView) findViewById(R.id.signCenter_newUserTaskRecyclerView);

        // Nested scrolling is off so the outer NestedScrollView scrolls all three lists as one
        // page.
        dayTaskRecycler.setNestedScrollingEnabled(false);
        activityTaskRecycler.setNestedScrollingEnabled(false);
        newUserTaskRecycler.setNestedScrollingEnabled(false);

        // One decoration instance is shared by the three lists: a 1px line with 12dp side margins
        // between items only, with no line above the first item or below the last.
        LineItemDecoration divider = new LineItemDecoration(getResources().getColor(R.color.line_normal_c40));
        divider.setLineSize(1);
        divider.setLeftMargin(DensityUtils.dp2px(12.0F));
        divider.setRightMargin(DensityUtils.dp2px(12.0F));
        divider.setDrawLast(false);
        divider.setDrawFirst(false);
        dayTaskRecycler.addItemDecoration(divider);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Auto-measure lets each list wrap its full content height inside the scroll view.
        layoutManager.setAutoMeasureEnabled(true);
        dayTaskRecycler.setLayoutManager(layoutManager);
        // --- adapter
        View dayTitle = getLayoutInflater().inflate(R.layout.layout_extra_tasklist_title, null);
        ((TextView) dayTitle.findViewById(R.id.signCenter_taskListTitle)).setText(R.string.dayTaskTitle);
        // Each adapter gets a title header view, so adapter positions are one ahead of data
        // positions; the click listeners and handleTaskReportResponse account for that offset.
        dayTaskAdapter = new TaskListAdapter(R.layout.layout_extra_task_item);
        dayTaskAdapter.addHeaderView(dayTitle);
        dayTaskAdapter.setOnItemClickListener(dayTaskItemListener);
        dayTaskRecycler.setAdapter(dayTaskAdapter);


        View activityTitle = getLayoutInflater().inflate(R.layout.layout_extra_tasklist_title, null);
        ((TextView) activityTitle.findViewById(R.id.signCenter_taskListTitle)).setText(R.string.activityTaskTitle);
        activityTaskAdapter = new TaskListAdapter(R.layout.layout_extra_task_item);
        activityTaskAdapter.addHeaderView(activityTitle);
        activityTaskAdapter.setOnItemClickListener(activityTaskItemListener);
        activityTaskRecycler.setAdapter(activityTaskAdapter);

        activityTaskRecycler.addItemDecoration(divider);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setAutoMeasureEnabled(true);
        activityTaskRecycler.setLayoutManager(layoutManager1);

        View newUserTitle = getLayoutInflater().inflate(R.layout.layout_extra_tasklist_title, null);
        ((TextView) newUserTitle.findViewById(R.id.signCenter_taskListTitle)).setText(R.string.newUserTaskTitle);
        newUserTaskAdapter = new TaskListAdapter(R.layout.layout_extra_task_item);
        newUserTaskAdapter.addHeaderView(newUserTitle);
        newUserTaskAdapter.setOnItemClickListener(newUserItemListener);
        newUserTaskRecycler.setAdapter(newUserTaskAdapter);

        newUserTaskRecycler.addItemDecoration(divider);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setAutoMeasureEnabled(true);
        newUserTaskRecycler.setLayoutManager(layoutManager2);

    }

    /**
     * Converts the clicked adapter position to a data position, so index 0 is the first task and
     * not the header, then runs the shared click handling.
     */
    private BaseRecyclerAdapter.OnItemClickListener newUserItemListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void OnItemClick(View view, int position) {
            int realPosition = newUserTaskAdapter.getDataPosition(position);
            ExtraAwardTaskBean item = newUserTaskAdapter.getItem(realPosition);
            onTaskClicked(item, realPosition);
        }
    };
    private BaseRecyclerAdapter.OnItemClickListener dayTaskItemListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void OnItemClick(View view, int position) {
            int realPosition = dayTaskAdapter.getDataPosition(position);
            ExtraAwardTaskBean item = dayTaskAdapter.getItem(realPosition);
            onTaskClicked(item, realPosition);
        }
    };
    /**
     * Activity tasks need both a non-null item and isEnable(); linkPreTask sets the enable flag,
     * which keeps 3003 locked until 3002 is finished.
     */
    private BaseRecyclerAdapter.OnItemClickListener activityTaskItemListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void OnItemClick(View view, int position) {
            int realPosition = activityTaskAdapter.getDataPosition(position);
            ExtraAwardTaskBean item = activityTaskAdapter.getItem(realPosition);
            if (item != null && item.isEnable()) {
                onTaskClicked(item, realPosition);
            }
        }
    };

    private void bindDayViews(){
        taskDay1Img = (ImageView) findViewById(R.id.task_day1_img);
        taskDay2Img = (ImageView) findViewById(R.id.task_day2_img);
        taskDay3Img = (ImageView) findViewById(R.id.task_day3_img);
        taskDay4Img = (ImageView) findViewById(R.id.task_day4_img);
        taskDay5Img = (ImageView) findViewById(R.id.task_day5_img);
        taskDay6Img = (ImageView) findViewById(R.id.task_day6_img);
        taskDay7Img = (ImageView) findViewById(R.id.task_day7_img);

        taskDay1Text = (TextView) findViewById(R.id.task_day1_text);
        taskDay2Text = (TextView) findViewById(R.id.task_day2_text);
        taskDay3Text = (TextView) findViewById(R.id.task_day3_text);
        taskDay4Text = (TextView) findViewById(R.id.task_day4_text);
        taskDay5Text = (TextView) findViewById(R.id.task_day5_text);
        taskDay6Text = (TextView) findViewById(R.id.task_day6_text);
        taskDay7Text = (TextView) findViewById(R.id.task_day7_text);
    }

    /**
     * Sign-info request with an empty third argument; a failure leaves the strip as laid out.
     */
    private void loadSignHistory(){
        ApiClient.getSignInfo((Context) this, AppConfig.userInfo.uid, "", (ResponseCallback2) new ResponseCallback2(this){
            @Override
            public void onResponseSuc(String sign) {
                parseSignHistory(sign);
            }

            @Override
            public void onResponseFail(Throwable throwable, String rawContent) {
            }
        });
    }

    /**
     * Fetches the task definitions; a failure leaves the lists empty, so later
     * refreshTasksIfLoaded calls do nothing.
     */
    public void loadTasks(){
        ApiClient.getTaskList(this, AppConfig.userInfo.uid, new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String response) {
                parseTaskList(response);
            }

            @Override
            public void onResponseFail(Throwable throwable, String rawContent) {
            }
        });
    }

    /**
     * 当任务列表已经被加载之后才刷新
     */
    public void refreshTasksIfLoaded() {

        // Status can only be merged into tasks already in an adapter, so the status request is
        // skipped while all three lists are empty.
        if (dayTaskAdapter.getData().size() > 0 || activityTaskAdapter.getData().size() > 0 || newUserTaskAdapter.getData().size() > 0) {
            loadTaskStatus();
        }
    }


    public void loadTaskStatus(){
        // Every status response goes through parseTaskStatus, which also persists the merged
        // lists.
        ApiClient.getTaskStatus(getApplicationContext(), AppConfig.userInfo.uid, new ResponseCallback2(TaskCenterActivityOld.this) {
            @Override
            public void onResponseSuc(String response) {
                parseTaskStatus(response);
            }
            @Override
            public void onResponseFail(Throwable throwable, String rawContent) {}
        });
    }

    /**
     * Keeps only whitelisted keys in each group and drops the rest. For example, daily tasks with
     * keys 1001 and 1006 show only 1001. A group that is missing or empty in the response leaves
     * its adapter data and visibility as they were.
     */
    public void parseTaskList(String response){
        List<ExtraAwardTaskBean> dayTaskList = new ArrayList<>();
        List<ExtraAwardTaskBean> newUserTaskList = new ArrayList<>();
        List<ExtraAwardTaskBean> activityTaskList = new ArrayList<>();
        boolean needLoadStatus = false;

        // Any code other than "200" leaves the current lists unchanged.
        if (!"200".equals(CommonUtils.getJsonValue(response, "code"))) {
            return;
        }

        String info = CommonUtils.getJsonValue(response, "info");
        AwardTaskInfoBean infoBean = JsonParser.parseObject(info, AwardTaskInfoBean.class);

        if (infoBean == null) {
            return;
        }

        // 每日任务
        if (infoBean.getDaytask() != null && infoBean.getDaytask().size() > 0) {
            for (ExtraAwardTaskBean taskBean : infoBean.getDaytask()) {
                String taskKey = taskBean.getJsonvalue();
                // The daily list accepts keys 1001 through 1005.
                if (TextUtils.equals("1001",taskKey) || TextUtils.equals("1002",taskKey) || TextUtils.equals("1003",taskKey) ||
                        TextUtils.equals("1004",taskKey) || TextUtils.equals("1005",taskKey)) {
                    dayTaskList.add(taskBean);
                }
            }
            dayTaskAdapter.setData(dayTaskList);
            dayTaskRecycler.setVisibility(View.VISIBLE);
            needLoadStatus = true;
        }

        // 活动任务
        if (infoBean.getActivitytask() != null && infoBean.getActivitytask().size() > 0) {
            for (ExtraAwardTaskBean taskBean : infoBean.getActivitytask()) {
                String taskKey = taskBean.getJsonvalue();
                // The activity list accepts keys 3001, 3002 and 3003.
                if (TextUtils.equals("3001", taskKey) || TextUtils.equals("3002", taskKey) || TextUtils.equals("3003", taskKey)) {
                    activityTaskList.add(taskBean);
                }
            }
            // Linking before setData means 3003's enabled state is already correct on first
            // render.
            linkPreTask(activityTaskList);
            activityTaskAdapter.setData(activityTaskList);
            activityTaskRecycler.setVisibility(View.VISIBLE);
            needLoadStatus = true;
        }

        // 新手任务
        if (infoBean.getNormaltask() != null && infoBean.getNormaltask().size() > 0) {
            for (ExtraAwardTaskBean taskBean : infoBean.getNormaltask()) {
                String taskKey = taskBean.getJsonvalue();
                // The new-user list accepts keys 2001 through 2009, 2007 included.
                if (TextUtils.equals("2001",taskKey) || TextUtils.equals("2002",taskKey) || TextUtils.equals("2002",taskKey)
                        || TextUtils.equals("2003",taskKey) || TextUtils.equals("2004",taskKey) || TextUtils.equals("2005",taskKey)
                        || TextUtils.equals("2006",taskKey) || TextUtils.equals("2008",taskKey) || TextUtils.equals("2009",taskKey)
                        || TextUtils.equals("2007",taskKey)) {
                    newUserTaskList.add(taskBean);
                }
            }
            newUserTaskAdapter.setData(newUserTaskList);
            newUserTaskRecycler.setVisibility(View.VISIBLE);
            needLoadStatus = true;
        }

        // 需要更新数据
        if (needLoadStatus) {
            loadTaskStatus();
        }
    }


    /**
     * Merges status for a group only when both the server group and the local list are non-empty.
     * Whatever the response body holds, once the code is "200" the current contents of all three
     * adapters are saved.
     */
    public void parseTaskStatus(String response) {
        if (!"200".equals(CommonUtils.getJsonValue(response, "code"))) {
            return;
        }

        String info = CommonUtils.getJsonValue(response, "info");
        AwardTaskStatusInfoBean infoBean = JsonParser.parseObject(info, AwardTaskStatusInfoBean.class);

        if (infoBean != null) {
            if (infoBean.getDaytask() != null && infoBean.getDaytask().size() > 0 && dayTaskAdapter.getData().size() > 0) {
                mergeTaskStatus(dayTaskAdapter.getData(), infoBean.getDaytask());
                dayTaskAdapter.notifyDataSetChanged();
            }
            if (infoBean.getActivitytask() != null && infoBean.getActivitytask().size() > 0 && activityTaskAdapter.getData().size() > 0) {
                mergeTaskStatus(activityTaskAdapter.getData(), infoBean.getActivitytask());
                // Re-links after the merge, because 3002 may have just become finished, which
                // unlocks 3003.
                linkPreTask(activityTaskAdapter.getData());
                activityTaskAdapter.notifyDataSetChanged();
            }
            if (infoBean.getNormaltask() != null && infoBean.getNormaltask().size() > 0 && newUserTaskAdapter.getData().size() > 0) {
                mergeTaskStatus(newUserTaskAdapter.getData(), infoBean.getNormaltask());
                newUserTaskAdapter.notifyDataSetChanged();
            }
        }

        // The combined list goes day, activity, then new-user; FollowUtils keeps it so hasTask,
        // submitTask and finishTask elsewhere see current tasks.
        List<ExtraAwardTaskBean> allTask = new ArrayList<>();
        if(dayTaskAdapter.getDataCount()>0){
            allTask.addAll(dayTaskAdapter.getData());
        }
        if(activityTaskAdapter.getDataCount()>0){
            allTask.addAll(activityTaskAdapter.getData());
        }
        if(newUserTaskAdapter.getDataCount()>0){
            allTask.addAll(newUserTaskAdapter.getData());
        }
        FollowUtils.saveTasks(TaskCenterActivityOld.this,AppConfig.userInfo.uid,allTask);
    }

    /**
     * Updates status and update time in place and returns the same list; if either argument is
     * null, the local list is returned untouched.
     */
    public List<ExtraAwardTaskBean> mergeTaskStatus(List<ExtraAwardTaskBean> localAwardTasks, List<ExtraAwardTaskStatusBean> serverTasks) {
        if (localAwardTasks == null || serverTasks == null) {
            return localAwardTasks;
        }

        // An id-to-index map makes the merge one pass over each list. If two local tasks share an
        // id, the later index wins and only that task is updated.
        Map<String, Integer> pos = new HashMap<>(localAwardTasks.size());
        for (int i = 0; i < localAwardTasks.size(); i++) {
            ExtraAwardTaskBean bean = localAwardTasks.get(i);
            pos.put(bean.getId(), i);
        }

        for (ExtraAwardTaskStatusBean serverTaskBean : serverTasks) {
            // Server entries that are null or whose taskid matches no local id are skipped.
            if (serverTaskBean != null && pos.containsKey(serverTaskBean.getTaskid())) {
                int index = pos.get(serverTaskBean.getTaskid());
                ExtraAwardTaskBean localTaskBean = localAwardTasks.get(index);
                localTaskBean.setStatus(serverTaskBean.getStatus());
                localTaskBean.setUpdatetime(serverTaskBean.getUpdatetime());
            }
        }
        return localAwardTasks;
    }

    /**
     * 关联任务之间的依赖性
     *
     * @param localAwardTasks
     */
    public void linkPreTask(List<ExtraAwardTaskBean> localAwardTasks) {
        // Marks 3003 as dependent on 3002: it stores 3002's id as the pre-task id, which
        // reportTaskStatus sends, and enables 3003 only when 3002 is finished.
        if (localAwardTasks == null || localAwardTasks.size() == 0) {
            return;
        }

        ExtraAwardTaskBean parentTask = null;
        ExtraAwardTaskBean needParentTask = null;
        // If a key appears more than once, the last occurrence in the list is the one linked.
        for (int i = 0; i < localAwardTasks.size(); i++) {
            ExtraAwardTaskBean taskBean = localAwardTasks.get(i);
            if ("3002".equals(taskBean.getJsonvalue())) {
                parentTask = taskBean;
            }
            if ("3003".equals(taskBean.getJsonvalue())) {
                needParentTask = taskBean;
            }
        }

        // When either task is absent, nothing is changed and 3003 keeps its existing enable flag.
        if (needParentTask == null || parentTask == null) {
            return;
        }

        needParentTask.setPreTaskId(parentTask.getId());
        needParentTask.setEnable(parentTask.isFinish()); // 前置任务已完成
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any launched screen are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_SIGN_AWARD://签到领奖励
                // Sign call of type "2", as opposed to the type "3" used for the daily sign-in;
                // code 200 leads to the share-sign dialog.
                ApiClient.sign(this, AppConfig.userInfo.uid, "2", new ResponseCallback2(this) {
                    @Override
                    public void onResponseSuc(String response) {
                        handleSignResponse(response);
                    }
                    @Override
                    public void onResponseFail(Throwable throwable, String rawContent) {}
                });
                break;
            case REQUEST_SHARE_TASK://分享
                completeShareTask();
                break;
        }
    }

    /**
     * Credits one share: the new-user share task 2001 if FollowUtils still holds it for this uid,
     * otherwise the daily share 1002.
     */
    public void completeShareTask(){
        if(FollowUtils.hasTask(this, AppConfig.userInfo.uid, "2001")){
            FollowUtils.finishTask(this, AppConfig.userInfo.uid, "2001");
        }else{
            FollowUtils.finishTask(this, AppConfig.userInfo.uid, "1002");
        }
    }

    /**
     * Only code "200" shows the dialog; other codes and parse errors are silently dropped.
     */
    public void handleSignResponse(String response) {
        try {
            String errorCode = CommonUtils.getJsonValue(response, "code");
            if ("200".equals(errorCode)) {
                showShareSignDialog();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows signGift, the gift last read by parseGiftSkus, so it reflects the most recent
     * sign-info response. Any exception while building the dialog is swallowed.
     */
    public void showShareSignDialog() {
        try {
            signAwardDialog = new TaskAwardDialog(this);
            signAwardDialog.setTitle(getResources().getString(R.string.sigin_share_suc_title));
            signAwardDialog.setGift(signGift);
            signAwardDialog.setCancelable(true);
            signAwardDialog.setCanceledOnTouchOutside(true);
            signAwardDialog.setOnBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signAwardDialog.dismiss();
                }
            });
            // Skips showing on a finishing activity, whose window can no longer host a dialog.
            if (!isFinishing()) {
                signAwardDialog.show();
            }
        }catch (Exception e){

        }
    }

    /**
     * Day-7 dialog showing both gifts from the sign response, signGift1 and signGift2.
     */
    private void showSignBigGiftDialog() {
        try {
            signBigGiftDialog = new SignBigGiftDialog(this);
            if (!isFinishing()) {
                signBigGiftDialog.setGift1(signGift1);
                signBigGiftDialog.setGift2(signGift2);
                signBigGiftDialog.setCancelable(true);
                signBigGiftDialog.setCanceledOnTouchOutside(true);
                signBigGiftDialog.setOnBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signBigGiftDialog.dismiss();
                    }
                });
                signBigGiftDialog.show();
            }
        }catch (Exception e){

        }
    }

    /**
     * Reads info.skus and stores the first sku's quantity in signGift. Whether parsing succeeds,
     * fails or returns a non-200 code, execution always ends in showSignDialog with the current
     * gift values.
     */
    public void parseGiftSkus(String origin){
        try {
            String errorCode = CommonUtils.getJsonValue(origin, "code");
            if ("200".equals(errorCode)) {
                String origin2 = CommonUtils.getJsonValue(origin, "info");
                String origin3 = CommonUtils.getJsonValue(origin2, "skus");
                List<SignSkusBean> signSkus = JsonUtils.parseList(origin3, new TypeToken<ArrayList<SignSkusBean>>() {
                }.getType());
                if ((signSkus != null) && (signSkus.size() > 0)) {
                    String unit;
                    // A null skutype on the first sku throws here; the catch below still lets the
                    // dialog show with the previous signGift.
                    if (signSkus.get(0).skutype.equals("1")) {
                        unit = "";
                    } else if (signSkus.get(0).skutype.equals("2") || signSkus.get(0).skutype.equals("3")) {
                        unit = "";
                    } else {
                        unit = "";
                    }
                    // calcquantity followed by the unit chosen from skutype.
                    signGift = signSkus.get(0).calcquantity + unit;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        showSignDialog(signGift1,signGift);
    }

    /**
     * Shows day as the gift. When signDayIndex is 7, or the activity is finishing, the else branch
     * calls showSignBigGiftDialog, whose own isFinishing check shows nothing on a finishing
     * activity.
     */
    public void showSignDialog(String day,final String big) {
        try {
            if (signDayIndex != 7 && !isFinishing()) {
                signAwardDialog = new TaskAwardDialog(this);
                signAwardDialog.setTitle(getResources().getString(R.string.sigin_suc_title));
                signAwardDialog.setGift(day);
                signAwardDialog.setCancelable(true);
                signAwardDialog.setCanceledOnTouchOutside(true);
                signAwardDialog.setOnBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signAwardDialog.dismiss();
                    }
                });
                signAwardDialog.show();
            } else {
                showSignBigGiftDialog();
            }
        }catch (Exception e){

        }
    }

    public void shareApp(String str, int mark) {
        // Forwards both arguments, the share text resource, a download page, a logo image and the
        // tag "check_share" to AppInstallUtils.shareApp.
        AppInstallUtils.shareApp(this, str, mark, getResources().getString(R.string.sharesoftcontent)
                , "https://m.reader-app.example/download.html", "http://img.reader-cdn.example/book/logo/logo3.jpg", "check_share");
    }

    /**
     * Parse sign result
     * @param response
     */
    private void parseSignGifts(String response) {
        // Handles the daily sign response: on code 200 it records success, reads the gifts from
        // info.data, marks today as signed, then fetches sign info again for the dialog gift.
        // Other codes show code_msg as a toast.
        try {
            String errorCode = CommonUtils.getJsonValue(response, "code");
            if ("200".equals(errorCode)) {
                signSucceeded = true;
                String origin2 = CommonUtils.getJsonValue(response, "info");
                String origin3 = CommonUtils.getJsonValue(origin2, "data");
                List<SignSkusBean> signSkus = JsonUtils.parseList(origin3, new TypeToken<ArrayList<SignSkusBean>>() {
                }.getType());
                if ((signSkus != null) && (signSkus.size() > 0)) {
                    String unit;
                    if (signSkus.get(0).skutype.equals("1")) {
                        unit = "";
                    } else if (signSkus.get(0).skutype.equals("2") || signSkus.get(0).skutype.equals("3")) {
                        unit = "";
                    } else {
                        unit = "";
                    }
                    // The first sku is always today's gift, stored as quantity plus unit.
                    signGift1 = signSkus.get(0).calcquantity + unit;
                    // A second gift is read only on day 7 and only when the server sent at least
                    // two skus; otherwise signGift2 keeps its earlier value.
                    if (signDayIndex == 7 && (signSkus.size() > 1)) {
                        String unit2;
                        if (signSkus.get(1).skutype.equals("1")) {
                            unit2 = "";
                        } else if (signSkus.get(1).skutype.equals("2") || signSkus.get(1).skutype.equals("3")) {
                            unit2 = "";
                        } else {
                            unit2 = "";
                        }
                        signGift2 = signSkus.get(1).calcquantity + unit2;
                    }
                }
                //签到成功，更新当天签到状态
                updateSignDayView();
                // The dialog is shown only after the follow-up sign-info request, from its success
                // or failure path.
                requestSign();
            } else {
                ToastUtils.showMessage(this, CommonUtils.getJsonValue(response, "code_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求签到领取给予的礼品
     */
    public void requestSign() {

        // On success, parseGiftSkus fills signGift and shows the dialog. On failure, today is
        // marked again and the dialog still shows with the gifts already held.
        ApiClient.getSignInfo((Context) this, AppConfig.userInfo.uid, "", (ResponseCallback2) new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String s) {
                parseGiftSkus(s);
            }

            @Override
            public void onResponseFail(Throwable throwable, String rawContent) {
                //领取礼品失败，更新当天签到状态到签到客户端，领取礼品弹框
                updateSignDayView();
                showSignDialog(signGift1,signGift);
            }
        });
    }


    /**
     * Parse sign History result
     * @param response
     */
    private void parseSignHistory(String response) {
        // Reads issigned and the seven-day history; any parse error is printed and leaves the
        // views as laid out.
        try {
            String errorCode = CommonUtils.getJsonValue(response, "code");
            boolean isSigned = false;
            if ("200".equals(errorCode)) {
                String info = CommonUtils.getJsonValue(response, "info");
                String issign = CommonUtils.getJsonValue(info, "issigned");
                // Only "1" counts as signed today; any other value, including a missing one,
                // triggers the automatic sign request.
                if(TextUtils.equals(issign,"1")){
                    isSigned = true;
                    signLabelView.setVisibility(View.VISIBLE);
                }else{
                    signLabelView.setVisibility(View.GONE);
                    // parseSignGifts, run from this request's response, relies on signDayIndex,
                    // which updateSignHistoryViews below sets from this same history.
                    requestSignGifts();
                }

                String origin2 = CommonUtils.getJsonValue(info, "signhistory");
                signHistory = JsonUtils.parseList(origin2, new TypeToken<ArrayList<SignHistoryBean>>() {}.getType());
                // Fewer than seven entries leave the strip undrawn and signDayIndex at its
                // previous value.
                if (signHistory != null && !signHistory.isEmpty() && signHistory.size() >= 7) {
                    updateSignHistoryViews(isSigned);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks today's slot as selected after a successful sign. signDayIndex picks the entry and
     * views, so 3 uses signHistory.get(2) with the day-3 icon and label; this needs at least
     * signDayIndex history entries.
     */
    private void updateSignDayView(){
        signLabelView.setVisibility(View.VISIBLE);
        switch (signDayIndex) {
            case 1:
                setDaySelected(signHistory.get(0), taskDay1Img, taskDay1Text);
                break;
            case 2:
                setDaySelected(signHistory.get(1), taskDay2Img, taskDay2Text);
                break;
            case 3:
                setDaySelected(signHistory.get(2), taskDay3Img, taskDay3Text);
                break;
            case 4:
                setDaySelected(signHistory.get(3), taskDay4Img, taskDay4Text);
                break;
            case 5:
                setDaySelected(signHistory.get(4), taskDay5Img, taskDay5Text);
                break;
            case 6:
                setDaySelected(signHistory.get(5), taskDay6Img, taskDay6Text);
                break;
            // Day 7 is forced to presenttype "3" so it always shows the gift icon.
            case 7: //第七天展示大礼
                SignHistoryBean signHistoryBean = signHistory.get(6);
                signHistoryBean.presenttype = "3";
                setDaySelected(signHistoryBean, taskDay7Img, taskDay7Text);
                break;
        }
    }

    /**
     * Update sign status
     * @param isSigned
     * @throws Exception
     */
    private void updateSignHistoryViews(boolean isSigned) throws Exception{
        // A day whose skus are null is drawn as already signed (selected); a day with skus is
        // drawn normally.
        SignHistoryBean day1 = signHistory.get(0);
        SignHistoryBean day2 = signHistory.get(1);
        SignHistoryBean day3 = signHistory.get(2);
        SignHistoryBean day4 = signHistory.get(3);
        SignHistoryBean day5 = signHistory.get(4);
        SignHistoryBean day6 = signHistory.get(5);
        SignHistoryBean day7 = signHistory.get(6);

        // Day 1 gets signDayIndex 1 when unsigned and claimable; each later day may overwrite that
        // value.
        if(day1.skus == null){
            setDaySelected(day1, taskDay1Img, taskDay1Text);
        }else{
            if(isSigned){
                setDayNormal(day1, taskDay1Img);
            }else{
                setDayNormal(day1, taskDay1Img);
                signDayIndex = 1;
            }
        }

        if(day2.skus == null){
            setDaySelected(day2, taskDay2Img, taskDay2Text);
        }else{
            // Each later day becomes signDayIndex when it still has skus, today is unsigned and
            // the previous day has null skus. For example, null, null, skus, skus, ... gives index
            // 3, and null, skus, null, skus gives 4 because the last match wins. When today is
            // already signed, signDayIndex keeps its earlier value.
            if(!isSigned && day1.skus == null){
                setDayNormal(day2, taskDay2Img);
                signDayIndex = 2;
            }else{
                setDayNormal(day2, taskDay2Img);
            }
        }

        if(day3.skus == null){
            setDaySelected(day3, taskDay3Img, taskDay3Text);
        }else{
            if(!isSigned && day2.skus == null){
                setDayNormal(day3, taskDay3Img);
                signDayIndex = 3;
            }else{
                setDayNormal(day3, taskDay3Img);
            }
        }

        if(day4.skus == null){
            setDaySelected(day4, taskDay4Img, taskDay4Text);
        }else{
            if(!isSigned && day3.skus == null){
                setDayNormal(day4, taskDay4Img);
                signDayIndex = 4;
            }else{
                setDayNormal(day4, taskDay4Img);
            }
        }

        if(day5.skus == null){
            setDaySelected(day5, taskDay5Img, taskDay5Text);
        }else{
            if(!isSigned && day4.skus == null){
                setDayNormal(day5, taskDay5Img);
                signDayIndex = 5;
            }else{
                setDayNormal(day5, taskDay5Img);
            }
        }

        if(day6.skus == null){
            setDaySelected(day6, taskDay6Img, taskDay6Text);
        }else{
            if(!isSigned && day5.skus == null){
                setDayNormal(day6, taskDay6Img);
                signDayIndex = 6;
            }else{
                setDayNormal(day6, taskDay6Img);
            }
        }

        // Day 7 is always shown as the gift type before its icon is chosen.
        day7.presenttype = "3";
        if(day7.skus == null){
            setDaySelected(day7, taskDay7Img, taskDay7Text);
        }else{
            if(!isSigned && day6.skus == null){
                setDayNormal(day7, taskDay7Img);
                signDayIndex = 7;
            }else{
                setDayNormal(day7, taskDay7Img);
            }
        }

    }

    /**
     * Picks the selected drawable by presenttype "1", "2" or "3"; any other value leaves the
     * current image unchanged.
     */
    private void setDaySelected(SignHistoryBean signHistoryBean, ImageView imageview, TextView textview){
        switch(signHistoryBean.presenttype){
            case "1":
                imageview.setImageResource(R.drawable.taskcenter_ticket_selected);
                break;
            case "2":
                imageview.setImageResource(R.drawable.taskcenter_vip_selected);
                break;
            case "3":
                imageview.setImageResource(R.drawable.taskcenter_gift_selected);
                break;
        }
        textview.setTextColor(Color.parseColor(""));
    }

    /**
     * Same mapping as setDaySelected with the normal drawables; the label is left untouched.
     */
    private void setDayNormal(SignHistoryBean signHistoryBean, ImageView imageview){
        switch(signHistoryBean.presenttype){
            case "1":
                imageview.setImageResource(R.drawable.taskcenter_ticket_normal);
                break;
            case "2":
                imageview.setImageResource(R.drawable.taskcenter_vip_normal);
                break;
            case "3":
                imageview.setImageResource(R.drawable.taskcenter_gift_normal);
                break;
        }
    }

    /**
     * 请求签到并获取礼品
     */
    private void requestSignGifts() {
        // Daily sign-in uses type "3"; the response goes to parseSignGifts, and a network failure
        // is ignored.
        ApiClient.sign(this, AppConfig.userInfo.uid, "3", new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String s) {
                parseSignGifts(s);
            }

            @Override
            public void onResponseFail(Throwable throwable, String rawContent) {

            }
        });
    }

    /*******************************************************************************************
     **************************************** 控件点击事件 ************************************
     ********************************************************************************************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both back buttons return RESULT_OK with the signSuccess flag so the caller can react
            // to a sign-in made here; the overridden finish() may also reopen the tabs.
            case R.id.back:
                Intent intent = new Intent();
                intent.putExtra("signSuccess",signSucceeded);
                setResult(RESULT_OK,intent);
                finish();
                break;

            case R.id.back_white:
                Intent intent_back_white = new Intent();
                intent_back_white.putExtra("signSuccess",signSucceeded);
                setResult(RESULT_OK,intent_back_white);
                finish();
                break;

            case R.id.share_rule_tv_title:
                // Logs an analytics event, then opens the invite rules page in the in-app web
                // view.
                AnalyticsAgent.onEvent(TaskCenterActivityOld.this, "", "");
                //邀请好友规则
                intent = new Intent(TaskCenterActivityOld.this, WebViewActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("contenturl", "https://m.reader-app.example/h5/share-rules.html");
                startActivity(intent);
                break;

            case R.id.taskCenter_goShare:
                AnalyticsAgent.onEvent(TaskCenterActivityOld.this, "", "");
                //立即邀请
                startActivity(new Intent(TaskCenterActivityOld.this, TaskCenterShareActivity.class));
                break;
            // Opens the screen for claiming invite rewards.
            case R.id.share_reward_view:
                //领取邀请奖励
                startActivity(new Intent(TaskCenterActivityOld.this, RecallFriendsActivity.class));
                break;

            // Manual sign-in sends the same type "3" request as the automatic one.
            case R.id.sign_btn:
                //Request to sign
                requestSignGifts();
                break;
        }
    }


    public void onTaskClicked(ExtraAwardTaskBean bean, int index) {
        // Ignores rapid repeat taps, a null item and tasks whose reward is already collected.
        if (FastClickUtils.isFastClick() || bean == null || bean.isGetAward()) {
            return;
        }


        // A finished task reports status 6 to claim its reward. A started task is logged and its
        // action is run. Anything else reports status 2 to start it, so a task typically goes 2,
        // then finished, then 6.
        if (bean.isFinish()) {
            //如果完成就领取奖励
            logTaskEvent(bean.getJsonvalue(), true);
            reportTaskStatus(bean, index, 6); //拉取提交奖励
        } else if (bean.isStart()) { //如果开始就跳转到具体得任务中  进行任务
            logTaskEvent(bean.getJsonvalue(), false);
            executeTaskAction(bean);
        } else {
            reportTaskStatus(bean, index, 2);
        }


    }


    /**
     * Picks an analytics event name from the task key and from whether this is a reward claim;
     * keys not listed send an empty event name.
     */
    private void logTaskEvent(String jsonValue,boolean isRewordEvent){
        String event = "";
        if(jsonValue.equals("1001")){
            event = isRewordEvent?"":"";
        }else if(jsonValue.equals("1002")){
            event = isRewordEvent?"":"";
        }else if(jsonValue.equals("1003")){
            event = isRewordEvent?"":"";
        }else if(jsonValue.equals("1005")){
            event = isRewordEvent?"":"";
        }else if(jsonValue.equals("3002")){
            event = isRewordEvent?"":"";
        }else if(jsonValue.equals("3003")){
            event = isRewordEvent?"":"";
        }else if(jsonValue.equals("2009")){
            event = isRewordEvent?"":"";
        }else if(jsonValue.equals("2004")){
            event = isRewordEvent?"":"";
        }else if(jsonValue.equals("2005")){
            event = isRewordEvent?"":"";
        }else if(jsonValue.equals("2008")){
            event = isRewordEvent?"":"";
        }else if(jsonValue.equals("3003")){
            event = isRewordEvent?"":"";
        }
        EventReporter.onEvent(this,event);
    }

    /**
     * 上报任务状态
     *
     * @param taskBean 任务
     * @param pos      position
     * @param status   完成则为6
     */
    public void reportTaskStatus(final ExtraAwardTaskBean taskBean, final int pos, int status) {
        // Final copy so the anonymous callback can pass the requested status on.
        final int newStatus = status;
        // Sends the task id, the pre-task id set by linkPreTask (for 3003), the key, the type and
        // the status as a string; a network failure is ignored.
        ApiClient.reportTaskStatus(TaskCenterActivityOld.this, AppConfig.userInfo.uid, taskBean.getId(), taskBean.getPreTaskId(), taskBean.getJsonvalue(),
                taskBean.getType(), String.valueOf(status), new ResponseCallback2(this) {
                    @Override
                    public void onResponseSuc(String response) {
                        handleTaskReportResponse(response, taskBean, pos, newStatus);
                    }
                    @Override
                    public void onResponseFail(Throwable throwable, String rawContent) {}
                });
    }


    public void handleTaskReportResponse(String response, ExtraAwardTaskBean taskBean, int pos, int status) {
        // -101 re-fetches all statuses from the server, 200 applies the status locally, and any
        // other code shows code_msg.
        String errorCode = CommonUtils.getJsonValue(response, "code");
        if ("-101".equals(errorCode)) {
            refreshTasksIfLoaded();
        } else if ("200".equals(errorCode)) {
            // Updates the FollowUtils copy first, so hasTask-style checks agree with the list.
            FollowUtils.updateTaskStatus(TaskCenterActivityOld.this, AppConfig.userInfo.uid, taskBean.getId(),status);
            // pos is a data position with no list attached, so the lists are checked in order day,
            // activity, new-user. The first list whose item at pos has the same id is updated, and
            // the bounds check keeps getItem in range.
            if (pos < dayTaskAdapter.getDataCount() && TextUtils.equals(taskBean.getId(), dayTaskAdapter.getItem(pos).getId())) {
                dayTaskAdapter.getItem(pos).setStatus(status);
                // Adds one for the header view. For example, data position 2 refreshes adapter row
                // 3.
                int position = dayTaskAdapter.getHeaderView() == null ? pos : pos + 1;
                dayTaskAdapter.notifyItemChanged(position);

                // On a reward claim (6), the dialog text is the formatted skus, the expva text, or
                // "skus, expva" when both exist; with neither, no dialog is shown.
                if(status == 6){
                    String expva = dayTaskAdapter.getItem(pos).getExpva();
                    List skuList = dayTaskAdapter.getItem(pos).getSkus();
                    if(TextUtils.isEmpty(expva) && !skuList.isEmpty()){
                        showTaskAwardDialog(FollowUtils.formatSkus(skuList,this));
                    }else if(!TextUtils.isEmpty(expva) && skuList.isEmpty()){
                        showTaskAwardDialog(expva);
                    }else if(!TextUtils.isEmpty(expva) && !skuList.isEmpty()){
                        showTaskAwardDialog(FollowUtils.formatSkus(skuList,this) + ", " + expva);
                    }
                }

            } else if (pos < activityTaskAdapter.getDataCount() && TextUtils.equals(taskBean.getId(), activityTaskAdapter.getItem(pos).getId())) {
                // Same update and award-dialog logic as the daily branch, applied to the activity
                // list.
                activityTaskAdapter.getItem(pos).setStatus(status);
                int position = activityTaskAdapter.getHeaderView() == null ? pos : pos + 1;
                activityTaskAdapter.notifyItemChanged(position);

                if(status == 6){
                    String expva = activityTaskAdapter.getItem(pos).getExpva();
                    List skuList = activityTaskAdapter.getItem(pos).getSkus();
                    if(TextUtils.isEmpty(expva) && !skuList.isEmpty()){
                        showTaskAwardDialog(FollowUtils.formatSkus(skuList,this));
                    }else if(!TextUtils.isEmpty(expva) && skuList.isEmpty()){
                        showTaskAwardDialog(expva);
                    }else if(!TextUtils.isEmpty(expva) && !skuList.isEmpty()){
                        showTaskAwardDialog(FollowUtils.formatSkus(skuList,this) + ", " + expva);
                    }
                }


            } else if (pos < newUserTaskAdapter.getDataCount() && TextUtils.equals(taskBean.getId(), newUserTaskAdapter.getItem(pos).getId())) {
                // Same update and award-dialog logic, applied to the new-user list.
                newUserTaskAdapter.getItem(pos).setStatus(status);
                int position = newUserTaskAdapter.getHeaderView() == null ? pos : pos + 1;
                newUserTaskAdapter.notifyItemChanged(position);

                if(status == 6){
                    String expva = newUserTaskAdapter.getItem(pos).getExpva();
                    List skuList = newUserTaskAdapter.getItem(pos).getSkus();
                    if(TextUtils.isEmpty(expva) && !skuList.isEmpty()){
                        showTaskAwardDialog(FollowUtils.formatSkus(skuList,this));
                    }else if(!TextUtils.isEmpty(expva) && skuList.isEmpty()){
                        showTaskAwardDialog(expva);
                    }else if(!TextUtils.isEmpty(expva) && !skuList.isEmpty()){
                        showTaskAwardDialog(FollowUtils.formatSkus(skuList,this) + ", " + expva);
                    }
                }
            }
        } else {
            ToastUtils.showMessage(this, CommonUtils.getJsonValue(response, "code_msg"));
        }
    }


    public void executeTaskAction(final ExtraAwardTaskBean taskBean) {
        // Dispatches on the task key. Tab tasks start the tab activity, select a tab through a
        // static setter and finish here. Pay tasks open screens for a result, and 3001–3003 and
        // 2007 talk to external apps or services.
        String key = taskBean.getJsonvalue();

        if ("2002".equals(key)) {
            Intent intent = new Intent(TaskCenterActivityOld.this,TabSelectActivity.class);
            startActivity(intent);
            // The tab is selected after startActivity through a static call, so it must be set
            // before the tab activity reads it.
            TabSelectActivity.setCurrentTab(TabSelectActivity.TAB_COMMUNITY);
            finish();
        } else if ("2001".equals(key)) {
            //分享应用,就是分享邀请
            shareApp("mypageshare", 3);
        } else if ("2003".equals(key)) {
            Intent intent = new Intent(TaskCenterActivityOld.this,TabSelectActivity.class);
            startActivity(intent);
            TabSelectActivity.setCurrentTab(TabSelectActivity.TAB_BOOKS);
            finish();
        } else if ("2004".equals(key)) {
            Intent intent = new Intent(TaskCenterActivityOld.this,TabSelectActivity.class);
            startActivity(intent);
            TabSelectActivity.setCurrentTab(TabSelectActivity.TAB_BOOKS);
            finish();
        } else if ("2006".equals(key)) {
            //充值
            Intent intent = new Intent(TaskCenterActivityOld.this,RechargeActivity.class);
            intent.putExtra("rechargeFlag","1");
            // Same recharge screen and flag as task 1005.
            startActivityForResult(intent, REQUEST_RECHARGE);
        } else if ("2005".equals(key)) {
            Intent intent = new Intent(TaskCenterActivityOld.this,OrderVipActivity.class);
            intent.putExtra("orderFlag","1");
            // Uses REQUEST_SHARE_TASK, so a RESULT_OK from the VIP screen credits a share task
            // through completeShareTask.
            startActivityForResult(intent,REQUEST_SHARE_TASK);
        } else if ("2009".equals(key)) {
            //关注微信公众号
            Intent intent = new Intent(TaskCenterActivityOld.this, WechatActivity.class);
            startActivity(intent);
        } else if ("1001".equals(key)) {
            Intent intent = new Intent(TaskCenterActivityOld.this,TabSelectActivity.class);
            startActivity(intent);
            TabSelectActivity.setCurrentTab(TabSelectActivity.TAB_COMMUNITY);
            finish();
        } else if ("1002".equals(key)) {
            // 分享应用,就是分享邀请
            shareApp("mypageshare", 3);
        } else if ("1003".equals(key)) {
            Intent intent = new Intent(TaskCenterActivityOld.this,TabSelectActivity.class);
            startActivity(intent);
            TabSelectActivity.setCurrentTab(TabSelectActivity.TAB_BOOKS);
            finish();
        } else if ("1004".equals(key)) {
            Intent intent = new Intent(TaskCenterActivityOld.this,TabSelectActivity.class);
            startActivity(intent);
            TabSelectActivity.setCurrentTab(TabSelectActivity.TAB_BOOKS);
            finish();
        } else if ("1005".equals(key)) {
            //充值
            Intent intent = new Intent(TaskCenterActivityOld.this,RechargeActivity.class);
            intent.putExtra("rechargeFlag","1");
            startActivityForResult(intent, REQUEST_RECHARGE);
        } else if ("2008".equals(key)) {
            //绑定手机
            startActivityForResult(new Intent(TaskCenterActivityOld.this, BindMobileActivity.class), 7);
        } else if ("3001".equals(key)){
            ToastUtils.showToast(this, "");
            // The partner request runs on a new thread so the blocking requestTask call stays off
            // the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String tm = System.currentTimeMillis() + "";
                    String result;
                    String busId = taskBean.getCoptaskid() + "";
                    String sessionId = AppConfig.userInfo.uid;
                    String subUid = "";
                    // The signature input is business id + timestamp + uid + an empty sub-uid,
                    // hashed by HashUtils and sent with the same timestamp.
                    String signStr = busId + tm + sessionId + subUid;
                    // Integer.parseInt requires a numeric uid and coptaskid must parse as a
                    // number; failures throw on this background thread.
                    result = requestClient.requestTask(Integer.valueOf(323), Integer.valueOf(Integer.parseInt(AppConfig.userInfo.uid)), Integer.valueOf(taskBean.getCoptaskid()), HashUtils.hash(signStr), tm, "http://203.0.113.10/notification/Task/Notify");
                    int status = NumberUtils.toInt(JsonUtils.getString(result, "code"));
                    String value = JsonUtils.getString(result,"url");
                    // Code 200 credits task 3001 locally and opens the returned url; any other
                    // code sends the url field text to messageHandler to be toasted on the main
                    // thread.
                    if(status == 200){
                        FollowUtils.finishTask(TaskCenterActivityOld.this, AppConfig.userInfo.uid, "3001");
                        //打开互联网页
                        Intent intent = new Intent(TaskCenterActivityOld.this, WebViewActivity.class);
                        intent.putExtra("contenturl",value);
                        startActivity(intent);
                    }else{
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("value", value);
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                    }
                }
            }).start();
        }
        else if("3002".equals(key)){
            // Starts the download service for an external APK, toasts that the download began, and
            // records the download against coptaskid so it can be credited later.
            Intent intent = new Intent(TaskCenterActivityOld.this, NotificationService2.class);
            intent.putExtra("appName", "");
            intent.putExtra("downUrl", "http://updateplulive.plu.cn/4.5.1/chanel_10049.apk");
            intent.putExtra("isThirdApk", true);
            startService(intent);
            ToastUtils.showMessage(this,"\u5df2\u5f00\u59cb\u4e0b\u8f7d\uff0c\u8bf7\u7a0d\u540e~");
            FollowUtils.recordDownloadTask(TaskCenterActivityOld.this,AppConfig.userInfo.uid,String.valueOf(taskBean.getCoptaskid()));
        } else if("3003".equals(key)){
            // Deep-links into the other app only if it is installed, then submits 3003;
            // showTaskError handles both the success and failure bodies.
            boolean isInstallLongzhu = AppInstallUtils.isAppInstalled(TaskCenterActivityOld.this,"");
            if (isInstallLongzhu) {
                Uri content_url = Uri.parse("longzhulive://moblink/main");
                Intent intent = new Intent(Intent.ACTION_VIEW,content_url);
                startActivity(intent);
                FollowUtils.submitTask(TaskCenterActivityOld.this, AppConfig.userInfo.uid, "3003", new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String sign) {
                        showTaskError(sign);
                    }

                    @Override
                    public void onResponseFail(Throwable throwable, String rawContent) {
                        showTaskError(rawContent);
                    }
                });
            } else {
                Toast.makeText(TaskCenterActivityOld.this, "\u8bf7\u5148\u4e0b\u8f7d\u5b89\u88c5\u9f99\u73e0\u76f4\u64ad\u5e94\u7528", Toast.LENGTH_SHORT).show();
            }
        } else if("2007".equals(key)){
            try {
                // Stores the uid and start time in the static fields checked by onResume, opens
                // this app's market page and starts the alarm service, whose AlarmReceiver event
                // later triggers a refresh.
                marketUid = AppConfig.userInfo.uid;
                marketVisitTime = System.currentTimeMillis();
                Intent marketIntent = new Intent("android.intent.action.VIEW");
                marketIntent.setData(Uri.parse("market://details?id=com.android.comicsisland.activity"));
                startActivity(marketIntent);
                startService(new Intent(this,AlarmManagerService.class));
            } catch (Exception localException) {
                ToastUtils.showToast(this,"\u60a8\u7684\u624b\u673a\u4e0a\u6ca1\u6709\u5b89\u88c5Android\u5e94\u7528\u5e02\u573a");
                localException.printStackTrace();
            }
        }

        }



    public void showTaskError(String response){
        // -101 re-fetches task status, -400 toasts the server message, and other codes, including
        // success, show nothing.
        String errorCode = CommonUtils.getJsonValue(response, "code");
        if ("-101".equals(errorCode)) {
            refreshTasksIfLoaded();
        }else if("-400".equals(errorCode)){
            Toast.makeText(TaskCenterActivityOld.this, CommonUtils.getJsonValue(response, "code_msg"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reward dialog for a claimed task; it is not shown on a finishing activity, and build errors
     * are swallowed.
     */
    public void showTaskAwardDialog(String gift){
        try {
            if (!isFinishing()) {
                taskFinishDialog = new TaskAwardDialog(this);
                taskFinishDialog.setTitle(getResources().getString(R.string.task_finish_title));
                taskFinishDialog.setGift(gift);
                taskFinishDialog.setCancelable(true);
                taskFinishDialog.setCanceledOnTouchOutside(true);
                taskFinishDialog.setOnBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        taskFinishDialog.dismiss();
                    }
                });
                taskFinishDialog.show();
            }
        }catch (Exception e){

        }

    }

    // 在主线程提示任务请求返回的信息
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Created without a Looper during construction, so it runs on the main thread; it
            // toasts the text the 3001 thread stored under "value".
            String value = msg.getData().getString("value");
            ToastUtils.showToast(TaskCenterActivityOld.this,value);
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes one open dialog per press, in order task award, big gift, sign award; only
        // when none is showing does back reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            //判断是否弹框显示
            if (taskFinishDialog != null && taskFinishDialog.isShowing()) {
                taskFinishDialog.dismiss();
                return true;
            }

            if (signBigGiftDialog != null && signBigGiftDialog.isShowing()) {
                signBigGiftDialog.dismiss();
                return true;
            }

            if (signAwardDialog != null && signAwardDialog.isShowing()) {
                signAwardDialog.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void returnToTabs(){
        // Starts the tab activity only when it is not already in the activity stack, so no second
        // copy is created.
        if(!ActivityStackUtils.contains(TabSelectActivity.class)){
            Intent intent = new Intent(TaskCenterActivityOld.this,TabSelectActivity.class);
            startActivity(intent);
        }
    }
    @Override
    public void finish() {
        // Every exit path, including back buttons and tab-switching tasks, passes through here, so
        // a screen opened from a push lands on the tabs.
        if(fromPush){
            returnToTabs();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate so EventBus stops delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread; only events tagged with AlarmReceiver's simple class
     * name refresh task status, and other tags are ignored.
     */
    public void onEventMainThread(EventMessage msg){
        if((msg!= null)&&(msg.tag != null)){
            if(AlarmReceiver.class.getSimpleName().equals(msg.tag)){
                refreshTasksIfLoaded();
            }
        }
    }

    /**
     * Created in onCreate; used only by task 3001's background thread.
     */
    PartnerTaskClient requestClient;
}
