/*
 * Shows the signed-in user's profile and runs the two logout flows. Each onResume refills the
 * views from the shared AppConfig.userInfo object. The edit link opens UserInfoEditActivity, and a
 * RESULT_OK return brings up a confirm dialog. The dialog's choice posts a JSON logout request
 * tagged 17 or 163, and onResponse uses that tag to route the reply back. On success the shared
 * user object, the "rotateArgs" preference and the local USER table are cleared, the screen
 * closes, and "logout_success" is posted on EventBus for other screens.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.comicsisland.bean.User;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.view.CommonDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class LogoutActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Opened once in onCreate; both success handlers delete its "USER" table and rely on that
	 * open.
	 */
	private DatabaseHelper userStore;
	/**
	 * Kept in a field so the dialog's own confirm listener can dismiss it.
	 */
	private Dialog logoutDialog;
	/**
	 * Built once in onCreate and reused for the avatar on every onResume.
	 */
	private DisplayImageOptions displayOptions;
	
	private ImageView avatarView;
	private TextView nicknameView;
	private TextView sexView;
	private TextView birthView;
	private TextView countryView;
	private TextView signaturesView;
	/**
	 * Only the icon of the platform the account is bound to gets a highlighted background.
	 */
	private ImageView qqIcon, weixinIcon, weiboIcon;
	private TextView userIdView;
	private Button backButton;
	private TextView editButton;
    @SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logout);
		// Must be opened before any logout reply can arrive, because the response handlers call
		// delete on it.
		userStore = DatabaseHelper.getInstance(LogoutActivity.this);
		userStore.open();
		displayOptions = new ImageOptionsBuilder().build(R.drawable.log_icon_normal, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		// initViews has to run before bindListeners, which attaches listeners to the views it
		// finds.
		initViews();
		bindListeners();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.bt_back);
		editButton = (TextView) findViewById(R.id.tv_edit);
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		nicknameView = (TextView) findViewById(R.id.tv_nickname);
		sexView = (TextView) findViewById(R.id.tv_sex);
		birthView = (TextView) findViewById(R.id.tv_birth);
		countryView = (TextView) findViewById(R.id.tv_country);
		signaturesView = (TextView) findViewById(R.id.tv_signatures);
		qqIcon = (ImageView) findViewById(R.id.iv_qq);
		weixinIcon = (ImageView) findViewById(R.id.iv_weixin);
		weiboIcon = (ImageView) findViewById(R.id.iv_weibo);
		userIdView = (TextView) findViewById(R.id.userid);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The profile is read here rather than in onCreate, so changes made on the edit screen
		// show up when it returns. With an empty uid every view keeps its layout default.
		String uid = AppConfig.userInfo.uid;
		if (TextUtils.isEmpty(uid))
			return;
		userIdView.setText(uid);
		// usernick and header pic
		imageLoader.displayImage(AppConfig.userInfo.profileimageurl, avatarView, displayOptions, null);
		nicknameView.setText(AppConfig.userInfo.screenname);
		String gender = AppConfig.userInfo.gender;
		// Gender codes: "1" maps to the boy string and "2" to the girl string. Any other value,
		// including null, falls to the third string.
		if ("1".equals(gender)) {
			sexView.setText(getString(R.string.gender_boy));
		} else if ("2".equals(gender) ) {
			sexView.setText(getString(R.string.gender_girl));
		} else {
			sexView.setText(getString(R.string.gender_gay));
		}
		// The literal text "null" is treated like an empty value, so a birthday of "null" shows as
		// blank instead of the word.
		birthView.setText(TextUtils.isEmpty(AppConfig.userInfo.birthday) || "null".equals(AppConfig.userInfo.birthday) ? "" : AppConfig.userInfo.birthday);
		countryView.setText(TextUtils.isEmpty(AppConfig.userInfo.fromarea) || "null".equals(AppConfig.userInfo.fromarea) ? "" : AppConfig.userInfo.fromarea);
		signaturesView.setText(TextUtils.isEmpty(AppConfig.userInfo.signatures) || "null".equals(AppConfig.userInfo.signatures) ? "" : AppConfig.userInfo.signatures);
		// Platform codes: "1" is QQ, "3" is WeChat and "2" is Weibo. Any other code leaves all
		// three icons as they are.
		if("1".equals(AppConfig.userInfo.platform)){
			qqIcon.setBackgroundResource(R.drawable.binding_qq);
		}else if("3".equals(AppConfig.userInfo.platform)){
			weixinIcon.setBackgroundResource(R.drawable.binding_weixin);
		}else if("2".equals(AppConfig.userInfo.platform)){
			weiboIcon.setBackgroundResource(R.drawable.binding_weibo);
		}
	}

	/**
	 * Sends the third-party logout with islogout "0" and the account's platform fields, using
	 * request type 17. When the network is down it only shows a tip and sends nothing.
	 */
	private void logoutThirdParty(User userInfo) {
        if (CommonUtils.isNetworkAvailable(this)) {
            requestParams.clear();
            JSONObject params = new JSONObject();
            try {
                params.put("islogout", "0");
                params.put("uid", userInfo.otherUid);
                params.put("platformunionid", userInfo.otherUnionid);
                params.put("screen_name", userInfo.screenname);
                params.put("profile_image_url", userInfo.profileimageurl);
                params.put("gender", userInfo.gender);
                params.put("access_token",userInfo.accesstoken);
                params.put("platform", userInfo.platform);
                params.put("lastlogindevicename", userInfo.lastlogindevicename);
                params.put("lastloginsystemversion", userInfo.lastloginsystemversion);
                // Every value put here is a String, and if the catch is reached, whatever was put
                // so far is still posted.
                params.put("logininfo", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = AppConfig.baseUrl + AppConfig.thirdPartyLogoutPath;
            try {
                // Type 17 is the tag that onResponse matches to call onThirdPartyLogoutResponse.
                postRequest(url, NBSJSONObjectInstrumentation.toString(params), true, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showTip(getString(R.string.detail_net_error));
        }
    }

	/**
	 * Account logout, request type 163. The email comes from the global AppConfig.userInfo, not
	 * from the argument. Device name and system version are read live instead of taken from the
	 * stored user.
	 */
	private void logoutAccount(User userInfo) {
        if (CommonUtils.isNetworkAvailable(this)) {
            requestParams.clear();
            JSONObject params = new JSONObject();
            try {
                params.put("type", 3);
                params.put("email", AppConfig.userInfo.postbox);
                params.put("lastlogindevicename", DeviceUtils.getDeviceName(this));
                params.put("lastloginsystemversion", DeviceUtils.getSystemVersion(this));
                String url = AppConfig.baseUrl + AppConfig.accountLogoutPath;
                // The post sits inside the try, so a JSONException skips the request entirely,
                // unlike in logoutThirdParty.
                postRequest(url, NBSJSONObjectInstrumentation.toString(params), true, 163);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showTip(getString(R.string.detail_net_error));
        }
    }

	@Override
    protected void onResponse(String data, int requestType) {
        super.onResponse(data, requestType);
        switch (requestType) {
			case 17:
				onThirdPartyLogoutResponse(data);
				break;
			case 163:
				onLogoutResponse(data);
				break;
        }
    }

	/**
	 * Treats a non-empty "id" inside the "info" object as success; otherwise nothing happens and
	 * the screen stays open. Platform "1" unbinds QQ and "3" unbinds Wechat. Every other value,
	 * not only "2", unbinds SinaWeibo.
	 */
	private void onThirdPartyLogoutResponse(String data) {
		String json = JsonUtils.getString(data, "info");
		String id = CommonUtils.getJsonString(json, "id");
		if (!CommonUtils.isEmpty(id)) {
			if (CommonUtils.isEqual("1", AppConfig.userInfo.platform)) {
				removePlatformAccount(QQ.NAME);
			}else if (CommonUtils.isEqual("3", AppConfig.userInfo.platform)) {
				removePlatformAccount(Wechat.NAME);
			}else{
				removePlatformAccount(SinaWeibo.NAME);
			}
			AppConfig.userInfo.cleanUser();

			// Local state is cleared before finish, the toast and the event. Listeners reacting to
			// "logout_success" therefore already see an empty user.
			putPrefString("rotateArgs", null);
			userStore.delete("USER");
			AppConfig.userInfo.cleanUser();
			finish();
			showToast(getString(R.string.exit_success));
			EventBus.getDefault().post("logout_success");
			// Reopens the tab host and switches it to the after-logout tab. The account path in
			// onLogoutResponse does neither.
			startActivity(new Intent(this, TabSelectActivity.class));
			TabSelectActivity.switchTab(TabSelectActivity.TAB_AFTER_LOGOUT);
		}
	}

	/**
	 * Succeeds only when "code" is the string "200". This path clears the same local state but
	 * unbinds no ShareSDK platform.
	 */
	private void onLogoutResponse(String data) {
		String code = JsonUtils.getString(data, "code");
		if ("200".equals(code)) {
			AppConfig.userInfo.cleanUser();

			putPrefString("rotateArgs", null);
			userStore.delete("USER");
			finish();
			showToast(getString(R.string.exit_success));
			EventBus.getDefault().post("logout_success");
		}
	}

	@Override
	public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.bt_back:
				finish();
				break;
			case R.id.tv_edit:
				// Request code 0; onActivityResult never looks at it.
				startActivityForResult(new Intent(this, UserInfoEditActivity.class), 0);
				break;
		}
        NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child activity that finishes with RESULT_OK opens the logout prompt, whatever the
		// requestCode.
		super.onActivityResult(requestCode, resultCode, data);
		// the edit screen's logout button closes it with RESULT_OK
		if (resultCode == RESULT_OK) {
			showLogoutDialog();
		}
	}

	/**
	 * On confirm, islogintype "1" takes the third-party path and "2" the account path. Any other
	 * value just closes the dialog without sending a request.
	 */
	private void showLogoutDialog() {
		logoutDialog = new CommonDialog(this, getString(R.string.discuss_login_out_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                logoutDialog.dismiss();
                if (TextUtils.equals("1", AppConfig.userInfo.islogintype)) {
                    logoutThirdParty(AppConfig.userInfo);
                }else if (TextUtils.equals("2", AppConfig.userInfo.islogintype)) {
                    logoutAccount(AppConfig.userInfo);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
		logoutDialog.show();
	}

	/**
	 * Unbinds the named ShareSDK platform only if it exists and holds a valid authorization, and
	 * clears its cookies. Exceptions are printed and swallowed so the rest of logout still runs.
	 */
	public void  removePlatformAccount(String  type) {
		try{
			Platform platform = ShareSDK.getPlatform(LogoutActivity.this, type);
			if(null!=platform&&platform.isValid()==true) {
				platform.removeAccount();
				ShareSDK.removeCookieOnAuthorize(true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
