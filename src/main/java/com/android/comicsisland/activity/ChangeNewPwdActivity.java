/*
 * Second step of the password change: it takes the new password, lets the user toggle its
 * visibility, checks it and sends it to the server with the stored login token and the current
 * global uid. On success it closes ChangePwdActivity, the verification step, through AppManager
 * and then finishes itself, so the user lands behind both screens. With no network, no request is
 * made and only a toast is shown.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.common.AppManager;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.EditTextWithDel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 修改密码-设置新密码
 */
@NBSInstrumented
public class ChangeNewPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditTextWithDel newPwdInput;
	private String loginToken;
	/**
	 * Means the next tap on the eye icon reveals the text. The first tap sets plain text and the
	 * visible icon and flips this to false; the second tap masks the text again.
	 */
	private Boolean passwordVisible = true;
	private ImageView showPwdIcon;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_new_pwd);
		TextView titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("");
		findViewById(R.id.back).setOnClickListener(this);
		newPwdInput = (EditTextWithDel) findViewById(R.id.input_new_pwd);
		showPwdIcon = (ImageView) findViewById(R.id.change_new_show_password);
		showPwdIcon.setOnClickListener(this);
		// Read once at creation. If no token is stored, the empty default is sent as is.
		loginToken = getStringPref("logintoken", "");
		findViewById(R.id.submitNewPwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.change_new_show_password:
			newPwdInput.setTransformationMethod(passwordVisible ? HideReturnsTransformationMethod.getInstance()
					: PasswordTransformationMethod.getInstance());
			// Moves the cursor back to the end of the text after the transformation changes.
			newPwdInput.setSelection(newPwdInput.getText().toString().length());
			showPwdIcon.setImageDrawable(passwordVisible ? getResources().getDrawable(R.drawable.login_password_visible)
					: getResources().getDrawable(R.drawable.login_password_gone));
			passwordVisible = !passwordVisible;
			break;
		case R.id.submitNewPwd:
			String newPwd = newPwdInput.getText().toString();
			if (TextUtils.isEmpty(newPwd)) {
				ToastUtils.show(this, "密码不能为空");
				// Each early return calls the exit hook itself so the trace enter/exit pair stays
				// balanced.
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// Counts characters only: "12345" is rejected and "123456" passes. There is no upper
			// limit here.
			if (newPwd.length() < 6) {
				ToastUtils.show(this, "密码不能少于6位");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			submitNewPassword(newPwd);
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private void submitNewPassword(String newPwd) {
		if (CommonUtils.isNetworkAvailable(this)) {
			showProgress();
			ApiClient.resetPassword(this, loginToken, AppConfig.UserInfo2.uid, newPwd, new ResponseCallback() {
				@Override
				public void onResponseSuc(String response) {
					dismissProgress();
					showToast("修改密码成功，下次登录记得使用新密码哦", Toast.LENGTH_SHORT);
					// Closes the verification screen that opened this one before this screen
					// finishes itself.
					AppManager.getInstance().finishActivity(ChangePwdActivity.class);
					finish();
				}

				@Override
				public void onResponseFail(Throwable error, String content) {
					dismissProgress();
					showToast("", Toast.LENGTH_SHORT);
				}
			});
		} else {
			ToastUtils.show(this, getResources().getString(R.string.net_connect_fail));
		}
	}


}
