/*
 * Lets a user set a password for the phone-linked account by typing it twice, with a separate eye
 * toggle for each field. onCreate wires the listeners and shows the stored mobile number when one
 * exists. onClick checks both fields and hands off to submitNewPassword, which reads the login
 * token from preferences at call time. Success closes the screen; a server failure or no network
 * leaves it open and shows a toast.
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

import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.GlobalData;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.EditTextWithDel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 设置密码Activity
 */

@NBSInstrumented
public class SettingPwdActivity extends BaseActivity  implements View.OnClickListener{

    private EditTextWithDel passwordInput;
    private EditTextWithDel confirmPasswordInput;
    private ImageView showPasswordIcon, confirmShowPasswordIcon;


    /**
     * Each flag tracks only its own field; true means the next tap on that eye icon reveals the
     * text, so the first tap shows plain text and the second masks it.
     */
    private Boolean passwordVisible = true;
    private Boolean confirmPasswordVisible = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pwd);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("");
        findViewById(R.id.back).setOnClickListener(this);
        // Tapping the background layout hides the soft keyboard.
        findViewById(R.id.settingNewPwdLayout).setOnClickListener(this);
        passwordInput = (EditTextWithDel) findViewById(R.id.input_pwd);
        showPasswordIcon = (ImageView)findViewById(R.id.setting_show_password);

        confirmPasswordInput = (EditTextWithDel) findViewById(R.id.again_input_pwd);
        confirmShowPasswordIcon = (ImageView)findViewById(R.id.again_show_password);
        showPasswordIcon.setOnClickListener(this);
        confirmShowPasswordIcon.setOnClickListener(this);
        findViewById(R.id.btn_setting_pwd).setOnClickListener(this);
        TextView linkphone = (TextView) findViewById(R.id.linkPhone);
        String mobile = getPreference("mobile", "");
        // When no mobile number is stored, the label keeps its layout text.
        if (!TextUtils.isEmpty(mobile)) {
            linkphone.setText(mobile);
        }
    }

    @Override
    public void onClick(View v) {

        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.settingNewPwdLayout:
                KeyboardUtils.hideKeyboard(SettingPwdActivity.this);
                break;
            case R.id.setting_show_password:
                // 是否显示密码
                passwordInput.setTransformationMethod(passwordVisible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // Puts the cursor after the last character once the display mode changes.
                passwordInput.setSelection(passwordInput.getText().toString().length());
                showPasswordIcon.setImageDrawable(passwordVisible ? getResources().getDrawable(R.drawable.login_password_visible) : getResources().getDrawable(R.drawable.login_password_gone));
                passwordVisible=passwordVisible ? false : true;
                break;
            case R.id.again_show_password:
                confirmPasswordInput.setTransformationMethod(confirmPasswordVisible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                confirmPasswordInput.setSelection(confirmPasswordInput.getText().toString().length());
                confirmShowPasswordIcon.setImageDrawable(confirmPasswordVisible ? getResources().getDrawable(R.drawable.login_password_visible) : getResources().getDrawable(R.drawable.login_password_gone));

                confirmPasswordVisible=confirmPasswordVisible ? false : true;
                break;
            case R.id.btn_setting_pwd:
                String password = passwordInput.getText().toString();
                String confirmPassword = confirmPasswordInput.getText().toString();
                // Checks run in order: either field empty, either shorter than 6, then a mismatch;
                // "abc123" and "abc124" pass the length check but fail the equality check.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
                    ToastUtils.show(this, "密码不能为空");
                    // The trace exit is called before each early return so every enter has a
                    // matching exit.
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                } else {
                    if (password.length() < 6 || confirmPassword.length() < 6) {
                        ToastUtils.show(this, "密码不能少于6位");
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    if (!password.equals(confirmPassword)) {
                        ToastUtils.show(this, "两次密码输入不一致");
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                }
                // Only the first field's text is sent, and the equality check has already made it
                // identical to the confirmation.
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
        if (CommonUtils.isNetworkConnected(SettingPwdActivity.this)) {
            showLoading();
            // The token is read from preferences on each call rather than cached; the uid requires
            // GlobalData.userInfo to be set.
            ApiClient.updatePassword(SettingPwdActivity.this, getPreference("logintoken", ""), GlobalData.userInfo.uid, passwordInput.getText().toString(), new ResponseCallback() {
                @Override
                public void onResponseSuc(String content) {
                    hideLoading();
                    showToast("设置成功，下次可使用手机号+密码登录哦", 0);
                    // No result is set before finishing, so a caller waiting for a result receives
                    // RESULT_CANCELED.
                    finish();
                }

                @Override
                public void onResponseFail(Throwable error, String content) {
                    showToast("", 0);
                    hideLoading();
                }
            });
        }else {
            // When offline, only the connection-failure message is shown and nothing is sent.
            ToastUtils.show(this,getResources().getString(R.string.net_connect_fail));
        }
    }
}
