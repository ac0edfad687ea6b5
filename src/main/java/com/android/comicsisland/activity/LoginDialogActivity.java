package com.android.comicsisland.activity;

import android.view.View;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.Map;

/**
 * The login dialog (the same screen as LoginDialogOldActivity) with the newer sign-in steps: the
 * QQ or Weibo account is authorized (LoginAuthListener), the platform login is made and the
 * account's data read (LoginClientListener, LoginDataListener), then submitLogin sends it on.
 */
public class LoginDialogActivity extends LoginDialogOldActivity {
	private UMSocialService loginService;

	private UMSocialService loginService() {
		if (loginService == null) {
			loginService = UMServiceFactory.getUMSocialService("com.umeng.login");
		}
		return loginService;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.qq) {
			loginService().doOauthVerify(this, SHARE_MEDIA.QQ, new LoginAuthListener(this));
		} else if (v.getId() == R.id.sina) {
			loginService().doOauthVerify(this, SHARE_MEDIA.SINA, new LoginAuthListener(this));
		} else {
			super.onClick(v);
		}
	}

	/** The platform account is authorized: logs in with it and reads its data. */
	public void loginWithPlatform(SHARE_MEDIA platform) {
		loginService().login(this, platform, new LoginClientListener(this));
		loginService().getPlatformInfo(this, platform, new LoginDataListener(this, platform));
	}

	/** Sends the platform account's data to log the user in. */
	public void submitLogin(Map<String, Object> data) {
		postLogin(data);
	}
}
