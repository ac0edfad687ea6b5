/*
 * Notice dialog whose content is inflated in the constructor. Both of its clickable views only
 * dismiss it, and each click is wrapped in tracing calls.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.android.comicsisland.activity.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class MiGuLoginDialog extends Dialog implements
		View.OnClickListener {


	public MiGuLoginDialog(Context context) {
		super(context, R.style.CommonDialog);
		// The content is set here rather than in onCreate, so the views exist as soon as the
		// dialog is constructed.
		initView();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		}



	private void initView() {
		View contView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_migu_login, null);
		contView.findViewById(R.id.cancle).setOnClickListener(this);
		contView.findViewById(R.id.check).setOnClickListener(this);
		super.setContentView(contView);
	}
	

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		// Both ids fall through to the same dismiss, and any other id does nothing.
		case R.id.cancle:
		case R.id.check:
			dismiss();
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

}
