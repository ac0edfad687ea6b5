/*
 * Shows a fixed web page in a WebView that initViews builds in code and adds to the layout
 * container; the back button and the hardware back key both close the screen.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用盒子网页
 */

@NBSInstrumented
public class AppBoxActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private Button backButton;
	private LinearLayout container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appbox);

		initViews();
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

	@SuppressLint("SetJavaScriptEnabled")
	public void initViews() {
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		// Created with this activity as context and appended to the LinearLayout rather than
		// inflated from the layout.
		webView = new WebView(this);
		container = (LinearLayout) findViewById(R.id.layout);
		container.addView(webView);

		WebSettings settings = webView.getSettings();
		// JavaScript is on for the page; zoom is off.
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		webView.loadUrl("http://www.comicapp.example/znq/yxzx/");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity at once instead of stepping through the WebView's history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers onDestroy running before initViews created the WebView.
		if(webView != null){
			webView.removeAllViews();
			webView.destroy();
		}
	}
}
