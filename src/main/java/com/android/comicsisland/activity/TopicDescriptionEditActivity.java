/*
 * Lets the user edit a description of at most 30 characters and return it to the caller. A text
 * watcher trims longer input and keeps an "n/30" counter up to date. The confirm button returns
 * the text as the "content" extra with RESULT_OK, and the back button closes without setting a
 * result.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 圈子编辑简介
 */
public class TopicDescriptionEditActivity extends BaseActivity{
	
	private TextView confirmView, countView;
	private EditText editText;
	private ImageView backButton;
	/**
	 * Length last seen by the watcher. It is shared between the outer call and the re-entered call
	 * of onTextChanged described below.
	 */
	private int textLength;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_description_edit);
		
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		editText = (EditText) findViewById(R.id.edit);
		countView = (TextView) findViewById(R.id.count);
		editText.addTextChangedListener(textWatcher);
		
		confirmView = (TextView) findViewById(R.id.btnRight_tv);
		confirmView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				String text = editText.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("content", text);
				setResult(RESULT_OK, intent);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String text=editText.getText().toString();
			try {
				textLength=text.length();
				// For input over 30 characters, setText re-enters onTextChanged synchronously.
				// That inner call sets textLength to 30 and the counter to "30/30" before
				// returning, so the following setSelection places the cursor at 30, the end of the
				// trimmed text. For example, pasting up to 35 characters leaves 30 and shows the
				// toast once, because the inner call sees only 30.
				if (text.length()>30) {
					ToastUtils.show(TopicDescriptionEditActivity.this, TopicDescriptionEditActivity.this.getString(R.string.brief_30));

					editText.setText(text.substring(0, 30));
					editText.setSelection(textLength);
				}
				countView.setText(textLength+"/30");
			} catch (Exception e) {
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
}
