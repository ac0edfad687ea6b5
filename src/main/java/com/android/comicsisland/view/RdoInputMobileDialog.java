/*
 * Phone-number entry dialog inflated in the constructor. Cancel dismisses it, the next step is
 * wired by the caller through setNextClickListener, and getMobile returns the trimmed input.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class RdoInputMobileDialog extends Dialog {
	private TextView cancle;// 取消
	private TextView ok;// 下一步
	private EditText input;// 输入手机号


	public RdoInputMobileDialog(Context context) {
		super(context, R.style.CommonDialog);
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView() {

		View contView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_input_moblie, null);
		input = (EditText) contView.findViewById(R.id.input);
		cancle = (TextView) contView.findViewById(R.id.cancle);
		// The next-step view is held in ok and has no listener until the caller sets one.
		ok = (TextView) contView.findViewById(R.id.next);
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// The qualified this is needed here, because a plain this inside the anonymous
				// listener refers to the listener, which is what the tracing call receives.
				RdoInputMobileDialog.this.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		super.setContentView(contView);
	}

	/**
	 * 设置对话框 下一步 按钮的监听器
	 */
	public void setNextClickListener(View.OnClickListener onClickListener) {
		if (ok != null) {
			ok.setOnClickListener(onClickListener);
		}

	}
	/**
	 * 获取输入的手机号
	 */
	public String getMobile() {
		// Only leading and trailing spaces are removed; the digits are not checked here, so an
		// empty or malformed number is returned as it is.
		return (input != null) ? input.getText().toString().trim() : null;
	}

	

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
