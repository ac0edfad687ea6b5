/*
 * Binds a phone number to the current user through an SMS code and then reports progress on a
 * matching award task before closing. onCreate reads the intent extras, sets up the views and
 * requests the award task list. The first normal task whose jsonvalue is "2008" becomes phoneTask,
 * and a second request then copies that task's status onto it. Requesting a code sends the SMS,
 * fetches msgNo and starts a 60-second countdown; a Timer produces the ticks and the Handler
 * applies them on the UI thread. A successful bind either finishes directly or submits task step 4
 * and then step 6, and each path that finishes sets RESULT_OK with an empty Intent.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentenor.adhocsdk.AdhocTracker;
import com.android.comicsisland.bean.AwardTaskInfoBean;
import com.android.comicsisland.bean.AwardTaskStatusInfoBean;
import com.android.comicsisland.bean.ExtraAwardTaskBean;
import com.android.comicsisland.bean.ExtraAwardTaskStatusBean;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@NBSInstrumented
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView skipButton;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private TextView verifyButton;
    private TextView messageView;
    /**
     * Read from the "logintoken" extra and sent with every bind request.
     */
    private String loginToken;
    /**
     * Read from the "isFromChat" extra. When true, the skip button reads as cancel, and a matched
     * phone task fills in the gift message and reports step 2.
     */
    private boolean fromChat = false;

    /**
     * Read in onCreate before initViews, which hides skip and shows back when this is true.
     */
    private boolean fromTaskCenter ;
    /**
     * Stays null until the task list returns a matching entry. onBindResponse chooses between
     * closing at once and submitting task steps according to whether this is set.
     */
    private ExtraAwardTaskBean phoneTask;

    /**
     * A single Timer serves the whole activity: initData creates it and onDestroy cancels it. Each
     * countdown schedules a new TimerTask on it.
     */
    private Timer timer;
    private String phoneNumber;
    /**
     * Set only by parseMsgNo and never cleared. Verification refuses to submit while it is empty,
     * so a bind needs a successful msgNo fetch first.
     */
    private String msgNo;
    private String verifyCode;

    private TimerTask countdownTask;
    /**
     * Written by the timer thread and passed to the UI thread as the message's arg1.
     */
    private int remainingSeconds; // 剩余秒数
    private final int countdownTotal = 60; // 总体秒数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. fromTaskCenter and initData's fromChat must be read before initViews
        // uses them. initViews must fill the view fields before bindListeners attaches listeners
        // to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        fromTaskCenter = getIntent().getBooleanExtra("fromTaskCenter", false);

        initData();
        initViews();
        bindListeners();
        fetchAwardTasks();
    }

    private void initData() {
        timer = new Timer();
        loginToken = getIntent().getStringExtra("logintoken");
        fromChat = getIntent().getBooleanExtra("isFromChat", false);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(phoneWatcher);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        skipButton = (TextView) findViewById(R.id.skip);
        messageView = (TextView) findViewById(R.id.bind_phone_message);
        // fromChat is already set here because initData runs before initViews.
        if (fromChat) {
            skipButton.setText("取消");
        }
        if (fromTaskCenter){
            skipButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        codeInput = (EditText) findViewById(R.id.et_code);
        getCodeButton = (TextView) findViewById(R.id.tv_getcode);
        verifyButton = (TextView) findViewById(R.id.btn_verify_phonenumber);
    }

    @Override
    public void onClick(View v) {
        // The trace enter and exit calls come in pairs, so the early return below calls exit
        // itself.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back:
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.tv_getcode:
                phoneNumber = phoneInput.getText().toString().trim();
                // Only the trimmed length is checked, not the digits. For example, "138 0000 0000"
                // keeps its inner spaces, gives length 13 and is rejected.
                if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
                    ToastUtils.showToast(BindPhoneActivity.this, "请正确填写手机号");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // sendVerifyCode is reached only after the check, and the phoneNumber field set
                // above is what fetchMsgNo later sends.
                sendVerifyCode(phoneNumber);
                break;
            case R.id.btn_verify_phonenumber:
                // The event is recorded before validation, so it counts every tap, including
                // rejected ones.
                AdhocTracker.track("newclick", 1);

                phoneNumber = phoneInput.getText().toString().trim();
                verifyCode = codeInput.getText().toString().trim();

                if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
                    ToastUtils.showToast(BindPhoneActivity.this, "请正确填写手机号");
                    // Each failed check uses break rather than return, so the exit call after the
                    // switch still runs.
                    break;
                }
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtils.showToast(BindPhoneActivity.this, "请填写验证码");
                    break;
                }
                // Only a minimum length is enforced. "123" is rejected, while "123456" passes.
                if (verifyCode.length() < 4) {
                    ToastUtils.showToast(BindPhoneActivity.this, "验证码不正确");
                    break;
                }
                // msgNo comes from a separate request made after the SMS succeeds. A tap before
                // that answer arrives gets this prompt.
                if (TextUtils.isEmpty(msgNo)) {
                    ToastUtils.showToast(BindPhoneActivity.this, "请先获取验证码");
                    break;
                }
                // The button stays disabled until resetVerifyButton runs or the screen closes.
                verifyButton.setText("正在验证中...");
                verifyButton.setEnabled(false); // 防止连续点击
                submitBind(phoneNumber, verifyCode);
                break;
            case R.id.skip:
                setResult(RESULT_OK, new Intent());
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Sends uid, loginToken, phone, code and the stored msgNo. Success goes to onBindResponse and
     * failure restores the verify button.
     */
    private void submitBind(final String phone, final String code) {
        ApiClient.bindPhone(BindPhoneActivity.this, AppConfig.UserInfo2.uid, loginToken,
                phone, code, msgNo, new ResponseCallback2(BindPhoneActivity.this) {

            @Override
            public void onResponseSuc(String response) {
                onBindResponse(response, phone);
            }

            @Override
            public void onResponseFail(Throwable throwable, String response) {
                resetVerifyButton(response);
            }
        });
    }

    /**
     * Restores the label and re-enables the button. Bind failures call it, and so does each
     * failure or miss while the award task or its status is loading.
     */
    private void resetVerifyButton(String response) {
        try {
            verifyButton.setText("验证");
            verifyButton.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //验证手机号，绑定
    private void onBindResponse(String response, String phone) {
        // Success needs both an open activity and code "200". Any other code, or a finishing
        // activity, goes to the else branch and re-enables the button.
        if (!isFinishing() && "200".equals(CommonUtils.getJsonString(response, "code"))) {
            AdhocTracker.track("newdone", 1);
            // If the task list has not arrived yet it is requested again; the task step is then
            // not submitted from this path and the screen closes with the bind result.
            if (null == phoneTask) {
                // The task list is requested again, but the screen finishes right away, so only
                // the bind result is reported.
                fetchAwardTasks();
                ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.bindphone_success));
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                submitTaskStep(BindPhoneActivity.this, AppConfig.UserInfo2.uid, phoneTask);
            }
            // These run after either branch. finish() only schedules the close, so the flags are
            // still saved.
            saveBoolean("has_not_mobile_identity", false);
            saveString("mobile", phone);
        } else {
            resetVerifyButton(response);
        }
    }

    /**
     * Submits step 6 of the task. It closes the screen whatever the answer is, and shows the
     * longer success toast only for code "200".
     */
    private void completeBindTask(Context context, String uid, ExtraAwardTaskBean extraTask) {
        // When the activity is already finishing, nothing is sent and finish is not called again.
        if (isFinishing()) return;
        ApiClient.updateAwardTask(context, uid, extraTask.getId(), extraTask.getPreTaskId(),
                extraTask.getJsonvalue(), extraTask.getType(), String.valueOf(6),
                new ResponseCallback2(context) {
                    @Override
                    public void onResponseSuc(String response) {
                        String resultjson = CommonUtils.getJsonString(response, "code");
                        if ("200".equals(resultjson)) {
                            ToastUtils.showToastLong(getApplicationContext(), getResources().getString(R.string.bindphone_success2));
                        }
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }

                    @Override
                    public void onResponseFail(Throwable throwable, String response) {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                });
    }

    /**
     * A task that is already finished skips the requests and just closes. Otherwise step 4 is
     * sent, and only a "200" answer goes on to step 6 through completeBindTask. Any other answer
     * or a failure closes with the plain success toast.
     */
    public void submitTaskStep(final Context context, final String uid, final ExtraAwardTaskBean task) {
        if (task.isFinish()) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.bindphone_success));
            setResult(RESULT_OK, new Intent());
            finish();
            return;
        }
        ApiClient.updateAwardTask(context, uid, task.getId(), task.getPreTaskId(),
                task.getJsonvalue(), task.getType(), String.valueOf(4),
                new ResponseCallback2(context) {
                    @Override
                    public void onResponseSuc(String response) {
                        String resultjson = CommonUtils.getJsonString(response, "code");
                        if ("200".equals(resultjson)) {
                            completeBindTask(context, uid, task);
                        } else {
                            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.bindphone_success));
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }
                    }

                    @Override
                    public void onResponseFail(Throwable throwable, String response) {
                        ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.bindphone_success));
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                });
    }

    //发送验证码
    private void sendVerifyCode(String phone) {
        // A "200" answer starts both the msgNo fetch and the countdown. Any other answer, or a
        // failure with a body, shows the server's code_msg text.
        ApiClient.requestSmsCode(BindPhoneActivity.this, phone, AppConfig.UserInfo2.uid, new ResponseCallback2(BindPhoneActivity.this) {

            @Override
            public void onResponseSuc(String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        String code = JsonUtils.getString(response, "code");
                        if (TextUtils.equals(code, "200")) {
                            // fetchMsgNo reads the phoneNumber field, not this callback's phone
                            // parameter.
                            fetchMsgNo();
                            // The countdown starts only after the server accepts the SMS request,
                            // so a rejected request leaves the button usable.
                            startCountdown(); // 开始计时，防止再次点击
                        } else if (!TextUtils.isEmpty(response)) {
                            String info = JsonUtils.getString(response, "code_msg");
                            ToastUtils.showToast(BindPhoneActivity.this, info);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFail(Throwable throwable, String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        String info = JsonUtils.getString(response, "code_msg");
                        ToastUtils.showToast(BindPhoneActivity.this, info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fetchMsgNo() {
        // A failure only logs, and msgNo keeps whatever value it had before.
        ApiClient.getMsgNo(this, phoneNumber, new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String response) {
                parseMsgNo(response);
            }

            @Override
            public void onResponseFail(Throwable throwable, String response) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * msgno is read from the "info" object only when code is "200". In every other case msgNo is
     * left unchanged.
     */
    private void parseMsgNo(String response) {
        try {
            if (response != null) {
                String code = CommonUtils.getJsonString(response, "code");
                if ("200".equals(code)) {
                    String data = CommonUtils.getJsonString(response, "info");
                    if (data != null) {
                        msgNo = JsonUtils.getString(data, "msgno");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCountdown() {
        try {
            // Resets the count to 60 on every start. The first tick comes after 1000 ms and the
            // next ones every second. The direct call below shows "60s" at once.
            remainingSeconds = countdownTotal;
            // A new TimerTask is built each time because a Timer will not schedule a task that was
            // already scheduled or cancelled. Such an IllegalStateException would land in the
            // catch below.
            createCountdownTask();
            timer.schedule(countdownTask, 1000, 1000);
            updateCountdownButton(remainingSeconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 手机号输入添加验证
    TextWatcher phoneWatcher = new TextWatcher() {

        // The verify button is enabled whenever the phone field has any text at all. Length and
        // other checks wait until the tap.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!"".equals(s.toString())) {
                verifyButton.setEnabled(true);
            } else {
                verifyButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void createCountdownTask() {
        try {
            // Runs on the Timer's thread. The count stops at 0, so after sixty ticks every later
            // tick keeps sending 0 until the UI side cancels the task.
            countdownTask = new TimerTask() {

                @Override
                public void run() {
                    if (remainingSeconds > 0) {
                        remainingSeconds--;
                    }
                    // Views can't be touched from the timer thread, so the value goes through the
                    // Handler to the main thread.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = remainingSeconds;
                    handler.sendMessage(msg);
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新倒计时按钮文字
     */
    private void updateCountdownButton(int nSecond) {
        try {
            // arg1 reaches 0 after sixty ticks. The task is then cancelled and the button is
            // restored to its enabled, clickable state.
            if (nSecond <= 0) {
                if (countdownTask != null) {
                    countdownTask.cancel();
                }
                getCodeButton.setText("获取验证码");
                getCodeButton.setTextColor(Color.parseColor("#1185fe"));
                getCodeButton.setClickable(true);
                getCodeButton.setEnabled(true); // 设为可点击btn
            } else {
                // For example, arg1 45 shows "45s后重新获取" with the button disabled.
                getCodeButton.setText(nSecond + "s后重新获取");
                getCodeButton.setClickable(false);
                getCodeButton.setTextColor(Color.parseColor("#dbd9dc"));
                getCodeButton.setEnabled(false); // setEnabled(false) setClickeble(false) 比较友好
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A Handler built without a Looper argument binds to the thread that creates it. Activity
     * fields are set up on the main thread, so the view updates run there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        updateCountdownButton(msg.arg1);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * The answer goes to onAwardTasksLoaded, and a failure re-enables the verify button.
     */
    private void fetchAwardTasks() {
        ApiClient.getAwardTasks(this, AppConfig.UserInfo2.uid,
                new ResponseCallback2(this) {

                    @Override
                    public void onResponseSuc(String response) {
                        onAwardTasksLoaded(response);
                    }

                    @Override
                    public void onResponseFail(Throwable throwable, String response) {
                        resetVerifyButton(response);
                    }
                });
    }

    private void onAwardTasksLoaded(String response) {
        String code = CommonUtils.getJsonString(response, "code");
        if ("200".equals(code)) {
            String json = CommonUtils.getJsonString(response, "info");
            AwardTaskInfoBean data = JsonParser.parse(json, AwardTaskInfoBean.class);
            // A missing or empty task list is treated like a miss and only re-enables the verify
            // button.
            if (data == null || data.getNormaltask() == null || data.getNormaltask().size() <= 0) {
                resetVerifyButton(response);
                return;
            }

            List<ExtraAwardTaskBean> normaltask = data.getNormaltask();
            // The loop returns at the first entry whose jsonvalue is "2008", so any later matches
            // are ignored. When no entry matches, the code falls through to resetVerifyButton.
            for (ExtraAwardTaskBean extraAwardTaskBean : normaltask) {
                if (TextUtils.equals("2008", extraAwardTaskBean.getJsonvalue())) {
                    phoneTask = extraAwardTaskBean;
                    // The status request is sent only after phoneTask is set, because
                    // onTaskStatusLoaded matches status rows against its id.
                    fetchTaskStatus();
                    if (fromChat) {
                        String skuname = "";
                        // The gift label is the first SKU's quantity followed by its type name.
                        // For example, quantity 10 with type name X gives "10X". The label is
                        // empty when there are no SKUs.
                        if (phoneTask.getSkus() != null && !phoneTask.getSkus().isEmpty()) {
                            skuname = phoneTask.getSkus().get(0).getQuantity() +
                                    phoneTask.getSkus().get(0).getSkutypeName(this);
                        }
                        messageView.setText(String.format(getString(R.string.bind_phone_gift), skuname));
                        // Step 2 is reported only on the chat entry path, and its answer is
                        // ignored.
                        reportTask(phoneTask, 2);
                    }
                    return;
                }
            }
            resetVerifyButton(response);
        } else {
            resetVerifyButton(response);
        }
    }

    /**
     * Sends the given step for the task with both callbacks empty, so the outcome never affects
     * the screen.
     */
    public void reportTask(ExtraAwardTaskBean extraAwardTaskBean, int taskStep) {
        ApiClient.updateAwardTask(this, AppConfig.UserInfo2.uid, extraAwardTaskBean.getId(),
                extraAwardTaskBean.getPreTaskId(), extraAwardTaskBean.getJsonvalue(),
                extraAwardTaskBean.getType(), String.valueOf(taskStep),
                new ResponseCallback2(this) {

                    @Override
                    public void onResponseSuc(String response) {
                    }

                    @Override
                    public void onResponseFail(Throwable throwable, String response) {
                    }
                });
    }

    /**
     * The answer goes to onTaskStatusLoaded, and a failure re-enables the verify button.
     */
    private void fetchTaskStatus() {
        ApiClient.getAwardTaskStatus(this, AppConfig.UserInfo2.uid,
                new ResponseCallback2(this) {
                    @Override
                    public void onResponseSuc(String response) {
                        onTaskStatusLoaded(response);
                    }

                    @Override
                    public void onResponseFail(Throwable throwable, String response) {
                        resetVerifyButton(response);
                    }
                });
    }

    private void onTaskStatusLoaded(String response) {
        String code = CommonUtils.getJsonString(response, "code");
        if ("200".equals(code)) {
            String json = CommonUtils.getJsonString(response, "info");
            AwardTaskStatusInfoBean data = JsonParser.parse(json, AwardTaskStatusInfoBean.class);
            if (data == null || data.getNormaltask() == null || data.getNormaltask().size() <= 0) {
                resetVerifyButton(response);
                return;
            }

            List<ExtraAwardTaskStatusBean> normaltask = data.getNormaltask();
            // Copies status and update time from the first status row whose taskid equals
            // phoneTask's id. When no row matches, the button is re-enabled instead.
            for (ExtraAwardTaskStatusBean extraAwardTaskBean : normaltask) {
                if (phoneTask != null && TextUtils.equals(phoneTask.getId(), extraAwardTaskBean.getTaskid())) {
                    phoneTask.setStatus(extraAwardTaskBean.getStatus());
                    phoneTask.setUpdatetime(extraAwardTaskBean.getUpdatetime());
                    return;
                }
            }
            resetVerifyButton(response);
        } else {
            resetVerifyButton(response);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            // Cancelling the timer stops any countdown ticks still pending after the screen is
            // destroyed.
            timer.cancel();
        }
        super.onDestroy();
    }
}
