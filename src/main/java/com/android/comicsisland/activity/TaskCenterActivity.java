/*
 * Runs a task center screen: a collapsing app bar whose toolbar title reacts to scrolling, a
 * two-page ViewPager kept in step with a TabLayout, and a seven-day sign-in strip. On creation it
 * opens the database, registers with EventBus, builds the views and requests sign info. If today
 * is not yet signed, a sign-in request follows. Its response fills the gift texts and highlights
 * the day in signedDay. A second sign-info request then supplies today's award before a dialog is
 * shown. The callbacks share signHistory, signedDay and the gift strings, so each step depends on
 * the fields set by the one before it.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.adapter.FragmentsPagerAdapter;
import com.android.comicsisland.bean.SignHistoryBean;
import com.android.comicsisland.bean.SignSkusBean;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.fragment.TaskDailyFragment;
import com.android.comicsisland.fragment.TaskExchangeFragment;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.SignBigGiftDialog;
import com.android.comicsisland.view.TaskAwardDialog;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.utils.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for app bar offsets, tab selection and clicks, so onDestroy
 * detaches it from the app bar and the tab layout.
 */
@NBSInstrumented
public class TaskCenterActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, TabLayout.OnTabSelectedListener, View.OnClickListener {

    //toolbar上部的布局
    private RelativeLayout stickyTopView;
    // toolbar的标题
    private TextView toolbarTitle;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    //偏移阈值
    private int offsetThreshold;

    /**
     * Pages in tab order: index 0 is the daily task page and index 1 is the exchange page that
     * onEventMainThread switches to.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>(2);
    public DatabaseHelper dataManager;
    public Window window;
    /**
     * 1-based index of the day cell to highlight after today's sign-in succeeds. updateDayViews
     * changes it only when today is unsigned; otherwise it stays at 1.
     */
    private int signedDay = 1;
    private ImageView day1Img;
    private ImageView day2Img;
    private ImageView day3Img;
    private ImageView day4Img;
    private ImageView day5Img;
    private ImageView day6Img;
    private ImageView day7Img;
    private TextView day1Text;
    private TextView day2Text;
    private TextView day3Text;
    private TextView day4Text;
    private TextView day5Text;
    private TextView day6Text;
    private TextView day7Text;
    private ImageView signLabel;
    private TaskAwardDialog awardDialog;
    private SignBigGiftDialog bigGiftDialog;
    /**
     * Award texts built from a server quantity plus a unit suffix. secondGift is filled only for
     * the seventh day, and only the big gift dialog shows it.
     */
    private String firstGift = "";
    private String secondGift = "";
    private String todayGift = "";
    /**
     * Set once the sign-in response reports code 200.
     */
    private boolean skusLoaded = false;
    /**
     * One entry per day of the strip. updateDayViews and refreshSignedDay read indexes 0 to 6, so
     * a history shorter than seven entries skips the strip update.
     */
    private List<SignHistoryBean> signHistory = new ArrayList<SignHistoryBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_task_center);
        // Without a user id, the login screen is opened and this activity is finished.
        if(TextUtils.isEmpty(AppConfig.UserInfo2.uid)){
            Intent i = new Intent(this,LoginActivity.class);
            startActivity(i);
            finish();
        }
        offsetThreshold = DensityUtils.dp2px(50f);
        dataManager = DatabaseHelper.getInstance(getApplicationContext());
        dataManager.open();
        // The check prevents a second registration; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        MobclickAgent.onEvent(getApplicationContext(), "", "");
        window = getWindow();
        initViews();
        initDayViews();
        // Must run after initViews and initDayViews, because its response writes into signLabel
        // and the day cells.
        loadSignHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void initViews() {
        // fromPush is read from the from_push extra and checked later in finish.
        fromPush = getIntent().getBooleanExtra("from_push",false);
        stickyTopView = (RelativeLayout) findViewById(R.id.id_stickynavlayout_topview);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        tabLayout = (TabLayout) findViewById(R.id.toolbar_tab);
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        collapsingToolbar= (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        signLabel = (ImageView)findViewById(R.id.task_sign_label);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        appBarLayout.addOnOffsetChangedListener(this);
        fragments.add(new TaskDailyFragment());
        fragments.add(new TaskExchangeFragment());
        viewPager.setAdapter(new FragmentsPagerAdapter(getSupportFragmentManager(), fragments));
        // An offscreen limit equal to the page count keeps both fragments alive while swiping
        // between them.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Swiping updates the tabs through this listener, and tapping a tab moves the pager
        // through onTabSelected, so the two stay in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(this);
    }

    private void initDayViews() {
        day1Img = (ImageView)findViewById(R.id.task_day1_img);
        day2Img = (ImageView)findViewById(R.id.task_day2_img);
        day3Img = (ImageView)findViewById(R.id.task_day3_img);
        day4Img = (ImageView)findViewById(R.id.task_day4_img);
        day5Img = (ImageView)findViewById(R.id.task_day5_img);
        day6Img = (ImageView)findViewById(R.id.task_day6_img);
        day7Img = (ImageView)findViewById(R.id.task_day7_img);
        day1Text = (TextView)findViewById(R.id.task_day1_text);
        day2Text = (TextView)findViewById(R.id.task_day2_text);
        day3Text = (TextView)findViewById(R.id.task_day3_text);
        day4Text = (TextView)findViewById(R.id.task_day4_text);
        day5Text = (TextView)findViewById(R.id.task_day5_text);
        day6Text = (TextView)findViewById(R.id.task_day6_text);
        day7Text = (TextView)findViewById(R.id.task_day7_text);
    }

    private void loadSignHistory() {
        // A failed request is ignored, and the strip keeps its layout defaults.
        ApiClient.getSignInfo(this, AppConfig.UserInfo2.uid, "", new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String v) {
                parseSignHistory(v);
            }
            @Override
            public void onResponseFail(Throwable e, String msg) {}
        });
    }

    private void parseSignHistory(String result){
        try {
            // issigned equal to "1" shows the signed label. Any other value hides it and starts
            // the sign-in request at once. That request is issued before signHistory and signedDay
            // are set below, yet its response handler reads both.
            if ("200".equals(CommonUtils.getJsonValue(result, "code"))) {
                boolean signed = false;
                String info = CommonUtils.getJsonValue(result, "info");
                if (TextUtils.equals(CommonUtils.getJsonValue(info,"issigned"), "1")) {
                    signLabel.setVisibility(View.VISIBLE);
                    signed = true;
                } else {
                    signLabel.setVisibility(View.GONE);
                    loadSignGifts();
                }
                signHistory = JsonUtils.fromJson(CommonUtils.getJsonValue(info,"signhistory"),new TypeToken<ArrayList<SignHistoryBean>>(){}.getType());
                // With fewer than seven entries, the method returns without drawing the strip, and
                // signedDay keeps its previous value.
                if (signHistory == null || signHistory.isEmpty() || signHistory.size() < 7){
                    return;
                }
                updateDayViews(signed);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Days whose skus are null are drawn selected, which marks them as already signed. When today
     * is unsigned, signedDay becomes the first day with skus whose previous day is null (day 1
     * counts if it has skus). Example: days 1 to 3 null, days 4 to 7 with skus, unsigned. Days 1
     * to 3 are selected; day 4 sets signedDay to 4 because day 3 is null; day 5 leaves it at 4
     * because day 4 has skus.
     */
    private void updateDayViews(boolean signed) throws Exception {
        SignHistoryBean day1 = signHistory.get(0);
        SignHistoryBean day2 = signHistory.get(1);
        SignHistoryBean day3 = signHistory.get(2);
        SignHistoryBean day4 = signHistory.get(3);
        SignHistoryBean day5 = signHistory.get(4);
        SignHistoryBean day6 = signHistory.get(5);
        SignHistoryBean day7 = signHistory.get(6);
        if (day1.skus == null) {
            setSelectedDay(day1,day1Img,day1Text);
        } else {
            if (signed) {
                setNormalDay(day1,day1Img);
            } else {
                setNormalDay(day1,day1Img);
                signedDay = 1;
            }
        }
        if (day2.skus == null) {
            setSelectedDay(day2,day2Img,day2Text);
        } else {
            if (!signed && day1.skus == null) {
                setNormalDay(day2,day2Img);
                signedDay = 2;
            } else {
                setNormalDay(day2,day2Img);
            }
        }
        if (day3.skus == null) {
            setSelectedDay(day3,day3Img,day3Text);
        } else {
            if (!signed && day2.skus == null) {
                setNormalDay(day3,day3Img);
                signedDay = 3;
            } else {
                setNormalDay(day3,day3Img);
            }
        }
        if (day4.skus == null) {
            setSelectedDay(day4,day4Img, day4Text);
        } else {
            if (!signed && day3.skus == null) {
                setNormalDay(day4,day4Img);
                signedDay = 4;
            } else {
                setNormalDay(day4,day4Img);
            }
        }
        if (day5.skus == null) {
            setSelectedDay(day5,day5Img, day5Text);
        } else {
            if (!signed && day4.skus == null) {
                setNormalDay(day5,day5Img);
                signedDay = 5;
            } else {
                setNormalDay(day5,day5Img);
            }
        }
        if (day6.skus == null) {
            setSelectedDay(day6,day6Img, day6Text);
        } else {
            if (!signed && day5.skus == null) {
                setNormalDay(day6,day6Img);
                signedDay = 6;
            } else {
                setNormalDay(day6,day6Img);
            }
        }
        // Overwrites the server type so the seventh day always uses the gift icon (type 3).
        day7.presenttype = "3";//第七天固定显示礼包图标
        if (day7.skus == null) {
            setSelectedDay(day7,day7Img, day7Text);
        } else {
            if (!signed && day6.skus == null) {
                setNormalDay(day7,day7Img);
                signedDay = 7;
            } else {
                setNormalDay(day7,day7Img);
            }
        }
    }

    /**
     * presenttype 1, 2 and 3 map to the ticket, VIP and gift selected images. Any other type
     * leaves the image unchanged. Unlike setNormalDay, this method also changes the day's text
     * colour.
     */
    private void setSelectedDay(SignHistoryBean day, ImageView imgView, TextView textView) {
        switch (day.presenttype){
            case "1":
                imgView.setImageResource(R.drawable.taskcenter_ticket_selected);
                break;
            case "2":
                imgView.setImageResource(R.drawable.taskcenter_vip_selected);
                break;
            case "3":
                imgView.setImageResource(R.drawable.taskcenter_gift_selected);
                break;
        }
        textView.setTextColor(Color.parseColor(""));
    }

    private void setNormalDay(SignHistoryBean day, ImageView imgView) {
        switch (day.presenttype){
            case "1":
                imgView.setImageResource(R.drawable.taskcenter_ticket_normal);
                break;
            case "2":
                imgView.setImageResource(R.drawable.taskcenter_vip_normal);
                break;
            case "3":
                imgView.setImageResource(R.drawable.taskcenter_gift_normal);
                break;
        }
    }

    /**
     * Sends the sign-in request with type "3". A failure is ignored, so no dialog appears.
     */
    private void loadSignGifts() {
        ApiClient.signIn(this, AppConfig.UserInfo2.uid, "3", new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String v) {
                parseSignGifts(v);
            }

            @Override
            public void onResponseFail(Throwable e, String msg) {}
        });
    }

    /**
     * On code 200, the first entry of info.data becomes firstGift. The strip and dialog steps
     * below run even when that list is empty.
     */
    private void parseSignGifts(String result) {
        try {
            if ("200".equals(CommonUtils.getJsonValue(result, "code"))) {
                skusLoaded = true;
                String info = CommonUtils.getJsonValue(result, "info");
                String data = CommonUtils.getJsonValue(info, "data");
                List<SignSkusBean> skusBeanList = JsonUtils.fromJson(data,new TypeToken<ArrayList<SignSkusBean>>() {}.getType());
                if (skusBeanList != null && skusBeanList.size() > 0) {
                    // The unit suffix is chosen by skutype: one branch for 1, one for 2 or 3, and
                    // one for any other value.
                    String leftUnit = skusBeanList.get(0).skutype.equals("1") ? "" : skusBeanList.get(0).skutype.equals("2")||skusBeanList.get(0).skutype.equals("3") ? "" : "";
                    firstGift = skusBeanList.get(0).calcquantity + leftUnit;
                    // The second gift is read only when the day being signed is the seventh and
                    // the list holds at least two entries.
                    if (signedDay == 7){
                        if (skusBeanList.size()>1){
                            String rightUnit = skusBeanList.get(1).skutype.equals("1") ? "" : skusBeanList.get(1).skutype.equals("2")||skusBeanList.get(1).skutype.equals("3") ? "" : "";
                            secondGift = skusBeanList.get(1).calcquantity + rightUnit;
                        }
                    }

                }
                // The newly signed day is highlighted first; the awarded skus are fetched
                // afterwards for the dialog.
                refreshSignedDay();
                loadAwardSkus();
            } else {
                // A non-200 sign-in response shows the server's code_msg in a toast.
                String msg = CommonUtils.getJsonValue(result, "code_msg");
                ToastUtils.show(this, msg);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sign info is requested again, this time for today's awarded skus. On failure the strip is
     * still refreshed and the dialog still shows, using whatever gift texts are already set.
     */
    public void loadAwardSkus() {
        ApiClient.getSignInfo(this, AppConfig.UserInfo2.uid, "", new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String v) {
                parseAwardSkus(v);
            }

            @Override
            public void onResponseFail(Throwable e, String msg) {
                refreshSignedDay();
                showAwardDialog(firstGift, todayGift);
            }
        });
    }

    /**
     * Takes the first entry of info.skus and builds todayGift with the same skutype suffix rule as
     * parseSignGifts.
     */
    public void parseAwardSkus(String result) {
        try {
            if ("200".equals(CommonUtils.getJsonValue(result, "code"))) {
                String info = CommonUtils.getJsonValue(result, "info");
                String skusStr = CommonUtils.getJsonValue(info,"skus");
                List<SignSkusBean> skusBeanList = JsonUtils.fromJson(skusStr,new TypeToken<ArrayList<SignSkusBean>>() {}.getType());
                if (skusBeanList != null && skusBeanList.size() > 0) {
                    String skuStr = skusBeanList.get(0).skutype.equals("1") ? "" : skusBeanList.get(0).skutype.equals("2")||skusBeanList.get(0).skutype.equals("3") ? "" : "";
                    todayGift = skusBeanList.get(0).calcquantity + skuStr;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // The dialog call sits after the try block, so it runs even for a non-200 response or a
        // parse exception.
        showAwardDialog(firstGift, todayGift);
    }

    /**
     * Day 7, or an activity that is finishing, goes to the big gift path instead. Only gift1 is
     * handed to the award dialog. Exceptions while building or showing the dialog are swallowed.
     */
    public void showAwardDialog(String gift1,String gift2) {
        try {
            if (signedDay == 7 || isFinishing()) {
                showBigGiftDialog();
                return;
            }
            awardDialog = new TaskAwardDialog(this);
            awardDialog.setTitle(getResources().getString(R.string.sigin_suc_title));
            awardDialog.setGift(gift1);
            awardDialog.setCancelable(true);
            awardDialog.setCanceledOnTouchOutside(true);
            awardDialog.setOnBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    awardDialog.dismiss();
                }
            });
            awardDialog.show();
        } catch (Exception e){}
    }

    private void showBigGiftDialog() {
        try {
            bigGiftDialog = new SignBigGiftDialog(this);
            // The dialog is created before this check, but it is configured and shown only while
            // the activity is not finishing.
            if (isFinishing()) {
                return;
            }
            bigGiftDialog.setGift1(firstGift);
            bigGiftDialog.setGift2(secondGift);
            bigGiftDialog.setCancelable(true);
            bigGiftDialog.setCanceledOnTouchOutside(true);
            bigGiftDialog.setOnBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bigGiftDialog.dismiss();
                }
            });
            bigGiftDialog.show();
        } catch (Exception e){}
    }

    /**
     * Marks today as signed by showing the label and drawing the cell at signedDay as selected.
     * Like updateDayViews, it forces the gift icon on day 7. Values outside 1 to 7 change only the
     * label.
     */
    private void refreshSignedDay() {
        signLabel.setVisibility(View.VISIBLE);
        switch (signedDay) {
            case 1:
                setSelectedDay(signHistory.get(0),day1Img,day1Text);
                break;
            case 2:
                setSelectedDay(signHistory.get(1),day2Img,day2Text);
                break;
            case 3:
                setSelectedDay(signHistory.get(2),day3Img,day3Text);
                break;
            case 4:
                setSelectedDay(signHistory.get(3),day4Img,day4Text);
                break;
            case 5:
                setSelectedDay(signHistory.get(4),day5Img,day5Text);
                break;
            case 6:
                setSelectedDay(signHistory.get(5),day6Img,day6Text);
                break;
            case 7:
                signHistory.get(6).presenttype = "3";//第七天固定显示礼包图标
                setSelectedDay(signHistory.get(6),day7Img,day7Text);
                break;
        }
    }

    /**
     * 偏移监听
     * @param appBarLayout
     * @param verticalOffset
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The title is rewritten only when its empty-or-not state must flip, so repeated offset
        // callbacks don't reset it. Example: with a threshold of 150 px, an offset of -200 takes
        // the collapsed branch and -100 takes the expanded one.
        if (stickyTopView != null) {
            boolean hasToolBarText = !TextUtils.isEmpty(toolbarTitle.getText().toString());
            if (verticalOffset <= -offsetThreshold) {
                if(!hasToolBarText){
                    setToolbarTitle("");
                }
            } else {
                if(hasToolBarText){
                    setToolbarTitle("");
                }
            }
        }
    }

    /**
     * 设置toolbar标题
     * @param title
     */
    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // The pager moves only when the tab position is below the pager's current child count.
        if(viewPager!=null && position < viewPager.getChildCount()){
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back: //返回
                finish();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the fragment of the visible page, since the fragments are created
        // here and not looked up by tag.
        if(fragments != null && viewPager.getCurrentItem() < fragments.size() ){
            fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (appBarLayout != null) {
            appBarLayout.setOnClickListener(null);
            appBarLayout.removeOnOffsetChangedListener(this);
        }
        if (collapsingToolbar != null) {
            collapsingToolbar.setOnClickListener(null);
            collapsingToolbar.setContentScrimColor(Color.WHITE);
        }
        if (tabLayout != null) {
            tabLayout.setOnClickListener(null);
            tabLayout.setOnTabSelectedListener(null);
        }
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
        window = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls finish, so the fromPush check in finish runs; the key event still goes on to
        // the superclass.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void openTabSelectIfNeeded(){
        // TabSelectActivity is started only when ActivityStackUtils reports none already on the
        // stack.
        boolean otherActivityExists = ActivityStackUtils.isActivityExists(TabSelectActivity.class);
        if(!otherActivityExists){
            Intent intent = new Intent(this,TabSelectActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        // A screen opened with the from_push extra starts TabSelectActivity if needed before it
        // closes.
        if(fromPush){
            openTabSelectIfNeeded();
        }
        super.finish();
    }

    /**
     * 收到兑换中心的消息时切换到兑换中心页面
     * @param msg
     */
    public void onEventMainThread(EventMessage msg) {
        // EventBus delivers this on the main thread. A target equal to TaskExchangeFragment's
        // simple name selects page 1, where initViews added that fragment.
        if(msg!=null && msg.target!=null && TaskExchangeFragment.class.getSimpleName().equals(msg.target)){
            viewPager.setCurrentItem(1);
        }
    }
}
