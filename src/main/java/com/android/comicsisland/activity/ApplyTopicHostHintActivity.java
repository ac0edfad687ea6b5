/*
 * Fills a hint about an application to host a topic from the string resource, using the topic name
 * and customer service QQ passed in as intent extras; the back button finishes the screen.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 申请专区房主-提示: names the topic applied for and the customer service QQ to contact.
 */
public class ApplyTopicHostHintActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_topic_host_hint);

		Button backButton = (Button) findViewById(R.id.btn_back);
		TextView hintView = (TextView) findViewById(R.id.apply_host_hint);
		// The topic name and the QQ fill the format arguments of apply_topic_host_hint in that
		// order.
		hintView.setText(getString(R.string.apply_topic_host_hint, getIntent().getStringExtra("topicName"),
				getIntent().getStringExtra("custom_service_QQ")));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
