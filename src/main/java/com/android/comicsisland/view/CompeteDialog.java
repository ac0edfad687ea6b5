/*
 * Shows the same message-and-two-button layout as the common dialog and binds confirm and cancel
 * directly to the two listeners given at construction, which onCreate reads once. It has no
 * night-mode cover and no default cancel action. A null listener leaves its button with no action,
 * and the dialog stays open unless a listener dismisses it.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

public class CompeteDialog extends Dialog {
	private String message;
	private View.OnClickListener onClickListener;
	private View.OnClickListener onCancleListener;
	public CompeteDialog(Context context,String message,View.OnClickListener onClickListener,View.OnClickListener onCancleListener) {
		super(context, R.style.CommonDialog);
		this.message = message;
		this.onClickListener = onClickListener;
		this.onCancleListener = onCancleListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_dialog_common_layout);
		TextView messageView = (TextView) findViewById(R.id.message);
		messageView.setText(message);
		TextView sureView = (TextView) findViewById(R.id.sure);
		sureView.setOnClickListener(onClickListener);
		TextView cancelView = (TextView) findViewById(R.id.cancle);
		cancelView.setOnClickListener(onCancleListener);
	}
}
