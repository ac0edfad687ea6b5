/*
 * Shows either an email/password login form or the signed-in user's profile, depending on whether
 * the global user has a uid. It lets the user log in through QQ, WeChat or Sina Weibo, log out,
 * and edit avatar, nickname, signature, gender and birthday. Network calls go through the base
 * class's postJson/sendRequest with an integer type tag, and onResponse dispatches on that tag: 16
 * for the login post, 17 for logout, 10 for the collection list and 4 for user info. A successful
 * login stores a USER row, fills GlobalData.user, then requests collections and user info before
 * finishing.
 */
package com.android.comicsisland.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.comicsisland.bean.SyncCollectionBean;
import com.android.comicsisland.bean.User;
import com.android.comicsisland.common.LogFileUtil;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.dialog.DatePicker;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.GlobalData;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.view.CommonDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks and serves as the callback for its Handler, so platform login data posted
 * to that handler reaches handleMessage.
 */
public class Login2Activity extends BaseActivity implements Handler.Callback,View.OnClickListener{
	private ViewGroup userInfoLayout;
	private RelativeLayout signatureLayout,birthLayout,headLayout,nameLayout;
	private ViewGroup loginLayout;
	private TextView titleText;
	private ImageView headIcon;
	private TextView nameText;
	private TextView signatureText;
	TextView sexText,countryText,nicknameText,platformText;
	TextView birthText;
	private EditText emailInput,passwordInput;
    /**
     * Holds the logintoken from the last successful login response; it is also written to
     * preferences at the same moment.
     */
    private String loginToken="";
    /**
     * Filled by validateLoginInput from the trimmed text fields, not kept in sync while typing.
     */
    private String email, password;
    private TextView forgetPasswordText,registText;
    private Button loginButton;
    CommonDialog logoutDialog;
    public DatabaseHelper databaseHelper;
    private PopupWindow popupWindow;
	Handler handler;

	/**
	 * Fixed files in the external storage root: the camera writes to cameraUri, the crop step
	 * reads it and writes to cropUri, so each new capture or crop overwrites the previous one.
	 */
	private Uri cameraUri, cropUri;
	/**
	 * These codes share one switch in onActivityResult with 0 (signature) and 10 (nickname), so
	 * any new code must differ from all five.
	 */
	private static final int PICK_IMAGE_REQUEST = 1;
	private static final int CAPTURE_IMAGE_REQUEST = 2;
	private static final int CROP_IMAGE_REQUEST = 3;
	private DisplayImageOptions avatarOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
		// Avatar display uses the normal login icon as placeholder and RGB_565 to halve bitmap
		// memory.
		avatarOptions = new ImageOptionsBuilder().build(R.drawable.log_icon_normal, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		databaseHelper = DatabaseHelper.getInstance(Login2Activity.this);
		databaseHelper.open();
		String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		cameraUri = Uri.fromFile(new File(externalStorageRoot + "/temp.jpg"));
		cropUri = Uri.fromFile(new File(externalStorageRoot + "/temp_crop.jpg"));
		// Both Exception and Error are caught, so a failing ShareSDK init only prints a trace and
		// the screen still opens.
		try {
	        ShareSDK.initSDK(this);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		// Created on the main thread with this activity as callback, so messages sent to it run
		// handleMessage on the UI thread.
		handler = new Handler(this);
		initViews();
		refreshUserInfo();
		// Result code 2 is set up front so the caller receives it however this screen ends.
		setResult(2);
	}

	public void initViews() {
		userInfoLayout = (ViewGroup) this.findViewById(R.id.layout1);
		loginLayout = (ViewGroup) this.findViewById(R.id.loginLayout);
		// activity title
		this.titleText = (TextView) this.findViewById(R.id.title_tv);
		this.headIcon = (ImageView) this.findViewById(R.id.headIcon);
		this.nameText = (TextView) this.findViewById(R.id.name);
		this.signatureText = (TextView) this.findViewById(R.id.signatures);
		this.sexText = (TextView) this.findViewById(R.id.sex);
		this.birthText = (TextView) this.findViewById(R.id.birth);
		this.countryText = (TextView) this.findViewById(R.id.country);
		this.nicknameText = (TextView) this.findViewById(R.id.uName);
		this.platformText=(TextView) this.findViewById(R.id.pName);
		this.signatureLayout = (RelativeLayout) this.findViewById(R.id.signaturesLayout);
		signatureLayout.setOnClickListener(this);
		this.birthLayout = (RelativeLayout) this.findViewById(R.id.birthLayout);
		birthLayout.setOnClickListener(this);
		headLayout = (RelativeLayout) this.findViewById(R.id.headLayout1);
		headLayout.setOnClickListener(this);
		sexText.setOnClickListener(this);
		nameLayout = (RelativeLayout) this.findViewById(R.id.nameLayout);
		nameLayout.setOnClickListener(this);
        registText=(TextView)this.findViewById(R.id.regist);
        emailInput = (EditText) this.findViewById(R.id.edit_postbox);
        passwordInput = (EditText) this.findViewById(R.id.edit_password);
        forgetPasswordText = (TextView) this.findViewById(R.id.text_forget_password);

        loginButton = (Button) this.findViewById(R.id.btn_login);
        registText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        loginButton.setOnClickListener(this);

	}

    /**
     * An empty uid shows the login form; otherwise the profile is filled from GlobalData.user.
     * Gender "1" shows 男 and any other value shows 女. A signature that is null, empty or the
     * literal text "null" shows the placeholder. Platform "1", "3" and "2" map to QQ, WeChat and
     * Sina; any other value leaves the platform label unchanged.
     */
    private void refreshUserInfo() {
        if (TextUtils.isEmpty(GlobalData.user.uid)) {
            this.loginLayout.setVisibility(View.VISIBLE);
            this.userInfoLayout.setVisibility(View.GONE);

        } else {
            this.loginLayout.setVisibility(View.GONE);
            this.userInfoLayout.setVisibility(View.VISIBLE);
            this.imageLoader.displayImage(GlobalData.user.profileimageurl, this.headIcon, avatarOptions, null);
            this.nameText.setText(GlobalData.user.screenname);
            this.sexText.setText(GlobalData.user.gender.equals("1") ? "男":"女");
            this.birthText.setText("");
            this.countryText.setText("");
            if (GlobalData.user.signatures != null && !"".equals(GlobalData.user.signatures) && !"null".equals(GlobalData.user.signatures)) {
				this.signatureText.setText(GlobalData.user.signatures);
			} else {
				this.signatureText.setText("TA比较懒~还没有签名呢~");
			}
            this.nicknameText.setText(GlobalData.user.screenname);
            if(GlobalData.user.platform.equals("1")){
                this.platformText.setText(getString(R.string.login_qq));
            }else if(GlobalData.user.platform.equals("3")){
                this.platformText.setText(getString(R.string.login_weixin));
            }else if(GlobalData.user.platform.equals("2")) {
                this.platformText.setText(getString(R.string.login_sina));
            }
        }
    }
	/**
	 * Button 1 only closes the dialog; button 2 closes it and logs out, but only when a uid is set
	 * and a USER row is stored locally.
	 */
	private void showLogoutDialog() {
        logoutDialog=new CommonDialog(Login2Activity.this, getString(R.string.discuss_login_out_ok), new CommonDialog.OnContentClickListener() {
			@Override
			public void onClick(int num, Object obj) {
				if(num==1){//取消
					logoutDialog.dismiss();
				}else if(num==2){//确定
					logoutDialog.dismiss();
					if(!TextUtils.isEmpty(GlobalData.user.uid)){
						User user = databaseHelper.getUser("USER");
						if (user != null) {
							submitLogout(user);
						}
					}
				}
			}
		});
        logoutDialog.show();
	}
	/**
	 * Sends the stored user's fields with islogout "0" and an empty logininfo, tagged 17; local
	 * cleanup waits for the response in onResponse. Without network only a toast is shown and
	 * nothing is cleared.
	 */
	private void submitLogout(User user) {
		if(CommonUtils.isNetworkAvailable(Login2Activity.this)){
			requestParams.clear();
			JSONObject json = new JSONObject();
			try {
				json.put("islogout", "0");
				json.put("uid", user.otherUid);
				json.put("screen_name", user.screenname);
				json.put("profile_image_url", user.profileimageurl);
				json.put("gender", user.gender);
				json.put("access_token", user.accesstoken);
				json.put("platform", user.platform);
				json.put("lastlogindevicename", user.lastlogindevicename);
				json.put("lastloginsystemversion", user.lastloginsystemversion);
				json.put("logininfo", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
            try {
                postJson("https://comic-api.example/comic_v2/userlogin",json.toString(), true,17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            showToast(getString(R.string.detail_net_error));
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.back:
                finish();
                break;
			case R.id.headLayout1:
				showAvatarDialog();
				break;
			case R.id.nameLayout:
				// Request code 10 brings back the edited nickname in onActivityResult.
				Intent intent11 = new Intent(Login2Activity.this,ChangeNicknameActivity.class);
				if(!TextUtils.isEmpty(GlobalData.user.screenname)){
					intent11.putExtra("nickname",GlobalData.user.screenname);
				}
				startActivityForResult(intent11,10);
				break;
			case R.id.signaturesLayout:
				// Request code 0 brings back the edited signature in onActivityResult.
				Intent intent1 = new Intent(Login2Activity.this,SignatureInputActivity.class);
				if(GlobalData.user.signatures!=null && !"".equals(GlobalData.user.signatures)){
					intent1.putExtra("signature",GlobalData.user.signatures);
				}
				startActivityForResult(intent1, 0);
				break;
            case R.id.login:
                showLogoutDialog();
                break;
            case R.id.text_forget_password:
                Intent fIntent = new Intent(Login2Activity.this, ChangePwdActivity.class);
                startActivity(fIntent);
                break;
            case R.id.btn_login:
				// The success toast appears only when validateLoginInput returns true; failures
				// show their own toast inside it.
				if(validateLoginInput()){
					showToast(getString(R.string.login_success));
				}
                break;
            case R.id.qq:
                // Removing the stored account first makes each platform button start a fresh
                // authorization instead of reusing a cached one.
                removePlatformAccount(QQ.NAME);
                authorizePlatformByName(QQ.NAME);
                break;
            case R.id.weixin:
                removePlatformAccount(Wechat.NAME);
                authorizePlatformByName(Wechat.NAME);
                break;
            case R.id.sina:
                removePlatformAccount(SinaWeibo.NAME);
                authorizePlatformByName(SinaWeibo.NAME);
                break;
            case R.id.regist:
                Intent i = new Intent(Login2Activity.this, RegistActivity.class);
                startActivity(i);
                break;
			case R.id.sex:
				showGenderDialog();
				break;
			case R.id.birthLayout:
				showBirthPicker();
				break;
		}
	}

	private void showBirthPicker(){
		DatePicker dialog = new DatePicker(Login2Activity.this);
		// The picker opens on the year 2000 before the user changes it.
		dialog.setDefaultDate(2000,1,1);
		dialog.show();
		dialog.setOnDateSelectListener(new BirthdayPickListener(Login2Activity.this));
	}

	private void showAvatarDialog() {
		Dialog dialog = new Dialog(this, R.style.WhiteDialog);
		dialog.setContentView(R.layout.dialog_change_avatar);
		dialog.setCanceledOnTouchOutside(true);
		// Both option listeners receive this activity and the dialog, so they can act on the
		// screen and close the dialog.
		dialog.findViewById(R.id.dialog_camera).setOnClickListener(new CameraOptionListener(Login2Activity.this,dialog));
		dialog.findViewById(R.id.dialog_picture).setOnClickListener(new PictureOptionListener(Login2Activity.this,dialog));
		dialog.show();
	}

	private void showGenderDialog(){
		Dialog dialog = new Dialog(this, R.style.WhiteDialog);
		dialog.setContentView(R.layout.dialog_change_gender);
		dialog.setCanceledOnTouchOutside(true);
		// Three gender choices, each with its own listener that gets this activity and the dialog.
		dialog.findViewById(R.id.tv_boy).setOnClickListener(new MaleGenderListener(Login2Activity.this,dialog));
		dialog.findViewById(R.id.tv_girl).setOnClickListener(new FemaleGenderListener(Login2Activity.this,dialog));
		dialog.findViewById(R.id.tv_gay).setOnClickListener(new SecretGenderListener(Login2Activity.this,dialog));
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any cancelled or failed child activity is ignored, so the cases below may read data
		// without a null check.
		if(resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode){
			case 0:
				String signatureStr = data.getStringExtra("signature");
				GlobalData.user.signatures = signatureStr;
				this.signatureText.setText(signatureStr);
				break;
			case PICK_IMAGE_REQUEST:
				// The picked content URI is queried for its DATA file path; the cursor is closed
				// in finally even if reading throws. A URI without that column, or a path to a
				// missing file, leaves the avatar unchanged.
				Cursor cursor = this.getContentResolver().query(data.getData(), null,null,null,null);
				if (cursor == null) {
					break;
				}
				String path = null;
				try {
					int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (dataIndex >= 0 && cursor.moveToNext()) {
						path = cursor.getString(dataIndex);
					}
				} finally {
					cursor.close();
				}
				if (path != null && new File(path).exists()) {
					// The picked image is only shown in the avatar view here; nothing is sent to
					// the server.
					this.imageLoader.displayImage(Uri.fromFile(new File(path)).toString(),this.headIcon,avatarOptions,null);
				}
				break;
			case CAPTURE_IMAGE_REQUEST:
				// The camera has written to cameraUri, so that file is passed on to be cropped.
				this.startCrop(this.cameraUri);
				break;
			case CROP_IMAGE_REQUEST:
				// The crop result is always read from the same cropUri file.
				this.imageLoader.displayImage(this.cropUri.toString(),this.headIcon,avatarOptions,null);
				break;
			case 10:
				String nickname = data.getStringExtra("nickname");
				GlobalData.user.screenname = nickname;
				this.nameText.setText(nickname);
				break;
			default:
				break;
		}

	}


    private void authorizePlatformByName(String platformName) {
        // Looks up the platform by name and starts authorization on it.
        final Platform platform = ShareSDK.getPlatform(platformName);
        authorizePlatform(platform);
    }
    private void authorizePlatform(final Platform platform) {
        platform.setPlatformActionListener(new PlatformAuthListener(Login2Activity.this));
        // Single sign-on is enabled only for Sina Weibo; QQ and WeChat are set to not use it.
        if(platform.getName().equals(SinaWeibo.NAME)){
            platform.SSOSetting(true);
        }else{
            platform.SSOSetting(false);
        }
        // Requesting the current user's info triggers authorization, and the outcome goes to the
        // PlatformAuthListener set above.
        platform.showUser(null);
    }
    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);//统计时长
        // A signed-in user sees the title and no register link; a signed-out user sees the
        // register link instead of the title.
        if(! TextUtils.isEmpty(GlobalData.user.uid)){
            this.registText.setVisibility(View.INVISIBLE);
            this.titleText.setVisibility(View.VISIBLE);
            this.titleText.setText(getString(R.string.mine));
        }else{
            this.titleText.setVisibility(View.INVISIBLE);
            this.registText.setVisibility(View.VISIBLE);
            this.registText.setText(getString(R.string.regist));
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back simply finishes this screen and consumes the key; other keys go to the default
    	// handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
	    }
    	return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies every entry of the platform info map into a JSON body and posts it tagged 16. A
     * JSONException stops the copy and prints a trace. Without network only a toast is shown.
     */
    void loginWithPlatformInfo(Map<String, Object> info) {
		if(CommonUtils.isNetworkAvailable(Login2Activity.this)){
			requestParams.clear();
			JSONObject json = new JSONObject();
			try {
				for (String key : info.keySet()) {
					json.put(key, info.get(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
            try {
                postJson("https://comic-api.example/comic_v2/userlogin",json.toString(), true,16);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            showToast(getString(R.string.detail_net_error));
        }
	}

	/**
	 * Runs only with network and a non-empty uid; the response comes back tagged 10.
	 */
	private void syncCollections() {
		if (CommonUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(GlobalData.user.uid)) {
			requestParams.clear();
			requestParams.put("userid", GlobalData.user.uid);
			sendRequest("http://comic-api.example/comic/bigbookcollectlist", false, 10);
		}
	}

	/**
	 * Only a "200" code is handled; the info value is parsed as a list of SyncCollectionBean, and
	 * an empty or null list saves nothing. Other codes are ignored without a message, and parse
	 * errors only print a trace.
	 */
	private void handleCollectionResponse(String result) {
		if (TextUtils.equals("200", CommonUtils.getJsonValue(result, "code"))) {
			try {
				List<SyncCollectionBean> collections = new ArrayList<SyncCollectionBean>();
				String info = CommonUtils.getJsonValue(result, "info");
				Type collType = new SyncCollectionListType().getType();
				collections = JsonUtils.parseList(info, collType);
				if (collections != null && !collections.isEmpty()) {
					this.saveCollections(collections);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The list is passed through databaseHelper.filterNewCollections, and only a non-empty
	 * remainder is handed to a SyncCollectionRunnable on a new thread, keeping that work off the
	 * UI thread.
	 */
	private void saveCollections(List<SyncCollectionBean> collections) {
		List<SyncCollectionBean> unSyncedCollections = this.databaseHelper.filterNewCollections(collections);
		try {
			if (unSyncedCollections != null && !unSyncedCollections.isEmpty()) {
				new Thread(new SyncCollectionRunnable(this, unSyncedCollections)).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void onError(Throwable t, String strMsg, int type) {
        super.onError(t, strMsg, type);
        if (type == 17) {
            LogFileUtil.writeLog(this, t.toString(), "neterror", "userlogin");
        } else if (type == 16) {
            LogFileUtil.writeLog(this, t.toString(), "neterror", "userlogin");
        }
    }

    @Override
	protected void onResponse(String result, int type) {
		super.onResponse(result, type);
		// A null result shows the server-error message whatever the request type.
		if (result == null) {
			this.showMessage("亲！服务器出问题了，请稍后再试！", 0);
		} else if (type == 10/*get collections*/) {
			this.handleCollectionResponse(result);
		} else {
			try {
				if ("200".equals(CommonUtils.getJsonValue(result, "code"))) {
					String info = CommonUtils.getJsonValue(result, "info");
					if (type == 17) {
						// Logout counts as done only when info carries an id. Platform "1" removes
						// QQ, "3" WeChat, and anything else Sina Weibo; the platform is read
						// before cleanUser is called.
						if (!CommonUtils.isEmpty(CommonUtils.getJsonValue(info, "id"))) {
	                        if (CommonUtils.isEqual("1", GlobalData.user.platform)) {
	                            this.removePlatformAccount(QQ.NAME);
	                        } else if (CommonUtils.isEqual("3", GlobalData.user.platform)) {
	                            this.removePlatformAccount(Wechat.NAME);
	                        } else {
	                            this.removePlatformAccount(SinaWeibo.NAME);
	                        }
	                        GlobalData.user.cleanUser();
							// Clears the rotateArgs preference, the global user and the USER
							// table, then refreshes the view to the login form and posts
							// "logout_success".
							this.savePreference("rotateArgs", null);
	                        databaseHelper.clearTable("USER");
	                        refreshUserInfo();
							this.showTip(getString(R.string.exit_success), 2);
	                        EventBus.getDefault().post("logout_success");
						}
					}else if(type == 16 ){
						// The token and rotateArgs preferences are saved whenever info is
						// non-empty, even if no id follows.
						if (!CommonUtils.isEmpty(info)) {
							String id = CommonUtils.getJsonValue(info, "id");
							String discusscount = CommonUtils.getJsonValue(info, "discusscount");
							loginToken = CommonUtils.getJsonValue(info, "logintoken");
							this.savePreference("logintoken", loginToken);
							this.savePreference("rotateArgs", CommonUtils.getJsonValue(info, "rotateArgs"));
							if (!CommonUtils.isEmpty(id)) {
								this.showTip(getString(R.string.login_success), 2);
								GlobalData.user.uid = id;
								GlobalData.user.discusscount = discusscount;
								// The row combines the new id and discusscount with the other
								// fields from GlobalData.user as they stand.
								ContentValues values = new ContentValues();
								values.put("uid", id);
								values.put("otheruid", GlobalData.user.otherUid);
								values.put("discusscount", discusscount);
								values.put("islogout", GlobalData.user.islogout);
								values.put("screenname",GlobalData.user.screenname);
								values.put("profileimageurl",GlobalData.user.profileimageurl);
								values.put("gender", GlobalData.user.gender);
								values.put("accesstoken",GlobalData.user.accesstoken);
								values.put("platform",GlobalData.user.platform);
								values.put("lastlogindevicename",GlobalData.user.lastlogindevicename);
								values.put("lastloginsystemversion",GlobalData.user.lastloginsystemversion);
								values.put("logininfo",GlobalData.user.logininfo);
								databaseHelper.insert("USER",values);
								// Both follow-up requests are sent and "log_success" posted before
								// this screen finishes.
								this.syncCollections();
								this.fetchUserInfo(id);
								EventBus.getDefault().post("log_success");
								finish();
							} else {
								this.showToast(getString(R.string.login_fail));
							}
						}
					}else if ( type == 4) {
						if (!CommonUtils.isEmpty(info)) {
							GlobalData.user.profileimageurl = CommonUtils.getJsonValue(info, "profileimageurl");
							GlobalData.user.signatures = CommonUtils.getJsonValue(info, "signature");
							GlobalData.user.screenname = CommonUtils.getJsonValue(info, "screenname");
							this.signatureText.setText(GlobalData.user.signatures);
						}
					}
				} else {
					// A non-200 code is logged; only logout (17) and login (16) also show a
					// failure toast.
					LogFileUtil.writeLog(this, JsonUtils.getValue(result, "code"), "neterror", "userlogin");
					if (type == 17) {
						this.showToast(getString(R.string.exit_fail));
					} else if (type == 16) {
						this.showToast(getString(R.string.login_fail));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requests the profile for the given id; the reply arrives tagged 4.
	 */
	private void fetchUserInfo(String uid) {
		if (CommonUtils.isNetworkAvailable(this)) {
			requestParams.clear();
			requestParams.put("id", uid);
			sendRequest("http://comic-api.example/comic/getuserinfo", true, 4);
		}
	}

    /**
     * Acts only when the platform exists and currently holds a valid authorization.
     */
    public void removePlatformAccount(String platformName) {
        Platform platform = ShareSDK.getPlatform(Login2Activity.this,platformName);
        // 移除授权状态和本地缓存，下次授权会重新授权
        if (platform != null && platform.isValid()) {
            platform.removeAccount();
            ShareSDK.removeCookieOnAuthorize(true);
        }
    }
	@Override
	public boolean handleMessage(Message msg) {
		loginWithPlatformInfo((Map<String,Object>) msg.obj);
		return false;
	}

	/**
	 * The chosen image comes back under PICK_IMAGE_REQUEST with its content URI in the result
	 * data.
	 */
	final void pickImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		this.startActivityForResult(intent, PICK_IMAGE_REQUEST);
	}

	/**
	 * The full-size photo is written to cameraUri rather than returned in the intent, and comes
	 * back under CAPTURE_IMAGE_REQUEST.
	 */
	final void captureImage() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, this.cameraUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		this.startActivityForResult(intent, CAPTURE_IMAGE_REQUEST);
	}

	/**
	 * Asks for a square 1:1 crop scaled to 700 by 700 and written as JPEG to cropUri, returning
	 * under CROP_IMAGE_REQUEST.
	 */
	public void startCrop(Uri imageUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 700);
		intent.putExtra("outputY", 700);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, this.cropUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		this.startActivityForResult(intent, CROP_IMAGE_REQUEST);
	}

	private boolean validateLoginInput() {
		// Checks stop at the first failure, and each failure shows its own toast: empty email, bad
		// email format, empty password, then bad password format.
		this.email = this.emailInput.getText().toString().trim();
		if (!TextUtils.isEmpty(this.email)) {
			String emailPatternStr = "^[a-z0-9A-Z]+([._\\-]*[a-z0-9A-Z])*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Matcher emailMatcher = Pattern.compile(emailPatternStr).matcher(this.email);
			if (emailMatcher.matches()) {
				this.password = this.passwordInput.getText().toString().trim();
				if (!TextUtils.isEmpty(this.password)) {
					// After trimming, the password must be 6 to 16 ASCII letters or digits:
					// "abc123" passes, while "abc12" (five characters) and "abc 123" (a space)
					// fail.
					String pwdPatternStr = "^[a-zA-Z0-9]{6,16}$";
					Matcher pwdMatcher = Pattern.compile(pwdPatternStr).matcher(this.password);
					if (!pwdMatcher.matches()){
						showToast("不符合密码输入要求！");
					}
				} else{
					showToast("密码不能为空！");
				}
			}else{
				showToast("邮箱格式不对！");
			}
		}else{
			showToast("邮箱不能为空！");
		}
		return false;
	}
}
