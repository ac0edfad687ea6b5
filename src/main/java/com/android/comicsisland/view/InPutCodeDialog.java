/*
 * Presents a code-entry dialog whose view is inflated and attached in the constructor, not in
 * onCreate. As a result, the listener setter and the input getter work right after construction,
 * even before the dialog is shown.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.comicsisland.activity.R;

/**
 * 兑换码输入卡片
 */
public class InPutCodeDialog extends Dialog{
	private RelativeLayout layout;
	private EditText editText;
	private Button button;
	public InPutCodeDialog(Context context) {
		super(context,R.style.CommonDialog);
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Replaces any earlier listener; nothing happens if the layout has no change button.
	 */
	public void setChangeListener(View.OnClickListener onClickListener){
		if(button != null){
			button.setOnClickListener(onClickListener);
		}
	}
	/**
	 * Returns the trimmed text, which can be empty; null comes back only when the input view was
	 * not found.
	 */
	public String getInputString(){
		if(editText != null){
			return editText.getText().toString().trim();
		}
		return null;
	}
	private void initView(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_vip_change_input,null);
		layout = (RelativeLayout) view.findViewById(R.id.rootview);
		editText = (EditText) view.findViewById(R.id.input);
		button = (Button) view.findViewById(R.id.change);
		// If decoding the large background image runs out of memory, the error is logged and the
		// dialog still shows without that background.
		try{
			layout.setBackgroundResource(R.drawable.change_comic_gifts);
		}catch (OutOfMemoryError e){
			e.printStackTrace();
		}
		super.setContentView(view);
	}
}
