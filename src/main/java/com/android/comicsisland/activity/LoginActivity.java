/*
 * Signs a user in with an email or phone number and a password, or through a QQ, WeChat or Sina
 * Weibo authorization run by ShareSDK, and can replay the last saved login automatically. Each
 * path posts to ApiClient, parses the reply into preferences and the shared static
 * AppConfig.UserInfo2 fields, then asynchronously fetches the full profile into the local USER
 * table and starts cloud-collection sync. ShareSDK results reach this activity through
 * PlatformActionListener and are forwarded as Messages to a Handler built on the main thread, so
 * toasts and dialogs run there. Login records are written as small files under a directory derived
 * from the download path; the profile file makes later launches open the one-key screen instead.
 * On success the activity returns RESULT_OK, with any webUrl extra, to its caller, or, when opened
 * as the first screen, chooses the next onboarding page.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.fentenor.adhocsdk.AdhocTracker;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.CheckBean;
import com.android.comicsisland.bean.CloudBookBean;
import com.android.comicsisland.bean.ComicsExtendinfo;
import com.android.comicsisland.bean.ComicssourceBean;
import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.UserInfoBean;
import com.android.comicsisland.common.BaseApplication;
import com.android.comicsisland.database.CollectStore;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.loader.BookDetailLoader;
import com.android.comicsisland.helper.ChatHelper;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.push.PushHelper;
import com.android.comicsisland.rongcloud.RongConnectHelper;
import com.android.comicsisland.service.CollectUpdateService;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppInstallUtils;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ConfigStore;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.HttpUtils;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.NetworkSettingUtil;
import com.android.comicsisland.utils.NewUserUtils;
import com.android.comicsisland.utils.StringEncoder;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.EditTextWithDel;
import com.android.comicsisland.view.LoginDialog;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click listener for every button, its own ShareSDK listener, and the
 * callback of its Handler, so all three entry points share the fields below.
 */
@NBSInstrumented
public class LoginActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, PlatformActionListener {

    /**
     * When true, the redirect to OneKeyLoginActivity in onCreate is skipped even if a saved
     * profile file exists.
     */
    public static final String EXTRA_PASS_ONE_KEY = "passOneKey";
    /**
     * When true, onCreate calls autoLogin to replay the saved login record without user input.
     */
    public static final String EXTRA_IS_ONE_KEY = "isOneKey";
    /**
     * Platform code sent to the server for Wechat logins by buildUserInfoMap; autoLogin maps a
     * saved "3" back to Wechat.NAME.
     */
    public static final String THIRD_PARTY_LOGIN_TYPE = "3";
    /**
     * True means the next tap on the eye icon reveals the password; onClick flips it after each
     * tap.
     */
    private Boolean passwordVisible = true;
    /**
     * Copied from the "checklogin" intent extra; the values "vipchangelogin" and "checklogin" are
     * re-posted on EventBus after a successful login.
     */
    private String checkLoginFlag = "";
    /**
     * Filled in onComplete before the user-info message is posted, so buildUserInfoMap reads the
     * union id of the platform just authorized.
     */
    private String unionId = "";
    private ImageView showPasswordButton;
    private EditTextWithDel passwordEdit;
    private EditTextWithDel accountEdit;
    /**
     * Account and password for the password path; set by validateInput, autoLogin or
     * handleRegisterResult and read by loginWithAccount.
     */
    private String postBox;
    private String password;
    private TextView loginButton;
    /**
     * Shown when a phone number is registered but has no password; its two buttons lead to
     * free-password login or password setting.
     */
    private LoginDialog loginDialog;
    private TextView skipButton;
    private ImageView backButton;
    private ImageView backgroundImage;  // 背景图片

    /**
     * Initialized but not read by any method of this class.
     */
    private String unusedTextX = "";
    private String unusedTextW = "";

    /**
     * Message codes for handleMessage, carrying SDK callbacks onto the main thread.
     */
    private static final int MSG_AUTH_CANCEL = 1;
    private static final int MSG_AUTH_ERROR = 2;
    private static final int MSG_AUTH_COMPLETE = 3;
    /**
     * Request codes 4 to 6 share one branch in onActivityResult that treats a non-null uid as a
     * completed login; request code 1 is used for registration.
     */
    private static final int REQUEST_CODE_BIND_PHONE = 4;
    public static final int REQUEST_CODE_FREE_LOGIN = 5;
    private static final int REQUEST_CODE_FORGET_PASSWORD = 6;
    /**
     * Created in onCreate on the main thread, so messages sent from SDK callbacks are handled on
     * the main looper.
     */
    private Handler handler;
    private String discussCount;
    /**
     * Token from the last login reply; stored in preferences and handed to the bind-phone screen.
     */
    private String loginToken = "";
    private String userId;
    /**
     * True when launched with "isFromFirst": back is blocked, skip is shown, analytics events are
     * reported, and success navigates onward instead of finishing.
     */
    private boolean fromFirst = false;
    public static final String LOGIN_TYPE_QQ = "1";
    public static final String LOGIN_TYPE_SINA = "2";
    /**
     * File name of the last login record under localLoginDir: only a postBox after a password
     * login, or the full third-party map after a platform login; autoLogin reads it.
     */
    public static String userFileName = "";
    /**
     * Profile file written by parseUserInfo; when it has content onCreate redirects to the one-key
     * screen.
     */
    public static String userInfoFileName = "userInfoJson";
    /**
     * Appended to the saved download path to form localLoginDir.
     */
    public static String LOCAL_LOGIN_SUFFIX = "/.locallogin";
    /**
     * Platform code sent for QQ; autoLogin maps a saved "1" back to QQ.NAME.
     */
    public static final String PLATFORM_CODE_QQ = "1";
    /**
     * Sent as the platform code by the last branch of buildUserInfoMap, which handles platforms
     * other than QQ and Wechat; autoLogin maps any code except "1" and "3" to SinaWeibo.
     */
    public static final String PLATFORM_CODE_WECHAT = "2";
    /**
     * Used as the separator after each value in logininfo and as the starting uid and access_token
     * in buildUserInfoMap.
     */
    public static final String DEFAULT_TEXT_A = "";
    /**
     * Fills the cname and pageurl columns of collection rows built in saveCollectionsToDb.
     */
    public static final String DEFAULT_TEXT_B = "";

    private boolean oneKeyLogin = false;
    private boolean passOneKeyFlag = false;
    public String localLoginDir;
    /**
     * Opened once in onCreate and used for the USER and MY_COLLECTION tables, including from the
     * background thread in saveCollectionsToDb.
     */
    private DatabaseHelper dataManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);

        // Both flags are read before the redirect check because either one keeps the user on this
        // screen.
        passOneKeyFlag = getIntent().getBooleanExtra(EXTRA_PASS_ONE_KEY, false);
        localLoginDir = SpUtils.getString(LoginActivity.this, "DownloadPath", "path", "") + LOCAL_LOGIN_SUFFIX;
        fromFirst = getIntent().getBooleanExtra("isFromFirst", false);

        // A saved profile means a previous login exists, so the one-key screen is offered instead;
        // finish() does not end onCreate, so the setup below still runs for this finishing
        // instance.
        if (!TextUtils.isEmpty(CommonUtils.readFile(localLoginDir + "/" + userInfoFileName + ".txt")) && !passOneKeyFlag && !fromFirst) {
            startActivity(new Intent(LoginActivity.this, OneKeyLoginActivity.class));
            LoginActivity.this.finish();
        }
        // Must exist before any platform button can be tapped, because every SDK callback sends
        // through it.
        handler = new Handler(this);
        // Keeps the keyboard closed on entry and resizes the layout when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // ShareSDK is initialized before any ShareSDK.getPlatform call made from onClick or
        // buildUserInfoMap.
        initShareSdk();
        dataManager = DatabaseHelper.getInstance(this);
        // The helper is opened here and reused by every database call in this class.
        dataManager.open();

        checkLoginFlag = getIntent().getStringExtra("checklogin");

        initViews();
        if (fromFirst) {
            EventReporter.reportPage(this, "");
        }

        // autoLogin runs after initViews because checkAccount may show loginDialog and
        // loginWithAccount shows a loading view, both of which need the views in place.
        oneKeyLogin = getIntent().getBooleanExtra(EXTRA_IS_ONE_KEY, false);
        if (oneKeyLogin) {
            autoLogin();
        }
    }

    /**
     * Catches Error as well as Exception, so a failure to load the SDK native or class files
     * leaves the screen usable for password login.
     */
    private void initShareSdk() {
        try {
            ShareSDK.initSDK(this);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays the last login record. A record without a "platform" key is the one loginWithAccount
     * wrote, so it re-runs the password path with the password from preferences; otherwise the
     * record is the map saved by submitThirdPartyLogin and is re-posted as-is, with no new
     * platform authorization. Any parse failure is swallowed, leaving the manual form in place.
     */
    private void autoLogin() {
        try {
            Map<String, Object> userInfo = new HashMap<>();
            String loginInfo = CommonUtils.readFile(localLoginDir + "/" + userFileName + ".txt");
            // No saved record means nothing to replay, so the user stays on the manual form.
            if (TextUtils.isEmpty(loginInfo)) return;

            String platform = JsonUtils.getString(loginInfo, "platform");
            if (TextUtils.isEmpty(platform)) {
                postBox = JsonUtils.getString(loginInfo, "postBox");
                // The "passWord" preference is written by loginWithAccount only after a "200"
                // reply.
                password = getPrefString("passWord", "");
                checkAccount(postBox);
            } else {
                userInfo = JsonUtils.toMap(loginInfo);
                // Example: platform "1" gives QQ.NAME, "3" gives Wechat.NAME, and "2" or any other
                // value gives SinaWeibo.NAME.
                String platformName = platform.equals("1") ? QQ.NAME : platform.equals("3") ? Wechat.NAME : SinaWeibo.NAME;
                submitThirdPartyLogin(userInfo, platformName);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Binds every view and listener; the two text watchers only change appearance, while the real
     * input check is validateInput when the button is tapped.
     */
    private void initViews() {
        // 初始化背景图片
        backgroundImage = findViewById(R.id.img);

        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        passwordEdit = findViewById(R.id.edit_password);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty password restores the default background and the dim button style
                // regardless of the account field.
                if (TextUtils.isEmpty(s)) {
                    // 密码为空时，切换回默认背景和按钮
                    backgroundImage.setImageResource(R.drawable.img_login_bg);
                    loginButton.setBackgroundResource(R.drawable.touming_30_red_radius_5dp);
                } else {
                    // 密码有内容时，检查邮箱也有内容才能激活登录按钮
                    if (accountEdit.getText().length() > 0) {
                        loginButton.setBackgroundResource(R.drawable.jianbian_red_radius_5dp);
                    }
                    // 切换到img_login_bg2背景
                    backgroundImage.setImageResource(R.drawable.img_login_bg2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        accountEdit = findViewById(R.id.edit_postbox);
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the account dims the button; typing an account activates it only if a
                // password is already present.
                if (TextUtils.isEmpty(s)) {
                    // 邮箱为空时，保持默认按钮样式
                    loginButton.setBackgroundResource(R.drawable.touming_30_red_radius_5dp);
                } else {
                    // 邮箱有内容时，检查密码也有内容才能激活登录按钮
                    if (passwordEdit.getText().length() > 0) {
                        loginButton.setBackgroundResource(R.drawable.jianbian_red_radius_5dp);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        showPasswordButton = findViewById(R.id.iv_show_password);
        showPasswordButton.setOnClickListener(this);

        findViewById(R.id.miss_pass).setOnClickListener(this);

        backButton = findViewById(R.id.login_back);
        backButton.setOnClickListener(this);
        // Back and skip are mutually exclusive: a first-launch page offers skip only, otherwise
        // back only.
        backButton.setVisibility(fromFirst ? View.GONE : View.VISIBLE);

        skipButton = findViewById(R.id.tv_skip);
        skipButton.setOnClickListener(this);
        skipButton.setVisibility(fromFirst ? View.VISIBLE : View.GONE);

        findViewById(R.id.free_pwd_login).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_weixin).setOnClickListener(this);
        findViewById(R.id.login_sina).setOnClickListener(this);
        // Tapping the background layout closes the soft keyboard.
        findViewById(R.id.loginLayout).setOnClickListener(this);
        findViewById(R.id.regist).setOnClickListener(this);

        loginDialog = new LoginDialog(this);
        // Dismisses the dialog first, then starts free-password login for a result, so
        // onActivityResult can finish this screen once a uid is set.
        loginDialog.setOnFreeLoginListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
                startActivityForResult(new Intent(LoginActivity.this, FreePasswordLoginActivity.class)
                        .putExtra("isFromFirst", fromFirst), REQUEST_CODE_FREE_LOGIN);
            }
        });

        // Same pattern for setting a password, using REQUEST_CODE_FORGET_PASSWORD so the shared
        // result branch applies.
        loginDialog.setOnSettingPwdListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
                startActivityForResult(new Intent(LoginActivity.this, ChangePwdActivity.class),
                        REQUEST_CODE_FORGET_PASSWORD);
            }
        });
    }

    /**
     * Single dispatcher for all buttons, keyed on view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginLayout:
                KeyboardUtils.hideKeyboard(LoginActivity.this);
                break;
            case R.id.btn_login:
                // validateInput fills postBox and password as a side effect, and checkAccount then
                // uses them.
                if (validateInput()) {
                    checkAccount(postBox);
                }
                break;
            case R.id.tv_skip:
                if (fromFirst) {
                    EventReporter.reportPage(this, "");
                }
                // Skip still goes through the collection check; with no uid that check goes
                // straight to navigateToMain.
                checkCollectAndNavigate();
                break;
            case R.id.miss_pass:
                MobclickAgent.onEvent(this, "", "");
                startActivityForResult(new Intent(this, ChangePwdActivity.class), REQUEST_CODE_FORGET_PASSWORD);
                break;
            case R.id.free_pwd_login:
                MobclickAgent.onEvent(this, "", "");
                startActivityForResult(new Intent(this, FreePasswordLoginActivity.class)
                        .putExtra("isFromFirst", fromFirst), REQUEST_CODE_FREE_LOGIN);
                break;
            case R.id.iv_show_password:
                // Trace: passwordVisible true shows plain text and the visible icon, then the flag
                // becomes false; the next tap masks the text and sets the flag back to true.
                passwordEdit.setTransformationMethod(passwordVisible ?
                        HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // Changing the transformation method resets the cursor, so it is moved back to the
                // end of the text.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
                showPasswordButton.setImageDrawable(passwordVisible ?
                        getResources().getDrawable(R.drawable.login_password_visible) :
                        getResources().getDrawable(R.drawable.login_password_gone));
                passwordVisible = (passwordVisible) ? false : (true);
                break;
            case R.id.login_qq:
                try {
                    // Any cached authorization is removed first so the platform asks the user
                    // again instead of reusing the old account.
                    removePlatformAccount(QQ.NAME);
                    authorizePlatform(ShareSDK.getPlatform(QQ.NAME));
                    if (fromFirst) {
                        EventReporter.reportLoginClick(this, "", null, QQ.NAME);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.login_weixin:
                // WeChat login needs the WeChat client installed; without it only a toast is shown
                // and no authorization starts.
                if (!AppInstallUtils.isWechatInstalled(this)) {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        removePlatformAccount(Wechat.NAME);
                        authorizePlatform(ShareSDK.getPlatform(Wechat.NAME));
                        if (fromFirst) {
                            EventReporter.reportLoginClick(this, "", null, Wechat.NAME);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.login_sina:
                try {
                    removePlatformAccount(SinaWeibo.NAME);
                    authorizePlatform(ShareSDK.getPlatform(SinaWeibo.NAME));
                    if (fromFirst) {
                        EventReporter.reportLoginClick(this, "", null, SinaWeibo.NAME);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.login_back:
                finish();
                break;
            case R.id.regist:
                // Request code 1 is handled in onActivityResult by handleRegisterResult, which
                // logs in with the new account.
                startActivityForResult(new Intent(this, RegisterActivity.class), 1);
                break;
        }
    }

    /**
     * Back is always consumed: returning true stops the default handling, and on the first-launch
     * page back does nothing at all. Other keys fall through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !fromFirst) {
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The application-wide flag is cleared on every destroy, including after a redirect or a
        // successful login.
        BaseApplication.isLoginPageShowing = false;
    }

    /**
     * Child screens report success through the shared AppConfig.UserInfo2.uid rather than through
     * resultCode, which is not read. Exceptions from any branch are swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            switch (requestCode) {
                case REQUEST_CODE_BIND_PHONE:
                case REQUEST_CODE_FREE_LOGIN:
                case REQUEST_CODE_FORGET_PASSWORD:
                    // A null uid means the child screen did not log in, so this screen stays open.
                    if (AppConfig.UserInfo2.uid != null) {
                        // An incoming webUrl extra is passed back to the caller so it can continue
                        // to that page after login.
                        if (TextUtils.isEmpty(getIntent().getStringExtra("webUrl"))) {
                            setResult(RESULT_OK, new Intent());
                        } else {
                            setResult(RESULT_OK, new Intent().putExtra("webUrl",
                                    getIntent().getStringExtra("webUrl")));
                        }
                        if (fromFirst) {
                            checkCollectAndNavigate();
                        } else {
                            finish();
                        }
                    }
                    break;
                // Request code 0 only copies a returned signature into the shared user info.
                case 0:
                    if (data != null) {
                        AppConfig.UserInfo2.signatures = data.getStringExtra("signature");
                    }
                    break;
                case 1:
                    if (data != null) {
                        handleRegisterResult(data);
                    }
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Email addresses, detected by "@", log in directly; phone numbers are first checked with the
     * server so an unregistered or passwordless number gets its own message instead of a failed
     * login. Without a network connection only a toast is shown.
     */
    private void checkAccount(String account) {
        if (account.contains("@")) {
            loginWithAccount();
        } else if (CommonUtils.isNetworkAvailable(this)) {
            ApiClient.checkPhone(this, account, new ResponseCallback2(this) {
                @Override
                public void onResponseSuc(String content) {
                    // A reply that fails to parse yields null and the tap is silently ignored.
                    CheckBean checkBean = JsonParser.parseObject(content, CheckBean.class);
                    if (checkBean != null) {
                        // Registered but without a password: the dialog offers free-password login
                        // or setting a password.
                        if (checkBean.info.isexist && !checkBean.info.ispasswordset) {
                            loginDialog.show();
                        } else if (!checkBean.info.isexist) {
                            ToastUtils.show(LoginActivity.this, "该手机号未注册");
                        } else {
                            loginWithAccount();
                        }
                    }
                }

                @Override
                public void onResponseFail(Throwable error, String errorMsg) {
                    // Failures are only reported to analytics on the first-launch page, falling
                    // back to the generic login_fail text when the server gave none.
                    if (fromFirst) {
                        String errorInfo = TextUtils.isEmpty(errorMsg) ?
                                getString(R.string.login_fail) : errorMsg;
                        EventReporter.reportLoginFail(LoginActivity.this, "", null, "", "", errorInfo);
                    }
                }
            });
        } else {
            ToastUtils.show(this, getResources().getString(R.string.net_connect_fail));
        }
    }

    /**
     * Trims both fields into postBox and password and rejects empty values or a password under six
     * characters; for example "abc12" has length 5 and is rejected, while "abc123" passes.
     */
    private boolean validateInput() {
        postBox = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(postBox)) {
            showToast("邮箱或手机号不能为空", Toast.LENGTH_SHORT);
            return false;
        }

        password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.password_empty), Toast.LENGTH_SHORT);
            return false;
        } else if (password.length() < 6) {
            showToast("密码不能少于6位", Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

    /**
     * Clears a stored platform account and its authorization cookies; a platform that is missing
     * or not yet valid is left alone, and any SDK exception is only logged.
     */
    public void removePlatformAccount(String platformName) {
        try {
            Platform platform = ShareSDK.getPlatform(this, platformName);
            if (platform != null && platform.isValid()) {
                platform.removeAccount();
                ShareSDK.removeCookieOnAuthorize(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener must be set before showUser, because showUser(null) fetches the current user's
     * profile and reports back through onComplete, onError or onCancel.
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
     * Resolves the union id before posting, so buildUserInfoMap on the main thread reads the id
     * for this platform. Only a user-info action is forwarded; other completed actions are
     * ignored.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        try {
            String platformName = platform.getName();
            if (TextUtils.equals(QQ.NAME, platformName)) {
                // QQ needs a separate HTTP request for the union id, while WeChat already keeps it
                // in the platform database under "unionid".
                unionId = fetchQqUnionId(platform);
            } else if (TextUtils.equals(Wechat.NAME, platformName)) {
                unionId = platform.getDb().get("unionid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[]{platform.getName(), res};
            handler.sendMessage(msg);
        }
    }

    /**
     * Errors are forwarded for any action, unlike onComplete and onCancel, and the platform name
     * is passed so analytics can report it.
     */
    @Override
    public void onError(Platform platform, int action, Throwable t) {
        Message msg = new Message();
        msg.what = MSG_AUTH_ERROR;
        msg.obj = platform.getName();
        handler.sendMessage(msg);
        t.printStackTrace();
    }

    /**
     * Only a cancelled user-info request produces a message.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_CANCEL;
            msg.obj = platform.getName();
            handler.sendMessage(msg);
        }
    }

    /**
     * Parses the reply by position: splits on ":" and keeps the last piece, then splits that on
     * the double quote and returns the second part. Example: a reply ending in :"abc"} gives
     * "abc"} and then ["", "abc", "}"], so "abc" is returned.
     */
    private String fetchQqUnionId(Platform platform) {
        String result = HttpUtils.httpGet("https://graph.qq.com/oauth2.0/me?access_token="
                + platform.getDb().getToken() + "&unionid=1");
        String[] splitResult = result.split(":");
        String[] idParts = splitResult[splitResult.length - 1].split("\"");
        return idParts[1];
    }

    /**
     * Runs on the main looper. Returning false means the message is also treated as not consumed
     * by this callback.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTH_CANCEL:
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                if (fromFirst) {
                    String platform = (String) msg.obj;
                    EventReporter.reportLoginFail(this, "",
                            null, "", StringEncoder.getInstance().encode(platform), getString(R.string.auth_cancel));
                }
                break;
            case MSG_AUTH_ERROR:
                Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
                if (fromFirst) {
                    String platform = (String) msg.obj;
                    EventReporter.reportLoginFail(this, "",
                            null, "", StringEncoder.getInstance().encode(platform), getString(R.string.auth_error));
                }
                break;
            case MSG_AUTH_COMPLETE:
                Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
                Object[] result = (Object[]) msg.obj;
                String platformName = (String) result[0];

                // A null map means the SDK had no user id for the platform, which is reported with
                // the platform name inserted into the login_oauth text.
                Map<String, Object> userInfo = buildUserInfoMap(platformName, (HashMap<String, Object>) result[1]);
                if (userInfo == null) {
                    ToastUtils.showLong(this, String.format(getString(R.string.login_oauth), platformName));
                    break;
                }

                // The channel promotion id is added so the server can attribute the new
                // third-party account.
                userInfo.put("cppromoteinforid", ChannelUtils.getPromoteId(this));
                submitThirdPartyLogin(userInfo, platformName);
                break;
        }
        return false;
    }

    /**
     * Posts the third-party map, then parses the reply and saves the map as the new login record
     * for autoLogin. The loading view is hidden on both outcomes.
     */
    private void submitThirdPartyLogin(final Map<String, Object> userInfo, final String platformName) {
        showLoading();
        ApiClient.thirdPartyLogin(this, userInfo, new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String content) {
                hideLoading();
                parseLoginResponse(content, platformName);

                try {
                    // On the autoLogin path buildUserInfoMap did not run, so logininfo is empty
                    // and the shared fields are restored from the saved record; a missing key
                    // throws, and the catch then skips the file write below as well.
                    if (TextUtils.isEmpty(AppConfig.UserInfo2.logininfo)) {
                        Map<String, Object> fileData = new HashMap<>();
                        String loginInfo = CommonUtils.readFile(localLoginDir + "/" + userFileName + ".txt");
                        fileData = JsonUtils.toMap(loginInfo);

                        AppConfig.UserInfo2.islogout = fileData.get("islogout").toString();
                        AppConfig.UserInfo2.screenname = fileData.get("screen_name").toString();
                        AppConfig.UserInfo2.profileimageurl = fileData.get("profile_image_url").toString();
                        AppConfig.UserInfo2.gender = fileData.get("gender").toString();
                        AppConfig.UserInfo2.lastlogindevicename = fileData.get("lastlogindevicename").toString();
                        AppConfig.UserInfo2.lastloginsystemversion = fileData.get("lastloginsystemversion").toString();
                        AppConfig.UserInfo2.accesstoken = fileData.get("access_token").toString();
                        AppConfig.UserInfo2.platform = fileData.get("platform").toString();
                        AppConfig.UserInfo2.logininfo = fileData.get("logininfo").toString();
                        AppConfig.UserInfo2.otherUid = fileData.get("uid").toString();
                        AppConfig.UserInfo2.otherUnionid = fileData.get("platformunionid").toString();
                    }

                    // The map is copied into a JSONObject so the whole record, including platform
                    // and uid, can be written to the login file.
                    JSONObject jsonObj = new JSONObject();
                    for (String key : userInfo.keySet()) {
                        jsonObj.put(key, userInfo.get(key));
                    }

                    String jsonStr = (jsonObj instanceof JSONObject) ?
                            NBSJSONObjectInstrumentation.toString(jsonObj) : jsonObj.toString();
                    CommonUtils.writeFile(localLoginDir, userFileName, jsonStr);

                } catch (Exception ignored) {
                }
            }

            @Override
            public void onResponseFail(Throwable error, String response) {
                hideLoading();
            }
        });
    }

    /**
     * Only a "200" code is handled; any other code or a parse exception leaves the screen as it
     * is. A reply with an empty user id shows login_fail.
     */
    private void parseLoginResponse(String responseContent, String platformName) {
        if (TextUtils.isEmpty(responseContent)) return;

        try {
            String statusCode = JsonUtils.getString(responseContent, "code");
            if ("200".equals(statusCode)) {
                String userInfo = CommonUtils.getJsonValue(responseContent, "info");
                userId = CommonUtils.getJsonValue(userInfo, "");
                discussCount = CommonUtils.getJsonValue(userInfo, "discusscount");
                loginToken = CommonUtils.getJsonValue(userInfo, "logintoken");
                String rotateArgs = CommonUtils.getJsonValue(userInfo, "rotateArgs");
                String bookId = CommonUtils.getJsonValue(userInfo, "");

                // Token, phone-identity flag and rotateArgs are stored before the user id is
                // checked, so they are updated even when login then fails.
                putPrefString("logintoken", loginToken);
                putPrefBoolean("has_not_mobile_identity",
                        TextUtils.isEmpty(CommonUtils.getJsonValue(userInfo, "phonenumber")));
                putPrefString("rotateArgs", rotateArgs);

                // The mobile number and isPasswordSet are stored only when a mobile is present;
                // otherwise isPasswordSet is cleared.
                if (!TextUtils.isEmpty(CommonUtils.getJsonValue(userInfo, "mobile"))) {
                    putPrefString("mobile", CommonUtils.getJsonValue(userInfo, "mobile"));
                    putPrefString("isPasswordSet", CommonUtils.getJsonValue(userInfo, "isPasswordSet"));
                } else {
                    putPrefString("isPasswordSet", "");
                }

                if (!TextUtils.isEmpty(userId)) {
                    showMessage(getString(R.string.login_success));

                    // The profile fetch starts first and runs asynchronously; parseUserInfo writes
                    // the USER row and the profile file when it returns.
                    fetchUserInfo(userId);

                    if (ConfigStore.isFirstDay(this)) {
                        EventReporter.reportEvent(this, "");
                    }

                    AppConfig.UserInfo2.uid = userId;
                    if (fromFirst) {
                        EventReporter.reportLoginSuccess(this, "",
                                null, "", StringEncoder.getInstance().encode(platformName));
                    }

                    if (TextUtils.equals(userId, "1")) {
                        MobclickAgent.onEvent(this, "loginuserid", "userid is 1");
                    }

                    // A non-numeric id throws here and is caught below after uid has been set.
                    // Example: "15" clears the USER table and stops with no result or navigation,
                    // while "21" continues.
                    int userIdInt = Integer.parseInt(userId);
                    if (userIdInt <= 20) {
                        MobclickAgent.onEvent(this, "useridunnormal", "LoginActivity parserLoginJson" + userId);
                        dataManager.clearTable("USER");
                        return;
                    } else {
                        AppConfig.UserInfo2.discusscount = discussCount;
                        // Login type "1" marks a third-party login; parseUserInfo then writes the
                        // platform token and ids into the USER row.
                        AppConfig.UserInfo2.islogintype = "1";
                        AppConfig.UserInfo2.zhuishuId = bookId;

                        if ("vipchangelogin".equals(checkLoginFlag)) {
                            EventBus.getDefault().post("vipchangelogin");
                        }
                        if ("checklogin".equals(checkLoginFlag)) {
                            EventBus.getDefault().post("checklogin");
                        }

                        // Push is bound to the new user and "log_success" is posted on EventBus
                        // for subscribers.
                        PushHelper.bindUser(getApplicationContext(), userId);
                        EventBus.getDefault().post("log_success");

                        ApiClient.uploadLoginInfo(this, userId, new ResponseCallback2(this) {
                            @Override
                            public void onResponseSuc(String content) {
                            }

                            @Override
                            public void onResponseFail(Throwable error, String response) {
                            }
                        });

                        AdhocTracker.getFlag("isBindPhonePage", false);
                        // Outside the first-launch page, an account without a phone number is sent
                        // to bind one; its result returns through REQUEST_CODE_BIND_PHONE.
                        if (!fromFirst &&
                                (TextUtils.isEmpty(CommonUtils.getJsonValue(userInfo, "phonenumber")))) {
                            startBindPhone(loginToken);
                        } else {
                            if (TextUtils.isEmpty(getIntent().getStringExtra("webUrl"))) {
                                setResult(RESULT_OK, new Intent());
                            } else {
                                setResult(RESULT_OK, new Intent().putExtra("webUrl",
                                        getIntent().getStringExtra("webUrl")));
                            }
                            if (fromFirst) {
                                checkCollectAndNavigate();
                            } else {
                                finish();
                            }
                        }
                    }
                } else {
                    showError(getString(R.string.login_fail));
                    if (fromFirst) {
                        EventReporter.reportLoginFail(this, "",
                                null, "", StringEncoder.getInstance().encode(platformName), getString(R.string.login_fail));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the next onboarding page. Local collections, no network or no uid go straight to
     * navigateToMain; otherwise the server's cloud collection decides whether the user already has
     * books. Every failure, bad code or parse error also falls back to navigateToMain.
     */
    public void checkCollectAndNavigate() {
        if (CollectStore.hasLocalCollection(dataManager) || !CommonUtils.isNetworkAvailable(this) || AppConfig.UserInfo2.uid == null) {
            navigateToMain();
            return;
        }

        ApiClient.getCloudCollection(this, AppConfig.UserInfo2.uid, new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String content) {
                try {
                    if (TextUtils.equals("200", CommonUtils.getJsonValue(content, "code"))) {
                        String bigbookids = CommonUtils.getJsonValue(CommonUtils.getJsonValue(content, "info"), "bigbookids");
                        List<Integer> idList = JsonUtils.parseList(bigbookids,
                                new TypeToken<ArrayList<Integer>>() {
                                }.getType());

                        // A non-empty bigbookids list counts as an existing collection, which
                        // skips the first-recommendation page.
                        navigateToNextPage(idList != null && !idList.isEmpty());
                    } else {
                        navigateToMain();
                    }
                } catch (Exception e) {
                    navigateToMain();
                }
            }

            @Override
            public void onResponseFail(Throwable error, String response) {
                navigateToMain();
            }
        });
    }

    private void navigateToMain() {
        navigateToNextPage(false);
    }

    /**
     * A sex preference still at its default "0" sends the user to SelectSexActivity with the
     * collection flag. Otherwise FirstRecommendActivity is shown only when there is no local or
     * cloud collection and the feature is enabled, and TabSelectActivity in all other cases. This
     * activity always finishes afterwards.
     */
    private void navigateToNextPage(boolean hasCollected) {
        Intent intent;
        String sex = getPrefString("", "0");
        boolean hasCollect = CollectStore.hasLocalCollection(dataManager);

        if (sex.equals("0")) {
            intent = new Intent(this, SelectSexActivity.class)
                    .putExtra("loginHasCollect", hasCollected);
            intent.putExtra("isFromFirst", fromFirst);
        } else {
            if (!hasCollect && !hasCollected && AppConfig.firstRecommendEnabled) {
                intent = new Intent(this, FirstRecommendActivity.class);
            } else {
                intent = new Intent(this, TabSelectActivity.class);
            }
        }

        startActivity(intent);
        finish();
    }

    /**
     * The login token is passed so the bind screen can act for this account; the result comes back
     * to the shared branch in onActivityResult.
     */
    private void startBindPhone(String loginToken) {
        Intent intent = new Intent(this, BindPhoneActivity.class);
        intent.putExtra("logintoken", loginToken);
        startActivityForResult(intent, REQUEST_CODE_BIND_PHONE);
    }

    /**
     * Only a result flagged "register" is used; its account and password are copied into the
     * fields and the normal password login runs with them.
     */
    private void handleRegisterResult(Intent data) {
        if (data != null && "register".equals(data.getStringExtra("flag"))) {
            postBox = data.getStringExtra("postBox");
            password = data.getStringExtra("password");
            discussCount = data.getStringExtra("discusscount");
            loginToken = data.getStringExtra("logintoken");
            userId = data.getStringExtra("");

            loginWithAccount();
        }
    }

    /**
     * 使用用户名密码登录
     */
    private void loginWithAccount() {
        // Sends the password login. On a "200" reply the account is saved as the login record and
        // the password in preferences, then handleLoginResult finishes the work.
        showLoading();

        if (CommonUtils.isNetworkAvailable(this)) {
            ApiClient.login(this, "", postBox,
                    "", password, "", "",
                    ChannelUtils.getPromoteId(this),
                    DeviceUtils.getDeviceName(this),
                    DeviceUtils.getSystemVersion(this), new ResponseCallback2(this) {
                        @Override
                        public void onResponseSuc(String responseInfo) {
                            hideLoading();

                            try {
                                String code = CommonUtils.getJsonValue(responseInfo, "code");

                                // Codes 822 and 824 each get their own toast; any other non-"200"
                                // code shows the server's code_msg.
                                if (TextUtils.equals("822", code)) {
                                    showToast("", Toast.LENGTH_SHORT);
                                } else if (TextUtils.equals("824", code)) {
                                    showToast("", Toast.LENGTH_SHORT);
                                } else if (!TextUtils.equals("200", code)) {
                                    showToast(CommonUtils.getJsonValue(responseInfo, "code_msg"), Toast.LENGTH_SHORT);
                                }

                                // The record holds only postBox, with no platform key, which is
                                // how autoLogin recognizes a saved password login.
                                if (TextUtils.equals(code, "200")) {
                                    String postBox = LoginActivity.this.postBox;
                                    String passWord = LoginActivity.this.password;
                                    CommonUtils.writeFile(localLoginDir, userFileName,
                                            "{\"postBox\":\"" + postBox + "\"}");
                                    putPrefString("passWord", passWord);
                                }
                            } catch (Exception ignored) {
                            }

                            // Called for every reply; handleLoginResult returns early when the
                            // reply has no info object.
                            handleLoginResult(responseInfo);
                        }

                        @Override
                        public void onResponseFail(Throwable error, String errorMsg) {
                            // Failure analytics are only sent on the first-launch page; the
                            // loading view is hidden either way.
                            if (fromFirst) {
                                String errorInfo = TextUtils.isEmpty(errorMsg) ?
                                        getString(R.string.login_fail) : errorMsg;
                                EventReporter.reportLoginFail(LoginActivity.this, "",
                                        null, "", "", errorInfo);
                            }
                            hideLoading();
                        }
                    });
        } else {
            showError(getString(R.string.detail_net_error));
        }
    }

    /**
     * Stores the token, phone flag, rotateArgs, mobile and isPasswordSet from the reply, posts any
     * requested EventBus flag, then hands the info object and account to IdentityVerifier.
     * Navigation happens only in its onSuccess callback.
     */
    public void handleLoginResult(String responseInfo) {
        if (TextUtils.isEmpty(responseInfo)) return;

        try {
            String info = CommonUtils.getJsonValue(responseInfo, "info");
            if (CommonUtils.isBlank(info)) return;

            loginToken = CommonUtils.getJsonValue(info, "logintoken");
            discussCount = CommonUtils.getJsonValue(info, "discusscount");
            userId = CommonUtils.getJsonValue(info, "");

            putPrefString("logintoken", loginToken);
            putPrefBoolean("has_not_mobile_identity",
                    TextUtils.isEmpty(CommonUtils.getJsonValue(info, "phonenumber")));
            // rotateArgs is built locally from the user id and the current shared screen name,
            // unlike the third-party path, which takes it from the server.
            putPrefString("rotateArgs", "userid=" + userId + "&screenname=" + AppConfig.UserInfo2.screenname);
            putPrefString("mobile", CommonUtils.getJsonValue(info, "mobile"));
            putPrefString("isPasswordSet", CommonUtils.getJsonValue(info, "isPasswordSet"));

            if ("vipchangelogin".equals(checkLoginFlag)) {
                EventBus.getDefault().post("vipchangelogin");
            }
            if ("checklogin".equals(checkLoginFlag)) {
                EventBus.getDefault().post("checklogin");
            }

            new IdentityVerifier(LoginActivity.this, dataManager, new IdentityVerifier.LoginSuccessListener() {
                @Override
                public void onSuccess() {
                    if (fromFirst) {
                        EventReporter.reportLoginSuccess(LoginActivity.this, "", null, "", "");
                    }

                    ToastUtils.show(LoginActivity.this,
                            getResources().getString(R.string.login_success));
                    // The cloud collection sync starts before navigation so it can continue after
                    // this screen closes.
                    fetchCloudBooks();

                    // Only email accounts are sent to bind a phone; a phone-number login already
                    // has one. The early return skips setResult, so the bind screen's result
                    // decides the outcome.
                    if (postBox.contains("@")) {
                        AdhocTracker.getFlag("isBindPhonePage", false);
                        if (!fromFirst &&
                                (TextUtils.isEmpty(CommonUtils.getJsonValue(info, "phonenumber")))) {
                            startBindPhone(loginToken);
                            return;
                        }
                    }

                    if (TextUtils.isEmpty(getIntent().getStringExtra("webUrl"))) {
                        setResult(RESULT_OK, new Intent());
                    } else {
                        setResult(RESULT_OK, new Intent()
                                .putExtra("webUrl", getIntent().getStringExtra("webUrl")));
                    }

                    if (fromFirst) {
                        checkCollectAndNavigate();
                    } else {
                        finish();
                    }
                }
            }, true).verify(info, postBox);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies cloud books that are not yet collected locally into MY_COLLECTION. The filtering runs
     * on the calling thread; fetching each book's details and inserting rows happen on a new
     * background thread, and an EventBus "1" event is posted after each inserted book.
     */
    private void saveCollectionsToDb(final List<ComicsExtendinfo.ExtendInfoBean> collections) {
        try {
            // 只保存本地尚未收藏的漫画
            final List pendingBooks = dataManager.filterUncollected(collections);

            if (pendingBooks == null || pendingBooks.isEmpty()) {
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int k = 0; k < pendingBooks.size(); k++) {
                        ContentValues cv = null;
                        ComicsExtendinfo.ExtendInfoBean book = (ComicsExtendinfo.ExtendInfoBean) pendingBooks.get(k);

                        // Books with an empty store id or "0" are skipped because their details
                        // cannot be loaded.
                        if (!TextUtils.isEmpty(book.store_bookid)
                                && !TextUtils.equals(book.store_bookid, "0")) {
                            // The detail reply is both cached through saveDetail and parsed here,
                            // so later detail screens can reuse it.
                            String bookBackStr = BookDetailLoader.loadDetail(LoginActivity.this,
                                    book.store_bookid);
                            BookDetailLoader.saveDetail(LoginActivity.this,
                                    book.store_bookid, bookBackStr);

                            String info = CommonUtils.getJsonValue(bookBackStr, "info");
                            MhdBookBean dataSource = new MhdBookBean();

                            if (info != null && !info.isEmpty()) {
                                dataSource = JsonUtils.parseObject(info, MhdBookBean.class);
                                if (dataSource != null) {
                                    cv = new ContentValues();
                                    cv.put("mid", book.store_bookid);
                                    cv.put("bigmid", book.bigbookid);
                                    cv.put("bigmname", dataSource.title);
                                    cv.put("lastselect", 0);
                                    cv.put("mname", dataSource.title);
                                    cv.put("superscript", dataSource.superscript == null ? "" : dataSource.superscript);
                                    cv.put("cid", 0);
                                    cv.put("cname", DEFAULT_TEXT_B);
                                    cv.put("cnum", 0);
                                    cv.put("author", dataSource.author);
                                    cv.put("score", dataSource.gradescore);
                                    cv.put("logourl", dataSource.cover);
                                    cv.put("processtype", dataSource.progresstype);
                                    cv.put("upflag", 0);
                                    cv.put("cate", 1);
                                    cv.put("pageurl", DEFAULT_TEXT_B);
                                    cv.put("first", 1);
                                    cv.put("CLICKPID", 0);
                                }
                            }

                            // The first comic source supplies the latest chapter name, update time
                            // and chapter count; a book without sources is still inserted without
                            // those columns.
                            List<ComicssourceBean> list = dataSource != null ? dataSource.comicssource : null;
                            if (list != null && !list.isEmpty() && cv != null) {
                                cv.put("UPDATAPARTNAME", list.get(0).updatemessage);
                                cv.put("LASTUPTIME", list.get(0).updated);
                                cv.put("lastupcid", Integer.valueOf(list.get(0).chaptersCount));
                            }

                            // A book whose details did not parse leaves cv null and is skipped.
                            if (cv == null) {
                                continue;
                            }

                            dataManager.insert("MY_COLLECTION", cv);
                            EventBus.getDefault().post("1");
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the profile only when online; a failed request is ignored, so the USER row and
     * profile file are simply not written.
     */
    private void fetchUserInfo(String userId) {
        if (CommonUtils.isNetworkAvailable(this)) {
            ApiClient.getUserInfo(this, userId, new ResponseCallback2(this) {
                @Override
                public void onResponseSuc(String responseInfo) {
                    parseUserInfo(responseInfo);
                }

                @Override
                public void onResponseFail(Throwable error, String response) {
                }
            });
        }
    }

    /**
     * Writes the profile file, the chat token and black-list flag, then for valid ids copies the
     * profile into AppConfig.UserInfo2 and inserts a USER row combining profile fields with the
     * login fields set earlier.
     */
    private void parseUserInfo(String responseInfo) {
        if (TextUtils.isEmpty(responseInfo)) return;

        String userInfo = CommonUtils.getJsonValue(responseInfo, "info");
        if (TextUtils.isEmpty(userInfo)) return;

        try {
            UserInfoBean user = JsonUtils.parseObject(userInfo, UserInfoBean.class);

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("", user.id);
            jsonObj.put("profileimageurl", user.profileimageurl);
            jsonObj.put("screenname", user.screenname);

            String jsonStr = (jsonObj instanceof JSONObject) ?
                    NBSJSONObjectInstrumentation.toString(jsonObj) : jsonObj.toString();
            // Writing this file is what makes the next onCreate redirect to the one-key screen.
            CommonUtils.writeFile(localLoginDir, userInfoFileName, jsonStr);

            putPrefString("rongtoken", user.rongtoken);
            putPrefBoolean("isBlackUser", TextUtils.equals(user.isblack, "1"));
            RongConnectHelper.connect(user.rongtoken, this);

            if (!TextUtils.isEmpty(user.id)) {
                AppConfig.UserInfo2.uid = user.id;

                if (TextUtils.equals(user.id, "1")) {
                    MobclickAgent.onEvent(this, "loginuserid", "userinfo userid is 1");
                }

                // Same rule as parseLoginResponse: ids up to 20 clear the USER table and stop, so
                // no row is written.
                if (Integer.parseInt(user.id) <= 20) {
                    MobclickAgent.onEvent(this, "useridunnormal", "LoginActivity parserUserInfoJson" + user.id);
                    dataManager.clearTable("USER");
                    return;
                } else {
                    if (NetworkSettingUtil.isEnabled((Context) this)) {
                        ChatHelper.init(this);
                    }

                    fetchCloudBooks();

                    AppConfig.UserInfo2.profileimageurl = user.profileimageurl;
                    AppConfig.UserInfo2.signatures = user.signature;
                    AppConfig.UserInfo2.screenname = user.screenname;
                    AppConfig.UserInfo2.fromarea = user.fromarea;
                    AppConfig.UserInfo2.birthday = user.birthday;
                    AppConfig.UserInfo2.gender = user.gender;
                    AppConfig.UserInfo2.userlevel = user.userlevel;
                    AppConfig.UserInfo2.userno = user.userno;
                    AppConfig.UserInfo2.newusertime = user.newusertime;

                    // A non-negative newusertime marks the user as type "2"; a null value skips
                    // the check.
                    if (AppConfig.UserInfo2.newusertime != null &&
                            Integer.parseInt(AppConfig.UserInfo2.newusertime) >= 0) {
                        NewUserUtils.setUserType(this, "2");
                    }
                    // The current time is saved in seconds, not milliseconds.
                    SpUtils.putLong(this, "com.android.comicsisland", "newUserTime",
                            System.currentTimeMillis() / 1000);

                    handleShareForFree();

                    ContentValues cv = new ContentValues();

                    // For login type "2" only the device fields are refreshed; any other type also
                    // stores the third-party token, platform, login info and ids filled by
                    // buildUserInfoMap or the saved record.
                    if (TextUtils.equals("2", AppConfig.UserInfo2.islogintype)) {
                        AppConfig.UserInfo2.lastlogindevicename = DeviceUtils.getDeviceName(this);
                        AppConfig.UserInfo2.lastloginsystemversion = DeviceUtils.getSystemVersion(this);
                    } else {
                        cv.put("accesstoken", AppConfig.UserInfo2.accesstoken);
                        cv.put("platform", AppConfig.UserInfo2.platform);
                        cv.put("logininfo", AppConfig.UserInfo2.logininfo);
                        cv.put("otheruid", AppConfig.UserInfo2.otherUid);
                        cv.put("unionid", AppConfig.UserInfo2.otherUnionid);
                    }

                    cv.put("userno", AppConfig.UserInfo2.userno);
                    cv.put("uid", AppConfig.UserInfo2.uid);
                    cv.put("islogout", AppConfig.UserInfo2.islogout);
                    cv.put("islogintype", AppConfig.UserInfo2.islogintype);
                    cv.put("postbox", AppConfig.UserInfo2.postbox);
                    cv.put("screenname", AppConfig.UserInfo2.screenname);
                    cv.put("profileimageurl", AppConfig.UserInfo2.profileimageurl);
                    cv.put("gender", AppConfig.UserInfo2.gender);
                    cv.put("lastlogindevicename", AppConfig.UserInfo2.lastlogindevicename);
                    cv.put("lastloginsystemversion", AppConfig.UserInfo2.lastloginsystemversion);
                    cv.put("discusscount", discussCount);
                    cv.put("zhuishuId", AppConfig.UserInfo2.zhuishuId);
                    cv.put("address", AppConfig.UserInfo2.fromarea);
                    cv.put("birthday", AppConfig.UserInfo2.birthday);
                    cv.put("signatures", AppConfig.UserInfo2.signatures);
                    cv.put("userlevel", AppConfig.UserInfo2.userlevel);
                    cv.put("newusertime", AppConfig.UserInfo2.newusertime);
                    dataManager.insert("USER", cv);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Credits a share-for-free referral to the stored sharer after login. The "new user" record is
     * used when newusertime is at least 172800, the share happened within 24 hours and all three
     * ids are stored; otherwise the "old user" record is used when present. A record whose sharer
     * is the current user is never sent.
     */
    private void handleShareForFree() {
        try {
            String newUserId = SpUtils.getString(this, "com.android.comicsisland",
                    "shareforfree_newuser_userid", "");
            String newBigBookId = SpUtils.getString(this, "com.android.comicsisland",
                    "shareforfree_newuser_bigbookid", "");
            String newStoreBookId = SpUtils.getString(this, "com.android.comicsisland",
                    "shareforfree_newuser_storebookid", "");
            long newShareTime = SpUtils.getLong(this, "com.android.comicsisland",
                    "shareforfree_newuser_time", 0L);
            String oldUserId = SpUtils.getString(this, "com.android.comicsisland",
                    "shareforfree_olduser_userid", "");
            String oldBigBookId = SpUtils.getString(this, "com.android.comicsisland",
                    "shareforfree_olduser_bigbookid", "");
            String oldStoreBookId = SpUtils.getString(this, "com.android.comicsisland",
                    "shareforfree_olduser_storebookid", "");

            // 距离分享时间的小时数
            int shareDistance = 0;
            // Hours since the share, truncated; the stored time is compared with
            // currentTimeMillis, so it is in milliseconds. Example: a share 30 hours ago gives 30,
            // which fails the 24-hour check and falls to the old-user branch.
            if (newShareTime != 0) {
                shareDistance = (int) ((System.currentTimeMillis() - newShareTime)
                        / 1000 / 60 / 60);
            }

            // A null or non-numeric newusertime throws here, and the catch below skips both
            // requests.
            int newUserTime = Integer.parseInt(AppConfig.UserInfo2.newusertime);
            if (newUserTime >= 172800 && shareDistance <= 24 &&
                    !TextUtils.isEmpty(newUserId) &&
                    !TextUtils.isEmpty(newBigBookId) &&
                    !TextUtils.isEmpty(newStoreBookId)) {
                if (!TextUtils.equals(AppConfig.UserInfo2.uid, newUserId)) {
                    ApiClient.shareForFree(this, newUserId, AppConfig.UserInfo2.uid,
                            "1", newBigBookId, newStoreBookId,
                            new ResponseCallback2(this) {
                                @Override
                                public void onResponseSuc(String content) {
                                }

                                @Override
                                public void onResponseFail(Throwable error, String response) {
                                }
                            });
                }
            } else if (!TextUtils.isEmpty(oldUserId) && !TextUtils.isEmpty(oldBigBookId)
                    && !TextUtils.equals(AppConfig.UserInfo2.uid, oldUserId)) {
                ApiClient.shareForFree(this, oldUserId, AppConfig.UserInfo2.uid,
                        "2", oldBigBookId, oldStoreBookId,
                        new ResponseCallback2(this) {
                            @Override
                            public void onResponseSuc(String content) {
                            }

                            @Override
                            public void onResponseFail(Throwable error, String response) {
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the user's cloud data when online; a failed request is ignored.
     */
    private void fetchCloudBooks() {
        if (CommonUtils.isNetworkAvailable(this)) {
            ApiClient.getCloudCollection(this, AppConfig.UserInfo2.uid, new ResponseCallback2(this) {
                @Override
                public void onResponseSuc(String content) {
                    handleCloudBooks(content);
                }

                @Override
                public void onResponseFail(Throwable error, String response) {
                }
            });
        }
    }

    /**
     * Only a "200" reply is used: any blogs part is saved as a file on external storage, and a
     * non-empty cloud book list is handed to CollectUpdateService.
     */
    private void handleCloudBooks(String content) {
        if (TextUtils.equals("200", CommonUtils.getJsonValue(content, "code"))) {
            try {
                String info = CommonUtils.getJsonValue(content, "info");

                if (!CommonUtils.isBlank(CommonUtils.getJsonValue(info, "blogs"))) {
                    String dirPath = Environment.getExternalStorageDirectory() + "/VisitActivity/";
                    CommonUtils.writeFile(dirPath, "BlogCollectjson", content);
                }

                List<CloudBookBean> cloudBooks = JsonUtils.parseList(
                        CommonUtils.getJsonValue(info, "cloudbook"),
                        new TypeToken<ArrayList<CloudBookBean>>() {
                        }.getType());

                if (cloudBooks != null && !cloudBooks.isEmpty()) {
                    CollectUpdateService.start(this, cloudBooks);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the SDK profile into the server's login map: each platform's own keys for location,
     * nickname and avatar are renamed, a gender code and platform code are set, and all raw values
     * are joined into logininfo. Returns null when the SDK has no user id; otherwise it also
     * mirrors the map into AppConfig.UserInfo2.
     */
    private Map<String, Object> buildUserInfoMap(String platformName, HashMap<String, Object> userInfo) {
        Map<String, Object> result = new HashMap<>();

        if ("QQ".equals(platformName)) {
            if ("".equals(userInfo.get("gender"))) {
                result.put("gender", "1");
            } else {
                result.put("gender", "2");
            }
            result.put("platform", PLATFORM_CODE_QQ);
            result.put("location", userInfo.get("province").toString());
            result.put("screen_name", userInfo.get("nickname").toString());
            result.put("profile_image_url", userInfo.get("figureurl_qq_2").toString());
        } else if ("Wechat".equals(platformName)) {
            result.put("gender", userInfo.get(""));
            result.put("platform", THIRD_PARTY_LOGIN_TYPE);
            result.put("location", userInfo.get("province").toString());
            result.put("screen_name", userInfo.get("nickname").toString());
            result.put("profile_image_url", userInfo.get("headimgurl").toString());
        } else {
            if ("".equals(userInfo.get("gender").toString())) {
                result.put("gender", "2");
            } else {
                result.put("gender", "1");
            }
            result.put("platform", PLATFORM_CODE_WECHAT);
            result.put("location", userInfo.get("location").toString());
            result.put("screen_name", userInfo.get("name").toString());
            result.put("profile_image_url", userInfo.get("profile_image_url").toString());
        }

        // Values are appended in the HashMap's iteration order, so the order of fields in
        // logininfo is not fixed.
        StringBuilder loginInfo = new StringBuilder();
        for (String key : userInfo.keySet()) {
            loginInfo.append(userInfo.get(key)).append(DEFAULT_TEXT_A);
        }
        result.put("logininfo", loginInfo.toString());

        result.put("islogout", "1");

        // Device manufacturer and Android release are recorded as the last login device.
        result.put("lastlogindevicename", Build.MANUFACTURER);
        result.put("lastloginsystemversion", Build.VERSION.RELEASE);

        String uid = DEFAULT_TEXT_A;
        try {
            // The platform user id comes from the SDK's stored authorization; any exception leaves
            // the default, which the empty check below then rejects.
            uid = ShareSDK.getPlatform(platformName).getDb().getUserId();
        } catch (Exception ignored) {
        }

        if (TextUtils.isEmpty(uid)) {
            return null;
        }

        result.put("uid", uid);
        result.put("platformunionid", unionId);
        result.put("access_token", DEFAULT_TEXT_A);

        // Mirroring these fields makes logininfo non-empty, so submitThirdPartyLogin skips
        // restoring them from the saved file, and parseUserInfo later copies them into the USER
        // row.
        AppConfig.UserInfo2.otherUid = result.get("uid").toString();
        AppConfig.UserInfo2.otherUnionid = result.get("platformunionid").toString();
        AppConfig.UserInfo2.islogout = result.get("islogout").toString();
        AppConfig.UserInfo2.screenname = result.get("screen_name").toString();
        AppConfig.UserInfo2.profileimageurl = result.get("profile_image_url").toString();
        AppConfig.UserInfo2.gender = result.get("gender").toString();
        AppConfig.UserInfo2.accesstoken = result.get("access_token").toString();
        AppConfig.UserInfo2.platform = result.get("platform").toString();
        AppConfig.UserInfo2.lastlogindevicename = result.get("lastlogindevicename").toString();
        AppConfig.UserInfo2.lastloginsystemversion = result.get("lastloginsystemversion").toString();
        AppConfig.UserInfo2.logininfo = result.get("logininfo").toString();

        return result;
    }
}
