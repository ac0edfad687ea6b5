/*
 * Screen that shows a web page with JavaScript enabled and the device's IMEI and MAC, each passed
 * through LibFuns.EncryptStr, appended as query parameters. Page script calls the Rotate bridge
 * either to share, which opens ShareCircleActivity, or to log in, which opens a login dialog. When
 * the login dialog returns, the page is reloaded with the stored rotateArgs. A broadcast receiver
 * registered in onCreate is removed in onDestroy, where the WebView is also destroyed.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.encryptDecrypt.LibFuns;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;

public class WebViewActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Created in initViews rather than taken from the layout, and used by the bridge, the reload
	 * and onDestroy.
	 */
	WebView webView;
	int counter = 0;
	private Button backButton;
	/**
	 * The page address used for share intents and for reloads after login. contentUrl is used only
	 * for the first load.
	 */
	String url;
	private String contentUrl;
	private LinearLayout webContainer;
	/**
	 * Hold the encrypted identifiers, or null when the raw value was empty.
	 */
	String imei;
	String mac;
	private UMSocialService shareService;
	private final com.umeng.socialize.bean.SHARE_MEDIA shareMedia = com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE;
	private BroadcastReceiver shareReceiver;
	public static final int RESULT_LOGIN = RESULT_FIRST_USER;

	/** The page at url, whose %s takes extra (a time stamp or ""), under title. */
	public static Intent createIntent(Context context, String title, String url, String extra) {
		// For example, url a?t=%s with extra 123 gives a?t=123, stored as both contenturl and url;
		// with extra "" it gives a?t=.
		String pageUrl = String.format(url, extra);
		return new Intent(context, WebViewActivity.class).putExtra("title", title)
				.putExtra("contenturl", pageUrl).putExtra("url", pageUrl);
	}


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		shareService = com.umeng.socialize.controller.UMServiceFactory
				.getUMSocialService("com.umeng.share");

		// Each identifier is encrypted only if present. Otherwise its field stays null and the
		// loaded URL carries the text null for it.
		String rawImei = getImei();
		String rawMac = getMacAddress2();
		if (!TextUtils.isEmpty(rawImei)) {
			imei = LibFuns.EncryptStr(rawImei);
		}
		if (!TextUtils.isEmpty(rawMac)) {
			mac = LibFuns.EncryptStr(rawMac);
		}
		Intent intent = getIntent();
		contentUrl = intent.getStringExtra("contenturl");
		url = intent.getStringExtra("url");
		initViews();
		// The receiver is registered after initViews, because the webView it may act on only
		// exists once initViews has run.
		registerShareReceiver();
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

	/**
	 * 初始化控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initViews() {
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		webView = new WebView(this);
		webContainer = (LinearLayout) findViewById(R.id.layout);
		// Adding the WebView to the container from code is what puts it on screen; onDestroy later
		// releases it.
		webContainer.addView(webView);
		WebSettings webSettings = webView.getSettings();
		// 设置支持javascript脚本
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webView.setWebViewClient(new PageLoadWebViewClient());

		// Page script reaches this object as rotate; only methods marked @JavascriptInterface can
		// be called.
		webView.addJavascriptInterface(new Rotate(), "rotate");
		// The mac and imei parameters are joined with &, so contentUrl is expected to already hold
		// a query string.
		webView.loadUrl(contentUrl + "&mac=" + mac + "&imei=" + imei);

		System.out.println("Url+mce + imei========" + contentUrl + "&mac=" + mac
				+ "&imei=" + imei);

	}
	  /**
	   * Bridge for page script. startShare with a non-empty value opens ShareCircleActivity with
	   * that value and the page url. A null or empty value opens LoginDialogActivity with request
	   * code 101, and its return triggers the reload in onActivityResult.
	   */
	  class Rotate {
	        @JavascriptInterface
	        public void startShare(String num) {
	        	System.out.println("num==============" + num);
	        	if (num != null && !"".equals(num)) {
					Intent intent = new Intent(WebViewActivity.this,ShareCircleActivity.class);
					intent.putExtra("from", "WebViewActivity");
					intent.putExtra("sharecontent", num);
					intent.putExtra("url", url);
					startActivity(intent);
	        	}else {
			   		 Intent loginIntent = new Intent(WebViewActivity.this, LoginDialogActivity.class);
			   		 startActivityForResult(loginIntent, 101);
				}

	        }
	    }

	/**
	 * Builds a circle share. A UMWXHandler with setToCircle(true) is registered from the app id
	 * and secret string resources. The content is the app name, a newline and the message, with
	 * the message as title, icon2 as image, and a target link that has the message appended after
	 * ?. Then it is posted.
	 */
	public void shareToWeixinCircle(String message) {

		// 微信appID
		String appIdWeiXin = getString(R.string.weixingAppID);
		// 微信secret
		String secretWeiXin = getString(R.string.appSecret);
		
		// message goes in as the query unchanged, so it should already be in key=value form.
		String contentUrl = "www.share.example/s/znq?" + message;
		
		System.out.println("contentUrl========" + contentUrl);
		com.umeng.socialize.weixin.controller.UMWXHandler weixinCircleHandler = new com.umeng.socialize.weixin.controller.UMWXHandler(
				this, appIdWeiXin, secretWeiXin);
		weixinCircleHandler.setToCircle(true);
		weixinCircleHandler.addToSocialSDK();
		CircleShareContent circleShareContent = new CircleShareContent();
		circleShareContent.setShareContent(getResources().getString(R.string.app_name)
				+ "\n" + message);
		circleShareContent.setTitle(message);
		UMImage image = new UMImage(this, R.drawable.icon2);
		circleShareContent.setShareImage(image);
		circleShareContent.setTargetUrl(contentUrl);
		shareService.setShareMedia(circleShareContent);
		shareToPlatform(shareMedia);
	}

	public void shareToPlatform(com.umeng.socialize.bean.SHARE_MEDIA shareMedia) {
		// The result of the share is reported to WebViewShareListener.
		shareService.postShare(WebViewActivity.this, shareMedia,new WebViewShareListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen rather than going back through the page's history. Other keys go
		// to the superclass and return its answer.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Shows the loading view each time a page starts loading and hides it when loading finishes,
	 * so each navigation the page makes, redirects included, shows the view again.
	 */
	private class PageLoadWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showLoadingView(getString(R.string.loading));
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissLoadingView();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}


	public void registerShareReceiver() {
		// Only broadcasts with the action com.action.webviewactivity reach WebViewUrlReceiver.
		IntentFilter intentFilter = new IntentFilter("com.action.webviewactivity");
		shareReceiver = new WebViewUrlReceiver(this);
		// 注册广播
		registerReceiver(shareReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Views are removed before destroy() so the WebView does not keep child views when it is
		// released.
		webView.removeAllViews();
		webView.destroy();
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
		// the error is printed rather than allowed to crash teardown.
		try {
			unregisterReceiver(shareReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This runs for any request and result code, so every return from a started activity
		// reloads the page.
		super.onActivityResult(requestCode, resultCode, data);
		String rotateArgs = getPreferenceString("rotateArgs", "");
		String resetUrl = null;
		// rotateArgs is joined with & if url already has a query, or with ? if not. For example,
		// url a with rotateArgs k=1 loads a?k=1&mac=...&imei=...
		if (url.indexOf("?") != -1) {
            resetUrl = url + "&" + rotateArgs;
        }else {
			resetUrl = url + "?" + rotateArgs;
		}
            webView.loadUrl(resetUrl + "&mac=" + mac + "&imei=" + imei);
        
	}
}
