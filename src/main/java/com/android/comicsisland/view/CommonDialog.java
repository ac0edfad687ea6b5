/*
 * Builds a two-button confirmation dialog from new_dialog_common_layout: a message, a confirm
 * button bound to the caller's listener, and a cancel button that runs a caller listener or else
 * just dismisses. Constructors only store values, and onCreate reads them once to bind the views.
 * Every setting, including the cancel listener, must therefore be in place before the dialog is
 * first created. Neither caller listener is made to dismiss the dialog, so a listener must call
 * dismiss itself if the dialog should close.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.utils.PrefUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class CommonDialog extends Dialog {
	private String message;
	private View.OnClickListener onClickListener;
	private View.OnClickListener onCancleListener;
	private final String okMessage;
	private TextView cancle;
	private int okColorResId;

	public CommonDialog(Context context, String message, View.OnClickListener onClickListener) {
		// Passes an empty okMessage and a zero color, so the confirm button keeps the text and
		// color the layout gives it.
		this(context, message, "", 0, onClickListener);
	}

	/** Told of a button: num 1 cancel, 2 confirm. */
	public interface OnContentClickListener {
		void onClick(int num, Object obj);
	}

	/**
	 * Adapts one content listener to both buttons: confirm reports 2 and cancel reports 1, each
	 * with a null object.
	 */
	public CommonDialog(Context context, String message, final OnContentClickListener onContentClickListener) {
		this(context, message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onContentClickListener.onClick(2, null);
			}
		});
		// Assigned after the delegated constructor, which leaves the cancel listener null, and
		// before onCreate reads it.
		this.onCancleListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onContentClickListener.onClick(1, null);
			}
		};
	}

	public CommonDialog(Context context, String message, String okMessage, int okColorResId, View.OnClickListener onClickListener) {
		super(context, R.style.CommonDialog);
		this.okColorResId = okColorResId;
		this.message = message;
		this.okMessage = okMessage;
		this.onClickListener = onClickListener;
	}
	
	/**
	 * Only takes effect if called before onCreate, because onCreate binds the cancel view once and
	 * a later call only changes the field.
	 */
	public void setOnCancleListener(View.OnClickListener onCancleListener) {
		this.onCancleListener = onCancleListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_dialog_common_layout);
		// The cover is visible when the stored boolean preference is true; a missing preference
		// defaults to false and hides it.
		findViewById(R.id.night_mode_cover).setVisibility(PrefUtils.getBoolean(getContext(),"isNightModel1712",false)?View.VISIBLE:View.GONE);
		TextView messageView = (TextView) findViewById(R.id.message);
		messageView.setText(message);
		TextView sureView = (TextView) findViewById(R.id.sure);
		sureView.setOnClickListener(onClickListener);
		// A null or empty okMessage leaves the layout's own confirm text.
		if(!TextUtils.isEmpty(okMessage)){
			sureView.setText(okMessage);
		}
		// Zero means no override; any other value is passed to setTextColor unchanged.
		if(okColorResId != 0){
			sureView.setTextColor(okColorResId);
		}
		cancle = (TextView) findViewById(R.id.cancle);
		// Without a caller listener, cancel only dismisses, wrapped in the trace engine's click
		// enter and exit calls.
		if(onCancleListener !=null){
			cancle.setOnClickListener(onCancleListener);
		}else{
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
	}
}
