/*
 * Hosts a WebView on a remote comic site and closes itself once it sees that the user has signed
 * in, recording "migu_login_success" in preferences. The intent's readtype picks the mode: 5 opens
 * the login page (or becomes 4 if already signed in), 4 exits after two seconds, 2 checks the
 * chapter title, and 3 closes the comic viewer up front. Injected scripts report back through the
 * "java2js" bridge. Every close goes through finish(), which also closes the comic viewer unless
 * loginFinished was set.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.comicsisland.common.AppManager;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.MiGuLoginDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

@NBSInstrumented
public class MiGuWebViewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created in code and added to the layout, not inflated, so onDestroy must remove and destroy
	 * it.
	 */
	private WebView webView;
	private LinearLayout layout;
	private String loadUrl = null;
	private String bookName = null;
	private String partName = null;
	private int readType = 0;
	/**
	 * When a page starts loading homeUrl, waph5Url or waph5RootUrl, the activity finishes.
	 */
	private final String homeUrl = "http://wap.dm.10086.cn/waph5/index.html";
	private final String waph5Url = "http://wap.dm.10086.cn/waph5/";
	private final String waph5RootUrl = "http://wap.dm.10086.cn/waph5";
	/**
	 * Loaded in mode 5 and compared exactly in onPageFinished to decide whether to show the login
	 * dialog.
	 */
	private final String loginUrl = "http://wap.dm.10086.cn/auth/login?display=h5&extension=platform::01_portal::05_companyID::02_accessMode::01&renew=1&service=http%3A%2F%2Fwap.dm.10086.cn%2Fwaph5%2Fmy%2Findex.html";

	/**
	 * Set on any detected success, so finish() leaves the comic viewer open.
	 */
	private boolean loginFinished = false;

	/**
	 * Volatile because the page callbacks write it on the UI thread while bridge methods read it
	 * on the WebView's script thread.
	 */
	private volatile String currentPageUrl = null;

	/**
	 * The bridge counts login-button clicks here; the third click is taken as a sign-in.
	 */
	private int loginClickCount = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webview_migu);
		readIntentExtras();
		// Mode 3 closes the comic viewer at once, but the page in loadUrl still loads below.
		if(readType == 3){
			backToComicView();
		}
		try {
			// 初始化webview
			initWebView();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Trace: readtype 5 with the preference already true becomes 4 with an empty loadUrl, so
	 * nothing loads and onResume exits. With the preference false, loadUrl is replaced by loginUrl
	 * whatever the intent passed.
	 */
	private void readIntentExtras() {
        Intent intent = getIntent();
        loadUrl = intent.getStringExtra("loadurl");
		readType = intent.getIntExtra("readtype", 0);
		partName = intent.getStringExtra("partname");
		bookName = intent.getStringExtra("bookname");
		boolean loginSuccess = getBooleanPreference("migu_login_success", false);
		if(readType == 5){
			if(loginSuccess){
				readType = 4;
				loadUrl = "";
			}
		}
		switch (readType){
			case 5:
				loadUrl = loginUrl;
				break;
		}
	}
    @Override
    public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		try {
			if (null != webView) {
				webView.resumeTimers();
			}

			// loginFinished is set before the delayed exit so finish() keeps the comic viewer
			// open. The page closes 2000 ms later, behind a loading indicator.
			if(readType == 4){
				loginFinished = true;
				showLoading(getString(R.string.loading));
				new Handler().postDelayed(new Runnable() {
					public void run() {
						hideLoading();
						exitPage();
					}
				}, 2000);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }

	public void exitPage() {
		finish();
	}

    @Override
    public void onPause() {
        super.onPause();
		MobclickAgent.onPause(this);
		try {
			if (null != webView) {
				// pauseTimers acts on every WebView in the process, so it is paired with
				// resumeTimers in onResume.
				webView.pauseTimers();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void initWebView() throws Exception {
		webView = new WebView(this);
		layout = (LinearLayout) findViewById(R.id.layout);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
		layout.addView(webView);

		// 设置支持javascript脚本
		WebSettings settings = webView.getSettings();
		settings.setLoadsImagesAutomatically(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false); // 不支持缩放
		settings.setDatabaseEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式
		settings.setDomStorageEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		try {
			// 使用软件渲染
			if (Build.VERSION.SDK_INT >= 11) {
				// Software rendering on API 11 and up; older systems lacking the method land in
				// the empty NoSuchMethodError catch.
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (NoSuchMethodError ignore) {
		}
		// The bridge is registered before the first loadUrl so scripts injected into that first
		// page can reach it.
		webView.addJavascriptInterface(new Java2js(), "java2js");
		if(!TextUtils.isEmpty(loadUrl)) {
			webView.loadUrl(loadUrl);
		}

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		// 所有链接都在当前webview内加载
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Every page start shows the loading indicator. onPageFinished or onReceivedError
				// hides it again.
				currentPageUrl = url;
				LogUtils.debug("MiGuWeb", "url=======================" + url);
				switch (url){
					case homeUrl:
					case waph5Url:
					case waph5RootUrl:
						MiGuWebViewActivity.this.finish();
						break;
					// Only an exact match on this address ends the activity; longer paths fall
					// through to the default case.
					case "http://wap.dm.10086.cn/m":
						if(url.startsWith("http://wap.dm.10086.cn/m")){
							MiGuWebViewActivity.this.finish();
						}
						break;
					default:
						break;
				}
				showLoading(getString(R.string.loading));
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every link is loaded inside this same WebView instead of an outside browser.
					view.loadUrl(url);
					return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtils.debug("MiGuWeb", "onPageFinished=======================");
				LogUtils.debug("MiGuWeb", "url=======================" + url);
				currentPageUrl = url;
				// On the login page in mode 5, a non-cancelable dialog is shown. In mode 5 every
				// finished page gets a script that reports document.title to getTitle and hooks
				// the ".dl_siba" click to loginClick, which needs the page's own $ function.
				if (readType == 5){
					if (url.equals(loginUrl)) {
						MiGuLoginDialog loginDialog = new MiGuLoginDialog(MiGuWebViewActivity.this);
						loginDialog.setCancelable(false);
						try {
							loginDialog.show();
						}catch(Exception exception){
							exception.printStackTrace();
						}
					}
					view.loadUrl("javascript:function getTitle(){window.java2js.getTitle(document.title)}");
					view.loadUrl("javascript:getTitle()");
					view.loadUrl("javascript:$('.dl_siba').click(function(){window.java2js.loginClick();});");
				}
				if(readType == 2){
					// Mode 2 passes the innerText of the first element carrying those three
					// classes to getPartName; if no such element exists the script fails and
					// nothing is reported.
					view.loadUrl("javascript:function myFunction(){window.java2js.getPartName(document.getElementsByClassName('back fl ml10 dis_hide')[0].innerText)}");
					view.loadUrl("javascript:myFunction()");
					super.onPageFinished(view, url);
				}
				hideLoading();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description,failingUrl);
				LogUtils.debug("MiGuWeb", "errorCode======网页加载失败=================" + errorCode);
				hideLoading();
			}
        });
	}
	
	@Override
	public void finish() {
		if(!loginFinished){
			backToComicView();
		}
		super.finish();
	}

	private void backToComicView() {
		// Only the exact value "portrait" picks the portrait viewer. An empty or other value
		// closes the landscape one.
		String orientation = getStringPreference("orientation","");
		if(TextUtils.equals("portrait",orientation)){
			AppManager.getInstance().finishActivity(ComicPortraitViewActivity.class);
		}else{
			AppManager.getInstance().finishActivity(ComicLandscapeViewActivity.class);
		}
	}

	/**
	 * Compares the current page's host, ignoring case, with homeUrl's host. An empty URL or a URL
	 * without a host gives false, and every bridge method returns early in that case.
	 */
	private boolean isMiGuPage() {
		String url = currentPageUrl;
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(homeUrl).getHost());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the activity rather than stepping back through the web history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (null != webView) {
				webView.removeAllViews();
				webView.destroy();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
		}
        NBSEventTraceEngine.onClickEventExit();
	}


	/**
	 * Methods called from page scripts on the WebView's script thread. Each one checks isMiGuPage
	 * first and swallows exceptions so a bad call cannot crash the app.
	 */
	private class Java2js{

		@JavascriptInterface
		public void loginClick() {
			try{
				if (!isMiGuPage()) {
					return;
				}
				LogUtils.debug("MiGuWeb", "loginClick()==================用户点击了登录");
				loginClickCount ++;
				// Trace: the first and second clicks only count; the third saves the preference
				// and closes the page.
				if(loginClickCount >= 3){
					putBooleanPreference("migu_login_success",true);
					loginFinished = true;
					finish();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void getTitle(String title) {
			try{
				if (!isMiGuPage()) {
					return;
				}
				LogUtils.debug("MiGuWeb", "title==================" + title);
				String myComics = getString(R.string.my_comics);
				// Success is a page title exactly equal to the my_comics string resource; any
				// other title is ignored.
				if(!TextUtils.isEmpty(title) && myComics.equals(title)){
					ToastUtils.show(MiGuWebViewActivity.this, getString(R.string.migu_login_success), 2, 0, 0);
					putBooleanPreference("migu_login_success",true);
					loginFinished = true;
					finish();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void getPartName(String partName){
			try{
				if (!isMiGuPage()) {
					return;
				}
				if(readType == 2){
					if((!TextUtils.isEmpty(partName))){
						String partNameForJS = partName.replace("[","").replace("]","").replaceAll(" ", "");
						String partNameForApk = bookName + MiGuWebViewActivity.this.partName;
						if(TextUtils.equals(partNameForApk,partNameForJS)){
							loginFinished = true;
							LogUtils.debug("MiGuWeb", "登录成功=================");
							MiGuWebViewActivity.this.finish();
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
