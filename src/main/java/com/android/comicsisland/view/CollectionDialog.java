/*
 * Shows a message with a confirm button and a cancel button, each wired to a listener supplied by
 * the caller. The layout is set up in onCreate, so its views exist only once the dialog is first
 * shown.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.utils.PrefUtils;

public class CollectionDialog extends Dialog {

	private Context mContext;

	private String message;
	private View.OnClickListener onClickListener;
	private View.OnClickListener onCancleListener;

	public CollectionDialog(Context context, String message, View.OnClickListener onClickListener, View.OnClickListener onCancleListener) {
		super(context, R.style.CommonDialog);
		this.mContext = context;
		this.message = message;
		this.onClickListener = onClickListener;
		this.onCancleListener = onCancleListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_dialog_common_layout);
		// Night mode is read from the "isNightModel1712" preference each time the view is built;
		// when it is true, a cover view is shown over the layout.
		boolean isNightMode = PrefUtils.getBoolean(getContext(), "isNightModel1712", false);
		findViewById(R.id.night_mode_cover).setVisibility(isNightMode ? View.VISIBLE : View.GONE);

		findViewById(R.id.message2).setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.message)).setText(message);

		TextView messageSure = (TextView) findViewById(R.id.sure);
		messageSure.setTextColor(mContext.getResources().getColor(R.color.red_color));
		// Neither button dismisses the dialog here, so the dialog stays open after a tap unless
		// the supplied listener dismisses it.
		messageSure.setOnClickListener(onClickListener);

		TextView messageCancle = (TextView) findViewById(R.id.cancle);
		// The cancel button's text is set here and replaces whatever text the layout gives it.
		messageCancle.setText("下次再说");
		messageCancle.setOnClickListener(onCancleListener);
	}
}
