/*
 * Shows the account that last logged in on this device, so the user can log in again with it. It
 * reads two text files under the saved download path plus a login suffix: one gives the id, avatar
 * URL and display name, the other the platform code. It shows the avatar, the name and a label for
 * the login method. Skip only closes the screen. The other two buttons open LoginActivity with
 * passOneKey set, adding isOneKey for the one-key button, then close this screen.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

@NBSInstrumented
public class OneKeyLoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView loginTypeText; // 头部登录方式
    private ImageView avatarImage;  // 用户头像
    private TextView nameText;      // 用户名
    private TextView oneKeyLoginButton;    // 本机登录按钮
    private TextView normalLoginButton;     // 账号登录按钮

    /**
     * All four default to an empty string, so the switch on platform never gets null when a file
     * or key is missing.
     */
    private String userId = "";
    private String avatarUrl = "";
    private String screenName = "";
    private String platform = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_key_login);
        initViews();
        loadLoginInfo();
    }

    private void initViews() {
        loginTypeText = (TextView) findViewById(R.id.tv_login_type);
        avatarImage = (ImageView) findViewById(R.id.log_icon);
        nameText = (TextView) findViewById(R.id.tv_loginname);
        oneKeyLoginButton = (TextView) findViewById(R.id.tv_onekey_login);
        oneKeyLoginButton.setOnClickListener(this);
        normalLoginButton = (TextView) findViewById(R.id.tv_normal_login);
        normalLoginButton.setOnClickListener(this);
        findViewById(R.id.tv_skip).setOnClickListener(this);
    }

    private void loadLoginInfo() {
        // Both files sit in one folder: the "path" value saved under "DownloadPath" followed by
        // LoginActivity.LOCAL_LOGIN_SUFFIX.
        String localParentPath = SpUtils.getString(this, "DownloadPath", "path", "") + LoginActivity.LOCAL_LOGIN_SUFFIX;
        String userInfo = CommonUtils.readFile(localParentPath + "/" + LoginActivity.userInfoFileName + ".txt");

        if (!TextUtils.isEmpty(userInfo)) {
            // Each key is read twice, once to test for null and once to keep, so a missing key
            // leaves an empty string.
            userId = JsonUtils.getString(userInfo, "id") == null ? "" : JsonUtils.getString(userInfo, "id");
            avatarUrl = JsonUtils.getString(userInfo, "profileimageurl") == null ? "" : JsonUtils.getString(userInfo, "profileimageurl");
            screenName = JsonUtils.getString(userInfo, "screenname") == null ? "" : JsonUtils.getString(userInfo, "screenname");
        }

        String user = CommonUtils.readFile(localParentPath + "/" + LoginActivity.userFileName + ".txt");
        if (!TextUtils.isEmpty(user)) {
            platform = JsonUtils.getString(user, "platform") == null ? "" : JsonUtils.getString(user, "platform");
        }

        // With no saved file the URL is empty; the null options mean the loader's default display
        // settings apply.
        ImageLoader.getInstance().displayImage(avatarUrl, avatarImage, (DisplayImageOptions) null);

        nameText.setText(screenName);
        // Codes "1", "2" and "3" give QQ, Weibo and WeChat labels; any other value, including an
        // empty one, gives the account-and-password label.
        switch (platform) {
            case "1":
                loginTypeText.setText(String.format(getString(R.string.one_key_login_type), "QQ"));// QQ
                break;
            case "2":
                loginTypeText.setText(String.format(getString(R.string.one_key_login_type), "微博"));// 微博
                break;
            case "3":
                loginTypeText.setText(String.format(getString(R.string.one_key_login_type), "微信"));// 微信
                break;
            default:
                loginTypeText.setText(String.format(getString(R.string.one_key_login_type), "账号"));// 通过 账号密码登陆
                break;
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_skip:
                finish();
                break;
            case R.id.tv_onekey_login:
                // Both login buttons finish this screen after starting LoginActivity, so going
                // back does not return here.
                startActivity(new Intent(this, LoginActivity.class).putExtra("isOneKey", true).putExtra("passOneKey", true));
                finish();
                break;
            case R.id.tv_normal_login:
                startActivity(new Intent(this, LoginActivity.class).putExtra("passOneKey", true));
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
