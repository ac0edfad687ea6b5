/*
 * Shows a share-success dialog that fills the whole window, centered, with part of its text
 * colored. It stores the "url" extra in a field, reports resume and pause to the Umeng
 * MobclickAgent analytics, and hands the OK button's clicks to a ShareActivityClickListener built
 * with this activity.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;

public class DialogResultActivity extends BaseActivity{
	private Button okButton;
	String url;
	int retryCount = 0;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_success);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		getWindow().setGravity(Gravity.CENTER);
		url = getIntent().getStringExtra("url");
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		TextView text = (TextView) findViewById(R.id.text_share_1);
		SpannableStringBuilder spanStr = new SpannableStringBuilder(getString(R.string.share_circle_add));
		// Colors characters 9 through 14 of the share_circle_add string, since the end index 15 is
		// exclusive. The string must be at least 15 characters long or setSpan throws.
		spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.feedback_red)), 9, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		text.setText(spanStr);
		okButton = (Button) findViewById(R.id.btn_share_ok);
		okButton.setOnClickListener(new ShareActivityClickListener(this));
	}

}
