/*
 * Plays one video in a WebView, given a tvId passed in the intent. onCreate sets up the WebView
 * with JavaScript enabled, and loadVideoInfo then sends a request for that tvId. onResponse parses
 * the video info and loads one of its two URLs into the WebView. The WebView's timers pause and
 * resume with the activity, and the view is destroyed in onDestroy.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.android.comicsisland.bean.IqiyiVideoInfoBean;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

@NBSInstrumented
public class VideoViewActivity extends BaseActivity implements OnClickListener{
	
	private Button backButton;
	private WebView webView;
	
	private String tvId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoview);
		Intent intent = getIntent();
		
		// A missing extra becomes an empty string, which is still sent as the tvId parameter.
		tvId = intent.getStringExtra("tvId") == null ? ""
				: intent.getStringExtra("tvId");
		initViews();
		loadVideoInfo();
	}
	
public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// resumeTimers undoes pauseTimers from onPause. These calls apply to the JavaScript timers
		// and layout of every WebView in the process, not only this one.
		if(webView != null){
			webView.resumeTimers();
		}
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(webView != null){
			webView.pauseTimers();
		}
	}
	

	
@SuppressLint("SetJavaScriptEnabled")
public void initViews() {
		
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		// JavaScript must be enabled for the loaded player pages to run.
		settings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient(){

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
	}
	
	/**
	 * 加载视频信息并播放指定webView上
	 */
	private void loadVideoInfo() {
		if (CommonUtils.isNetworkAvailable(this)) {
			requestParams.clear();
			requestParams.put("apiKey", "YOUR_API_KEY");
			requestParams.put("tvId", tvId);
			
			// The result arrives through onResponse below.
			requestData(AppConfig.VIDEO_INFO_URL, true, 109);
		}
	}
	
	@Override
	protected void onResponse(String response, int requestCode) {
		super.onResponse(response, requestCode);
		if (response == null) {
			showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
			return;
		}
		try {
			if ("A00000".equals(CommonUtils.getJsonValue(response, "code"))) {
				
				IqiyiVideoInfoBean videoInfoBean = JsonUtils.parseBean(CommonUtils.getJsonValue(response, "data"), 
						IqiyiVideoInfoBean.class);
				
				//若平台15可播放且允许合作，则加载commonSwf，否则加载html5PlayUrl。
				boolean playable = false;
				// The loop stops at the first control entry that meets all three conditions. If no
				// entry does, or the list is empty, the HTML5 URL is used. A null list or a null
				// field throws, and the catch shows the error toast.
				for(int i = 0,count = videoInfoBean.playControls.size();i<count;i++){
					
					if(videoInfoBean.playControls.get(i).platformId.equals("15") && videoInfoBean.playControls.get(i).availableStatus.equals("1")
						&& videoInfoBean.playControls.get(i).cooperationAllowed.equals("1")){
						playable = true;
						break;
					}
				}
				if(playable)
					webView.loadUrl(videoInfoBean.commonSwf);
				else {
					webView.loadUrl(videoInfoBean.html5PlayUrl);
				}
			}
		} catch (Exception e) {
			showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
			
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView's child views are released first and then its own resources. No call on
		// webView may follow destroy.
		webView.removeAllViews();
		webView.destroy();
	}


}
