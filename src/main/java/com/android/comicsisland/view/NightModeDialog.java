/*
 * Confirmation dialog with a confirm listener supplied by the caller and a cancel text that
 * dismisses it. A cover view is shown only when the stored night-mode flag is set.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.utils.PrefUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 夜间模式提示框
 * */
public class NightModeDialog extends Dialog {
	private View.OnClickListener onClickListener;
	

	public NightModeDialog(Context context,View.OnClickListener onClickListener) {
		super(context,R.style.CommonDialog);
		// The listener is attached to the confirm text in onCreate, on first show.
		this.onClickListener = onClickListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.night_mode_dialog_layout);
		// The preference defaults to false, so the cover stays GONE, and out of the layout, until
		// the flag has been stored as true.
		findViewById(R.id.night_mode_cover).setVisibility(PrefUtils.getBoolean(getContext(), "isNightModel1712", false)?View.VISIBLE:View.GONE);
		((TextView)findViewById(R.id.sure)).setOnClickListener(onClickListener);
		((TextView)findViewById(R.id.cancle)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}
}
