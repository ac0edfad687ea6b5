/*
 * Lets a reader type a short comment ("danmu"), pick its color and send it, or switch whether
 * danmu are shown. onCreate reads the page bean, page type and current toggle state from the
 * intent, and initViews wires the buttons and the color group. Pressing send checks login and a
 * length of 5 to 30 characters. It then posts the text and chosen color through
 * BaseActivity.postRequest, publishes a matching DanmuBean on the default EventBus and finishes.
 * The toggle button flips showDanmu, stores it as the "isShowDanmu" preference and broadcasts "00"
 * (on) or "11" (off) on the EventBus.
 */
package com.android.comicsisland.activity;

import java.util.ArrayList;
import java.util.List;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.DanmuBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 功能简述:
 * 发送弹幕
 * 功能详述:
 * 发送弹幕
 */
@NBSInstrumented
public class PostDanmuActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputText;
    private TextView sendButton;
    private ImageView backButton;
    private RadioGroup colorGroup;
    /**
     * Color sent with the danmu. It starts equal to the color_1 choice, so it is valid before the
     * user touches the color group, and only the group's listener changes it.
     */
    private String danmuColor = "#f0ab2a";
    public static final int REQUEST_CODE_PRIMARY = 100;
    public static final int REQUEST_CODE_SECONDARY = 101;

    private ImageView danmuButton;
    /**
     * Whether danmu are shown. It is seeded from the "isShowDanmu" extra (true when absent) and
     * flipped by the danMu button.
     */
    private boolean showDanmu;

    private SourceReadBean readBean;
    private List<DanmuBean> danmuList = new ArrayList<DanmuBean>();
    /**
     * onCreate replaces this with the "pagetype" extra when one is given; otherwise "1" is kept
     * and sent with the request.
     */
    private String pageType = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_danmu);
        Intent intent = getIntent();
        readBean = (SourceReadBean) intent.getSerializableExtra("readbean");
        String extraPageType = intent.getStringExtra("pagetype");
        if (extraPageType != null) {
            pageType = extraPageType;
        }
        showDanmu = intent.getBooleanExtra("isShowDanmu", true);
        initViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        // Touches well below the color choices close the screen. With the group's bottom at 400, a
        // raw y of 451 finishes the activity while 450 does not. The null check covers events that
        // arrive before initViews has run.
        if (colorGroup != null && y > (colorGroup.getBottom() + 50)) {
            finish();
        }
        return super.onTouchEvent(event);
    }

    private void initViews() {
        danmuButton = (ImageView) findViewById(R.id.danMu);
        danmuButton.setOnClickListener(this);
        if (showDanmu) {
            danmuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmu_off));
        } else {
            danmuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmu_on));
        }
        sendButton = (TextView) findViewById(R.id.send);
        sendButton.setOnClickListener(this);
        inputText = (EditText) findViewById(R.id.editText);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        colorGroup = (RadioGroup) findViewById(R.id.radioGroup);
        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.color_1:
                        danmuColor = "#f0ab2a";
                        break;
                    case R.id.color_2:
                        danmuColor = "#009843";
                        break;
                    case R.id.color_3:
                        danmuColor = "#0199e0";
                        break;
                    case R.id.color_4:
                        danmuColor = "#ffde28";
                        break;
                    case R.id.color_5:
                        danmuColor = "#e8370d";
                        break;
                    case R.id.color_6:
                        danmuColor = "#FFFFFF";
                        break;
                }
            }
        });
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
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes at once; repeat events from a held key fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 发弹幕
     *
     * @param readBean
     * @param content
     */
    private void postDanmu(SourceReadBean readBean, String content) {
        // With no network or no page bean this returns without sending or reporting anything, yet
        // onClick still posts the local bean and finishes.
        if (CommonUtils.isNetworkAvailable(this) && readBean != null) {
            danmuList.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                // The page id and type tie the danmu to its page; fontsize 20 and showtype 1 are
                // fixed values in the request.
                jsonObject.put("pageid", readBean.pageid);
                jsonObject.put("pagetype", pageType);
                jsonObject.put("userid", AppConfig.userInfo.uid);
                jsonObject.put("content", content);
                jsonObject.put("color", danmuColor);
                jsonObject.put("fontsize", 20);
                jsonObject.put("showtype", 1);

                // The JSON goes out as a string to serverUrl plus postDanmuPath. Any exception
                // while building or sending it is only printed.
                super.postRequest(AppConfig.serverUrl + AppConfig.postDanmuPath, NBSJSONObjectInstrumentation.toString(jsonObject), false, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void showMessage(String message, int actionId) {
        super.showMessage(message, actionId);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.help:
                Intent it = new Intent(PostDanmuActivity.this, UnicomFreeBookActivity.class);
                startActivity(it);
                break;
            case R.id.send:
                // An empty uid means no logged-in user, so the login screen opens instead of
                // sending and this screen stays open.
                if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                    Intent intent = new Intent(PostDanmuActivity.this, LoginActivity.class);
                    startActivity(intent);
                    Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                } else {
                    // Length is checked on the trimmed text: "  abcd " becomes "abcd" (4) and is
                    // rejected as too short, while 30 characters pass and 31 are rejected. Each
                    // rejection returns early, so it calls onClickEventExit itself.
                    String readContent = inputText.getText().toString().trim();
                    if (TextUtils.isEmpty(readContent)) {
                        ToastUtils.show(PostDanmuActivity.this, getString(R.string.post_danmu_null), 2, 0, 100);
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    } else if (readContent.length() < 5) {
                        ToastUtils.show(PostDanmuActivity.this, getString(R.string.post_danmu_5), 2, 0, 100);
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    } else if (readContent.length() > 30) {
                        ToastUtils.show(PostDanmuActivity.this, getString(R.string.post_danmu_30), 2, 0, 100);
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    } else {
                        postDanmu(readBean, readContent);
                        // Builds a local copy of the danmu for EventBus subscribers. It is flagged
                        // isme "1" and uses the placeholder id "000000" and font size "25", unlike
                        // the 20 sent to the server.
                        DanmuBean bean = new DanmuBean();
                        bean.fontsize = "25";
                        bean.content = readContent;
                        bean.color = danmuColor;
                        bean.isme = "1";
                        bean.id = "000000";
                        bean.userid = AppConfig.userInfo.uid;
                        bean.showtype = "1";
                        EventBus.getDefault().post(bean);
                        finish();
                    }
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.danMu:
                // The new state is saved before the icon changes, so it is stored even if the
                // drawable fails to load.
                showDanmu = !showDanmu;
                // 保存弹幕开关状态
                putPref("isShowDanmu", showDanmu);
                if (showDanmu) {
                    // An OutOfMemoryError while loading the drawable is caught and printed, so the
                    // toggle still completes with the old icon.
                    try {
                        danmuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmu_off));
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    ToastUtils.show(PostDanmuActivity.this, getString(R.string.danmu_open), 2, 0, 100);
                    // "00" announces that danmu are on, and the screen stays open; the off branch
                    // posts "11" and also finishes.
                    EventBus.getDefault().post("00");
                } else {
                    try {
                        danmuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmu_on));
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    ToastUtils.show(PostDanmuActivity.this, getString(R.string.danmu_close), 2, 0, 100);
                    EventBus.getDefault().post("11");
                    finish();
                }
                break;
        }

        NBSEventTraceEngine.onClickEventExit();
    }
}
