/*
 * Presents a login panel pinned to the bottom of the screen that signs a user in through QQ or
 * Sina Weibo using the Umeng social service. A button click starts OAuth verification, with the
 * result going to a listener that receives this activity. postLogin takes a map of user fields and
 * posts it as JSON to the userlogin endpoint. handleResponse reads the reply, records the returned
 * id and comment count in GlobalData.user, writes a USER row built from GlobalData.user and closes
 * with RESULT_OK. Single sign-on results come back through onActivityResult and are passed to the
 * Umeng SSO handler.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.GlobalData;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.utils.OauthHelper;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialogOldActivity extends BaseActivity implements View.OnClickListener {
	
	public DatabaseHelper database;
	private UMSocialService socialService;
	private Button cancelButton;
	private Button qqButton;
	private Button sinaButton;
	private String userId;
	private final SHARE_MEDIA sinaPlatform = SHARE_MEDIA.SINA;
	private final SHARE_MEDIA qqPlatform = SHARE_MEDIA.QQ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Full width, content height and bottom gravity make the activity sit as a panel along the
		// bottom edge instead of filling the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		// The shared database is opened here because handleResponse inserts into it after a
		// successful login.
		database = DatabaseHelper.getInstance(this);
		database.open();
		initViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch less than 10 units below the window's top edge closes the dialog; other touches
		// get the default handling.
		if(event.getY() < 10){
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics session is counted only while this screen is in
		// front.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void initViews(){
		cancelButton = (Button)  findViewById(R.id.btn_cancle);
		cancelButton.setOnClickListener(this);
		qqButton = (Button) findViewById(R.id.qq);
		qqButton.setOnClickListener(this);
		sinaButton = (Button) findViewById(R.id.sina);
		sinaButton.setOnClickListener(this);
		// The service is looked up by its descriptor string. authorize, getPlatformUserInfo and
		// loginWithPlatform all use this instance, so initViews must run before any of them.
		socialService = UMServiceFactory.getUMSocialService("com.umeng.login");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
			finish();
			break;
		case R.id.qq:
		    // Authorization starts first; the analytics event then records which platform button
		    // was pressed.
		    authorize(qqPlatform);
		    MobclickAgent.onEvent(this, "discuss", getString(R.string.discuss_umeng_qq));
			break;
		case R.id.sina:
		    authorize(sinaPlatform);
		    MobclickAgent.onEvent(this, "discuss", getString(R.string.discuss_umeng_sina));
			break;
		} 

	}
	
	private void authorize(SHARE_MEDIA platform){
		// Verification runs asynchronously, and its outcome is delivered to the listener, which is
		// given this activity.
		socialService.doOauthVerify(this, platform, new OldLoginAuthListener(this));
	}
	
	private boolean isAuthorized(SHARE_MEDIA platform){
		return OauthHelper.isAuthenticated(this, platform);
	}
	
	void getPlatformUserInfo(SHARE_MEDIA platform){
		// Passes both the activity and the platform to the listener along with the asynchronous
		// user-info request.
		socialService.getPlatformInfo(this, platform, new OldLoginUserInfoListener(this, platform));
	}
	
	/**
	 * Sends a map of user fields as one JSON object. With no network, only an error message is
	 * shown and nothing is posted.
	 */
	void postLogin(Map<String, Object> map){ 
		if (CommonUtils.isNetworkAvailable(this)) {
			params.clear(); 
			JSONObject json = new JSONObject();
			try {
                // Each entry is copied as is. If a put throws, the loop stops and the partly built
                // object is still posted below, because the post sits in its own try block.
                Iterator<String> its =  map.keySet().iterator();
                while(its.hasNext()){
                    String key = its.next();
                    json.put(key, map.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
			try {
				// The tag -1 is passed along, but handleResponse here does not read it, so any
				// reply is treated as a login reply.
				requestPost("http://api.example/comic_v2/userlogin", json.toString(), true, -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showMessage(getString(R.string.detail_net_error));
		}
	}

    @Override
    protected void handleResponse(String url, int method) {
        super.handleResponse(url, method);
        // url carries the response text; null is treated as a server failure.
        if (url == null) {
            showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
        } else {
            String code = CommonUtils.getJsonValue(url, "code");
            if ("200".equals(code)) {
            	
                String info = CommonUtils.getJsonValue(url, "info");
                // A 200 reply without info ends silently, with no message to the user.
                if(CommonUtils.isBlank(info)){
                	return;
                }

                userId = CommonUtils.getJsonValue(info, "id");
                String discusscount = CommonUtils.getJsonValue(info, "discusscount");
                String rotateArgs = CommonUtils.getJsonValue(info,"rotateArgs");
                // rotateArgs is stored even when the id turns out to be blank.
                putString("rotateArgs", rotateArgs);
                if (!CommonUtils.isBlank(userId)) {
                	showNotice(getString(R.string.login_success), 2);
                	GlobalData.user.uid = userId;
        			GlobalData.user.discusscount = discusscount;
        			// Apart from uid and discusscount, every column comes from GlobalData.user, so
        			// those fields must already be filled when the reply arrives.
        			ContentValues insertUser = new ContentValues();
        			insertUser.put("uid", userId);
        			insertUser.put("otheruid", GlobalData.user.otherUid);
        			insertUser.put("discusscount", discusscount);
        			insertUser.put("islogout", GlobalData.user.islogout);
        			insertUser.put("screenname", GlobalData.user.screenname);
        			insertUser.put("profileimageurl", GlobalData.user.profileimageurl);
        			insertUser.put("gender", GlobalData.user.gender);
        			insertUser.put("accesstoken", GlobalData.user.accesstoken);
        			insertUser.put("platform", GlobalData.user.platform);
        			insertUser.put("lastlogindevicename", GlobalData.user.lastlogindevicename);
        			insertUser.put("lastloginsystemversion", GlobalData.user.lastloginsystemversion);
        			insertUser.put("logininfo", GlobalData.user.logininfo);
        			database.insert("USER", insertUser);
        			
        			// RESULT_OK tells the caller the login finished; the empty intent carries no
        			// data.
        			setResult(Activity.RESULT_OK, new Intent());
        			finish();
                } else {
                	showMessage(getString(R.string.login_fail));
                }
            }else{
            	showMessage(getString(R.string.login_fail));
            }
      } 
    }

	public void loginWithPlatform(SHARE_MEDIA platform) { 
		socialService.login(this, platform, new OldLoginPlatformListener(this));
	}
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Only the first Back event closes the dialog; repeats from a held key fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
        	finish();
            return true; 
        } 
        return super.onKeyDown(keyCode, event); 
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); 
        // The request code selects the SSO handler, if any. Without this forward, an authorization
        // done through a client app would never report back.
        com.umeng.socialize.sso.UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
