/*
 * Shows a yes/no confirmation dialog whose title depends on a follow status sent by the caller,
 * and reports the choice back through the activity result. initViews reads the "nowfollowstatus"
 * extra to pick the title and wires all three clickable views to onClick. onClick returns result
 * code 0 for the background or cancel and 1 for yes, each time attaching the intent that started
 * the dialog.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.comicsisland.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

@NBSInstrumented
public class CancelDialogActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView titleView;
    private View bgView;
    private Button yesButton,cancelButton;
    private String followStatus;
    /**
     * Kept so onClick can return it as result data, letting the caller read back the extras it
     * sent.
     */
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.talent_dialog_layout);
    	initViews();
    }
    
    /**
     * 初始化各view控件
     */
	public void initViews() {
		titleView = (TextView) findViewById(R.id.title_dialog_like);
        bgView = findViewById(R.id.bg_view);
        yesButton = (Button) findViewById(R.id.yes);
        cancelButton = (Button) findViewById(R.id.cancel);
        intent = getIntent();
        followStatus = intent.getStringExtra("nowfollowstatus");
        // Comparing from the literal side means a missing extra (null) falls into the else branch.
        // Statuses "1" and "3" show like_not; any other value shows like_yes.
        if("1".equals(followStatus) || "3".equals(followStatus)) {
        	titleView.setText(getString(R.string.like_not));
        } else {
        	titleView.setText(getString(R.string.like_yes));
        }
        bgView.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishing without setResult leaves the default canceled result with no data, unlike
            // the cancel button, which also returns the intent.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		// Falls through, so tapping the background counts the same as cancel.
		case R.id.bg_view:
		case R.id.cancel:
			setResult(0, intent);
			finish();
			break;
		case R.id.yes:
			// 1 is RESULT_FIRST_USER, not RESULT_OK (-1), so the caller must test for 1.
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
}
