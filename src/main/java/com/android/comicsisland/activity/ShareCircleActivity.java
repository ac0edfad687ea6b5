/*
 * The page address and the prefilled text come from the launching intent, and only the text can be
 * edited. On send, the text and the address go to WeChat moments through the Umeng share service,
 * and ShareCircleListener receives the outcome.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Shares a web page (url) with its text (sharecontent) to the WeChat moments; after the first
 * share that succeeds the page's reward result is shown.
 */
public class ShareCircleActivity extends BaseActivity implements View.OnClickListener {
	public int shareCount;
	public String url;
	private EditText contentEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharecircle);
		url = getIntent().getStringExtra("url");
		contentEdit = (EditText) findViewById(R.id.contentEdit);
		contentEdit.setText(getIntent().getStringExtra("sharecontent"));
		findViewById(R.id.sendBtn).setOnClickListener(this);
		findViewById(R.id.cancelBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sendBtn) {
			UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
			// The address follows a single space, so the post reads "text url", and it carries the
			// edited text rather than the intent's original.
			service.setShareContent(contentEdit.getText().toString() + " " + url);
			service.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, new ShareCircleListener(this));
		} else {
			// Only send and cancel are registered, so this branch is reached by cancel.
			finish();
		}
	}
}
