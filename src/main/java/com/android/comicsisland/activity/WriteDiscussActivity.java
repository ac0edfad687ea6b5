/*
 * Lets the user choose one of three ways to start a new post, and passes the community context on
 * to the chosen screen. onCreate reads "from", the community id, the section id and the
 * "toalldiscuss" value from the intent. Each option button starts its target activity with those
 * extras and then finishes, so this chooser leaves the back stack. Cancel, the backdrop and the
 * back key only finish.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

/**
 * 发表讨论页面<br>
 * <p/>
 * 
 */
@NBSInstrumented
public class WriteDiscussActivity extends BaseActivity implements View.OnClickListener {
	private String communityId;
	private String communitySectionId;
	private String toAllDiscuss;
	private Button diyButton,imageTextButton,discussBookButton,cancelButton;
	private View emptyLayout;
	/**
	 * Defaults to 0 when the extra is missing; only the value 2 changes what the buttons send.
	 */
	private int from =0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_discuss);
		Intent intent = getIntent();
		from = intent.getIntExtra("from", 0);
		communityId = intent.getStringExtra("communityid");
		communitySectionId = intent.getStringExtra("communitysectionid");
		toAllDiscuss = intent.getStringExtra("toalldiscuss");
		initViews();
	}

	public void initViews(){
		diyButton = (Button) findViewById(R.id.diy);
		imageTextButton = (Button) findViewById(R.id.imageText);
		discussBookButton = (Button) findViewById(R.id.discussBook);
		cancelButton = (Button) findViewById(R.id.cancel);
		emptyLayout = findViewById(R.id.empty_layout);
		diyButton.setOnClickListener(this);
		imageTextButton.setOnClickListener(this);
		discussBookButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		emptyLayout.setOnClickListener(this);
	}

	/*****
     * 友盟统计方法
     ***/
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /*****
     * 友盟统计方法
     ***/
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and closes the chooser; every other key goes to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId())
		{
			case R.id.diy:
				Intent intent = new Intent(WriteDiscussActivity.this, PhotoUploaderDialog.class);
				// Tells PhotoUploaderDialog which flow it was opened for.
				intent.putExtra("from","ComicDIYHomeActivity");
				intent.putExtra("communityid", communityId);
				// When from is 2, each option sends its own fixed section id: "4" here, "1" for
				// image-text and "2" for book discussion. Otherwise the received section id is
				// passed through as is, and it may be null.
				if(from == 2) {
					intent.putExtra("communitysectionid", "4");
				}else {
					intent.putExtra("communitysectionid", communitySectionId);
				}
				intent.putExtra("toalldiscuss", toAllDiscuss);
				startActivity(intent);
				// Finishing right after the start means pressing back in the target returns to the
				// screen before this chooser.
				finish();
				break;
			case R.id.imageText:
				Intent it = new Intent(WriteDiscussActivity.this, BlogNoticeSendActivity.class);
				it.putExtra("communityid", communityId);
				if(from == 2) {
					it.putExtra("communitysectionid", "1");
				}else {
					it.putExtra("communitysectionid", communitySectionId);
				}
				it.putExtra("toalldiscuss", toAllDiscuss);
				startActivity(it);
				finish();
				break;
			case R.id.discussBook:
				Intent in = new Intent(WriteDiscussActivity.this, SelectDiscussBookActivity.class);
				in.putExtra("communityid", communityId);
				if(from == 2) {
					in.putExtra("communitysectionid", "2");
				}else {
					in.putExtra("communitysectionid", communitySectionId);
				}
				in.putExtra("toalldiscuss", toAllDiscuss);
				startActivity(in);
				finish();
				break;
			case R.id.cancel:
				finish();
				break;
            case R.id.empty_layout:
				finish();
				break;
		}
        NBSEventTraceEngine.onClickEventExit();
    }

}
