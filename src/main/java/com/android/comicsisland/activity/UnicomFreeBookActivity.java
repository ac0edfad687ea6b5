/*
 * Shows a web page in a WebView and lets the page's script open the native book detail screen.
 * initWebView builds the WebView in code, enables JavaScript and registers a bridge object under
 * the name "toJava". The WebView client shows a loading dialog while each page loads. Umeng
 * session tracking is paired in onResume and onPause.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

/** 
* @ClassName: UnicomFreeBookActivity
* @Description: 联通免费专区
*/
@NBSInstrumented
public class UnicomFreeBookActivity extends BaseActivity implements View.OnClickListener {
	
	private String url = "http://203.0.113.10/Home/index";
	private WebView webView;
	private ViewGroup container;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unicom_freebook);
		
		initWebView();
	}
	
	/**
	 * 初始化webView
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	public void initWebView() {
		container = (ViewGroup) findViewById(R.id.webLayout);
		// The WebView is created here and added to the webLayout container rather than inflated
		// from the layout.
		webView = new WebView(this);
		container.addView(webView);
		WebSettings webSetting = webView.getSettings();
		// JavaScript has to be on for page script to reach the "toJava" bridge registered below.
		webSetting.setJavaScriptEnabled(true);
		webSetting.setSupportZoom(false);
		webView.setWebViewClient(new UnicomWebViewClient());
		webView.addJavascriptInterface(new JsToJava(), "toJava");
		webView.loadUrl(url);
	} 

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	private class UnicomWebViewClient extends WebViewClient {
		/**
		 * onPageStarted runs for each navigation, so the dialog covers every page load, not only
		 * the first, and onPageFinished dismisses it again.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showLoadingDialog(getString(R.string.loading));
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissLoadingDialog();
		}
	}
	
	class JsToJava {
		/**
		 * Page script calls this as toJava.toBookDetail(id), and it runs on a WebView thread
		 * rather than the main thread. A null or empty id is ignored; any other value opens
		 * BookDetailActivity.
		 */
		@JavascriptInterface
		public void toBookDetail(String bigbookid) {
			if (!TextUtils.isEmpty(bigbookid)) {
				Intent intent = new Intent(UnicomFreeBookActivity.this, BookDetailActivity.class);
				intent.putExtra("", bigbookid);
				startActivity(intent);
			}
		}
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
		// Back closes the screen at once instead of stepping back through the WebView's page
		// history.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
        	  finish();
        	  return true;
          }
		return super.onKeyDown(keyCode, event);
	}
	
}
