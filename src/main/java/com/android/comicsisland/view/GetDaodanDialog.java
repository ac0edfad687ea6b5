/*
 * Shows a "you received" notice for a gift and its duration. The constructor only stores present
 * and days; the layout is built in code in onCreate. That layout is a padded white column holding
 * the formatted message and a confirm line that closes the dialog.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

/**
 * Tells the user what was just received: the gift (present) and for how many days it holds, with
 * a button that closes the notice.
 */
public class GetDaodanDialog extends Dialog {
	private final String present;
	private final String days;

	public GetDaodanDialog(Context context, String present, String days) {
		super(context, R.style.CommonDialog);
		this.present = present;
		this.days = days;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, which is why it comes first
		// here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		// Converts 16dp to pixels: at density 2.0 this gives 32px on every side.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		content.setPadding(padding, padding, padding, padding);
		content.setBackgroundColor(0xffffffff);
		TextView messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		// present and days are filled into get_daodan_message as its format arguments.
		messageView.setText(context.getString(R.string.get_daodan_message, present, days));
		content.addView(messageView);
		TextView sureView = new TextView(context);
		sureView.setGravity(Gravity.CENTER);
		// The bottom padding is 0 because the container already adds its own bottom padding below
		// this line.
		sureView.setPadding(padding, padding, padding, 0);
		sureView.setText(R.string.confirm);
		sureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		content.addView(sureView);
		setContentView(content);
	}
}
