/*
 * Runs the third-party sign-in screen. A tap on the WeChat, QQ or Sina Weibo button clears any
 * stored account for that platform and asks ShareSDK for the user's profile, while the browse
 * button skips sign-in. ShareSDK callbacks record a union id and pass results through a Handler to
 * handleMessage, which builds a login map, copies it into the static AppConfig.UserInfo2 fields
 * and posts it as JSON. Server replies return through dispatchResponse keyed by request flag: 16
 * for login, 4 for user info, 114 for collection sync and 111 for blog collections. A successful
 * login sends the sync and user-info requests and opens the next screen, and the user-info reply
 * writes a USER row built partly from the values the login map stored earlier.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.comicsisland.bean.ComicssourceBean;
import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.SyncNewCollectionBean;
import com.android.comicsisland.bean.UserInfoBean;
import com.android.comicsisland.database.CollectStore;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.rongcloud.RongConnectHelper;
import com.android.comicsisland.loader.BookDetailLoader;
import com.android.comicsisland.helper.ChatHelper;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.HttpUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.NetworkSettingUtil;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.ConfigStore;
import com.android.comicsisland.utils.AppInstallUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.NewUserUtils;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.net.ResponseCallback2;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, ShareSDK action listener and Handler callback, so every platform
 * result comes back into this instance through handleMessage.
 */
public class ShareLoginActivity extends BaseActivity implements Handler.Callback,View.OnClickListener,PlatformActionListener{
    /**
     * These values are used as Message.what: onCancel, onError and onComplete send them, and
     * handleMessage switches on them.
     */
    private static final int MSG_AUTH_CANCEL = 1;
    private static final int MSG_AUTH_ERROR= 2;
    private static final int MSG_AUTH_COMPLETE = 3;
    /**
     * handleLoginResponse stores LOGIN_TYPE_SERVER in UserInfo2.islogintype, and
     * handleUserInfoResponse compares islogintype with LOGIN_TYPE_OAUTH to choose which columns go
     * into the USER row.
     */
    public static final String LOGIN_TYPE_SERVER = "1";
    public static final String LOGIN_TYPE_OAUTH = "2";
    /**
     * Used as the SpUtils store name when the newUserTime seconds value is written.
     */
    public static final String PACKAGE_NAME = "com.android.comicsisland";

    private Handler handler;
    private ImageView wechatButton;
    private ImageView qqButton;
    private ImageView sinaButton;
    private RelativeLayout browseButton;
    private DatabaseHelper db;
    /**
     * Starts empty and is overwritten only for QQ and WeChat in onComplete. A Weibo login
     * therefore sends whatever an earlier attempt in this instance left here, or the empty start
     * value.
     */
    private String unionId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_login);
        // Exception and Error are both caught so the screen still opens if ShareSDK fails to
        // initialise; the later platform calls each sit inside their own try blocks.
        try {
            ShareSDK.initSDK(this);
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }

        // The helper opened here is shared by openHomeActivity, both response handlers and the
        // background thread in saveSyncedCollections.
        db = DatabaseHelper.getInstance(this);
        db.open();

        // The Handler is created in onCreate, so it uses the main thread's looper, and the toasts
        // and requests in handleMessage run on the UI thread whichever thread delivers a ShareSDK
        // callback.
        handler = new Handler(this);
        // findViews must run before bindClickListeners, which dereferences the fields it fills.
        findViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        this.wechatButton.setOnClickListener(this);
        this.qqButton.setOnClickListener(this);
        this.sinaButton.setOnClickListener(this);
        this.browseButton.setOnClickListener(this);
    }

    private void findViews() {
        this.wechatButton = (ImageView) findViewById(R.id.btn_wechat_login);
        this.qqButton = (ImageView) findViewById(R.id.btn_qq_login);
        this.sinaButton = (ImageView) findViewById(R.id.btn_sina_login);
        this.browseButton = (RelativeLayout) findViewById(R.id.btn_suibiankankan);
    }

    @Override
    public void onClick(View v) {
        // Each platform button logs an analytics event, clears the old account and then starts
        // authorisation. Only WeChat is first checked for an installed app.
        switch (v.getId()) {
            case R.id.btn_wechat_login:
                MobclickAgent.onEvent(ShareLoginActivity.this, "", "启动页-登录微信");
                if (AppInstallUtils.isWechatInstalled(this)) {
                    try {
                        // Removing the stored account first makes ShareSDK authorise again instead
                        // of reusing a saved token.
                        logoutPlatform(Wechat.NAME);
                        authorizePlatform(ShareSDK.getPlatform(Wechat.NAME));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // When WeChat is not installed, only a toast is shown and no authorisation
                    // starts.
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_qq_login:
                MobclickAgent.onEvent(ShareLoginActivity.this, "", "");
                try {
                    logoutPlatform(QQ.NAME);
                    authorizePlatform(ShareSDK.getPlatform(QQ.NAME));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_sina_login:
                MobclickAgent.onEvent(ShareLoginActivity.this, "", "启动页-登录新浪");
                try {
                    logoutPlatform(SinaWeibo.NAME);
                    authorizePlatform(ShareSDK.getPlatform(SinaWeibo.NAME));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_suibiankankan:
                MobclickAgent.onEvent(ShareLoginActivity.this, "", "启动页-随便看看");
                openHomeActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the next screen from a preference string whose default is "0" and from two flags.
     * "0" leads to SelectSexActivity. Any other value leads to TabSelectActivity when a collection
     * exists or firstRecommendFlag1806 is true, and otherwise to FirstRecommendActivity. For
     * example, a value of "1" with no collection and the flag false opens FirstRecommendActivity.
     * This activity then finishes.
     */
    public void openHomeActivity() {
        String setSexType = getPrefString("", "0");
        boolean isCollect = CollectStore.hasCollection(db);
        boolean showRecommendFirst = getPrefBoolean("firstRecommendFlag1806", false);
        Intent intent;
        if (setSexType.equals("0")) {
            intent = new Intent(ShareLoginActivity.this, SelectSexActivity.class);
        } else {
            if (isCollect || showRecommendFirst){
                intent = new Intent(ShareLoginActivity.this, TabSelectActivity.class);
            }else {//第一次进入app直接跳到首推
               intent = new Intent(ShareLoginActivity.this, FirstRecommendActivity.class);
            }
        }
        intent.putExtra("from",0);
        startActivity(intent);
        finish();
    }


    /**
     * Acts only when the platform object exists and isValid reports stored authorisation. Any
     * exception is swallowed without a log, which leaves the previous account in place.
     */
    public void logoutPlatform(String platformName) {
        try {
            Platform plat = ShareSDK.getPlatform(this, platformName);
            if (plat != null && plat.isValid()) {
                plat.removeAccount();
                ShareSDK.removeCookieOnAuthorize(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Registers this activity so the result arrives in onComplete, onError or onCancel.
     * SSOSetting(false) is passed for every platform, Weibo included. showUser(null) asks for the
     * current user's profile, which reports back with ACTION_USER_INFOR.
     */
    private void authorizePlatform(Platform platform) {
        platform.setPlatformActionListener(this);
        if (platform.getName().equals(SinaWeibo.NAME)) {
            platform.SSOSetting(false);
        } else {
            platform.SSOSetting(false);
        }
        platform.showUser(null);
    }


    /**
     * Makes a blocking HTTP GET with the platform's token, takes the text after the last ':' and
     * returns the second piece when that text is split on '"'. For example, a reply ending in
     * :"XYZ"} gives "XYZ"}, which splits into "", XYZ and }, so XYZ is returned. A reply with no
     * quote after the last colon throws here, and onComplete catches it.
     */
    private String getQqOpenId(Platform platform) {
        String url = "https://graph.qq.com/oauth2.0/me?access_token=" + platform.getDb().getToken() + "&unionid=" + 1;
        String message = HttpUtils.get(url);
        String[] openIds = message.split(":");
        String[] ids = openIds[openIds.length - 1].split("\"");

        return ids[1];
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        try {
            String platformName = platform.getName();
            if (TextUtils.equals(QQ.NAME, platformName)) {
                unionId = getQqOpenId(platform);
            }else if(TextUtils.equals(Wechat.NAME, platformName)){
                unionId = platform.getDb().get("unionid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[]{platform.getName(), result};
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Unlike onCancel, any failed action is reported, not just the profile request.
        handler.sendEmptyMessage(MSG_AUTH_ERROR);
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTH_CANCEL:
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                break;
            case MSG_AUTH_ERROR:
                Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
                break;
            case MSG_AUTH_COMPLETE:
                Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
                // The array order, name first and result map second, must match what onComplete
                // packs.
                Object[] objs = (Object[]) msg.obj;
                String platform = (String) objs[0];
                HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                Map<String, Object> thirdPartyLoginParams = buildLoginParams(platform, res);
                // A null map means ShareSDK held no user id for the platform, so a message
                // formatted with the platform name is shown and no request is sent.
                if (null == thirdPartyLoginParams) {
                    ToastUtils.show(this, String.format(getString(R.string.login_oauth), platform));
                    break;
                }
                // The promote id is added after buildLoginParams, so it goes to the server but is
                // not copied into UserInfo2.
                thirdPartyLoginParams.put("cppromoteinforid", ChannelUtils.getPromoteId(this));
                submitThirdPartyLogin(thirdPartyLoginParams);
                break;
        }
        return false;
    }

    /**
     * Maps each platform's profile keys to the server's keys, with platform code "1" for QQ, "3"
     * for WeChat and "2" for anything else. QQ and the final branch turn the gender comparison
     * into opposite codes, while WeChat copies the raw map value unchanged. Each key looked up
     * with toString must be present in res, because calling toString on an absent key throws.
     */
    private Map<String, Object> buildLoginParams(String platform, HashMap<String, Object> res) {
        Map<String, Object> params = new HashMap<String, Object>();
        if ("QQ".equals(platform)) {
            if ("".equals(res.get("gender").toString())) {
                params.put("gender", "1");
            } else {
                params.put("gender", "2");
            }
            params.put("platform", "1");
            params.put("location", res.get("province").toString());
            params.put("screen_name", res.get("nickname").toString());
            params.put("profile_image_url", res.get("figureurl_qq_2").toString());
        } else if ("Wechat".equals(platform)) {
            params.put("gender", res.get(""));
            params.put("platform", "3");
            params.put("location", res.get("province").toString());
            params.put("screen_name", res.get("nickname").toString());
            params.put("profile_image_url", res.get("headimgurl").toString());
        } else {
            if ("".equals(res.get("gender").toString())) {
                params.put("gender", "2");
            } else {
                params.put("gender", "1");
            }
            params.put("platform", "2");
            params.put("location", res.get("location").toString());
            params.put("screen_name", res.get("name").toString());
            params.put("profile_image_url", res.get("profile_image_url").toString());
        }
        // Joins every profile value in HashMap iteration order with no key names, so the order of
        // the parts is not fixed between runs.
        StringBuilder sb = new StringBuilder();
        for (String key : res.keySet()) {
            sb.append(res.get(key)).append("");
        }
        params.put("logininfo", sb.toString());
        params.put("islogout", "1");
        // Device maker and Android release come from Build here. handleUserInfoResponse replaces
        // them with DeviceUtils values only for OAUTH logins.
        params.put("lastlogindevicename", android.os.Build.MANUFACTURER);
        params.put("lastloginsystemversion", android.os.Build.VERSION.RELEASE);

        // The uid comes from ShareSDK's stored record for the platform name. Any exception leaves
        // it empty, which makes the method return null and leave UserInfo2 untouched.
        String uid = "";
        try {
            uid = ShareSDK.getPlatform(platform).getDb().getUserId();
        } catch (Exception e) {
            uid = "";
        }
        if (TextUtils.isEmpty(uid)) {
            params = null;
        } else {
            params.put("uid", uid);
            params.put("platformunionid", unionId);
            params.put("access_token", "");
            // These static copies are what handleUserInfoResponse later writes into the USER row
            // for server-type logins. access_token is always sent and stored as an empty string.
            AppConfig.UserInfo2.otherUid = params.get("uid").toString();
            AppConfig.UserInfo2.otherUnionid = params.get("platformunionid").toString();
            AppConfig.UserInfo2.islogout = params.get("islogout").toString();
            AppConfig.UserInfo2.screenname = params.get("screen_name").toString();
            AppConfig.UserInfo2.profileimageurl = params.get("profile_image_url").toString();
            AppConfig.UserInfo2.gender = params.get("gender").toString();
            AppConfig.UserInfo2.accesstoken = params.get("access_token").toString();
            AppConfig.UserInfo2.platform = params.get("platform").toString();
            AppConfig.UserInfo2.lastlogindevicename = params.get("lastlogindevicename").toString();
            AppConfig.UserInfo2.lastloginsystemversion = params.get("lastloginsystemversion").toString();
            AppConfig.UserInfo2.logininfo = params.get("logininfo").toString();
        }

        return params;
    }

    /**
     * Does nothing but show a toast when offline. Every map entry is copied into one JSON object
     * and posted with flag 16, so the reply reaches handleLoginResponse. A JSONException drops the
     * request with only a trace.
     */
    private void submitThirdPartyLogin(Map<String, Object> params) {
        if (CommonUtils.isNetworkAvailable(this)) {
            requestParams.clear();
            JSONObject object = new JSONObject();
            try {
                Set<Map.Entry<String, Object>> entries = params.entrySet();
                for (Map.Entry<String, Object> entry : entries) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    object.put(key, value);
                }
                postJson(AppConfig.baseUrl + AppConfig.loginUrl, object.toString(), true, 16);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.detail_net_error));
        }
    }

    @Override
    protected void dispatchResponse(String response, int flag) {
        super.dispatchResponse(response, flag);
        switch (flag) {
            //登录第三方
            case 16:
                handleLoginResponse(response);
                break;
            case 4:
                handleUserInfoResponse(response);
                break;
            case 111:
                saveBlogCollectJson(response);
                break;
            case 114:
                handleSyncCollectionResponse(response);
                break;
            default:
                break;
        }
    }
    /**
     * Continues only when code is "200". It stores logintoken and rotateArgs, and sets
     * has_not_mobile_identity to true when phonenumber is empty. An empty uid shows login_fail. A
     * uid that is not numeric throws at parseInt and is caught below, after the preferences have
     * already been written.
     */
    private void handleLoginResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                String code = JsonUtils.getString(response, "code");
                if ("200".equals(code)) {
                    String info = CommonUtils.getJsonValue(response, "info");
                    String uid = CommonUtils.getJsonValue(info, "");
                    String discusscount = CommonUtils.getJsonValue(info, "discusscount");
                    String logintoken = CommonUtils.getJsonValue(info, "logintoken");
                    String rotateArgs = CommonUtils.getJsonValue(info, "rotateArgs");
                    String zhuishuId = CommonUtils.getJsonValue(info, "");
                    //登陆token
                    putPrefString("logintoken", logintoken);
                    //绑定手机号码
                    putPrefBoolean("has_not_mobile_identity", TextUtils.isEmpty(CommonUtils.getJsonValue(info, "phonenumber")));
                    putPrefString("rotateArgs", rotateArgs);
                    //登录信息
                    if (!TextUtils.isEmpty(CommonUtils.getJsonValue(info, "mobile"))) {
                        putPrefString("mobile", CommonUtils.getJsonValue(info, "mobile"));
                        putPrefString("isPasswordSet", CommonUtils.getJsonValue(info, "isPasswordSet"));
                    } else {
                        putPrefString("isPasswordSet", "");
                    }
                    // isPasswordSet is saved from the reply only when a mobile number is present,
                    // and reset otherwise.
                    if (!TextUtils.isEmpty(uid)) {
                        showNotice(getString(R.string.login_success));
                        if (ConfigStore.isReportEnabled(ShareLoginActivity.this)) {
                            EventReporter.report(ShareLoginActivity.this, "");
                        }
                        // uid is stored before the range check, so UserInfo2 keeps it even when
                        // the branch below clears the USER table.
                        AppConfig.UserInfo2.uid = uid;
                        if (TextUtils.equals(uid, "1")) {
                            MobclickAgent.onEvent(this, "loginuserid", "userid is 1");
                        }
                        // An id of 20 or less, for example "15", reports an event, clears USER and
                        // stops with no navigation. An id of "21" or more continues with the full
                        // login.
                        if (Integer.parseInt(uid) <= 20) {
                            MobclickAgent.onEvent(this, "useridunnormal", "LoginActivity parserLoginJson" + uid);
                            db.clearTable("USER");
                        } else {
                            AppConfig.UserInfo2.discusscount = discusscount;
                            // The SERVER type makes handleUserInfoResponse write the third-party
                            // columns saved by buildLoginParams.
                            AppConfig.UserInfo2.islogintype = LOGIN_TYPE_SERVER;
                            AppConfig.UserInfo2.zhuishuId = zhuishuId;
                            // Both callbacks are empty, so the result of this notification is
                            // ignored.
                            ApiClient.notifyLogin(this, uid, new ResponseCallback2(this) {
                                @Override
                                public void onResponseSuc(String response) {

                                }

                                @Override
                                public void onResponseFail(Throwable throwable, String response) {

                                }
                            });
                            // Both requests are sent before openHomeActivity finishes this screen,
                            // and their replies come back through flags 114 and 4.
                            requestSyncCollection();
                            fetchUserInfo(uid);

                            EventBus.getDefault().post("log_success");
                            Intent localIntent = new Intent();
                            localIntent.putExtra("webUrl",getIntent().getStringExtra("webUrl"));
                            // setResult must be called before finish in openHomeActivity for the
                            // caller to receive RESULT_LOGIN together with the webUrl it passed
                            // in.
                            setResult(WebViewActivity.RESULT_LOGIN,localIntent);

                            //登陆跳转
                            openHomeActivity();
                        }
                    } else {
                        showToast(getString(R.string.login_fail));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /*获取用户信息*/
    private void fetchUserInfo(String uid) {
        // Sends nothing when offline. Otherwise it posts the uid as JSON with flag 4, so the reply
        // reaches handleUserInfoResponse.
        if (CommonUtils.isNetworkAvailable(this)) {
            requestParams.clear();
            JSONObject object = new JSONObject();
            try {
                object.put("", uid);
                postJson(AppConfig.baseUrl + AppConfig.userInfoUrl, object.toString(), true, 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 解析用户信息
     */
    private void handleUserInfoResponse(String response) {
        LogUtils.log("", response);
        // Unlike handleLoginResponse, no code field is checked here; any reply with a non-empty
        // info is parsed.
        if (!TextUtils.isEmpty(response)) {
            String info = CommonUtils.getJsonValue(response, "info");
            if (!TextUtils.isEmpty(info)) {
                try {
                    UserInfoBean userInfoBean = JsonUtils.fromJson(info,UserInfoBean.class);
                    // The token and black-list flag are saved and the connection is started before
                    // the id checks, so they happen even for ids of 20 or less.
                    putPrefString("rongtoken", userInfoBean.rongtoken);
                    //黑名单
                    putPrefBoolean("isBlackUser", TextUtils.equals(userInfoBean.isblack, "1"));
                    //连接融云
                    RongConnectHelper.connect(userInfoBean.rongtoken,ShareLoginActivity.this);
                    if (!TextUtils.isEmpty(userInfoBean.id)) {
                        AppConfig.UserInfo2.uid = userInfoBean.id;
                        if (TextUtils.equals(userInfoBean.id, "1")) {
                            MobclickAgent.onEvent(this, "loginuserid", "userinfo userid is 1");
                        }
                        // Uses the same rule as the login reply: an id of 20 or less reports an
                        // event and clears USER, and anything above continues.
                        if (Integer.parseInt(userInfoBean.id) <= 20) {
                            MobclickAgent.onEvent(this, "useridunnormal", "LoginActivity parserUserInfoJson" + userInfoBean.id);
                            db.clearTable("USER");
                        } else {
                            if (NetworkSettingUtil.isEnabled(this)) {
                                ChatHelper.start(this);
                            }
                            // Sends the blog-collection request with flag 111 before the profile
                            // is saved.
                            requestBlogCollection();

                            AppConfig.UserInfo2.profileimageurl = userInfoBean.profileimageurl;
                            AppConfig.UserInfo2.signatures = userInfoBean.signature;
                            AppConfig.UserInfo2.screenname = userInfoBean.screenname;
                            AppConfig.UserInfo2.fromarea = userInfoBean.fromarea;
                            AppConfig.UserInfo2.birthday = userInfoBean.birthday;
                            AppConfig.UserInfo2.gender = userInfoBean.gender;
                            AppConfig.UserInfo2.userlevel = userInfoBean.userlevel;
                            AppConfig.UserInfo2.userno = userInfoBean.userno;
                            AppConfig.UserInfo2.newusertime = userInfoBean.newusertime;
                            //获取新用户进入app的时间

                            if(AppConfig.UserInfo2.newusertime != null && (Integer.parseInt(AppConfig.UserInfo2.newusertime) >= 0)){//登陆新用户的时候保存
                                NewUserUtils.setUserType(ShareLoginActivity.this,"2");
                            }
                            // Saves the current time in seconds, because the milliseconds value is
                            // divided by 1000.
                            SpUtils.putLong(ShareLoginActivity.this, PACKAGE_NAME,"newUserTime",System.currentTimeMillis() / 1000);
                            ContentValues values = new ContentValues();
                            // OAUTH logins take their device fields from DeviceUtils. Any other
                            // type, including the SERVER value set at login, writes the token,
                            // platform, login info, other uid and union id that buildLoginParams
                            // stored.
                            if (TextUtils.equals(LOGIN_TYPE_OAUTH, AppConfig.UserInfo2.islogintype)) {
                                AppConfig.UserInfo2.lastlogindevicename = DeviceUtils.getDeviceName(ShareLoginActivity.this);
                                AppConfig.UserInfo2.lastloginsystemversion = DeviceUtils.getSystemVersion(this);
                            } else {
                                values.put("accesstoken", AppConfig.UserInfo2.accesstoken);
                                values.put("platform", AppConfig.UserInfo2.platform);
                                values.put("logininfo", AppConfig.UserInfo2.logininfo);
                                values.put("otheruid", AppConfig.UserInfo2.otherUid);
                                values.put("unionid", AppConfig.UserInfo2.otherUnionid);
                            }


                            values.put("userno", AppConfig.UserInfo2.userno);
                            values.put("uid", AppConfig.UserInfo2.uid);
                            values.put("zhuishuId", AppConfig.UserInfo2.zhuishuId);
                            values.put("islogout", AppConfig.UserInfo2.islogout);
                            values.put("islogintype", AppConfig.UserInfo2.islogintype);

                            values.put("postbox", AppConfig.UserInfo2.postbox);
                            values.put("screenname", AppConfig.UserInfo2.screenname);
                            values.put("profileimageurl", AppConfig.UserInfo2.profileimageurl);
                            values.put("gender", AppConfig.UserInfo2.gender);
                            values.put("lastlogindevicename", AppConfig.UserInfo2.lastlogindevicename);
                            values.put("lastloginsystemversion", AppConfig.UserInfo2.lastloginsystemversion);
                            values.put("address", AppConfig.UserInfo2.fromarea);
                            values.put("birthday", AppConfig.UserInfo2.birthday);
                            values.put("signatures", AppConfig.UserInfo2.signatures);
                            values.put("userlevel", AppConfig.UserInfo2.userlevel);
                            values.put("newusertime", AppConfig.UserInfo2.newusertime);
                            // The row is built entirely from the static UserInfo2 values, so
                            // fields never set in this flow, such as postbox, are written with
                            // whatever they already held.
                            db.insert("USER", values);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void requestSyncCollection() {
        // Needs both a network and a uid. It sends form parameters through requestWithParams with
        // flag 114, unlike the JSON posts elsewhere.
        if (CommonUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(AppConfig.UserInfo2.uid)) {
            requestParams.clear();
            requestParams.put("userid", AppConfig.UserInfo2.uid);
            requestWithParams(AppConfig.baseUrl + AppConfig.syncCollectionUrl, false, 114);
        }
    }
    /*请求清求单收藏列表*/
    private void requestBlogCollection(){
        // Posts the current uid as JSON through sendJson with flag 111, so the reply reaches
        // saveBlogCollectJson. It sends nothing when offline.
        if (CommonUtils.isNetworkAvailable(this)) {
            requestParams.clear();
            JSONObject object = new JSONObject();
            try{
                object.put("userid",AppConfig.UserInfo2.uid);
                sendJson(AppConfig.baseUrl + AppConfig.blogCollectionUrl, object.toString(), false, 111);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void saveBlogCollectJson(String response){
        String code = CommonUtils.getJsonValue(response, "code");
        // The whole response, not just blogs, is written to VisitActivity/BlogCollectjson on
        // external storage. This happens only for code "200" with a non-empty blogs value.
        if(TextUtils.equals("200",code)){
            String info = CommonUtils.getJsonValue(response, "info");
            try {
                String blogs = CommonUtils.getJsonValue(info, "blogs");
                if(!CommonUtils.isEmptyValue(blogs)){
                    String folderPath = Environment.getExternalStorageDirectory()+"/"+"VisitActivity/";
                    String fileName = "BlogCollectjson";
                    CommonUtils.saveToFile(folderPath, fileName, response);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }



    private void handleSyncCollectionResponse(String response) {
        // An empty reply or any code other than "200" ends here without changing anything.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            String code = JsonUtils.getString(response, "code");
            if (!"200".equals(code)) {
                return;
            }
            List<SyncNewCollectionBean> persons = new ArrayList<SyncNewCollectionBean>();
            String info = CommonUtils.getJsonValue(response, "info");
            // The anonymous TypeToken subclass keeps the ArrayList<SyncNewCollectionBean> element
            // type that erasure would otherwise lose, so Gson builds beans instead of maps.
            Type type = new TypeToken<ArrayList<SyncNewCollectionBean>>() {
            }.getType();
            persons = JsonUtils.fromJsonType(info, type);

            if (persons != null && !persons.isEmpty()) {
                saveSyncedCollections(persons);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Takes the list returned by db.findMissingCollections and does the per-book detail loading
     * and inserts on a new thread, off the UI thread. Exceptions thrown inside that thread are not
     * caught by this try.
     */
    private void saveSyncedCollections(List<SyncNewCollectionBean> persons) {
        try {
            final List<SyncNewCollectionBean> nativePersons = db.findMissingCollections(persons);
            if (nativePersons != null && !nativePersons.isEmpty()) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < nativePersons.size(); i++) {
                            // The loaded detail JSON is cached through saveDetail before it is
                            // parsed, so it is kept even when no row is built from it.
                            String detailJson = BookDetailLoader.loadDetail(ShareLoginActivity.this, nativePersons.get(i).bookstore_id);
                            BookDetailLoader.saveDetail(ShareLoginActivity.this, nativePersons.get(i).bookstore_id, detailJson);
                            String info = CommonUtils.getJsonValue(detailJson, "info");
                            // The bean starts non-null, so when info is empty the sources check
                            // below still runs but the row stays null and the book is skipped.
                            MhdBookBean bookBean = new MhdBookBean();
                            ContentValues syncCollectValue = null;
                            if (info != null && !info.isEmpty()) {
                                bookBean = JsonUtils.fromJson(info, MhdBookBean.class);
                                if (bookBean != null) {
                                    syncCollectValue = new ContentValues();
                                    syncCollectValue.put("mid", nativePersons.get(i).bookstore_id);
                                    syncCollectValue.put("bigmid", nativePersons.get(i).bigbookid);
                                    syncCollectValue.put("bigmname", bookBean.title);
                                    syncCollectValue.put("lastselect", 0);
                                    syncCollectValue.put("mname", bookBean.title);
                                    syncCollectValue.put("superscript",bookBean.superscript == null ? "" : bookBean.superscript);
                                    syncCollectValue.put("cid", 0);
                                    syncCollectValue.put("cname", "");
                                    syncCollectValue.put("cnum", 0);
                                    syncCollectValue.put("author", bookBean.author);
                                    syncCollectValue.put("score", bookBean.gradescore);
                                    syncCollectValue.put("logourl", bookBean.cover);
                                    syncCollectValue.put("processtype", bookBean.progresstype);
                                    syncCollectValue.put("upflag", 0);
                                    syncCollectValue.put("cate", 1);
                                    syncCollectValue.put("pageurl", "");
                                    syncCollectValue.put("first", 1);
                                    syncCollectValue.put("CLICKPID", 0);
                                }
                            }

                            List<ComicssourceBean> sources = bookBean != null ? bookBean.comicssource : null;
                            // The first source supplies the latest update name, time and chapter
                            // count. Without sources these columns stay unset.
                            if (sources != null && !sources.isEmpty()) {
                                if (syncCollectValue == null) {
                                    continue;
                                } else {
                                    syncCollectValue.put("UPDATAPARTNAME", sources.get(0).updatemessage);
                                    syncCollectValue.put("LASTUPTIME", sources.get(0).updated);
                                    syncCollectValue.put("lastupcid", sources.get(0).chaptersCount);
                                }
                            }

                            // A null row means the detail could not be parsed into a bean, so
                            // nothing is inserted for that book.
                            if (syncCollectValue == null) {
                                continue;
                            } else {
                                db.insert("MY_COLLECTION", syncCollectValue);
                                // One "1" event is posted for each inserted book, so subscribers
                                // may be notified several times per sync.
                                EventBus.getDefault().post("1");
                            }
                        }
                    }
                }).start();

            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }
}
