/*
 * Shows a logo screen and, 300 ms later, sets up file logging, MagicWindowSDK, the startup
 * helpers, AdhocTracker and GInsightManager, then starts SplashActivity and finishes. If
 * TabSelectActivity is already on the activity stack it finishes at once without starting
 * anything, so reopening a running app does not repeat startup.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.config.AdhocConfig;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.common.LogFileUtil;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.StartupHelper;
import com.android.comicsisland.utils.StartupUtils;
import com.getui.gis.sdk.GInsightManager;
import com.zxinsight.MWConfiguration;
import com.zxinsight.MagicWindowSDK;
import com.zxinsight.Session;

public class SplashLogoActivity extends BaseActivity {
	public DatabaseHelper dataManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash_logo);
		if (!ActivityStackUtils.contains(TabSelectActivity.class)) {
			// Runs startApp 300 ms later on the main thread, after the logo layout has been set.
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					startApp();
				}
			}, 300);
		} else {
			finish();
		}
	}

	/**
	 * Logging is set up before the other SDKs. initLogging, initMagicWindow and initAdhoc each
	 * catch their own exceptions, so one failing does not stop the later steps; the StartupUtils,
	 * StartupHelper and GInsightManager calls are not wrapped.
	 */
	public void startApp() {
		Context context = getApplicationContext();
		String channel = ChannelUtils.getChannel(this);
		initLogging(context);
		initMagicWindow(context, channel);
		// SplashActivity.onCreate makes this same call again, passing the activity instead of the
		// application context.
		StartupUtils.init(context, false, true);
		StartupHelper.init(this);
		initAdhoc();
		GInsightManager.getInstance().init(getApplicationContext(), appKey);
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}

	private static final String appKey = "";

	private void initAdhoc() {
		try {
			AdhocTracker.init(new AdhocConfig.Builder().appKey(appKey).context(this).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initMagicWindow(Context context, String channel) {
		try {
			MWConfiguration config = new MWConfiguration(context);
			config.setChannel(channel).setDebugModel(true).setPageTrackWithFragment(true)
					.setWebViewBroadcastOpen(true).setCustomWebViewTitleBarOn().setSharePlatform(0).setMLinkOpen();
			MagicWindowSDK.initSDK(config);
			// Automatic sessions are tied to the application, not this short-lived activity.
			Session.setAutoSession(getApplication());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initLogging(Context context) {
		try {
			// File logging starts only when the stored logConfig value differs from "0"; a missing
			// value defaults to "0" and leaves it off.
			if (!TextUtils.equals("0", SpUtils.get(this, "com.android.comicsisland", "logConfig", "0"))) {//打开log
				LogFileUtil.getInstance().init(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
