/*
 * Lets a user enter a new password, check it locally and send it to the server with the login
 * token read from preferences at startup. onClick handles the eye icon, the back button and the
 * submit button. Submit checks the length and calls submitNewPassword, whose callback reports the
 * outcome. A successful update sets RESULT_OK before finishing, so the caller can react.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.GlobalData;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.EditTextWithDel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

/**
 * 保存修改后的密码Activity
 */

@NBSInstrumented
public class SettingNewPasswordActivity extends BaseActivity implements View.OnClickListener{

    private EditTextWithDel passwordInput;
    private ImageView showPasswordIcon;

    /**
     * Equals KeyEvent.KEYCODE_BACK and doubles as the request code checked in onActivityResult.
     */
    private static final int BACK_CODE=4;

    /**
     * Read once in onCreate, so a token changed later in preferences is not seen by this screen.
     */
    private String loginToken;
    /**
     * When true, the next eye tap reveals the text; it starts true, so the first tap shows plain
     * text and the second masks it again.
     */
    private Boolean passwordVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_new_password);
        findViewById(R.id.setting_pwd_back).setOnClickListener(this);
        findViewById(R.id.setting_pwd_submit).setOnClickListener(this);
        passwordInput = (EditTextWithDel) findViewById(R.id.setting_pwd);
        loginToken=getPreference("logintoken","");
        showPasswordIcon = (ImageView)findViewById(R.id.iv_show_password);
        showPasswordIcon.setOnClickListener(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without setting a result; other keys fall through to the default
        // handling.
        if(keyCode==BACK_CODE){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_show_password:
                // 是否显示密码
                passwordInput.setTransformationMethod(passwordVisible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // Puts the cursor after the last character once the display mode changes.
                passwordInput.setSelection(passwordInput.getText().toString().length());
                showPasswordIcon.setImageDrawable(passwordVisible ? getResources().getDrawable(R.drawable.login_password_visible) : getResources().getDrawable(R.drawable.login_password_gone));
                passwordVisible=passwordVisible ?  false : true;
                break;
            case R.id.setting_pwd_back:
                finish();
                break;
            case R.id.setting_pwd_submit:
                String password = passwordInput.getText().toString();
                // An empty field is rejected first, then anything shorter than 6 characters:
                // "abc12" (5) is refused and "abc123" (6) is sent.
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.show(this, "密码不能为空");
                    // The trace exit is called before each early return so every enter has a
                    // matching exit.
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                } else {
                    if (password.length() < 6) {
                        ToastUtils.show(this, "密码不能少于6位");
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                }
                MobclickAgent.onEvent(this, "", "");
                submitNewPassword();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 提交最新修改后密码
     * */
    private void submitNewPassword(){
        if (CommonUtils.isNetworkConnected(SettingNewPasswordActivity.this)) {
            showLoading();
            // Reads the field again at send time; the uid requires GlobalData.userInfo to be set.
            ApiClient.updatePassword(SettingNewPasswordActivity.this, loginToken, GlobalData.userInfo.uid, passwordInput.getText().toString(), new ResponseCallback() {
                @Override
                public void onResponseSuc(String content) {
                    hideLoading();
                    ToastUtils.show(SettingNewPasswordActivity.this, "修改密码成功，下次登录记得使用新密码哦");
                    // RESULT_OK tells the launching activity that the password changed.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onResponseFail(Throwable error, String content) {
                    showToast("", Toast.LENGTH_SHORT);
                    hideLoading();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 4, whatever its result code, is passed up as RESULT_OK and
        // closes this screen too.
        if(requestCode==BACK_CODE){
            setResult(Activity.RESULT_OK,new Intent());
            finish();
        }
    }
}
