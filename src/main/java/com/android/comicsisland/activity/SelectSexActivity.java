/*
 * Presents two choices; each one records a preference value, sends analytics events, opens the
 * next screen and closes this one. onCreate opens the shared DatabaseHelper and reads two boolean
 * intent extras. Both click handlers then use that store and those flags to pick
 * FirstRecommendActivity or TabSelectActivity. Every key press is swallowed, so the screen is left
 * only through a choice.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.database.CollectStore;
import com.android.comicsisland.database.DatabaseHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

public class SelectSexActivity extends BaseActivity {
	private DatabaseHelper userInfoStore;
	/**
	 * Holds the latest CollectStore.hasCollection result, refreshed on every click; true skips the
	 * recommendation screen.
	 */
	private boolean isLoggedIn;
	private boolean hasCollect;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_sex);
		userInfoStore  = DatabaseHelper.getInstance(SelectSexActivity.this);
		userInfoStore.open();
		// Final so the anonymous handlers can read it; the event and page-view reports are sent
		// only when it is true.
		final boolean isFromFirst=getIntent().getBooleanExtra("isFromFirst",false);
		hasCollect=getIntent().getBooleanExtra("loginHasCollect",false);
		findViewById(R.id.boy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if(isFromFirst){
					EventReporter.reportEvent(SelectSexActivity.this,"",null,"");
				}
				MobclickAgent.onEvent(getApplicationContext(), "", "");
				// The boy choice stores "4"; the girl handler stores "5" under the same key.
				putPrefString("", "4");
				isLoggedIn = CollectStore.hasCollection(userInfoStore);
				// The recommendation screen opens only when all three hold: no stored collection,
				// loginHasCollect absent or false, and the config flag enabled; a stored
				// collection alone routes to TabSelectActivity.
				if(!isLoggedIn&&!hasCollect&&AppConfig.firstRecommendEnabled){
					Intent intent = new Intent(SelectSexActivity.this,FirstRecommendActivity.class);
					SelectSexActivity.this.startActivity(intent);
				}else{
					Intent intent = new Intent(SelectSexActivity.this, TabSelectActivity.class);
					intent.putExtra("from",getIntent().getStringExtra("from"));
					SelectSexActivity.this.startActivity(intent);
				}
				// Closing after either route keeps this screen out of the back stack.
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		findViewById(R.id.girl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if(isFromFirst){
					EventReporter.reportEvent(SelectSexActivity.this,"",null,"");
				}
				MobclickAgent.onEvent(getApplicationContext(), "", "");
				putPrefString("", "5");
				isLoggedIn = CollectStore.hasCollection(userInfoStore);
				if(!isLoggedIn&&!hasCollect&&AppConfig.firstRecommendEnabled){
					Intent intent = new Intent(SelectSexActivity.this,FirstRecommendActivity.class);
					SelectSexActivity.this.startActivity(intent);
				}else{
					Intent intent = new Intent(SelectSexActivity.this, TabSelectActivity.class);
					intent.putExtra("from",getIntent().getStringExtra("from"));
					SelectSexActivity.this.startActivity(intent);
				}
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		if(isFromFirst){
			EventReporter.reportPageView(SelectSexActivity.this,"");
		}
	}

	/**
	 * 点击返回键是无法退出应用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key code, not just back, so no key reaches the default
		// handling.
		return true;
	}
}
