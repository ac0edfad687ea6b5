/*
 * Receipt screen for a host application: the back and confirm buttons share one click handler and,
 * like the hardware back key, simply close it.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 申请专区房主回执页
 * 
 */

@NBSInstrumented
public class ApplyTopicHostReceiptActivity extends BaseActivity implements View.OnClickListener{

	private Button backButton;
	private Button confirmButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_topic_host_receipt);

		backButton = (Button) findViewById(R.id.back);
		confirmButton = (Button) findViewById(R.id.confirm);
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// Both buttons land here, so either one finishes the screen without checking which was
		// pressed.
		finish();
		NBSEventTraceEngine.onClickEventExit();
	}
}
