/*
 * Plays anime in a WebView opened at the URL passed as the "playUrl" extra. onCreate reads the
 * extra and calls initWebView, which sets up the view and installs two clients. The WebViewClient
 * injects scripts after each page and hands non-http requests to other apps. The WebChromeClient's
 * custom-view callbacks drive enterFullscreen and exitFullscreen, which share customView,
 * customViewCallback and fullscreenContainer: enter fills all three and exit clears them, so only
 * one custom view is shown at a time. Lifecycle methods pause and resume WebView timers, and
 * onResume sends a once-per-day watch report tracked per user in preferences.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.WebScripts;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

/**
 * 网页播放动漫视频
 */

@NBSInstrumented
public class AnimeViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private String playUrl;

	/**
	 * Non-null only while a video's custom view is on screen; both fullscreen methods test it
	 * first.
	 */
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private FullscreenContainer fullscreenContainer;
	/**
	 * One MATCH_PARENT params object, used for the video inside the container and for the
	 * container inside the decor view.
	 */
	protected static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_animeview);

		Intent intent = getIntent();
		// A missing extra becomes an empty string, so loadUrl is never given null.
		playUrl = intent.getStringExtra("playUrl") == null ? "" : intent
				.getStringExtra("playUrl");

		initWebView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Restarts the JavaScript timers stopped in onPause; the null check covers initWebView
		// failing inside its try block.
		if (webView != null)
			webView.resumeTimers();

		/** 每天首次观看动漫时上报 */
		if (!CommonUtils.isToday(SpUtils.getString(AnimeViewActivity.this,
				"watchanimation_date", AppConfig.UserInfo2.uid, ""))) {
			// Runs when the date stored for this uid is not today. The date is written right after
			// the request is sent, not in onResponseSuc, so the report goes out at most once per
			// day whatever its outcome.
			ApiClient
					.reportTask(AnimeViewActivity.this, AppConfig.UserInfo2.uid, null,
							7, new ResponseCallback2(AnimeViewActivity.this) {
								@Override
								public void onResponseSuc(String response) {
								}

								@Override
								public void onResponseFail(Throwable error,
										String content) {
								}
							});
			SpUtils.putString(AnimeViewActivity.this,
					"watchanimation_date",
					AppConfig.UserInfo2.uid, CommonUtils.getTodayDate());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (webView != null)
			webView.pauseTimers();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		try {
			webView = (WebView) findViewById(R.id.webview);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setDatabaseEnabled(true);
			settings.setSupportZoom(false);
			settings.setDomStorageEnabled(true);
			settings.setUseWideViewPort(true);
			settings.setSupportZoom(true);

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Every finished page gets the general injected script; pages whose URL
					// contains iqiyi.com also get a site-specific one, loaded second.
					view.loadUrl(WebScripts.buildInjectScript(url));
					if (url.contains("iqiyi.com")) {
						view.loadUrl(WebScripts.buildIqiyiScript(url));
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the URL in this view and returning true keeps link navigation inside
					// the WebView.
					view.loadUrl(url);
					return true;
				}

				@SuppressWarnings("deprecation")
				@Override
				public WebResourceResponse shouldInterceptRequest(
						WebView view, String url) {
					// URLs starting with http take the default loading path; any other scheme is
					// sent out as an ACTION_VIEW intent to another app.
					if (url.startsWith("http") || url.startsWith("https")) {
						return super.shouldInterceptRequest(view, url);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						PackageManager pm = getPackageManager();
						// With no activity to handle the intent, a toast is shown; it is posted to
						// the view because this callback runs off the main thread.
						if (intent.resolveActivity(pm) == null) {
							//本机未安装该应用
							view.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(AnimeViewActivity.this, "应用未安装", Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							startActivity(intent);
						}
						// Returning null leaves the request to the WebView's own handling once the
						// intent step is done.
						return null;
					}
				}
				@TargetApi(21)
				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
					// Same routing as the older overload, but the test is made on the scheme of
					// the request URL.
					String url = request.getUrl().getScheme();
					if (url.startsWith("http") || url.startsWith("https")) {
						return super.shouldInterceptRequest(view, request);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						PackageManager pm = getPackageManager();
						if (intent.resolveActivity(pm) == null) {
							//本机未安装该应用
							view.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(AnimeViewActivity.this, "应用未安装", Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							startActivity(intent);
						}
						return null;
					}
				}
			});

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url,
										 String message, JsResult result) {
					return super.onJsAlert(view, url, message, result);
				}

				@Override
				public void onShowCustomView(View view,
											 CustomViewCallback callback) {
					super.onShowCustomView(view, callback);
					enterFullscreen(view, callback);
				}

				@Override
				public void onHideCustomView() {
					super.onHideCustomView();
					exitFullscreen();
				}
			});

			webView.loadUrl(playUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void exitFullscreen() {
		// Acts only while a custom view is shown, so a second hide call does nothing.
		if (this.customView != null) {
			setFullscreenFlag(true);
			((FrameLayout) getWindow().getDecorView())
					.removeView(this.fullscreenContainer);

			this.fullscreenContainer = null;

			this.customView = null;

			// customViewCallback is set here because enterFullscreen always stores it together
			// with customView.
			this.customViewCallback.onCustomViewHidden();

			this.webView.setVisibility(View.VISIBLE);
		}
	}

	private void enterFullscreen(View view,
								 WebChromeClient.CustomViewCallback callback) {
		// A second custom view is refused while one is showing, by reporting it hidden at once.
		if (this.customView != null) {
			callback.onCustomViewHidden();
			return;
		} else if (view != null) {
			getWindow().getDecorView();
			FrameLayout decorView = (FrameLayout) getWindow()
					.getDecorView();
			// The video goes into a black, touch-consuming container laid over the whole decor
			// view, above the activity content.
			this.fullscreenContainer = new FullscreenContainer(this);
			this.fullscreenContainer.addView(view, fullScreenParams);
			decorView.addView(this.fullscreenContainer,
					fullScreenParams);
			this.customView = view;
			setFullscreenFlag(false);
			this.customViewCallback = callback;
		}
	}

	private void setFullscreenFlag(boolean enterFullscreen) {
		// true gives flag 0, which clears FLAG_FULLSCREEN; false sets it. Using FLAG_FULLSCREEN as
		// the mask changes only that bit.
		int flag = enterFullscreen ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;

		getWindow().setFlags(flag,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	static class FullscreenContainer extends FrameLayout {
		public FullscreenContainer(Context context) {
			super(context);
			setBackgroundColor(context.getResources().getColor(
					android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			// Consumes every touch that reaches the container so none fall through to the content
			// underneath.
			return true;
		}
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
		try {
			// Child views are removed before destroy; any exception is printed so teardown carries
			// on.
			webView.removeAllViews();
			webView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
