/*
 * Binds a mobile number to the logged-in account in two server steps. Tapping the code link sends
 * an 11-character number to ApiClient to check whether it is registered. If it is not, requestCode
 * posts a send-code request, a 60-second countdown locks the link, and the reply's msgno is kept
 * in msgNo. Tapping commit posts the user id, login token, number, code and msgNo. A "200" reply
 * stores the number in preferences, clears the "2008" follow flag, returns RESULT_OK and closes
 * the screen. Both posts go through postRequest and come back in onRequestResult, told apart by
 * their flag.
 */
package com.android.comicsisland.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenor.adhocsdk.AdhocTracker;
import com.android.comicsisland.bean.CheckBean;
import com.android.comicsisland.bean.GetVcodeBean;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.FollowUtils;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.peltario.txtreaderlib.widget.TipDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 绑定手机号
 */
@NBSInstrumented
public class BindMobileActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request flags passed to postRequest and handed back to onRequestResult to pick the parser
	 * for each reply.
	 */
	private static final int CODE_REQUEST = 1;
	private static final int CODE_BIND = 2;
	
	private Dialog dialog;
	private EditText phoneInput;
	private EditText codeInput;
	private TextView requestCodeView;
	private Button commitButton;
	private Button backButton;
	private String phone;
	private String verifyCode;
	/**
	 * Set from the send-code reply and sent with the bind request. It stays null if commit is
	 * tapped before any code reply has arrived.
	 */
	private String msgNo;
	
	private Timer timer;
	private TimerTask countdownTask;
	private final int countdownSeconds = 60;
	/**
	 * Written by the timer thread in the countdown task and read there into each message. The UI
	 * only sees the copy carried in msg.arg1.
	 */
	private int secondsLeft;
	private TipDialog tipDialog;
	
	private String screenName;
	private String fromArea;
	private String signature;
	private String avatarUrl;
	private String gender;
	private String birthday;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mobile);
		initUserInfo();
		initViews();
	}
	
	/**
	 * Copies the profile fields, turning empty values and the literal text "null" into "".
	 * AppConfig.userInfo must be set before this screen opens. Also creates the one Timer used for
	 * every countdown.
	 */
	private void initUserInfo(){
		timer = new Timer();
		screenName = (TextUtils.isEmpty(AppConfig.userInfo.screenname) || "null".equals(AppConfig.userInfo.screenname)) ? "" : AppConfig.userInfo.screenname;
		fromArea = (TextUtils.isEmpty(AppConfig.userInfo.fromarea) || "null".equals(AppConfig.userInfo.fromarea)) ? "" : AppConfig.userInfo.fromarea;
		signature = (TextUtils.isEmpty(AppConfig.userInfo.signatures) || "null".equals(AppConfig.userInfo.signatures)) ? "" : AppConfig.userInfo.signatures;
		avatarUrl = (TextUtils.isEmpty(AppConfig.userInfo.profileimageurl) || "null".equals(AppConfig.userInfo.profileimageurl)) ? "" : AppConfig.userInfo.profileimageurl;
		gender = (TextUtils.isEmpty(AppConfig.userInfo.gender) || "null".equals(AppConfig.userInfo.gender)) ? "" : AppConfig.userInfo.gender;
		this.birthday = (TextUtils.isEmpty(AppConfig.userInfo.birthday) || "null".equals(AppConfig.userInfo.birthday)) ? "" : AppConfig.userInfo.birthday;
	}
	
	private void initViews(){		
		phoneInput = (EditText) findViewById(R.id.et_input_phone);
		codeInput = (EditText) findViewById(R.id.et_input_code);
		requestCodeView = (TextView) findViewById(R.id.tv_request_code);
		commitButton = (Button) findViewById(R.id.btn_commit);
		backButton = (Button) findViewById(R.id.back);
		
		commitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		requestCodeView.setOnClickListener(this);
		
		phoneInput.addTextChangedListener(phoneWatcher);
	}
	
	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		try{
			switch (view.getId()) {
				case R.id.back:
					finish();
					break;
				case R.id.tv_request_code:
					phone = phoneInput.getText().toString().trim();
					// Only the length is checked here, so any 11 characters pass and the server
					// check decides the rest.
					if(TextUtils.isEmpty(phone) || phone.length() != 11){
						ToastUtils.show(this, "请输入正确的11位手机号码");
						break;
					}
					//先检查手机号是否已注册，再获取验证码
					checkPhone(phone);
					break;
				case R.id.btn_commit:
					AdhocTracker.track("fuliclick", 1);
					phone = phoneInput.getText().toString().trim();
					verifyCode = codeInput.getText().toString().trim();
					if(TextUtils.isEmpty(phone) || phone.length() != 11){
						ToastUtils.show(this, "请输入正确的11位手机号码");
						break;
					}
					// A code of one to three characters is rejected locally. Codes of four or more
					// characters go to the server to judge.
					if(!TextUtils.isEmpty(verifyCode) && verifyCode.length() < 4){
						ToastUtils.show(this, "请输入正确的验证码");
						break;
					}
					commitBind();
					break;
					
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	private void commitBind(){
		if(CommonUtils.isNetworkConnected(this)){
			requestParams.clear();
			JSONObject json = new JSONObject();
			try {
				// The login token comes from the stored "logintoken" preference, with a default of
				// "". msgNo ties this bind to the earlier send-code reply.
				json.put("userid", AppConfig.userInfo.uid);
				json.put("logintoken", getPreference("logintoken", ""));
				json.put("phonenumber", phone);
				json.put("vcode", verifyCode);
				json.put("msgno", msgNo);
				postRequest(AppConfig.serverUrl+AppConfig.bindPhoneUrl, NBSJSONObjectInstrumentation.toString(json), true, CODE_BIND);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void checkPhone(String phoneNo){
		ApiClient.checkPhoneExists(this, phoneNo, new ResponseCallback2(this){
			@Override
			public void onResponseSuc(String response) {
				CheckBean cb = JsonParser.fromJson(response,CheckBean.class);
				// A reply that fails to parse gives no toast and no countdown. A failed request is
				// ignored too, since onResponseFail is empty.
				if(cb == null){
					return;
				}
				if(cb.info.isexist){
					ToastUtils.show(BindMobileActivity.this, "该手机号已注册");
				}else{
					// The countdown starts as soon as the send-code request is posted, without
					// waiting for its reply.
					requestCode();
					startCountdown();
				}				
			}
			@Override
			public void onResponseFail(Throwable error, String msg) {
				
			}
		});
	}
	
	private void requestCode(){
		if(CommonUtils.isNetworkConnected(this)){
			requestParams.clear();
			JSONObject json = new JSONObject();
			try {
				json.put("phonenumber", phone);
				json.put("timestamp", System.currentTimeMillis()+"");
				postRequest(AppConfig.serverUrl+AppConfig.sendCodeUrl, NBSJSONObjectInstrumentation.toString(json), true, CODE_REQUEST);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onRequestResult(String result, int flag) {
		super.onRequestResult(result, flag);
		switch (flag) {
			case CODE_REQUEST:
				parseCodeResponse(result);
				break;
			case CODE_BIND:
				parseBindResponse(result);
				break;
		}
	}
	
	private void parseCodeResponse(String result){
		try {
			if(result != null){
				// Only a reply with code "200" and a parsable info object updates msgNo. Otherwise
				// the previous value is kept.
				if("200".equals(CommonUtils.getJsonValue(result, "code"))){
					String infoData = CommonUtils.getJsonValue(result, "info");
					if(infoData != null){
						GetVcodeBean vbean = JsonParser.fromJson(infoData, GetVcodeBean.class);
						if(vbean != null){
							msgNo = vbean.msgno;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void parseBindResponse(String result){
		if(result == null){
			return;
		}
		try {
			// On success the activity finishes, but the code_msg check below still runs, so a
			// success reply that carries code_msg shows that text too.
			if("200".equals(CommonUtils.getJsonValue(result, "code"))){
				AdhocTracker.track("fulidone", 1);
				ToastUtils.show(this, getResources().getString(R.string.bindphone_success));
				//更新has_not_mobile_identity标识
				saveBooleanPreference("has_not_mobile_identity", false);
				saveStringPreference("mobile", phone);
				setResult(RESULT_OK);
				resetBindFlag();
				finish();
			}
			String msg = CommonUtils.getJsonValue(result, "code_msg");
			if(!TextUtils.isEmpty(msg)){
				// The server text "param msgno error" is shown as the wrong-code hint instead of
				// the raw message.
				if(TextUtils.equals(msg, "param msgno error")){
					ToastUtils.show(this, "请输入正确的验证码");
				}else{
					ToastUtils.show(this, msg);
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showTipDialog(){
		tipDialog = new TipDialog(this,false);
		tipDialog.setMessage(R.string.bindphone_success);
		tipDialog.show();
	}
	
	private void startCountdown(){
		try {
			secondsLeft = countdownSeconds;
			createCountdownTask();
			// The first tick comes after one second and then every second, while the call below
			// shows the full 60 at once. Example: 60 shows now, 59 after one second, and after 60
			// ticks the value 0 unlocks the link. A new TimerTask is built each time because a
			// TimerTask can be scheduled only once.
			timer.schedule(countdownTask, 1000, 1000);
			updateCountdownView(secondsLeft);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void createCountdownTask(){
		try {
			countdownTask = new TimerTask() {
				@Override
				public void run() {
					// Clamps at 0, so a tick that runs after reaching 0 still reports 0 rather
					// than going negative.
					if(secondsLeft > 0){
						secondsLeft--;
					}
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = secondsLeft;
					// The task runs on the Timer's own thread, so the view update is posted to
					// this handler. The handler was created on the main thread and runs its
					// messages there.
					handler.sendMessage(msg);
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 1:
						updateCountdownView(msg.arg1);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private void updateCountdownView(int seconds){
		try {
			if(seconds > 0){
				requestCodeView.setText(seconds+"s后重新获取");
				requestCodeView.setClickable(false);
				requestCodeView.setTextColor(Color.parseColor("#dbd9dc"));
				requestCodeView.setEnabled(false);
			}else{
				// Reaching 0 cancels the current task so ticking stops. The Timer itself stays
				// usable for the next countdown.
				if(countdownTask != null){
					countdownTask.cancel();
				}
				requestCodeView.setText("获取验证码");
				requestCodeView.setTextColor(Color.parseColor("#333333"));
				requestCodeView.setClickable(true);
				requestCodeView.setEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void resetBindFlag() {
        if (FollowUtils.isFlagSet(this, AppConfig.userInfo.uid, "2008")) {
            //重置弹框标志
            FollowUtils.resetFlag(this, AppConfig.userInfo.uid, "2008");
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(tipDialog != null && tipDialog.isShowing()){
			tipDialog.dismiss();
		}
		// Cancelling the Timer stops any running countdown, so no more ticks reach the handler
		// after the screen is gone.
		if(timer != null){
			timer.cancel();
		}
	}
	
	TextWatcher phoneWatcher = new TextWatcher() {		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Enables commit for any non-empty text. The 11-character check happens on click.
			if(!"".equals(s.toString())){
				commitButton.setEnabled(true);
			}else{
				commitButton.setEnabled(false);
			}
		}		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}		
		@Override
		public void afterTextChanged(Editable s) {}
	};	
}
