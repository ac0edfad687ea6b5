/*
 * Shows the signed-in user's profile or, when no server user id is held, the third-party login
 * choices, and drives login, logout and profile refresh against the server. A login starts with
 * ShareSDK fetching the platform's user profile. Its fields are mapped into a request map and the
 * shared AppConfig.currentUser, then handed through the Handler so the login request is posted
 * with tag 16. Each reply comes back through onRequestResult keyed by tag: 16 stores the new user
 * and starts collection sync and a profile fetch, 17 clears the user after logout, 4 refreshes
 * profile text, and 10 feeds the collection list. New collection entries are looked up and
 * inserted into the local database on a background thread, and every sender clears the inherited
 * requestParams before use.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.SyncCollectionBean;
import com.android.comicsisland.bean.User;
import com.android.comicsisland.common.LogFileUtil;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.remote.ComicsRemoteApi;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.view.CommonDialog;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class FirstLoginActivity extends BaseActivity implements Handler.Callback, View.OnClickListener{
	/**
	 * Only one of these two layouts is visible at a time; refreshView switches them depending on
	 * whether a server uid is present.
	 */
	private ViewGroup userLayout,loginLayout;
	private ImageView headIcon;
	private TextView nameText,signatureText,userNameText,platformText;
	private Handler handler;
	private DisplayImageOptions imageOptions;
	/**
	 * Kept as a field so the confirm button's listener can dismiss the same dialog instance it
	 * belongs to.
	 */
	private CommonDialog logoutDialog;
	private RelativeLayout signaturesLayout;
	/**
	 * Holds the token from the last successful login reply; the same value is also written to
	 * preferences.
	 */
	private String loginToken = "";
	/**
	 * Opened in onCreate and used for the USER and MY_COLLECTION tables, including from the
	 * collection sync thread.
	 */
	public DatabaseHelper database;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_login);
		
		// The log_icon_normal drawable is the placeholder for the head icon while the profile
		// image loads.
		imageOptions = new ImageOptionsBuilder().build(R.drawable.log_icon_normal, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		
		database = DatabaseHelper.getInstance(this);
        database.open();
		
		// Any Exception or Error from SDK initialisation is only printed, so the screen still
		// opens without it.
		try {
			ShareSDK.initSDK(this);
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		} 
		
		// Created on the thread running onCreate (the main thread), so messages sent to it are
		// handled there.
		handler = new Handler(this);
		
		initViews();
		// refreshView reads the views found by initViews, so it must run after it.
		refreshView();
		// The result code is set up front, so the caller receives 2 however this screen is closed.
		setResult(2);
	}
	
	public void initViews(){
		userLayout = (ViewGroup)findViewById(R.id.layout1);
		loginLayout = (ViewGroup)findViewById(R.id.loginLayout);
		
		headIcon = (ImageView)findViewById(R.id.headIcon);
		nameText = (TextView)findViewById(R.id.name);
		signatureText = (TextView)findViewById(R.id.signatures);
		userNameText = (TextView)findViewById(R.id.uName);
		platformText = (TextView)findViewById(R.id.pName);
		
		signaturesLayout = (RelativeLayout)findViewById(R.id.signaturesLayout);
		signaturesLayout.setOnClickListener(this);
	}
	
	/**
	 * An empty uid means no server account, so only the login choices show; otherwise cached
	 * profile values fill the views at once while fetchUserInfo requests fresh ones (reply tag 4).
	 */
	private void refreshView(){
		if(TextUtils.isEmpty(AppConfig.currentUser.uid)){
			loginLayout.setVisibility(View.VISIBLE);
			userLayout.setVisibility(View.GONE);
		}else{
			fetchUserInfo(AppConfig.currentUser.uid);
			loginLayout.setVisibility(View.GONE);
			userLayout.setVisibility(View.VISIBLE);
			imageLoader.displayImage(AppConfig.currentUser.profileimageurl, headIcon, imageOptions, null);
			nameText.setText(AppConfig.currentUser.screenname);

			// A null, empty or literal "null" signature all show the same placeholder text.
			if(AppConfig.currentUser.signatures == null || "".equals(AppConfig.currentUser.signatures) || "null".equals(AppConfig.currentUser.signatures)){
				signatureText.setText("TA比较懒~还没有签名呢~");
			}else{
				signatureText.setText(AppConfig.currentUser.signatures);
			}
			userNameText.setText(AppConfig.currentUser.screenname);
			
			// Codes match those set in login: "1" QQ, "3" Wechat, "2" Sina; any other value leaves
			// the platform label unchanged.
			if(AppConfig.currentUser.platform.equals("1")){
				platformText.setText(getString(R.string.login_qq));
			}else if(AppConfig.currentUser.platform.equals("3")){
				platformText.setText(getString(R.string.login_weixin));
			}else if(AppConfig.currentUser.platform.equals("2")){
				platformText.setText(getString(R.string.login_sina));
			}
		}
	}
	
	/**
	 * A new dialog is built on each call; confirming dismisses it and sends the logout request for
	 * the current user.
	 */
	private void showLogoutDialog(){
		logoutDialog = new CommonDialog(this, getString(R.string.discuss_login_out_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v,this);
				logoutDialog.dismiss();
				logout(AppConfig.currentUser);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		logoutDialog.show();
	}
	
	/**
	 * Logout reuses the login endpoint with islogout "0" and the stored profile fields; a
	 * JSONException stops the remaining puts. Without a network only an error is shown and the
	 * user stays signed in.
	 */
	private void logout(User user){
		if(CommonUtils.isNetworkAvailable(this)){
			requestParams.clear();
			JSONObject loginValues = new JSONObject();
			try {
				loginValues.put("islogout", "0");
				loginValues.put("uid", user.otherUid);
				loginValues.put("screen_name", user.screenname);
				loginValues.put("profile_image_url", user.profileimageurl);
				loginValues.put("gender", user.gender);
				loginValues.put("access_token", user.accesstoken);
				loginValues.put("platform", user.platform);
				loginValues.put("lastlogindevicename", user.lastlogindevicename);
				loginValues.put("lastloginsystemversion", user.lastloginsystemversion);
				loginValues.put("logininfo", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				// Tag 17 routes the server reply to the logout branch of onRequestResult.
				postJson(AppConfig.serverUrl + AppConfig.userLoginPath, loginValues instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(loginValues) : loginValues.toString(), true,17);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
		}else{
			showError(getString(R.string.detail_net_error));
		}
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v,this);
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.signaturesLayout:
				Intent intent = new Intent(this,SignatureInputActivity.class);
				// The current signature is passed only when non-empty; request code 0 is the one
				// onActivityResult handles.
				if(AppConfig.currentUser.signatures != null && !"".equals(AppConfig.currentUser.signatures)){
					intent.putExtra("signature", AppConfig.currentUser.signatures);
				}
				startActivityForResult(intent, 0);
				break;
			case R.id.login:
				showLogoutDialog();
				break;
			case R.id.qq:
				// Removing any saved account first makes the platform authorise again rather than
				// reuse stored credentials.
				removePlatformAccount(QQ.NAME);
				loginByPlatform(QQ.NAME);
				break;
			case R.id.weixin:
				removePlatformAccount(Wechat.NAME);
				loginByPlatform(Wechat.NAME);
				break;
			case R.id.sina:
				removePlatformAccount(SinaWeibo.NAME);
				loginByPlatform(SinaWeibo.NAME);
				break;
			default:
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without an intent leaves the signature untouched; with one, request code 0
		// copies the returned text into the shared user and the view.
		if(data != null){
			String signature = data.getStringExtra("signature");
			switch (requestCode) {
				case 0:
					AppConfig.currentUser.signatures = signature;
					signatureText.setText(signature);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Only an account the SDK reports as valid is removed, together with its authorisation
	 * cookies.
	 */
	public void removePlatformAccount(String platformName){
		Platform p = ShareSDK.getPlatform(this,platformName);
		if(p!=null&&p.isValid()){
			p.removeAccount();
			ShareSDK.removeCookieOnAuthorize(true);
		}
	}
	
	private void loginByPlatform(String loginName){
		Platform p = ShareSDK.getPlatform(loginName);
		login(p);
	}
	
	/**
	 * Registers the result listener and then asks the platform for the user's profile; errors and
	 * cancels are ignored, so the screen simply stays as it was.
	 */
	private void login(Platform p){
		p.setPlatformActionListener(new PlatformActionListener() {
						
			@Override
			public void onError(Platform platform, int action, Throwable t) {

			}
			
			@Override
			public void onComplete(Platform platform,int action, HashMap<String, Object> res) {
				// 8: user info request finished
				if (action == 8 && res != null) {
					// The platform name is saved as a preference before its profile fields are
					// mapped.
					savePreference("login_platform", platform.getName());
					Map<String, Object> loginValues = new HashMap<String, Object>();
					String args = "";
					// QQ: a gender equal to the male word maps to "1", anything else to "2"; the
					// avatar comes from figureurl_qq_2.
					if(CommonUtils.isEqual(platform.getName(), "QQ")){
						if(CommonUtils.isEqual(res.get("gender").toString(), "男")){
							loginValues.put("gender", "1");
						}else{
							loginValues.put("gender", "2");
						}
						loginValues.put("platform", "1");
						loginValues.put("location", res.get("province").toString());
						loginValues.put("screen_name", res.get("nickname").toString());
						loginValues.put("profile_image_url", res.get("figureurl_qq_2").toString());
						
					} else if (CommonUtils.isEqual(platform.getName(), "Wechat")) {
						// Wechat's sex value is passed on as received, without mapping.
						loginValues.put("gender", res.get("sex"));
						loginValues.put("platform", "3");
						loginValues.put("location", res.get("province").toString());
						loginValues.put("screen_name", res.get("nickname").toString());
						loginValues.put("profile_image_url", res.get("headimgurl").toString());
					} else {
						// Any platform other than QQ and Wechat is treated as Sina: gender "f"
						// maps to "2", anything else to "1".
						if(CommonUtils.isEqual(res.get("gender").toString(), "f")){
							loginValues.put("gender", "2");
						}else{
							loginValues.put("gender", "1");
						}
						loginValues.put("platform", "2");
						loginValues.put("location", res.get("location").toString());
						loginValues.put("screen_name", res.get("name").toString());
						loginValues.put("profile_image_url", res.get("profile_image_url").toString());
					}
					
					// logininfo joins every value of the SDK result, each followed by a full-width
					// comma, in the map's iteration order; for values a and b it becomes "a，b，".
					Set<String> set = res.keySet();   
			        Iterator<String> it = set.iterator();   
			        while (it.hasNext()) {   
			            String key = it.next();
			            args += res.get(key)+"，";
			        }
			        
			        loginValues.put("islogout", "1");  //1:login 0:logout
			        loginValues.put("lastlogindevicename", android.os.Build.MANUFACTURER);
			        loginValues.put("lastloginsystemversion", android.os.Build.VERSION.RELEASE);
			        loginValues.put("uid", platform.getDb().getUserId());   //登入平台的uid
			        // The login request always sends an empty access token.
			        loginValues.put("access_token", "");
			        loginValues.put("logininfo", args);
					
					/*
					 * 用户信息初始化
					 */
					AppConfig.currentUser.otherUid = loginValues.get("uid").toString();
					// The profile is copied into the shared user before the server answers, so the
					// tag 16 branch can write it to the USER table; the server uid is only set
					// there.
					AppConfig.currentUser.islogout = loginValues.get("islogout").toString();
					AppConfig.currentUser.screenname = loginValues.get("screen_name").toString();
					AppConfig.currentUser.profileimageurl = loginValues.get("profile_image_url").toString();
					AppConfig.currentUser.gender = loginValues.get("gender").toString();
					AppConfig.currentUser.accesstoken = loginValues.get("access_token").toString();
					AppConfig.currentUser.platform = loginValues.get("platform").toString();
					AppConfig.currentUser.lastlogindevicename = loginValues.get("lastlogindevicename").toString();
					AppConfig.currentUser.lastloginsystemversion = loginValues.get("lastloginsystemversion").toString();
					AppConfig.currentUser.logininfo = loginValues.get("logininfo").toString();
					
					// The map goes through the Handler so the login request is started on the
					// Handler's thread rather than inside the SDK callback.
					Message msg = new Message();
					msg.obj = loginValues;
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onCancel(Platform platform, int action) {

			}
		});
		
		// Single sign-on is enabled only for Sina Weibo and disabled for the other platforms.
		if (p.getName().equals(SinaWeibo.NAME)) {
			p.SSOSetting(true);
		}else{
			p.SSOSetting(false);
		}
		
		// The profile arrives through onComplete above, which acts only on the user-info action.
		p.showUser(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always finishes the screen; result 2 was already set in onCreate.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Every message, whatever its what value, is treated as a login map; login's onComplete is
		// the only sender here. Returning false lets the Handler run its own handling as well.
		switch (msg.what) {
			default:
				loginWithParams((Map<String, Object>) msg.obj);
				break;
		}
		return false;
	}
	
	/**
	 * Copies every map entry into a JSON body and posts it with tag 16; a JSONException stops the
	 * copy midway. Offline, only an error is shown.
	 */
	private void loginWithParams(Map<String, Object> loginValues){
		if(CommonUtils.isNetworkAvailable(this)){
			requestParams.clear();
			JSONObject values = new JSONObject();
			try {
				Set<String> set = loginValues.keySet();   
		        Iterator<String> it = set.iterator();   
		        while (it.hasNext()) {   
		            String key = it.next();
		            values.put(key, loginValues.get(key));
		        }
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				postJson(AppConfig.serverUrl + AppConfig.userLoginPath, values instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(values) : values.toString(), true,16);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			showError(getString(R.string.detail_net_error));
		}
	}
	
	private void fetchCollections(){
		// Needs both a network and a server uid; otherwise nothing is requested. The reply comes
		// back with tag 10.
		if(CommonUtils.isNetworkAvailable(FirstLoginActivity.this) && !TextUtils.isEmpty(AppConfig.currentUser.uid)){//有网络
			requestParams.clear();
			requestParams.put("userid", AppConfig.currentUser.uid);
			requestGet(AppConfig.serverUrl + AppConfig.syncCollectionPath, false, 10);
		}
    }
	
	private void parseCollections(String json){
		// Only a "200" reply is parsed; any parse failure is printed and the sync is skipped.
		if(TextUtils.equals("200", CommonUtils.getJsonValue(json, "code"))){
			try {
				List<BigBookBean> collectionsTemp = new ArrayList<BigBookBean>();
				String collectionjson = CommonUtils.getJsonValue(json, "info");
	        	Type type = new TypeToken<ArrayList<SyncCollectionBean>>(){}.getType();
				List<SyncCollectionBean> collections = JsonUtils.parseList(collectionjson, type);
				
				if(collections != null && !collections.isEmpty()){
					syncCollections(collections);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void syncCollections(final List<SyncCollectionBean> syncList){
		// The database decides which server entries are new; a null or empty result means nothing
		// is fetched.
		final List<SyncCollectionBean> listTemp = database.filterNewCollections(syncList);
		if(listTemp !=null){
			try {
				if(!listTemp.isEmpty()){
					// The detail and source fetches return their JSON directly, so the whole loop
					// runs on a new thread instead of the caller's.
					new Thread(new Runnable(){

						@Override
						public void run() {
							for(int i=0;i<listTemp.size();i++){
								ContentValues values = null;
								
								// 1:获取漫画信息
								String bigbookjson = ComicsRemoteApi.getComicDetail(FirstLoginActivity.this, listTemp.get(i).bigbookid);
								
								// 2: 获取最新更新
								String sourceJson = ComicsRemoteApi.getComicSource(FirstLoginActivity.this, listTemp.get(i).bigbookid);
								
								//取得漫画基本信息
								String bigBookString = CommonUtils.getJsonValue(CommonUtils.getJsonValue(bigbookjson, "info"), "comicsdetail");
								
								// values stays null unless the detail yields at least one book;
								// only the first book is used.
								List<BigBookBean> bigbooks = new ArrayList<BigBookBean>();
								if(bigBookString != null && !bigBookString.isEmpty()){//如果有图书信息
									Type type = new TypeToken<ArrayList<BigBookBean>>(){}.getType();
									bigbooks = JsonUtils.parseList(bigBookString, type);
									if(bigbooks != null && bigbooks.size() > 0){
										values = new ContentValues();
										values.put("communitysectionid", bigbooks.get(0).communitysectionid);
										values.put("bigmid", bigbooks.get(0).bigbook_id);
										values.put("bigmname", bigbooks.get(0).bigbook_name);
										// lastselect, cnum and upflag start at 0, and cate and
										// first at 1, for every synced comic.
										values.put("lastselect", 0);
										values.put("mname", bigbooks.get(0).bigbook_name);
										values.put("superscript", bigbooks.get(0).superscript);
										values.put("cid", listTemp.get(i).partid);
										values.put("cname", listTemp.get(i).partname);
										values.put("cnum", 0);
										values.put("author", bigbooks.get(0).bigbook_author);
										values.put("score", bigbooks.get(0).gradescore);
										values.put("logourl", bigbooks.get(0).coverurl);
										values.put("processtype", bigbooks.get(0).progresstype);
										values.put("readtime", listTemp.get(i).lastreadtime);
										values.put("upflag", 0);
										values.put("cate", 1);
										values.put("pageurl", "");
										values.put("first", 1);
										values.put("CLICKPID", listTemp.get(i).pageindex);
									}
								}
								
								//取得漫画更新信息
								String sourceString = CommonUtils.getJsonValue(CommonUtils.getJsonValue(sourceJson, "info"), "comicssource");
								List<SourceBean> sIntegers = new ArrayList<SourceBean>();
								// A source string of two characters or fewer, such as "[]", is
								// treated as having no update data.
								if(!TextUtils.isEmpty(sourceString) && sourceString.length() > 2){//如果有最近更新信息
									Type type = new TypeToken<ArrayList<SourceBean>>(){}.getType();
									sIntegers = JsonUtils.parseList(sourceString, type);
									if(sIntegers != null && !sIntegers.isEmpty()){
										// With update data but no detail, the comic is skipped;
										// without update data, the detail-only row is still
										// inserted.
										if(values == null){
											continue;
										}
										values.put("UPDATAPARTNAME", sIntegers.get(0).updatemessage);//最近更新
										values.put("mid", sIntegers.get(0).book_id);//漫画id
										values.put("LASTUPTIME", sIntegers.get(0).updatedate);//更新时间
										values.put("lastupcid", sIntegers.get(0).updatemessage);//最后更新开始章节
									}
								}
								
								// Each inserted comic posts the event "1" on the EventBus; comics
								// without detail are not inserted.
								if(values != null){
									database.insert("MY_COLLECTION", values);
									EventBus.getDefault().post("1");
								}else{
									continue;
								}
							}
						}
						
					}).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onRequestResult(String json, int tag) {
		super.onRequestResult(json, tag);
		try {
			if(json != null){
				switch (tag) {
					case 16:
						if("200".equals(CommonUtils.getJsonValue(json, "code"))){
							String info = CommonUtils.getJsonValue(json, "info");
							if(!CommonUtils.isEmpty(info)){
								String id = CommonUtils.getJsonValue(info, "id");
								String discusscount = CommonUtils.getJsonValue(info, "discusscount");
								String zhuishuId = CommonUtils.getJsonValue(info, "zhuishuId");
								// The token and rotateArgs are saved even when the reply carries
								// no id.
								loginToken = CommonUtils.getJsonValue(info, "logintoken");
								savePreference("logintoken", loginToken);
								savePreference("rotateArgs", CommonUtils.getJsonValue(info, "rotateArgs"));
								// Login counts as successful only when the reply holds a non-empty
								// id.
								if(!CommonUtils.isEmpty(id)){
									showSuccess(getString(R.string.login_success));
									
									AppConfig.currentUser.uid = id;
									AppConfig.currentUser.discusscount = discusscount;
									AppConfig.currentUser.zhuishuId = zhuishuId;
									
									// The USER row combines the server's id, discusscount and
									// zhuishuId with the profile fields copied into the shared
									// user during onComplete.
									ContentValues values = new ContentValues();
									values.put("uid", id);
									values.put("otheruid", AppConfig.currentUser.otherUid);
									values.put("discusscount", discusscount);
									values.put("zhuishuId", zhuishuId);
									values.put("islogout", AppConfig.currentUser.islogout);
									values.put("screenname", AppConfig.currentUser.screenname);
									values.put("profileimageurl", AppConfig.currentUser.profileimageurl);
									values.put("gender", AppConfig.currentUser.gender);
									values.put("accesstoken", AppConfig.currentUser.accesstoken);
									values.put("platform", AppConfig.currentUser.platform);
									values.put("lastlogindevicename", AppConfig.currentUser.lastlogindevicename);
									values.put("lastloginsystemversion", AppConfig.currentUser.lastloginsystemversion);
									values.put("logininfo", AppConfig.currentUser.logininfo);
									database.insert("USER", values);
									
									// After storing the user, collection sync and a profile fetch
									// are started, the log_success event is posted, and the screen
									// closes.
									fetchCollections();
									fetchUserInfo(id);
									
									EventBus.getDefault().post("log_success");
									FirstLoginActivity.this.finish();
								}else{
									showError(getString(R.string.login_fail));
								}
							}
						}else{
							LogFileUtil.writeLog(this, "登录,注销失败时错误"+JsonUtils.getValue(json, "code"), "1", "userlogin");
							showError(getString(R.string.login_fail));
						}
						break;
					case 17:
						if("200".equals(CommonUtils.getJsonValue(json, "code"))){
							String info = CommonUtils.getJsonValue(json, "info");
							//清空用户信息
							if(!CommonUtils.isEmpty(CommonUtils.getJsonValue(info, "id"))){
								// The stored platform code picks which account to remove; any code
								// other than "1" or "3" removes the Sina account.
								if(CommonUtils.isEqual("1", AppConfig.currentUser.platform)){
									removePlatformAccount(QQ.NAME);
								}else if(CommonUtils.isEqual("3", AppConfig.currentUser.platform)){
									removePlatformAccount(Wechat.NAME);
								}else{
									removePlatformAccount(SinaWeibo.NAME);
								}
								// The shared user, rotateArgs and USER table are all cleared
								// before refreshView, so the login choices show again.
								AppConfig.currentUser.cleanUser();
								savePreference("rotateArgs", null);
								database.clearTable("USER");
								refreshView();
								showSuccess(getString(R.string.exit_success));
								EventBus.getDefault().post("logout_success");
							} 
						}else{
							LogFileUtil.writeLog(this, "登录,注销失败时错误"+JsonUtils.getValue(json, "code"), "1", "userlogin");
							showError(getString(R.string.exit_fail));
						}
						break;
					case 4:
						if("200".equals(CommonUtils.getJsonValue(json, "code"))){
							String info = CommonUtils.getJsonValue(json, "info");
							if(!CommonUtils.isEmpty(info)){
								String url = CommonUtils.getJsonValue(info, "profileimageurl");
								String signature = CommonUtils.getJsonValue(info, "signature");
								String screenname = CommonUtils.getJsonValue(info, "screenname");
								// Server values replace the cached profile, but only the signature
								// view is redrawn here; the head image and name keep what
								// refreshView showed.
								AppConfig.currentUser.profileimageurl = url;
								AppConfig.currentUser.signatures = signature;
								AppConfig.currentUser.screenname = screenname;
								if(signature == null || "".equals(signature) || "null".equals(signature)){
									signatureText.setText("TA比较懒~还没有签名呢~");
								}else{
									signatureText.setText(AppConfig.currentUser.signatures);
								}
							}
						}else{
							LogFileUtil.writeLog(this, "登录,注销失败时错误"+JsonUtils.getValue(json, "code"), "1", "userlogin");
						}
						break;
					case 10:
						parseCollections(json);
						break;
					default:
						// Any other tag is only logged when its code is not "200".
						if(!"200".equals(CommonUtils.getJsonValue(json, "code"))){
							LogFileUtil.writeLog(this, "登录,注销失败时错误"+JsonUtils.getValue(json, "code"), "1", "userlogin");
						}
						break;
				}
			}else{
				showToast("亲！服务器出问题了，请稍后再试！", 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the user id to the profile endpoint with tag 4; offline, nothing is requested and no
	 * error is shown.
	 */
	private void fetchUserInfo(String id){
		if(CommonUtils.isNetworkAvailable(this)){
			requestParams.clear();
			JSONObject values = new JSONObject();
			try {
				values.put("id", id);
				postJson(AppConfig.serverUrl + AppConfig.userInfoPath, values instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(values) : values.toString(), true,4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
