/*
 * Edits a single free-text "address" value: the screen is prefilled from the "address" extra, and
 * OK returns the trimmed text in an "address" extra with RESULT_OK. An empty or whitespace-only
 * entry shows a toast and keeps the screen open. The back icon closes without setting a result.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ComeFromActivity extends BaseActivity implements View.OnClickListener{

	private ImageView backButton ;
	private EditText addressEdit;
	private TextView okButton;
	
	private String address = "";
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_come_from);
		address = getIntent().getStringExtra("address");
		
		backButton = (ImageView)findViewById(R.id.iv_back);
		addressEdit = (EditText) findViewById(R.id.et_comefrom);
		okButton = (TextView) findViewById(R.id.tv_ok);
		
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		addressEdit.setText(address);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_ok:
			// Trimming happens before the empty check, so input of only spaces is rejected; the
			// address field is overwritten even when the check fails.
			address = addressEdit.getText().toString().trim();
			if(TextUtils.isEmpty(address)){
				ToastUtils.showText(this, "请输入内容");
			}else{
				Intent intent = new Intent();
				intent.putExtra("address", address);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
}
