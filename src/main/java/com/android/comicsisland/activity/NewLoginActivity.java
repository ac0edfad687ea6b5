/*
 * Signs a user in either with email and password or through QQ, WeChat or Sina Weibo via ShareSDK,
 * then loads the user's profile and collection list. Every server reply comes back through
 * handleResponse and is routed by the numeric tag given with its request: 0xa2 for email login, 16
 * for platform login, 4 for user details and -1 for collections. A successful login fills
 * GlobalData.user, starts the profile and collection requests, posts "log_success" on EventBus and
 * finishes. The profile reply then writes a USER row whose columns depend on the static loginType
 * set by the login path. Platform results arrive through PlatformActionListener and are passed
 * through the handler before the JSON login post is made.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.comicsisland.R;
import com.android.comicsisland.bean.SyncCollectionBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.tools.PreferenceHelper;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.GlobalData;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the platform results posted to handler are processed in
 * handleMessage on the thread that created it.
 */
public class NewLoginActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, PlatformActionListener {
	
	private EditText postBoxInput;
	private EditText passwordInput;
	private TextView forgetPasswordText;
	private Button loginButton;
	private TextView registText;
	
	private Handler handler;
	
	DatabaseHelper database;
	
	private String postBox;
	private String password;
	private String loginToken;
	private String userId;
	private String discussCount;
	private String emailPattern = "^[a-z0-9A-Z]+([._\\-]*[a-z0-9A-Z])*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
	/**
	 * Six to sixteen ASCII letters or digits. "abc12" fails because it is five characters long,
	 * and "abc_123" fails on the underscore.
	 */
	private String passwordPattern = "^[a-zA-Z0-9]{6,16}$";
	
	/**
	 * Static, so the value outlives this activity instance. TYPE_FIRST marks an email login and -1
	 * a platform login, and handleUserInfoResponse picks its column set from it.
	 */
	private static int loginType = -1;
	
	public static final String PACKAGE_NAME = "com.android.comicsisland";
	/** 1 代表邮箱登录*/
	private static final int TYPE_FIRST = 1;
	private static final int TYPE_SECOND = 2;
	private static final int TYPE_THIRD = 3;
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_login);
		try {
			// Exceptions and errors from SDK start-up are only logged, so the email login stays
			// usable when the SDK cannot start.
			ShareSDK.initSDK(this);
		} catch (Exception e) {
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
		// Messages go to handleMessage on the thread running onCreate, which is the main thread.
		handler = new Handler(this);
		database = DatabaseHelper.getInstance(this);
		// Opened before handleIntent, because a login started from the intent can lead to an
		// insert into the USER table.
		database.open();
		initViews();		
		handleIntent();
	}

	// 处理通过注册进来的邮箱密码登录
	private void handleIntent() {
		// An intent flagged "regist" carries the newly registered credentials and ids and triggers
		// an email login at once, without validateInput. Any other intent leaves the form for
		// manual entry.
		Intent intent = getIntent();
		if(intent != null) {
			String flag = intent.getStringExtra("flag");
			if("regist".equals(flag)) {
				postBox = intent.getStringExtra("postBox");
				password = intent.getStringExtra("password");
				discussCount = intent.getStringExtra("discusscount");
				loginToken = intent.getStringExtra("logintoken");
				userId = intent.getStringExtra("id");
				loginWithPassword();
			}
		}
	}
	
	private void initViews() {
		registText = (TextView) findViewById(R.id.regist);
		postBoxInput = (EditText) findViewById(R.id.edit_postbox);
		passwordInput = (EditText) findViewById(R.id.edit_password);
		forgetPasswordText = (TextView) findViewById(R.id.text_forget_password);
		loginButton = (Button) findViewById(R.id.btn_login);
		registText.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}
	
	private boolean validateInput() {
		// Checks run in this order: email empty, email format, password empty, password format.
		// The first failure shows its message and returns false. postBox is stored before any
		// check; password is stored only once the email passes.
		postBox = postBoxInput.getText().toString().trim();
		if(!TextUtils.isEmpty(postBox)) {
			Pattern pattern = Pattern.compile(emailPattern);
			Matcher matcher = pattern.matcher(postBox);
			if(matcher.matches()) {
				password = passwordInput.getText().toString().trim();
				if(!TextUtils.isEmpty(password)) {
					pattern = Pattern.compile(passwordPattern);
					matcher = pattern.matcher(password);
					if(matcher.matches()) {
						return true;
					}else{
						showMessage(getString(R.string.password_rule));
					}
				}else{
					showMessage(getString(R.string.password_empty));
				}
			}else{
				showMessage(getString(R.string.postbox_rule));
			}
		}else{
			showMessage(getString(R.string.postbox_empty));
		}
		return false;
	}
	
	/**
	 * Turns the platform user map into one JSON object and posts it with tag 16. A JSONException
	 * from any put skips the request entirely, since the post sits in the same try block.
	 */
	private void postLogin(Map<String, Object> map){
		if (CommonUtils.isNetworkAvailable(this)) {
			params.clear(); 
			JSONObject json = new JSONObject();
			try {
                Iterator<String> its =  map.keySet().iterator();
                while(its.hasNext()){
                    String key = its.next();
                    json.put(key, map.get(key));
                }
				requestPost("https://api.example/comic_v2/userlogin", json.toString(), true, 16);
            } catch (JSONException e) {
                e.printStackTrace();
            }
		} else {
			showMessage(getString(R.string.detail_net_error));
		}
	}
	
	/**
	 * 通过用户名密码登录
	 */
	private void loginWithPassword() {
		// Sends the stored postBox and password, so callers must fill them first, either through
		// validateInput or from the registration intent.
		if(CommonUtils.isNetworkAvailable(this)) {
			params.clear(); 
			JSONObject json = new JSONObject();
			try {
				// Sends type 2 plus the device name and system version along with the credentials.
				// The reply is tagged 0xa2, so handleResponse routes it to
				// handleEmailLoginResponse.
				json.put("type", 2);
				json.put("email", postBox);
				json.put("password", password);
				json.put("lastlogindevicename", DeviceUtils.getDeviceName(this));
				json.put("lastloginsystemversion", DeviceUtils.getSystemVersion(this));
				requestPost("https://api.example/comic_v2/userlogin_v2", json.toString(), true, 0xa2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			showMessage(getString(R.string.detail_net_error));
		}
	}
	
	@Override
	protected void handleResponse(String url, int method) {
		// The base class sees every reply first; tags not listed below are ignored here.
		super.handleResponse(url, method);
		switch (method) {
		case 4:
			//获取用户详细信息
			handleUserInfoResponse(url);
			break;
		case 16:
			//登陆
			handleLoginResponse(url);
			break;
		case -1:
			// 拉取收藏列表
			handleCollectionResponse(url);
			break; 
		case 0xa2:
			//邮箱登录
			handleEmailLoginResponse(url);
			break;
		default:
			break;	
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.text_forget_password:
			startActivity(new Intent(this, ChangePwdActivity.class));
			break;
		case R.id.btn_login:
			// Only input that passes every check is sent.
			if(validateInput()) {
				loginWithPassword();
			}
			break;
		case R.id.qq:
			// Any stored account for the platform is removed first, so each press asks for a fresh
			// authorization instead of reusing the old one.
			logoutPlatform(QQ.NAME);
			authorizePlatform(ShareSDK.getPlatform(QQ.NAME));
			break;
		case R.id.weixin:
			logoutPlatform(Wechat.NAME);
			authorizePlatform(ShareSDK.getPlatform(Wechat.NAME));
			break;
		case R.id.sina:
			logoutPlatform(SinaWeibo.NAME);
			authorizePlatform(ShareSDK.getPlatform(SinaWeibo.NAME));
			break;
		//注册
		case R.id.regist:
			startActivity(new Intent(this,RegistActivity.class));
			break;

		default:
			break;
		}
		
	}
	
	// 第三方平台登录
	private void handleLoginResponse(String response) {
		// Empty replies and non-200 codes end with no message; only a 200 reply with an empty id
		// shows the failure text.
		if(TextUtils.isEmpty(response)) {
			return;
		}
		try {
			String code = JsonUtils.getValue(response, "code");
			if("200".equals(code)) {
				String info = CommonUtils.getJsonValue(response, "info");
                String uid = CommonUtils.getJsonValue(info, "id");
                String discusscount = CommonUtils.getJsonValue(info, "discusscount");
				String logintoken = CommonUtils.getJsonValue(info,"logintoken");
				String rotateArgs = CommonUtils.getJsonValue(info,"rotateArgs");
				// The token and rotateArgs are saved before the id is checked, so they are kept
				// even when the login then fails.
				putString("logintoken", logintoken);
				putString("rotateArgs", rotateArgs);
                if (!TextUtils.isEmpty(uid)) {
                    showNotice(getString(R.string.login_success), 2);
                    GlobalData.user.uid = uid;
                    GlobalData.user.discusscount = discusscount;
                    discussCount = discusscount;
                    // -1 makes the later user-info reply write the platform column set built from
                    // GlobalData.user.
                    loginType = -1;
                    // Both follow-up requests are fired before finish. Their replies come back
                    // through handleResponse with tags -1 and 4.
                    fetchBookCollection();
                    fetchUserInfo(uid);
                    EventBus.getDefault().post("log_success");
                    finish();
                }else{
                	showMessage(getString(R.string.login_fail));
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	//邮箱登录
	private void handleEmailLoginResponse(String response) {
		if(TextUtils.isEmpty(response)) {
			return;
		}
		try {
			// A 200 reply with an id logs in, and a 200 reply with blank info or an empty id
			// returns with no message. Code 822 shows the wrong email or password text, and any
			// other code shows a server error toast.
			String code = CommonUtils.getJsonValue(response, "code");
			if("200".equals(code)) {
				String info = CommonUtils.getJsonValue(response, "info");
				if(CommonUtils.isBlank(info)){
					return;
                }
				loginToken = CommonUtils.getJsonValue(info, "logintoken");
				discussCount = CommonUtils.getJsonValue(info, "discusscount");
                userId = CommonUtils.getJsonValue(info, "id");
                putString("logintoken", loginToken);
                if(!TextUtils.isEmpty(userId)) {
                	GlobalData.user.uid = userId;
                	GlobalData.user.discusscount = discussCount;
                	// TYPE_FIRST tells handleUserInfoResponse to save the email-login columns and
                	// remember the email address.
                	loginType = TYPE_FIRST;
                	fetchBookCollection();
                	fetchUserInfo(userId);
                	EventBus.getDefault().post("log_success");
                	showMessage(getString(R.string.login_success));
                	finish();
                }
			} else if("822".equals(code)) {
				showToast(getString(R.string.postbox_or_password_error),
						Toast.LENGTH_SHORT);
			} else {
				showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//拉取用户信息
	private void handleUserInfoResponse(String url) {
		// url holds the reply body, not an address.
		LogUtils.log("用户信息", url);
		if(TextUtils.isEmpty(url)) {
			return;
		}
		String info = CommonUtils.getJsonValue(url, "info");
		// A reply without info returns here, so no USER row is written for it.
		if(TextUtils.isEmpty(info)) {
			return;
		}
        // These globals are overwritten before the branch below, so both row layouts use the
        // server's profile values.
        GlobalData.user.uid = CommonUtils.getJsonValue(info, "id");
        GlobalData.user.profileimageurl = CommonUtils.getJsonValue(info, "profileimageurl");
        GlobalData.user.signatures = CommonUtils.getJsonValue(info, "signature");
        GlobalData.user.screenname = CommonUtils.getJsonValue(info, "screenname");
        GlobalData.user.address = CommonUtils.getJsonValue(info, "fromarea");
        GlobalData.user.birthday = CommonUtils.getJsonValue(info, "birthday");
        GlobalData.user.gender = CommonUtils.getJsonValue(info, "gender");
        GlobalData.user.userlevel = CommonUtils.getJsonValue(info, "userlevel");
		ContentValues insertUser = new ContentValues();
		// The email branch takes uid and discusscount from this activity's fields and sets
		// islogout to "1". The platform branch reads its other columns from GlobalData.user, which
		// buildPlatformUser filled earlier.
		if(loginType == TYPE_FIRST) {
			insertUser.put("uid", userId);
			insertUser.put("discusscount", discussCount);
			insertUser.put("islogout", "1");
			insertUser.put("screenname", GlobalData.user.screenname);
			insertUser.put("profileimageurl", GlobalData.user.profileimageurl);
			insertUser.put("lastlogindevicename", DeviceUtils.getDeviceName(this));
			insertUser.put("lastloginsystemversion", DeviceUtils.getSystemVersion(this));
			// The email address is kept in preferences only for email logins.
			PreferenceHelper.saveString(this, "LoginPostBox", "postBox", postBox);
		} else {
			insertUser.put("uid", GlobalData.user.uid);
			insertUser.put("islogout", GlobalData.user.islogout);
			insertUser.put("screenname", GlobalData.user.screenname);
			insertUser.put("profileimageurl", GlobalData.user.profileimageurl);
			insertUser.put("gender", GlobalData.user.gender);
			insertUser.put("accesstoken", GlobalData.user.accesstoken);
			insertUser.put("platform", GlobalData.user.platform);
			insertUser.put("lastlogindevicename", GlobalData.user.lastlogindevicename);
			insertUser.put("lastloginsystemversion", GlobalData.user.lastloginsystemversion);
			insertUser.put("logininfo", GlobalData.user.logininfo);
			insertUser.put("discusscount", discussCount);
			insertUser.put("otheruid", GlobalData.user.otherUid);
			insertUser.put("address", GlobalData.user.address);
			insertUser.put("birthday", GlobalData.user.birthday);
			insertUser.put("signatures", GlobalData.user.signatures);
			insertUser.put("userlevel", GlobalData.user.userlevel);
		}
		database.insert("USER", insertUser);
	}
	
	/**
	 * 获取用户收藏
	 */
	private void fetchBookCollection() {
		// Without a network or a uid, nothing is requested; otherwise the reply, tagged -1, goes
		// to handleCollectionResponse.
		if(!CommonUtils.isNetworkAvailable(this) || TextUtils.isEmpty(GlobalData.user.uid)){
			return;
		}
		params.clear(); 
		params.put("userid", GlobalData.user.uid);
		requestGet("http://api.example/comic/bigbookcollectlist", false, -1);
	}
	
	/**
	 * 获取用户详细信息
	 */
	private void fetchUserInfo(String id) {
		// When offline, the profile is not fetched, so this class writes no USER row for the
		// login.
		if(CommonUtils.isNetworkAvailable(this)) {
			params.clear();
			params.put("id", id);
			requestGet("http://api.example/comic/getuserinfo", true, 4);
		}
	}
	
	private void handleCollectionResponse(String response) {
		if(TextUtils.isEmpty(response)) {
			return;
		}
		String code = JsonUtils.getValue(response, "code");
		if("200".equals(code)) {
			List<SyncCollectionBean> list = new ArrayList<SyncCollectionBean>();
			try {
				String info = CommonUtils.getJsonValue(response, "info");
				// SyncCollectionListType supplies the generic list type for parsing. A null or
				// empty result stops here, and a parse failure is only logged.
				list = JsonUtils.fromJson(info, new SyncCollectionListType().getType());
				if(list == null || list.isEmpty()) {
					return;
				}
				saveCollections(list);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 注销第三方账号
	 */
	public void logoutPlatform(String platformName){ 
		// Only a valid, already authorized account is removed, and cookies are then set to be
		// removed on the next authorization.
		Platform platform = ShareSDK.getPlatform(this,platformName);
		
		if (platform != null && platform.isValid()) {
			platform.removeAccount();
			ShareSDK.removeCookieOnAuthorize(true);
		}
	}
	
	/**
	 * 请求第三方授权登陆
	 */
	private void authorizePlatform(Platform platform) {
		platform.setPlatformActionListener(this);	
        // Sina Weibo is allowed to use single sign-on; the other platforms are set with SSO off.
        if(platform.getName().equals(SinaWeibo.NAME)){ 
        	platform.SSOSetting(true);
        } else {
        	platform.SSOSetting(false);
        }
		// showUser with null asks for the authorized user's own profile, so success arrives in
		// onComplete with ACTION_USER_INFOR.
		platform.showUser(null);
	}
	
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only the user-info action is forwarded. The platform name and result map travel together
		// in msg.obj as a two-element array.
		if(action == Platform.ACTION_USER_INFOR){ 
			Message msg = new Message();
			msg.what = 0x03;
			msg.obj = new Object[]{platform.getName(), res};
			handler.sendMessage(msg);
		}
	
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if(action == Platform.ACTION_USER_INFOR){
			// Errors send 0x02 and cancels send 0x01, and handleMessage turns both into the same
			// failure message.
			handler.sendEmptyMessage(0x02);
		} 
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if(action == Platform.ACTION_USER_INFOR){ 
			handler.sendEmptyMessage(0x01);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){ 
		// Case 3 matches the 0x03 sent by onComplete, and the array is unpacked in the same order
		// it was built.
		case 3:{
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
			Object[] objs = (Object[]) msg.obj;
			String platform = (String) objs[0];  
			@SuppressWarnings("unchecked")
			HashMap<String,Object> res = (HashMap<String, Object>) objs[1];
			postLogin(buildPlatformUser(platform, res));
		} break;
		case 1:
		case 2:
			showMessage(getString(R.string.login_fail));
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which this plain
		// Handler leaves empty.
		return false;
	}
	
	/**
	 * 封装对象
	 */
	private Map<String, Object> buildPlatformUser(String platform, HashMap<String,Object> res){
		Map<String, Object> map = new HashMap<String, Object>();
		if("QQ".equals(platform)) {
			if("男".equals(res.get("gender").toString())){
				map.put("gender", "1"); 
			}else{
				map.put("gender", "2");
			}
			map.put("platform", "1"); 
			map.put("location", res.get("province").toString());
			map.put("screen_name", res.get("nickname").toString());
			map.put("profile_image_url", res.get("figureurl_qq_2").toString());
		} else if("Wechat".equals(platform)) {
			map.put("gender", res.get("sex"));
			map.put("platform", "3");
			map.put("location", res.get("province").toString());
			map.put("screen_name", res.get("nickname").toString());
			map.put("profile_image_url", res.get("headimgurl").toString());
		} else {
			if("f".equals(res.get("gender").toString())){
				map.put("gender", "2"); 
			}else{
				map.put("gender", "1");
			}
			map.put("platform", "2");
			map.put("location", res.get("location").toString());
			map.put("screen_name", res.get("name").toString());
			map.put("profile_image_url", res.get("profile_image_url").toString());
		} 
		StringBuilder builder = new StringBuilder();
		// Every value is appended followed by a full-width comma in HashMap order, so two values a
		// and b give "a，b，" or "b，a，".
		for (String key : res.keySet()) {
			builder.append(res.get(key)).append("，");
		}
		map.put("logininfo", builder.toString());
		map.put("islogout", "1");
		map.put("lastlogindevicename", Build.MANUFACTURER);
		map.put("lastloginsystemversion", Build.VERSION.RELEASE);
		// uid is the platform's own user id from ShareSDK's stored data, not the server id; it is
		// also kept as GlobalData.user.otherUid.
		map.put("uid", ShareSDK.getPlatform(platform).getDb().getUserId());
		map.put("access_token", "");
		// These globals are what handleUserInfoResponse later writes into the USER row for a
		// platform login.
		GlobalData.user.otherUid = map.get("uid").toString();
		GlobalData.user.islogout = map.get("islogout").toString();
		GlobalData.user.screenname = map.get("screen_name").toString();
		GlobalData.user.profileimageurl = map.get("profile_image_url").toString();
		GlobalData.user.gender = map.get("gender").toString();
		GlobalData.user.accesstoken = map.get("access_token").toString();
		GlobalData.user.platform = map.get("platform").toString();
		GlobalData.user.lastlogindevicename = map.get("lastlogindevicename").toString();
		GlobalData.user.lastloginsystemversion = map.get("lastloginsystemversion").toString();
		GlobalData.user.logininfo = map.get("logininfo").toString();
		return map;
	}

	/**
	 * 保存收藏
	 */
	private void saveCollections(List<SyncCollectionBean> filterList){
		// Only collections the database reports as new are synced, and that sync runs on a new
		// thread instead of the main thread.
		List<SyncCollectionBean> needUpdateList = database.filterNewCollections(filterList);
		if(needUpdateList == null || needUpdateList.isEmpty()) {
			return;
		}
		try {
			new Thread(new SyncCollectionRunnable(this, needUpdateList)).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
