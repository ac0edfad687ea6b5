/*
 * First step of the password change: it verifies the stored mobile number with an SMS code, then
 * opens ChangeNewPwdActivity. sendVerifyCode requests a code, starts a countdown on the code
 * button and stores a value from the response in preferences. submitCode later reads that value
 * back and sends it with the typed code, channel and device data through the mobile-login API. A
 * response with an info block rewrites the login token, mobile and related preferences and sets
 * the global uid. It then hands off to IdentityVerifier, whose success callback opens the next
 * screen. The database helper opened in onCreate is given to that verifier.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.R;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.SendCodeTimer;
import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 修改密码-验证手机号和验证码
 */
@NBSInstrumented
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

	private String mobile;
	private TextView codeInput;
	private DatabaseHelper verificationManager;
	private SendCodeTimer countDownTimer;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		TextView titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_setpwd_next).setOnClickListener(this);
		TextView codeTv = (TextView) findViewById(R.id.tv_change_get_code);
		codeTv.setOnClickListener(this);
		TextView linkPhone = (TextView) findViewById(R.id.linkPhone);
		codeInput = (TextView) findViewById(R.id.input_code);
		// If nothing is stored, the label keeps its layout text and the empty string is still sent
		// in both requests.
		mobile = getStringPref("mobile", "");
		if (!TextUtils.isEmpty(mobile)) {
			linkPhone.setText(mobile);
		}
		// The countdown is bound to the code button with a 60000 ms total and a 1000 ms interval,
		// which gives 60 one-second ticks.
		countDownTimer = new SendCodeTimer(codeTv, 60000L, 1000L);
		verificationManager = DatabaseHelper.getInstance(this);
		verificationManager.open();
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_change_get_code:
			sendVerifyCode();
			break;
		case R.id.btn_setpwd_next:
			String code = codeInput.getText().toString();
			// Only emptiness is checked before the request; the server judges the code itself.
			if (TextUtils.isEmpty(code)) {
				ToastUtils.show(this, "验证码不能为空");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			submitCode();
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * 验证验证码
	 */
	private void submitCode() {
		showProgress();
		// The preference value read here is the one saved by sendVerifyCode. If no code was
		// requested in this install, the "" default is sent.
		ApiClient.mobileLogin(this, "", mobile, mobile, "", codeInput.getText().toString(),
				SpUtils.getString(this, "com.android.comicsisland", "", ""), ChannelUtils.getChannel(this),
				DeviceUtils.getDeviceId(this), DeviceUtils.getDeviceModel(this), new ResponseCallback2(this) {
					@Override
					public void onResponseSuc(String content) {
						dismissProgress();
						String cp, loginToken, userId, info;
						try {
							cp = CommonUtils.getJsonValue(content, "code");
							// Neither branch returns, so the info block below is processed
							// whatever code came back.
							if (TextUtils.equals("824", cp)) {
								showToast("", 0);
							} else if (!TextUtils.equals("200", cp)) {
								showToast("亲！服务器出问题了，请稍后再试！", 0);
							}
						} catch (Exception e) {
						}

						info = CommonUtils.getJsonValue(content, "info");
						// Tokens and preferences change only when the response carries a non-blank
						// info block.
						if (!CommonUtils.isBlank(info)) {
							loginToken = CommonUtils.getJsonValue(info, "logintoken");
							userId = CommonUtils.getJsonValue(info, "");
							putStringPref("logintoken", loginToken);
							// Set to true when info has no phonenumber value.
							putBooleanPref("has_not_mobile_identity",
									TextUtils.isEmpty(CommonUtils.getJsonValue(info, "phonenumber")));
							// Takes the screen name from the global user info, not from the
							// response. For example, it gives "userid=42&screenname=Ann".
							putStringPref("rotateArgs", "userid=" + userId + "&screenname=" + AppConfig.UserInfo2.screenname);
							putStringPref("mobile", CommonUtils.getJsonValue(info, "mobile"));
							putStringPref("isPasswordSet", CommonUtils.getJsonValue(info, "isPasswordSet"));
							// With an empty userId the preferences are still updated, but the uid
							// stays as it was and the next screen is never opened.
							if (!TextUtils.isEmpty(userId)) {
								AppConfig.UserInfo2.uid = userId;
								new IdentityVerifier(ChangePwdActivity.this, verificationManager,
										new IdentityVerifier.LoginSuccessListener() {
											@Override
											public void onSuccess() {
												// This activity stays on the back stack;
												// ChangeNewPwdActivity finishes it after a
												// successful reset.
												startActivity(new Intent(ChangePwdActivity.this, ChangeNewPwdActivity.class));
											}
										}).verify(info, mobile);
							}
						}
					}

					@Override
					public void onResponseFail(Throwable error, String content) {
						dismissProgress();
					}
				});
	}

	/**
	 * 获取验证码
	 */
	private void sendVerifyCode() {
		if (CommonUtils.isNetworkAvailable(this)) {
			ApiClient.sendVerifyCode(this, mobile, new ResponseCallback() {

				@Override
				public void onResponseSuc(String content) {
					// The countdown starts only after the server accepts the send, so a failed
					// request leaves the button usable.
					countDownTimer.start();
					String info = JsonUtils.getValue(JsonUtils.getValue(content, "info"), "");
					SpUtils.putString(ChangePwdActivity.this, "com.android.comicsisland", "", info);
					ToastUtils.show(ChangePwdActivity.this, "验证码发送成功");
				}

				@Override
				public void onResponseFail(Throwable error, String content) {
					String strcode = JsonUtils.getValue(content, "code");
					if (!TextUtils.isEmpty(strcode)) {
						// Only code 410 shows a message; other failure codes show nothing.
						if (strcode.equals("410")) {
							showToast("输入的手机号码无效", 0);
						}
					}
				}
			});
		} else {
			ToastUtils.show(this, getResources().getString(R.string.net_connect_fail));
		}
	}


}
