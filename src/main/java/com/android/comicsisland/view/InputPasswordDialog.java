/*
 * Presents a password-entry dialog whose view is built in the constructor. The entered text and a
 * click listener for the compress control are both available right after construction.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

/**
 * 密码输入对话框
 */
public class InputPasswordDialog extends Dialog {

	private EditText input = null;
	private TextView compress;
	public InputPasswordDialog(Context context) {
		super(context, R.style.CommonDialog);
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	

	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_password, null);
		input = (EditText) view.findViewById(R.id.input);
		compress = (TextView)view.findViewById(R.id.compress);
		super.setContentView(view);
	}
	/**
	 * Trims the entry and returns null both for blank input and when the input view is missing, so
	 * callers need only a null check.
	 */
	public String getPassWorld(){
		if(input != null){
			String s = input.getText().toString().trim();
			if(!TextUtils.isEmpty(s))return s;
		}
		return null;
	}
	/**
	 * Replaces any earlier listener; nothing happens if the layout has no compress view.
	 */
	public void setCompressClickListener(View.OnClickListener l){
		if(compress != null){
			compress.setOnClickListener(l);
		}
	}


	/**
	 * Only delegates to the platform dismiss.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
