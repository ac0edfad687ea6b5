/*
 * Runs a sign-up screen that takes an email, a password and a repeat of the password, checks them
 * locally with regular expressions and posts them as a JSON body through the inherited
 * sendRequest. The postbox and password fields are set by validateInput and later read by
 * submitRegist and startLoginActivity, so validation must succeed before anything is sent. When
 * the server replies with code "200", onResponse opens NewLoginActivity with the credentials and
 * the returned token, then closes this screen.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

	private EditText postboxInput;
	private EditText passwordInput;
	private EditText passwordAgainInput;
	private Button registButton;
	private TextView loginText;
	
	private String postbox;
	private String password;
	private String passwordAgain;
	
	private String emailRegex = "^[a-z0-9A-Z]+([._\\-]*[a-z0-9A-Z])*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
	/**
	 * Allows 6 to 16 ASCII letters or digits: "abc12" fails and "abc123" passes. Input is trimmed
	 * first, so outer spaces are dropped rather than rejected.
	 */
	private String passwordRegex = "^[a-zA-Z0-9]{6,16}$";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initViews();
	}
	
	public void initViews(){
		
		this.postboxInput = (EditText) findViewById(R.id.edit_postbox);
		this.passwordInput = (EditText) findViewById(R.id.edit_password);
		this.passwordAgainInput = (EditText) findViewById(R.id.edit_password_again);
		this.registButton = (Button) findViewById(R.id.btn_regist);
		this.loginText = (TextView) findViewById(R.id.login);
		
		this.registButton.setOnClickListener(this);
		this.loginText.setOnClickListener(this);
	}
	
	/**
	 * Checks email, then password, then the repeat, stopping at the first failure with one
	 * message. Returns true only when all pass, and stores the trimmed values in fields as a side
	 * effect.
	 */
	private boolean validateInput() {
		
		postbox = postboxInput.getText().toString().trim();
		if (TextUtils.isEmpty(postbox)) {
			showMessage(getString(R.string.postbox_empty));
			return false;
		}
		// The patterns are compiled again on every call.
		Pattern emailPattern = Pattern.compile(emailRegex);
		Matcher emailMatcher = emailPattern.matcher(postbox);
		if(!emailMatcher.matches()){
			showMessage(getString(R.string.postbox_rule));
			return false;			
		}
		
		password = passwordInput.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			showMessage(getString(R.string.password_empty));
			return false;
		}
		Pattern passwordPattern = Pattern.compile(passwordRegex);
		Matcher passwordMatcher = passwordPattern.matcher(password);
		if(!passwordMatcher.matches()){
			showMessage(getString(R.string.password_rule));
			return false;			
		}
		
		passwordAgain = passwordAgainInput.getText().toString().trim();
		if (TextUtils.isEmpty(passwordAgain)) {
			showMessage(getString(R.string.password_again));
			return false;
		}
		// The comparison is exact and case-sensitive on the trimmed texts.
		if (!passwordAgain.equals(password)) {
			showMessage(getString(R.string.twi_password_differ));
			return false;
		}
		return true;
	}
	
	private void submitRegist() {
		if (CommonUtils.isNetworkAvailable(this)) {
			// Empties the inherited requestParams; the payload here goes as the JSON string
			// argument.
			requestParams.clear();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("type", 1);
				jsonObject.put("email", postbox);
				jsonObject.put("lastlogindevicename", DeviceUtils.getDeviceName(this));
				jsonObject.put("lastloginsystemversion", DeviceUtils.getSystemVersion(this));
				jsonObject.put("password", password);
				jsonObject.put("screen_name", postbox.split("@")[0]);
				jsonObject.put("profile_image_url", "http://q.qlogo.cn/qqapp/YOUR_QQ_APP_ID/YOUR_OPENID/100");
				sendRequest("https://api.service.example/comic_v2/userlogin_v2", jsonObject.toString(), true, 16);
			} catch (JSONException e) {
				// On a JSON error nothing is sent and the user sees no message.
				e.printStackTrace();
			}
		} else {
			showMessage(getString(R.string.detail_net_error));
		}
	}
	
	@Override
	protected void onFailure(Throwable error, String content, int type) {
		super.onFailure(error, content, type);
	}
	
	@Override
	protected void onResponse(String response, int type) {
		super.onResponse(response, type);
		if (!TextUtils.isEmpty(response)) {
			try {
				String code = CommonUtils.getJsonString(response, "code");
				// "200" with an empty info shows nothing; "820" means the email is taken; any
				// other code shows a generic toast. Parse exceptions are only printed.
				if ("200".equals(code)) {
					String info = CommonUtils.getJsonString(response, "info");
					if (!CommonUtils.isEmpty(info)) {
						String discusscount = CommonUtils.getJsonString(info, "discusscount");
						// app用户登录Token
						String logintoken = CommonUtils.getJsonString(info, "logintoken");
						// app用户Id;
						String id = CommonUtils.getJsonString(info, "id");
						showMessage(getString(R.string.regist_success));
						// The login screen starts before finish(), so this screen leaves the back
						// stack once it is replaced.
						startLoginActivity(discusscount, logintoken, id);
						finish();
					}
				} else if ("820".equals(code)) {
					showToast(getString(R.string.postbox_already_exist), Toast.LENGTH_SHORT);
				} else {
					showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
		}
	}

	private void startLoginActivity(String discusscount, String logintoken, String id) {
		Intent intent = new Intent(RegistActivity.this, NewLoginActivity.class);
		intent.putExtra("postBox", postbox);
		intent.putExtra("password", password);
		intent.putExtra("discusscount", discusscount);
		intent.putExtra("logintoken", logintoken);
		intent.putExtra("id", id);
		// Passes the plain password along with the token and id; the "regist" flag marks where the
		// login screen was opened from.
		intent.putExtra("flag", "regist");
		startActivity(intent);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.login:
			finish();
			break;
		case R.id.btn_regist:
			// submitRegist must run only after validation, because it reads the fields that
			// validateInput fills.
			if (validateInput()) {
				submitRegist();
			}
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics needs onResume and onPause paired on each screen to time sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Back closes this screen; other keys go to default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
