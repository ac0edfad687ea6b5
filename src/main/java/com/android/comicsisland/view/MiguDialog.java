/*
 * Notice dialog built entirely in the constructor from an inflated view holding an image and two
 * lines of text. Its click handler only records tracing, and the back key is swallowed, so back
 * cannot close it.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 咪咕登录提示框
 * */
@NBSInstrumented
public class MiguDialog extends Dialog implements
		View.OnClickListener {
	private Context context;
	private String text1;
	private String text2;
	/**
	 * Resource id passed to setBackgroundResource on the image view.
	 */
	private int layout;

	public MiguDialog(Context context,int layout,String text1,String text2) {
		super(context, R.style.CommonDialog);
		this.context = context;
		this.text1 = text1;
		this.text2 = text2;
		this.layout = layout;
		// The fields must be assigned before initView, because it reads them.
		initView();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		}



	private void initView() {

		// The layout inflated is fixed; only the image resource and the two texts vary per
		// instance.
		View contView = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
		TextView t1 =(TextView ) contView.findViewById(R.id.textView1);
		TextView t2 =(TextView ) contView.findViewById(R.id.textView2);
		ImageView img = (ImageView ) contView.findViewById(R.id.imageView);
		img.setBackgroundResource(layout);
		t1.setText(text1);
		t2.setText(text2);
		super.setContentView(contView);
	}
	

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		NBSEventTraceEngine.onClickEventExit();
	}

	/** 禁用返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only for back, which marks the key as handled and keeps the dialog open;
		// every other key returns false.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

}
