/*
 * Base screen that the app's activities extend. It sets up shared state in onCreate: the activity
 * stack entry, the private preferences file, one parameter map under several field names, and the
 * display metrics. Screens fill that map or build a JSON body, then start a GET or POST through
 * one of many same-behaving request methods. Each request reconfigures the per-activity HttpClient
 * and can show the shared progress dialog. Answers return through onRequestError(String,int),
 * deliverAnswer or deliverFailure, which call a long list of empty hooks that subclasses override.
 * The rest provides toasts posted through a main-thread Handler, preference shortcuts, the version
 * check and APK download with a signature check before install, banner navigation and popup setup.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.view.Window;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.VersionInfoBean;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.http.ClientConfig;
import com.android.comicsisland.http.HttpClient;
import com.android.comicsisland.http.RequestParams;
import com.android.comicsisland.listener.PayHintListener;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.PreferenceUtil;
import com.android.comicsisland.utils.UiUtils;
import com.android.comicsisland.tools.ImageViewLoader;
import com.android.comicsisland.tools.LoadingProgressDialog;
import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.view.LoadingView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * Download modes for checkVersion. With MODE_MANUAL an app that is already current also gets a
     * toast. MODE_SILENT, like any other value, only reacts when the server reports a newer
     * version.
     */
    protected static final int MODE_SILENT = 1;
    protected static final int MODE_MANUAL = 2;
    /**
     * One dialog shared by all requests. showProgressDialog creates it on first use and every
     * later call reuses it, so it is never rebuilt while the activity lives.
     */
    private ProgressDialog progressDialog;
    /**
     * Created by showLoadingView and reset to null by dismissLoadingView, so the next show after a
     * dismiss builds a fresh view carrying its own text.
     */
    private LoadingView loadingView = null;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /** The image-loading callback the screens hand to their list adapters with imageLoader. */
    protected com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadCallback =
            new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener();

    /**
     * One client per activity. Each request method re-registers the "comics" cookie spec and sets
     * a new ClientConfig on it before sending, so the request started last decides that setup.
     */
    private HttpClient httpManager = new HttpClient();
    /**
     * Created in onCreate and shared by the six HashMap alias fields declared further down.
     * getRequest and doPost copy every entry into the outgoing parameters without clearing the
     * map, so entries stay for later requests until a screen removes them.
     */
    protected HashMap<String, String> params;
    /** Requests waiting to be sent; a screen clears it before it asks anew. */
    protected List<String> pendingList = new java.util.ArrayList<String>();
    /**
     * Set in onCreate to an ActivityHandler built for this activity. downloadFile sends it a
     * message with code 2 when a download throws.
     */
    protected Handler handler;
    /**
     * Filled only by addPopupWindow. onDestroy dismisses each entry, so a popup that must close
     * with the screen has to be added here.
     */
    private List<PopupWindow> popupWindows = new java.util.ArrayList<PopupWindow>();

    public DisplayMetrics displayMetrics;
    /**
     * Static, so every activity reads the size measured by whichever onCreate ran last.
     * getScreenWidth and getScreenHeight return these shared values, not a per-instance copy.
     */
    public static int screenWidth;
    public static int screenHeight;
    public float density;

    /**
     * Both fields point at the private "com.android.comicsisland" file. The single editor is
     * reused by every put method, and each put commits immediately.
     */
    private SharedPreferences preferences;
    private Editor preferencesEditor;

    /**
     * Built while the activity object is constructed on the main thread, so its messages are
     * handled on the main looper. That lets showText and showResourceToast be called from any
     * thread.
     */
    private MessageHandler messageHandler = new MessageHandler();

    /**
     * checkVersion compares the installed version name with versionnumber here, and
     * showUpdateDialog prints versionnumber and releasenotes. Both read whatever a screen stored
     * in this object, so it must be filled before either runs.
     */
    protected VersionInfoBean versionInfo = new VersionInfoBean();

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with removeActivity in onDestroy, so the shared ActivityStack holds this screen
        // from creation until destruction.
        ActivityStack.getInstance().pushActivity(this);
        // A window feature must be requested before any content is set. Running it in the base
        // onCreate puts it ahead of a subclass's setContentView placed after super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        preferences = getSharedPreferences("com.android.comicsisland", Context.MODE_PRIVATE);
        // The editor is taken from the same file as preferences, so a value written by any put
        // method is read back by the get methods.
        preferencesEditor = getSharedPreferences("com.android.comicsisland", Context.MODE_PRIVATE).edit();
        params = new HashMap<String, String>();
        // Each alias holds the same map object, not a copy. A put through requestParams, paramList
        // or any other name lands in params and is sent by getRequest or doPost.
        requestParams = paramList = reqParam = pendingRequests = requestParamList = pendingParams = params;
        context = this;
        // Both flags get the same value. It is true only when the launching intent has a
        // "from_push" extra set to true; a missing intent or extra gives false.
        fromPush = from_push = getIntent() != null && getIntent().getBooleanExtra("from_push", false);

        handler = new ActivityHandler(this);
        
        displayMetrics = new DisplayMetrics();
        // Measures the default display once per create. For example, 1080 x 1920 pixels at density
        // 3.0 stores 1080 and 1920 in the static fields and 3.0 in density, which is a screen
        // 360dp wide.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
    }

    protected int getScreenWidth() {
        return screenWidth;
    }

    protected int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Shows the shared progress dialog with no text change; see showProgressDialog for when it
     * appears.
     */
    protected void showLoading() {
        showProgressDialog();
    }

    /**
     * Empty hooks for subclasses to override.
     */
    protected void onBeforeLoad() {

    }

    protected void onAfterLoad() {

    }

    /**
     * Despite its name, this is where an answer enters the response path. It hides the progress
     * dialog, then deliverResponse passes result and index to every response hook in order. The
     * index is the code the caller chose for the request, so a screen can tell several requests
     * apart. deliverAnswer also routes here.
     */
    protected void onRequestError(String result, int index) {
        hideProgressDialog();
        deliverResponse(result, index);
    }

    /**
     * Only hides the dialog; no response hook is called.
     */
    protected void onRequestFinished() {
        hideProgressDialog();
    }

    /**
     * Checks the image cache first. On a hit, the image is shown at once and the optional progress
     * bar is hidden. On a miss, a new ImageViewLoader gets the view, bar, both fallback images and
     * the flag, then is started with the path, so each uncached call starts its own loader.
     */
    protected void loadImage(ImageView imageView, ProgressBar progressBar, String path, int defaultImgId, int loadFailedImgId,
            boolean flag) {
        String viewPath = ImageViewLoader.getCachedPath(path);
        if (viewPath != null) {
            ImageViewLoader.displayCachedImage(viewPath, imageView, defaultImgId, loadFailedImgId, flag);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        } else {
            ImageViewLoader downloader = new ImageViewLoader(imageView, progressBar, defaultImgId, loadFailedImgId, flag);
            downloader.execute(path);
        }
    }

    protected void getRequest(String url, boolean show, int index) {
        // Passes a null context, so the answer goes to ActivityNetCallback rather than
        // ActivityNetCallbackWithToast.
        getRequest(url, show, null, index);
    }
    
    /**
     * Reads the channel from the app's meta-data, first as a string and then as an integer. It
     * returns "" when the package info or the meta-data bundle cannot be read, because both
     * exceptions are swallowed.
     */
    public String getChannelId() {
		String channelId = "";
		ApplicationInfo info = null;
    	try {
    		info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
    		// Throws, and is caught below, when the app has no meta-data bundle; channelId then
    		// stays "".
    		channelId = info.metaData.getString("UMENG_CHANNEL");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	// 渠道号也可能以整数形式配置
    	if (channelId == null || "".equals(channelId))
    		try {
        		// Bundle.getString gives null for an entry stored as a number, so the entry is
        		// read again with getInt. A value of 1001 becomes "1001", and a missing entry
        		// gives getInt's default 0, returned as "0". A null info makes this throw, and the
        		// empty catch leaves "".
        		channelId = info.metaData.getInt("UMENG_CHANNEL") + "";
    		} catch (Exception e2) {
    			
    		}
    	
    	return channelId;
    }

    /**
     * Builds the query from a channel id plus every entry in params. It installs the cookie spec
     * and a new ClientConfig on the shared client, optionally shows the dialog, and sends a GET
     * whose callback is built with this activity and index.
     */
    protected void getRequest(String url, boolean show, Context context, int index) {
        RequestParams requestParams = new RequestParams();
        // The channel id is put before params are copied, so it is sent on every GET. A
        // "channelid" entry in params is put afterwards under the same key.
        requestParams.put("channelid", getChannelId());
        if (params != null && !params.isEmpty()) {
            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                requestParams.put(key, params.get(key));
            }
        }
        // Registers a new cookie spec factory under the name "comics" and selects it through the
        // standard "http.protocol.cookie-policy" parameter, so the client handles cookies with
        // that spec. The three POST methods repeat this with their own factory classes.
        FirstActivityCookieSpecFactory cookieSpecFactory = new FirstActivityCookieSpecFactory(this);
        httpManager.getHttpClient().getCookieSpecs().register("comics", cookieSpecFactory);
        httpManager.getHttpClient().getParams().setParameter("http.protocol.cookie-policy", "comics");
        ClientConfig clientConfig = new ClientConfig(this);
        // A new ClientConfig bound to this activity replaces the previous one on every request.
        httpManager.setClientConfig(clientConfig);
        // Shown before sending. onRequestError(String,int), onRequestFinished and deliverFailure
        // are the methods here that hide it again.
        if (show) {
            showProgressDialog();
        }
        // A non-null context selects the client's context-taking get with
        // ActivityNetCallbackWithToast. A null context selects the plain get with
        // ActivityNetCallback.
        if (context != null) {
            httpManager.get(context, url, requestParams, new ActivityNetCallbackWithToast(this, index));
        } else {
            httpManager.get(url, requestParams, new ActivityNetCallback(this, index));
        }
    }

    /**
     * Unlike getRequest, no channel id is added; only the entries in params are posted. The answer
     * goes to ActivityFailureLogCallback, built with index. Cookie and config setup match
     * getRequest.
     */
    protected void doPost(String url, boolean show, int index) {
        RequestParams requestParams = new RequestParams();
        if (params != null && !params.isEmpty()) {
            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                requestParams.put(key, params.get(key));
            }
        }
        SecondActivityCookieSpecFactory cookieSpecFactory = new SecondActivityCookieSpecFactory(this);
        httpManager.getHttpClient().getCookieSpecs().register("comics", cookieSpecFactory);
        httpManager.getHttpClient().getParams().setParameter("http.protocol.cookie-policy", "comics");
        ClientConfig clientConfig = new ClientConfig(this);
        httpManager.setClientConfig(clientConfig);
        if (show) {
            showProgressDialog();
        }
        httpManager.post(url, requestParams, new ActivityFailureLogCallback(this, index));
    }

    /**
     * Sends json.toString() as a UTF-8 body with content type application/json, through the
     * application context, with ActivitySilentCallback. The query parameters are a new empty
     * RequestParams, so entries in params are not sent. A null json throws NullPointerException,
     * which is not caught.
     */
    protected void doPostJson(String url, JSONObject json, boolean show, int index) {
        try {
            StringEntity entity = new StringEntity(json.toString(), "UTF-8");
            RequestParams requestParams = new RequestParams();
            ThirdActivityCookieSpecFactory cookieSpecFactory = new ThirdActivityCookieSpecFactory(this);
            httpManager.getHttpClient().getCookieSpecs().register("comics", cookieSpecFactory);
            httpManager.getHttpClient().getParams().setParameter("http.protocol.cookie-policy", "comics");
            ClientConfig clientConfig = new ClientConfig(this);
            httpManager.setClientConfig(clientConfig);
            if (show) {
                showProgressDialog();
            }
            String realUrl = HttpClient.getUrlWithQueryString(url, requestParams);
            httpManager.post(getApplicationContext(), realUrl, entity, "application/json", new ActivitySilentCallback(this, index));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same path as doPostJson but takes a ready text body, still labelled
     * application/json, and answers through LoadCallback. Every JSON-text request wrapper further
     * down ends here.
     */
    protected void doPostString(String url, String txt, boolean show, int index) {
        try {
            StringEntity entity = new StringEntity(txt, "UTF-8");
            RequestParams requestParams = new RequestParams();
            FourthActivityCookieSpecFactory cookieSpecFactory = new FourthActivityCookieSpecFactory(this);
            httpManager.getHttpClient().getCookieSpecs().register("comics", cookieSpecFactory);
            httpManager.getHttpClient().getParams().setParameter("http.protocol.cookie-policy", "comics");
            ClientConfig clientConfig = new ClientConfig(this);
            httpManager.setClientConfig(clientConfig);
            if (show) {
                showProgressDialog();
            }
            String realUrl = HttpClient.getUrlWithQueryString(url, requestParams);
            httpManager.post(getApplicationContext(), realUrl, entity, "application/json", new LoadCallback(this, index));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    public HttpClient getHttpManager() {
        return httpManager;
    }

    /**
     * Replaces the whole client. Each request method configures whichever client is set at the
     * moment it runs.
     */
    public void setHttpManager(HttpClient httpManager) {
        this.httpManager = httpManager;
    }

    /**
     * Stores the pair in the shared map even when value is null or empty. A key that
     * CommonUtils.isEmpty rejects is dropped and only logged as a warning.
     */
    protected void putParam(String key, String value) {
        if (!CommonUtils.isEmpty(key))
            params.put(key, value);
        else {
            Log.w("map.put()", "key:" + key + " value:" + value);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared stack, then dismisses the popups added through
        // addPopupWindow. Popups set up only by setupPopupWindow are not in that list and stay
        // open.
        ActivityStack.getInstance().removeActivity(this);
        for (PopupWindow popupWindow : popupWindows) {
            popupWindow.dismiss();
        }
    }

    /**
     * These overrides only call through. Android requires a subclass overriding any of them to
     * still call super, or it throws SuperNotCalledException.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// A screen inside the tab host leaves its keys to the host, which asks before leaving.
    	return getParent() == null && super.onKeyDown(keyCode, event);
    }

    /**
     * Starts clazz from the given context with no extras or flags. Precondition: context should be
     * an Activity, because starting from another context kind needs FLAG_ACTIVITY_NEW_TASK, which
     * is not set here.
     */
    protected void navigateTo(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }

    /**
     * The getters return defaultValue for a missing key. A key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    protected String getPreferenceString(String name, String defaultValue) {
        return preferences.getString(name, defaultValue);
    }

    protected int getPreferenceInt(String name, int defaultValue) {
        return preferences.getInt(name, defaultValue);
    }

    protected boolean getPreferenceBoolean(String name, boolean defaultValue) {
        return preferences.getBoolean(name, defaultValue);
    }

    protected float getPreferenceFloat(String name, float defaultValue) {
        return preferences.getFloat(name, defaultValue);
    }

    /**
     * Each put commits synchronously on the calling thread and returns commit's result, which is
     * false when the disk write failed.
     */
    protected boolean putPreferenceString(String name, String value) {
        preferencesEditor.putString(name, value);
        return preferencesEditor.commit();
    }

    protected boolean putPreferenceInt(String name, int value) {
        preferencesEditor.putInt(name, value);
        return preferencesEditor.commit();
    }

    protected boolean putPreferenceBoolean(String name, boolean value) {
        preferencesEditor.putBoolean(name, value);
        return preferencesEditor.commit();
    }

    protected boolean putPreferenceLong(String name, long value) {
        preferencesEditor.putLong(name, value);
        return preferencesEditor.commit();
    }

    protected boolean putPreferenceFloat(String name, float value) {
        preferencesEditor.putFloat(name, value);
        return preferencesEditor.commit();
    }

    /**
     * Cancels rather than dismisses, and keeps the dialog object for reuse by showProgressDialog.
     * While the activity is finishing nothing is done. An exception, for example from a window
     * already gone, is only printed.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            if (!this.isFinishing()) {
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null or empty text shows nothing, so callers can pass a server message without checking it
     * first.
     */
    protected void showToast(String text, int duration) {
        if (!CommonUtils.isEmpty(text)) {
            Toast.makeText(this, text, duration).show();
        }
    }

    /**
     * The first call creates a LoadingProgressDialog that back can cancel but an outside touch
     * cannot; later calls reuse it. It is not shown while the activity is finishing, and a show
     * that throws is only printed.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!this.isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        public static final int MSG_TOAST_TEXT = 0;
        public static final int MSG_TOAST_RES = 1;
        public static final int MSG_CUSTOM = 2;

        /**
         * The toast content is kept in these fields, not in the message. The value shown is
         * whatever was stored last before the message is handled.
         */
        private String text = null;
        private int resId;

        @SuppressLint("ShowToast")
        @Override
        public void handleMessage(Message msg) {
            // Checks the interrupt flag of the thread the handler runs on; if it is set, the
            // message is dropped.
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                case MSG_TOAST_TEXT:
                    Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_TOAST_RES:
                    Toast.makeText(getBaseContext(), resId, Toast.LENGTH_SHORT).show();
                    break;
                // Catches MSG_CUSTOM and any code a subclass sends through sendMessage or
                // sendMessageDelayed.
                default:
                    handleCustomMessage(msg.what);
                    break;
                }
            }
        }
    }

    /**
     * Empty here. Runs on the main thread for every code other than MSG_TOAST_TEXT and
     * MSG_TOAST_RES.
     */
    protected void handleCustomMessage(int what) {

    }

    /**
     * The messages are empty: the code is their only content.
     */
    public void sendMessage(int msgWhat) {
        messageHandler.sendEmptyMessage(msgWhat);
    }

    public void sendMessageDelayed(int msgWhat, long delayMillis) {
        messageHandler.sendEmptyMessageDelayed(msgWhat, delayMillis);
    }

    public void showText(String sendWhat) {
        // The field must be set before the message is queued, because the handler reads it when it
        // runs.
        messageHandler.text = sendWhat;
        sendMessage(MessageHandler.MSG_TOAST_TEXT);
    }
    
    /**
     * 自定义的吐司
     * @param text 吐司显示的文字
     * @param gravity 吐司的位置，可以是 Gravity.CENTER/Gravity.BOTTOM/Gravity.TOP/Gravity.LEFT/Gravity.RIGHT
     * @param xOffset x偏移量
     * @param yOffset y偏移量
     */
    public void showCustomToast(String text,int gravity,int xOffset,int yOffset,int textSize){
    	// The duration is always LENGTH_LONG. textSize goes through TextView.setTextSize(float),
    	// so it is in scaled pixels. The layout comes from R.layout.my_toast and the text view
    	// from R.id.toast_text.
    	LayoutInflater inflater = LayoutInflater.from(this);
    	View layout = inflater.inflate(R.layout.my_toast, null);
    	Toast toast = new Toast(getApplicationContext());
    	TextView textTerm = (TextView) layout.findViewById(R.id.toast_text);
    	textTerm.setText(text);
    	textTerm.setTextSize(textSize);
    	toast.setGravity(gravity, xOffset, yOffset);
    	toast.setDuration(Toast.LENGTH_LONG);
    	toast.setView(layout);
    	toast.show();
    }
    
    /**
     * 在屏幕顶部显示短吐司，gravity 参数未使用
     * @param text
     * @param gravity
     */
    public void showTopToast(String text,int gravity){
    	Toast toast =  Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT);
    	// The vertical offset is the R.dimen.dp_70dp dimension converted to whole pixels and
    	// measured down from the top edge; the horizontal offset is 0.
    	toast.setGravity(Gravity.TOP, 0,getResources().getDimensionPixelSize(R.dimen.dp_70dp) );
    	toast.show();
    }

    public void showResourceToast(int resId) {
        // Like showText, the resource id is stored in a field before the message code is sent.
        messageHandler.resId = resId;
        sendMessage(MessageHandler.MSG_TOAST_RES);
    }

    /**
     * Propagates NameNotFoundException from the package manager; checkVersion passes it on to its
     * own caller.
     */
    protected String getVersionName() throws Exception {
        return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }

    /**
     * Builds a two-line message with the new version number and the release notes. The positive
     * button gets an AppDownloadClickListener for this activity, the negative one a
     * DialogDismissListener2. The dialog is built on the given context.
     */
    public void showUpdateDialog(Context context) {

        StringBuilder sb = new StringBuilder();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(getResources().getString(R.string.findnewversion));
        // For example, with versionnumber "3.10" and releasenotes "fixes", the text is the
        // updatanewversion string followed by "3.10", a CRLF, then the version_not string followed
        // by "fixes".
        builder.setMessage(sb.append(getResources().getString(R.string.updatanewversion) + versionInfo.versionnumber + "\r\n")
                .append(getResources().getString(R.string.version_not) + versionInfo.releasenotes));
        builder.setPositiveButton(getResources().getString(R.string.updata_new), new AppDownloadClickListener(this));
        builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogDismissListener2(this));
        builder.show();

    }

    /**
     * count fills the format placeholder of the book_updata string, and books follows on its own
     * line. The single button gets a DialogCloseListener.
     */
    public void showBookUpdateDialog(Context context, int count, String books) {

        StringBuilder sb = new StringBuilder();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setMessage(sb.append(String.format(getResources().getString(R.string.book_updata), count) + "\r\n").append(books));
        builder.setPositiveButton(getResources().getString(R.string.know), new DialogCloseListener(this));
        builder.show();

    }

    /**
     * Shows a horizontal progress dialog that an outside touch cannot close, then starts a
     * DownloadThread with this activity, the path and that dialog.
     */
    protected void downloadApk(String path) {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(getResources().getString(R.string.downloading_apk));
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new DownloadThread(this, path, pd).start();
    }

    /**
     * Only installs an archive that hasMatchingSignature accepts; any other file is deleted and
     * nothing else happens. The read-URI grant lets the installer open the URI that
     * AppUtils.apkUri builds.
     */
    protected void installApk(File apk) {
        if (!hasMatchingSignature(apk)) {
            apk.delete();
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(AppUtils.apkUri(this, apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Returns true only when the archive has the same package name as this app and a signature
     * array equal, element by element and in order, to the installed one. Unreadable archives,
     * missing signatures and any exception give false.
     */
    private boolean hasMatchingSignature(File apk) {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo archive = manager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            // For example, an archive signed with the same key but with another package name fails
            // the first test. An archive from the same package but with any differing signature
            // fails Arrays.equals.
            return getPackageName().equals(archive.packageName) && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Downloads path into ComicsIsland.apk at the root of external storage, replacing any earlier
     * file, and moves the dialog's progress as bytes arrive. It returns the file on success. It
     * returns null when storage is not mounted or any step throws.
     */
    public File downloadFile(String path, ProgressDialog pd) {

        HttpURLConnection connection = null;
        InputStream input = null;
        FileOutputStream output = null;
        try {

            // When storage is not mounted, nothing is downloaded and no message is sent; the
            // method simply returns null.
            if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {

                URL url = new URL(path);
                connection = (HttpURLConnection) url.openConnection();
                // The dialog maximum is the Content-Length header, which is -1 when the server
                // does not send one.
                pd.setMax(connection.getContentLength());
                input = connection.getInputStream();
                File file = new File(Environment.getExternalStorageDirectory(), "ComicsIsland.apk");
                output = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(input);
                // Copies in 2 KB chunks and sets progress to the running total. For example, a
                // 5000-byte file reads 2048, 2048 and 904 bytes, so progress goes 2048, 4096,
                // 5000.
                byte[] buffer = new byte[2 * 1024];
                int offset = 0;
                int size = 0;
                while ((offset = bis.read(buffer)) != -1) {
                    output.write(buffer, 0, offset);
                    size += offset;
                    pd.setProgress(size);
                }

                output.close();
                bis.close();
                input.close();
                connection.disconnect();
                return file;
            }
        } catch (Exception e) {
            // Any failure sends code 2 to handler. A failure in sending that message is ignored,
            // so the method still returns null.
            try {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            } catch (Exception e2) {
            }

        } finally {
            // Repeats the closes for the failure path. Closing a stream that is already closed is
            // harmless, so the success path passes through here too.
            try {
                if (output != null)
                    output.close();
            } catch (Exception e3) {
            }
            try {
                if (input != null)
                    input.close();
            } catch (Exception e3) {
            }
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * Compares the installed version name with versionInfo.versionnumber part by part, splitting
     * both on dots. Missing parts count as 0. The first differing part decides: local higher gives
     * the MODE_MANUAL toast, server higher opens showUpdateDialog. Non-numeric parts make
     * Integer.parseInt throw, and that exception propagates.
     */
    protected void checkVersion(int downloadMode) throws Exception {
        String verName = getVersionName();
        String[] vns = verName.split("\\.");
        String[] ins = versionInfo.versionnumber.split("\\.");
        // max is the longer length. For example, "3.2" against "3.2.1" runs three rounds, and the
        // missing third local part is compared as 0 against 1.
        int max = vns.length > ins.length ? vns.length : ins.length;
        for (int i = 0; i < max; i++) {
            int vn = 0;
            int in = 0;
            if (i < vns.length) {
                vn = Integer.parseInt(vns[i]);
            }
            if (i < ins.length) {
                in = Integer.parseInt(ins[i]);
            }
            // For example, local "3.2" against server "3.10": 3 equals 3, then 2 is less than 10,
            // so the update dialog opens. The parts are compared as numbers, not text.
            if (vn > in) {
                // 本地版本 大于服务器版本
                if (downloadMode == MODE_MANUAL)
                    Toast.makeText(this, R.string.updata, Toast.LENGTH_SHORT).show();
                break;
            } else if (vn < in) {
                // 服务器版本比较新
                showUpdateDialog(this);
                break;
            } else if (vn == in) {
                // Equal parts in every round, such as "3.2" against "3.2.0", mean the app is
                // current; only MODE_MANUAL shows the toast.
                if (i == max - 1) {
                    // 已经是最新版本
                    if (downloadMode == MODE_MANUAL)
                        Toast.makeText(this, R.string.updata, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns 0 when the package cannot be found.
     */
    public int getVersionCode() {
        int versionCode = 0;
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns 4 when the installed package is "com.pad.comicsisland.activity" and 1 for any other
     * or empty name. createParams sends this value as "platform".
     */
    public int getPlatformType() {
        String packageName = getAppPackageName();
        if (!TextUtils.isEmpty(packageName) && packageName.equals("com.pad.comicsisland.activity")) {
            return 4;
        } else {
            return 1;
        }
    }

    /**
     * Reads the package name from ApplicationInfo and returns "" when the lookup fails.
     */
    public String getAppPackageName() {
        String packageName = "";
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            packageName = info.packageName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Builds a JSON text with "mac" and "device_id". Any exception, for example when reading the
     * device id is refused, makes it return null rather than a partial object.
     */
    public String getDeviceInfoJson(Context context) {
        JSONObject json = null;
        String json_res = null;
        try {
            json = new JSONObject();
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(); // 手机码
            String mac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress(); // mac地址
            json.put("mac", mac);
            // device_id falls back in order: IMEI, then the MAC address, then ANDROID_ID. For
            // example, a device with no IMEI but a MAC "aa:bb" sends "aa:bb" as device_id.
            imei = TextUtils.isEmpty(imei) ? mac : imei;
            json.put("device_id", TextUtils.isEmpty(imei) ? Secure.getString(context.getContentResolver(), Secure.ANDROID_ID) : imei);
            json_res = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json_res;

    }

    /**
     * Returns "" when reading the id throws. It can still return null when the telephony service
     * reports no id.
     */
    protected String getDeviceId2() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 加载动画
     * 
     */
    protected void showLoadingView(String text) {
        // The text is applied only when the view is created. A second call without
        // dismissLoadingView in between shows the existing view with its first text.
        if (loadingView == null) {
            loadingView = LoadingView.createDialog(this);
            loadingView.setLoadingText(text);
        }
        if (!this.isFinishing()) {
            try {
                loadingView.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the field after a dismiss so the next showLoadingView builds a new view. While the
     * activity is finishing, the view is neither dismissed nor cleared.
     */
    protected void dismissLoadingView() {
        if (loadingView != null) {
            if (!this.isFinishing()) {
                try {
                    loadingView.dismiss();
                    loadingView = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks for the single top task and returns its top activity's short class name, which is
     * relative to the package when the class is inside it, such as ".BookDetailActivity". A null
     * task list gives null.
     */
    public String getTopActivityName(Activity activity) {
        String currentActivity = null;
        ActivityManager mActivityManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        List<RunningTaskInfo> mRunningTaskInfos = mActivityManager.getRunningTasks(1);
        if (mRunningTaskInfos != null) {
            currentActivity = (mRunningTaskInfos.get(0).topActivity).getShortClassName().toString();
        }
        return currentActivity;
    }

    /**
     * 4.0以下版本popupwindow bug 修正
     * 
     * @param popupWindow
     */
    public void fixPopupWindow(PopupWindow popupWindow) {
        // Acts only on API levels below 14. It reads the popup's private scroll listener by
        // reflection and replaces it with a PopupScrollListener that gets this activity, the
        // anchor field, the popup and the original listener. If reflection fails, the exception is
        // printed and the popup is left as it was.
        if (Build.VERSION.SDK_INT < 14) {
            try {
                Field mAnchorField = PopupWindow.class.getDeclaredField("mAnchor");
                mAnchorField.setAccessible(true);

                Field mOnScrollChangedListenerField = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                mOnScrollChangedListenerField.setAccessible(true);

                OnScrollChangedListener originalListener = (OnScrollChangedListener) mOnScrollChangedListenerField.get(popupWindow);

                mOnScrollChangedListenerField.set(popupWindow, new PopupScrollListener(this, mAnchorField, popupWindow, originalListener));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both helpers return what the system services report and let any exception reach the caller,
     * unlike getDeviceId2.
     */
    public String getImei() {
        return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(); // 手机码
    }

    public String getMacAddress2() {
        return ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
    }

    /**
     * Opens the target a banner names: 1 opens the URL in a browser, 2 and 3 open
     * ResultSearchActivity, 4 opens BookDetailActivity and 5 opens WebViewActivity. A null banner
     * and any other code do nothing.
     */
    protected void handleBannerClick(Context context, BookShopBannerBean content) {
        if (content != null) {
            // A non-numeric or null targetmethod makes parseInt throw here, outside any catch.
            int target = Integer.parseInt(content.targetmethod);
            switch (target) {
            case 1:// 跳转到系统浏览器
                // A malformed URL or a missing browser only shows the url_error toast.
                try {
                    String url = content.targetargument;
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri seturi = Uri.parse(url);
                    intent.setData(seturi);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, getString(R.string.url_error), Toast.LENGTH_LONG).show();
                }

                break;
            case 2: // 跳转到主题专题
                Intent intent2 = new Intent(this, ResultSearchActivity.class);
                // The extra keys, "tittle" included, must match the keys ResultSearchActivity
                // reads; case 2 differs from case 3 only by type "1" and the added selector.
                intent2.putExtra("type", "1");
                intent2.putExtra("tittle", content.title);
                intent2.putExtra("keyword", content.targetargument);
                intent2.putExtra("selector", "subject");
                startActivity(intent2);
                break;
            case 3: // 跳转到搜索结果列表
                Intent intent3 = new Intent(this, ResultSearchActivity.class);
                intent3.putExtra("type", "2");
                intent3.putExtra("keyword", content.targetargument);
                intent3.putExtra("tittle", content.title);
                startActivity(intent3);
                break;
            case 4: // 转向漫画详情
                Intent intent4 = new Intent(this, BookDetailActivity.class);
                intent4.putExtra("bigBookId", content.targetargument);
                startActivity(intent4);
                break;
            case 5: // 广告位
                String rotateUrl = content.targetargument;
                int pos = rotateUrl.indexOf("?");
                String rotateArgs = getPreferenceString("rotateArgs", null);
                if (rotateArgs == null) {
                    // nothing to append
                } else if (pos != -1) {
                    rotateUrl += "&" + rotateArgs;
                } else {
                    rotateUrl += "?" + rotateArgs;
                }
                Intent intent5 = new Intent(context, WebViewActivity.class);
                // "contenturl" carries the extended URL and "url" the banner's original target.
                intent5.putExtra("contenturl", rotateUrl);
                intent5.putExtra("url", content.targetargument);
                startActivity(intent5);
                break;
            }
        }
    }
    
    /**
     * Looks up the chapter row by MID and CID and returns the download path only when the first
     * row's STATES is "7". No row, any other state or a read error gives null.
     */
    public String getDownloadedPath(String mid, String cid) {
    	String path = null;
		DatabaseOperator db = DatabaseOperator.getInstance(this);
		db.open();
		Cursor cursor = db.rawQuery(
				"select * from BOOK_INFO where MID = ? and CID = ?", new String[] { mid, cid });
		try {
			cursor.moveToFirst();
			if (cursor.getCount() > 0 && cursor.getString(cursor.getColumnIndex("STATES")).equals("7")) {
				// The base comes from the "path" entry of the "DownloadPath" preferences; for
				// example, base "/sdcard/ci" with mid "12" and cid "345" gives
				// "/sdcard/ci/12/345".
				path = PrefsUtil.getString(BaseActivity.this, "DownloadPath", "path", "") + "/" + mid + "/" + cid;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return path;
    }


    // ---- Members the screens share (the same request, answer, preference and message helpers under the names
    // ---- the screens call them by).

    /** The request parameters (params) under the names the screens use. */
    protected HashMap<String, String> requestParams;
    protected HashMap<String, String> paramList;
    protected HashMap<String, String> reqParam;
    protected HashMap<String, String> pendingRequests;
    protected HashMap<String, String> requestParamList;
    protected HashMap<String, String> pendingParams;
    /** Whether the screen was opened from a push message ("from_push"). */
    protected boolean fromPush;
    protected boolean from_push;
    /**
     * Set to this activity in onCreate.
     */
    protected Context context;
    /** The page's name and id for the usage reports. */
    protected String pageName;
    /**
     * pageName also labels the lines reportLog writes; it stays null until setPageName or
     * trackPage sets it.
     */
    protected int pageId;
    /**
     * Defaults to true. setStatusBarEnabled is the only setter shown here.
     */
    protected boolean statusBarEnabled = true;
    /**
     * Read when the pay hint answer arrives, not when the request is made, so setting it to null
     * before then drops the answer.
     */
    private PayHintListener payHintListener;

    /** The user-account request's answer comes back under this code (onRemoteCode). */
    protected static final int REQUEST_USER_ACCOUNT = 10000000;

    /** The answer to a request made for this screen elsewhere (ApiClient with a request code). */
    public void deliverAnswer(String result, int index) {
        onRequestError(result, index);
    }

    /** A failed request of this screen, handed to every name the screens take a failure under. */
    public void deliverFailure(Throwable error, String content, int index) {
        hideProgressDialog();
        onRequestError(error, content, index, content);
        onRequestError(error, content, index);
        onRequestFailure(error, content, index, content);
        onRequestFailed(error, content, index, content);
        onLoadFailed(error, content, index, content);
        handleError(error, content, index, content);
        onError(error, content, index);
        onError(error, content, index, content);
        onFailure(error, content, index);
        onLoadError(error, content, index, content);
    }

    /** Hands a request's answer to every name the screens take it under. */
    private void deliverResponse(String result, int index) {
        onResponse(result, index);
        onRequestResult(result, index);
        handleResponse(result, index);
        onRequestSuccess(result, index);
        handleResult(result, index);
        onDataLoaded(result, index);
        onResult(result, index);
        finishQuery(result, index);
        onDataResult(result, index);
        onNetResult(result, index);
        onUploadResult(result, index);
        onLoadSucceeded(result, index);
        onApiResult(result, index);
        onRemoteCode(result, index);
        loadData(result, index);
        onLoadResult(result, index);
        handleChapterResponse(result, index);
        handleSignResponse(result, index);
        dispatchResponse(result, index);
    }

    /**
     * Each response hook is empty; overriding it is how a screen receives answers.
     */
    protected void onResponse(String result, int index) {
    }

    protected void onUploadResult(String result, int index) {
    }

    protected void onRequestResult(String result, int index) {
    }

    protected void handleResponse(String result, int index) {
    }

    protected void onRequestSuccess(String result, int index) {
    }

    protected void handleResult(String result, int index) {
    }

    protected void onDataLoaded(String result, int index) {
    }

    protected void onResult(String result, int index) {
    }

    protected void finishQuery(String result, int index) {
    }

    protected void onDataResult(String result, int index) {
    }

    protected void onNetResult(String result, int index) {
    }

    protected void onLoadSucceeded(String result, int index) {
    }

    protected void onApiResult(String result, int index) {
    }

    protected void dispatchResponse(String result, int index) {
    }

    protected void loadData(String result, int index) {
    }

    protected void onLoadResult(String result, int index) {
    }

    protected void handleChapterResponse(String result, int index) {
    }

    protected void handleSignResponse(String result, int index) {
    }

    /** A failed request, under the names the screens take it under. */
    protected void onRequestError(Throwable error, String content, int index, String message) {
    }

    /**
     * The failure hooks are empty as well and are reached only through deliverFailure.
     */
    protected void onRequestError(Throwable error, String content, int index) {
    }

    protected void onRequestFailure(Throwable error, String content, int index, String message) {
    }

    protected void onRequestFailed(Throwable error, String content, int index, String message) {
    }

    protected void onLoadFailed(Throwable error, String content, int index, String message) {
    }

    protected void handleError(Throwable error, String content, int index, String message) {
    }

    protected void onError(Throwable error, String content, int index) {
    }

    protected void onError(Throwable error, String content, int index, String message) {
    }

    protected void onFailure(Throwable error, String content, int index) {
    }

    protected void onLoadError(Throwable error, String content, int index, String message) {
    }

    /**
     * Called for every answer like the other hooks. requestUserAccount's answer arrives here with
     * index REQUEST_USER_ACCOUNT.
     */
    protected void onRemoteCode(String result, int index) {
    }

    /** An adapter bound its last row. */
    public void onLastItemShown() {
    }

    // ---- requests: GET with the params as query

    protected void startRequest(String url, boolean show, int index) {
        // Each method in this group only calls getRequest, so it sends the channel id and params
        // as a GET.
        getRequest(url, show, index);
    }

    protected void startGetRequest(String url, boolean show, int index) {
        getRequest(url, show, index);
    }

    protected void sendRequest(String url, boolean show, int index) {
        getRequest(url, show, index);
    }

    protected void requestData(String url, boolean show, int index) {
        getRequest(url, show, index);
    }

    protected void requestWithParams(String url, boolean show, int index) {
        getRequest(url, show, index);
    }

    protected void requestGet(String url, boolean show, int index) {
        getRequest(url, show, index);
    }

    protected void exeGetQuery(String url, boolean show, int index) {
        getRequest(url, show, index);
    }

    protected void sendParamsRequest(String url, boolean show, int index) {
        getRequest(url, show, index);
    }

    protected void doGet(String url, boolean show, Context context, int index) {
        // The one GET alias that takes a context, and so selects ActivityNetCallbackWithToast when
        // that context is non-null.
        getRequest(url, show, context, index);
    }

    // ---- requests: POST of a JSON text

    protected void postRequest(String url, String body, boolean show, int index) {
        // Each method in this group only calls doPostString, so body is posted as application/json
        // and params are not sent.
        doPostString(url, body, show, index);
    }

    protected void startRequest(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void startPostRequest(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void startStringRequest(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void sendRequest(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void sendStringRequest(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    /** Counts a step of a user task (such as following someone) with the task service. */
    protected void reportTask(String task, int number) {
        // Uses AppConfig.currentUser.uid and passes no callback, so the result of the report is
        // not handled here.
        ApiClient.reportTask(this, AppConfig.currentUser.uid, task, number, null);
    }

    /** The name of this app process (the package name for the main process), or null. */
    public String getCurrentProcessName(Context context) {
        // Scans the running processes for this process's pid and returns its name. A missing
        // manager, a null list or no match gives null.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    protected void requestData(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void requestWithParams(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void postJson(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void postJsonRequest(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void postJsonInBackground(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void postData(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void requestPost(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void requestPostString(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void requestJson(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void requestJsonString(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void sendJson(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void sendJsonRequest(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void submitData(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void submitJson(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void loadJson(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void exePostQuery(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void requestServer(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void submitRequest(String url, String body, boolean show, int index) {
        doPostString(url, body, show, index);
    }

    protected void sendGetRequest(String url, String body, boolean show, int index) {
        // Sends a POST through doPostString, the same as the rest of this group.
        doPostString(url, body, show, index);
    }

    // ---- requests: POST of a JSONObject

    protected void startRequest(String url, JSONObject json, boolean show, int index) {
        // Each method in this group only calls doPostJson, so json is posted and params are not
        // sent.
        doPostJson(url, json, show, index);
    }

    protected void startJsonRequest(String url, JSONObject json, boolean show, int index) {
        doPostJson(url, json, show, index);
    }

    protected void sendRequest(String url, JSONObject json, boolean show, int index) {
        doPostJson(url, json, show, index);
    }

    protected void sendJsonRequest(String url, JSONObject json, boolean show, int index) {
        doPostJson(url, json, show, index);
    }

    protected void requestPost(String url, JSONObject json, boolean show, int index) {
        doPostJson(url, json, show, index);
    }

    protected void requestJsonObject(String url, JSONObject json, boolean show, int index) {
        doPostJson(url, json, show, index);
    }

    protected void postJson(String url, JSONObject json, boolean show, int index) {
        doPostJson(url, json, show, index);
    }

    protected void postJsonObject(String url, JSONObject json, boolean show, int index) {
        doPostJson(url, json, show, index);
    }

    protected void postJsonRequest(String url, JSONObject json, boolean show, int index) {
        doPostJson(url, json, show, index);
    }

    protected void exePostQuery(String url, JSONObject json, boolean show, int index) {
        doPostJson(url, json, show, index);
    }

    protected void requestWithJson(String url, JSONObject json, boolean show, int index) {
        doPostJson(url, json, show, index);
    }

    protected void addParam(String key, String value) {
        // Both go through putParam, so an empty key is dropped there.
        putParam(key, value);
    }

    protected void addRequestParam(String key, String value) {
        putParam(key, value);
    }

    /** The parameters every JSON request carries: the user, the channel and the app version. */
    protected JSONObject createParams() {
        // Starts a new JSON object on each call, so callers can add their own fields without
        // affecting later requests. A null uid is sent as "". The channel comes from
        // ChannelUtils.getChannel, not from getChannelId. A failing put is printed and the partly
        // filled object is still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
            json.put("channelid", ChannelUtils.getChannel(this));
            json.put("appversion", AppUtils.getVersionName(this));
            json.put("platform", getPlatformType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    protected JSONObject getRequestParams() {
        // These aliases each return a new createParams object.
        return createParams();
    }

    protected JSONObject getCommonParams() {
        return createParams();
    }

    protected JSONObject createBaseRequestJson() {
        return createParams();
    }

    protected JSONObject buildDeepLinkParams() {
        return createParams();
    }

    /** Asks the server for the user's account (balance, VIP); the answer comes with REQUEST_USER_ACCOUNT. */
    protected void requestUserAccount(String userId) {
        // A success is routed through deliverAnswer and a failure through deliverFailure, both
        // with index REQUEST_USER_ACCOUNT, so the screen's usual hooks receive it.
        ApiClient.requestUserAccount(this, userId, new ResponseCallback(this) {
            @Override
            public void onResponseSuc(String response) {
                deliverAnswer(response, REQUEST_USER_ACCOUNT);
            }

            @Override
            public void onResponseFail(Throwable error, String content) {
                deliverFailure(error, content, REQUEST_USER_ACCOUNT);
            }
        });
    }

    /** Asks the server for the pay hint of the user and hands it to the listener. */
    public void setPayHintListener(PayHintListener listener) {
        // The listener is stored before the request starts, so the answer finds it in place.
        payHintListener = listener;
        requestPayHint(this);
    }

    protected void requestPayHint(Context context) {
        // Posts createParams to "comic/payhint" under AppConfig.SERVER_URL. Only onResponseSuc is
        // overridden, so no listener method runs on failure.
        JSONObject json = createParams();
        com.android.comicsisland.net.HttpRequest.post(context, AppConfig.SERVER_URL + "comic/payhint", json,
                new ResponseCallback(context) {
                    @Override
                    public void onResponseSuc(String response) {
                        // An answer is ignored when no listener is set or when JsonUtils.getString
                        // gives anything but "200" for "code".
                        if (payHintListener == null || !"200".equals(JsonUtils.getString(response, "code"))) {
                            return;
                        }
                        String info = JsonUtils.getString(response, "info");
                        String hint = JsonUtils.getString(info, "hint");
                        // show is true only for "1". For example, info {"hint":"x","show":"1"}
                        // gives ("x", true), and "0" or a missing show gives ("x", false). All
                        // three listener methods then receive the same pair in order.
                        boolean show = "1".equals(JsonUtils.getString(info, "show"));
                        payHintListener.onPayHint(hint, show);
                        payHintListener.onPayHintChanged(hint, show);
                        payHintListener.setRecommendTip(hint, show);
                    }
                });
    }

    /** Whether a server switch of the app configuration is on. */
    protected boolean checkFlag(String key) {
        // Both read through PreferenceUtil, not through the preferences field of this class.
        return PreferenceUtil.getBoolean(this, key);
    }

    protected boolean isConfigOpen(String key) {
        return PreferenceUtil.getBoolean(this, key);
    }

    // ---- preferences (the "com.android.comicsisland" file)

    protected String getPrefString(String name, String defaultValue) {
        // These string getters are plain aliases of getPreferenceString on the same file.
        return getPreferenceString(name, defaultValue);
    }

    protected String getStringPref(String name, String defaultValue) {
        return getPreferenceString(name, defaultValue);
    }

    protected String getPreference(String name, String defaultValue) {
        return getPreferenceString(name, defaultValue);
    }

    protected String getPref(String name, String defaultValue) {
        return getPreferenceString(name, defaultValue);
    }

    protected String getSharedString(String name, String defaultValue) {
        return getPreferenceString(name, defaultValue);
    }

    protected String getLocalString(String name, String defaultValue) {
        return getPreferenceString(name, defaultValue);
    }

    protected String getStringPreference(String name, String defaultValue) {
        return getPreferenceString(name, defaultValue);
    }

    protected void putPrefString(String name, String value) {
        // These aliases drop the commit result, so a failed write is not reported to the caller.
        putPreferenceString(name, value);
    }

    protected void putStringPref(String name, String value) {
        putPreferenceString(name, value);
    }

    protected void putString(String name, String value) {
        putPreferenceString(name, value);
    }

    protected void saveString(String name, String value) {
        putPreferenceString(name, value);
    }

    protected void savePreference(String name, String value) {
        putPreferenceString(name, value);
    }

    protected void savePrefString(String name, String value) {
        putPreferenceString(name, value);
    }

    protected void saveStringPreference(String name, String value) {
        putPreferenceString(name, value);
    }

    protected void setLocalString(String name, String value) {
        putPreferenceString(name, value);
    }

    protected void saveSetting(String name, String value) {
        putPreferenceString(name, value);
    }

    protected boolean getBooleanPreference(String name, boolean defaultValue) {
        // Boolean getters and setters below go through the same file and the same shared editor.
        return getPreferenceBoolean(name, defaultValue);
    }

    protected boolean getBooleanPref(String name, boolean defaultValue) {
        return getPreferenceBoolean(name, defaultValue);
    }

    protected boolean getPrefBoolean(String name, boolean defaultValue) {
        return getPreferenceBoolean(name, defaultValue);
    }

    protected boolean getBooleanValue(String name, boolean defaultValue) {
        return getPreferenceBoolean(name, defaultValue);
    }

    protected boolean getBooleanSetting(String name, boolean defaultValue) {
        return getPreferenceBoolean(name, defaultValue);
    }

    protected boolean getLocalBoolean(String name, boolean defaultValue) {
        return getPreferenceBoolean(name, defaultValue);
    }

    protected void putBooleanPreference(String name, boolean value) {
        putPreferenceBoolean(name, value);
    }

    protected void putBooleanPref(String name, boolean value) {
        putPreferenceBoolean(name, value);
    }

    protected void putPrefBoolean(String name, boolean value) {
        putPreferenceBoolean(name, value);
    }

    protected void putPref(String name, boolean value) {
        putPreferenceBoolean(name, value);
    }

    protected void putBooleanValue(String name, boolean value) {
        putPreferenceBoolean(name, value);
    }

    protected void saveBoolean(String name, boolean value) {
        putPreferenceBoolean(name, value);
    }

    protected void saveBooleanPreference(String name, boolean value) {
        putPreferenceBoolean(name, value);
    }

    protected void setLocalBoolean(String name, boolean value) {
        putPreferenceBoolean(name, value);
    }

    protected void saveInt(String name, int value) {
        // Int and float helpers also commit at once and drop the result.
        putPreferenceInt(name, value);
    }

    protected void saveIntPreference(String name, int value) {
        putPreferenceInt(name, value);
    }

    protected void saveFloatPreference(String name, float value) {
        putPreferenceFloat(name, value);
    }

    protected int readIntPreference(String name, int defaultValue) {
        return getPreferenceInt(name, defaultValue);
    }

    protected float readFloatPreference(String name, float defaultValue) {
        return getPreferenceFloat(name, defaultValue);
    }

    // ---- messages and progress

    protected void showToast(String text) {
        // These aliases go through showToast(String,int), so empty text shows nothing and the
        // short duration applies unless one is passed.
        showToast(text, Toast.LENGTH_SHORT);
    }

    protected void showToast(int resId) {
        // getString throws Resources.NotFoundException for an unknown id before any toast is
        // shown.
        showToast(getString(resId), Toast.LENGTH_SHORT);
    }

    protected void showMessage(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    protected void showMessage(String text, int duration) {
        showToast(text, duration);
    }

    protected void showMsg(String text, int duration) {
        showToast(text, duration);
    }

    protected void showToastText(String text, int duration) {
        showToast(text, duration);
    }

    protected void showNotice(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    protected void showNotice(String text, int duration) {
        showToast(text, duration);
    }

    protected void showTip(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    protected void showTip(String text, int duration) {
        showToast(text, duration);
    }

    protected void showError(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    protected void showSuccess(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    protected void showShortToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    protected void showProgress() {
        // Shows the shared progress dialog.
        showProgressDialog();
    }

    protected void showLoadingDialog(String text) {
        showProgressDialog();
    }

    public void showProgressDialog(String text) {
        // The message is set after show and is kept on the shared dialog, so a later
        // showProgressDialog() call reuses that text.
        showProgressDialog();
        if (getProgressDialog() != null) {
            getProgressDialog().setMessage(text);
        }
    }

    protected void showLoading(String text) {
        showProgressDialog(text);
    }

    protected void dismissProgress() {
        // Each of these only calls hideProgressDialog.
        hideProgressDialog();
    }

    protected void dismissProgressDialog() {
        hideProgressDialog();
    }

    protected void dismissLoadingDialog() {
        hideProgressDialog();
    }

    protected void hideLoading() {
        hideProgressDialog();
    }

    protected void dismissLoading() {
        hideProgressDialog();
    }

    /** Checks the version against the server's (versionInfo) and offers the update. */
    protected void showVersionDialog(int downloadMode) {
        // Any exception from checkVersion, such as a non-numeric version part or an unset
        // versionnumber, is printed instead of reaching the caller.
        try {
            checkVersion(downloadMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- pages, popups, small view helpers

    protected void setPageId(int pageId) {
        // pageId and pageName are only stored here.
        this.pageId = pageId;
    }

    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }

    protected void trackPage(String pageName) {
        this.pageName = pageName;
    }

    /** Whether the screen draws under the status bar (called before onCreate). */
    protected void setStatusBarEnabled(boolean enabled) {
        statusBarEnabled = enabled;
    }

    /** Popups close on a touch outside and take the focus. */
    protected void setupPopupWindow(PopupWindow popupWindow) {
        // A background drawable is set so that the outside-touch setting takes effect on older
        // Android versions. Focusable lets back close the popup. The popup is not added to the
        // list that onDestroy dismisses.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        fixPopupWindow(popupWindow);
    }

    protected void initPopupWindow(PopupWindow popupWindow) {
        // These four names only call setupPopupWindow.
        setupPopupWindow(popupWindow);
    }

    protected void applyPopupStyle(PopupWindow popupWindow) {
        setupPopupWindow(popupWindow);
    }

    protected void setupPopup(PopupWindow popupWindow) {
        setupPopupWindow(popupWindow);
    }

    protected void registerPopupWindow(PopupWindow popupWindow) {
        setupPopupWindow(popupWindow);
    }

    /** Popups the screen keeps open; they are dismissed with the screen. */
    protected void addPopupWindow(PopupWindow popupWindow) {
        // Call this for any popup that must close when the screen is destroyed.
        popupWindows.add(popupWindow);
    }

    protected void showUserTypeIcon(String userType, ImageView view) {
        // All four icon helpers end in UiUtils.setUserTypeIcon with the same arguments.
        UiUtils.setUserTypeIcon(userType, view);
    }

    protected void showVerifiedIcon(String userType, ImageView view) {
        showUserTypeIcon(userType, view);
    }

    protected void setUserTypeIcon(String userType, ImageView view) {
        UiUtils.setUserTypeIcon(userType, view);
    }

    protected void showVipIcon(String userType, ImageView view) {
        UiUtils.setUserTypeIcon(userType, view);
    }

    /** The short class name of the activity on top of the task. */
    protected String getCurrentActivityName(Activity activity) {
        // Both aliases return getTopActivityName's short class name or null.
        return getTopActivityName(activity);
    }

    protected String getRunningActivityName(Activity activity) {
        return getTopActivityName(activity);
    }

    /** Tells the server the user collected (flag "1") or dropped (flag "0") a book. */
    protected void syncCollect(String bigBookId, String flag) {
        // Without a logged-in user nothing is sent. flag is posted as "type" next to the common
        // params.
        if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
            return;
        }
        JSONObject json = createParams();
        try {
            json.put("bigbookid", bigBookId);
            json.put("type", flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No callback is passed, so the server's answer is not handled here.
        com.android.comicsisland.net.HttpRequest.post(this, AppConfig.SERVER_URL + AppConfig.syncCollectionUrl, json, null);
    }

    protected void syncCollection(String bigBookId, String flag) {
        syncCollect(bigBookId, flag);
    }

    /** Shows the level on a level-list image. */
    protected void setLevelImage(ImageView view, String level) {
        // The level comes from NumberUtils.toInt, and the drawable shows the level-list item whose
        // range contains it.
        view.setImageLevel(com.android.comicsisland.utils.NumberUtils.toInt(level));
    }

    /** Writes a line to the app's log file. */
    protected void reportLog(String text) {
        // Tags the line with pageName, which is null until the screen sets it.
        com.android.comicsisland.common.LogFileUtil.writeLog(this, text, "log", pageName);
    }

    /** Opens what a banner points at; source names the screen it was on. */
    public void openBanner(Context context, BookShopBannerBean banner, String source) {
        // source is accepted but not passed on; the banner is opened the same way whatever the
        // source.
        handleBannerClick(context, banner);
    }

    protected void handleBannerClick(Context context, BookShopBannerBean banner, String source) {
        // Same as openBanner: source does not change the navigation.
        handleBannerClick(context, banner);
    }
}
