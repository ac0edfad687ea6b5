/*
 * Builds and shows the download path dialog from the settings screen. It inflates the dialog
 * layout, sizes the window and hands each of the four choices its own listener. Each listener
 * receives this listener and the dialog, so it can reach the SoftSettingActivity fields and close
 * the dialog itself. SdCard1PathListener and SdCard2PathListener store a fixed path,
 * OpenChangePathListener opens a screen for entering one, and CancelChangePathListener only closes
 * the dialog.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.utils.CommonUtils;

class ChangePathClickListener implements View.OnClickListener {

	final SoftSettingActivity activity;

	 
	ChangePathClickListener(SoftSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		RelativeLayout pathSelLayout = (RelativeLayout) LayoutInflater.from(
				activity.context).inflate(R.layout.dialog_changepath, null);
		Dialog baiduDialog = new AlertDialog.Builder(activity.context).create();
		// setContentView runs after show() because AlertDialog installs its own layout when it is
		// first shown, and that layout would replace a view set earlier.
		baiduDialog.show();
		Window dialogWindow = baiduDialog.getWindow();
		dialogWindow.setContentView(pathSelLayout);
		WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
		// The width is 80 percent of the display width; for example, a 1080 px wide display gives
		// an 864 px wide dialog.
		dialogParams.width = (int) (dialogWindow.getWindowManager()
				.getDefaultDisplay().getWidth() * 0.8F);
		dialogWindow.setAttributes(dialogParams);
		TextView notificationTitle = (TextView) pathSelLayout
				.findViewById(R.id.notification_title);
		TextView notificationText = (TextView) pathSelLayout
				.findViewById(R.id.notification_text);
		// The notice title and text about existing downloads stay visible only when the activity
		// reports downloaded books.
		if (!activity.hasDownloadedBooks) {
			notificationTitle.setVisibility(View.GONE);
			notificationText.setVisibility(View.GONE);
		}
		RelativeLayout sdcard1 = (RelativeLayout) pathSelLayout
				.findViewById(R.id.sdcard1);
		sdcard1.setOnClickListener(new SdCard1PathListener(this,baiduDialog));
		RelativeLayout sdcard2 = (RelativeLayout) pathSelLayout
				.findViewById(R.id.sdcard2);
		// The second storage entry is hidden when cacheDir is empty, because SdCard2PathListener
		// builds its path from cacheDir.
		if (CommonUtils.isEmpty(activity.cacheDir)) {
			sdcard2.setVisibility(View.GONE);
		}
		sdcard2.setOnClickListener(new SdCard2PathListener(this, baiduDialog));
			
		RelativeLayout pathInput = (RelativeLayout) pathSelLayout
				.findViewById(R.id.input);
		pathInput.setOnClickListener(new OpenChangePathListener(this, baiduDialog));
		Button cancle = (Button) pathSelLayout.findViewById(R.id.btn_cancle);
		cancle.setOnClickListener(new CancelChangePathListener(this, baiduDialog));

	}

}
